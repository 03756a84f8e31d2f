/*
 * Runs the title screen and its popups on top of one shared GameCanvas. Key handlers change fields
 * of the canvas and of three Choice cursors, and the draw methods read those same fields back each
 * frame to paint menus, popups, dialogs and soft-key labels. A handler switches screens just by
 * writing the static GameCanvas.popupId or dialogId, and the next drawPopup or drawDialog call
 * follows. Starting or resuming play goes through the canvas fade fields (fadePhase, fadeLevel,
 * fadeAction), which updateTransition steps once per call. A particle array is moved by
 * updateAnimation and drawPressKey in opposite vertical directions.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Title-screen menu covering key handling, fades, particles and popup screens, all acting on the
 * shared GameCanvas. The active popup and dialog come from the static GameCanvas.popupId and
 * dialogId.
 */
class GameMenu {
   /**
    * Canvas whose fields nearly every method here reads or writes in place, so a change made by a
    * key handler is what the draw methods and the canvas see on the next frame.
    */
   GameCanvas game;
   int[][] tintFrom = new int[][]{{46, 65, 99, 125, 123}, {0, 15, 51, 81, 110}, {0, 26, 69, 103, 119}, {11, 29, 39, 79, 111}, {95, 99, 201, 82, 101}};
   int[][] tintTo = new int[][]{{102, 91, 63, 61, 77}, {126, 117, 100, 79, 67}, {161, 138, 121, 96, 76}, {215, 187, 173, 136, 121}, {234, 224, 219, 174, 117}};
   /**
    * Screen mode that handleKey dispatches on. 0 routes keys to the title list, 1 waits for a
    * confirm once the press-key blink runs, and 4 hands keys to game.handleSoftKey; any other
    * value drops keys. handleSelection moves it to 1.
    */
   int state;
   /**
    * Set to 0 by updateTransition when the fade passes its peak, and by backToTitle through
    * game.gameMenu.
    */
   int nextState;
   /**
    * Cursor for the seven-entry title list. selected is the entry, state a press counter modulo 4,
    * and timer either the short step animation run by updateAnimation or the 31..34 blink cycle
    * run by drawPressKey. option is the two-way toggle that handleSelection flips.
    */
   Choice mainMenu = new Choice();
   /**
    * One cursor shared by every popup, so its fields mean different things per popup: in 15 and 19
    * option and state form a scrolling window, in 11 and 6 option is a page, and in 20 timer is
    * the yes/no choice. Code that enters a popup resets or sets these fields first, so values left
    * by the previous popup don't carry over.
    */
   Choice subMenu = new Choice();
   /**
    * Cursor for the five-row popup 21. handlePopupKey wraps selected over 0..4 and drawPopup
    * highlights that row.
    */
   Choice popupMenu = new Choice();
   /**
    * Yes/no choice of dialog 1. Left or Right flip it and drawDialog brackets the chosen word.
    * When Fire is pressed while it is true, the game is saved with saveGame(99) before the fade
    * starts.
    */
   boolean confirming;
   /**
    * Column of the 27-pixel strip in popupImages[57] that drawDialog shows. Frame n starts at
    * source x n × 27, so 2 gives 54. No method here changes it.
    */
   short dialogFrame;
   /**
    * Fixed at 50: updateAnimation moves the first 25 and drawPressKey moves all 50.
    */
   Particle[] particles = new Particle[50];
   /**
    * Set to true by updateTransition when the fade-out passes 30; no method here sets it back to
    * false.
    */
   boolean transitioned = false;
   /**
    * Title entries in on-screen order. The length, 7, is the wrap bound for Up and Down in
    * handleMainMenuKey and the row count in drawMenuItems, so adding a label changes both. The
    * Fire actions in handleMainMenuKey are keyed by index, not by text, and must be kept in step
    * with this order.
    */
   String[] menuLabels = new String[]{"新的恋情", "旧的回忆", "更多游戏", "爱情设置", "恋爱指南", "关于爱情", "退出游戏"};

   /**
    * Fills every particle slot up front, because updateAnimation and drawPressKey dereference the
    * slots each frame without checking for null.
    */
   public GameMenu(GameCanvas game) {
      this.game = game;

      for(int i = 0; i < 50; ++i) {
         this.particles[i] = new Particle();
      }

   }

   /**
    * Entry point for title-screen keys. When GameCanvas.checkChecksum9() returns true, every key
    * is dropped. Otherwise the key goes to the handler that state selects.
    */
   void handleKey(int key) {
      if (!GameCanvas.checkChecksum9()) {
         switch(this.state) {
         case 0:
            this.handleMainMenuKey(key);
            break;
         case 1:
            if (key == DisplayConstants.KeyFire) {
               // Confirm is ignored until the timer has entered the 31..34 cycle that drawPressKey
               // keeps it in. Starting from 1, drawPressKey needs 30 frames to get there.
               if (this.mainMenu.timer < 31) {
                  return;
               }

               // Confirm freezes the step timer in updateAnimation and starts a fade from level 2.
               // updateTransition needs 15 calls to pass 30 (2 + 2 × 15 = 32) and 16 more to drop
               // below 2, and at that point it clears paused2 again.
               this.game.paused2 = true;
               this.game.fadePhase = 1;
               this.game.fadeLevel = 2;
            }
            break;
         case 4:
            // In state 4 every key goes unchanged to the canvas soft-key handler.
            this.game.handleSoftKey(key);
            break;
         default:
            break;
         }

      }
   }

   /**
    * Handles the title list. Up and Down wrap over menuLabels and restart the step timer. Fire
    * acts on the selected index: 1 resumes a temporary save if one exists, 2 calls
    * splashScreen.exit, 0 starts a new game, and each other index opens popup index + 1 (3 → 4, 4
    * → 5, 5 → 6, 6 → 7).
    */
   void handleMainMenuKey(int key) {
      switch(key) {
      case DisplayConstants.KeyFire:
         if (this.mainMenu.selected != 1) {
            // While config.timer is 1, Fire on any entry except 1 shows dialog 48 and skips that
            // entry's own action.
            if (this.game.config.timer == 1) {
               System.out.println("test  user  one   2222222222222222222222222");
               this.game.setDialog(48);
            } else if (this.mainMenu.selected == 2) {
               // ExitLock is cleared before exit() is called, so exit() sees it false.
               this.game.splashScreen.ExitLock = false;
               this.game.splashScreen.exit();
            } else if (this.mainMenu.selected == 0) {
               // Starts a new game at level 110. fadeLevel 31 is already past the 30 peak, so the
               // first updateTransition call lifts it to 33 and flips straight into the fade-in.
               // fadeAction 1 is left for the canvas to act on.
               this.game.fadePhase = 1;
               this.game.fadeLevel = 31;
               this.game.fadeAction = 1;
               this.game.currentLevel.eventId = 110;
               this.game.nextLevel = 110;

               int i;
               // Resets both layers of each of the 250 tileGrid rows, so no cell from a previous
               // session survives.
               for(i = 0; i < 250; ++i) {
                  this.game.tileGrid[i][0].reset(-1);
                  this.game.tileGrid[i][1].reset(-1);
               }

               GraphicsUtil.fillShorts(this.game.offsets, -1, 750);
               GraphicsUtil.fillShorts(this.game.cellFlags, -1, 250);
               GraphicsUtil.fillShorts(this.game.marks, -1, 250);

               // Runs after the 750-entry fill of offsets, so only indices 0..249 keep the fill
               // value and 250..749 end at 0. Swapping the two steps would leave the tail at the
               // fill value.
               for(i = 0; i < 500; ++i) {
                  this.game.offsets[250 + i] = 0;
               }

               GraphicsUtil.fillShorts(this.game.flags, 0, 30);
               GraphicsUtil.fillInts(this.game.itemIds, -1, 100);
               GraphicsUtil.fillInts(this.game.loveValues, 0, 5);

               // Every keyCodes slot 0..8 becomes 5, and then slot 3 is raised to 20.
               for(i = 0; i < 9; ++i) {
                  this.game.keyCodes[i] = 5;
               }

               this.game.keyCodes[3] = 20;
               // A film count of 99 or more is kept; anything lower is reset to 10.
               if (this.game.bag.filmCount < 99) {
                  this.game.bag.filmCount = 10;
               }

               this.game.fadeTimer = 0;
            } else {
               // The popup id is the entry index plus one, and subMenu is reset so the new popup
               // starts from its first row.
               this.game.openPopup(1 + this.mainMenu.selected);
               this.subMenu.reset(0);
            }
         } else if (SaveFile.exists("Secret2_temp.sav")) {
            // Same fade start as a new game: 31 is over the peak, so the next updateTransition
            // call goes straight into the fade-in.
            this.game.fadePhase = 1;
            this.game.fadeLevel = 31;
            this.game.fadeAction = 1;
            // Resuming sets nextLevel to 999 and, unlike a new game, resets no level state.
            this.game.nextLevel = 999;
         }

         if (this.mainMenu.selected > 6) {
            this.subMenu.selected = 1;
         }
         break;
      case DisplayConstants.KeyDown:
         // Down steps to the next label and wraps from 6 back to 0; Up, below, mirrors this from 0
         // to 6.
         ++this.mainMenu.selected;
         if (this.mainMenu.selected > this.menuLabels.length - 1) {
            this.mainMenu.selected = 0;
         }

         // state counts presses modulo 4, independently of the label index, which wraps over seven.
         ++this.mainMenu.state;
         if (this.mainMenu.state > 3) {
            this.mainMenu.state = 0;
         }

         // Restarts the short step animation. updateAnimation counts 1 → 2 → 3 → 4 and then parks
         // at 0, so each press replays it for four frames unless paused2 is set.
         this.mainMenu.timer = 1;
         break;
      case DisplayConstants.KeyUp:
         --this.mainMenu.selected;
         if (this.mainMenu.selected < 0) {
            this.mainMenu.selected = this.menuLabels.length - 1;
         }

         --this.mainMenu.state;
         if (this.mainMenu.state < 0) {
            this.mainMenu.state = 3;
         }

         this.mainMenu.timer = 1;
      }

   }

   /**
    * Handles keys for whichever popup GameCanvas.popupId names. Here -1/-2 step a vertical
    * selection, -3/-4 step left or right, -5 confirms and -7 backs out. Plain lists wrap, but the
    * page lists in 11, 15 and 19 clamp at their ends.
    */
   void handlePopupKey(int key) {
      // Filled in only for popup 11, where it holds the last reachable page index rather than a
      // page count.
      int pageCount = 0;
      switch(GameCanvas.popupId) {
      case 1:
         // Until drawPopup has counted subMenu.timer up to 6, one step per frame, every key in
         // popup 1 is ignored.
         if (this.subMenu.timer >= 6) {
            switch(key) {
            case DisplayConstants.KeySoftRight:
               this.game.closePopup();
               break;
            case DisplayConstants.KeyFire:
               // Row 0 starts a new game at level 110 with the same resets as entry 0 of the title
               // list. Any change to that reset sequence has to be repeated in all three copies:
               // there, here, and row 1 below.
               if (this.subMenu.selected == 0) {
                  this.game.fadePhase = 1;
                  this.game.fadeLevel = 31;
                  this.game.fadeAction = 1;
                  this.game.currentLevel.eventId = 110;
                  this.game.nextLevel = 110;

                  int i;
                  for(i = 0; i < 250; ++i) {
                     this.game.tileGrid[i][0].reset(-1);
                     this.game.tileGrid[i][1].reset(-1);
                  }

                  GraphicsUtil.fillShorts(this.game.offsets, -1, 750);
                  GraphicsUtil.fillShorts(this.game.cellFlags, -1, 250);
                  GraphicsUtil.fillShorts(this.game.marks, -1, 250);

                  for(i = 0; i < 500; ++i) {
                     this.game.offsets[250 + i] = 0;
                  }

                  GraphicsUtil.fillShorts(this.game.flags, 0, 30);
                  GraphicsUtil.fillInts(this.game.itemIds, -1, 100);
                  GraphicsUtil.fillInts(this.game.loveValues, 0, 5);

                  for(i = 0; i < 9; ++i) {
                     this.game.keyCodes[i] = 5;
                  }

                  this.game.keyCodes[3] = 20;
                  if (this.game.bag.filmCount < 99) {
                     this.game.bag.filmCount = 10;
                  }

                  this.game.fadeTimer = 0;
               } else if (this.subMenu.selected == 1) {
                  // Row 1 starts at level 185 only when bag.storyProgress is at least 2. Below
                  // that, dialog 20 is shown and nothing is reset.
                  if (this.game.bag.storyProgress >= 2) {
                     this.game.fadePhase = 1;
                     this.game.fadeLevel = 31;
                     this.game.fadeAction = 1;
                     this.game.currentLevel.eventId = 185;
                     this.game.nextLevel = 185;

                     int i;
                     for(i = 0; i < 250; ++i) {
                        this.game.tileGrid[i][0].reset(-1);
                        this.game.tileGrid[i][1].reset(-1);
                     }

                     GraphicsUtil.fillShorts(this.game.offsets, -1, 750);
                     GraphicsUtil.fillShorts(this.game.cellFlags, -1, 250);
                     GraphicsUtil.fillShorts(this.game.marks, -1, 250);

                     for(i = 0; i < 500; ++i) {
                        this.game.offsets[250 + i] = 0;
                     }

                     GraphicsUtil.fillShorts(this.game.flags, 0, 30);
                     GraphicsUtil.fillInts(this.game.itemIds, -1, 100);
                     GraphicsUtil.fillInts(this.game.loveValues, 0, 5);

                     for(i = 0; i < 9; ++i) {
                        this.game.keyCodes[i] = 5;
                     }

                     this.game.keyCodes[3] = 20;
                     if (this.game.bag.filmCount < 99) {
                        this.game.bag.filmCount = 10;
                     }

                     this.game.fadeTimer = 0;
                  } else {
                     this.game.setDialog(20);
                  }
               }
               break;
            case DisplayConstants.KeyDown:
               // Two rows, wrapping 0 ↔ 1 in both directions.
               ++this.subMenu.selected;
               if (this.subMenu.selected > 1) {
                  this.subMenu.selected = 0;
               }
               break;
            case DisplayConstants.KeyUp:
               --this.subMenu.selected;
               if (this.subMenu.selected < 0) {
                  this.subMenu.selected = 1;
               }
            }
         }
         break;
      case 4:
         switch(key) {
         case DisplayConstants.KeySoftRight:
            // Leaving the settings popup always saves config first. Scene 3 then closes the popup
            // and scene 4 returns to popup 21, where it was opened from; in any other scene the
            // popup stays open.
            this.game.saveConfig();
            if (this.game.currentScene == 3) {
               this.game.closePopup();
            } else if (this.game.currentScene == 4) {
               GameCanvas.popupId = 21;
            }
            break;
         case DisplayConstants.KeyRight:
            // timer records the last direction, +1 for Right and -1 for Left; drawPopup does not
            // read it for this popup.
            this.subMenu.timer = 1;
            if (this.subMenu.selected == 1) {
               // config.exp and pageIndex are toggled together, so the saved value and the label
               // drawn by drawPopup stay in step.
               ++this.game.config.exp;
               if (this.game.config.exp > 1) {
                  this.game.config.exp = 0;
               }

               ++this.game.pageIndex;
               if (this.game.pageIndex > 1) {
                  this.game.pageIndex = 0;
               }
            } else if (this.subMenu.selected == 0) {
               // speedIndex wraps over 0..2, and config.bonus is recomputed from it on every step,
               // so the two can't drift apart.
               ++this.game.speedIndex;
               if (this.game.speedIndex > 2) {
                  this.game.speedIndex = 0;
               }

               // Each speed step maps to a frame delay: 0→20, 1→50, 2→80 ms.
               this.game.config.bonus = (short)(this.game.speedIndex * 30 + 20);
            }
            break;
         case DisplayConstants.KeyLeft:
            this.subMenu.timer = -1;
            if (this.subMenu.selected == 1) {
               --this.game.config.exp;
               if (this.game.config.exp < 0) {
                  this.game.config.exp = 1;
               }

               --this.game.pageIndex;
               if (this.game.pageIndex < 0) {
                  this.game.pageIndex = 1;
               }
            } else if (this.subMenu.selected == 0) {
               --this.game.speedIndex;
               if (this.game.speedIndex < 0) {
                  this.game.speedIndex = 2;
               }

               // Left wraps 0 back to 2, which gives bonus 2 × 30 + 20 = 80.
               this.game.config.bonus = (short)(this.game.speedIndex * 30 + 20);
            }
         }
         break;
      case 5:
         // lastIndex 1 gives two rows, matching the two rows drawPopup paints for popup 5.
         int lastIndex = 1;
         switch(key) {
         case DisplayConstants.KeySoftRight:
            // In scene 4, leaving also drops popupImages[48] and infoImages. Row 4 of popup 21
            // loads both when it opens this popup, so each open has a matching release.
            if (this.game.currentScene == 3) {
               this.game.closePopup();
            } else if (this.game.currentScene == 4) {
               GameCanvas.popupId = 21;
               this.game.popupImages[48] = null;
               GraphicsUtil.releaseImages(this.game.infoImages);
            }
            break;
         case DisplayConstants.KeyFire:
            // Fire opens guide popup 11 and keeps subMenu.selected, which popup 11 uses to pick
            // the guide (0 or 1) whose pages it shows.
            GameCanvas.popupId = 11;
            break;
         case DisplayConstants.KeyDown:
            ++this.subMenu.selected;
            if (this.subMenu.selected > lastIndex) {
               this.subMenu.selected = 0;
            }
            break;
         case DisplayConstants.KeyUp:
            --this.subMenu.selected;
            if (this.subMenu.selected < 0) {
               this.subMenu.selected = lastIndex;
            }
         }
         break;
      case 6:
         switch(key) {
         case DisplayConstants.KeySoftRight:
            this.game.closePopup();
            break;
         case DisplayConstants.KeyRight:
            // option picks one of four pages and wraps over 0..3. drawPopup shows it as option + 1
            // over 4.
            ++this.subMenu.option;
            if (this.subMenu.option > 3) {
               this.subMenu.option = 0;
            }
            break;
         case DisplayConstants.KeyLeft:
            --this.subMenu.option;
            if (this.subMenu.option < 0) {
               this.subMenu.option = 3;
            }
         }
         break;
      case 7:
         // Popup 7 hands its keys to splashScreen, and drawPopup hands its drawing there too.
         this.game.splashScreen.DoLogoMenu(key);
         break;
      case 11:
         // pageCount here is the highest option, one less than the total that drawPopup prints.
         // Guide 0 pages 0..9 appear as 1 / 10 through 10 / 10, and guide 1 pages 0..2 as 1 / 3
         // through 3 / 3. Entries with 0 stay on a single page.
         if (this.subMenu.selected == 0) {
            pageCount = 9;
         } else if (this.subMenu.selected == 1) {
            pageCount = 2;
         } else if (this.subMenu.selected == 2) {
            pageCount = 0;
         } else if (this.subMenu.selected == 3) {
            pageCount = 0;
         } else if (this.subMenu.selected == 4) {
            pageCount = 0;
         }

         switch(key) {
         case DisplayConstants.KeySoftRight:
            // Soft-right returns to popup 5 with page and arrow state cleared, so the next guide
            // opens on its first page.
            GameCanvas.popupId = 5;
            this.subMenu.option = 0;
            this.subMenu.timer = 0;
            if (this.subMenu.selected == 2) {
               this.game.bgImages[3] = null;
            }
            break;
         case DisplayConstants.KeyRight:
            ++this.subMenu.option;
            // Right clamps at the last page instead of wrapping. timer 1 makes drawPopup push the
            // right arrow out for two frames.
            if (this.subMenu.option > pageCount) {
               this.subMenu.option = pageCount;
            }

            this.subMenu.timer = 1;
            break;
         case DisplayConstants.KeyLeft:
            // Left clamps at page 0. timer -1 then nudges the left arrow for two frames.
            --this.subMenu.option;
            if (this.subMenu.option < 0) {
               this.subMenu.option = 0;
            }

            this.subMenu.timer = -1;
         }
         break;
      case 15:
         switch(key) {
         case DisplayConstants.KeySoftRight:
            // Soft-right releases the image of the active list (popupImages[32] for row 0, [34]
            // otherwise) and rewinds the window to the top; popupId stays 15.
            if (this.subMenu.selected == 0) {
               this.game.popupImages[32] = null;
            } else {
               this.game.popupImages[34] = null;
            }

            this.subMenu.option = 0;
            this.subMenu.state = 0;
            this.subMenu.timer = 0;
            break;
         case DisplayConstants.KeyFire:
            // Fire opens confirm popup 20 for item option + state. Setting timer to 1 makes Fire
            // there default to going back without buying.
            GameCanvas.popupId = 20;
            this.subMenu.timer = 1;
            break;
         case DisplayConstants.KeyDown:
            if (this.subMenu.option == 5 && this.subMenu.state == 1) {
            }

            // option is the row within a six-row window (0..5), and state scrolls that window by
            // one, up to 1. Together they address items 0..6.
            ++this.subMenu.option;
            if (this.subMenu.option > 5) {
               this.subMenu.option = 5;
               if (this.subMenu.state < 1) {
                  ++this.subMenu.state;
               }
            }
            break;
         case DisplayConstants.KeyUp:
            if (this.subMenu.option == 0 && this.subMenu.state == 0) {
            }

            // Up moves the row toward 0. Once the row is pinned at 0, each further press scrolls
            // the window back until state is 0.
            --this.subMenu.option;
            if (this.subMenu.option < 0) {
               this.subMenu.option = 0;
               if (this.subMenu.state > 0) {
                  --this.subMenu.state;
               }
            }
         }
         break;
      case 19:
         switch(key) {
         case DisplayConstants.KeySoftRight:
            // Soft-right releases popupImages[35] and resets the column, the window start and the
            // arrow timer.
            this.game.popupImages[35] = null;
            this.subMenu.option = 0;
            this.subMenu.state = 0;
            this.subMenu.timer = 0;
            break;
         case DisplayConstants.KeyFire:
            if (this.game.bag.caseFlags[this.subMenu.option + this.subMenu.state] > -1) {
            }
            break;
         case DisplayConstants.KeyRight:
            // option is the column in a three-wide window (0..2) and state is the window start, so
            // the item index is option + state.
            ++this.subMenu.option;
            if (this.subMenu.option > 2) {
               this.subMenu.option = 2;
               // Scrolling forward needs the slot just past the window to be filled. With option
               // pinned at 2 and state capped below 17, the highest slot read is 2 + 16 + 1 = 19,
               // so bag.caseFlags needs at least 20 entries.
               if (this.subMenu.state < 17 && this.game.bag.caseFlags[this.subMenu.option + this.subMenu.state + 1] > -1) {
                  ++this.subMenu.state;
               }
            }

            this.subMenu.timer = 1;
            break;
         case DisplayConstants.KeyLeft:
            // Left clamps option at 0 and then scrolls back one step per press until state is 0.
            // timer -1 drives the left-arrow nudge.
            --this.subMenu.option;
            if (this.subMenu.option < 0) {
               this.subMenu.option = 0;
               if (this.subMenu.state > 0) {
                  --this.subMenu.state;
               }
            }

            this.subMenu.timer = -1;
         }
         break;
      case 20:
         switch(key) {
         case DisplayConstants.KeySoftRight:
            // Soft-right backs out to list 15 without buying.
            GameCanvas.popupId = 15;
            break;
         case DisplayConstants.KeyFire:
            // timer is the highlighted choice here: 0 tries the purchase and 1 returns to the
            // list. Entering from popup 15 sets it to 1.
            if (this.subMenu.timer == 0) {
               if (this.subMenu.selected == 0) {
                  // items already owned cannot be bought again
                  if (this.subMenu.option + this.subMenu.state == 0 && this.game.bag.ownedShopItems[0] == 1
                        || this.subMenu.option + this.subMenu.state == 4 && this.game.bag.ownedShopItems[1] == 1
                        || this.subMenu.option + this.subMenu.state == 5 && this.game.bag.ownedShopItems[2] == 1
                        || this.subMenu.option + this.subMenu.state == 6 && this.game.bag.ownedShopItems[3] == 1) {
                     return;
                  }

                  // Item 0 needs bag.caseFlags[17] to be -1, and items 1..6 need caseFlags[19] to
                  // be -1. Otherwise Fire does nothing and popup 20 stays open.
                  if (this.subMenu.option + this.subMenu.state == 0 && this.game.bag.caseFlags[17] == -1
                        || this.subMenu.option + this.subMenu.state > 0 && this.game.bag.caseFlags[19] == -1) {
                     int item = this.subMenu.option + this.subMenu.state;
                     // With enough gold the price is deducted and the quest for that item index is
                     // added; with too little gold nothing changes. For example, gold 120 and
                     // price 100 leave 20.
                     if (this.game.bag.gold >= this.game.shopItems[item].price) {
                        this.game.bossHp = 0;
                        this.game.addQuest(this.subMenu.option + this.subMenu.state);
                        GameCanvas.popupId = 15;
                        this.game.bag.gold -= this.game.shopItems[item].price;
                     }
                  }
               } else {
                  GameCanvas.popupId = 15;
               }
            } else if (this.subMenu.timer == 1) {
               GameCanvas.popupId = 15;
            }
            break;
         case DisplayConstants.KeyRight:
            // Left and Right both flip timer between 0 and 1, because there are only two choices.
            this.subMenu.timer = this.subMenu.timer == 0 ? 1 : 0;
            break;
         case DisplayConstants.KeyLeft:
            this.subMenu.timer = this.subMenu.timer == 0 ? 1 : 0;
         }
         break;
      case 21:
         switch(key) {
         case DisplayConstants.KeySoftRight:
            this.game.closePopup();
            break;
         case DisplayConstants.KeyFire:
            // Five actions by row. 0 saves with saveGame(99) and then shows dialog 13. 1 resumes
            // the temporary save if it exists. 2 opens dialog 1. 3 opens settings popup 4. 4 opens
            // popup 5.
            if (this.popupMenu.selected == 0) {
               this.game.saveGame(99);
               this.game.setDialog(13);
            } else if (this.popupMenu.selected == 1) {
               if (SaveFile.exists("Secret2_temp.sav")) {
                  this.game.fadePhase = 1;
                  this.game.fadeLevel = 31;
                  this.game.fadeAction = 1;
                  this.game.nextLevel = 999;
               }
            } else if (this.popupMenu.selected == 2) {
               this.game.setDialog(1);
            } else if (this.popupMenu.selected == 3) {
               GameCanvas.popupId = 4;
               this.subMenu.reset(0);
            } else if (this.popupMenu.selected == 4) {
               GameCanvas.popupId = 5;
               // Loads the images that popup 5 draws with. Soft-right in popup 5, in scene 4,
               // releases them again.
               this.game.popupImages[48] = GraphicsUtil.loadFrame("popup.res", 48);
               GraphicsUtil.loadImages("info.res", this.game.infoImages);
               this.subMenu.reset(0);
            }
            break;
         case DisplayConstants.KeyDown:
            ++this.popupMenu.selected;
            // Wraps over the five rows 0..4 that drawPopup paints.
            if (this.popupMenu.selected > 4) {
               this.popupMenu.selected = 0;
            }
            break;
         case DisplayConstants.KeyUp:
            --this.popupMenu.selected;
            if (this.popupMenu.selected < 0) {
               this.popupMenu.selected = 4;
            }
         }
      break;
      }
   }

   /**
    * Keys for the dialog named by GameCanvas.dialogId.
    */
   void handleConfirmKey(int key) {
      switch(GameCanvas.dialogId) {
      case 1:
         if (key == DisplayConstants.KeyFire) {
            // Fire on dialog 1 starts a fade with action 9 from level 31, which updateTransition
            // flips on its first call. When confirming is true, the save runs first, in the same
            // call.
            this.game.fadePhase = 1;
            this.game.fadeLevel = 31;
            this.game.fadeAction = 9;
            if (this.confirming) {
               this.game.saveGame(99);
            }
         } else if (key == DisplayConstants.KeySoftRight) {
            // Soft-right closes the dialog without saving or fading.
            this.game.setDialog(0);
         } else if (key == DisplayConstants.KeyLeft || key == DisplayConstants.KeyRight) {
            this.confirming = !this.confirming;
         }
      // Case 1 runs into default, which only breaks, so dialog 1 never reaches the close-on-Fire
      // code below.
      default:
         break;
      case 13:
      case 20:
      case 21:
      case 28:
         // These information dialogs close on Fire or soft-right through setDialog(0); any other
         // key leaves them open.
         if (key == DisplayConstants.KeyFire || key == DisplayConstants.KeySoftRight) {
            if (GameCanvas.dialogId == 13 && this.game.entryListKind == 0 && GameCanvas.popupId == 0) {
            }

            if (GameCanvas.dialogId == 28) {
            }

            this.game.setDialog(0);
         }
      }

   }

   /**
    * Handles confirm choices keyed by mainMenu.selected. For entry 0, Left or Right toggles option
    * between 0 and 1, and Fire with option 1 moves to scene 3 and state 1. For entry 1, Fire first
    * arms the toggle by setting timer to 1, and then Left or Right flip option. Entry 9 goes to
    * scene 3 on any key.
    */
   void handleSelection(int key) {
      if (this.mainMenu.selected == 0) {
         if (key != DisplayConstants.KeyLeft && key != DisplayConstants.KeyRight) {
            if (key == DisplayConstants.KeyFire && this.mainMenu.option != 0) {
               game.nextScene = 3;
               this.state = 1;
            }
         } else if (this.mainMenu.option == 0) {
            this.mainMenu.option = 1;
         } else {
            this.mainMenu.option = 0;
         }
      } else if (this.mainMenu.selected == 1) {
         // The toggle works only while timer is exactly 1. updateAnimation counts any positive
         // timer upward, so between calls the timer can move past 1.
         if (this.mainMenu.timer == 0 && key == DisplayConstants.KeyFire) {
            this.mainMenu.timer = 1;
         } else if (this.mainMenu.timer == 1 && (key == DisplayConstants.KeyLeft || key == DisplayConstants.KeyRight)) {
            if (this.mainMenu.option == 0) {
               this.mainMenu.option = 1;
            } else {
               this.mainMenu.option = 0;
            }
         }
      } else if (this.mainMenu.selected == 9) {
         game.nextScene = 3;
         this.state = 1;
      }

   }

   /**
    * Advances the step timer and only the first 25 particles; drawPressKey moves all 50.
    */
   void updateAnimation() {
      // The step timer runs only while it is positive and the game is not paused. From 1 it
      // reaches 0 after four calls: 2, 3, 4, then 5 wraps to 0.
      if (this.mainMenu.timer > 0) {
         if (!this.game.paused2) {
            ++this.mainMenu.timer;
            if (this.mainMenu.timer > 4) {
               this.mainMenu.timer = 0;
            }
         }
      }

      // y is each particle's swing centre and startY its swinging position. Both drift up by
      // speedX, so the swing stays centred while the particle rises.
      for(int i = 0; i < 25; ++i) {
         this.particles[i].y -= this.particles[i].speedX;
         this.particles[i].startY -= this.particles[i].speedX;
         // speedY works as an age counter: it grows by acceleration every frame, and the particle
         // respawns once it reaches 100. Starting at -20 with acceleration 3, that takes 40 frames
         // (-20 + 3 × 40 = 100).
         this.particles[i].speedY += this.particles[i].acceleration;
         // A particle also respawns when its centre is at -10 or less and its swinging position is
         // at 0 or less.
         if (this.particles[i].y <= -10 && this.particles[i].startY <= 0 || this.particles[i].speedY >= 100) {
            this.particles[i].y = (short)(GraphicsUtil.nextRandom(240) + 10);
            this.particles[i].speedY = (short)(GraphicsUtil.nextRandom(30) - 30);
            this.particles[i].phase = (short)GraphicsUtil.nextRandom(2);
            this.particles[i].speed = (short)GraphicsUtil.nextRandom(3);
            this.particles[i].acceleration = (short)(GraphicsUtil.nextRandom(3) + 1);
            // maxDistance scales the swing with speed: speed 2 and a roll of 3 give 2 × (3 + 2) =
            // 10. The swing then restarts from the centre.
            this.particles[i].maxDistance = (short)(this.particles[i].speed * (GraphicsUtil.nextRandom(7) + 2));
            this.particles[i].startY = this.particles[i].y;
         } else if (this.particles[i].phase == 0) {
            this.particles[i].startY += this.particles[i].speed;
            if (this.particles[i].y + this.particles[i].maxDistance <= this.particles[i].startY) {
               this.particles[i].phase = 1;
            }
         } else if (this.particles[i].phase == 1) {
            this.particles[i].startY -= this.particles[i].speed;
            if (this.particles[i].y - this.particles[i].maxDistance >= this.particles[i].startY) {
               this.particles[i].phase = 0;
            }
         }
      }

   }

   void onEvent(int e) {
   }

   /**
    * Drives the fade. With fadePhase 1, fadeLevel rises by 2 per call until it passes 30; then the
    * scene switches and fadePhase 2 lowers it until it is below 2. With fadePhase 0, the current
    * level is drawn unchanged.
    */
   void updateTransition() {
      // The screen is faded at the level from before this call's step, so the level drawn trails
      // the stored level by 2.
      GraphicsUtil.fadeScreen(this.game.fadeLevel);
      if (this.game.fadePhase == 1) {
         this.game.fadeLevel += 2;
         // Passing 30 is the turning point: the menu is rebuilt for scene 3 with the cursor at the
         // top and the step timer running, before the fade-in begins.
         if (this.game.fadeLevel > 30) {
            this.game.fadePhase = 2;
            this.game.nextScene = 3;
            this.nextState = 0;
            this.transitioned = true;
            this.mainMenu.reset(0);
            this.mainMenu.timer = 1;
            // state holds 5 during the fade-in and returns to 0 once it finishes.
            this.mainMenu.state = 5;
         }
      } else if (this.game.fadePhase == 2) {
         // The fade-in counts down by 2. From 33 it takes 16 calls (33 - 2 × 16 = 1) to drop below
         // 2, and then paused2 is cleared so updateAnimation's step timer runs again.
         this.game.fadeLevel -= 2;
         if (this.game.fadeLevel < 2) {
            this.mainMenu.state = 0;
            this.game.fadePhase = 0;
            this.game.paused2 = false;
         }
      }

   }

   /**
    * Draws an intro by tickCount over a full-screen fill. A logo from iconsA[0] is revealed over
    * ticks 0..3 and stays until tick 23. A strip from iconsA[1] plays nine 68 × 72 frames over
    * ticks 5..13 and holds its last frame until tick 23. From tick 24 on, only the fill is drawn.
    */
   void drawHeroPanel() {
      int offX = 0;
      int offY = 0;
      GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, '\uffff');
      if (this.game.tickCount > 4 && this.game.tickCount < 24) {
         if (this.game.tickCount < 14) {
            // The frame is picked by (tickCount - 5) × 68, so tick 9 shows source x 272.
            GraphicsUtil.drawImageRegion(this.game.iconsA[1], 132 - offX, 110 - offY + 10, (this.game.tickCount - 5) * 68, 0, 68, 72);
         } else {
            // 544 = 8 × 68 is the frame that tick 13 shows, held for ticks 14..23.
            GraphicsUtil.drawImageRegion(this.game.iconsA[1], 132 - offX, 110 - offY + 10, 544, 0, 68, 72);
         }
      }

      if (this.game.tickCount < 4) {
         // The logo is revealed from its lower rows upward. At tick 2, the 8 rows starting at
         // source y 9 are drawn at screen y 156, and each tick adds 4 rows.
         GraphicsUtil.drawImageRegion(this.game.iconsA[0], 44 - offX, 154 - this.game.tickCount * 4 - offY + 10, 0, 17 - this.game.tickCount * 4, 134, this.game.tickCount * 4);
      } else if (this.game.tickCount < 24) {
         GraphicsUtil.drawImage(this.game.iconsA[0], 44 - offX, 137 - offY + 10);
      }

   }

   /**
    * Paints each title label on its own row, centred 40 pixels right of the screen centre. Row i
    * sits at y 20 + i × (font height + 5), so with a 16-pixel font row 3 is at y 83.
    */
   void drawMenuItems() {
      GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, '\ufffb');

      for(int i = 0; i < this.menuLabels.length; ++i) {
         // Label 2 has its own colour pair, green when selected and red otherwise. The other
         // labels use orange for the selection and black otherwise.
         if (i == 2) {
            if (i == this.mainMenu.selected) {
               GraphicsUtil.setColor(0, 255, 0);
            } else {
               GraphicsUtil.setColor(255, 0, 0);
            }
         } else if (i == this.mainMenu.selected) {
            GraphicsUtil.setColor(196, 96, 15);
         } else {
            GraphicsUtil.setColor(0, 0, 0);
         }

         String label = this.menuLabels[i];
         int x = GraphicsUtil.centerX + 40;
         int y = 20 + i * (GraphicsUtil.graphics.getFont().getHeight() + 5);
         GraphicsUtil.drawTextAdvance(label, x, y, Graphics.HCENTER | Graphics.TOP);
      }

   }

   /**
    * Runs the press-key screen each frame. It advances menuIndex over 0..11 and moves all 50
    * particles down by speedX, opposite to updateAnimation. It draws frameImages[0] near the top
    * and blinks frameImages[1] near the bottom using mainMenu.timer.
    */
   void drawPressKey() {
      ++this.game.menuIndex;
      if (this.game.menuIndex > 11) {
         this.game.menuIndex = 0;
      }

      for(int i = 0; i < 50; ++i) {
         this.particles[i].y += this.particles[i].speedX;
         this.particles[i].startY += this.particles[i].speedX;
         this.particles[i].speedY += this.particles[i].acceleration;
         // Same respawn rule as updateAnimation, but with an age limit of 320 instead of 100. New
         // particles start 40 pixels higher (nextRandom(240) - 30 instead of + 10).
         if (this.particles[i].y <= -10 && this.particles[i].startY <= 0 || this.particles[i].speedY >= 320) {
            this.particles[i].y = (short)(GraphicsUtil.nextRandom(240) - 30);
            this.particles[i].speedY = (short)(GraphicsUtil.nextRandom(30) - 30);
            this.particles[i].phase = (short)GraphicsUtil.nextRandom(2);
            this.particles[i].speed = (short)GraphicsUtil.nextRandom(3);
            this.particles[i].acceleration = (short)(GraphicsUtil.nextRandom(3) + 1);
            this.particles[i].maxDistance = (short)(this.particles[i].speed * (GraphicsUtil.nextRandom(7) + 2));
            this.particles[i].startY = this.particles[i].y;
         } else if (this.particles[i].phase == 0) {
            this.particles[i].startY += this.particles[i].speed;
            if (this.particles[i].y + this.particles[i].maxDistance <= this.particles[i].startY) {
               this.particles[i].phase = 1;
            }
         } else if (this.particles[i].phase == 1) {
            this.particles[i].startY -= this.particles[i].speed;
            if (this.particles[i].y - this.particles[i].maxDistance >= this.particles[i].startY) {
               this.particles[i].phase = 0;
            }
         }
      }

      this.onEvent(50);
      GraphicsUtil.graphics.drawImage(this.game.frameImages[0], 160, 20, Graphics.HCENTER | Graphics.TOP);
      // frameImages[1] shows on timer 31 and 32 and hides on 33 and 34, so it is visible two
      // frames out of every four.
      if (this.mainMenu.timer == 31 || this.mainMenu.timer == 32) {
         GraphicsUtil.graphics.drawImage(this.game.frameImages[1], 160, 230, Graphics.HCENTER | Graphics.BOTTOM);
      }

      // From any lower start the timer climbs by one per call; 35 wraps to 31.
      ++this.mainMenu.timer;
      if (this.mainMenu.timer > 34) {
         this.mainMenu.timer = 31;
      }

   }

   /**
    * Draws the popup named by GameCanvas.popupId. Coordinates are shifted by offsetX -40 and
    * offsetY 55, so 61 - offsetX lands at x 101 and 95 - offsetY at y 40. Popups 3 and 7 skip the
    * dimmed backdrop, and splashScreen draws 7.
    */
   void drawPopup() {
      int pageCount = 0;
      int offsetX = -40;
      int offsetY = 55;
      if (GameCanvas.popupId != 3) {
         if (GameCanvas.popupId != 7) {
            GraphicsUtil.fillRectAlpha(0, 0, 320, 240, 0, 17);
            GraphicsUtil.fillRectWithColor(0, 0, 320, 240, 2047);
         }
      }

      System.out.println("pMC.g_nPopup========================" + GameCanvas.popupId);
      switch(GameCanvas.popupId) {
      case 1:
         // Counts up to 6, one per frame; handlePopupKey ignores keys until then.
         if (this.subMenu.timer < 6) {
            if (this.subMenu.timer < 3) {
            }

            ++this.subMenu.timer;
         } else if (this.subMenu.selected == 0) {
         }
         break;
      case 4:
         // The bar pair for the selected row moves 25 pixels per row and sits at y 40 and 68 for
         // row 0.
         GraphicsUtil.drawImageRaw(this.game.popupImages[15], 61 - offsetX, 95 + this.subMenu.selected * 25 - offsetY);
         GraphicsUtil.drawImageRaw(this.game.popupImages[15], 61 - offsetX, 123 + this.subMenu.selected * 25 - offsetY);
         GraphicsUtil.fillRectAlpha(0, 0, 320, 240, 0, 17);
         // Row 0 (y 45) shows the speed setting and row 1 (y 70) the pageIndex setting. This
         // matches handlePopupKey, where selected 0 changes speedIndex and 1 changes pageIndex.
         GraphicsUtil.drawText(this.game.speedLabels[1], 90 - offsetX, 100 - offsetY, 2);
         GraphicsUtil.drawText(this.game.speedLabels[0], 90 - offsetX, 125 - offsetY, 2);
         if (this.subMenu.selected == 1) {
            // speedLabels needs at least seven entries: 2..3 for pageIndex and 4..6 for
            // speedIndex.
            GraphicsUtil.drawText(this.game.speedLabels[2 + this.game.pageIndex], 146 - offsetX, 125 - offsetY, 2);
         } else {
            GraphicsUtil.drawText(this.game.speedLabels[2 + this.game.pageIndex], 146 - offsetX, 125 - offsetY, 2);
         }

         if (this.subMenu.selected == 0) {
            GraphicsUtil.drawText(this.game.speedLabels[4 + this.game.speedIndex], 146 - offsetX, 100 - offsetY, 2);
         } else {
            GraphicsUtil.drawText(this.game.speedLabels[4 + this.game.speedIndex], 146 - offsetX, 100 - offsetY, 2);
         }
         break;
      case 5:
         int itemCount = 2;

         for(int i = 0; i < itemCount; ++i) {
            // The highlighted row draws the bar pair and its label slice at x 112. Plain rows draw
            // at x 118, two pixels lower.
            if (this.subMenu.selected == i) {
               // The highlighted row uses 20-pixel slices of infoImages[1]; the other rows use
               // 18-pixel slices of infoImages[0].
               GraphicsUtil.drawImageRaw(this.game.popupImages[15], 61 - offsetX, 95 + i * 25 - offsetY);
               GraphicsUtil.drawImageRaw(this.game.popupImages[15], 61 - offsetX, 123 + i * 25 - offsetY);
               GraphicsUtil.drawImageRegionAt(72 - offsetX, 100 + i * 25 - offsetY, this.game.infoImages[1], 0, 20 * i, 90, 20);
            } else {
               GraphicsUtil.drawImageRegionAt(78 - offsetX, 102 + i * 25 - offsetY, this.game.infoImages[0], 0, 18 * i, 77, 18);
            }
         }
         break;
      case 6:
         GraphicsUtil.fillRectAlpha(0, 0, 320, 240, 0, 17);
         // Four fixed pages, matching the 0..3 wrap of subMenu.option in handlePopupKey. The
         // indicator reads option + 1 over 4 at y 161.
         int pages = 4;
         if (pages > 0) {
            GraphicsUtil.drawText(new StringBuffer().append(this.subMenu.option + 1).append(" / ").append(pages).toString(), GraphicsUtil.centerX, 216 - offsetY, 2);
            // Arrow nudge. A negative timer draws the left arrow at x 125 instead of 127 and
            // counts -1, -2 before returning to 0. A positive timer draws the right arrow at x 190
            // instead of 188 and counts 1, 2 before returning to 0, so each press shows a
            // two-frame nudge on the side pressed.
            if (this.subMenu.timer < 0) {
               GraphicsUtil.drawImageRaw(this.game.popupImages[48], 90 - offsetX - 5, 218 - offsetY);
               GraphicsUtil.drawImageSource(143 - offsetX + 5, 218 - offsetY, this.game.popupImages[48], 1, 0, 0, 0);
               --this.subMenu.timer;
               if (this.subMenu.timer < -2) {
                  this.subMenu.timer = 0;
               }
            } else if (this.subMenu.timer > 0) {
               GraphicsUtil.drawImageRaw(this.game.popupImages[48], 92 - offsetX - 5, 218 - offsetY);
               GraphicsUtil.drawImageSource(145 - offsetX + 5, 218 - offsetY, this.game.popupImages[48], 1, 0, 0, 0);
               ++this.subMenu.timer;
               if (this.subMenu.timer > 2) {
                  this.subMenu.timer = 0;
               }
            } else {
               GraphicsUtil.drawImageRaw(this.game.popupImages[48], 92 - offsetX - 5, 218 - offsetY);
               GraphicsUtil.drawImageSource(143 - offsetX + 5, 218 - offsetY, this.game.popupImages[48], 1, 0, 0, 0);
            }
         }

         if (this.subMenu.selected < 2) {
         }

         GraphicsUtil.setColor(0, 0, 0);
         // Each option value picks one fixed page of text lines, 20 pixels apart from y 15 at x
         // 96.
         if (this.subMenu.option == 0) {
            GraphicsUtil.setColor(0, 0, 0);
            GraphicsUtil.drawText("开发商：", 56 - offsetX, 70 - offsetY, 1);
            GraphicsUtil.drawText("示例互动娱乐", 56 - offsetX, 90 - offsetY, 1);
            GraphicsUtil.drawText("集团。", 56 - offsetX, 110 - offsetY, 1);
            GraphicsUtil.drawText("网址：", 56 - offsetX, 130 - offsetY, 1);
            GraphicsUtil.drawText("www.gamestudio.example", 56 - offsetX, 150 - offsetY, 1);
            GraphicsUtil.drawText("客服邮箱：", 56 - offsetX, 170 - offsetY, 1);
            GraphicsUtil.drawText("support@gamestudio.example", 56 - offsetX, 190 - offsetY, 1);
            GraphicsUtil.drawText("", 56 - offsetX, 210 - offsetY, 1);
         } else if (this.subMenu.option == 1) {
            GraphicsUtil.setColor(0, 0, 0);
            GraphicsUtil.drawText("客服电话：", 56 - offsetX, 70 - offsetY, 1);
            GraphicsUtil.drawText("000-55550100", 56 - offsetX, 90 - offsetY, 1);
            GraphicsUtil.drawText("-000", 56 - offsetX, 110 - offsetY, 1);
            GraphicsUtil.drawText("示例互动娱乐", 56 - offsetX, 130 - offsetY, 1);
            GraphicsUtil.drawText("集团为时", 56 - offsetX, 150 - offsetY, 1);
            GraphicsUtil.drawText("光樱花册2-泪", 56 - offsetX, 170 - offsetY, 1);
            GraphicsUtil.drawText("之背影游戏的", 56 - offsetX, 190 - offsetY, 1);
            GraphicsUtil.drawText("", 56 - offsetX, 195 - offsetY, 1);
         } else if (this.subMenu.option == 2) {
            GraphicsUtil.setColor(0, 0, 0);
            GraphicsUtil.drawText("软件著作权人", 56 - offsetX, 70 - offsetY, 1);
            GraphicsUtil.drawText("示例互动娱乐", 56 - offsetX, 90 - offsetY, 1);
            GraphicsUtil.drawText("集团在中", 56 - offsetX, 110 - offsetY, 1);
            GraphicsUtil.drawText("国大陆从事本", 56 - offsetX, 130 - offsetY, 1);
            GraphicsUtil.drawText("游戏的商业运", 56 - offsetX, 150 - offsetY, 1);
            GraphicsUtil.drawText("营。示例互动", 56 - offsetX, 170 - offsetY, 1);
            GraphicsUtil.drawText("娱乐集团", 56 - offsetX, 190 - offsetY, 1);
            GraphicsUtil.drawText("", 56 - offsetX, 195 - offsetY, 1);
         } else if (this.subMenu.option == 3) {
            GraphicsUtil.setColor(0, 0, 0);
            GraphicsUtil.drawText("同时负责处理", 56 - offsetX, 70 - offsetY, 1);
            GraphicsUtil.drawText("本游戏运营的", 56 - offsetX, 90 - offsetY, 1);
            GraphicsUtil.drawText("相关客户服务", 56 - offsetX, 110 - offsetY, 1);
            GraphicsUtil.drawText("及技术支持。", 56 - offsetX, 130 - offsetY, 1);
            GraphicsUtil.drawText("", 56 - offsetX, 150 - offsetY, 1);
            GraphicsUtil.drawText("", 56 - offsetX, 170 - offsetY, 1);
            GraphicsUtil.drawText("", 56 - offsetX, 190 - offsetY, 1);
         }
         break;
      case 7:
         this.game.splashScreen.DrawLogoMenu(GraphicsUtil.graphics);
         break;
      case 11:
         // pageCount here is the total printed in the indicator. For guides 0 and 1 it is one more
         // than the last page index that handlePopupKey allows.
         if (this.subMenu.selected == 0) {
            pageCount = 10;
         } else if (this.subMenu.selected == 1) {
            pageCount = 3;
         } else if (this.subMenu.selected == 2) {
            pageCount = 0;
         } else if (this.subMenu.selected == 3) {
            pageCount = 2;
         } else if (this.subMenu.selected == 4) {
            pageCount = 0;
         }

         // The indicator and arrows appear only when pageCount is above 0.
         if (pageCount > 0) {
            GraphicsUtil.fillRectAlpha(0, 0, 320, 240, 0, 17);
            GraphicsUtil.drawText(new StringBuffer().append(this.subMenu.option + 1).append(" / ").append(pageCount).toString(), GraphicsUtil.centerX, 216 - offsetY, 2);
            if (this.subMenu.timer < 0) {
               GraphicsUtil.drawImageRaw(this.game.popupImages[48], 90 - offsetX - 5, 218 - offsetY);
               GraphicsUtil.drawImageSource(143 - offsetX + 5, 218 - offsetY, this.game.popupImages[48], 1, 0, 0, 0);
               --this.subMenu.timer;
               if (this.subMenu.timer < -2) {
                  this.subMenu.timer = 0;
               }
            } else if (this.subMenu.timer > 0) {
               GraphicsUtil.drawImageRaw(this.game.popupImages[48], 92 - offsetX - 5, 218 - offsetY);
               GraphicsUtil.drawImageSource(145 - offsetX + 5, 218 - offsetY, this.game.popupImages[48], 1, 0, 0, 0);
               ++this.subMenu.timer;
               if (this.subMenu.timer > 2) {
                  this.subMenu.timer = 0;
               }
            } else {
               GraphicsUtil.drawImageRaw(this.game.popupImages[48], 92 - offsetX - 5, 218 - offsetY);
               GraphicsUtil.drawImageSource(143 - offsetX + 5, 218 - offsetY, this.game.popupImages[48], 1, 0, 0, 0);
            }
         }

         if (this.subMenu.selected < 2 || this.subMenu.selected == 2 || this.subMenu.selected == 3) {
         }

         GraphicsUtil.setColor(0, 0, 0);
         // Guide pages draw at x 96 - 45 = 51, and each row folds an extra correction into its y.
         // Page 0's heading, for example, lands at 104 - 55 - 25 - 8 = 16.
         if (this.subMenu.selected == 0) {
            if (this.subMenu.option == 0) {
               GraphicsUtil.setColor(0, 0, 255);
               GraphicsUtil.drawText("1. \u6e38\u620f\u4ecb\u7ecd", 56 - offsetX - 45, 104 - offsetY - 25 - 8, 1);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 117 - offsetY - 20, 1);
               GraphicsUtil.drawText("-\u65f6\u5149\u6a31\u82b1\u518c2-\u6cea\u4e4b\u80cc\u5f71", 56 - offsetX - 45, 130 - offsetY - 15, 1);
               GraphicsUtil.drawText("\u662f\u4e00\u6b3e\u7f8e\u5c11\u5973\u604b\u7231\u6e38\u620f\uff0c", 56 - offsetX - 45, 143 - offsetY - 10, 1);
               GraphicsUtil.drawText("\u4ee5\u6821\u56ed\u604b\u7231\u4e3a\u9898\u6750\u52a0\u5165\u4e86", 56 - offsetX - 45, 156 - offsetY - 5, 1);
               GraphicsUtil.drawText("\u65f6\u95f4\u65c5\u884c\u8981\u7d20\u7684\u795e\u5947\u7231\u60c5", 56 - offsetX - 45, 169 - offsetY, 1);
               GraphicsUtil.drawText("\u6545\u4e8b\u3002", 56 - offsetX - 45, 182 - offsetY + 5, 1);
            } else if (this.subMenu.option == 1) {
               GraphicsUtil.setColor(0, 0, 255);
               GraphicsUtil.drawText("2. \u4e3b\u4eba\u516c", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("-\u695a\u5e0c\u57ce:", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("\u8be5\u6e38\u620f\u7684\u4e3b\u4eba\u516c\u559c\u6b22\u7167\u76f8", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("\u7684\u4e8c\u5341\u4e00\u5c81\u5927\u5b66\u751f\u3002\u62e5\u6709", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("\u8ba9\u65f6\u95f4\u9759\u6b62\u7684\u80fd\u529b\u3002\u53ef\u662f", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("\u4e00\u6b21\u5076\u7136\u95f4\u88ab\u5e26\u5230\u4e86\u4e09\u5e74", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("\u524d\u7684\u9ad8\u4e2d\u65f6\u4ee3\u3002", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 2) {
               GraphicsUtil.drawText("-\u8c22\u6653\u590f:", 56 - offsetX - 45, 104 - offsetY - 20 - 8, 1);
               GraphicsUtil.drawText("\u662f\u5e0c\u57ce\u7684\u59b9\u59b9\u5e0c\u4e91\u7684\u597d\u670b", 56 - offsetX - 45, 117 - offsetY - 15 - 7, 1);
               GraphicsUtil.drawText("\u53cb\uff0c\u4ece\u5c0f\u6697\u604b\u5e0c\u57ce\u3002\u4e0e\u5e0c", 56 - offsetX - 45, 130 - offsetY - 10 - 6, 1);
               GraphicsUtil.drawText("\u57ce\u5728\u540c\u4e00\u6240\u5927\u5b66\u3002\u603b\u662f\u628a", 56 - offsetX - 45, 143 - offsetY - 5 - 5, 1);
               GraphicsUtil.drawText("\u4e8b\u60c5\u641e\u7838\u7684\u53ef\u7231\u5973\u751f\u3002", 56 - offsetX - 45, 156 - offsetY - 4, 1);
            } else if (this.subMenu.option == 3) {
               GraphicsUtil.drawText("-\u5f20\u91c7\u82af:", 56 - offsetX - 45, 104 - offsetY - 25 - 8, 1);
               GraphicsUtil.drawText("\u5e0c\u57ce\u5728\u65f6\u95f4\u65c5\u884c\u4e2d\u9047\u5230\u7684", 56 - offsetX - 45, 117 - offsetY - 20 - 7, 1);
               GraphicsUtil.drawText("\u5973\u5b69\u3002\u6709\u7740\u7f8e\u4e3d\u7684\u5916\u8868\u548c", 56 - offsetX - 45, 130 - offsetY - 15 - 6, 1);
               GraphicsUtil.drawText("\u77eb\u5065\u7684\u8eab\u624b\u3002\u51fa\u4e8e\u67d0\u4e9b\u539f", 56 - offsetX - 45, 143 - offsetY - 10 - 5, 1);
               GraphicsUtil.drawText("\u56e0\u5bf9\u5e0c\u57ce\u8868\u73b0\u51fa\u975e\u5e38\u5f3a\u70c8", 56 - offsetX - 45, 156 - offsetY - 5 - 4, 1);
               GraphicsUtil.drawText("\u7684\u654c\u610f\u3002", 56 - offsetX - 45, 169 - offsetY - 3, 1);
            } else if (this.subMenu.option == 4) {
               GraphicsUtil.drawText("-\u5b63\u96ea\u7433:", 56 - offsetX - 45, 104 - offsetY - 25 - 8, 1);
               GraphicsUtil.drawText("\u5e0c\u57ce\u7684\u4e2d\u5b66\u540c\u5b66\uff0c\u540c\u65f6\u4e5f", 56 - offsetX - 45, 117 - offsetY - 20 - 7, 1);
               GraphicsUtil.drawText("\u662f\u4ed6\u7684\u521d\u604b\uff0c\u62d2\u7edd\u4e86\u5e0c\u57ce", 56 - offsetX - 45, 130 - offsetY - 15 - 6, 1);
               GraphicsUtil.drawText("\u7684\u544a\u767d\u800c\u88ab\u5e0c\u57ce\u6240\u6028\u6068\u3002", 56 - offsetX - 45, 143 - offsetY - 10 - 5, 1);
               GraphicsUtil.drawText("\u9ad8\u4e2d\u540e\u53c8\u83ab\u540d\u5947\u5999\u7684\u60f3\u63a5", 56 - offsetX - 45, 156 - offsetY - 5 - 4, 1);
               GraphicsUtil.drawText("\u8fd1\u5e0c\u57ce\u3002", 56 - offsetX - 45, 169 - offsetY - 3, 1);
            } else if (this.subMenu.option == 5) {
               GraphicsUtil.setColor(0, 0, 255);
               GraphicsUtil.drawText("3. \u8bcd\u6c47\u8bf4\u660e", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("-\u65f6\u95f4\u9759\u6b62", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("\u4e00\u79cd\u8ba9\u65f6\u95f4\u9759\u6b62\u7684\u80fd\u529b\u4f7f", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("\u7528\u8005\u80fd\u518d\u9759\u6b62\u7684\u65f6\u95f4\u91cc\u968f", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("\u610f\u884c\u52a8\u3002", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("-\u65f6\u95f4\u8df3\u8f6c", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 6) {
               GraphicsUtil.drawText("\u53ef\u4ee5\u5229\u7528\u65f6\u95f4\u8bb0\u5fc6\u70b9\u56de\u5230", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("\u81ea\u5df1\u8bb0\u5fc6\u4e2d\u7684\u67d0\u4e2a\u65f6\u95f4\u70b9", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("\u7684\u80fd\u529b\u3002", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("-\u65f6\u95f4\u65c5\u884c", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("\u6700\u5f3a\u7684\u65f6\u95f4\u80fd\u529b\u53ef\u4ee5\u7269\u7406", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("\u6027\u7684\u79fb\u52a8\u5230\u672a\u66fe\u7ecf\u5386\u8fc7\u7684", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("\u65f6\u7a7a\u7684\u3002", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 7) {
               GraphicsUtil.drawText("-\u65f6\u95f4\u7a7f\u8d8a", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("\u56e0\u5916\u90e8\u539f\u56e0\u800c\u975e\u81ea\u8eab\u610f\u613f", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("\u8131\u79bb\u539f\u6765\u65f6\u95f4\u8fdb\u5165\u53e6\u4e00\u4e2a", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("\u65f6\u95f4\u6bb5\u3002", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("-\u65f6\u95f4\u8bb0\u5fc6", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("\u4ee4\u4eba\u5370\u8c61\u6df1\u523b\u7684\u8bb0\u5fc6\u3002\u901a", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("\u8fc7\u56de\u5fc6\u8fd9\u4e9b\u8bb0\u5fc6\u80fd\u8ba9\u65f6\u95f4", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 8) {
               GraphicsUtil.drawText("\u80fd\u529b\u8005\u8df3\u8f6c\u5230\u8fc7\u53bb\u7684\u65f6\u95f4", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("\u6bb5\u3002", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("-\u65f6\u95f4\u8bb0\u5fc6\u70b9", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("\u5e2e\u52a9\u65f6\u95f4\u80fd\u529b\u8005\u56de\u5fc6\u8d77\u8fc7", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("\u53bb\u8bb0\u5fc6\u7684\u7279\u6b8a\u7269\u54c1\u3002", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("-\u65f6\u95f4\u9a73\u8bba", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 9) {
               GraphicsUtil.drawText("\u4f5c\u4e3a\u65f6\u95f4\u65c5\u884c\u77db\u76fe\u7684\u77e5\u8bc6", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("\u7406\u8bba\u3002", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 130 - offsetY - 25, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 143 - offsetY - 20, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 156 - offsetY - 15, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 169 - offsetY - 10, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 182 - offsetY - 5, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 195 - offsetY, 1);
            }
         } else if (this.subMenu.selected == 1) {
            if (this.subMenu.option == 0) {
               GraphicsUtil.setColor(0, 0, 255);
               GraphicsUtil.drawText("1.\u4f7f\u7528\u952e", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("- \u79fb\u52a8:\u65b9\u5411\u952e, 2(\u4e0a),", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("  4(\u5de6), 6(\u53f3), 8(\u4e0b)", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("- \u9009\u62e9,\u8fd0\u884c:5(\u786e\u5b9a\u952e) ", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("- \u53d6\u6d88,\u8fd4\u56de: \u53f3\u8f6f\u952e", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("- \u4e0b\u4e00\u5bf9\u8bdd: 6(\u53f3)", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("- \u4e0a\u4e00\u5bf9\u8bdd: 4(\u5de6)", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 1) {
               GraphicsUtil.drawText("- \u83dc\u5355: \u5de6\u8f6f\u952e", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.drawText("- \u8df3\u8fc7: #", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.setColor(0, 0, 255);
               GraphicsUtil.drawText("2.\u6e38\u620f\u7ed3\u6784", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("-\u60c5\u8282\u7ae0\u8282:", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("\u672c\u6e38\u620f\u4e3a\u300a\u65f6\u5149\u6a31\u82b1\u518c\u300b", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            } else if (this.subMenu.option == 2) {
               GraphicsUtil.drawText("\u7684\u7b2c\u4e8c\u7ae0\u8282-\u6cea\u4e4b\u80cc\u5f71\u3002", 56 - offsetX - 45, 104 - offsetY - 35 - 8, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 117 - offsetY - 30 - 7, 1);
               GraphicsUtil.setColor(0, 0, 255);
               GraphicsUtil.drawText("3.\u4fdd\u5b58", 56 - offsetX - 45, 130 - offsetY - 25 - 6, 1);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("-\u672c\u6e38\u620f\u5728\u6e38\u620f\u8fdb\u884c\u65f6\u53ef", 56 - offsetX - 45, 143 - offsetY - 20 - 5, 1);
               GraphicsUtil.drawText("\u4ee5\u901a\u8fc7\u83dc\u5355\u4e2d\u7684\u4fdd\u5b58\u9009\u9879", 56 - offsetX - 45, 156 - offsetY - 15 - 4, 1);
               GraphicsUtil.drawText("\u8fdb\u884c\u4fdd\u5b58\u3002", 56 - offsetX - 45, 169 - offsetY - 10 - 3, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 182 - offsetY - 5 - 2, 1);
               GraphicsUtil.drawText("", 56 - offsetX - 45, 195 - offsetY - 1, 1);
            }
         } else if (this.subMenu.selected == 2) {
            // bgImages[3] is released by handlePopupKey when this entry is closed.
            GraphicsUtil.drawImageRaw(this.game.bgImages[3], 41 - offsetX, 94 - offsetY);
         } else if (this.subMenu.selected == 3) {
            if (this.subMenu.option == 0 || this.subMenu.option != 1) {
            }
         } else if (this.subMenu.selected == 4) {
         }
         break;
      case 21:
         // The title image is centred horizontally at y 5: x = centerX minus half its width, so
         // centerX 160 and width 120 give 100.
         GraphicsUtil.drawImage(this.game.popupImages[50], GraphicsUtil.centerX - this.game.popupImages[50].getWidth() / 2, 5);

         // Five rows 25 pixels apart. The highlighted row uses 18-pixel slices of popupImages[53], the
         // other rows slices of popupImages[52].
         for(int i = 0; i < 5; ++i) {
            // The highlighted row draws the bar pair and its label slice at x 129, y 45 for row 0.
            // Plain rows sit two pixels lower at the same x.
            if (this.popupMenu.selected == i) {
               GraphicsUtil.drawImageRaw(this.game.popupImages[15], 61 - offsetX, 95 + i * 25 - offsetY);
               GraphicsUtil.drawImageRaw(this.game.popupImages[15], 61 - offsetX, 123 + i * 25 - offsetY);
               GraphicsUtil.drawImageRegionAt(89 - offsetX, 100 + i * 25 - offsetY, this.game.popupImages[53], 0, 18 * i, 62, 18);
            } else {
               GraphicsUtil.drawImageRegionAt(89 - offsetX, 102 + i * 25 - offsetY, this.game.popupImages[52], 0, 18 * i, 62, 18);
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws the dialog panel, an icon frame and the text for GameCanvas.dialogId. offsetX -40 and
    * offsetY 35 put the panel at (72, 50) and the icon at (147, 61). Text lines are centred about
    * 18 pixels apart, starting at y 95 for dialog 1.
    */
   void drawDialog() {
      int offsetX = -40;
      int offsetY = 35;
      GraphicsUtil.drawImageRaw(this.game.popupImages[1], 32 - offsetX, 85 - offsetY);
      // popupImages[57] holds 27-pixel frames picked by dialogFrame.
      GraphicsUtil.drawImageRegionAt(107 - offsetX, 96 - offsetY, this.game.popupImages[57], 0 + this.dialogFrame * 27, 0, 27, 27);
      GraphicsUtil.setColor(0, 0, 0);
      switch(GameCanvas.dialogId) {
      case 1:
         GraphicsUtil.drawText("返回主菜单", GraphicsUtil.centerX, 130 - offsetY, 2);
         GraphicsUtil.drawText("是否保存游", GraphicsUtil.centerX, 146 - offsetY + 2, 2);
         GraphicsUtil.drawText("戏进度?", GraphicsUtil.centerX, 162 - offsetY + 4, 2);
         break;
      case 13:
         GraphicsUtil.drawText("保存完毕", GraphicsUtil.centerX, 162 - offsetY, 2);
         break;
      case 20:
         GraphicsUtil.drawText("请将THEME作为最终结局", GraphicsUtil.centerX, 146 - offsetY, 2);
         GraphicsUtil.drawText("清除", GraphicsUtil.centerX, 162 - offsetY + 2, 2);
         break;
      case 21:
         GraphicsUtil.drawText("无法在现有状态下", GraphicsUtil.centerX, 146 - offsetY, 2);
         GraphicsUtil.drawText("进行保存", GraphicsUtil.centerX, 162 - offsetY + 2, 2);
         break;
      case 28:
         GraphicsUtil.drawText("内容中有分支", GraphicsUtil.centerX, 146 - offsetY, 2);
         GraphicsUtil.drawText("无法直接跳过", GraphicsUtil.centerX, 162 - offsetY + 2, 2);
      }

      // Only dialog 1 has a choice, drawn at y 159. The bracketed word follows confirming, which
      // handleConfirmKey flips on Left or Right.
      if (GameCanvas.dialogId == 1) {
         if (this.confirming) {
            GraphicsUtil.drawText("<是> / 否", GraphicsUtil.centerX, 194 - offsetY, 2);
         } else {
            GraphicsUtil.drawText("是 / <否>", GraphicsUtil.centerX, 194 - offsetY, 2);
         }
      }

   }

   /**
    * Draws soft-key labels as 65 × 12 slices of buttonImages[0], taken at source y steps of 13 (0,
    * 13, 39 and so on). An open dialog takes priority over a popup, and a popup over the scene's
    * own labels. When GameCanvas.checkChecksum13() returns true, nothing is drawn.
    */
   void drawScreen() {
      if (!GameCanvas.checkChecksum13()) {
         if (GameCanvas.dialogId > 0) {
            switch(GameCanvas.dialogId) {
            case 1:
            case 13:
            case 20:
            case 21:
            case 28:
               // Each listed dialog gets the slice at source y 13, placed at (240, 180); other
               // dialog ids get no label.
               GraphicsUtil.drawImageRegionAt(240, 180, this.game.buttonImages[0], 0, 13, 65, 12);
               break;
            default:
               break;
            }
         } else {
            if (GameCanvas.popupId > 0) {
               // Popups 15, 3 and 7 get no label. Every other popup gets the source-y-13 slice, 20
               // pixels lower than for dialogs.
               if (GameCanvas.popupId != 15) {
                  if (GameCanvas.popupId != 3) {
                     if (GameCanvas.popupId != 7) {
                        GraphicsUtil.drawImageRegionAt(240, 200, this.game.buttonImages[0], 0, 13, 65, 12);
                     }
                  }
               }
            } else {
               if (this.game.currentScene == 3) {
                  switch(this.state) {
                  case 4:
                     // Scene 3 draws labels only in state 4. The left slot uses source y 117 when
                     // game.menu.state is 0 or more, and the source-y-13 slice further left
                     // otherwise.
                     if (this.game.menu.state > -1) {
                        GraphicsUtil.drawImageRegionAt(5, 300, this.game.buttonImages[0], 0, 117, 65, 12);
                     } else {
                        GraphicsUtil.drawImageRegionAt(-16, 300, this.game.buttonImages[0], 0, 13, 65, 12);
                     }

                     // State 4 also adds the source-y-130 and source-y-104 labels at x 92 and x
                     // 185.
                     GraphicsUtil.drawImageRegionAt(92, 300, this.game.buttonImages[0], 0, 130, 65, 12);
                     GraphicsUtil.drawImageRegionAt(185, 300, this.game.buttonImages[0], 0, 104, 65, 12);
                     break;
                  default:
                     break;
                  }
               } else if (this.game.currentScene == 4) {
                  // In scene 4, labels are drawn only while game.counter is 0, and then chosen by
                  // playMode; any other counter draws nothing.
                  switch(this.game.counter) {
                  case 0:
                     // No labels are drawn during a scene transition.
                     if (this.game.transitionStep > 0) {
                        return;
                     }

                     if (this.game.playMode == 0) {
                        // With historyDepth 0, four labels span y 224. Otherwise three are drawn:
                        // the source-y-0 label is dropped and the source-y-13 label moves to x
                        // 270.
                        if (this.game.historyDepth == 0) {
                           GraphicsUtil.drawImageRegionAt(23, 224, this.game.buttonImages[0], 0, 39, 65, 12);
                           GraphicsUtil.drawImageRegionAt(92, 224, this.game.buttonImages[0], 0, 52, 65, 12);
                           GraphicsUtil.drawImageRegionAt(169, 224, this.game.buttonImages[0], 0, 65, 65, 12);
                           GraphicsUtil.drawImageRegionAt(226, 224, this.game.buttonImages[0], 0, 0, 65, 12);
                        } else {
                           GraphicsUtil.drawImageRegionAt(51, 224, this.game.buttonImages[0], 0, 52, 65, 12);
                           GraphicsUtil.drawImageRegionAt(270, 224, this.game.buttonImages[0], 0, 13, 65, 12);
                           GraphicsUtil.drawImageRegionAt(128, 224, this.game.buttonImages[0], 0, 65, 65, 12);
                        }
                     } else if (this.game.playMode == 1) {
                        // Mode 1: with entryListKind above 0, the source-y-13 slice goes on the
                        // right at x 270. Otherwise the source-y-39 slice is drawn at x -18,
                        // partly past the left edge.
                        if (this.game.entryListKind > 0) {
                           GraphicsUtil.drawImageRegionAt(270, 223, this.game.buttonImages[0], 0, 13, 65, 12);
                        } else {
                           GraphicsUtil.drawImageRegionAt(-18, 223, this.game.buttonImages[0], 0, 39, 65, 12);
                        }
                     } else if (this.game.playMode == 2) {
                        // Mode 2: subCursor.state 0 shows the right-hand label, and any other
                        // state shows the middle one.
                        if (this.game.subCursor.state == 0) {
                           GraphicsUtil.drawImageRegionAt(270, 223, this.game.buttonImages[0], 0, 13, 65, 12);
                        } else {
                           GraphicsUtil.drawImageRegionAt(128, 223, this.game.buttonImages[0], 0, 65, 65, 12);
                        }
                     } else if (this.game.playMode != 4 && this.game.playMode != 5) {
                        if (this.game.playMode == 3) {
                           // Mode 3: subCursor.state 0 or 1 shows the right-hand label. Higher
                           // states show the middle one, except when subCursor.timer is 97.
                           if (this.game.subCursor.state <= 1) {
                              GraphicsUtil.drawImageRegionAt(270, 223, this.game.buttonImages[0], 0, 13, 65, 12);
                           } else if (this.game.subCursor.timer != 97) {
                              GraphicsUtil.drawImageRegionAt(128, 223, this.game.buttonImages[0], 0, 65, 65, 12);
                           }
                        } else if (this.game.playMode == 6) {
                           // Mode 6 repeats mode 1's choice while cursor.state is 1, and shows the
                           // middle label otherwise.
                           if (this.game.cursor.state == 1) {
                              if (this.game.entryListKind > 0) {
                                 GraphicsUtil.drawImageRegionAt(270, 223, this.game.buttonImages[0], 0, 13, 65, 12);
                              } else {
                                 GraphicsUtil.drawImageRegionAt(-18, 223, this.game.buttonImages[0], 0, 39, 65, 12);
                              }
                           } else {
                              GraphicsUtil.drawImageRegionAt(128, 223, this.game.buttonImages[0], 0, 65, 65, 12);
                           }
                        } else if (this.game.playMode == 7) {
                           if (this.game.subCursor.state != 0 && this.game.subCursor.state != 1 && this.game.subCursor.state == 2) {
                           }
                        } else if (this.game.playMode == 8) {
                        }
                     } else {
                        // Modes 4 and 5 always show the middle label. They add the left label
                        // unless questionOpen is set, and in mode 5 the source-y-0 label at x 185
                        // while dirty is set.
                        GraphicsUtil.drawImageRegionAt(128, 223, this.game.buttonImages[0], 0, 65, 65, 12);
                        if (!this.game.questionOpen) {
                           GraphicsUtil.drawImageRegionAt(-18, 223, this.game.buttonImages[0], 0, 39, 65, 12);
                        }

                        if (this.game.playMode == 5 && this.game.dirty) {
                           GraphicsUtil.drawImageRegionAt(185, 223, this.game.buttonImages[0], 0, 0, 65, 12);
                        }
                     }

                     return;
                  default:
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Sends play back toward scene 3. It clears the transition, sets level 110, sets the menu's
    * next state to 0 and advances tickCount.
    */
   void backToTitle() {
      ++this.game.tickCount;
      // Zeroing transitionStep also lifts the early return that drawScreen takes in scene 4 while
      // a transition step is pending.
      if (this.game.transitionStep > 0) {
         this.game.transitionStep = 0;
      }

      this.game.currentLevel.eventId = 110;
      this.game.nextScene = 3;
      this.game.gameMenu.nextState = 0;
   }

   /**
    * One particle. y is its swing centre, startY the swinging position, speedY an age counter,
    * speedX the vertical drift per frame, and phase the swing direction. The respawn code in
    * updateAnimation and drawPressKey rerolls all of them except speedX and id.
    */
   class Particle {
      short id;
      short y;
      short speedY;
      short phase;
      short maxDistance;
      short speed;
      short acceleration;
      /**
       * No respawn writes this, so a particle keeps its drift through every respawn.
       */
      short speedX;
      short startY;

      /**
       * Writes one value to all nine fields, each cast to short, so values outside the short range
       * wrap: 40000 becomes -25536.
       */
      public void setAllFields(int val) {
         this.id = (short)val;
         this.y = (short)val;
         this.speedY = (short)val;
         this.phase = (short)val;
         this.maxDistance = (short)val;
         this.speed = (short)val;
         this.acceleration = (short)val;
         this.speedX = (short)val;
         this.startY = (short)val;
      }
   }
}
