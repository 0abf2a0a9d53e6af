/*
 * Starts at the language choice without confirming English, toggles Chinese with the arrow keys,
 * confirms it with FIRE, and checks that the main menu and the calorie menu then draw Chinese
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void rightTogglesChineseAndFireOpensTheMenuInIt() {
        Phone.start();
        Phone.press(Phone.RIGHT);
        assertTrue(LanguageFlags.chineseLanguage);
        Phone.press(Phone.RIGHT);
        assertFalse(LanguageFlags.chineseLanguage);
        // LEFT toggles the language just as RIGHT does.
        Phone.press(Phone.LEFT);
        assertTrue(LanguageFlags.chineseLanguage);
        Phone.Screen screen = Phone.watch();
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.menu().state);
        screen.await("Ver 1.0.0");
        // The title's first step of its slide in from above.
        assertTrue(screen.shows("<20,-28>"));
        Phone.openEntry(1);
        // The calorie screen, its first entry and the quit label all read from the Chinese texts.
        screen.await("\u5361\u8def\u91cc\u8ba1\u7b97");
        assertEquals("\u65e5\u5e38\u6d88\u8017", Phone.calc().menuItems[0]);
        assertEquals("\u9000\u51fa", Phone.canvas().quitLabel);
    }
}
