/*
 * Game canvas that owns the drawing surface, a twelve-slot sprite pool and the loop thread that
 * drives whichever screen is current. The constructor reads application attributes, fixes the size
 * at 128 by 128, creates the screens and hands the language menu to the transition, so
 * currentScene is set before the canvas is shown. Each frame lends the graphics to the scene,
 * updates and flushes. Key and command events go straight to the current scene on the event
 * thread.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class AppContext extends GameCanvas implements Runnable, CommandListener {
    SceneTransition transition;
    Sprite[] sprites;
    short spriteCount;
    short cycleIndex;
    public Graphics graphics;
    public BaseScreen currentScene;
    Thread gameThread;
    private long elapsedTime;
    private long pauseStamp;
    GameAppBase midlet;
    CalorieCalculator gameScene;
    LanguageFlags menuScreen;
    static int canvasHeight;
    static int canvasWidth;
    boolean paused;
    private Random random;
    static boolean defineFlag;
    static final Font font;
    static final Font menuFont;
    static String versionString;
    String spaceLabel;
    String checkLabel;
    String quitLabel;
    String okLabel;
    String chooseLabel;
    String continueLabel;
    String calculateLabel;
    String moreInfoLabel;
    String nextLabel;
    String backLabel;
    boolean exitRequested;

    protected AppContext(GameAppBase midlet) {
        super(false);
        this.backLabel = null;
        this.spaceLabel = null;
        this.checkLabel = null;
        this.chooseLabel = null;
        this.okLabel = null;
        this.quitLabel = null;
        this.calculateLabel = null;
        this.continueLabel = null;
        this.moreInfoLabel = null;
        this.nextLabel = null;
        this.graphics = null;
        this.spriteCount = 0;
        this.cycleIndex = 0;
        this.currentScene = null;
        this.gameThread = null;
        this.gameScene = null;
        this.menuScreen = null;
        this.transition = null;
        this.paused = false;
        this.random = new Random();
        this.exitRequested = false;
        this.midlet = midlet;

        try {
            String defineValue;
            // getAppProperty gives null for an absent attribute, so equals throws and the catch
            // leaves defineFlag false.
            if ((defineValue = this.midlet.getAppProperty("DigitalRed-Define-1")).equals("1")) {
                defineFlag = true;
            }
        } catch (Exception e) {
            defineFlag = false;
        }

        try {
            String version;
            // With no version attribute the static default stays.
            if ((version = this.midlet.getAppProperty("MIDlet-Version")) != null) {
                versionString = "Ver " + version;
            }
        } catch (Exception e) {
            versionString = "Ver 1.0.0";
        }

        this.setFullScreenMode(true);
        // Screens copy these sizes into their own statics when first loaded, so they must be set
        // before the screens below are created.
        canvasHeight = 128;
        canvasWidth = 128;
        this.graphics = this.getGraphics();
        this.sprites = new Sprite[12];

        for(int i = 11; i >= 0; --i) {
            this.sprites[i] = new Sprite();
        }

        this.gameScene = new CalorieCalculator();
        this.menuScreen = new LanguageFlags();
        this.transition = new SceneTransition();
        this.transition.bindCanvas(this);

        this.menuScreen.reset();
        this.transition.beginTransitionAnimated(null, this.menuScreen, false);
    }

    /**
     * Hands out pool slots in load order and wraps. With 8 loaded, calls one to eight return slots
     * 0 to 7 and the ninth returns slot 0. Screens take sprites in their resource-list order after
     * resetSprites zeroes the counter.
     */
    protected final Sprite nextSprite() {
        if (++this.cycleIndex > this.spriteCount) {
            this.cycleIndex = 1;
        }

        return this.sprites[this.cycleIndex - 1];
    }

    /**
     * Takes the next slot whether or not the image loaded.
     */
    protected final Sprite loadSprite(String path) {
        this.sprites[this.spriteCount].loadImage(path);
        ++this.spriteCount;
        return this.sprites[this.spriteCount - 1];
    }

    // The fire key (-5) is reported to the scenes as 8; all other codes pass through.
    private static int mapKey(int keyCode) {
        switch(keyCode) {
            case -7:
                return -7;
            case -6:
                return -6;
            case -5:
                return 8;
            case -4:
                return -4;
            case -3:
                return -3;
            case -2:
                return -2;
            case -1:
                return -1;
            default:
                return keyCode;
        }
    }

    /**
     * Resets both counters, so the next screen's loads and nextSprite calls start at slot 0.
     */
    protected final void resetSprites() {
        for(int i = this.sprites.length - 1; i >= 0; --i) {
            this.sprites[i].clear();
        }

        this.spriteCount = 0;
        this.cycleIndex = 0;
    }

    /**
     * An exception from update is printed and the frame still flushed, so one bad frame does not
     * stop the loop.
     */
    private void runFrame() {
        if (this.currentScene != null) {
            this.currentScene.graphics = this.graphics;

            try {
                this.currentScene.update();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.flushGraphics();
            this.currentScene.graphics = null;
            if (this.exitRequested) {
                this.pauseGame();
                this.midlet.notifyDestroyed();
            }
        }
    }

    /**
     * The loop runs only while its thread is the stored gameThread, so pauseGame clearing it ends
     * the loop after the current frame.
     */
    public final void startGame() {
        this.elapsedTime = System.currentTimeMillis() - this.pauseStamp;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    private void pauseGame() {
        this.pauseStamp = System.currentTimeMillis() - this.elapsedTime;
        this.gameThread = null;
    }

    protected final void showNotify() {
        if (this.paused) {
            this.paused = false;
        }

        if (CalorieCalculator.keyAction > 0) {
            CalorieCalculator.keyAction = 0;
        }

    }

    protected final void hideNotify() {
        this.paused = true;
    }

    protected final void keyPressed(int keyCode) {
        this.currentScene.onKeyPressed(mapKey(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        this.currentScene.onKeyReleased(mapKey(keyCode));
    }

    /**
     * Command.OK is delivered as -6; every other command arrives as -7.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.currentScene.onKeyPressed(-6);
        } else {
            this.currentScene.onKeyPressed(-7);
        }

    }

    /**
     * Inclusive range: min 1, max 6 gives a remainder 0 to 5 and results 1 to 6.
     */
    public final int randomInt(int min, int max) {
        int value;
        if ((value = this.random.nextInt()) < 0) {
            value = -value;
        }

        return value % (max + 1 - min) + min;
    }

    public final void run() {
        Thread current;
        try {
            current = Thread.currentThread();
            // Runs one frame at most every 40 ms; yields only when a frame took longer.
            while (current == this.gameThread) {
                long frameStart = System.currentTimeMillis();
                this.runFrame();
                long frameTime;
                // A 15 ms frame waits the other 25 ms; wait needs the monitor, hence the
                // synchronized block.
                if ((frameTime = System.currentTimeMillis() - frameStart) < 40L) {
                    synchronized(this) {
                        this.wait(40L - frameTime);
                        continue;
                    }
                }
                Thread.yield();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Copies the width-by-height region at (srcX, srcY) to (x, y) by offsetting the image and
     * clipping to the target, then restores the full clip. Example: x 48, srcX 32 draws the image
     * at 16 showing columns from 32.
     */
    public final void drawSprite(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite) {
        if (sprite.image != null && this.graphics != null) {
            this.graphics.setClip(x, y, width, height);
            this.graphics.drawImage(sprite.image, x - srcX, y - srcY, 20);
            this.graphics.setClip(0, 0, canvasWidth, canvasHeight);
        }
    }

    /**
     * Anchors place the labels bottom-left, bottom-right and bottom-centre; an empty centre label
     * is skipped.
     */
    public final void drawLabels(String left, String right, String center) {
        this.graphics.setColor(0);
        this.graphics.drawString(left, 0, canvasHeight - 2, 36);
        this.graphics.drawString(right, canvasWidth, canvasHeight - 2, 40);
        if (!center.equals("")) {
            this.graphics.setColor(0);
            this.graphics.drawString(center, canvasWidth / 2, canvasHeight - 2, 33);
        }

    }

    static {
        // Size 0 is the medium system font, size 8 the small one.
        font = Font.getFont(0, 0, 0);
        menuFont = Font.getFont(0, 0, 8);
        defineFlag = false;
        versionString = "Ver 1.0.0";
    }
}
