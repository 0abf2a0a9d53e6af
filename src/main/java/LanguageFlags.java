/*
 * Start-up screens: language choice, title slide-in, a five-entry menu, an about page and a logo
 * intro. update dispatches on state: 2 draws the language choice, 1 slides the title in, 0 draws
 * the menu and runs queued keys, 3 shows the about page, 5 hands off to the game screen, 22 plays
 * the intro. Key presses on the event thread are only recorded in state 0, and update acts on them
 * on the game thread. Sprites come from the canvas pool in the order loadResourceList names the
 * paths.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class LanguageFlags extends BaseScreen {
    /**
     * Chosen on the language screen; selects titles, menu strip and about text here and the
     * loading-bar caption in the transition.
     */
    static boolean chineseLanguage = false;
    /**
     * Set when the about entry is chosen; enterMenu consumes it to reopen the about page.
     */
    static boolean showAbout = false;
    private Sprite menuItemSprite;
    private Sprite introLogo;
    private Sprite introLogoAlt;
    private Sprite background;
    private Sprite chineseTitle;
    private Sprite englishTitle;
    private Sprite optionLeft;
    private Sprite optionRight;
    private Sprite activeTitle;
    private Sprite arrowSprite;
    private Sprite chineseMenuStrip;
    private Sprite englishMenuStrip;
    private byte selectedChoice;
    private int languageOption = 0;
    /**
     * -100 means no queued key.
     */
    public static int pendingKey = -100;
    boolean actionPending = false;
    String[] copyrightLines = new String[]{"Example Mobile,", "Software CO., LTD", "All rights reserved", "www.vendor.example"};
    boolean introPhase = true;
    boolean returnToAbout;
    int chineseTitleOffset = 0;
    int englishTitleOffset;
    int selectedItem;
    int itemWidth;
    int itemHeight;

    /**
     * Skips the intro and lists the eight menu images, leaving the screen in the language-choice
     * state.
     */
    public final void reset() {
        this.introPhase = false;
        this.copyrightLines = null;
        this.loadResourceList();
    }

    /**
     * The game screen is prepared for the screen number first, then the transition disposes this
     * screen and loads the game screen's images.
     */
    private void switchToScene(int screen) {
        this.canvas.gameScene.enterScreen(screen, this.canvas);
        this.canvas.transition.beginTransition(this, this.canvas.gameScene);
    }

    /**
     * The nextSprite order must match loadResourceList: cover, Chinese title, English title, the
     * two language halves, arrows, Chinese menu strip, English menu strip. The intro takes only
     * the first two slots.
     */
    public final void bindCanvas(AppContext canvas) {
        this.canvas = canvas;
        this.graphics = this.canvas.graphics;
        centerX = AppContext.canvasWidth / 2;
        pendingKey = -1;
        if (!this.introPhase) {
            this.background = this.canvas.nextSprite();
            this.chineseTitle = this.canvas.nextSprite();
            this.englishTitle = this.canvas.nextSprite();
            this.optionLeft = this.canvas.nextSprite();
            this.optionRight = this.canvas.nextSprite();
            this.arrowSprite = this.canvas.nextSprite();
            this.chineseMenuStrip = this.canvas.nextSprite();
            this.englishMenuStrip = this.canvas.nextSprite();
        } else {
            this.introLogo = this.canvas.nextSprite();
            this.introLogoAlt = this.canvas.nextSprite();
        }
    }

    public LanguageFlags() {
        this.selectedItem = 0;
        this.itemWidth = -1;
        this.itemHeight = -1;
        this.items = new Vector();
    }

    /**
     * Entries 0 to 2 lead to the game hand-off in state 5, entry 3 opens the about page and entry
     * 4 ends the application. -2 and -1 step the selection within 0 to 4 without wrapping.
     */
    private void handleKeyAction(int key) {
        switch(key) {
            case -6:
            case 8:
                if (this.selectedChoice < 3) {
                    this.state = 5;
                } else if (this.selectedChoice == 3) {
                    this.state = 3;
                    showAbout = true;
                } else if (this.selectedChoice == 4) {
                    this.canvas.midlet.notifyDestroyed();
                }
                break;
            case -2:
                this.selectedItem = ++this.selectedItem <= 4 ? this.selectedItem : 4;
                break;
            case -1:
                this.selectedItem = --this.selectedItem >= 0 ? this.selectedItem : 0;
        }

    }

    public final void update() {
        switch(this.state) {
            case 0:
                // Handling keys here on the game thread keeps the selection from changing partway
                // through drawMenu.
                if (pendingKey != -100 && this.actionPending) {
                    int key = pendingKey;
                    pendingKey = -100;
                    this.handleKeyAction(key);
                }

                this.drawMenu();
                // A frame of -1 asks the canvas to stop the loop and end the application after
                // this frame.
                if (this.frame == -1) {
                    this.canvas.exitRequested = true;
                }
                break;
            case 1:
                if (chineseLanguage) {
                    this.slideInChineseTitle();
                } else {
                    this.slideInEnglishTitle();
                }
                break;
            case 2:
                this.drawLanguageScreen();
                break;
            case 3:
                this.drawAboutScreen();
                break;
            case 5:
                // returnToAbout sends the game screen number 3; otherwise the menu index 0 to 2
                // becomes the screen number. Once the transition takes over as current scene, this
                // state stops running.
                if (this.returnToAbout) {
                    this.returnToAbout = false;
                    this.switchToScene(3);
                } else if (this.selectedChoice < 3) {
                    this.switchToScene(this.selectedChoice);
                }
                break;
            case 22:
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (this.frame >= 0) {
                    int shade = Math.min(255, Math.abs(this.frame) * 10);
                    this.canvas.drawSprite(centerX - this.introLogo.getWidth() / 2, 30, this.introLogo.getWidth(), this.introLogo.getHeight(), 0, 0, this.introLogo);
                    this.canvas.graphics.setColor(shade, shade, shade);
                    this.canvas.graphics.setFont(Font.getFont(0, 0, 8));

                    for(int line = this.copyrightLines.length - 1; line >= 0; --line) {
                        this.canvas.graphics.drawString(this.copyrightLines[line], centerX, 70 + line * 14, 17);
                    }
                } else if (this.frame >= -10) {
                    // Even and odd rows of the logo slide in from opposite sides.
                    for(int row = this.introLogo.height - 1; row >= 0; --row) {
                        // Rows are offset by frame*centerX/20. At frame -10 with centerX 64, even
                        // rows sit 32 pixels left and odd rows 32 right, closing to 3 at frame -1
                        // and meeting at 0.
                        if (row % 2 == 0) {
                            this.canvas.drawSprite(centerX - this.introLogo.getWidth() / 2 + this.frame * centerX / 20, 30 + row, this.introLogo.width, 1, 0, row, this.introLogo);
                        } else {
                            this.canvas.drawSprite(centerX - this.introLogo.getWidth() / 2 - this.frame * centerX / 20, 30 + row, this.introLogo.width, 1, 0, row, this.introLogo);
                        }
                    }
                } else {
                    // Frames below -10 show the second logo centred on white.
                    this.graphics.setColor(16777215);
                    this.graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.canvas.drawSprite((screenWidth - this.introLogoAlt.getWidth()) / 2, (screenHeight - this.introLogoAlt.getHeight()) / 2, this.introLogoAlt.getWidth(), this.introLogoAlt.getHeight(), 0, 0, this.introLogoAlt);
                }

                ++this.frame;
                // At frame 20 the menu images are listed, and the transition disposes this screen,
                // which resets the pool. It then loads them without a bar and rebinds this screen
                // in menu mode.
                if (this.frame == 20) {
                    this.copyrightLines = null;
                    this.loadResourceList();
                    this.canvas.transition.beginTransitionAnimated(this, this.canvas.menuScreen, false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only records the key; a second press before the next update replaces the first.
     */
    private void queueAction(int key) {
        this.actionPending = true;
        pendingKey = key;
    }

    /**
     * Each language image holds two halves side by side; languageOption picks half and position.
     * At 0 the left image's first half lands at x 25 and the right image's second half at its
     * half-width plus 25; at 1 both swap and each image shows its other half.
     */
    private void drawLanguageScreen() {
        this.canvas.drawSprite(0, 0, this.background.getWidth(), this.background.getHeight(), 0, 0, this.background);
        // Before the language is toggled, the English title is shown.
        if (this.activeTitle == null) {
            this.activeTitle = this.englishTitle;
        }

        this.canvas.drawSprite(20, 15, this.activeTitle.getWidth(), this.activeTitle.getHeight(), 0, 0, this.activeTitle);
        this.canvas.drawSprite(this.languageOption * this.optionLeft.width / 2 + 25, 103, this.optionLeft.width / 2, this.optionLeft.height, this.languageOption * this.optionLeft.width / 2, 0, this.optionLeft);
        this.canvas.drawSprite((1 - this.languageOption) * this.optionRight.width / 2 + 25, 103, this.optionRight.width / 2, this.optionRight.height, (1 - this.languageOption) * this.optionRight.width / 2, 0, this.optionRight);
    }

    /**
     * The menu strip is five columns by two rows, and the selected entry is cut from the second
     * row; on a 200-wide strip, item 2 is the 40-pixel cell at x 80. The arrow's top half is drawn
     * above unless the first entry is selected, and its bottom half below unless the last is.
     */
    private void drawMenu() {
        Sprite itemSprite;
        if (chineseLanguage) {
            this.activeTitle = this.chineseTitle;
            itemSprite = this.chineseMenuStrip;
        } else {
            this.activeTitle = this.englishTitle;
            itemSprite = this.englishMenuStrip;
        }

        this.menuItemSprite = itemSprite;
        this.itemWidth = this.menuItemSprite.getWidth() / 5;
        this.itemHeight = this.menuItemSprite.getHeight() / 2;
        this.canvas.drawSprite(0, 0, this.background.getWidth(), this.background.getHeight(), 0, 0, this.background);
        this.canvas.drawSprite(20, 15, this.activeTitle.getWidth(), this.activeTitle.getHeight(), 0, 0, this.activeTitle);
        this.canvas.drawSprite((screenWidth - this.itemWidth) / 2, 103, this.itemWidth, this.itemHeight, this.itemWidth * this.selectedItem, this.itemHeight, this.menuItemSprite);
        // selectedChoice mirrors the drawn entry, so handleKeyAction acts on what was last shown.
        this.selectedChoice = (byte) this.selectedItem;
        if (this.selectedItem != 0) {
            this.canvas.drawSprite((screenWidth - this.arrowSprite.getWidth()) / 2, 93, this.arrowSprite.getWidth(), this.arrowSprite.getHeight() / 2, 0, 0, this.arrowSprite);
        }

        if (this.selectedItem != 4) {
            this.canvas.drawSprite((screenWidth - this.arrowSprite.getWidth()) / 2, 123, this.arrowSprite.getWidth(), this.arrowSprite.getHeight() / 2, 0, this.arrowSprite.getHeight() / 2, this.arrowSprite);
        }

        this.graphics.setFont(AppContext.menuFont);
        this.graphics.setColor(0);
        // Anchor 24 is the top-right corner.
        this.graphics.drawString(AppContext.versionString, screenWidth, 0, 24);
    }

    /**
     * Moves the title 2 pixels per frame from y -30; on the 23rd frame it reaches 16, at or past
     * 15, and the menu takes over.
     */
    private void slideInEnglishTitle() {
        this.canvas.drawSprite(0, 0, this.background.getWidth(), this.background.getHeight(), 0, 0, this.background);
        this.englishTitleOffset += 2;
        this.canvas.drawSprite(20, -30 + this.englishTitleOffset, this.englishTitle.getWidth(), this.englishTitle.getHeight(), 0, 0, this.englishTitle);
        if (-30 + this.englishTitleOffset >= 15) {
            this.state = 0;
        }

    }

    /**
     * Same slide for the Chinese title, with its own offset.
     */
    private void slideInChineseTitle() {
        this.canvas.drawSprite(0, 0, this.background.getWidth(), this.background.getHeight(), 0, 0, this.background);
        this.chineseTitleOffset += 2;
        this.canvas.drawSprite(20, -30 + this.chineseTitleOffset, this.chineseTitle.getWidth(), this.chineseTitle.getHeight(), 0, 0, this.chineseTitle);
        if (-30 + this.chineseTitleOffset >= 15) {
            this.state = 0;
        }

    }

    /**
     * Both languages share one layout on black: heading, product line, version, company, rights
     * and contact lines at rows 14 pixels apart, and the quit label bottom-right. English text
     * takes the application's name and vendor attributes.
     */
    private void drawAboutScreen() {
        int width = screenWidth;
        int height = screenHeight;
        Font font;
        String exitLabel;
        int labelX;
        int labelY;
        if (chineseLanguage) {
            String tipTitle = "健康小贴士";
            String companyName = "示例软件公司";
            String rightsText = "版权所有";
            font = Font.getFont(0, 0, 8);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.setFont(font);
            this.graphics.drawString("关于", (width - font.stringWidth("关于")) / 2, 2, 20);
            this.graphics.drawString(tipTitle, (width - font.stringWidth(tipTitle)) / 2, 28, 20);
            this.graphics.drawString(AppContext.versionString, width / 2, 42, 17);
            this.graphics.drawString(companyName, (width - font.stringWidth(companyName)) / 2, 56, 20);
            this.graphics.drawString(rightsText, (width - font.stringWidth(rightsText)) / 2, 70, 20);
            this.graphics.drawString("更多信息请访问:", (width - font.stringWidth("更多信息请访问:")) / 2, 84, 20);
            this.graphics.drawString("www.vendor.example", (width - font.stringWidth("www.vendor.example")) / 2, 98, 20);
            exitLabel = "退出";
            labelX = width - 2;
            labelY = height - 2;
        } else {
            String appName = this.canvas.midlet.getAppProperty("MIDlet-Name");
            String vendor = this.canvas.midlet.getAppProperty("MIDlet-Vendor");
            String rightsText = "All right reserved";
            String infoText = "For more information:";
            font = Font.getFont(0, 0, 8);
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.setFont(font);
            this.graphics.drawString("About", (width - font.stringWidth("About")) / 2, 0, 20);
            this.graphics.drawString(appName, (width - font.stringWidth(appName)) / 2, 28, 20);
            this.graphics.drawString(AppContext.versionString, width / 2, 42, 17);
            this.graphics.drawString(vendor, (width - font.stringWidth(vendor)) / 2, 56, 20);
            this.graphics.drawString(rightsText, (width - font.stringWidth(rightsText)) / 2, 70, 20);
            this.graphics.drawString(infoText, (width - font.stringWidth(infoText)) / 2, 84, 20);
            this.graphics.drawString("www.vendor.example", (width - font.stringWidth("www.vendor.example")) / 2, 98, 20);
            exitLabel = "Quit";
            labelX = width;
            labelY = height;
        }

        this.graphics.drawString(exitLabel, labelX, labelY, 40);
    }

    /**
     * Only states 0, 2 and 3 react to keys. In state 2 the confirm codes start the title slide,
     * and -4 or -3 toggles English (0) and Chinese (1). In state 3, -7 closes the about page.
     */
    public final void onKeyPressed(int key) {
        switch(this.state) {
            case 0:
                this.queueAction(key);
                return;
            case 2:
                switch(key) {
                    case -6:
                    case -5:
                    case 8:
                        this.state = 1;
                        return;
                    case -4:
                    case -3:
                        this.languageOption = 1 - this.languageOption;
                        if (this.languageOption == 0) {
                            this.activeTitle = this.englishTitle;
                            chineseLanguage = false;
                        } else {
                            this.activeTitle = this.chineseTitle;
                            chineseLanguage = true;
                        }

                        return;
                    default:
                        return;
                }
            case 3:
                switch(key) {
                    case -7:
                        this.state = 0;
                        showAbout = false;
                    default:
                }
            default:
        }
    }

    public final void onKeyReleased(int key) {
    }

    /**
     * Releases the whole canvas pool, so the next screen loads from slot 0.
     */
    public final void dispose() {
        if (this.canvas != null) {
            this.canvas.resetSprites();
        }
    }

    /**
     * Drops any queued key so a press from the previous screen is not replayed; showAbout picks
     * the about page or the menu.
     */
    public final void enterMenu() {
        this.introPhase = false;
        this.frame = 0;
        pendingKey = -100;
        this.actionPending = false;
        if (showAbout) {
            this.state = 3;
            showAbout = false;
        } else {
            this.state = 0;
        }

    }

    /**
     * bindCanvas takes sprites in exactly this order, so changing one means changing the other.
     */
    private void loadResourceList() {
        this.introPhase = false;
        this.items.removeAllElements();
        this.items.addElement("/cover.png");
        this.items.addElement("/title_cn.png");
        this.items.addElement("/title_en.png");
        this.items.addElement("/Lan1.png");
        this.items.addElement("/Lan2.png");
        this.items.addElement("/ArrowUpDown.png");
        this.items.addElement("/MenuCN.png");
        this.items.addElement("/MenuEN.png");
        this.frame = 0;
        this.selectedChoice = 0;
        this.state = 2;
    }
}
