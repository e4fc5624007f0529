/*
 * Covers how play begins and what the HUD then shows. It follows a new game through the loading
 * bar and tip into the HUD, and a continue after a restart that keeps record stores. It then
 * checks HUD bars, charge, combo and quick slots as they follow the player's values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class GameStartTest {

    @Rule
    public final TestRule game = Game.session();

    @Test
    public void newGameFillsTheLoadingBarWithATipThenShowsTheHud() {
        Game.skipOpening();
        Game.press(Game.SELECT);
        int[] bar = Sprites.rect(0, 8, 0, 0);
        int last = -1;
        // Four frames fill the bar, each wider than the last and equal to loadProgress percent of
        // its width; for example, 50 on a 200-wide bar gives 100.
        for (int k = 0; k < 4; k++) {
            Recorder r = Game.frames(1);
            assertTrue(r.drew(0, 8, 1));
            int width = r.where(0, 8, 2).get(0)[4];
            assertEquals(MainCanvas.loadProgress * bar[2] / 100, width);
            assertTrue(width > last);
            last = width;
            assertTrue(r.text().contains(LoadingTips.texts[MainCanvas.tipIndex]));
            assertFalse(r.drew(0, 10, 0));
        }
        assertEquals(bar[2], last);
        // The fifth frame shows the HUD; by then a save exists, stats[2] is 200 and task 0 is
        // queued.
        Recorder hud = Game.frames(1);
        assertTrue(hud.drew(1, 0, 0));
        assertFalse(hud.drew(0, 8, 1));
        assertTrue(MainCanvas.hasSave);
        assertEquals(200, Player.instance.stats[2]);
        assertEquals(0, ((int[]) MainCanvas.taskList.elementAt(0))[0]);
    }

    @Test
    public void continueBringsTheSavedGameBackAfterARestart() throws Exception {
        Game.skipOpening();
        Game.press(Game.SELECT);
        Game.frames(3);
        Player.instance.stats[12] = 4321;
        Inventory.add(Item.create(2));
        Inventory.add(Item.create(Item.FIRST_PIECE + 3));
        Inventory.hashSlot = Inventory.getUsableItems()[0];
        Inventory.skillTree.unlock(1);
        MainCanvas.taskList.addElement(new int[] { 4, 7 });
        MainCanvas.currentLevel = 2;
        Game.frames(2);
        // start(false) keeps the record stores, so every value checked after continuing comes from
        // what the game stored; starSlot stays null and only skill 1 is unlocked.
        Game.start(false);
        Game.skipOpening();
        Game.press(Game.RIGHT);
        Game.press(Game.SELECT);
        assertTrue(Game.frames(5).drew(1, 0, 0));
        assertEquals(4321, Player.instance.stats[12]);
        assertEquals(1, Inventory.countOf(2));
        assertEquals(2, Inventory.hashSlot.id);
        assertNull(Inventory.starSlot);
        assertTrue(Inventory.getCollection()[3] != null);
        assertFalse(Inventory.skillTree.isLocked(1));
        assertTrue(Inventory.skillTree.isLocked(0));
        assertEquals(2, MainCanvas.currentLevel);
        assertEquals(7, ((int[]) MainCanvas.taskList.elementAt(1))[1]);
    }

    @Test
    public void hudBarsChargeComboSkillsAndQuickSlotsFollowThePlayer() {
        Game.newGame();
        Player p = Player.instance;
        // HP 50 of 200 leaves the last three quarters black and power 15 of 100 leaves 85 percent
        // black, while exp is expected 30 percent full.
        p.stats[2] = 50;
        p.stats[4] = 15;
        p.stats[10] = 130;
        p.stats[11] = 200;
        p.stats[15] = 100;
        p.charging = true;
        // A charge begun 1200 ms ago shows (1, 0, 6), and a combo of 12 shows (1, 10, 0) with its
        // number in font 7.
        p.chargeStartTime = System.currentTimeMillis() - 1200;
        p.combo = 12;
        Item potion = Item.create(0);
        potion.count = 3;
        Inventory.add(potion);
        Inventory.add(Item.create(3));
        Inventory.starSlot = potion;
        Inventory.hashSlot = Inventory.getUsableItems()[1];
        Recorder r = Game.frames(1);
        int[] hp = Sprites.rect(1, 0, 0, 1), power = Sprites.rect(1, 0, 0, 2), exp = Sprites.rect(1, 0, 0, 3);
        assertTrue(r.filled(hp[0] + hp[2] / 4, hp[1], hp[2] - hp[2] / 4, hp[3], 0));
        assertTrue(r.filled(power[0] + power[2] * 15 / 100, power[1], power[2] - power[2] * 15 / 100, power[3], 0));
        assertTrue(r.filled(exp[0] + exp[2] * 30 / 100, exp[1], exp[2] - exp[2] * 30 / 100, exp[3], 0));
        assertTrue(r.drew(1, 0, 6));
        assertTrue(r.drew(1, 10, 0));
        assertEquals("12", r.digits(7, Sprites.rect(1, 0, 0, 14)));
        assertEquals(3, r.count(1, 12, 4));
        assertEquals("3", r.digits(2, Sprites.rect(1, 0, 0, 6)));
        assertTrue(r.drew(1, 11, 3));
        // Restarting the charge now and zeroing the combo switches to (1, 0, 4) and hides the
        // combo sprite.
        p.chargeStartTime = System.currentTimeMillis();
        p.combo = 0;
        r = Game.frames(1);
        assertTrue(r.drew(1, 0, 4));
        assertFalse(r.drew(1, 10, 0));
        // '*' uses the starred potion, taking its count from 3 to 2 and HP from 50 to 100; '#'
        // uses the single item 3, taking power from 15 to 95 and emptying that slot.
        assertEquals("2", Game.press('*').digits(2, Sprites.rect(1, 0, 0, 6)));
        assertEquals(100, p.stats[2]);
        Game.press('#');
        assertEquals(95, p.stats[4]);
        assertNull(Inventory.hashSlot);
        assertFalse(Game.screen.drew(1, 11, 3));
        assertEquals(0, Game.screen.count(1, 12, 4));
    }
}
