/*
 * Plays level 110's opening script from a new game and checks the text typing, the history view,
 * the skip key, what the script's commands set and save, the scene change into level 111 and the
 * ending that returns to the title. Key -4 either finishes a line being typed or advances the
 * script. GraphicsUtil.scriptIndex is the script pointer the tests wait on, and playTo presses -4
 * every five frames until it reaches a given command.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class StoryTest {
    Secrit_II app;
    GameCanvas game;

    @Before public void setUp() {
        Emulator.start();
        app = new Secrit_II();
        game = Emulator.newGame(app);
    }



    /** Plays on with -4 until the script pointer reaches command n. */
    void playTo(int n) {
        // At most 400 rounds, so a script that stops short fails the assertion below rather than
        // looping.
        for (int i = 0; i < 400 && GraphicsUtil.scriptIndex < n; i++) {
            Emulator.frames(game, 5);
            Emulator.key(game, -4);
        }
        assertEquals(n, GraphicsUtil.scriptIndex);
    }

    @Test public void textTypesThenMinus4FinishesTheLineThenAdvances() {
        // Three frames type only part of the first line: either the current row is incomplete or
        // rows remain after it.
        Emulator.frames(game, 3);
        assertEquals(new ScriptText().lines[0], Emulator.text());
        int shown = GraphicsUtil.textPos;
        assertTrue(shown < GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]) || GraphicsUtil.textLine < GraphicsUtil.textCount - 1);
        Emulator.key(game, -4);
        assertEquals(GraphicsUtil.textCount - 1, GraphicsUtil.textLine);
        assertEquals(GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]), GraphicsUtil.textPos);
        Emulator.key(game, -4);
        Emulator.frames(game, 1);
        assertEquals(2, GraphicsUtil.scriptIndex);
        assertEquals(new ScriptText().lines[1], Emulator.text());
        assertEquals(1, game.mainScript[2].arg1);
    }

    @Test public void measureTextStopsAtItsLimit() {
        // The second argument limits how much is measured: "AB" with 1 gives the same width as "A"
        // with 0.
        assertEquals(GraphicsUtil.measureText("A", 0), GraphicsUtil.measureText("AB", 1));
    }

    @Test public void drawRegionSpriteDrawsTheSourceRegion() {
        // A 4x2 sheet whose right half is blue; drawing the 2x2 region from x 2 at the screen's
        // origin must put blue at pixel (0, 0), so the source offset is honoured.
        javax.microedition.lcdui.Image sheet = javax.microedition.lcdui.Image.createImage(4, 2);
        javax.microedition.lcdui.Graphics g = sheet.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(2, 0, 2, 2);
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(2, 2);
        GraphicsUtil.graphics = screen.getGraphics();
        GraphicsUtil.drawRegionSprite(0, 0, sheet, 2, 0, 2, 2, 0, 0, 31, 0);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
    }

    @Test public void historyStepsBackAndForthAndMinus7LeavesIt() {
        playTo(2);
        Emulator.frames(game, 30);
        Emulator.key(game, -3);
        assertEquals(1, game.historyDepth);
        assertNotNull(game.popupImages[56]);
        assertEquals(new ScriptText().lines[0], Emulator.text());
        Emulator.key(game, -4);
        Emulator.key(game, -4);
        assertEquals(0, game.historyDepth);
        assertEquals(new ScriptText().lines[1], Emulator.text());
        Emulator.key(game, -3);
        Emulator.key(game, -7);
        assertEquals(0, game.historyDepth);
        assertNull(game.popupImages[56]);
        assertEquals(2, GraphicsUtil.scriptIndex);
    }

    @Test public void skipRunsOnToTheSceneChangeApplyingWhatItPasses() {
        // Key 106 on the first frame runs the script on to command 17 at once, still applying the
        // flag, love value and card level of the commands it passes; one more frame sets nextLevel
        // 111.
        Emulator.frames(game, 1);
        Emulator.key(game, 106);
        assertEquals(1, game.flags[3]);
        assertEquals(5, game.loveValues[0]);
        assertEquals(1, game.bag.cardLevels[4]);
        assertEquals(17, GraphicsUtil.scriptIndex);
        Emulator.frames(game, 1);
        assertEquals(111, game.nextLevel);
    }

    @Test public void scriptRulesSetFlagsJumpAndSaveWhatTheyGive() {
        boolean pictured = false, timeStopped = false, flashed = false, skippedLineShown = false;
        for (int i = 0; i < 400 && GraphicsUtil.scriptIndex < 17; i++) {
            Emulator.frames(game, 1);
            pictured |= game.overlayId == 101;
            timeStopped |= game.elapsed == 120;
            flashed |= game.flashMode == 1 && game.flashLevel >= 30;
            skippedLineShown |= Emulator.text().equals(new ScriptText().lines[2]);
            if (i % 5 == 0) {
                Emulator.key(game, -4);
            }
        }
        assertTrue(pictured);
        assertTrue(timeStopped);
        assertTrue(flashed);
        assertFalse(skippedLineShown);
        // At the end the flash is over, overlay 2 stands and dirty is false; restartGame then
        // reads back the saved bag level, equipment[2] and cardLevels[4].
        assertEquals(0, game.flashLevel);
        assertEquals(2, game.overlayId);
        assertEquals(1, game.flags[3]);
        assertEquals(5, game.loveValues[0]);
        assertFalse(game.dirty);
        app.restartGame();
        assertEquals(990100, app.screen.bag.level);
        assertEquals(1, app.screen.bag.equipment[2]);
        assertEquals(1, app.screen.bag.cardLevels[4]);
    }

    @Test public void goToSceneReloadsTheNextLevelAtTheTransitionsMidpoint() {
        playTo(17);
        Emulator.frames(game, 1);
        assertTrue(game.transitionStep > 0);
        for (int i = 0; i < 100 && game.currentLevel.eventId == 110; i++) {
            Emulator.frames(game, 1);
        }
        assertEquals(111, game.currentLevel.eventId);
        assertEquals(2, game.mainScript[0].opcode);
        Emulator.frames(game, 60);
        assertEquals(0, game.transitionStep);
        assertEquals(new ScriptText().lines[4], Emulator.text());
    }

    @Test public void theEndingFadesBackToTheTitle() {
        playTo(17);
        // Level 111 ends in the command menu; its first choice goes to level 112, which ends the game.
        for (int i = 0; i < 200 && game.playMode != 1; i++) {
            Emulator.frames(game, 5);
            if (game.playMode != 1) Emulator.key(game, -4);
        }
        Emulator.key(game, -5);
        Emulator.key(game, -5);
        assertEquals(112, game.nextLevel);
        // -4 every five frames until scene 3; one more frame leaves the main menu (state 0) with
        // the current level back at 110.
        for (int i = 0; i < 200 && game.currentScene != 3; i++) {
            Emulator.frames(game, 5);
            Emulator.key(game, -4);
        }
        assertEquals(3, game.currentScene);
        Emulator.frames(game, 1);
        assertEquals(0, game.gameMenu.state);
        assertEquals(110, game.currentLevel.eventId);
    }
}
