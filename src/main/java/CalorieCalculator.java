/*
 * Runs a calorie calculator screen with four parts. The user enters age, gender, height and weight
 * to get a body-type verdict. Work hours and exercise units give calories burned, food portions
 * give calories eaten, and the Balance entry compares the two; help pages and random tips are read
 * from packed resources. A numeric `state` decides what `update` draws and which handler
 * `onKeyPressed` forwards a key to; handlers only change fields and `state`, and the next `update`
 * draws the result. Scrollable text is split into per-line character counts in `lineLengths` by
 * `setupCurrentText` or `prepareText`, and `drawListBox`/`drawTextBox` draw the window chosen by
 * `scrollOffset` and `textOffset`.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class CalorieCalculator extends BaseScreen {

    /**
     * True when the Balance menu entry chained the consume screen and then the ingest screen; it
     * changes what keys -6 and -7 do on the summary screen and makes the handlers set `menuIndex`
     * so the summary shows the right half.
     */
    boolean inBalanceFlow;

    /**
     * Highlighted food row for each of the four categories, kept in 0..4 by the wrap in
     * `handleIngestKey`.
     */
    int[] selectedItems;

    /**
     * Labels of the four input rows; the index matches `inputField` (0 age, 1 gender, 2 height, 3
     * weight).
     */
    String[] rowLabels;

    /**
     * Names of the four food categories indexed by `currentCategory`; `drawSummary` also uses them
     * to prefix the per-category totals.
     */
    String[] categoryNames;

    /**
     * Calories eaten; -1 until a menu choice sets it to 0, then recomputed by `drawSummary` only
     * while `resultsDirty` is set.
     */
    int totalIngest;

    /**
     * Set when a text or tip screen is entered and cleared once that screen has drawn; while it is
     * set, the '*' key and state 21 do not open the help guider.
     */
    boolean pendingRedraw;

    String helpText;

    /**
     * Calories per unit of daily work at each intensity, in the order of `intensityLabels`;
     * `drawSummary` multiplies them by `workCounts`.
     */
    int[] consumeFactors;

    String truncatedText;

    /**
     * How much one left or right press changes each food count; same 4x5 shape as `ingestCounts`.
     */
    int[][] stepSizes;

    int exerciseIndex;

    /**
     * Weight in kilograms, rebuilt from the digit buffer by `inputDigit`.
     */
    int weight;

    /**
     * Horizontal scroll step for the selected label in `drawOptionList`, 5 pixels per step;
     * handlers reset it to 0 when the selection moves so the new label starts unscrolled.
     */
    int scrollTick;

    /**
     * Eight [low, high] normal-weight bands in kilograms, one for each 5 cm of height starting at
     * 162 cm.
     */
    int[][] maleWeightRanges;

    /**
     * Character index in the displayed text where the first visible line starts; `update` moves it
     * together with `scrollOffset`.
     */
    private int textOffset;

    String helpPageText;

    /**
     * Cursor position inside the focused field's digit buffer: 0..1 for age, 0..2 for height and
     * weight.
     */
    int x;

    /**
     * Raw text to show, with '|' marking forced line breaks, before it is wrapped into
     * `displayText`.
     */
    private String currentText;

    /**
     * Set by the calculate key on the consume and ingest screens; `drawSummary` stores the freshly
     * computed total and then clears it.
     */
    boolean resultsDirty;

    /**
     * Portion caption drawn after each food count; same 4x5 shape as `foodItems`.
     */
    String[][] portionUnits;

    /**
     * Arrow sprite for the option list scroll bar; its top half is drawn at the top of the bar and
     * its bottom half at the bottom.
     */
    private Sprite scrollArrow;

    /**
     * Cache of healthy-info texts, 4 groups of 4, filled from resource entry `tipGroup * 4 +
     * tipIndex`.
     */
    final String[][] healthyTipsByGroup;

    /**
     * Strip of digit images; digit d is the 7x8 area at x = d * 7.
     */
    private Sprite digitSprites;

    /**
     * True between `saveScroll` and `restoreScroll`, so a text screen reopened after the help
     * guider can return to its scroll position.
     */
    boolean hasSavedState;

    /**
     * First list index that `drawOptionList` shows; passed as its offset and only reset to 0 here.
     */
    int detailCursor;

    /**
     * Index into `lineLengths` of the first visible line.
     */
    private int scrollOffset;

    /**
     * State to return to when the help guider closes; `drawHelpScreen` also uses it to pick the
     * guider page.
     */
    byte returnScreen;

    /**
     * True while left and right switch food categories; false while they change the count of the
     * selected food.
     */
    boolean choosingCategory;

    /**
     * Two stacked halves drawn at the top and bottom of the text box scroll bar.
     */
    private Sprite scrollEndsSprite;

    /**
     * Body sprite with five frames side by side; the frame drawn is the body-type index in
     * `selectedOption`.
     */
    private Sprite bodySprite;

    private Sprite scrollBarSprite;

    /**
     * Units of each exercise (captioned "10Mins" in English), kept in 0..8 with wrap.
     */
    int[] sportCounts;

    /**
     * Set when text must be read or wrapped again; the draw method that uses it clears it, so the
     * work is done once rather than every frame.
     */
    boolean needsRefresh;

    /**
     * Arrow pair sprite; its left half is drawn before a value and its right half after it.
     */
    private Sprite smallArrow;

    /**
     * The five tips chosen for the daily tips screen, indexed by `tipNumber`.
     */
    String[] dailyTips;

    /**
     * Calories per unit for each exercise, in the order of `exerciseNames`.
     */
    int[] sportCalories;

    /**
     * True only while the gender row has focus; it makes the gender arrows jitter.
     */
    boolean blinkEnabled;

    /**
     * Pixel width of one sample character, used to work out how many characters fit on a line.
     */
    private byte charWidth;

    String[] durationTexts;

    String[] genderNames;

    /**
     * Y of the first input row; the static block sets it to `rowHeight + 10`.
     */
    static int listTop;

    /**
     * Tip currently shown, 0..4; -1 before tips are loaded.
     */
    int tipNumber;

    private Sprite backgroundImage;

    /**
     * Selected food category, 0..3, wrapping in both directions.
     */
    int currentCategory;

    /**
     * Label list that the consume screen currently shows: intensities or exercises, depending on
     * `focusRow`.
     */
    String[] optionLabels;

    /**
     * Text in the top strip; `drawTitleMarquee` scrolls it when it is wider than the canvas.
     */
    String marqueeText;

    /**
     * On the consume screen, 0 shows daily work intensities and 1 shows exercises; it also indexes
     * `activityTypes` for the heading.
     */
    private int focusRow;

    /**
     * Together with `tipIndex`, picks the healthy-info entry read at index `tipGroup * 4 +
     * tipIndex`.
     */
    private int tipGroup;

    int heightCm;

    String resultTitle;

    /**
     * Number of rows the last `drawOptionList` call fitted on screen; static, so it is shared by
     * every instance.
     */
    static int visibleRows = 0;

    /**
     * Scroll state saved by `saveScroll`; -1 until the first save.
     */
    int savedOffset;

    /**
     * Hours of work at each intensity, kept in 0..8 with wrap.
     */
    int[] workCounts;

    String[] exerciseNames;

    String title;

    private Sprite scrollThumb;

    /**
     * Value of `segmentCount` saved by `saveScroll`.
     */
    int savedSegments;

    // Pending text box scroll request: 21 scrolls up, 22 scrolls down
    public static byte keyAction;

    private Sprite maleBodySprite;

    /**
     * Five advice texts indexed by the body-type result in `selectedOption`.
     */
    String[] bodyTypeAdvice;

    /**
     * 0 male, 1 female; selects the body sprite, the weight table and the valid ranges in
     * `drawBodyResult`.
     */
    int genderIndex;

    /**
     * Female normal-weight bands, one for each 5 cm of height starting at 152 cm.
     */
    int[][] femaleWeightRanges;

    /**
     * Counter stepped twice per frame while blinking; `% 3` turns it into a 0..2 pixel offset for
     * the gender arrows.
     */
    int blinkCounter;

    /**
     * Font height plus 2; the vertical step between text box lines.
     */
    private byte lineHeight;

    int intensityIndex;

    /**
     * Number of characters on each wrapped line, in order; a line of more than 127 characters
     * would not fit in a byte.
     */
    private byte[] lineLengths;

    /**
     * Calories per portion for each food; same 4x5 shape as `foodItems`, multiplied by
     * `ingestCounts` in `drawSummary`.
     */
    int[][] calorieValues;

    /**
     * Character limit used while shortening a list label; set back to 8 after each use.
     */
    int truncateLength;

    /**
     * Body-type index 0..4 used both as sprite frame and advice index; 0 is the thinnest verdict
     * and 4 the heaviest.
     */
    int selectedOption;

    /**
     * Help guider page: 0 when opened from the menu, 1 from help, 2 from input or body result, 3
     * from the calculator screens; -1 after closing.
     */
    int helpPage;

    String[][] foodItems;

    /**
     * Raw digits typed for each input row, three per row. Row 0 (age) uses only the first two
     * digits and row 1 (gender) takes no digits; the starting digits match the defaults age 21,
     * height 175 and weight 65.
     */
    int[][] digitBuffers = {
        {
            2, 1, 0
        }, {
            0, 0, 0
        }, {
            1, 7, 5
        }, {
            0, 6, 5
        }
    };

    /**
     * State 7 goes back to this state on key -6 or -7.
     */
    byte previousScreen;

    /**
     * Calories burned; -1 until a menu choice sets it to 0, then written by `drawSummary` while
     * `resultsDirty` is set.
     */
    int totalConsumeCal;

    int savedScroll;

    /**
     * Three menu entries; `menuIndex` 0 is consume, 1 is ingest, 2 is balance.
     */
    String[] menuItems;

    /**
     * While true, `initStrings` still has to build the strings; it sets this to false once it has
     * done so.
     */
    boolean initialized;

    /**
     * Number of wrapped lines currently held in `lineLengths`.
     */
    private int segmentCount;

    private int tipIndex;

    String[] durationLabels;

    /**
     * When set, the next `drawDailyTips` picks five new random tips before drawing.
     */
    boolean loadingTips;

    /**
     * Portions of each food, kept in 0..`maxCounts` with wrap.
     */
    int[][] ingestCounts;

    /**
     * Frame counter; the digit cursor underline is drawn only on even ticks, which makes it blink.
     */
    int cursorTick;

    /**
     * Resource indices of the tips already chosen, -1 for an empty slot; used to avoid picking the
     * same tip twice.
     */
    int[] tipIndices;

    /**
     * True when the guider was opened from outside (enter screen 3); it selects page 0 and makes
     * key -7 leave to state 12 instead of returning.
     */
    boolean helpFromMenu;

    /**
     * Marquee texts: 0..3 are prompts for each input field, 5 is the out-of-range message, 12 and
     * 13 introduce the consume and ingest screens; the other slots are empty.
     */
    String[] screenTitles;

    /**
     * Selected menu entry; `drawSummary` and `drawDailyTips` also read it to know which
     * calculation they show, which is why the balance flow sets it.
     */
    private int menuIndex;

    /**
     * Font height plus 1; the row height used by lists and the title strip.
     */
    static final byte rowHeight;

    /**
     * `113 / charWidth`; the line limit of the character-count splitters.
     */
    private int maxCharsPerLine;

    /**
     * Marquee step count; the text moves 5 pixels per step.
     */
    int marqueeOffset;

    static int labelX = 5;

    /**
     * True while left and right switch between work and exercise; false while they change the
     * count of the selected entry.
     */
    boolean choosingActivity;

    String[] intensityLabels;

    /**
     * Highest count allowed for each food; the ingest handler wraps past it to 0.
     */
    int[][] maxCounts;

    int age;

    /**
     * Consume screen headings for `focusRow` 0 and 1.
     */
    String[] activityTypes;

    private Sprite femaleBodySprite;

    /**
     * Balance verdicts: index 0 ate more, 1 ate less, 2 ate the same.
     */
    String[] balanceMessages;

    /**
     * `88 / lineHeight`; how many text lines the 88-pixel text box holds.
     */
    private int visibleLines;

    /**
     * Balance animation counter, cycling 0..11 in `drawBalanceResult`.
     */
    int animationTick;

    static int rowSpacing = 20;

    /**
     * `currentText` with '|' replaced by spaces; the string `drawListBox` slices into lines.
     */
    String displayText;

    /**
     * Focused input row: 0 age, 1 gender, 2 height, 3 weight.
     */
    byte inputField;

    static
    {
        keyAction = -1;
        // The static initialiser reads `AppContext.font`, so that font has to exist before this
        // class is first used. Example: font height 14 gives rowHeight 15 and listTop 25.
        rowHeight = (byte) (AppContext.font.getHeight() + 1);
        listTop = rowHeight + 10;
    }

    /**
     * Sets every input, count and table to its defaults and lists the ten images in `items`.
     * `bindCanvas` calls `nextSprite` ten times and assigns the results to fields in this same
     * order, discarding the seventh.
     */
    public CalorieCalculator() {
        sportCounts = new int[] {
            0, 0, 0, 0, 0, 0
        };
        workCounts = new int[] {
            0, 0, 0
        };
        selectedItems = new int[] {
            0, 0, 0, 0
        };
        ingestCounts = new int[][] {
            {
                0, 0, 0, 0, 0
            }, {
                0, 0, 0, 0, 0
            }, {
                0, 0, 0, 0, 0
            }, {
                0, 0, 0, 0, 0
            }
        };
        maxCounts = new int[][] {
            {
                5, 5, 5, 5, 5
            }, {
                5, 5, 5, 5, 5
            }, {
                5, 5, 5, 5, 5
            }, {
                5, 5, 5, 5, 5
            }
        };
        stepSizes = new int[][] {
            {
                1, 1, 1, 1, 1
            }, {
                1, 1, 1, 1, 1
            }, {
                1, 1, 1, 1, 1
            }, {
                1, 1, 1, 1, 1
            }
        };
        calorieValues = new int[][] {
            {
                182, 260, 116, 125, 178
            }, {
                185, 148, 192, 77, 190
            }, {
                35, 26, 63, 28, 18
            }, {
                140, 137, 80, 19, 2
            }
        };
        healthyTipsByGroup = new String[][] {
            {
                "", "", "", ""
            }, {
                "", "", "", ""
            }, {
                "", "", "", ""
            }, {
                "", "", "", ""
            }
        };
        dailyTips = (new String[] {
            "", "", "", "", ""
        });
        tipIndices = (new int[] {
            -1, -1, -1, -1, -1
        });
        sportCalories = (new int[] {
            30, 30, 100, 70, 28, 40
        });
        consumeFactors = (new int[] {
            50, 38, 21
        });
        femaleWeightRanges = (new int[][] {
            {
                41, 57
            }, {
                45, 60
            }, {
                48, 64
            }, {
                51, 67
            }, {
                54, 73
            }, {
                57, 80
            }, {
                63, 90
            }, {
                77, 100
            }
        });
        maleWeightRanges = (new int[][] {
            {
                51, 67
            }, {
                54, 70
            }, {
                57, 73
            }, {
                60, 79
            }, {
                64, 83
            }, {
                70, 89
            }, {
                78, 100
            }, {
                86, 110
            }
        });
        helpPageText = "";
        helpText = "";
        x = 0;
        genderIndex = 0;
        age = 21;
        heightCm = 175;
        weight = 65;
        optionLabels = null;
        menuIndex = 0;
        focusRow = 0;
        choosingActivity = true;
        intensityIndex = 0;
        detailCursor = 0;
        exerciseIndex = 0;
        currentCategory = 0;
        inBalanceFlow = false;
        totalConsumeCal = -1;
        totalIngest = -1;
        choosingCategory = true;
        previousScreen = 0;
        tipGroup = 0;
        tipIndex = 0;
        marqueeText = "\u663e\u793a\u4fe1\u606f...................";
        marqueeOffset = 0;
        inputField = 0;
        smallArrow = null;
        scrollArrow = null;
        backgroundImage = null;
        maleBodySprite = null;
        femaleBodySprite = null;
        digitSprites = null;
        scrollEndsSprite = null;
        scrollThumb = null;
        scrollBarSprite = null;
        bodySprite = null;
        // Marks the strings as not built yet, so the first `enterScreen` runs the full setup in
        // `initStrings`.
        initialized = true;
        helpFromMenu = false;
        helpPage = -1;
        returnScreen = -1;
        loadingTips = false;
        tipNumber = -1;
        resultsDirty = false;
        animationTick = 0;
        blinkCounter = 0;
        blinkEnabled = false;
        cursorTick = 0;
        selectedOption = -1;
        needsRefresh = false;
        displayText = "";
        scrollTick = 0;
        truncatedText = null;
        truncateLength = 8;
        // Room for 1000 line lengths; the splitters add one entry per wrapped line.
        lineLengths = new byte[1000];
        charWidth = 0;
        lineHeight = 0;
        currentText = "";
        hasSavedState = false;
        savedOffset = -1;
        savedSegments = -1;
        savedScroll = -1;
        items = new Vector<>();
        items.addElement("/arrow.png");
        items.addElement("/ArrowUpDown.png");
        items.addElement("/bk.png");
        items.addElement("/malebody.png");
        items.addElement("/femalebody.png");
        items.addElement("/digits.png");
        items.addElement("/boom.png");
        items.addElement("/updown.png");
        items.addElement("/cursor.png");
        items.addElement("/scrollbar.png");
    }

    // Reads the UTF string stored at the given index of an offset-table resource
    private String readResourceString(int index, String path) {
        DataInputStream in = null;
        String value = null;
        try {
            InputStream is = getClass().getResourceAsStream(path);
            in = new DataInputStream(is);
            // The resource starts with two bytes that are skipped, then a table of 2-byte offsets,
            // so entry `index` sits at byte `2 + index * 2`. Example: index 3 skips 8 bytes and
            // reads the short at bytes 8..9.
            int offset = 2 + index * 2;
            in.skipBytes(offset);
            offset = in.readShort();
            // After the short is read the stream is just past that table entry, so the stored
            // offset counts from there and not from the start of the file.
            in.skipBytes(offset);
            // `readUTF` reads a 2-byte length followed by modified UTF-8 bytes.
            value = in.readUTF();
            in.close();
        }
        catch (IOException e) {
            // On a read error the text "Err" is returned and shown in place of the entry.
            return "Err";
        }
        return value;
    }

    /**
     * Applies any queued scroll request to the text window, draws the screen for the current
     * `state` and sets the three soft key labels. The states that only switch screens return
     * before `drawLabels` is reached.
     */
    public final void update() {
        String cl = "";
        String cm = "";
        String cr = "";
        // `keyAction` is cleared only by `onKeyReleased` or `resetText`, so holding a scroll key
        // moves one line on every update.
        switch(keyAction) {
            case 21: // '\025'
                if(scrollOffset > 0) {
                    scrollOffset--;
                    // Going up, the index is decremented first and that line's length subtracted,
                    // so `textOffset` lands on the start of the new top line. Example: lines of 10
                    // and 12 characters, scrollOffset 1 and textOffset 10 become 0 and 0.
                    textOffset = textOffset - lineLengths[scrollOffset];
                }
                break;

            case 22: // '\026'
                // Going down is allowed only while lines remain below the window; the old top
                // line's length is added before the index moves.
                if(scrollOffset + visibleLines < segmentCount) {
                    textOffset = textOffset + lineLengths[scrollOffset];
                    scrollOffset++;
                }
                break;
        }
        switch(state) {
            // Help guider page.
            case 18: // '\022'
                drawBackground();
                drawHelpScreen();
                cl = canvas.spaceLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            case 22: // '\026'
                // Closing the guider returns to the screen it was opened from.
                state = returnScreen;
                // For pages 1 to 4, the underlying screen must read and wrap its own text again,
                // because the guider replaced the shared line table.
                if(helpPage == 1 || helpPage == 2 || helpPage == 3 || helpPage == 4) {
                    needsRefresh = true;
                    resetText();
                    helpPage = -1;
                }
                return;

            case 21: // '\025'
                // Opening the guider first saves the scroll position of the current text so
                // `drawHelp` and `drawHealthyInfo` can restore it afterwards.
                if(!pendingRedraw) {
                    helpFromMenu = false;
                    state = 18;
                    needsRefresh = true;
                    saveScroll();
                    resetText();
                }
                return;

            // Body-type result for the entered figures.
            case 5: // '\005'
                drawBackground();
                drawBodyResult();
                drawTitleMarquee();
                cl = canvas.spaceLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            case 16: // '\020'
                drawBackground();
                drawHelp();
                cl = canvas.spaceLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            // Compares calories eaten with calories burned.
            case 11: // '\013'
                drawBackground();
                drawBalanceResult(totalIngest, totalConsumeCal);
                cl = canvas.spaceLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            // Food entry; the labels depend on whether left and right pick a category or change a
            // count.
            case 9: // '\t'
                drawBackground();
                drawCategoryPanel();
                drawTitleMarquee();
                if(choosingCategory) {
                    cl = canvas.calculateLabel;
                    cm = canvas.quitLabel;
                    cr = canvas.chooseLabel;
                } else {
                    cl = canvas.spaceLabel;
                    cm = canvas.quitLabel;
                    cr = canvas.okLabel;
                }
                break;

            // Work and exercise entry; the labels follow `choosingActivity`.
            case 8: // '\b'
                drawBackground();
                drawConsumePanel();
                drawTitleMarquee();
                if(choosingActivity) {
                    cl = canvas.calculateLabel;
                    cm = canvas.quitLabel;
                    cr = canvas.chooseLabel;
                } else {
                    cl = canvas.spaceLabel;
                    cm = canvas.quitLabel;
                    cr = canvas.okLabel;
                }
                break;

            case 6: // '\006'
                drawBackground();
                drawHealthyInfo();
                drawTitleMarquee();
                cl = canvas.spaceLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            // Daily tips; the left label offers the next tip until the fifth one (tipNumber 4) is
            // shown.
            case 23: // '\027'
                drawBackground();
                drawDailyTips();
                if(tipNumber < 4) {
                    cl = canvas.nextLabel;
                    cm = canvas.quitLabel;
                    cr = "";
                } else {
                    cl = canvas.spaceLabel;
                    cm = canvas.quitLabel;
                    cr = "";
                }
                break;

            // Summary of the calculation; in the balance flow the left key continues the chain
            // instead of showing more info.
            case 10: // '\n'
                drawBackground();
                drawSummary();
                if(inBalanceFlow) {
                    cl = canvas.continueLabel;
                    cm = canvas.spaceLabel;
                    cr = "";
                } else {
                    cl = canvas.moreInfoLabel;
                    cm = canvas.backLabel;
                    cr = "";
                }
                break;

            case 1: // '\001'
                drawBackground();
                drawValueRows();
                drawTitleMarquee();
                cl = canvas.checkLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            case 2: // '\002'
                drawBackground();
                drawMenuList();
                cl = canvas.chooseLabel;
                cm = canvas.quitLabel;
                cr = "";
                break;

            // Hands control to the menu screen without drawing labels here.
            case 12: // '\f'
                showMenu();
                return;

            // State 15 and unknown states draw nothing.
            case 15: // '\017'
            default:
                return;
        }
        canvas.drawLabels(cl, cm, cr);
    }

    /**
     * Draws the visible lines of `displayText` in a 115x88 frame, taking line lengths from
     * `lineLengths` starting at `scrollOffset` and characters starting at `textOffset`. When there
     * are more than six lines it adds a scroll bar.
     */
    private void drawListBox(int posX, int posY) {
        graphics.setColor(0, 0, 0);
        graphics.setFont(AppContext.font);
        graphics.setClip(posX - 1, posY - 1, 117, 90);
        graphics.drawRect(posX, posY, 115, 88);
        int start = textOffset;
        int lines = visibleLines;
        // Near the end of the text, fewer lines than the window holds are left to draw.
        if(lines + scrollOffset > segmentCount) {
            lines = segmentCount - scrollOffset;
        }
        for(int line = 0; line < lines; line++) {
            int end = start + lineLengths[scrollOffset + line];
            // Clamping keeps the indices inside the string, so a line table built for other text
            // cannot make `substring` fail.
            if(start >= displayText.length()) {
                start = displayText.length() - 1;
            }
            if(end >= displayText.length()) {
                end = displayText.length();
            }
            // A space left at the start of a wrapped line is skipped so the line starts flush.
            if(displayText.charAt(start) == ' ') {
                start++;
            }
            graphics.drawString(displayText.substring(start, end), 3, 22 + line * lineHeight, 20);
            start = end;
        }

        if(segmentCount > 6) {
            canvas.drawSprite(118, 20, scrollBarSprite.width, scrollBarSprite.height, 0, 0, scrollBarSprite);
            canvas.drawSprite(118, 20, scrollEndsSprite.width, scrollEndsSprite.height / 2, 0, 0, scrollEndsSprite);
            canvas.drawSprite(118, 104, scrollEndsSprite.width, scrollEndsSprite.height / 2, 0, scrollEndsSprite.height / 2, scrollEndsSprite);
            int thumbY = 25;
            // The thumb runs from y 25 at the top to y 93 at the last position, and in between in
            // proportion. Example: 10 lines, 5 visible and scrollOffset 2 give 25 + 136 / 5 = 52.
            int range = segmentCount - visibleLines;
            // A range of 0 or less leaves the thumb at the top and avoids a division by zero.
            if(scrollOffset != 0 && range > 0) {
                if(scrollOffset == range) {
                    thumbY += 68;
                } else {
                    thumbY = 25 + (68 * scrollOffset) / range;
                }
            }
            canvas.drawSprite(118, thumbY, scrollThumb.width, scrollThumb.height, 0, 0, scrollThumb);
        }
        // Clears the clip so later drawing can use the whole screen.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same line and scroll bar drawing as `drawListBox`, but it slices the string passed in. The
     * frame is 114 wide and the scroll ends are drawn two pixels further right.
     */
    private void drawTextBox(int posX, int posY, String s) {
        graphics.setColor(0, 0, 0);
        graphics.setFont(AppContext.font);
        graphics.setClip(posX - 1, posY - 1, 116, 90);
        graphics.drawRect(posX, posY, 114, 88);
        int start = textOffset;
        int lines = visibleLines;
        if(lines + scrollOffset > segmentCount) {
            lines = segmentCount - scrollOffset;
        }
        for(int line = 0; line < lines; line++) {
            int end = start + lineLengths[scrollOffset + line];
            if(start >= s.length()) {
                start = s.length() - 1;
            }
            if(end >= s.length()) {
                end = s.length();
            }
            if(s.charAt(start) == ' ') {
                start++;
            }
            graphics.drawString(s.substring(start, end), 3, 22 + line * lineHeight, 20);
            start = end;
        }

        if(segmentCount > 6) {
            canvas.drawSprite(118, 20, scrollBarSprite.width, scrollBarSprite.height, 0, 0, scrollBarSprite);
            canvas.drawSprite(120, 20, scrollEndsSprite.width, scrollEndsSprite.height / 2, 0, 0, scrollEndsSprite);
            canvas.drawSprite(120, 104, scrollEndsSprite.width, scrollEndsSprite.height / 2, 0, scrollEndsSprite.height / 2, scrollEndsSprite);
            int thumbY = 25;
            int range = segmentCount - visibleLines;
            if(scrollOffset != 0 && range > 0) {
                if(scrollOffset == range) {
                    thumbY += 68;
                } else {
                    thumbY = 25 + (68 * scrollOffset) / range;
                }
            }
            canvas.drawSprite(118, thumbY, scrollThumb.width, scrollThumb.height, 0, 0, scrollThumb);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Wraps `s` by character count into a frame of `width` pixels and draws up to seven rows. Each
     * row holds `(width - 2) / glyphWidth` characters. Example: width 100 and glyph width 8 give
     * 12 columns, so 30 characters need 3 rows and a box of `3 * rowStep + 3` pixels.
     */
    private void drawWrappedText(String s, int x, int y, int width) {
        int glyphWidth;
        if(LanguageFlags.chineseLanguage) {
            glyphWidth = AppContext.font.stringWidth("\u738b");
        } else {
            glyphWidth = AppContext.font.stringWidth("h");
        }
        graphics.setFont(AppContext.font);
        int columns = (width - 2) / glyphWidth;
        int rowStep = rowHeight + 1;
        int rows;
        // A partly filled last row still counts as a row.
        if(s.length() % columns != 0) {
            rows = s.length() / columns + 1;
        } else {
            rows = s.length() / columns;
        }
        int boxHeight;
        if(rows <= 7) {
            boxHeight = rows * rowStep + 3;
        } else {
            boxHeight = 7 * rowStep;
        }
        // The box never extends past `screenHeight - 35`.
        if(boxHeight > screenHeight - 35) {
            boxHeight = screenHeight - 35;
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, width, boxHeight);
        for(int row = 0; row < rows; row++) {
            String line;
            if(row == rows - 1) {
                line = s.substring(row * columns, s.length());
            } else {
                line = s.substring(row * columns, row * columns + columns);
                // Outside Chinese text, a hyphen is added when the cut falls inside a word, that
                // is when neither side of the cut is a space, comma or period.
                if(!LanguageFlags.chineseLanguage) {
                    char nextChar = s.charAt((row + 1) * columns);
                    if(!line.endsWith(" ") && !line.endsWith(",") && !line.endsWith(".") && nextChar != ' ' && nextChar != ',' && nextChar != '.') {
                        line = (new StringBuffer()).append(line).append("-").toString();
                    }
                }
            }
            graphics.setColor(0);
            graphics.setClip(x, y, width, boxHeight);
            // Rows are drawn only when the whole text fits in seven rows.
            if(rows <= 7) {
                graphics.drawString(line, x + 3, y + 3 + row * rowStep, 20);
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Binds the canvas, builds the strings once and sets the starting state for the entry screen:
     * 0 input, 1 menu, 2 help text, 3 help guider opened from outside.
     */
    public final void enterScreen(int screen, AppContext context) {
        this.canvas = context;
        initStrings();
        switch(screen) {
            default:
                break;

            case 0: // '\0'
                state = 1;
                marqueeText = screenTitles[0];
                marqueeOffset = 0;
                inputField = 0;
                return;

            case 1: // '\001'
                state = 2;
                menuIndex = 0;
                return;

            case 2: // '\002'
                // Help text: `needsRefresh` makes `drawHelp` read and wrap the page on its first
                // draw, and `pendingRedraw` holds off the guider until that draw.
                state = 16;
                returnScreen = 16;
                resetText();
                pendingRedraw = true;
                needsRefresh = true;
                hasSavedState = false;
                return;

            case 3: // '\003'
                state = 18;
                resetText();
                // Marks the guider as opened from outside so `drawHelpScreen` uses page 0 and key
                // -7 leaves to state 12.
                helpFromMenu = true;
                needsRefresh = true;
                break;
        }
    }

    /**
     * Splits `s` into lines of a fixed character count, used for Chinese text. A line ends after
     * `maxCharsPerLine` characters or at a '|', which is counted in that line. Example: limit 9
     * and "abc|defghijklm" give lines of 4, 9 and 1.
     */
    private void layoutText(String s) {
        for(int i = 0; i < 500; i++) {
            lineLengths[segmentCount] = 0;
        }

        byte count = 0;
        segmentCount = 0;
        for(int i = 0; i < s.length(); i++) {
            count++;
            if(count >= maxCharsPerLine || s.charAt(i) == '|') {
                lineLengths[segmentCount] = count;
                segmentCount++;
                count = 0;
            }
        }

        // A shorter last line is kept as well.
        if(count != 0) {
            lineLengths[segmentCount] = count;
            segmentCount++;
        }
        s.replace('|', ' ');
    }

    /**
     * Draws a bordered list where each row has a label, a count and a caption; `valueX` is where
     * the count column starts and `offset` is the first list index shown. When `showBar` is set,
     * it also draws a white background, a scroll bar and a highlighted selected row with arrows
     * around its count.
     */
    private void drawOptionList(int posX, int posY, int width, String[] rows, int sel, int offset, boolean showBar, String[] captions, int[] counts, int valueX) {
        int drawH = rows.length * rowHeight + 2;
        int rowsShown;
        // The list may use at most the screen height minus two rows and 10 pixels. Example: height
        // 208 and row height 15 allow 168 pixels, which is 11 rows.
        if(drawH > screenHeight - rowHeight * 2 - 10) {
            drawH = screenHeight - rowHeight * 2 - 10;
            rowsShown = (screenHeight - rowHeight * 2 - 10) / rowHeight;
        } else {
            rowsShown = rows.length;
        }
        // The static `visibleRows` records how many rows fit.
        visibleRows = rowsShown;
        byte lineStep = rowHeight;
        int captionX;
        // The caption starts 25 pixels past the count column for Chinese and 20 otherwise.
        if(LanguageFlags.chineseLanguage) {
            captionX = valueX + 25;
        } else {
            captionX = valueX + 20;
        }
        int drawHeight = Math.min(screenHeight - 10, drawH);
        if(showBar) {
            graphics.setColor(0xffffff);
            graphics.fillRect(posX, posY, width, drawHeight);
        }

        graphics.setColor(0);
        graphics.drawRect(posX, posY, width, drawHeight);
        if(showBar) {
            canvas.drawSprite(posX + width - scrollArrow.getWidth(), posY, scrollArrow.getWidth(), scrollArrow.getHeight() / 2, 0, 0, scrollArrow);
            graphics.drawLine(posX + width - scrollArrow.getWidth(), posY + scrollArrow.getHeight() / 2, posX + width, posY + scrollArrow.getHeight() / 2);
            canvas.drawSprite(posX + width - scrollArrow.getWidth(), posY + drawHeight - scrollArrow.getHeight() / 2, scrollArrow.getWidth(), scrollArrow.getHeight() / 2, 0, scrollArrow.getHeight() / 2, scrollArrow);
            graphics.drawLine(posX + width - scrollArrow.getWidth(), posY + drawHeight - scrollArrow.getHeight() / 2, posX + width, posY + drawHeight - scrollArrow.getHeight() / 2);
            graphics.drawLine(posX + width - scrollArrow.getWidth(), posY, posX + width - scrollArrow.getWidth(), posY + drawHeight);
            int barX = posX + width - scrollArrow.getWidth();
            // The bar between the arrows is split into one equal step per list entry, and the step
            // of the selected entry is filled. Example: list height 77, arrow height 16 and 5
            // entries give 61 / 5 = 12 pixels per step.
            int barStep = (drawHeight - scrollArrow.getHeight()) / rows.length;
            int barWidth = scrollArrow.getWidth();
            graphics.setColor(0x3e3ee6);
            graphics.fillRect(barX, posY + scrollArrow.getHeight() / 2 + sel * barStep, barWidth, barStep);
            graphics.setColor(0);
        }
        int row = 0;
        int index = offset;
        while(row < visibleRows) {
            int textY = posY + 1 + row * lineStep + 1;
            if(sel == index && showBar) {
                graphics.setColor(0x3e3ee6);
                graphics.fillRect(posX + 1, posY + row * lineStep, width - scrollArrow.getWidth(), lineStep + 1);
                graphics.setColor(0xffffff);
                // A label that fits left of the count arrows is drawn as it is; a longer one
                // scrolls.
                if(AppContext.font.stringWidth(rows[index]) < valueX - smallArrow.getWidth() / 2 - 5) {
                    graphics.drawString(rows[index], posX + 2, textY, 0);
                } else {
                    // Clipped to the label column, the long label moves left 5 pixels per frame
                    // and starts again once it has scrolled past.
                    graphics.setClip(posX + 2, textY, valueX - smallArrow.getWidth() / 2 - 5, lineStep + 1);
                    scrollTick++;
                    if(scrollTick * 5 > AppContext.font.stringWidth(rows[index]) + valueX - posX - 5) {
                        scrollTick = 0;
                    }
                    graphics.drawString(rows[index], valueX - smallArrow.getWidth() / 2 - 5 - scrollTick * 5, textY, 20);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                if(showBar) {
                    int selCount = counts[sel];
                    // The left arrow half goes at `valueX` and the right half just past the width
                    // of the count text, so the arrows enclose the number.
                    canvas.drawSprite(valueX, textY, smallArrow.getWidth() / 2, smallArrow.getHeight(), 0, 0, smallArrow);
                    canvas.drawSprite(valueX + smallArrow.getWidth() / 2 + 1 + AppContext.font.stringWidth((new StringBuffer()).append("").append(selCount).toString()) + 1, textY, smallArrow.getWidth() / 2, smallArrow.getHeight(), smallArrow.getWidth() / 2, 0, smallArrow);
                }
            } else {
                graphics.setColor(0);
                // Unselected labels that are too wide are shortened and given an ellipsis instead
                // of scrolling.
                graphics.setClip(posX + 2, textY, valueX - smallArrow.getWidth() / 2 - 5, lineStep + 1);
                if(AppContext.font.stringWidth(rows[index]) > valueX - smallArrow.getWidth() / 2 - 5) {
                    // shorten the label until it fits, then add an ellipsis
                    truncateLength = Math.min(rows[index].length(), 8);
                    // Starts from at most 8 characters and drops one at a time until the text fits
                    // 9 pixels inside the column, which leaves room for "...".
                    while(AppContext.font.stringWidth(rows[index].substring(0, truncateLength)) > (valueX - smallArrow.getWidth() / 2) - 9) {
                        truncateLength = truncateLength - 1;
                    }
                    truncatedText = (new StringBuffer()).append(rows[index].substring(0, truncateLength)).append("...").toString();
                    truncateLength = 8;
                    graphics.drawString(truncatedText, posX + 2, textY, 0);
                } else {
                    graphics.drawString(rows[index], posX + 2, textY, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            int rowCount = counts[row];
            // The count sits just right of the left arrow half.
            graphics.drawString((new StringBuffer()).append("").append(rowCount).toString(), valueX + smallArrow.getWidth() / 2 + 2, textY, 0);
            if(LanguageFlags.chineseLanguage) {
                graphics.drawString(captions[index], captionX - 2, textY, 0);
            } else {
                graphics.drawString(captions[index], captionX + 2, textY, 0);
            }
            row++;
            index++;
        }

    }

    /**
     * Binds the canvas and its graphics and takes the sprites from `nextSprite` in the same order
     * that the constructor listed their images; the seventh result is not kept.
     */
    public final void bindCanvas(AppContext context) {
        this.canvas = context;
        graphics = this.canvas.graphics;
        smallArrow = this.canvas.nextSprite();
        scrollArrow = this.canvas.nextSprite();
        backgroundImage = this.canvas.nextSprite();
        maleBodySprite = this.canvas.nextSprite();
        femaleBodySprite = this.canvas.nextSprite();
        digitSprites = this.canvas.nextSprite();
        this.canvas.nextSprite();
        scrollEndsSprite = this.canvas.nextSprite();
        scrollThumb = this.canvas.nextSprite();
        scrollBarSprite = this.canvas.nextSprite();
    }

    /**
     * Writes digit `k` at cursor `x` in the focused field's buffer, rebuilds the field's number
     * from the buffer and moves the cursor on. Example: height digits {1,7,5} with x 1 and key 8
     * become {1,8,5}, so heightCm is 185 and x becomes 2.
     */
    private void inputDigit(int k) {
        char value[] = new char[3];
        // The gender row takes no digits.
        if(inputField == 1) {
            return;
        }

        for(int i = 0; i < value.length; i++) {
            value[i] = '0';
        }

        digitBuffers[inputField][x] = k;
        // Age has only two digits, so a leading '0' fills the three-character string.
        if(inputField == 0) {
            value[0] = '0';
            value[1] = (char)(digitBuffers[inputField][0] + 48);
            value[2] = (char)(digitBuffers[inputField][1] + 48);
        } else {
            value[0] = (char)(digitBuffers[inputField][0] + 48);
            value[1] = (char)(digitBuffers[inputField][1] + 48);
            value[2] = (char)(digitBuffers[inputField][2] + 48);
        }
        // The string holds three digit characters, so the parsed value is always 0..999.
        k = Integer.parseInt(new String(value));
        switch(inputField) {
            case 0: // '\0'
                age = k;
                break;

            case 1: // '\001'
            default:
                break;

            case 2: // '\002'
                heightCm = k;
                break;

            case 3: // '\003'
                weight = k;
                break;
        }
        // The cursor wraps from the last digit back to the first: after 1 for age, after 2 for the
        // others.
        if(inputField == 0) {
            x++;
            x = x > 1 ? 0 : x;
        } else {
            x++;
            x = x > 2 ? 0 : x;
        }
    }

    /**
     * Sets the text metrics and splits `s` into `lineLengths` by the language's rule, with
     * scrolling back at the top. Unlike `setupCurrentText` it leaves `currentText` and
     * `displayText` alone, so the caller draws the same string itself. It always returns true.
     */
    private boolean prepareText(String s) {
        if(LanguageFlags.chineseLanguage) {
            charWidth = (byte)AppContext.font.stringWidth("\u738b");
        } else {
            charWidth = (byte)AppContext.font.stringWidth("w");
        }
        lineHeight = (byte)(AppContext.font.getHeight() + 2);
        // Example: a 9-pixel sample character gives 12 characters per line, and a 12-pixel font
        // gives line height 14 and 88 / 14 = 6 visible lines.
        maxCharsPerLine = 113 / charWidth;
        visibleLines = 88 / lineHeight;
        resetText();
        if(LanguageFlags.chineseLanguage) {
            layoutText(s);
        } else {
            splitLines(s);
        }
        return true;
    }

    /**
     * Shows the body frame for the last body-type result and animates it one step heavier, lighter
     * or the same, depending on whether calories eaten exceed, fall short of or equal calories
     * burned. The matching verdict is drawn beside it.
     */
    private void drawBalanceResult(int ingest, int consume) {
        if(selectedOption < 0) {
            selectedOption = 2;
        }
        if(bodySprite == null) {
            bodySprite = maleBodySprite;
        }
        int target;
        int message;
        if(ingest > consume) {
            // The target frame is clamped to 0..4. Example: selectedOption 2 with 1800 eaten and
            // 1200 burned gives target 3 and message 0.
            target = selectedOption + 1 <= 4 ? selectedOption + 1 : 4;
            message = 0;
        } else if(ingest < consume) {
            target = selectedOption - 1 >= 0 ? selectedOption - 1 : 0;
            message = 1;
        } else {
            target = selectedOption;
            message = 2;
        }
        // In each cycle of 11 updates, ticks 1 to 4 show the current frame and ticks 5 to 11 show
        // the target, after which the counter restarts at 0.
        int frame = ++animationTick >= 5 ? target : selectedOption;
        animationTick = animationTick <= 10 ? animationTick : 0;
        // Each frame is one fifth of the sprite width, and frame n starts at x = n times that
        // width.
        canvas.drawSprite(5, 10, bodySprite.getWidth() / 5, bodySprite.getHeight(), frame * bodySprite.getWidth() / 5, 0, bodySprite);
        // The verdict box starts right of the frame and fills the remaining width minus 10 pixels.
        drawWrappedText(balanceMessages[message], 5 + bodySprite.getWidth() / 5, 9, ((screenWidth - bodySprite.getWidth() / 5) - 5) - 5);
    }

    private void drawBackground() {
        canvas.drawSprite(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0, backgroundImage);
    }

    /**
     * Menu keys. Key -6 or 8 opens the selected entry with both totals at 0: entry 0 consume,
     * entry 1 ingest, entry 2 consume in the balance chain. Key -7 leaves, and -1/-2 move the
     * selection with wrap.
     */
    private void handleMenuKey(int k) {
        switch(k) {
            case -6: // '\uFFFA'
            case 8: // '\b'
                totalConsumeCal = 0;
                totalIngest = 0;
                if(menuIndex == 0) {
                    state = 8;
                    // Work and exercise counts start at zero for a new consume calculation.
                    for(int i = 0; i < workCounts.length; i++) {
                        workCounts[i] = 0;
                    }

                    for(int i = 0; i < sportCounts.length; i++) {
                        sportCounts[i] = 0;
                    }

                    marqueeText = screenTitles[12];
                    choosingActivity = true;
                    inBalanceFlow = false;
                    return;
                }
                if(menuIndex == 1) {
                    state = 9;
                    // All food counts start at zero for a new ingest calculation.
                    for(int i = 0; i < 4; i++) {
                        for(int i1 = 0; i1 < 5; i1++) {
                            ingestCounts[i][i1] = 0;
                        }
                    }
                    marqueeText = screenTitles[13];
                    currentCategory = 0;
                    detailCursor = 0;
                    choosingCategory = true;
                    inBalanceFlow = false;
                    return;
                }
                // The third entry reuses the consume screen with inBalanceFlow set, so consume and
                // then ingest are entered in a chain.
                state = 8;
                for(int i = 0; i < workCounts.length; i++) {
                    workCounts[i] = 0;
                }

                for(int i = 0; i < sportCounts.length; i++) {
                    sportCounts[i] = 0;
                }

                marqueeText = screenTitles[12];
                inBalanceFlow = true;
                return;

            case -7: // '\uFFF9'
                // Leaving goes through state 12, which `update` turns into the switch to the menu
                // screen.
                state = 12;
                return;

            case -1: // '\uFFFF'
                if(menuIndex == 0) {
                    menuIndex = menuItems.length - 1;
                    return;
                }
                menuIndex--;
                break;

            case -2: // '\uFFFE'
                if(menuIndex == menuItems.length - 1) {
                    menuIndex = 0;
                    return;
                }
                menuIndex++;
                break;
        }
    }

    /**
     * Releasing a scroll key stops the repeat that `update` applies while `keyAction` is set.
     */
    public final void onKeyReleased(int k) {
        switch(k) {
            case -2: // '\uFFFE'
            case -1: // '\uFFFF'
                keyAction = 0;
                break;
        }
    }

    // Word-wraps s into lines of at most 113 pixels; '|' forces a line break
    private void splitLines(String s) {
        // Splits `s` into words and spaces and fills lines up to 113 pixels. A word that would
        // pass that width starts a new line. Only `lineLengths`, `segmentCount` and `textOffset`
        // are changed.
        textOffset = 0;
        for(int i = 0; i < 500; i++) {
            lineLengths[segmentCount] = 0;
        }

        byte count = 0;
        int i1 = 0;
        byte wordLen = 0;
        int lineWidth = 0;
        segmentCount = 0;
        while(i1 < s.length())  {
            String word = "";
            // A '|' or a space is a one-character token; any other run continues up to the next
            // '|' or space.
            if(s.charAt(i1) == '|' || s.charAt(i1) == ' ') {
                word = (new StringBuffer()).append(word).append(s.charAt(i1 + 0)).toString();
                wordLen = 1;
            } else {
                while(i1 + wordLen < s.length() && (s.charAt(i1 + wordLen) != '|' && s.charAt(i1 + wordLen) != ' '))  {
                    word = (new StringBuffer()).append(word).append(s.charAt(i1 + wordLen)).toString();
                    wordLen++;
                }
            }
            if(word.charAt(0) == '|') {
                // The '|' itself is counted in the line it ends, so stepping `textOffset` by line
                // lengths passes over it.
                lineLengths[segmentCount] = (byte)(count + 1);
                segmentCount++;
                count = 0;
                lineWidth = 0;
            } else {
                int widthOfWord = AppContext.font.stringWidth(word);
                // Example: with 100 pixels already used, a 20-pixel word would reach 120, so it
                // begins the next line and that line's count starts at the word's length.
                if(lineWidth + widthOfWord > 113) {
                    lineLengths[segmentCount] = count;
                    segmentCount++;
                    count = wordLen;
                    lineWidth = widthOfWord;
                } else {
                    count += word.length();
                    lineWidth += widthOfWord;
                }
            }
            i1 += wordLen;
            wordLen = 0;
        }
        // The last, partly filled line is kept.
        if(count != 0) {
            lineLengths[segmentCount] = count;
            segmentCount++;
        }
        s.replace('|', ' ');
    }

    /**
     * Puts the text window back at the top and cancels any queued scroll. `segmentCount` 0 draws
     * no lines until the text is split again.
     */
    private void resetText() {
        textOffset = 0;
        segmentCount = 0;
        scrollOffset = 0;
        keyAction = 0;
    }

    /**
     * Draws the current category's name between the two arrow halves, then the list of its five
     * foods with counts and portions. Selection, counts and arrows are active only when left and
     * right change counts, that is when `choosingCategory` is false.
     */
    private void drawCategoryPanel() {
        graphics.setColor(0);
        graphics.setFont(AppContext.font);
        int l1 = AppContext.font.getHeight();
        int k = 3 + l1;
        canvas.drawSprite((screenWidth - AppContext.font.stringWidth(categoryNames[currentCategory])) / 2 - smallArrow.getWidth(), k + 3, smallArrow.getWidth() / 2, smallArrow.getHeight(), 0, 0, smallArrow);
        graphics.drawString(categoryNames[currentCategory], (screenWidth - AppContext.font.stringWidth(categoryNames[currentCategory])) / 2, k + 1, 20);
        canvas.drawSprite((screenWidth + AppContext.font.stringWidth(categoryNames[currentCategory])) / 2 + smallArrow.getWidth() / 2, k + 3, smallArrow.getWidth() / 2, smallArrow.getHeight(), smallArrow.getWidth() / 2, 0, smallArrow);
        drawOptionList(5, k + l1 + 5, screenWidth - 15, foodItems[currentCategory], selectedItems[currentCategory], detailCursor, !choosingCategory, portionUnits[currentCategory], ingestCounts[currentCategory], (screenWidth - 15) / 2);
    }

    /**
     * Stores the arrow key as a scroll request that update applies on the next draw.
     */
    private static void queueArrowKey(int k) {
        switch(k) {
            // Other keys leave any queued request as it is.
            default:
                return;

            case -1: // '\uFFFF'
                keyAction = 21;
                return;

            case -2: // '\uFFFE'
                keyAction = 22;
                break;
        }
    }

    /**
     * Prepares the menu screen and starts the transition from this screen to it.
     */
    private void showMenu() {
        canvas.menuScreen.enterMenu();
        canvas.transition.beginTransition(this, canvas.menuScreen);
    }

    /**
     * Food screen keys: key -7 and key 8 move between category mode and count mode, -1/-2 move the
     * food selection, -3/-4 change the category or the selected count, and -6 shows the summary.
     */
    private void handleIngestKey(int k) {
        switch(k) {
            case -7: // '\uFFF9'
                // Leaving from category mode clears every selection and count. In the balance
                // chain, the menu then highlights the Balance entry again.
                if(choosingCategory) {
                    state = 2;
                    if(inBalanceFlow) {
                        menuIndex = 2;
                    }
                    for(int i = 0; i < 4; i++) {
                        selectedItems[i] = 0;
                        for(int i1 = 0; i1 < 5; i1++) {
                            ingestCounts[i][i1] = 0;
                        }
                    }
                } else {
                    choosingCategory = true;
                }
                break;

            case -6: // '\uFFFA'
                // In the balance chain, `menuIndex` 1 makes the summary show the ingest totals.
                if(inBalanceFlow) {
                    menuIndex = 1;
                }
                if(choosingCategory) {
                    state = 10;
                }
                // The total is recomputed on the next summary draw even if the state does not
                // change here.
                resultsDirty = true;
                break;

            case -2: // '\uFFFE'
                if(!choosingCategory) {
                    selectedItems[currentCategory]++;
                    // The food selection wraps in 0..4, and the label scroll restarts for the new
                    // row.
                    selectedItems[currentCategory] = selectedItems[currentCategory] > 4 ? 0 : selectedItems[currentCategory];
                    scrollTick = 0;
                }
                break;

            case -1: // '\uFFFF'
                if(!choosingCategory) {
                    selectedItems[currentCategory]--;
                    selectedItems[currentCategory] = selectedItems[currentCategory] < 0 ? 4 : selectedItems[currentCategory];
                    scrollTick = 0;
                }
                break;

            case 8: // '\b'
                choosingCategory = !choosingCategory;
                break;

            case -3: // '\uFFFD'
                if(choosingCategory) {
                    // Categories wrap in both directions over 0..3.
                    currentCategory = currentCategory != 0 ? currentCategory - 1 : 3;
                } else {
                    // Lowers the count by its step; going below 0 wraps to the maximum. Example:
                    // count 0, step 1 and maximum 5 give 5.
                    ingestCounts[currentCategory][selectedItems[currentCategory]] = ingestCounts[currentCategory][selectedItems[currentCategory]] - stepSizes[currentCategory][selectedItems[currentCategory]] >= 0 ? ingestCounts[currentCategory][selectedItems[currentCategory]] - stepSizes[currentCategory][selectedItems[currentCategory]] : maxCounts[currentCategory][selectedItems[currentCategory]];
                }
                break;

            case -4: // '\uFFFC'
                if(choosingCategory) {
                    currentCategory = currentCategory != 3 ? currentCategory + 1 : 0;
                } else {
                    // Raises the count by its step; going past the maximum wraps to 0. Example:
                    // count 5, step 1 and maximum 5 give 0.
                    ingestCounts[currentCategory][selectedItems[currentCategory]] = ingestCounts[currentCategory][selectedItems[currentCategory]] + stepSizes[currentCategory][selectedItems[currentCategory]] <= maxCounts[currentCategory][selectedItems[currentCategory]] ? ingestCounts[currentCategory][selectedItems[currentCategory]] + stepSizes[currentCategory][selectedItems[currentCategory]] : 0;
                }
                break;
        }
    }

    /**
     * Draws the title, a body frame and the menu entries, with a rounded highlight behind the
     * selected entry. The highlight is sized to that entry's width plus 6 pixels, and each entry
     * is one default font height plus 3 pixels tall.
     */
    private void drawMenuList() {
        graphics.setFont(Font.getFont(0, 0, 8));
        int j2 = AppContext.menuFont.stringWidth(menuItems[menuIndex]) + 6;
        int i1 = Font.getFont(0, 0, 0).getHeight() + 3;
        graphics.setColor(0);
        graphics.setFont(AppContext.font);
        graphics.drawString(title, (screenWidth - AppContext.font.stringWidth(title)) / 2, 3, 0);
        // Without a body result yet, the menu shows the middle face frame from the female body
        // sprite.
        if(bodySprite == null) {
            selectedOption = 2;
            bodySprite = femaleBodySprite;
        }
        // Entries start 10 pixels right of the body frame, which is one fifth of the sprite width.
        int k1 = 5 + bodySprite.getWidth() / 5 + 10;
        canvas.drawSprite(5, 15, bodySprite.getWidth() / 5, bodySprite.getHeight(), selectedOption * (bodySprite.getWidth() / 5), 0, bodySprite);
        for(int item = 0; item < menuItems.length; item++) {
            if(item == menuIndex) {
                graphics.setColor(0x5260e3);
                graphics.fillRoundRect(k1 + 2, 22 + item * i1, j2 - 4, i1, 3, 3);
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(0);
            }
            graphics.drawString(menuItems[item], k1 + 4, 23 + item * i1, 0x14);
        }

    }

    /**
     * Input screen keys: -1/-2 move between the four fields, -3/-4 move the digit cursor or toggle
     * the gender, digit keys type into the field, -6 shows the result and -7 leaves.
     */
    private void handleInputKey(int k) {
        switch(k) {
            case -2: // '\uFFFE'
                inputField++;
                // The field wraps from 3 back to 0. Only the gender row blinks, the marquee shows
                // the new field's prompt, and the cursor goes back to the first digit.
                inputField = inputField == 4 ? 0 : inputField;
                if(inputField == 1) {
                    blinkEnabled = true;
                    blinkCounter = 0;
                } else {
                    blinkEnabled = false;
                }
                marqueeText = screenTitles[inputField];
                marqueeOffset = 0;
                x = 0;
                return;

            case -1: // '\uFFFF'
                inputField--;
                inputField = inputField == -1 ? 3 : inputField;
                if(inputField == 1) {
                    blinkEnabled = true;
                    blinkCounter = 0;
                } else {
                    blinkEnabled = false;
                }
                marqueeText = screenTitles[inputField];
                marqueeOffset = 0;
                x = 0;
                return;

            case -7: // '\uFFF9'
                state = 12;
                return;

            case -6: // '\uFFFA'
                state = 5;
                marqueeText = "";
                marqueeOffset = 0;
                // Makes `drawBodyResult` wrap its advice text on the first draw.
                needsRefresh = true;
                return;

            case -4: // '\uFFFC'
                if(inputField == 1) {
                    // On the gender row, left and right toggle between the two genders.
                    if(genderIndex == 1) {
                        genderIndex = 0;
                    } else {
                        genderIndex++;
                    }
                } else if(inputField == 0) {
                    x++;
                    // Otherwise the cursor wraps inside the field: 0..1 for age, 0..2 for height
                    // and weight.
                    x = x <= 1 ? x : 0;
                } else {
                    x++;
                    x = x <= 2 ? x : 0;
                }
                return;

            case -3: // '\uFFFD'
                if(inputField == 1) {
                    if(genderIndex == 0) {
                        genderIndex = 1;
                    } else {
                        genderIndex--;
                    }
                } else if(inputField == 0) {
                    x--;
                    x = x >= 0 ? x : 1;
                } else {
                    x--;
                    x = x >= 0 ? x : 2;
                }
                return;

            case 48: // '0'
                inputDigit(0);
                return;

            case 49: // '1'
                inputDigit(1);
                return;

            case 50: // '2'
                inputDigit(2);
                return;

            case 51: // '3'
                inputDigit(3);
                return;

            case 52: // '4'
                inputDigit(4);
                return;

            case 53: // '5'
                inputDigit(5);
                return;

            case 54: // '6'
                inputDigit(6);
                return;

            case 55: // '7'
                inputDigit(7);
                return;

            case 56: // '8'
                inputDigit(8);
                return;

            case 57: // '9'
                inputDigit(9);
                break;
        }
    }

    /**
     * Forwards a key press to the current screen's handling. The '*' key first opens the help
     * guider from the input screen or the menu, and the next `update` carries out that switch
     * through state 21.
     */
    public final void onKeyPressed(int k) {
        switch(k) {
            default:
                break;

            case 42: // '*'
                if(!pendingRedraw) {
                    if(state == 1 || state == 2) {
                        // Records where the guider was opened, so closing it returns there and the
                        // right page is chosen.
                        returnScreen = (byte)state;
                        state = 21;
                    }
                }
                break;
        }
        switch(state) {
            default:
                break;

            case 18: // '\022'
                switch(k) {
                    case -7: // '\uFFF9'
                        // Opened from outside, key -7 leaves through state 12; otherwise state 22
                        // returns to `returnScreen`.
                        if(helpFromMenu) {
                            state = 12;
                        } else {
                            state = 22;
                            return;
                        }

                    case -6: // '\uFFFA'
                    default:
                        return;

                    case -1: // '\uFFFF'
                        queueArrowKey(k);
                        return;

                    case -2: // '\uFFFE'
                        queueArrowKey(k);
                        break;
                }
                return;

            case 16: // '\020'
                switch(k) {
                    default:
                        return;

                    case -1: // '\uFFFF'
                        queueArrowKey(k);
                        return;

                    case -2: // '\uFFFE'
                        queueArrowKey(k);
                        return;

                    case -7: // '\uFFF9'
                        state = 12;
                        break;
                }
                return;

            case 5: // '\005'
                switch(k) {
                    default:
                        return;

                    case -1: // '\uFFFF'
                        queueArrowKey(k);
                        return;

                    case -2: // '\uFFFE'
                        queueArrowKey(k);
                        return;

                    // Back to the input screen with the age field focused and the cursor on its
                    // first digit.
                    case -7: // '\uFFF9'
                        state = 1;
                        marqueeText = screenTitles[0];
                        marqueeOffset = 0;
                        inputField = 0;
                        x = 0;
                        break;
                }
                return;

            case 2: // '\002'
                handleMenuKey(k);
                return;

            case 1: // '\001'
                handleInputKey(k);
                return;

            case 10: // '\n'
                switch(k) {
                    default:
                        return;

                    case -7: // '\uFFF9'
                        // Within the balance chain, key -7 does nothing on the summary.
                        if(inBalanceFlow) {
                            return;
                        }
                        // Returns to the consume or ingest screen with its counts kept.
                        if(menuIndex == 0) {
                            state = 8;
                            return;
                        } else {
                            state = 9;
                            return;
                        }

                    case -6: // '\uFFFA'
                        if(inBalanceFlow) {
                            // After the consume half of the chain, the ingest screen opens with
                            // its counts cleared; after the ingest half, the balance result is
                            // shown.
                            if(menuIndex == 0) {
                                marqueeText = screenTitles[13];
                                state = 9;
                                currentCategory = 0;
                                detailCursor = 0;
                                for(int i = 0; i < 4; i++) {
                                    selectedItems[i] = 0;
                                    for(int i1 = 0; i1 < 5; i1++) {
                                        ingestCounts[i][i1] = 0;
                                    }
                                }
                            } else {
                                state = 11;
                                return;
                            }
                        } else {
                            // Outside the chain, the daily tips open: five tips are picked on the
                            // next draw and the first one is wrapped.
                            state = 23;
                            loadingTips = true;
                            needsRefresh = true;
                            tipNumber = 0;
                            pendingRedraw = true;
                            return;
                        }
                        break;
                }
                break;

            case 11: // '\013'
                switch(k) {
                    default:
                        return;

                    case -7: // '\uFFF9'
                        // Back to the menu with Balance selected, and the food counts cleared for
                        // the next run.
                        state = 2;
                        menuIndex = 2;
                        for(int i = 0; i < 4; i++) {
                            selectedItems[i] = 0;
                            for(int i1 = 0; i1 < 5; i1++) {
                                ingestCounts[i][i1] = 0;
                            }
                        }
                        break;
                }
                return;

            case 9: // '\t'
                handleIngestKey(k);
                return;

            case 6: // '\006'
                // Every key goes to `queueArrowKey`, so only the two scroll keys have an effect.
                queueArrowKey(k);
                return;

            case 8: // '\b'
                handleConsumeKey(k);
                return;

            case 7: // '\007'
                switch(k) {
                    default:
                        return;

                    case -6: // '\uFFFA'
                    case -7: // '\uFFF9'
                        state = previousScreen;
                        break;
                }
                return;

            case 23: // '\027'
                switch(k) {
                    default:
                        return;

                    case -1: // '\uFFFF'
                        queueArrowKey(k);
                        return;

                    case -2: // '\uFFFE'
                        queueArrowKey(k);
                        return;

                    case -7: // '\uFFF9'
                        state = 2;
                        return;

                    case -6: // '\uFFFA'
                        // Stops at the fifth tip; otherwise the next tip is wrapped on the next
                        // draw.
                        if(tipNumber == 4) {
                            return;
                        }
                        tipNumber = tipNumber + 1;
                        needsRefresh = true;
                        break;
                }
                break;
        }
    }

    /**
     * Classifies the entered figures into one of five body types and draws the matching advice;
     * figures outside the tables show the message in `screenTitles[5]`. Valid ranges: male weight
     * 51..110, height 162..201; female weight 41..100, height 152..191; age 16..45 for both.
     */
    private void drawBodyResult() {
        int minHeight;
        int maxHeight;
        if(genderIndex == 0) {
            minHeight = 162;
            maxHeight = 201;
            bodySprite = maleBodySprite;
            if(weight < 51 || weight > 110) {
                currentText = screenTitles[5];
                setupCurrentText();
                drawListBox(1, 20);
                return;
            }
        } else {
            minHeight = 152;
            maxHeight = 191;
            bodySprite = femaleBodySprite;
            if(weight < 41 || weight > 100) {
                currentText = screenTitles[5];
                setupCurrentText();
                drawListBox(1, 20);
                return;
            }
        }
        // Height rows are 5 cm apart from the minimum, so `(heightCm - minHeight) / 5` stays in
        // 0..7. Example: 201 - 162 = 39, and 39 / 5 = 7.
        if(heightCm >= minHeight && heightCm <= maxHeight && age >= 16 && age <= 45) {
            int normalLow;
            int normalHigh;
            int thinLimit;
            int fatLimit;
            // weight ranges are tabulated per 5 cm of height
            if(genderIndex == 0) {
                normalLow = maleWeightRanges[(heightCm - minHeight) / 5][0];
                normalHigh = maleWeightRanges[(heightCm - minHeight) / 5][1];
                // The thin limit is the low bound of the next shorter band and the heavy limit is
                // the high bound of the next taller band, clamped at the ends of the table.
                thinLimit = maleWeightRanges[(heightCm - minHeight) / 5 - 1 >= 0 ? (heightCm - minHeight) / 5 - 1 : 0][0];
                fatLimit = maleWeightRanges[(heightCm - minHeight) / 5 + 1 <= 7 ? (heightCm - minHeight) / 5 + 1 : 7][1];
            } else {
                normalLow = femaleWeightRanges[(heightCm - minHeight) / 5][0];
                normalHigh = femaleWeightRanges[(heightCm - minHeight) / 5][1];
                thinLimit = femaleWeightRanges[(heightCm - minHeight) / 5 - 1 >= 0 ? (heightCm - minHeight) / 5 - 1 : 0][0];
                fatLimit = femaleWeightRanges[(heightCm - minHeight) / 5 + 1 <= 7 ? (heightCm - minHeight) / 5 + 1 : 7][1];
            }
            // Example: male, 175 cm gives band 2 [57, 73]. 65 kg gives 2; 55 kg is below 57 but
            // not below the band-1 low of 54, giving 1; 90 kg is above the band-3 high of 79,
            // giving 4.
            if(weight >= normalLow && weight <= normalHigh) {
                selectedOption = 2;
            } else if(weight < normalLow) {
                selectedOption = weight < thinLimit ? 0 : 1;
            } else if(weight > normalHigh) {
                selectedOption = weight > fatLimit ? 4 : 3;
            }
            // The advice is wrapped once per entry rather than every frame, which keeps the scroll
            // position while the user scrolls.
            if(needsRefresh) {
                currentText = bodyTypeAdvice[selectedOption];
                setupCurrentText();
                needsRefresh = false;
            }
            drawListBox(1, 20);
            pendingRedraw = false;
            return;
        }
        currentText = screenTitles[5];
        setupCurrentText();
        drawListBox(1, 20);
    }

    /**
     * Runs once, while `initialized` is still true. It resets the entered figures to the defaults
     * that match the starting digit buffers, then builds every label, list and soft key text for
     * the language that `LanguageFlags.chineseLanguage` selects.
     */
    private void initStrings() {
        if(initialized) {
            hasSavedState = false;
            marqueeOffset = 0;
            inputField = 0;
            genderIndex = 0;
            age = 21;
            heightCm = 175;
            weight = 65;
            selectedOption = 0;
            pendingRedraw = false;
            currentCategory = 0;
            detailCursor = 0;
            if(LanguageFlags.chineseLanguage) {
                screenTitles = (new String[] {
                    "\u8bf7\u76f4\u63a5\u8f93\u5165\u5e74\u9f84\u4fe1\u606f", "\u8bf7\u9009\u62e9\u6027\u522b", "\u8bf7\u76f4\u63a5\u8f93\u5165\u8eab\u9ad8\u4fe1\u606f", "\u8bf7\u76f4\u63a5\u8f93\u5165\u4f53\u91cd\u4fe1\u606f", "\u67e5\u8be2\u7ed3\u679c", "\u60a8\u5e94\u5f53\u9002\u5f53\u6ce8\u610f\u4f53\u578b\u4e86\u54e6", "", "", "", "", 
                    "", "", "\u60a8\u53ef\u4ee5\u5728\u6b64\u9009\u62e9\u5361\u8def\u91cc\u6d88\u8017\u8ba1\u7b97\u7684\u65e5\u5e38\u5de5\u4f5c\u6d3b\u52a8", "\u770b\u770b\u60a8\u5403\u6389\u7684\u98df\u7269\u4e2d\u5305\u542b\u4e86\u591a\u5c11\u7684\u5361\u8def\u91cc\u5427"
                });
            } else {
                screenTitles = (new String[] {
                    "Enter Age", "Select Gender", "Enter Height", "Enter Weight", "Check Result", "You should pay attention to your figure", "", "", "", "", 
                    "", "", "You can calculate how many calorie have been consumed in your daily life.", "You can calculate how many calorie have been ingested in your daily life."
                });
            }
            String[] goalNames;
            if(LanguageFlags.chineseLanguage) {
                goalNames = (new String[] {
                    "\u51cf\u80a5", "\u8425\u517b"
                });
            } else {
                goalNames = (new String[] {
                    "Slimming", "Nutrition"
                });
            }
            String[] seasonNames;
            if(LanguageFlags.chineseLanguage) {
                seasonNames = (new String[] {
                    "\u6625\u5b63", "\u590f\u5b63", "\u79cb\u5b63", "\u51ac\u5b63"
                });
            } else {
                seasonNames = (new String[] {
                    "Spring", "Summer", "Autumn", "Winter"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                rowLabels = (new String[] {
                    "\u5e74\u9f84:", "\u6027\u522b:", "\u8eab\u9ad8:", "\u4f53\u91cd:"
                });
            } else {
                rowLabels = (new String[] {
                    "Age:", "Gender:", "Height:", "Weight:"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                genderNames = (new String[] {
                    "\u7537", "\u5973"
                });
            } else {
                genderNames = (new String[] {
                    "Male", "Female"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                bodyTypeAdvice = (new String[] {
                    "\u60a8\u7684\u4f53\u578b\u504f\u7626\uff0c\u5747\u8861\u7684\u8425\u517b\u548c\u9002\u5ea6\u7684\u8fd0\u52a8\u80fd\u4f7f\u60a8\u66f4\u6709\u6d3b\u529b\u3002", "\u60a8\u7684\u4f53\u578b\u8f83\u7626\uff0c\u591a\u4e00\u70b9\u8fd0\u52a8\u591a\u4e00\u70b9\u5065\u5eb7\u3002", "\u60a8\u7684\u4f53\u578b\u5f88\u6807\u51c6\uff0c\u4e00\u5b9a\u8981\u4fdd\u6301\uff0c\u575a\u6301\u8fd0\u52a8\u53ef\u4ee5\u4f7f\u4f53\u578b\u66f4\u4f18\u7f8e\u3002", "\u60a8\u7684\u4f53\u578b\u8f83\u80d6\uff0c\u591a\u505a\u8fd0\u52a8\u53ef\u4ee5\u8ba9\u60a8\u6709\u66f4\u5145\u6c9b\u7684\u7cbe\u529b\u3002", "\u60a8\u7684\u4f53\u578b\u504f\u80d6\uff0c\u60a8\u9700\u8981\u6ce8\u610f\u996e\u98df\u7ed3\u6784\u7684\u8c03\u6574\u5e76\u52a0\u5f3a\u953b\u70bc\u3002"
                });
            } else {
                bodyTypeAdvice = (new String[] {
                    "You are too thin, you need to do more exercises and a balanced nutrition, and then you'll become more energetic.", "You are a little thin, more exercise can leads to better health.", "Your figure is excellent! Please do keep it, daily exercise help you to get a perfect shape.", "You are a little bit fat, please take more exercise, and you'll be full of vigor.", "You are overweight, please pay attention to your diet and get more exercise. Maybe, you may try some healthy and nutritious food."
                });
            }
            title = LanguageFlags.chineseLanguage ? "\u5361\u8def\u91cc\u8ba1\u7b97" : "Calorie Calculation";
            resultTitle = LanguageFlags.chineseLanguage ? "\u5361\u8def\u91cc\u8ba1\u7b97\u7ed3\u679c" : "Calorie Result";
            if(LanguageFlags.chineseLanguage) {
                menuItems = new String[] {
                    "\u65e5\u5e38\u6d88\u8017", "\u6bcf\u9910\u6444\u53d6", "\u7efc\u5408\u8ba1\u7b97"
                };
            } else {
                menuItems = new String[] {
                    "Consume", "Ingest", "Balance"
                };
            }
            if(LanguageFlags.chineseLanguage) {
                activityTypes = (new String[] {
                    "\u65e5\u5e38\u5de5\u4f5c", "\u8fd0\u52a8\u79cd\u7c7b"
                });
            } else {
                activityTypes = (new String[] {
                    "Daily Work", "Exercise"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                intensityLabels = (new String[] {
                    "\u7e41\u91cd", "\u9002\u4e2d", "\u8f7b\u5ea6"
                });
            } else {
                intensityLabels = (new String[] {
                    "Heavy", "Moderate", "Light"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                exerciseNames = (new String[] {
                    "\u6b65\u884c", "\u9a91\u5355\u8f66", "\u6e38\u6cf3", "\u7bee\u7403", "\u9ad8\u5c14\u592b", "\u5065\u8eab\u64cd"
                });
            } else {
                exerciseNames = (new String[] {
                    "Walking", "Cycling", "Swimming", "Basketball", "Golfing", "Aerobics"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                durationLabels = (new String[] {
                    "\u5c0f\u65f6", "\u5c0f\u65f6", "\u5c0f\u65f6"
                });
            } else {
                durationLabels = (new String[] {
                    "Hour", "Hour", "Hour"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                durationTexts = (new String[] {
                    "10\u5206\u949f", "10\u5206\u949f", "10\u5206\u949f", "10\u5206\u949f", "10\u5206\u949f", "10\u5206\u949f"
                });
            } else {
                durationTexts = (new String[] {
                    "10Mins", "10Mins", "10Mins", "10Mins", "10Mins", "10Mins"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                balanceMessages = (new String[] {
                    "\u6444\u53d6\u7684\u5361\u8def\u91cc\u6bd4\u6d88\u8017\u7684\u5361\u8def\u91cc\u591a", "\u6444\u53d6\u7684\u5361\u8def\u91cc\u6bd4\u6d88\u8017\u7684\u5361\u8def\u91cc\u5c11", "\u6444\u53d6\u7684\u5361\u8def\u91cc\u548c\u6d88\u8017\u7684\u5361\u8def\u91cc\u4e00\u6837\u591a"
                });
            } else {
                balanceMessages = (new String[] {
                    "You have ingested more calorie than your consumption.", "You have ingested less calorie than your consumption.", "You have ingested the same calorie as your consumption."
                });
            }
            if(LanguageFlags.chineseLanguage) {
                categoryNames = (new String[] {
                    "\u4e3b\u98df\u7c7b", "\u8089\u98df\u7c7b", "\u6c34\u679c\u7c7b", "\u996e\u54c1\u7c7b"
                });
            } else {
                categoryNames = (new String[] {
                    "Staple food", "Meat", "Fruit", "Beverage"
                });
            }
            if(LanguageFlags.chineseLanguage) {
                foodItems = (new String[][] {
                    {
                        "\u996d", "\u6c49\u5821", "\u997c\u5e72", "\u9762\u5305", "\u9762\u6761"
                    }, {
                        "\u732a\u8089", "\u9e21\u8089", "\u725b\u8089", "\u9c7c", "\u7f8a\u8089"
                    }, {
                        "\u82f9\u679c", "\u6a59", "\u9999\u8549", "\u67d1", "\u897f\u74dc"
                    }, {
                        "\u53ef\u4e50", "\u9c9c\u5976", "\u9c9c\u6a59\u6c41", "\u6731\u53e4\u529b\u7c89", "\u5496\u5561\u7c89"
                    }
                });
            } else {
                foodItems = (new String[][] {
                    {
                        "Rice", "Hamburg", "Cookies", "Bread", "Noodle"
                    }, {
                        "Lean Pork", "Chicken", "Lean Beef", "Fish", "Lean lamb"
                    }, {
                        "Apple", "Orange", "Banana", "Mandarin Orange", "Water Melon"
                    }, {
                        "Coca Cola", "Fresh Milk", "Orange Juice", "Chocolate Powder", "Instant Coffee Powder"
                    }
                });
            }
            // Portion sizes are the same in both languages.
            portionUnits = (new String[][] {
                {
                    "50g", "300g", "25g", "50g", "50g"
                }, {
                    "100g", "100g", "100g", "100g", "100g"
                }, {
                    "100g", "100g", "100g", "100g", "100g"
                }, {
                    "340ml", "210ml", "210ml", "6g", "2g"
                }
            });
            if(LanguageFlags.chineseLanguage) {
                // The soft key labels are stored on the shared canvas, which drawLabels uses.
                canvas.spaceLabel = new String(" ");
                canvas.checkLabel = new String("\u68c0\u67e5");
                canvas.quitLabel = new String("\u9000\u51fa");
                canvas.okLabel = new String("\u786e\u5b9a");
                canvas.chooseLabel = new String("\u9009\u62e9");
                canvas.continueLabel = new String("\u7ee7\u7eed");
                canvas.calculateLabel = new String("\u8ba1\u7b97");
                canvas.moreInfoLabel = new String("\u66f4\u591a\u4fe1\u606f");
                canvas.nextLabel = "\u4e0b\u4e00\u6761";
                canvas.backLabel = "\u8fd4\u56de";
            } else {
                canvas.spaceLabel = new String(" ");
                canvas.checkLabel = new String("Check");
                canvas.quitLabel = new String("Quit");
                canvas.okLabel = new String("OK");
                canvas.chooseLabel = new String("Choose");
                canvas.continueLabel = new String("Continue");
                canvas.calculateLabel = new String("Calculate");
                canvas.moreInfoLabel = new String("More Info");
                canvas.nextLabel = "Next";
                canvas.backLabel = "Back";
            }
            // Later `enterScreen` calls skip this setup and keep the current values.
            initialized = false;
        }
    }

    /**
     * Consume screen keys: key -7 and key 8 move between row mode and count mode, -3/-4 toggle the
     * work/exercise row or change the selected count, -1/-2 move the selection, and -6 shows the
     * summary.
     */
    private void handleConsumeKey(int k) {
        switch(k) {
            default:
                break;

            case -6: // '\uFFFA'
                // In the balance chain, `menuIndex` 0 makes the summary show the consume totals.
                if(inBalanceFlow) {
                    menuIndex = 0;
                }
                if(choosingActivity) {
                    state = 10;
                }
                resultsDirty = true;
                break;

            case -7: // '\uFFF9'
                if(choosingActivity) {
                    state = 2;
                    if(inBalanceFlow) {
                        menuIndex = 2;
                    }
                } else {
                    choosingActivity = true;
                }
                break;

            case -2: // '\uFFFE'
                if(!choosingActivity) {
                    if(focusRow == 0) {
                        intensityIndex++;
                        // Intensities and exercises wrap in both directions over their lists.
                        intensityIndex = intensityIndex <= intensityLabels.length - 1 ? intensityIndex : 0;
                    }
                    if(focusRow == 1) {
                        exerciseIndex++;
                        exerciseIndex = exerciseIndex <= exerciseNames.length - 1 ? exerciseIndex : 0;
                    }
                }
                scrollTick = 0;
                break;

            case -1: // '\uFFFF'
                if(!choosingActivity) {
                    if(focusRow == 0) {
                        intensityIndex--;
                        intensityIndex = intensityIndex >= 0 ? intensityIndex : intensityLabels.length - 1;
                    }
                    if(focusRow == 1) {
                        exerciseIndex--;
                        exerciseIndex = exerciseIndex >= 0 ? exerciseIndex : exerciseNames.length - 1;
                    }
                }
                scrollTick = 0;
                break;

            case 8: // '\b'
                choosingActivity = !choosingActivity;
                break;

            case -3: // '\uFFFD'
                if(choosingActivity) {
                    // With only two rows, left and right both toggle between 0 and 1.
                    if(focusRow % 2 == 0) {
                        focusRow++;
                    } else {
                        focusRow--;
                    }
                } else {
                    if(focusRow == 0) {
                        workCounts[intensityIndex]--;
                        // Counts wrap over 0..8. Example: 0 minus 1 gives 8, and 8 plus 1 gives 0.
                        workCounts[intensityIndex] = workCounts[intensityIndex] >= 0 ? workCounts[intensityIndex] : 8;
                    }
                    if(focusRow == 1) {
                        sportCounts[exerciseIndex]--;
                        sportCounts[exerciseIndex] = sportCounts[exerciseIndex] >= 0 ? sportCounts[exerciseIndex] : 8;
                    }
                }
                break;

            case -4: // '\uFFFC'
                if(choosingActivity) {
                    if(focusRow % 2 == 0) {
                        focusRow++;
                    } else {
                        focusRow--;
                    }
                } else {
                    if(focusRow == 0) {
                        workCounts[intensityIndex]++;
                        workCounts[intensityIndex] = workCounts[intensityIndex] <= 8 ? workCounts[intensityIndex] : 0;
                    }
                    if(focusRow == 1) {
                        sportCounts[exerciseIndex]++;
                        sportCounts[exerciseIndex] = sportCounts[exerciseIndex] <= 8 ? sportCounts[exerciseIndex] : 0;
                    }
                }
                break;
        }
    }

    // Word-wraps currentText into displayText; '|' forces a line break
    private void wrapCurrentText() {
        // Word-wraps in the same way as `splitLines`, but works on `currentText` and also produces
        // `displayText` for `drawListBox`.
        textOffset = 0;
        for(int i = 0; i < 500; i++) {
            lineLengths[segmentCount] = 0;
        }

        byte count = 0;
        int i1 = 0;
        byte wordLen = 0;
        int lineWidth = 0;
        segmentCount = 0;
        while(i1 < currentText.length())  {
            String word = "";
            if(currentText.charAt(i1) == '|' || currentText.charAt(i1) == ' ') {
                word = (new StringBuffer()).append(word).append(currentText.charAt(i1 + 0)).toString();
                wordLen = 1;
            } else {
                while(i1 + wordLen < currentText.length() && (currentText.charAt(i1 + wordLen) != '|' && currentText.charAt(i1 + wordLen) != ' '))  {
                    word = (new StringBuffer()).append(word).append(currentText.charAt(i1 + wordLen)).toString();
                    wordLen++;
                }
            }
            if(word.charAt(0) == '|') {
                lineLengths[segmentCount] = (byte)(count + 1);
                segmentCount++;
                count = 0;
                lineWidth = 0;
            } else {
                int widthOfWord = AppContext.font.stringWidth(word);
                if(lineWidth + widthOfWord > 113) {
                    lineLengths[segmentCount] = count;
                    segmentCount++;
                    count = wordLen;
                    lineWidth = widthOfWord;
                } else {
                    count += word.length();
                    lineWidth += widthOfWord;
                }
            }
            i1 += wordLen;
            wordLen = 0;
        }
        if(count != 0) {
            lineLengths[segmentCount] = count;
            segmentCount++;
        }
        // `displayText` has the same length as `currentText`, so the line lengths counted above
        // still line up with it.
        displayText = currentText.replace('|', ' ');
        textOffset = 0;
    }

    /**
     * Draws the four input rows: label, then the value. Gender is shown between arrow halves that
     * jitter while focused. The focused numeric row shows its raw digit buffer with a blinking
     * underline under the cursor digit, and the other rows draw their stored value from digit
     * sprites.
     */
    private void drawValueRows() {
        graphics.setFont(AppContext.font);
        graphics.setColor(0);
        for(int row = 0; row < rowLabels.length; row++) {
            int valueX = labelX + AppContext.font.stringWidth(rowLabels[row]) + 5;
            graphics.drawString(rowLabels[row], labelX, listTop + row * rowSpacing, 20);
            if(row == 1) {
                canvas.drawSprite(valueX + (blinkEnabled ? ++blinkCounter % 3 : 0), listTop + 2 + row * rowSpacing, smallArrow.getWidth() / 2, smallArrow.getHeight(), 0, 0, smallArrow);
                graphics.drawString(genderNames[genderIndex], valueX + smallArrow.getWidth() + 1, listTop + row * rowSpacing, 20);
                canvas.drawSprite(valueX + AppContext.font.stringWidth(genderNames[genderIndex]) + smallArrow.getWidth() + 5 + (blinkEnabled ? ++blinkCounter % 3 : 0), listTop + 2 + row * rowSpacing, smallArrow.getWidth() / 2, smallArrow.getHeight(), smallArrow.getWidth() / 2, 0, smallArrow);
            } else {
                // Only used when `row == inputField`, where it is that row's own buffer: two
                // digits for age, three for the others.
                int digitCount = row == 0 ? digitBuffers[inputField].length - 1 : digitBuffers[inputField].length;
                if(row == inputField) {
                    // the row being edited shows its raw digit buffer with a blinking cursor
                    int drawn = 0;
                    for(int digitIndex = 0; digitIndex < digitCount; digitIndex++) {
                        canvas.drawSprite(drawn * 7 + valueX, listTop + 3 + row * rowSpacing, 7, 8, digitBuffers[inputField][digitIndex] * 7, 0, digitSprites);
                        drawn++;
                    }
                    if(++cursorTick % 2 == 0) {
                        // The underline sits under digit `x`, 7 pixels wide, near the bottom of
                        // the focused row.
                        graphics.drawLine(valueX + x * 7, listTop + (inputField + 1) * rowSpacing - 7, valueX + (x + 1) * 7, listTop + (inputField + 1) * rowSpacing - 7);
                    }
                    continue;
                }
                // Row 0 shows age, row 2 height and row 3 weight.
                int value = row != 0 ? (row != 2 ? weight : heightCm) : age;
                int drawn = 0;
                // Leading zeros are left out. Example: 175 draws digits 1, 7, 5 from source x 7,
                // 49 and 35, while 65 draws only two digits.
                if(value > 99) {
                    canvas.drawSprite(0 + valueX, listTop + 3 + row * rowSpacing, 7, 8, value / 100 * 7, 0, digitSprites);
                    drawn++;
                }
                if(value > 9) {
                    canvas.drawSprite(drawn * 7 + valueX, listTop + 3 + row * rowSpacing, 7, 8, value % 100 / 10 * 7, 0, digitSprites);
                    drawn++;
                }
                canvas.drawSprite(drawn * 7 + valueX, listTop + 3 + row * rowSpacing, 7, 8, value % 10 * 7, 0, digitSprites);
                drawn++;
                // Height and weight get their unit one digit-width after the number.
                if(row == 2) {
                    graphics.drawString("cm", (drawn + 1) * 7 + valueX, listTop + row * rowSpacing, 20);
                } else if(row == 3) {
                    graphics.drawString("kg", (drawn + 1) * 7 + valueX, listTop + row * rowSpacing, 20);
                }
            }
        }
        // A frame marks the focused row.
        graphics.drawRect(labelX - 2, listTop + inputField * rowSpacing - 4, screenWidth - 10, rowSpacing);
    }

    /**
     * Puts back the window saved by `saveScroll`. Callers run it right after wrapping the same
     * text again, so the saved offsets match the rebuilt line table.
     */
    private void restoreScroll() {
        hasSavedState = false;
        textOffset = savedOffset;
        segmentCount = savedSegments;
        scrollOffset = savedScroll;
    }

    /**
     * Picks the guider page by where it was opened, reads and wraps that page once per opening,
     * and draws it in the text box.
     */
    private void drawHelpScreen() {
        if(helpFromMenu) {
            helpPage = 0;
        } else {
            if(returnScreen == 16) {
                helpPage = 1;
            } else if(returnScreen == 1 || returnScreen == 5) {
                helpPage = 2;
            } else if(returnScreen == 2 || returnScreen == 8 || returnScreen == 9 || returnScreen == 10 || returnScreen == 11 || returnScreen == 23) {
                helpPage = 3;
            }
            helpFromMenu = false;
        }
        if(LanguageFlags.chineseLanguage) {
            graphics.drawString("\u5e2e\u52a9\u7cbe\u7075", screenWidth / 2, 3, 0x11);
        } else {
            graphics.drawString("Help Guider", screenWidth / 2, 3, 0x11);
        }
        // The page is read only when `needsRefresh` is set, which entry into and return from the
        // guider arrange.
        if(needsRefresh) {
            // Chinese pages come first in the resource, English ones start at index 4
            if(LanguageFlags.chineseLanguage) {
                helpText = readResourceString(helpPage, "/HelpGuiderInfo.png");
            } else {
                helpText = readResourceString(helpPage + 4, "/HelpGuiderInfo.png");
            }
            currentText = helpText;
            setupCurrentText();
            needsRefresh = false;
        }
        drawListBox(1, 20);
    }

    /**
     * Draws the result of the chosen calculation. Consume: work total is the sum of
     * `consumeFactors` times `workCounts`, and sport total is the sum of `sportCalories` times
     * `sportCounts`. Example: 2 heavy hours and 3 swimming units give 100 + 300 = 400. Ingest: one
     * line per category with the sum of portions times `calorieValues`.
     */
    private void drawSummary() {
        int l1 = 0;
        graphics.setFont(AppContext.font);
        graphics.setColor(0);
        if(menuIndex == 0) {
            String label = LanguageFlags.chineseLanguage ? "\u6d88\u8017" : "Consume";
            int workTotal = 0;
            int sportTotal = 0;
            for(int i1 = 0; i1 < workCounts.length; i1++) {
                workTotal += consumeFactors[i1] * workCounts[i1];
            }

            for(int i1 = 0; i1 < sportCounts.length; i1++) {
                sportTotal += sportCalories[i1] * sportCounts[i1];
            }

            int k = workTotal + sportTotal;
            // The stored total changes only after a calculate key press; the breakdown above it is
            // recomputed each frame.
            if(resultsDirty) {
                totalConsumeCal = k;
                resultsDirty = false;
            }
            graphics.drawString((new StringBuffer()).append(label).append(" ").append(resultTitle).append(":").toString(), 10, 10, 0);
            if(LanguageFlags.chineseLanguage) {
                graphics.drawString((new StringBuffer()).append("\u5de5\u4f5c\u6d88\u8017:").append(workTotal).toString(), 10, 10 + (rowHeight + 5), 0);
                graphics.drawString((new StringBuffer()).append("\u8fd0\u52a8\u6d88\u8017:").append(sportTotal).toString(), 10, 10 + (rowHeight + 5) * 2, 0);
                graphics.drawString((new StringBuffer()).append("\u603b\u8ba1:").append(totalConsumeCal).toString(), 10, 10 + (rowHeight + 5) * 3, 0);
            } else {
                graphics.drawString((new StringBuffer()).append("Work Consume:").append(workTotal).toString(), 10, 10 + (rowHeight + 5), 0);
                graphics.drawString((new StringBuffer()).append("Sport Consume:").append(sportTotal).toString(), 10, 10 + (rowHeight + 5) * 2, 0);
                graphics.drawString((new StringBuffer()).append("Total:").append(totalConsumeCal).toString(), 10, 10 + (rowHeight + 5) * 3, 0);
            }
        } else {
            String label = LanguageFlags.chineseLanguage ? "\u6444\u53d6" : "Ingest";
            // The ingest total is summed only when the calculate key was pressed. Example: 2 rice
            // and 1 apple give 364 for staple food and 35 for fruit, 399 in all.
            if(resultsDirty) {
                totalIngest = 0;
                for(int k = 0; k < 4; k++) {
                    for(int i2 = 0; i2 < 5; i2++) {
                        l1 += ingestCounts[k][i2] * calorieValues[k][i2];
                    }

                    graphics.drawString((new StringBuffer()).append(categoryNames[k]).append(":").append(l1).toString(), 10, 10 + (k + 1) * (rowHeight + 5), 0);
                    totalIngest += l1;
                    l1 = 0;
                    resultsDirty = false;
                }

            }
            // The per-category lines are drawn every frame from the current counts.
            for(int k = 0; k < 4; k++) {
                for(int i2 = 0; i2 < 5; i2++) {
                    l1 += ingestCounts[k][i2] * calorieValues[k][i2];
                }

                graphics.drawString((new StringBuffer()).append(categoryNames[k]).append(":").append(l1).toString(), 10, 10 + (k + 1) * (rowHeight + 5), 0);
                l1 = 0;
            }

            graphics.drawString((new StringBuffer()).append(label).append(" ").append(resultTitle).append(":").toString(), 10, 10, 0);
            if(LanguageFlags.chineseLanguage) {
                graphics.drawString((new StringBuffer()).append("\u603b\u8ba1:").append(totalIngest).toString(), 10, 10 + (rowHeight + 5) * 5, 0);
            } else {
                graphics.drawString((new StringBuffer()).append("Total:").append(totalIngest).toString(), 10, 10 + (rowHeight + 5) * 5, 0);
            }
        }
    }

    /**
     * Saves the current text window so `restoreScroll` can bring it back after the help guider has
     * reused the line table.
     */
    private void saveScroll() {
        hasSavedState = true;
        savedOffset = textOffset;
        savedSegments = segmentCount;
        savedScroll = scrollOffset;
    }

    /**
     * On a new visit, picks five distinct random tips for the chosen calculation from the resource
     * for the current language. It then wraps the current tip once and draws it in the text box
     * with '|' shown as spaces.
     */
    private void drawDailyTips() {
        int k = -1;
        boolean flag = false;
        if(loadingTips) {
            tipNumber = 0;
            for(int l1 = 0; l1 < 5; l1++) {
                tipIndices[l1] = -1;
            }

            // pick five distinct random tips
            for(int l1 = 0; l1 < 5; l1++) {
                // Draws until an index not already chosen comes up; consume tips come from 0 to
                // 18, ingest tips from 0 to 20, as passed to randomInt.
                while(!flag)  {
                    if(menuIndex == 0) {
                        k = canvas.randomInt(0, 18);
                    } else if(menuIndex == 1) {
                        k = canvas.randomInt(0, 20);
                    }
                    flag = true;
                    int js;
                    for(js = 0; js < l1; js++) {
                        if(tipIndices[js] == k) {
                            flag = false;
                            break;
                        }
                    }

                    // The index is kept only when no earlier slot holds it; otherwise the loop
                    // draws again.
                    if(js == l1 && flag) {
                        flag = true;
                        tipIndices[js] = k;
                    }
                }
                // Each language and calculation has its own resource file, read at the chosen
                // index.
                if(LanguageFlags.chineseLanguage) {
                    if(menuIndex == 0) {
                        dailyTips[l1] = readResourceString(k, "/MoreInfoConsumeCN.png");
                    }
                    if(menuIndex == 1) {
                        dailyTips[l1] = readResourceString(k, "/MoreInfoIngestCN.png");
                    }
                } else {
                    if(menuIndex == 0) {
                        dailyTips[l1] = readResourceString(k, "/MoreInfoConsumeEN.png");
                    }
                    if(menuIndex == 1) {
                        dailyTips[l1] = readResourceString(k, "/MoreInfoIngestEN.png");
                    }
                }
                flag = false;
            }

            loadingTips = false;
        }
        // Wraps the tip once per change of `tipNumber` so scrolling keeps its position.
        if(needsRefresh) {
            prepareText(dailyTips[tipNumber]);
            needsRefresh = false;
        }
        if(LanguageFlags.chineseLanguage) {
            graphics.drawString("\u6bcf\u65e5\u63d0\u793a", (screenWidth - AppContext.font.stringWidth("\u6bcf\u65e5\u63d0\u793a")) / 2, 2, 0x14);
        } else {
            graphics.drawString("Daily Tips", (screenWidth - AppContext.font.stringWidth("Daily Tips")) / 2, 2, 0x14);
        }
        drawTextBox(1, 20, dailyTips[tipNumber].replace('|', ' '));
        pendingRedraw = false;
    }

    /**
     * Reads the help page once (index 0 for Chinese, 1 for English), wraps it, restores the scroll
     * position saved before a guider visit, and draws it.
     */
    private void drawHelp() {
        if(LanguageFlags.chineseLanguage) {
            graphics.drawString("\u5e2e\u52a9", screenWidth / 2, 3, 0x11);
        } else {
            graphics.drawString("Help", screenWidth / 2, 3, 0x11);
        }
        if(needsRefresh) {
            if(LanguageFlags.chineseLanguage) {
                helpPageText = readResourceString(0, "/helpinfo.png");
            } else {
                helpPageText = readResourceString(1, "/helpinfo.png");
            }
            currentText = helpPageText;
            setupCurrentText();
            if(hasSavedState) {
                restoreScroll();
            }
            needsRefresh = false;
        }
        drawListBox(1, 20);
        pendingRedraw = false;
    }

    /**
     * Draws the heading for the focused row between arrow halves, then either the intensities with
     * `workCounts` and hour captions, or the exercises with `sportCounts` and ten-minute captions.
     */
    private void drawConsumePanel() {
        graphics.setColor(0);
        graphics.setFont(AppContext.font);
        int l1 = rowHeight + 2;
        canvas.drawSprite((screenWidth - AppContext.font.stringWidth(activityTypes[focusRow])) / 2 - smallArrow.getWidth(), l1 + 3, smallArrow.getWidth() / 2, smallArrow.getHeight(), 0, 0, smallArrow);
        graphics.drawString(activityTypes[focusRow], (screenWidth - AppContext.font.stringWidth(activityTypes[focusRow])) / 2, l1 + 1, 20);
        canvas.drawSprite((screenWidth + AppContext.font.stringWidth(activityTypes[focusRow])) / 2 + smallArrow.getWidth() / 2, l1 + 3, smallArrow.getWidth() / 2, smallArrow.getHeight(), smallArrow.getWidth() / 2, 0, smallArrow);
        if(focusRow == 0) {
            optionLabels = intensityLabels;
        } else {
            optionLabels = exerciseNames;
        }
        drawOptionList(5, l1 + rowHeight + 2, screenWidth - 8, optionLabels, focusRow != 0 ? exerciseIndex : intensityIndex, detailCursor, !choosingActivity, focusRow != 0 ? durationTexts : durationLabels, focusRow != 0 ? sportCounts : workCounts, (screenWidth - 10) / 2);
    }

    /**
     * Hands sprite cleanup to the canvas, but only once a canvas has been bound.
     */
    public final void dispose() {
        if(canvas != null) {
            canvas.resetSprites();
        }
    }

    /**
     * Reads the healthy-info entry `tipGroup * 4 + tipIndex` for the current language when a
     * refresh is due, caches it, wraps it, restores any saved scroll and draws it.
     */
    private void drawHealthyInfo() {
        if(needsRefresh) {
            if(LanguageFlags.chineseLanguage) {
                healthyTipsByGroup[tipGroup][tipIndex] = readResourceString(tipGroup * 4 + tipIndex, "/HealthyInfoCN.png");
            } else {
                healthyTipsByGroup[tipGroup][tipIndex] = readResourceString(tipGroup * 4 + tipIndex, "/HealthyInfoEN.png");
            }
            currentText = healthyTipsByGroup[tipGroup][tipIndex];
            setupCurrentText();
            if(hasSavedState) {
                restoreScroll();
            }
            needsRefresh = false;
        }
        drawListBox(1, 20);
        pendingRedraw = false;
    }

    /**
     * Character-count splitting as in `layoutText`, but applied to `currentText`; it also sets
     * `displayText` for drawing.
     */
    private void splitCurrentText() {
        for(int i = 0; i < 500; i++) {
            lineLengths[segmentCount] = 0;
        }

        byte count = 0;
        segmentCount = 0;
        for(int i = 0; i < currentText.length(); i++) {
            count++;
            if(count >= maxCharsPerLine || currentText.charAt(i) == '|') {
                lineLengths[segmentCount] = count;
                segmentCount++;
                count = 0;
            }
        }

        if(count != 0) {
            lineLengths[segmentCount] = count;
            segmentCount++;
        }
        displayText = currentText.replace('|', ' ');
    }

    /**
     * Works out the line metrics from the font, resets scrolling and splits `currentText` into
     * lines: by fixed character count for Chinese, by word and pixel width otherwise. It always
     * returns true.
     */
    private boolean setupCurrentText() {
        if(LanguageFlags.chineseLanguage) {
            charWidth = (byte)AppContext.font.stringWidth("\u738b");
        } else {
            charWidth = (byte)AppContext.font.stringWidth("w");
        }
        lineHeight = (byte)(AppContext.font.getHeight() + 2);
        maxCharsPerLine = 113 / charWidth;
        visibleLines = 88 / lineHeight;
        resetText();
        if(LanguageFlags.chineseLanguage) {
            splitCurrentText();
        } else {
            wrapCurrentText();
        }
        return true;
    }

    /**
     * Draws the black title strip with `marqueeText`. Text that fits is drawn at x 5; longer text
     * enters from the right edge 5 pixels per frame and starts again once it has fully left.
     * Example: canvas 176 and text 300 pixels wide restart after the offset passes 476 / 5, about
     * 96 frames.
     */
    private void drawTitleMarquee() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, AppContext.canvasWidth, rowHeight);
        graphics.setFont(AppContext.font);
        graphics.setColor(0xffffff);
        String text = marqueeText;
        if(AppContext.font.stringWidth(text) < AppContext.canvasWidth - 5) {
            graphics.drawString(text, 5, 0, 20);
        } else {
            if(marqueeOffset++ * 5 > AppContext.font.stringWidth(text) + AppContext.canvasWidth) {
                marqueeOffset = 0;
            }
            graphics.drawString(text, AppContext.canvasWidth - marqueeOffset * 5, 0, 20);
            graphics.setColor(0);
            // Repaints the left 5 pixels black so the scrolling text does not show at the strip's
            // edge.
            graphics.fillRect(0, 0, 5, rowHeight);
        }
        // Keeps the step counter from growing without bound.
        if(marqueeOffset > 2000) {
            marqueeOffset = 0;
        }
    }
}
