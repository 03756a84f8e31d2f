/*
 * Checks the start-up splash that restartGame leads to: scene 1 with its images loaded,
 * bag.caseFlags[0] at -1 and Secret2_c.sav written. The soft keys choose sound: -6 sets config.hp
 * 3 and volume 60, -7 sets both to 0. After the choice splashScreen.St counts frames until the
 * hand-over to scene 3's press-key title.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class StartTest {
    GameCanvas game;
    Graphics g;

    @Before public void setUp() {
        Emulator.start();
        g = Image.createImage(320, 240).getGraphics();
        Secrit_II app = new Secrit_II();
        app.restartGame();
        game = app.screen;
    }

    @Test public void theGameStartsBehindTheProtectionOnTheSplash() {
        assertEquals(1, game.currentScene);
        assertNotNull(game.buttonImages[0]);
        assertNotNull(game.splashScreen.TapepImage);
        assertEquals(-1, game.bag.caseFlags[0]);
        assertNotNull(SaveFile.readBytes("Secret2_c.sav"));
    }

    @Test public void leftSoftKeyTurnsSoundOnAndTheSplashHandsOverToThePressKeyTitle() {
        // -5 is no sound choice, so St stays 0.
        game.handleKey(-5);
        assertEquals(0, game.splashScreen.St);
        game.handleKey(-6);
        assertEquals(3, game.config.hp);
        assertEquals(60, Sound.volume);
        assertEquals(40, game.splashScreen.St);
        // Frames 41 to 145 drawn one at a time; the scene is 1 before each, and by the end it is 3
        // on the press-key screen with the cat image freed.
        for (int frame = 41; frame <= 145; frame++) {
            assertEquals(1, game.currentScene);
            game.splashScreen.DrawLogo(g);
            if (game.nextScene > -1) {
                game.updateScene();
            }
        }
        assertEquals(3, game.currentScene);
        assertEquals(1, game.gameMenu.state);
        assertNull(game.splashScreen.catImage);
    }

    @Test public void rightSoftKeyTurnsSoundOffAndLaterKeysDoNothing() {
        // After -7 and one DrawLogo, St is 41 and a later -6 no longer changes hp.
        game.handleKey(-7);
        assertEquals(0, game.config.hp);
        assertEquals(0, Sound.volume);
        game.splashScreen.DrawLogo(g);
        game.handleKey(-6);
        assertEquals(0, game.config.hp);
        assertEquals(41, game.splashScreen.St);
    }
}
