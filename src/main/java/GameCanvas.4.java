import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
   Image[] images;
   Image backImage;
   short flashMode;
   short flashTimer;
   int sceneMode;
   int nextMode;
   boolean busy;
   SceneState choiceState;
   SceneState eventState;
   int effectTimer;
   int screenEffect;
   int timeStopState;
   int transition;
   int portraitState;
   int fadeStep;
   int pageCount;
   int pageIndex;
   int pageCommand;
   ChoiceSlot[][] tileGrid;
   short[] sceneFlags;
   short[] choiceResults;
   Choice2[] choices;
   short[] pending;
   Command[] actors;
   Level currentLevel;
   Level mapInfo;
   Command[] altCommands;
   int menuOpen;
   int battleEnemy;
   boolean skipping;
   boolean scriptFinished;
   boolean interruptActive;
   int interruptTimer;
   int interruptStage;
   int dialogStyle;
   boolean showHint;
   ChoiceSlot config;
   Image[] icons;
   Image[] overlayImages;
   Image[] uiImages;
   Image[] effectImages;
   Image[] extraImages;
   Image[] backgrounds;
   int blinkTick;
   int advanceCount;
   Command currentCommand;

   class SaveData {
      int x;
      int y;
      int campId;
      int day;
      String[] partyNames = new String[8];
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
      int twinHammerLevel;
      short[] consumables = new short[20];
      short gpTickets;
      short qualityArrow;
      byte lifePotions;
      short[] equipment = new short[36];
      short[] books = new short[30];
      short[] specialItems = new short[24];
      short[] gems = new short[3];
      short itemAmount;
      short[] itemDurations = new short[4];

      /**
       * value fills only the arrays; the scalar counts are always reset to 0.
       */
      public void reset(int value) {
         twinHammerLevel = 0;
         Util2.fillShorts(consumables, value, 20);
         gpTickets = 0;
         qualityArrow = 0;
         lifePotions = 0;
         Util2.fillShorts(equipment, value, 36);
         Util2.fillShorts(books, value, 30);
         Util2.fillShorts(specialItems, value, 24);
         Util2.fillShorts(gems, value, 3);
         itemAmount = 0;
         Util2.fillShorts(itemDurations, value, 4);
      }
   }

   class Counters {
      int hpMax;
      int atk;
      int attackPower;
      int defensePower;
      int target;
      int agi;
      int dex;
      int heal;
      int attack;
      int baseValue;
      int extraValue;
      int luck;
      int atk2;
      int def;
      int spMax;
      int cost;
      int count;
      int damage;
      int deltaY;
   }

   class Position {
      short col;
      short row;
      short depth;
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
      public void setAll(int n) {
         opcode = (short) n;
         arg1 = (short) n;
         arg2 = (short) n;
         arg3 = (short) n;
         arg4 = (short) n;
         arg5 = (short) n;
         arg6 = (short) n;
         arg7 = (short) n;
      }

      /**
       * Copies all eight fields, so the two commands share no later changes.
       */
      public void copyFrom(Command other) {
         opcode = other.opcode;
         arg1 = other.arg1;
         arg2 = other.arg2;
         arg3 = other.arg3;
         arg4 = other.arg4;
         arg5 = other.arg5;
         arg6 = other.arg6;
         arg7 = other.arg7;
      }
   }

   class GameState {
      int hpMax;
      int hp;
      boolean dead;
      int defense;
      int mp;
      int spMax;
      int attack;
      int bonus;
      int attack2;
      int mpMax;
      int agility;
      int levelNumber;
      int gold;
      int experience;
      int eventFlag;
      short[] cellHeights = new short[9];
      short facing;
      SceneState camera = new SceneState();
      boolean active;
      short ambience;
      short cooldown;
   }

   class Choice2 {
      String label;
      short index;
      short labelY;
   }

   /**
    * Advances dialogue by one step on input. It reads the current command from actors in mode 0,
    * or altCommands otherwise, and handles the end of the script per scene mode.
    */
   void updateDialog() {
      int index = 0;
      int value = 0;
      // With no lines loaded there is nothing to advance. This also keeps lines[lineIndex] from
      // being read when lineCount - 1 is -1.
      if (Util2.lineCount == 0) {
         return;
      }
      currentCommand.setAll(0);
      short length;
      if (sceneMode == 0) {
         currentCommand.copyFrom(actors[Util2.commandIndex]);
         length = currentLevel.length;
      } else {
         currentCommand.copyFrom(altCommands[Util2.commandIndex]);
         length = mapInfo.length;
      }
      if (Util2.commandIndex < length) {
         if (currentCommand.opcode != 0 && currentCommand.opcode != 1) {
            if (currentCommand.opcode == 2 || currentCommand.opcode == 3) {
               Util2.commandIndex++;
               for (int i = 0; i < 16; i++) {
                  Util2.lines[i] = null;
               }
               Util2.charProgress = 0;
               Util2.lineIndex = 0;
               Util2.lineCount = 0;
            }
         } else if (config.exp == 1) {
            if (Util2.lineIndex >= Util2.lineCount - 1
                  && Util2.charProgress >= Util2.textLength(Util2.lines[Util2.lineIndex])) {
               Util2.commandIndex++;
               for (int i = 0; i < 16; i++) {
                  Util2.lines[i] = null;
               }
               Util2.charProgress = 0;
               Util2.lineIndex = 0;
               Util2.lineCount = 0;
            }
         } else if (Util2.lineIndex >= Util2.lineCount - 1
               && Util2.charProgress >= Util2.textLength(Util2.lines[Util2.lineIndex])) {
            Util2.commandIndex++;
            for (int i = 0; i < 16; i++) {
               Util2.lines[i] = null;
            }
            advanceCount = 2;
            Util2.charProgress = 0;
            Util2.lineIndex = 0;
            Util2.lineCount = 0;
         } else if (Util2.lineCount - 1 <= 1 && Util2.lineIndex <= Util2.lineCount - 1
               && Util2.charProgress < Util2.textLength(Util2.lines[Util2.lineIndex])) {
            advanceCount += 2;
            Util2.lineIndex = Util2.lineCount - 1;
            Util2.charProgress = Util2.textLength(Util2.lines[Util2.lineIndex]);
         } else if (Util2.lineCount - 1 > 1 && Util2.charProgress >= Util2.textLength(Util2.lines[Util2.lineIndex])
               && (Util2.lineIndex == 1 || Util2.lineIndex == 3 || Util2.lineIndex == 5 || Util2.lineIndex == 7
                     || Util2.lineIndex == 9)) {
            advanceCount += 2;
            Util2.lineIndex++;
            Util2.charProgress = 0;
         } else if (Util2.lineCount - 1 >= Util2.lineIndex && Util2.lineIndex < 2
               && Util2.charProgress < Util2.textLength(Util2.lines[Util2.lineIndex])) {
            // jump to the end of the current page of two lines
            Util2.lineIndex = 2;
            // Clamp so lines[lineIndex] stays within the loaded lines; for example lineCount 5
            // with a jump target of 5 ends on index 4.
            if (Util2.lineIndex >= Util2.lineCount - 1) {
               Util2.lineIndex = Util2.lineCount - 1;
            }
            Util2.charProgress = Util2.textLength(Util2.lines[Util2.lineIndex]);
         } else if (Util2.lineCount - 1 >= Util2.lineIndex && Util2.lineIndex < 5
               && Util2.charProgress < Util2.textLength(Util2.lines[Util2.lineIndex])) {
            Util2.lineIndex = 5;
            if (Util2.lineIndex >= Util2.lineCount - 1) {
               Util2.lineIndex = Util2.lineCount - 1;
            }
            Util2.charProgress = Util2.textLength(Util2.lines[Util2.lineIndex]);
         } else if (Util2.lineCount - 1 >= Util2.lineIndex && Util2.lineIndex < 8
               && Util2.charProgress < Util2.textLength(Util2.lines[Util2.lineIndex])) {
            Util2.lineIndex = 8;
            if (Util2.lineIndex >= Util2.lineCount - 1) {
               Util2.lineIndex = Util2.lineCount - 1;
            }
            Util2.charProgress = Util2.textLength(Util2.lines[Util2.lineIndex]);
         }
         if (Util2.commandIndex >= length) {
            scriptFinished = true;
            if (sceneMode == 0) {
               // Mode 0 keeps the index on the last command, so actors[commandIndex] stays in
               // range for later reads and draws.
               Util2.commandIndex = length - 1;
            } else if (sceneMode == 2) {
               eventState.phase = 0;
               // The follow-up script loads only when pending[0] matches the event target. Both
               // pending slots are then reset to -1 so the load does not repeat.
               if (pending[0] == eventState.target) {
                  for (int i = 0; i < 16; i++) {
                     Util2.lines[i] = null;
                  }
                  Util2.charProgress = 0;
                  Util2.lineIndex = 0;
                  Util2.lineCount = 0;
                  Util2.commandIndex = 0;
                  eventState.phase = 1;
                  if (choiceState.phase == 0) {
                     loadScript("map", GameData.sceneScripts[currentLevel.stage][eventState.target]);
                  } else if (choiceState.phase == 1) {
                     loadScript("map", GameData.altSceneScripts[currentLevel.stage][eventState.target]);
                  }
                  loadCommands("map", altCommands, mapInfo.startIndex, mapInfo.length);
                  Util2.fillShorts(pending, -1, 2);
               }
            } else if (sceneMode == 4) {
               if (choiceState.phase == 0) {
                  value = choices[choiceState.choice].index;
               } else if (choiceState.choice == 0) {
                  // Choices 0 to 4 read the stock count named by arg1 to arg5 of the selected
                  // command. Any other choice leaves value at 0, which is handled as out of stock
                  // below.
                  value = GameData.stockCounts[actors[Util2.selectedCommand].arg1];
               } else if (choiceState.choice == 1) {
                  value = GameData.stockCounts[actors[Util2.selectedCommand].arg2];
               } else if (choiceState.choice == 2) {
                  value = GameData.stockCounts[actors[Util2.selectedCommand].arg3];
               } else if (choiceState.choice == 3) {
                  value = GameData.stockCounts[actors[Util2.selectedCommand].arg4];
               } else if (choiceState.choice == 4) {
                  value = GameData.stockCounts[actors[Util2.selectedCommand].arg5];
               }
               if (value == 0) {
                  if (choiceState.phase == 0) {
                     sceneMode = 1;
                     nextMode = 1;
                  } else if (choiceState.phase == 1) {
                     sceneMode = 6;
                     nextMode = 1;
                  }
               }
            } else if (sceneMode == 5) {
               // value stays 0 unless this stage's flag is 1, so actors[0] supplies arg6 in that
               // case.
               if (sceneFlags[currentLevel.stage] == 1) {
                  value = Util2.selectedCommand;
               }
               // The result slot is arg6 + choice. Only an unset slot (-1) becomes 1; any result
               // already recorded is kept.
               if (choiceResults[actors[value].arg6 + choiceState.choice] == -1) {
                  choiceResults[actors[value].arg6 + choiceState.choice] = 1;
               }
               if (choiceState.phase == 0) {
                  sceneMode = 1;
               } else if (choiceState.phase == 1) {
                  sceneMode = 6;
               }
               nextMode = 2;
            }
         }
      }
   }

   /**
    * Skips ahead through the script from a text command (opcodes 0 to 3), executing the commands
    * that must still take effect.
    */
   void skipDialog() {
      int index = 0;
      Command command = new Command();
      int length;
      if (sceneMode == 0) {
         command.copyFrom(actors[Util2.commandIndex]);
         length = currentLevel.length;
      } else {
         command.copyFrom(altCommands[Util2.commandIndex]);
         // Outside mode 0 the bound is two past mapInfo.length, so the loop below can run to index
         // mapInfo.length.
         length = mapInfo.length + 2;
      }
      if (command.opcode != 0 && command.opcode != 1 && command.opcode != 2 && command.opcode != 3) {
         return;
      }
      // skipping is true only while the loop below runs and is cleared before return.
      skipping = true;
      int step = 1;
      // The walk stops one short of length. Listed state-changing opcodes are still executed so
      // skipping does not lose their effects. Opcodes 5 and 6 execute and end the skip.
      while (Util2.commandIndex < length - 1) {
         command.setAll(0);
         if (sceneMode == 0) {
            command.copyFrom(actors[Util2.commandIndex]);
         } else {
            command.copyFrom(altCommands[Util2.commandIndex]);
         }
         // these commands still have to run while the dialogue is skipped
         if (command.opcode != 8 && command.opcode != 10 && command.opcode != 17 && command.opcode != 12
               && command.opcode != 11 && command.opcode != 9 && command.opcode != 25 && command.opcode != 16
               && command.opcode != 24 && command.opcode != 7 && command.opcode != 15) {
            if (command.opcode == 5 || command.opcode == 6) {
               executeCommand();
               break;
            }
         } else {
            executeCommand();
         }
         // In mode 5 the command just before the last one is executed and ends the skip.
         if (Util2.commandIndex == length - 2 && sceneMode == 5) {
            executeCommand();
            break;
         }
         if (++step > 10) {
            step = 1;
         }
         Util2.commandIndex++;
      }
      // Leave the index on the last command so the next read stays in range.
      if (Util2.commandIndex >= length - 1) {
         Util2.commandIndex = length - 1;
      }
      skipping = false;
   }

   /**
    * Draws one frame of the scene layer, dialogue box, page arrows and continue arrow. When
    * pageIndex is above 0 it draws the command at pageCommand instead of the current one.
    */
   void drawOverlay() {
      int commandIndex = 0;
      int offset = 0;
      Command command = new Command();
      int count = 0;
      Util2.setDrawMode(1);
      if (pageIndex == 0) {
         commandIndex = Util2.commandIndex;
      } else if (pageIndex > 0) {
         commandIndex = pageCommand;
      }
      command.setAll(0);
      short length;
      if (sceneMode == 0) {
         command.copyFrom(actors[commandIndex]);
         length = currentLevel.length;
      } else {
         command.copyFrom(altCommands[commandIndex]);
         length = mapInfo.length;
      }
      // Mode 3 below progress 90 shows only this overlay and skips the whole scene layer.
      if (sceneMode == 3 && eventState.progress < 90) {
         Util2.drawImageAnchored(overlayImages[1], 50, 18, 17);
      } else if (sceneMode != 7 || eventState.phase >= 3 && eventState.phase != 4) {
         // Backgrounds are drawn only while fadeStep is below 30, the top of the fade range used
         // below.
         if (screenEffect == 0 && fadeStep < 30) {
            Util2.drawImage(backgrounds[0], 0, 0);
            if (currentLevel.stage == 170) {
               Util2.drawImage(effectImages[2], 167, 66);
            }
         } else if (screenEffect == 1 && fadeStep < 30) {
            Util2.drawImage(backgrounds[0], 0, 0);
         }
         // During opcode 9 this block runs only when arg2 and arg3 are both 1, or when arg2 is 0
         // and timeStopState is 1.
         if (sceneMode != 2 && fadeStep < 30
               && (command.opcode != 9 || command.opcode == 9
                     && (command.arg2 == 1 && command.arg3 == 1 || command.arg2 == 0 && timeStopState == 1))) {
            if (showHint) {
               Util2.drawSprite(effectImages[2], 107, 110);
            }
            if (dialogStyle == 0) {
               if (tileGrid[currentLevel.stage][0].id != 2 && tileGrid[currentLevel.stage][0].id != 4
                     && tileGrid[currentLevel.stage][0].id != 5) {
                  if (flashMode == 1 && flashTimer >= 32) {
                     Util2.fillRect(0, 30, 240, 200, 65535);
                  }
               } else if (flashMode == 1 && flashTimer >= 32) {
                  Util2.fillRect(0, 30, 240, 200, 65535);
               }
            }
         }
         if (screenEffect == 4) {
            // Portrait states 3 and 6 show the right half of backgrounds[1] (source x 120), state
            // 2 the left half. Both are drawn 120 px wide at x 60.
            if (portraitState != 3 && portraitState != 6) {
               if (portraitState == 2) {
                  Util2.fillRect(0, 0, 240, 200, 0);
                  Util2.drawRegion(60, 0, backgrounds[1], 0, 0, 120, 200);
               }
            } else {
               Util2.fillRect(0, 0, 240, 200, 0);
               Util2.drawRegion(60, 0, backgrounds[1], 120, 0, 120, 200);
            }
         }
         if (flashMode == 10) {
            Util2.fillRect(0, 30, 240, 200, 0);
         }
         if (transition > 0) {
            if (transition != 8 && transition != 9) {
               if (transition == 10 || transition == 11) {
                  if (portraitState != 3 && portraitState != 6) {
                     if (portraitState == 2) {
                        // The fade amount is 30 - fadeStep, so it shrinks as fadeStep climbs
                        // toward 30; for example fadeStep 10 gives 20.
                        Util2.drawRegionFaded(60, 0, backgrounds[1], 0, 0, 120, 200, 30 - fadeStep);
                     }
                  } else {
                     Util2.drawRegionFaded(60, 0, backgrounds[1], 120, 0, 120, 200, 30 - fadeStep);
                  }
               }
            } else {
               Util2.fadeRect(0, 30, 240, 200, fadeStep);
               if (portraitState != 3 && portraitState != 6) {
                  if (portraitState == 2) {
                     Util2.drawRegionFaded(60, 0, backgrounds[1], 0, 0, 120, 200, 30 - fadeStep);
                  }
               } else {
                  Util2.drawRegionFaded(60, 0, backgrounds[1], 120, 0, 120, 200, 30 - fadeStep);
               }
            }
            if (screenEffect == 0 && (portraitState < 2 || 4 <= portraitState) && 6 != portraitState
                  && backgrounds[1] != null) {
               // Both branches need backgrounds[1] loaded; screenEffect 0 uses effect mode 0, any
               // other value uses 9.
               Util2.drawImageEffect(0, 0, backgrounds[1], 0, 0, fadeStep, 0);
            } else if ((portraitState < 2 || 4 <= portraitState) && 6 != portraitState && backgrounds[1] != null) {
               Util2.drawImageEffect(0, 0, backgrounds[1], 0, 0, fadeStep, 9);
            }
         }
         if (portraitState > 0 && (portraitState == 1 || portraitState == 4) && backImage != null) {
            Util2.drawSprite(backImage, 93, 105);
         }
         if (command.opcode == 9) {
            Util2.graphics.setColor(16711680);
            Graphics graphics = Util2.graphics;
            graphics.drawString("\u65f6\u95f4\u9759\u6b62", 160, 75, 1 | 0x10);
            if (showHint) {
               Util2.drawSprite(effectImages[2], 107, 110);
            }
         } else if (command.opcode == 22) {
            if (command.arg2 == 1) {
               if (effectTimer > 115) {
                  int elapsed = effectTimer - 115;
                  // elapsed + elapsed / 2 uses integer division, so the flash starts at elapsed 20
                  // (20 + 10 = 30), which is effectTimer 135; elapsed 19 gives only 28.
                  if (elapsed + elapsed / 2 >= 30) {
                     Util2.fillRect(0, 30, 240, 200, 65535);
                  }
               }
            } else if (command.arg2 == 2) {
               int frameY;
               // effectTimer % 8 picks one of four frames 256 px apart in backgrounds[1], each
               // shown for two ticks; for example effectTimer 13 gives 5, so frameY is 512.
               if (effectTimer % 8 < 2) {
                  frameY = 0;
               } else if (effectTimer % 8 < 4) {
                  frameY = 256;
               } else if (effectTimer % 8 < 6) {
                  frameY = 512;
               } else {
                  frameY = 768;
               }
               Util2.drawImageEffect(Util2.screenWidth - 120, 0, backgrounds[1], 0, frameY, 0, 0);
               if (effectTimer < 5 || effectTimer > 24) {}
            }
         }
         if (screenEffect == 2) {
            Util2.fillRect(0, 0, 320, 200, 0);
         } else if (screenEffect == 3) {
            Util2.fillRect(0, 0, 320, 200, 65535);
         }
      }
      Util2.drawImage(uiImages[0], 0, 240 - uiImages[0].getHeight());
      if (currentLevel.stage == 153 || currentLevel.stage == 157 || currentLevel.stage == 170
            || currentLevel.stage == 181 || currentLevel.stage == 184 || currentLevel.stage == 204) {
         Util2.drawImage(effectImages[1], 0, 0);
      }
      if (pageIndex > 0) {
         Util2.fadeRect(0, 0, 320, 240, 17);
         Util2.drawSprite(icons[56], 4, 37);
         // The next-page arrow appears only when a later page exists. It shifts by 2 px every two
         // ticks to blink.
         if (pageIndex < pageCount - 1) {
            if (blinkTick % 4 < 2) {
               Util2.drawImageEffect(-1, 260, uiImages[2], 1, 0, 0, 0);
            } else {
               Util2.drawImageEffect(1, 260, uiImages[2], 1, 0, 0, 0);
            }
         }
      }
      if ((sceneMode == 0 || sceneMode == 2 && eventState.phase == 1 || sceneMode == 4 || sceneMode == 5
            || sceneMode == 6 && (choiceState.phase == 0 || choiceState.phase == 2 || choiceState.phase == 3)
            || sceneMode == 3 && eventState.phase == 2 || sceneMode == 8 && choiceState.phase == 1)
            && length > Util2.commandIndex && menuOpen == 0 && command.opcode != 13 && command.opcode != 14 && !busy
            || sceneMode == 7 && eventState.phase == 3 || interruptActive) {
         if (command.opcode != 0 && command.opcode != 1 && !interruptActive || sceneMode == 1) {
            if (command.opcode == 2 || command.opcode == 3) {
               if (command.opcode == 2) {
                  Util2.setColor(0, 160, 0);
               } else if (command.opcode == 3) {
                  Util2.setColor(255, 0, 255);
               }
               if (Util2.lineCount == 1) {
                  Util2.drawText(Util2.lines[Util2.lineIndex], 165, 182, 2);
               } else if (Util2.lineCount == 2) {
                  // The stacked draws read lineIndex - 1 and lineIndex - 2, so lineIndex must be
                  // at least lineCount - 1 here.
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 120, 174, 2);
                  Util2.drawText(Util2.lines[Util2.lineIndex], 165, 190, 2);
               } else if (Util2.lineCount == 3) {
                  Util2.drawText(Util2.lines[Util2.lineIndex - 2], 165, 166, 2);
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 165, 182, 2);
                  Util2.drawText(Util2.lines[Util2.lineIndex], 165, 198, 2);
               }
            }
         } else {
            if (interruptActive) {
               Util2.drawImage(uiImages[1], 0, Util2.screenHeight - 175 - uiImages[1].getHeight() / 2);
               Util2.setColor(0, 0, 0);
               Util2.drawText("\u695a\u5e0c\u57ce", 34, Util2.screenHeight - 165 - uiImages[1].getHeight() / 2, 2);
               // interruptTimer counts drawn frames: at 40 the text is replaced by a fixed
               // message, and at 65 the interrupt ends and its text is cleared.
               interruptTimer++;
               if (interruptTimer == 40) {
                  for (int i = 0; i < 16; i++) {
                     Util2.lines[i] = null;
                  }
                  Util2.charProgress = 0;
                  Util2.lineIndex = 0;
                  Util2.lineCount = 0;
                  showMessage("\u554a\uff0c\u4e0d\u884c~\u5feb\u505c\u4e0b\u6765~\uff01\uff01", 120);
               } else if (interruptTimer == 65) {
                  interruptActive = false;
                  interruptTimer = 0;
                  interruptStage = 0;
                  for (int i = 0; i < 16; i++) {
                     Util2.lines[i] = null;
                  }
                  Util2.charProgress = 0;
                  Util2.lineIndex = 0;
                  Util2.lineCount = 0;
               }
            }
            if (command.opcode == 0) {
               Util2.drawImage(uiImages[1], 0, Util2.screenHeight - 175 + 70 - uiImages[1].getHeight() / 2);
               Util2.setColor(0, 0, 0);
               Util2.drawText(GameData.roleNames[command.arg1], 34,
                     Util2.screenHeight - 170 + 70 - uiImages[1].getHeight() / 2, 2);
            } else if (command.opcode == 1) {
               Util2.setColor(0, 0, 255);
            }
            // two lines per page: the finished previous line, then the one being typed
            if (Util2.lineIndex < 2) {
               if (Util2.lineIndex >= 1) {
                  // The y offset is relative to the start of the current pair; for example
                  // lineIndex 3 puts line 2 at 171 and line 3 one font height lower.
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 65,
                        171 + (Util2.lineIndex - 1) * Util2.graphics.getFont().getHeight(), 1);
               }
               Util2.drawTypingText(Util2.lines[Util2.lineIndex], 65,
                     171 + Util2.lineIndex * Util2.graphics.getFont().getHeight(), 1);
            } else if (Util2.lineIndex < 4) {
               if (Util2.lineIndex >= 3) {
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 65,
                        171 + (Util2.lineIndex - 3) * Util2.graphics.getFont().getHeight(), 1);
               }
               Util2.drawTypingText(Util2.lines[Util2.lineIndex], 65,
                     171 + (Util2.lineIndex - 2) * Util2.graphics.getFont().getHeight(), 1);
            } else if (Util2.lineIndex < 6) {
               if (Util2.lineIndex >= 5) {
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 65,
                        171 + (Util2.lineIndex - 5) * Util2.graphics.getFont().getHeight(), 1);
               }
               Util2.drawTypingText(Util2.lines[Util2.lineIndex], 65,
                     171 + (Util2.lineIndex - 4) * Util2.graphics.getFont().getHeight(), 1);
            } else if (Util2.lineIndex < 8) {
               if (Util2.lineIndex >= 7) {
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 65,
                        171 + (Util2.lineIndex - 7) * Util2.graphics.getFont().getHeight(), 1);
               }
               Util2.drawTypingText(Util2.lines[Util2.lineIndex], 65,
                     171 + (Util2.lineIndex - 6) * Util2.graphics.getFont().getHeight(), 1);
            } else if (Util2.lineIndex < 10) {
               if (Util2.lineIndex >= 9) {
                  Util2.drawText(Util2.lines[Util2.lineIndex - 1], 65,
                        171 + (Util2.lineIndex - 9) * Util2.graphics.getFont().getHeight(), 1);
               }
               Util2.drawTypingText(Util2.lines[Util2.lineIndex], 65,
                     171 + (Util2.lineIndex - 8) * Util2.graphics.getFont().getHeight(), 1);
            }
         }
      }
      // The continue arrow shows under the same scene and menu conditions as the text, and never
      // while busy.
      if (sceneMode != 1 && (sceneMode != 3 || sceneMode == 3 && eventState.phase > 1)
            && (sceneMode != 6 || sceneMode == 6
                  && (choiceState.phase == 0 || choiceState.phase == 2 || choiceState.phase == 3))
            && (sceneMode != 2 || sceneMode == 2 && eventState.phase != 0) && length > Util2.commandIndex
            && menuOpen == 0 && command.opcode != 13 && command.opcode != 14
            && (sceneMode != 3 || sceneMode == 3 && eventState.phase == 2
                  && (eventState.progress < 90 || eventState.progress == 99))
            && (sceneMode != 8 || sceneMode == 8 && choiceState.phase == 1 || sceneMode == 7 && eventState.phase == 3)
            && !busy) {
         if (blinkTick % 4 < 2) {
            Util2.drawImage(uiImages[2], 227, 260);
         } else {
            Util2.drawImage(uiImages[2], 225, 260);
         }
      }
      // blinkTick cycles 0 to 7, giving the blink its two-tick halves through blinkTick % 4.
      if (++blinkTick > 7) {
         blinkTick = 0;
      }
      Util2.setDrawMode(0);
   }
}
