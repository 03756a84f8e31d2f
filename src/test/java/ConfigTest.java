/*
 * Checks that settings survive a restart: the first initScreen writes a 14-byte Secret2.cfg with
 * hp 3 and bonus 90, and a bonus of 50 written by saveConfig is read back by the next initScreen
 * with hp unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ConfigTest {
    @Before public void setUp() { Emulator.start(); }

    @Test public void settingsWrittenBySaveConfigAreReadAtTheNextStart() {
        Secrit_II app = new Secrit_II();
        app.initScreen();
        assertEquals(3, app.screen.config.hp);
        assertEquals(90, app.screen.config.bonus);
        assertEquals(14, SaveFile.readBytes("Secret2.cfg").length);

        app.screen.config.bonus = 50;
        app.screen.saveConfig();
        app.initScreen();
        assertEquals(50, app.screen.config.bonus);
        assertEquals(3, app.screen.config.hp);
    }
}
