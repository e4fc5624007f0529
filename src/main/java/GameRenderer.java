/*
 * Draws and drives the title menu, loading screen, in-game menu tabs, shops, pop-ups and HUD of a
 * 240x320 MIDP game, all from packed sprite tables. loadResources reads the resource and sprite
 * tables and caches each sprite's hotspot rectangles, and the image loaders fill the shared images
 * array on demand. Screens are small integer ids kept on screenStack: pushScreen and popScreen
 * call enterScreen and exitScreen, renderInit runs the input logic of the top screen once per
 * frame and returns an action code to its caller, and drawMain paints every stacked screen from
 * the bottom up. All state is static and shared, so loadResources must run before any screen is
 * pushed, and a screen's enterScreen must run before its update and draw code read the rectangles
 * it sets up. A three-point trail sprite follows the highlighted item while gameFlag is set.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {

    /**
     * Decoded images indexed by image id. The array is sized from the first short of resmap13.bin,
     * and slots are filled lazily by loadImagesFromFile, so any slot may be null until its sprite
     * group has been preloaded.
     */
    private static Image images[];
    /**
     * One short array per resource id. For a drawable entry, [0] is the image id, [1]..[4] the
     * source region and an optional [5] the transform passed to drawRegion. An entry whose [0] is
     * negative is a hotspot that is never drawn; it carries its width and height at [4] and [5].
     */
    private static short resourceMap[][];
    /**
     * Indexed [category][group][sprite] in the same order packKey packs them. Each sprite is a
     * flat list of (resource id, dx, dy) triples, with the offsets measured from the sprite's
     * centre.
     */
    private static short spriteTable[][][][];
    /**
     * Maps the decimal string of a packed sprite id to that sprite's hotspot rectangles. Each
     * rectangle is {resource value, x, y, width, height} in screen pixels for the sprite drawn
     * centred at (120, 160).
     */
    private static Hashtable spriteCache;
    /**
     * Whole-screen rectangle in the usual {_, x, y, w, h} layout, so centring a sprite on it
     * places the sprite at (120, 160).
     */
    private static int screenRect[];
    private static int prevScreen;
    private static int curScreen;
    /**
     * Screen ids from the bottom of the stack up to stackTop. There is room for 15 entries, and
     * stackTop is -1 when the stack is empty.
     */
    private static int screenStack[];
    private static int stackTop;
    /**
     * Scratch reference that most draw and update steps point at the rectangle they are working
     * with; nothing in it is expected to survive from one call to the next.
     */
    private static int tmpRect[];
    /**
     * Scratch reference to the rectangle list of the screen being drawn or updated.
     */
    private static int rectTable[][];
    private static int menuBgRect;
    private static int menuIconBase;
    private static int transitionRectA;
    private static int transitionRectB;
    /**
     * Packed ids of sprite 0 in the opening and looping animation groups; a frame is addressed by
     * adding the frame number to the id.
     */
    private static int menuOpeningAnim;
    private static int menuLoopAnim;
    private static int loadingAnim;
    /**
     * The length of this array sets the wrap range of mainMenuIndex, and the position of each
     * entry matches the case numbers that renderInit and renderScreen use for screen 1.
     */
    private static String mainMenuItems[];
    private static int mainMenuIndex;
    private static boolean showHelp;
    private static boolean showAbout;
    private static boolean showExitConfirm;
    private static boolean showNoSave;
    /**
     * Frame number within the current title animation; it is reset by enterScreen and advanced
     * once per renderInit call.
     */
    private static int animTimer;
    private static boolean animPlaying;
    private static int menuRects[][];
    private static final int helpRect;
    private static final int scrollUpRect;
    private static final int scrollDownRect;
    /**
     * Vertical offset applied to scrolled help text. It stays at or below 0, and more negative
     * values move the text further up.
     */
    private static int scrollOffset;
    private static int gameMenuBase;
    private static int tabLabelBase;
    private static int statusPanelBase;
    private static int skillTreeBase;
    private static int useListBase;
    private static int collectionBase;
    private static int taskListBase;
    private static int saleBase;
    private static int skillIconBase;
    private static int useItemIconBase;
    private static int useItemIconOffset;
    private static int softKeyLabelA;
    private static int softKeyLabelB;
    /**
     * handleSelect state for the tab row of screen 2: [0] selected tab, [1] tab count, [2]
     * orientation.
     */
    private static byte selectedIndex[];
    /**
     * Maps a tab position to a panel code. renderInit, enterScreen and renderScreen turn codes
     * 0..5 into screens 17, 15, 21, 20, 14 and 16.
     */
    private static final byte menuOrder[];
    /**
     * [0] is the panel area shared by the sub-screens, [1]..[6] are the tab rectangles and [7] and
     * [8] the soft-key label rectangles.
     */
    private static int gameMenuRects[][];
    private static int statusPanelRects[][];
    private static int skillTreeRects[][];
    private static int useRects[][];
    private static int collectionRects[][];
    private static int taskRects[][];
    /**
     * True while input goes to the open tab's panel instead of the tab row.
     */
    private static boolean panelActive;
    /**
     * Centre of the game menu panel, used to place the hotspots of every sub-screen; it is -1
     * until screen 2 has been entered.
     */
    private static int centerX;
    private static int centerY;
    private static int menuBoundsRect[];
    private static final int collectionIconBase;
    /**
     * Grid cursor state for the collection screen, in the layout described at initScroll(int[],
     * ...).
     */
    private static int itemIndex[];
    private static Collectible inventoryItems[];
    private static String itemName;
    private static boolean useDone;
    private static boolean useActive;
    private static String usedItemName;
    /**
     * Paged-list state shared by screens 7 and 21, in the layout described at initPageState.
     */
    private static byte useIndex[];
    private static String useLabels[];
    private static String useSubLabels[];
    private static Item useItems[];
    private static byte useOption[];
    private static int useOptionRects[][];
    private static final int useOptionBase;
    private static final String useOptionLabels[];
    private static byte taskState[];
    private static String taskNames[];
    private static String taskDescs[];
    private static BaseItem saleItems[];
    private static int saleRects[][];
    private static boolean saleBought;
    private static boolean saleNoSouls;
    private static String saleBoughtText;
    /**
     * Grid cursor state for the shop screens 18 and 19.
     */
    private static int saleGrid[];
    private static Item selectedSaleItem;
    private static boolean skillNoSouls;
    private static boolean skillUnlocked;
    private static boolean skillNotUnlockable;
    private static SkillTree skillTree;
    private static final int lockIconOff;
    private static final int lockIconOn;
    /**
     * Index of the highlighted skill slot; hotspot 1 + skillSlot of skillTreeRects marks it.
     */
    private static int skillSlot;
    private static final int loadingBase;
    private static final int loadingBarEmpty;
    private static final int loadingBarFull;
    private static int animFrame;
    private static int loadingRects[][];
    public static final int KEY_USE;
    public static final int KEY_CANCEL;
    public static final int KEY_UP;
    public static final int KEY_DOWN;
    public static final int KEY_OK;
    private static int choiceBase;
    private static int choiceRectBase;
    private static int choiceSpriteId;
    private static int choiceAnimBase;
    private static int choiceBgSprite;
    private static int choiceLabelBase;
    private static int dialogRect;
    /**
     * handleSelect-style state for screen 5; [0] is the highlighted slot, 0..3.
     */
    private static byte choiceState[];
    /**
     * Maps a slot of screen 5 to the code that decides renderInit's return value.
     */
    private static final byte choiceMap[];
    /**
     * Frame of the opening animation of screen 5; keys are ignored until it reaches the last
     * frame.
     */
    private static int choiceTimer;
    /**
     * Free-running counter that steps the highlight animation of the selected slot in screen 5.
     */
    private static int choiceAnimTick;
    private static final int confirmRectBase;
    private static byte confirmState[];
    private static String confirmLabels[];
    private static boolean dropFlag;
    private static boolean raiseFlag;
    /**
     * Number of sprites in the choiceSpriteId group, i.e. the frame count of the list panel
     * animation used by screen 7.
     */
    private static int listFrameCount;
    private static final String menuLabels[];
    private static byte menuState[];
    private static int optionsBase;
    private static int helpSubBase;
    private static int optionRects[][];
    /**
     * Frame offset from choiceSpriteId drawn by screens 6 and 7, and also the countdown or
     * count-up timer of their open and close animations.
     */
    private static int flashTimer;
    private static Player player;
    private static boolean flashing;
    /**
     * Paged-list state of screen 6.
     */
    private static byte flashState[];
    private static boolean noPower;
    private static boolean noTarget;
    private static String itemDesc;
    /**
     * Shared frame count of whichever pop-up is showing; code that raises a pop-up resets it to 0
     * so that drawPopup times it from the start.
     */
    private static int frameCounter;
    private static final int mainStatusBase;
    private static final int statusIconA;
    private static final int statusIconB;
    private static final int statusIconC;
    private static final int chargeIcon;
    private static final int comboLabel;
    /**
     * Hotspots of the HUD sprite, cached on the first call to drawMainMenuFull and never rebuilt.
     */
    private static int hudRects[][];
    private static final int digitBaseA;
    private static final int digitBaseB;
    private static final int digitBaseC;
    private static final int digitBaseD;
    private static final int digitBaseE;
    private static final int digitBaseF;
    private static final int digitBaseG;
    private static final int digitBaseH;
    /**
     * A character's position in this array is its sprite offset within each digit font group.
     */
    private static final char digitChars[];
    private static final int digitMetrics[][];
    private static final int borderBase;
    private static final int borderSprite;
    private static final int borderMetrics[][];
    private static final int trailSprite;
    /**
     * Current head position of the trail; it moves toward trailTargetX/Y by trailStepX/Y each
     * drawn frame.
     */
    private static int trailBaseX;
    private static int trailBaseY;
    private static int trailTargetX;
    private static int trailTargetY;
    private static int trailStepX;
    private static int trailStepY;
    private static int trailAngle;
    /**
     * Positions of the three trail points, head first; each frame every point takes the previous
     * position of the one ahead of it.
     */
    private static int trailRects[][];
    /**
     * The trail is drawn only while this is true; overlays that cover the whole panel clear it,
     * and leaving them sets it again.
     */
    public static boolean gameFlag;
    private static int spriteIdBase;
    private static int spriteAnimBase;
    private static int spriteFrame;
    private static String shopItems[];
    private static int shopRect;
    private static int shopRects[][];
    /**
     * Highlighted entry of the shop front of screen 10; it wraps over shopItems.
     */
    private static int shopSel;
    /**
     * When set, the next update of screen 10 replaces the stack with the in-game shop, screen 19.
     */
    private static boolean shopBuyChoice;
    /**
     * shopWaitA, shopWaitB and shopWaitC mark a pending purchase in slots 3, 2 and 0 of
     * MainCanvas.purchases; while one is set, screen 10 shows and polls that purchase instead of
     * its menu.
     */
    private static boolean shopWaitA;
    private static boolean shopWaitB;
    private static boolean shopWaitC;
    private static boolean shopNoSave;

    // Paged list state: [0] row on page, [1] page, [2] page count, [3] rows per page,
    // [4] rows on last page, [5]/[6] stored settings, [7] flag, [8] scroll offset
    private static void initPageState(byte state[], int totalItems, int itemsPerPage, int selectedCol, int selectedRow) {
        // The cursor restarts at the top of the first page with no scroll offset.
        state[0] = 0;
        state[8] = 0;
        state[1] = 0;
        // Ceiling division: e.g. 10 items at 4 per page give 2 full pages plus a partial one, so 3
        // pages. All fields are bytes, so counts must stay within byte range.
        byte pages = (byte) (totalItems / itemsPerPage);
        if(totalItems % itemsPerPage != 0)
            pages++;
        state[2] = pages;
        state[3] = (byte) itemsPerPage;
        // A full last page counts as a whole page rather than 0: 8 items at 4 per page keep 4
        // here, while 10 items leave 2 and 0 items leave 0.
        byte lastPageItems = (byte) (totalItems % itemsPerPage);
        if(totalItems != 0 && totalItems % itemsPerPage == 0)
            lastPageItems = state[3];
        state[4] = lastPageItems;
        state[5] = (byte) selectedCol;
        state[6] = (byte) selectedRow;
        // Index 7 is set to 1 here but is not read by the paging helpers.
        state[7] = 1;
    }

    /**
     * Total item count rebuilt from the page layout, e.g. 3 pages of 4 with 2 on the last give (3
     * - 1) * 4 + 2 = 10. No pages means no items.
     */
    private static int getItemCount(byte state[]) {
        if(state[2] == 0)
            return 0;
        return (state[2] - 1) * state[3] + state[4];
    }

    /**
     * Reads one frame of list input. Mask 2 moves forward and mask 1 moves back, both returning
     * -3; otherwise 16512 or 4096 gives -1, 40960 gives -2, and no key gives 0. Movement is
     * checked first, so a move and a confirm in the same frame count as a move.
     */
    private static int handleInput(byte state[]) {
        if(Input.isPressed(2)) {
            advancePage(state);
            return -3;
        }
        // Moving back. The row drops by one; stepping back from the very first item wraps to the
        // last, and leaving the top row shifts the view up one item.
        if(Input.isPressed(1)) {
            if(state[2] > 0) {
                state[0]--;
                // Going back from item 0 wraps to the last item and places it on the bottom row of
                // the view.
                if(getCursor(state) < 0) {
                    state[1] = (byte) (state[2] - 1);
                    if(state[2] == 1) {
                        state[0] = (byte) ((state[1] == state[2] - 1 ? state[4] : state[3]) - 1);
                        state[8] = 0;
                    } else {
                        state[0] = (byte) (state[3] - 1);
                        // The offset that makes the cursor land on the last item: 10 items at 4
                        // per page give page 2, row 3 and offset 9 - 8 - 3 = -2, so the cursor is
                        // 8 + 3 - 2 = 9 and the view shows items 6..9.
                        state[8] = (byte) (getItemCount(state) - 1 - state[3] * state[1] - state[0]);
                    }
                } else
                if(state[0] < 0) {
                    state[0]++;
                    state[8]--;
                    if(state[8] <= -state[3]) {
                        state[1]--;
                        state[8] = 0;
                    }
                }
            }
            return -3;
        }
        // Checked only when no move key is down; the confirm masks win over the back mask.
        if(!Input.isPressed(16512) && !Input.isPressed(4096)) {
            if(Input.isPressed(40960))
                return -2;
            return 0;
        }
        return -1;
    }

    /**
     * Moves the cursor forward one item. The view scrolls one row at a time, with the offset
     * taking values from -(rows - 1) to 0. Trace with 10 items at 4 per page: from row 3, page 0,
     * offset 0 (item 3), the next call clamps the row to 3, bumps the offset to 1 and folds it
     * into page 1 with offset -3, giving item 4 and a view of items 1..4. Going past the last item
     * wraps to the top.
     */
    private static final int advancePage(byte state[]) {
        if(state[2] <= 0)
            return 0;
        state[0]++;
        if(getCursor(state) > getItemCount(state) - 1) {
            state[0] = 0;
            state[1] = 0;
            state[8] = 0;
        } else
        if(state[0] > state[3] - 1) {
            state[0] = (byte) (state[3] - 1);
            state[8]++;
            if(state[8] > 0) {
                state[1]++;
                state[8] = (byte) (-state[3] + 1);
            }
        }
        return 0;
    }

    /**
     * The first visible item is page * rows + offset, and the cursor is that plus the row.
     */
    private static int getCursor(byte state[]) {
        return state[1] * state[3] + state[0] + state[8];
    }

    /**
     * Draws the visible rows of a paged list into rects[0..rows-1], highlighting the cursor row
     * with selSprite and selColor when these are not -1, and using textColor for the other rows.
     * Each label is centred horizontally and vertically in its row rectangle.
     */
    private static void drawTextList(Graphics graphics, byte state[], String texts[], int rects[][], int selSprite, int spriteB, int spriteC, int spriteD,
            int selColor, int textColor, int colorC, int colorD, boolean wrap) {
        if(state[2] <= 0)
            return;
        byte page = state[1];
        byte perPage = state[3];
        graphics.setFont(FontInfo.font);
        int index;
        // The row loop stops at the last real item, so a partly filled view leaves its lower rows
        // empty.
        for(int row = 0; row < state[3] && (index = perPage * page + state[8] + row) < getItemCount(state); row++) {
            if(row == state[0]) {
                if(selSprite != -1)
                    drawSpriteCentered(graphics, selSprite, rects[row]);
                if(selColor != -1)
                    graphics.setColor(selColor);
            } else
            if(textColor != -1)
                graphics.setColor(textColor);
            // Centres the font's height in the row; e.g. a 30 px row with a 12 px font puts the
            // text top 9 px below the row top.
            int y = rects[row][2] + (rects[row][4] - graphics.getFont().getHeight()) / 2;
            int x = rects[row][1] + rects[row][3] / 2;
            graphics.drawString(texts[index], x, y, 17);
        }
    }

    /**
     * Scrollbar in the default colours.
     */
    private static final void drawScrollbar(Graphics graphics, int total, int index, int rect[]) {
        drawScrollbar(graphics, total, index, rect, 0, 0xffffff);
    }

    /**
     * Clears the track, outlines it, then draws a thumb whose height is the track height divided
     * by the item count and whose top moves in proportion to index. For example, 10 items, a 100
     * px track and index 4 give a 10 px thumb starting 40 px down.
     */
    private static final void drawScrollbar(Graphics graphics, int total, int index, int rect[], int bgColor, int color) {
        fillBox(graphics, rect, 0);
        drawOutline(graphics, rect, 0xffffff);
        // With no items only the empty track is drawn, which also keeps the division below from
        // dividing by zero.
        if(total <= 0)
            return;
        int x = rect[1];
        int top = rect[2];
        if(total != 1)
            top += index * rect[4] / total;
        fillRect(graphics, x, top, rect[3], rect[4] / total, 0xffffff);
    }

    /**
     * Simple cyclic selector state: [0] cursor, [1] item count, [2] orientation, where 0 steps
     * with masks 4 and 8 and 1 steps with masks 1 and 2.
     */
    private static void initScroll(byte state[], int count, int orientation) {
        state[0] = 0;
        state[1] = (byte) count;
        state[2] = (byte) orientation;
    }

    /**
     * Steps the selector with wrap-around and returns -3 on a move, -1 on confirm (16512), -2 on
     * back (40960), else 0. A confirm or back in the same frame replaces the move result.
     */
    private static int handleSelect(byte state[]) {
        int result = 0;
        if(state[1] > 0) {
            if(state[2] == 0 && Input.isPressed(4) ||
               state[2] == 1 && Input.isPressed(1)) {
                state[0]--;
                // Wraps backwards; e.g. with 3 items, stepping back from 0 gives 2.
                state[0] = state[0] >= 0 ? state[0] : (byte) (state[1] - 1);
                result = -3;
            }
            if(state[2] == 0 && Input.isPressed(8) ||
               state[2] == 1 && Input.isPressed(2)) {
                state[0]++;
                // Wraps forwards; stepping on from the last item returns to 0.
                state[0] = state[0] <= state[1] - 1 ? state[0] : (byte) 0;
                result = -3;
            }
        }
        if(Input.isPressed(16512))
            result = -1;
        else
        if(Input.isPressed(40960))
            result = -2;
        return result;
    }

    // Grid state: [0] cursor, [1] item count, [2] visible cells, [3] rows, [4] columns, [5] view offset
    private static final void initScroll(int rect[], int count, int rows, int cols) {
        rect[0] = 0;
        rect[1] = count;
        rect[3] = rows;
        rect[4] = 4;
        // A row is always 4 cells wide here, so the visible cell count is rows * 4; e.g. 3 rows
        // give 12 cells and 2 rows give 8.
        rect[2] = rows << 2;
        rect[5] = 0;
        rect[6] = 0;
        rect[7] = -1;
    }

    /**
     * Moves a grid cursor: masks 1 and 2 step by a whole row and masks 4 and 8 by one cell, and
     * the view offset in [5] follows one row at a time. Any move key returns -3 even when the move
     * is refused; confirm (16512 or 4096) then overrides with -1, and back (40960) gives -2 when
     * no confirm key is down.
     */
    private static final int updateScroll(int rect[]) {
        int result = 0;
        int index = rect[0];
        if(Input.isPressed(1)) {
            index -= rect[4];
            result = -3;
        } else
        if(Input.isPressed(2)) {
            index += rect[4];
            result = -3;
        } else
        if(Input.isPressed(4)) {
            index--;
            result = -3;
        } else
        if(Input.isPressed(8)) {
            index++;
            result = -3;
        }
        // Moving above the view scrolls it up one row unless the index went below 0, in which case
        // the cursor stays put. Moving below the view scrolls it down a row unless the index
        // passed the last item. For example, with 12 items all visible, stepping forward from 11
        // gives 12, which is past item 11, so the cursor stays at 11.
        if(index < rect[5]) {
            if(index < 0)
                index = rect[0];
            else
                rect[5] -= rect[4];
        } else
        if(index > rect[5] + rect[2] - 1) {
            if(index > rect[1] - 1)
                index = rect[0];
            else
                rect[5] += rect[4];
        }
        rect[0] = index;
        if(!Input.isPressed(16512) && !Input.isPressed(4096)) {
            if(Input.isPressed(40960))
                result = -2;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Reads the resource map and sprite table, sizes the image array, resets the screen stack and
     * builds spriteCache. It must run before any sprite is drawn or any screen is entered, because
     * both depend on these tables.
     */
    public static void loadResources()
    {
        try {
            // resmap14.bin holds a count of resource entries, each a length followed by that many
            // shorts, followed by the sprite table written as nested length-prefixed short arrays.
            DataInputStream mapStream = MainCanvas.openStream("resmap14.bin");
            resourceMap = new short[mapStream.readShort()][];
            for(int i = 0; i < resourceMap.length; i++) {
                resourceMap[i] = new short[mapStream.readShort()];
                for(int j = 0; j < resourceMap[i].length; j++)
                    resourceMap[i][j] = mapStream.readShort();
            }

            spriteTable = new short[mapStream.readShort()][][][];
            for(int k = 0; k < spriteTable.length; k++) {
                spriteTable[k] = new short[mapStream.readShort()][][];
                for(int l = 0; l < spriteTable[k].length; l++) {
                    spriteTable[k][l] = new short[mapStream.readShort()][];
                    for(int i1 = 0; i1 < spriteTable[k][l].length; i1++) {
                        spriteTable[k][l][i1] = new short[mapStream.readShort()];
                        for(int j1 = 0; j1 < spriteTable[k][l][i1].length; j1++)
                            spriteTable[k][l][i1][j1] = mapStream.readShort();
                    }
                }
            }
            mapStream.close();
            DataInputStream imgStream = MainCanvas.openStream("resmap13.bin");
            // Only the image count is read here; the image data itself is loaded later by
            // loadImagesFromFile.
            images = new Image[imgStream.readShort()];
            imgStream.close();
        }
        catch(Exception exception) {}
        curScreen = -1;
        prevScreen = -1;
        // Empties the screen stack; curScreen and prevScreen at -1 mean that no screen is active.
        for(int a = screenStack.length - 1; a >= 0; a--)
            screenStack[a] = -1;
        spriteCache = new Hashtable();
        Hashtable spriteMap = new Hashtable();
        // Collects the hotspot entries, whose [0] is negative, keyed by resource id as a string.
        for(int k = 0; k < resourceMap.length; k++)
            if(resourceMap[k][0] < 0)
                spriteMap.put(String.valueOf(k), resourceMap[k]);

        if(spriteMap.size() == 0)
            return;
        // For every sprite, converts its hotspot parts into screen rectangles. Drawable parts are
        // skipped, and a sprite with no hotspots gets no cache entry, so getSpriteFrames returns
        // null for it.
        for(int i = 0; i < spriteTable.length; i++) {
            for(int j = 0; j < spriteTable[i].length; j++) {
                for(int k = 0; k < spriteTable[i][j].length; k++) {
                    Vector vector = new Vector();
                    // Parts are (resource id, dx, dy) triples, so the part count is the length
                    // divided by 3.
                    int p = spriteTable[i][j][k].length / 3;
                    if(p == 0)
                        p = 1;
                    for(int m = 0; m < p; m++) {
                        String key = String.valueOf(spriteTable[i][j][k][m * 3]);
                        if(!spriteMap.containsKey(key))
                            continue;
                        short mapped[] = (short[]) spriteMap.get(key);
                        short width = mapped[4];
                        short height = mapped[5];
                        short x = spriteTable[i][j][k][m * 3 + 1];
                        short y = spriteTable[i][j][k][m * 3 + 2];
                        // Turns a centre offset into a top-left corner for a sprite centred at
                        // (120, 160): an offset of (10, -20) with a 40x30 hotspot gives x = 10 -
                        // 20 + 120 = 110 and y = -20 - 15 + 160 = 125.
                        vector.addElement(new int[] {
                            mapped[0], x - (width >> 1) + 120, y - (height >> 1) + 160, width, height
                        });
                    }

                    if(vector.size() != 0) {
                        int arr[][] = new int[vector.size()][5];
                        for(int m = 0; m < arr.length; m++)
                            arr[m] = (int[]) vector.elementAt(m);

                        // The cache key is the packed sprite id (category << 16 | group << 8 |
                        // index) as a decimal string, which is the same key getSpriteFrames looks
                        // up.
                        spriteCache.put(String.valueOf((i << 16) | (j << 8) | k), arr);
                    }
                }
            }
        }
    }

    /**
     * Loads every image referenced by any sprite that is not loaded yet.
     */
    public static void reloadImages()
    {
        preloadImages(-1, -1, -1);
    }

    /**
     * resmap13.bin holds two leading shorts (the second is the entry count), followed by entries
     * of an image id, a 4-byte length and that many bytes of encoded image. When rids is null
     * every entry is wanted; otherwise only the listed ids are. Errors are swallowed, leaving
     * images already created in place.
     */
    private static void loadImagesFromFile(String fileName, int rids[])
    {
        try {
            DataInputStream stream = MainCanvas.openStream(fileName);
            stream.readShort();
            short count = stream.readShort();
            for(int i = 0; i < count; i++) {
                short id = stream.readShort();
                int size = stream.readInt();
                int load = 0;
                if(rids != null) {
                    for(int j = 0; j < rids.length; j++) {
                        if(rids[j] == id) {
                            load = 1;
                            break;
                        }
                    }
                } else {
                    load = 1;
                }
                // An image that is not wanted, or already loaded, still has its bytes skipped so
                // that the next entry header is read from the right position.
                if(load != 0 && images[id] == null) {
                    byte data[] = new byte[size];
                    stream.readFully(data);
                    images[id] = Image.createImage(data, 0, data.length);
                } else {
                    stream.skip(size);
                }
            }
            stream.close();
            return;
        }
        catch(Exception exception) {
            return;
        }
    }

    /**
     * Gathers the image ids used by the sprites of category i and group j, where -1 matches every
     * value, and loads the missing ones in one pass over the file.
     */
    private static void preloadImages(int i, int j, int k)
    {
        Vector vector = new Vector();
        for(int a = 0; a < spriteTable.length; a++) {
            if(a != i && i != -1) continue;
            short tbl[][][] = spriteTable[a];
            for(int b = 0; b < tbl.length; b++) {
                if(b != j && j != -1) continue;
                short tbl2[][] = tbl[b];
                for(int c = 0; c < tbl2.length; c++) {
                    short tbl3[] = tbl2[c];
                    for(int d = 0; d < tbl3.length; d += 3) {
                        short rid = tbl3[d];
                        short imgId;
                        // Hotspot parts have no image, and images already in memory are not
                        // requested again; an id may still be listed more than once, but the null
                        // check in the loader reads it only once.
                        if((imgId = resourceMap[rid][0]) < 0 || images[imgId] != null) continue;
                        vector.addElement(new int[] { imgId });
                    }
                }
            }
        }

        int imgIds[] = new int[vector.size()];
        for(int a = 0; a < imgIds.length; a++)
            imgIds[a] = ((int[]) vector.elementAt(a))[0];

        loadImagesFromFile("resmap13.bin", imgIds);
    }

    /**
     * Drops the images used by sprites in category 0, group j (or every group when j is -1),
     * letting a later preload read them again.
     */
    private static void releaseImages(int i, int j, int k)
    {
        for(int a = 0; a < spriteTable.length; a++) {
            if(a != 0) continue;
            short tbl[][][] = spriteTable[a];
            for(int b = 0; b < tbl.length; b++) {
                if(b != j && j != -1) continue;
                short tbl2[][] = tbl[b];
                for(int c = 0; c < tbl2.length; c++) {
                    short tbl3[] = tbl2[c];
                    for(int d = 0; d < tbl3.length; d += 3) {
                        short rid = tbl3[d];
                        short imgId;
                        if((imgId = resourceMap[rid][0]) < 0 || images[imgId] == null) continue;
                        images[imgId] = null;
                    }
                }
            }
        }
    }

    /**
     * Number of sprites in the group of id, which for an animation group is its frame count; e.g.
     * packKey(0, 11, 0) gives spriteTable[0][11].length.
     */
    private static int getSpriteCount(int id)
    {
        return spriteTable[(id >> 16) & 0xff][(id >> 8) & 0xff].length;
    }

    /**
     * Cached hotspot rectangles of a sprite, or null if it has none; the arrays are the cached
     * ones themselves, shared by every caller.
     */
    private static int[][] getSpriteFrames(int id)
    {
        return (int[][]) spriteCache.get(String.valueOf(id));
    }

    /**
     * Returns new rectangles shifted from a sprite centred at (120, 160) to one centred at (cx,
     * cy); e.g. with cx 60 a rect at x 100 moves to 40. Index 0 of each new rectangle is left at
     * 0.
     */
    private static int[][] getSpriteFramesAt(int id, int cx, int cy)
    {
        int frames[][] = (int[][]) spriteCache.get(String.valueOf(id));
        int result[][] = new int[frames.length][5];
        for(int i = 0; i < result.length; i++) {
            result[i][1] = frames[i][1] + (cx - 120);
            result[i][2] = frames[i][2] + (cy - 160);
            result[i][3] = frames[i][3];
            result[i][4] = frames[i][4];
        }

        return result;
    }

    /**
     * Draws every drawable part of a sprite so that the sprite's centre sits at (x, y), in part
     * order, so later parts draw over earlier ones.
     */
    private static void drawSprite(Graphics graphics, int id, int x, int y)
    {
        short parts[] = spriteTable[(id >> 16) & 0xff][(id >> 8) & 0xff][id & 0xff];
        int n = parts.length;
        int k = 0;
        while(k < n) {
            short p = parts[k++];
            short part[];
            // Hotspot parts are skipped together with their two offset values, keeping the index
            // on triple boundaries.
            if((part = resourceMap[p])[0] < 0) {
                k++;
                k++;
                continue;
            }
            short trans;
            if(part.length > 5)
                trans = part[5];
            else
                trans = 0;
            short dx = parts[k++];
            short dy = parts[k++];
            // Each part is centred on its offset: the top-left is the offset point minus half the
            // region size, drawn with anchor 20 (TOP|LEFT).
            MainCanvas.drawRegion(graphics, images[part[0]], part[1], part[2], part[3], part[4], x + dx - (part[3] >> 1), y + dy - (part[4] >> 1), 20, trans);
        }
    }

    /**
     * Centres a sprite on a rectangle's middle; e.g. a rect at (20, 40) of size 100x50 centres it
     * at (70, 65).
     */
    private static void drawSpriteCentered(Graphics graphics, int id, int rect[])
    {
        drawSprite(graphics, id, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    private static void drawSpriteAtOrigin(Graphics graphics, int id)
    {
        drawSpriteCentered(graphics, id, screenRect);
    }

    /**
     * Draws text with its top edge on the rectangle's top and centred horizontally on the
     * rectangle; null text draws nothing.
     */
    private static void drawLabelAt(Graphics graphics, String text, int rect[], int align) {
        if(text == null)
            return;
        int anchor = 17;
        int src[] = rect;
        int pos[] = new int[2];
        switch(anchor) {
        case 3:
            pos[0] = src[1] + (src[3] >> 1);
            pos[1] = src[2] + (src[4] >> 1);
            break;

        case 6:
            pos[0] = src[1];
            pos[1] = src[2] + (src[4] >> 1);
            break;

        case 10:
            pos[0] = src[1] + src[3];
            pos[1] = src[2] + (src[4] >> 1);
            break;

        case 17:
            pos[0] = src[1] + (src[3] >> 1);
            pos[1] = src[2];
            break;

        case 20:
            pos[0] = src[1];
            pos[1] = src[2];
            break;

        case 24:
            pos[0] = src[1] + src[3];
            pos[1] = src[2];
            break;

        case 33:
            pos[0] = src[1] + (src[3] >> 1);
            pos[1] = src[2] + src[4];
            break;

        case 36:
            pos[0] = src[1];
            pos[1] = src[2] + src[4];
            break;

        case 40:
            pos[0] = src[1] + src[3];
            pos[1] = src[2] + src[4];
            break;

        case 65:
            pos[0] = src[1] + (src[3] >> 1);
            pos[1] = src[2] + (src[4] >> 1) + FontInfo.offsetY;
            break;

        default:
            break;
        }

        graphics.drawString(text, pos[0], pos[1], 17);
    }

    // Wraps text at the width and at '&'; returns the height used
    private static int drawText(Graphics graphics, String text, int offsetY, int x, int y, int width, int height, int anchor, int maxChars)
    {
        String line = null;
        int lineWidth = 0;
        int drawX = x;
        int drawY = y;
        int bottom = 0;
        int lineStart = 0;
        // maxChars cuts the text before wrapping; a negative value or one at least the text length
        // keeps it whole.
        if(maxChars >= 0 && maxChars < text.length())
            text = text.substring(0, maxChars);
        for(int i = 0; i < text.length(); i++) {
            // The width is accumulated one character at a time, and each of the three branches
            // below decides whether a line is complete.
            lineWidth += graphics.getFont().charWidth(text.charAt(i));
            // '&' forces a line break and is not drawn itself.
            if(text.charAt(i) == '&') {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            } else
            if(lineWidth > width) {
                // Steps back one character so that the one that overflowed starts the next line;
                // the loop's increment then revisits it.
                i--;
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            } else
            if(i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
            }
            if(line != null) {
                // Clips each line to the box, so text scrolled by offsetY is hidden outside it.
                graphics.setClip(x, y, width, height);
                switch(anchor) {
                case 17:
                    drawX = x + width / 2;
                    // fall through

                case 20:
                    // Anchor 17 (HCENTER|TOP) draws from the box centre, 20 (TOP|LEFT) from its
                    // left edge; other anchors draw nothing but still advance the line.
                    graphics.drawString(line, drawX, drawY + offsetY, anchor);
                    break;

                default:
                    break;
                }
                // Lines step by the font height plus 1 px; e.g. three lines in a 12 px font give a
                // returned height of 39. The height does not depend on offsetY, so callers can
                // measure while scrolling.
                bottom = drawY += graphics.getFont().getHeight() + 1;
                line = null;
                // Restores the full-screen clip, which assumes the caller had no narrower clip
                // set.
                graphics.setClip(0, 0, 240, 320);
            }
        }

        return bottom - y;
    }

    /**
     * Draws wrapped text with no character limit.
     */
    public static int drawText(Graphics graphics, String text, int offsetY, int x, int y, int width, int height, int anchor)
    {
        return drawText(graphics, text, offsetY, x, y, width, height, anchor, -1);
    }

    /**
     * Draws wrapped text inside a {_, x, y, w, h} rectangle.
     */
    private static int drawTextInRect(Graphics graphics, String text, int offsetY, int rect[], int anchor)
    {
        return drawText(graphics, text, offsetY, rect[1], rect[2], rect[3], rect[4], anchor);
    }

    private static int drawTextRect(Graphics graphics, String text, int offsetY, int rect[], int anchor, int maxChars)
    {
        return drawText(graphics, text, 0, rect[1], rect[2], rect[3], rect[4], 20, -1);
    }

    /**
     * Runs one frame of input and state changes for curScreen and returns an action code to the
     * caller. 0 means nothing to report, and -1 is returned by several waiting states and by
     * unknown screens. Many branches call Input.clear after acting, so one key press is handled by
     * one branch only.
     */
    public static int renderInit()
    {
        switch(curScreen) {
        case 0:
            return 0;

        case 1:
            animTimer++;
            // The opening animation in group menuOpeningAnim plays once and blocks input. After it,
            // group menuLoopAnim loops.
            if(animPlaying) {
                if(animTimer >= getSpriteCount(menuOpeningAnim)) {
                    animTimer = getSpriteCount(menuOpeningAnim) - 1;
                    animPlaying = false;
                    animTimer = 0;
                }
                return 0;
            }
            // Keeps the loop animation within its group; e.g. with 8 loop frames, timer 8 becomes
            // 0.
            animTimer %= getSpriteCount(menuLoopAnim);
            // The exit dialog has two stages. The first confirm (4096) sets
            // MainCanvas.gameCenterPrompt and returns 9; from then on confirm opens GameCenter and
            // back (40960) stops the main loop by clearing MainCanvas.running. Back in the first
            // stage only closes the dialog.
            if(showExitConfirm) {
                if(Input.isPressed(4096)) {
                    Input.clear();
                    if(MainCanvas.gameCenterPrompt) {
                        GameCenter.open(true);
                        return -1;
                    }
                    MainCanvas.gameCenterPrompt = true;
                    return 9;
                }
                if(Input.isPressed(40960)) {
                    Input.clear();
                    if(MainCanvas.gameCenterPrompt) {
                        MainCanvas.running = false;
                        return -1;
                    }
                    showExitConfirm = false;
                }
                return 0;
            }
            // The about, help and no-save overlays each absorb every key except back (40960),
            // which closes them.
            if(showAbout) {
                if(Input.isPressed(40960)) {
                    Input.clear();
                    showAbout = false;
                }
                return 0;
            }
            if(showHelp) {
                if(Input.isPressed(40960)) {
                    Input.clear();
                    showHelp = false;
                }
                return 0;
            }
            if(showNoSave) {
                if(Input.isPressed(40960)) {
                    Input.clear();
                    showNoSave = false;
                }
                return 0;
            }
            // Masks 4 and 8 step through the menu entries with wrap-around.
            if(Input.isPressed(4)) {
                Input.clear();
                if(--mainMenuIndex < 0)
                    mainMenuIndex = mainMenuItems.length - 1;
            }
            if(Input.isPressed(8)) {
                Input.clear();
                if(++mainMenuIndex >= mainMenuItems.length)
                    mainMenuIndex = 0;
            }
            // 20608 covers the bits of both 16512 and 4096, so either confirm key selects the
            // entry.
            if(Input.isPressed(20608)) {
                Input.clear();
                switch(mainMenuIndex) {
                case 0:
                    return 6;

                case 1:
                    // Entry 1 continues only when MainCanvas.hasSave is set; otherwise it shows
                    // the no-save overlay.
                    if(MainCanvas.hasSave)
                        return 8;
                    showNoSave = true;
                    break;

                case 2:
                    // Toggling the sound stores the new setting at once through Sound.save, and
                    // turning it on also plays sound 1.
                    if(Sound.isOn()) {
                        Sound.turnOff();
                        Sound.save();
                    } else {
                        Sound.turnOn();
                        Sound.play(1);
                        Sound.save();
                    }
                    break;

                case 3:
                    showHelp = true;
                    scrollOffset = 0;
                    break;

                case 4:
                    showAbout = true;
                    scrollOffset = 0;
                    break;

                case 5:
                    GameCenter.open(true);
                    break;

                case 6:
                    showExitConfirm = true;
                    break;

                default:
                    break;
                }
            }
            return 0;

        case 2:
            // While a panel has focus, its own update routine gets the input; a result of 1 hands
            // focus back to the tab row and sends the trail back to the current tab's corner.
            if(panelActive) {
                int action = 0;
                switch(menuOrder[selectedIndex[0]]) {
                case 0:
                    action = updateSkillTree();
                    break;

                case 1:
                    action = updateItemSelect();
                    break;

                case 2:
                    action = updateUseItem();
                    break;

                case 3:
                    action = updateTaskList();
                    break;

                case 5:
                    action = updateOptions();
                    break;

                default:
                    break;
                }
                if(action == 1) {
                    panelActive = false;
                    tmpRect = gameMenuRects[selectedIndex[0] + 1];
                    moveTrail(tmpRect[1] + tmpRect[3] - 2, tmpRect[2] + tmpRect[4] - 2, false);
                }
                return 0;
            }
            // The tab index before handleSelect moves it, needed to leave the old panel's screen.
            byte oldIndex = selectedIndex[0];
            switch(handleSelect(selectedIndex)) {
            case -3:
                Input.clear();
                tmpRect = gameMenuRects[selectedIndex[0] + 1];
                moveTrail(tmpRect[1] + tmpRect[3] - 2, tmpRect[2] + tmpRect[4] - 2, false);
                // Switching tabs releases the old panel's rectangles before entering the new one,
                // so only the visible panel keeps its hotspot arrays.
                switch(menuOrder[oldIndex]) {
                case 0:
                    exitScreen(17);
                    break;

                case 1:
                    exitScreen(15);
                    break;

                case 2:
                    exitScreen(21);
                    break;

                case 3:
                    exitScreen(20);
                    break;

                case 4:
                    exitScreen(14);
                    break;

                case 5:
                    exitScreen(16);
                    break;

                default:
                    break;
                }
                switch(menuOrder[selectedIndex[0]]) {
                case 0:
                    enterScreen(17);
                    break;

                case 1:
                    enterScreen(15);
                    break;

                case 2:
                    enterScreen(21);
                    break;

                case 3:
                    enterScreen(20);
                    break;

                case 4:
                    enterScreen(14);
                    break;

                case 5:
                    enterScreen(16);
                    break;

                default:
                    break;
                }
                break;

            case -2:
                Input.clear();
                // Back closes the game menu by popping screen 2 and reports 3 to the caller.
                popScreen();
                return 3;

            case -1:
                Input.clear();
                selectedIndex[0] = oldIndex;
                // Confirm gives focus to every panel except code 4, which is screen 14 and has no
                // input of its own.
                switch(menuOrder[selectedIndex[0]]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                    panelActive = true;
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
            return 0;

        case 3:
            return 0;

        case 4:
            return 0;

        case 5:
            // Keys are ignored until the opening animation of choiceRectBase reaches its last
            // frame.
            if(choiceTimer < getSpriteCount(choiceRectBase) - 1) {
                choiceTimer++;
            } else
            if(Input.isPressed(1)) {
                // Masks 1, 4, 2 and 8 pick slots 0, 1, 2 and 3 directly rather than stepping.
                Input.clear();
                choiceState[0] = 0;
            } else
            if(Input.isPressed(4)) {
                Input.clear();
                choiceState[0] = 1;
            } else
            if(Input.isPressed(2)) {
                Input.clear();
                choiceState[0] = 2;
            } else
            if(Input.isPressed(8)) {
                Input.clear();
                choiceState[0] = 3;
            } else
            if(Input.isPressed(16512)) {
                Input.clear();
                // The slot goes through choiceMap before becoming a return code; e.g. slot 1 maps
                // to 3 and returns 15.
                switch(choiceMap[choiceState[0]]) {
                case 0:
                    return 12;

                case 1:
                    return 14;

                case 2:
                    return 13;

                case 3:
                    return 15;

                case 4:
                    return 16;

                default:
                    break;
                }
            }
            return -1;

        case 6:
            if(!noTarget && !noPower) {
                // After back, flashTimer starts at 0, so the first update afterwards ends the
                // flash and returns 1.
                if(flashing) {
                    if(++flashTimer >= 0) {
                        flashTimer = -1;
                        flashing = false;
                        return 1;
                    }
                    return 0;
                }
                switch(handleInput(flashState)) {
                case -3:
                    Input.clear();
                    break;

                case -2:
                    Input.clear();
                    flashing = true;
                    flashTimer = 0;
                    return 11;

                case -1:
                    Input.clear();
                    break;

                default:
                    break;
                }
            }
            return 0;

        case 7:
            if(!noTarget) {
                // flashTimer doubles as the frame of choiceSpriteId that renderScreen draws. On
                // enter it counts down from the last frame to 0 with input blocked. On exit it
                // counts up from 0 to listFrameCount - 1 and then returns 1.
                if(dropFlag) {
                    if(--flashTimer < 0) {
                        dropFlag = false;
                        flashTimer = 0;
                    }
                    return 0;
                }
                if(raiseFlag) {
                    if(++flashTimer > listFrameCount - 1) {
                        raiseFlag = false;
                        return 1;
                    }
                    return 0;
                }
                // Back starts the close animation and returns 11; the list ignores input until the
                // animation ends.
                switch(handleInput(useIndex)) {
                case -3:
                    Input.clear();
                    break;

                case -2:
                    Input.clear();
                    raiseFlag = true;
                    flashTimer = 0;
                    return 11;

                case -1:
                    Input.clear();
                    break;

                default:
                    break;
                }
            }
            return 0;

        case 10:
            // Replaces the whole stack with the in-game shop, screen 19.
            if(shopBuyChoice) {
                clearScreens();
                pushScreen(19);
                return -1;
            }
            // Polls the pending purchase each frame. States 18 and 19 close it, and 18, 19 and 20
            // all end the wait and re-enable the trail; any other state keeps waiting. Every
            // waiting frame returns -1.
            if(shopWaitA) {
                switch(MainCanvas.purchases[3].getState()) {
                case 18:
                    if(MainCanvas.purchases[3] != null)
                        MainCanvas.purchases[3].close();
                    shopWaitA = false;
                    gameFlag = true;
                    break;

                case 19:
                    if(MainCanvas.purchases[3] != null)
                        MainCanvas.purchases[3].close();
                    // fall through

                case 20:
                    shopWaitA = false;
                    gameFlag = true;
                    break;

                default:
                    break;
                }
                return -1;
            }
            // Same polling for the purchase in slot 2.
            if(shopWaitB) {
                switch(MainCanvas.purchases[2].getState()) {
                case 18:
                    if(MainCanvas.purchases[2] != null)
                        MainCanvas.purchases[2].close();
                    shopWaitB = false;
                    gameFlag = true;
                    break;

                case 19:
                    if(MainCanvas.purchases[2] != null)
                        MainCanvas.purchases[2].close();
                    // fall through

                case 20:
                    gameFlag = true;
                    shopWaitB = false;
                    break;

                default:
                    break;
                }
                return -1;
            }
            // Same polling for the purchase in slot 0.
            if(shopWaitC) {
                switch(MainCanvas.purchases[0].getState()) {
                case 18:
                    if(MainCanvas.purchases[0] != null)
                        MainCanvas.purchases[0].close();
                    shopWaitC = false;
                    gameFlag = true;
                    break;

                case 19:
                    if(MainCanvas.purchases[0] != null)
                        MainCanvas.purchases[0].close();
                    // fall through

                case 20:
                    shopWaitC = false;
                    gameFlag = true;
                    break;

                default:
                    break;
                }
                return -1;
            }
            // Masks 1 and 2 step through the four shop entries with wrap-around.
            if(Input.isPressed(1)) {
                Input.clear();
                if(--shopSel < 0)
                    shopSel = shopItems.length - 1;
            }
            if(Input.isPressed(2)) {
                Input.clear();
                if(++shopSel > shopItems.length - 1)
                    shopSel = 0;
            }
            if(Input.isPressed(4096) || Input.isPressed(16512)) {
                Input.clear();
                // Entry 0 opens the in-game shop, and entries 1 to 3 create their purchase on
                // first use (Billing.create with 4, 3 and 1) and start waiting on it.
                switch(shopSel) {
                case 0:
                    shopBuyChoice = true;
                    break;

                case 1:
                    if(MainCanvas.purchases[3] == null)
                        MainCanvas.purchases[3] = Billing.create(4);
                    shopWaitA = true;
                    break;

                case 2:
                    if(MainCanvas.purchases[2] == null)
                        MainCanvas.purchases[2] = Billing.create(3);
                    shopWaitB = true;
                    break;

                case 3:
                    if(MainCanvas.purchases[0] == null)
                        MainCanvas.purchases[0] = Billing.create(1);
                    shopWaitC = true;
                    break;

                default:
                    break;
                }
            }
            // Back empties the screen stack and returns the canvas to the PLAYING state.
            if(Input.isPressed(40960)) {
                Input.clear();
                clearScreens();
                MainCanvas.setState(MainCanvas.PLAYING);
            }
            // The trail target is 8 px in from the bottom-right corner of the highlighted entry.
            tmpRect = shopRects[shopSel];
            moveTrail(tmpRect[1] + tmpRect[3] - 8, tmpRect[2] + tmpRect[4] - 8, false);
            return 0;

        case 11:
            return 0;

        case 12:
            return 0;

        case 13:
            if(handleSelect(confirmState) == -1) {
                Input.clear();
                return confirmState[0] == 0 ? 12 : 13;
            }
            return 0;

        case 14:
            return 0;

        case 15:
            return updateItemSelect();

        case 16:
            return updateOptions();

        case 17:
            return updateSkillTree();

        case 18:
            // Input is blocked while a result popup is shown. The draw code clears saleBought
            // and saleNoSouls when drawPopup expires.
            if(!saleNoSouls && !saleBought) {
                switch(updateScroll(saleGrid)) {
                case -3: {
                    Input.clear();
                    // Hotspot 0 of the sale layout is the soul counter, so grid cell n is hotspot
                    // n + 1.
                    tmpRect = saleRects[saleGrid[0] + 1];
                    int index;
                    // Cells past the end of saleItems are empty: name and description go blank and
                    // nothing can be bought.
                    if((index = saleGrid[0]) < saleItems.length) {
                        itemName = saleItems[index].getName();
                        itemDesc = saleItems[index].getDescription();
                        selectedSaleItem = (Item) saleItems[index];
                    } else {
                        itemName = "";
                        itemDesc = "";
                        selectedSaleItem = null;
                    }
                    moveTrail(tmpRect[1] + tmpRect[3] - 8, tmpRect[2] + tmpRect[4] - 8, false);
                    break;
                }

                case -2:
                    Input.clear();
                    return 1;

                case -1:
                    Input.clear();
                    if(selectedSaleItem != null) {
                        // The price is the item's stat 9 and is paid from stats[12]; e.g. 500
                        // souls buying a 300-soul item leave 200 and add a new copy of the item to
                        // the inventory.
                        if(Player.instance.stats[12] >= selectedSaleItem.getStat(9, 0)) {
                            Player.instance.stats[12] -= selectedSaleItem.getStat(9, 0);
                            Inventory.add(Item.create(selectedSaleItem.id));
                            saleBought = true;
                            // The pop-up text is a fixed prefix followed by the item's name.
                            saleBoughtText = (new StringBuffer()).append("\u83b7\u5f97\u4e00\u4e2a").append(selectedSaleItem.name).toString();
                            // Resetting frameCounter starts the pop-up's timer from zero for
                            // drawPopup.
                            frameCounter = 0;
                            break;
                        }
                        saleNoSouls = true;
                        frameCounter = 0;
                    }
                    break;

                default:
                    break;
                }
            }
            return 0;

        case 19:
            if(!saleNoSouls && !saleBought) {
                switch(updateScroll(saleGrid)) {
                case -3: {
                    Input.clear();
                    tmpRect = saleRects[saleGrid[0] + 1];
                    int index;
                    if((index = saleGrid[0]) < saleItems.length) {
                        itemName = saleItems[index].getName();
                        itemDesc = saleItems[index].getDescription();
                        selectedSaleItem = (Item) saleItems[index];
                    } else {
                        itemName = "";
                        itemDesc = "";
                        selectedSaleItem = null;
                    }
                    moveTrail(tmpRect[1] + tmpRect[3] - 8, tmpRect[2] + tmpRect[4] - 8, false);
                    break;
                }

                // In the in-game shop, back returns to the shop front instead of returning 1.
                case -2:
                    Input.clear();
                    clearScreens();
                    pushScreen(10);
                    break;

                case -1:
                    Input.clear();
                    if(selectedSaleItem != null) {
                        if(Player.instance.stats[12] >= selectedSaleItem.getStat(9, 0)) {
                            Player.instance.stats[12] -= selectedSaleItem.getStat(9, 0);
                            Inventory.add(Item.create(selectedSaleItem.id));
                            saleBought = true;
                            saleBoughtText = (new StringBuffer()).append("\u83b7\u5f97\u4e00\u4e2a").append(selectedSaleItem.name).toString();
                            frameCounter = 0;
                            break;
                        }
                        saleNoSouls = true;
                        frameCounter = 0;
                    }
                    break;

                default:
                    break;
                }
            }
            return 0;

        case 20:
            return updateTaskList();

        case 21:
            return updateUseItem();

        default:
            return -1;
        }
    }

    /**
     * Paints every stacked screen from the bottom up, so lower screens stay visible under
     * overlays, then draws and advances the trail.
     */
    public static void drawMain(Graphics graphics)
    {
        for(int i = 0; i <= stackTop; i++)
            renderScreen(graphics, screenStack[i]);

        if(gameFlag) {
            // Tail points are drawn first so that the head ends up on top; point i uses sprite
            // trailSprite + i.
            for(int i = trailRects.length - 1; i >= 0; i--)
                drawSprite(graphics, trailSprite + i, trailRects[i][0], trailRects[i][1]);

            int newdist;
            // Moves the head one step toward the target, snapping to it once within 30 px. For
            // example, heading from x 0 to x 100 in 30 px steps gives 30, 60, 90 and then 100.
            if((newdist = Util.distance(trailTargetX - trailBaseX, trailTargetY - trailBaseY)) > 0) {
                if(newdist <= 30) {
                    trailBaseX = trailTargetX;
                    trailBaseY = trailTargetY;
                } else {
                    trailBaseX += trailStepX;
                    trailBaseY += trailStepY;
                }
            }
            // Each point takes the previous position of the point ahead of it, so the tail lags
            // the head by one and two frames.
            for(int j = trailRects.length - 1; j >= 0; j--)
                if(j - 1 >= 0) {
                    trailRects[j][0] = trailRects[j - 1][0];
                    trailRects[j][1] = trailRects[j - 1][1];
                }

            trailRects[0][0] = trailBaseX;
            trailRects[0][1] = trailBaseY;
        }
    }

    /**
     * Makes screenId the current screen. If it is already on the stack, every screen above it is
     * dropped without exitScreen and it becomes the top; otherwise it is pushed. For example, with
     * stack [1, 2, 5], pushing 2 leaves [1, 2]. enterScreen is called in both cases.
     */
    public static void pushScreen(int screenId)
    {
        boolean found = false;
        for(int i = 0; i <= stackTop; i++) {
            if(screenStack[i] != screenId)
                continue;
            found = true;
            stackTop = i;
            curScreen = screenStack[stackTop];
            if(stackTop > 0)
                prevScreen = screenStack[stackTop - 1];
            else
                prevScreen = -1;
            break;
        }

        // A new screen takes the next slot; the stack holds 15 entries.
        if(!found) {
            prevScreen = curScreen;
            curScreen = screenId;
            stackTop++;
            screenStack[stackTop] = curScreen;
        }
        enterScreen(curScreen);
    }

    /**
     * Removes the top screen and calls exitScreen on it. Popping an empty stack leaves stackTop at
     * -1 and curScreen at -1.
     */
    public static void popScreen()
    {
        prevScreen = curScreen;
        if(--stackTop >= 0) {
            curScreen = screenStack[stackTop];
        } else {
            curScreen = -1;
            if(stackTop < -1)
                stackTop = -1;
        }
        exitScreen(prevScreen);
    }

    /**
     * Pops until the stack is empty, so every screen gets exitScreen from the top down.
     */
    private static void clearScreens() {
        for(; stackTop >= 0; popScreen());
    }

    private static void fillBox(Graphics graphics, int rect[], int color) {
        fillRect(graphics, rect[1], rect[2], rect[3], rect[4], color);
    }

    /**
     * The previous colour is restored, so callers can keep drawing text in their own colour
     * afterwards.
     */
    private static void fillRect(Graphics graphics, int x, int y, int width, int height, int color)
    {
        int cachedColor = graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(cachedColor);
    }

    private static void drawOutline(Graphics graphics, int rect[], int color) {
        int x = rect[1];
        int y = rect[2];
        int width = rect[3];
        int height = rect[4];
        int saved = graphics.getColor();
        graphics.setColor(color);
        // drawRect spans width + 1 pixels, so shrinking by 1 keeps the outline inside the
        // rectangle.
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(saved);
    }

    /**
     * Sets up a screen's state and loads its hotspot rectangles; the update and draw code of each
     * screen reads what is set here.
     */
    private static void enterScreen(int id)
    {
        switch(id) {
        case 0:
            return;

        case 1:
            // Each entry to the title menu restarts the opening animation and hides the trail.
            mainMenuIndex = 0;
            showAbout = false;
            showHelp = false;
            animPlaying = true;
            animTimer = 0;
            menuRects = getSpriteFrames(menuBgRect);
            gameFlag = false;
            return;

        case 2:
            panelActive = false;
            initScroll(selectedIndex, menuOrder.length, 0);
            // The panel centre must be set before entering screen 14, and before any later
            // sub-screen, because their hotspots are placed relative to it.
            tmpRect = (gameMenuRects = getSpriteFrames(gameMenuBase))[0];
            centerX = tmpRect[1] + tmpRect[3] / 2;
            centerY = tmpRect[2] + tmpRect[4] / 2;
            menuBoundsRect = gameMenuRects[0];
            // Tab 0 maps to panel code 4, so the status screen is the first panel shown.
            enterScreen(14);
            tmpRect = gameMenuRects[1];
            // The trail jumps straight to the first tab instead of gliding there.
            moveTrail(tmpRect[1] + tmpRect[3] - 2, tmpRect[2] + tmpRect[4] - 2, true);
            return;

        case 3:
            animFrame = 0;
            loadingRects = getSpriteFrames(loadingBase);
            return;

        case 4:
            return;

        case 5:
            initScroll(choiceState, choiceMap.length, 0);
            choiceState[0] = 0;
            choiceTimer = 0;
            return;

        case 6:
            flashTimer = 0;
            return;

        case 7:
            listFrameCount = getSpriteCount(choiceSpriteId);
            dropFlag = true;
            // The list opens by counting frames down from the last one, so the open animation
            // plays in reverse order of the close.
            flashTimer = listFrameCount - 1;
            useLabels = new String[(useItems = Inventory.getUsableItems()).length];
            for(int i = 0; i < useItems.length; i++)
                useLabels[i] = (new StringBuffer()).append(useItems[i].name).append("x").append(useItems[i].count).toString();
            initPageState(useIndex, useItems.length, 4, -1, 1);
            return;

        case 10:
            shopRects = getSpriteFrames(shopRect);
            shopSel = 0;
            shopBuyChoice = false;
            shopWaitA = false;
            shopWaitB = false;
            shopWaitC = false;
            shopNoSave = false;
            gameFlag = true;
            return;

        case 11:
            return;

        case 12:
            return;

        case 13:
            initScroll(confirmState, 2, 0);
            return;

        case 14:
            statusPanelRects = getSpriteFramesAt(statusPanelBase, centerX, centerY);
            return;

        case 15:
            collectionRects = getSpriteFramesAt(collectionBase, centerX, centerY);
            // 12 collection slots in 3 rows of 4, all visible at once.
            initScroll(itemIndex, 12, 3, 4);
            inventoryItems = Inventory.getCollection();
            initItemList();
            return;

        case 16:
            initScroll(menuState, menuLabels.length, 1);
            optionRects = getSpriteFramesAt(optionsBase, centerX, centerY);
            return;

        case 17:
            skillTreeRects = getSpriteFramesAt(skillTreeBase, centerX, centerY);
            skillTree = Inventory.skillTree;
            skillSlot = 0;
            updateSkillSlotName();
            return;

        case 18:
            loadShop();
            // The trail jumps to the shop grid's current cell, which loadShop has just reset to 0.
            tmpRect = (saleRects = getSpriteFrames(saleBase))[saleGrid[0] + 1];
            moveTrail(tmpRect[1] + tmpRect[3] - 8, tmpRect[2] + tmpRect[4] - 8, true);
            return;

        case 19:
            loadShop();
            tmpRect = (saleRects = getSpriteFrames(saleBase))[saleGrid[0] + 1];
            moveTrail(tmpRect[1] + tmpRect[3] - 8, tmpRect[2] + tmpRect[4] - 8, true);
            break;

        case 20:
            loadTasks();
            return;

        case 21:
            itemName = "";
            itemDesc = "";
            useRects = getSpriteFramesAt(useListBase, centerX, centerY);
            initUseItems();
            // Four rows per page; the option menu is a vertical selector stepped with masks 1 and
            // 2.
            initPageState(useIndex, useItems.length, 4, -1, 1);
            initScroll(useOption, useOptionLabels.length, 1);
            useOptionRects = getSpriteFramesAt(useOptionBase, centerX, centerY);
            return;

        default:
            break;
        }
    }

    /**
     * Releases the hotspot arrays and flags a screen set up in enterScreen.
     */
    private static void exitScreen(int id)
    {
        switch(id) {
        case 0:
            return;

        case 1:
            menuRects = null;
            // Leaving the title menu turns the trail back on.
            gameFlag = true;
            return;

        case 2:
            gameMenuRects = null;
            return;

        case 3:
            loadingRects = null;
            return;

        case 4:
        case 5:
        case 6:
        case 7:
            return;

        case 10:
            shopSel = 0;
            shopBuyChoice = false;
            shopWaitA = false;
            shopWaitB = false;
            shopWaitC = false;
            shopNoSave = false;
            gameFlag = true;
            return;

        case 11:
        case 12:
        case 13:
            return;

        case 14:
            statusPanelRects = null;
            return;

        case 15:
            collectionRects = null;
            return;

        case 16:
            return;

        case 17:
            skillTreeRects = null;
            return;

        case 20:
            taskRects = null;
            break;

        case 21:
            useRects = null;
            useOptionRects = null;
            return;

        default:
            break;
        }
    }

    /**
     * Paints one screen; drawMain calls it for each stacked id, and screen 2 calls it again for
     * the active panel.
     */
    private static void renderScreen(Graphics graphics, int id)
    {
        switch(id) {
        case 0:
            return;

        case 1: {
            MainCanvas.fillScreen(graphics, 0);
            // During the opening only the current animation frame is drawn.
            if(animPlaying) {
                drawSpriteAtOrigin(graphics, menuOpeningAnim + animTimer);
                break;
            }
            drawSpriteAtOrigin(graphics, menuLoopAnim + animTimer);
            drawSpriteAtOrigin(graphics, menuBgRect);
            tmpRect = (rectTable = menuRects)[0];
            graphics.setColor(0xffffff);
            int iconId = -1;
            // The icon order is not the entry order: entry 2 shows +3 or +4 depending on the sound
            // state, entry 5 shows +2, and entry 6 shows +7.
            switch(mainMenuIndex) {
            case 0:
                iconId = menuIconBase;
                break;

            case 1:
                iconId = menuIconBase + 1;
                break;

            case 2:
                if(Sound.isOn()) {
                    iconId = menuIconBase + 3;
                    break;
                }
                iconId = menuIconBase + 4;
                break;

            case 3:
                iconId = menuIconBase + 5;
                break;

            case 4:
                iconId = menuIconBase + 6;
                break;

            case 5:
                iconId = menuIconBase + 2;
                break;

            case 6:
                iconId = menuIconBase + 7;
                break;

            default:
                break;
            }
            drawSpriteCentered(graphics, iconId, tmpRect);
            if(showHelp) {
                drawHelpScreen(graphics, "\u5e2e\u52a9", "\u3010\u5267\u60c5\u6897\u6982\u3011&\u521b\u4e16\u4e4b\u59cb\uff0c\u91d1\uff0c\u6728\uff0c\u6c34\uff0c\u706b\uff0c\u571f\uff0c\u4e94\u884c\u5143\u7d20\u6e10\u6e10\u5316\u51fa\u5177\u6709\u610f\u8bc6\u7684\u201c\u5143\u7075\u201d\uff0c\u6210\u4e3a\u4e94\u5927\u5c0a\u795e\u3002\u67d0\u65e5\uff0c\u6728\uff0c\u6c34\uff0c\u706b\uff0c\u571f\u56db\u4f4d\u5c0a\u795e\u7a81\u7136\u8054\u5408\u8d77\u6765\u653b\u6253\u521b\u4e16\u795e\uff0c\u521b\u4e16\u4e4b\u795e\u906d\u53d7\u91cd\u521b\uff0c\u56db\u5c0a\u795e\u91cd\u4f24\u9003\u79bb\uff0c\u800c\u540e\u8eb2\u5165\u201c\u4e94\u5143\u4e4b\u754c\u201d\u3002\u201c\u5e7b\u91d1\u5c0a\u795e\u201d\u8d1f\u8d23\u524d\u53bb\u8ffd\u8ba8\u9003\u79bb\u7684\u56db\u4f4d\u5c0a\u795e\uff0c\u6614\u65e5\u4e4b\u53cb\uff0c\u5982\u4eca\u4e3a\u654c\uff01\u7136\u800c\uff0c\u4e8b\u60c5\u7684\u771f\u76f8\u5374\u975e\u5982\u6b64\u2026\u2026&\u3010\u57fa\u672c\u64cd\u4f5c\u3011&\u79fb\u52a8&  \u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e4/6&\u653b\u51fb&  \u5bfc\u822a\u4e2d\u95f4\u952e\u6216\u8005\u6570\u5b575\u952e&\u8df3\u8dc3&\u6309\u65b9\u5411\u952e\u4e0a\u952e\u6216\u8005\u6570\u5b572\u952e&\u5c0f\u5730\u56fe&  \u6570\u5b570\u952e&\u5176\u5b83&  \u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u53d6\u6d88\u3002&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002", 20);
            }
            if(showAbout) {
                drawHelpScreen(graphics, "\u5173\u4e8e", "&&&\u5f00\u53d1\u5546\uff1a&Example\u516c\u53f8&\u5ba2\u670d\u7535\u8bdd\uff1a&000-00000000&EMAIL\uff1a&support@mail.example", 17);
            }
            if(showExitConfirm) {
                // Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) put the two soft-key labels in
                // the bottom corners.
                if(MainCanvas.gameCenterPrompt) {
                    MainCanvas.fillScreen(graphics, 0);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u662f\u5426\u8bbf\u95eeUC\u6e38\u620f\u4e2d\u5fc3", 120, 160 - graphics.getFont().getHeight() / 2, 17);
                    graphics.drawString("\u662f", 0, 320, 36);
                    graphics.drawString("\u5426", 240, 320, 40);
                    break;
                }
                MainCanvas.fillScreen(graphics, 0);
                graphics.setColor(0xffffff);
                graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120, 160 - graphics.getFont().getHeight() / 2, 17);
                graphics.drawString("确定", 0, 320, 36);
                graphics.drawString("取消", 240, 320, 40);
            }
            if(showNoSave) {
                // The no-save overlay is drawn last, over anything drawn before it in this frame.
                MainCanvas.fillScreen(graphics, 0xf4e7cb);
                graphics.setColor(0);
                graphics.drawString("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863", 120, 160 - graphics.getFont().getHeight() / 2, 17);
                graphics.drawString("\u8fd4\u56de", 240, 320, 40);
            }
            return;
        }

        case 2:
            // The panel background sprite follows the tab index, one sprite per tab.
            drawSpriteAtOrigin(graphics, gameMenuBase + selectedIndex[0]);
            rectTable = gameMenuRects;
            for(int j = 0; j < menuOrder.length; j++) {
                tmpRect = rectTable[j + 1];
                // The first six sprites of tabLabelBase are the highlighted tabs and the next
                // six are the normal ones.
                if(selectedIndex[0] == j)
                    drawSpriteCentered(graphics, tabLabelBase + j, tmpRect);
                else
                    drawSpriteCentered(graphics, tabLabelBase + j + 6, tmpRect);
            }

            switch(menuOrder[selectedIndex[0]]) {
            case 0:
                renderScreen(graphics, 17);
                break;

            case 1:
                renderScreen(graphics, 15);
                break;

            case 2:
                renderScreen(graphics, 21);
                break;

            case 3:
                renderScreen(graphics, 20);
                break;

            case 4:
                renderScreen(graphics, 14);
                break;

            case 5:
                renderScreen(graphics, 16);
                break;

            default:
                break;
            }
            tmpRect = (rectTable = gameMenuRects)[7];
            drawSpriteCentered(graphics, softKeyLabelA, tmpRect);
            tmpRect = rectTable[8];
            drawSpriteCentered(graphics, softKeyLabelB, tmpRect);
            return;

        case 3: {
            tmpRect = (rectTable = loadingRects)[0];
            // The full bar is clipped to the loaded fraction; e.g. 40 percent of a 200 px bar
            // shows 80 px.
            int width = MainCanvas.loadProgress * tmpRect[3] / 100;
            drawSpriteCentered(graphics, loadingBarEmpty, tmpRect);
            graphics.setClip(tmpRect[1], tmpRect[2], width, tmpRect[4]);
            drawSpriteCentered(graphics, loadingBarFull, tmpRect);
            graphics.setClip(0, 0, 240, 320);
            tmpRect = rectTable[1];
            // The spinner frame advances once per paint and wraps by the group's sprite count.
            drawSpriteCentered(graphics, loadingAnim + animFrame++, tmpRect);
            tmpRect = rectTable[2];
            graphics.setColor(0xffffff);
            drawTextInRect(graphics, LoadingTips.texts[MainCanvas.tipIndex], 0, tmpRect, 17);
            animFrame %= getSpriteCount(loadingAnim);
            return;
        }

        case 4:
            return;

        case 5: {
            // Hotspot 25 of the choiceBase layout gives the centre around which the dialog and its
            // four slots are drawn.
            tmpRect = (rectTable = getSpriteFrames(choiceBase))[25];
            int cx = tmpRect[1] + tmpRect[3] / 2;
            int cy = tmpRect[2] + tmpRect[4] / 2;
            drawSprite(graphics, choiceRectBase, cx, cy);
            // Slot rectangles come from the current opening frame, so the slots move with the
            // animation.
            rectTable = getSpriteFramesAt(choiceRectBase + choiceTimer, cx, cy);
            int items[][] = {
                rectTable[0], rectTable[1], rectTable[2], rectTable[3]
            };
            for(int k = 0; k < items.length; k++) {
                tmpRect = items[k];
                if(choiceState[0] == k) {
                    drawSpriteCentered(graphics, choiceAnimBase + choiceAnimTick++ % getSpriteCount(choiceAnimBase), tmpRect);
                    // The selected slot uses the second set of four labels and the others the
                    // first set.
                    drawSpriteCentered(graphics, choiceLabelBase + k + 4, tmpRect);
                } else {
                    drawSpriteCentered(graphics, choiceBgSprite, tmpRect);
                    drawSpriteCentered(graphics, choiceLabelBase + k, tmpRect);
                }
            }
            return;
        }

        case 6: {
            int panel[];
            // Hotspot 26 of choiceBase gives the list panel's centre, and the panel's current
            // frame supplies rows 0..3, the scrollbar at 4 and the description box at 5.
            int cx = (panel = (rectTable = getSpriteFrames(choiceBase))[26])[1] + panel[3] / 2;
            int cy = panel[2] + panel[4] / 2;
            drawSprite(graphics, choiceSpriteId + flashTimer, cx, cy);
            rectTable = getSpriteFramesAt(choiceSpriteId + flashTimer, cx, cy);
            int items[][] = {
                rectTable[0], rectTable[1], rectTable[2], rectTable[3]
            };
            drawTextList(graphics, flashState, null, items, -1, -1, -1, -1, 0xff0000, 0xffffff, 0, 0, true);
            int barRect[] = rectTable[4];
            drawScrollbar(graphics, getItemCount(flashState), getCursor(flashState), barRect);
            int descRect[] = rectTable[5];
            itemDesc = "";
            graphics.setColor(0xffffff);
            drawTextInRect(graphics, itemDesc, 0, descRect, 20);
            // Each warning pop-up clears its own flag once drawPopup reports that it has expired.
            if(noTarget)
                noTarget = !drawPopup(graphics, "\u6ca1\u6709\u53ef\u7528\u76ee\u6807\uff01", 10);
            if(noPower)
                noPower = !drawPopup(graphics, "\u6c14\u529b\u4e0d\u8db3\uff01", 10);
            return;
        }

        case 7: {
            tmpRect = (rectTable = getSpriteFrames(choiceBase))[26];
            int cx = tmpRect[1] + tmpRect[3] / 2;
            int cy = tmpRect[2] + tmpRect[4] / 2;
            drawSprite(graphics, choiceSpriteId + flashTimer, cx, cy);
            rectTable = getSpriteFramesAt(choiceSpriteId + flashTimer, cx, cy);
            int items[][] = {
                rectTable[0], rectTable[1], rectTable[2], rectTable[3]
            };
            drawTextList(graphics, useIndex, useLabels, items, -1, -1, -1, -1, 0xff0000, 0xffffff, 0, 0, true);
            tmpRect = rectTable[4];
            drawScrollbar(graphics, useLabels.length, getCursor(useIndex), tmpRect);
            tmpRect = rectTable[5];
            int cursor = getCursor(useIndex);
            itemDesc = "";
            Item item;
            // The description follows the cursor, and stays blank when there are no items.
            if(useItems != null && cursor < useItems.length && (item = useItems[cursor]) != null)
                itemDesc = item.description;
            graphics.setColor(0xffffff);
            drawTextInRect(graphics, itemDesc, 0, tmpRect, 20);
            if(noTarget)
                noTarget = !drawPopup(graphics, "\u6ca1\u6709\u53ef\u7528\u76ee\u6807\uff01", 10);
            return;
        }

        case 10:
            if(!shopBuyChoice) {
                // While a purchase is pending, its own screen is painted and the trail is hidden.
                if(shopWaitA) {
                    gameFlag = false;
                    MainCanvas.purchases[3].paint(graphics);
                    break;
                }
                if(shopWaitB) {
                    gameFlag = false;
                    MainCanvas.purchases[2].paint(graphics);
                    break;
                }
                if(shopWaitC) {
                    gameFlag = false;
                    MainCanvas.purchases[0].paint(graphics);
                    break;
                }
                drawSpriteAtOrigin(graphics, shopRect);
                // The highlighted entry is drawn in red and the rest in black.
                for(int i = 0; i < shopItems.length; i++) {
                    if(i == shopSel)
                        graphics.setColor(0xff0000);
                    else
                        graphics.setColor(0);
                    tmpRect = shopRects[i];
                    graphics.drawString(shopItems[i], tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + (tmpRect[4] - graphics.getFont().getHeight()) / 2, 17);
                }
                if(shopNoSave)
                    shopNoSave = !drawPopup(graphics, "\u5173\u5361\u6ca1\u6709\u6fc0\u6d3b", 15);
            }
            return;

        case 11:
            return;

        case 12:
            return;

        case 13:
            drawSpriteAtOrigin(graphics, confirmRectBase);
            tmpRect = (rectTable = getSpriteFrames(confirmRectBase))[0];
            fillBox(graphics, tmpRect, 0);
            drawOutline(graphics, tmpRect, 0xffffff);
            graphics.setColor(0xffffff);
            // The prompt is placed above the rectangle's top edge by half of the spare height.
            graphics.drawString("\u786e\u5b9a\u5417\uff1f", tmpRect[1] + tmpRect[3] / 2, tmpRect[2] - (tmpRect[4] - graphics.getFont().getHeight()) / 2, 20);
            for(int k = 0; k < 2; k++) {
                tmpRect = rectTable[k + 1];
                fillBox(graphics, tmpRect, 0);
                drawOutline(graphics, tmpRect, 0xffffff);
                int color = 0xffffff;
                if(k == confirmState[0])
                    color = 0xff0000;
                graphics.setColor(color);
                graphics.drawString(confirmLabels[k], tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + (tmpRect[4] - graphics.getFont().getHeight()) / 2, 17);
            }
            return;

        case 14: {
            drawSpriteCentered(graphics, statusPanelBase, menuBoundsRect);
            tmpRect = (rectTable = statusPanelRects)[1];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[2]).append("/").append(player.stats[1]).toString(), tmpRect, 0, 0);
            // Blacks out the empty part of the bar; e.g. 30 of 120 HP on an 80 px bar keeps 20 px
            // and covers the remaining 60.
            int hpWidth = (tmpRect = rectTable[2])[3] * player.stats[2] / player.stats[1];
            fillRect(graphics, tmpRect[1] + hpWidth, tmpRect[2], tmpRect[3] - hpWidth, tmpRect[4], 0);
            tmpRect = rectTable[3];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[4]).append("/").append(player.stats[3]).toString(), tmpRect, 0, 0);
            int mpWidth = (tmpRect = rectTable[4])[3] * player.stats[4] / player.stats[3];
            fillRect(graphics, tmpRect[1] + mpWidth, tmpRect[2], tmpRect[3] - mpWidth, tmpRect[4], 0);
            tmpRect = rectTable[5];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[10] - player.stats[15]).append("/").append(player.stats[11] - player.stats[15]).toString(), tmpRect, 0, 0);
            // Experience is shown relative to stats[15], so both the label and the bar count from
            // that base.
            int expWidth = (tmpRect = rectTable[6])[3] * (player.stats[10] - player.stats[15]) / (player.stats[11] - player.stats[15]);
            fillRect(graphics, tmpRect[1] + expWidth, tmpRect[2], tmpRect[3] - expWidth, tmpRect[4], 0);
            tmpRect = rectTable[7];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[5]).append("").toString(), tmpRect, 0, 0);
            tmpRect = rectTable[8];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[6]).append("").toString(), tmpRect, 0, 0);
            tmpRect = rectTable[9];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[7]).append("").toString(), tmpRect, 0, 0);
            tmpRect = rectTable[10];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[8]).append("").toString(), tmpRect, 0, 0);
            tmpRect = rectTable[11];
            drawNumberLabel(graphics, (new StringBuffer()).append(player.stats[9]).append("").toString(), tmpRect, 0, 0);
            return;
        }

        case 15:
            drawCollection(graphics);
            return;

        case 16:
            drawMenuOptions(graphics);
            return;

        case 17:
            drawSkillTree(graphics);
            return;

        case 18:
            drawShop(graphics);
            return;

        case 19:
            drawShopInGame(graphics);
            break;

        case 20: {
            drawSpriteCentered(graphics, taskListBase, menuBoundsRect);
            rectTable = taskRects;
            int items[][] = {
                rectTable[1], rectTable[2], rectTable[3], rectTable[4]
            };
            drawTextList(graphics, taskState, taskNames, items, -1, -1, -1, -1, 0xff0000, 0, 0, 0, true);
            tmpRect = rectTable[5];
            drawScrollbar(graphics, getItemCount(taskState), getCursor(taskState), tmpRect, 0, 0xffffff);
            // The description follows the list cursor and is skipped when there are no tasks.
            if(taskDescs.length > 0) {
                graphics.setColor(0);
                tmpRect = rectTable[6];
                drawTextRect(graphics, taskDescs[getCursor(taskState)], 0, tmpRect, 20, -1);
            }
            return;
        }

        case 21:
            drawUseItemMenu(graphics);
            return;

        default:
            break;
        }
    }

    /**
     * Packs a sprite address into one int; e.g. (1, 5, 1) gives 65536 + 1280 + 1 = 66817. Group
     * and index must stay below 256, since the readers mask each with 0xff.
     */
    private static int packKey(int category, int id, int index) {
        return (category << 16) | (id << 8) | index;
    }

    /**
     * Full-screen scrolling text page with a title, a bordered box, scroll arrows and a back
     * label. Hotspots 0..4 of helpRect are title, frame, text box, up arrow and down arrow.
     */
    private static void drawHelpScreen(Graphics graphics, String title, String text, int anchor) {
        MainCanvas.fillScreen(graphics, 0xf4e7cb);
        tmpRect = (rectTable = getSpriteFrames(helpRect))[0];
        graphics.setColor(0);
        drawLabelAt(graphics, title, tmpRect, 17);
        tmpRect = rectTable[1];
        drawTextFrame(graphics, tmpRect, (byte) 0);
        tmpRect = rectTable[2];
        graphics.setColor(0);
        int textHeight = drawTextInRect(graphics, text, scrollOffset, tmpRect, anchor);
        // Holding mask 1 scrolls toward the top in 2 px steps, stopping at 0; holding mask 2
        // scrolls down, never past the point where the text's bottom meets the box's bottom.
        if(Input.isHeld(1)) {
            if((scrollOffset += 2) > 0)
                scrollOffset = 0;
        } else
        if(Input.isHeld(2)) {
            scrollOffset -= 2;
            // Text shorter than the box cannot scroll; e.g. 500 px of text in a 200 px box allows
            // offsets down to -300.
            if(textHeight < tmpRect[4])
                scrollOffset = 0;
            else
            if(scrollOffset < tmpRect[4] - textHeight)
                scrollOffset = tmpRect[4] - textHeight;
        }
        // The down arrow shows while text remains below the box, and the up arrow while the text
        // is scrolled.
        if(scrollOffset > tmpRect[4] - textHeight) {
            tmpRect = rectTable[4];
            drawSpriteCentered(graphics, scrollDownRect, tmpRect);
        }
        if(scrollOffset < 0) {
            tmpRect = rectTable[3];
            drawSpriteCentered(graphics, scrollUpRect, tmpRect);
        }
        graphics.setColor(0);
        graphics.drawString("\u8fd4\u56de", 240, 320, 40);
    }

    /**
     * Draws a wipe at x = i: with flag set, sprite A at the edge and black to its right; otherwise
     * sprite B and black to its left.
     */
    public static void drawTransition(Graphics graphics, int i, boolean flag)
    {
        int j = transitionRectA;
        if(!flag)
            j = transitionRectB;
        drawSprite(graphics, j, i, 0);
        graphics.setColor(0);
        if(flag) {
            graphics.fillRect(i, 0, 240, 320);
            return;
        }
        graphics.fillRect(0, 0, i, 320);
    }

    /**
     * Shows the name and description of the collection slot under the cursor; an empty slot shows
     * a fixed placeholder name and no description.
     */
    private static void initItemList()
    {
        if(inventoryItems[itemIndex[0]] == null) {
            itemName = "\u5c1a\u672a\u83b7\u5f97";
            itemDesc = "";
            return;
        }
        itemName = inventoryItems[itemIndex[0]].name;
        itemDesc = inventoryItems[itemIndex[0]].description;
    }

    /**
     * Moves the collection cursor and keeps the trail on the current slot; only back (-2) returns
     * 1, which hands focus back to the tab row.
     */
    private static int updateItemSelect()
    {
        int action = updateScroll(itemIndex);
        // Slot n is hotspot n + 1, since hotspot 0 is the panel itself.
        tmpRect = collectionRects[1 + itemIndex[0]];
        moveTrail(tmpRect[1] + tmpRect[3] - 2, tmpRect[2] + tmpRect[4] - 2, false);
        switch(action) {
        case -3:
            Input.clear();
            initItemList();
            return 0;

        case -2:
            Input.clear();
            return 1;

        case -1:
            Input.clear();
            return 0;

        default:
            return 0;
        }
    }

    /**
     * Each slot has two icons: collectionIconBase + 2i when the slot is filled and + 2i + 1 when it
     * is empty. Rects 1..12 are the slots, 13 the name and 14 the description.
     */
    private static void drawCollection(Graphics graphics)
    {
        drawSpriteCentered(graphics, collectionBase, menuBoundsRect);
        rectTable = collectionRects;
        for(int i = 0; i < inventoryItems.length; i++) {
            tmpRect = rectTable[i + 1];
            if(inventoryItems[i] == null)
                drawSpriteCentered(graphics, collectionIconBase + (i << 1) + 1, tmpRect);
            else
                drawSpriteCentered(graphics, collectionIconBase + (i << 1), tmpRect);
        }

        tmpRect = rectTable[13];
        Util.drawOutlinedString(graphics, itemName, tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + (tmpRect[4] - graphics.getFont().getHeight()) / 2, 17, 0xffffff, 0);
        tmpRect = rectTable[14];
        graphics.setColor(0);
        drawTextInRect(graphics, itemDesc, 0, tmpRect, 20);
    }

    /**
     * Rebuilds the usable item list with labels of name, "x" and count, and sub-labels holding
     * each item's stat 7.
     */
    private static void initUseItems()
    {
        useLabels = new String[(useItems = Inventory.getUsableItems()).length];
        useSubLabels = new String[useItems.length];
        for(int i = 0; i < useItems.length; i++) {
            useLabels[i] = (new StringBuffer()).append(useItems[i].name).append("x").append(useItems[i].count).toString();
            useSubLabels[i] = (new StringBuffer()).append(useItems[i].getStat(7, 0)).append("").toString();
        }
    }

    /**
     * Input for the use-item panel. When the option menu is open, it uses the item or assigns it
     * to one of the two quick slots; otherwise it moves the list and opens the menu on confirm. It
     * returns 1 only on back from the list.
     */
    private static int updateUseItem()
    {
        if(useActive) {
            int action = handleSelect(useOption);
            // The item under the list cursor; the option menu can only open when the list has
            // items.
            Item item = useItems[getCursor(useIndex)];
            switch(action) {
            case -2:
                useActive = false;
                break;

            case -1:
                switch(useOption[0]) {
                case 0: {
                    Player.instance.useItem(item);
                    Inventory.remove(item.id, 1);
                    initUseItems();
                    byte state[] = useIndex;
                    int total = useItems.length;
                    // Using an item can shrink the list, so the cursor is restored by replaying
                    // forward steps from the top, stopping at the new last item. For example, a
                    // cursor at 5 with 5 items left stops after 4 steps, on item 4.
                    int savedCursor = getCursor(state);
                    initPageState(state, total, state[3], state[5], state[6]);
                    for(int i = 0; i < savedCursor && i < getItemCount(state) - 1; i++)
                        advancePage(state);

                    useDone = true;
                    usedItemName = item.name;
                    frameCounter = 0;
                    useActive = false;
                    return 0;
                }

                case 1:
                    // Option 1 assigns the item to Inventory.starSlot, and option 2 to
                    // Inventory.hashSlot; the HUD draws both slots.
                    Inventory.starSlot = item;
                    useActive = false;
                    return 0;

                case 2:
                    Inventory.hashSlot = item;
                    useActive = false;
                    return 0;

                default:
                    return 0;
                }

            default:
                break;
            }
            return 0;
        }
        // Input waits while the used-item pop-up is showing.
        if(useDone)
            return 0;
        if(useItems.length > 0) {
            itemName = useItems[getCursor(useIndex)].name;
            itemDesc = useItems[getCursor(useIndex)].description;
        } else {
            itemName = "";
            itemDesc = "";
        }
        int action = handleInput(useIndex);
        tmpRect = useRects[1 + useIndex[0]];
        moveTrail(tmpRect[1] + tmpRect[3] - 2, tmpRect[2] + tmpRect[4] - 2, false);
        switch(action) {
        case -3:
            Input.clear();
            break;

        case -2:
            Input.clear();
            return 1;

        case -1:
            Input.clear();
            // Confirm on an empty list does nothing.
            if(getItemCount(useIndex) > 0)
                useActive = true;
            break;

        default:
            break;
        }
        return 0;
    }

    private static void drawUseItemMenu(Graphics graphics)
    {
        drawSpriteCentered(graphics, useListBase, menuBoundsRect);
        rectTable = useRects;
        int items[][] = {
            rectTable[1], rectTable[2], rectTable[3], rectTable[4]
        };
        // The cursor row is marked with sprite useListBase + 1 rather than a colour change.
        drawTextList(graphics, useIndex, useLabels, items, useListBase + 1, -1, -1, -1, 0, 0, 0, 0, true);
        tmpRect = rectTable[5];
        drawScrollbar(graphics, getItemCount(useIndex), getCursor(useIndex), tmpRect);
        tmpRect = rectTable[6];
        graphics.setColor(0);
        drawTextInRect(graphics, itemDesc, 0, tmpRect, 20);
        if(useActive) {
            drawSpriteCentered(graphics, useOptionBase, menuBoundsRect);
            rectTable = useOptionRects;
            for(int i = 0; i < useOptionLabels.length; i++) {
                tmpRect = rectTable[i];
                if(i == useOption[0])
                    graphics.setColor(0xff0000);
                else
                    graphics.setColor(0xffffff);
                graphics.drawString(useOptionLabels[i], tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + (tmpRect[4] - graphics.getFont().getHeight()) / 2, 17);
            }
        }
        // The pop-up names the item that was used, after a fixed prefix.
        if(useDone)
            useDone = !drawPopup(graphics, (new StringBuffer()).append("\u4f7f\u7528\u4e86").append(usedItemName).toString(), 15);
    }

    /**
     * Builds the task names and descriptions from MainCanvas.taskList, whose elements are int
     * arrays with the task id at [0]. Texts sit in pairs, so task 3 takes taskTexts[6] and [7].
     */
    private static void loadTasks()
    {
        taskRects = getSpriteFramesAt(taskListBase, centerX, centerY);
        taskNames = new String[MainCanvas.taskList.size()];
        taskDescs = new String[MainCanvas.taskList.size()];
        int n = 0;
        Enumeration enumeration = MainCanvas.taskList.elements();
        while(enumeration.hasMoreElements()) {
            int id = ((int[]) enumeration.nextElement())[0];
            taskNames[n] = MainCanvas.taskTexts[id << 1];
            taskDescs[n] = MainCanvas.taskTexts[(id << 1) + 1];
            n++;
        }
        initPageState(taskState, taskNames.length, 4, -1, 1);
    }

    /**
     * Task list input: movement only, with back returning 1 and confirm having no effect.
     */
    private static int updateTaskList()
    {
        int action = handleInput(taskState);
        tmpRect = taskRects[1 + taskState[0]];
        moveTrail(tmpRect[1] + tmpRect[3] - 5, tmpRect[2] + tmpRect[4] - 5, false);
        switch(action) {
        case -2:
            return 1;

        default:
            return 0;
        }
    }

    /**
     * Fetches the current level's wares and selects cell 0 of an 8-cell grid of 2 rows; with no
     * wares nothing is selected.
     */
    private static void loadShop()
    {
        saleItems = Inventory.getShopItems(MainCanvas.currentLevel);
        initScroll(saleGrid, 8, 2, 4);
        int index;
        if((index = saleGrid[0]) < saleItems.length) {
            itemName = saleItems[index].getName();
            itemDesc = saleItems[index].getDescription();
            selectedSaleItem = (Item) saleItems[index];
            return;
        }
        itemName = "";
        itemDesc = "";
        selectedSaleItem = null;
    }

    /**
     * Shop layout: hotspot 0 is the soul count, 1..8 the item cells, 9 the name, 10 the price, 11
     * the description, 12 the owned count and 13 and 14 the soft-key labels.
     */
    private static void drawShop(Graphics graphics)
    {
        rectTable = saleRects;
        drawSpriteAtOrigin(graphics, saleBase);
        tmpRect = rectTable[0];
        drawNumberLabel(graphics, (new StringBuffer()).append(Player.instance.stats[12]).append("").toString(), tmpRect, 7, 0);
        tmpRect = rectTable[9];
        Util.drawOutlinedString(graphics, itemName, tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 0xffffff, 0);
        tmpRect = rectTable[10];
        if(selectedSaleItem != null) {
            StringBuffer buffer = (new StringBuffer()).append("\u9700");
            Util.drawOutlinedString(graphics, buffer.append(selectedSaleItem.getStat(9, 0)).append("\u9b42").toString(), tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 0xffff00, 0);
        }
        tmpRect = rectTable[11];
        graphics.setColor(0);
        drawTextInRect(graphics, itemDesc, 0, tmpRect, 20);
        tmpRect = rectTable[12];
        if(selectedSaleItem != null) {
            int owned = Inventory.countOf(selectedSaleItem.id);
            drawNumberLabel(graphics, (new StringBuffer()).append(owned).append("").toString(), tmpRect, 2, 1);
        }
        tmpRect = rectTable[13];
        drawSpriteCentered(graphics, softKeyLabelA, tmpRect);
        tmpRect = rectTable[14];
        drawSpriteCentered(graphics, softKeyLabelB, tmpRect);
        for(int i = 0; i < saleItems.length; i++) {
            tmpRect = rectTable[i + 1];
            // Item icons start at useItemIconOffset and are offset by each item's getIcon value.
            drawSpriteCentered(graphics, useItemIconOffset + saleItems[i].getIcon(), tmpRect);
        }
        // Only one result pop-up can be raised at a time, because input is blocked while either
        // flag is set.
        if(saleBought)
            saleBought = !drawPopup(graphics, saleBoughtText, 10);
        if(saleNoSouls)
            saleNoSouls = !drawPopup(graphics, "\u6ca1\u6709\u8db3\u591f\u7684\u9b42\uff01", 10);
    }

    /**
     * Sets the slot's status line to one of two fixed texts, depending on the lock state, and
     * loads the slot's description.
     */
    private static void updateSkillSlotName()
    {
        if(skillTree.isLocked(skillSlot))
            itemName = "\u672a\u89e3\u9501";
        else
            itemName = "\u5df2\u89e3\u9501";
        itemDesc = skillTree.getDescription(skillSlot);
    }

    /**
     * Input for screen 17. Any result popup blocks input until drawSkillTree lets it expire.
     * Direction masks 1, 2, 4 and 8 ask skillTree.move for directions 2, 3, 0 and 1.
     */
    private static int updateSkillTree()
    {
        if(skillUnlocked)
            return 0;
        if(skillNoSouls)
            return 0;
        if(skillNotUnlockable)
            return 0;
        if(Input.isPressed(1)) {
            Input.clear();
            skillSlot = skillTree.move(skillSlot, 2);
            updateSkillSlotName();
        } else
        if(Input.isPressed(2)) {
            Input.clear();
            skillSlot = skillTree.move(skillSlot, 3);
            updateSkillSlotName();
        } else
        if(Input.isPressed(4)) {
            Input.clear();
            skillSlot = skillTree.move(skillSlot, 0);
            updateSkillSlotName();
        } else
        if(Input.isPressed(8)) {
            Input.clear();
            skillSlot = skillTree.move(skillSlot, 1);
            updateSkillSlotName();
        } else
        if(Input.isPressed(16512)) {
            Input.clear();
            // Confirm on a locked slot unlocks it if skillTree.canUnlock allows it and stats[12]
            // covers the cost, paying the cost first; each outcome raises its own pop-up. Confirm
            // on an unlocked slot only resets frameCounter.
            if(skillTree.isLocked(skillSlot)) {
                if(skillTree.canUnlock(skillSlot)) {
                    if(Player.instance.stats[12] >= skillTree.getCost(skillSlot, (byte) 9)) {
                        Player.instance.stats[12] -= skillTree.getCost(skillSlot, (byte) 9);
                        skillTree.unlock(skillSlot);
                        updateSkillSlotName();
                        skillUnlocked = true;
                    } else {
                        skillNoSouls = true;
                    }
                } else {
                    skillNotUnlockable = true;
                }
            }
            frameCounter = 0;
        } else
        if(Input.isPressed(40960)) {
            Input.clear();
            return 1;
        }
        tmpRect = skillTreeRects[1 + skillSlot];
        // The trail targets the centre of the slot rather than its corner.
        moveTrail(tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] / 2, false);
        return 0;
    }

    private static void drawSkillTree(Graphics graphics)
    {
        drawSpriteCentered(graphics, skillTreeBase, menuBoundsRect);
        rectTable = skillTreeRects;
        // Hotspots 1..12 are the skill slots; each shows one of two lock icons, depending on its
        // state.
        for(int j = 1; j <= 12; j++)
            if(Inventory.skillTree.isLocked(j - 1))
                drawSpriteCentered(graphics, lockIconOn, rectTable[j]);
            else
                drawSpriteCentered(graphics, lockIconOff, rectTable[j]);

        tmpRect = rectTable[13];
        drawNumberLabel(graphics, (new StringBuffer()).append(Player.instance.stats[12]).append("").toString(), tmpRect, 7, 0);
        tmpRect = rectTable[14];
        Util.drawOutlinedString(graphics, itemName, tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + (tmpRect[4] - graphics.getFont().getHeight()) / 2, 17, 0xffffff, 0);
        tmpRect = rectTable[15];
        graphics.setColor(0);
        drawTextInRect(graphics, itemDesc, 0, tmpRect, 20);
        if(skillUnlocked)
            skillUnlocked = !drawPopup(graphics, "\u89e3\u9501\u6210\u529f\uff01", 10);
        if(skillNoSouls)
            skillNoSouls = !drawPopup(graphics, "\u9b42\u6570\u4e0d\u8db3\uff01", 10);
        if(skillNotUnlockable)
            skillNotUnlockable = !drawPopup(graphics, "\u5c1a\u65e0\u6cd5\u89e3\u9501\uff01", 10);
    }

    public static final void drawBackgroundLayer(Graphics g, int layerId) {
        drawSpriteAtOrigin(g, layerId);
    }

    /**
     * Hotspot rectangles 0, 1 and 2 of a sprite for frame indexes 0..2; index 3 gives rectangle 0
     * again and any other index gives null.
     */
    public static final int[] getFrameRect(int spriteId, int frameIndex) {
        int spriteRects[][] = getSpriteFrames(spriteId);
        switch(frameIndex) {
        case 0:
            return spriteRects[0];

        case 1:
            return spriteRects[1];

        case 2:
            return spriteRects[2];

        case 3:
            return spriteRects[0];

        default:
            return null;
        }
    }

    /**
     * Hotspots 1..3 of the KEY_OK sprite, returned in order.
     */
    public static final int[][] getSpecialRects() {
        int arr[][] = new int[3][];
        int trs[][] = getSpriteFrames(KEY_OK);
        arr[0] = trs[1];
        arr[1] = trs[2];
        arr[2] = trs[3];
        return arr;
    }

    /**
     * Input for the options panel, including its help overlay and its return-to-title
     * confirmation. Returns 10 after any confirmed option, 1 on back and -1 after leaving for the
     * title menu.
     */
    private static int updateOptions()
    {
        if(showHelp) {
            if(Input.isPressed(40960)) {
                Input.clear();
                showHelp = false;
                gameFlag = true;
            }
            return 0;
        }
        if(showExitConfirm) {
            // Confirming the exit empties the stack and switches the canvas to MENU; back only
            // closes the dialog. Both turn the trail back on.
            if(Input.isPressed(4096)) {
                Input.clear();
                showExitConfirm = false;
                clearScreens();
                MainCanvas.setState(MainCanvas.MENU);
                gameFlag = true;
                return -1;
            }
            if(Input.isPressed(40960)) {
                Input.clear();
                gameFlag = true;
                showExitConfirm = false;
            }
            return 0;
        }
        int action = handleSelect(menuState);
        // Key 4096 also counts as confirm here, on top of the masks handleSelect checks.
        if(Input.isPressed(4096))
            action = -1;
        tmpRect = optionRects[1 + menuState[0]];
        moveTrail(tmpRect[1] + tmpRect[3] - 2, tmpRect[2] + tmpRect[4] - 2, false);
        if(action == -1) {
            Input.clear();
            switch(menuState[0]) {
            case 0:
                // Option 0 toggles the sound, playing sound 1 when it turns on.
                if(Sound.isOn()) {
                    Sound.turnOff();
                    break;
                }
                Sound.turnOn();
                Sound.play(1);
                break;

            case 1:
                showHelp = true;
                scrollOffset = 0;
                break;

            case 2:
                showExitConfirm = true;
                break;

            default:
                break;
            }
            return 10;
        }
        if(action == -2) {
            Input.clear();
            return 1;
        }
        if(action == -3) {
            tmpRect = (rectTable = getSpriteFrames(optionsBase))[menuState[0] + 1];
            moveTrail(tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] - 2, false);
        }
        return 0;
    }

    /**
     * Options panel: the entries, with entry 0 relabelled to show the current sound state, and
     * then the help or exit overlay drawn over them, either of which hides the trail.
     */
    private static void drawMenuOptions(Graphics graphics)
    {
        fillBox(graphics, optionRects[0], 0xf4e7cb);
        for(int k = 0; k < menuLabels.length; k++) {
            if(k == menuState[0])
                graphics.setColor(0xff0000);
            else
                graphics.setColor(0);
            tmpRect = optionRects[k + 1];
            String label = menuLabels[k];
            if(k == 0)
                label = Sound.isOn() ? "\u58f0\u97f3 \u5f00" : "\u58f0\u97f3 \u5173";
            graphics.drawString(label, tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + (tmpRect[4] - graphics.getFont().getHeight()) / 2, 17);
        }
        if(showHelp) {
            gameFlag = false;
            rectTable = getSpriteFramesAt(helpSubBase, centerX, centerY);
            fillBox(graphics, optionRects[0], 0xf4e7cb);
            tmpRect = rectTable[0];
            graphics.setColor(0);
            drawLabelAt(graphics, "\u5e2e\u52a9", tmpRect, 17);
            tmpRect = rectTable[1];
            drawTextFrame(graphics, tmpRect, (byte) 0);
            tmpRect = rectTable[2];
            graphics.setColor(0);
            // The same scrolling rules as drawHelpScreen, but inside the panel, with arrows taken
            // from helpSubBase + 1 and + 2.
            int offset = drawTextInRect(graphics, "\u3010\u5267\u60c5\u6897\u6982\u3011&\u521b\u4e16\u4e4b\u59cb\uff0c\u91d1\uff0c\u6728\uff0c\u6c34\uff0c\u706b\uff0c\u571f\uff0c\u4e94\u884c\u5143\u7d20\u6e10\u6e10\u5316\u51fa\u5177\u6709\u610f\u8bc6\u7684\u201c\u5143\u7075\u201d\uff0c\u6210\u4e3a\u4e94\u5927\u5c0a\u795e\u3002\u67d0\u65e5\uff0c\u6728\uff0c\u6c34\uff0c\u706b\uff0c\u571f\u56db\u4f4d\u5c0a\u795e\u7a81\u7136\u8054\u5408\u8d77\u6765\u653b\u6253\u521b\u4e16\u795e\uff0c\u521b\u4e16\u4e4b\u795e\u906d\u53d7\u91cd\u521b\uff0c\u56db\u5c0a\u795e\u91cd\u4f24\u9003\u79bb\uff0c\u800c\u540e\u8eb2\u5165\u201c\u4e94\u5143\u4e4b\u754c\u201d\u3002\u201c\u5e7b\u91d1\u5c0a\u795e\u201d\u8d1f\u8d23\u524d\u53bb\u8ffd\u8ba8\u9003\u79bb\u7684\u56db\u4f4d\u5c0a\u795e\uff0c\u6614\u65e5\u4e4b\u53cb\uff0c\u5982\u4eca\u4e3a\u654c\uff01\u7136\u800c\uff0c\u4e8b\u60c5\u7684\u771f\u76f8\u5374\u975e\u5982\u6b64\u2026\u2026&\u3010\u57fa\u672c\u64cd\u4f5c\u3011&\u79fb\u52a8&  \u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e4/6&\u653b\u51fb&  \u5bfc\u822a\u4e2d\u95f4\u952e\u6216\u8005\u6570\u5b575\u952e&\u8df3\u8dc3&\u6309\u65b9\u5411\u952e\u4e0a\u952e\u6216\u8005\u6570\u5b572\u952e&\u5c0f\u5730\u56fe&  \u6570\u5b570\u952e&\u5176\u5b83&  \u5de6\u8f6f\u952e\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u53d6\u6d88\u3002&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\u3002", scrollOffset, tmpRect, 20);
            if(Input.isHeld(1)) {
                if((scrollOffset += 2) > 0)
                    scrollOffset = 0;
            } else
            if(Input.isHeld(2)) {
                scrollOffset -= 2;
                if(offset < tmpRect[4])
                    scrollOffset = 0;
                else
                if(scrollOffset < tmpRect[4] - offset)
                    scrollOffset = tmpRect[4] - offset;
            }
            if(scrollOffset > tmpRect[4] - offset) {
                tmpRect = rectTable[4];
                drawSpriteCentered(graphics, helpSubBase + 2, tmpRect);
            }
            if(scrollOffset < 0) {
                tmpRect = rectTable[3];
                drawSpriteCentered(graphics, helpSubBase + 1, tmpRect);
            }
        }
        if(showExitConfirm) {
            gameFlag = false;
            fillBox(graphics, optionRects[0], 0xf4e7cb);
            graphics.setColor(0);
            // Anchor 65 (HCENTER|BASELINE) ends the first line at the panel's middle, and anchor
            // 17 starts the second line there, so the two lines meet at the centre.
            graphics.drawString("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", optionRects[0][1] + optionRects[0][3] / 2, optionRects[0][2] + optionRects[0][4] / 2, 65);
            graphics.drawString("\u672a\u4fdd\u5b58\u8fdb\u5ea6\u5c06\u4e22\u5931\uff01", optionRects[0][1] + optionRects[0][3] / 2, optionRects[0][2] + optionRects[0][4] / 2, 17);
            graphics.drawString("确定", optionRects[0][1], optionRects[0][2] + optionRects[0][4], 36);
            graphics.drawString("返回", optionRects[0][1] + optionRects[0][3], optionRects[0][2] + optionRects[0][4], 40);
        }
    }

    public static void setPlayer(Player newPlayer)
    {
        player = newPlayer;
    }

    /**
     * Draws a message box and reports whether it has expired. frameCounter is compared before it
     * is incremented, so with time 10 the pop-up shows for 12 paints. Callers keep drawing while
     * it returns false and clear their flag when it returns true.
     */
    private static boolean drawPopup(Graphics graphics, String text, int time) {
        drawSpriteAtOrigin(graphics, dialogRect);
        tmpRect = getSpriteFrames(dialogRect)[0];
        Util.drawOutlinedString(graphics, text, tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 0xffffff, 0);
        if(frameCounter++ > time)
            return true;
        return false;
    }

    /**
     * Draws the in-game HUD. MainCanvas.getValue(43) == 0 draws everything, and 3 draws only the
     * two icons at hotspots 4 and 5.
     */
    public static void drawMainMenuFull(Graphics g) {
        if(hudRects == null)
            hudRects = getSpriteFrames(mainStatusBase);
        rectTable = hudRects;
        if(MainCanvas.getValue(43) == 0) {
            drawSpriteAtOrigin(g, mainStatusBase);
            // Each bar is blacked out past its filled width, as on the status screen.
            int hpw = (tmpRect = rectTable[1])[3] * player.stats[2] / player.stats[1];
            fillRect(g, tmpRect[1] + hpw, tmpRect[2], tmpRect[3] - hpw, tmpRect[4], 0);
            int mpw = (tmpRect = rectTable[2])[3] * player.stats[4] / player.stats[3];
            fillRect(g, tmpRect[1] + mpw, tmpRect[2], tmpRect[3] - mpw, tmpRect[4], 0);
            int epw = (tmpRect = rectTable[3])[3] * (player.stats[10] - player.stats[15]) / (player.stats[11] - player.stats[15]);
            fillRect(g, tmpRect[1] + epw, tmpRect[2], tmpRect[3] - epw, tmpRect[4], 0);
            tmpRect = rectTable[0];
            drawSpriteCentered(g, statusIconA, tmpRect);
            if(Player.instance.charging) {
                tmpRect = rectTable[12];
                int frame = 0;
                long elapsed;
                // The charge icon steps every 500 ms held; e.g. 1200 ms gives frame 2 and anything
                // over 1500 ms gives frame 3.
                if((elapsed = System.currentTimeMillis() - Player.instance.chargeStartTime) > 500L)
                    frame = 1;
                if(elapsed > 1000L)
                    frame = 2;
                if(elapsed > 1500L)
                    frame = 3;
                drawSpriteCentered(g, chargeIcon + frame, tmpRect);
            }
            if(Player.instance.combo > 0) {
                tmpRect = rectTable[13];
                drawSpriteCentered(g, comboLabel, tmpRect);
                tmpRect = rectTable[14];
                drawNumberLabel(g, (new StringBuffer()).append(Player.instance.combo).append("").toString(), tmpRect, 7, 2);
            }
            // Hotspots 8 onward hold the skill icons, one per non-null skill slot.
            for(int i = 0; i < Player.instance.skills.length; i++)
                if(Player.instance.skills[i] != null) {
                    tmpRect = rectTable[i + 8];
                    drawSpriteCentered(g, skillIconBase + i, tmpRect);
                    // A skill icon gets the overlay at skillIconBase + 4 while stats[4] is below
                    // the skill's stat 3.
                    if(Player.instance.stats[4] < Player.instance.skills[i].getStat(3, 0))
                        drawSpriteCentered(g, skillIconBase + 4, tmpRect);
                }

            if(Inventory.starSlot != null) {
                tmpRect = rectTable[6];
                drawSpriteCentered(g, useItemIconBase + Inventory.starSlot.id, tmpRect);
                // The item count is drawn in digit font 2, 10 px in from the slot's bottom-right
                // corner.
                drawNumberString(g, (new StringBuffer()).append(Inventory.starSlot.count).append("").toString(), tmpRect[1] + tmpRect[3] - 10, tmpRect[2] + tmpRect[4] - 10, 2);
            }
            if(Inventory.hashSlot != null) {
                tmpRect = rectTable[7];
                drawSpriteCentered(g, useItemIconBase + Inventory.hashSlot.id, tmpRect);
                drawNumberString(g, (new StringBuffer()).append(Inventory.hashSlot.count).append("").toString(), tmpRect[1] + tmpRect[3] - 10, tmpRect[2] + tmpRect[4] - 10, 2);
            }
        }
        if(MainCanvas.getValue(43) == 0 || MainCanvas.getValue(43) == 3) {
            tmpRect = rectTable[4];
            drawSpriteCentered(g, statusIconB, tmpRect);
            tmpRect = rectTable[5];
            drawSpriteCentered(g, statusIconC, tmpRect);
        }
    }

    /**
     * Draws text with digit sprites from the chosen font group, advancing by that font's fixed
     * width; e.g. "12/30" in font 0 spans 5 * 7 = 35 px. Characters not in digitChars are drawn in
     * red with the system font.
     */
    public static final void drawNumberString(Graphics g, String text, int x, int y, int fontType) {
        int len = text.length();
        int cx = x;
        for(int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int spriteId = -1;
            for(int j = 0; j < digitChars.length; j++)
                if(ch == digitChars[j])
                    switch(fontType) {
                    case 0:
                        spriteId = digitBaseA + j;
                        break;

                    case 1:
                        spriteId = digitBaseB + j;
                        break;

                    case 2:
                        spriteId = digitBaseC + j;
                        break;

                    case 3:
                        spriteId = digitBaseD + j;
                        break;

                    case 4:
                        spriteId = digitBaseE + j;
                        break;

                    case 5:
                        spriteId = digitBaseF + j;
                        break;

                    case 6:
                        spriteId = digitBaseG + j;
                        break;

                    case 7:
                        spriteId = digitBaseH + j;
                        break;

                    default:
                        break;
                    }

            if(spriteId >= 0) {
                drawSprite(g, spriteId, cx, y);
            } else {
                g.setColor(0xff0000);
                g.drawChar(ch, cx, y, 17);
            }
            cx += digitMetrics[fontType][0];
        }
    }

    /**
     * Centres a digit string in a rectangle using the font's fixed metrics; e.g. 3 digits of width
     * 7 in an 81 px box start 30 px in.
     */
    private static void drawNumberLabel(Graphics g, String s, int rect[], int fontType, int align) {
        int len = s.length();
        int y = rect[2] + (rect[4] - digitMetrics[fontType][1]) / 2;
        int x = rect[1] + (rect[3] - len * digitMetrics[fontType][0]) / 2;
        switch(align) {
        case 1:
            x = tmpRect[1];
            break;

        case 2:
            x = tmpRect[1] + tmpRect[3] - len * digitMetrics[fontType][0];
            break;

        default:
            break;
        }
        drawNumberString(g, s, x, y, fontType);
    }

    /**
     * Tiles the edges with border sprites 4 (top and bottom) and 5 (sides), then draws the four
     * corners from sprites 0..3 on top, all clipped to the rectangle. The caller's clip is
     * restored afterwards.
     */
    private static void drawTextFrame(Graphics g, int rect[], byte frameStyle) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        int spriteId = borderBase;
        for(int x = rect[1]; x < rect[1] + rect[3]; x += borderMetrics[0][2]) {
            drawSprite(g, spriteId + 4, x, rect[2]);
            drawSprite(g, spriteId + 4, x, (rect[2] + rect[4]) - borderMetrics[0][3]);
        }

        for(int y = rect[2]; y < rect[2] + rect[4]; y += borderMetrics[0][5]) {
            drawSprite(g, spriteId + 5, rect[1], y);
            drawSprite(g, spriteId + 5, (rect[1] + rect[3]) - borderMetrics[0][4], y);
        }

        drawSprite(g, spriteId, rect[1], rect[2]);
        drawSprite(g, spriteId + 1, (rect[1] + rect[3]) - borderMetrics[0][0], rect[2]);
        drawSprite(g, spriteId + 2, rect[1], (rect[2] + rect[4]) - borderMetrics[0][1]);
        drawSprite(g, spriteId + 3, (rect[1] + rect[3]) - borderMetrics[0][0], (rect[2] + rect[4]) - borderMetrics[0][1]);
        g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }

    /**
     * Sets a new trail target. With immediate, every trail point jumps straight to it; otherwise
     * the head glides toward it in drawMain. A target equal to the current head is ignored.
     */
    private static void moveTrail(int targetX, int targetY, boolean immediate) {
        if(trailBaseX == targetX && trailBaseY == targetY)
            return;
        if(immediate) {
            trailBaseX = trailTargetX = targetX;
            trailBaseY = trailTargetY = targetY;
            for(int i = 0; i < trailRects.length; i++) {
                trailRects[i][0] = trailBaseX;
                trailRects[i][1] = trailBaseY;
            }
            return;
        }
        trailTargetX = targetX;
        trailTargetY = targetY;
        // trailAngle holds the direction returned by Util.angle, which Util.stepX and Util.stepY
        // turn into a 30 px step per frame.
        trailAngle = Util.angle(trailTargetX - trailBaseX, trailTargetY - trailBaseY);
        trailStepX = Util.stepX(30, trailAngle);
        trailStepY = Util.stepY(30, trailAngle);
    }

    /**
     * Draws sprite spriteIdBase + frameIndex1 - 1 shifted so that its hotspot frameIndex2 - 1
     * lands on the centre of rect, then one frame of the spriteAnimBase animation at screen
     * centre, both clipped to rect. For example, a rect centred at x 60 and a hotspot centred at x
     * 150 draw the sprite at x 60 - 30 = 30.
     */
    public static void drawSpriteWithFrames(Graphics g, int rect[], byte frameIndex1, byte frameIndex2) {
        int centerX1 = rect[1] + rect[3] / 2;
        int centerY1 = rect[2] + rect[4] / 2;
        byte frame1 = (byte) (frameIndex1 - 1);
        byte frame2 = (byte) (frameIndex2 - 1);
        int sprites[][];
        int centerX2 = (sprites = getSpriteFrames(spriteIdBase + frame1))[frame2][1] + sprites[frame2][3] / 2;
        int centerY2 = sprites[frame2][2] + sprites[frame2][4] / 2;
        int dx = centerX1 - (centerX2 - 120);
        int dy = centerY1 - (centerY2 - 160);
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        drawSprite(g, spriteIdBase + frame1, dx, dy);
        // Advances the overlay animation one frame per call, wrapping at the group's sprite count.
        spriteFrame = ++spriteFrame % getSpriteCount(spriteAnimBase);
        drawSprite(g, spriteAnimBase + spriteFrame, 120, 160);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Loads the images of groups 10 and 11 of category 0, which hold the opening and looping
     * animations of screen 1 (menuOpeningAnim and menuLoopAnim).
     */
    public static void startSpriteAnim()
    {
        preloadImages(0, 10, -1);
        preloadImages(0, 11, -1);
    }

    /**
     * Releases the images of the two title animation groups loaded by startSpriteAnim.
     */
    public static void stopSpriteAnim()
    {
        releaseImages(0, 10, -1);
        releaseImages(0, 11, -1);
    }

    /**
     * Draws the in-game shop with the same hotspot layout and pop-ups as drawShop.
     */
    private static void drawShopInGame(Graphics graphics)
    {
        rectTable = saleRects;
        drawSpriteAtOrigin(graphics, saleBase);
        tmpRect = rectTable[0];
        drawNumberLabel(graphics, (new StringBuffer()).append(Player.instance.stats[12]).append("").toString(), tmpRect, 7, 0);
        tmpRect = rectTable[9];
        Util.drawOutlinedString(graphics, itemName, tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 0xffffff, 0);
        tmpRect = rectTable[10];
        if(selectedSaleItem != null) {
            StringBuffer buffer = (new StringBuffer()).append("\u9700");
            Util.drawOutlinedString(graphics, buffer.append(selectedSaleItem.getStat(9, 0)).append("\u9b42").toString(), tmpRect[1] + tmpRect[3] / 2, tmpRect[2] + tmpRect[4] / 2 - graphics.getFont().getHeight() / 2, 17, 0xffff00, 0);
        }
        tmpRect = rectTable[11];
        graphics.setColor(0);
        drawTextInRect(graphics, itemDesc, 0, tmpRect, 20);
        tmpRect = rectTable[12];
        if(selectedSaleItem != null) {
            int owned = Inventory.countOf(selectedSaleItem.id);
            drawNumberLabel(graphics, (new StringBuffer()).append(owned).append("").toString(), tmpRect, 2, 1);
        }
        tmpRect = rectTable[13];
        drawSpriteCentered(graphics, softKeyLabelA, tmpRect);
        tmpRect = rectTable[14];
        drawSpriteCentered(graphics, softKeyLabelB, tmpRect);
        for(int i = 0; i < saleItems.length; i++) {
            tmpRect = rectTable[i + 1];
            drawSpriteCentered(graphics, useItemIconOffset + saleItems[i].getIcon(), tmpRect);
        }
        if(saleBought)
            saleBought = !drawPopup(graphics, saleBoughtText, 10);
        if(saleNoSouls)
            saleNoSouls = !drawPopup(graphics, "\u6ca1\u6709\u8db3\u591f\u7684\u9b42\uff01", 10);
    }

    static {
        // Sprite ids below are built with packKey, so each points at a [category][group][index]
        // entry of spriteTable.
        screenRect = (new int[] {
            0, 0, 0, 240, 320
        });
        // At most 15 screens can be stacked.
        screenStack = new int[15];
        stackTop = -1;
        tmpRect = new int[5];
        menuBgRect = packKey(0, 0, 0);
        menuIconBase = packKey(0, 2, 0);
        transitionRectA = packKey(0, 3, 0);
        transitionRectB = packKey(0, 3, 1);
        menuOpeningAnim = packKey(0, 10, 0);
        menuLoopAnim = packKey(0, 11, 0);
        loadingAnim = packKey(0, 9, 0);
        mainMenuItems = (new String[] {
            "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3 \u5f00", "\u5e2e\u52a9", "\u5173\u4e8e", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa"
        });
        helpRect = packKey(0, 7, 0);
        scrollUpRect = packKey(0, 7, 1);
        scrollDownRect = packKey(0, 7, 2);
        gameMenuBase = packKey(1, 1, 0);
        tabLabelBase = packKey(1, 6, 0);
        statusPanelBase = packKey(1, 2, 0);
        skillTreeBase = packKey(1, 3, 0);
        useListBase = packKey(1, 4, 0);
        collectionBase = packKey(1, 5, 0);
        // The task list uses the same layout sprite and hotspots as the use-item list.
        taskListBase = useListBase;
        saleBase = packKey(1, 13, 0);
        skillIconBase = packKey(1, 12, 0);
        useItemIconBase = packKey(1, 11, 0);
        useItemIconOffset = packKey(1, 11, 8);
        softKeyLabelA = packKey(1, 14, 0);
        softKeyLabelB = packKey(1, 14, 1);
        selectedIndex = new byte[3];
        // Tab order: status, skills, items, collection, tasks, options, by the code-to-screen
        // mapping in renderScreen.
        menuOrder = (new byte[] {
            4, 0, 2, 1, 3, 5
        });
        centerX = -1;
        centerY = -1;
        menuBoundsRect = new int[5];
        collectionIconBase = packKey(1, 5, 1);
        itemIndex = new int[8];
        useIndex = new byte[9];
        useOption = new byte[3];
        useOptionBase = packKey(1, 8, 2);
        useOptionLabels = (new String[] {
            "\u4f7f\u7528", "\u8bbe\u4e3a*\u952e\u4f7f\u7528", "\u8bbe\u4e3a#\u952e\u4f7f\u7528"
        });
        taskState = new byte[9];
        saleGrid = new int[8];
        lockIconOff = packKey(1, 3, 1);
        lockIconOn = packKey(1, 3, 2);
        loadingBase = packKey(0, 8, 0);
        loadingBarEmpty = packKey(0, 8, 1);
        loadingBarFull = packKey(0, 8, 2);
        KEY_USE = packKey(3, 0, 0);
        KEY_CANCEL = packKey(3, 0, 1);
        KEY_UP = packKey(3, 1, 0);
        KEY_DOWN = packKey(3, 2, 0);
        KEY_OK = packKey(3, 3, 0);
        choiceBase = packKey(5, 0, 0);
        choiceRectBase = packKey(5, 2, 0);
        choiceSpriteId = packKey(5, 3, 0);
        choiceAnimBase = packKey(5, 7, 0);
        choiceBgSprite = packKey(5, 8, 0);
        choiceLabelBase = packKey(5, 9, 0);
        dialogRect = packKey(1, 9, 0);
        choiceState = new byte[3];
        // Slots 0..3 of screen 5 map to codes 0, 3, 1 and 4.
        choiceMap = (new byte[] {
            0, 3, 1, 4
        });
        choiceAnimTick = 0;
        confirmRectBase = packKey(5, 5, 0);
        confirmState = new byte[3];
        confirmLabels = (new String[] {
            "\u662f", "\u5426"
        });
        menuLabels = (new String[] {
            "\u58f0\u97f3", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"
        });
        menuState = new byte[3];
        optionsBase = packKey(1, 15, 0);
        helpSubBase = packKey(1, 15, 1);
        flashState = new byte[9];

        String panelLabels[] = {
            "\u6574\u7406\u88c5\u5907", "\u67e5\u770b\u6280\u80fd", "\u67e5\u770b\u7269\u54c1"
        };
        mainStatusBase = packKey(1, 0, 0);
        statusIconA = packKey(1, 0, 3);
        statusIconB = packKey(1, 0, 1);
        statusIconC = packKey(1, 0, 2);
        chargeIcon = packKey(1, 0, 4);
        comboLabel = packKey(1, 10, 0);
        digitBaseA = packKey(6, 0, 0);
        digitBaseB = packKey(6, 1, 0);
        digitBaseC = packKey(6, 2, 0);
        digitBaseD = packKey(6, 3, 0);
        digitBaseE = packKey(6, 4, 0);
        digitBaseF = packKey(6, 5, 0);
        digitBaseG = packKey(6, 6, 0);
        digitBaseH = packKey(6, 7, 0);
        digitChars = (new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '/', '+', '-'
        });
        // Per digit font: {character advance, glyph height} in pixels, indexed by the fontType
        // passed to drawNumberString.
        digitMetrics = (new int[][] {
            new int[] { 7, 7 }, new int[] { 5, 7 }, new int[] { 7, 10 }, new int[] { 4, 5 }, new int[] { 4, 5 }, new int[] { 10, 14 }, new int[] { 10, 14 }, new int[] { 16, 17 }
        });
        borderBase = packKey(7, 0, 0);
        borderSprite = packKey(7, 1, 0);
        // Row 0 is read by drawTextFrame: corner width and height, horizontal tile step, edge
        // thickness, side width and vertical tile step.
        borderMetrics = (new int[][] {
            new int[] { 4, 4, 28, 3, 3, 22 }, new int[] { 3, 3, 29, 3, 3, 13 }
        });
        trailSprite = packKey(9, 0, 0);
        // Three trail points, each an {x, y} pair.
        trailRects = new int[3][2];
        gameFlag = false;
        spriteIdBase = packKey(10, 0, 0);
        spriteAnimBase = packKey(10, 1, 0);
        shopItems = (new String[] {
            "\u968f\u8eab\u5546\u5e97", "\u8d2d\u4e70\u53cc\u500d\u6389\u9b42", "\u8d2d\u4e70\u53cc\u500d\u7ecf\u9a8c", "\u8d2d\u4e703000\u9b42"
        });
        shopRect = packKey(1, 16, 0);
        shopSel = 0;
        shopBuyChoice = false;
        shopWaitA = false;
        shopWaitB = false;
        shopWaitC = false;
    }
}
