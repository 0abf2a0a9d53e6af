/*
 * Test helper: starts the MIDlet in MicroEmulator, headless, once per test JVM (each test class
 * has its own), and presses the phone's keys on its canvas. Every wait is a bounded poll.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int STAR = 42;
    static GameAppBase midlet;

    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "CalorieCalculator.jad", "GameAppBase"});
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameAppBase && ((GameAppBase) MIDletBridge.getCurrentMIDlet()).canvas != null);
        midlet = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        await(() -> canvas().currentScene == menu());
    }

    /** Starts and confirms English on the language choice, which leaves the main menu open. */
    static void startInEnglish() {
        start();
        press(FIRE);
    }

    static AppContext canvas() {
        return midlet.canvas;
    }

    static LanguageFlags menu() {
        return canvas().menuScreen;
    }

    static CalorieCalculator calc() {
        return canvas().gameScene;
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * True once no screen change, queued menu key or help hand-over is left for the loop to run,
     * so the next key reaches the screen the test expects.
     */
    static boolean settled() {
        BaseScreen scene = canvas().currentScene;
        if (scene == canvas().transition) {
            return false;
        } else if (scene == menu()) {
            return scene.state == 0 ? LanguageFlags.pendingKey == -100 || !menu().actionPending : scene.state != 1 && scene.state != 5;
        }
        return scene.state != 12 && scene.state != 21 && scene.state != 22;
    }

    static void press(int... keys) {
        for (int key : keys) {
            await(Phone::settled);
            canvas().keyPressed(key);
            canvas().keyReleased(key);
            await(Phone::settled);
        }
    }

    static void type(String digits) {
        for (char digit : digits.toCharArray()) {
            press(digit);
        }
    }

    /** Presses key until the condition holds, as a user steps through a list. */
    static void until(BooleanSupplier condition, int key) {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            press(key);
        }
        await(condition);
    }

    /** Quits back to the main menu from wherever the last test left the MIDlet. */
    static void toMainMenu() {
        until(() -> canvas().currentScene == menu() && menu().state == 0, RIGHT_SOFT);
    }

    static void openEntry(int entry) {
        toMainMenu();
        until(() -> menu().selectedItem == 0, UP);
        until(() -> menu().selectedItem == entry, DOWN);
        press(FIRE);
    }

    /** A private int of the calculator screen, such as its menu cursor. */
    static int hidden(String name) {
        try {
            Field field = CalorieCalculator.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(calc());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Entry index of one of the MIDlet's text tables, read by its own reader. */
    static String entry(String table, int index) throws Exception {
        Method read = CalorieCalculator.class.getDeclaredMethod("readResourceString", int.class, String.class);
        read.setAccessible(true);
        return (String) read.invoke(calc(), index, table);
    }

    /** Puts a fresh Screen in the canvas's place; the frames after this draw on it. */
    static Screen watch() {
        Screen screen = new Screen();
        canvas().graphics = screen;
        return screen;
    }

    /**
     * Keeps the text that the frames draw, and where each image is drawn as <x,y>. A line broken
     * with a hyphen is joined again.
     */
    static final class Screen extends Graphics {
        private final StringBuffer drawn = new StringBuffer();

        public void drawString(String text, int x, int y, int anchor) {
            drawn.append(text).append('\n');
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            drawn.append('<').append(x).append(',').append(y).append(">\n");
        }

        // The shapes the screens draw leave nothing to read.
        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        boolean shows(String text) {
            return drawn.toString().replace("-\n", "").replace("\n", "").contains(text);
        }

        void await(String text) {
            Phone.await(() -> shows(text));
        }
    }
}
