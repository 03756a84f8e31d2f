/**
 * Holds seven int values handled as a group: setAll puts one value into all seven, and the two
 * copyFrom overloads overwrite all seven, either field for field from another StatBlock or from a
 * ChoiceSlot whose hp, lives, timer, def, id, bonus and exp go to base through total in that
 * order.
 */
class StatBlock {
    int base;
    int current;
    int maxValue;
    int minValue;
    int bonus;
    int penalty;
    int total;

    public void setAll(int value) {
        this.base = value;
        current = value;
        maxValue = value;
        minValue = value;
        bonus = value;
        penalty = value;
        total = value;
    }

    public void copyFrom(StatBlock other) {
        this.base = other.base;
        this.current = other.current;
        this.maxValue = other.maxValue;
        this.minValue = other.minValue;
        this.bonus = other.bonus;
        this.penalty = other.penalty;
        this.total = other.total;
    }

    public void copyFrom(GameCanvas.ChoiceSlot other) {
        this.base = other.hp;
        this.current = other.lives;
        this.maxValue = other.timer;
        this.minValue = other.def;
        this.bonus = other.id;
        this.penalty = other.bonus;
        this.total = other.exp;
    }
}
