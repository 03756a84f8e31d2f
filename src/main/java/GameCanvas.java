/*
 * Runs a J2ME adventure game on one full-screen Canvas. A game thread repaints at a configured
 * rate, paint draws the current scene, and key events are routed by dialog, popup, scene and
 * playMode to handlers that move cursors and the shared script pointer GraphicsUtil.scriptIndex.
 * Level records (24 bytes) and script commands (16 bytes) are read from .lst resources, and
 * runScript interprets the commands, loading text, images and choices and ending each script with
 * a playMode-specific follow-up. Settings, progress and save slots go through SaveFile, and scene
 * changes queued in nextScene, nextCounter and nextPlayMode are applied by updateScene at the end
 * of paint. A second constructor sets up a start path that runs while licenseLevel is below 1: it
 * decrypts a bundled payload, shows its logo for a fixed count of frames, then raises licenseLevel
 * and hands control back to the MIDlet.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Fixed shop entry built in initShop: an id, a price, a position index, an icon index, a
     * display name and a charge code string that the constructor stores unchanged.
     */
    class ShopItem {
        int id;
        int price;
        int index;
        int iconIndex;
        String name;
        String chargeCode;

        public ShopItem(int id, int price, int index, int iconIndex, String name, String chargeCode) {
            this.id = id;
            this.price = price;
            this.index = index;
            this.iconIndex = iconIndex;
            this.name = name;
            this.chargeCode = chargeCode;
        }
    }

    class TextBlock {
        int lineStart;
        int lineCount;
        int posX;
        int posY;
        String[] lines = new String[8];
    }

    /**
     * Seven shorts reused for several records: the two per-level character slots in tileGrid and
     * SaveSnapshot.children, and config. In config, hp is a value cycled 0 to 5, bonus is the
     * frame delay in milliseconds that run reads, and exp 1 makes every message appear complete at
     * once. In a character slot, exp is the loadMask image index with -1 meaning free, lives 1
     * starts timer at 10, and def is set to 30 whenever the slot is placed.
     */
    class ChoiceSlot {
        short hp;
        short lives;
        short timer;
        short def;
        short id;
        short bonus;
        short exp;

        /**
         * Writes the same value into every field. reset(-1) marks a tileGrid slot as free, because
         * exp -1 is the free marker that opcode 8 looks for.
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

        /**
         * Copies all seven fields; saveGame and loadGame use it to move the per-level slots
         * between tileGrid and GameState.
         */
        void copyFrom(ChoiceSlot other) {
            this.hp = other.hp;
            this.lives = other.lives;
            this.timer = other.timer;
            this.def = other.def;
            this.id = other.id;
            this.bonus = other.bonus;
            this.exp = other.exp;
        }

        /**
         * Copies StatBlock's fields by position: base to hp, current to lives, and so on down to
         * total into exp.
         */
        void copyFrom(StatBlock other) {
            hp = (short) other.base;
            lives = (short) other.current;
            timer = (short) other.maxValue;
            def = (short) other.minValue;
            id = (short) other.bonus;
            bonus = (short) other.penalty;
            exp = (short) other.total;
        }
    }

    /**
     * Persistent progress kept in Secret2_c.sav. saveProgress writes every field and loadProgress
     * reads them back at the same fixed offsets, and array entries use -1 for empty, as the
     * first-run reset in loadProgress shows.
     */
    class Inventory {
        int level;
        /**
         * Case progress entries written by addQuest; -1 marks a free entry.
         */
        short[] caseFlags = new short[20];
        short gold;
        /**
         * Film left for saving; each save from the item menu uses one unless it is 99 or more, and
         * opcode 11 with arg2 4 sets it to 10 the first time.
         */
        short filmCount;
        /**
         * Save-slot mode: 1 allows 20 save slots instead of 10.
         */
        byte mode;
        /**
         * Picture flags set by opcode 7 with arg1 1; entry 35 is also set once every card in
         * cardLevels is set.
         */
        short[] equipment = new short[36];
        /**
         * Card states, -1 unset; opcode 12 with arg2 98 sets one and opcode 11 with arg2 3 tests
         * one.
         */
        short[] cardLevels = new short[30];
        /**
         * Entries of the title selection menu; only entries above -1 can be picked in
         * handleSoftKey.
         */
        short[] bag = new short[24];
        short[] bonusSlots = new short[3];
        /**
         * Story milestone, raised to 1 on level 44 and 2 on level 185, and never lowered.
         */
        short storyProgress;
        /**
         * Unlock flags set by addQuest.
         */
        short[] ownedShopItems = new short[4];

        /**
         * Fills every array with value but always sets level, gold, filmCount, mode and
         * storyProgress to 0, whatever value is.
         */
        public void reset(int value) {
            level = 0;
            GraphicsUtil.fillShorts(caseFlags, value, 20);
            gold = 0;
            filmCount = 0;
            mode = 0;
            GraphicsUtil.fillShorts(equipment, value, 36);
            GraphicsUtil.fillShorts(cardLevels, value, 30);
            GraphicsUtil.fillShorts(bag, value, 24);
            GraphicsUtil.fillShorts(bonusSlots, value, 3);
            storyProgress = 0;
            GraphicsUtil.fillShorts(ownedShopItems, value, 4);
        }
    }

    /**
     * Nineteen ints per character, loaded by loadCharParams from one 38-byte record of
     * char_param.dat in field order.
     */
    class CharParams {
        int hpMax;
        int atk;
        int attackPower;
        int defensePower;
        int gotoTarget;
        int agi;
        int dex;
        int heal;
        int attack;
        int amount;
        int extra;
        int luck;
        int atk2;
        int def;
        int cost;
        int count;
        int bonus;
        int delta;
        int deltaY;
    }

    /**
     * Column, row and depth of a level, read from bytes 4 to 9 of its event record; drawTransition
     * compares two of these to choose the transition style.
     */
    class Position {
        short col;
        short row;
        short depth;
    }

    /**
     * One script command: an opcode and seven arguments, read from one 16-byte record of a script
     * file. runScript, updateDialog, skipDialog and drawOverlay all branch on opcode.
     */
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
         * loadScript clears every entry with setAll(0) before reading, so entries past the
         * script's length keep opcode 0 and zero arguments.
         */
        public void setAll(int value) {
            opcode = (short)value;
            arg1 = (short)value;
            arg2 = (short)value;
            arg3 = (short)value;
            arg4 = (short)value;
            arg5 = (short)value;
            arg6 = (short)value;
            arg7 = (short)value;
        }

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

    /**
     * One 24-byte event record, twelve shorts in file order. currentLevel holds the level read by
     * loadEvent and mapInfo the sub-event read by loadMapEvent; scriptStart and scriptLength
     * locate the commands in the matching script file.
     */
    class EventRecord {
        short eventId;
        short mapFrame;
        short col;
        short row;
        short depth;
        short hp;
        short attack;
        short defense;
        short agility;
        short luck;
        short scriptStart;
        short scriptLength;

        public void reset(int value) {
            eventId = (short)value;
            mapFrame = (short)value;
            col = (short)value;
            row = (short)value;
            depth = (short)value;
            hp = (short)value;
            attack = (short)value;
            defense = (short)value;
            agility = (short)value;
            luck = (short)value;
            scriptStart = (short)value;
            scriptLength = (short)value;
        }
    }

    /**
     * Item table row from GameData.itemTable: a price, an icon index into itemImages and loadMask,
     * the event ids used by the item menu's two options in each cursor.state (attack and defense
     * in state 0, frame and flags in state 1), and a name.
     */
    class ItemInfo {
        String name;
        short price;
        short iconIndex;
        short attack;
        short defense;
        short frame;
        short flags;
        short attack2;
        short addAttack;
    }

    class UnitState {
        int row;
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
        int eventFlag;
        int elapsed;
        int coins;
        int kind;
        short[] cellHeights = new short[9];
        short cooldown;
        Choice camera = new Choice();
        boolean active;
        short facing;
        short ambience;
    }

    /**
     * One talk list entry built by updateFaces: display text, the talk event id run by
     * handleEntryListKey, and endIndex, which drawMainMenu tests on entry 0 to pick its tile
     * layout.
     */
    class TalkTopic {
        String text;
        short code;
        short endIndex;

        public void reset(int value) {
            text = null;
            code = (short)value;
            endIndex = (short)value;
        }
    }

    /**
     * One face choice built by updateFaces: label, index (a choice script id, -1 for an empty
     * option that the list does not count) and the event id run when the option is chosen.
     */
    class ChoiceOption {
        String label;
        short index;
        short eventId;
    }

    class Buffer {
        short[] hudValues = new short[10];
        short hudA;
        short hudB;
        short hudC;
        short hudD;

        public void reset(int value) {
            GraphicsUtil.fillShorts(hudValues, value, 10);
            hudA = (short)value;
            hudB = (short)value;
            hudC = (short)value;
            hudD = (short)value;
        }
    }

    /**
     * Summary of one save slot for display. loadSnapshot fills the ids, map bounds from the event
     * record, the two character slots and the save time; setAll(-1) marks a slot whose file is
     * missing.
     */
    class SaveSnapshot {
        int eventId;
        int mapId;
        short flags;
        int overlayId;
        int left;
        int right;
        int top;
        int bottom;
        int hour;
        int minute;
        int second;
        ChoiceSlot[] children = new ChoiceSlot[2];
        
        public SaveSnapshot() {
        	children[0] = new ChoiceSlot();
        	children[1] = new ChoiceSlot();
        }
        
        public void setAll(int value) {
        	eventId = value;
        	mapId = value;
        	flags = (short) value;
        	overlayId = value;
        	left = value;
        	right = value;
        	top = value;
        	bottom = value;
        	hour = value;
        	minute = value;
        	second = value;
        	children[0].reset(value);
        	children[1].reset(value);
        }
        
        /**
         * Copies every field and both children field by field, so two snapshots never share
         * ChoiceSlot objects.
         */
        public void copyFrom(SaveSnapshot other) {
        	eventId = other.eventId;
        	mapId = other.mapId;
        	flags = other.flags;
        	overlayId = other.overlayId;
        	left = other.left;
        	right = other.right;
        	top = other.top;
        	bottom = other.bottom;
        	minute = other.minute;
        	second = other.second;
        	hour = other.hour;
        	children[0].copyFrom(other.children[0]);
        	children[1].copyFrom(other.children[1]);
        }
    }
    
    public static Secrit_II app;
    GameMenu gameMenu;
    SplashScreen splashScreen;
    
    int baseCount = 3;
    int maxRetries = 12;
    int retryCount = 12;
    
    // 帧率相关变量
    long lastFrameTime = 0;
    int frameDelay = 100; // 每帧延迟(毫秒)
    int elapsedFrame = 0;
    boolean running = true;
    Choice menu = new Choice();
    Buffer hud = new Buffer();
    short menuPage;
    Image logoImage;
    Image[] images = new Image[31];
    Image backImage;
    short flashMode;
    short flashLevel;
    /**
     * Sub-state of scene 4: 0 main script, 1 command menu, 2 search grid, 3 item menu, 4
     * face-choice event, 5 talk event, 6 location menu, 8 play menu. routeKey, paint, drawOverlay
     * and runScript all branch on it.
     */
    int playMode;
    /**
     * -1 means none pending; updateScene copies it into playMode at the next scene change and
     * resets it.
     */
    int nextPlayMode;
    int selectedIndex;
    /**
     * 0 no list, 1 face choices, 2 talk topics, 3 location events. While above 0 the list takes
     * keys ahead of everything else in routeKey.
     */
    int entryListKind;
    /**
     * Set by opcode 23 while a question from eventScript is shown; handleQuestionKey closes it on
     * fire.
     */
    boolean questionOpen;
    /**
     * Main cursor: selected is the command grid index, option the highlighted list row, and state
     * the sub-mode used by playMode 6 and the question.
     */
    Choice cursor = new Choice();
    /**
     * Cursor for the search and item screens: selected is the grid cell or item index, option the
     * two-button choice, state the screen step, and timer an animation or prompt code.
     */
    Choice subCursor = new Choice();
    /**
     * Call counter shared by opcodes 9 and 22 in runScript; 0 means neither is running.
     */
    int elapsed = 0;
    /**
     * How drawOverlay draws the picture area: 0 and 1 draw the map, 2 and 3 cover it with a solid
     * fill, 4 shows a half-width portrait from mapImages[1].
     */
    int backgroundMode = 0;
    /**
     * Flag set by opcode 2 and opcode 9; drawOverlay tests it while an opcode-9 command with arg2
     * 0 is current.
     */
    int lastAction = 0;
    int buyCount = 0;
    /**
     * Picture effect started by opcode 7; 0 means none is running.
     */
    int effectId = 0;
    /**
     * Layout of the second picture, set by opcode 7 arg5: 2 draws the left half of mapImages[1], 3
     * and 6 the right half, and 1 and 4 also draw backImage.
     */
    int pictureLayout = 0;
    /**
     * Progress of the running effect, between 1 and 30; drawOverlay stops drawing the backgrounds
     * once it reaches 30.
     */
    int effectStep = 0;
    /**
     * Messages loaded since the level began, counted by runScript; it bounds how far
     * handleMessageKey can step back through history.
     */
    int messageCount;
    /**
     * How many messages back the history view is; 0 shows the live message.
     */
    int historyDepth;
    /**
     * mainScript index of the message shown while historyDepth is above 0.
     */
    int historyIndex;
    /**
     * Two character slots for each of 250 level ids; opcode 8 fills them and resetLevel re-flags
     * their images on entry.
     */
    ChoiceSlot[][] tileGrid = new ChoiceSlot[250][2];
    /**
     * Three banks of 250 per-level values: a flag at eventId, an extra talk count at 250 + eventId
     * and an extra location count at 500 + eventId.
     */
    short[] offsets = new short[750];
    /**
     * Script flags set by opcode 10 and tested by opcode 11 with arg2 1.
     */
    short[] flags = new short[30];
    /**
     * Talk topic marks indexed from the menu command's arg6 plus the row; a finished talk turns -1
     * into 1, and drawEntryList draws a mark for 1.
     */
    short[] cellFlags = new short[250];
    /**
     * Location events already seen, set to 1 when one ends and shown as a mark in drawEntryList.
     */
    short[] marks = new short[250];
    ChoiceOption[] choices = new ChoiceOption[5];
    TalkTopic[] talkTopics = new TalkTopic[5];
    ItemInfo[] items = new ItemInfo[100];
    /**
     * Five affection totals raised by opcode 24 and tested by opcode 11 with arg2 5.
     */
    int[] loveValues = new int[5];
    /**
     * Item list in pickup order with -1 for empty; the item menu shows it as a strip of five and
     * reads up to two entries past the cursor.
     */
    int[] itemIds = new int[100];
    short selectedItem;
    short[] pending = new short[2];
    SaveSnapshot[] snapshots = new SaveSnapshot[3];
    /**
     * Existence flags for save files 0 to 19, 1 present and -1 missing, filled by loadSnapshot
     * with id 99.
     */
    short[] keyBuffer = new short[20];
    short[] keyCodes = new short[9];
    int extraCommandLevel;
    /**
     * Commands of the current level, loaded from currentLevel.scriptStart; loadScript clears all
     * 300 before reading.
     */
    Command[] mainScript = new Command[300];
    EventRecord currentLevel = new EventRecord();
    EventRecord mapInfo = new EventRecord();
    /**
     * Commands of the running sub-event (map, talk or item), loaded from mapInfo.scriptStart;
     * cleared in full before each load.
     */
    Command[] eventScript = new Command[256];
    int fadeLevel;
    /**
     * fadePhase 0 is idle, 1 darkening and 2 brightening; fadeAction picks the scene change made
     * between the two phases in updateFade.
     */
    int fadePhase;
    int fadeAction;
    int transitionStyle;
    /**
     * 0 means no transition; otherwise it counts the frames drawn by drawTransition, and
     * keyPressed drops keys while it is above 0.
     */
    int transitionStep;
    int transitionHold;
    /**
     * Level id that the running transition loads through reloadScene; 999 also makes updateScene
     * restore the temp save first.
     */
    int nextLevel;
    /**
     * nextPlace is filled by loadEventRef for the level being entered and currentPlace from
     * currentLevel; drawTransition compares them.
     */
    Position nextPlace = new Position();
    Position currentPlace = new Position();
    /**
     * Call counter for the wait opcodes 13 and 14.
     */
    short waitCounter;
    boolean paused2;
    /**
     * Set whenever a script runs past its end and cleared by opcode 26; while it is false, the
     * skip key in a talk event opens dialog 28 instead of skipping.
     */
    boolean dirty;
    /**
     * Map frame currently shown, kept after frame grouping so a save restores the same image.
     */
    int mapId;
    /**
     * Second layer: -1 none, below 90 a picture number, 98 and 99 special values from opcode 7,
     * and 100 and up a map frame plus 100.
     */
    int overlayId;
    boolean interruptShown;
    int interruptFrames;
    int coins;
    /**
     * Set by opcode 25; drawOverlay draws the flash fill only while it is 0.
     */
    int fadeTimer;
    int[] tileRow = new int[3];
    /**
     * Set by opcode 29; drawOverlay then draws bgImages[2] over the map.
     */
    boolean alert;
    /**
     * Scene 4 sub-state: 0 is play, and only then do keys reach the game and levels reload on
     * scene entry; -1 before any scene.
     */
    int counter;
    int nextCounter;
    Choice flashTimer = new Choice();
    int combo = 0;
    int bonus2 = 0;
    int target = 0;
    String message;
    long startTime;
    long endTime;
    long elapsed2;
    int wave;
    int currentScene;
    int nextScene;
    int bossHp;
    int bossMax;
    /**
     * Static so other classes can read them; 0 means closed.
     */
    public static int popupId;
    public static int dialogId;
    int cellSize;
    int cellGap;
    boolean muted;
    Choice cameraPos = new Choice();
    /**
     * Settings stored in Secret2.cfg; see ChoiceSlot for what each field means here.
     */
    ChoiceSlot config = new ChoiceSlot();
    String notice;
    Image[] iconsA = new Image[3];
    Image[] popupImages = new Image[64];
    Image[] iconsC = new Image[58];
    Image[] itemImages = new Image[40];
    Image[] menuImages = new Image[9];
    Image[] uiImages = new Image[3];
    Image[] infoImages = new Image[2];
    Image[] iconsH = new Image[13];
    Image[] searchImages = new Image[3];
    Image[] statusImages = new Image[7];
    Image[] buttonImages = new Image[1];
    Image[] frameImages = new Image[2];
    Image[] bgImages = new Image[4];
    int[] choiceLevels = new int[9];
    String[] speedLabels = new String[]{"","速度","","","快","中","慢"};
    int pageIndex;
    int tickCount;
    int speedIndex = 1;
    Image[] fontImages = new Image[2];
    Image[] mapImages = new Image[2];
    Image[] dialogImages = new Image[5];
    /**
     * Per-frame flags telling GraphicsUtil.loadImagesMasked which frames of a .res file to load.
     * The same array is used for popup.res, items.res and the character frames, and nothing in
     * this class clears its entries.
     */
    byte[] loadMask = new byte[112];
    /**
     * True while an interrupted state must be restored: loadGame sets it, reloadScene and
     * resetLevel then restore the saved view instead of restarting the level, and updateFade
     * clears it after a fade with action 1.
     */
    boolean awaitingReply;
    CharParams[] charParams = new CharParams[25];
    int menuIndex;
    int animFrame2;
    /**
     * Persistent progress; see Inventory.
     */
    Inventory bag = new Inventory();
    ShopItem[] shopItems = new ShopItem[7];
    String hint;
    String caption;
    boolean debugMode = false;
    /**
     * Reset to 2 when a message finishes and raised by 2 when a message is completed early in
     * updateDialog.
     */
    int currentStage = 2;
    /**
     * Scratch copy of the command that updateDialog is advancing.
     */
    Command currentCommand = new Command();
    /**
     * Twenty strings filled from the first 80 bytes of the decrypted payload, then each passed
     * through decodeString once by paint during the start path; checkChecksumN hashes entry N.
     */
    private static String[] encodedStrings;
    /**
     * Raw /_bb payload read by the static block; loadImages replaces it with its decrypted form
     * and then drops it.
     */
    private static byte[] resourceData;
    private int decodeIndex = 0;
    /**
     * Start-path timing: each shown frame adds blockSize to keyOffset until keyOffset reaches
     * bufferLimit. With 64 and 2048 from the second constructor that is 32 frames. keyOffset is
     * static, and checkChecksumN subtracts it.
     */
    private int blockSize;
    private long bufferLimit;
    private static long keyOffset;
    private static MIDlet midlet;
    /**
     * Image built from the payload bytes after offset 80, drawn centered during the start path.
     */
    private Image logoImage2;
    /**
     * Required first byte of the payload in decryptPayload.
     */
    private byte versionByte = 2;
    /**
     * RC4 permutation, with rc4i and rc4j as its two running indices.
     */
    private final byte[] rc4 = new byte[256];
    private int rc4i;
    private int rc4j;
    /**
     * SHA-1 chaining values, bit count, block buffer and word schedule for the hashing done in
     * decryptPayload.
     */
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long totalBits;
    private int bufferPos;
    private byte[] buffer;
    private int[] words;
    /**
     * Start-path state shared by the static helpers: 0 while the start path runs, 1 after
     * finishLoad, 2 after hideNotify is first called at 1. The game loop, now, openResource and
     * getCurrentDisplayable act normally only from 1.
     */
    private static int licenseLevel;
    /**
     * Values for the checkChecksumN methods; only entries 9, 13 and 19 are read in this class.
     */
    private static int expectedChecksum0 = -126653169;
    private static long expectedChecksum1 = -1634563036L;
    private static int expectedChecksum2 = -1938690742;
    private static long expectedChecksum3 = 2041371898L;
    private static int expectedChecksum4 = -500986963;
    private static long expectedChecksum5 = 19526L;
    private static int expectedChecksum6 = 1760009450;
    private static long expectedChecksum7 = 19526L;
    private static int expectedChecksum8 = 19526;
    private static long expectedChecksum9 = -1757983097L;
    private static int expectedChecksum10 = 3172581;
    private static long expectedChecksum11 = -126577053L;
    private static int expectedChecksum12 = -531976851;
    private static long expectedChecksum13 = -1634563036L;
    private static int expectedChecksum14 = 838070296;
    private static long expectedChecksum15 = -652624906L;
    private static int expectedChecksum16 = -1620181059;
    private static long expectedChecksum17 = -1757983097L;
    private static int expectedChecksum18 = 466737406;
    private static long expectedChecksum19 = -500986963L;

    static {
        // Runs at class load, before any constructor: reads the bundled /_bb resource into the
        // 3102-byte resourceData. A single read call may fill less than the whole array, and any
        // failure, including a missing resource, is swallowed.
        encodedStrings = new String[20];
        resourceData = new byte[3102];
        licenseLevel = 0;
        Object unusedRef = null;
        byte[] scratch = new byte[3102];
        try {
            // 从资源 /_bb 读取数据
            InputStream is = "".getClass().getResourceAsStream("/_bb");
            is.read(resourceData);
            is.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Game-side constructor. GraphicsUtil.game is set before the helpers are built, the screen
     * size is stored before any image is read, and initShop runs before initGame because initGame
     * fills the items and charParams objects that initShop allocates. The game thread starts last,
     * once every array is ready.
     */
    public GameCanvas(Secrit_II mid) {
        app = mid;
        GraphicsUtil.game = this;
        gameMenu = new GameMenu(this);
        setFullScreenMode(true);
        
        splashScreen = new SplashScreen(this);
        
        // 初始化屏幕大小
        GraphicsUtil.screenWidth = this.getWidth();
        GraphicsUtil.screenHeight = this.getHeight();
        
        // 设置中心坐标
        GraphicsUtil.centerX = GraphicsUtil.screenWidth / 2;
        GraphicsUtil.centerY = GraphicsUtil.screenHeight / 2;
        
        cellSize = 10;
        cellGap = 6;
        
        splashScreen.ReadmenuImage();
        
        // 初始化商店数据
        initShop();
        
        // 初始化游戏数据
        initGame();
        
        splashScreen.initMidamp();
        
        // 初始化字体
        GraphicsUtil.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        // 启动游戏线程
        new Thread(this).start();
    }
    
    /**
     * Builds the seven shop entries and allocates every pooled object array, so later code can
     * index any entry directly.
     */
    void initShop() {
        // 初始化商店物品信息
        shopItems[0] = new ShopItem(2280, 3000, 0, 13, "内存卡", "9000534021");
        shopItems[1] = new ShopItem(2281, 1000, 1, 10, "铜钱包(1000G)", "9000534018");
        shopItems[2] = new ShopItem(2282, 2000, 2, 11, "铜钱包(4000G)", "9000534020");
        shopItems[3] = new ShopItem(2283, 4000, 3, 12, "铜钱包(10000G)", "9000534022");
        shopItems[4] = new ShopItem(2284, 1000, 4, 8, "无限胶卷", "9000534018");
        shopItems[5] = new ShopItem(2285, 1000, 5, 9, "两个相册", "9000534018");
        shopItems[6] = new ShopItem(2286, 1000, 6, 0, "隐藏CG 探索器", "9000534018");
        
        // 初始化对象数组
        for (int i = 0; i < 250; i++) {
            tileGrid[i][0] = new ChoiceSlot();
            tileGrid[i][1] = new ChoiceSlot();
        }
        
        for (int i = 0; i < 5; i++) {
            choices[i] = new ChoiceOption();
            talkTopics[i] = new TalkTopic();
        }
        
        for (int i = 0; i < 100; i++) {
            items[i] = new ItemInfo();
        }
        
        for (int i = 0; i < 3; i++) {
            snapshots[i] = new SaveSnapshot();
        }
        
        for (int i = 0; i < 300; i++) {
            mainScript[i] = new Command();
        }
        
        for (int i = 0; i < 256; i++) {
            eventScript[i] = new Command();
        }
        
        for (int i = 0; i < 25; i++) {
            charParams[i] = new CharParams();
        }
    }
    
    /**
     * Resets scene and mode state to -1 or 0, loads settings, the item table, character params,
     * saved progress and button images, and selects scene 1, which paint draws with
     * splashScreen.DrawLogo.
     */
    void initGame() {
        
        // 初始化游戏状态
        menuIndex = 0;
        animFrame2 = 0;
        counter = -1;
        nextCounter = -1;
        playMode = -1;
        nextPlayMode = -1;
        currentScene = -1;
        nextScene = -1;
        gameMenu.state = -1;
        gameMenu.nextState = -1;
        popupId = 0;
        dialogId = 0;
        awaitingReply = false;
        questionOpen = false;
        fadeTimer = 0;
        // Levels from 95 up offer one more command tile and cursor position; see handleCommandKey
        // and drawCommandMenu.
        extraCommandLevel = 95;
        
        // 加载配置和数据
        loadConfig();
        
        loadItemInfo();
        
        // 重置游戏状态
        GraphicsUtil.reset();
        
        // 加载游戏参数
        loadCharParams();
        
        // 加载存档数据
        loadProgress();
        
        // 加载按钮图像
        GraphicsUtil.loadImages("button.res", buttonImages);
        
        // 设置初始场景
        currentScene = 1;
    }
    
    // === 输入事件处理====
    protected void keyPressed(int keyCode) {
        // Keys are dropped while a fade runs.
        if (fadePhase > 0) {
            return;
        }
        
        // Checked before the transitionStep test so that key -5 can still advance step 20 during a
        // scene transition.
        if (transitionHold == 20 && keyCode == DisplayConstants.KeyFire) {
            transitionHold++;
        }
        
        if (transitionStep > 0) {
            return;
        }
        
        // 处理按键
        handleKey(keyCode);
    }
    
    protected void keyReleased(int keyCode) {
    }
    
    public void showNotify() {
    }
    
    public void hideNotify() {
        // The first time the canvas is hidden after finishLoad, licenseLevel goes from 1 to 2;
        // later calls do nothing.
        if (licenseLevel == 1) {
            licenseLevel++;
            return;
        }
    }
    
    // === 游戏主循环 ===
    public void run() {
        // Start path: frames count only while the canvas is shown, each paced to at least
        // blockSize ms, and keyOffset grows by blockSize per shown frame. Once it reaches
        // bufferLimit, finishLoad raises licenseLevel and shutdown hands control back to the
        // MIDlet, which ends this thread.
        if (licenseLevel < 1) {
            while (keyOffset < bufferLimit) {
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    reserved();
                    repaint();
                    serviceRepaints();
                    int frameTime = (int)(System.currentTimeMillis() - startTime);
                    if (frameTime < blockSize) {
                        try {
                            Thread.sleep((long)(blockSize - frameTime));
                        } catch (Exception e) {}
                        keyOffset += (long)blockSize;
                    } else {
                        keyOffset += (long)blockSize;
                    }
                }
            }
            
            finishLoad();
            try {
                shutdown();
            } catch (Exception e) {}
            return;
        }
        
        // Game loop: paint does all per-frame updates, so this loop only repaints and sleeps, and
        // never exits.
        while (true) {
            repaint();   
            // 控制帧率
            frameDelay = config.bonus;
            elapsedFrame = (int)(System.currentTimeMillis() - lastFrameTime);
            
            try {
                if (elapsedFrame >= 0 && elapsedFrame < frameDelay) {
                    Thread.sleep(frameDelay - elapsedFrame);
                } else {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The timestamp is taken after the sleep, so the next gap covers only the time from
            // this wake to the next check.
            lastFrameTime = System.currentTimeMillis();
        }
    }    
    
    // === 圖像繪製 ===
    public void paint(Graphics g) {
        // Start path: after 20 frames every encodedStrings entry has gone through decodeString
        // once; the payload logo is drawn centered on black and nothing else runs.
        if (licenseLevel < 1) {
            // 每帧解码一个字符串
            if (decodeIndex < 20) {
                encodedStrings[decodeIndex] = decodeString(encodedStrings[decodeIndex]);
                decodeIndex++;
            }
        
            g.setColor(0x000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(0xFFFFFF);
            if (logoImage2 != null) {
                g.drawImage(logoImage2, this.getWidth()/2, this.getHeight()/2, 
                            Graphics.HCENTER | Graphics.VCENTER);
            } 
            return;
        }
        
        // 每帧使用本次绘制的Graphics对象
        GraphicsUtil.bufferGraphics = g;
        GraphicsUtil.graphics = g;
        
        bag.level = 990000;
        try {
            // Scenes: 1 the logo, 3 the title menu driven by gameMenu.state, 4 the game, 7 the
            // return to title.
            switch(currentScene) {
                case 1:
                    splashScreen.DrawLogo(g);
                    break;
                    
                case 3:
                    if (gameMenu.state == 0) {
                        gameMenu.drawMenuItems();
                        gameMenu.updateAnimation();
                        
                        if (paused2) {
                            gameMenu.updateTransition();
                        }
                    } else if (gameMenu.state == 1) {
                        GraphicsUtil.graphics.setColor(0);
                        GraphicsUtil.graphics.fillRect(0, 0, 320, 240);
                        gameMenu.drawPressKey();
                        
                        if (paused2) {
                            gameMenu.updateTransition();
                        }
                    } else if (gameMenu.state == 4 || gameMenu.state == 5 || gameMenu.state != 6) {
                    }
                    break;
                case 4:
                    if (menuIndex == 0) {
                        // Script steps run only when no dialog, animation or scene transition is
                        // active, and only for the listed step/code pairs; other states wait for
                        // input.
                        boolean needParse = (historyDepth == 0 && fadePhase == 0 && transitionStep == 0);
                        if (needParse) {
                            if (playMode == 0 ||
                                playMode == 2 && subCursor.state == 1 ||
                                playMode == 4 ||
                                playMode == 5 ||
                                playMode == 6 && (cursor.state == 0 || cursor.state == 2 || cursor.state == 3) ||
                                playMode == 3 && subCursor.state == 2 ||
                                playMode == 8 && cursor.state == 1 ||
                                playMode == 7 && subCursor.state == 3) {
                                runScript();
                            }
                        }
                        
                        // drawOverlay always draws the picture and text first; the menus below
                        // then draw on top according to playMode.
                        drawOverlay();
                        if (playMode == 1) {
                            drawCommandMenu();
                        } else if (playMode == 2) {
                            drawSearch();
                        } else if (playMode == 3) {
                            drawItemMenu();
                        } else if (playMode == 6 && cursor.state == 1) {
                            drawMainMenu();
                        } else if (playMode == 7 && subCursor.state >= 3 && subCursor.state == 4) {
                        }
                        
                        if (waitCounter > 0) {
                            
                        }
                        
                        if (entryListKind > 0) {
                            drawEntryList();
                        }
                        
                        if (questionOpen) {
                            drawQuestion();
                        }
                    }
                    break;
                    
                case 7:
                    gameMenu.backToTitle();
                    break;                
            }
            
            // These overlays draw after the scene so they sit on top: transition blocks, then the
            // popup, then the message dialog.
            if (transitionStep > 0) {
                drawTransition((short)transitionStyle, (short)transitionStep);
            }
            
            if (popupId > 0) {
                gameMenu.drawPopup();
            }
            if (dialogId > 0) {
                gameMenu.drawDialog();
                // dialogFrame alternates between 0 and 1 on each frame the dialog is shown.
                if (gameMenu.dialogFrame == 0) {
                    gameMenu.dialogFrame = 1;
                } else if (gameMenu.dialogFrame == 1) {
                    gameMenu.dialogFrame = 0;
                }
            }
            gameMenu.drawScreen();
            
            // 更新动画状态
            if (fadePhase > 0 && !paused2) {
                updateFade();
            }
            
            // 更新场景
            if (nextScene > -1) {
                updateScene();
            }
    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 字母键映射为方向键和确认键，然后分发按键
    void handleKey(int keyCode) {
        if (currentScene != 4 || currentScene == 4) {
            // Letter key codes (ASCII t, f, g, h and b) stand in for up, left, fire, right and
            // down by calling handleKey again with the mapped code; g fires only once
            // gameMenu.transitioned is set, and m is swallowed.
            if (keyCode == 116) {
                handleKey(DisplayConstants.KeyUp);
                return;
            }
            if (keyCode == 102) {
                handleKey(DisplayConstants.KeyLeft);
                return;
            }
            if (keyCode == 103) {
                if (gameMenu.transitioned) {
                    handleKey(DisplayConstants.KeyFire);
                }
                return;
            }
            if (keyCode == 104) {
                handleKey(DisplayConstants.KeyRight);
                return;
            }
            if (keyCode == 98) {
                handleKey(DisplayConstants.KeyDown);
                return;
            }
            if (keyCode == 109) {
                return;
            }
        }
        // An open message dialog takes every key first, then an open popup, and only then the
        // current scene.
        if (dialogId != 0) {
            gameMenu.handleConfirmKey(keyCode);
            return;
        }
        if (popupId > 0) {
            gameMenu.handlePopupKey(keyCode);
            return;
        }
        switch(currentScene) {
            case 1:
                splashScreen.UpdataLogo(keyCode);
                break;
            case 3:
                gameMenu.handleKey(keyCode);
                break;
            case 4:
                dispatchKey(keyCode);
                break;
        }
    }
    
    // === 儲存/讀取 ===
    void loadConfig() {
        // Secret2.cfg holds seven shorts in the order hp, lives, bonus, exp, timer, def, id at
        // offsets 0 to 12. A missing file gives defaults, which are written at once so the next
        // start reads them.
        byte[] data = SaveFile.readBytes("Secret2.cfg");
        if (data == null) {
            config.hp = 3;
            config.lives = 1;
            config.bonus = 90;
            config.exp = 0;
            config.timer = 0;
            config.def = 0;
            config.id = 0;
            saveConfig();
        } else {
            config.hp = GraphicsUtil.readShort(data, 0);
            config.lives = GraphicsUtil.readShort(data, 2);
            config.bonus = GraphicsUtil.readShort(data, 4);
            config.exp = GraphicsUtil.readShort(data, 6);
            config.timer = GraphicsUtil.readShort(data, 8);
            config.def = GraphicsUtil.readShort(data, 10);
            config.id = GraphicsUtil.readShort(data, 12);
        }
        data = null;
    }
    
    // 保存配置文件
    void saveConfig() {
        byte[] data = new byte[14]; // 7个short，每个2字节
        
        GraphicsUtil.writeShort(data, 0, config.hp);
        GraphicsUtil.writeShort(data, 2, config.lives);
        GraphicsUtil.writeShort(data, 4, config.bonus);
        GraphicsUtil.writeShort(data, 6, config.exp);
        GraphicsUtil.writeShort(data, 8, config.timer);
        GraphicsUtil.writeShort(data, 10, config.def);
        GraphicsUtil.writeShort(data, 12, config.id);
        
        SaveFile.writeBytes("Secret2.cfg", data);
        data = null;
    }
    
    // 读取游戏存档
    void loadProgress() {
        byte[] data = SaveFile.readBytes("Secret2_c.sav");
        // A missing save starts every Inventory array at -1 and zero scalars, and writes the file
        // at once.
        if (data == null) {
            bag.reset(-1);
            bag.filmCount = 0;
            bag.mode = 0;
            bag.storyProgress = 0;
            saveProgress();
        } else {
            int i = 0;
            bag.level = GraphicsUtil.readInt(data, 0);
            bag.gold = GraphicsUtil.readShort(data, 4);
            bag.filmCount = GraphicsUtil.readShort(data, 6);
            // mode is stored as one byte rather than a short, which is why storyProgress sits at the
            // odd offset 9.
            bag.mode = data[8];
            bag.storyProgress = GraphicsUtil.readShort(data, 9);
            i = 11;

            for (int j = 0; j < 20; j++) {
                bag.caseFlags[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 40;
            for (int j = 0; j < 36; j++) {
                bag.equipment[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 72;
            for (int j = 0; j < 30; j++) {
                bag.cardLevels[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 60;
            for (int j = 0; j < 24; j++) {
                bag.bag[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 48;
            for (int j = 0; j < 3; j++) {
                bag.bonusSlots[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 6;
            for (int j = 0; j < 4; j++) {
                bag.ownedShopItems[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 8;
        }
        data = null;
   }
    
    // 保存游戏进度
    void saveProgress() {
        // Save layout, 245 bytes: level at 0 (4 bytes), gold at 4, filmCount at 6, mode as one byte
        // at 8, storyProgress at 9, then caseFlags at 11, equipment at 51, cardLevels at 123, bag at
        // 183, bonusSlots at 231 and ownedShopItems at 237, ending at 245. loadProgress reads the
        // same offsets, so a change to one must be made in both.
        int i = 0;
        byte[] data = new byte[245];
        
        GraphicsUtil.writeIntLittleEndian(data, 0, bag.level);
        GraphicsUtil.writeShort(data, 4, bag.gold);
        GraphicsUtil.writeShort(data, 6, bag.filmCount);
        data[8] = bag.mode;
        GraphicsUtil.writeShort(data, 9, bag.storyProgress);
        i = 11;
        
        
        for (int j = 0; j < 20; j++) {
            GraphicsUtil.writeShort(data, i + (j * 2), bag.caseFlags[j]);
        }
        i += 40;

        for (int j = 0; j < 36; j++) {
            GraphicsUtil.writeShort(data, i + (j * 2), bag.equipment[j]);
        }
        i += 72;

        for (int j = 0; j < 30; j++) {
            GraphicsUtil.writeShort(data, i + (j * 2), bag.cardLevels[j]);
        }
        i += 60;

        for (int j = 0; j < 24; j++) {
            GraphicsUtil.writeShort(data, i + (j * 2), bag.bag[j]);
        }
        i += 48;

        for (int j = 0; j < 3; j++) {
            GraphicsUtil.writeShort(data, i + (j * 2), bag.bonusSlots[j]);
        }
        i += 6;

        for (int j = 0; j < 4; j++) {
            GraphicsUtil.writeShort(data, i + (j * 2), bag.ownedShopItems[j]);
        }
        i += 8;
        
        
        SaveFile.writeBytes("Secret2_c.sav", data);
        data = null;
    }


    /**
     * Gathers level, script position, flags, items and view state into a GameState, serialises it
     * with writeState into a 17086-byte buffer and writes it to the slot's file. Slots 99 and 98
     * go to two temp files, every other slot to Secret2_<slot>.sav.
     */
    void saveGame(int slot) {
        GameState data = new GameState();
        byte[] bytes = new byte[17086];
        int[] hours = new int[1];
        int[] minutes = new int[1];
        int[] seconds = new int[1];
        // Save time from GraphicsUtil.readTime, later shown through loadSnapshot.
        GraphicsUtil.readTime(hours, minutes, seconds);
        for (int index = 0; index < 250; index++) { data.tileGrid[index][0].copyFrom(tileGrid[index][0]); data.tileGrid[index][1].copyFrom(tileGrid[index][1]); }
        data.eventId = currentLevel.eventId;
        data.mapEventId = mapInfo.eventId;
        System.arraycopy(flags, 0, data.flags, 0, 30);
        System.arraycopy(offsets, 0, data.offsets, 0, 750);
        System.arraycopy(cellFlags, 0, data.cellFlags, 0, 250);
        System.arraycopy(marks, 0, data.marks, 0, 250);
        // GraphicsUtil.scriptIndex is also the index into mainScript used below, and loadGame restores it.
        data.scriptIndex = GraphicsUtil.scriptIndex;
        System.arraycopy(itemIds, 0, data.itemIds, 0, 100);
        System.arraycopy(loveValues, 0, data.loveValues, 0, 5);
        data.playMode = playMode;
        data.mapId = mapId;
        data.overlayId = overlayId;
        data.effectId = effectId;
        data.pictureLayout = pictureLayout;
        data.backgroundMode = backgroundMode;
        data.lastAction = lastAction;
        data.historyDepth = historyDepth;
        // When the command at GraphicsUtil.scriptIndex has opcode 3 or lower, the stored value is one less
        // than messageCount. loadGame copies it back into messageCount unchanged, so a save and reload
        // lowers messageCount by one in that case.
        if (mainScript[GraphicsUtil.scriptIndex].opcode <= 3) data.messageCount = messageCount - 1; else data.messageCount = messageCount;
        data.hour = hours[0];
        data.minute = minutes[0];
        data.second = seconds[0];
        data.fadeTimer = fadeTimer;
        System.arraycopy(keyCodes, 0, data.keyCodes, 0, 9);
        data.selectedItem = selectedItem;
        data.cursor.copyFrom(cursor);
        data.dirty = dirty;
        data.flashMode = flashMode;
        data.flashLevel = flashLevel;
        data.writeState(bytes, 0);
        String fileName;
        if (slot == 99) fileName = "Secret2_temp.sav";
        else if (slot == 98) fileName = "Secret2_temp2.sav";
        else fileName = new StringBuffer().append("Secret2_").append(slot).append(".sav").toString();
        SaveFile.writeBytes(fileName, bytes);
        // saveProgress also runs, so the film used by the save prompt is written too.
        saveProgress();
    }

    /**
     * Reverse of saveGame. awaitingReply is set even when the file is missing, in which case no
     * other state changes; reloadScene and resetLevel then restore the saved view rather than
     * restart the level.
     */
    void loadGame(int slot) {
        GameState data = new GameState();
        awaitingReply = true;
        String fileName;
        if (slot == 99) fileName = "Secret2_temp.sav";
        else if (slot == 98) fileName = "Secret2_temp2.sav";
        else fileName = new StringBuffer().append("Secret2_").append(slot).append(".sav").toString();
        byte[] bytes = SaveFile.readBytes(fileName);
        if (bytes != null) {
            data.readState(bytes, 0);
            for (int index = 0; index < 250; index++) { tileGrid[index][0].copyFrom(data.tileGrid[index][0]); tileGrid[index][1].copyFrom(data.tileGrid[index][1]); }
            currentLevel.eventId = data.eventId;
            mapInfo.eventId = data.mapEventId;
            System.arraycopy(data.flags, 0, flags, 0, 30);
            System.arraycopy(data.offsets, 0, offsets, 0, 750);
            System.arraycopy(data.cellFlags, 0, cellFlags, 0, 250);
            System.arraycopy(data.marks, 0, marks, 0, 250);
            GraphicsUtil.scriptIndex = data.scriptIndex;
            System.arraycopy(data.itemIds, 0, itemIds, 0, 100);
            System.arraycopy(data.loveValues, 0, loveValues, 0, 5);
            playMode = data.playMode;
            mapId = data.mapId;
            overlayId = data.overlayId;
            effectId = data.effectId;
            pictureLayout = data.pictureLayout;
            backgroundMode = data.backgroundMode;
            lastAction = data.lastAction;
            historyDepth = data.historyDepth;
            messageCount = data.messageCount;
            fadeTimer = data.fadeTimer;
            System.arraycopy(data.keyCodes, 0, keyCodes, 0, 9);
            selectedItem = data.selectedItem;
            cursor.copyFrom(data.cursor);
            dirty = data.dirty;
            flashMode = data.flashMode;
            flashLevel = data.flashLevel;
        }
    }

    /**
     * Each of the 25 records is 19 shorts, 38 bytes, in CharParams field order; record 2, for
     * example, starts at byte 76.
     */
    void loadCharParams() {
        byte[] bytes = GraphicsUtil.readResource("img_240/char_param.dat");
        for (int index = 0; index < 25; index++) {
            charParams[index].hpMax = GraphicsUtil.readShort(bytes, index * 19 * 2);
            charParams[index].atk = GraphicsUtil.readShort(bytes, index * 19 * 2 + 2);
            charParams[index].attackPower = GraphicsUtil.readShort(bytes, index * 19 * 2 + 4);
            charParams[index].defensePower = GraphicsUtil.readShort(bytes, index * 19 * 2 + 6);
            charParams[index].gotoTarget = GraphicsUtil.readShort(bytes, index * 19 * 2 + 8);
            charParams[index].agi = GraphicsUtil.readShort(bytes, index * 19 * 2 + 10);
            charParams[index].dex = GraphicsUtil.readShort(bytes, index * 19 * 2 + 12);
            charParams[index].heal = GraphicsUtil.readShort(bytes, index * 19 * 2 + 14);
            charParams[index].attack = GraphicsUtil.readShort(bytes, index * 19 * 2 + 16);
            charParams[index].amount = GraphicsUtil.readShort(bytes, index * 19 * 2 + 18);
            charParams[index].extra = GraphicsUtil.readShort(bytes, index * 19 * 2 + 20);
            charParams[index].luck = GraphicsUtil.readShort(bytes, index * 19 * 2 + 22);
            charParams[index].atk2 = GraphicsUtil.readShort(bytes, index * 19 * 2 + 24);
            charParams[index].def = GraphicsUtil.readShort(bytes, index * 19 * 2 + 26);
            charParams[index].cost = GraphicsUtil.readShort(bytes, index * 19 * 2 + 28);
            charParams[index].count = GraphicsUtil.readShort(bytes, index * 19 * 2 + 30);
            charParams[index].bonus = GraphicsUtil.readShort(bytes, index * 19 * 2 + 32);
            charParams[index].delta = GraphicsUtil.readShort(bytes, index * 19 * 2 + 34);
            charParams[index].deltaY = GraphicsUtil.readShort(bytes, index * 19 * 2 + 36);
        }
    }

    /**
     * Parses the first six columns of each of 100 rows as numbers narrowed to short; only the
     * first 63 rows carry a name, the rest get an empty one. The first 20 item slots are also
     * marked empty.
     */
    void loadItemInfo() {
        GraphicsUtil.fillInts(itemIds, -1, 20);
        for (int index = 0; index < 100; index++) {
            items[index].price = (short) Integer.parseInt(GameData.itemTable[index][0]);
            items[index].iconIndex = (short) Integer.parseInt(GameData.itemTable[index][1]);
            items[index].attack = (short) Integer.parseInt(GameData.itemTable[index][2]);
            items[index].defense = (short) Integer.parseInt(GameData.itemTable[index][3]);
            items[index].frame = (short) Integer.parseInt(GameData.itemTable[index][4]);
            items[index].flags = (short) Integer.parseInt(GameData.itemTable[index][5]);
            if (index < 63) items[index].name = GameData.itemTable[index][6]; else items[index].name = "";
        }
    }

    /**
     * Leaves the current scene and enters the pending one, releasing the
     * old scene's resources and setting up the new one.
     */
    void updateScene() {
        // This releases the frames of a pending message popup (see setDialog) before the scene
        // changes.
        if (dialogId > 0) { dialogId = 0; popupImages[1] = null; popupImages[57] = null; }
        if (popupId > 0) closePopup();
        switch (currentScene) {
        // Leaving scene 1 resets animFrame2 and then falls through into the scene-3 clean-up, as
        // there is no break.
        case 1: animFrame2 = 0;
        case 3:
            if (gameMenu.state == 0) {
                // Leaving title state 0 clears all 25 particles; leaving state 1 releases the
                // title.res frames.
                for (int index = 0; index < 25; index++) gameMenu.particles[index].setAllFields(0);
                menuIndex = 0;
            } else if (gameMenu.state == 1) GraphicsUtil.releaseImages(frameImages);
            else if (gameMenu.state == 6) { }
            break;
        // The level's images are freed only when the game was in play, counter 0.
        case 4: if (counter == 0) releaseImages(); break;
        case 7: animFrame2 = 0; break;
        }
        // The first switch acts on the scene being left, and everything after this line acts on
        // the new one. For nextState, nextCounter and nextPlayMode, -1 means nothing is pending, and
        // each is reset to -1 once it is applied.
        currentScene = nextScene;
        nextScene = -1;
        if (gameMenu.nextState > -1) { gameMenu.state = gameMenu.nextState; gameMenu.nextState = -1; }
        if (nextCounter > -1) { counter = nextCounter; nextCounter = -1; }
        if (nextPlayMode > -1) { playMode = nextPlayMode; nextPlayMode = -1; }
        switch (currentScene) {
        case 3:
            if (gameMenu.state == 0) {
                menuIndex = 0;
                for (int index = 0; index < 25; index++) gameMenu.particles[index].setAllFields(0);
                for (int index = 0; index < 25; index++) {
                    // id cycles from 4 to 8 by index. Index 7, for example, gives 7 % 5 + 4 = 6.
                    // startY keeps the starting y, and maxDistance scales speed by a random factor.
                    gameMenu.particles[index].id = (short) (index % 5 + 4);
                    gameMenu.particles[index].y = (short) (GraphicsUtil.nextRandom(240) + 10);
                    gameMenu.particles[index].speedY = (short) (GraphicsUtil.nextRandom(30) - 30);
                    gameMenu.particles[index].phase = (short) GraphicsUtil.nextRandom(2);
                    gameMenu.particles[index].speed = (short) GraphicsUtil.nextRandom(3);
                    gameMenu.particles[index].acceleration = (short) (GraphicsUtil.nextRandom(3) + 1);
                    gameMenu.particles[index].speedX = (short) GraphicsUtil.nextRandom(3);
                    gameMenu.particles[index].maxDistance = (short) (gameMenu.particles[index].speed * (GraphicsUtil.nextRandom(7) + 2));
                    gameMenu.particles[index].startY = gameMenu.particles[index].y;
                }
                if (popupId != 0 || paused2) { } else { }
            } else if (gameMenu.state == 1) {
                menuIndex = 0;
                // Title state 1 uses 50 particles with id 1 or 2 alternating, and loads the
                // title.res frames that leaving this state releases.
                for (int index = 0; index < 50; index++) gameMenu.particles[index].setAllFields(0);
                GraphicsUtil.loadImages("title.res", frameImages);
                for (int index = 0; index < 50; index++) {
                    gameMenu.particles[index].id = (short) (index % 2 + 1);
                    gameMenu.particles[index].y = (short) (GraphicsUtil.nextRandom(240) - 30);
                    gameMenu.particles[index].speedY = (short) (GraphicsUtil.nextRandom(300) - 30);
                    gameMenu.particles[index].phase = (short) GraphicsUtil.nextRandom(2);
                    gameMenu.particles[index].speed = (short) GraphicsUtil.nextRandom(3);
                    gameMenu.particles[index].acceleration = (short) (GraphicsUtil.nextRandom(3) + 1);
                    gameMenu.particles[index].speedX = (short) GraphicsUtil.nextRandom(3);
                    gameMenu.particles[index].maxDistance = (short) (gameMenu.particles[index].speed * (GraphicsUtil.nextRandom(7) + 2));
                    gameMenu.particles[index].startY = gameMenu.particles[index].y;
                }
                // The main menu cursor restarts at 0 each time state 1 is entered.
                gameMenu.mainMenu.reset(0);
            } else if (gameMenu.state == 6) { }
            break;
        // The order matters here. Loading slot 99 overwrites currentLevel.eventId, so reloadScene
        // uses the level restored from the temp save, not the one current before entering scene 4.
        case 4: if (counter == 0) { if (nextLevel == 999) loadGame(99); reloadScene(currentLevel.eventId); } break;
        case 7: animFrame2 = 0; break;
        }
    }

    /**
     * Open the popup overlay with the given id, closing any open one first.
     *
     * @param id the popup id
     */
    void openPopup(int id) {
        // The open popup's images are released before the new id is stored, because closePopup
        // switches on popupId.
        if (popupId > 0) closePopup();
        popupId = id;
        switch (popupId) {
        // loadMask selects which popup.res frames loadImagesMasked loads. Flags set for earlier
        // popups are not cleared here.
        case 4: loadMask[15] = 1; GraphicsUtil.loadImagesMasked("popup.res", popupImages, loadMask); break;
        case 5: loadMask[15] = 1; loadMask[48] = 1; GraphicsUtil.loadImagesMasked("popup.res", popupImages, loadMask); GraphicsUtil.loadImages("info.res", infoImages); break;
        case 6: loadMask[48] = 1; GraphicsUtil.loadImagesMasked("popup.res", popupImages, loadMask); break;
        // Popup 7 loads its images through splashScreen, and popup 8 only resets the menu cursor.
        case 7: splashScreen.ReadExit(); break;
        case 8: menu.reset(0); break;
        case 21: loadMask[15] = 1; loadMask[50] = 1; loadMask[52] = 1; loadMask[53] = 1; GraphicsUtil.loadImagesMasked("popup.res", popupImages, loadMask); gameMenu.popupMenu.reset(0); break;
        }
    }

    /**
     * Show or hide the message popup.
     *
     * @param value 0 to close, nonzero to show with that prompt
     */
    void setDialog(int value) {
        // Closing releases popup frames 1 and 57; showing flags both in loadMask, loads them and
        // sets gameMenu.confirming so the dialog waits for an answer.
        if (value == 0) { popupImages[1] = null; popupImages[57] = null; dialogId = value; }
        else { dialogId = value; gameMenu.confirming = true; loadMask[1] = 1; loadMask[57] = 1; GraphicsUtil.loadImagesMasked("popup.res", popupImages, loadMask); }
    }

    /**
     * Close whatever UI overlay is currently open. Releases its resources.
     */
    void closePopup() {
        switch (popupId) {
        case 1: case 6: case 7: case 21: GraphicsUtil.releaseImages(popupImages); break;
        // Popups 4 and 5 release only their own popup.res frames, so any other loaded frames stay
        // in popupImages.
        case 4: popupImages[15] = null; break;
        case 5: popupImages[15] = null; popupImages[48] = null; GraphicsUtil.releaseImages(infoImages); break;
        case 8: GraphicsUtil.releaseImages(popupImages); break;
        }
        popupId = 0;
    }

    void dispatchKey(int key) {
        // Keys reach the game only while counter is 0.
        switch (counter) { case 0: routeKey(key); break; }
    }

    /**
     * Handle key presses on the selection menu.
     *
     * @param key the key code
     */
    void handleSoftKey(int key) {
        switch (key) {
        case DisplayConstants.KeySoftRight:
            // Soft right with nothing selected fades out with action 9, back to title state 0, and
            // re-reads Secret2.cfg so unsaved hp changes are dropped; with an entry selected it
            // only clears the selection.
            if (menu.state == -1) { fadePhase = 1; fadeLevel = 31; fadeAction = 9; loadConfig(); }
            else menu.state = -1;
            break;
        case DisplayConstants.KeyFire:
            // Only a bag entry that is not -1 can be selected, and selecting the current one again
            // does nothing.
            if (bag.bag[menu.selected] > -1 && menu.state != menu.selected) menu.state = menu.selected;
            break;
        case DisplayConstants.KeyRight:
            // Left and right cycle config.hp through 0 to 5 with wrap-around: 5 plus one gives 0
            // and 0 minus one gives 5.
            if (++config.hp > 5) config.hp = 0;
            if (menu.state > -1) { }
            break;
        case DisplayConstants.KeyLeft:
            if (--config.hp < 0) config.hp = 5;
            if (menu.state > -1) { }
            break;
        case DisplayConstants.KeyDown: menu.timer = 3; break;
        case DisplayConstants.KeyUp: menu.timer = 1; break;
        }
    }

    /**
     * Route a key press to the handler for the current game state.
     *
     * @param key the key code
     */
    void routeKey(int key) {
        // The precedence is an entry list first (entryListKind > 0), then the question, then playMode. On
        // level 130 the question focus is forced to 1.
        if (entryListKind > 0) { handleEntryListKey(key); return; }
        if (questionOpen) { if (currentLevel.eventId == 130) cursor.state = 1; handleQuestionKey(key); return; }
        switch (playMode) {
        case 0: handleMessageKey(key); break;
        case 1: handleCommandKey(key); break;
        case 2: handleSearchKey(key); break;
        case 3: handleItemKey(key); break;
        case 4:
            // In face and talk events, right advances the text and soft left opens the popup menu.
            if (key == DisplayConstants.KeyRight) updateDialog();
            else if (key == DisplayConstants.KeySoftLeft) openPopup(21);
            break;
        case 5:
            if (key == DisplayConstants.KeyRight) updateDialog();
            else if (key == 106 || key == DisplayConstants.KeySoftRight) {
                // With dirty false, skipping asks first through dialog 28; otherwise the rest of
                // the talk is skipped at once.
                if (!dirty) setDialog(28); else skipDialog();
            } else if (key == DisplayConstants.KeySoftLeft) openPopup(21);
            break;
        case 6: handleCursorKey(key); break;
        }
    }

    /**
     * Handle key presses in the message state: paging through command
     * messages, opening the popup menu and skipping ahead.
     *
     * @param key the key code
     */
    void handleMessageKey(int key) {
        switch (key) {
        case DisplayConstants.KeySoftRight:
            // This leaves the message history and reloads the event of the command at
            // GraphicsUtil.scriptIndex.
            if (historyDepth > 0) { historyDepth = 0; popupImages[56] = null; GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; loadText("", mainScript[GraphicsUtil.scriptIndex].arg2, 120); }
            break;
        case DisplayConstants.KeySoftLeft:
            // The popup menu opens only from the live message, not from history.
            if (historyDepth == 0) openPopup(21);
            break;
        case DisplayConstants.KeyRight:
            if (historyDepth > 0) {
                if (mainScript[historyIndex].opcode == 0 || mainScript[historyIndex].opcode == 1) {
                    // The last line is fully shown, so the text is cleared and the code falls
                    // through to the search for the next message. Commands of an opcode other than 0 or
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
                // This loop only ends on a command of opcode 0 to 3, so one must exist after historyIndex.
                // historyDepth counts how many messages the view is stepped back from
                // GraphicsUtil.scriptIndex, and each step forward lowers it by one.
                do {
                    searching = true; historyIndex++;
                    if (mainScript[historyIndex].opcode == 0 || mainScript[historyIndex].opcode == 1 || mainScript[historyIndex].opcode == 2 || mainScript[historyIndex].opcode == 3) { searching = false; historyDepth--; GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; loadText("", mainScript[historyIndex].arg2, 120); }
                } while (searching);
                if (historyDepth == 0) popupImages[56] = null;
            } else updateDialog();
            break;
        case DisplayConstants.KeyLeft:
            // Stepping back is limited to messageCount - 1 messages. The first step starts from
            // GraphicsUtil.scriptIndex and loads popup frame 56, which is released once historyDepth
            // returns to 0.
            if (historyDepth < messageCount - 1 && (mainScript[GraphicsUtil.scriptIndex].opcode == 0 || mainScript[GraphicsUtil.scriptIndex].opcode == 1 || mainScript[GraphicsUtil.scriptIndex].opcode == 2 || mainScript[GraphicsUtil.scriptIndex].opcode == 3)) {
                if (historyDepth == 0) { historyIndex = GraphicsUtil.scriptIndex; popupImages[56] = GraphicsUtil.loadFrame("popup.res", 56); }
                boolean searching;
                do {
                    searching = true; historyIndex--;
                    if (mainScript[historyIndex].opcode == 0 || mainScript[historyIndex].opcode == 1 || mainScript[historyIndex].opcode == 2 || mainScript[historyIndex].opcode == 3) { searching = false; historyDepth++; GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; loadText("", mainScript[historyIndex].arg2, 120); }
                } while (searching);
            }
            break;
        case 106:
            // Skipping is blocked while history is shown.
            if (historyDepth > 0) { } else skipDialog();
            break;
        }
    }

    /**
     * Handle key presses on the command menu.
     *
     * @param key the key code
     */
    void handleCommandKey(int key) {
        // On level 99 only the fire, right soft and star keys get past this point.
        if (currentLevel.eventId == 99 && key != DisplayConstants.KeyFire && key != DisplayConstants.KeySoftRight && key != DisplayConstants.KeyStar) return;
        switch (key) {
        case DisplayConstants.KeySoftLeft: openPopup(21); break;
        case DisplayConstants.KeyFire:
            int choice = cursor.selected;
            // When talkTopics[0].code is below 1, option 1 is not offered, so a selection above 0
            // maps one option higher. For example, selected 1 runs choice 2.
            if (talkTopics[0].code < 1 && choice > 0) choice++;
            // Face and talk choices open a list over the menu with its cursor on row 0.
            if (choice == 0) { entryListKind = 1; cursor.option = 0; }
            else if (choice == 1) { entryListKind = 2; cursor.option = 0; }
            else if (choice == 2) {
                playMode = 2; GraphicsUtil.loadImages("search.res", searchImages); subCursor.reset(0); GraphicsUtil.fillShorts(pending, -1, 2);
                // A hidden event may be placed in one of the 12 search cells: when nextRandom(100)
                // is below 50, pending[0] takes a random cell and pending[1] event 21 or 22.
                if (GraphicsUtil.nextRandom(100) < 50) { pending[0] = (short) GraphicsUtil.nextRandom(12); if (GraphicsUtil.nextRandom(100) < 20) pending[1] = 21; else pending[1] = 22; }
            } else if (choice == 3) {
                // Item menu: the map background is dropped and the menu images plus the icons for
                // list entries 0 to 2 are loaded.
                playMode = 3; subCursor.reset(0); mapImages[0] = null; GraphicsUtil.loadImages("itemmenu.res", menuImages);
                if (itemIds[0] > -1) loadMask[items[itemIds[0]].iconIndex] = 1; if (itemIds[1] > -1) loadMask[items[itemIds[1]].iconIndex] = 1; if (itemIds[2] > -1) loadMask[items[itemIds[2]].iconIndex] = 1;
                if (itemIds[0] > -1) loadMask[items[itemIds[0]].iconIndex] = 1; if (itemIds[1] > -1) loadMask[items[itemIds[1]].iconIndex] = 1; if (itemIds[2] > -1) loadMask[items[itemIds[2]].iconIndex] = 1;
                GraphicsUtil.loadImagesMasked("items.res", itemImages, loadMask);
            } else if (choice == 4) {
                // Location menu: the text and script pointer reset, and the level's location event
                // is loaded into eventScript.
                playMode = 6; cursor.reset(0);
                for (int index = 0; index < 16; index++) GraphicsUtil.strings[index] = null;
                GraphicsUtil.textPos = 0; GraphicsUtil.textLine = 0; GraphicsUtil.textCount = 0; GraphicsUtil.scriptIndex = 0;
                loadMapEvent("map", GameData.locationEventIds[currentLevel.eventId]); loadScript("map", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
            }
            break;
        case DisplayConstants.KeyRight:
            // Commands sit 3 on the top row (0 to 2) and up to 2 below (3 and 4). limit is the
            // last usable index, lowered by one without talk and by one below extraCommandLevel;
            // with both, limit is 2 and the bottom row is empty.
            int limit = 4;
            if (talkTopics[0].code < 1 && limit > 0) limit--; if (currentLevel.eventId < extraCommandLevel) limit--;
            // Right wraps within a row: 2 goes to 0, and limit goes back to 3.
            if (cursor.selected < 3) { if (++cursor.selected > 2) cursor.selected = 0; }
            else if (cursor.selected < limit + 1) { if (++cursor.selected > limit) cursor.selected = 3; }
            break;
        case DisplayConstants.KeyLeft:
            int limit2 = 4;
            if (talkTopics[0].code < 1 && limit2 > 0) limit2--; if (currentLevel.eventId < extraCommandLevel) limit2--;
            // Left wraps the other way: 0 goes to 2, and 3 goes to limit.
            if (cursor.selected < 3) { if (--cursor.selected < 0) cursor.selected = 2; }
            else if (cursor.selected < 6) { if (--cursor.selected < 3) cursor.selected = limit2; }
            break;
        case DisplayConstants.KeyDown: case DisplayConstants.KeyUp:
            int limit3 = 4;
            if (talkTopics[0].code < 1 && limit3 > 0) limit3--; if (currentLevel.eventId < extraCommandLevel) limit3--;
            // Up and down both swap rows by 3 and stay put when the slot below does not exist;
            // with limit 4, index 2 cannot move down because 5 is past it.
            if (cursor.selected < 3) { cursor.selected += 3; if (cursor.selected > limit3) cursor.selected -= 3; }
            else if (cursor.selected < 6) { cursor.selected -= 3; }
            break;
        }
    }

    // Returning to stage 6 from the item menu sets this to 1.
    int cutscene;

    // Key handler for the search screen
    void handleSearchKey(int key) {
        // The search grid has 12 cells, 4 per row, numbered row * 4 + column.
        switch (key) {
            case DisplayConstants.KeySoftRight:
                // Leaving is allowed only from cell selection, and returns to the menu that opened
                // the search.
                if (subCursor.state == 0) {
                    if (cursor.state == 0) {
                        playMode = 1;
                    } else if (cursor.state == 1) {
                        playMode = 6;
                    }
                    GraphicsUtil.releaseImages(searchImages);
                    subCursor.reset(0);
                }
                break;
            case DisplayConstants.KeyFire:
                // Fire in cell selection runs the cell's event; while that event runs, fire does
                // nothing.
                if (subCursor.state == 1) {
                    return;
                }
                subCursor.state = 1;
                for (int i = 0; i < 16; i++) {
                    GraphicsUtil.strings[i] = null;
                }
                GraphicsUtil.textPos = 0;
                GraphicsUtil.textLine = 0;
                GraphicsUtil.textCount = 0;
                GraphicsUtil.scriptIndex = 0;
                // pending[0] holds the cell of a hidden event and pending[1] its event
                // id. Both are -1 when none was placed, so the cell index, which is 0 or more,
                // never matches then.
                if (pending[0] == subCursor.selected) {
                    loadMapEvent("map", pending[1]);
                } else if (cursor.state == 1) {
                    // cursor.state 1 selects the alternate search table. Both tables are indexed by
                    // stage and then cell.
                    loadMapEvent("map", GameData.altMapScriptIds[currentLevel.eventId][subCursor.selected]);
                } else {
                    loadMapEvent("map", GameData.mapScriptIds[currentLevel.eventId][subCursor.selected]);
                }
                // The event's commands are loaded into eventScript from its scriptStart.
                loadScript("map", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                break;
            case DisplayConstants.KeyRight:
                if (subCursor.state == 0) {
                    // Right stops on the last column, cells 3, 7 and 11, and otherwise moves one
                    // cell; while an event runs it advances the text instead.
                    if (subCursor.selected >= 3 && (subCursor.selected <= 3 || subCursor.selected >= 7) && (subCursor.selected <= 7 || subCursor.selected >= 11)) {
                        break;
                    }
                    subCursor.selected++;
                    break;
                }
                if (subCursor.state == 1) {
                    updateDialog();
                }
                break;
            case DisplayConstants.KeyLeft:
                if (subCursor.state == 1) {
                    return;
                }
                // Left moves only from cells outside the first column, so 0, 4 and 8 stay put.
                if (subCursor.selected > 0 && subCursor.selected < 4 || subCursor.selected > 4 && subCursor.selected < 8 || subCursor.selected > 8 && subCursor.selected < 12) {
                    subCursor.selected--;
                }
                break;
            case DisplayConstants.KeyDown:
                if (subCursor.state == 1) {
                    return;
                }
                // Down adds a row while below cell 8, and up removes one while above cell 3, so
                // the cursor stays in rows 0 to 2.
                if (subCursor.selected < 8) {
                    subCursor.selected += 4;
                }
                break;
            case DisplayConstants.KeyUp:
                if (subCursor.state == 1) {
                    return;
                }
                if (subCursor.selected > 3) {
                    subCursor.selected -= 4;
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
        // Codes 90 to 97 in subCursor.timer mean the save prompt is showing, and keys act only on
        // it.
        if (subCursor.timer >= 90 && subCursor.timer < 98) {
            if (subCursor.timer == 97 && key == DisplayConstants.KeyFire) {
                if (bag.mode == 1)
                    count = 20;
                else
                    count = 10;
                // Saving uses one unit of bag.filmCount. At 99 or more the count is not reduced. With
                // no money the prompt switches to code 91.
                if (bag.filmCount > 0) {
                    boolean rev = false;
                    int z;
                    // Looks for the first unused save slot. There are 20 slots when
                    // bag.mode is 1, otherwise 10. When every slot exists, the prompt
                    // switches to code 92.
                    for (z = 0; z < count; z++) {
                        String s = "Secret2_" + z + ".sav";
                        boolean flag = SaveFile.exists(s);
                        if (!flag) {
                            subCursor.timer = 96;
                            playMode = 1;
                            if (bag.filmCount < 99) {
                                bag.filmCount--;
                            }
                            rev = true;
                            break;
                        }
                    }

                    if (rev) {
                        // Writes the chosen slot and then slot 99. playMode ends at 3 even
                        // though the loop set it to 1.
                        saveGame(z);
                        saveGame(99);
                        playMode = 3;
                    } else if (z == count) {
                        subCursor.timer = 92;
                    }
                } else if (bag.filmCount < 1) {
                    subCursor.timer = 91;
                }
                return;
            }
            // Only soft right on prompt 97, or right on result prompts 91 to 93, gets past here.
            // The prompt closes, the item view is restored, and the script moves past the
            // opcode-18 command that opened the prompt.
            if (subCursor.timer != 97 || key != DisplayConstants.KeySoftRight)
                if (subCursor.timer > 93 || subCursor.timer < 91 || key != DisplayConstants.KeyRight)
                    return;
            // The background layers are dropped while the item view is shown.
            bgImages[0] = null;
            mapImages[0] = null;
            GraphicsUtil.loadImages("itemmenu.res", menuImages);
            // Flags the item images for the entries from index - 2 to index + 2 that exist, then
            // loads only the flagged ones. The reads at index + 1 and index + 2 are not
            // bounds-checked, so itemIds must reach two entries past the cursor. A value of -1
            // marks "no entry".
            if (subCursor.selected >= 0) {
                if (itemIds[subCursor.selected] > -1)
                    loadMask[items[itemIds[subCursor.selected]].iconIndex] = 1;
                if (itemIds[subCursor.selected + 1] > -1)
                    loadMask[items[itemIds[subCursor.selected + 1]].iconIndex] = 1;
                if (itemIds[subCursor.selected + 2] > -1)
                    loadMask[items[itemIds[subCursor.selected + 2]].iconIndex] = 1;
            }
            if (subCursor.selected >= 1 && itemIds[subCursor.selected - 1] > -1)
                loadMask[items[itemIds[subCursor.selected - 1]].iconIndex] = 1;
            if (subCursor.selected >= 2 && itemIds[subCursor.selected - 2] > -1)
                loadMask[items[itemIds[subCursor.selected - 2]].iconIndex] = 1;
            if (subCursor.selected >= 0) {
                if (itemIds[subCursor.selected] > -1)
                    loadMask[items[itemIds[subCursor.selected]].iconIndex] = 1;
                if (itemIds[subCursor.selected + 1] > -1)
                    loadMask[items[itemIds[subCursor.selected + 1]].iconIndex] = 1;
                if (itemIds[subCursor.selected + 2] > -1)
                    loadMask[items[itemIds[subCursor.selected + 2]].iconIndex] = 1;
            }
            if (subCursor.selected >= 1 && itemIds[subCursor.selected - 1] > -1)
                loadMask[items[itemIds[subCursor.selected - 1]].iconIndex] = 1;
            if (subCursor.selected >= 2 && itemIds[subCursor.selected - 2] > -1)
                loadMask[items[itemIds[subCursor.selected - 2]].iconIndex] = 1;
            GraphicsUtil.loadImagesMasked("items.res", itemImages, loadMask);
            subCursor.timer = 0;
            subCursor.state = 1;
            GraphicsUtil.scriptIndex++;
            return;
        }
        switch (key) {
            default:
                break;

            case DisplayConstants.KeySoftRight:
                if (subCursor.state == 0) {
                    if (cursor.state == 0)
                        playMode = 1;
                    else if (cursor.state == 1)
                        playMode = 6;
                    // The map frame is grouped as in resetLevel before the background is reloaded.
                    if (currentLevel.mapFrame >= 4 && currentLevel.mapFrame <= 12 || currentLevel.mapFrame == 15 || currentLevel.mapFrame == 16 || currentLevel.mapFrame >= 31 && currentLevel.mapFrame <= 34 || currentLevel.mapFrame == 37 || currentLevel.mapFrame >= 21 && currentLevel.mapFrame <= 29)
                        currentLevel.mapFrame = 3;
                    if (currentLevel.mapFrame == 19 || currentLevel.mapFrame == 20 || currentLevel.mapFrame == 13 || currentLevel.mapFrame == 14)
                        currentLevel.mapFrame = 30;
                    mapImages[0] = GraphicsUtil.loadFrame("map.res", currentLevel.mapFrame);
                    GraphicsUtil.releaseImages(menuImages);
                    GraphicsUtil.releaseImages(itemImages);
                    // Returning to stage 6 on a level with a positive luck sets
                    // cutscene to 1.
                    if (currentLevel.luck > 0 && playMode == 6)
                        cutscene = 1;
                } else if (subCursor.state == 1) {
                    subCursor.state = 0;
                    return;
                }
                break;

            case DisplayConstants.KeyFire:
                // Fire on an entry opens its two options; an empty entry does nothing.
                if (subCursor.state == 0) {
                    if (itemIds[subCursor.selected] > -1) {
                        subCursor.state = 1;
                        subCursor.option = 0;
                    }
                    return;
                }
                if (subCursor.state == 1) {
                    subCursor.state = 2;
                    short id = 0;
                    // The id depends on the slot and cursor.state. Slot 0 takes attack in mode 0
                    // and frame in mode 1. Slot 1 takes defense in mode 0 and flags in mode 1.
                    // Any other combination leaves id at 0.
                    if (subCursor.option == 0) {
                        if (cursor.state == 0) {
                            id = items[itemIds[subCursor.selected]].attack;
                        } else if (cursor.state == 1) {
                            id = items[itemIds[subCursor.selected]].frame;
                        }
                    } else if (subCursor.option == 1) {
                        if (cursor.state == 0) {
                            id = items[itemIds[subCursor.selected]].defense;
                        } else if (cursor.state == 1) {
                            id = items[itemIds[subCursor.selected]].flags;
                        }
                    }
                    for (int i = 0; i < 16; i++)
                        GraphicsUtil.strings[i] = null;

                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    GraphicsUtil.scriptIndex = 0;
                    // Item events come from the item event and script tables.
                    loadMapEvent("item", id);
                    loadScript("item", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                }
                break;

            case DisplayConstants.KeyRight:
                if (subCursor.state == 0) {
                    if (itemIds[subCursor.selected + 1] != -1) {
                        // Before moving down, the image of the entry leaving the window (index -
                        // 2) is dropped. That happens only when none of the four entries still
                        // visible after the move uses the same iconIndex, since entries can share
                        // one image.
                        if (subCursor.selected >= 2 && itemIds[subCursor.selected - 2] >= 0 && itemIds[subCursor.selected + 2] >= 0 && items[itemIds[subCursor.selected - 1]].iconIndex != items[itemIds[subCursor.selected - 2]].iconIndex && items[itemIds[subCursor.selected + 2]].iconIndex != items[itemIds[subCursor.selected - 2]].iconIndex && items[itemIds[subCursor.selected + 1]].iconIndex != items[itemIds[subCursor.selected - 2]].iconIndex && items[itemIds[subCursor.selected]].iconIndex != items[itemIds[subCursor.selected - 2]].iconIndex)
                            itemImages[items[itemIds[subCursor.selected - 2]].iconIndex] = null;
                        // The entry three ahead enters the window, so its icon is loaded if not
                        // already present.
                        if (subCursor.selected + 3 > -1 && itemIds[subCursor.selected + 3] >= 0 && itemImages[items[itemIds[subCursor.selected + 3]].iconIndex] == null)
                            itemImages[items[itemIds[subCursor.selected + 3]].iconIndex] = GraphicsUtil.loadFrame("items.res", items[itemIds[subCursor.selected + 3]].iconIndex);
                        subCursor.selected++;
                    }
                } else if (subCursor.state == 1) {
                    // In option state, right selects option 1 and left option 0.
                    if (subCursor.option < 1)
                        subCursor.option = 1;
                } else if (subCursor.state == 2) {
                    updateDialog();
                }
                // timer 1 nudges the right arrow for a few frames; see drawItemMenu.
                if (subCursor.state != 2)
                    subCursor.timer = 1;
                break;

            case DisplayConstants.KeyLeft:
                if (subCursor.state == 2)
                    return;
                if (subCursor.state == 0) {
                    if (subCursor.selected > 0) {
                        if (subCursor.selected >= 2) {
                            // This mirrors the downward move. The image at index + 2 leaves the
                            // window and is dropped only when no remaining entry shares its
                            // iconIndex.
                            if (itemIds[subCursor.selected - 2] >= 0 && itemIds[subCursor.selected + 2] >= 0 && items[itemIds[subCursor.selected - 1]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex && items[itemIds[subCursor.selected - 2]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex && items[itemIds[subCursor.selected + 1]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex && items[itemIds[subCursor.selected]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex)
                                itemImages[items[itemIds[subCursor.selected + 2]].iconIndex] = null;
                        } else if (subCursor.selected >= 1 && itemIds[subCursor.selected + 2] >= 0 && itemIds[subCursor.selected - 1] >= 0 && items[itemIds[subCursor.selected - 1]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex && items[itemIds[subCursor.selected + 1]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex && items[itemIds[subCursor.selected]].iconIndex != items[itemIds[subCursor.selected + 2]].iconIndex) {
                            itemImages[items[itemIds[subCursor.selected + 2]].iconIndex] = null;
                        }
                        // The entry three back enters the window, and its icon is loaded if
                        // missing.
                        if (subCursor.selected >= 3 && itemImages[items[itemIds[subCursor.selected - 3]].iconIndex] == null)
                            itemImages[items[itemIds[subCursor.selected - 3]].iconIndex] = GraphicsUtil.loadFrame("items.res", items[itemIds[subCursor.selected - 3]].iconIndex);
                        subCursor.selected--;
                    }
                } else if (subCursor.state == 1) {
                    if (subCursor.option > 0)
                        subCursor.option = 0;
                }
                // timer -1 nudges the left arrow the same way.
                subCursor.timer = -1;
                break;
        }

        return;
    }

    /**
     * Keys for the location menu, playMode 6. While the menu is shown (state 1) it works like the
     * command menu; in states 0, 2 and 3 an event is running, so right advances its text and the
     * other keys are ignored.
     */
    void handleCursorKey(int key) {
        switch (key) {
            default:
                break;

            case DisplayConstants.KeySoftLeft:
                // The popup menu opens only while the menu itself is shown.
                if (cursor.state == 1)
                    openPopup(21);
                break;

            case DisplayConstants.KeyFire:
                if (cursor.state == 0 || cursor.state == 2 || cursor.state == 3)
                    return;
                int j = cursor.selected;
                cursor.option = 0;
                // When talkTopics[0].code is below 1, the talk entry is hidden, so every visible
                // index past 0 maps to the next action. Hidden: 1 means search, 2 means items, 3
                // means choice 3. Shown: 0 through 4 map to 0, 1, 2, 3, 6.
                if (talkTopics[0].code < 1 && j > 0)
                    j++;
                if (j == 4)
                    j = 6;
                if (j == 0) {
                    entryListKind = 1;
                    cursor.option = 0;
                } else if (j == 1) {
                    entryListKind = 2;
                    cursor.option = 0;
                } else if (j == 2) {
                    playMode = 2; // search screen
                    GraphicsUtil.loadImages("search.res", searchImages);
                    subCursor.reset(0);
                    GraphicsUtil.fillShorts(pending, -1, 2);
                    if (GraphicsUtil.nextRandom(100) < 50) {
                        pending[0] = (short) GraphicsUtil.nextRandom(12);
                        if (GraphicsUtil.nextRandom(100) < 20) {
                            pending[1] = 21;
                        } else {
                            pending[1] = 22;
                        }
                    }
                } else if (j == 3) {
                    playMode = 3; // switch to items menu
                    // Resetting subCursor puts the list cursor at 0, so the flagging below covers
                    // entries 0 to 2.
                    subCursor.reset(0);
                    mapImages[0] = null;
                    GraphicsUtil.loadImages("itemmenu.res", menuImages);
                    if (subCursor.selected >= 0) {
                        if (itemIds[subCursor.selected] > -1)
                            loadMask[items[itemIds[subCursor.selected]].iconIndex] = 1;
                        if (itemIds[subCursor.selected + 1] > -1)
                            loadMask[items[itemIds[subCursor.selected + 1]].iconIndex] = 1;
                        if (itemIds[subCursor.selected + 2] > -1)
                            loadMask[items[itemIds[subCursor.selected + 2]].iconIndex] = 1;
                    }
                    if (subCursor.selected >= 1 && itemIds[subCursor.selected - 1] > -1)
                        loadMask[items[itemIds[subCursor.selected - 1]].iconIndex] = 1;
                    if (subCursor.selected >= 2 && itemIds[subCursor.selected - 2] > -1)
                        loadMask[items[itemIds[subCursor.selected - 2]].iconIndex] = 1;
                    if (subCursor.selected >= 0) {
                        if (itemIds[subCursor.selected] > -1)
                            loadMask[items[itemIds[subCursor.selected]].iconIndex] = 1;
                        if (itemIds[subCursor.selected + 1] > -1)
                            loadMask[items[itemIds[subCursor.selected + 1]].iconIndex] = 1;
                        if (itemIds[subCursor.selected + 2] > -1)
                            loadMask[items[itemIds[subCursor.selected + 2]].iconIndex] = 1;
                    }
                    if (subCursor.selected >= 1 && itemIds[subCursor.selected - 1] > -1)
                        loadMask[items[itemIds[subCursor.selected - 1]].iconIndex] = 1;
                    if (subCursor.selected >= 2 && itemIds[subCursor.selected - 2] > -1)
                        loadMask[items[itemIds[subCursor.selected - 2]].iconIndex] = 1;
                    GraphicsUtil.loadImagesMasked("items.res", itemImages, loadMask);
                } else if (j == 6) {
                    entryListKind = 3;
                    cursor.option = 0;
                }
                break;

            case DisplayConstants.KeyRight:
                if (cursor.state == 0 || cursor.state == 2 || cursor.state == 3) {
                    updateDialog();
                    return;
                }
                // Same layout as the command menu without the level threshold: k is 4, or 3
                // without talk, and the bottom row runs from 3 to k.
                int k = 5;
                if (talkTopics[0].code < 1 && k > 0)
                    k--;
                k--;
                if (cursor.selected < 3) {
                    cursor.selected++;
                    if (cursor.selected > 2)
                        cursor.selected = 0;
                } else if (cursor.selected < k + 1) {
                    cursor.selected++;
                    if (cursor.selected > k)
                        cursor.selected = 3;
                }
                break;

            case DisplayConstants.KeyLeft:
                if (cursor.state == 0 || cursor.state == 2 || cursor.state == 3)
                    return;
                int l = 5;
                if (talkTopics[0].code < 1 && l > 0)
                    l--;
                l--;
                if (cursor.selected < 3) {
                    cursor.selected--;
                    if (cursor.selected < 0)
                        cursor.selected = 2;
                } else if (cursor.selected < 6) {
                    cursor.selected--;
                    if (cursor.selected < 3)
                        cursor.selected = l;
                }
                break;

            case DisplayConstants.KeyDown:
            case DisplayConstants.KeyUp:
                if (cursor.state == 0 || cursor.state == 2 || cursor.state == 3)
                    return;
                int i1 = 5;
                if (talkTopics[0].code < 1 && i1 > 0)
                    i1--;
                i1--;
                if (cursor.selected < 3) {
                    cursor.selected += 3;
                    if (cursor.selected > i1) {
                        cursor.selected -= 3;
                    }
                } else if (cursor.selected < 6) {
                    cursor.selected -= 3;
                }
                break;
        }
    }

    /**
     * Keys for the three lists drawn by drawEntryList. j is the entry count, computed the same way
     * the list is drawn, so the cursor is clamped to the rows shown.
     */
    void handleEntryListKey(int key) {
        int j = 0; // number of entries in the current list
        int k = 0;
        // Level 116 lists only 3 face choices; empty ones, index -1, are not counted.
        if (entryListKind == 1) {
            if (currentLevel.eventId == 116) {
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
        } else if (entryListKind == 2) {
            // Talk list length: the menu command's arg7 plus the level's extra count at
            // offsets[250 + eventId].
            j = mainScript[GraphicsUtil.menuCommandIndex].arg7 + offsets[250 + currentLevel.eventId];
        } else if (entryListKind == 3) {
            // Location list length: the level's range size plus its extra count at offsets[500 +
            // eventId].
            j = GameData.eventRanges[currentLevel.eventId][1] + offsets[500 + currentLevel.eventId];
        }
        switch (key) {
            default:
                break;

            case DisplayConstants.KeySoftRight:
                // Soft right closes the list without choosing.
                entryListKind = 0;
                break;

            case DisplayConstants.KeyFire:
                if (entryListKind == 1) {
                    if (playMode == 1) {
                        // In the command menu on level 116, row 1 stands for choice 2.
                        if (currentLevel.eventId == 116 && cursor.option == 1)
                            cursor.option = 2;
                        k = choices[cursor.option].eventId;
                        j = choices[cursor.option].index;
                    } else {
                        // Outside the command menu, the five links are the menu command's arg1 to
                        // arg5, looked up in the face tables.
                        int index = GraphicsUtil.menuCommandIndex;
                        // The slot picks which of the command's five links indexes the reward
                        // tables.
                        if (cursor.option == 0) {
                            k = GameData.faceEventIds[mainScript[index].arg1];
                            j = GameData.choiceScriptIds[mainScript[index].arg1];
                        } else if (cursor.option == 1) {
                            k = GameData.faceEventIds[mainScript[index].arg2];
                            j = GameData.choiceScriptIds[mainScript[index].arg2];
                        } else if (cursor.option == 2) {
                            k = GameData.faceEventIds[mainScript[index].arg3];
                            j = GameData.choiceScriptIds[mainScript[index].arg3];
                        } else if (cursor.option == 3) {
                            k = GameData.faceEventIds[mainScript[index].arg4];
                            j = GameData.choiceScriptIds[mainScript[index].arg4];
                        } else if (cursor.option == 4) {
                            k = GameData.faceEventIds[mainScript[index].arg5];
                            j = GameData.choiceScriptIds[mainScript[index].arg5];
                        }
                    }
                    // A k of 0 means no event. In that case a scene transition of style
                    // nextRandom(4) is started, with nextLevel taken from j. Otherwise event k
                    // runs as stage 4.
                    if (k == 0) {
                        transitionStyle = GraphicsUtil.nextRandom(4);
                        transitionStep = 1;
                        transitionHold = 0;
                        nextLevel = j;
                    } else {
                        entryListKind = 0;
                        playMode = 4;
                        for (int z = 0; z < 16; z++)
                            GraphicsUtil.strings[z] = null;

                        GraphicsUtil.textPos = 0;
                        GraphicsUtil.textLine = 0;
                        GraphicsUtil.textCount = 0;
                        GraphicsUtil.scriptIndex = 0;
                        loadMapEvent("map", k);
                        loadScript("map", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                    }
                } else if (entryListKind == 2) {
                    // Talk: the topic's code selects the talk event, played as playMode 5.
                    short talkId = talkTopics[cursor.option].code;
                    entryListKind = 0;
                    playMode = 5;
                    for (int z = 0; z < 16; z++)
                        GraphicsUtil.strings[z] = null;

                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    GraphicsUtil.scriptIndex = 0;
                    loadMapEvent("talk", talkId);
                    loadScript("talk", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                } else if (entryListKind == 3) {
                    // Location event: runs in playMode 6 with cursor.state 3, and runScript's end
                    // handling returns to the menu.
                    entryListKind = 0;
                    cursor.state = 3;
                    for (int z = 0; z < 16; z++)
                        GraphicsUtil.strings[z] = null;

                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    GraphicsUtil.scriptIndex = 0;
                    loadMapEvent("map", GameData.mapIds[GameData.eventRanges[currentLevel.eventId][0] + cursor.option]);
                    loadScript("map", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                }
                break;

            case DisplayConstants.KeyDown:
                // Down stops at the last row, j - 1, and up stops at row 0.
                cursor.option++;
                if (cursor.option > j - 1)
                    cursor.option = j - 1;
                break;
            case DisplayConstants.KeyUp:
                cursor.option--;
                if (cursor.option < 0)
                    cursor.option = 0;
                break;
        }
    }

    void handleQuestionKey(int key) {
        // cursor.state serves here as the highlighted option. It is clamped from 0 to k - 1.
        short k = eventScript[GraphicsUtil.scriptIndex].arg2; // number of options
        switch (key) {
            default:
                break;

            case DisplayConstants.KeyDown:
                cursor.state++;
                if (cursor.state > k - 1)
                    cursor.state = k - 1;
                break;

            case DisplayConstants.KeyFire:
                questionOpen = false;
                // Jumps the script by the delta for the chosen option. For example, arg1 8
                // with option 2 adds stepDeltas[10] to state. The option is then reset to 0.
                GraphicsUtil.scriptIndex += GameData.stepDeltas[eventScript[GraphicsUtil.scriptIndex].arg1 + cursor.state];
                cursor.state = 0;
                break;

            case DisplayConstants.KeyUp:
                cursor.state--;
                if (cursor.state < 0)
                    cursor.state = 0;
                break;
        }
    }

   /**
    * Advances dialogue by one step on input. It reads the current command from mainScript in mode 0,
    * or eventScript otherwise, and handles the end of the script per scene mode.
    */
   void updateDialog() {
      int value = 0;
      // With no lines loaded there is nothing to advance. This also keeps strings[textLine] from
      // being read when textCount - 1 is -1.
      if (GraphicsUtil.textCount == 0) {
         return;
      }
      // The command is copied so the checks below see a fixed snapshot of it.
      currentCommand.setAll(0);
      short length;
      if (playMode == 0) {
         currentCommand.copyFrom(mainScript[GraphicsUtil.scriptIndex]);
         length = currentLevel.scriptLength;
      } else {
         currentCommand.copyFrom(eventScript[GraphicsUtil.scriptIndex]);
         length = mapInfo.scriptLength;
      }
      // Only a pointer still inside the script is advanced, so the end handling below runs only
      // when this call moved the pointer to the end.
      if (GraphicsUtil.scriptIndex < length) {
         // Opcodes 2 and 3 show their text whole, so one press moves to the next command; other
         // non-text opcodes are left to runScript.
         if (currentCommand.opcode != 0 && currentCommand.opcode != 1) {
            if (currentCommand.opcode == 2 || currentCommand.opcode == 3) {
               GraphicsUtil.scriptIndex++;
               for (int i = 0; i < 16; i++) {
                  GraphicsUtil.strings[i] = null;
               }
               GraphicsUtil.textPos = 0;
               GraphicsUtil.textLine = 0;
               GraphicsUtil.textCount = 0;
            }
         } else if (config.exp == 1) {
            if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1
                  && GraphicsUtil.textPos >= GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
               GraphicsUtil.scriptIndex++;
               for (int i = 0; i < 16; i++) {
                  GraphicsUtil.strings[i] = null;
               }
               GraphicsUtil.textPos = 0;
               GraphicsUtil.textLine = 0;
               GraphicsUtil.textCount = 0;
            }
         } else if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1
               && GraphicsUtil.textPos >= GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
            GraphicsUtil.scriptIndex++;
            for (int i = 0; i < 16; i++) {
               GraphicsUtil.strings[i] = null;
            }
            currentStage = 2;
            GraphicsUtil.textPos = 0;
            GraphicsUtil.textLine = 0;
            GraphicsUtil.textCount = 0;
         } else if (GraphicsUtil.textCount - 1 <= 1 && GraphicsUtil.textLine <= GraphicsUtil.textCount - 1
               && GraphicsUtil.textPos < GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
            currentStage += 2;
            GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
            GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
         } else if (GraphicsUtil.textCount - 1 > 1 && GraphicsUtil.textPos >= GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])
               && (GraphicsUtil.textLine == 1 || GraphicsUtil.textLine == 3 || GraphicsUtil.textLine == 5 || GraphicsUtil.textLine == 7
                     || GraphicsUtil.textLine == 9)) {
            currentStage += 2;
            GraphicsUtil.textLine++;
            GraphicsUtil.textPos = 0;
         } else if (GraphicsUtil.textCount - 1 >= GraphicsUtil.textLine && GraphicsUtil.textLine < 2
               && GraphicsUtil.textPos < GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
            // jump to the end of the current page of two lines
            GraphicsUtil.textLine = 2;
            // Clamp so strings[textLine] stays within the loaded lines; for example textCount 5
            // with a jump target of 5 ends on index 4.
            if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1) {
               GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
            }
            GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
         } else if (GraphicsUtil.textCount - 1 >= GraphicsUtil.textLine && GraphicsUtil.textLine < 5
               && GraphicsUtil.textPos < GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
            GraphicsUtil.textLine = 5;
            if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1) {
               GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
            }
            GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
         } else if (GraphicsUtil.textCount - 1 >= GraphicsUtil.textLine && GraphicsUtil.textLine < 8
               && GraphicsUtil.textPos < GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine])) {
            GraphicsUtil.textLine = 8;
            if (GraphicsUtil.textLine >= GraphicsUtil.textCount - 1) {
               GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
            }
            GraphicsUtil.textPos = GraphicsUtil.textLength(GraphicsUtil.strings[GraphicsUtil.textLine]);
         }
         // Reaching the end sets dirty and runs the follow-up for the current playMode, as
         // runScript does.
         if (GraphicsUtil.scriptIndex >= length) {
            dirty = true;
            if (playMode == 0) {
               // Mode 0 keeps the index on the last command, so mainScript[state] stays in
               // range for later reads and draws.
               GraphicsUtil.scriptIndex = length - 1;
            } else if (playMode == 2) {
               // Search: back to cell selection. If the cell held the hidden event, the cell's
               // normal event is loaded and runs next, and pending is cleared so this happens
               // once.
               subCursor.state = 0;
               if (pending[0] == subCursor.selected) {
                  for (int i = 0; i < 16; i++) {
                     GraphicsUtil.strings[i] = null;
                  }
                  GraphicsUtil.textPos = 0;
                  GraphicsUtil.textLine = 0;
                  GraphicsUtil.textCount = 0;
                  GraphicsUtil.scriptIndex = 0;
                  subCursor.state = 1;
                  if (cursor.state == 0) {
                     loadMapEvent("map", GameData.mapScriptIds[currentLevel.eventId][subCursor.selected]);
                  } else if (cursor.state == 1) {
                     loadMapEvent("map", GameData.altMapScriptIds[currentLevel.eventId][subCursor.selected]);
                  }
                  loadScript("map", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                  GraphicsUtil.fillShorts(pending, -1, 2);
               }
            } else if (playMode == 4) {
               // Face-choice event: the chosen option's follow-up script id; 0 returns to the menu
               // that opened the event.
               if (cursor.state == 0) {
                  value = choices[cursor.option].index;
               } else if (cursor.option == 0) {
                  value = GameData.choiceScriptIds[mainScript[GraphicsUtil.menuCommandIndex].arg1];
               } else if (cursor.option == 1) {
                  value = GameData.choiceScriptIds[mainScript[GraphicsUtil.menuCommandIndex].arg2];
               } else if (cursor.option == 2) {
                  value = GameData.choiceScriptIds[mainScript[GraphicsUtil.menuCommandIndex].arg3];
               } else if (cursor.option == 3) {
                  value = GameData.choiceScriptIds[mainScript[GraphicsUtil.menuCommandIndex].arg4];
               } else if (cursor.option == 4) {
                  value = GameData.choiceScriptIds[mainScript[GraphicsUtil.menuCommandIndex].arg5];
               }
               if (value == 0) {
                  if (cursor.state == 0) {
                     playMode = 1;
                     nextPlayMode = 1;
                  } else if (cursor.state == 1) {
                     playMode = 6;
                     nextPlayMode = 1;
                  }
               }
            } else if (playMode == 5) {
               // value stays 0 unless this stage's flag is 1, so mainScript[0] supplies arg6 in that
               // case.
               if (offsets[currentLevel.eventId] == 1) {
                  value = GraphicsUtil.menuCommandIndex;
               }
               if (cellFlags[mainScript[value].arg6 + cursor.option] == -1) {
                  cellFlags[mainScript[value].arg6 + cursor.option] = 1;
               }
               if (cursor.state == 0) {
                  playMode = 1;
               } else if (cursor.state == 1) {
                  playMode = 6;
               }
               nextPlayMode = 2;
            }
         }
      }
   }

   /**
    * Skips the rest of the current script from a text command: commands with lasting effects still
    * run through runScript, and the pointer ends on the last command. It returns without change
    * when the current command is not text.
    */
   void skipDialog() {
      Command command = new Command();
      int length;
      if (playMode == 0) {
         command.copyFrom(mainScript[GraphicsUtil.scriptIndex]);
         length = currentLevel.scriptLength;
      } else {
         command.copyFrom(eventScript[GraphicsUtil.scriptIndex]);
         // Outside mode 0 the bound is two past mapInfo.scriptLength, so the loop below can run to index
         // mapInfo.scriptLength.
         length = mapInfo.scriptLength + 2;
      }
      if (command.opcode != 0 && command.opcode != 1 && command.opcode != 2 && command.opcode != 3) {
         return;
      }
      // paused2 is true only while the loop below runs and is cleared before return.
      paused2 = true;
      while (GraphicsUtil.scriptIndex < length - 1) {
         command.setAll(0);
         if (playMode == 0) {
            command.copyFrom(mainScript[GraphicsUtil.scriptIndex]);
         } else {
            command.copyFrom(eventScript[GraphicsUtil.scriptIndex]);
         }
         // these commands still have to run while the dialogue is skipped
         if (command.opcode != 8 && command.opcode != 10 && command.opcode != 17 && command.opcode != 12
               && command.opcode != 11 && command.opcode != 9 && command.opcode != 25 && command.opcode != 16
               && command.opcode != 24 && command.opcode != 7 && command.opcode != 15) {
            // Transitions (opcode 5) and choices (opcode 6) run and end the skip.
            if (command.opcode == 5 || command.opcode == 6) {
               runScript();
               break;
            }
         } else {
            runScript();
         }
         // In a talk event, reaching index mapInfo.scriptLength runs runScript once more, which
         // takes its end-of-script path, and ends the skip.
         if (GraphicsUtil.scriptIndex == length - 2 && playMode == 5) {
            runScript();
            break;
         }
         GraphicsUtil.scriptIndex++;
      }
      // The pointer is left on the last command, as runScript leaves it in playMode 0.
      if (GraphicsUtil.scriptIndex >= length - 1) {
         GraphicsUtil.scriptIndex = length - 1;
      }
      paused2 = false;
   }

   /**
    * Draws one frame of the scene layer, dialogue box, page arrows and continue arrow. When
    * historyDepth is above 0 it draws the command at historyIndex instead of the current one.
    */
   void drawOverlay() {
      int commandIndex = 0;
      Command command = new Command();
      GraphicsUtil.setMode(1);
      if (historyDepth == 0) {
         commandIndex = GraphicsUtil.scriptIndex;
      } else if (historyDepth > 0) {
         commandIndex = this.historyIndex;
      }
      command.setAll(0);
      short length;
      if (playMode == 0) {
         command.copyFrom(mainScript[commandIndex]);
         length = currentLevel.scriptLength;
      } else {
         command.copyFrom(eventScript[commandIndex]);
         length = mapInfo.scriptLength;
      }
      // Mode 3 below timer 90 shows only this overlay and skips the whole scene layer.
      if (playMode == 3 && subCursor.timer < 90) {
         GraphicsUtil.drawWholeImage(menuImages[1], 50, 18, 17);
      } else if (playMode != 7 || subCursor.state >= 3 && subCursor.state != 4) {
         // Backgrounds are drawn only while effectStep is below 30, the top of the fade range used
         // below.
         if (backgroundMode == 0 && effectStep < 30) {
            // The map background is drawn first; level 170 adds bgImages[2] at (167, 66).
            GraphicsUtil.drawImage(mapImages[0], 0, 0);
            if (currentLevel.eventId == 170) {
               GraphicsUtil.drawImage(bgImages[2], 167, 66);
            }
         } else if (backgroundMode == 1 && effectStep < 30) {
            GraphicsUtil.drawImage(mapImages[0], 0, 0);
         }
         // During opcode 9 this block runs only when arg2 and arg3 are both 1, or when arg2 is 0
         // and lastAction is 1.
         if (playMode != 2 && effectStep < 30
               && (command.opcode != 9 || command.opcode == 9
                     && (command.arg2 == 1 && command.arg3 == 1 || command.arg2 == 0 && lastAction == 1))) {
            if (alert) {
               GraphicsUtil.drawImageRaw(bgImages[2], 107, 110);
            }
            if (fadeTimer == 0) {
               if (tileGrid[currentLevel.eventId][0].id != 2 && tileGrid[currentLevel.eventId][0].id != 4
                     && tileGrid[currentLevel.eventId][0].id != 5) {
                  if (flashMode == 1 && flashLevel >= 32) {
                     GraphicsUtil.fillRectWithColor(0, 30, 240, 200, 65535);
                  }
               } else if (flashMode == 1 && flashLevel >= 32) {
                  GraphicsUtil.fillRectWithColor(0, 30, 240, 200, 65535);
               }
            }
         }
         if (backgroundMode == 4) {
            // Portrait states 3 and 6 show the right half of mapImages[1] (source x 120), state
            // 2 the left half. Both are drawn 120 px wide at x 60.
            if (pictureLayout != 3 && pictureLayout != 6) {
               if (pictureLayout == 2) {
                  GraphicsUtil.fillRectWithColor(0, 0, 240, 200, 0);
                  GraphicsUtil.drawImageRegionAt(60, 0, mapImages[1], 0, 0, 120, 200);
               }
            } else {
               GraphicsUtil.fillRectWithColor(0, 0, 240, 200, 0);
               GraphicsUtil.drawImageRegionAt(60, 0, mapImages[1], 120, 0, 120, 200);
            }
         }
         // Flash mode 10 covers the picture area from y 30 with color 0.
         if (flashMode == 10) {
            GraphicsUtil.fillRectWithColor(0, 30, 240, 200, 0);
         }
         // Effects 8 and 9 fill the area with alpha effectStep and draw the portrait half with the
         // shrinking amount; 10 and 11 draw only the portrait half.
         if (effectId > 0) {
            if (effectId != 8 && effectId != 9) {
               if (effectId == 10 || effectId == 11) {
                  if (pictureLayout != 3 && pictureLayout != 6) {
                     if (pictureLayout == 2) {
                        // The fade amount is 30 - effectStep, so it shrinks as effectStep climbs
                        // toward 30; for example effectStep 10 gives 20.
                        GraphicsUtil.drawImageRegionScaled(60, 0, mapImages[1], 0, 0, 120, 200, 30 - effectStep);
                     }
                  } else {
                     GraphicsUtil.drawImageRegionScaled(60, 0, mapImages[1], 120, 0, 120, 200, 30 - effectStep);
                  }
               }
            } else {
               GraphicsUtil.fillRectAlphaSimple(0, 30, 240, 200, effectStep);
               if (pictureLayout != 3 && pictureLayout != 6) {
                  if (pictureLayout == 2) {
                     GraphicsUtil.drawImageRegionScaled(60, 0, mapImages[1], 0, 0, 120, 200, 30 - effectStep);
                  }
               } else {
                  GraphicsUtil.drawImageRegionScaled(60, 0, mapImages[1], 120, 0, 120, 200, 30 - effectStep);
               }
            }
            if (backgroundMode == 0 && (pictureLayout < 2 || 4 <= pictureLayout) && 6 != pictureLayout
                  && mapImages[1] != null) {
               // Both branches need mapImages[1] loaded; backgroundMode 0 uses effect mode 0, any
               // other value uses 9.
               GraphicsUtil.drawImageSource(0, 0, mapImages[1], 0, 0, effectStep, 0);
            } else if ((pictureLayout < 2 || 4 <= pictureLayout) && 6 != pictureLayout && mapImages[1] != null) {
               GraphicsUtil.drawImageSource(0, 0, mapImages[1], 0, 0, effectStep, 9);
            }
         }
         // pictureLayout 1 and 4 also draw backImage at (93, 105).
         if (pictureLayout > 0 && (pictureLayout == 1 || pictureLayout == 4) && backImage != null) {
            GraphicsUtil.drawImageRaw(backImage, 93, 105);
         }
         // While opcode 9 is current, a red caption is drawn centered at (160, 75).
         if (command.opcode == 9) {
            GraphicsUtil.graphics.setColor(16711680);
            GraphicsUtil.graphics.drawString("\u65f6\u95f4\u9759\u6b62", 160, 75, Graphics.HCENTER | Graphics.TOP);
            if (alert) {
               GraphicsUtil.drawImageRaw(bgImages[2], 107, 110);
            }
         } else if (command.opcode == 22) {
            if (command.arg2 == 1) {
               if (elapsed > 115) {
                  int elapsed = this.elapsed - 115;
                  // elapsed + elapsed / 2 uses integer division, so the flash starts at elapsed 20
                  // (20 + 10 = 30), which is elapsed 135; elapsed 19 gives only 28.
                  if (elapsed + elapsed / 2 >= 30) {
                     GraphicsUtil.fillRectWithColor(0, 30, 240, 200, 65535);
                  }
               }
            } else if (command.arg2 == 2) {
               int frameY;
               // elapsed % 8 picks one of four frames 256 px apart in mapImages[1], each
               // shown for two ticks; for example elapsed 13 gives 5, so frameY is 512.
               if (elapsed % 8 < 2) {
                  frameY = 0;
               } else if (elapsed % 8 < 4) {
                  frameY = 256;
               } else if (elapsed % 8 < 6) {
                  frameY = 512;
               } else {
                  frameY = 768;
               }
               GraphicsUtil.drawImageSource(GraphicsUtil.screenWidth - 120, 0, mapImages[1], 0, frameY, 0, 0);
               if (elapsed < 5 || elapsed > 24) {}
            }
         }
         // Background modes 2 and 3 cover the picture area with a solid fill after everything else
         // in this block.
         if (backgroundMode == 2) {
            GraphicsUtil.fillRectWithColor(0, 0, 320, 200, 0);
         } else if (backgroundMode == 3) {
            GraphicsUtil.fillRectWithColor(0, 0, 320, 200, 65535);
         }
      }
      // The bottom UI frame is placed so its lower edge sits at y 240.
      GraphicsUtil.drawImage(uiImages[0], 0, 240 - uiImages[0].getHeight());
      if (currentLevel.eventId == 153 || currentLevel.eventId == 157 || currentLevel.eventId == 170
            || currentLevel.eventId == 181 || currentLevel.eventId == 184 || currentLevel.eventId == 204) {
         GraphicsUtil.drawImage(bgImages[1], 0, 0);
      }
      // History darkens the screen and shows popup frame 56; the arrow at y 260 bobs 1 px while
      // older messages remain.
      if (historyDepth > 0) {
         GraphicsUtil.fillRectAlphaSimple(0, 0, 320, 240, 17);
         GraphicsUtil.drawImageRaw(popupImages[56], 4, 37);
         if (historyDepth < messageCount - 1) {
            if (animFrame2 % 4 < 2) {
               GraphicsUtil.drawImageSource(-1, 260, uiImages[2], 1, 0, 0, 0);
            } else {
               GraphicsUtil.drawImageSource(1, 260, uiImages[2], 1, 0, 0, 0);
            }
         }
      }
      // Text shows only in states where a script is running and no transition, wait command (13,
      // 14) or question covers it, or while the interrupt is shown.
      if ((playMode == 0 || playMode == 2 && subCursor.state == 1 || playMode == 4 || playMode == 5
            || playMode == 6 && (cursor.state == 0 || cursor.state == 2 || cursor.state == 3)
            || playMode == 3 && subCursor.state == 2 || playMode == 8 && cursor.state == 1)
            && length > GraphicsUtil.scriptIndex && transitionStep == 0 && command.opcode != 13 && command.opcode != 14 && !questionOpen
            || playMode == 7 && subCursor.state == 3 || interruptShown) {
         // Opcodes 2 and 3 draw up to three lines centered, ending at textLine, in green for 2 and
         // magenta for 3.
         if (command.opcode != 0 && command.opcode != 1 && !interruptShown || playMode == 1) {
            if (command.opcode == 2 || command.opcode == 3) {
               if (command.opcode == 2) {
                  GraphicsUtil.setColor(0, 160, 0);
               } else if (command.opcode == 3) {
                  GraphicsUtil.setColor(255, 0, 255);
               }
               if (GraphicsUtil.textCount == 1) {
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine], 165, 182, 2);
               } else if (GraphicsUtil.textCount == 2) {
                  // The stacked draws read textLine - 1 and textLine - 2, so textLine must be
                  // at least textCount - 1 here.
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 120, 174, 2);
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine], 165, 190, 2);
               } else if (GraphicsUtil.textCount == 3) {
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 2], 165, 166, 2);
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 165, 182, 2);
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine], 165, 198, 2);
               }
            }
         } else {
            if (interruptShown) {
               // The interrupt uses the name plate 175 px above the bottom with a fixed label.
               GraphicsUtil.drawImage(uiImages[1], 0, GraphicsUtil.screenHeight - 175 - uiImages[1].getHeight() / 2);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText("\u695a\u5e0c\u57ce", 34, GraphicsUtil.screenHeight - 165 - uiImages[1].getHeight() / 2, 2);
               // interruptFrames counts drawn frames: at 40 the text is replaced by a fixed
               // message, and at 65 the interrupt ends and its text is cleared.
               interruptFrames++;
               if (interruptFrames == 40) {
                  for (int i = 0; i < 16; i++) {
                     GraphicsUtil.strings[i] = null;
                  }
                  GraphicsUtil.textPos = 0;
                  GraphicsUtil.textLine = 0;
                  GraphicsUtil.textCount = 0;
                  splitText("\u554a\uff0c\u4e0d\u884c~\u5feb\u505c\u4e0b\u6765~\uff01\uff01", 120);
               } else if (interruptFrames == 65) {
                  interruptShown = false;
                  interruptFrames = 0;
                  coins = 0;
                  for (int i = 0; i < 16; i++) {
                     GraphicsUtil.strings[i] = null;
                  }
                  GraphicsUtil.textPos = 0;
                  GraphicsUtil.textLine = 0;
                  GraphicsUtil.textCount = 0;
               }
            }
            // Opcode 0 shows a name plate with GameData.roleNames[arg1]; opcode 1 draws in blue
            // without a plate.
            if (command.opcode == 0) {
               GraphicsUtil.drawImage(uiImages[1], 0, GraphicsUtil.screenHeight - 175 + 70 - uiImages[1].getHeight() / 2);
               GraphicsUtil.setColor(0, 0, 0);
               GraphicsUtil.drawText(GameData.roleNames[command.arg1], 34,
                     GraphicsUtil.screenHeight - 170 + 70 - uiImages[1].getHeight() / 2, 2);
            } else if (command.opcode == 1) {
               GraphicsUtil.setColor(0, 0, 255);
            }
            // two lines per page: the finished previous line, then the one being typed
            if (GraphicsUtil.textLine < 2) {
               if (GraphicsUtil.textLine >= 1) {
                  // The y offset is relative to the start of the current pair; for example
                  // textLine 3 puts line 2 at 171 and line 3 one font height lower.
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 65,
                        171 + (GraphicsUtil.textLine - 1) * GraphicsUtil.graphics.getFont().getHeight(), 1);
               }
               GraphicsUtil.drawTextAdvance(GraphicsUtil.strings[GraphicsUtil.textLine], 65,
                     171 + GraphicsUtil.textLine * GraphicsUtil.graphics.getFont().getHeight(), 1);
            } else if (GraphicsUtil.textLine < 4) {
               if (GraphicsUtil.textLine >= 3) {
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 65,
                        171 + (GraphicsUtil.textLine - 3) * GraphicsUtil.graphics.getFont().getHeight(), 1);
               }
               GraphicsUtil.drawTextAdvance(GraphicsUtil.strings[GraphicsUtil.textLine], 65,
                     171 + (GraphicsUtil.textLine - 2) * GraphicsUtil.graphics.getFont().getHeight(), 1);
            } else if (GraphicsUtil.textLine < 6) {
               if (GraphicsUtil.textLine >= 5) {
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 65,
                        171 + (GraphicsUtil.textLine - 5) * GraphicsUtil.graphics.getFont().getHeight(), 1);
               }
               GraphicsUtil.drawTextAdvance(GraphicsUtil.strings[GraphicsUtil.textLine], 65,
                     171 + (GraphicsUtil.textLine - 4) * GraphicsUtil.graphics.getFont().getHeight(), 1);
            } else if (GraphicsUtil.textLine < 8) {
               if (GraphicsUtil.textLine >= 7) {
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 65,
                        171 + (GraphicsUtil.textLine - 7) * GraphicsUtil.graphics.getFont().getHeight(), 1);
               }
               GraphicsUtil.drawTextAdvance(GraphicsUtil.strings[GraphicsUtil.textLine], 65,
                     171 + (GraphicsUtil.textLine - 6) * GraphicsUtil.graphics.getFont().getHeight(), 1);
            } else if (GraphicsUtil.textLine < 10) {
               if (GraphicsUtil.textLine >= 9) {
                  GraphicsUtil.drawText(GraphicsUtil.strings[GraphicsUtil.textLine - 1], 65,
                        171 + (GraphicsUtil.textLine - 9) * GraphicsUtil.graphics.getFont().getHeight(), 1);
               }
               GraphicsUtil.drawTextAdvance(GraphicsUtil.strings[GraphicsUtil.textLine], 65,
                     171 + (GraphicsUtil.textLine - 8) * GraphicsUtil.graphics.getFont().getHeight(), 1);
            }
         }
      }
      // The continue arrow shows under the same scene and menu conditions as the text, and never
      // while a question is open.
      if (playMode != 1 && (playMode != 3 || playMode == 3 && subCursor.state > 1)
            && (playMode != 6 || playMode == 6
                  && (cursor.state == 0 || cursor.state == 2 || cursor.state == 3))
            && (playMode != 2 || playMode == 2 && subCursor.state != 0) && length > GraphicsUtil.scriptIndex
            && transitionStep == 0 && command.opcode != 13 && command.opcode != 14
            && (playMode != 3 || playMode == 3 && subCursor.state == 2
                  && (subCursor.timer < 90 || subCursor.timer == 99))
            && (playMode != 8 || playMode == 8 && cursor.state == 1 || playMode == 7 && subCursor.state == 3)
            && !questionOpen) {
         // The continue arrow shifts 2 px left for half of every 4-frame cycle.
         if (animFrame2 % 4 < 2) {
            GraphicsUtil.drawImage(uiImages[2], 227, 260);
         } else {
            GraphicsUtil.drawImage(uiImages[2], 225, 260);
         }
      }
      // animFrame2 cycles 0 to 7, giving the blink its two-tick halves through animFrame2 % 4.
      if (++animFrame2 > 7) {
         animFrame2 = 0;
      }
      GraphicsUtil.setMode(0);
   }

//--------------------------------------------------------- 选择菜单绘制 -------------------------------------------------------------
	void drawCommandMenu()
	{
		// Tiles are cut from statusImages[2] in label rows 18 px high, placed at column steps of
		// 77 px and row steps of 33 px; globalOffX and globalOffY shift the whole menu.
		int globalOffX = 40;
		int globalOffY = -80;
	
		GraphicsUtil.drawImageRaw(statusImages[0], globalOffX + 0, 266 + globalOffY);	// 底框
		GraphicsUtil.drawImageSource(globalOffX + 0, 233 + globalOffY, statusImages[0], 2, 0, 0, 0);
		
		// Level 99 shows a single fixed tile with its selection frame and label.
		if(currentLevel.eventId == 99)
		{
			GraphicsUtil.drawImageRegionAt(globalOffX + 7, 964 / 4 + globalOffY, statusImages[2],   0,   90, 248 / 4, 72 / 4);
			GraphicsUtil.drawImageRaw(statusImages[1], 7, 235);			// 选择框
			GraphicsUtil.drawImageRegionAt(globalOffX + 2, 957 / 4 + globalOffY, statusImages[3],   0,  100, 288 / 4, 80 / 4);	// 选择框
			return;
		}
		else
		{
			// With talk available there are 4 tiles, or 5 from level extraCommandLevel, in label
			// order.
			if(talkTopics[0].code > 0)
			{
				int n = (currentLevel.eventId >= extraCommandLevel) ? 5 : 4;
			
				for(int i = 0; i < n; i++)
				{
					GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 964 / 4 + (i / 3) * 134 / 4 + globalOffY, statusImages[2],   0,   0 + i * 72 / 4, 248 / 4, 72 / 4);
				}
			}
			else
			{
				// Without talk the top row skips label 1, using source rows 0, 36 and 54 (labels
				// 0, 2 and 3), and the extra command goes on the second row.
				int n = (currentLevel.eventId >= extraCommandLevel) ? 1 : 0;
			
				GraphicsUtil.drawImageRegionAt(globalOffX + 7, 964 / 4 + globalOffY, statusImages[2], 0, 0, 248 / 4, 72 / 4);
				GraphicsUtil.drawImageRegionAt(globalOffX + 84, 964 / 4 + globalOffY, statusImages[2], 0, 36, 248 / 4, 72 / 4);
				GraphicsUtil.drawImageRegionAt(globalOffX + 161, 964 / 4 + globalOffY, statusImages[2], 0, 54, 248 / 4, 72 / 4);
				
				for(int i = 0; i < n; i++)
				{
					GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 274 + globalOffY, statusImages[2],   0,   0 + (4 + i) * 72 / 4, 248 / 4, 72 / 4);
				}
			}
		}
		
		int index = cursor.selected;
		int c = index;	// 选项文字图的行号
		// Without talkTopics[0].code only label rows 0, 2 and 3 are shown, so indexes above 0 skip
		// row 1 to match the tiles drawn above.
		if(talkTopics[0].code < 1 && c > 0)
		{
			c += 1;
		}
		// Selection frame example, index 4: x is 40 + 7 + 77 = 124 and y is 235 + 34 - 80 = 189.
		GraphicsUtil.drawImageRaw(statusImages[1], globalOffX + 7 + (index % 3) * 308 / 4, 235 + (index / 3) * 136 / 4 + globalOffY);			// 选择框
		if(index == 2 || index == 5)
		{
			// Right-column cells, 2 and 5, also get a 3 px slice that closes the frame's right
			// edge.
			GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (index % 3) * 308 / 4 + 277 / 4, 235 + (index / 3) * 136 / 4 + globalOffY, statusImages[1],   68, 0, 3, 112 / 4);	// 选择框
		}
		// Label rows in statusImages[3] are 20 pixels tall (80 / 4), so row c starts at c * 20.
		GraphicsUtil.drawImageRegionAt(globalOffX + 2 + (index % 3) * 308 / 4, 957 / 4 + (index / 3) * 136 / 4 + globalOffY, statusImages[3], 0, 0 + c * 80 / 4, 288 / 4, 80 / 4);		// 选择框
	}
	
	
//--------------------------------------------------------- 地点搜索绘制 -------------------------------------------------------------
	void drawSearch()
	{
		if(subCursor.state == 0)
		{
			GraphicsUtil.drawImageRaw(searchImages[0], 0, 30);
			// The cell marker alternates between images 1 and 2 every two frames as timer runs 0
			// to 3; a cell sits at x -2 + 60 * column and y 27 + 66 * row.
			GraphicsUtil.drawImage(searchImages[1 + subCursor.timer / 2], -2 + (subCursor.selected % 4) * 60, 27 + (subCursor.selected / 4) * 66);	// 当前地点
			GraphicsUtil.setColor(255, 0, 255);
			GraphicsUtil.setMode(1);
			
			GraphicsUtil.drawText("请指定要查看的位置。", 120, 262, 2);				// 提示
			GraphicsUtil.setMode(0);
		}
		if(++subCursor.timer > 3) subCursor.timer = 0;
	}
	

//------------------------------------------------------------- 物品菜单绘制 -------------------------------------------------------------
	void drawItemMenu()
	{
		int globalOffX = 50;
		int globalOffY = -80;
		// timer 99 hides the item menu entirely; opcode 18 with arg1 99 sets it.
		if(subCursor.timer == 99)
			return;
	
		if(subCursor.timer >= 90 && subCursor.timer < 98)
		{
			// The prompt picture from bgImages[0] is drawn behind the prompt text.
			GraphicsUtil.drawImage(bgImages[0], 33 + globalOffX, 228 / 4 + globalOffY);
			
			// 按计时绘制黑色遮挡
			if(subCursor.timer == 96 || subCursor.timer == 94)
			{
				GraphicsUtil.fillRectWithColor( 0 + globalOffX,  120 / 4 + globalOffY, 320, 200 / 4, 0 );
				GraphicsUtil.fillRectWithColor( 0 + globalOffX,  720 / 4 + globalOffY, 320, 200 / 4, 0 );
			}
			else if(subCursor.timer == 95)
			{
				GraphicsUtil.fillRectWithColor( 0 + globalOffX,   30 + globalOffY, 320, 800 / 4, 0 );
			}
			
			if(subCursor.timer == 93)
			{
				GraphicsUtil.setColor(255, 0, 255);
				GraphicsUtil.drawText("已保存到相册。", 120 + globalOffX, 262 + globalOffY, 2);						// 提示
				if((animFrame2 % 4) < 2)	// 0,1
					GraphicsUtil.drawImageRaw(uiImages[2], 227 + globalOffX, 260 + globalOffY);
				else					// 2,3
					GraphicsUtil.drawImageRaw(uiImages[2], 225 + globalOffX, 260 + globalOffY);
					
				if(++animFrame2 > 7)
					animFrame2 = 0;
			}
			else if(subCursor.timer == 92)
			{
				GraphicsUtil.setColor(255, 0, 255);
				GraphicsUtil.drawText("相册没有多余空间。", 120 + globalOffX, 262 + globalOffY, 2);					// 提示
				if((animFrame2 % 4) < 2)	// 0,1
					GraphicsUtil.drawImageRaw(uiImages[2], 227 + globalOffX, 260 + globalOffY);
				else					// 2,3
					GraphicsUtil.drawImageRaw(uiImages[2], 225 + globalOffX, 260 + globalOffY);
					
				if(++animFrame2 > 7)
					animFrame2 = 0;
			}
			else if(subCursor.timer == 91)
			{
				GraphicsUtil.setColor(255, 0, 255);
				GraphicsUtil.drawText("没有胶卷。", 120 + globalOffX, 262 + globalOffY, 2);						// 提示
				if((animFrame2 % 4) < 2)	// 0,1
					GraphicsUtil.drawImageRaw(uiImages[2], 227 + globalOffX, 260 + globalOffY);
				else					// 2,3
					GraphicsUtil.drawImageRaw(uiImages[2], 225 + globalOffX, 260 + globalOffY);
					
				if(++animFrame2 > 7)
					animFrame2 = 0;
			}
			else
			{
				GraphicsUtil.setColor(255, 0, 255);
				// filmCount is shown as the film left out of 10.
				GraphicsUtil.drawText("剩余胶卷： " + bag.filmCount + " / 10", 120 + globalOffX, 262 + globalOffY, 2);	// 提示
				if(bag.filmCount == 99)
				{
				}
			}
			
			return;
		}
	
		// List view: four neighbour frames, the centre frame, and arrows that shift 2 px while
		// timer is non-zero.
		GraphicsUtil.drawImageRaw(menuImages[4], 5 + globalOffX, 121 + globalOffY);						// 底框
		GraphicsUtil.drawImageRaw(menuImages[4], 44 + globalOffX, 121 + globalOffY);
		GraphicsUtil.drawImageRaw(menuImages[4], 158 + globalOffX, 121 + globalOffY);
		GraphicsUtil.drawImageRaw(menuImages[4], 197 + globalOffX, 121 + globalOffY);
		
		GraphicsUtil.drawImageRaw(menuImages[2], 139 + globalOffX, 47 + globalOffY);
		GraphicsUtil.drawImageRaw(menuImages[3], 157 + globalOffX, 36 + globalOffY);
		GraphicsUtil.drawImageRaw(menuImages[5], 83 + globalOffX, 408 / 4 + globalOffY);
		
		// 箭头闪烁
		if(subCursor.timer < 0)
			GraphicsUtil.drawImageRaw(menuImages[8], 50 + globalOffX, 748 / 4 + globalOffY); 	//  '<'
		else
			GraphicsUtil.drawImageRaw(menuImages[8], 52 + globalOffX, 748 / 4 + globalOffY); 	//  '<'
	
		if(subCursor.timer > 0)
			GraphicsUtil.drawImageSource(173 + globalOffX, 748 / 4 + globalOffY, menuImages[8], 1, 0, 0, 0);	//  '>'
		else
			GraphicsUtil.drawImageSource(171 + globalOffX, 748 / 4 + globalOffY, menuImages[8], 1, 0, 0, 0);	//  '>'
			
		// The arrow nudge counts from -1 down to -2, or from 1 up to 2, and then returns to 0.
		if(subCursor.timer < 0)
		{
			if(--subCursor.timer < -2)
                subCursor.timer = 0;
                
		} else if(subCursor.timer > 0 && subCursor.timer != 99){ if(++subCursor.timer > 2) subCursor.timer = 0; }
	
		GraphicsUtil.setColor(255, 0, 255);
		GraphicsUtil.setMode(1);
	
		// With no items only the empty frame and a prompt are shown.
		if(itemIds[0] == -1)
		{
			GraphicsUtil.drawImageRaw(menuImages[6], 72 + globalOffX, 732 / 4 + globalOffY);
			GraphicsUtil.drawText("没有获得的物品。", 120 + globalOffX, 262 + globalOffY, 2);			// 提示
		}
		else
		{
			// 两侧物品图标
			if(subCursor.selected >= 2)
				GraphicsUtil.drawImageRaw(itemImages[items[itemIds[subCursor.selected-2]].iconIndex], 7 + globalOffX, 123 + globalOffY);
			if(subCursor.selected >= 1)
				GraphicsUtil.drawImageRaw(itemImages[items[itemIds[subCursor.selected-1]].iconIndex], 46 + globalOffX, 123 + globalOffY);
				
				if(itemIds[subCursor.selected + 1] > -1)
					GraphicsUtil.drawImageRaw(itemImages[items[itemIds[subCursor.selected + 1]].iconIndex], 160 + globalOffX, 123 + globalOffY);
			
				if(itemIds[subCursor.selected + 2] > -1)
					GraphicsUtil.drawImageRaw(itemImages[items[itemIds[subCursor.selected + 2]].iconIndex], 199 + globalOffX, 123 + globalOffY);
	
			// List state shows the selected item's name in its frame; option states show the two
			// buttons and the highlight.
			if(subCursor.state == 0)
			{
				GraphicsUtil.setColor(0, 0, 0);
				GraphicsUtil.drawImageRaw(menuImages[6], 72 + globalOffX, 732 / 4 + globalOffY);
				GraphicsUtil.drawText(items[itemIds[subCursor.selected]].name, 120 + globalOffX, 768 / 4 + globalOffY, 2);	// 物品名
				
				GraphicsUtil.setColor(255, 0, 255);
				GraphicsUtil.drawText("请选择物品。", 120 + globalOffX, 262 + globalOffY, 2);				// 提示
			}
			else if(subCursor.state == 1 || subCursor.state == 2)
			{
				GraphicsUtil.drawWholeImage(menuImages[1], 0 + globalOffX, 98 + globalOffY, 17);
				
				// 调查使用
				GraphicsUtil.setColor(0, 0, 0);
				GraphicsUtil.drawImageRaw(menuImages[7], 72 + globalOffX, 732 / 4 + globalOffY);
				GraphicsUtil.drawText("调查", 95 + globalOffX, 768 / 4 + globalOffY, 2);
				GraphicsUtil.drawImageRaw(menuImages[7], 120 + globalOffX, 732 / 4 + globalOffY);
				GraphicsUtil.drawText("使用", 143 + globalOffX, 768 / 4 + globalOffY, 2);
				GraphicsUtil.setColor(255, 0, 255);
	
				if(subCursor.option == 0)
                    GraphicsUtil.drawSprite(120 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
                else if(subCursor.option == 1)
                    GraphicsUtil.drawSprite(72 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
				
				if(subCursor.state == 1)
				{
					GraphicsUtil.drawText(items[itemIds[subCursor.selected]].name, 120 + globalOffX, 262 + globalOffY, 2);	// 物品名
				}
				else
				{
					if(subCursor.option == 0)
						GraphicsUtil.drawSprite(72 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
					else if(subCursor.option == 1)
						GraphicsUtil.drawSprite(120 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
				}
			}
			
			GraphicsUtil.drawImageRaw(menuImages[5], 83 + globalOffX, 408 / 4 + globalOffY);
			// Centre icon of the selected item.
			GraphicsUtil.drawImageRaw(itemImages[items[itemIds[subCursor.selected]].iconIndex], 103 + globalOffX, 488 / 4 + globalOffY);	// 物品图标
		}

		GraphicsUtil.setMode(0);
	}


	
//------------------------------------------------------------ 主菜单绘制 -------------------------------------------------------------
	void drawMainMenu()
	{
		int globalOffX = 40;
		int globalOffY = -80;
	
		GraphicsUtil.drawImageRaw(statusImages[0], globalOffX + 0, 266 + globalOffY);	// 底框
		GraphicsUtil.drawImageSource(globalOffX + 0, 233 + globalOffY, statusImages[0], 2, 0, 0, 0);
		
		// Same tile layout as drawCommandMenu, chosen by talkTopics[0].endIndex; without it the
		// top row uses source rows 0, 36 and 90, and the second row uses source row 108.
		if(talkTopics[0].endIndex > 0)
		{
			int n = 5;
			
			for(int i = 0; i < n; i++)
			{
				GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 964 / 4 + (i / 3) * 134 / 4 + globalOffY, statusImages[2],   0,   0 + i * 72 / 4, 248 / 4, 72 / 4);
			}
		}
		else
		{
			GraphicsUtil.drawImageRegionAt(globalOffX + 7, 964 / 4 + globalOffY, statusImages[2], 0, 0, 248 / 4, 72 / 4);
			GraphicsUtil.drawImageRegionAt(globalOffX + 84, 964 / 4 + globalOffY, statusImages[2], 0, 36, 248 / 4, 72 / 4);
			GraphicsUtil.drawImageRegionAt(globalOffX + 161, 964 / 4 + globalOffY, statusImages[2], 0, 90, 248 / 4, 72 / 4);
				
			for(int i = 0; i < 1; i++)
			{
				if((i + 4) == 4)
					GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 274 + globalOffY, statusImages[2],   0,   108, 248 / 4, 72 / 4);
				else
					GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 274 + globalOffY, statusImages[2],   0,   0 + (4 + i) * 72 / 4, 248 / 4, 72 / 4);
			}
		}
		

		int index = cursor.selected;
		int c = index;	// 选项文字图的行号
		if(talkTopics[0].endIndex < 1 && c > 0)
		{
			c += 1;
		}
		GraphicsUtil.drawImageRaw(statusImages[1], globalOffX + 7 + (index % 3) * 308 / 4, 235 + (index / 3) * 136 / 4 + globalOffY);			// 选择框
		if(index == 2 || index == 5)
		{
			GraphicsUtil.drawImageRegionAt(globalOffX + 7 + (index % 3) * 308 / 4 + 277 / 4, 235 + (index / 3) * 136 / 4 + globalOffY, statusImages[1],   68, 0, 3, 112 / 4);	// 选择框
		}
		
		// Label index 3 draws label row 5 instead.
		if(c == 3)
		{
			GraphicsUtil.drawImageRegionAt(globalOffX + 2 + (index % 3) * 308 / 4, 957 / 4 + (index / 3) * 136 / 4 + globalOffY, statusImages[3], 0, 0 + 5 * 80 / 4, 288 / 4, 80 / 4);		// 选择框
		}
		else
		{
			GraphicsUtil.drawImageRegionAt(globalOffX + 2 + (index % 3) * 308 / 4, 957 / 4 + (index / 3) * 136 / 4 + globalOffY, statusImages[3], 0, 0 + c * 80 / 4, 288 / 4, 80 / 4);		// 选择框
		}
	}
	
	
//---------------------------------------------------------- 滚动列表选单绘制 -----------------------------------------------------------
	void drawEntryList()
	{
		// Rows are gathered into local arrays first, so every list kind draws through the same
		// code below.
		String[] str = new String[5];
		short[] dat = new short[5];
		short[] dat2 = new short[5];
		
		int temp = 0;
		GraphicsUtil.fillShorts(dat, 0, 5);
		GraphicsUtil.fillShorts(dat2, 0, 5);
	
		if(entryListKind == 1)
		{
			if(currentLevel.eventId == 116)
			{
				temp = 3;
				for(int j = 0; j < 3; j++)
				{
					str[j] = choices[j].label;	// 文本
					dat[j] = choices[j].index;	// 索引
					dat2[j] = choices[j].eventId;
					if(choices[j].index == -1)
					{
						temp--;	// 空选项不计数
					}
				}
			}
			else
			{
				temp = 5;
				for(int j = 0; j < 5; j++)
				{
					str[j] = choices[j].label;	// 文本
					dat[j] = choices[j].index;	// 索引
					dat2[j] = choices[j].eventId;
					if(choices[j].index == -1)
					{
						temp--;	// 空选项不计数
					}
				}
			}
		}
		else if(entryListKind == 2)
		{
			// The row count is the command's arg7 plus a per-scene adjustment in offsets from 250.
			temp+= mainScript[GraphicsUtil.menuCommandIndex].arg7 + offsets[250 + currentLevel.eventId];							// 选项数

			for(int j = 0; j < temp; j++)
			{
				str[j] = talkTopics[j].text;		// 文本
				dat2[j] = talkTopics[j].code;
			}
		}
		else if(entryListKind == 3)
		{
			temp+= GameData.eventRanges[currentLevel.eventId][1] + offsets[500 + currentLevel.eventId];							// 选项数

			for(int j = 0; j < temp; j++)
			{
				// Location rows come from GameData.mapIds and eventNames, starting at the level's
				// range start.
				dat2[j] = GameData.mapIds[j + GameData.eventRanges[currentLevel.eventId][0]];
				str[j] = GameData.eventNames[j + GameData.eventRanges[currentLevel.eventId][0]];			// 文本
			}
		}
		
		// The list is placed above y 130 less 50; for example 3 rows start at y 26, each row 36 px
		// below the last.
		int y = 130 - (temp * 18) - 50;
		// The box is centred horizontally on GraphicsUtil.centerX.
		int x = GraphicsUtil.centerX - ((statusImages[4].getWidth()) / 2);
		int rowHeight = 36;
		int iconOffsetY = 5;
		int textOffsetY = 10;
                                
		//选项
		for(int j = 0; j < temp; j++)
        {
			GraphicsUtil.drawImageRaw(statusImages[4], x, y + (j * rowHeight));
        }
		// The highlight frame sits on the row at cursor.option.
		GraphicsUtil.drawImageRaw(statusImages[5], x, y + (cursor.option * rowHeight));	// 选择框
                        
        GraphicsUtil.setColor(0, 0, 0);
		//选择文字
		for(int j = 0; j < temp; j++)
        {
				GraphicsUtil.drawText(str[j], GraphicsUtil.centerX, y + textOffsetY + (j * rowHeight), 2);
        }
        
        // Talk and location rows already seen get the mark icon at x + 149.
        if(entryListKind == 2)	// 标记图标
        {
            for(int j = 0; j < temp; j++)
            {
				if(cellFlags[mainScript[GraphicsUtil.menuCommandIndex].arg6 + j] == 1)
					GraphicsUtil.drawImageRaw(statusImages[6], x + 149, y + (j * rowHeight) + iconOffsetY);
			}
		}
		else if(entryListKind == 3)	// 标记图标
        {
            for(int j = 0; j < temp; j++)
            {
				if(marks[GameData.eventRanges[currentLevel.eventId][0] + j] == 1)
					GraphicsUtil.drawImageRaw(statusImages[6], x + 149, y + (j * rowHeight) + iconOffsetY);
			}
		}
	}


//------------------------------------------------------- 自定义简单选单绘制 --------------------------------------------------------
	void drawQuestion()
	{
		int rowHeight = 36;
		int textOffsetY = 10;
		// Options are stacked 36 px apart from y 130 less 18 per option; 2 options start at y 94.
		int y = 130 - (eventScript[GraphicsUtil.scriptIndex].arg2 * 18);
		
        // Level 130 draws a single box with the highlight fixed on its first row, 4 px lower.
        if(currentLevel.eventId == 130)
		{
			GraphicsUtil.drawImageRaw(statusImages[4], 35, (y + 0) + 4);
			GraphicsUtil.drawImageRaw(statusImages[5], 35, (y + 4) + (0 * rowHeight));						// 选择框
		}
		else
		{
			for(int j = 0; j < eventScript[GraphicsUtil.scriptIndex].arg2; j++)
			{
				GraphicsUtil.drawImageRaw(statusImages[4], 35, y + (j * rowHeight));
			}
			
			GraphicsUtil.drawImageRaw(statusImages[5], 35, (y) + (cursor.state * rowHeight));						// 选择框
		}
                
		GraphicsUtil.setColor(0, 0, 0);
		
		// 选择框文字
		for(int j = 0; j < eventScript[GraphicsUtil.scriptIndex].arg2; j++)
		{
				// Option labels come from DialogueText.names starting at the command's arg1.
				GraphicsUtil.drawText(DialogueText.names[j+eventScript[GraphicsUtil.scriptIndex].arg1], GraphicsUtil.centerX, y + textOffsetY + (rowHeight * j), 2);	// 选择框文字
		}
	}
	

//-------------------------------------------------------- 地图事件内容读取 ---------------------------------------------------------
	void loadEvent(int Event)
	{
		// Level ids are split over three files: 0 to 43 in event1, 44 to 169 in event2 and 170 to
		// 249 in event3, each numbered from 0 within its file. Id 175, for example, is record 5 of
		// event3 at byte 120; ids from 250 are read from event1 unadjusted.
		int fileNo = 1;
	
		// 按事件编号选择文件
		if(Event < 44)
			fileNo = 1;
		else if(Event < 170)
		{
			fileNo = 2;
			Event -= 44;
		}
		else if(Event < 250)
		{
			fileNo = 3;
			Event -= 170;
		}
	
		byte buffer[] = null;
		buffer = GraphicsUtil.readResource("event" + fileNo + ".lst");
	
	
		// 每条记录24字节
		currentLevel.eventId = GraphicsUtil.readShort(buffer, Event * 24);
		currentLevel.mapFrame = GraphicsUtil.readShort(buffer, Event * 24 + 2);
		currentLevel.col = GraphicsUtil.readShort(buffer, Event * 24 + 4);
		currentLevel.row = GraphicsUtil.readShort(buffer, Event * 24 + 6);
		currentLevel.depth = GraphicsUtil.readShort(buffer, Event * 24 + 8);
		currentLevel.hp = GraphicsUtil.readShort(buffer, Event * 24 + 10);
		currentLevel.attack = GraphicsUtil.readShort(buffer, Event * 24 + 12);
		currentLevel.defense = GraphicsUtil.readShort(buffer, Event * 24 + 14);
		currentLevel.agility = GraphicsUtil.readShort(buffer, Event * 24 + 16);
		currentLevel.luck = GraphicsUtil.readShort(buffer, Event * 24 + 18);
		currentLevel.scriptStart = GraphicsUtil.readShort(buffer, Event * 24 + 20);
		currentLevel.scriptLength = GraphicsUtil.readShort(buffer, Event * 24 + 22);
	
		buffer = null;
	}


//-------------------------------------------------------- 地图事件坐标读取 ---------------------------------------------------------
	void loadEventRef(int Event)
	{
		// Reads only the next level's place, with the same file split as loadEvent, for
		// drawTransition's choice of style.
		int fileNo = 1;
	
		if(Event < 44)
			fileNo = 1;
		else if(Event < 170)
		{
			fileNo = 2;
			Event -= 44;
		}
		else if(Event < 250)
		{
			fileNo = 3;
			Event -= 170;
		}
	
		byte buffer[] = null;
		buffer = GraphicsUtil.readResource("event" + fileNo + ".lst");
	
	
		// 只用到了坐标
		nextPlace.col = GraphicsUtil.readShort(buffer, Event * 24 + 4);
		nextPlace.row = GraphicsUtil.readShort(buffer, Event * 24 + 6);
		nextPlace.depth = GraphicsUtil.readShort(buffer, Event * 24 + 8);
	
		buffer = null;
		
		// currentPlace is copied from currentLevel, so loadEvent must already have loaded the current
		// scene.
		currentPlace.col = currentLevel.col;
		currentPlace.row = currentLevel.row;
		currentPlace.depth = currentLevel.depth;
	}
	
	
//--------------------------------------------------- 事件内容读取 -----------------------------------------------
	void loadMapEvent(String type, int Event)
	{
		// Map sub-events up to 200 are in mapevent1, and 201 to 400 in mapevent2, numbered from
		// 201, so 205 is record 4 at byte 96. Ids below the type's start are read from the first
		// file as they are.
		int fileNo = 1;
		int start = 0;
		int end = 0;
		
		if(type.compareTo("talk") == 0)
		{
			start = 100;
			end = 200;
		}
		else if(type.compareTo("item") == 0)
		{
			start = 100;
			end = 200;
		}
		else if(type.compareTo("map") == 0)
		{
			start = 201;
			end = 401;
		}
	
		if(Event < start)
			fileNo = 1;
		else if(Event < end)
		{
			fileNo = 2;
			Event = 0 + (Event - 201);
		}
	
		byte buffer[] = null;
		buffer = GraphicsUtil.readResource(type + "event" + fileNo + ".lst");
	
	
		mapInfo.eventId = GraphicsUtil.readShort(buffer, Event * 24);
		mapInfo.mapFrame = GraphicsUtil.readShort(buffer, Event * 24 + 2);
		mapInfo.col = GraphicsUtil.readShort(buffer, Event * 24 + 4);
		mapInfo.row = GraphicsUtil.readShort(buffer, Event * 24 + 6);
		mapInfo.depth = GraphicsUtil.readShort(buffer, Event * 24 + 8);
		mapInfo.hp = GraphicsUtil.readShort(buffer, Event * 24 + 10);
		mapInfo.attack = GraphicsUtil.readShort(buffer, Event * 24 + 12);
		mapInfo.defense = GraphicsUtil.readShort(buffer, Event * 24 + 14);
		mapInfo.agility = GraphicsUtil.readShort(buffer, Event * 24 + 16);
		mapInfo.luck = GraphicsUtil.readShort(buffer, Event * 24 + 18);
		mapInfo.scriptStart = GraphicsUtil.readShort(buffer, Event * 24 + 20);
		mapInfo.scriptLength = GraphicsUtil.readShort(buffer, Event * 24 + 22);
	
		buffer = null;
	}

	
//---------------------------------------------------------- 地图事件脚本读取 -----------------------------------------------------------
	void loadScript(String type, Command[] data, int Event, int nSize)
	{
		// Type "" loads the level script from script1 to script3, by currentLevel.eventId with the
		// bands of loadEvent, into a 300-entry buffer; other types clear 256 entries. Event is the
		// index of the first command, so command i is read at (Event + i) * 16; scriptStart 10 and
		// i 2 read byte 192.
		int fileNo = 1;
	
	
		if(type.compareTo("") == 0)
		{
			if(currentLevel.eventId < 44)
				fileNo = 1;
			else if(currentLevel.eventId < 170)
				fileNo = 2;
			else if(currentLevel.eventId < 250)
				fileNo = 3;
	
			for(int i = 0; i < 300; i++)
			{
				data[i].setAll(0);
			}
		}
		else
		{
			// Map scripts are split at sub-event 201, like the mapevent files.
			if(type.compareTo("map") == 0)
			{
				if(mapInfo.eventId < 201)
					fileNo = 1;
				else if(currentLevel.eventId < 401)
					fileNo = 2;
			}
	
			for(int i = 0; i < 256; i++)
			{
				data[i].setAll(0);
			}
		}
	
		byte buffer[] = null;
		buffer = GraphicsUtil.readResource(type + "script" + fileNo + ".lst");
	
		// 每条指令16字节
		for(int i = 0; i < nSize; i++)
		{
			data[i].opcode = GraphicsUtil.readShort(buffer, Event * 16 + i * 16);
			data[i].arg1 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 2);
			data[i].arg2 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 4);
			
			// 本条及随后三条标记为无效并跳过
			if(data[i].opcode == 13 && (data[i].arg1 == 9 || data[i].arg1 == 10 || data[i].arg1 >= 100))
			{
				data[i].opcode = -1;
				data[i + 1].opcode = -1;
				data[i + 2].opcode = -1;
				data[i + 3].opcode = -1;
				i += 3;
			}
			else
			{
				data[i].arg3 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 6);
				data[i].arg4 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 8);
				data[i].arg5 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 10);
				data[i].arg6 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 12);
				data[i].arg7 = GraphicsUtil.readShort(buffer, Event * 16 + i * 16 + 14);
			}
		}
	
		buffer = null;
	}

   void loadText(String type, int number, int maxWidth) {
      String script = null;
      if ("".compareTo(type) == 0) {
         if (this.currentLevel.eventId < 170) {
            ScriptText readScript = new ScriptText();
            script = readScript.lines[number - 1481];
            readScript = null;
         } else if (this.currentLevel.eventId < 250) {
            System.out.println("script3==============================================" + number);
         }
      } else if ("map".compareTo(type) == 0) {
         // The table is chosen by mapInfo.eventId, but the next test uses currentLevel.eventId.
         if (this.mapInfo.eventId < 201) {
            DialogueText2 readScript = new DialogueText2();
            script = readScript.lines[number];
            readScript = null;
         } else if (this.currentLevel.eventId < 401) {
            MapText readScript = new MapText();
            script = readScript.lines[number];
            readScript = null;
         }
      } else if ("item".compareTo(type) == 0) {
         script = DialogueText.lines[number];
      } else if ("talk".compareTo(type) == 0) {
         TalkText talk = new TalkText();
         script = talk.lines[number - 816];
         talk = null;
      }

      // Nothing changes when no text was found, so the earlier message stays.
      if (script != null) {
         GraphicsUtil.textCount = 0;
         GraphicsUtil.textPos = 0;

         for(int i = 0; i < 16; ++i) {
            GraphicsUtil.strings[i] = null;
         }

         if (script == null) {
            return;
         }

         // break the text into lines no wider than maxWidth
         try {
            String temp = script;

            // Greedy wrap: the longest prefix narrower than maxWidth becomes a line. If the first
            // 11 characters reach 120 px, 10 are kept and the rest wraps again. A text needing
            // more than 16 lines overflows strings; the exception is caught and the lines already
            // stored remain.
            do {
               if (GraphicsUtil.fixedStringWidth(temp) <= maxWidth) {
                  GraphicsUtil.strings[GraphicsUtil.textCount++] = temp;
                  temp = null;
                  break;
               }

               int len = temp.length();

               for(int i = 1; i <= len; ++i) {
                  if (GraphicsUtil.fixedStringWidth(temp.substring(0, i)) >= maxWidth) {
                     GraphicsUtil.strings[GraphicsUtil.textCount++] = temp.substring(0, i - 1);
                     temp = temp.substring(i - 1, len);
                     break;
                  }
               }
            } while(temp != null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (this.config.exp == 1 || this.historyDepth > 0) {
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
    * Same wrapping as loadText, but on caller text. A null text leaves every slot null and
    * textCount at 0.
    */
   void splitText(String text, int maxWidth) {
      GraphicsUtil.textCount = 0;
      GraphicsUtil.textPos = 0;

      for(int i = 0; i < 16; ++i) {
         GraphicsUtil.strings[i] = null;
      }

      if (text != null) {
         try {
            String temp = text;

            do {
               if (GraphicsUtil.fixedStringWidth(temp) <= maxWidth) {
                  GraphicsUtil.strings[GraphicsUtil.textCount++] = temp;
                  temp = null;
                  break;
               }

               int len = temp.length();

               for(int i = 1; i <= len; ++i) {
                  if (GraphicsUtil.fixedStringWidth(temp.substring(0, i)) >= maxWidth) {
                     GraphicsUtil.strings[GraphicsUtil.textCount++] = temp.substring(0, i - 1);
                     temp = temp.substring(i - 1, len);
                     break;
                  }
               }
            } while(temp != null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (this.config.exp == 1 || this.historyDepth > 0) {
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
    * Prepares a freshly loaded level for play. Without awaitingReply it starts from the first
    * command with a clean view; with it, the saved map, overlay and menu are rebuilt. It then
    * finds the menu command, runs leading effect commands, re-flags character images, and applies
    * per-level item and progress changes.
    */
   void resetLevel() {
      GraphicsUtil.loadImages("ui.res", this.uiImages);
      GraphicsUtil.textPos = 0;
      GraphicsUtil.textLine = 0;
      GraphicsUtil.textCount = 0;
      GraphicsUtil.menuCommandIndex = 0;
      this.elapsed = 0;
      this.effectStep = 0;
      this.entryListKind = 0;
      this.historyIndex = 0;
      this.paused2 = false;
      // Every text line becomes an empty string rather than null.
      GraphicsUtil.fillStrings(GraphicsUtil.strings, "", 16);
      // No hidden search event carries over into the new level.
      GraphicsUtil.fillShorts(this.pending, -1, 2);
      this.subCursor.reset(0);
      this.alert = false;
      this.interruptShown = false;
      this.interruptFrames = 0;
      this.coins = 0;
      if (!this.awaitingReply) {
         GraphicsUtil.scriptIndex = 0;
         this.lastAction = 0;
         this.backgroundMode = 0;
         this.pictureLayout = 0;
         this.effectId = 0;
         this.messageCount = 0;
         this.historyDepth = 0;
         this.playMode = 0;
         // Map indices 4–12, 15, 16, 21–29, 31–34 and 37 all draw map frame 3. Indices 13, 14, 19
         // and 20 draw frame 30. The same grouping is repeated for mapId and for overlayId - 100.
         if (this.currentLevel.mapFrame >= 4 && this.currentLevel.mapFrame <= 12 || this.currentLevel.mapFrame == 15 || this.currentLevel.mapFrame == 16 || this.currentLevel.mapFrame >= 31 && this.currentLevel.mapFrame <= 34 || this.currentLevel.mapFrame == 37 || this.currentLevel.mapFrame >= 21 && this.currentLevel.mapFrame <= 29) {
            this.currentLevel.mapFrame = 3;
         }

         if (this.currentLevel.mapFrame == 19 || this.currentLevel.mapFrame == 20 || this.currentLevel.mapFrame == 13 || this.currentLevel.mapFrame == 14) {
            this.currentLevel.mapFrame = 30;
         }

         this.mapImages[0] = GraphicsUtil.loadFrame("map.res", this.currentLevel.mapFrame);
         this.mapId = this.currentLevel.mapFrame;
         // A fresh level starts with no second layer and an empty event script.
         this.overlayId = -1;
         this.mapInfo.reset(0);

         for(int i = 0; i < 256; ++i) {
            this.eventScript[i].setAll(0);
         }

         this.cursor.reset(0);
         this.fadeTimer = 0;
         // dirty starts true, so the first talk skip needs no confirmation.
         this.dirty = true;
         this.flashMode = 0;
         this.flashLevel = 0;
      } else {
         // Restoring a menu state rebuilds its choices from the level's menu command.
         if (this.playMode == 1 || this.playMode == 6) {
            this.updateFaces(false);
         }

         if (this.mapId >= 4 && this.mapId <= 12 || this.mapId == 15 || this.mapId == 16 || this.mapId >= 31 && this.mapId <= 34 || this.mapId == 37 || this.mapId >= 21 && this.mapId <= 29) {
            this.mapId = 3;
         }

         if (this.mapId == 19 || this.mapId == 20 || this.mapId == 13 || this.mapId == 14) {
            this.mapId = 30;
         }

         this.mapImages[0] = GraphicsUtil.loadFrame("map.res", this.mapId);
         // overlayId -1 means no second layer. Below 90, only 0 has an effect, clearing backImage. 100
         // and up selects map frame overlayId - 100 for mapImages[1], so 105 is remapped to 103 and
         // loads frame 3.
         if (this.overlayId > -1) {
            if (this.overlayId < 90) {
               if (this.overlayId == 0) {
                  this.backImage = null;
               }
            } else if (this.overlayId >= 100) {
               if (this.overlayId - 100 >= 4 && this.overlayId - 100 <= 12 || this.overlayId - 100 == 15 || this.overlayId - 100 == 16 || this.overlayId - 100 >= 31 && this.overlayId - 100 <= 34 || this.overlayId - 100 == 37 || this.overlayId - 100 >= 21 && this.overlayId - 100 <= 29) {
                  this.overlayId = 103;
               }

               if (this.overlayId - 100 == 19 || this.overlayId - 100 == 20 || this.overlayId - 100 == 13 || this.overlayId - 100 == 14) {
                  this.overlayId = 130;
               }

               this.mapImages[1] = GraphicsUtil.loadFrame("map.res", this.overlayId - 100);
            }
         }
      }

      // Requires scriptLength >= 1, or >= 2 when the last command has opcode 16. menuCommandIndex
      // then points at that command.
      if (this.mainScript[this.currentLevel.scriptLength - 1].opcode == 6) {
         GraphicsUtil.menuCommandIndex = this.currentLevel.scriptLength - 1;
      } else if (this.mainScript[this.currentLevel.scriptLength - 1].opcode == 16) {
         GraphicsUtil.menuCommandIndex = this.currentLevel.scriptLength - 2;
      } else if (this.mainScript[this.currentLevel.scriptLength - 1].opcode == 19) {
         GraphicsUtil.menuCommandIndex = this.currentLevel.scriptLength - 1;
      }

      // offsets holds a per-level flag in entries 0–249. updateFaces reads a per-level extra
      // cursor count from entry 250 + eventId.
      if (this.offsets[this.currentLevel.eventId] == 1) {
         // A leading opcode-7 command runs once before the pointer moves.
         if (this.mainScript[0].opcode == 7) {
            this.runScript();
         }

         // After playMode 4, 5 or 6 the saved GraphicsUtil.scriptIndex is kept instead of being moved to
         // menuCommandIndex.
         if (this.playMode != 4 && this.playMode != 5 && this.playMode != 6) {
            GraphicsUtil.scriptIndex = GraphicsUtil.menuCommandIndex;
         }

         // A level ending in the play-menu command needs its images now.
         if (this.mainScript[this.currentLevel.scriptLength - 1].opcode == 19) {
            GraphicsUtil.loadImages("playmenu.res", this.statusImages);
         }
      }

      int i;
      // exp is an index into loadMask, with -1 meaning unused. Only the first two grid entries
      // of the level are checked.
      if (this.tileGrid[this.currentLevel.eventId][0].exp > -1 || this.tileGrid[this.currentLevel.eventId][1].exp > -1) {
         for(i = 0; i < 2; ++i) {
            if (this.tileGrid[this.currentLevel.eventId][i].exp > -1) {
               if (this.tileGrid[this.currentLevel.eventId][i].lives == 1) {
                  this.tileGrid[this.currentLevel.eventId][i].timer = 10;
               }

               this.tileGrid[this.currentLevel.eventId][i].def = 30;
               this.loadMask[this.tileGrid[this.currentLevel.eventId][i].exp] = 1;
               // Same extra-frame rule as opcode 8 in runScript: exp 9 or 10 also flags exp + 15,
               // 15 to 36 except 33 flag exp + 13, and 37 and up flag exp + 6.
               if (this.tileGrid[this.currentLevel.eventId][i].exp >= 3 && this.tileGrid[this.currentLevel.eventId][i].exp != 4 && this.tileGrid[this.currentLevel.eventId][i].exp >= 6 && this.tileGrid[this.currentLevel.eventId][i].exp >= 8 && this.tileGrid[this.currentLevel.eventId][i].exp != 8) {
                  if (this.tileGrid[this.currentLevel.eventId][i].exp < 11) {
                     this.loadMask[this.tileGrid[this.currentLevel.eventId][i].exp + 15] = 1;
                  } else if (this.tileGrid[this.currentLevel.eventId][i].exp >= 13 && this.tileGrid[this.currentLevel.eventId][i].exp >= 15 && this.tileGrid[this.currentLevel.eventId][i].exp != 33) {
                     if (this.tileGrid[this.currentLevel.eventId][i].exp >= 37) {
                        this.loadMask[this.tileGrid[this.currentLevel.eventId][i].exp + 6] = 1;
                     } else {
                        this.loadMask[this.tileGrid[this.currentLevel.eventId][i].exp + 13] = 1;
                     }
                  }
               }
            }
         }
      }

      // Up to two effect or character commands at the pointer run here, before the first frame of
      // the level.
      if (this.mainScript[GraphicsUtil.scriptIndex].opcode == 7 || this.mainScript[GraphicsUtil.scriptIndex].opcode == 8) {
         this.runScript();
      }

      if (this.mainScript[GraphicsUtil.scriptIndex].opcode == 7 || this.mainScript[GraphicsUtil.scriptIndex].opcode == 8) {
         this.runScript();
      }

      // advance item states that depend on the level being entered
      for(i = 0; i < 100; ++i) {
         // Single-item changes stop after the first match, while the others scan the whole list.
         if (this.currentLevel.eventId == 14) {
            if (this.itemIds[i] == 1) {
               this.itemIds[i] = 3;
               break;
            }
         } else if (this.currentLevel.eventId == 20) {
            if (this.itemIds[i] == 2) {
               this.itemIds[i] = 4;
            } else if (this.itemIds[i] == 3) {
               this.itemIds[i] = 5;
            }
         } else if (this.currentLevel.eventId == 25) {
            if (this.itemIds[i] == 5) {
               this.itemIds[i] = 8;
            } else if (this.itemIds[i] == 6) {
               this.itemIds[i] = 9;
            }
         } else if (this.currentLevel.eventId == 26) {
            if (this.itemIds[i] == 10) {
               this.itemIds[i] = 12;
            } else if (this.itemIds[i] == 9) {
               this.itemIds[i] = 50;
            } else if (this.itemIds[i] == 8) {
               this.itemIds[i] = 51;
            }
         } else if (this.currentLevel.eventId == 30) {
            if (this.itemIds[i] == 12) {
               this.itemIds[i] = 14;
               break;
            }
         } else if (this.currentLevel.eventId == 31) {
            if (this.itemIds[i] == 13) {
               this.itemIds[i] = 15;
               break;
            }
         } else if (this.currentLevel.eventId == 34) {
            if (this.itemIds[i] == 16) {
               this.itemIds[i] = 20;
               break;
            }
         } else if (this.currentLevel.eventId == 37) {
            if (this.itemIds[i] == 19) {
               this.itemIds[i] = 21;
               break;
            }
         } else if (this.currentLevel.eventId == 44) {
            // Level 44 empties the whole item list.
            this.itemIds[i] = -1;
         } else if (this.currentLevel.eventId == 79) {
            if (this.itemIds[i] == 26 || this.itemIds[i] == 38) {
               this.itemIds[i] = 37;
            }
         } else if (this.currentLevel.eventId == 80) {
            if (this.itemIds[i] == 34) {
               this.itemIds[i] = 40;
               break;
            }
         } else if (this.currentLevel.eventId == 81) {
            if (this.itemIds[i] == 26 || this.itemIds[i] == 37) {
               this.itemIds[i] = 38;
            }
         } else if (this.currentLevel.eventId == 91) {
            if (this.itemIds[i] == 37 || this.itemIds[i] == 43) {
               this.itemIds[i] = 41;
            }

            if (this.itemIds[i] == 42) {
               this.itemIds[i] = 40;
            }

            if (this.itemIds[i] == 44) {
               this.itemIds[i] = 35;
            }
         } else if (this.currentLevel.eventId == 92) {
            if (this.itemIds[i] == 26 || this.itemIds[i] == 43) {
               this.itemIds[i] = 41;
            }

            if (this.itemIds[i] == 42) {
               this.itemIds[i] = 40;
            }

            if (this.itemIds[i] == 44) {
               this.itemIds[i] = 35;
            }
         } else if (this.currentLevel.eventId == 93) {
            if (this.itemIds[i] == 41) {
               this.itemIds[i] = 43;
            }

            if (this.itemIds[i] == 40) {
               this.itemIds[i] = 42;
            }

            if (this.itemIds[i] == 35) {
               this.itemIds[i] = 44;
            }
         } else if (this.currentLevel.eventId == 95) {
            if (this.itemIds[i] == 43) {
               this.itemIds[i] = 45;
            }
         } else if (this.currentLevel.eventId == 102) {
            if (this.itemIds[i] == 46) {
               this.itemIds[i] = 47;
               break;
            }
         } else if (this.currentLevel.eventId == 130) {
            if (this.itemIds[i] == 48) {
               this.itemIds[i] = 49;
               break;
            }
         } else if (this.currentLevel.eventId != 138 && this.currentLevel.eventId != 146) {
            if (this.currentLevel.eventId == 143) {
               if (this.itemIds[i] == 53) {
                  this.itemIds[i] = 56;
                  break;
               }
            } else if (this.currentLevel.eventId == 147) {
               if (this.itemIds[i] == 55) {
                  this.itemIds[i] = 62;
                  break;
               }
            } else if (this.currentLevel.eventId == 154 || this.currentLevel.eventId == 158) {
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

      if (this.currentLevel.eventId == 44) {
         System.out.println("进入高中世界@!进入高中世界@!进入高中世界@!");
         // storyProgress is only raised, never lowered, so each threshold is saved only once. Level 44
         // also requires config.def == 0.
         if (this.bag.storyProgress < 1 && this.config.def == 0) {
            this.bag.storyProgress = 1;
            this.saveProgress();
         }
      } else if (this.currentLevel.eventId == 185) {
         // Level 185 raises storyProgress to 2 with no settings check.
         if (this.bag.storyProgress < 2) {
            this.bag.storyProgress = 2;
            this.saveProgress();
         }
      } else if (this.currentLevel.eventId == 69) {
         // Level 69 starts with lastAction on, and level 186 starts with backgroundMode 1.
         this.lastAction = 1;
      } else if (this.currentLevel.eventId != 153 && this.currentLevel.eventId != 157 && this.currentLevel.eventId != 170 && this.currentLevel.eventId != 181 && this.currentLevel.eventId != 184 && this.currentLevel.eventId != 204 && this.currentLevel.eventId == 186) {
         this.backgroundMode = 1;
      }

      // Level 170 loads the extra layer drawn over its map.
      if (this.currentLevel.eventId == 170) {
         this.bgImages[2] = GraphicsUtil.loadFrame("map.res", 35);
      }

      // Level 99 puts the command cursor on index 4.
      if (this.currentLevel.eventId == 99) {
         this.cursor.selected = 4;
      }

   }

   /**
    * Frees every image set tied to a level; updateScene calls it when leaving play and reloadScene
    * before loading the next level.
    */
   void releaseImages() {
      GraphicsUtil.releaseImages(this.uiImages);
      GraphicsUtil.releaseImages(this.mapImages);
      GraphicsUtil.releaseImages(this.dialogImages);
      GraphicsUtil.releaseImages(this.statusImages);
      GraphicsUtil.releaseImages(this.itemImages);
      this.backImage = null;
      GraphicsUtil.releaseImages(this.bgImages);
   }

   /**
    * Images are released before the new level loads. resetLevel runs last because it reads the
    * mainScript and map data loaded here.
    */
   void reloadScene(int level) {
      this.releaseImages();
      this.loadEvent(level);
      this.loadScript("", this.mainScript, this.currentLevel.scriptStart, this.currentLevel.scriptLength);
      // When a reply is pending, playMode 5 restores a talk event, and playMode 4 or 6 restores a
      // map event, into eventScript.
      if (this.playMode == 5 && this.awaitingReply) {
         this.updateFaces(false);
         this.loadMapEvent("talk", this.mapInfo.eventId);
         this.loadScript("talk", this.eventScript, this.mapInfo.scriptStart, this.mapInfo.scriptLength);
      } else if ((this.playMode == 4 || this.playMode == 6) && this.awaitingReply) {
         this.updateFaces(false);
         this.loadMapEvent("map", this.mapInfo.eventId);
         this.loadScript("map", this.eventScript, this.mapInfo.scriptStart, this.mapInfo.scriptLength);
      }

      this.resetLevel();
   }

   /**
    * fromState uses GraphicsUtil.scriptIndex as the command. Otherwise the opcode-6 command at
    * scriptLength - 1 or scriptLength - 2 is used, falling back to command 0 if neither has opcode 6.
    */
   void updateFaces(boolean fromState) {
      int index = 0;
      if (fromState) {
         index = GraphicsUtil.scriptIndex;
      } else if (!fromState) {
         if (this.mainScript[this.currentLevel.scriptLength - 1].opcode == 6) {
            index = this.currentLevel.scriptLength - 1;
         } else if (this.mainScript[this.currentLevel.scriptLength - 2].opcode == 6) {
            index = this.currentLevel.scriptLength - 2;
         }
      }

      // Choices 0–4 take command args 1, 2, 3, 4 and 5 (slots D, C, B, A and E) in that order.
      this.choices[0].label = GameData.faceLabels[this.mainScript[index].arg1];
      this.choices[0].index = GameData.choiceScriptIds[this.mainScript[index].arg1];
      this.choices[0].eventId = GameData.faceEventIds[this.mainScript[index].arg1];
      this.choices[1].label = GameData.faceLabels[this.mainScript[index].arg2];
      this.choices[1].index = GameData.choiceScriptIds[this.mainScript[index].arg2];
      this.choices[1].eventId = GameData.faceEventIds[this.mainScript[index].arg2];
      this.choices[2].label = GameData.faceLabels[this.mainScript[index].arg3];
      this.choices[2].index = GameData.choiceScriptIds[this.mainScript[index].arg3];
      this.choices[2].eventId = GameData.faceEventIds[this.mainScript[index].arg3];
      this.choices[3].label = GameData.faceLabels[this.mainScript[index].arg4];
      this.choices[3].index = GameData.choiceScriptIds[this.mainScript[index].arg4];
      this.choices[3].eventId = GameData.faceEventIds[this.mainScript[index].arg4];
      this.choices[4].label = GameData.faceLabels[this.mainScript[index].arg5];
      this.choices[4].index = GameData.choiceScriptIds[this.mainScript[index].arg5];
      this.choices[4].eventId = GameData.faceEventIds[this.mainScript[index].arg5];

      int i;
      for(i = 0; i < 5; ++i) {
         this.talkTopics[i].reset(0);
      }

      // A command with arg6 0 has no talk topics, so all five stay cleared.
      if (this.mainScript[index].arg6 != 0) {
         // Fills arg7 + offsets[250 + eventId] talk topics starting at arg6. The talkTopics array
         // must hold that many entries.
         for(i = 0; i < this.mainScript[index].arg7 + this.offsets[250 + this.currentLevel.eventId]; ++i) {
            this.talkTopics[i].text = GameData.talkTexts[i + this.mainScript[index].arg6];
            this.talkTopics[i].code = GameData.talkCodes[i + this.mainScript[index].arg6];
            this.talkTopics[i].endIndex = GameData.talkEnds[i + this.mainScript[index].arg6];
         }
      }

      // The menu images load only if not already loaded.
      if (this.statusImages[0] == null) {
         GraphicsUtil.loadImages("playmenu.res", this.statusImages);
      }

   }

   /**
    * Records case progress in bag.caseFlags, unlocks entries of ownedShopItems, and saves. It does
    * nothing once the checked entry, 17 for type 0 and 19 otherwise, is no longer -1.
    */
   void addQuest(int type) {
      int slot;
      int i;
      if (type == 0) {
         slot = 17;
      } else {
         slot = 19;
      }

      if (this.bag.caseFlags[slot] <= -1) {
         // find the first free quest slot
         for(i = 0; i < 20 && this.bag.caseFlags[i] != -1; ++i) {
         }

         if (type == 0) {
            this.bag.caseFlags[i] = 4;
            this.bag.caseFlags[i + 1] = 5;
            this.bag.caseFlags[i + 2] = 2;
            this.bag.ownedShopItems[0] = 1;
            this.bag.ownedShopItems[1] = 1;
            this.bag.ownedShopItems[2] = 1;
         } else {
            this.bag.caseFlags[i] = (short)type;
            if (type >= 4) {
               // Type 4 sets ownedShopItems[1] and type 5 sets ownedShopItems[2], and both also set
               // ownedShopItems[0]. Type 6 sets only ownedShopItems[3].
               this.bag.ownedShopItems[type - 3] = 1;
               if (type - 3 < 3) {
                  this.bag.ownedShopItems[0] = 1;
               }
            }
         }

         this.saveProgress();
      }
   }

   void loadEvent(short idx, int slot) {
      int fileNumber = 1;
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
      // Records are 24 bytes long, with four shorts at record offsets 4 to 10. For id 50: event2,
      // record 6, left at byte 148.
      this.snapshots[slot].left = GraphicsUtil.readShort(data, 4 + idx * 24);
      this.snapshots[slot].right = GraphicsUtil.readShort(data, 6 + idx * 24);
      this.snapshots[slot].top = GraphicsUtil.readShort(data, 8 + idx * 24);
      this.snapshots[slot].bottom = GraphicsUtil.readShort(data, 10 + idx * 24);
      data = null;
   }

   /**
    * An id below 99 fills snapshots[id] from save file fileIndex, first setting every field to -1
    * so a missing file leaves it marked empty. id 99 instead scans files 0 to 19 into keyBuffer.
    */
   void loadSnapshot(int fileIndex, int id) {
      GameState saveData = new GameState();
      if (id < 99) {
         this.snapshots[id].setAll(-1);
         byte[] data = SaveFile.readBytes("Secret2_" + fileIndex + ".sav");
         if (data != null) {
            saveData.readState(data, 0);
            data = null;
            this.snapshots[id].eventId = saveData.eventId;
            this.snapshots[id].mapId = saveData.mapId;
            this.snapshots[id].overlayId = saveData.overlayId;
            // The save's mapSize is used as the index, the entries row and the event index.
            this.snapshots[id].children[0].copyFrom(saveData.tileGrid[saveData.eventId][0]);
            this.snapshots[id].children[1].copyFrom(saveData.tileGrid[saveData.eventId][1]);
            // The map bounds come from the saved level's event record.
            this.loadEvent(saveData.eventId, id);
            this.snapshots[id].hour = saveData.hour;
            this.snapshots[id].minute = saveData.minute;
            this.snapshots[id].second = saveData.second;
         }
      } else if (id == 99) {
         // mark which save files exist
         for(int i = 0; i < 20; ++i) {
            byte[] data = SaveFile.readBytes("Secret2_" + i + ".sav");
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

    // Opcode 30: the item at index of the item list is used up, and the entries after it move
    // up one place.
    void useItem(int index) {
        for (int i = index; i < 99; i++) {
            itemIds[i] = itemIds[i + 1];
        }
        itemIds[99] = -1;
    }

    /**
     * Runs the current script from GraphicsUtil.scriptIndex, the shared command pointer. Commands come
     * from mainScript while playMode is 0 and from eventScript otherwise. Each pass runs one command,
     * and loop decides whether the next command also runs in this call. Waiting commands return
     * without moving the pointer, so they run again on the next call.
     */
    void runScript() {
        // slot is scratch: a character slot, an item index or a follow-up script id, depending on
        // the branch.
        int slot = 0;
        Command bufScript = new Command();
        boolean loop = false;
        do {
            loop = false;
            bufScript.setAll(0);
            short length;
            if (playMode == 0) {
                // Each pass re-reads the command at the shared pointer, so a branch that moved the
                // pointer is picked up by the next pass.
                bufScript.copyFrom(mainScript[GraphicsUtil.scriptIndex]);
                length = currentLevel.scriptLength;
            } else {
                bufScript.copyFrom(eventScript[GraphicsUtil.scriptIndex]);
                length = mapInfo.scriptLength;
            }
            // A negative opcode marks a group of four disabled by loadScript; the pointer passes
            // the whole group and the call ends.
            if (bufScript.opcode < 0) {
                GraphicsUtil.scriptIndex += 4;
                return;
            }
            // Only commands before length run. At or past it, only the end handling below applies.
            if (GraphicsUtil.scriptIndex < length) {
                // Opcode 8 places or updates a character: arg1 is its image index, kept in exp,
                // arg2 and arg3 go to hp and lives, arg5 to id and arg6 to bonus. lives 1 also
                // starts timer at 10, and def is set to 30 each time.
                if (bufScript.opcode == 8) {

                    // arg4 4 updates the slot already showing image arg1, falling back to slot 0.
                    if (bufScript.arg4 == 4) {
                        if (tileGrid[currentLevel.eventId][0].exp == bufScript.arg1) {
                            slot = 0;
                        } else if (tileGrid[currentLevel.eventId][1].exp == bufScript.arg1) {
                            slot = 1;
                        }
                        tileGrid[currentLevel.eventId][slot].hp = bufScript.arg2;
                        tileGrid[currentLevel.eventId][slot].lives = bufScript.arg3;

                        tileGrid[currentLevel.eventId][slot].id = bufScript.arg5;
                        tileGrid[currentLevel.eventId][slot].bonus = bufScript.arg6;

                        if (tileGrid[currentLevel.eventId][slot].lives == 1) {
                            tileGrid[currentLevel.eventId][slot].timer = 10;
                        }
                        tileGrid[currentLevel.eventId][slot].def = 30;
                    } else if (bufScript.arg4 > 1) {
                        if (tileGrid[currentLevel.eventId][0].id == bufScript.arg5) {
                            slot = 0;
                        } else if (tileGrid[currentLevel.eventId][1].id == bufScript.arg5) {
                            slot = 1;
                        } else {
                            slot = 3;

                        }
                    }
                    // arg4 below 3 places the character in the first free slot, one whose exp is
                    // -1.
                    if (bufScript.arg4 < 3) {
                        if (tileGrid[currentLevel.eventId][0].exp == -1) {
                            slot = 0;
                        } else if (tileGrid[currentLevel.eventId][1].exp == -1) {
                            slot = 1;
                        }
                        tileGrid[currentLevel.eventId][slot].exp = bufScript.arg1;
                        tileGrid[currentLevel.eventId][slot].hp = bufScript.arg2;
                        tileGrid[currentLevel.eventId][slot].lives = bufScript.arg3;

                        tileGrid[currentLevel.eventId][slot].id = bufScript.arg5;
                        tileGrid[currentLevel.eventId][slot].bonus = bufScript.arg6;

                        if (tileGrid[currentLevel.eventId][slot].lives == 1) {
                            tileGrid[currentLevel.eventId][slot].timer = 10;
                        }

                        tileGrid[currentLevel.eventId][slot].def = 30;
                        // exp indexes loadMask directly. Some ranges below flag a second entry
                        // as well.
                        loadMask[tileGrid[currentLevel.eventId][slot].exp] = 1;
                        // exp 9 and 10 also flag exp + 15, 15 to 36 except 33 flag exp + 13, and
                        // 37 and up flag exp + 6, while 3 to 8, 11 to 14 and 33 flag nothing more.
                        // exp 20, for example, flags 20 and 33.
                        if (tileGrid[currentLevel.eventId][slot].exp < 3) {
                            if (tileGrid[currentLevel.eventId][slot].exp == 0) {
                            }
                        } else {
                            if (tileGrid[currentLevel.eventId][slot].exp == 4 || tileGrid[currentLevel.eventId][slot].exp < 6 || tileGrid[currentLevel.eventId][slot].exp < 8 || tileGrid[currentLevel.eventId][slot].exp == 8) {
                            } else if (tileGrid[currentLevel.eventId][slot].exp < 11) {
                                loadMask[tileGrid[currentLevel.eventId][slot].exp + 15] = 1;
                            } else {
                                if (tileGrid[currentLevel.eventId][slot].exp < 13 || tileGrid[currentLevel.eventId][slot].exp < 15 || tileGrid[currentLevel.eventId][slot].exp == 33) {
                                } else if (tileGrid[currentLevel.eventId][slot].exp < 37) {
                                    loadMask[tileGrid[currentLevel.eventId][slot].exp + 13] = 1;
                                } else {
                                    loadMask[tileGrid[currentLevel.eventId][slot].exp + 6] = 1;
                                }
                            }
                        }
                    }
                    // Outside a skip, the next command runs in the same call when the pointer is
                    // past 2 or the next command is another opcode 8.
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
                        if (playMode == 0) {
                            bufScript.copyFrom(mainScript[GraphicsUtil.scriptIndex]);
                        } else {
                            bufScript.copyFrom(eventScript[GraphicsUtil.scriptIndex]);
                        }
                        if (GraphicsUtil.scriptIndex > 2 || bufScript.opcode == 8) {
                            loop = true;

                        }
                    }
                } else if (bufScript.opcode == 0 || bufScript.opcode == 1 || bufScript.opcode == 2 || bufScript.opcode == 3) {
                    // text commands: only start a new message when no text is pending
                    if (GraphicsUtil.textCount == 0) {
                        // The text prefix depends on playMode: none for 0, "map" for 2, 4, 6 and
                        // 8, "item" for 3 and 7, "talk" for 5. Other states show nothing.
                        if (playMode == 0) {
                            loadText("", bufScript.arg2, 120);
                        } else if (playMode != 2 && playMode != 4 && playMode != 6 && playMode != 8) {
                            if (playMode != 3 && playMode != 7) {
                                if (playMode == 5) {
                                    loadText("talk", bufScript.arg2, 120);
                                }
                            } else {
                                loadText("item", bufScript.arg2, 120);
                            }
                        } else {
                            loadText("map", bufScript.arg2, 120);
                        }
                        // Each new message counts toward messageCount, which bounds history.
                        messageCount++;
                        // With opcode 2, arg1 90 turns backgroundMode and lastAction on, and 91 or 92
                        // turn them off.
                        if (bufScript.opcode == 2 && bufScript.arg1 < 99) {
                            if (bufScript.arg1 == 90) {
                                backgroundMode = 1;
                                lastAction = 1;
                            } else if (bufScript.arg1 == 91) {
                                backgroundMode = 0;
                                lastAction = 0;
                            } else if (bufScript.arg1 == 92) {
                                backgroundMode = 0;
                                lastAction = 0;
                            }
                        }
                        // Opcodes 2 and 3 show at once: textLine is the last line and textPos
                        // comes from measureText on it.
                        if (bufScript.opcode == 2 || bufScript.opcode == 3) {
                            GraphicsUtil.textLine = GraphicsUtil.textCount - 1;
                            GraphicsUtil.textPos = GraphicsUtil.measureText(GraphicsUtil.strings[GraphicsUtil.textLine], 0);
                        }
                    }
                } else if (bufScript.opcode == 7) {

                    // effectStep 0 means no effect is running, so the setup runs. Later calls only
                    // move the running count.
                    if (effectStep == 0) {
                        // arg4 13 clears the picture effect, the second layer and the background
                        // mode.
                        if (bufScript.arg4 == 13) {
                            effectStep = 0;
                            effectId = 0;
                            this.pictureLayout = 0;
                            mapImages[1] = null;
                            overlayId = -1;
                            backgroundMode = 0;
                        } else {
                            if (bufScript.arg1 == 0) {
                                overlayId = bufScript.arg2 + 100;
                                mapImages[1] = null;


                                // This is the same frame grouping used for map numbers below. Only
                                // this copy of arg2 changes, so overlayId keeps the value from before
                                // the remap: arg2 7 sets overlayId 107 and loads frame 3.
                                if (bufScript.arg2 >= 4 && bufScript.arg2 <= 12 || bufScript.arg2 == 15 || bufScript.arg2 == 16 || bufScript.arg2 >= 31 && bufScript.arg2 <= 34 || bufScript.arg2 == 37 || bufScript.arg2 >= 21 && bufScript.arg2 <= 29) {
                                    bufScript.arg2 = 3;
                                }
                                if (bufScript.arg2 == 19 || bufScript.arg2 == 20 || bufScript.arg2 == 13 || bufScript.arg2 == 14) {
                                    bufScript.arg2 = 30;
                                }

                                mapImages[1] = GraphicsUtil.loadFrame("map.res", bufScript.arg2);
                            } else if (bufScript.arg1 == 1) {

                                // arg1 1 shows picture arg2 as a second layer. Pictures 5 to 33
                                // are numbered one lower as indexes into bag.equipment, so arg2 12
                                // marks entry 11, and progress is saved.
                                overlayId = bufScript.arg2;
                                mapImages[1] = null;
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
                                // Entry 5 with arg5 nonzero becomes -1 unless it is already 1.
                                if (bufScript.arg2 == 5 && bufScript.arg5 != 0 && bag.equipment[5] != 1) {
                                    bag.equipment[5] = -1;
                                } else {
                                    bag.equipment[bufScript.arg2] = 1;
                                }
                                saveProgress();
                            } else if (bufScript.arg1 == 2) {

                                // arg1 2 and 3 set the special overlay ids 99 and 98 without
                                // loading an image.
                                overlayId = 99;
                            } else if (bufScript.arg1 == 3) {

                                overlayId = 98;
                            }
                            // arg3, arg4 and arg5 set backgroundMode, effectId and pictureLayout.
                            backgroundMode = bufScript.arg3;
                            effectId = bufScript.arg4;
                            this.pictureLayout = bufScript.arg5;

                            effectStep = 0;
                            // Effects 1, 9 and 11 count up from 1, and 2, 8 and 10 count down from
                            // 30. Effects 6, 7 and 12 only set backgroundMode. With effectStep still
                            // 0, those three complete in this same call.
                            if (effectId == 1 || effectId == 9 || effectId == 11) {
                                effectStep = 1;
                                if (playMode == 7) {
                                }
                            } else if (effectId == 2 || effectId == 8 || effectId == 10) {
                                effectStep = 30;
                            } else if (effectId == 6) {
                                backgroundMode = 2;
                                effectId = 0;
                            } else if (effectId == 7) {
                                backgroundMode = 0;
                                effectId = 0;
                            } else if (effectId == 12) {
                                backgroundMode = 3;
                                effectId = 0;
                            }
                        }
                    }

                    if (effectId == 1 || effectId == 9 || effectId == 11) {
                        // The count rises by 2 from 1 and stops past 30, so the effect lasts 15
                        // calls. 9 and 11 then clear backgroundMode and effectId, while effect 1
                        // leaves both set.
                        effectStep += 2;
                        if (effectStep > 30) {
                            if (effectId == 9 || effectId == 11) {
                                backgroundMode = 0;
                                effectId = 0;
                                if (playMode == 7) {
                                }
                            }
                            effectStep = 0;
                            if (overlayId == 5) {
                                overlayId = -1;
                            }
                        }
                    } else if (effectId == 2 || effectId == 8 || effectId == 10) {
                        // The count falls by 2 from 30 and stops below 2, also 15 calls. For 8 and
                        // 10, pictureLayout 2, 3 or 6 gives backgroundMode 4 and keeps the overlay image.
                        // Other pictureLayout values give 2 for effect 8 or 3 for effect 10, and the
                        // overlay is dropped.
                        effectStep -= 2;
                        if (effectStep < 2) {

                            if (effectId == 8 || effectId == 10) {
                                if (this.pictureLayout == 2 || this.pictureLayout == 3 || this.pictureLayout == 6) {
                                    backgroundMode = 4;
                                } else {
                                    if (effectId == 8) {
                                        backgroundMode = 2;
                                    } else if (effectId == 10) {
                                        backgroundMode = 3;
                                    }
                                }
                            }
                            effectStep = 0;
                            effectId = 0;
                            if (this.pictureLayout != 2 && this.pictureLayout != 3 && this.pictureLayout != 6) {
                                this.pictureLayout = 0;
                                mapImages[1] = null;
                            }
                            // Unlike the end of the rising count, overlayId 5 is kept here and every
                            // other value is cleared.
                            if (overlayId != 5) {
                                overlayId = -1;
                            }
                        }
                    }
                    // Once the effect ends, or was instant, the pointer moves on, and the next
                    // command follows in this call unless this was command 0.
                    if (effectStep == 0) {
                        if (GraphicsUtil.scriptIndex > 0) {
                            loop = true;
                        }
                        GraphicsUtil.scriptIndex++;
                    }
                    // paused2 ends a running effect at once. Effects 9 and 11 clear backgroundMode.
                    // Effects 2, 8 and 10 set backgroundMode as at the normal end, always drop the
                    // overlay and clear overlayId. Effect 1 is left unchanged.
                    if (paused2) {
                        effectStep = 0;
                        if (effectId == 9 || effectId == 11) {
                            backgroundMode = 0;
                            effectId = 0;
                        } else if (effectId == 2 || effectId == 8 || effectId == 10) {

                            if (effectId == 8 || effectId == 10) {
                                if (this.pictureLayout == 2 || this.pictureLayout == 3 || this.pictureLayout == 6) {
                                    backgroundMode = 4;
                                } else {
                                    if (effectId == 8) {
                                        backgroundMode = 2;
                                    } else if (effectId == 10) {
                                        backgroundMode = 3;
                                    }
                                }
                            }
                            effectStep = 0;
                            effectId = 0;
                            if (this.pictureLayout != 2 && this.pictureLayout != 3 && this.pictureLayout != 6) {
                                this.pictureLayout = 0;
                            }
                            mapImages[1] = null;
                            overlayId = -1;
                        }
                    }
                } else if (bufScript.opcode == 9) {

                    // Opcode 9 takes 21 calls: the first sets elapsed to 120, the next 20 count it
                    // down, and at 100 the pointer moves on.
                    if (elapsed == 0) {
                        elapsed = 120;
                    } else {
                        elapsed--;
                        if (elapsed == 100) {
                            GraphicsUtil.scriptIndex++;
                            elapsed = 0;
                            loop = true;
                        }
                    }
                    // arg2 1 acts on the second call (119) and arg2 0 on the first (120), while
                    // cursor.state 3 makes the second branch act on every call.
                    if (elapsed == 119 && bufScript.arg2 == 1) {
                        backgroundMode = bufScript.arg2;
                        buyCount = 0;
                        if (bufScript.arg3 == 1) {
                            lastAction = bufScript.arg2;
                        }
                        if (paused2 == false) {
                        }
                        if (playMode == 6) {
                            awaitingReply = true;
                        }
                    } else if (elapsed == 120 && bufScript.arg2 == 0 || cursor.state == 3) {
                        buyCount = lastAction;
                        lastAction = bufScript.arg2;
                        backgroundMode = bufScript.arg2;
                        if (playMode == 6) {
                            cursor.state = 2;
                        }
                        if (paused2 == false) {
                        }
                    }
                    // During a skip the change applies at once and elapsed resets; skipDialog then
                    // moves the pointer.
                    if (paused2) {
                        if (bufScript.arg2 == 1) {
                            backgroundMode = bufScript.arg2;
                            buyCount = 0;
                            if (bufScript.arg3 == 1) {
                                lastAction = bufScript.arg2;
                            }
                        } else if (bufScript.arg2 == 0 || cursor.state == 3) {
                            buyCount = lastAction;
                            lastAction = bufScript.arg2;
                            backgroundMode = bufScript.arg2;
                            if (playMode == 6) {
                                cursor.state = 2;
                            }
                        }
                        elapsed = 0;
                    }
                } else if (bufScript.opcode == 5) {
                    // A level's offsets entry of -1 becomes 1 the first time a transition, face update
                    // or play menu command runs there.
                    if (offsets[currentLevel.eventId] == -1) {
                        offsets[currentLevel.eventId] = 1;
                    }
                    // Starts a transition to level arg1 in style nextRandom(4). The
                    // pointer does not move here.
                    transitionStyle = GraphicsUtil.nextRandom(4);
                    transitionStep = 1;
                    transitionHold = 0;
                    nextLevel = bufScript.arg1;
                } else if (bufScript.opcode == 6) {
                    if (offsets[currentLevel.eventId] == -1) {
                        offsets[currentLevel.eventId] = 1;
                    }

                    // The choices come from this command. At the end of the script the command
                    // menu opens; otherwise the next command follows.
                    updateFaces(true);

                    if (GraphicsUtil.scriptIndex >= length - 1) {
                        playMode = 1;
                    } else {
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 10) {
                    // Sets script flag arg1 to arg2.
                    flags[bufScript.arg1] = bufScript.arg2;
                    GraphicsUtil.scriptIndex++;
                    if (!paused2) {
                        loop = true;
                    }
                } else if (bufScript.opcode == 11) {
                    // Opcode 11 jumps relative to the current command. During a skip the pointer
                    // first moves back one, since skipDialog adds one after each command. arg1 0
                    // jumps by arg2; arg1 1 jumps by arg5 when its test holds and otherwise moves
                    // to the next command.
                    if (!paused2) {
                        loop = true;
                    } else {
                        GraphicsUtil.scriptIndex--;
                    }
                    if (bufScript.arg1 == 0) {
                        GraphicsUtil.scriptIndex += bufScript.arg2;
                    } else if (bufScript.arg1 == 1) {
                        System.out.println("bufScript.param2==============SSSSSSSSSSSSSSSSSSSSS================" + bufScript.arg2);
                        if (bufScript.arg2 == 1) {
                            // arg2 1 compares flag arg3 with arg4.
                            if (flags[bufScript.arg3] == bufScript.arg4) {
                                GraphicsUtil.scriptIndex += bufScript.arg5;
                            } else {
                                GraphicsUtil.scriptIndex++;
                            }
                        } else if (bufScript.arg2 == 3) {
                            // arg2 3 compares card arg3's state with arg4.
                            if (bag.cardLevels[bufScript.arg3] == bufScript.arg4) {
                                GraphicsUtil.scriptIndex += bufScript.arg5;
                            } else {
                                GraphicsUtil.scriptIndex++;
                            }
                        } else if (bufScript.arg2 == 4) {
                            // A one-shot branch. The first time, filmCount becomes 10 and the next
                            // command runs. On later passes five commands are skipped.
                            if (bag.filmCount == 0) {
                                bag.filmCount = 10;
                                GraphicsUtil.scriptIndex++;
                            } else {
                                GraphicsUtil.scriptIndex += 5;
                            }
                        } else if (bufScript.arg2 == 5) {
                            System.out.println("g_LoveValue[bufScript.param3]=====333333333333333===========" + loveValues[bufScript.arg3]);
                            System.out.println("bufScript.param4=========44444444444444444444=======" + bufScript.arg4);
                            System.out.println("bufScript.param5============5555555555555555555==========" + bufScript.arg5);
                            System.out.println("Util.g_NowScript==========================================" + GraphicsUtil.scriptIndex);
                            // arg2 5 compares love value arg3 with arg4. On level 174 with loves 0
                            // and 3 at 25 the full arg4 is needed; elsewhere 20 less is enough, so
                            // arg4 50 with love 35 jumps.
                            if (currentLevel.eventId == 174 && loveValues[0] == 25 && loveValues[3] == 25) {
                                System.out.println("\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc");
                                if (loveValues[bufScript.arg3] >= bufScript.arg4) {
                                    GraphicsUtil.scriptIndex += bufScript.arg5;
                                } else {
                                    GraphicsUtil.scriptIndex++;
                                }
                            } else {
                                System.out.println("\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc2222222222222\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc\u8d70\u8fd9\u91cc");
                                if (loveValues[bufScript.arg3] >= bufScript.arg4 - 20) {
                                    GraphicsUtil.scriptIndex += bufScript.arg5;
                                } else {
                                    GraphicsUtil.scriptIndex++;
                                }
                            }
                        }
                    }
                } else if (bufScript.opcode == 12) {

                    // arg1 1 adds: arg2 99 adds arg3 to bag.level, and 98 marks card arg3 and sets
                    // equipment[35] once all 30 cards are set, both saving progress. Any other
                    // arg2 is item arg2, stored in the first empty entry or the entry already
                    // holding it, whichever comes first.
                    if (bufScript.arg1 == 1) {
                        if (bufScript.arg2 == 99) {
                            bag.level += bufScript.arg3;
                            saveProgress();
                        } else if (bufScript.arg2 == 98) {
                            bag.cardLevels[bufScript.arg3] = 1;
                            // The scan stops at the first card still -1, so reaching 30 means
                            // every card is set.
                            for (slot = 0; slot < 30 && bag.cardLevels[slot] != -1; slot++) ;
                            if (slot == 30) {
                                bag.equipment[35] = 1;
                            }
                            saveProgress();
                        } else {
                            for (slot = 0; slot < 100; slot++) {
                                if (itemIds[slot] == -1 || itemIds[slot] == bufScript.arg2) {
                                    itemIds[slot] = bufScript.arg2;
                                    break;
                                }
                            }
                        }
                        // In the item menu, a new item within two of the cursor gets its icon
                        // loaded now.
                        if (playMode == 3 && slot >= subCursor.selected - 2 && slot <= subCursor.selected + 2 && itemImages[items[itemIds[slot]].iconIndex] == null) {
                            itemImages[items[itemIds[slot]].iconIndex] = GraphicsUtil.loadFrame("items.res", items[itemIds[slot]].iconIndex);
                        }
                    } else if (bufScript.arg1 == 2) {
                        for (slot = 0; slot < 100; slot++) {
                            // In the item menu (playMode 3) with subCursor.timer not 99, slot is
                            // forced to the cursor entry on every pass, so only the entry under
                            // the cursor can be removed.
                            if (playMode == 3 && subCursor.timer != 99) {
                                slot = subCursor.selected;
                            }
                            if (itemIds[slot] == bufScript.arg2) {
                                itemIds[slot] = -1;
                                for (int t = slot; t < 99; t++) {
                                    itemIds[t] = itemIds[t + 1];
                                }
                                // After removal in the item menu, the cursor moves back to the
                                // nearest existing entry, and once the script has ended the menu
                                // returns to list state.
                                if (playMode == 3) {
                                    if (itemIds[subCursor.selected] == -1) {
                                        for (int slot1 = subCursor.selected; slot1 > -1; slot1--) {
                                            if (itemIds[slot1] > -1) {
                                                subCursor.selected = slot1;
                                                break;
                                            }
                                        }
                                    }
                                    if (GraphicsUtil.scriptIndex >= length) {
                                        subCursor.state = 0;
                                    }
                                }
                                // All item icons are dropped and those of the five entries around
                                // slot are reloaded.
                                GraphicsUtil.releaseImages(itemImages);
                                for (int t = slot - 2; t <= slot + 2; t++) {
                                    if (t < 100 && t >= 0) {
                                        if (itemIds[t] >= 0 && items[itemIds[t]].iconIndex >= 0) {

                                            loadMask[items[itemIds[t]].iconIndex] = 1;


                                        }
                                    }
                                }
                                for (int t = slot - 2; t <= slot + 2; t++) {
                                    if (t < 100 && t >= 0) {
                                        if (itemIds[t] >= 0 && items[itemIds[t]].iconIndex > -1) {

                                            loadMask[items[itemIds[t]].iconIndex] = 1;


                                        }
                                    }
                                }
                                GraphicsUtil.loadImagesMasked("items.res", itemImages, loadMask);
                                break;
                            }
                        }
                    }
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 13) {
                    // Opcode 13 holds the pointer for three calls: the first sets waitCounter to 1
                    // and the third moves on.
                    if (waitCounter == 0) {
                        waitCounter = 1;
                        if (bufScript.arg1 == 9) {
                        } else if (bufScript.arg1 == 10) {
                        }
                    } else if (++waitCounter == 3) {
                        GraphicsUtil.scriptIndex++;
                    }
                } else if (bufScript.opcode == 14) {
                    // Opcode 14 holds for seven calls, then resets waitCounter and continues in
                    // the same call.
                    if (++waitCounter == 7) {
                        waitCounter = 0;
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 15) {
                    if (bufScript.arg1 == 0) {
                        // offsets holds three banks of 250 indexed by eventId: the base entry at
                        // eventId, this one at 250 + eventId and the next at 500 + eventId.
                        // eventId must stay below 250 or one bank runs into the next.
                        offsets[250 + currentLevel.eventId] = bufScript.arg2;
                    } else if (bufScript.arg1 == 1) {
                        offsets[500 + currentLevel.eventId] = bufScript.arg2;
                    }
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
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
                    GraphicsUtil.scriptIndex++;
                    loop = true;
                } else if (bufScript.opcode == 16) {
                    // Switches to playMode 6 with awaitingReply set, so the state survives a
                    // reload.
                    playMode = 6;
                    awaitingReply = true;
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 17) {
                    // Changes the level's extra talk count, then rebuilds the choices and topics.
                    offsets[250 + currentLevel.eventId] = bufScript.arg2;
                    updateFaces(false);
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 18) {
                    // subCursor.timer 90 to 97 marks a transition still running. While it is in
                    // that range this command never advances, and 94 to 96 step down by one per
                    // call.
                    if (subCursor.timer >= 90 && subCursor.timer < 98) {
                        if (subCursor.timer >= 94 && subCursor.timer < 97) {
                            subCursor.timer--;
                        }
                    } else {
                        // Otherwise the new code comes from arg1: 98 opens the save prompt as 97,
                        // 99 hides the item menu and restores the map, 100 restores the map and
                        // characters from snapshots[1], and 0 shows the item view.
                        subCursor.timer = bufScript.arg1;
                        if (subCursor.timer == 99 || subCursor.timer == 98) {

                            if (subCursor.timer == 99) {
                            } else if (subCursor.timer == 98) {
                                subCursor.timer = 97;
                            }
                            // Map numbers 4 to 12, 15, 16, 21 to 29, 31 to 34 and 37 share frame
                            // 3, and 13, 14, 19 and 20 share frame 30. The result is written back
                            // into currentLevel.mapFrame, so the original number is lost.
                            if (currentLevel.mapFrame >= 4 && currentLevel.mapFrame <= 12 || currentLevel.mapFrame == 15 || currentLevel.mapFrame == 16 || currentLevel.mapFrame >= 31 && currentLevel.mapFrame <= 34 || currentLevel.mapFrame == 37 || currentLevel.mapFrame >= 21 && currentLevel.mapFrame <= 29) {
                                currentLevel.mapFrame = 3;
                            }
                            if (currentLevel.mapFrame == 19 || currentLevel.mapFrame == 20 || currentLevel.mapFrame == 13 || currentLevel.mapFrame == 14) {
                                currentLevel.mapFrame = 30;
                            }
                            mapImages[0] = GraphicsUtil.loadFrame("map.res", currentLevel.mapFrame);
                            GraphicsUtil.releaseImages(menuImages);
                            GraphicsUtil.releaseImages(itemImages);
                        } else if (subCursor.timer == 100) {

                            // snapshots[1].mapId is regrouped in place, changing the stored
                            // snapshot.
                            if (snapshots[1].mapId >= 4 && snapshots[1].mapId <= 12 || snapshots[1].mapId == 15 || snapshots[1].mapId == 16 || snapshots[1].mapId >= 31 && snapshots[1].mapId <= 34 || snapshots[1].mapId == 37 || snapshots[1].mapId >= 21 && snapshots[1].mapId <= 29) {
                                snapshots[1].mapId = 3;
                            }
                            if (snapshots[1].mapId == 19 || snapshots[1].mapId == 20 || snapshots[1].mapId == 13 || snapshots[1].mapId == 14) {
                                snapshots[1].mapId = 30;
                            }
                            mapImages[0] = GraphicsUtil.loadFrame("map.res", snapshots[1].mapId);
                            // Both slots are loaded from snapshots[1]. Each occupied slot (exp > -1)
                            // then gets the same timer, def and loadMask treatment as in opcode
                            // 8.
                            tileGrid[currentLevel.eventId][0].reset(-1);
                            tileGrid[currentLevel.eventId][1].reset(-1);
                            tileGrid[currentLevel.eventId][0].copyFrom(snapshots[1].children[0]);
                            tileGrid[currentLevel.eventId][1].copyFrom(snapshots[1].children[1]);
                            for (slot = 0; slot < 2; slot++) {
                                if (tileGrid[currentLevel.eventId][slot].exp > -1) {
                                    if (tileGrid[currentLevel.eventId][slot].lives == 1) {
                                        tileGrid[currentLevel.eventId][slot].timer = 10;
                                    }
                                    tileGrid[currentLevel.eventId][slot].def = 30;
                                    loadMask[tileGrid[currentLevel.eventId][slot].exp] = 1;
                                    if (tileGrid[currentLevel.eventId][slot].exp < 3) {
                                        if (tileGrid[currentLevel.eventId][slot].exp == 0) {
                                        }
                                    } else {
                                        if (tileGrid[currentLevel.eventId][slot].exp == 4 || tileGrid[currentLevel.eventId][slot].exp < 6 || tileGrid[currentLevel.eventId][slot].exp < 8 || tileGrid[currentLevel.eventId][slot].exp == 8) {
                                        } else if (tileGrid[currentLevel.eventId][slot].exp < 11) {
                                            loadMask[tileGrid[currentLevel.eventId][slot].exp + 15] = 1;
                                        } else {
                                            if (tileGrid[currentLevel.eventId][slot].exp < 13 || tileGrid[currentLevel.eventId][slot].exp < 15 || tileGrid[currentLevel.eventId][slot].exp == 33) {
                                            } else if (tileGrid[currentLevel.eventId][slot].exp < 37) {
                                                loadMask[tileGrid[currentLevel.eventId][slot].exp + 13] = 1;
                                            } else {
                                                loadMask[tileGrid[currentLevel.eventId][slot].exp + 6] = 1;
                                            }
                                        }
                                    }
                                }
                            }
                            GraphicsUtil.releaseImages(menuImages);
                        } else if (subCursor.timer == 0) {
                            // Code 0 swaps the map for the item view, loads the icons around the
                            // cursor and drops any second layer.
                            mapImages[0] = null;
                            GraphicsUtil.loadImages("itemmenu.res", menuImages);
                            if (subCursor.selected >= 0) {
                                if (itemIds[subCursor.selected] > -1) {
                                    loadMask[items[itemIds[subCursor.selected]].iconIndex] = 1;
                                }
                                if (itemIds[subCursor.selected + 1] > -1) {
                                    loadMask[items[itemIds[subCursor.selected + 1]].iconIndex] = 1;
                                }
                                if (itemIds[subCursor.selected + 2] > -1) {
                                    loadMask[items[itemIds[subCursor.selected + 2]].iconIndex] = 1;
                                }
                            }
                            if (subCursor.selected >= 1) {
                                if (itemIds[subCursor.selected - 1] > -1) {
                                    loadMask[items[itemIds[subCursor.selected - 1]].iconIndex] = 1;
                                }
                            }
                            if (subCursor.selected >= 2) {
                                if (itemIds[subCursor.selected - 2] > -1) {
                                    loadMask[items[itemIds[subCursor.selected - 2]].iconIndex] = 1;
                                }
                            }
                            if (subCursor.selected >= 0) {
                                if (itemIds[subCursor.selected] > -1) {
                                    loadMask[items[itemIds[subCursor.selected]].iconIndex] = 1;
                                }
                                if (itemIds[subCursor.selected + 1] > -1) {
                                    loadMask[items[itemIds[subCursor.selected + 1]].iconIndex] = 1;
                                }
                                if (itemIds[subCursor.selected + 2] > -1) {
                                    loadMask[items[itemIds[subCursor.selected + 2]].iconIndex] = 1;
                                }
                            }
                            if (subCursor.selected >= 1) {
                                if (itemIds[subCursor.selected - 1] > -1) {
                                    loadMask[items[itemIds[subCursor.selected - 1]].iconIndex] = 1;
                                }
                            }
                            if (subCursor.selected >= 2) {
                                if (itemIds[subCursor.selected - 2] > -1) {
                                    loadMask[items[itemIds[subCursor.selected - 2]].iconIndex] = 1;
                                }
                            }
                            GraphicsUtil.loadImagesMasked("items.res", itemImages, loadMask);
                            if (overlayId > -1) {
                                overlayId = -1;
                                mapImages[1] = null;
                            }
                        }
                        // Code 97 keeps the pointer here until handleItemKey closes the prompt and
                        // advances it.
                        if (subCursor.timer != 97) {
                            GraphicsUtil.scriptIndex++;
                            loop = true;
                        }
                    }
                } else if (bufScript.opcode == 19) {

                    // Opcode 19 opens the play menu, playMode 8, loading its images if needed.
                    if (statusImages[0] == null) {
                        GraphicsUtil.loadImages("playmenu.res", statusImages);
                    }

                    if (offsets[currentLevel.eventId] == -1) {
                        offsets[currentLevel.eventId] = 1;
                    }

                    playMode = 8;
                    GraphicsUtil.scriptIndex++;
                    loop = true;
                } else if (bufScript.opcode == 20) {
                    GraphicsUtil.scriptIndex++;
                    loop = true;
                } else if (bufScript.opcode == 21) {
                    // Opcode 21 starts the interrupt that drawOverlay shows; it counts the frames
                    // and ends the interrupt at 65.
                    interruptShown = true;
                    interruptFrames = 1;
                    coins = 0;
                    for (int t = 0; t < 16; t++) {
                        GraphicsUtil.strings[t] = null;
                    }
                    GraphicsUtil.textPos = 0;
                    GraphicsUtil.textLine = 0;
                    GraphicsUtil.textCount = 0;
                    // The interrupt text is wrapped like any message, at 120 px.
                    String text = "\u54c7, \u54c7~! \u88ab\u3001\u88ab\u5438\u8fdb\u53bb\u4e86!";
                    splitText(text, 120);
                    GraphicsUtil.scriptIndex++;
                    loop = true;
                } else if (bufScript.opcode == 22) {

                    // elapsed runs from 100 up to 135, 36 calls including setup, and then
                    // backgroundMode becomes 3.
                    if (bufScript.arg2 == 1) {
                        if (elapsed == 0) {
                            elapsed = 100;
                        } else {
                            elapsed++;
                            if (elapsed >= 135) {
                                GraphicsUtil.scriptIndex++;
                                elapsed = 0;
                                backgroundMode = 3;
                                loop = true;
                            }
                        }
                    } else if (bufScript.arg2 == 2) {
                        // arg2 2 shows map frame 36 as an animated layer for 30 calls and then
                        // drops it.
                        if (elapsed == 0) {
                            elapsed = 1;
                            backgroundMode = 0;
                            mapImages[1] = null;
                            mapImages[1] = GraphicsUtil.loadFrame("map.res", 36);
                        } else {
                            elapsed++;
                            if (elapsed >= 30) {
                                GraphicsUtil.scriptIndex++;
                                elapsed = 0;
                                mapImages[1] = null;
                                loop = true;
                            }
                        }
                    } else if (bufScript.arg2 == 3) {
                    }
                } else if (bufScript.opcode == 23) {
                    // In a talk event whose topic was already heard, the question is skipped by
                    // jumping to the end; otherwise it opens once with option 0 highlighted.
                    if (playMode == 5 && cellFlags[mainScript[GraphicsUtil.menuCommandIndex].arg6 + cursor.option] == 1) {
                        GraphicsUtil.scriptIndex = mapInfo.scriptLength;
                    } else if (!questionOpen) {
                        cursor.state = 0;
                        questionOpen = true;
                    }
                } else if (bufScript.opcode == 24) {
                    // Adds arg2 to love value arg1.
                    loveValues[bufScript.arg1] += bufScript.arg2;
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 25) {
                    // Sets fadeTimer; drawOverlay draws the flash fill only while it is 0.
                    fadeTimer = bufScript.arg1;
                    if (!paused2) {
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 26) {
                    // Opcode 26 clears dirty, so the next talk skip asks first.
                    dirty = false;
                    GraphicsUtil.scriptIndex++;
                    loop = true;
                } else if (bufScript.opcode == 27) {
                    if (bufScript.arg1 == 1) {
                        flashMode = 1;
                        // arg1 1 raises flashLevel by 2 per call and advances once it reaches 32,
                        // which takes 16 calls from 0.
                        if (flashLevel < 32) {
                            flashLevel += 2;
                        }
                        if (flashLevel > 30) {
                            GraphicsUtil.scriptIndex++;
                            loop = true;
                        }
                    } else if (bufScript.arg1 == 2) {
                        // arg1 2 and 5 end the flash, 3 sets it full at once, and 4 switches to
                        // flash mode 10, which covers the picture area.
                        flashMode = 0;
                        flashLevel = 0;
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    } else if (bufScript.arg1 == 3) {
                        flashMode = 1;
                        flashLevel = 32;
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    } else if (bufScript.arg1 == 4) {
                        flashMode = 10;
                        flashLevel = 32;
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    } else if (bufScript.arg1 == 5) {
                        flashMode = 0;
                        flashLevel = 0;
                        GraphicsUtil.scriptIndex++;
                        loop = true;
                    }
                } else if (bufScript.opcode == 28) {
                    // Opcode 28 starts a fade whose action 17 leads to scene 7, the return to
                    // title.
                    fadePhase = 1;
                    fadeLevel = 31;
                    fadeAction = 17;
                } else if (bufScript.opcode == 29) {
                    alert = true;
                    // Opcode 29 turns the alert on and loads the two pictures it needs.
                    bgImages[0] = GraphicsUtil.loadFrame("etc.res", 0);
                    // alert's hint draws bgImages[2], which only level 170 loads otherwise.
                    bgImages[2] = GraphicsUtil.loadFrame("map.res", 35);
                    GraphicsUtil.scriptIndex++;
                    loop = true;
                } else if (bufScript.opcode == 30) {
                    // Opcode 30 consumes the selected item, returns to the command menu, reloads
                    // the level and clears the event script.
                    useItem(subCursor.selected);
                    playMode = 1;
                    reloadScene(currentLevel.eventId);
                    awaitingReply = false;
                    for (int t = 0; t < 256; t++) {
                        eventScript[t].setAll(0);
                    }
                }
            }
            // Past the end, dirty is set and the follow-up for the current playMode runs.
            // The call always returns after this block.
            if (GraphicsUtil.scriptIndex >= length) {
                dirty = true;
                if (playMode == 0) {
                    // In playMode 0 the pointer is held on the last command, so that command runs
                    // again on every call.
                    GraphicsUtil.scriptIndex = length - 1;
                } else if (playMode == 2) {
                    subCursor.state = 0;
                    if (pending[0] == subCursor.selected) {
                        for (int t = 0; t < 16; t++) {
                            GraphicsUtil.strings[t] = null;
                        }
                        GraphicsUtil.textPos = 0;
                        GraphicsUtil.textLine = 0;
                        GraphicsUtil.textCount = 0;
                        GraphicsUtil.scriptIndex = 0;
                        subCursor.state = 1;
                        if (cursor.state == 0) {
                            loadMapEvent("map", GameData.mapScriptIds[currentLevel.eventId][subCursor.selected]);
                        } else if (cursor.state == 1) {
                            loadMapEvent("map", GameData.altMapScriptIds[currentLevel.eventId][subCursor.selected]);
                        }
                        loadScript("map", eventScript, mapInfo.scriptStart, mapInfo.scriptLength);
                        GraphicsUtil.fillShorts(pending, -1, 2);
                    }
                } else if (playMode == 4) {
                    // Face choice ended: cursor.state 0 takes the script id from choices,
                    // otherwise from the level's last command.
                    if (cursor.state == 0) {
                        if (cursor.option >= 0) {
                            slot = choices[cursor.option].index;
                        }
                    } else if (currentLevel.scriptLength > 0) {
                        // The last command holds one script per choice: cursor.option 0 to
                        // 4 reads arg1 to arg5. A negative value leaves slot unchanged.
                        if (cursor.option == 0) {
                            if (mainScript[currentLevel.scriptLength - 1].arg1 >= 0) {
                                slot = GameData.choiceScriptIds[mainScript[currentLevel.scriptLength - 1].arg1];
                            }
                        } else if (cursor.option == 1) {
                            if (mainScript[currentLevel.scriptLength - 1].arg2 >= 0) {
                                slot = GameData.choiceScriptIds[mainScript[currentLevel.scriptLength - 1].arg2];
                            }
                        } else if (cursor.option == 2) {
                            if (mainScript[currentLevel.scriptLength - 1].arg3 >= 0) {
                                slot = GameData.choiceScriptIds[mainScript[currentLevel.scriptLength - 1].arg3];
                            }
                        } else if (cursor.option == 3) {
                            if (mainScript[currentLevel.scriptLength - 1].arg4 >= 0) {
                                slot = GameData.choiceScriptIds[mainScript[currentLevel.scriptLength - 1].arg4];
                            }
                        } else if (cursor.option == 4 && mainScript[currentLevel.scriptLength - 1].arg5 >= 0) {
                            slot = GameData.choiceScriptIds[mainScript[currentLevel.scriptLength - 1].arg5];
                        }
                    }
                    // slot 0 means no script follows, and the choice closes to playMode 1 or 6
                    // according to cursor.state. Any other value starts a transition to the chosen
                    // entry.
                    if (slot == 0) {
                        if (cursor.state == 0) {
                            playMode = 1;
                            nextPlayMode = 1;
                        } else if (cursor.state == 1) {
                            playMode = 6;
                            nextPlayMode = 1;
                        }
                    } else {
                        transitionStyle = GraphicsUtil.nextRandom(4);
                        transitionStep = 1;
                        transitionHold = 0;
                        nextLevel = choices[cursor.option].index;
                    }
                } else if (playMode == 5) {
                    // Talk ended: the topic is marked heard, the menu that opened it returns, and
                    // nextPlayMode 2 is queued.
                    if (offsets[currentLevel.eventId] == 1) {
                        slot = GraphicsUtil.menuCommandIndex;
                    }
                    if (cellFlags[mainScript[slot].arg6 + cursor.option] == -1) {
                        cellFlags[mainScript[slot].arg6 + cursor.option] = 1;
                    }
                    if (cursor.state == 0) {
                        playMode = 1;
                    } else if (cursor.state == 1) {
                        playMode = 6;
                    }
                    nextPlayMode = 2;
                } else if (playMode == 3) {
                    // Item event ended: back to the option state, or to list state when no item is
                    // left.
                    if (subCursor.state == 2) {
                        subCursor.state = 1;
                    }
                    if (itemIds[0] == -1) {
                        subCursor.state = 0;
                    }
                } else if (playMode == 6) {
                    // Location menu: state 2 marks the event seen unless its name is the excluded
                    // one and returns to the command menu on the last tile; state 3 marks it and
                    // returns to the menu with nextPlayMode 3 queued; state 0 waits in the menu
                    // when awaitingReply is set, otherwise returns to the command menu.
                    if (cursor.state != 0 && cursor.state != 3) {
                        if (cursor.state == 2) {
                            if (GameData.eventNames[GameData.eventRanges[currentLevel.eventId][0] + cursor.option].compareTo("\u6062\u590d\u65f6\u95f4") != 0) {
                                marks[GameData.eventRanges[currentLevel.eventId][0] + cursor.option] = 1;
                            }
                            playMode = 1;
                            cursor.reset(0);
                            cursor.selected = 4;
                            // cursor.selected 4 drops to 3 when talkTopics[0].code is below 1.
                            if (talkTopics[0].code < 1) {
                                cursor.selected--;
                            }
                        }
                    } else if (cursor.state == 3) {
                        if (GameData.eventNames[GameData.eventRanges[currentLevel.eventId][0] + cursor.option].compareTo("\u6062\u590d\u65f6\u95f4") != 0) {
                            marks[GameData.eventRanges[currentLevel.eventId][0] + cursor.option] = 1;
                        }
                        nextPlayMode = 3;
                        cursor.state = 1;
                    } else {
                        if (awaitingReply) {
                            cursor.state = 1;
                        } else if (!awaitingReply) {
                            playMode = 1;
                            cursor.selected = 4;
                            if (talkTopics[0].code < 1) {
                                cursor.selected--;
                            }
                        }
                        awaitingReply = false;
                    }
                } else if (playMode == 8) {
                    // Play menu ended: cursor.state goes back to 0.
                    cursor.state = 0;
                }
                return;
            }
            // During a skip only opcodes 8, 10, 5 and 6 chain into the next command; the others
            // return so skipDialog decides what runs next.
            if (paused2) {
                if (playMode == 0) {
                    bufScript.copyFrom(mainScript[GraphicsUtil.scriptIndex]);
                } else {
                    bufScript.copyFrom(eventScript[GraphicsUtil.scriptIndex]);
                }
                if (bufScript.opcode != 8 && bufScript.opcode != 10 && bufScript.opcode != 5 && bufScript.opcode != 6) {
                    loop = false;
                }
            }
        } while (loop != false);
    }

	int eventPhase;
	int stairState;
	int floorType;
	int saveSlot;
	int[] musicVolTable;
	int keyRepeat;
	String messageText;
	short menuBonus;
	short charsPerLine;

	/**
	 * fadeLevel is the fade alpha. Phase 1 darkens it by 2 per frame until it drops below 2, then
	 * switches mode according to fadeAction. Phase 2 raises it by 2 until it exceeds 30.
	 * From 30, each phase takes about 15 frames.
	 */
	void updateFade() {
		GraphicsUtil.fillRectAlphaSimple(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, fadeLevel);
		if (fadePhase == 1) {
			fadeLevel -= 2;
			if (fadeLevel < 2) {
				fadePhase = 2;
				// Actions: 1 enters play (counter 0 reloads the level), keeping playMode when
				// awaitingReply; 3 and 5 open title states 4 and 5, with 3 resetting config.hp to
				// 3 if state 4 was already shown; 9 cancels any transition and opens title state
				// 0; 11, 13 and 15 enter play without changing counter; 17 goes to scene 7.
				switch (fadeAction) {
					case 1:
						nextScene = 4;
						counter = 0;
						if (!awaitingReply)
							nextPlayMode = 0;
						else
							nextPlayMode = playMode;
						break;
					case 3:
						nextScene = 3;
						gameMenu.nextState = 4;
						if (gameMenu.state == 4) {
							config.hp = 3;
						}
						break;
					case 5:
						nextScene = 3;
						gameMenu.nextState = 5;
						break;
					case 9:
						if (transitionStep > 0)
							transitionStep = 0;
						nextScene = 3;
						gameMenu.nextState = 0;
						break;
					case 11:
						nextScene = 4;
						break;
					case 13:
						nextScene = 4;
						break;
					case 15:
						nextScene = 4;
						break;
					case 17:
						nextScene = 7;
						break;
				}
			}
		} else if (fadePhase == 2) {
			fadeLevel += 2;
			if (fadeLevel > 30) {
				fadePhase = 0;
				// A state restored through action 1 is finished once the fade has cleared.
				if (fadeAction == 1 && awaitingReply == true) {
					awaitingReply = false;
				}
			}
		}
	}

	/**
	 * Every drawing branch runs only while transitionHold is 0. step is the frame at which the
	 * scene reloads, and loopmax is the last frame before transitionStep wraps back to 0.
	 */
	void drawTransition(short toStyle, short curStep) {
		int loopmax = 0;
		int step = 0;
		int[] rx1 = { 0, 0, 0 };
		int[] ry1 = { 0, 0, 0 };
		int[] rx2 = { 0, 0, 0 };
		int[] ry2 = { 0, 0, 0 };
		int[] rx3 = { 0, 0, 0 };
		int[] ry3 = { 0, 0, 0 };
		int[] rx4 = { 0, 0, 0 };
		int[] ry4 = { 0, 0, 0 };
		// The next level's place is read once, on the first step.
		if (curStep == 1) {
			loadEventRef(nextLevel);
		}
		// The style becomes 4 unless the level is in this list or the next level's place is the
		// current one.
		if (currentLevel.eventId != 0 && currentLevel.eventId != 1 && currentLevel.eventId != 43
				&& currentLevel.eventId != 44 && currentLevel.eventId != 151 && currentLevel.eventId != 152
				&& currentLevel.eventId != 156 && currentLevel.eventId != 157 && currentLevel.eventId != 168
				&& currentLevel.eventId != 169 && currentLevel.eventId != 179 && currentLevel.eventId != 180
				&& currentLevel.eventId != 202 && currentLevel.eventId != 203
				&& (nextPlace.col != currentPlace.col || nextPlace.row != currentPlace.row
						|| nextPlace.depth != currentPlace.depth)) {
			toStyle = 4;
		}
		if (currentLevel.eventId == 180 && nextLevel == 182) {
			toStyle = 4;
		}
		// Style 0: 40 px squares fill a staircase from the lower left, one diagonal per step, then
		// empty from the top. At step 3, rows at y 280, 240 and 200 hold 3, 2 and 1 squares. The
		// level reloads at step 15 and the transition ends after 29.
		if (toStyle == 0) {
			if (curStep < 15 && transitionHold == 0) {
				for (int j = 0; j < curStep && j < 8; j++) {
					for (int i = 0; i < curStep - j; i++) {
						GraphicsUtil.fillRectWithColor(0 + 40 * i, 0 + 40 * (7 - j), 40, 40, 0);
					}
				}
			} else if (transitionHold == 0) {
				for (int j = 0; j < (30 - curStep) && j < 8; j++) {
					for (int i = 0; i < (30 - curStep - j); i++) {
						GraphicsUtil.fillRectWithColor(0 + 40 * i, 0 + 40 * j, 40, 40, 0);
					}
				}
			}
			loopmax = 29;
			step = 15;
		} else if (toStyle == 1) {
			if (curStep < 10 && transitionHold == 0) {
				for (int j = 0; j < 16; j++) {
					GraphicsUtil.fillRectWithColor(0, 0 + j * 20, 320, curStep * 2, 0);
				}
			} else if (curStep > 15 && transitionHold == 0) {
				for (int j = 0; j < 12; j++) {
					GraphicsUtil.fillRectWithColor(0 + j * 20, 0, 20 - (curStep - 16) * 2, 320, 0);
				}
			} else if (transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, 0);
			}
			loopmax = 29;
			step = 13;
		} else if (toStyle == 2) {
			if (curStep < 12 && transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, 0 + 12 * curStep, 240, 0);
				GraphicsUtil.fillRectWithColor(320 - 12 * curStep, 0, 0 + 12 * curStep, 240, 0);
				GraphicsUtil.fillRectWithColor(0, 0, 320, 0 + 16 * curStep, 0);
				GraphicsUtil.fillRectWithColor(0, 240 - 16 * (curStep), 320, 0 + 16 * (curStep), 0);
			} else if (transitionHold == 0) {
				rx1[0] = 0;
				ry1[0] = 0;
				rx1[1] = 320;
				ry1[1] = 0;
				rx1[2] = 0;
				ry1[2] = 240;
				rx2[0] = 320;
				ry2[0] = 0;
				rx2[1] = 0;
				ry2[1] = 0;
				rx2[2] = 320;
				ry2[2] = 240;
				rx3[0] = 0;
				ry3[0] = 240;
				rx3[1] = 0;
				ry3[1] = 0;
				rx3[2] = 320;
				ry3[2] = 240;
				rx4[0] = 320;
				ry4[0] = 240;
				rx4[1] = 0;
				ry4[1] = 240;
				rx4[2] = 320;
				ry4[2] = 0;
				rx1[1] -= (curStep - 12) * 24;
				ry1[2] -= (curStep - 12) * 32;
				rx2[1] += (curStep - 12) * 24;
				ry2[2] -= (curStep - 12) * 32;
				rx3[2] -= (curStep - 12) * 24;
				ry3[1] += (curStep - 12) * 32;
				rx4[1] += (curStep - 12) * 24;
				ry4[2] += (curStep - 12) * 32;
				GraphicsUtil.fillPolygon(rx1, ry1, 3, 0, 0, 0);
				GraphicsUtil.fillPolygon(rx2, ry2, 3, 0, 0, 0);
				GraphicsUtil.fillPolygon(rx3, ry3, 3, 0, 0, 0);
				GraphicsUtil.fillPolygon(rx4, ry4, 3, 0, 0, 0);
			}
			loopmax = 23;
			step = 12;
		} else if (toStyle == 3) {
			if (curStep < 10 && transitionHold == 0) {
				for (int j = 0; j < 8; j++) {
					GraphicsUtil.fillRectWithColor(0, 0 + j * 40, curStep * 24, 20, 0);
					GraphicsUtil.fillRectWithColor(320 - curStep * 24, 20 + j * 40, curStep * 24, 20, 0);
				}
			} else if (curStep > 13 && transitionHold == 0) {
				for (int j = 0; j < 12; j++) {
					GraphicsUtil.fillRectWithColor(0 + j * 40, 0, 20, 320 - (curStep - 14) * 20, 0);
					GraphicsUtil.fillRectWithColor(20 + j * 40, 0 + (curStep - 14) * 20, 20, 320 - (curStep - 14) * 20,
							0);
				}
			} else if (transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, 0);
			}
			loopmax = 29;
			step = 13;
		} else if (toStyle == 4) {
			if (((curStep == 1) || (curStep == 8)) && transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, 20, 0);
				GraphicsUtil.fillRectWithColor(0, 300, GraphicsUtil.screenWidth, 20, 0);
			} else if (((curStep == 2) || (curStep == 7)) && transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, 80, 0);
				GraphicsUtil.fillRectWithColor(0, 240, GraphicsUtil.screenWidth, 80, 0);
			} else if (((curStep == 3) || (curStep == 6)) && transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, 140, 0);
				GraphicsUtil.fillRectWithColor(0, 180, GraphicsUtil.screenWidth, 140, 0);
			} else if (((curStep == 4) || (curStep == 5)) && transitionHold == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, 0);
			}
			loopmax = 8;
			step = 5;
		}

		if (transitionStep == step) {
			if ((config.exp == 1) && (currentLevel.eventId == 43) && (popupId == 0)) {

			} else {
				if (toStyle == 4) {
					// Style 4 spends two calls at step. The first reloads with transitionHold at
					// 1, which suppresses drawing, and the second resets the mode and moves on.
					if (transitionHold == 0) {
						reloadScene(nextLevel);
						transitionHold = 1;
					} else {			
						GraphicsUtil.setMode(1);            
						GraphicsUtil.setMode(0);
						transitionHold = 0;					
						transitionStep++;
					}
				} else {			
					reloadScene(nextLevel);					
					transitionStep++;
				}
			}
		} else if (transitionStep < loopmax + 1 && transitionHold == 0 && popupId == 0) {
			transitionStep++;
			if (transitionStep > loopmax)
				transitionStep = 0;
		}
	}

	private void initRc4Key(byte[] key) { // builds the RC4 state from the key
		for (int e = 0; e < 256; e++) {
			rc4[e] = (byte) e;
		}
		int rc4StateIdx = 0;
		// RC4 key schedule, repeating the key as needed. Signed byte values still give the right
		// index, because the sum is masked with 0xFF.
		for (int rc4IdxI = 0; rc4IdxI < 256; rc4IdxI++) {
			rc4StateIdx = (rc4StateIdx + rc4[rc4IdxI] + key[rc4IdxI % key.length]) & 0xFF;
			byte temp = rc4[rc4IdxI];
			rc4[rc4IdxI] = rc4[rc4StateIdx];
			rc4[rc4StateIdx] = temp;
		}
		rc4i = 0;
		rc4j = 0;
	}

	/**
	 * Hash of the string's default-charset bytes, folded from the last byte to the first: starting
	 * at 147, each step multiplies by 147 and XORs the sign-extended byte, in 32-bit wrapping
	 * arithmetic.
	 */
	private static final int hashString(String str) {
		byte[] b = str.getBytes();
		int hash = 147;

		try {
			int i = b.length;

			while (i > 0)
				hash = (hash * 147) ^ b[--i];
		} catch (Exception ex2) {
		}

		return hash;
	}

	/** Returns current time in milliseconds, or 0 while licenseLevel is below 1 */
	public static long now() {
		if (licenseLevel >= 1) {
			return System.currentTimeMillis();
		}
		return 0;
	}

	/** Opens a resource stream, or returns null while licenseLevel is below 1 */
	public static InputStream openResource(Class cls, String name) {
		if (licenseLevel >= 1) {
			if (cls != null) {
				return cls.getResourceAsStream(name);
			}
			// Without a class, the name is made absolute and looked up from the String class.
			if (!name.startsWith("/")) {
				name = "/" + name;
			}
			return "".getClass().getResourceAsStream(name);
		}
		return null;
	}

	/**
	 * Each character has 1 subtracted and is then XORed with its position, so the character at
	 * index 2 is XORed with 2. Subtraction binds tighter than ^, which fixes that order.
	 */
	private String decodeString(String input) {
		char[] arr = new char[input.length()];
		input.getChars(0, input.length(), arr, 0);
		int xor = 0;
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (char) (arr[i] - 1 ^ xor);
			xor++;
		}
		return new String(arr);
	}
	
	private void rc4Process(byte[] input, int inputOffset, byte[] output, int outputOffset,
			int len) { // advances the RC4 state and XORs its keystream into output
		// The indices live in locals during the loop and are stored back afterwards, so a later
		// call continues the same keystream.
		int rc4Idx_i = rc4i;
		int rc4Idx_j = rc4j;
		for (int i = 0; i < len; i++) {
			rc4Idx_i = (rc4Idx_i + 1) & 0xFF;
			rc4Idx_j = (rc4Idx_j + rc4[rc4Idx_i]) & 0xFF;
			byte temp = rc4[rc4Idx_i];
			rc4[rc4Idx_i] = rc4[rc4Idx_j];
			rc4[rc4Idx_j] = temp;
			output[outputOffset + i] = (byte) (input[inputOffset + i]
					^ rc4[(rc4[rc4Idx_i] + rc4[rc4Idx_j]) & 0xFF]);
		}
		rc4i = rc4Idx_i;
		rc4j = rc4Idx_j;
	}
	
	/**
	 * Loads the SHA-1 initial values, resets the bit count and buffer position, and allocates a
	 * fresh 64-byte block buffer and 80-word schedule.
	 */
	private final void sha1Reset() {
		h0 = 0x67452301;
		h1 = 0xEFCDAB89;
		h2 = 0x98BADCFE;
		h3 = 0x10325476;
		h4 = 0;
		totalBits = 0L;
		bufferPos = 0x0;
		h4 = 0xC3D2E1F0;
		buffer = new byte[0x40];
		words = new int[80];
	}
	
	/**
	 * Writes j as four big-endian bytes at i.
	 */
	private static void writeInt(byte[] b, int i, int j) {
		b[i++] = (byte) (j >>> 24);
		b[i++] = (byte) (j >>> 16);
		b[i++] = (byte) (j >>> 8);
		b[i++] = (byte) j;
	}
	
	/**
	 * Compresses one 64-byte block at i: 16 big-endian words are expanded to 80, then 80 rounds in
	 * four groups of 20 use the SHA-1 functions and constants, and the results are added into h0
	 * to h4. The two negative constants are the standard third and fourth round constants written
	 * as signed ints.
	 */
	private void sha1Block(byte buffer[], int i) {
		int w[] = words;
		for (int j = 0; j < 16; j++) {
			// The first byte is not masked, but its sign bits shift out past bit 31, so the word
			// comes out the same.
			w[j] = buffer[i++] << 24 | (buffer[i++] & 0xff) << 16 | (buffer[i++] & 0xff)
			<< 8 | buffer[i++] & 0xff;
		}

		for (int j2 = 16; j2 < 80; j2++) {
			int k2 = w[j2 - 3] ^ w[j2 - 8] ^ w[j2 - 14] ^ w[j2 - 16];
			w[j2] = k2 << 1 | k2 >>> 31;
		}

		int l = h0;
		int i1 = h1;
		int j1 = h2;
		int k1 = h3;
		int l1 = h4;
		int k;
		for (k = 0; k < 20; k++) {
			int i2 = (l << 5 | l >>> 27) + (i1 & j1 | ~i1 & k1) + l1 + w[k] + 0x5a827999;
			l1 = k1;
			k1 = j1;
			j1 = i1 << 30 | i1 >>> 2;
			i1 = l;
			l = i2;
		}

		for (; k < 40; k++) {
			int j2 = (l << 5 | l >>> 27) + (i1 ^ j1 ^ k1) + l1 + w[k] + 0x6ed9eba1;
			l1 = k1;
			k1 = j1;
			j1 = i1 << 30 | i1 >>> 2;
			i1 = l;
			l = j2;
		}

		for (; k < 60; k++) {
			int k2 = (l << 5 | l >>> 27) + (i1 & j1 | i1 & k1 | j1 & k1) + l1 + w[k] - 0x70e44324;
			l1 = k1;
			k1 = j1;
			j1 = i1 << 30 | i1 >>> 2;
			i1 = l;
			l = k2;
		}

		for (; k < 80; k++) {
			int l2 = (l << 5 | l >>> 27) + (i1 ^ j1 ^ k1) + l1 + w[k] - 0x359d3e2a;
			l1 = k1;
			k1 = j1;
			j1 = i1 << 30 | i1 >>> 2;
			i1 = l;
			l = l2;
		}

		h0 += l;
		h1 += i1;
		h2 += j1;
		h3 += k1;
		h4 += l1;
		// totalBits counts bits, 512 per 64-byte block, as the length field written in sha1Finish
		// requires.
		totalBits += 512L;
	}
	
	/**
	 * Pads the pending bytes as SHA-1 requires: a 0x80 byte, zeros up to byte 56, then the 64-bit
	 * length in bits, using an extra block when the 0x80 byte lands past byte 55. With 20 bytes
	 * pending, the length is totalBits + 160. The buffers are then dropped, so a later call only
	 * rewrites the same 20-byte digest.
	 */
	private final void sha1Finish(byte outbuf[], int offset) {
		byte buffer[] = this.buffer;
		if (buffer != null) {
			int i = bufferPos;
			long l = totalBits + (i << 3);
			buffer[i++] = (byte) 128;
			if (i > 56) {
				while (i < 64) {
					buffer[i++] = 0;
				}
				sha1Block(buffer, 0);
				i = 0;
			}
			while (i < 56) {
				buffer[i++] = 0;
			}
			writeInt(buffer, 56, (int) (l >> 32));
			writeInt(buffer, 60, (int) l);
			sha1Block(buffer, 0);
			this.buffer = null;
			words = null;
		}
		writeInt(outbuf, offset, h0);
		writeInt(outbuf, offset + 4, h1);
		writeInt(outbuf, offset + 8, h2);
		writeInt(outbuf, offset + 12, h3);
		writeInt(outbuf, offset + 16, h4);
	}
	
	private final byte[] sha1Digest() {
		byte buf[] = new byte[20];
		sha1Finish(buf, 0);
		return buf;
	}
	
	/**
	 * Feeds j bytes from offset i: tops up a partly filled block first, hashes whole 64-byte
	 * blocks straight from the input, and keeps the rest for later.
	 */
	private final void sha1Update(byte buffer[], int i, int j) {
		if (bufferPos > 0) {
			int k = 64 - bufferPos;
			if (j >= k) {
				System.arraycopy(buffer, i, this.buffer, bufferPos, k);
				sha1Block(this.buffer, 0);
				bufferPos = 0;
				i += k;
				j -= k;
			}
		}
		for (; j >= 64; j -= 64) {
			sha1Block(buffer, i);
			i += 64;
		}
		System.arraycopy(buffer, i, this.buffer, bufferPos, j);
		bufferPos += j;
	}
	
	/**
	 * Returns the display's current screen, or null when nothing is shown or licenseLevel is still
	 * below 1.
	 */
	public static Displayable getCurrentDisplayable() {
		if (Display.getDisplay(midlet).getCurrent() == null) {
			return null;
		}
		if (licenseLevel < 1) {
			return null;
		}
		return Display.getDisplay(midlet).getCurrent();
	}

		/**
		 * Moves licenseLevel from 0 to 1, which switches run, paint and the static helpers to game
		 * behaviour.
		 */
		private void finishLoad() {
			licenseLevel++;
		}
	
	/**
	 * Big-endian int from four bytes at position.
	 */
	private static int readInt(byte[] data, int position) {
		return (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16 | (data[position + 2] & 0xFF) << 8
				| (data[position + 3] & 0xFF);
	}
	
	/**
	 * Payload layout: byte 0 must equal versionByte and bytes 1 to 7 salt the key, which is the
	 * SHA-1 of those 7 bytes followed by randomData; the rest is RC4-encrypted. The decrypted part
	 * must end with a SHA-1 over the first 8 input bytes and everything before that digest. Its
	 * first two big-endian ints are the output length and a marker that must be -1. Any failure
	 * throws IllegalArgumentException.
	 */
	private byte[] decryptPayload(byte[] randomData, byte[] in) {
			int dataArrLen = in.length;
			// 36 is the smallest size: 8 header bytes, the two ints and the 20-byte digest.
			if (dataArrLen < 36 || in[0] != versionByte) {
				throw new IllegalArgumentException();
			}
			sha1Reset();
			sha1Update(in, 1, 7);
			sha1Update(randomData, 0, randomData.length);
			initRc4Key(sha1Digest());
			byte[] decryptedData = new byte[dataArrLen - 8];
			rc4Process(in, 8, decryptedData, 0, dataArrLen - 8);
			sha1Reset();
			sha1Update(in, 0, 8);
			sha1Update(decryptedData, 0, dataArrLen - 28);
			byte[] shaDigest = sha1Digest();
			for (int i = 0; i < 20; i++) {
				if (shaDigest[i] != decryptedData[dataArrLen - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}
			int dataOffset = readInt(decryptedData, 0);
			int dataArrLen0xFF = readInt(decryptedData, 4);
			// For a 3102-byte input, 3094 bytes decrypt, and the body is the 3066 bytes from
			// offset 8, before the digest at 3074.
			byte[] resultArr = new byte[dataOffset];
			if (dataArrLen0xFF == -1) {
				System.arraycopy(decryptedData, 8, resultArr, 0, (dataArrLen - 36));
			} else {
				throw new IllegalArgumentException();
			}
			return resultArr;
	}
	
	/**
	 * Builds the 16-byte key from two 8-character strings passed through decodeString and decrypts
	 * resourceData with it; any failure returns null.
	 */
	private byte[] loadPayloadKey() {
			try {
				byte[] key = new byte[16];
				byte[] k1 = decodeString("363a1b11").getBytes();
				System.arraycopy(k1, 0, key, 0, 8);
				k1 = decodeString("45g485ag").getBytes();
				System.arraycopy(k1, 0, key, 8, 8);
				return decryptPayload(key, resourceData);
			} catch (Exception e) {
			}
			return null;
	}
	
	/**
	 * Decrypts the payload, turns its first 20 big-endian ints into decimal strings for
	 * encodedStrings, and creates the logo from the bytes after them, at offset 80 (20 times 4). A
	 * null image or any exception, including a failed decrypt that left resourceData null, closes
	 * the MIDlet.
	 */
	private void loadImages() {
		try {
			resourceData = loadPayloadKey();
			int offset = 0;
			for (int i = 0; i < encodedStrings.length; i++) {
				encodedStrings[i] = "" + (((resourceData[offset] & 0xFF)  << 24 | (resourceData[offset + 1] & 0xFF) << 16
						| (resourceData[offset + 2] & 0xFF)  << 8 | (resourceData[offset + 3] & 0xFF )));
				offset += 4;
			}
			logoImage2 = Image.createImage(resourceData, 80, resourceData.length - 80);
			resourceData = null;
			if (logoImage2 == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			resourceData = null;
			midlet.notifyDestroyed();
		}
	}
	
	private static final void DrawEffect(Graphics g, String s, int x, int y) {
		// BUILD SINGLE BLACK OUTLINES
		g.setColor(0x000000);
		g.drawString(s, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y + 1, Graphics.LEFT | Graphics.TOP);

		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Ends the start path by asking the MIDlet to restart the game and resume; the casts require
	 * midlet to be a Secrit_II.
	 */
	public void shutdown() throws Exception {
		((Secrit_II) midlet).restartGame();
		((Secrit_II) midlet).resumeFromPause();
	}
	private void reserved() {
	}

	/**
	 * Start-path constructor: 64 ms blocks and a 2048 limit, which run turns into 32 shown frames.
	 * midlet is set before loadImages, which needs it to close the app on failure, and the canvas
	 * is made current; the thread is started separately through startThread.
	 */
	public GameCanvas(MIDlet parentMidlet, int identifierCode) {
		blockSize = 64;
		bufferLimit = 2048L;
		keyOffset = 0L;
		midlet = parentMidlet;
		loadImages();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	public void startThread() {
		new Thread(this).start();
	}
	
	/**
	 * True when the hash of encodedStrings[9], less keyOffset, differs from the stored value;
	 * keyOffset is 2048 once run's start path has finished.
	 */
	public static boolean checkChecksum9() {
		return (expectedChecksum9 != hashString(encodedStrings[9]) - keyOffset);
	}

	/**
	 * Same check for encodedStrings[13].
	 */
	public static boolean checkChecksum13() {
		return (expectedChecksum13 != hashString(encodedStrings[13]) - keyOffset);
	}
	
	/**
	 * Same check for encodedStrings[19].
	 */
	public static boolean checkChecksum19() {
		return (expectedChecksum19 != hashString(encodedStrings[19]) - keyOffset);
	}
}
