/*
 * Switches screens while loading the target's images. It disposes the outgoing screen, becomes the
 * current scene itself, and each frame loads one path from the target's items through the canvas
 * sprite pool while drawing a progress bar. When all are loaded it binds the target, which then
 * finds its sprites in list order. bindCanvas must run before any transition.
 */
import javax.microedition.lcdui.Font;

public final class SceneTransition extends BaseScreen {
    int width;
    int height;
    boolean animated = true;
    BaseScreen fromScene;
    BaseScreen toScene;
    int itemCount;

    public final boolean beginTransition(BaseScreen from, BaseScreen to) {
        return this.beginTransitionAnimated(from, to, true);
    }

    /**
     * With no target it returns false and changes nothing. The outgoing screen is disposed first,
     * so its sprites are released before the target's load. With an empty list the target is bound
     * at once.
     */
    public final boolean beginTransitionAnimated(BaseScreen from, BaseScreen to, boolean animated) {
        if (to == null) {
            return false;
        } else {
            this.fromScene = from;
            this.toScene = to;
            this.animated = animated;
            if (this.fromScene != null) {
                this.fromScene.dispose();
            }

            this.itemCount = to.items.size();
            if (this.itemCount <= 0) {
                this.finishTransition();
            } else {
                this.canvas.currentScene = this;
                this.frame = 0;
            }

            return true;
        }
    }

    /**
     * Animated, frame counts loaded items. With 8 items the bar shows 0/8 through 7/8, and the
     * ninth update finds nothing left and finishes.
     */
    public final void update() {
        if (!this.animated) {
            for(int i = 0; i < this.itemCount; ++i) {
                this.loadNextItem();
            }

            this.finishTransition();
        } else {
            this.drawLoadingBar(this.frame, this.itemCount);
            if (!this.loadNextItem()) {
                this.finishTransition();
            }
        }
    }

    /**
     * total is never zero, since update only runs with items. On 128 pixels the outline is at x 25
     * and 76 wide; the fill is (76-3)*loaded/total, e.g. 36 at 4 of 8.
     */
    private void drawLoadingBar(int loaded, int total) {
        this.canvas.graphics.setColor(0);
        this.canvas.graphics.fillRect(0, 0, this.width, this.height);
        this.canvas.graphics.setColor(16777215);
        this.canvas.graphics.setFont(Font.getDefaultFont());
        if (LanguageFlags.chineseLanguage) {
            this.canvas.graphics.drawString("读取...", this.width / 5, this.height / 2 - 4, 36);
        } else {
            this.canvas.graphics.drawString("Load...", this.width / 5, this.height / 2 - 4, 36);
        }

        this.canvas.graphics.drawRect(this.width / 5, this.height / 2 + 10, this.width * 3 / 5, 15);
        this.canvas.graphics.fillRect(this.width / 5 + 2, this.height / 2 + 10 + 2, (this.width * 3 / 5 - 3) * loaded / total, 12);
    }

    public final void bindCanvas(AppContext canvas) {
        this.canvas = canvas;
        this.width = AppContext.canvasWidth;
        this.height = AppContext.canvasHeight;
    }

    public final void onKeyPressed(int key) {
    }

    private void finishTransition() {
        if (this.toScene != null) {
            this.toScene.bindCanvas(this.canvas);
            this.canvas.currentScene = this.toScene;
        }

    }

    private boolean loadNextItem() {
        if (this.frame < this.itemCount) {
            this.canvas.loadSprite((String)this.toScene.items.elementAt(this.frame));
            ++this.frame;
            return true;
        } else {
            return false;
        }
    }

    public final void dispose() {
    }

    public final void onKeyReleased(int key) {
    }
}
