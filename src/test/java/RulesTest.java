/*
 * JUnit tests that drive the game's rule classes and assert their results. Inventory and Input
 * keep static state, so each assertion depends on the calls made before it in the same test.
 * SkillTree and Player are built fresh, and Util is checked as pure arithmetic over a grid of
 * offsets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules under the menus: inventory, skill tree, items, trail steps and key state.
 */
public class RulesTest {

    @Test
    public void inventoryStacksByIdSortsItsItemsAndEmptiesSlotsOfUsedUpItems() {
        // Inventory is static, so reset clears what earlier tests left behind before counting.
        Inventory.reset();
        Item potion = Item.create(0);
        Inventory.add(potion);
        Inventory.add(Item.create(0));
        Inventory.add(Item.create(Item.FIRST_SKILL));
        Inventory.add(Item.create(Item.FIRST_PIECE + 11));
        // Two items with id 0 stack into one entry of count 2, and getUsableItems returns the
        // first potion object.
        assertEquals(2, Inventory.countOf(0));
        assertArrayEquals(new Item[] { potion }, Inventory.getUsableItems());
        Collectible[] collection = Inventory.getCollection();
        // The collection always has 12 slots: piece FIRST_PIECE+11 lands at index 11 and slots
        // never filled stay null.
        assertEquals(12, collection.length);
        assertEquals(Item.create(Item.FIRST_PIECE + 11).name, collection[11].name);
        assertNull(collection[0]);
        // Both shortcut slots point at the potion. After one removal a potion remains, so the slot
        // keeps it; the second removal empties the stack and must clear both slots.
        Inventory.starSlot = Inventory.hashSlot = potion;
        Inventory.remove(0, 1);
        assertSame(potion, Inventory.starSlot);
        Inventory.remove(0, 1);
        assertEquals(0, Inventory.countOf(0));
        assertEquals(0, Inventory.getUsableItems().length);
        assertNull(Inventory.starSlot);
        assertNull(Inventory.hashSlot);
        // Removing id 5, which is not held, is expected to pass without throwing.
        Inventory.remove(5, 1);
        for (int level = 0; level < 3; level++)
            assertTrue(Inventory.getShopItems(level).length <= 8);
        assertEquals(30, ((Item) Inventory.getShopItems(0)[0]).getStat(9, 0));
        // The second argument is the fallback, so a stat the potion lacks gives back -7.
        assertEquals(-7, potion.getStat(7, -7));
    }

    @Test
    public void skillTreeMovesInsideItsTwelveSlotsAndUnlocksDownEachColumn() {
        SkillTree tree = new SkillTree();
        // Each row is {slot, direction, expected slot} on a 4-wide, 3-high grid. From 5,
        // directions 0, 1, 2 and 3 give 4, 6, 1 and 9 (-1, +1, -4, +4); at an edge the slot stays
        // put, as with 3 in direction 1.
        int[][] moves = { { 0, 0, 0 }, { 3, 1, 3 }, { 2, 2, 2 }, { 9, 3, 9 }, { 5, 0, 4 }, { 5, 1, 6 }, { 5, 2, 1 }, { 5, 3, 9 }, { 7, 1, 7 }, { 8, 0, 8 } };
        for (int[] m : moves)
            assertEquals(m[2], tree.move(m[0], m[1]));
        assertTrue(tree.canUnlock(3));
        // Slot 7 lies under 3, so it opens only once 3 is unlocked, and 11 stays closed until 7
        // is.
        assertFalse(tree.canUnlock(7));
        tree.unlock(3);
        assertFalse(tree.isLocked(3));
        assertTrue(tree.canUnlock(7));
        assertFalse(tree.canUnlock(11));
        // Cost rises down column 0 (slots 0, 4, 8), and slot 3, now unlocked, costs 0.
        assertTrue(tree.getCost(0, (byte) 9) < tree.getCost(4, (byte) 9));
        assertTrue(tree.getCost(4, (byte) 9) < tree.getCost(8, (byte) 9));
        assertEquals(0, tree.getCost(0, (byte) 3));
    }

    @Test
    public void itemsRestoreHpAndPowerUpToTheirMaxima() {
        Player p = new Player();
        p.stats[2] = 10;
        p.stats[4] = 90;
        // Item 4 raises stats[2] by 100 (10 to 110) and lifts stats[4] from 90 up to its cap,
        // stats[3].
        p.useItem(Item.create(4));
        assertEquals(110, p.stats[2]);
        assertEquals(p.stats[3], p.stats[4]);
        p.useItem(Item.create(5));
        assertEquals(p.stats[1], p.stats[2]);
        for (Item skill : p.skills)
            assertTrue(skill.getStat(3, 0) > 0);
    }

    @Test
    public void trailStepsPointAtTheTargetInEveryDirection() {
        // Offsets run from -40 to 40 in steps of 8, and the origin is skipped because it has no
        // angle.
        for (int dx = -40; dx <= 40; dx += 8)
            for (int dy = -40; dy <= 40; dy += 8) {
                if (dx == 0 && dy == 0)
                    continue;
                int angle = Util.angle(dx, dy);
                double length = Math.sqrt(dx * dx + dy * dy);
                assertEquals((int) length, Util.distance(dx, dy));
                // A step of 30 must match the unit vector within 1; for dx=24 and dy=32 the length
                // is 40, giving 18 and 24.
                assertEquals(30 * dx / length, Util.stepX(30, angle), 1.0);
                assertEquals(30 * dy / length, Util.stepY(30, angle), 1.0);
            }
    }

    @Test
    public void aPressCountsForOneFrameAndAHoldUntilRelease() {
        Input.press(4);
        // A press shows up only after nextFrame, and isPressed with the mask 4|8 is true while
        // just key 4 is down.
        assertFalse(Input.isPressed(4));
        Input.nextFrame();
        assertTrue(Input.isPressed(4 | 8));
        assertTrue(Input.isHeld(4));
        // clear drops the press but not the hold, since key 4 is still held at the end.
        Input.clear();
        assertFalse(Input.isPressed(4));
        Input.press(8);
        Input.nextFrame();
        Input.nextFrame();
        // After a second frame the press of 8 has expired, but it stays held until release.
        assertFalse(Input.isPressed(8));
        assertTrue(Input.isHeld(8));
        Input.release(8);
        assertFalse(Input.isHeld(8));
        assertTrue(Input.isHeld(4));
    }
}
