/*
 * Tests the in-game menu (popup 21, opened with -6): save, load, back to title, settings and
 * guide. setUp starts a new game and plays with -4 until the script reaches command 2; menuRow
 * then moves down with -2 and confirms with -5. The save test changes several fields, saves,
 * clears them and loads, checking each one comes back.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    Secrit_II app;
    GameCanvas game;

    @Before public void setUp() {
        Emulator.start();
        app = new Secrit_II();
        game = Emulator.newGame(app);
        // At most 20 rounds of five frames and a -4, then five more frames so the line is on
        // screen before the menu opens.
        for (int i = 0; i < 20 && GraphicsUtil.scriptIndex < 2; i++) {
            Emulator.frames(game, 5);
            Emulator.key(game, -4);
        }
        Emulator.frames(game, 5);
    }


    /** Opens the in-game menu and confirms its row. */
    void menuRow(int row) {
        Emulator.key(game, -6);
        assertEquals(21, GameCanvas.popupId);
        for (int i = 0; i < row; i++) {
            Emulator.key(game, -2);
        }
        Emulator.key(game, -5);
    }

    @Test public void saveThenLoadRestoresTheGame() {
        // Values a new game would not hold, so only a real restore can bring them back after they
        // are cleared below.
        game.tileGrid[110][0].hp = 7;
        game.tileGrid[110][1].exp = -2;
        game.cursor.option = 3;
        game.flags[9] = 4;
        game.itemIds[0] = 12;
        menuRow(0);
        assertEquals(13, GameCanvas.dialogId);
        // Row 0 writes a 17086-byte Secret2_temp.sav and shows dialog 13; -5 closes the dialog and
        // -7 the menu.
        assertEquals(17086, SaveFile.readBytes("Secret2_temp.sav").length);
        Emulator.key(game, -5);
        assertEquals(0, GameCanvas.dialogId);
        Emulator.key(game, -7);
        assertEquals(0, GameCanvas.popupId);

        int state = GraphicsUtil.scriptIndex;
        game.tileGrid[110][0].hp = 0;
        game.tileGrid[110][1].exp = 0;
        game.cursor.option = 0;
        game.flags[9] = 0;
        game.itemIds[0] = -1;
        Emulator.frames(game, 10);
        // Row 1 loads: nextLevel 999, then the fade brings back scene 4 on level 110 at the saved
        // script index with every changed field restored.
        menuRow(1);
        assertEquals(999, game.nextLevel);
        Emulator.frames(game, 40);
        assertEquals(4, game.currentScene);
        assertEquals(110, game.currentLevel.eventId);
        assertEquals(state, GraphicsUtil.scriptIndex);
        assertEquals(7, game.tileGrid[110][0].hp);
        assertEquals(-2, game.tileGrid[110][1].exp);
        assertEquals(3, game.cursor.option);
        assertEquals(4, game.flags[9]);
        assertEquals(12, game.itemIds[0]);
    }

    @Test public void loadWithoutASaveDoesNothing() {
        // With no Secret2_temp.sav in the fresh store, loading starts no fade and the menu stays
        // open.
        menuRow(1);
        assertEquals(0, game.fadePhase);
        assertEquals(21, GameCanvas.popupId);
    }

    @Test public void backToTitleAsksFirstAndSavesOnYes() {
        // Row 2 asks first (dialog 1) and -7 declines. -5 asks again; -3 and -4 write nothing, and
        // only the last -5 writes Secret2_temp.sav before the fade to the title's main menu.
        menuRow(2);
        assertEquals(1, GameCanvas.dialogId);
        Emulator.key(game, -7);
        assertEquals(0, GameCanvas.dialogId);
        Emulator.key(game, -5);
        Emulator.key(game, -3);
        Emulator.key(game, -4);
        assertFalse(SaveFile.exists("Secret2_temp.sav"));
        Emulator.key(game, -5);
        assertTrue(SaveFile.exists("Secret2_temp.sav"));
        Emulator.frames(game, 40);
        assertEquals(3, game.currentScene);
        assertEquals(0, game.gameMenu.state);
    }

    @Test public void settingsAndGuideReturnToTheMenu() {
        // Row 3 opens settings (popup 4); -3 changes a setting and -7 goes back to the menu,
        // leaving 20 in byte 4 of Secret2.cfg.
        menuRow(3);
        assertEquals(4, GameCanvas.popupId);
        Emulator.key(game, -3);
        Emulator.key(game, -7);
        assertEquals(21, GameCanvas.popupId);
        assertEquals(20, SaveFile.readBytes("Secret2.cfg")[4]);
        // One row further, the guide (popup 5) loads popupImages[48]; leaving it with -7 frees
        // that image and leaves infoImages[0] empty.
        Emulator.key(game, -2);
        Emulator.key(game, -5);
        assertEquals(5, GameCanvas.popupId);
        assertNotNull(game.popupImages[48]);
        Emulator.key(game, -7);
        assertEquals(21, GameCanvas.popupId);
        assertNull(game.popupImages[48]);
        assertNull(game.infoImages[0]);
    }
}
