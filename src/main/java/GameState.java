/*
 * 游戏的运行状态数据
 */
class GameState {
    /**
     * Array sizes are fixed because writeState and readState use hard-coded counts: 750, 30, 250,
     * 250, 100 and 5.
     */
    short[] tileFlags = new short[750];
    short[] slots = new short[30];
    short[] indexA = new short[250];
    short[] indexB = new short[250];
    StatBlock[][] entries;
    short mapSize;
    short cursor;
    int seed;
    int[] scores = new int[100];
    int[] loveValues = new int[5];
    int level;
    int lives;
    boolean hasSave;
    int score;
    int timer;
    int phase;
    int gold;
    int health;
    int mana;
    int speed;
    int power;
    int range;
    int rank;
    int stage;
    int turn;
    short[] inventory;
    short weight;
    Choice stats;
    boolean paused;
    short bonus;
    short penalty;

    public GameState() {
        // Every one of the 250×2 blocks is created up front, since readState and writeState touch
        // their fields without null checks.
        entries = new StatBlock[250][2];
        inventory = new short[9];
        stats = new Choice();

        for (int i1 = 0; i1 < 250; i1++) {
            entries[i1][0] = new StatBlock();
            entries[i1][1] = new StatBlock();
        }
    }

    /**
     * Writes a fixed layout of 17086 bytes starting at offset: 2998 for the arrays, 60 for fifteen
     * ints, 10 for five shorts, 2 flag bytes, 16 for stats and 14000 for entries. dst must hold
     * offset+17086 bytes; the return value is 17087.
     */
    public int writeState(byte[] dst, int offset) {
        int pos = offset;

        for (int idx = 0; idx < 100; idx++) {
            GraphicsUtil.writeIntLittleEndian(dst, pos + idx * 4, scores[idx]);
        }

        // 100 ints × 4 bytes; each block advances pos by its full size after the loop.
        pos += 400;

        for (int idx = 0; idx < 5; idx++) {
            GraphicsUtil.writeIntLittleEndian(dst, pos + idx * 4, loveValues[idx]);
        }

        pos += 20;

        for (int idx = 0; idx < 750; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, tileFlags[idx]);
        }

        pos += 1500;

        for (int idx = 0; idx < 250; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, indexA[idx]);
        }

        pos += 500;

        for (int idx = 0; idx < 250; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, indexB[idx]);
        }

        pos += 500;

        for (int idx = 0; idx < 30; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, slots[idx]);
        }

        pos += 60;

        for (int idx = 0; idx < 9; idx++) {
            GraphicsUtil.writeShort(dst, pos + idx * 2, inventory[idx]);
        }

        pos += 18;
        // Scalars follow in a fixed order that readState repeats; reordering either side shifts
        // every later field.
        GraphicsUtil.writeIntLittleEndian(dst, pos, seed);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, level);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, lives);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, score);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, timer);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, phase);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, gold);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, health);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, mana);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, speed);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, power);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, range);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, rank);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, stage);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, turn);
        pos += 4;
        GraphicsUtil.writeShort(dst, pos, mapSize);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, cursor);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, weight);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, bonus);
        pos += 2;
        GraphicsUtil.writeShort(dst, pos, penalty);
        pos += 2;
        // Flags take one byte each, 1 or 0; readState treats only 1 as true.
        dst[pos++] = (byte) (hasSave ? 1 : 0);
        dst[pos++] = (byte) (paused ? 1 : 0);

        // stats fields go in the order penalty, current, base, minValue, and readState must match
        // it.
        GraphicsUtil.writeIntLittleEndian(dst, pos, stats.state);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, stats.selected);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, stats.option);
        pos += 4;
        GraphicsUtil.writeIntLittleEndian(dst, pos, stats.timer);
        pos += 4;

        // Each block is 7 ints, 28 bytes, so 250×2×28 = 14000 bytes.
        for (int idx = 0; idx < 250; idx++) {
            for (int slot = 0; slot < 2; slot++) {
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].base);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].current);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].maxValue);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].minValue);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].bonus);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].penalty);
                pos += 4;
                GraphicsUtil.writeIntLittleEndian(dst, pos, entries[idx][slot].total);
                pos += 4;
            }
        }

        return pos - offset + 1;
    }

    /**
     * Reads the layout written by writeState, field for field, and returns the same count, 17087;
     * src must hold offset+17086 bytes, and inventory must have at least 9 entries.
     */
    public int readState(byte[] src, int offset) {
        int pos = offset;

        for (int idx = 0; idx < 100; idx++) {
            scores[idx] = GraphicsUtil.readInt(src, pos + idx * 4);
        }

        pos += 400;

        for (int idx = 0; idx < 5; idx++) {
            loveValues[idx] = GraphicsUtil.readInt(src, pos + idx * 4);
        }

        pos += 20;

        for (int idx = 0; idx < 750; idx++) {
            tileFlags[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 1500;

        for (int idx = 0; idx < 250; idx++) {
            indexA[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 500;

        for (int idx = 0; idx < 250; idx++) {
            indexB[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 500;

        for (int idx = 0; idx < 30; idx++) {
            slots[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 60;

        for (int idx = 0; idx < 9; idx++) {
            inventory[idx] = GraphicsUtil.readShort(src, pos + idx * 2);
        }

        pos += 18;
        seed = GraphicsUtil.readInt(src, pos);
        pos += 4;
        level = GraphicsUtil.readInt(src, pos);
        pos += 4;
        lives = GraphicsUtil.readInt(src, pos);
        pos += 4;
        score = GraphicsUtil.readInt(src, pos);
        pos += 4;
        timer = GraphicsUtil.readInt(src, pos);
        pos += 4;
        phase = GraphicsUtil.readInt(src, pos);
        pos += 4;
        gold = GraphicsUtil.readInt(src, pos);
        pos += 4;
        health = GraphicsUtil.readInt(src, pos);
        pos += 4;
        mana = GraphicsUtil.readInt(src, pos);
        pos += 4;
        speed = GraphicsUtil.readInt(src, pos);
        pos += 4;
        power = GraphicsUtil.readInt(src, pos);
        pos += 4;
        range = GraphicsUtil.readInt(src, pos);
        pos += 4;
        rank = GraphicsUtil.readInt(src, pos);
        pos += 4;
        stage = GraphicsUtil.readInt(src, pos);
        pos += 4;
        turn = GraphicsUtil.readInt(src, pos);
        pos += 4;
        mapSize = GraphicsUtil.readShort(src, pos);
        pos += 2;
        cursor = GraphicsUtil.readShort(src, pos);
        pos += 2;
        weight = GraphicsUtil.readShort(src, pos);
        pos += 2;
        bonus = GraphicsUtil.readShort(src, pos);
        pos += 2;
        penalty = GraphicsUtil.readShort(src, pos);
        pos += 2;
        // Any byte other than 1 reads as false.
        hasSave = src[pos++] == 1;
        paused = src[pos++] == 1;
        stats.state = GraphicsUtil.readInt(src, pos);
        pos += 4;
        stats.selected = GraphicsUtil.readInt(src, pos);
        pos += 4;
        stats.option = GraphicsUtil.readInt(src, pos);
        pos += 4;
        stats.timer = GraphicsUtil.readInt(src, pos);
        pos += 4;

        for (int idx = 0; idx < 250; idx++) {
            for (int slot = 0; slot < 2; slot++) {
                entries[idx][slot].base = GraphicsUtil.readInt(src, pos);
                pos += 4;
                entries[idx][slot].current = GraphicsUtil.readInt(src, pos);
                pos += 4;
                entries[idx][slot].maxValue = GraphicsUtil.readInt(src, pos);
                pos += 4;
                entries[idx][slot].minValue = GraphicsUtil.readInt(src, pos);
                pos += 4;
                entries[idx][slot].bonus = GraphicsUtil.readInt(src, pos);
                pos += 4;
                entries[idx][slot].penalty = GraphicsUtil.readInt(src, pos);
                pos += 4;
                entries[idx][slot].total = GraphicsUtil.readInt(src, pos);
                pos += 4;
            }
        }

        return pos - offset + 1;
    }
}
