/**
 * A menu or list cursor: its phase, the option picked, the row or slot within that option, and a
 * timer (also the album prompt code 90..99 or the arrow direction).
 */
class Choice {
    int state;
    int selected;
    int option;
    int timer;

    public void reset(int value) {
        state = value;
        selected = value;
        option = value;
        timer = value;
    }

    public void copyFrom(Choice other) {
        state = other.state;
        selected = other.selected;
        option = other.option;
        timer = other.timer;
    }
}
