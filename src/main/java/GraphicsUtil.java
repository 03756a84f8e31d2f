/*
 * Static helpers shared by the rest of the game. They hold the current Graphics target, the screen
 * size and the text-mode state in static fields. They wrap MIDP drawing and image loading, and
 * they supply table-based integer trigonometry, little-endian byte access and a clock-mixed random
 * generator. Every drawing and color call goes through `graphics`, so that field must be assigned
 * before any of them runs. Colors are kept as RGB565 and expanded to 8-bit channels when applied.
 * The sprite helpers turn a flip code and an angle into a transform and clip the source rectangle
 * before calling drawRegion.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GraphicsUtil
{
	public static GameCanvas game;
	/**
	 * Drawing target for every helper here; it starts null, so it must be set before any draw or
	 * color call.
	 */
	public static Graphics graphics = null;
	public static Font font = null;

	/**
	 * fadeScreen covers the rectangle from 0,0 to these bounds.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;

	public static int auxCounter;
	public static int auxIndex;

	public static Graphics bufferGraphics;
	public static boolean active = false;
	/**
	 * Single-bit masks, from the highest bit of a byte (index 0) to the lowest (index 7).
	 */
	public static short[] bitMasks = new short[] { 128, 64, 32, 16, 8, 4, 2, 1 };
	/**
	 * Per-character pixel widths, indexed by charSetOffset plus the character code minus 32;
	 * setMode chooses offset 0 or 96 to pick one of two width sets.
	 */
	public static byte[] charWidths = new byte[] { 4, 5, 3, 7, 6, 8, 7, 3, 4, 4, 5, 5, 3, 5, 3, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 3, 7, 6, 7, 6, 8, 8, 7, 8, 8, 7, 7, 8, 8, 3, 5, 7, 6, 8, 8, 8, 8, 8, 8, 8, 7, 8, 8, 8, 8, 8, 8, 4, 8, 4, 5, 6, 3, 7, 7, 7, 7, 7, 4, 7, 7, 3, 3, 6, 3, 8, 7, 7, 7, 7, 4, 7, 4, 7, 7, 8, 6, 7, 6, 4, 3, 4, 8, 6, 4, 4, 4, 6, 6, 8, 8, 4, 5, 5, 6, 6, 4, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 8, 6, 8, 6, 8, 8, 8, 8, 8, 8, 7, 8, 8, 3, 6, 8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 6, 8, 6, 6, 6, 4, 7, 7, 7, 7, 7, 3, 7, 7, 3, 3, 6, 3, 8, 7, 7, 7, 7, 5, 7, 3, 7, 6, 8, 7, 7, 7, 6, 6, 6, 8, 6 } ;
	/**
	 * RGB565 values picked by index in setPresetColor. Negative entries are shorts with the top
	 * bit set, and setColorRgb565 still unpacks them correctly because it masks each field.
	 */
	public static short[] presetColors = new short[] { 0, -2048, 2016, 31, -313, -1056, 2047, -1, -31728 };
	public static byte[][] buffers = new byte[2][];
	
	public static int mode;
	public static int color;
	public static int modeFactor;
	public static int charSetOffset;
	public static int lineHeight;
	public static int lineHeightAlt;
	public static int rowHeight;
	/**
	 * Counters stepped by drawTextAdvance on each call: the position within the current line, the
	 * current line, and the number of lines.
	 */
	public static int textPos;
	public static int textLine;
	public static int textCount;
	public static int menuCommandIndex;
	public static String[] strings = new String[16];
	public static int scriptIndex = 0;
	
	// sine of 0..90 degrees, scaled by 1000
	public static int[] sinTable = new int[] { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993, 995, 996, 998, 999, 999, 1000, 1000 };
	// tangent of 0..89 degrees, scaled by 1000
	public static int[] angleTable = new int[] { 0, 17, 35, 52, 70, 87, 105, 123, 141, 158, 176, 194, 213, 231, 249, 268, 287, 306, 325, 344, 364, 384, 404, 424, 445, 466, 488, 510, 532, 554, 577, 601, 625, 649, 675, 700, 727, 754, 781, 810, 839, 869, 900, 933, 966, 1000, 1036, 1072, 1111, 1150, 1192, 1235, 1280, 1327, 1376, 1428, 1483, 1540, 1600, 1664, 1732, 1804, 1881, 1963, 2050, 2145, 2246, 2356, 2475, 2605, 2747, 2904, 3078, 3271, 3487, 3732, 4011, 4331, 4705, 5145, 5671, 6314, 7115, 8144, 9514, 11430, 14301, 19081, 28636, 57289 };


	/**
	 * Generator state for nextRandom; each call overwrites it and mixes in the clock.
	 */
	public static int randomSeed = 305419896;

	/**
	 * Keeps the top 5, 6 and 5 bits of r, g and b. For example, 255,128,0 gives 31<<11 | 32<<5 | 0
	 * = 64512. Inputs above 255 spill into the neighbouring field.
	 */
	public static int packRgb565(int r, int g, int b)
	{
		return r >> 3 << 11 | g >> 2 << 5 | b >> 3;
	}
	
	/**
	 * Reads all of /res/<name> in 1 KB chunks into one array. If anything throws before the array
	 * is built, it prints the trace and returns null; a missing resource ends up here too.
	 */
	public static byte[] readResource(String resourceName)
	{
		byte[] array = null;

		try
		{
			InputStream inputStream = GraphicsUtil.class.getResourceAsStream(new StringBuffer().append("/res/").append(resourceName).toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int len;
			// read returns -1 at end of stream; a return of 0 also ends the loop.
			while ((len = inputStream.read(chunk)) > 0)
			{
				out.write(chunk, 0, len);
			}
			inputStream.close();
			array = out.toByteArray();
			System.out.println(new StringBuffer().append("len ===================").append(array.length).toString());
		 	inputStream = null;

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return array;
	}
	
	public static int max(int a, int b)
	{
		return (a > b) ? a : b;
	}
	
	public static int min(int value1, int value2)
	{
	    return ((value1 > value2) ? value2 : value1);
	}

	// octagonal approximation of the distance between two points
	public static int approxDistance(int x1, int y1, int x2, int y2)
	{
	 	// With shorter = min(dx,dy), the result is dx + dy - shorter*(1/2 + 1/4 - 1/8) in integer
	 	// steps. For example, dx = dy = 100 gives 200 - 50 - 25 + 12 = 137, against a true 141.
	 	int dy = abs(y2 - y1);
		int dx = abs(x2 - x1);
		int shorter = (dy > dx) ? dx : dy;
		return dy + dx - shorter / 2 - shorter / 4 + shorter / 8;
	}
	
	/**
	 * Inverse tangent by table scan. It returns the degree i whose band [angleTable[i],
	 * angleTable[i+1]) holds the ratio ×1000, so 1000 gives 45. A negative ratio, or one at or
	 * above angleTable[89], gives 90.
	 */
	public static int angleFromRatio(int index)
	{
		for (int i = 0; i < 89; i++)
		{
			if (index >= angleTable[i] && index < angleTable[i + 1])
			{
				return i;
			}
		}

		return 90;
	}

	/**
	 * Degrees from point 1 to point 2, with 0 pointing right and angles growing counterclockwise
	 * as seen on screen, where y grows downward. For example, (0,0) to (10,-10) takes the first
	 * branch with ratio 1000 and returns 45; (-10,-10) gives 180 - 45 = 135. Identical points
	 * return 270. A very shallow downward slope such as dx 100, dy 1 gives 360 rather than 0.
	 */
	public static int angleBetween(int x1, int y1, int x2, int y2)
	{
		int angle = 0;
		int yDiff = y2 - y1;
		int xDiff = x2 - x1;

		if (xDiff > 0)
		{
			if (yDiff < 0)
			{
				angle = angleFromRatio(-1000 * yDiff / xDiff);
			}
			else if (yDiff > 0)
			{
				angle = 360 - angleFromRatio(1000 * yDiff / xDiff);
			}
			else if (yDiff == 0)
			{
				angle = 0;
			}
		}
		else if (xDiff == 0)
		{
			angle = (yDiff < 0) ? 90 : 270;
		}
		else
		{
			if (yDiff < 0)
			{
				angle = 180 - angleFromRatio(1000 * yDiff / xDiff);
			}
			else if (yDiff > 0)
			{
				angle = 180 + angleFromRatio(-1000 * yDiff / xDiff);
			}
			else if (yDiff == 0)
			{
				angle = 180;
			}
		}

		return (short)angle;
	}

	/**
	 * Splits 0..359 into eight 45° sectors shifted by 23°. Angle 0 gives 383 % 360 / 45 = 0, angle
	 * 22 gives 1, and angle 337 wraps to 0, so sector 0 covers 337..21.
	 */
	public static int directionIndex(int angle)
	{
		return (angle + 383) % 360 / 45;
	}

	/**
	 * Returns 0, 2, 4 or 6 for 90° quarters centred on 0, 90, 180 and 270. For example, 44 gives
	 * 449 % 360 / 90 * 2 = 0, and 45 gives 2.
	 */
	public static int cardinalIndex(int angle)
	{
		return (angle + 405) % 360 / 90 * 2;
	}

	public static int oppositeAngle(int angle)
	{
		return (180 + angle) % 360;
	}

	/**
	 * Rounds len × cos(angle) using cos θ = sin(90 - θ), with the angle folded into 0..90 and the
	 * sign set per quadrant. For example, angle 60 and len 10 read sinTable[30] = 500, and (5000 +
	 * 500) / 1000 = 5. Angles below -360 normalise to a negative value and index outside sinTable.
	 */
	public static int cosScaled(int angle, int len)
	{
		int normalized = 360 + angle;
		normalized %= 360;

		int result;

		if (normalized <= 90)
		{
			result = len * sinTable[90 - normalized] + 500;
			result /= 1000;
		}
		else if (normalized > 90 && normalized <= 180)
		{
			result = len * sinTable[90 - (180 - normalized)] + 500;
			result /= 1000;
			result *= -1;
		}
		else if (normalized > 180 && normalized <= 270)
		{
			result = len * sinTable[90 - (normalized - 180)] + 500;
			result /= 1000;
			result *= -1;
		}
		else
		{
			result = len * sinTable[90 - (360 - normalized)] + 500;
			result /= 1000;
		}

		return result;
	}

	/**
	 * Returns minus the rounded len × sin(angle), so 0..180 give negative values to match screen y
	 * that grows downward. For example, angle 30 and len 10 give (5000 + 500) / 1000 = 5, returned
	 * as -5. Paired with cosScaled, it steps a point along a direction measured by angleBetween.
	 * As in cosScaled, angles below -360 index outside the table.
	 */
	public static int sinScaled(int angle, int len)
	{
		int normalized = (angle + 360) % 360;
		int val;

		if (normalized <= 90)
		{
			val = len * sinTable[normalized] + 500;
			val /= 1000;
			val *= -1;
		}
		else
		{
			if (normalized > 90 && normalized <= 180)
			{
				val = len * sinTable[180 - normalized] + 500;
				val /= 1000;
				val *= -1;
			}
		    else
			{
				if (normalized > 180 && normalized <= 270)
				{
					val = len * sinTable[normalized - 180] + 500;
					val /= 1000;
				}
				else
				{
					val = len * sinTable[360 - normalized] + 500;
					val /= 1000;
				}

			}
		}

		return val;
	}
	
	

	/**
	 * nextRandom(100) is normally 0..99, so the result is true with roughly percent-in-100 odds,
	 * and any percent of 100 or more always returns true.
	 */
	public static boolean chance(int percent)
	{
		if (nextRandom(100) < percent) {
			return true;
		}
		return false;
	}

	/**
	 * The fill helpers write only the first count slots; a count above arr.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void fillInts(int[] arr, int value, int count)
	{
		for (int i = 0; i < count; i++)
		{
		    arr[i] = value;
		}
	}

	public static void fillShorts(short[] arr, int value, int count)
	{
		for (int i = 0; i < count; i++)
		{
		    arr[i] = (short)value;
		}
	}

	public static void fillBytes(byte[] arr, int value, int count)
	{
		for (int i = 0; i < count; i++)
		{
		    arr[i] = (byte)value;
		}
	}

	/**
	 * Any nonzero value stores true.
	 */
	public static void fillBooleans(boolean[] arr, int value, int count)
	{
		for (int i = 0; i < count; i++)
		{
		    arr[i] = value != 0;
		}
	}

	public static void fillStrings(String[] arr, String value, int count)
	{
		for (int i = 0; i < count; i++)
		{
		    arr[i] = value;
		}
	}

	/**
	 * Little-endian: arr[index] is the lowest byte. For example, bytes 1,2,0,0 give 513.
	 */
	public static int readInt(byte[] arr, int index)
	{
		return ((arr[(index + 3)] & 0xFF) << 24) | ((arr[(index + 2)] & 0xFF) << 16) | ((arr[(index + 1)] & 0xFF) << 8) | (arr[index] & 0xFF);
	}
	
	/**
	 * Two bytes, little-endian, sign-extended by the cast: bytes 0xFF,0xFF give -1 here, while
	 * readUnsignedShort gives 65535.
	 */
	public static short readShort(byte[] arr, int index)
	{
		return (short)(((arr[(index + 1)] & 0xFF) << 8) | (arr[index] & 0xFF));
	}

	public static int readUnsignedShort(byte[] arr, int index)
	{
		return ((arr[(index + 1)] & 0xFF) << 8) | (arr[index] & 0xFF);
	}
	
	/**
	 * Inverse of readShort: the low byte goes at index and the high byte at index+1.
	 */
	public static void writeShort(byte[] arr, int index, short value)
	{
		arr[(index + 1)] = (byte)((value & 0xFF00) >> 8);
		arr[index] = (byte)(value & 0xFF);
	}

	/**
	 * Byte order matches readInt, so a value written here reads back unchanged.
	 */
	public static void writeIntLittleEndian(byte[] arr, int index, int value)
	{
		arr[(index + 3)] = (byte)((value & 0xFF000000) >> 24);
		arr[(index + 2)] = (byte)((value & 0xFF0000) >> 16);
		arr[(index + 1)] = (byte)((value & 0xFF00) >> 8);
		arr[index] = (byte)(value & 0xFF);
	}

	/**
	 * Writes the high byte first, the reverse of readInt's order.
	 */
	public static void writeIntBigEndian(byte[] arr, int index, int value)
	{
		arr[index] = (byte)((value & 0xFF000000) >> 24);
		arr[(index + 1)] = (byte)((value & 0xFF0000) >> 16);
		arr[(index + 2)] = (byte)((value & 0xFF00) >> 8);
		arr[(index + 3)] = (byte)(value & 0xFF);
	}
	

	/**
	 * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
	 */
	public static int abs(int value)
	{
		return value < 0 ? -value : value;
	}

	/**
	 * Inclusive at both ends: randomRange(3,5) draws nextRandom(3), which is 0..2, giving 3..5. If
	 * floor is at least ceil, it returns floor without advancing the seed.
	 */
	public static int randomRange(int floor, int ceil)
	{
		if (floor >= ceil)
		{
		    return floor;
		}
		return floor + nextRandom(ceil - floor + 1);
	}
	
	/**
	 * Multiplies the seed by 63641, adds the millisecond clock, flips the sign if negative, then
	 * takes the result mod ceil. A ceil of 0 throws ArithmeticException. Because of the clock,
	 * sequences differ between runs.
	 */
	public static int nextRandom(int ceil)
	{
		randomSeed = randomSeed * 63641 + (int)System.currentTimeMillis();

		if (randomSeed < 0)
		{
			randomSeed *= -1;
		}

		return randomSeed % ceil;
	}
	
	/**
	 * Drops the last four characters of name and loads img_240/<base>/<i>.png into each slot i of
	 * arr. For example, "hero.png" with three slots loads hero/0.png to hero/2.png. A frame that
	 * fails to load becomes null, and a name shorter than four characters throws.
	 */
	public static void loadImages(String name, Image[] arr)
	{
		String baseName = name.substring(0, name.length() - 4);
		String dir = new StringBuffer().append("img_").append(240).append("/").append(baseName).toString();
		
		for (int i = 0; i < arr.length; i++)
		{
			String path = new StringBuffer().append(dir).append("/").append(i).append(".png").toString();
			arr[i] = loadImage(path);
		}
	
	}
	
	/**
	 * Same path scheme as loadImages, but for one frame index.
	 */
	public static Image loadFrame(String baseName, int imageIndex)
	{
		String trimmedName = baseName.substring(0, baseName.length() - 4);
		String dir = new StringBuffer().append("img_").append(240).append("/").append(trimmedName).toString();
	
		String path = new StringBuffer().append(dir).append("/").append(imageIndex).append(".png").toString();
		return loadImage(path);
	}

	/**
	 * Zeroes mode and the recorded color and reapplies mode 0's metrics; it does not change the
	 * color already set on graphics.
	 */
	public static void reset()
	{
		mode = 0;
		color = 0;
		setMode(0);
	}
	
	/**
	 * Applies the exact color to graphics and records it in color as RGB565, which loses the low
	 * bits.
	 */
	public static void setColor(int r, int g, int b)
	{
		graphics.setColor(r, g, b);
		color = packRgb565(r, g, b);
	}
	
	/**
	 * colorIndex must lie within presetColors.
	 */
	public static void setPresetColor(int colorIndex)
	{
		color = presetColors[colorIndex];
		setColorRgb565(color);
	}
	
	/**
	 * Mode 0 uses width offset 0 and 11-pixel lines with 22-pixel rows. Any other mode uses offset
	 * 96 and 12-pixel lines with 24-pixel rows.
	 */
	public static void setMode(int newMode)
	{
		mode = newMode;
	
		if (newMode == 0)
		{
			modeFactor = 51700;
			charSetOffset = 0;
			lineHeight = 11;
			lineHeightAlt = 11;
			rowHeight = 22;
		}
		else
		{
			modeFactor = 56400;
			charSetOffset = 96;
			lineHeight = 12;
			lineHeightAlt = 12;
			rowHeight = 24;
		}
	}


	/**
	 * Twelve pixels per character in either mode; drawTextAdvance aligns with this rather than
	 * with measureText.
	 */
	public static int fixedStringWidth(String str)
	{
		return str.length() * 12;
	}

	// double-byte characters count 11, "$$" counts 6, other "$x" pairs are skipped
	public static int measureText(String str, int limit)
	{
		byte[] arr = null;
		int width = 0;
		int len = 0;

		try
		{
			// getBytes uses the platform default encoding, and a byte with its top bit set is
			// taken as the first of a two-byte character.
			arr = str.getBytes();
 		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// limit counts bytes, not characters; zero, a negative value, or a value past the end
		// measures the whole string.
		if ((limit <= 0) || (limit > arr.length))
		{
			limit = arr.length;
		}
		
        
		while (len < limit)
		{

			if ((toUnsigned(arr[len]) & 0x80) != 0)
			{
				width += 11;
				len += 2;
				continue;
			}

			if (toUnsigned(arr[len]) == ' ')
			{
				width += 4;
			}
			else
			{
				if (toUnsigned(arr[len]) == '$')
				{
					if (len + 1 < arr.length && toUnsigned(arr[(len + 1)]) == '$')
					{
						width += 6;
					}
					// Skipping two bytes can move past limit, which simply ends the loop.
					len += 2;
					continue;
				}
				// Bytes below space add nothing. For example, 'a' (97) reads charWidths[65] in
				// mode 0 and charWidths[161] in mode 1.
				if (arr[len] > 32)
				{
					width += charWidths[(charSetOffset + toUnsigned(arr[len]) - 32)];
				}
			}

			len++;
		}
		return width;
	}

	public static int textLength(String str )
	{
		return str.length();
	}


	public static void drawText(String str, int x, int y, int flags)
	{
		// Maps 1, 2 and 4 to the MIDP anchors TOP|LEFT, TOP|HCENTER and TOP|RIGHT.
		// Any other value is passed through as an anchor.
		if (flags == 1)
		{
			flags = Graphics.TOP | Graphics.LEFT;
		}
		else
		{
			if (flags == 2)
			{
				flags = Graphics.TOP | Graphics.HCENTER;
			}
			else if (flags == 4)
			{
				flags = Graphics.TOP | Graphics.RIGHT;
			}
		}
		
		graphics.drawString(str, x, y, flags);
	}

	/**
	 * Loads only the slots whose mask byte is 1 and leaves the rest as they were, then clears the
	 * first 108 mask bytes. mask therefore needs at least 108 entries and at least image.length
	 * entries.
	 */
	public static void loadImagesMasked(String str, Image[] image, byte[] mask)
	{
		String baseName = str.substring(0, str.length() - 4);
		String dir = new StringBuffer().append("img_").append(240).append("/").append(baseName).toString();

		for (int i = 0; i < image.length; i++)
		{
			if (mask[i] == 1)
			{
				String path = new StringBuffer().append(dir).append("/").append(i).append(".png").toString();
				image[i] = loadImage(path);
			}
		}

		fillBytes(mask, 0, 108);
	}


	/**
	 * Nulls every slot so the images can be collected; the array itself is kept.
	 */
	public static void releaseImages(Image[] image)
	{
		int len = image.length;

		for (int i = 0; i < len; i++)
		{
			if (image[i] != null)
			{
				image[i] = null;
			}
		}
	}

	/**
	 * The arrays act as out-parameters, so each must be non-null.
	 */
	public static void readTime(int[] hours, int[] minutes, int[] seconds)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		// HOUR is 0..11, in 12-hour form. Each result goes in element 0 of its array.
		hours[0] = calendar.get(Calendar.HOUR);
		minutes[0] = calendar.get(Calendar.MINUTE);
		seconds[0] = calendar.get(Calendar.SECOND);
	}

	/**
	 * xDirection and yDirection are offsets to the end point. The color goes straight to graphics
	 * without updating color.
	 */
	public static void drawLineWithColor(int x, int y, int xDirection, int yDirection, int r, int g, int b)
	{
		graphics.setColor(r, g, b);
		graphics.drawLine(x, y, x + xDirection, y + yDirection);
	}
	
	// fan of triangles around the first point; stops at the first point far off screen
	public static void fillPolygon(int[] xs, int[] ys, int count, int r, int g, int b)
	{
		graphics.setColor(r, g, b);
		
		// Triangle i joins point 0 with points i and i+1, so count points give count-2 triangles
		// and fewer than 3 draw nothing.
		for (int i = 1; i < count-1; i++)
		{
			// Only the middle vertex i is tested, against x -70..300 and y -20..399; point 0 and
			// point i+1 are never checked here.
			if (xs[i] < -70 || xs[i] > 300 || ys[i] < -20 || ys[i] >= 400)
			{
				return;
			}
			
			
			graphics.fillTriangle(xs[0], ys[0], xs[i], ys[i], xs[(i + 1)], ys[(i + 1)]);
		}
	}

	

	/**
	 * Trims the source rectangle to the image before drawRegion, which throws
	 * IllegalArgumentException for a region outside the image. For example, x = -5 and w = 20 on a
	 * 10-wide image become x = 0, w = 15, then w = 10. An empty result draws nothing. The
	 * destination point does not move when the left or top is trimmed.
	 */
	public static void drawImageRegionClipped(Image image, int x, int y, int w, int h, int transform, int pointX, int pointY, int anchor)
	{

		if (x < 0)
		{
			w += x;
			x = 0;
		}

		if (y < 0)
		{
			h += y;
			y = 0;
		}

		if (x + w > image.getWidth())
		{
			w -= (x + w) - image.getWidth();
		}
		if (y + h > image.getHeight())
		{
			h -= (y + h) - image.getHeight();
		}

		if (w <= 0 || h <= 0)
		{
			return;
		}

		graphics.drawRegion(image, x, y, w, h, transform, pointX, pointY, anchor);
	}

	/**
	 * Maps a byte to 0..255; for example, -1 becomes 255.
	 */
	public static short toUnsigned(byte value)
	{
		return (value >= 0) ? (short)value : (short)(value + 256);
	}

	/**
	 * Draws the whole string, then steps the shared typewriter counters only when
	 * GameCanvas.popupId and dialogId are both 0. A null or empty string returns before drawing or
	 * counting.
	 */
	public static void drawTextAdvance(String s, int x, int y, int align)
	{
		if (s == null)
		{
		    return;
		}

		int w = 0;
		int len = s.length();

		if (len <= 0)
		{
		    return;
		}
		
		
		// Align 1 draws from x, align 2 centres the text on x, and any other value ends it at x.
		// Width is measured at 12 pixels per character.
		if (align != 1)
		{
			w = fixedStringWidth(s);

			if (align == 2)
			{
				x -= (w >> 1);
			}
			else
			{
				x -= w;
			}
		}

		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);

		if ((GameCanvas.popupId == 0  && GameCanvas.dialogId == 0))
		{
			textPos++;
			// textPos stays at the string length once it reaches it. It moves to the next line
			// only if one remains and the current line is not 1, 3, 5 or 7, so those lines wait at
			// their end. For example, with textCount 4, textLine 0 and length 3, the third call
			// resets textPos to 0 and sets textLine to 1.
			if (textPos >= len)
			{
				textPos = len;
				if (textLine < textCount - 1 && textLine != 1 && textLine != 3 && textLine != 5 && textLine != 7)
				{
					textPos = 0;
					textLine++;
				}
			}
		}
	}
	
	/**
	 * Prepends /res/; if the image is missing or cannot be decoded, it prints the trace and
	 * returns null.
	 */
	public static Image loadImage(String path)
	{
		Image img = null;
		
		try
		{
			img = Image.createImage( new StringBuffer().append("/res/").append(path).toString() );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		} 
		
		return img;
		
	}

	/**
	 * Decodes length bytes starting at offset. Like the other create helpers, a failure prints the
	 * trace and yields null, so callers must check the result.
	 */
	public static Image createImageFromBytes(byte[] imageData, int offset, int length)
	{
		Image image = null;

		try
		{
			image = Image.createImage(imageData, offset, length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return image;
	}


	/**
	 * Returns a mutable blank image, or null when creation fails, for example for sizes that are
	 * not positive.
	 */
	public static Image createBlankImage(int width, int height)
	{
		Image image = null;

		try
		{
			image = Image.createImage(width, height);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return image;
	}

	/**
	 * Copies the region with transform 0; a region outside source makes createImage throw, so null
	 * is returned.
	 */
	public static Image createSubImage(Image source, int srcX, int srcY, int width, int height)
	{
		Image sub = null;

		try
		{
			sub = Image.createImage(source, srcX, srcY, width, height, 0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return sub;
	}
	
	public static int imageWidth(Image img)
	{
		return img.getWidth();
	}
	
	public static int imageHeight(Image img)
	{
		return img.getHeight();
	}
	
	/**
	 * Expands each 5-6-5 field to 8 bits by a left shift, so 65535 gives 248,252,248 rather than
	 * white at 255. It does not update color.
	 */
	public static void setColorRgb565(int rgb565)
	{
		int r = (rgb565 >> 11 & 0x1F) << 3;
		int g = (rgb565 >> 5 & 0x3F) << 2;
		int b = (rgb565 & 0x1F) << 3;

		graphics.setColor(r, g, b);
	}

	/**
	 * Goes through setColor, so the recorded color is updated, unlike fillRectWithColor.
	 */
	public static void drawRectWithColor(int x, int y, int w, int h, int r, int g, int b)
	{
		setColor(r, g, b);
		graphics.drawRect(x, y, w, h);
	}
	
	public static void fillRectWithColor(int x, int y, int w, int h, int rgb565)
	{
		setColorRgb565(rgb565);
		graphics.fillRect(x, y, w, h);
	}
	
	// alpha 0 is opaque; each step above 0 lowers opacity by 8 out of 256
	public static void fillRectAlpha(int x, int y, int width, int height, int rgb565, int alpha)
	{
		Image img;
		// Same field expansion as setColorRgb565, packed as 0xRRGGBB below the alpha byte.
		int rgb888 = (rgb565 >> 11 & 0x1F) << 19 | (rgb565 >> 5 & 0x3F) << 10 | (rgb565 & 0x1F) << 3;

		if (alpha == 0)
		{
			fillRectWithColor(x, y, width, height, rgb565);
		}
		else
	    	{

			try
			{
				img = null;
				int[] pixels = new int[width * height];
				// Opacity is 256 - 8×alpha: alpha 1 gives 248 and alpha 32 gives 0. Masking with
				// 255 keeps only the low byte, so 1..32 is the range that fades evenly.
				int opacity = 256 - alpha * 8;
			
				for (int i = 0; i < pixels.length; i++)
				{
					pixels[i] = (opacity & 255) << 24 | (rgb888);
				}
				
				// processAlpha true makes the top byte of each pixel apply. A width×height buffer
				// is built for every call and the image is used once.
				img = Image.createRGBImage(pixels, width, height, true);
				pixels = null;
				drawImageRaw(img, x, y);
				
			} catch (Exception ex)
			{
			    ex.printStackTrace();
			}
			
		}


	}

	/**
	 * Overlay in black (RGB565 0).
	 */
	public static void fillRectAlphaSimple(int x, int y, int width, int height, int alpha)
	{
		fillRectAlpha(x, y, width, height, 0, alpha);
	}

	/**
	 * White overlay across the whole screen with alpha 32 - level. Level 32 gives alpha 0, a solid
	 * white fill; level 0 gives a fully transparent one; level 16 gives opacity 128.
	 */
	public static void fadeScreen(int level)
	{
		fillRectAlpha(0, 0, screenWidth, screenHeight, 65535, 32 - level);
	}

	public static void drawImage(Image img, int x, int y)
	{
		drawImageRaw(img, x, y);
	}
	
	/**
	 * Draws the full image with no transform, top-left at x,y.
	 */
	public static void drawWholeImage(Image img, int x, int y, int flags)
	{
		drawSprite(x, y, img, 0, 0, img.getWidth(), img.getHeight(), 0, 0, flags, 0);
	}
	
	/**
	 * x,y is the destination; srcX,srcY is the top-left of the source region.
	 */
	public static void drawImageRegion(Image img, int x, int y, int srcX, int srcY, int w, int h)
	{
		drawImageRegionClipped(img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImageRaw(Image img, int x, int y)
	{
		graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}
	

	public static void drawImageRegionAt(int x, int y, Image img, int srcx, int srcy, int w, int h)
	{
		drawImageRegionClipped(img, srcx, srcy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImageTransform(int x, int y, Image img, int flip, int angle, int alpha, int color)
	{
		drawSpriteTransform(x, y, img, 0, 0, imageWidth(img), imageHeight(img), flip, angle, alpha, color);
	}

	

	public static void drawImageSource(int x, int y, Image img, int flip, int angle, int alpha, int color)
	{
		drawSprite(x, y, img, 0, 0, img.getWidth(), img.getHeight(), flip, angle, alpha, color);
	}


	public static void drawImageRegionScaled(int x, int y, Image img, int srcx, int srcy, int w, int h, int factor)
	{
		drawSprite(x, y, img, srcx, srcy, w, h, 0, 0, factor , 0);
	}

	

	/**
	 * Maps flip (1, 2, 3, anything else) and angle (256, 512, 768, anything else) to a MIDP Sprite
	 * transform code, then draws the clipped region top-left at x,y. For example, flip 1 alone
	 * gives 2, TRANS_MIRROR; flip 0 with angle 256 gives 5, TRANS_ROT90. Any other angle value
	 * counts as no rotation.
	 */
	public static void drawSprite(int x, int y, Image img, int srcx, int srcy, int w, int h, int flip, int angle, int alpha, int color)
	{
		int transformFlags = 0;
		int blendAlpha = 0;

		if (flip == 1)
		{
			transformFlags = 2;

			if (angle == 256)
			{
				transformFlags = 7;
			}
			else if (angle == 512)
			{
				transformFlags = 1;
			}
			else if (angle == 768)
			{
				transformFlags = 4;
			}
		}
		else if (flip == 2)
		{
			transformFlags = 1;

			if (angle == 256)
			{
				transformFlags = 4;
			}
			else if (angle == 512)
			{
				transformFlags = 2;
			}
			else if (angle == 768)
			{
				transformFlags = 7;
			}
		}
		else if (flip == 3)
		{
			transformFlags = 3;

			if (angle == 256)
			{
				transformFlags = 6;
			}
			else if (angle == 512)
			{
				transformFlags = 0;
			}
			else if (angle == 768)
			{
				transformFlags = 5;
			}
		}
		else
		{
			transformFlags = 0;

			if (angle == 256)
			{
				transformFlags = 5;
			}
			else if (angle == 512)
			{
				transformFlags = 3;
			}
			else if (angle == 768)
			{
				transformFlags = 6;
			}
		}

		blendAlpha = alpha * 8;

		if (blendAlpha >= 256)
		{
			blendAlpha = 255;
		}

		drawImageRegionClipped(img, srcx, srcy, w, h, transformFlags, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Same flip and angle mapping and the same clipping as drawSprite.
	 */
	public static void drawSpriteTransform(int x, int y, Image img, int srcx, int srcy, int w, int h, int flip, int angle, int alpha, int color)
	{
		int transformFlags = 0;
		int blendAlpha = 0;

		if (flip == 1)
		{
			transformFlags = 2;

			if (angle == 256)
			{
				transformFlags = 7;
			}
			else if (angle == 512)
			{
				transformFlags = 1;
			}
			else if (angle == 768)
			{
				transformFlags = 4;
			}
		}
		else if (flip == 2)
		{
			transformFlags = 1;

			if (angle == 256)
			{
				transformFlags = 4;
				
			}
			else if (angle == 512)
			{
				transformFlags = 2;
				
			}
			else if (angle == 768)
			{
				transformFlags = 7;
				
			}
		}
		else if (flip == 3)
		{
			transformFlags = 3;

			if (angle == 256)
			{
				transformFlags = 6;
				
			}
			else if (angle == 512)
			{
				transformFlags = 0;
				
			}
			else if (angle == 768)
			{
				transformFlags = 5;
				
			}
		}
		else
		{
			transformFlags = 0;

			if (angle == 256)
			{
				transformFlags = 5;
				
			}
			else if (angle == 512)
			{
				transformFlags = 3;
				
			}
			else
			{
				if (angle == 768)
				{
					transformFlags = 6;
					
				}
			}
		}

		blendAlpha = alpha * 8;

		if (blendAlpha >= 256)
		{
			blendAlpha = 255;
		}

		drawImageRegionClipped(img, srcx, srcy, w, h, transformFlags, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Same transform mapping, but it calls drawRegion without clipping. A region outside the image
	 * throws; the trace is printed and nothing is drawn.
	 */
	public static void drawRegionSprite(int x, int y, Image img, int srcx, int srcy, int w, int h, int flip, int angle, int alpha, int color)
	{
		int transformFlags = 0;
		int blendAlpha = 0;

		if (flip == 1)
		{
			transformFlags = 2;

			if (angle == 256)
			{
				transformFlags = 7;
				
			}
			else if (angle == 512)
			{
				transformFlags = 1;
				
			}
			else if (angle == 768)
			{
				transformFlags = 4;
				
			}
		}
		else if (flip == 2)
		{
			transformFlags = 1;

			if (angle == 256)
			{
				transformFlags = 4;
				
			}
			else if (angle == 512)
			{
				transformFlags = 2;
				
			}
			else if (angle == 768)
			{
				transformFlags = 7;
				
			}
		}
		else if (flip == 3)
		{
			transformFlags = 3;

			if (angle == 256)
			{
				transformFlags = 6;
				
			}
			else if (angle == 512)
			{
				transformFlags = 0;
				
			}
			else if (angle == 768)
			{
				transformFlags = 5;
				
			}
		}
		else
		{
			transformFlags = 0;

			if (angle == 256)
			{
				transformFlags = 5;
				
			}
			else if (angle == 512)
			{
				transformFlags = 3;
				
			}
			else if (angle == 768)
			{
				transformFlags = 6;
				
			}
		}

		try
		{
			graphics.drawRegion(img, srcx, srcy, w, h, transformFlags, x, y, Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
}
