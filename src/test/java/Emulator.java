import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator 2.0.4 for tests: headless, in-memory RMS, 320x240 screen. Call start() before new MIDlet()/Canvas. */
public final class Emulator {
    private static boolean started;
    public static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "320", "240"});
            // 2.0.4 resizes only the full-screen area; make normal-mode Canvas 320x240 too
            ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 0, 320, 240));
            started = true;
        }
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager()); // empty RMS
        MIDletBridge.setThreadMIDletContext(null); // the next new MIDlet() on this thread gets its own context
    }

    /**
     * One frame of GameCanvas.paint behind its licence gate: the scene's drawing as paint runs it,
     * then what paint does after drawScreen (whose checksum gate stays closed).
     */
    static void frame(GameCanvas game, javax.microedition.lcdui.Graphics g) {
        GraphicsUtil.graphics = GraphicsUtil.bufferGraphics = g;
        game.bag.level = 990000;
        switch (game.currentScene) {
            case 1:
                game.splashScreen.DrawLogo(g);
                break;
            case 3:
                if (game.gameMenu.state == 0) {
                    game.gameMenu.drawMenuItems();
                    game.gameMenu.updateAnimation();
                } else if (game.gameMenu.state == 1) {
                    g.setColor(0);
                    g.fillRect(0, 0, 320, 240);
                    game.gameMenu.drawPressKey();
                }
                if (game.paused2) {
                    game.gameMenu.updateTransition();
                }
                break;
            case 4:
                int s = game.playMode, a = game.subCursor.state, c = game.cursor.state;
                if (game.historyDepth == 0 && game.fadePhase == 0 && game.transitionStep == 0
                        && (s == 0 || s == 2 && a == 1 || s == 4 || s == 5 || s == 6 && (c == 0 || c == 2 || c == 3)
                        || s == 3 && a == 2 || s == 8 && c == 1 || s == 7 && a == 3)) {
                    game.runScript();
                }
                game.drawOverlay();
                if (s == 1) game.drawCommandMenu();
                else if (s == 2) game.drawSearch();
                else if (s == 3) game.drawItemMenu();
                else if (s == 6 && c == 1) game.drawMainMenu();
                if (game.entryListKind > 0) game.drawEntryList();
                if (game.questionOpen) game.drawQuestion();
                break;
            case 7:
                game.gameMenu.backToTitle();
                break;
        }
        if (game.transitionStep > 0) game.drawTransition((short) game.transitionStyle, (short) game.transitionStep);
        if (GameCanvas.popupId > 0) game.gameMenu.drawPopup();
        if (GameCanvas.dialogId > 0) game.gameMenu.drawDialog();
        if (game.fadePhase > 0 && !game.paused2) game.updateFade();
        if (game.nextScene > -1) game.updateScene();
    }

    /**
     * A key press: GameCanvas.keyPressed, except that the title menu's own keys are handled as
     * GameMenu.handleKey does behind its checkChecksum9 gate.
     */
    static void key(GameCanvas game, int key) {
        GameMenu menu = game.gameMenu;
        if (game.currentScene != 3 || GameCanvas.dialogId != 0 || GameCanvas.popupId > 0 || game.fadePhase > 0) {
            game.keyPressed(key);
        } else if (menu.state == 0) {
            menu.handleMainMenuKey(key);
        } else if (menu.state == 1 && key == -5 && menu.mainMenu.timer >= 31) {
            game.paused2 = true;
            game.fadePhase = 1;
            game.fadeLevel = 2;
        } else if (menu.state == 4) {
            game.handleSoftKey(key);
        }
    }

    /** The game as Secrit_II.restartGame starts it behind the protection, put on the title at menu state phase. */
    static GameCanvas title(Secrit_II app, int phase) {
        app.restartGame();
        GameCanvas game = app.screen;
        game.nextScene = 3;
        game.gameMenu.nextState = phase;
        game.updateScene();
        return game;
    }

    /** 新的恋情 from the title's main menu, faded into level 110. */
    static GameCanvas newGame(Secrit_II app) {
        GameCanvas game = title(app, 0);
        game.gameMenu.handleMainMenuKey(-5);
        frames(game, 40);
        return game;
    }

    static void frames(GameCanvas game, int n) {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(320, 240).getGraphics();
        for (int i = 0; i < n; i++) {
            frame(game, g);
        }
    }

    /** The text the dialogue screen holds now. */
    static String text() {
        String s = "";
        for (int i = 0; i < GraphicsUtil.textCount; i++) {
            s += GraphicsUtil.strings[i];
        }
        return s;
    }
}
