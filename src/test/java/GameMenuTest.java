/*
 * Drives the in-game menu and the portable shop in the headless game session, pressing keys one
 * frame at a time and checking what each frame records. Each test starts a new game from the main
 * menu and often sets player, inventory or task state directly. It then opens the menu with the
 * right soft key or the shop with the left soft key. LEFT and RIGHT walk the tabs, SELECT moves
 * focus into a tab's panel and CLEAR steps back out. The helpers below read where the selection
 * trail ends up once it has settled.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class GameMenuTest {

    /**
     * Each test runs inside Game.session, so it holds MainCanvas's lock and starts on empty record
     * stores; the game only advances when the test calls frames, press or step.
     */
    @Rule
    public final TestRule game = Game.session();

    /** Where the head of the selection trail is drawn once it has settled. */
    private static int[] trail() {
        // Ten extra frames give the trail time to reach its target before the first recording of
        // sprite (9, 0, 0) is read; only its x and y are kept.
        int[] at = Game.frames(10).where(9, 0, 0).get(0);
        return new int[] { at[0], at[1] };
    }

    /**
     * Bottom-right corner pulled in by inset: for a rect {10, 20, 40, 30} and inset 2 this gives
     * {48, 48}.
     */
    private static int[] corner(int[] rect, int inset) {
        return new int[] { rect[0] + rect[2] - inset, rect[1] + rect[3] - inset };
    }

    /**
     * Centre with integer halving: for a rect {10, 20, 41, 31} this gives {30, 35}.
     */
    private static int[] centre(int[] rect) {
        return new int[] { rect[0] + rect[2] / 2, rect[1] + rect[3] / 2 };
    }

    @Test
    public void tabsMoveWithTheTrailConfirmFocusesThePanelAndBackClosesTheMenu() {
        Game.newGame();
        // The right soft key opens the menu on its first tab, and one RIGHT changes every
        // tab-dependent index the test expects; the trail settles on the tab rect's corner with an
        // inset of 2.
        Recorder r = Game.press(Game.RIGHT_SOFT);
        assertTrue(r.drew(1, 1, 0) && r.drew(1, 6, 0) && r.drew(1, 6, 7) && r.drew(1, 2, 0));
        r = Game.press(Game.RIGHT);
        assertTrue(r.drew(1, 1, 1) && r.drew(1, 6, 1) && r.drew(1, 6, 6) && r.drew(1, 3, 0));
        assertArrayEquals(corner(Sprites.rect(1, 1, 0, 2), 2), trail());
        // SELECT focuses the panel, so RIGHT now moves inside it and the tab sprite stays at index
        // 1, while the trail moves to the centre of the panel's slot rect.
        Game.press(Game.SELECT);
        assertTrue(Game.press(Game.RIGHT).drew(1, 1, 1));
        assertArrayEquals(centre(Sprites.rect(1, 3, 0, 2)), trail());
        // CLEAR leaves the panel and puts the trail back on the tab corner.
        Game.press(Game.CLEAR);
        assertArrayEquals(corner(Sprites.rect(1, 1, 0, 2), 2), trail());
        assertTrue(Game.press(Game.LEFT).drew(1, 1, 0));
        Game.press(Game.SELECT);
        assertTrue(Game.press(Game.LEFT).drew(1, 1, 5));
        // The right soft key closes the menu even from a focused panel: the panel sprite is gone
        // and the HUD sprite (1, 0, 0) is drawn; pressing it again reopens the menu on the first
        // tab.
        r = Game.press(Game.RIGHT_SOFT);
        assertFalse(r.drew(1, 1, 5));
        assertTrue(r.drew(1, 0, 0));
        assertTrue(Game.press(Game.RIGHT_SOFT).drew(1, 1, 0));
    }

    @Test
    public void anArrowAndSelectInOneFrameFocusTheTabThatIsShown() {
        Game.newGame();
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT);
        // RIGHT and SELECT are both pressed before a single step, so the renderer sees them in the
        // same frame; the tab drawn afterwards must be index 1, the one that ends up focused.
        Game.canvas.keyPressed(Game.RIGHT);
        Game.canvas.keyPressed(Game.SELECT);
        // step runs one GameRenderer update outside the frame loop after Input.nextFrame; passing
        // 0 adds no key.
        Game.step(0);
        Game.canvas.keyReleased(Game.RIGHT);
        Game.canvas.keyReleased(Game.SELECT);
        assertTrue(Game.draw().drew(1, 1, 1));
        // A second empty step lets the released keys pass before the next press, which then moves
        // inside the focused panel as in the test above.
        Game.step(0);
        assertTrue(Game.press(Game.RIGHT).drew(1, 1, 1));
        assertArrayEquals(centre(Sprites.rect(1, 3, 0, 2)), trail());
    }

    @Test
    public void statusPanelShowsThePlayersNumbersAndBars() {
        Game.newGame();
        Player p = Player.instance;
        // Values are set straight on the player, and the menu reads them when it draws. Index 2 is
        // shown over 200, indexes 4 and 10 over 100, and indexes 5 to 9 as plain numbers in rows 7
        // to 11.
        p.stats[2] = 150;
        p.stats[4] = 40;
        p.stats[10] = 30;
        for (int s = 5; s <= 9; s++)
            p.stats[s] = s * 11;
        Recorder r = Game.press(Game.RIGHT_SOFT);
        assertEquals("150/200", r.digits(0, Sprites.rect(1, 2, 0, 1)));
        assertEquals("40/100", r.digits(0, Sprites.rect(1, 2, 0, 3)));
        assertEquals("30/100", r.digits(0, Sprites.rect(1, 2, 0, 5)));
        for (int s = 5; s <= 9; s++)
            assertEquals(String.valueOf(s * 11), r.digits(0, Sprites.rect(1, 2, 0, s + 2)));
        // At 150 of 200 the bar is three quarters full, so its last quarter, from x + 3w/4 and w/4
        // wide, must be filled black (0).
        int[] hp = Sprites.rect(1, 2, 0, 2);
        assertTrue(r.filled(hp[0] + hp[2] * 3 / 4, hp[1], hp[2] / 4, hp[3], 0));
    }

    @Test
    public void skillTreeUnlocksWhatItMayWithEnoughSouls() {
        Game.newGame();
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT);
        Game.press(Game.SELECT);
        // Focusing the skill panel and moving right lands on skill 1, which shows its locked
        // description; twelve (1, 3, 2) sprites are counted at that point.
        Recorder r = Game.press(Game.RIGHT);
        assertTrue(r.text().contains("\u672a\u89e3\u9501" + Inventory.skillTree.getDescription(1)));
        assertEquals(12, r.count(1, 3, 2));
        // Unlocking takes souls from stats[12]: from the 300 a new game starts with, as the shop
        // test checks, down to 200. The soul counter redraws that value with font 7.
        r = Game.press(Game.SELECT);
        assertTrue(r.text().contains("\u89e3\u9501\u6210\u529f\uff01"));
        assertEquals(200, Player.instance.stats[12]);
        assertEquals("200", r.digits(7, Sprites.rect(1, 3, 0, 13)));
        int[] slot = Sprites.rect(1, 3, 0, 2);
        // The unlocked marker (1, 3, 1) is drawn centred horizontally in the slot's rect.
        assertEquals(slot[0] + slot[2] / 2, r.where(1, 3, 1).get(0)[0]);
        // After twelve frames the success message has gone and the same skill reads as unlocked.
        assertTrue(Game.frames(12).text().contains("\u5df2\u89e3\u9501" + Inventory.skillTree.getDescription(1)));
        // The next two skills down are each refused with their own message; neither refusal takes
        // souls, and one unlocked marker remains.
        Game.press(Game.DOWN);
        assertTrue(Game.press(Game.SELECT).text().contains("\u9b42\u6570\u4e0d\u8db3\uff01"));
        Game.frames(12);
        Game.press(Game.DOWN);
        assertTrue(Game.press(Game.SELECT).text().contains("\u5c1a\u65e0\u6cd5\u89e3\u9501\uff01"));
        assertEquals(200, Player.instance.stats[12]);
        assertEquals(1, Game.frames(12).count(1, 3, 1));
    }

    @Test
    public void itemsArePagedUsedAndSetOnTheQuickSlots() {
        Game.newGame();
        // One of each non-skill item id, then a second id 0, so the first row reads with a count
        // of 2.
        for (int id = 0; id < Item.FIRST_SKILL; id++)
            Inventory.add(Item.create(id));
        Inventory.add(Item.create(0));
        Player.instance.stats[2] = 100;
        Game.press(Game.RIGHT_SOFT);
        // Two RIGHTs reach the items tab; its first page shows item 0 but not item 4.
        Recorder r = Game.press(Game.RIGHT, 2);
        assertTrue(r.text().contains("\u5c0f\u8fd8\u4e39x2"));
        assertFalse(r.text().contains("\u4e94\u884c\u4ed9\u9732x1"));
        Game.press(Game.SELECT);
        // Four DOWNs move focus to item 4 and page the list so the first row is no longer shown.
        // The scrollbar part from y + 4h/6, h/6 tall, is white.
        Game.press(Game.DOWN, 4);
        r = Game.frames(1);
        assertTrue(r.text().contains("\u4e94\u884c\u4ed9\u9732x1" + Item.create(4).description));
        assertFalse(r.text().contains("\u5c0f\u8fd8\u4e39x2"));
        int[] bar = Sprites.rect(1, 4, 0, 5);
        assertTrue(r.filled(bar[0], bar[1] + 4 * bar[3] / 6, bar[2], bar[3] / 6, 0xffffff));
        Game.press(Game.UP, 4);
        // SELECT on a usable item opens its action choices, matched here as one joined string so
        // their order is checked too.
        assertTrue(Game.press(Game.SELECT).text().contains("\u4f7f\u7528\u8bbe\u4e3a*\u952e\u4f7f\u7528\u8bbe\u4e3a#\u952e\u4f7f\u7528"));
        // Using one of the two potions leaves one, shows a message and raises stats[2] from 100 to
        // 150.
        r = Game.press(Game.SELECT);
        assertTrue(r.text().contains("\u5c0f\u8fd8\u4e39x1"));
        assertTrue(r.text().contains("\u4f7f\u7528\u4e86\u5c0f\u8fd8\u4e39"));
        assertEquals(150, Player.instance.stats[2]);
        // Seventeen frames let that message clear before the presses that follow, which set items
        // on the two quick slots. Two CLEARs then leave the panel and the menu, and each slot icon
        // is drawn 14 pixels right of HUD rect 6 or 7.
        Game.frames(17);
        Game.press(Game.SELECT);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        Game.press(Game.CLEAR);
        r = Game.press(Game.CLEAR);
        assertEquals(Sprites.rect(1, 0, 0, 6)[0] + 14, r.where(1, 11, 0).get(0)[0]);
        assertEquals(Sprites.rect(1, 0, 0, 7)[0] + 14, r.where(1, 11, 1).get(0)[0]);
    }

    @Test
    public void collectionShowsObtainedPiecesAndLabelsTheOthers() {
        Game.newGame();
        // Only the first collection piece is given, so exactly one (1, 5, 1) and one (1, 5, 4)
        // icon are counted.
        Inventory.add(Item.create(Item.FIRST_PIECE));
        Game.press(Game.RIGHT_SOFT);
        Recorder r = Game.press(Game.RIGHT, 3);
        assertEquals(1, r.count(1, 5, 1));
        assertEquals(1, r.count(1, 5, 4));
        assertTrue(r.text().contains("\u91d1\u4e4b\u7075\u77f3" + Item.create(Item.FIRST_PIECE).description));
        Game.press(Game.SELECT);
        // Moving onto a piece that has not been obtained shows a label in place of the first
        // piece's name.
        r = Game.press(Game.RIGHT);
        assertTrue(r.text().contains("\u5c1a\u672a\u83b7\u5f97"));
        assertFalse(r.text().contains("\u91d1\u4e4b\u7075\u77f3"));
    }

    @Test
    public void tasksScrollPastFourAndTheTrailStaysOnTheRows() {
        Game.newGame();
        // Six entries join the one a new game queues, which GameStartTest checks as task 0, so the
        // list is longer than the four rows shown.
        for (int id : new int[] { 1, 2, 3, 4, 5, 1 })
            MainCanvas.taskList.addElement(new int[] { id });
        Game.press(Game.RIGHT_SOFT);
        Recorder r = Game.press(Game.RIGHT, 4);
        assertTrue(r.text().contains(MainCanvas.taskTexts[0] + MainCanvas.taskTexts[2]));
        Game.press(Game.SELECT);
        // Six DOWNs reach the last entry, and the list scrolls so that earlier rows drop out. The
        // trail stays on the bottom row's corner, with an inset of 5, and does not go below it.
        r = Game.press(Game.DOWN, 6);
        assertTrue(r.text().contains(MainCanvas.taskTexts[6] + MainCanvas.taskTexts[8] + MainCanvas.taskTexts[10] + MainCanvas.taskTexts[2] + MainCanvas.taskTexts[3]));
        assertFalse(r.text().contains(MainCanvas.taskTexts[4]));
        assertArrayEquals(corner(Sprites.rect(1, 4, 0, 4), 5), trail());
    }

    @Test
    public void optionsToggleSoundShowHelpAndReturnToTheMainMenu() {
        Game.newGame();
        Game.press(Game.RIGHT_SOFT);
        // LEFT from the first tab reaches the options tab, whose sound entry starts on.
        assertTrue(Game.press(Game.LEFT).text().contains("\u58f0\u97f3 \u5f00"));
        Game.press(Game.SELECT);
        // The second SELECT toggles sound off, as Sound.isOn then confirms.
        assertTrue(Game.press(Game.SELECT).text().contains("\u58f0\u97f3 \u5173"));
        assertFalse(Sound.isOn());
        Game.press(Game.SELECT);
        Game.press(Game.DOWN);
        Recorder r = Game.press(Game.SELECT);
        assertTrue(r.text().contains("\u5e2e\u52a9\u3010\u5267\u60c5\u6897\u6982\u3011"));
        assertTrue(r.drew(1, 15, 3));
        // Holding DOWN twenty frames scrolls the help so that sprite (1, 15, 2) replaces (1, 15,
        // 3).
        assertTrue(Game.hold(Game.DOWN, 20).drew(1, 15, 2));
        assertFalse(Game.press(Game.CLEAR).text().contains("\u3010"));
        Game.press(Game.DOWN);
        assertTrue(Game.press(Game.SELECT).text().contains("\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f"));
        // The left soft key answers the return question; the next frame draws frame 1 of the main
        // menu opening and no HUD.
        Game.press(Game.LEFT_SOFT);
        r = Game.frames(1);
        assertTrue(r.drew(0, 10, 1));
        assertFalse(r.drew(1, 0, 0));
    }

    @Test
    public void shopMenuRowsWrapAndPurchasesEndUnpaidWithNothingGiven() {
        Game.newGame();
        // The left soft key opens the shop menu with its first row in red.
        Recorder r = Game.press(Game.LEFT_SOFT);
        assertEquals(0xff0000, r.colourOf("\u968f\u8eab\u5546\u5e97"));
        // UP from the first row wraps to the last row.
        assertEquals(0xff0000, Game.press(Game.UP).colourOf("\u8d2d\u4e703000\u9b42"));
        r = Game.press(Game.DOWN, 2);
        assertEquals(0, r.colourOf("\u968f\u8eab\u5546\u5e97"));
        assertEquals(0xff0000, r.colourOf("\u8d2d\u4e70\u53cc\u500d\u6389\u9b42"));
        // The purchase is refused: a notice shows and (9, 0, 0) is not drawn. After twenty frames
        // the list is back, souls are still 300 and there are no usable items.
        r = Game.press(Game.SELECT);
        assertTrue(r.text().contains("\u6682\u4e0d\u80fd\u8d2d\u4e70"));
        assertFalse(r.drew(9, 0, 0));
        assertTrue(Game.frames(20).text().contains("\u968f\u8eab\u5546\u5e97"));
        assertEquals(300, Player.instance.stats[12]);
        assertEquals(0, Inventory.getUsableItems().length);
        // CLEAR closes the shop without its panel (1, 16, 0), the HUD shows again, and the right
        // soft key still opens the menu.
        Game.press(Game.CLEAR);
        r = Game.frames(1);
        assertFalse(r.drew(1, 16, 0) || r.drew(9, 0, 0));
        assertTrue(r.drew(1, 0, 0));
        assertTrue(Game.press(Game.RIGHT_SOFT).drew(1, 1, 0));
    }

    @Test
    public void portableShopSellsForSoulsAndEmptyCellsSellNothing() {
        Game.newGame();
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.SELECT);
        Recorder r = Game.frames(1);
        // Icons are counted over every index from 8 up to the group's sprite count; five cells
        // hold goods.
        int icons = 0;
        for (int k = 8; k < Sprites.count(1, 11); k++)
            icons += r.count(1, 11, k);
        assertEquals(5, icons);
        assertTrue(r.text().contains("\u5c0f\u8fd8\u4e39"));
        // Buying the first good costs 30 of the 300 souls, and its owned count redraws as 1 with
        // font 2.
        r = Game.press(Game.SELECT);
        assertTrue(r.text().contains("\u83b7\u5f97\u4e00\u4e2a\u5c0f\u8fd8\u4e39"));
        assertEquals(270, Player.instance.stats[12]);
        assertEquals("1", r.digits(2, Sprites.rect(1, 13, 0, 12)));
        Game.frames(12);
        // With souls cut to 10 the same purchase is refused, and the count stays at 1.
        Player.instance.stats[12] = 10;
        assertTrue(Game.press(Game.SELECT).text().contains("\u6ca1\u6709\u8db3\u591f\u7684\u9b42\uff01"));
        assertEquals(1, Inventory.countOf(0));
        Game.frames(12);
        // DOWN then RIGHT reach an empty cell: no price text shows, and SELECT gives no soul
        // message.
        Game.press(Game.DOWN);
        r = Game.press(Game.RIGHT);
        assertFalse(r.text().contains("\u9700"));
        assertFalse(Game.press(Game.SELECT).text().contains("\u9b42\uff01"));
        assertTrue(Game.press(Game.CLEAR).text().contains("\u968f\u8eab\u5546\u5e97"));
    }

    @Test
    public void levelShopSellsAndBackReturnsOne() {
        Game.newGame();
        // Screen 18 is pushed straight onto GameRenderer and driven by step, whose return value is
        // the code play acts on.
        GameRenderer.pushScreen(18);
        // SELECT buys at once: step returns 0 and one item of id 0 is owned.
        assertEquals(0, Game.step(Game.SELECT));
        assertEquals(1, Inventory.countOf(0));
        // Twelve draw-and-step rounds, paint and update as the frame loop pairs them, let the
        // message run out before CLEAR returns 1.
        for (int i = 0; i < 12; i++) {
            Game.draw();
            Game.step(0);
        }
        assertEquals(1, Game.step(Game.CLEAR));
    }
}
