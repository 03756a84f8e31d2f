import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Engine engine;
    int frameCounter;
    short eventFlag;
    Image[] frameImages;
    int loadedStage;
    int choiceMode;
    boolean choicePending;
    MenuCursor cursor;
    MenuCursor animTimer;
    int cutscene;
    int menuOffset;
    int menuTimer;
    short[] offsets;
    Choice[] choices;
    Choice2[] topics;
    ItemInfo[] items;
    int[] itemIndex;
    short[] charGraphics;
    int stepCount;
    Actor[] actors;
    Level currentLevel;
    Level mapInfo;
    Actor[] altCommands;
    int encounterKind;
    int terminator;
    int scrollCounter;
    int legoCount;
    int waitTicks;
    int subState;
    int lastKey;
    int holdTicks;
    String msg;
    Image[] itemImages;
    Image[] menuImages;
    Image[] searchImages;
    Image[] bgImages;
    int[] facing;
    Image[] mapImages;
    byte[] dirty;
    Inventory bag;
    int nextScreen;

    class SaveData {
        int stage;
        int availableCharacters;
        int playTime;
        int timestamp;
        String[] party = new String[8];
    }

    class Inventory {
        int nextEventId;
        short[] conditions = new short[20];
        short gold;
        short money;
        byte battleDirection;
        short[] combination = new short[36];
        short[] counters = new short[30];
        short[] inventory = new short[24];
        short[] bestEquipment = new short[3];
        short playMinutes;
        short[] party = new short[4];

        /**
         * Every array is filled with key, but the scalar counters are always zeroed whatever key
         * is.
         */
        public void reset(int key) {
            nextEventId = 0;
            GraphicsUtil.fillShorts(conditions, key, 20);
            gold = 0;
            money = 0;
            battleDirection = 0;
            GraphicsUtil.fillShorts(combination, key, 36);
            GraphicsUtil.fillShorts(counters, key, 30);
            GraphicsUtil.fillShorts(inventory, key, 24);
            GraphicsUtil.fillShorts(bestEquipment, key, 3);
            playMinutes = 0;
            GraphicsUtil.fillShorts(party, key, 4);
        }
    }

    class Position {
        short row;
        short col;
        short distance;
    }

    class ItemInfo {
        String name;
        short price;
        short shopItemId;
        short itemType1;
        short itemType2;
        short itemId;
        short cardId;
    }

    class GameState {
        int typeA;
        int level;
        boolean active;
        int experience;
        int bonus;
        int exitY;
        int cost;
        int reward;
        int amount;
        int eventId;
        int hpDisplay;
        int moveX;
        int moveY;
        int counter;
        int timer;
        short[] party = new short[9];
        short typeA2;
        MenuCursor menuCursor = new MenuCursor();
        boolean visited;
        short format;
        short token;
    }

    class Choice2 {
        String text;
        short subId;
        short shown;

        /**
         * Clears the text and sets both subId and shown to value.
         */
        public void reset(int value) {
            text = null;
            subId = (short) value;
            shown = (short) value;
        }
    }

    class Choice {
        String text;
        short index;
        short count;
    }

    // Key handler for the search screen
    void handleSearchKey(int key) {
        switch (key) {
            case -7:
                // Leaving is allowed only from the grid (mode 0), not while text is shown.
                if (animTimer.mode == 0) {
                    if (cursor.mode == 0) {
                        loadedStage = 1;
                    } else if (cursor.mode == 1) {
                        loadedStage = 6;
                    }
                    GraphicsUtil.releaseImages(searchImages);
                    animTimer.reset(0);
                }
                break;
            case -5:
                if (animTimer.mode == 1) {
                    return;
                }
                animTimer.mode = 1;
                for (int i = 0; i < 16; i++) {
                    GraphicsUtil.strings[i] = null;
                }
                GraphicsUtil.textPos = 0;
                GraphicsUtil.textLine = 0;
                GraphicsUtil.textCount = 0;
                GraphicsUtil.scriptPos = 0;
                // charGraphics[0] holds the cell of a hidden event and charGraphics[1] its event
                // id. Both are -1 when none was placed, so the cell index, which is 0 or more,
                // never matches then.
                if (charGraphics[0] == animTimer.index) {
                    loadMapEvent("map", charGraphics[1]);
                } else if (cursor.mode == 1) {
                    // cursor.mode 1 selects the alternate search table. Both tables are indexed by
                    // stage and then cell.
                    loadMapEvent("map", Tables.searchEventsAlt[currentLevel.stage][animTimer.index]);
                } else {
                    loadMapEvent("map", Tables.searchEvents[currentLevel.stage][animTimer.index]);
                }
                loadScript("map", altCommands, mapInfo.scriptIndex, mapInfo.scriptCount);
                break;
            case -4:
                if (animTimer.mode == 0) {
                    // The search grid is 12 cells, four per row (0-3, 4-7, 8-11). This test stops
                    // rightward moves at the last column, i.e. at index 3, 7 and 11 or above.
                    // Index 4, for example, fails the middle test and moves on to 5.
                    if (animTimer.index >= 3 && (animTimer.index <= 3 || animTimer.index >= 7) && (animTimer.index <= 7 || animTimer.index >= 11)) {
                        break;
                    }
                    animTimer.index++;
                    break;
                }
                if (animTimer.mode == 1) {
                    advanceScript();
                }
                break;
            case -3:
                if (animTimer.mode == 1) {
                    return;
                }
                if (animTimer.index > 0 && animTimer.index < 4 || animTimer.index > 4 && animTimer.index < 8 || animTimer.index > 8 && animTimer.index < 12) {
                    animTimer.index--;
                }
                break;
            case -2:
                if (animTimer.mode == 1) {
                    return;
                }
                // Down moves by one row of 4 and is blocked on the last row (8-11). Up below is
                // blocked on the first row.
                if (animTimer.index < 8) {
                    animTimer.index += 4;
                }
                break;
            case -1:
                if (animTimer.mode == 1) {
                    return;
                }
                if (animTimer.index > 3) {
                    animTimer.index -= 4;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key handler for the item menu. Codes 90-97 handle the save prompt,
     * otherwise -7 leaves the menu, -5 selects an item or shows its text,
     * -4 and -3 move through the list.
     */
    void handleItemKey(int key) {
        int count;
        if (animTimer.code >= 90 && animTimer.code < 98) {
            if (animTimer.code == 97 && key == -5) {
                if (bag.battleDirection == 1)
                    count = 20;
                else
                    count = 10;
                // Saving uses one unit of bag.money. At 99 or more the count is not reduced. With
                // no money the prompt switches to code 91.
                if (bag.money > 0) {
                    boolean rev = false;
                    int z;
                    // Looks for the first unused save slot. There are 20 slots when
                    // battleDirection is 1, otherwise 10. When every slot exists, the prompt
                    // switches to code 92.
                    for (z = 0; z < count; z++) {
                        String s = "Secret2_" + z + ".sav";
                        boolean flag = SaveFile.exists(s);
                        if (!flag) {
                            animTimer.code = 96;
                            loadedStage = 1;
                            if (bag.money < 99) {
                                bag.money--;
                            }
                            rev = true;
                            break;
                        }
                    }

                    if (rev) {
                        // Writes the chosen slot and then slot 99. loadedStage ends at 3 even
                        // though the loop set it to 1.
                        saveGame(z);
                        saveGame(99);
                        loadedStage = 3;
                    } else if (z == count) {
                        animTimer.code = 92;
                    }
                } else if (bag.money < 1) {
                    animTimer.code = 91;
                }
                return;
            }
            // Only key -7 at code 97, or key -4 at codes 91 to 93, leaves the prompt. Any other
            // key keeps it open.
            if (animTimer.code != 97 || key != -7)
                if (animTimer.code > 93 || animTimer.code < 91 || key != -4)
                    return;
            bgImages[0] = null;
            mapImages[0] = null;
            GraphicsUtil.loadImages("itemmenu.res", menuImages);
            // Flags the item images for the entries from index - 2 to index + 2 that exist, then
            // loads only the flagged ones. The reads at index + 1 and index + 2 are not
            // bounds-checked, so itemIndex must reach two entries past the cursor. A value of -1
            // marks "no entry".
            if (animTimer.index >= 0) {
                if (itemIndex[animTimer.index] > -1)
                    dirty[items[itemIndex[animTimer.index]].shopItemId] = 1;
                if (itemIndex[animTimer.index + 1] > -1)
                    dirty[items[itemIndex[animTimer.index + 1]].shopItemId] = 1;
                if (itemIndex[animTimer.index + 2] > -1)
                    dirty[items[itemIndex[animTimer.index + 2]].shopItemId] = 1;
            }
            if (animTimer.index >= 1 && itemIndex[animTimer.index - 1] > -1)
                dirty[items[itemIndex[animTimer.index - 1]].shopItemId] = 1;
            if (animTimer.index >= 2 && itemIndex[animTimer.index - 2] > -1)
                dirty[items[itemIndex[animTimer.index - 2]].shopItemId] = 1;
            if (animTimer.index >= 0) {
                if (itemIndex[animTimer.index] > -1)
                    dirty[items[itemIndex[animTimer.index]].shopItemId] = 1;
                if (itemIndex[animTimer.index + 1] > -1)
                    dirty[items[itemIndex[animTimer.index + 1]].shopItemId] = 1;
                if (itemIndex[animTimer.index + 2] > -1)
                    dirty[items[itemIndex[animTimer.index + 2]].shopItemId] = 1;
            }
            if (animTimer.index >= 1 && itemIndex[animTimer.index - 1] > -1)
                dirty[items[itemIndex[animTimer.index - 1]].shopItemId] = 1;
            if (animTimer.index >= 2 && itemIndex[animTimer.index - 2] > -1)
                dirty[items[itemIndex[animTimer.index - 2]].shopItemId] = 1;
            GraphicsUtil.loadImagesMasked("items.res", itemImages, dirty);
            animTimer.code = 0;
            animTimer.mode = 1;
            // Returns to the item text mode and steps the script past the prompt command.
            GraphicsUtil.scriptPos++;
            return;
        }
        switch (key) {
            default:
                break;

            case -7:
                if (animTimer.mode == 0) {
                    if (cursor.mode == 0)
                        loadedStage = 1;
                    else if (cursor.mode == 1)
                        loadedStage = 6;
                    // Several event ids are folded into 3 or 30 before the map frame for that id
                    // is reloaded.
                    if (currentLevel.eventId >= 4 && currentLevel.eventId <= 12 || currentLevel.eventId == 15 || currentLevel.eventId == 16 || currentLevel.eventId >= 31 && currentLevel.eventId <= 34 || currentLevel.eventId == 37 || currentLevel.eventId >= 21 && currentLevel.eventId <= 29)
                        currentLevel.eventId = 3;
                    if (currentLevel.eventId == 19 || currentLevel.eventId == 20 || currentLevel.eventId == 13 || currentLevel.eventId == 14)
                        currentLevel.eventId = 30;
                    mapImages[0] = GraphicsUtil.loadFrame("map.res", currentLevel.eventId);
                    GraphicsUtil.releaseImages(menuImages);
                    GraphicsUtil.releaseImages(itemImages);
                    // Returning to stage 6 on a level with a positive encounterChance sets
                    // cutscene to 1.
                    if (currentLevel.encounterChance > 0 && loadedStage == 6)
                        cutscene = 1;
                } else if (animTimer.mode == 1) {
                    animTimer.mode = 0;
                    return;
                }
                break;

            case -5:
                if (animTimer.mode == 0) {
                    // Opens the detail view only for an existing entry. The first slot is
                    // preselected.
                    if (itemIndex[animTimer.index] > -1) {
                        animTimer.mode = 1;
                        animTimer.slot = 0;
                    }
                    return;
                }
                if (animTimer.mode == 1) {
                    animTimer.mode = 2;
                    short id = 0;
                    // The id depends on the slot and cursor.mode. Slot 0 takes itemType1 in mode 0
                    // and itemId in mode 1. Slot 1 takes itemType2 in mode 0 and cardId in mode 1.
                    // Any other combination leaves id at 0.
                    if (animTimer.slot == 0) {
                        if (cursor.mode == 0) {
                            id = items[itemIndex[animTimer.index]].itemType1;
                        } else if (cursor.mode == 1) {
                            id = items[itemIndex[animTimer.index]].itemId;
                        }
                    } else if (animTimer.slot == 1) {
                        if (cursor.mode == 0) {
                            id = items[itemIndex[animTimer.index]].itemType2;
                        } else if (cursor.mode == 1) {
                            id = items[itemIndex[animTimer.index]].cardId;
                        }
                    }
                    // Clears the 16 text lines and the text counters so the new script starts from
                    // its first line. mapInfo's script range is read only after loadMapEvent has
                    // run.
                    for (int i = 0; i < 16; i++)
                        GraphicsUtil.strings[i] = null;

                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    GraphicsUtil.scriptPos = 0;
                    loadMapEvent("item", id);
                    loadScript("item", altCommands, mapInfo.scriptIndex, mapInfo.scriptCount);
                }
                break;

            case -4:
                if (animTimer.mode == 0) {
                    if (itemIndex[animTimer.index + 1] != -1) {
                        // Before moving down, the image of the entry leaving the window (index -
                        // 2) is dropped. That happens only when none of the four entries still
                        // visible after the move uses the same shopItemId, since entries can share
                        // one image.
                        if (animTimer.index >= 2 && itemIndex[animTimer.index - 2] >= 0 && itemIndex[animTimer.index + 2] >= 0 && items[itemIndex[animTimer.index - 1]].shopItemId != items[itemIndex[animTimer.index - 2]].shopItemId && items[itemIndex[animTimer.index + 2]].shopItemId != items[itemIndex[animTimer.index - 2]].shopItemId && items[itemIndex[animTimer.index + 1]].shopItemId != items[itemIndex[animTimer.index - 2]].shopItemId && items[itemIndex[animTimer.index]].shopItemId != items[itemIndex[animTimer.index - 2]].shopItemId)
                            itemImages[items[itemIndex[animTimer.index - 2]].shopItemId] = null;
                        // Preloads the image for the entry that enters the window at index + 3,
                        // unless it is already loaded. This keeps images loaded for index - 2
                        // through index + 2.
                        if (animTimer.index + 3 > -1 && itemIndex[animTimer.index + 3] >= 0 && itemImages[items[itemIndex[animTimer.index + 3]].shopItemId] == null)
                            itemImages[items[itemIndex[animTimer.index + 3]].shopItemId] = GraphicsUtil.loadFrame("items.res", items[itemIndex[animTimer.index + 3]].shopItemId);
                        animTimer.index++;
                    }
                } else if (animTimer.mode == 1) {
                    if (animTimer.slot < 1)
                        animTimer.slot = 1;
                } else if (animTimer.mode == 2) {
                    advanceScript();
                }
                // Records the last move direction: 1 forward here, -1 backward below. Text mode
                // (2) leaves it unchanged.
                if (animTimer.mode != 2)
                    animTimer.code = 1;
                break;

            case -3:
                if (animTimer.mode == 2)
                    return;
                if (animTimer.mode == 0) {
                    if (animTimer.index > 0) {
                        if (animTimer.index >= 2) {
                            // This mirrors the downward move. The image at index + 2 leaves the
                            // window and is dropped only when no remaining entry shares its
                            // shopItemId.
                            if (itemIndex[animTimer.index - 2] >= 0 && itemIndex[animTimer.index + 2] >= 0 && items[itemIndex[animTimer.index - 1]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId && items[itemIndex[animTimer.index - 2]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId && items[itemIndex[animTimer.index + 1]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId && items[itemIndex[animTimer.index]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId)
                                itemImages[items[itemIndex[animTimer.index + 2]].shopItemId] = null;
                        } else if (animTimer.index >= 1 && itemIndex[animTimer.index + 2] >= 0 && itemIndex[animTimer.index - 1] >= 0 && items[itemIndex[animTimer.index - 1]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId && items[itemIndex[animTimer.index + 1]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId && items[itemIndex[animTimer.index]].shopItemId != items[itemIndex[animTimer.index + 2]].shopItemId) {
                            itemImages[items[itemIndex[animTimer.index + 2]].shopItemId] = null;
                        }
                        // Loads the image for the entry that enters at index - 3.
                        if (animTimer.index >= 3 && itemImages[items[itemIndex[animTimer.index - 3]].shopItemId] == null)
                            itemImages[items[itemIndex[animTimer.index - 3]].shopItemId] = GraphicsUtil.loadFrame("items.res", items[itemIndex[animTimer.index - 3]].shopItemId);
                        animTimer.index--;
                    }
                } else if (animTimer.mode == 1) {
                    if (animTimer.slot > 0)
                        animTimer.slot = 0;
                }
                animTimer.code = -1;
                break;
        }

        return;
    }

    void handleCursorKey(int i) {
        switch (i) {
            default:
                break;

            case -6:
                if (cursor.mode == 1)
                    changeState(21);
                break;

            case -5:
                // In modes 0, 2 and 3 the menu is inactive and script text is showing. There, key
                // -4 advances the script and the other keys are ignored.
                if (cursor.mode == 0 || cursor.mode == 2 || cursor.mode == 3)
                    return;
                int j = cursor.index;
                cursor.slot = 0;
                // When topics[0].shown is below 1, the talk entry is hidden, so every visible
                // index past 0 maps to the next action. Hidden: 1 means search, 2 means items, 3
                // means choice 3. Shown: 0 through 4 map to 0, 1, 2, 3, 6.
                if (topics[0].shown < 1 && j > 0)
                    j++;
                if (j == 4)
                    j = 6;
                if (j == 0) {
                    choiceMode = 1;
                    cursor.slot = 0;
                } else if (j == 1) {
                    choiceMode = 2;
                    cursor.slot = 0;
                } else if (j == 2) {
                    loadedStage = 2; // search screen
                    GraphicsUtil.loadImages("search.res", searchImages);
                    animTimer.reset(0);
                    // Clears both hidden-event fields to -1. When nextRandom(100) is below 50, an
                    // event is placed on a cell from nextRandom(12). It gets id 21 when a second
                    // draw is below 20, otherwise 22.
                    GraphicsUtil.fillShorts(charGraphics, -1, 2);
                    if (GraphicsUtil.nextRandom(100) < 50) {
                        charGraphics[0] = (short) GraphicsUtil.nextRandom(12);
                        if (GraphicsUtil.nextRandom(100) < 20) {
                            charGraphics[1] = 21;
                        } else {
                            charGraphics[1] = 22;
                        }
                    }
                } else if (j == 3) {
                    loadedStage = 3; // switch to items menu
                    // Resetting animTimer puts the list cursor at 0, so the flagging below covers
                    // entries 0 to 2.
                    animTimer.reset(0);
                    mapImages[0] = null;
                    GraphicsUtil.loadImages("itemmenu.res", menuImages);
                    if (animTimer.index >= 0) {
                        if (itemIndex[animTimer.index] > -1)
                            dirty[items[itemIndex[animTimer.index]].shopItemId] = 1;
                        if (itemIndex[animTimer.index + 1] > -1)
                            dirty[items[itemIndex[animTimer.index + 1]].shopItemId] = 1;
                        if (itemIndex[animTimer.index + 2] > -1)
                            dirty[items[itemIndex[animTimer.index + 2]].shopItemId] = 1;
                    }
                    if (animTimer.index >= 1 && itemIndex[animTimer.index - 1] > -1)
                        dirty[items[itemIndex[animTimer.index - 1]].shopItemId] = 1;
                    if (animTimer.index >= 2 && itemIndex[animTimer.index - 2] > -1)
                        dirty[items[itemIndex[animTimer.index - 2]].shopItemId] = 1;
                    if (animTimer.index >= 0) {
                        if (itemIndex[animTimer.index] > -1)
                            dirty[items[itemIndex[animTimer.index]].shopItemId] = 1;
                        if (itemIndex[animTimer.index + 1] > -1)
                            dirty[items[itemIndex[animTimer.index + 1]].shopItemId] = 1;
                        if (itemIndex[animTimer.index + 2] > -1)
                            dirty[items[itemIndex[animTimer.index + 2]].shopItemId] = 1;
                    }
                    if (animTimer.index >= 1 && itemIndex[animTimer.index - 1] > -1)
                        dirty[items[itemIndex[animTimer.index - 1]].shopItemId] = 1;
                    if (animTimer.index >= 2 && itemIndex[animTimer.index - 2] > -1)
                        dirty[items[itemIndex[animTimer.index - 2]].shopItemId] = 1;
                    GraphicsUtil.loadImagesMasked("items.res", itemImages, dirty);
                } else if (j == 6) {
                    choiceMode = 3;
                    cursor.slot = 0;
                }
                break;

            case -4:
                if (cursor.mode == 0 || cursor.mode == 2 || cursor.mode == 3) {
                    advanceScript();
                    return;
                }
                int k = 5;
                if (topics[0].shown < 1 && k > 0)
                    k--;
                k--;
                // The first row (0-2) wraps within itself. The second row runs from 3 up to k,
                // which is 4 when topics are shown and 3 when hidden.
                if (cursor.index < 3) {
                    cursor.index++;
                    if (cursor.index > 2)
                        cursor.index = 0;
                } else if (cursor.index < k + 1) {
                    cursor.index++;
                    if (cursor.index > k)
                        cursor.index = 3;
                }
                break;

            case -3:
                if (cursor.mode == 0 || cursor.mode == 2 || cursor.mode == 3)
                    return;
                int l = 5;
                if (topics[0].shown < 1 && l > 0)
                    l--;
                l--;
                if (cursor.index < 3) {
                    cursor.index--;
                    if (cursor.index < 0)
                        cursor.index = 2;
                } else if (cursor.index < 6) {
                    cursor.index--;
                    if (cursor.index < 3)
                        cursor.index = l;
                }
                break;

            case -2:
            case -1:
                if (cursor.mode == 0 || cursor.mode == 2 || cursor.mode == 3)
                    return;
                int i1 = 5;
                if (topics[0].shown < 1 && i1 > 0)
                    i1--;
                i1--;
                if (cursor.index < 3) {
                    cursor.index += 3;
                    // Moving between rows is a shift of 3. When the target is past the last entry,
                    // the move is undone. With topics hidden (last index 3), index 1 stays at 1.
                    if (cursor.index > i1) {
                        cursor.index -= 3;
                    }
                } else if (cursor.index < 6) {
                    cursor.index -= 3;
                }
                break;
        }
    }

    void handleSubStateKey(int i) {
        // j is the length of the active list and limits the down key below. Under -5 it is reused
        // for the selected entry's value.
        int j = 0; // number of entries in the current list
        int k = 0;
        if (choiceMode == 1) {
            // Stage 116 uses only three choice entries instead of five. Entries whose index is -1
            // are not counted.
            if (currentLevel.stage == 116) {
                j = 3;
                for (k = 0; k < 3; k++) {
                    if (choices[k].index == -1)
                        j--;
                }
            } else {
                j = 5;
                for (k = 0; k < 5; k++) {
                    if (choices[k].index == -1)
                        j--;
                }
            }
        } else if (choiceMode == 2) {
            // offsets holds per-stage adjustments. Those starting at 250 add to the talk list
            // length, and those starting at 500 add to the choice-3 list length.
            j = actors[GraphicsUtil.locationIndex].level + offsets[250 + currentLevel.stage];
        } else if (choiceMode == 3) {
            j = Tables.stageCounts[currentLevel.stage][1] + offsets[500 + currentLevel.stage];
        }
        switch (i) {
            default:
                break;

            case -7:
                choiceMode = 0;
                break;

            case -5:
                if (choiceMode == 1) {
                    if (loadedStage == 1) {
                        // In stage 116, the second visible row is choice entry 2.
                        if (currentLevel.stage == 116 && cursor.slot == 1)
                            cursor.slot = 2;
                        k = choices[cursor.slot].count;
                        j = choices[cursor.slot].index;
                    } else {
                        int index = GraphicsUtil.locationIndex;
                        // The slot picks which of the actor's five links indexes the reward
                        // tables.
                        if (cursor.slot == 0) {
                            k = Tables.rewardLow[actors[index].firstLink];
                            j = Tables.rewardHigh[actors[index].firstLink];
                        } else if (cursor.slot == 1) {
                            k = Tables.rewardLow[actors[index].secondLink];
                            j = Tables.rewardHigh[actors[index].secondLink];
                        } else if (cursor.slot == 2) {
                            k = Tables.rewardLow[actors[index].thirdLink];
                            j = Tables.rewardHigh[actors[index].thirdLink];
                        } else if (cursor.slot == 3) {
                            k = Tables.rewardLow[actors[index].fourthLink];
                            j = Tables.rewardHigh[actors[index].fourthLink];
                        } else if (cursor.slot == 4) {
                            k = Tables.rewardLow[actors[index].fifthLink];
                            j = Tables.rewardHigh[actors[index].fifthLink];
                        }
                    }
                    // A k of 0 means no event. In that case a random encounter of kind
                    // nextRandom(4) is started, with legoCount taken from j. Otherwise event k
                    // runs as stage 4.
                    if (k == 0) {
                        encounterKind = GraphicsUtil.nextRandom(4);
                        terminator = 1;
                        scrollCounter = 0;
                        legoCount = j;
                    } else {
                        choiceMode = 0;
                        loadedStage = 4;
                        for (int z = 0; z < 16; z++)
                            GraphicsUtil.strings[z] = null;

                        GraphicsUtil.textPos = 0;
                        GraphicsUtil.textLine = 0;
                        GraphicsUtil.textCount = 0;
                        GraphicsUtil.scriptPos = 0;
                        loadMapEvent("map", k);
                        loadScript("map", altCommands, mapInfo.scriptIndex, mapInfo.scriptCount);
                    }
                } else if (choiceMode == 2) {
                    short talkId = topics[cursor.slot].subId;
                    choiceMode = 0;
                    loadedStage = 5;
                    for (int z = 0; z < 16; z++)
                        GraphicsUtil.strings[z] = null;

                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    GraphicsUtil.scriptPos = 0;
                    loadMapEvent("talk", talkId);
                    loadScript("talk", altCommands, mapInfo.scriptIndex, mapInfo.scriptCount);
                } else if (choiceMode == 3) {
                    choiceMode = 0;
                    // Mode 3 hands the cursor menu over to the script, so key -4 then advances the
                    // text.
                    cursor.mode = 3;
                    for (int z = 0; z < 16; z++)
                        GraphicsUtil.strings[z] = null;

                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    GraphicsUtil.scriptPos = 0;
                    // The stage's first map-id position plus the slot picks the event. For
                    // example, a base of 10 and slot 2 read mapIds[12].
                    loadMapEvent("map", Tables.mapIds[Tables.stageCounts[currentLevel.stage][0] + cursor.slot]);
                    loadScript("map", altCommands, mapInfo.scriptIndex, mapInfo.scriptCount);
                }
                break;

            case -2:
                cursor.slot++;
                if (cursor.slot > j - 1)
                    cursor.slot = j - 1;
                break;
            case -1:
                cursor.slot--;
                if (cursor.slot < 0)
                    cursor.slot = 0;
                break;
        }
    }

    void handleListKey(int i) {
        // cursor.mode serves here as the highlighted option. It is clamped from 0 to k - 1.
        short k = altCommands[GraphicsUtil.scriptPos].secondLink; // number of options
        switch (i) {
            default:
                break;

            case -2:
                cursor.mode++;
                if (cursor.mode > k - 1)
                    cursor.mode = k - 1;
                break;

            case -5:
                choicePending = false;
                // Jumps the script by the delta for the chosen option. For example, firstLink 8
                // with option 2 adds stepDeltas[10] to scriptPos. The option is then reset to 0.
                GraphicsUtil.scriptPos += Tables.stepDeltas[altCommands[GraphicsUtil.scriptPos].firstLink + cursor.mode];
                cursor.mode = 0;
                break;

            case -1:
                cursor.mode--;
                if (cursor.mode < 0)
                    cursor.mode = 0;
                break;
        }
    }
}
