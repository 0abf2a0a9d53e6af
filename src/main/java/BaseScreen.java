/*
 * Base for screens run by the canvas loop: update every frame, bindCanvas on becoming current,
 * dispose when left.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
    AppContext canvas;
    Graphics graphics;
    Vector items;
    byte state;
    int frame;
    /**
     * Copied once at class initialization; later canvas size changes do not reach these.
     */
    static int screenWidth = AppContext.canvasWidth;
    static int screenHeight = AppContext.canvasHeight;

    static int centerX;

    static {
        centerX = screenWidth / 2;
    }

    public abstract void update();

    public abstract void bindCanvas(AppContext canvas);

    public abstract void dispose();

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public BaseScreen() {
    }
}
