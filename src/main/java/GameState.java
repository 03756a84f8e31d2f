/*
 * 游戏的运行状态数据
 */
class GameState {
    /**
     * Fixed at 750 entries because writeState and readState loop exactly 750 times and skip 1500
     * bytes for this block; changing the length means changing both methods and the 17086-byte
     * total.
     */
    short[] offsets = new short[750];
    /**
     * Saved as 30 shorts, 60 bytes, after marks and before keyCodes.
     */
    short[] flags = new short[30];
    /**
     * cellFlags and marks each hold 250 shorts, the same count as the rows of tileGrid, and each
     * takes 500 bytes in the saved layout.
     */
    short[] cellFlags = new short[250];
    short[] marks = new short[250];
    /**
     * Indexed [row][slot] with 250 rows of 2 slots. The constructor fills every cell, and the save
     * code reads and writes into these existing StatBlock objects rather than creating new ones,
     * so no cell may be null.
     */
    StatBlock[][] tileGrid;
    short eventId;
    short mapEventId;
    int scriptIndex;
    /**
     * First block of the saved layout: 100 ints, 400 bytes, starting at the given offset.
     */
    int[] itemIds = new int[100];
    int[] loveValues = new int[5];
    int playMode;
    int lives;
    boolean hasSave;
    int mapId;
    int overlayId;
    int effectId;
    int pictureLayout;
    int backgroundMode;
    int lastAction;
    int historyDepth;
    int messageCount;
    int hour;
    int minute;
    int second;
    int fadeTimer;
    /**
     * Sized to 9 in the constructor; readState stores 9 entries into it, so a shorter replacement
     * array would overflow there.
     */
    short[] keyCodes;
    short selectedItem;
    /**
     * Only state, selected, option and timer of this object are saved, as 16 bytes after the two
     * flag bytes.
     */
    Choice cursor;
    boolean dirty;
    short flashMode;
    short flashLevel;

    /**
     * Fills all 500 grid cells up front; without this the tileGrid loops in writeState and
     * readState would throw NullPointerException on the first cell they touch.
     */
    public GameState() {
        tileGrid = new StatBlock[250][2];
        keyCodes = new short[9];
        cursor = new Choice();

        for (int i1 = 0; i1 < 250; i1++) {
            tileGrid[i1][0] = new StatBlock();
            tileGrid[i1][1] = new StatBlock();
        }
    }

    /**
     * Writes a fixed layout of 17086 bytes starting at offset: 2998 for the arrays, 60 for fifteen
     * ints, 10 for five shorts, 2 flag bytes, 16 for cursor and 14000 for tileGrid. dst must hold
     * offset+17086 bytes; the return value is 17087.
     */
    public int writeState(byte[] dst, int offset) {
        int pos = offset;

        // Each element goes to pos + idx * 4 while pos stays put, so pos is moved past the whole
        // block only after the loop; index 99 lands at offset+396 through offset+399.
        for (int idx = 0; idx < 100; idx++) {
            GraphicsUtil.writeIntLittleEndian(dst, pos + idx * 4, itemIds[idx]);
        }

        pos += 400;

        for (int idx = 0; idx < 5; idx++) {
            GraphicsUtil.writeIntLittleEndian(dst, pos + idx * 4, loveValues[idx]);
        }

        pos += 20;

        // offsets begins 420 bytes after offset (400 for itemIds plus 20 for loveValues) and uses
        // 2 bytes per short.
        for (int idx = 0; idx < 750; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, offsets[idx]);
        }

        pos += 1500;

        for (int idx = 0; idx < 250; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, cellFlags[idx]);
        }

        pos += 500;

        for (int idx = 0; idx < 250; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, marks[idx]);
        }

        pos += 500;

        for (int idx = 0; idx < 30; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, flags[idx]);
        }

        pos += 60;

        // keyCodes closes the array section, which ends 2998 bytes after offset.
        for (int idx = 0; idx < 9; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, keyCodes[idx]);
        }

        pos += 18;
        // From here each scalar moves pos by its own size. The fifteen ints and then the five
        // shorts must stay in exactly this order, because readState reads them back in the same
        // sequence with no tags or lengths to resynchronise.
        GraphicsUtil.writeIntLittleEndian(dst, pos, scriptIndex);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, playMode);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, lives);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, mapId);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, overlayId);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, effectId);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, pictureLayout);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, backgroundMode);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, lastAction);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, historyDepth);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, messageCount);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, hour);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, minute);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, second);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, fadeTimer);
        pos += 4;
        // The five shorts take 2 bytes each, 10 in all, placed after the 60 bytes of ints.
        GraphicsUtil.writeShort(dst, pos, eventId);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, mapEventId);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, selectedItem);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, flashMode);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, flashLevel);
        pos += 2;
        // Each boolean takes one byte, 1 for true and 0 for false; readState treats only the value
        // 1 as true.
        dst[pos++] = (byte) (hasSave ? 1 : 0);
        dst[pos++] = (byte) (dirty ? 1 : 0);

        // cursor fields go in the order state, selected, option, timer, and readState must match
        // it.
        GraphicsUtil.writeIntLittleEndian(dst, pos, cursor.state);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, cursor.selected);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, cursor.option);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, cursor.timer);
        pos += 4;

        // Row-major: for each row, slot 0 and then slot 1, each as seven ints in the order base,
        // current, maxValue, minValue, bonus, penalty, total. That is 28 bytes per block and 56
        // per row. For example, row 3 slot 1 starts (3 * 2 + 1) * 28 = 196 bytes into this
        // section, which itself starts 3086 bytes after offset.
        for (int idx = 0; idx < 250; idx++) {
            for (int slot = 0; slot < 2; slot++) {
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].base);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].current);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].maxValue);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].minValue);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].bonus);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].penalty);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, tileGrid[idx][slot].total);
                pos += 4;
            }
        }

        // pos - offset is the byte count, 17086, and the added 1 makes the result one larger. With
        // offset 100, pos ends at 17186 and the method returns 17087.
        return pos - offset + 1;
    }

    /**
     * Reads the layout written by writeState, field for field, and returns the same count, 17087;
     * src must hold offset+17086 bytes, and keyCodes must have at least 9 entries.
     */
    public int readState(byte[] src, int offset) {
        // Mirrors writeState step for step; any change to the order or block sizes in one method
        // must be made in the other, or every later field is read from the wrong bytes.
        int pos = offset;

        for (int idx = 0; idx < 100; idx++) {
            // readInt must decode the same byte order that writeIntLittleEndian produced, since
            // both sides use identical positions.
            itemIds[idx] = GraphicsUtil.readInt(src, pos + idx * 4);
        }

        pos += 400;

        for (int idx = 0; idx < 5; idx++) {
            loveValues[idx] = GraphicsUtil.readInt(src, pos + idx * 4);
        }

        pos += 20;

        for (int idx = 0; idx < 750; idx++) {
            offsets[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 1500;

        for (int idx = 0; idx < 250; idx++) {
            cellFlags[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 500;

        for (int idx = 0; idx < 250; idx++) {
            marks[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 500;

        for (int idx = 0; idx < 30; idx++) {
            flags[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 60;

        for (int idx = 0; idx < 9; idx++) {
            keyCodes[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 18;
        scriptIndex = GraphicsUtil.readInt(src, pos);
        pos += 4;
        playMode = GraphicsUtil.readInt(src, pos);
        pos += 4;
        lives = GraphicsUtil.readInt(src, pos);
        pos += 4;
        mapId = GraphicsUtil.readInt(src, pos);
        pos += 4;
        overlayId = GraphicsUtil.readInt(src, pos);
        pos += 4;
        effectId = GraphicsUtil.readInt(src, pos);
        pos += 4;
        pictureLayout = GraphicsUtil.readInt(src, pos);
        pos += 4;
        backgroundMode = GraphicsUtil.readInt(src, pos);
        pos += 4;
        lastAction = GraphicsUtil.readInt(src, pos);
        pos += 4;
        historyDepth = GraphicsUtil.readInt(src, pos);
        pos += 4;
        messageCount = GraphicsUtil.readInt(src, pos);
        pos += 4;
        hour = GraphicsUtil.readInt(src, pos);
        pos += 4;
        minute = GraphicsUtil.readInt(src, pos);
        pos += 4;
        second = GraphicsUtil.readInt(src, pos);
        pos += 4;
        fadeTimer = GraphicsUtil.readInt(src, pos);
        pos += 4;
        eventId = GraphicsUtil.readShort(src, pos);
        pos += 2;
        mapEventId = GraphicsUtil.readShort(src, pos);
        pos += 2;
        selectedItem = GraphicsUtil.readShort(src, pos);
        pos += 2;
        flashMode = GraphicsUtil.readShort(src, pos);
        pos += 2;
        flashLevel = GraphicsUtil.readShort(src, pos);
        pos += 2;
        // Only a byte equal to exactly 1 gives true; 0 or any other value gives false.
        hasSave = src[pos++] == 1;
        dirty = src[pos++] == 1;
        // cursor must already be non-null, as the constructor ensures; its four fields are read in
        // the order writeState stored them.
        cursor.state = GraphicsUtil.readInt(src, pos);
        pos += 4;
        cursor.selected = GraphicsUtil.readInt(src, pos);
        pos += 4;
        cursor.option = GraphicsUtil.readInt(src, pos);
        pos += 4;
        cursor.timer = GraphicsUtil.readInt(src, pos);
        pos += 4;

        for (int idx = 0; idx < 250; idx++) {
            for (int slot = 0; slot < 2; slot++) {
                // Assigns into the StatBlock objects made by the constructor. readState creates
                // none, so a grid cell set to null elsewhere would throw here.
                tileGrid[idx][slot].base = GraphicsUtil.readInt(src, pos);
                pos += 4;
                tileGrid[idx][slot].current = GraphicsUtil.readInt(src, pos);
                pos += 4;
                tileGrid[idx][slot].maxValue = GraphicsUtil.readInt(src, pos);
                pos += 4;
                tileGrid[idx][slot].minValue = GraphicsUtil.readInt(src, pos);
                pos += 4;
                tileGrid[idx][slot].bonus = GraphicsUtil.readInt(src, pos);
                pos += 4;
                tileGrid[idx][slot].penalty = GraphicsUtil.readInt(src, pos);
                pos += 4;
                tileGrid[idx][slot].total = GraphicsUtil.readInt(src, pos);
                pos += 4;
            }
        }

        // Same arithmetic as writeState: the last byte read is at offset+17085 and the result is
        // 17087.
        return pos - offset + 1;
    }
}
