/*
 * Drives a new game into level 111's command menu and checks where each option leads: talk topics,
 * face choices, search spots, items, locations and the camera's photo album. setUp gives each test
 * an empty in-memory record store and a new game, skips with key 106, then presses -4 every five
 * frames until playMode is 1. Each test sends key codes through keys(), one frame after each, and
 * compares Emulator.text() with the text tables. Some fields (pending, bag.filmCount) are set by
 * hand before the keys to set up a case.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Level 111's command menu (opcode 6) and the parts of the game its options lead into. */
public class CommandMenuTest {
    Secrit_II app;
    GameCanvas game;

    @Before public void setUp() {
        Emulator.start();
        app = new Secrit_II();
        game = Emulator.newGame(app);
        // Key 106 runs the script on to the scene change into level 111, as StoryTest's skip test
        // shows.
        keys(106);
        // At most 100 rounds of five frames and a -4 press, so a menu that never opens ends the
        // loop and the assertions below report it rather than the test hanging.
        for (int i = 0; i < 100 && game.playMode != 1; i++) {
            Emulator.frames(game, 5);
            if (game.playMode != 1) keys(-4);
        }
        // Level 111 with the command menu open, and items 1 (相机) and 2 (信) in the first two slots,
        // which the item and album tests rely on.
        assertEquals(111, game.currentLevel.eventId);
        assertEquals(1, game.playMode);
        assertEquals(1, game.itemIds[0]);
        assertEquals(2, game.itemIds[1]);
    }


    /** Each key, then one frame. */
    void keys(int... ks) {
        // A frame after each key lets runScript and the draw calls react before the next key, so a
        // sequence acts as a player's presses would.
        for (int k : ks) {
            Emulator.key(game, k);
            Emulator.frames(game, 1);
        }
    }


    /** Key -4 (each with a frame) until the text shown changes: the script reads on past it. */
    void readOn() {
        // Stops on a changed text, an open question box or after 50 presses, so a question waiting
        // for a row is left for the test to answer.
        String shown = Emulator.text();
        for (int i = 0; i < 50 && Emulator.text().equals(shown) && !game.questionOpen; i++) keys(-4);
    }

    @Test public void talkRunsTheTopicMarksItSeenAndMinus7Leaves() {
        // -4 moves to the talk option and -5 opens its topic list (entryListKind 2); -7 closes it
        // again without running a topic.
        keys(-4, -5);
        assertEquals(2, game.entryListKind);
        keys(-7);
        assertEquals(0, game.entryListKind);
        keys(-5, -5);
        assertEquals(5, game.playMode);
        assertEquals(new TalkText().lines[0], Emulator.text());
        readOn();
        assertEquals(new TalkText().lines[1], Emulator.text());
        readOn();
        assertEquals(1, game.playMode);
        // cellFlags[1] becomes 1 once topic 1 has run; topic 2, not run, stays -1.
        assertEquals(1, game.cellFlags[1]);
        assertEquals(-1, game.cellFlags[2]);
    }

    /**
     * Key 106 during a talk sets dialogId 28 while scriptIndex stays 1 and playMode stays 5, so
     * the talk is not skipped.
     */
    @Test public void afterOpcode26Key106InATalkAsksInsteadOfSkipping() {
        keys(-4, -5, -5);
        keys(106);
        assertEquals(28, GameCanvas.dialogId);
        assertEquals(1, GraphicsUtil.scriptIndex);
        assertEquals(5, game.playMode);
    }

    @Test public void aQuestionInATalkJumpsByTheChosenRowsStep() {
        keys(-4, -5, -2, -5);
        assertEquals(new TalkText().lines[2], Emulator.text());
        readOn();
        assertTrue(game.questionOpen);
        // Two -2 presses leave the question cursor at state 1.
        keys(-2, -2);
        assertEquals(1, game.cursor.state);
        keys(-1, -5);
        assertFalse(game.questionOpen);
        assertEquals(new TalkText().lines[3], Emulator.text());
        readOn();
        // Row 0's line jumps over row 1's line to the end.
        assertEquals(1, game.playMode);
        assertEquals(1, game.cellFlags[2]);
    }

    @Test public void choicesRunTheirEventBackToTheMenuOrGoToTheirLevel() {
        keys(-5);
        assertEquals(1, game.entryListKind);
        keys(-2, -5);
        assertEquals(4, game.playMode);
        assertEquals(new DialogueText2().lines[1], Emulator.text());
        readOn();
        assertEquals(1, game.playMode);
        // Face 1 has choiceScriptIds[1] = 112, so picking it sets nextLevel 112.
        keys(-5, -5);
        assertEquals(112, game.nextLevel);
        for (int i = 0; i < 100 && game.currentLevel.eventId != 112; i++) Emulator.frames(game, 1);
        Emulator.frames(game, 60);
        assertEquals(new ScriptText().lines[5], Emulator.text());
    }

    @Test public void searchRunsTheCellsEventOrTheHiddenOneFirst() {
        // Two -4 presses reach the search option and -5 enters it (playMode 2).
        keys(-4, -4, -5);
        assertEquals(2, game.playMode);
        game.pending[0] = 1;
        game.pending[1] = 21;
        keys(-5);
        assertEquals(new DialogueText2().lines[2], Emulator.text());
        readOn();
        assertEquals(0, game.subCursor.state);
        keys(-4, -5);
        assertEquals(new DialogueText2().lines[6], Emulator.text());
        readOn();
        // After the hidden event the cell's own event runs.
        assertEquals(-1, game.pending[0]);
        assertEquals(new DialogueText2().lines[0], Emulator.text());
        readOn();
        // -7 leaves the search for the command menu.
        keys(-7);
        assertEquals(1, game.playMode);
    }

    @Test public void itemsShowTheHeldOnesAndRunTheirEventWhichMayRemoveAndAdd() {
        // -2 and -5 open the item menu (playMode 3); -4 moves to the held item in slot 1, 信.
        keys(-2, -5);
        assertEquals(3, game.playMode);
        keys(-4);
        assertEquals("信", game.items[game.itemIds[game.subCursor.selected]].name);
        keys(-5, -4, -5);
        assertEquals(2, game.subCursor.state);
        assertEquals(DialogueText.lines[4], Emulator.text());
        readOn();
        // After the event, item 2 in slot 1 has become item 3 (回信), slot 2 is still empty (-1) and
        // the item menu is back at state 1.
        assertEquals(1, game.itemIds[0]);
        assertEquals(3, game.itemIds[1]);
        assertEquals(-1, game.itemIds[2]);
        assertEquals(1, game.subCursor.state);
        // Two -7 presses back out to the command menu.
        keys(-7, -7);
        assertEquals(1, game.playMode);
    }

    @Test public void locationsLeadToTheEventListWhoseEventsAreMarkedSeen() {
        keys(-2, -4, -5);
        assertEquals(6, game.playMode);
        assertEquals(new DialogueText2().lines[3], Emulator.text());
        readOn();
        assertEquals(1, game.cursor.state);
        keys(-2, -4, -5);
        assertEquals(3, game.entryListKind);
        keys(-2, -5);
        assertEquals(new DialogueText2().lines[5], Emulator.text());
        readOn();
        // Only the entry that ran is marked: marks[1] is 1 and marks[0] stays -1.
        assertEquals(1, game.marks[1]);
        assertEquals(-1, game.marks[0]);
        assertEquals(1, game.cursor.state);
    }

    /** Items, the camera (item 1), 使用: its event asks for a photo (code 97). */
    void openTheAlbum() {
        // Item menu, -5 on the camera in slot 0, then -4 and -5 to use it; readOn plays its text
        // until prompt code 97 stands in subCursor.timer.
        keys(-2, -5, -5, -4, -5);
        readOn();
        assertEquals(97, game.subCursor.timer);
    }

    @Test public void aPhotoGoesToTheFirstFreeAlbumSlotAndUsesAFilm() {
        // A one-byte Secret2_0.sav takes slot 0, so the photo has to go to Secret2_1.sav.
        assertEquals(10, game.bag.filmCount); // a new game's films
        SaveFile.writeBytes("Secret2_0.sav", new byte[1]);
        openTheAlbum();
        keys(-5);
        assertTrue(SaveFile.exists("Secret2_1.sav"));
        assertEquals(9, game.bag.filmCount);
        // Five frames later the timer reads 93; -4 clears it to 0 and leaves the item menu open
        // (playMode 3).
        Emulator.frames(game, 5);
        assertEquals(93, game.subCursor.timer);
        keys(-4);
        assertEquals(0, game.subCursor.timer);
        assertEquals(3, game.playMode);
    }

    @Test public void withNoFilmTheAlbumSaysSoAndSavesNothing() {
        // With filmCount 0, confirming leaves code 91 and writes no Secret2_0.sav even though slot
        // 0 is free in the empty store.
        game.bag.filmCount = 0;
        openTheAlbum();
        keys(-5);
        assertEquals(91, game.subCursor.timer);
        assertFalse(SaveFile.exists("Secret2_0.sav"));
        keys(-4);
        assertEquals(0, game.subCursor.timer);
    }
}
