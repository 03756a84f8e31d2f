/*
 * Tests the title scene from the press-key screen (menu state 1), where the splash hands over: its
 * fade into the main menu, the menu's wrapping and each of its seven entries (new game, continue,
 * more games, settings, guide, about, exit). toMainMenu waits 31 frames because Emulator.key only
 * takes -5 on the press-key screen once mainMenu.timer reaches 31, then lets the 40-frame fade
 * finish. pick moves down with -2 and confirms with -5.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
    Secrit_II app;
    GameCanvas game;

    @Before public void setUp() {
        Emulator.start();
        app = new Secrit_II();
        // Where the splash hands over: scene 3 on the press-key screen.
        game = Emulator.title(app, 1);
    }


    void toMainMenu() {
        Emulator.frames(game, 31);
        Emulator.key(game, -5);
        Emulator.frames(game, 40);
    }

    void pick(int entry) {
        toMainMenu();
        for (int i = 0; i < entry; i++) {
            Emulator.key(game, -2);
        }
        Emulator.key(game, -5);
    }

    @Test public void pressKeyScreenFadesIntoTheMainMenu() {
        // A -5 before the timer reaches 31 is ignored, so after 40 frames the state is still 1.
        Emulator.key(game, -5);
        Emulator.frames(game, 40);
        assertEquals(1, game.gameMenu.state);
        toMainMenu();
        assertEquals(0, game.gameMenu.state);
        assertEquals(3, game.currentScene);
    }

    @Test public void mainMenuSelectionWrapsBothWays() {
        toMainMenu();
        // -1 from entry 0 wraps to 6, and two -2 presses go past 6 to 0 and then 1.
        Emulator.key(game, -1);
        assertEquals(6, game.gameMenu.mainMenu.selected);
        Emulator.key(game, -2);
        Emulator.key(game, -2);
        assertEquals(1, game.gameMenu.mainMenu.selected);
    }

    @Test public void newGameResetsAndFadesIntoLevel110() {
        // New game sets ten films and empty item slots (-1), then the fade lands in scene 4 on
        // level 110 with the script starting at opcode 1.
        pick(0);
        assertEquals(10, game.bag.filmCount);
        assertEquals(-1, game.itemIds[99]);
        Emulator.frames(game, 40);
        assertEquals(4, game.currentScene);
        assertEquals(110, game.currentLevel.eventId);
        assertEquals(0, game.playMode);
        assertEquals(1, game.mainScript[0].opcode);
    }

    @Test public void continueWithoutTempSaveDoesNothing() {
        // Without Secret2_temp.sav in the empty store, continue starts no fade and the title
        // stays.
        pick(1);
        assertEquals(0, game.fadePhase);
        Emulator.frames(game, 40);
        assertEquals(3, game.currentScene);
    }

    @Test public void continueResumesTheTempSave() {
        // saveGame(99) stores flags[7] = 5; the fields are then changed and the title reopened at
        // the press-key screen, so only continue can bring 5 back.
        pick(0);
        Emulator.frames(game, 40);
        game.flags[7] = 5;
        game.saveGame(99);
        game.flags[7] = 0;
        game.currentLevel.eventId = 0;
        game.nextScene = 3;
        game.gameMenu.nextState = 1;
        game.updateScene();
        pick(1);
        assertEquals(999, game.nextLevel);
        Emulator.frames(game, 40);
        assertEquals(4, game.currentScene);
        assertEquals(110, game.currentLevel.eventId);
        assertEquals(5, game.flags[7]);
    }

    @Test public void moreGamesRequestsThePortalAndEndsTheMidlet() {
        // More games sets ExitLock and ends the MIDlet, so its context is gone.
        pick(2);
        assertTrue(game.splashScreen.ExitLock);
        assertNull(MIDletBridge.getMIDletContext(app));
    }

    @Test public void settingsCycleTheSpeedAndAreKeptForTheNextStart() {
        // Settings (popup 4): one -4 gives speedIndex 2 with bonus 80, another wraps to 0; -3 and
        // -7 close it, and a restart still reads bonus 80.
        pick(3);
        assertEquals(4, GameCanvas.popupId);
        Emulator.key(game, -4);
        assertEquals(2, game.speedIndex);
        assertEquals(80, game.config.bonus);
        Emulator.key(game, -4);
        assertEquals(0, game.speedIndex);
        Emulator.key(game, -3);
        Emulator.key(game, -7);
        assertEquals(0, GameCanvas.popupId);
        app.restartGame();
        assertEquals(80, app.screen.config.bonus);
    }

    @Test public void guidePagesClampAndLeadBack() {
        // Guide (popup 5): -2 and -5 open popup 11; four -4 presses stop at option 2 and three -3
        // at 0, so the pages clamp at both ends; -7 twice goes back to the guide and then closes
        // it.
        pick(4);
        assertEquals(5, GameCanvas.popupId);
        Emulator.key(game, -2);
        Emulator.key(game, -5);
        assertEquals(11, GameCanvas.popupId);
        for (int i = 0; i < 4; i++) {
            Emulator.key(game, -4);
        }
        assertEquals(2, game.gameMenu.subMenu.option);
        Emulator.key(game, -3);
        Emulator.key(game, -3);
        Emulator.key(game, -3);
        assertEquals(0, game.gameMenu.subMenu.option);
        Emulator.frames(game, 1);
        Emulator.key(game, -7);
        assertEquals(5, GameCanvas.popupId);
        Emulator.key(game, -7);
        assertEquals(0, GameCanvas.popupId);
    }

    @Test public void aboutPagesWrap() {
        // About (popup 6): -3 from page 0 wraps to 3 and -4 from 3 back to 0.
        pick(5);
        assertEquals(6, GameCanvas.popupId);
        Emulator.key(game, -3);
        assertEquals(3, game.gameMenu.subMenu.option);
        Emulator.key(game, -4);
        assertEquals(0, game.gameMenu.subMenu.option);
        Emulator.frames(game, 1);
        Emulator.key(game, -7);
        assertEquals(0, GameCanvas.popupId);
    }

    @Test public void exitDialogResumesOnRightSoftKeyAndQuitsOnLeft() {
        // Exit (popup 7): -7 closes it and leaves splashScreen.Tm_Exit null; -5 reopens it and -6
        // ends the MIDlet.
        pick(6);
        assertEquals(7, GameCanvas.popupId);
        Emulator.frames(game, 1);
        Emulator.key(game, -7);
        assertEquals(0, GameCanvas.popupId);
        assertNull(game.splashScreen.Tm_Exit);
        Emulator.key(game, -5);
        assertEquals(7, GameCanvas.popupId);
        Emulator.key(game, -6);
        assertNull(MIDletBridge.getMIDletContext(app));
    }
}
