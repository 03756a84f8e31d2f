import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

	ChoiceSlot menuSelection;
	int fireFrame;
	GameMenu hudPanel;
	int enemyHpcur;

	int gameMode;
	int nextMode;
	int frameCount;

	public static int actorIndex;
	int eventPhase;
	int transitionStyle;
	int transitionTimer;
	int transitionTimer2;
	int sceneId;

	Position playerPos;
	Position eventRef;
	boolean debugMode;
	int stairState;
	int floorType;
	int animation;

	int keyHeld;

	int saveSlot;
	int keyLock;
	int[] musicVolTable;
	Image[] effectImages;
	boolean recentlyLoaded;
	int keyRepeat;
	int currentStage;
	Level currentLevel;
	Level mapInfo;

	Image[] images;

	String messageText;

	short menuBonus;

	short charsPerLine;


	class Caption {
		String text;
		short x;
		short y;
		short width;
		short height;
		short color;
		short style;
	}

	class TextEntry {
		String text;
		short id;
		short value;
	}

	class Position {
		short col;
		short row;
		short depth;
	}

	class SaveData {
		int version;
		int saveFlag;
		int levelNumber;
		int checksum;
		String[] rawSaveStrings = new String[8];
	}

	class GameState {
		int levelNumber;
		int experience;
		boolean active;
		int elapsed;
		int hitPoints;
		int minAttack;
		int maxAttack;
		int minDefence;
		int maxDefence;
		int triesLeft;
		int count;
		int exitX;
		int exitY;
		int exitMap;
		int exitFacing;
		short[] cellHeights = new short[9];
		short anger;
		Choice camera = new Choice();
		boolean moving;
		short cooldown;
		short facing;
	}

	class ChoiceSlot {
		short hp;
		short lives;
		short accessoryId;
		short exp;
		short level;
		short gold;
		short keys;
	}

	class Inventory {
		int level;
		short[] caseFlags = new short[20];
		short gold;
		short money;
		byte mode;
		short[] equipment = new short[36];
		short[] cardLevels = new short[30];
		short[] bag = new short[24];
		short[] orb = new short[3];
		short treasure;
		short[] minion = new short[4];

		/**
		 * Array entries take v, while the scalar fields always reset to 0.
		 */
		public void reset(int v) {
			level = 0;
			GraphicsUtil.fillShorts(caseFlags, v, 20);
			gold = 0;
			money = 0;
			mode = 0;
			GraphicsUtil.fillShorts(equipment, v, 36);
			GraphicsUtil.fillShorts(cardLevels, v, 30);
			GraphicsUtil.fillShorts(bag, v, 24);
			GraphicsUtil.fillShorts(orb, v, 3);
			treasure = 0;
			GraphicsUtil.fillShorts(minion, v, 4);
		}
	}

	class ShopItem {
		int cost;
		int category;
		int power;
		int stock;
		String name;
		String desc;

		public ShopItem(int cost, int category, int power, int stock, String name, String desc) {
			this.cost = cost;
			this.category = category;
			this.power = power;
			this.stock = stock;
			this.name = name;
			this.desc = desc;
		}
	}

	class Counters{
		int state;
		int flash;
		int talkScene;
		int fadeScene;
		int nTimer;
		int yTimer;
		int pWait;
		int tMax;
		int anchors;
		int bonus;
		int bonus2;
		int countX;
		int countAtk;
		int countDef;
		int countAgi;
		int countLuck;
		int conf1;
		int conf2;
		int conf3;
	}
	
	class Command {
		short command;
		short color;
		short x;
		short y;
		short y2;
		short width;
		short height;
		short textLength;

		/**
		 * v is truncated to a short for every field.
		 */
		public void setAll(int v) {
			command = (short) v;
			color = (short) v;
			x = (short) v;
			y = (short) v;
			y2 = (short) v;
			width = (short) v;
			height = (short) v;
			textLength = (short) v;
		}

		public void copyFrom(Command s) {
			command = s.command;
			color = s.color;
			x = s.x;
			y = s.y;
			y2 = s.y2;
			width = s.width;
			height = s.height;
			textLength = s.textLength;
		}
	}

	/**
	 * enemyHpcur is the fade alpha. Phase 1 darkens it by 2 per frame until it drops below 2, then
	 * switches mode according to transitionTimer2. Phase 2 raises it by 2 until it exceeds 30.
	 * From 30, each phase takes about 15 frames.
	 */
	void updateState() {
		GraphicsUtil.fillRectAlphaSimple(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, enemyHpcur);
		if (transitionStyle == 1) {
			enemyHpcur -= 2;
			if (enemyHpcur < 2) {
				transitionStyle = 2;
				switch (transitionTimer2) {
					case 1:
						gameMode = 4;
						animation = 0;
						if (!recentlyLoaded)
							nextMode = 0;
						else
							nextMode = keyLock;
						break;
					case 3:
						gameMode = 3;
						hudPanel.phase = 4;
						if (hudPanel.state == 4) {
							menuSelection.hp = 3;
						}
						break;
					case 5:
						gameMode = 3;
						hudPanel.phase = 5;
						break;
					case 9:
						if (fireFrame > 0)
							fireFrame = 0;
						gameMode = 3;
						hudPanel.phase = 0;
						break;
					case 11:
						gameMode = 4;
						break;
					case 13:
						gameMode = 4;
						break;
					case 15:
						gameMode = 4;
						break;
					case 17:
						gameMode = 7;
						break;
				}
			}
		} else if (transitionStyle == 2) {
			enemyHpcur += 2;
			if (enemyHpcur > 30) {
				transitionStyle = 0;
				if (transitionTimer2 == 1 && recentlyLoaded == true) {
					recentlyLoaded = false;
				}
			}
		}
	}

	/**
	 * Every drawing branch runs only while transitionTimer is 0. step is the frame at which the
	 * scene reloads, and loopmax is the last frame before fireFrame wraps back to 0.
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
		if (curStep == 1) {
			loadEventRef(sceneId);
		}
		// The style becomes 4 unless the level is in this list or the event reference sits exactly
		// on the player's position.
		if (currentLevel.levelId != 0 && currentLevel.levelId != 1 && currentLevel.levelId != 43
				&& currentLevel.levelId != 44 && currentLevel.levelId != 151 && currentLevel.levelId != 152
				&& currentLevel.levelId != 156 && currentLevel.levelId != 157 && currentLevel.levelId != 168
				&& currentLevel.levelId != 169 && currentLevel.levelId != 179 && currentLevel.levelId != 180
				&& currentLevel.levelId != 202 && currentLevel.levelId != 203
				&& (eventRef.col != playerPos.col || eventRef.row != playerPos.row
						|| eventRef.depth != playerPos.depth)) {
			toStyle = 4;
		}
		if (currentLevel.levelId == 180 && sceneId == 182) {
			toStyle = 4;
		}
		if (toStyle == 0) {
			if (curStep < 15 && transitionTimer == 0) {
				// A staircase of 40-pixel cells grows from the bottom row. Row j from the bottom
				// gets curStep-j cells, so step 3 fills 3, 2 and 1 cells.
				for (int j = 0; j < curStep && j < 8; j++) {
					for (int i = 0; i < curStep - j; i++) {
						GraphicsUtil.fillRectWithColor(0 + 40 * i, 0 + 40 * (7 - j), 40, 40, 0);
					}
				}
			} else if (transitionTimer == 0) {
				for (int j = 0; j < (30 - curStep) && j < 8; j++) {
					for (int i = 0; i < (30 - curStep - j); i++) {
						GraphicsUtil.fillRectWithColor(0 + 40 * i, 0 + 40 * j, 40, 40, 0);
					}
				}
			}
			loopmax = 29;
			step = 15;
		} else if (toStyle == 1) {
			if (curStep < 10 && transitionTimer == 0) {
				for (int j = 0; j < 16; j++) {
					GraphicsUtil.fillRectWithColor(0, 0 + j * 20, 320, curStep * 2, 0);
				}
			} else if (curStep > 15 && transitionTimer == 0) {
				for (int j = 0; j < 12; j++) {
					GraphicsUtil.fillRectWithColor(0 + j * 20, 0, 20 - (curStep - 16) * 2, 320, 0);
				}
			} else if (transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, 0);
			}
			loopmax = 29;
			step = 13;
		} else if (toStyle == 2) {
			if (curStep < 12 && transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, 0 + 12 * curStep, 240, 0);
				GraphicsUtil.fillRectWithColor(320 - 12 * curStep, 0, 0 + 12 * curStep, 240, 0);
				GraphicsUtil.fillRectWithColor(0, 0, 320, 0 + 16 * curStep, 0);
				GraphicsUtil.fillRectWithColor(0, 240 - 16 * (curStep), 320, 0 + 16 * (curStep), 0);
			} else if (transitionTimer == 0) {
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
				// Past step 12, four corner triangles shrink inward by 24 px horizontally and 32
				// px vertically per step.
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
			if (curStep < 10 && transitionTimer == 0) {
				for (int j = 0; j < 8; j++) {
					GraphicsUtil.fillRectWithColor(0, 0 + j * 40, curStep * 24, 20, 0);
					GraphicsUtil.fillRectWithColor(320 - curStep * 24, 20 + j * 40, curStep * 24, 20, 0);
				}
			} else if (curStep > 13 && transitionTimer == 0) {
				for (int j = 0; j < 12; j++) {
					GraphicsUtil.fillRectWithColor(0 + j * 40, 0, 20, 320 - (curStep - 14) * 20, 0);
					GraphicsUtil.fillRectWithColor(20 + j * 40, 0 + (curStep - 14) * 20, 20, 320 - (curStep - 14) * 20,
							0);
				}
			} else if (transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, 0);
			}
			loopmax = 29;
			step = 13;
		} else if (toStyle == 4) {
			// Bars close symmetrically over steps 1..4 and reopen over 5..8, with steps 4 and 5
			// fully black.
			if (((curStep == 1) || (curStep == 8)) && transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, 20, 0);
				GraphicsUtil.fillRectWithColor(0, 300, GraphicsUtil.screenWidth, 20, 0);
			} else if (((curStep == 2) || (curStep == 7)) && transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, 80, 0);
				GraphicsUtil.fillRectWithColor(0, 240, GraphicsUtil.screenWidth, 80, 0);
			} else if (((curStep == 3) || (curStep == 6)) && transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, 140, 0);
				GraphicsUtil.fillRectWithColor(0, 180, GraphicsUtil.screenWidth, 140, 0);
			} else if (((curStep == 4) || (curStep == 5)) && transitionTimer == 0) {
				GraphicsUtil.fillRectWithColor(0, 0, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight, 0);
			}
			loopmax = 8;
			step = 5;
		}

		if (fireFrame == step) {
			// In this state the frame stays at step and the scene is not reloaded.
			if ((menuSelection.exp == 1) && (currentLevel.levelId == 43) && (actorIndex == 0)) {

			} else {
				if (toStyle == 4) {
					// Style 4 spends two calls at step. The first reloads with transitionTimer at
					// 1, which suppresses drawing, and the second resets the mode and moves on.
					if (transitionTimer == 0) {
						reloadScene(sceneId);
						transitionTimer = 1;
					} else {			
						GraphicsUtil.setMode(1);            
						GraphicsUtil.setMode(0);
						transitionTimer = 0;					
						fireFrame++;
					}
				} else {			
					reloadScene(sceneId);					
					fireFrame++;
				}
			}
		} else if (fireFrame < loopmax + 1 && transitionTimer == 0 && actorIndex == 0) {
			fireFrame++;
			if (fireFrame > loopmax)
				fireFrame = 0;
		}
	}

	/**
	 * Fills the 256-byte state and swaps entries under the key. The key must be non-empty, because
	 * its length is used as a modulus. The sum mixes signed bytes, and the & 0xFF mask brings it
	 * back into 0..255.
	 */
	private void initRc4Key(byte[] key) { // builds the RC4 state from the key
		for (int e = 0; e < 256; e++) {
			rc4State[e] = (byte) e;
		}
		int rc4StateIdx = 0;
		for (int rc4IdxI = 0; rc4IdxI < 256; rc4IdxI++) {
			// Key bytes repeat cyclically, so a 20-byte digest key is used 12 times over plus 16
			// more bytes.
			rc4StateIdx = (rc4StateIdx + rc4State[rc4IdxI] + key[rc4IdxI % key.length]) & 0xFF;
			byte temp = rc4State[rc4IdxI];
			rc4State[rc4IdxI] = rc4State[rc4StateIdx];
			rc4State[rc4StateIdx] = temp;
		}
		rc4I = 0;
		rc4J = 0;
	}

	/**
	 * Walks the bytes from last to first: multiply by 147, then XOR. The int arithmetic wraps
	 * silently on overflow.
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
			// With no class given, the lookup goes through String's class. A relative name would
			// resolve inside String's package, so a leading slash is added.
			if (!name.startsWith("/")) {
				name = "/" + name;
			}
			return "".getClass().getResourceAsStream(name);
		}
		return null;
	}

	private String decodeString(String input) {
		char[] arr = new char[input.length()];
		input.getChars(0, input.length(), arr, 0);
		int xor = 0;
		for (int i = 0; i < arr.length; i++) {
			// Subtraction binds tighter than XOR, so each char has 1 subtracted and is then XORed
			// with its index.
			arr[i] = (char) (arr[i] - 1 ^ xor);
			xor++;
		}
		return new String(arr);
	}
	/**
	 * Saved between rc4Process calls, so successive calls continue one keystream instead of
	 * restarting it.
	 */
	private int rc4I;
	private int rc4J;
	
	private void rc4Process(byte[] input, int inputOffset, byte[] output, int outputOffset,
			int len) { // advances the RC4 state and XORs its keystream into output
		int rc4Idx_i = rc4I;
		int rc4Idx_j = rc4J;
		// Each output byte is the input byte XORed with the next keystream byte. The swap must
		// come before the lookup.
		for (int i = 0; i < len; i++) {
			rc4Idx_i = (rc4Idx_i + 1) & 0xFF;
			rc4Idx_j = (rc4Idx_j + rc4State[rc4Idx_i]) & 0xFF;
			byte temp = rc4State[rc4Idx_i];
			rc4State[rc4Idx_i] = rc4State[rc4Idx_j];
			rc4State[rc4Idx_j] = temp;
			output[outputOffset + i] = (byte) (input[inputOffset + i]
					^ rc4State[(rc4State[rc4Idx_i] + rc4State[rc4Idx_j]) & 0xFF]);
		}
		rc4I = rc4Idx_i;
		rc4J = rc4Idx_j;
	}
	
	private int digestA;
	private int digestB;
	private int digestC;
	private int digestD;
	private int digestE;
	private long byteCount;
	private int bufferLength;
	private byte[] blockBuffer;
	private int[] wordBuffer;
	
	private final void sha1Reset() {
		digestA = 0x67452301;
		digestB = 0xEFCDAB89;
		digestC = 0x98BADCFE;
		digestD = 0x10325476;
		digestE = 0;
		byteCount = 0L;
		bufferLength = 0x0;
		digestE = 0xC3D2E1F0;
		blockBuffer = new byte[0x40];
		wordBuffer = new int[80];
	}
	
	private static void writeInt(byte[] b, int i, int j) {
		b[i++] = (byte) (j >>> 24);
		b[i++] = (byte) (j >>> 16);
		b[i++] = (byte) (j >>> 8);
		b[i++] = (byte) j;
	}
	
	/**
	 * Words are read big-endian. The top byte needs no mask, because its sign bits shift out. The
	 * two negative constants are the standard third and fourth SHA-1 round constants in signed int
	 * form.
	 */
	private void sha1Block(byte buffer[], int i) {
		int w[] = wordBuffer;
		for (int j = 0; j < 16; j++) {
			w[j] = buffer[i++] << 24 | (buffer[i++] & 0xff) << 16 | (buffer[i++] & 0xff)
			<< 8 | buffer[i++] & 0xff;
		}

		for (int j2 = 16; j2 < 80; j2++) {
			int k2 = w[j2 - 3] ^ w[j2 - 8] ^ w[j2 - 14] ^ w[j2 - 16];
			w[j2] = k2 << 1 | k2 >>> 31;
		}

		int l = digestA;
		int i1 = digestB;
		int j1 = digestC;
		int k1 = digestD;
		int l1 = digestE;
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

		digestA += l;
		digestB += i1;
		digestC += j1;
		digestD += k1;
		digestE += l1;
		// byteCount counts bits, 512 per 64-byte block, as the length field written in sha1Finish
		// requires.
		byteCount += 512L;
	}
	
	/**
	 * Pads with 0x80 and zeros, then writes the bit length big-endian into bytes 56..63. If the
	 * 0x80 pushes past byte 56, an extra block is processed first. Buffers are then released, so
	 * only the stored digest words can be read again.
	 */
	private final void sha1Finish(byte outbuf[], int offset) {
		byte buffer[] = blockBuffer;
		if (buffer != null) {
			int i = bufferLength;
			long l = byteCount + (i << 3);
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
			blockBuffer = null;
			wordBuffer = null;
		}
		writeInt(outbuf, offset, digestA);
		writeInt(outbuf, offset + 4, digestB);
		writeInt(outbuf, offset + 8, digestC);
		writeInt(outbuf, offset + 12, digestD);
		writeInt(outbuf, offset + 16, digestE);
	}
	
	private final byte[] sha1Digest() {
		byte buf[] = new byte[20];
		sha1Finish(buf, 0);
		return buf;
	}
	
	/**
	 * First tops up a partly filled block. Whole 64-byte blocks are then hashed straight from the
	 * caller's array, and the remainder is kept for later.
	 */
	private final void sha1Update(byte buffer[], int i, int j) {
		if (bufferLength > 0) {
			int k = 64 - bufferLength;
			if (j >= k) {
				System.arraycopy(buffer, i, blockBuffer, bufferLength, k);
				sha1Block(blockBuffer, 0);
				bufferLength = 0;
				i += k;
				j -= k;
			}
		}
		for (; j >= 64; j -= 64) {
			sha1Block(buffer, i);
			i += 64;
		}
		System.arraycopy(buffer, i, blockBuffer, bufferLength, j);
		bufferLength += j;
	}
	
	/**
	 * Returns null both when nothing is current and when licenseLevel is below 1, so callers
	 * cannot tell these cases apart.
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
		 * Raising licenseLevel to 1 or more is what unlocks now(), openResource and
		 * getCurrentDisplayable.
		 */
		private void finishLoad() {
			licenseLevel++;
		}
	
	private static int readInt(byte[] data, int position) {
		return (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16 | (data[position + 2] & 0xFF) << 8
				| (data[position + 3] & 0xFF);
	}
	
	private byte versionByte = 2;

	/**
	 * Expected layout: byte 0 is the version, bytes 1..7 are mixed into the key, and the rest is
	 * ciphertext. Once decrypted, that holds a length int, a marker int that must be -1, the body,
	 * and a 20-byte SHA-1 at the very end. The 36-byte minimum is those 8 header bytes plus 8
	 * length/marker bytes plus 20 digest bytes.
	 */
	private byte[] decryptPayload(byte[] randomData, byte[] in) {
			int dataArrLen = in.length;
			if (dataArrLen < 36 || in[0] != versionByte) {
				throw new IllegalArgumentException();
			}
			sha1Reset();
			sha1Update(in, 1, 7);
			sha1Update(randomData, 0, randomData.length);
			// The RC4 key is the SHA-1 of header bytes 1..7 followed by randomData.
			initRc4Key(sha1Digest());
			byte[] decryptedData = new byte[dataArrLen - 8];
			rc4Process(in, 8, decryptedData, 0, dataArrLen - 8);
			// The integrity digest covers all 8 plaintext header bytes plus the decrypted data
			// minus its 20-byte trailer. For a 100-byte input, it covers 8 + 72 bytes and is
			// compared with decrypted bytes 72..91.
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
			byte[] resultArr = new byte[dataOffset];
			if (dataArrLen0xFF == -1) {
				// Copies length-36 bytes from offset 8. For a 100-byte input, that is 64 bytes
				// into an array sized by the first decrypted int.
				System.arraycopy(decryptedData, 8, resultArr, 0, (dataArrLen - 36));
			} else {
				throw new IllegalArgumentException();
			}
			return resultArr;
	}
	
	private static byte[] data;
	
	/**
	 * Any failure while building the key or decrypting is swallowed and yields null.
	 */
	private byte[] loadPayloadKey() {
			try {
				byte[] key = new byte[16];
				byte[] k1 = decodeString("363a1b11").getBytes();
				System.arraycopy(k1, 0, key, 0, 8);
				k1 = decodeString("45g485ag").getBytes();
				System.arraycopy(k1, 0, key, 8, 8);
				return decryptPayload(key, data);
			} catch (Exception e) {
			}
			return null;
	}
	
	/**
	 * Any exception, including a null or short payload, ends in notifyDestroyed. The leading bytes
	 * become decimal strings four at a time, and the image is decoded from byte 80 onward.
	 */
	private void loadImages() {
		try {
			data = loadPayloadKey();
			int offset = 0;
			for (int i = 0; i < encodedStrings.length; i++) {
				encodedStrings[i] = "" + (((data[offset] & 0xFF)  << 24 | (data[offset + 1] & 0xFF) << 16
						| (data[offset + 2] & 0xFF)  << 8 | (data[offset + 3] & 0xFF )));
				offset += 4;
			}
			logoImage2 = Image.createImage(data, 80, data.length - 80);
			// The static payload is dropped once the image exists, so loadPayloadKey cannot be run
			// again on the same data.
			data = null;
			if (logoImage2 == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			data = null;
			midlet.notifyDestroyed();
		}
	}
	
	/**
	 * The four offset black passes must come before the white pass, so the outline sits under the
	 * text.
	 */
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
	
	public void shutdown() throws Exception {
		((Secrit_II) midlet).restartGame();
		((Secrit_II) midlet).resumeFromPause();
	}
	private void reserved() {
	}

	/**
	 * The payload is loaded before the canvas is shown. If loading fails, notifyDestroyed has
	 * already been called by the time setCurrent runs.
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
	
	static private MIDlet midlet;
	private Image logoImage2;
	public void startThread() {
		new Thread(this).start();
	}
	
	private int blockSize;
	private long bufferLimit;
	
	private static long keyOffset;
	private static String[] encodedStrings;
	private static long expectedHash9 = -1757983097;
	private static long expectedHash13 = -1634563036;
	private static long expectedHash19 = -500986963;
	
	/**
	 * Returns true when the hash, less keyOffset, does not match the stored value. True therefore
	 * means a mismatch.
	 */
	public static boolean checkChecksum9() {
		return (expectedHash9 != hashString(encodedStrings[9]) - keyOffset);
	}

	public static boolean checkChecksum13() {
		return (expectedHash13 != hashString(encodedStrings[13]) - keyOffset);
	}
	
	public static boolean checkChecksum19() {
		return (expectedHash19 != hashString(encodedStrings[19]) - keyOffset);
	}
	
	private final byte[] rc4State = new byte[256];
	
	private static int licenseLevel;
}
