/*
 * Pushes the screens play opens straight onto GameRenderer and drives them with Game.step, whose
 * return value is the code a screen hands back, and Game.draw, which records one paint. The tests
 * read each returned code against the frames that are drawn. Other tests call GameRenderer's
 * drawing and layout helpers on a fresh Recorder outside the frame loop and compare positions with
 * Sprites rects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The screens and draw calls that play opens through GameRenderer's public calls.
 */
public class GameScreensTest {

    @Rule
    public final TestRule game = Game.session();

    private static int[] centre(int[] rect) {
        return new int[] { rect[0] + rect[2] / 2, rect[1] + rect[3] / 2 };
    }

    /**
     * Position of the first recording of a sprite, cut down to x and y.
     */
    private static int[] at(Recorder r, int category, int group, int index) {
        return Arrays.copyOf(r.where(category, group, index).get(0), 2);
    }

    /**
     * Packs a sprite key, so id(1, 16, 0) is 65536 + 4096 = 69632; group and index must stay below
     * 256 or they run into the next field.
     */
    private static int id(int category, int group, int index) {
        return category << 16 | group << 8 | index;
    }

    @Test
    public void choiceWheelOpensWithInputBlockedThenReturnsTheSlotsCodes() {
        Game.newGame();
        GameRenderer.pushScreen(5);
        int last = Sprites.count(5, 2) - 1;
        // While the wheel opens, every step returns -1 even with LEFT pressed, and in frame k the
        // marker (5, 9, 4) sits at the centre of slot 0's rect for that frame.
        for (int k = 1; k <= last; k++) {
            assertEquals(-1, Game.step(Game.LEFT));
            assertArrayEquals(centre(Sprites.rect(5, 2, k, 0)), at(Game.draw(), 5, 9, 4));
        }
        // Each arrow moves the highlight one slot round, (slot + 1) % 4, and SELECT returns that
        // slot's code: LEFT reaches slot 1 and 15, DOWN slot 2 and 14, RIGHT slot 3 and 16, UP
        // slot 0 and 12.
        int[] codes = { 15, 14, 16, 12 };
        int[] keys = { Game.LEFT, Game.DOWN, Game.RIGHT, Game.UP };
        for (int slot = 0; slot < 4; slot++) {
            Game.step(keys[slot]);
            assertArrayEquals(centre(Sprites.rect(5, 2, last, (slot + 1) % 4)), at(Game.draw(), 5, 9, 4 + (slot + 1) % 4));
            assertEquals(codes[slot], Game.step(Game.SELECT));
        }
    }

    @Test
    public void itemListOpensBackwardListsItemsAndClosesWithElevenThenOne() {
        Game.newGame();
        Inventory.add(Item.create(0));
        Inventory.add(Item.create(0));
        Inventory.add(Item.create(1));
        GameRenderer.pushScreen(7);
        int last = Sprites.count(5, 3) - 1;
        // Screen 7 plays its opening frames from last - 1 down to 0 and returns 0 meanwhile; the
        // DOWN pressed then does not move the list.
        for (int k = last - 1; k >= 0; k--) {
            assertEquals(0, Game.step(Game.DOWN));
            assertTrue(Game.draw().drew(5, 3, k));
        }
        Game.step(0);
        assertEquals(0xff0000, Game.draw().colourOf("\u5c0f\u8fd8\u4e39x2"));
        // DOWN moves red to the second row and shows its description; with two rows, the lower
        // half of the scrollbar is white.
        Game.step(Game.DOWN);
        Recorder r = Game.draw();
        assertEquals(0xff0000, r.colourOf("\u5927\u8fd8\u4e39x1"));
        assertEquals(0xffffff, r.colourOf("\u5c0f\u8fd8\u4e39x2"));
        assertTrue(r.text().contains(Item.create(1).description));
        int[] bar = Sprites.rect(5, 3, 0, 4);
        assertTrue(r.filled(bar[0], bar[1] + bar[3] / 2, bar[2], bar[3] / 2, 0xffffff));
        // CLEAR returns 11, the closing frames then run forward from 1 to last, and the step after
        // them returns 1.
        assertEquals(11, Game.step(Game.CLEAR));
        for (int k = 1; k <= last; k++) {
            assertEquals(0, Game.step(0));
            assertTrue(Game.draw().drew(5, 3, k));
        }
        assertEquals(1, Game.step(0));
    }

    @Test
    public void screenSixDrawsItsEmptyListWithAnEmptyScrollbarAndClosesWithElevenThenOneEachTimeItOpens() {
        Game.newGame();
        int[] bar = Sprites.rect(5, 3, 0, 4);
        for (int open = 0; open < 2; open++) {
            // On an empty list the whole scrollbar is black; popScreen is called between the two
            // openings so each starts from its push.
            GameRenderer.pushScreen(6);
            Recorder r = Game.draw();
            assertTrue(r.drew(5, 3, 0));
            assertTrue(r.filled(bar[0], bar[1], bar[2], bar[3], 0));
            assertEquals(11, Game.step(Game.CLEAR));
            assertEquals(1, Game.step(0));
            GameRenderer.popScreen();
        }
    }

    @Test
    public void confirmDialogReturnsTwelveForTheFirstAnswerAndThirteenForTheSecond() {
        Game.newGame();
        GameRenderer.pushScreen(13);
        Recorder r = Game.draw();
        assertTrue(r.text().contains("\u786e\u5b9a\u5417\uff1f"));
        assertEquals(0xff0000, r.colourOf("\u662f"));
        // The first answer starts red; RIGHT gives 13 and LEFT then gives 12.
        Game.step(Game.RIGHT);
        assertEquals(0xff0000, Game.draw().colourOf("\u5426"));
        assertEquals(13, Game.step(Game.SELECT));
        Game.step(Game.LEFT);
        assertEquals(12, Game.step(Game.SELECT));
    }

    @Test
    public void transitionBlacksTheSideTheFlagNamesWithTheEdgeAtX() {
        Recorder r = new Recorder();
        // With the flag true the black fill starts at x and the edge sprite (0, 3, 0) is placed at
        // x; with false it covers 0 to x, with edge (0, 3, 1).
        GameRenderer.drawTransition(r, 100, true);
        assertTrue(r.filled(100, 0, 240, 320, 0));
        assertEquals(100, at(r, 0, 3, 0)[0]);
        r = new Recorder();
        GameRenderer.drawTransition(r, 60, false);
        assertTrue(r.filled(0, 0, 60, 320, 0));
        assertEquals(60, at(r, 0, 3, 1)[0]);
    }

    @Test
    public void numbersUseTheSpriteFontsAndTextWrapsAtTheWidthAndAmpersand() {
        Recorder r = new Recorder();
        r.setFont(FontInfo.font);
        // Digits, '/', '+' and '-' go through sprite font 5, while 'a', outside that set, is
        // recorded as plain red text.
        GameRenderer.drawNumberString(r, "12/+-a", 30, 40, 5);
        assertEquals("12/+-", r.digits(5, new int[] { 0, 0, 240, 320 }));
        assertArrayEquals(new int[] { 70, 40 }, at(r, 6, 5, 12));
        assertEquals(0xff0000, r.colourOf("a"));
        r = new Recorder();
        r.setFont(FontInfo.font);
        // Line height is font height plus one, and '&' forces a break, so "ab&cd" takes two lines
        // and drawText returns 2 * line.
        int line = FontInfo.font.getHeight() + 1;
        assertEquals(2 * line, GameRenderer.drawText(r, "ab&cd", 0, 10, 10, 200, 100, 20));
        assertEquals(Arrays.asList("ab", "cd"), Arrays.asList(r.texts.get(0)[0], r.texts.get(1)[0]));
        String text = "\u4e94\u884c\u5143\u7d20\u6e10\u6e10\u5316\u51fa\u5177\u6709\u610f\u8bc6";
        // The width is three times the first character's width, so the twelve characters wrap into
        // four lines of three.
        int lines = GameRenderer.drawText(r = new Recorder(), text, 0, 10, 10, 3 * FontInfo.font.charWidth(text.charAt(0)), 100, 20) / line;
        assertEquals(4, lines);
        for (Object[] t : r.texts)
            assertEquals(3, ((String) t[0]).length());
    }

    @Test
    public void layoutCallsGiveTheSpritesRects() {
        for (int n = 0; n < 3; n++)
            assertArrayEquals(Sprites.rect(3, 3, 0, n), Arrays.copyOfRange(GameRenderer.getFrameRect(GameRenderer.KEY_OK, n), 1, 5));
        assertArrayEquals(GameRenderer.getFrameRect(GameRenderer.KEY_OK, 0), GameRenderer.getFrameRect(GameRenderer.KEY_OK, 3));
        assertNull(GameRenderer.getFrameRect(GameRenderer.KEY_OK, 4));
        int[][] special = GameRenderer.getSpecialRects();
        for (int n = 0; n < 3; n++)
            assertArrayEquals(Sprites.rect(3, 3, 0, n + 1), Arrays.copyOfRange(special[n], 1, 5));
        Recorder r = new Recorder();
        // A background layer is placed at 120, 160, the centre of the 240 by 320 device.
        GameRenderer.drawBackgroundLayer(r, id(1, 16, 0));
        assertArrayEquals(new int[] { 120, 160 }, at(r, 1, 16, 0));
    }

    @Test
    public void mapIsPlacedByItsRectInsideTheGivenRectUnderTheMarkerAnimation() {
        int[] place = centre(Sprites.rect(10, 0, 1, 2));
        // Items 1 to 4 of rect form the box {20, 30, 100, 80}, whose centre is (70, 70). The map
        // is shifted so its marker point lands there and is then offset by the screen centre; each
        // call advances the marker animation, k % frames.
        int[] rect = { 0, 20, 30, 100, 80 };
        int frames = Sprites.count(10, 1);
        for (int k = 1; k <= frames; k++) {
            Recorder r = new Recorder();
            GameRenderer.drawSpriteWithFrames(r, rect, (byte) 2, (byte) 3);
            int[] map = r.where(10, 0, 1).get(0);
            assertArrayEquals(new int[] { 70 - place[0] + 120, 70 - place[1] + 160, 20, 30, 100, 80 }, map);
            assertArrayEquals(new int[] { 120, 160 }, at(r, 10, 1, k % frames));
        }
    }

    @Test
    public void menuAnimationImagesAreDroppedAndLoadedAgainAndNoOtherSpriteLosesItsImage() {
        // Stopping the animation drops the opening's images, so drawing (0, 10, 0) throws a
        // NullPointerException. The four other groups drawn here still draw, and reloadImages
        // brings the opening back.
        GameRenderer.stopSpriteAnim();
        Recorder r = new Recorder();
        try {
            GameRenderer.drawBackgroundLayer(r, id(0, 10, 0));
            fail();
        } catch (NullPointerException dropped) {
        }
        for (int[] sprite : new int[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 13, 0 }, { 5, 5, 0 } })
            GameRenderer.drawBackgroundLayer(r, id(sprite[0], sprite[1], sprite[2]));
        GameRenderer.startSpriteAnim();
        GameRenderer.drawBackgroundLayer(r, id(0, 11, 0));
        GameRenderer.stopSpriteAnim();
        GameRenderer.reloadImages();
        GameRenderer.drawBackgroundLayer(r, id(0, 10, 0));
        assertTrue(r.drew(0, 10, 0) && r.drew(0, 11, 0));
    }
}
