/*
 * Checks the main menu's cursor limits and its help and about screens; English is confirmed once
 * for the class, and each test starts from the main menu through Phone.toMainMenu or openEntry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    @BeforeClass
    public static void startMidlet() {
        Phone.startInEnglish();
    }

    @Test
    public void upAndDownStayWithinTheFiveEntries() {
        Phone.toMainMenu();
        // UP at the top stays on 0, and five DOWN presses stop at entry 4 instead of wrapping.
        Phone.until(() -> Phone.menu().selectedItem == 0, Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.menu().selectedItem);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(4, Phone.menu().selectedItem);
        Phone.press(Phone.UP);
        assertEquals(3, Phone.menu().selectedItem);
    }

    @Test
    public void helpShowsItsTextAndDownScrollsIt() throws Exception {
        Phone.Screen screen = Phone.watch();
        Phone.openEntry(2);
        // Help opens on the calculator scene in state 16 and shows entry 1 of the help table.
        assertEquals(16, Phone.calc().state);
        String help = Phone.entry("/helpinfo.png", 1);
        Phone.await(() -> help.equals(Phone.calc().helpPageText));
        screen.await("Calorie Calculator checks");
        String end = "goes back.";
        assertFalse(screen.shows(end));
        // Held down, the key scrolls a line each frame until the end shows.
        Phone.canvas().keyPressed(Phone.DOWN);
        screen.await(end);
        Phone.canvas().keyReleased(Phone.DOWN);
    }

    @Test
    public void aboutShowsTheDescriptorAndQuitReturns() {
        Phone.Screen screen = Phone.watch();
        Phone.openEntry(3);
        assertEquals(3, Phone.menu().state);
        // About draws the name, vendor and version from the JAD descriptor, and quitting returns
        // to menu state 0.
        screen.await(Phone.midlet.getAppProperty("MIDlet-Name"));
        screen.await(Phone.midlet.getAppProperty("MIDlet-Vendor"));
        screen.await("Ver " + Phone.midlet.getAppProperty("MIDlet-Version"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Phone.menu(), Phone.canvas().currentScene);
        assertEquals(0, Phone.menu().state);
    }
}
