/*
 * Holds one image with its cached size, filling a canvas pool slot. loadImage returns 0, or -1 on
 * IOException with earlier fields unchanged, and clear empties the slot.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class Sprite {
    int width = 0;
    int height = 0;
    public Image image = null;

    public final int getWidth() {
        return this.width;
    }

    public final int loadImage(String path) {
        try {
            this.image = Image.createImage(path);
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public final void clear() {
        this.image = null;
        this.height = 0;
        this.width = 0;
    }
}
