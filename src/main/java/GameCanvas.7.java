import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    Counters counters;
    int tickCounter;
    short menuIndex;
    Image backImage;
    short menuPage;
    short cursorMode;
    int gameState;
    int exitReason;
    boolean promptShown;
    Choice cursor;
    Choice animTimer;
    int elapsed;
    int battleFlag;
    int lastAction;
    int buyCount;
    int effectId;
    int frameCount;
    int stepCount2;
    int messageCount;
    int layerIndex;
    /**
     * Indexed [levelId][slot]. Opcode 8 fills slots 0 and 1, and exp -1 marks a free slot.
     */
    ChoiceSlot[][] tileGrid;
    /**
     * Three banks of 250 indexed by level id: levelId, 250 + levelId and 500 + levelId.
     */
    short[] offsets;
    short[] flags;
    short[] cellFlags;
    short[] marks;
    Choice2[] choices;
    PartyMember[] party;
    ItemInfo[] items;
    int[] itemCounts;
    /**
     * Up to 100 held item ids, with -1 for an empty entry. Removal shifts later entries left.
     */
    int[] itemIds;
    short[] pending;
    StoryText[] menus;
    int actorIndex;
    Command[] actors;
    Level currentLevel;
    Level mapInfo;
    Command[] altCommands;
    int animFrame;
    int animTimer2;
    int animDelay;
    int battleTimer;
    int battleActive;
    int battleStep;
    int battleEnemy;
    short waitCounter;
    boolean paused2;
    boolean scriptDone;
    int mapId;
    int bonus;
    boolean dialogActive;
    int dialogState;
    int dialogTimer;
    int fadeTimer;
    boolean alert;
    int counter;
    int bonus2;
    String message;
    Image[] itemImages;
    Image[] menuImages;
    Image[] playMenuImages;
    Image[] bgImages;
    int[] choiceLevels;
    Image[] effectImages;
    Image[] mapImages;
    byte[] dirtyFlags;
    boolean awaitingReply;
    Inventory bag;
    int currentStage;

    class GameState {
        int hp;
        int maxHp;
        boolean active;
        int mp;
        int maxMp;
        int attack;
        int defense;
        int speed;
        int posX;
        int posY;
        int level;
        int exp;
        int targetIndex;
        int actionIndex;
        int turnCount;
        short[] stats = new short[9];
        short spriteId;
        Choice menu = new Choice();
        boolean defending;
        short statusId;
        short statusTurns;
    }

    class Counters {
        int hpMax;
        int atk;
        int attackPower;
        int defensePower;
        int gotoTarget;
        int agi;
        int dex;
        int heal;
        int attack;
        int aValue;
        int eValue;
        int luck;
        int atk2;
        int def;
        int cost;
        int count;
        int bonus;
        int dValue;
        int deltaY;
    }

    class Inventory {
        int level;
        short[] caseFlags;
        short gold;
        short charFlag;
        byte mode;
        short[] equipment;
        short[] cardLevels;
        short[] bag;
        short[] bonusSlots;
        short hpDisplay;
        short[] buffs;

        /**
         * The array sizes are fixed here. reset keeps these arrays and only refills them.
         */
        public Inventory() {
            caseFlags = new short[20];
            equipment = new short[36];
            cardLevels = new short[30];
            bag = new short[24];
            bonusSlots = new short[3];
            buffs = new short[4];
        }

        /**
         * Fills every array with value and clears the scalars. Opcode 12 treats cardLevels entries
         * of -1 as missing, so after reset(0) the next card added also sets equipment[35].
         */
        public void reset(int value) {
            level = 0;
            GraphicsUtil.fillShorts(caseFlags, value, 20);
            gold = 0;
            charFlag = 0;
            mode = 0;
            GraphicsUtil.fillShorts(equipment, value, 36);
            GraphicsUtil.fillShorts(cardLevels, value, 30);
            GraphicsUtil.fillShorts(bag, value, 24);
            GraphicsUtil.fillShorts(bonusSlots, value, 3);
            hpDisplay = 0;
            GraphicsUtil.fillShorts(buffs, value, 4);
        }
    }

    class ChoiceSlot {
        short hp;
        short lives;
        short timer;
        short def;
        short id;
        short bonus;
        short exp;

        /**
         * Sets every field to value. reset(-1) marks the slot free, since exp becomes -1.
         */
        void reset(int value) {
            hp = (short) value;
            lives = (short) value;
            timer = (short) value;
            def = (short) value;
            id = (short) value;
            bonus = (short) value;
            exp = (short) value;
        }

        void copyFrom(ChoiceSlot other) {
            this.hp = other.hp;
            this.lives = other.lives;
            this.timer = other.timer;
            this.def = other.def;
            this.id = other.id;
            this.bonus = other.bonus;
            this.exp = other.exp;
        }
    }

    class ItemInfo {
        String name;
        short price;
        short iconIndex;
        short attack;
        short defense;
        short frame;
        short flags;
    }

    class Position {
        short col;
        short row;
        short depth;
    }

    class Choice2 {
        String label;
        short index;
        short labelY;
    }

    class Command {
        short opcode;
        short arg1;
        short arg2;
        short arg3;
        short arg4;
        short arg5;
        short arg6;
        short arg7;

        /**
         * Sets the opcode and all seven arguments to the same value.
         */
        public void setAll(int value) {
            opcode = (short) value;
            arg1 = (short) value;
            arg2 = (short) value;
            arg3 = (short) value;
            arg4 = (short) value;
            arg5 = (short) value;
            arg6 = (short) value;
            arg7 = (short) value;
        }

        public void copyFrom(Command other) {
            this.opcode = other.opcode;
            this.arg1 = other.arg1;
            this.arg2 = other.arg2;
            this.arg3 = other.arg3;
            this.arg4 = other.arg4;
            this.arg5 = other.arg5;
            this.arg6 = other.arg6;
            this.arg7 = other.arg7;
        }
    }

    /**
     * Runs the current script from GraphicsUtil.state, the shared command pointer. Commands come
     * from actors while gameState is 0 and from altCommands otherwise. Each pass runs one command,
     * and loop decides whether the next command also runs in this call. Waiting commands return
     * without moving the pointer, so they run again on the next call.
     */
    void runScript() {
        int opSave = 0;
        int slot = 0;
        int opLoad = 0;
        Command bufScript = new Command();
        int opChoice = 0;
        boolean loop = false;
        do {
            loop = false;
            bufScript.setAll(0);
            short endPos;
            if (gameState == 0) {
                bufScript.copyFrom(actors[GraphicsUtil.state]);
                endPos = currentLevel.scriptLength;
            } else {
                bufScript.copyFrom(altCommands[GraphicsUtil.state]);
                endPos = mapInfo.scriptLength;
            }
            // A negative opcode skips four commands and ends the call.
            if (bufScript.opcode < 0) {
                GraphicsUtil.state += 4;
                return;
            }
            // Only commands before endPos run. At or past it, only the end handling below applies.
            if (GraphicsUtil.state < endPos) {
                // Places or updates an entry in one of the level's two tileGrid slots.
                if (bufScript.opcode == 8) {

                    // arg4 4 updates the slot whose exp equals arg1 and leaves exp as it is. slot
                    // is shared across the whole call, so when neither slot matches, the value
                    // from earlier in this call is used (0 at the start).
                    if (bufScript.arg4 == 4) {
                        if (tileGrid[currentLevel.levelId][0].exp == bufScript.arg1) {
                            slot = 0;
                        } else if (tileGrid[currentLevel.levelId][1].exp == bufScript.arg1) {
                            slot = 1;
                        }
                        tileGrid[currentLevel.levelId][slot].hp = bufScript.arg2;
                        tileGrid[currentLevel.levelId][slot].lives = bufScript.arg3;

                        tileGrid[currentLevel.levelId][slot].id = bufScript.arg5;
                        tileGrid[currentLevel.levelId][slot].bonus = bufScript.arg6;

                        // A slot with lives 1 gets timer 10, and every placed slot gets def 30.
                        if (tileGrid[currentLevel.levelId][slot].lives == 1) {
                            tileGrid[currentLevel.levelId][slot].timer = 10;
                        }
                        tileGrid[currentLevel.levelId][slot].def = 30;
                    } else if (bufScript.arg4 > 1) {
                        if (tileGrid[currentLevel.levelId][0].id == bufScript.arg5) {
                            slot = 0;
                        } else if (tileGrid[currentLevel.levelId][1].id == bufScript.arg5) {
                            slot = 1;
                        } else {
                            slot = 3;

                        }
                    }
                    // arg4 below 3 takes the first free slot (exp -1) and overwrites its fields
                    // from the command.
                    if (bufScript.arg4 < 3) {
                        if (tileGrid[currentLevel.levelId][0].exp == -1) {
                            slot = 0;
                        } else if (tileGrid[currentLevel.levelId][1].exp == -1) {
                            slot = 1;
                        }
                        tileGrid[currentLevel.levelId][slot].exp = bufScript.arg1;
                        tileGrid[currentLevel.levelId][slot].hp = bufScript.arg2;
                        tileGrid[currentLevel.levelId][slot].lives = bufScript.arg3;

                        tileGrid[currentLevel.levelId][slot].id = bufScript.arg5;
                        tileGrid[currentLevel.levelId][slot].bonus = bufScript.arg6;

                        if (tileGrid[currentLevel.levelId][slot].lives == 1) {
                            tileGrid[currentLevel.levelId][slot].timer = 10;
                        }

                        tileGrid[currentLevel.levelId][slot].def = 30;
                        // exp indexes dirtyFlags directly. Some ranges below flag a second entry
                        // as well.
                        dirtyFlags[tileGrid[currentLevel.levelId][slot].exp] = 1;
                        if (tileGrid[currentLevel.levelId][slot].exp < 3) {
                            if (tileGrid[currentLevel.levelId][slot].exp == 0) {
                            }
                        } else {
                            // exp 3 to 8 need no extra flag. 9 and 10 also flag exp + 15, so 9
                            // flags 24.
                            if (tileGrid[currentLevel.levelId][slot].exp == 4 || tileGrid[currentLevel.levelId][slot].exp < 6 || tileGrid[currentLevel.levelId][slot].exp < 8 || tileGrid[currentLevel.levelId][slot].exp == 8) {
                            } else if (tileGrid[currentLevel.levelId][slot].exp < 11) {
                                dirtyFlags[tileGrid[currentLevel.levelId][slot].exp + 15] = 1;
                            } else {
                                // exp 11 to 14 and 33 need no extra flag. 15 to 36 also flag exp +
                                // 13, so 15 flags 28. 37 and above flag exp + 6, so 37 flags 43.
                                if (tileGrid[currentLevel.levelId][slot].exp < 13 || tileGrid[currentLevel.levelId][slot].exp < 15 || tileGrid[currentLevel.levelId][slot].exp == 33) {
                                } else if (tileGrid[currentLevel.levelId][slot].exp < 37) {
                                    dirtyFlags[tileGrid[currentLevel.levelId][slot].exp + 13] = 1;
                                } else {
                                    dirtyFlags[tileGrid[currentLevel.levelId][slot].exp + 6] = 1;
                                }
                            }
                        }
                    }
                    if (!paused2) {
                        GraphicsUtil.state++;
                        if (gameState == 0) {
                            bufScript.copyFrom(actors[GraphicsUtil.state]);
                        } else {
                            bufScript.copyFrom(altCommands[GraphicsUtil.state]);
                        }
                        // Runs of consecutive opcode 8 commands execute in one call. Past index 2
                        // the loop always goes on to the next command, whatever its opcode.
                        if (GraphicsUtil.state > 2 || bufScript.opcode == 8) {
                            loop = true;

                        }
                    }
                } else if (bufScript.opcode == 0 || bufScript.opcode == 1 || bufScript.opcode == 2 || bufScript.opcode == 3) {
                    // text commands: only start a new message when no text is pending
                    if (GraphicsUtil.textCount == 0) {
                        // The text prefix depends on gameState: none for 0, "map" for 2, 4, 6 and
                        // 8, "item" for 3 and 7, "talk" for 5. Other states show nothing.
                        if (gameState == 0) {
                            showText("", bufScript.arg2, 120);
                        } else if (gameState != 2 && gameState != 4 && gameState != 6 && gameState != 8) {
                            if (gameState != 3 && gameState != 7) {
                                if (gameState == 5) {
                                    showText("talk", bufScript.arg2, 120);
                                }
                            } else {
                                showText("item", bufScript.arg2, 120);
                            }
                        } else {
                            showText("map", bufScript.arg2, 120);
                        }
                        // This is counted even when no text is shown. The pointer is not moved
                        // here, so once text is pending the command does nothing until textCount
                        // returns to 0.
                        messageCount++;
                        // With opcode 2, arg1 90 turns battleFlag and lastAction on, and 91 or 92
                        // turn them off.
                        if (bufScript.opcode == 2 && bufScript.arg1 < 99) {
                            if (bufScript.arg1 == 90) {
                                battleFlag = 1;
                                lastAction = 1;
                            } else if (bufScript.arg1 == 91) {
                                battleFlag = 0;
                                lastAction = 0;
                            } else if (bufScript.arg1 == 92) {
                                battleFlag = 0;
                                lastAction = 0;
                            }
                        }
                        // Opcodes 2 and 3 set textLine to the last line and textPos to that line's
                        // full measured width.
                        if (bufScript.opcode == 2 || bufScript.opcode == 3) {
                            GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
                            GraphicsUtil.textPos = GraphicsUtil.measureText(GraphicsUtil.strings[GraphicsUtil.textLine]);
                        }
                    }
                } else if (bufScript.opcode == 7) {

                    // stepCount2 0 means no effect is running, so the setup runs. Later calls only
                    // move the running count.
                    if (stepCount2 == 0) {
                        // arg4 13 clears the overlay and effect state, and the command advances at
                        // once.
                        if (bufScript.arg4 == 13) {
                            stepCount2 = 0;
                            effectId = 0;
                            this.frameCount = 0;
                            mapImages[1] = null;
                            bonus = -1;
                            battleFlag = 0;
                        } else {
                            if (bufScript.arg1 == 0) {
                                bonus = bufScript.arg2 + 100;
                                mapImages[1] = null;


                                // This is the same frame grouping used for map numbers below. Only
                                // this copy of arg2 changes, so bonus keeps the value from before
                                // the remap: arg2 7 sets bonus 107 and loads frame 3.
                                if (bufScript.arg2 >= 4 && bufScript.arg2 <= 12 || bufScript.arg2 == 15 || bufScript.arg2 == 16 || bufScript.arg2 >= 31 && bufScript.arg2 <= 34 || bufScript.arg2 == 37 || bufScript.arg2 >= 21 && bufScript.arg2 <= 29) {
                                    bufScript.arg2 = 3;
                                }
                                if (bufScript.arg2 == 19 || bufScript.arg2 == 20 || bufScript.arg2 == 13 || bufScript.arg2 == 14) {
                                    bufScript.arg2 = 30;
                                }

                                mapImages[1] = GraphicsUtil.loadFrame("map.res", bufScript.arg2);
                            } else if (bufScript.arg1 == 1) {

                                bonus = bufScript.arg2;
                                mapImages[1] = null;
                                // Values 5 to 33 drop by one, so arg2 6 becomes index 5. Other
                                // values pass through unchanged.
                                switch (bufScript.arg2) {
                                    case 5:
                                        bufScript.arg2 = 4;
                                        break;
                                    case 6:
                                        bufScript.arg2 = 5;
                                        break;
                                    case 7:
                                        bufScript.arg2 = 6;
                                        break;
                                    case 8:
                                        bufScript.arg2 = 7;
                                        break;
                                    case 9:
                                        bufScript.arg2 = 8;
                                        break;
                                    case 10:
                                        bufScript.arg2 = 9;
                                        break;
                                    case 11:
                                        bufScript.arg2 = 10;
                                        break;
                                    case 12:
                                        bufScript.arg2 = 11;
                                        break;
                                    case 13:
                                        bufScript.arg2 = 12;
                                        break;
                                    case 14:
                                        bufScript.arg2 = 13;
                                        break;
                                    case 15:
                                        bufScript.arg2 = 14;
                                        break;
                                    case 16:
                                        bufScript.arg2 = 15;
                                        break;
                                    case 17:
                                        bufScript.arg2 = 16;
                                        break;
                                    case 18:
                                        bufScript.arg2 = 17;
                                        break;
                                    case 19:
                                        bufScript.arg2 = 18;
                                        break;
                                    case 20:
                                        bufScript.arg2 = 19;
                                        break;
                                    case 21:
                                        bufScript.arg2 = 20;
                                        break;
                                    case 22:
                                        bufScript.arg2 = 21;
                                        break;
                                    case 23:
                                        bufScript.arg2 = 22;
                                        break;
                                    case 24:
                                        bufScript.arg2 = 23;
                                        break;
                                    case 25:
                                        bufScript.arg2 = 24;
                                        break;
                                    case 26:
                                        bufScript.arg2 = 25;
                                        break;
                                    case 27:
                                        bufScript.arg2 = 26;
                                        break;
                                    case 28:
                                        bufScript.arg2 = 27;
                                        break;
                                    case 29:
                                        bufScript.arg2 = 28;
                                        break;
                                    case 30:
                                        bufScript.arg2 = 29;
                                        break;
                                    case 31:
                                        bufScript.arg2 = 30;
                                        break;
                                    case 32:
                                        bufScript.arg2 = 31;
                                        break;
                                    case 33:
                                        bufScript.arg2 = 32;
                                        break;
                                }
                                if (bufScript.arg2 == 0) {
                                    backImage = null;
                                }
                                // This is checked after the shift, so it applies to a script arg2
                                // of 6. With arg5 set and equipment[5] not 1, the entry is set to
                                // -1 instead of 1.
                                if (bufScript.arg2 == 5 && bufScript.arg5 != 0 && bag.equipment[5] != 1) {
                                    bag.equipment[5] = -1;
                                } else {
                                    bag.equipment[bufScript.arg2] = 1;
                                }
                                saveProgress();
                            } else if (bufScript.arg1 == 2) {

                                bonus = 99;
                            } else if (bufScript.arg1 == 3) {

                                bonus = 98;
                            }
                            battleFlag = bufScript.arg3;
                            effectId = bufScript.arg4;
                            this.frameCount = bufScript.arg5;

                            stepCount2 = 0;
                            // Effects 1, 9 and 11 count up from 1, and 2, 8 and 10 count down from
                            // 30. Effects 6, 7 and 12 only set battleFlag. With stepCount2 still
                            // 0, those three complete in this same call.
                            if (effectId == 1 || effectId == 9 || effectId == 11) {
                                stepCount2 = 1;
                                if (gameState == 7) {
                                }
                            } else if (effectId == 2 || effectId == 8 || effectId == 10) {
                                stepCount2 = 30;
                            } else if (effectId == 6) {
                                battleFlag = 2;
                                effectId = 0;
                            } else if (effectId == 7) {
                                battleFlag = 0;
                                effectId = 0;
                            } else if (effectId == 12) {
                                battleFlag = 3;
                                effectId = 0;
                            }
                        }
                    }

                    if (effectId == 1 || effectId == 9 || effectId == 11) {
                        // The count rises by 2 from 1 and stops past 30, so the effect lasts 15
                        // calls. 9 and 11 then clear battleFlag and effectId, while effect 1
                        // leaves both set.
                        stepCount2 += 2;
                        if (stepCount2 > 30) {
                            if (effectId == 9 || effectId == 11) {
                                battleFlag = 0;
                                effectId = 0;
                                if (gameState == 7) {
                                }
                            }
                            stepCount2 = 0;
                            if (bonus == 5) {
                                bonus = -1;
                            }
                        }
                    } else if (effectId == 2 || effectId == 8 || effectId == 10) {
                        // The count falls by 2 from 30 and stops below 2, also 15 calls. For 8 and
                        // 10, frameCount 2, 3 or 6 gives battleFlag 4 and keeps the overlay image.
                        // Other frameCount values give 2 for effect 8 or 3 for effect 10, and the
                        // overlay is dropped.
                        stepCount2 -= 2;
                        if (stepCount2 < 2) {

                            if (effectId == 8 || effectId == 10) {
                                if (this.frameCount == 2 || this.frameCount == 3 || this.frameCount == 6) {
                                    battleFlag = 4;
                                } else {
                                    if (effectId == 8) {
                                        battleFlag = 2;
                                    } else if (effectId == 10) {
                                        battleFlag = 3;
                                    }
                                }
                            }
                            stepCount2 = 0;
                            effectId = 0;
                            if (this.frameCount != 2 && this.frameCount != 3 && this.frameCount != 6) {
                                this.frameCount = 0;
                                mapImages[1] = null;
                            }
                            // Unlike the end of the rising count, bonus 5 is kept here and every
                            // other value is cleared.
                            if (bonus != 5) {
                                bonus = -1;
                            }
                        }
                    }
                    // The command advances once the effect has finished. The loop continues only
                    // if the pointer was past the first command.
                    if (stepCount2 == 0) {
                        if (GraphicsUtil.state > 0) {
                            loop = true;
                        }
                        GraphicsUtil.state++;
                    }
                    // paused2 ends a running effect at once. Effects 9 and 11 clear battleFlag.
                    // Effects 2, 8 and 10 set battleFlag as at the normal end, always drop the
                    // overlay and clear bonus. Effect 1 is left unchanged.
                    if (paused2) {
                        stepCount2 = 0;
                        if (effectId == 9 || effectId == 11) {
                            battleFlag = 0;
                            effectId = 0;
                        } else if (effectId == 2 || effectId == 8 || effectId == 10) {

                            if (effectId == 8 || effectId == 10) {
                                if (this.frameCount == 2 || this.frameCount == 3 || this.frameCount == 6) {
                                    battleFlag = 4;
                                } else {
                                    if (effectId == 8) {
                                        battleFlag = 2;
                                    } else if (effectId == 10) {
                                        battleFlag = 3;
                                    }
                                }
                            }
                            stepCount2 = 0;
                            effectId = 0;
                            if (this.frameCount != 2 && this.frameCount != 3 && this.frameCount != 6) {
                                this.frameCount = 0;
                            }
                            mapImages[1] = null;
                            bonus = -1;
                        }
                    }
                } else if (bufScript.opcode == 9) {

                    // A countdown. The first call sets 120, and the arg2 0 effects fire in that
                    // same call. The arg2 1 effects fire at 119, on the second call. The command
                    // advances on reaching 100, which is the 21st call.
                    if (elapsed == 0) {
                        elapsed = 120;
                    } else {
                        elapsed--;
                        if (elapsed == 100) {
                            GraphicsUtil.state++;
                            elapsed = 0;
                            loop = true;
                        }
                    }
                    if (elapsed == 119 && bufScript.arg2 == 1) {
                        battleFlag = bufScript.arg2;
                        buyCount = 0;
                        if (bufScript.arg3 == 1) {
                            lastAction = bufScript.arg2;
                        }
                        if (paused2 == false) {
                        }
                        if (gameState == 6) {
                            awaitingReply = true;
                        }
                    } else if (elapsed == 120 && bufScript.arg2 == 0 || cursor.state == 3) {
                        buyCount = lastAction;
                        lastAction = bufScript.arg2;
                        battleFlag = bufScript.arg2;
                        if (gameState == 6) {
                            cursor.state = 2;
                        }
                        if (paused2 == false) {
                        }
                    }
                    // Under paused2 the same effects apply at once and elapsed is cleared, but the
                    // pointer does not move here.
                    if (paused2) {
                        if (bufScript.arg2 == 1) {
                            battleFlag = bufScript.arg2;
                            buyCount = 0;
                            if (bufScript.arg3 == 1) {
                                lastAction = bufScript.arg2;
                            }
                        } else if (bufScript.arg2 == 0 || cursor.state == 3) {
                            buyCount = lastAction;
                            lastAction = bufScript.arg2;
                            battleFlag = bufScript.arg2;
                            if (gameState == 6) {
                                cursor.state = 2;
                            }
                        }
                        elapsed = 0;
                    }
                } else if (bufScript.opcode == 5) {
                    // A level's offsets entry of -1 becomes 1 the first time a battle, face update
                    // or play menu command runs there.
                    if (offsets[currentLevel.levelId] == -1) {
                        offsets[currentLevel.levelId] = 1;
                    }
                    // Starts a battle against enemy arg1 with a timer from nextRandom(4). The
                    // pointer does not move here.
                    battleTimer = GraphicsUtil.nextRandom(4);
                    battleActive = 1;
                    battleStep = 0;
                    battleEnemy = bufScript.arg1;
                } else if (bufScript.opcode == 6) {
                    if (offsets[currentLevel.levelId] == -1) {
                        offsets[currentLevel.levelId] = 1;
                    }

                    updateFaces(true);

                    // On the last command the state switches to 1 without moving the pointer, so
                    // the end handling below does not run in this call.
                    if (GraphicsUtil.state >= endPos - 1) {
                        gameState = 1;
                    } else {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 10) {
                    // The pointer moves even under paused2; only the loop stops.
                    flags[bufScript.arg1] = bufScript.arg2;
                    GraphicsUtil.state++;
                    if (!paused2) {
                        loop = true;
                    }
                } else if (bufScript.opcode == 11) {
                    // Under paused2 the pointer first moves back one, so every jump below lands
                    // one command earlier than in normal play, and loop stays false.
                    if (!paused2) {
                        loop = true;
                    } else {
                        GraphicsUtil.state--;
                    }
                    // Jumps are relative to this command: arg2 5 at index 10 goes to 15.
                    if (bufScript.arg1 == 0) {
                        GraphicsUtil.state += bufScript.arg2;
                    } else if (bufScript.arg1 == 1) {
                        System.out.println("bufScript.param2==============SSSSSSSSSSSSSSSSSSSSS================" + bufScript.arg2);
                        if (bufScript.arg2 == 1) {
                            if (flags[bufScript.arg3] == bufScript.arg4) {
                                GraphicsUtil.state += bufScript.arg5;
                            } else {
                                GraphicsUtil.state++;
                            }
                        } else if (bufScript.arg2 == 3) {
                            if (bag.cardLevels[bufScript.arg3] == bufScript.arg4) {
                                GraphicsUtil.state += bufScript.arg5;
                            } else {
                                GraphicsUtil.state++;
                            }
                        } else if (bufScript.arg2 == 4) {
                            // A one-shot branch. The first time, charFlag becomes 10 and the next
                            // command runs. On later passes five commands are skipped.
                            if (bag.charFlag == 0) {
                                bag.charFlag = 10;
                                GraphicsUtil.state++;
                            } else {
                                GraphicsUtil.state += 5;
                            }
                        } else if (bufScript.arg2 == 5) {
                            System.out.println("g_LoveValue[bufScript.param3]=====333333333333333===========" + itemCounts[bufScript.arg3]);
                            System.out.println("bufScript.param4=========44444444444444444444=======" + bufScript.arg4);
                            System.out.println("bufScript.param5============5555555555555555555==========" + bufScript.arg5);
                            System.out.println("Util.g_NowScript==========================================" + GraphicsUtil.state);
                            if (currentLevel.levelId == 174 && itemCounts[0] == 25 && itemCounts[3] == 25) {
                                System.out.println("\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc");
                                if (itemCounts[bufScript.arg3] >= bufScript.arg4) {
                                    GraphicsUtil.state += bufScript.arg5;
                                } else {
                                    GraphicsUtil.state++;
                                }
                            } else {
                                System.out.println("\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc2222222222222\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc");
                                // Outside that level and item state the threshold is arg4 - 20, so
                                // with arg4 50 a count of 30 passes.
                                if (itemCounts[bufScript.arg3] >= bufScript.arg4 - 20) {
                                    GraphicsUtil.state += bufScript.arg5;
                                } else {
                                    GraphicsUtil.state++;
                                }
                            }
                        }
                    }
                } else if (bufScript.opcode == 12) {

                    if (bufScript.arg1 == 1) {
                        if (bufScript.arg2 == 99) {
                            bag.level += bufScript.arg3;
                            saveProgress();
                        } else if (bufScript.arg2 == 98) {
                            bag.cardLevels[bufScript.arg3] = 1;
                            // Finds the first card entry still -1. When all 30 are set, slot ends
                            // at 30 and equipment[35] is set.
                            for (slot = 0; slot < 30 && bag.cardLevels[slot] != -1; slot++) ;
                            if (slot == 30) {
                                bag.equipment[35] = 1;
                            }
                            saveProgress();
                        } else {
                            // Stores arg2 in the first entry that is free (-1) or already holds
                            // it. When all 100 entries are taken, slot ends at 100 and nothing is
                            // stored.
                            for (slot = 0; slot < 100; slot++) {
                                if (itemIds[slot] == -1 || itemIds[slot] == bufScript.arg2) {
                                    itemIds[slot] = bufScript.arg2;
                                    break;
                                }
                            }
                        }
                        // The icon is loaded only while the item menu is open and the entry lies
                        // within two of the cursor, the same window that opcode 18 loads.
                        if (gameState == 3 && slot >= animTimer.index - 2 && slot <= animTimer.index + 2 && itemImages[items[itemIds[slot]].iconIndex] == null) {
                            itemImages[items[itemIds[slot]].iconIndex] = GraphicsUtil.loadFrame("items.res", items[itemIds[slot]].iconIndex);
                        }
                    } else if (bufScript.arg1 == 2) {
                        for (slot = 0; slot < 100; slot++) {
                            // In the item menu (gameState 3) with animTimer.value not 99, slot is
                            // forced to the cursor entry on every pass, so only the entry under
                            // the cursor can be removed.
                            if (gameState == 3 && animTimer.value != 99) {
                                slot = animTimer.index;
                            }
                            if (itemIds[slot] == bufScript.arg2) {
                                itemIds[slot] = -1;
                                // Later entries shift left by one so the list stays packed from
                                // index 0.
                                for (int t = slot; t < 99; t++) {
                                    itemIds[t] = itemIds[t + 1];
                                }
                                if (gameState == 3) {
                                    // If the cursor now sits on an empty entry, it moves back to
                                    // the nearest filled one. If none is filled, it stays.
                                    if (itemIds[animTimer.index] == -1) {
                                        for (int slot1 = animTimer.index; slot1 > -1; slot1--) {
                                            if (itemIds[slot1] > -1) {
                                                animTimer.index = slot1;
                                                break;
                                            }
                                        }
                                    }
                                    if (GraphicsUtil.state >= endPos) {
                                        animTimer.state = 0;
                                    }
                                }
                                // All item icons are dropped, and only those within two entries of
                                // the removed index are flagged and reloaded.
                                GraphicsUtil.releaseImages(itemImages);
                                for (int t = slot - 2; t <= slot + 2; t++) {
                                    if (t < 100 && t >= 0) {
                                        if (itemIds[t] >= 0 && items[itemIds[t]].iconIndex >= 0) {

                                            dirtyFlags[items[itemIds[t]].iconIndex] = 1;


                                        }
                                    }
                                }
                                for (int t = slot - 2; t <= slot + 2; t++) {
                                    if (t < 100 && t >= 0) {
                                        if (itemIds[t] >= 0 && items[itemIds[t]].iconIndex > -1) {

                                            dirtyFlags[items[itemIds[t]].iconIndex] = 1;


                                        }
                                    }
                                }
                                GraphicsUtil.loadImagesMasked("items.res", itemImages, dirtyFlags);
                                break;
                            }
                        }
                    }
                    if (!paused2) {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 13) {
                    // The first call sets waitCounter to 1, and the command advances on the third
                    // call.
                    if (waitCounter == 0) {
                        waitCounter = 1;
                        if (bufScript.arg1 == 9) {
                        } else if (bufScript.arg1 == 10) {
                        }
                    } else if (++waitCounter == 3) {
                        GraphicsUtil.state++;
                    }
                } else if (bufScript.opcode == 14) {
                    // Counting from a cleared waitCounter, this advances on the 7th call and
                    // clears the counter.
                    if (++waitCounter == 7) {
                        waitCounter = 0;
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 15) {
                    if (bufScript.arg1 == 0) {
                        // offsets holds three banks of 250 indexed by levelId: the base entry at
                        // levelId, this one at 250 + levelId and the next at 500 + levelId.
                        // levelId must stay below 250 or one bank runs into the next.
                        offsets[250 + currentLevel.levelId] = bufScript.arg2;
                    } else if (bufScript.arg1 == 1) {
                        offsets[500 + currentLevel.levelId] = bufScript.arg2;
                    }
                    if (!paused2) {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 4) {
                    if (bufScript.arg1 == 2) {
                    } else {
                        if (bufScript.arg1 == 0) {
                            slot = bufScript.arg2 - 1;
                        } else if (bufScript.arg1 == 1) {
                            slot = bufScript.arg2 - 1 + 24;
                        }
                    }
                    GraphicsUtil.state++;
                    loop = true;
                } else if (bufScript.opcode == 16) {
                    gameState = 6;
                    awaitingReply = true;
                    if (!paused2) {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 17) {
                    offsets[250 + currentLevel.levelId] = bufScript.arg2;
                    updateFaces(false);
                    if (!paused2) {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 18) {
                    // animTimer.value 90 to 97 marks a transition still running. While it is in
                    // that range this command never advances, and 94 to 96 step down by one per
                    // call.
                    if (animTimer.value >= 90 && animTimer.value < 98) {
                        if (animTimer.value >= 94 && animTimer.value < 97) {
                            animTimer.value--;
                        }
                    } else {
                        animTimer.value = bufScript.arg1;
                        if (animTimer.value == 99 || animTimer.value == 98) {

                            if (animTimer.value == 99) {
                            } else if (animTimer.value == 98) {
                                // 98 becomes 97, which keeps this command current on later calls
                                // through the range check above.
                                animTimer.value = 97;
                            }
                            // Map numbers 4 to 12, 15, 16, 21 to 29, 31 to 34 and 37 share frame
                            // 3, and 13, 14, 19 and 20 share frame 30. The result is written back
                            // into mapNumber, so the original number is lost.
                            if (currentLevel.mapNumber >= 4 && currentLevel.mapNumber <= 12 || currentLevel.mapNumber == 15 || currentLevel.mapNumber == 16 || currentLevel.mapNumber >= 31 && currentLevel.mapNumber <= 34 || currentLevel.mapNumber == 37 || currentLevel.mapNumber >= 21 && currentLevel.mapNumber <= 29) {
                                currentLevel.mapNumber = 3;
                            }
                            if (currentLevel.mapNumber == 19 || currentLevel.mapNumber == 20 || currentLevel.mapNumber == 13 || currentLevel.mapNumber == 14) {
                                currentLevel.mapNumber = 30;
                            }
                            mapImages[0] = GraphicsUtil.loadFrame("map.res", currentLevel.mapNumber);
                            GraphicsUtil.releaseImages(menuImages);
                            GraphicsUtil.releaseImages(itemImages);
                        } else if (animTimer.value == 100) {

                            if (menus[1].mapNumber >= 4 && menus[1].mapNumber <= 12 || menus[1].mapNumber == 15 || menus[1].mapNumber == 16 || menus[1].mapNumber >= 31 && menus[1].mapNumber <= 34 || menus[1].mapNumber == 37 || menus[1].mapNumber >= 21 && menus[1].mapNumber <= 29) {
                                menus[1].mapNumber = 3;
                            }
                            if (menus[1].mapNumber == 19 || menus[1].mapNumber == 20 || menus[1].mapNumber == 13 || menus[1].mapNumber == 14) {
                                menus[1].mapNumber = 30;
                            }
                            mapImages[0] = GraphicsUtil.loadFrame("map.res", menus[1].mapNumber);
                            // Both slots are loaded from menus[1]. Each occupied slot (exp > -1)
                            // then gets the same timer, def and dirtyFlags treatment as in opcode
                            // 8.
                            tileGrid[currentLevel.levelId][0].reset(-1);
                            tileGrid[currentLevel.levelId][1].reset(-1);
                            tileGrid[currentLevel.levelId][0].copyFrom(menus[1].slots[0]);
                            tileGrid[currentLevel.levelId][1].copyFrom(menus[1].slots[1]);
                            for (slot = 0; slot < 2; slot++) {
                                if (tileGrid[currentLevel.levelId][slot].exp > -1) {
                                    if (tileGrid[currentLevel.levelId][slot].lives == 1) {
                                        tileGrid[currentLevel.levelId][slot].timer = 10;
                                    }
                                    tileGrid[currentLevel.levelId][slot].def = 30;
                                    dirtyFlags[tileGrid[currentLevel.levelId][slot].exp] = 1;
                                    if (tileGrid[currentLevel.levelId][slot].exp < 3) {
                                        if (tileGrid[currentLevel.levelId][slot].exp == 0) {
                                        }
                                    } else {
                                        if (tileGrid[currentLevel.levelId][slot].exp == 4 || tileGrid[currentLevel.levelId][slot].exp < 6 || tileGrid[currentLevel.levelId][slot].exp < 8 || tileGrid[currentLevel.levelId][slot].exp == 8) {
                                        } else if (tileGrid[currentLevel.levelId][slot].exp < 11) {
                                            dirtyFlags[tileGrid[currentLevel.levelId][slot].exp + 15] = 1;
                                        } else {
                                            if (tileGrid[currentLevel.levelId][slot].exp < 13 || tileGrid[currentLevel.levelId][slot].exp < 15 || tileGrid[currentLevel.levelId][slot].exp == 33) {
                                            } else if (tileGrid[currentLevel.levelId][slot].exp < 37) {
                                                dirtyFlags[tileGrid[currentLevel.levelId][slot].exp + 13] = 1;
                                            } else {
                                                dirtyFlags[tileGrid[currentLevel.levelId][slot].exp + 6] = 1;
                                            }
                                        }
                                    }
                                }
                            }
                            GraphicsUtil.releaseImages(menuImages);
                        } else if (animTimer.value == 0) {
                            mapImages[0] = null;
                            GraphicsUtil.loadImages("itemmenu.res", menuImages);
                            // Flags the icons from two entries before the cursor to two after it.
                            // The index checks skip entries before 0.
                            if (animTimer.index >= 0) {
                                if (itemIds[animTimer.index] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index]].iconIndex] = 1;
                                }
                                if (itemIds[animTimer.index + 1] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index + 1]].iconIndex] = 1;
                                }
                                if (itemIds[animTimer.index + 2] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index + 2]].iconIndex] = 1;
                                }
                            }
                            if (animTimer.index >= 1) {
                                if (itemIds[animTimer.index - 1] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index - 1]].iconIndex] = 1;
                                }
                            }
                            if (animTimer.index >= 2) {
                                if (itemIds[animTimer.index - 2] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index - 2]].iconIndex] = 1;
                                }
                            }
                            if (animTimer.index >= 0) {
                                if (itemIds[animTimer.index] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index]].iconIndex] = 1;
                                }
                                if (itemIds[animTimer.index + 1] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index + 1]].iconIndex] = 1;
                                }
                                if (itemIds[animTimer.index + 2] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index + 2]].iconIndex] = 1;
                                }
                            }
                            if (animTimer.index >= 1) {
                                if (itemIds[animTimer.index - 1] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index - 1]].iconIndex] = 1;
                                }
                            }
                            if (animTimer.index >= 2) {
                                if (itemIds[animTimer.index - 2] > -1) {
                                    dirtyFlags[items[itemIds[animTimer.index - 2]].iconIndex] = 1;
                                }
                            }
                            GraphicsUtil.loadImagesMasked("items.res", itemImages, dirtyFlags);
                            if (bonus > -1) {
                                bonus = -1;
                                mapImages[1] = null;
                            }
                        }
                        if (animTimer.value != 97) {
                            GraphicsUtil.state++;
                            loop = true;
                        }
                    }
                } else if (bufScript.opcode == 19) {

                    // The play menu images are loaded only once.
                    if (playMenuImages[0] == null) {
                        GraphicsUtil.loadImages("playmenu.res", playMenuImages);
                    }

                    if (offsets[currentLevel.levelId] == -1) {
                        offsets[currentLevel.levelId] = 1;
                    }

                    gameState = 8;
                    GraphicsUtil.state++;
                    loop = true;
                } else if (bufScript.opcode == 20) {
                    GraphicsUtil.state++;
                    loop = true;
                } else if (bufScript.opcode == 21) {
                    // Clears all 16 text lines and wraps the fixed message at width 120.
                    dialogActive = true;
                    dialogState = 1;
                    dialogTimer = 0;
                    for (int t = 0; t < 16; t++) {
                        GraphicsUtil.strings[t] = null;
                    }
                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    String text = "\u54c7, \u54c7~! \u88ab\u3001\u88ab\u5438\u8fdb\u53bb\u4e86!";
                    splitText(text, 120);
                    GraphicsUtil.state++;
                    loop = true;
                } else if (bufScript.opcode == 22) {

                    // elapsed runs from 100 up to 135, 36 calls including setup, and then
                    // battleFlag becomes 3.
                    if (bufScript.arg2 == 1) {
                        if (elapsed == 0) {
                            elapsed = 100;
                        } else {
                            elapsed++;
                            if (elapsed >= 135) {
                                GraphicsUtil.state++;
                                elapsed = 0;
                                battleFlag = 3;
                                loop = true;
                            }
                        }
                    } else if (bufScript.arg2 == 2) {
                        // Shows frame 36 of map.res as the overlay for 30 calls, then drops it.
                        if (elapsed == 0) {
                            elapsed = 1;
                            battleFlag = 0;
                            mapImages[1] = null;
                            mapImages[1] = GraphicsUtil.loadFrame("map.res", 36);
                        } else {
                            elapsed++;
                            if (elapsed >= 30) {
                                GraphicsUtil.state++;
                                elapsed = 0;
                                mapImages[1] = null;
                                loop = true;
                            }
                        }
                    } else if (bufScript.arg2 == 3) {
                    }
                } else if (bufScript.opcode == 23) {
                    // In the talk state, a choice already marked in cellFlags jumps straight to
                    // the end of the script. Otherwise the prompt opens once and the command
                    // waits.
                    if (gameState == 5 && cellFlags[actors[GraphicsUtil.talkIndex].arg6 + cursor.selected] == 1) {
                        GraphicsUtil.state = mapInfo.scriptLength;
                    } else if (!promptShown) {
                        cursor.state = 0;
                        promptShown = true;
                    }
                } else if (bufScript.opcode == 24) {
                    itemCounts[bufScript.arg1] += bufScript.arg2;
                    if (!paused2) {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 25) {
                    fadeTimer = bufScript.arg1;
                    if (!paused2) {
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 26) {
                    scriptDone = false;
                    GraphicsUtil.state++;
                    loop = true;
                } else if (bufScript.opcode == 27) {
                    if (bufScript.arg1 == 1) {
                        menuPage = 1;
                        // arg1 1 raises cursorMode by 2 per call and advances once it reaches 32,
                        // which takes 16 calls from 0.
                        if (cursorMode < 32) {
                            cursorMode += 2;
                        }
                        if (cursorMode > 30) {
                            GraphicsUtil.state++;
                            loop = true;
                        }
                    } else if (bufScript.arg1 == 2) {
                        menuPage = 0;
                        cursorMode = 0;
                        GraphicsUtil.state++;
                        loop = true;
                    } else if (bufScript.arg1 == 3) {
                        menuPage = 1;
                        cursorMode = 32;
                        GraphicsUtil.state++;
                        loop = true;
                    } else if (bufScript.arg1 == 4) {
                        menuPage = 10;
                        cursorMode = 32;
                        GraphicsUtil.state++;
                        loop = true;
                    } else if (bufScript.arg1 == 5) {
                        menuPage = 0;
                        cursorMode = 0;
                        GraphicsUtil.state++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 28) {
                    // Sets the animation values without moving the pointer, so the command stays
                    // current.
                    animTimer2 = 1;
                    animFrame = 31;
                    animDelay = 17;
                } else if (bufScript.opcode == 29) {
                    alert = true;
                    bgImages[0] = GraphicsUtil.loadFrame("etc.res", 0);
                    GraphicsUtil.state++;
                    loop = true;
                } else if (bufScript.opcode == 30) {
                    useItem(animTimer.index);
                    gameState = 1;
                    enterLevel(currentLevel.levelId);
                    awaitingReply = false;
                    for (int t = 0; t < 256; t++) {
                        altCommands[slot].setAll(0);
                    }
                }
            }
            // Past the end, scriptDone is set and the follow-up for the current gameState runs.
            // The call always returns after this block.
            if (GraphicsUtil.state >= endPos) {
                scriptDone = true;
                if (gameState == 0) {
                    // In gameState 0 the pointer is held on the last command, so that command runs
                    // again on every call.
                    GraphicsUtil.state = endPos - 1;
                } else if (gameState == 2) {
                    animTimer.state = 0;
                    // When the pending choice matches the cursor, the text buffer is cleared and
                    // the next map script is loaded from the list picked by cursor.state. pending
                    // is then reset to -1.
                    if (pending[0] == animTimer.index) {
                        for (int t = 0; t < 16; t++) {
                            GraphicsUtil.strings[t] = null;
                        }
                        GraphicsUtil.textPos = 0;
                        GraphicsUtil.textLine = 0;
                        GraphicsUtil.textCount = 0;
                        GraphicsUtil.state = 0;
                        animTimer.state = 1;
                        if (cursor.state == 0) {
                            loadScript("map", GameData.mapScriptIds[currentLevel.levelId][animTimer.index]);
                        } else if (cursor.state == 1) {
                            loadScript("map", GameData.altMapScriptIds[currentLevel.levelId][animTimer.index]);
                        }
                        loadCommands("map", altCommands, mapInfo.scriptStart, mapInfo.scriptLength);
                        GraphicsUtil.fillShorts(pending, -1, 2);
                    }
                } else if (gameState == 4) {
                    if (cursor.state == 0) {
                        if (cursor.selected >= 0) {
                            slot = choices[cursor.selected].index;
                        }
                    } else if (currentLevel.scriptLength > 0) {
                        // The last actor command holds one script per choice: cursor.selected 0 to
                        // 4 reads arg1 to arg5. A negative value leaves slot unchanged.
                        if (cursor.selected == 0) {
                            if (actors[currentLevel.scriptLength - 1].arg1 >= 0) {
                                slot = GameData.choiceScriptIds[actors[currentLevel.scriptLength - 1].arg1];
                            }
                        } else if (cursor.selected == 1) {
                            if (actors[currentLevel.scriptLength - 1].arg2 >= 0) {
                                slot = GameData.choiceScriptIds[actors[currentLevel.scriptLength - 1].arg2];
                            }
                        } else if (cursor.selected == 2) {
                            if (actors[currentLevel.scriptLength - 1].arg3 >= 0) {
                                slot = GameData.choiceScriptIds[actors[currentLevel.scriptLength - 1].arg3];
                            }
                        } else if (cursor.selected == 3) {
                            if (actors[currentLevel.scriptLength - 1].arg4 >= 0) {
                                slot = GameData.choiceScriptIds[actors[currentLevel.scriptLength - 1].arg4];
                            }
                        } else if (cursor.selected == 4 && actors[currentLevel.scriptLength - 1].arg5 >= 0) {
                            slot = GameData.choiceScriptIds[actors[currentLevel.scriptLength - 1].arg5];
                        }
                    }
                    // slot 0 means no script follows, and the choice closes to gameState 1 or 6
                    // according to cursor.state. Any other value starts a battle with the chosen
                    // entry.
                    if (slot == 0) {
                        if (cursor.state == 0) {
                            gameState = 1;
                            exitReason = 1;
                        } else if (cursor.state == 1) {
                            gameState = 6;
                            exitReason = 1;
                        }
                    } else {
                        battleTimer = GraphicsUtil.nextRandom(4);
                        battleActive = 1;
                        battleStep = 0;
                        battleEnemy = choices[cursor.selected].index;
                        int t = 0;
                    }
                } else if (gameState == 5) {
                    if (offsets[currentLevel.levelId] == 1) {
                        slot = GraphicsUtil.talkIndex;
                    }
                    // Marks the talk choice as seen (-1 becomes 1), which opcode 23 checks on the
                    // next visit.
                    if (cellFlags[actors[slot].arg6 + cursor.selected] == -1) {
                        cellFlags[actors[slot].arg6 + cursor.selected] = 1;
                    }
                    if (cursor.state == 0) {
                        gameState = 1;
                    } else if (cursor.state == 1) {
                        gameState = 6;
                    }
                    exitReason = 2;
                } else if (gameState == 3) {
                    if (animTimer.state == 2) {
                        animTimer.state = 1;
                    }
                    // An empty item list (itemIds[0] is -1) closes the menu.
                    if (itemIds[0] == -1) {
                        animTimer.state = 0;
                    }
                } else if (gameState == 6) {
                    if (cursor.state != 0 && cursor.state != 3) {
                        if (cursor.state == 2) {
                            // Marks the chosen event in marks unless its name equals the fixed
                            // string compared here.
                            if (GameData.eventNames[GameData.eventRanges[currentLevel.levelId][0] + cursor.selected].compareTo("\u6062\u590d\u65f6\u95f4") != 0) {
                                marks[GameData.eventRanges[currentLevel.levelId][0] + cursor.selected] = 1;
                            }
                            gameState = 1;
                            cursor.reset(0);
                            cursor.index = 4;
                            // cursor.index 4 drops to 3 when party[0].status is below 1.
                            if (party[0].status < 1) {
                                cursor.index--;
                            }
                        }
                    } else if (cursor.state == 3) {
                        if (GameData.eventNames[GameData.eventRanges[currentLevel.levelId][0] + cursor.selected].compareTo("\u6062\u590d\u65f6\u95f4") != 0) {
                            marks[GameData.eventRanges[currentLevel.levelId][0] + cursor.selected] = 1;
                        }
                        exitReason = 3;
                        cursor.state = 1;
                    } else {
                        if (awaitingReply) {
                            cursor.state = 1;
                        } else if (!awaitingReply) {
                            gameState = 1;
                            cursor.index = 4;
                            if (party[0].status < 1) {
                                cursor.index--;
                            }
                        }
                        awaitingReply = false;
                    }
                } else if (gameState == 8) {
                    cursor.state = 0;
                }
                return;
            }
            // While paused2 is set, the next command is peeked. The loop goes on only for opcodes
            // 8, 10, 5 and 6; any other opcode ends this call before it runs.
            if (paused2) {
                if (gameState == 0) {
                    bufScript.copyFrom(actors[GraphicsUtil.state]);
                } else {
                    bufScript.copyFrom(altCommands[GraphicsUtil.state]);
                }
                if (bufScript.opcode != 8 && bufScript.opcode != 10 && bufScript.opcode != 5 && bufScript.opcode != 6) {
                    loop = false;
                }
            }
        } while (loop != false);
    }

}
