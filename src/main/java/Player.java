/**
 * The player. stats: 1 max HP, 2 HP, 3 max power, 4 power, 5..9 the values on the status panel,
 * 10 experience, 11 experience for the next level, 12 souls, 15 experience at the start of this
 * level.
 */
public final class Player {

    public static Player instance;
    public final int stats[] = new int[16];
    public boolean charging;
    public long chargeStartTime;
    public int combo;
    public final Item skills[] = new Item[4];

    /**
     * A player with the starting stats and the four skills.
     */
    public Player() {
        stats[1] = stats[2] = 200;
        stats[3] = stats[4] = 100;
        stats[5] = 12;
        stats[6] = 8;
        stats[7] = 6;
        stats[8] = 5;
        stats[9] = 3;
        stats[11] = 100;
        stats[12] = 300;
        for(int i = 0; i < skills.length; i++)
            skills[i] = Item.create(Item.FIRST_SKILL + i);
    }

    /**
     * Applies the item's effect: stat 2 restores HP and stat 4 power, each up to its maximum.
     */
    public void useItem(Item item) {
        stats[2] = Math.min(stats[1], stats[2] + item.getStat(2, 0));
        stats[4] = Math.min(stats[3], stats[4] + item.getStat(4, 0));
    }
}
