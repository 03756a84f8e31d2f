import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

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
        short[] caseFlags = new short[20];
        short gold;
        short charFlag;
        byte mode;
        short[] equipment = new short[36];
        short[] cardLevels = new short[30];
        short[] bag = new short[24];
        short[] bonusSlots = new short[3];
        short hpDisplay;
        short[] buffs = new short[4];

        /**
         * Only the arrays take value; the scalars are always zeroed.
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
         * Puts the same value into the opcode and all seven arguments, narrowed to short.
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

        /**
         * Copies field by field, so the two commands share no state afterwards.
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

    class PlayerState {
        short goldRate;
        short items;
        short equipMask;
        short level;
        short exp;
        short hp;
        short attack;
        short defense;
        short agility;
        short luck;
        short expBonus;
        short magic;

        public void reset(int value) {
            goldRate = (short)value;
            items = (short)value;
            equipMask = (short)value;
            level = (short)value;
            exp = (short)value;
            hp = (short)value;
            attack = (short)value;
            defense = (short)value;
            agility = (short)value;
            luck = (short)value;
            expBonus = (short)value;
            magic = (short)value;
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

    class TextEntry {
        String text;
        short code;
        short endIndex;

        public void reset(int value) {
            text = null;
            code = (short)value;
            endIndex = (short)value;
        }
    }

    class Choice2 {
        String label;
        short index;
        short labelY;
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

    public static Secrit_II app;
    GameMenu gameMenu;
    SplashScreen counters;
    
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
    short cursorMode;
    short col;
    int lastStep;
    int nextMode;
    int selectedIndex;
    int frame;
    boolean paused;
    Choice cursor = new Choice();
    Choice animTimer = new Choice();
    int elapsed = 0;
    int battleFlag = 0;
    int lastAction = 0;
    int buyCount = 0;
    int effectId = 0;
    int frameCount = 0;
    int stepCount2 = 0;
    int stepCount;
    int dialogOpen;
    int count;
    ChoiceSlot[][] tileGrid = new ChoiceSlot[250][2];
    short[] offsets = new short[750];
    short[] flags = new short[30];
    short[] cellFlags = new short[250];
    short[] marks = new short[250];
    Choice2[] choices = new Choice2[5];
    TextEntry[] cursors = new TextEntry[5];
    ItemInfo[] items = new ItemInfo[100];
    int[] itemCounts = new int[5];
    int[] itemIds = new int[100];
    short selectedItem;
    short[] pending = new short[2];
    StoryText[] menus = new StoryText[3];
    short[] keyBuffer = new short[20];
    short[] keyCodes = new short[9];
    int actorIndex;
    Command[] actors = new Command[300];
    PlayerState currentLevel = new PlayerState();
    PlayerState mapInfo = new PlayerState();
    Command[] altCommands = new Command[256];
    int animMax;
    int animFrame;
    int animTimer2;
    int battleTimer;
    int battleActive;
    int battleStep;
    int battleEnemy;
    Position startPos = new Position();
    Position endPos = new Position();
    short bgmId;
    boolean paused2;
    boolean dirty;
    int mapId;
    int bonus;
    boolean gameOver;
    int hiScore;
    int coins;
    int fadeTimer;
    int[] tileRow = new int[3];
    boolean alert;
    int counter;
    int keyHeld;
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
    public static int lockFlag;
    public static int pendingFlag;
    int cellSize;
    int cellGap;
    boolean muted;
    Choice cameraPos = new Choice();
    ChoiceSlot config = new ChoiceSlot();
    String notice;
    Image[] iconsA = new Image[3];
    Image[] iconsB = new Image[64];
    Image[] iconsC = new Image[58];
    Image[] itemImages = new Image[40];
    Image[] menuImages = new Image[9];
    Image[] uiImages = new Image[3];
    Image[] iconsG = new Image[2];
    Image[] iconsH = new Image[13];
    Image[] searchImages = new Image[3];
    Image[] statusImages = new Image[7];
    Image[] buttonImages = new Image[1];
    Image[] frameImages = new Image[2];
    Image[] bgImages = new Image[4];
    int[] choiceLevels = new int[9];
    /**
     * Indexed by position; the empty strings keep the labels at fixed slots.
     */
    String[] speedLabels = new String[]{"","速度","","","快","中","慢"};
    int pageIndex;
    int speedIndex = 1;
    Image[] fontImages = new Image[2];
    Image[] mapImages = new Image[2];
    Image[] dialogImages = new Image[5];
    byte[] dirtyFlags = new byte[112];
    boolean awaitingReply;
    Counters[] blocks = new Counters[25];
    int menuIndex;
    int animFrame2;
    Inventory bag = new Inventory();
    ShopItem[] shopItems = new ShopItem[7];
    String hint;
    boolean debugMode = false;
    int currentStage = 2;
    Command currentCommand = new Command();
    private static String[] encodedStrings;
    private static byte[] resourceData;
    private int decodeIndex = 0;
    private int blockSize;
    private long bufferLimit;
    private static long keyOffset;
    private static MIDlet midlet;
    private Image logoImage2;
    private byte versionByte = 2;
    private final byte[] rc4 = new byte[256];
    private int rc4i;
    private int rc4j;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long totalBits;
    private int bufferPos;
    private byte[] buffer;
    private int[] words;
    private static int licenseLevel;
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
        encodedStrings = new String[20];
        resourceData = new byte[3102];
        licenseLevel = 0;
        Object unusedRef = null;
        byte[] scratch = new byte[3102];
        // A missing resource or an error leaves resourceData all zero, because the exception is
        // ignored. read() may also fill fewer than 3102 bytes.
        try {
            // 从资源 /_bb 读取数据
            InputStream is = "".getClass().getResourceAsStream("/_bb");
            is.read(resourceData);
            is.close();
        } catch (Exception e) {
        }
    }
    
    public GameCanvas(Secrit_II mid) {
        app = mid;
        GraphicsUtil.game = this;
        gameMenu = new GameMenu(this);
        // Full-screen mode is set before the size is read so the width and height cover the whole
        // screen.
        setFullScreenMode(true);
        
        counters = new SplashScreen(this);
        
        // 初始化屏幕大小
        GraphicsUtil.screenWidth = this.getWidth();
        GraphicsUtil.screenHeight = this.getHeight();
        
        // 设置中心坐标
        GraphicsUtil.centerX = GraphicsUtil.screenWidth / 2;
        GraphicsUtil.centerY = GraphicsUtil.screenHeight / 2;
        
        cellSize = 10;
        cellGap = 6;
        
        counters.loadSplashImages();
        
        // 初始化商店数据
        initShop();
        
        // 初始化游戏数据
        initGame();
        
        counters.loadGameImages();
        
        // 初始化字体
        GraphicsUtil.font = Font.getFont(0, 0, 8);
        
        // 启动游戏线程
        new Thread(this).start();
    }
    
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
            choices[i] = new Choice2();
            cursors[i] = new TextEntry();
        }
        
        for (int i = 0; i < 100; i++) {
            items[i] = new ItemInfo();
        }
        
        for (int i = 0; i < 3; i++) {
            menus[i] = new StoryText();
        }
        
        for (int i = 0; i < 300; i++) {
            actors[i] = new Command();
        }
        
        for (int i = 0; i < 256; i++) {
            altCommands[i] = new Command();
        }
        
        for (int i = 0; i < 25; i++) {
            blocks[i] = new Counters();
        }
    }
    
    void initGame() {
        
        // 初始化游戏状态
        menuIndex = 0;
        animFrame2 = 0;
        counter = -1;
        keyHeld = -1;
        lastStep = -1;
        nextMode = -1;
        currentScene = -1;
        nextScene = -1;
        gameMenu.state = -1;
        gameMenu.phase = -1;
        lockFlag = 0;
        pendingFlag = 0;
        awaitingReply = false;
        paused = false;
        fadeTimer = 0;
        actorIndex = 95;
        
        // 加载配置和数据
        loadConfig();
        
        loadItemInfo();
        
        // 重置游戏状态
        GraphicsUtil.reset();
        
        // 加载游戏参数
        loadCharParams();
        
        // 加载存档数据
        loadSave();
        
        // 加载按钮图像
        GraphicsUtil.loadImages("button.res", buttonImages);
        
        // 设置初始场景
        currentScene = 1;
    }
    
    // === 输入事件处理====
    protected void keyPressed(int keyCode) {
        // All keys are ignored while an animation runs.
        if (animFrame > 0) {
            return;
        }
        
        // Checked before the battleActive test so that key -5 can still advance step 20 during a
        // battle transition.
        if (battleStep == 20 && keyCode == -5) {
            battleStep++;
        }
        
        if (battleActive > 0) {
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
        // Only moves from 1 to 2, on the first hide after reaching 1; other levels are left as
        // they are.
        if (licenseLevel == 1) {
            licenseLevel++;
            return;
        }
    }
    
    // === 游戏主循环 ===
    public void run() {
        // While licenseLevel is below 1 the thread runs this loop instead of the game loop: each
        // frame painted while the canvas is shown adds blockSize to keyOffset until it reaches
        // bufferLimit, then finishLoad and shutdown run and the thread ends. Frames while hidden
        // add nothing.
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
        
        while (true) {
            repaint();   
            // 控制帧率
            frameDelay = config.bonus;
            // Measured from the end of the previous sleep. Example: frameDelay 90 and 30 ms
            // elapsed gives a 60 ms sleep.
            elapsedFrame = (int)(System.currentTimeMillis() - lastFrameTime);
            
            try {
                // A negative value (clock stepped back) or an overrun falls through to a 1 ms
                // sleep, so the loop still yields to other threads.
                if (elapsedFrame >= 0 && elapsedFrame < frameDelay) {
                    Thread.sleep(frameDelay - elapsedFrame);
                } else {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            lastFrameTime = System.currentTimeMillis();
        }
    }    
    
    // === 圖像繪製 ===
    public void paint(Graphics g) {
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
        
        // 确保Graphics对象已初始化
        if (GraphicsUtil.bufferGraphics == null) {
            GraphicsUtil.bufferGraphics = g;
        }
        if (GraphicsUtil.graphics == null) {
            GraphicsUtil.graphics = g;
        }
        
        bag.level = 990000;
        try {
            switch(currentScene) {
                case 1:
                    counters.drawIntro(g);
                    break;
                    
                case 3:
                    if (gameMenu.state == 0) {
                        gameMenu.drawMenuItems();
                        gameMenu.updateAnimation();
                        
                        if (paused2) {
                            gameMenu.updateTransition();
                        }
                    } else if (gameMenu.state == 1) {
                        GraphicsUtil.graphics.fillRect(0, 0, 320, 240);
                        GraphicsUtil.graphics.setColor(0);
                        gameMenu.drawMenu();
                        
                        if (paused2) {
                            gameMenu.updateTransition();
                        }
                    } else if (gameMenu.state == 4 || gameMenu.state == 5 || gameMenu.state != 6) {
                    }
                    break;
                case 4:
                    if (menuIndex == 0) {
                        // Script steps run only when no dialog, animation or battle transition is
                        // active, and only for the listed step/code pairs; other states wait for
                        // input.
                        boolean needParse = (dialogOpen == 0 && animFrame == 0 && battleActive == 0);
                        if (needParse) {
                            if (lastStep == 0 ||
                                lastStep == 2 && animTimer.code == 1 ||
                                lastStep == 4 ||
                                lastStep == 5 ||
                                lastStep == 6 && (cursor.code == 0 || cursor.code == 2 || cursor.code == 3) ||
                                lastStep == 3 && animTimer.code == 2 ||
                                lastStep == 8 && cursor.code == 1 ||
                                lastStep == 7 && animTimer.code == 3) {
                                runScript();
                            }
                        }
                        
                        paintFrame();
                        if (lastStep == 1) {
                            drawChoiceMenu();
                        } else if (lastStep == 2) {
                            drawPositionPrompt();
                        } else if (lastStep == 3) {
                            drawItemMenu();
                        } else if (lastStep == 6 && cursor.code == 1) {
                            drawMainMenu();
                        } else if (lastStep == 7 && animTimer.code >= 3 && animTimer.code == 4) {
                        }
                        
                        if (bgmId > 0) {
                            
                        }
                        
                        if (frame > 0) {
                            drawEntryList();
                        }
                        
                        if (paused) {
                            drawPageList();
                        }
                    }
                    break;
                    
                case 7:
                    gameMenu.backToTitle();
                    break;                
            }
            
            if (battleActive > 0) {
                drawTransition((short)battleTimer, (short)battleActive);
            }
            
            if (lockFlag > 0) {
                gameMenu.drawPopup();
            }
            if (pendingFlag > 0) {
                gameMenu.drawDialog();
                // While the dialog is open the selection flips between 0 and 1 on every frame;
                // other values are left as they are.
                if (gameMenu.selectedIndex == 0) {
                    gameMenu.selectedIndex = 1;
                } else if (gameMenu.selectedIndex == 1) {
                    gameMenu.selectedIndex = 0;
                }
            }
            gameMenu.drawScreen();
            
            // 更新动画状态
            if (animFrame > 0 && !paused2) {
                updateState();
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
        // This condition is always true, so the letter mapping applies in every scene.
        if (currentScene != 4 || currentScene == 4) {
            // Letter keys are turned into device codes by calling again: 't'→-1, 'f'→-3, 'h'→-4,
            // 'b'→-2, and 'g'→-5 only once the menu has transitioned; 'm' is swallowed.
            if (keyCode == 116) {
                handleKey(-1);
                return;
            }
            if (keyCode == 102) {
                handleKey(-3);
                return;
            }
            if (keyCode == 103) {
                if (gameMenu.transitioned) {
                    handleKey(-5);
                }
                return;
            }
            if (keyCode == 104) {
                handleKey(-4);
                return;
            }
            if (keyCode == 98) {
                handleKey(-2);
                return;
            }
            if (keyCode == 109) {
                return;
            }
        }
        // Priority order: an open confirm dialog takes the key first, then a popup, then the
        // scene; only one of them ever sees a given key.
        if (pendingFlag != 0) {
            gameMenu.handleConfirmKey(keyCode);
            return;
        }
        if (lockFlag > 0) {
            gameMenu.handleSubMenuKey(keyCode);
            return;
        }
        switch(currentScene) {
            case 3:
                gameMenu.handleKey(keyCode);
                break;
            case 4:
                handleKey2(keyCode);
                break;
        }
    }
    
    // === 儲存/讀取 ===
    void loadConfig() {
        // The config file holds seven shorts in the order hp, lives, bonus, exp, timer, def, id;
        // saveConfig writes the same order.
        byte[] data = SaveFile.readBytes("Secret2.cfg");
        if (data == null) {
            config.hp = 3;
            config.lives = 1;
            // config.bonus becomes frameDelay in run, in milliseconds per frame; 90 gives roughly
            // 11 frames a second.
            config.bonus = 90;
            config.exp = 0;
            config.timer = 0;
            config.def = 0;
            config.id = 0;
            // Writes the defaults straight away so the file exists on the next start.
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
        // Seven shorts at two bytes each give 14 bytes, at offsets 0 to 12.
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
    void loadSave() {
        byte[] data = SaveFile.readBytes("Secret2_c.sav");
        if (data == null) {
            // With no save file, every array is filled with -1 while the scalars are zeroed; the
            // defaults are then written at once so later starts take the read branch.
            bag.reset(-1);
            bag.charFlag = 0;
            bag.mode = 0;
            bag.hpDisplay = 0;
            saveProgress();
        } else {
            // Offsets here must match saveProgress: 11 header bytes, then each array takes two
            // bytes per entry (20→40, 36→72, 30→60, 24→48, 3→6, 4→8).
            int i = 0;
            bag.level = GraphicsUtil.readInt(data, 0);
            bag.gold = GraphicsUtil.readShort(data, 4);
            bag.charFlag = GraphicsUtil.readShort(data, 6);
            // mode is stored as one byte rather than a short, which is why hpDisplay sits at the
            // odd offset 9.
            bag.mode = data[8];
            bag.hpDisplay = GraphicsUtil.readShort(data, 9);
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
                bag.buffs[j] = GraphicsUtil.readShort(data, i + (j * 2));
            }
            i += 8;
        }
        data = null;
   }
    
    // 保存游戏进度
    void saveProgress() {
        // Save layout, 245 bytes: level at 0 (4 bytes), gold at 4, charFlag at 6, mode as one byte
        // at 8, hpDisplay at 9, then caseFlags at 11, equipment at 51, cardLevels at 123, bag at
        // 183, bonusSlots at 231 and buffs at 237, ending at 245. loadSave reads the same offsets,
        // so a change to one must be made in both.
        int i = 0;
        byte[] data = new byte[245];
        
        GraphicsUtil.writeIntLittleEndian(data, 0, bag.level);
        GraphicsUtil.writeShort(data, 4, bag.gold);
        GraphicsUtil.writeShort(data, 6, bag.charFlag);
        data[8] = bag.mode;
        GraphicsUtil.writeShort(data, 9, bag.hpDisplay);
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
            GraphicsUtil.writeShort(data, i + (j * 2), bag.buffs[j]);
        }
        i += 8;
        
        
        SaveFile.writeBytes("Secret2_c.sav", data);
        data = null;
    }
}
