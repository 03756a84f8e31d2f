import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {
    
    /**
     * Like the other nested classes here, this is a non-static inner class, so each instance keeps
     * a reference to its enclosing GameCanvas and must be created from one.
     */
    class GameState {
        boolean alive;
        int levelNumber;
        int row;
        boolean active;
        int gap;
        int agility;
        int kind;
        int experience;
        int attack;
        int coins;
        int bonus;
        int cooldown;
        int attack2;
        int exitY;
        int elapsed;
        int defense;
        short eventFlag;
        short facing;
        short ambience;
        short[] cellHeights = new short[9];
        Camera camera = new Camera();
    }
    
    class Choice {
        String text;
        short code;
        short endIndex;
        
        /**
         * Clears the text and gives code and endIndex the same value, narrowed to short.
         */
        public void reset(int value) {
        	text = null;
        	code = (short) value;
        	endIndex = (short) value;
        }
        
    }
    
    class Choice2 {
        short index; 
        short labelY; 
        String label;
    }
    
    class Buffer {
    	short hudA;
        short hudB;
        short[] hudValues = new short[10];
        short hudC;
        short hudD;
        
        public void reset(int value) {
            // The count 10 matches the length of hudValues; keep the two equal if the array is
            // resized.
            GraphicsUtil.fillInts(hudValues, value, 10);
            hudA = (short) value;
            hudB = (short) value;
            hudC = (short) value;
            hudD = (short) value;
        }
    }
    
    class PlayerState {
    	short s0;
        short s1;
        short s2;
        short s3;
        short s4;
        short s5;
        short s6;
        short s7;
        short s8;
        short s9;
        short s10;
        short s11;
        
        public void reset(int value) {
            s0 = (short) value;
            s1 = (short) value;
            s2 = (short) value;
            s3 = (short) value;
            s4 = (short) value;
            s5 = (short) value;
            s6 = (short) value;
            s7 = (short) value;
            s8 = (short) value;
            s9 = (short) value;
            s10 = (short) value;
            s11 = (short) value;
        }
    }
    
    class ChoiceSlot {
    	short s0;
    	short s1;
    	short s2;
    	short s3;
        short s4;
        short s5;
        short s6;
        
        public void setAll(int value) {
            s0 = (short) value;
            s1 = (short) value;
            s2 = (short) value;
            s3 = (short) value;
            s4 = (short) value;
            s5 = (short) value;
            s6 = (short) value;
        }
        
        public void copyFrom(ChoiceSlot other) {
            s0 = other.s0;
            s1 = other.s1;
            s2 = other.s2;
            s3 = other.s3;
            s4 = other.s4;
            s5 = other.s5;
            s6 = other.s6;
        }
    }
    
    class ItemInfo {
    	short attack;
    	short price;
    	short attack2;
    	short frame;
    	short defense;
    	short iconIndex;
    	short addAttack;
        String name;
    }
    
    class Snapshot {
        int index;
        int row;
        short flags;
        int col;
        int left;
        int right;
        int top;
        int bottom;
        int depth;
        int width;
        int height;
        /**
         * Both slots are created in the constructor and never replaced, so setAll and copyFrom can
         * write into them without null checks.
         */
        ChoiceSlot[] children = new ChoiceSlot[2];
        
        public Snapshot() {
        	children[0] = new ChoiceSlot();
        	children[1] = new ChoiceSlot();
        }
        
        /**
         * The int fields keep the value as given, but flags and every child slot field are
         * narrowed to short, so 65536 becomes 0 there.
         */
        public void setAll(int value) {
        	index = value;
        	row = value;
        	flags = (short) value;
        	col = value;
        	left = value;
        	right = value;
        	top = value;
        	bottom = value;
        	depth = value;
        	width = value;
        	height = value;
        	children[0].setAll(value);
        	children[1].setAll(value);
        }
        
        /**
         * Copies the values into this snapshot's own child slots instead of sharing the other's,
         * so a later change to one snapshot does not show in the other.
         */
        public void copyFrom(Snapshot other) {
        	index = other.index;
        	row = other.row;
        	flags = other.flags;
        	col = other.col;
        	left = other.left;
        	right = other.right;
        	top = other.top;
        	bottom = other.bottom;
        	width = other.width;
        	height = other.height;
        	depth = other.depth;
        	children[0].copyFrom(other.children[0]);
        	children[1].copyFrom(other.children[1]);
        }
    }
    
    SplashScreen counters;
    boolean paused2;
    int battleEnemy;
    int frameCount;
    int actorIndex;
    int buyCount;
    ItemInfo[] items;
    String caption;
}
