/*
 * Covers the calorie menu's three entries: consume counts work hours and exercise, ingest counts
 * food portions, and balance runs both and compares them. The helpers move a screen's cursor with
 * the arrow keys until the calculator's fields or private ints show the wanted list and row, then
 * press FIRE to enter and leave it. The left soft key calculates, which must reach state 10.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CalorieTest {
    @BeforeClass
    public static void startMidlet() {
        Phone.startInEnglish();
    }

    /** Opens the calorie menu's entry: 0 Consume, 1 Ingest, 2 Balance. */
    @Before
    public void openCalorieMenu() {
        Phone.openEntry(1);
        assertEquals(2, Phone.calc().state);
    }

    private static void choose(int entry) {
        // menuIndex is private, so it is read by reflection; DOWN steps until it matches, then
        // FIRE opens the entry.
        Phone.until(() -> Phone.hidden("menuIndex") == entry, Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    /** On the consume screen: list 0 work hours by intensity, list 1 exercise by kind. */
    private static void count(int list, int row, int... keys) {
        CalorieCalculator calc = Phone.calc();
        // RIGHT picks the list, FIRE enters it, DOWN picks the row, the given keys change that
        // row's count and the second FIRE leaves the list.
        Phone.until(() -> Phone.hidden("focusRow") == list, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.until(() -> (list == 0 ? calc.intensityIndex : calc.exerciseIndex) == row, Phone.DOWN);
        Phone.press(keys);
        Phone.press(Phone.FIRE);
    }

    /** On the ingest screen: portions of one food of one category. */
    private static void portions(int category, int food, int... keys) {
        CalorieCalculator calc = Phone.calc();
        Phone.until(() -> calc.currentCategory == category, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.until(() -> calc.selectedItems[category] == food, Phone.DOWN);
        Phone.press(keys);
        Phone.press(Phone.FIRE);
    }

    private static void calculate() {
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(10, Phone.calc().state);
    }

    @Test
    public void consumeAddsWorkAndExercise() {
        choose(0);
        // Two RIGHT presses on work row 0 give 100, 50 per step; three on exercise row 2 give 300,
        // 100 per step; the total is 400.
        count(0, 0, Phone.RIGHT, Phone.RIGHT);
        count(1, 2, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        Phone.Screen screen = Phone.watch();
        calculate();
        screen.await("Work Consume:100");
        screen.await("Sport Consume:300");
        screen.await("Total:400");
        assertEquals(400, Phone.calc().totalConsumeCal);
    }

    @Test
    public void ingestAddsEachCategory() {
        choose(1);
        // Two portions of food 0 make 364, 182 each; one portion of food 1 in category 1 makes
        // 148; 364 + 148 = 512.
        portions(0, 0, Phone.RIGHT, Phone.RIGHT);
        portions(1, 1, Phone.RIGHT);
        Phone.Screen screen = Phone.watch();
        calculate();
        screen.await("Staple food:364");
        screen.await("Meat:148");
        screen.await("Total:512");
        assertEquals(512, Phone.calc().totalIngest);
    }

    /**
     * Runs Balance with hours of heavy work and portions of rice, and waits for the message and
     * the face frame it gives from the face the body check left (frames are 30 pixels wide).
     */
    private static void balance(int hours, int rice, int message, int step) {
        choose(2);
        // A count of 1 presses RIGHT once and 0 presses nothing, giving 50 or 0 consumed.
        count(0, 0, hours == 0 ? new int[0] : new int[] {Phone.RIGHT});
        calculate();
        Phone.await(() -> Phone.calc().totalConsumeCal == 50 * hours);
        // From the consume result the left soft key moves on to the ingest step, state 9; from the
        // ingest result it moves to the balance, state 11.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(9, Phone.calc().state);
        portions(0, 0, rice == 0 ? new int[0] : new int[] {Phone.RIGHT});
        calculate();
        Phone.await(() -> Phone.calc().totalIngest == 182 * rice);
        Phone.Screen screen = Phone.watch();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(11, Phone.calc().state);
        screen.await(Phone.calc().balanceMessages[message]);
        // The face is selectedOption plus step, kept within 0 to 4, and the strip is drawn shifted
        // left 30 pixels per frame. For example, option 2 with step 1 gives face 3, drawn at
        // <-85,10>.
        int face = Math.max(0, Math.min(4, Phone.calc().selectedOption + step));
        screen.await("<" + (5 - face * 30) + ",10>");
    }

    @Test
    public void balanceComparesIngestWithConsume() {
        // 50 consumed against 182 ingested gives message 0 and one face step up.
        balance(1, 1, 0, 1);
    }

    @Test
    public void balanceShowsLessAndTheSame() {
        // 0 ingested against 50 consumed gives message 1 and one step down; then 0 against 0 gives
        // message 2 and an unchanged face.
        balance(1, 0, 1, -1);
        Phone.press(Phone.RIGHT_SOFT);
        balance(0, 0, 2, 0);
    }

    /** Five different tips from the table of the result's kind; Next stops at the fifth. */
    private static void tips(String table, int size) throws Exception {
        CalorieCalculator calc = Phone.calc();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(23, calc.state);
        // Tips load after the screen opens, so their indices are read only once loadingTips
        // clears.
        Phone.await(() -> !calc.loadingTips);
        for (int tip = 0; tip < 5; tip++) {
            int index = calc.tipIndices[tip];
            for (int other = 0; other < tip; other++) {
                assertNotEquals(calc.tipIndices[other], index);
            }
            assertTrue(index >= 0 && index < size);
            assertEquals(Phone.entry(table, index), calc.dailyTips[tip]);
        }
        // Five Next presses leave tipNumber at 4, the fifth tip, not past it.
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(4, calc.tipNumber);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, calc.state);
    }

    @Test
    public void moreInfoShowsTipsOfTheResultsKind() throws Exception {
        choose(0);
        calculate();
        // Even with no counts set, the consume result offers tips, taken from the 19 English
        // consume entries; ingest has 21.
        tips("/MoreInfoConsumeEN.png", 19);
        choose(1);
        calculate();
        tips("/MoreInfoIngestEN.png", 21);
    }

    @Test
    public void quitOnTheCalorieMenuReturnsToTheMainMenu() {
        Phone.Screen screen = Phone.watch();
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Phone.menu(), Phone.canvas().currentScene);
        // One drawn menu frame has run any key left queued from before.
        screen.await("Ver 1.0.0");
        assertEquals(0, Phone.menu().state);
        // The calorie entry stays selected after quitting.
        assertEquals(1, Phone.menu().selectedItem);
    }

    @Test
    public void starGuideReturnsToTheCalorieMenu() throws Exception {
        Phone.press(Phone.DOWN);
        // With the cursor moved to entry 1, STAR shows guide entry 7, and quitting keeps menuIndex
        // at 1.
        Phone.press(Phone.STAR);
        String guide = Phone.entry("/HelpGuiderInfo.png", 7);
        Phone.await(() -> guide.equals(Phone.calc().helpText));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.calc().state);
        assertEquals(1, Phone.hidden("menuIndex"));
    }

    /** Hours and ten-minute units wrap from 0 to 8, portions from 0 to 5. */
    @Test
    public void countsWrapAtBothEnds() {
        CalorieCalculator calc = Phone.calc();
        choose(0);
        count(0, 1, Phone.LEFT);
        count(1, 4, Phone.LEFT);
        // LEFT from 0 wraps to 8 while the other work rows stay 0; RIGHT from 8 wraps back to 0.
        assertArrayEquals(new int[] {0, 8, 0}, calc.workCounts);
        assertEquals(8, calc.sportCounts[4]);
        count(0, 1, Phone.RIGHT);
        assertEquals(0, calc.workCounts[1]);
        Phone.press(Phone.RIGHT_SOFT);
        choose(1);
        portions(2, 3, Phone.LEFT);
        assertEquals(5, calc.ingestCounts[2][3]);
        portions(2, 3, Phone.RIGHT);
        assertEquals(0, calc.ingestCounts[2][3]);
    }
}
