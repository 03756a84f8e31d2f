/**
 * The story's data tables, indexed by level id (0..249), event choice or face number.
 */
class GameData {
    /** Map event ids of the search spots of each level; altMapScriptIds once the level's event is done. */
    static short[][] mapScriptIds = new short[250][3];
    static short[][] altMapScriptIds = new short[250][3];
    /** Per face / choice number: the script id it leads to, the label's y and the label. */
    static short[] choiceScriptIds = new short[100];
    static short[] faceLabelY = new short[100];
    static String[] faceLabels = new String[100];
    /** Talk topics: text, code (below 1 hides the topic) and end index. */
    static String[] cursorTexts = new String[100];
    static short[] cursorCodes = new short[100];
    static short[] cursorEnds = new short[100];
    /** Per level: the first location entry and the number of locations. */
    static short[][] eventRanges = new short[250][2];
    /** Per location entry: its name and the map event it opens. */
    static String[] eventNames = new String[100];
    static short[] mapIds = new short[100];
    static int[] stepDeltas = new int[20];
    static String[] roleNames = {"", "楚希城"};
    /** Per item: price, icon, attack, defense, frame, flags (as numbers) and name. */
    static String[][] itemTable = new String[100][7];
    /** Per level: the map event run when the level is entered. */
    static short[] experience = new short[250];

    static {
        // The item data is not part of the project: every item stands as a blank placeholder.
        for (int i = 0; i < 100; i++) {
            itemTable[i] = new String[]{"0", "0", "0", "0", "0", "0", ""};
        }
    }
}
