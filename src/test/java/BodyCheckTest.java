/*
 * Drives the body check through the phone's keys. A test fills age, gender, height and weight
 * field by field, presses the left soft key to check, matches the advice text and chosen band, and
 * quits back to the input screen, state 1. Each test first reopens the first main menu entry.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BodyCheckTest {
    @BeforeClass
    public static void startMidlet() {
        Phone.startInEnglish();
    }

    @Before
    public void openBodyInput() {
        Phone.openEntry(0);
        assertEquals(1, Phone.calc().state);
    }

    private static void field(int field) {
        // Presses DOWN until the cursor is on the wanted field, at most ten times, then waits for
        // it.
        Phone.until(() -> Phone.calc().inputField == field, Phone.DOWN);
    }

    /** Gender 0 is male; the digit strings are typed as a user would, from the field's start. */
    private static void enter(int gender, String age, String height, String weight) {
        field(0);
        Phone.type(age);
        field(1);
        Phone.until(() -> Phone.calc().genderIndex == gender, Phone.RIGHT);
        field(2);
        Phone.type(height);
        field(3);
        Phone.type(weight);
    }

    /** Checks and waits for the given advice (-1: the figure warning), then quits to the input. */
    private static void expect(int band) {
        CalorieCalculator calc = Phone.calc();
        Phone.press(Phone.LEFT_SOFT);
        // A negative band expects the figure warning title and skips the selectedOption check.
        String text = band < 0 ? calc.screenTitles[5] : calc.bodyTypeAdvice[band];
        Phone.await(() -> text.equals(calc.displayText) && (band < 0 || calc.selectedOption == band));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, calc.state);
    }

    @Test
    public void checkGivesTheAdviceAndQuitReturnsToTheInput() {
        enter(0, "30", "175", "065");
        Phone.Screen screen = Phone.watch();
        Phone.press(Phone.LEFT_SOFT);
        screen.await("Your figure is");
        assertEquals(2, Phone.calc().selectedOption);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.calc().state);
        assertEquals(30, Phone.calc().age);
    }

    /** 175 cm male: normal 57 to 73 kg, thin from 54 and fat to 79 by the rows beside it. */
    @Test
    public void bandsComeFromTheNeighbouringRowsAndOutsideTheTableWarns() {
        // Each expectation differs from the one before, so the displayText left by the previous
        // check can never satisfy the wait on its own.
        enter(0, "30", "175", "053");
        // 53 kg is one below the thin start and gets band 0; likewise 54 gives 1, 79 gives 3 and
        // 80 gives 4.
        expect(0);
        enter(0, "30", "175", "111");
        expect(-1);
        enter(0, "30", "175", "054");
        expect(1);
        enter(0, "30", "161", "065");
        // 161 cm, 46 years, or 40 kg for a 165 cm female each warn, as 111 kg does.
        expect(-1);
        enter(0, "30", "175", "065");
        expect(2);
        enter(0, "46", "175", "065");
        expect(-1);
        enter(0, "30", "175", "079");
        expect(3);
        enter(1, "30", "165", "040");
        expect(-1);
        enter(0, "30", "175", "080");
        expect(4);
        // 165 cm female: normal 48 to 64 kg, thin from 45 and fat to 67.
        enter(1, "30", "165", "044");
        // 44 kg is one below her thin start and gets band 0; 68 is one above her fat end and gets
        // 4.
        expect(0);
        enter(1, "30", "165", "068");
        expect(4);
    }

    @Test
    public void digitsFillTheFieldAndTheCursorWraps() {
        CalorieCalculator calc = Phone.calc();
        field(0);
        Phone.type("37");
        assertEquals(37, calc.age);
        assertEquals(0, calc.x);
        Phone.press(Phone.LEFT);
        // Typing the last digit wraps the cursor to x = 0. LEFT from there wraps to the last digit
        // of the two-digit age, so 2 replaces the units and 37 becomes 32.
        assertEquals(1, calc.x);
        Phone.type("2");
        assertEquals(32, calc.age);
        assertEquals(0, calc.x);
        field(2);
        Phone.type("180");
        assertEquals(180, calc.heightCm);
        assertEquals(0, calc.x);
        Phone.press(Phone.LEFT);
        // Height has three digits, so LEFT from x = 0 goes to x = 2, and 5 replaces the units: 180
        // becomes 185.
        assertEquals(2, calc.x);
        Phone.type("5");
        assertEquals(185, calc.heightCm);
    }

    @Test
    public void starOpensTheGuideAndQuitRestoresTheInput() throws Exception {
        enter(1, "25", "160", "050");
        Phone.press(Phone.STAR);
        // State 18 is the guide, showing entry 6 of the guide table.
        assertEquals(18, Phone.calc().state);
        String guide = Phone.entry("/HelpGuiderInfo.png", 6);
        Phone.await(() -> guide.equals(Phone.calc().helpText));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.calc().state);
        assertEquals(25, Phone.calc().age);
        assertEquals(1, Phone.calc().genderIndex);
        assertEquals(160, Phone.calc().heightCm);
        assertEquals(50, Phone.calc().weight);
    }
}
