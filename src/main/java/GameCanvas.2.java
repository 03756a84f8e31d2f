import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    GameMenu hudPanel;
    SplashScreen counters;
    int retryCount;
    Choice menu;
    Image[] images;
    short cursorMode;
    short col;
    int lastStep;
    int nextMode;
    int frame;
    boolean paused;
    Choice cursor;
    Choice animTimer;
    int battleFlag;
    int lastAction;
    int effectId;
    int frameCount;
    int stepCount;
    int dialogOpen;
    int count;
    ChoiceSlot[][] tileGrid;
    short[] offsets;
    short[] flags;
    short[] cellFlags;
    short[] marks;
    TextEntry[] cursors;
    ItemInfo[] items;
    int[] itemCounts;
    int[] itemIds;
    short selectedItem;
    short[] pending;
    short[] keyCodes;
    int actorIndex;
    Actor[] actors;
    PlayerState currentLevel;
    PlayerState mapInfo;
    Actor[] altCommands;
    int animMax;
    int animFrame;
    int animTimer2;
    int battleEnemy;
    boolean paused2;
    boolean dirty;
    int mapId;
    int bonus;
    int fadeTimer;
    int counter;
    int keyHeld;
    int bonus2;
    String message;
    int currentScene;
    int nextScene;
    public static int lockFlag;
    public static int pendingFlag;
    ChoiceSlot config;
    Image[] iconsB;
    Image[] itemImages;
    Image[] menuImages;
    Image[] iconsG;
    Image[] searchImages;
    Image[] frameImages;
    Image[] bgImages;
    int[] choiceLevels;
    Image[] mapImages;
    Image[] dialogImages;
    byte[] dirtyFlags;
    boolean awaitingReply;
    Counters[] blocks;
    int menuIndex;
    int animFrame2;
    MenuState bag;
    int currentStage;

    void saveGame(int slot) {
        SaveData data = new SaveData();
        byte[] bytes = new byte[17086];
        int[] hours = new int[1];
        int[] minutes = new int[1];
        int[] seconds = new int[1];
        GraphicsUtil.readTime(hours, minutes, seconds);
        for (int index = 0; index < 250; index++) { data.entries[index][0].copyFrom(tileGrid[index][0]); data.entries[index][1].copyFrom(tileGrid[index][1]); }
        data.mapSize = currentLevel.number;
        data.cursor = mapInfo.number;
        System.arraycopy(flags, 0, data.slots, 0, 30);
        System.arraycopy(offsets, 0, data.tileFlags, 0, 750);
        System.arraycopy(cellFlags, 0, data.indexA, 0, 250);
        System.arraycopy(marks, 0, data.indexB, 0, 250);
        // GraphicsUtil.state is also the index into actors used below, and loadGame restores it.
        data.seed = GraphicsUtil.state;
        System.arraycopy(itemIds, 0, data.scores, 0, 100);
        System.arraycopy(itemCounts, 0, data.counters, 0, 5);
        data.level = lastStep;
        data.score = mapId;
        data.timer = bonus;
        data.phase = effectId;
        data.gold = frameCount;
        data.health = battleFlag;
        data.mana = lastAction;
        data.speed = dialogOpen;
        // When the actor at GraphicsUtil.state has kind 3 or lower, the stored value is one less
        // than stepCount. loadGame copies it back into stepCount unchanged, so a save and reload
        // lowers stepCount by one in that case.
        if (actors[GraphicsUtil.state].kind <= 3) data.power = stepCount - 1; else data.power = stepCount;
        // These hold the clock time when the save was made. loadGame does not read them back.
        data.range = hours[0];
        data.rank = minutes[0];
        data.stage = seconds[0];
        data.turn = fadeTimer;
        System.arraycopy(keyCodes, 0, data.inventory, 0, 9);
        data.weight = selectedItem;
        data.stats.copyFrom(cursor);
        data.paused = dirty;
        data.bonus = cursorMode;
        data.penalty = col;
        // writeState must fit the whole state into the 17086-byte buffer.
        data.writeState(bytes, 0);
        String fileName;
        // Slots 99 and 98 are temporary files. Any other slot number is embedded in the name, so
        // slot 3 gives "Secret2_3.sav".
        if (slot == 99) fileName = "Secret2_temp.sav";
        else if (slot == 98) fileName = "Secret2_temp2.sav";
        else fileName = new StringBuffer().append("Secret2_").append(slot).append(".sav").toString();
        SaveFile.write(fileName, bytes);
        Object placeholder = null;
        saveProgress();
    }

    void loadGame(int slot) {
        SaveData data = new SaveData();
        // This is set even when no save file exists. In that case the state below is left
        // untouched.
        awaitingReply = true;
        String fileName;
        if (slot == 99) fileName = "Secret2_temp.sav";
        else if (slot == 98) fileName = "Secret2_temp2.sav";
        else fileName = new StringBuffer().append("Secret2_").append(slot).append(".sav").toString();
        byte[] bytes = SaveFile.read(fileName);
        if (bytes != null) {
            data.readState(bytes, 0);
            Object placeholder = null;
            // The copies mirror saveGame field for field, so both methods must change together.
            for (int index = 0; index < 250; index++) { tileGrid[index][0].copyFrom(data.entries[index][0]); tileGrid[index][1].copyFrom(data.entries[index][1]); }
            currentLevel.number = data.mapSize;
            mapInfo.number = data.cursor;
            System.arraycopy(data.slots, 0, flags, 0, 30);
            System.arraycopy(data.tileFlags, 0, offsets, 0, 750);
            System.arraycopy(data.indexA, 0, cellFlags, 0, 250);
            System.arraycopy(data.indexB, 0, marks, 0, 250);
            GraphicsUtil.state = data.seed;
            System.arraycopy(data.scores, 0, itemIds, 0, 100);
            System.arraycopy(data.counters, 0, itemCounts, 0, 5);
            lastStep = data.level;
            mapId = data.score;
            bonus = data.timer;
            effectId = data.phase;
            frameCount = data.gold;
            battleFlag = data.health;
            lastAction = data.mana;
            dialogOpen = data.speed;
            stepCount = data.power;
            fadeTimer = data.turn;
            System.arraycopy(data.inventory, 0, keyCodes, 0, 9);
            selectedItem = data.weight;
            cursor.copyFrom(data.stats);
            dirty = data.paused;
            cursorMode = data.bonus;
            col = data.penalty;
        }
    }

    void loadCharParams() {
        byte[] bytes = GraphicsUtil.readResource("img_240/char_param.dat");
        for (int index = 0; index < 25; index++) {
            // Each record holds 19 shorts, which is 38 bytes, and field k sits at index * 38 + 2k.
            // Record 2's atk, for example, is at byte 78. All 25 records need 950 bytes.
            blocks[index].hpMax = GraphicsUtil.readShort(bytes, index * 19 * 2);
            blocks[index].atk = GraphicsUtil.readShort(bytes, index * 19 * 2 + 2);
            blocks[index].attackPower = GraphicsUtil.readShort(bytes, index * 19 * 2 + 4);
            blocks[index].defensePower = GraphicsUtil.readShort(bytes, index * 19 * 2 + 6);
            blocks[index].mp = GraphicsUtil.readShort(bytes, index * 19 * 2 + 8);
            blocks[index].agi = GraphicsUtil.readShort(bytes, index * 19 * 2 + 10);
            blocks[index].dex = GraphicsUtil.readShort(bytes, index * 19 * 2 + 12);
            blocks[index].heal = GraphicsUtil.readShort(bytes, index * 19 * 2 + 14);
            blocks[index].attack = GraphicsUtil.readShort(bytes, index * 19 * 2 + 16);
            blocks[index].accuracy = GraphicsUtil.readShort(bytes, index * 19 * 2 + 18);
            blocks[index].evasion = GraphicsUtil.readShort(bytes, index * 19 * 2 + 20);
            blocks[index].luck = GraphicsUtil.readShort(bytes, index * 19 * 2 + 22);
            blocks[index].atk2 = GraphicsUtil.readShort(bytes, index * 19 * 2 + 24);
            blocks[index].def = GraphicsUtil.readShort(bytes, index * 19 * 2 + 26);
            blocks[index].cost = GraphicsUtil.readShort(bytes, index * 19 * 2 + 28);
            blocks[index].count = GraphicsUtil.readShort(bytes, index * 19 * 2 + 30);
            blocks[index].bonus = GraphicsUtil.readShort(bytes, index * 19 * 2 + 32);
            blocks[index].deltaX = GraphicsUtil.readShort(bytes, index * 19 * 2 + 34);
            blocks[index].deltaY = GraphicsUtil.readShort(bytes, index * 19 * 2 + 36);
        }
        Object placeholder = null;
    }

    void loadItemInfo() {
        // -1 marks an empty item slot, and handleCommandKey tests itemIds entries against -1.
        GraphicsUtil.fillInts(itemIds, -1, 20);
        for (int index = 0; index < 100; index++) {
            // Each table cell must parse as an int, or Integer.parseInt throws
            // NumberFormatException. The cast to short drops the bits above 16.
            items[index].price = (short) Integer.parseInt(Level.itemTable[index][0]);
            items[index].iconIndex = (short) Integer.parseInt(Level.itemTable[index][1]);
            items[index].attack = (short) Integer.parseInt(Level.itemTable[index][2]);
            items[index].defense = (short) Integer.parseInt(Level.itemTable[index][3]);
            items[index].frame = (short) Integer.parseInt(Level.itemTable[index][4]);
            items[index].flags = (short) Integer.parseInt(Level.itemTable[index][5]);
            // Only the first 63 items have a name. The rest get an empty string.
            if (index < 63) items[index].name = Level.itemTable[index][6]; else items[index].name = "";
        }
    }

    /**
     * Leaves the current scene and enters the pending one, releasing the
     * old scene's resources and setting up the new one.
     */
    void updateScene() {
        short[] sequence = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        // This releases the frames of a pending message popup (see setPopup) before the scene
        // changes.
        if (pendingFlag > 0) { pendingFlag = 0; iconsB[1] = null; iconsB[57] = null; }
        if (lockFlag > 0) closePopup();
        switch (currentScene) {
        // Case 1 has no break. Leaving scene 1 clears animFrame2 and then also runs the scene 3
        // teardown below.
        case 1: animFrame2 = 0;
        case 3:
            if (hudPanel.state == 0) {
                for (int index = 0; index < 25; index++) hudPanel.particles[index].reset(0);
                menuIndex = 0;
            } else if (hudPanel.state == 1) GraphicsUtil.releaseImages(frameImages);
            else if (hudPanel.state == 6) { }
            break;
        case 4: if (counter == 0) releaseImages(); break;
        case 7: animFrame2 = 0; break;
        }
        // The first switch acts on the scene being left, and everything after this line acts on
        // the new one. For phase, keyHeld and nextMode, -1 means nothing is pending, and each is
        // reset to -1 once it is applied.
        currentScene = nextScene;
        nextScene = -1;
        if (hudPanel.phase > -1) { hudPanel.state = hudPanel.phase; hudPanel.phase = -1; }
        if (keyHeld > -1) { counter = keyHeld; keyHeld = -1; }
        if (nextMode > -1) { lastStep = nextMode; nextMode = -1; }
        switch (currentScene) {
        case 3:
            if (hudPanel.state == 0) {
                menuIndex = 0;
                for (int index = 0; index < 25; index++) hudPanel.particles[index].reset(0);
                for (int index = 0; index < 25; index++) {
                    // kind cycles from 4 to 8 by index. Index 7, for example, gives 7 % 5 + 4 = 6.
                    // originX keeps the starting x, and length scales vy by a random factor.
                    hudPanel.particles[index].kind = (short) (index % 5 + 4);
                    hudPanel.particles[index].x = (short) (GraphicsUtil.nextRandom(240) + 10);
                    hudPanel.particles[index].y = (short) (GraphicsUtil.nextRandom(30) - 30);
                    hudPanel.particles[index].vx = (short) GraphicsUtil.nextRandom(2);
                    hudPanel.particles[index].vy = (short) GraphicsUtil.nextRandom(3);
                    hudPanel.particles[index].life = (short) (GraphicsUtil.nextRandom(3) + 1);
                    hudPanel.particles[index].spin = (short) GraphicsUtil.nextRandom(3);
                    hudPanel.particles[index].length = (short) (hudPanel.particles[index].vy * (GraphicsUtil.nextRandom(7) + 2));
                    hudPanel.particles[index].originX = hudPanel.particles[index].x;
                }
                if (lockFlag != 0 || paused2) { } else { }
            } else if (hudPanel.state == 1) {
                menuIndex = 0;
                // State 1 uses 50 particles, while state 0 uses 25, so particles must hold at
                // least 50.
                for (int index = 0; index < 50; index++) hudPanel.particles[index].reset(0);
                GraphicsUtil.loadImages("title.res", frameImages);
                for (int index = 0; index < 50; index++) {
                    hudPanel.particles[index].kind = (short) (index % 2 + 1);
                    hudPanel.particles[index].x = (short) (GraphicsUtil.nextRandom(240) - 30);
                    hudPanel.particles[index].y = (short) (GraphicsUtil.nextRandom(300) - 30);
                    hudPanel.particles[index].vx = (short) GraphicsUtil.nextRandom(2);
                    hudPanel.particles[index].vy = (short) GraphicsUtil.nextRandom(3);
                    hudPanel.particles[index].life = (short) (GraphicsUtil.nextRandom(3) + 1);
                    hudPanel.particles[index].spin = (short) GraphicsUtil.nextRandom(3);
                    hudPanel.particles[index].length = (short) (hudPanel.particles[index].vy * (GraphicsUtil.nextRandom(7) + 2));
                    hudPanel.particles[index].originX = hudPanel.particles[index].x;
                }
                hudPanel.mainMenu.reset(0);
            } else if (hudPanel.state == 6) { }
            break;
        // The order matters here. Loading slot 99 overwrites currentLevel.number, so reloadScene
        // uses the level restored from the temp save, not the one current before entering scene 4.
        case 4: if (counter == 0) { if (battleEnemy == 999) loadGame(99); reloadScene(currentLevel.number); } break;
        case 7: animFrame2 = 0; break;
        }
    }

    /**
     * Open the popup overlay with the given id, closing any open one first.
     *
     * @param mode the popup id
     */
    void changeScene(int mode) {
        // The open popup's images are released before the new id is stored, because closePopup
        // switches on lockFlag.
        if (lockFlag > 0) closePopup();
        lockFlag = mode;
        switch (lockFlag) {
        // dirtyFlags selects which popup.res frames loadImagesMasked loads. Flags set for earlier
        // popups are not cleared here.
        case 4: dirtyFlags[15] = 1; GraphicsUtil.loadImagesMasked("popup.res", iconsB, dirtyFlags); break;
        case 5: dirtyFlags[15] = 1; dirtyFlags[48] = 1; GraphicsUtil.loadImagesMasked("popup.res", iconsB, dirtyFlags); GraphicsUtil.loadImages("info.res", iconsG); break;
        case 6: dirtyFlags[48] = 1; GraphicsUtil.loadImagesMasked("popup.res", iconsB, dirtyFlags); break;
        case 7: counters.loadExitImages(); break;
        case 8: menu.reset(0); break;
        case 21: dirtyFlags[15] = 1; dirtyFlags[50] = 1; dirtyFlags[52] = 1; dirtyFlags[53] = 1; GraphicsUtil.loadImagesMasked("popup.res", iconsB, dirtyFlags); hudPanel.popupMenu.reset(0); break;
        }
    }

    /**
     * Show or hide the message popup.
     *
     * @param value 0 to close, nonzero to show with that prompt
     */
    void setPopup(int value) {
        // Frames 1 and 57 belong to the message popup. Zero releases them, and a nonzero value
        // loads them and sets confirming.
        if (value == 0) { iconsB[1] = null; iconsB[57] = null; pendingFlag = value; }
        else { pendingFlag = value; hudPanel.confirming = true; dirtyFlags[1] = 1; dirtyFlags[57] = 1; GraphicsUtil.loadImagesMasked("popup.res", iconsB, dirtyFlags); }
    }

    /**
     * Close whatever UI overlay is currently open. Releases its resources.
     */
    void closePopup() {
        switch (lockFlag) {
        case 1: case 6: case 7: case 21: GraphicsUtil.releaseImages(iconsB); break;
        // Popups 4 and 5 release only their own popup.res frames, so any other loaded frames stay
        // in iconsB.
        case 4: iconsB[15] = null; break;
        case 5: iconsB[15] = null; iconsB[48] = null; GraphicsUtil.releaseImages(iconsG); break;
        case 8: GraphicsUtil.releaseImages(iconsB); break;
        }
        lockFlag = 0;
    }

    void dispatchKey(int key) {
        // Keys are handled only while counter is 0. Otherwise they are ignored.
        switch (counter) { case 0: routeKey(key); break; }
    }

    /**
     * Handle key presses on the selection menu.
     *
     * @param key the key code
     */
    void handleSoftKey(int key) {
        switch (key) {
        case -7:
            // With nothing focused this opens the config. Otherwise it only clears the focus.
            if (menu.focus == -1) { animFrame = 1; animMax = 31; animTimer2 = 9; loadConfig(); }
            else menu.focus = -1;
            break;
        case -5:
            if (bag.enabled[menu.selected] > -1 && menu.focus != menu.selected) menu.focus = menu.selected;
            break;
        case -4:
            // config.hp wraps within 0..5 in both directions.
            if (++config.hp > 5) config.hp = 0;
            if (menu.focus > -1) { }
            break;
        case -3:
            if (--config.hp < 0) config.hp = 5;
            if (menu.focus > -1) { }
            break;
        case -2: menu.mode = 3; break;
        case -1: menu.mode = 1; break;
        }
    }

    /**
     * Route a key press to the handler for the current game state.
     *
     * @param key the key code
     */
    void routeKey(int key) {
        // The precedence is a sub-state first (frame > 0), then the paused list, then lastStep. On
        // level 130 the list focus is forced to 1.
        if (frame > 0) { handleSubStateKey(key); return; }
        if (paused) { if (currentLevel.number == 130) cursor.focus = 1; handleListKey(key); return; }
        switch (lastStep) {
        case 0: handleMenuKey(key); break;
        case 1: handleCommandKey(key); break;
        case 2: handleMapKey(key); break;
        case 3: handleItemKey(key); break;
        case 4:
            if (key == -4) advanceScript();
            else if (key == -6) changeScene(21);
            break;
        case 5:
            if (key == -4) advanceScript();
            else if (key == 106 || key == -7) {
                // Without dirty this asks through popup 28. With dirty it skips straight ahead.
                if (!dirty) setPopup(28); else fastForward();
            } else if (key == -6) changeScene(21);
            break;
        case 6: handleCursorKey(key); break;
        }
    }

    /**
     * Handle key presses in the message state: paging through actor
     * messages, opening the popup menu and skipping ahead.
     *
     * @param key the key code
     */
    void handleMenuKey(int key) {
        switch (key) {
        case -7:
            // This leaves the message history and reloads the event of the actor at
            // GraphicsUtil.state.
            if (dialogOpen > 0) { dialogOpen = 0; iconsB[56] = null; GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; loadScript("", actors[GraphicsUtil.state].eventNo, 120); }
            break;
        case -6:
            if (dialogOpen == 0) changeScene(21);
            break;
        case -4:
            if (dialogOpen > 0) {
                if (actors[count].kind == 0 || actors[count].kind == 1) {
                    // The last line is fully shown, so the text is cleared and the code falls
                    // through to the search for the next message. Actors of a kind other than 0 or
                    // 1 skip straight to the search.
                    if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1 && GraphicsUtil.textPos >= GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
                        for (int index = 0; index < 16; index++) GraphicsUtil.strings[index] = null;
                        GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0;
                    } else if ((GraphicsUtil.textLine == 2 || GraphicsUtil.textLine == 5) && GraphicsUtil.textLine < GraphicsUtil.textCount - 1) {
                        GraphicsUtil.textLine += 3; if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1) GraphicsUtil.textLine = GraphicsUtil.textCount - 1; GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
                        break;
                    }
                }
                boolean searching;
                // This loop only ends on an actor of kind 0 to 3, so one must exist after count.
                // dialogOpen counts how many messages the view is stepped back from
                // GraphicsUtil.state, and each step forward lowers it by one.
                do {
                    searching = true; count++;
                    if (actors[count].kind == 0 || actors[count].kind == 1 || actors[count].kind == 2 || actors[count].kind == 3) { searching = false; dialogOpen--; GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; loadScript("", actors[count].eventNo, 120); }
                } while (searching);
                if (dialogOpen == 0) iconsB[56] = null;
            } else advanceScript();
            break;
        case -3:
            // Stepping back is limited to stepCount - 1 messages. The first step starts from
            // GraphicsUtil.state and loads popup frame 56, which is released once dialogOpen
            // returns to 0.
            if (dialogOpen < stepCount - 1 && (actors[GraphicsUtil.state].kind == 0 || actors[GraphicsUtil.state].kind == 1 || actors[GraphicsUtil.state].kind == 2 || actors[GraphicsUtil.state].kind == 3)) {
                if (dialogOpen == 0) { count = GraphicsUtil.state; iconsB[56] = GraphicsUtil.loadFrame("popup.res", 56); }
                boolean searching;
                do {
                    searching = true; count--;
                    if (actors[count].kind == 0 || actors[count].kind == 1 || actors[count].kind == 2 || actors[count].kind == 3) { searching = false; dialogOpen++; GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; loadScript("", actors[count].eventNo, 120); }
                } while (searching);
            }
            break;
        case 106:
            if (dialogOpen > 0) { } else fastForward();
            break;
        }
    }

    /**
     * Handle key presses on the command menu.
     *
     * @param key the key code
     */
    void handleCommandKey(int key) {
        // On level 99 only keys -5, -7 and 42 get past this point.
        if (currentLevel.number == 99 && key != -5 && key != -7 && key != 42) return;
        switch (key) {
        case -6: changeScene(21); break;
        case -5:
            int choice = cursor.selected;
            // When cursors[0].code is below 1, option 1 is not offered, so a selection above 0
            // maps one option higher. For example, selected 1 runs choice 2.
            if (cursors[0].code < 1 && choice > 0) choice++;
            if (choice == 0) { frame = 1; cursor.row = 0; }
            else if (choice == 1) { frame = 2; cursor.row = 0; }
            else if (choice == 2) {
                lastStep = 2; GraphicsUtil.loadImages("search.res", searchImages); animTimer.reset(0); GraphicsUtil.fillShorts(pending, -1, 2);
                // There is a 50% chance of a find. pending[0] gets a random value below 12, and
                // pending[1] gets 21 with a 20% chance, otherwise 22. With no find, both stay -1.
                if (GraphicsUtil.nextRandom(100) < 50) { pending[0] = (short) GraphicsUtil.nextRandom(12); if (GraphicsUtil.nextRandom(100) < 20) pending[1] = 21; else pending[1] = 22; }
            } else if (choice == 3) {
                lastStep = 3; animTimer.reset(0); mapImages[0] = null; GraphicsUtil.loadImages("itemmenu.res", menuImages);
                if (itemIds[0] > -1) dirtyFlags[items[itemIds[0]].iconIndex] = 1; if (itemIds[1] > -1) dirtyFlags[items[itemIds[1]].iconIndex] = 1; if (itemIds[2] > -1) dirtyFlags[items[itemIds[2]].iconIndex] = 1;
                if (itemIds[0] > -1) dirtyFlags[items[itemIds[0]].iconIndex] = 1; if (itemIds[1] > -1) dirtyFlags[items[itemIds[1]].iconIndex] = 1; if (itemIds[2] > -1) dirtyFlags[items[itemIds[2]].iconIndex] = 1;
                GraphicsUtil.loadImagesMasked("items.res", itemImages, dirtyFlags);
            } else if (choice == 4) {
                lastStep = 6; cursor.reset(0);
                for (int index = 0; index < 16; index++) GraphicsUtil.strings[index] = null;
                GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; GraphicsUtil.state = 0;
                loadMapEvent("map", GameState.experience[currentLevel.number]); loadActors("map", altCommands, mapInfo.width, mapInfo.height);
            }
            break;
        case -4:
            int limit = 4;
            // limit starts at 4 and drops by one for each hidden option, so it ranges from 2 to 4.
            // The cursor cycles within row 0..2 or within row 3..limit.
            if (cursors[0].code < 1 && limit > 0) limit--; if (currentLevel.number < actorIndex) limit--;
            if (cursor.selected < 3) { if (++cursor.selected > 2) cursor.selected = 0; }
            else if (cursor.selected < limit + 1) { if (++cursor.selected > limit) cursor.selected = 3; }
            break;
        case -3:
            int limit2 = 4;
            if (cursors[0].code < 1 && limit2 > 0) limit2--; if (currentLevel.number < actorIndex) limit2--;
            if (cursor.selected < 3) { if (--cursor.selected < 0) cursor.selected = 2; }
            else if (cursor.selected < 6) { if (--cursor.selected < 3) cursor.selected = limit2; }
            break;
        case -2: case -1:
            int limit3 = 4;
            if (cursors[0].code < 1 && limit3 > 0) limit3--; if (currentLevel.number < actorIndex) limit3--;
            // Up and down move between the rows by 3. The cursor stays put if the target would
            // pass limit3.
            if (cursor.selected < 3) { cursor.selected += 3; if (cursor.selected > limit3) cursor.selected -= 3; }
            else if (cursor.selected < 6) { cursor.selected -= 3; }
            break;
        }
    }

    class TextPage { int count; int capacity; int charIndex; int fourth; String[] lines = new String[8]; }

    class StatBlock { short hp, lives, timer, def, id, bonus, exp; }

    /**
     * The fields follow the order of the 19 shorts in each char_param.dat record.
     */
    class Counters { int hpMax, atk, attackPower, defensePower, mp, agi, dex, heal, attack, accuracy, evasion, luck, atk2, def, cost, count, bonus, deltaX, deltaY; }

    class Position { short col; short row; short depth; }

    class PlayerState { short number, s1, s2, s3, s4, s5, s6, s7, s8, s9, width, height;

        /**
         * All twelve fields take the same value.
         */
        public void reset(int value) { number = (short) value; s1 = (short) value; s2 = (short) value; s3 = (short) value; s4 = (short) value; s5 = (short) value; s6 = (short) value; s7 = (short) value; s8 = (short) value; s9 = (short) value; width = (short) value; height = (short) value; }
    }

    class ItemInfo { String name; short price, iconIndex, attack, defense, frame, flags; }

    class UnitState { int gap; int defense; boolean alive; int attack; int bonus; int attack2; int exitY; int levelNumber; int agility; int experience; int gold; int eventFlag; int elapsed; int coins; int kind; short[] cellHeights = new short[9]; short cooldown; Choice camera = new Choice(); boolean active; short facing; short ambience; }

    class TextEntry { String text; short code; short endIndex; public void reset(int value) { text = null; code = (short) value; endIndex = (short) value; } }

    class Caption { String label; short index; short labelY; }

}
