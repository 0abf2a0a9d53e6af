/*
 * Checks what the MIDlet shows before any key is pressed: the language choice with its eight
 * images loaded, and that every entry of the six text tables reads in the expected language.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void startMidlet() {
        Phone.start();
    }

    @Test
    public void opensTheLanguageChoiceWithItsImages() {
        assertSame(Phone.menu(), Phone.canvas().currentScene);
        // Menu state 2 is the language choice.
        assertEquals(2, Phone.menu().state);
        for (int slot = 0; slot < 8; slot++) {
            assertNotNull("image " + slot, Phone.canvas().sprites[slot].image);
        }
        assertEquals("Ver 1.0.0", AppContext.versionString);
    }

    /** With all eight menu images bound, one more nextSprite wraps to the first, not an empty slot. */
    @Test
    public void anExtraSpriteWrapsToTheFirstLoaded() {
        assertSame(Phone.canvas().sprites[0], Phone.canvas().nextSprite());
    }

    /** Chinese entries hold Chinese text, English ones none; tips hold no line break. */
    @Test
    public void everyTableEntryReadsAsTextInItsLanguage() throws Exception {
        String[] tables = {"/helpinfo.png", "/HelpGuiderInfo.png", "/MoreInfoConsumeCN.png", "/MoreInfoConsumeEN.png", "/MoreInfoIngestCN.png", "/MoreInfoIngestEN.png"};
        int[] counts = {2, 8, 19, 19, 21, 21};
        // Entries below firstEnglish are Chinese and the rest English. The help table has one of
        // each, the guide four Chinese then four English, and each tip table is in a single
        // language.
        int[] firstEnglish = {1, 4, 19, 0, 21, 0};
        for (int table = 0; table < tables.length; table++) {
            for (int index = 0; index < counts[table]; index++) {
                String text = Phone.entry(tables[table], index);
                String where = tables[table] + " " + index;
                assertFalse(where, text.isEmpty() || text.equals("Err"));
                assertEquals(where, index < firstEnglish[table], text.matches(".*[\u4e00-\u9fff].*"));
                // The help and guide tables, indices 0 and 1, are exempt from the check for '|'.
                assertTrue(where, table < 2 || text.indexOf('|') < 0);
            }
        }
    }
}
