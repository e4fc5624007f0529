/*
 * Drives the main menu in the headless session, from its opening animation through each entry. It
 * covers the animation and the selection icon, then the continue notice, the sound toggle and its
 * saved state, help scrolling, the about page and more games. Every test first lets the opening
 * play out with skipOpening, except the one that checks the opening itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class MainMenuTest {

    @Rule
    public final TestRule game = Game.session();

    @Test
    public void openingPlaysOnceThenTheLoopWithTheTrailHidden() {
        // Frames 1 to opening - 1 play once with the trail (0, 0, 0) hidden, then the loop repeats
        // k % loop with the trail shown.
        int opening = Sprites.count(0, 10), loop = Sprites.count(0, 11);
        assertTrue(Game.screen.drew(0, 10, 0));
        for (int k = 1; k < opening; k++) {
            Recorder r = Game.frames(1);
            assertTrue(r.drew(0, 10, k));
            assertFalse(r.drew(0, 0, 0));
        }
        for (int k = 0; k < 2 * loop; k++) {
            Recorder r = Game.frames(1);
            assertTrue(r.drew(0, 11, k % loop));
            assertTrue(r.drew(0, 0, 0));
            assertFalse(r.drew(0, 10, 0));
            assertFalse(r.drew(9, 0, 0));
        }
    }

    @Test
    public void leftAndRightWalkTheSevenEntriesAndTheIconFollows() {
        int[] place = Sprites.rect(0, 0, 0, 0);
        assertEquals(place[0] + place[2] / 2, Game.skipOpening().where(0, 2, 0).get(0)[0]);
        // Seven RIGHTs walk the entries with these icons and wrap back to 0; LEFT walks back
        // through 7 and 2.
        int[] icons = { 1, 3, 5, 6, 2, 7, 0 };
        for (int icon : icons)
            assertTrue(Game.press(Game.RIGHT).drew(0, 2, icon));
        assertTrue(Game.press(Game.LEFT).drew(0, 2, 7));
        assertTrue(Game.press(Game.LEFT).drew(0, 2, 2));
        assertTrue(Game.press(Game.LEFT, 5).drew(0, 2, 0));
    }

    @Test
    public void continueWithoutASaveShowsTheNoticeUntilBack() {
        Game.skipOpening();
        Game.press(Game.RIGHT);
        assertTrue(Game.press(Game.SELECT).text().contains("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863"));
        // The notice stays through LEFT and goes on CLEAR, the icon stays on continue, and no
        // loading bar follows.
        assertTrue(Game.press(Game.LEFT).text().contains("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863"));
        assertFalse(Game.press(Game.CLEAR).text().contains("\u6ca1\u6709\u6709\u6548\u7684\u5b58\u6863"));
        assertTrue(Game.screen.drew(0, 2, 1));
        assertFalse(Game.frames(6).drew(0, 8, 1));
    }

    @Test
    public void soundTogglesPlaysWhenTurnedOnAndSurvivesARestart() throws Exception {
        Game.skipOpening();
        assertTrue(Game.press(Game.RIGHT, 2).drew(0, 2, 3));
        // Turning sound off starts no clip, and turning it on starts exactly one.
        int started = TestMixers.clipsStarted;
        assertTrue(Game.press(Game.SELECT).drew(0, 2, 4));
        assertEquals(started, TestMixers.clipsStarted);
        assertTrue(Game.press(Game.SELECT).drew(0, 2, 3));
        assertEquals(started + 1, TestMixers.clipsStarted);
        // A third SELECT turns sound off again before the restart, so the stored state is off.
        Game.press(Game.SELECT);
        Game.start(false);
        Game.skipOpening();
        assertTrue(Game.press(Game.RIGHT, 2).drew(0, 2, 4));
        assertFalse(Sound.isOn());
    }

    @Test
    public void helpScrollsInsideItsBoxWithArrowsAndBackCloses() {
        Game.skipOpening();
        Recorder help = Game.press(Game.RIGHT, 3);
        help = Game.press(Game.SELECT);
        int[] box = Sprites.rect(0, 7, 0, 2);
        assertTrue(help.text().contains("\u3010\u5267\u60c5\u6897\u6982\u3011"));
        assertTrue(help.drew(0, 7, 2));
        assertFalse(help.drew(0, 7, 1));
        int top = firstLineY(help);
        // Five held frames move the first line up by 8 pixels.
        Recorder scrolled = Game.hold(Game.DOWN, 5);
        assertEquals(top - 8, firstLineY(scrolled));
        assertTrue(scrolled.drew(0, 7, 1));
        // Four hundred frames reach the bottom, where further holding changes nothing; any text
        // not clipped to the full 240 width is clipped at the box's top.
        Recorder end = Game.hold(Game.DOWN, 400);
        assertFalse(end.drew(0, 7, 2));
        assertEquals(firstLineY(end), firstLineY(Game.hold(Game.DOWN, 3)));
        for (Object[] t : end.texts)
            if (((int[]) t[2])[2] != 240)
                assertEquals(box[1], ((int[]) t[2])[1]);
        assertEquals(top, firstLineY(Game.hold(Game.UP, 400)));
        assertFalse(Game.screen.drew(0, 7, 1));
        assertFalse(Game.press(Game.CLEAR).text().contains("\u3010"));
        assertTrue(Game.screen.drew(0, 2, 5));
    }

    /**
     * Returns the y of the first line that starts with the heading, or Integer.MIN_VALUE when it
     * is absent, which then fails the comparisons.
     */
    private static int firstLineY(Recorder r) {
        for (Object[] t : r.texts)
            if (((String) t[0]).startsWith("\u3010\u5267"))
                return ((int[]) t[1])[1];
        return Integer.MIN_VALUE;
    }

    @Test
    public void aboutShowsItsPageUntilBack() {
        Game.skipOpening();
        Game.press(Game.RIGHT, 4);
        Recorder about = Game.press(Game.SELECT);
        assertTrue(about.text().contains("support@mail.example"));
        assertTrue(about.text().startsWith("\u5173\u4e8e"));
        assertFalse(Game.press(Game.CLEAR).text().contains("support@mail.example"));
        assertTrue(Game.screen.drew(0, 2, 6));
    }

    @Test
    public void moreGamesOpensTheGameCentreAndTheMenuStays() {
        Game.skipOpening();
        // LEFT twice from the first entry wraps round to more games.
        Game.press(Game.LEFT, 2);
        assertTrue(Game.press(Game.SELECT).drew(0, 2, 2));
        // Opening the game centre is seen only in the output captured by the session, and the
        // MIDlet keeps running.
        assertTrue(Game.printed().contains("GameCenter.open(true)"));
        assertTrue(MainCanvas.running);
    }
}
