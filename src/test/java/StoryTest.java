import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class StoryTest {
    Secrit_II app;
    GameCanvas game;
    Graphics g;

    @Before public void setUp() {
        Emulator.start();
        g = Image.createImage(320, 240).getGraphics();
        app = new Secrit_II();
        app.restartGame();
        game = app.screen;
        // The title's main menu, then 新的恋情.
        game.nextScene = 3;
        game.gameMenu.phase = 0;
        game.updateScene();
        game.gameMenu.handleMainMenuKey(-5);
        frames(40);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            Emulator.frame(game, g);
        }
    }

    String text() {
        String s = "";
        for (int i = 0; i < GraphicsUtil.textCount; i++) {
            s += GraphicsUtil.strings[i];
        }
        return s;
    }

    /** Plays on with -4 until the script pointer reaches command n. */
    void playTo(int n) {
        for (int i = 0; i < 400 && GraphicsUtil.state < n; i++) {
            frames(5);
            Emulator.key(game, -4);
        }
        assertEquals(n, GraphicsUtil.state);
    }

    @Test public void textTypesThenMinus4FinishesTheLineThenAdvances() {
        frames(3);
        assertEquals(new ScriptText().lines[0], text());
        int shown = GraphicsUtil.textPos;
        assertTrue(shown < GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]) || GraphicsUtil.textLine < GraphicsUtil.textCount - 1);
        Emulator.key(game, -4);
        assertEquals(GraphicsUtil.textCount - 1, GraphicsUtil.textLine);
        assertEquals(GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]), GraphicsUtil.textPos);
        Emulator.key(game, -4);
        frames(1);
        assertEquals(2, GraphicsUtil.state);
        assertEquals(new ScriptText().lines[1], text());
        assertEquals(1, game.actors[2].arg1);
    }

    @Test public void historyStepsBackAndForthAndMinus7LeavesIt() {
        playTo(2);
        frames(30);
        Emulator.key(game, -3);
        assertEquals(1, game.dialogOpen);
        assertNotNull(game.iconsB[56]);
        assertEquals(new ScriptText().lines[0], text());
        Emulator.key(game, -4);
        Emulator.key(game, -4);
        assertEquals(0, game.dialogOpen);
        assertEquals(new ScriptText().lines[1], text());
        Emulator.key(game, -3);
        Emulator.key(game, -7);
        assertEquals(0, game.dialogOpen);
        assertNull(game.iconsB[56]);
        assertEquals(2, GraphicsUtil.state);
    }

    @Test public void skipRunsOnToTheSceneChangeApplyingWhatItPasses() {
        frames(1);
        Emulator.key(game, 106);
        assertEquals(1, game.flags[3]);
        assertEquals(5, game.itemCounts[0]);
        assertEquals(1, game.bag.cardLevels[4]);
        assertEquals(17, GraphicsUtil.state);
        frames(1);
        assertEquals(111, game.battleEnemy);
    }

    @Test public void scriptRulesSetFlagsJumpAndSaveWhatTheyGive() {
        boolean pictured = false, timeStopped = false, flashed = false, skippedLineShown = false;
        for (int i = 0; i < 400 && GraphicsUtil.state < 17; i++) {
            frames(1);
            pictured |= game.bonus == 101;
            timeStopped |= game.elapsed == 120;
            flashed |= game.cursorMode == 1 && game.col >= 30;
            skippedLineShown |= text().equals(new ScriptText().lines[2]);
            if (i % 5 == 0) {
                Emulator.key(game, -4);
            }
        }
        assertTrue(pictured);
        assertTrue(timeStopped);
        assertTrue(flashed);
        assertFalse(skippedLineShown);
        assertEquals(0, game.col);
        assertEquals(2, game.bonus);
        assertEquals(1, game.flags[3]);
        assertEquals(5, game.itemCounts[0]);
        assertFalse(game.dirty);
        app.restartGame();
        assertEquals(990100, app.screen.bag.level);
        assertEquals(1, app.screen.bag.equipment[2]);
        assertEquals(1, app.screen.bag.cardLevels[4]);
    }

    @Test public void goToSceneReloadsTheNextLevelAtTheTransitionsMidpoint() {
        playTo(17);
        frames(1);
        assertTrue(game.battleActive > 0);
        for (int i = 0; i < 100 && game.currentLevel.goldRate == 110; i++) {
            frames(1);
        }
        assertEquals(111, game.currentLevel.goldRate);
        assertEquals(2, game.actors[0].opcode);
        frames(60);
        assertEquals(0, game.battleActive);
        assertEquals(new ScriptText().lines[4], text());
    }

    @Test public void theEndingFadesBackToTheTitle() {
        playTo(17);
        // Level 111 ends in the command menu; its first choice goes to level 112, which ends the game.
        for (int i = 0; i < 200 && game.lastStep != 1; i++) {
            frames(5);
            if (game.lastStep != 1) Emulator.key(game, -4);
        }
        Emulator.key(game, -5);
        Emulator.key(game, -5);
        assertEquals(112, game.battleEnemy);
        for (int i = 0; i < 200 && game.currentScene != 3; i++) {
            frames(5);
            Emulator.key(game, -4);
        }
        assertEquals(3, game.currentScene);
        frames(1);
        assertEquals(0, game.gameMenu.state);
        assertEquals(110, game.currentLevel.goldRate);
    }
}
