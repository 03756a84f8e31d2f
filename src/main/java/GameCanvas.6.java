import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen state. Several rules below share the same map-index remapping and level-id ranges,
 * so changes to one copy must be made to the others.
 */
public class GameCanvas extends Canvas implements Runnable {
   Counters counters;
   Image[] images;
   Image backImage;
   short cursorMode;
   short col;
   int lastStep;
   int frame;
   Cursor cursor;
   Cursor animTimer;
   int elapsed;
   int battleFlag;
   int lastAction;
   int effectId;
   int frameCount;
   int stepCount2;
   int stepCount;
   int dialogOpen;
   int count;
   ChoiceSlot[][] tileGrid;
   short[] offsets;
   Choice2[] choices;
   Choice[] cursors;
   int[] itemIds;
   short[] pending;
   MenuEntry[] menus;
   short[] keyBuffer;
   int mode;
   Actor[] actors;
   Level currentLevel;
   Level mapInfo;
   Actor[] altCommands;
   int stage;
   boolean paused2;
   boolean dirty;
   int mapId;
   int bonus;
   boolean gameOver;
   int hiScore;
   int coins;
   int fadeTimer;
   boolean alert;
   Cursor overlay;
   ChoiceSlot config;
   Image[] itemImages;
   Image[] uiImages;
   Image[] playMenuImages;
   Image[] bgImages;
   int[] slotValues;
   Image[] mapImages;
   Image[] dialogImages;
   byte[] dirtyFlags;
   boolean awaitingReply;
   Inventory bag;

   class TextPage {
      int count;
      int charIndex;
      int fourth;
      int position;
      String[] lines = new String[8];
   }

   class ChoiceSlot {
      short hp;
      short lives;
      short timer;
      short def;
      short id;
      short bonus;
      short exp;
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
       * Array sizes are fixed here. addQuest scans exactly 20 caseFlags, and it writes buffs[type
       * - 3], so with 4 buffs the type can be at most 6.
       */
      Inventory() {
         this.caseFlags = new short[20];
         this.equipment = new short[36];
         this.cardLevels = new short[30];
         this.bag = new short[24];
         this.bonusSlots = new short[3];
         this.buffs = new short[4];
      }

      /**
       * Arrays are filled with the given value while the scalars always go to 0. addQuest treats a
       * caseFlags entry of -1 as free, so reset(-1) frees every quest slot.
       */
      public void reset(int mode) {
         this.level = 0;
         GraphicsUtil.fillShorts(this.caseFlags, mode, this.caseFlags.length);
         this.gold = 0;
         this.charFlag = 0;
         this.mode = 0;
         GraphicsUtil.fillShorts(this.equipment, mode, this.equipment.length);
         GraphicsUtil.fillShorts(this.cardLevels, mode, this.cardLevels.length);
         GraphicsUtil.fillShorts(this.bag, mode, this.bag.length);
         GraphicsUtil.fillShorts(this.bonusSlots, mode, this.bonusSlots.length);
         this.hpDisplay = 0;
         GraphicsUtil.fillShorts(this.buffs, mode, this.buffs.length);
      }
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

   class Position {
      short col;
      short row;
      short depth;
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

   class GameState {
      int gap;
      int defense;
      boolean alive;
      int attack;
      int bonus;
      int attack2;
      int exitY;
      int levelNumber;
      int agility;
      int experience;
      int gold;
      int coins;
      int elapsed;
      int kind;
      int eventFlag;
      short[] cellHeights;
      short cooldown;
      Cursor camera;
      boolean active;
      short facing;
      short ambience;

      GameState() {
         this.cellHeights = new short[9];
         this.camera = new Cursor();
      }
   }

   class Choice {
      String text;
      short code;
      short endIndex;

      /**
       * The value is used for both code and endIndex. updateFaces resets all five cursors with 0
       * before filling only the ones in use, so unused entries keep null text.
       */
      public void reset(int value) {
         this.text = null;
         this.code = (short)value;
         this.endIndex = (short)value;
      }
   }

   class Choice2 {
      String label;
      short index;
      short labelY;
   }

   class Buffer {
      short[] hudValues;
      short hudA;
      short hudB;
      short hudC;
      short hudD;

      Buffer() {
         this.hudValues = new short[10];
      }

      public void reset(int value) {
         GraphicsUtil.fillShorts(this.hudValues, value, this.hudValues.length);
         this.hudA = (short)value;
         this.hudB = (short)value;
         this.hudC = (short)value;
         this.hudD = (short)value;
      }
   }

   void loadScript(String type, int number, int maxWidth) {
      String script = null;
      // compareTo throws on a null type, so callers must pass a non-null string.
      if ("".compareTo(type) == 0) {
         if (this.currentLevel.levelId < 170) {
            ScriptText readScript = new ScriptText();
            // Numbers for this table start at 1481, so number 1481 reads entry 0. A smaller number
            // throws.
            script = readScript.lines[number - 1481];
            readScript = null;
         } else if (this.currentLevel.levelId < 250) {
            System.out.println("script3==============================================" + number);
         }
      } else if ("map".compareTo(type) == 0) {
         // The table is chosen by mapInfo.levelId, but the next test uses currentLevel.levelId.
         if (this.mapInfo.levelId < 201) {
            DialogueText2 readScript = new DialogueText2();
            script = readScript.lines[number];
            readScript = null;
         } else if (this.currentLevel.levelId < 401) {
            StoryText readScript = new StoryText();
            script = readScript.lines[number];
            readScript = null;
         }
      } else if ("item".compareTo(type) == 0) {
         script = DialogueText.lines[number];
      } else if ("talk".compareTo(type) == 0) {
         TalkText talk = new TalkText();
         // Talk numbers are offset by 816, so number 816 reads entry 0.
         script = talk.lines[number - 816];
         talk = null;
      }

      if (script != null) {
         String text = script;
         GraphicsUtil.textCount = 0;
         GraphicsUtil.textPos = 0;

         // Clears the 16 line slots so no line from the previous text is left behind.
         for(int i = 0; i < 16; ++i) {
            GraphicsUtil.strings[i] = null;
         }

         if (text == null) {
            return;
         }

         // break the text into lines no wider than maxWidth
         try {
            int limit = maxWidth;
            String temp = text;

            // Greedy wrap. The remainder is kept whole if it fits. Otherwise it is cut before the
            // first character at which the prefix width reaches the limit. With limit 100, if 10
            // characters first reach width 100, the line gets 9 characters and the next pass
            // starts at character index 9.
            do {
               if (GraphicsUtil.fixedStringWidth(temp) <= limit) {
                  GraphicsUtil.strings[GraphicsUtil.textCount++] = temp;
                  temp = null;
                  break;
               }

               int len = temp.length();

               for(int i = 1; i <= len; ++i) {
                  if (GraphicsUtil.fixedStringWidth(temp.substring(0, i)) >= limit) {
                     GraphicsUtil.strings[GraphicsUtil.textCount++] = temp.substring(0, i - 1);
                     temp = temp.substring(i - 1, len);
                     break;
                  }
               }
            } while(temp != null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Picks the line to show: the last line when there are fewer than 4, else line index 2.
         // textPos is then set from that line's length.
         if (this.config.exp == 1 || this.dialogOpen > 0) {
            if (GraphicsUtil.textCount < 4) {
               GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
            } else {
               GraphicsUtil.textLine = 2;
            }

            GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
         }

      }
   }

   /**
    * Same wrapping as loadScript, but on caller text. A null text leaves every slot null and
    * textCount at 0.
    */
   void splitText(String text, int maxWidth) {
      GraphicsUtil.textCount = 0;
      GraphicsUtil.textPos = 0;

      for(int i = 0; i < 16; ++i) {
         GraphicsUtil.strings[i] = null;
      }

      String script = text;
      if (script != null) {
         try {
            int limit = maxWidth;
            String temp = script;

            do {
               if (GraphicsUtil.fixedStringWidth(temp) <= limit) {
                  GraphicsUtil.strings[GraphicsUtil.textCount++] = temp;
                  temp = null;
                  break;
               }

               int len = temp.length();

               for(int i = 1; i <= len; ++i) {
                  if (GraphicsUtil.fixedStringWidth(temp.substring(0, i)) >= limit) {
                     GraphicsUtil.strings[GraphicsUtil.textCount++] = temp.substring(0, i - 1);
                     temp = temp.substring(i - 1, len);
                     break;
                  }
               }
            } while(temp != null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (this.config.exp == 1 || this.dialogOpen > 0) {
            if (GraphicsUtil.textCount < 4) {
               GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
            } else {
               GraphicsUtil.textLine = 2;
            }

            GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
         }

      }
   }

   /**
    * Fully resets the level when no reply is pending. Otherwise it keeps the dialogue state and
    * only reloads the map images.
    */
   void resetLevel() {
      GraphicsUtil.loadImages("ui.res", this.uiImages);
      GraphicsUtil.textPos = 0;
      GraphicsUtil.textLine = 0;
      GraphicsUtil.textCount = 0;
      GraphicsUtil.tick = 0;
      this.elapsed = 0;
      this.stepCount2 = 0;
      this.frame = 0;
      this.count = 0;
      this.paused2 = false;
      GraphicsUtil.fillStrings(GraphicsUtil.strings, "", 16);
      GraphicsUtil.fillShorts(this.pending, -1, 2);
      this.animTimer.reset(0);
      this.alert = false;
      this.gameOver = false;
      this.hiScore = 0;
      this.coins = 0;
      if (!this.awaitingReply) {
         GraphicsUtil.state = 0;
         this.lastAction = 0;
         this.battleFlag = 0;
         this.frameCount = 0;
         this.effectId = 0;
         this.stepCount = 0;
         this.dialogOpen = 0;
         this.lastStep = 0;
         // Map indices 4–12, 15, 16, 21–29, 31–34 and 37 all draw map frame 3. Indices 13, 14, 19
         // and 20 draw frame 30. The same grouping is repeated for mapId and for bonus - 100.
         if (this.currentLevel.mapIndex >= 4 && this.currentLevel.mapIndex <= 12 || this.currentLevel.mapIndex == 15 || this.currentLevel.mapIndex == 16 || this.currentLevel.mapIndex >= 31 && this.currentLevel.mapIndex <= 34 || this.currentLevel.mapIndex == 37 || this.currentLevel.mapIndex >= 21 && this.currentLevel.mapIndex <= 29) {
            this.currentLevel.mapIndex = 3;
         }

         if (this.currentLevel.mapIndex == 19 || this.currentLevel.mapIndex == 20 || this.currentLevel.mapIndex == 13 || this.currentLevel.mapIndex == 14) {
            this.currentLevel.mapIndex = 30;
         }

         this.mapImages[0] = GraphicsUtil.loadFrame("map.res", this.currentLevel.mapIndex);
         this.mapId = this.currentLevel.mapIndex;
         this.bonus = -1;
         this.mapInfo.reset(0);

         for(int i = 0; i < 256; ++i) {
            this.altCommands[i].reset(0);
         }

         this.cursor.reset(0);
         this.fadeTimer = 0;
         this.dirty = true;
         this.cursorMode = 0;
         this.col = 0;
      } else {
         if (this.lastStep == 1 || this.lastStep == 6) {
            this.updateFaces(false);
         }

         if (this.mapId >= 4 && this.mapId <= 12 || this.mapId == 15 || this.mapId == 16 || this.mapId >= 31 && this.mapId <= 34 || this.mapId == 37 || this.mapId >= 21 && this.mapId <= 29) {
            this.mapId = 3;
         }

         if (this.mapId == 19 || this.mapId == 20 || this.mapId == 13 || this.mapId == 14) {
            this.mapId = 30;
         }

         this.mapImages[0] = GraphicsUtil.loadFrame("map.res", this.mapId);
         // bonus -1 means no second layer. Below 90, only 0 has an effect, clearing backImage. 100
         // and up selects map frame bonus - 100 for mapImages[1], so 105 is remapped to 103 and
         // loads frame 3.
         if (this.bonus > -1) {
            if (this.bonus < 90) {
               if (this.bonus == 0) {
                  this.backImage = null;
               }
            } else if (this.bonus >= 100) {
               if (this.bonus - 100 >= 4 && this.bonus - 100 <= 12 || this.bonus - 100 == 15 || this.bonus - 100 == 16 || this.bonus - 100 >= 31 && this.bonus - 100 <= 34 || this.bonus - 100 == 37 || this.bonus - 100 >= 21 && this.bonus - 100 <= 29) {
                  this.bonus = 103;
               }

               if (this.bonus - 100 == 19 || this.bonus - 100 == 20 || this.bonus - 100 == 13 || this.bonus - 100 == 14) {
                  this.bonus = 130;
               }

               this.mapImages[1] = GraphicsUtil.loadFrame("map.res", this.bonus - 100);
            }
         }
      }

      // Requires actorBase >= 1, or >= 2 when the last actor has kind 16. tick then points at that
      // actor.
      if (this.actors[this.currentLevel.actorBase - 1].kind == 6) {
         GraphicsUtil.tick = this.currentLevel.actorBase - 1;
      } else if (this.actors[this.currentLevel.actorBase - 1].kind == 16) {
         GraphicsUtil.tick = this.currentLevel.actorBase - 2;
      } else if (this.actors[this.currentLevel.actorBase - 1].kind == 19) {
         GraphicsUtil.tick = this.currentLevel.actorBase - 1;
      }

      // offsets holds a per-level flag in entries 0–249. updateFaces reads a per-level extra
      // cursor count from entry 250 + levelId.
      if (this.offsets[this.currentLevel.levelId] == 1) {
         if (this.actors[0].kind == 7) {
            this.runScript();
         }

         // After lastStep 4, 5 or 6 the saved GraphicsUtil.state is kept instead of being moved to
         // tick.
         if (this.lastStep != 4 && this.lastStep != 5 && this.lastStep != 6) {
            GraphicsUtil.state = GraphicsUtil.tick;
         }

         if (this.actors[this.currentLevel.actorBase - 1].kind == 19) {
            GraphicsUtil.loadImages("playmenu.res", this.playMenuImages);
         }
      }

      int i;
      // exp is an index into dirtyFlags, with -1 meaning unused. Only the first two grid entries
      // of the level are checked.
      if (this.tileGrid[this.currentLevel.levelId][0].exp > -1 || this.tileGrid[this.currentLevel.levelId][1].exp > -1) {
         for(i = 0; i < 2; ++i) {
            if (this.tileGrid[this.currentLevel.levelId][i].exp > -1) {
               if (this.tileGrid[this.currentLevel.levelId][i].lives == 1) {
                  this.tileGrid[this.currentLevel.levelId][i].timer = 10;
               }

               this.tileGrid[this.currentLevel.levelId][i].def = 30;
               this.dirtyFlags[this.tileGrid[this.currentLevel.levelId][i].exp] = 1;
               // This condition reduces to exp >= 9. Exp 9 and 10 also set flag exp + 15. Exp 15
               // and above, except 33, set exp + 13, or exp + 6 from 37 on. So exp 20 sets 33, and
               // exp 40 sets 46. Exp 11 to 14 set no second flag.
               if (this.tileGrid[this.currentLevel.levelId][i].exp >= 3 && this.tileGrid[this.currentLevel.levelId][i].exp != 4 && this.tileGrid[this.currentLevel.levelId][i].exp >= 6 && this.tileGrid[this.currentLevel.levelId][i].exp >= 8 && this.tileGrid[this.currentLevel.levelId][i].exp != 8) {
                  if (this.tileGrid[this.currentLevel.levelId][i].exp < 11) {
                     this.dirtyFlags[this.tileGrid[this.currentLevel.levelId][i].exp + 15] = 1;
                  } else if (this.tileGrid[this.currentLevel.levelId][i].exp >= 13 && this.tileGrid[this.currentLevel.levelId][i].exp >= 15 && this.tileGrid[this.currentLevel.levelId][i].exp != 33) {
                     if (this.tileGrid[this.currentLevel.levelId][i].exp >= 37) {
                        this.dirtyFlags[this.tileGrid[this.currentLevel.levelId][i].exp + 6] = 1;
                     } else {
                        this.dirtyFlags[this.tileGrid[this.currentLevel.levelId][i].exp + 13] = 1;
                     }
                  }
               }
            }
         }
      }

      if (this.actors[GraphicsUtil.state].kind == 7 || this.actors[GraphicsUtil.state].kind == 8) {
         this.runScript();
      }

      if (this.actors[GraphicsUtil.state].kind == 7 || this.actors[GraphicsUtil.state].kind == 8) {
         this.runScript();
      }

      // advance item states that depend on the level being entered
      for(i = 0; i < 100; ++i) {
         if (this.currentLevel.levelId == 14) {
            if (this.itemIds[i] == 1) {
               this.itemIds[i] = 3;
               break;
            }
         } else if (this.currentLevel.levelId == 20) {
            if (this.itemIds[i] == 2) {
               this.itemIds[i] = 4;
            } else if (this.itemIds[i] == 3) {
               this.itemIds[i] = 5;
            }
         } else if (this.currentLevel.levelId == 25) {
            if (this.itemIds[i] == 5) {
               this.itemIds[i] = 8;
            } else if (this.itemIds[i] == 6) {
               this.itemIds[i] = 9;
            }
         } else if (this.currentLevel.levelId == 26) {
            if (this.itemIds[i] == 10) {
               this.itemIds[i] = 12;
            } else if (this.itemIds[i] == 9) {
               this.itemIds[i] = 50;
            } else if (this.itemIds[i] == 8) {
               this.itemIds[i] = 51;
            }
         } else if (this.currentLevel.levelId == 30) {
            if (this.itemIds[i] == 12) {
               this.itemIds[i] = 14;
               break;
            }
         } else if (this.currentLevel.levelId == 31) {
            if (this.itemIds[i] == 13) {
               this.itemIds[i] = 15;
               break;
            }
         } else if (this.currentLevel.levelId == 34) {
            if (this.itemIds[i] == 16) {
               this.itemIds[i] = 20;
               break;
            }
         } else if (this.currentLevel.levelId == 37) {
            if (this.itemIds[i] == 19) {
               this.itemIds[i] = 21;
               break;
            }
         } else if (this.currentLevel.levelId == 44) {
            this.itemIds[i] = -1;
         } else if (this.currentLevel.levelId == 79) {
            if (this.itemIds[i] == 26 || this.itemIds[i] == 38) {
               this.itemIds[i] = 37;
            }
         } else if (this.currentLevel.levelId == 80) {
            if (this.itemIds[i] == 34) {
               this.itemIds[i] = 40;
               break;
            }
         } else if (this.currentLevel.levelId == 81) {
            if (this.itemIds[i] == 26 || this.itemIds[i] == 37) {
               this.itemIds[i] = 38;
            }
         } else if (this.currentLevel.levelId == 91) {
            if (this.itemIds[i] == 37 || this.itemIds[i] == 43) {
               this.itemIds[i] = 41;
            }

            if (this.itemIds[i] == 42) {
               this.itemIds[i] = 40;
            }

            if (this.itemIds[i] == 44) {
               this.itemIds[i] = 35;
            }
         } else if (this.currentLevel.levelId == 92) {
            if (this.itemIds[i] == 26 || this.itemIds[i] == 43) {
               this.itemIds[i] = 41;
            }

            if (this.itemIds[i] == 42) {
               this.itemIds[i] = 40;
            }

            if (this.itemIds[i] == 44) {
               this.itemIds[i] = 35;
            }
         } else if (this.currentLevel.levelId == 93) {
            // The targets 43, 42 and 44 are never sources in this branch, so the order of these
            // tests cannot chain conversions.
            if (this.itemIds[i] == 41) {
               this.itemIds[i] = 43;
            }

            if (this.itemIds[i] == 40) {
               this.itemIds[i] = 42;
            }

            if (this.itemIds[i] == 35) {
               this.itemIds[i] = 44;
            }
         } else if (this.currentLevel.levelId == 95) {
            if (this.itemIds[i] == 43) {
               this.itemIds[i] = 45;
            }
         } else if (this.currentLevel.levelId == 102) {
            if (this.itemIds[i] == 46) {
               this.itemIds[i] = 47;
               break;
            }
         } else if (this.currentLevel.levelId == 130) {
            if (this.itemIds[i] == 48) {
               this.itemIds[i] = 49;
               break;
            }
         } else if (this.currentLevel.levelId != 138 && this.currentLevel.levelId != 146) {
            if (this.currentLevel.levelId == 143) {
               if (this.itemIds[i] == 53) {
                  this.itemIds[i] = 56;
                  break;
               }
            } else if (this.currentLevel.levelId == 147) {
               if (this.itemIds[i] == 55) {
                  this.itemIds[i] = 62;
                  break;
               }
            } else if (this.currentLevel.levelId == 154 || this.currentLevel.levelId == 158) {
               if (this.itemIds[i] == 55) {
                  this.itemIds[i] = 62;
               }

               if (this.itemIds[i] == 56) {
                  this.itemIds[i] = -1;
               }

               if (this.itemIds[i] == 57) {
                  this.itemIds[i] = -1;
               }

               if (this.itemIds[i] == 58) {
                  this.itemIds[i] = -1;
               }

               if (this.itemIds[i] == 59) {
                  this.itemIds[i] = -1;
               }
            }
         } else if (this.itemIds[i] == 49) {
            this.itemIds[i] = 52;
            break;
         }
      }

      if (this.currentLevel.levelId == 44) {
         System.out.println("进入高中世界@!进入高中世界@!进入高中世界@!");
         // hpDisplay is only raised, never lowered, so each threshold is saved only once. Level 44
         // also requires config.def == 0.
         if (this.bag.hpDisplay < 1 && this.config.def == 0) {
            this.bag.hpDisplay = 1;
            this.saveProgress();
         }
      } else if (this.currentLevel.levelId == 185) {
         if (this.bag.hpDisplay < 2) {
            this.bag.hpDisplay = 2;
            this.saveProgress();
         }
      } else if (this.currentLevel.levelId == 69) {
         this.lastAction = 1;
      } else if (this.currentLevel.levelId != 153 && this.currentLevel.levelId != 157 && this.currentLevel.levelId != 170 && this.currentLevel.levelId != 181 && this.currentLevel.levelId != 184 && this.currentLevel.levelId != 204 && this.currentLevel.levelId == 186) {
         this.battleFlag = 1;
      }

      if (this.currentLevel.levelId == 170) {
         this.bgImages[2] = GraphicsUtil.loadFrame("map.res", 35);
      }

      if (this.currentLevel.levelId == 99) {
         this.cursor.selection = 4;
      }

   }

   void releaseImages() {
      GraphicsUtil.releaseImages(this.uiImages);
      GraphicsUtil.releaseImages(this.mapImages);
      GraphicsUtil.releaseImages(this.dialogImages);
      GraphicsUtil.releaseImages(this.playMenuImages);
      GraphicsUtil.releaseImages(this.itemImages);
      // backImage is a single image rather than an array, so it is dropped directly.
      this.backImage = null;
      GraphicsUtil.releaseImages(this.bgImages);
   }

   /**
    * Images are released before the new level loads. resetLevel runs last because it reads the
    * actors and map data loaded here.
    */
   void reloadScene(int level) {
      this.releaseImages();
      this.loadLevel(level);
      this.loadActors("", this.actors, this.currentLevel.actorOffset, this.currentLevel.actorBase);
      // When a reply is pending, lastStep 5 restores a talk event, and lastStep 4 or 6 restores a
      // map event, into altCommands.
      if (this.lastStep == 5 && this.awaitingReply) {
         this.updateFaces(false);
         this.loadMapEvent("talk", this.mapInfo.levelId);
         this.loadActors("talk", this.altCommands, this.mapInfo.actorOffset, this.mapInfo.actorBase);
      } else if ((this.lastStep == 4 || this.lastStep == 6) && this.awaitingReply) {
         this.updateFaces(false);
         this.loadMapEvent("map", this.mapInfo.levelId);
         this.loadActors("map", this.altCommands, this.mapInfo.actorOffset, this.mapInfo.actorBase);
      }

      this.resetLevel();
   }

   /**
    * fromState uses GraphicsUtil.state as the actor. Otherwise the kind-6 actor at actorBase - 1
    * or actorBase - 2 is used, falling back to actor 0 if neither has kind 6.
    */
   void updateFaces(boolean fromState) {
      int index = 0;
      if (fromState) {
         index = GraphicsUtil.state;
      } else if (!fromState) {
         if (this.actors[this.currentLevel.actorBase - 1].kind == 6) {
            index = this.currentLevel.actorBase - 1;
         } else if (this.actors[this.currentLevel.actorBase - 2].kind == 6) {
            index = this.currentLevel.actorBase - 2;
         }
      }

      // Choices 0–4 take actor slots D, C, B, A and E in that order.
      this.choices[0].label = GameData.faceLabels[this.actors[index].slotD];
      this.choices[0].index = GameData.faceIndices[this.actors[index].slotD];
      this.choices[0].labelY = GameData.faceLabelY[this.actors[index].slotD];
      this.choices[1].label = GameData.faceLabels[this.actors[index].slotC];
      this.choices[1].index = GameData.faceIndices[this.actors[index].slotC];
      this.choices[1].labelY = GameData.faceLabelY[this.actors[index].slotC];
      this.choices[2].label = GameData.faceLabels[this.actors[index].slotB];
      this.choices[2].index = GameData.faceIndices[this.actors[index].slotB];
      this.choices[2].labelY = GameData.faceLabelY[this.actors[index].slotB];
      this.choices[3].label = GameData.faceLabels[this.actors[index].slotA];
      this.choices[3].index = GameData.faceIndices[this.actors[index].slotA];
      this.choices[3].labelY = GameData.faceLabelY[this.actors[index].slotA];
      this.choices[4].label = GameData.faceLabels[this.actors[index].slotE];
      this.choices[4].index = GameData.faceIndices[this.actors[index].slotE];
      this.choices[4].labelY = GameData.faceLabelY[this.actors[index].slotE];

      int i;
      for(i = 0; i < 5; ++i) {
         this.cursors[i].reset(0);
      }

      if (this.actors[index].spriteBase != 0) {
         // Fills count + offsets[250 + levelId] cursors starting at spriteBase. The cursors array
         // must hold that many entries.
         for(i = 0; i < this.actors[index].count + this.offsets[250 + this.currentLevel.levelId]; ++i) {
            this.cursors[i].text = GameData.cursorTexts[i + this.actors[index].spriteBase];
            this.cursors[i].code = GameData.cursorCodes[i + this.actors[index].spriteBase];
            this.cursors[i].endIndex = GameData.cursorEnds[i + this.actors[index].spriteBase];
         }
      }

      // Play-menu images are loaded only if they are not already present.
      if (this.playMenuImages[0] == null) {
         GraphicsUtil.loadImages("playmenu.res", this.playMenuImages);
      }

   }

   void addQuest(int type) {
      int slot;
      int i;
      if (type == 0) {
         slot = 17;
      } else {
         slot = 19;
      }

      // Runs only while the marker slot (17 for type 0, 19 otherwise) is still unset.
      if (this.bag.caseFlags[slot] <= -1) {
         // find the first free quest slot
         for(i = 0; i < 20 && this.bag.caseFlags[i] != -1; ++i) {
         }

         if (type == 0) {
            // Type 0 writes three consecutive entries, so the first free slot must be at index 17
            // or lower.
            this.bag.caseFlags[i] = 4;
            this.bag.caseFlags[i + 1] = 5;
            this.bag.caseFlags[i + 2] = 2;
            this.bag.buffs[0] = 1;
            this.bag.buffs[1] = 1;
            this.bag.buffs[2] = 1;
         } else {
            this.bag.caseFlags[i] = (short)type;
            if (type >= 4) {
               // Type 4 sets buffs[1] and type 5 sets buffs[2], and both also set buffs[0]. Type 6
               // sets only buffs[3].
               this.bag.buffs[type - 3] = 1;
               if (type - 3 < 3) {
                  this.bag.buffs[0] = 1;
               }
            }
         }

         this.saveProgress();
      }
   }

   void loadEvent(short idx, int slot) {
      int fileNumber = 1;
      // Ids below 44 use event1. Ids 44–169 use event2 with id - 44, and ids 170–249 use event3
      // with id - 170. Ids of 250 and up read event1 without rebasing.
      if (idx < 44) {
         fileNumber = 1;
      } else if (idx < 170) {
         fileNumber = 2;
         idx -= 44;
      } else if (idx < 250) {
         fileNumber = 3;
         idx -= 170;
      }

      byte[] data = GraphicsUtil.readResource("event" + fileNumber + ".lst");
      int length = data.length;
      // Records are 24 bytes long, with four shorts at record offsets 4 to 10. For id 50: event2,
      // record 6, startCol at byte 148.
      this.menus[slot].startCol = GraphicsUtil.readShort(data, 4 + idx * 24);
      this.menus[slot].startRow = GraphicsUtil.readShort(data, 6 + idx * 24);
      this.menus[slot].endCol = GraphicsUtil.readShort(data, 8 + idx * 24);
      this.menus[slot].endRow = GraphicsUtil.readShort(data, 10 + idx * 24);
      data = null;
   }

   void loadSave(int fileIndex, int id) {
      SaveData saveData = new SaveData();
      if (id < 99) {
         // The entry is reset to -1 first, so a missing save file leaves it at -1.
         this.menus[id].reset(-1);
         byte[] data = SaveFile.readFile("Secret2_" + fileIndex + ".sav");
         if (data != null) {
            saveData.readState(data, 0);
            data = null;
            this.menus[id].timer = saveData.count;
            this.menus[id].mapX = saveData.charIndex;
            this.menus[id].mapY = saveData.fourth;
            // The save's count is used as the timer, the lines row and the event index.
            this.menus[id].slots[0].setValue(saveData.lines[saveData.count][0]);
            this.menus[id].slots[1].setValue(saveData.lines[saveData.count][1]);
            this.loadEvent(saveData.count, id);
            this.menus[id].level = saveData.level;
            this.menus[id].gold = saveData.gold;
            this.menus[id].exp = saveData.exp;
         }
      } else if (id == 99) {
         // mark which save files exist
         for(int i = 0; i < 20; ++i) {
            byte[] data = SaveFile.readFile("Secret2_" + i + ".sav");
            if (data == null) {
               this.keyBuffer[i] = -1;
            } else {
               saveData.readState(data, 0);
               data = null;
               this.keyBuffer[i] = 1;
            }
         }
      }

   }
}
