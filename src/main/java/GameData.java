/**
 * The story's data tables, indexed by level id (0..249), event choice or face number.
 */
class GameData {
    /** Map event ids of the twelve search spots of each level, and their alternatives. */
    static short[][] mapScriptIds = new short[250][12];
    static short[][] altMapScriptIds = new short[250][12];
    /** Per face / choice number: the level it leads to, the map event it runs and the label. */
    static short[] choiceScriptIds = new short[100];
    static short[] faceEventIds = new short[100];
    static String[] faceLabels = new String[100];
    /** Talk topics: text, code (below 1 hides the topic) and end index. */
    static String[] talkTexts = new String[100];
    static short[] talkCodes = new short[100];
    static short[] talkEnds = new short[100];
    /** Per level: the first location entry and the number of locations. */
    static short[][] eventRanges = new short[250][2];
    /** Per location entry: its name and the map event it opens. */
    static String[] eventNames = new String[100];
    static short[] mapIds = new short[100];
    static int[] stepDeltas = new int[20];
    static String[] roleNames = {"", "楚希城"};
    /** Per item: price, icon, attack, defense, frame, flags (as numbers) and name. */
    static String[][] itemTable = new String[100][7];
    /** Per level: the map event the command menu's location option runs. */
    static short[] locationEventIds = new short[250];

    static {
        // The item data is not part of the project: every item stands as a blank placeholder
        // but the three the story data names (below).
        for (int i = 0; i < 100; i++) {
            itemTable[i] = new String[]{"0", "0", "0", "0", "0", "0", ""};
        }
        // Level 111: the command menu's faces, talk topics, search spot, locations and items.
        // Face 0 is no choice (-1); face 2 runs map event 1, then the menu returns.
        choiceScriptIds[0] = -1;
        choiceScriptIds[1] = 112;
        faceLabels[1] = "走向天台";
        faceEventIds[2] = 1;
        faceLabels[2] = "再想一想";
        talkTexts[1] = "关于转学生";
        talkCodes[1] = 1;
        talkEnds[1] = 1;
        talkTexts[2] = "关于社团";
        talkCodes[2] = 2;
        talkEnds[2] = 1;
        mapScriptIds[111][0] = 2;
        locationEventIds[111] = 3;
        eventRanges[111] = new short[]{0, 2};
        eventNames[0] = "图书馆";
        mapIds[0] = 4;
        eventNames[1] = "操场";
        mapIds[1] = 5;
        stepDeltas[0] = 1;
        stepDeltas[1] = 3;
        itemTable[1] = new String[]{"0", "1", "1", "2", "0", "0", "相机"};
        itemTable[2] = new String[]{"0", "2", "3", "4", "0", "0", "信"};
        itemTable[3] = new String[]{"0", "3", "5", "5", "0", "0", "回信"};
    }
}
