import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The skill tree: 12 slots in 3 rows of 4, each column a skill and each row a stage of it. A slot
 * can be unlocked once the slot above it is unlocked; the top row is open from the start. A slot's
 * only stat is its price in souls (stat 9).
 */
public final class SkillTree {

    private static final String DESCRIPTIONS[] = {
        "\u91d1\u5203\u65a9\u4e00\u91cd\uff1a\u5200\u5149\u66f4\u5feb\u3002", "\u91d1\u949f\u7f69\u4e00\u91cd\uff1a\u62a4\u4f53\u66f4\u4e45\u3002", "\u5929\u96f7\u51fb\u4e00\u91cd\uff1a\u96f7\u51fb\u66f4\u8fdc\u3002", "\u5e7b\u91d1\u8bc0\u4e00\u91cd\uff1a\u53ec\u5524\u66f4\u5feb\u3002",
        "\u91d1\u5203\u65a9\u4e8c\u91cd\uff1a\u5200\u5149\u66f4\u5f3a\u3002", "\u91d1\u949f\u7f69\u4e8c\u91cd\uff1a\u62a4\u4f53\u66f4\u575a\u3002", "\u5929\u96f7\u51fb\u4e8c\u91cd\uff1a\u96f7\u51fb\u66f4\u5f3a\u3002", "\u5e7b\u91d1\u8bc0\u4e8c\u91cd\uff1a\u53ec\u5524\u66f4\u5f3a\u3002",
        "\u91d1\u5203\u65a9\u4e09\u91cd\uff1a\u5200\u5149\u8fde\u65a9\u3002", "\u91d1\u949f\u7f69\u4e09\u91cd\uff1a\u62a4\u4f53\u53cd\u51fb\u3002", "\u5929\u96f7\u51fb\u4e09\u91cd\uff1a\u96f7\u51fb\u8fde\u53d1\u3002", "\u5e7b\u91d1\u8bc0\u4e09\u91cd\uff1a\u53ec\u5524\u66f4\u4e45\u3002"
    };
    private static final int PRICES[] = { 100, 300, 600 };
    private final boolean unlocked[] = new boolean[12];

    public boolean isLocked(int slot) {
        return !unlocked[slot];
    }

    public boolean canUnlock(int slot) {
        return slot < 4 || unlocked[slot - 4];
    }

    public int getCost(int slot, byte stat) {
        return stat == 9 ? PRICES[slot / 4] : 0;
    }

    public void unlock(int slot) {
        unlocked[slot] = true;
    }

    public String getDescription(int slot) {
        return DESCRIPTIONS[slot];
    }

    /**
     * The slot next to slot in a direction (0 left, 1 right, 2 up, 3 down), or slot itself at the
     * edge of the tree.
     */
    public int move(int slot, int direction) {
        switch(direction) {
        case 0:
            return slot % 4 > 0 ? slot - 1 : slot;

        case 1:
            return slot % 4 < 3 ? slot + 1 : slot;

        case 2:
            return slot >= 4 ? slot - 4 : slot;

        case 3:
            return slot < 8 ? slot + 4 : slot;

        default:
            return slot;
        }
    }

    void write(DataOutputStream out) throws IOException {
        for(int i = 0; i < unlocked.length; i++)
            out.writeBoolean(unlocked[i]);
    }

    void read(DataInputStream in) throws IOException {
        for(int i = 0; i < unlocked.length; i++)
            unlocked[i] = in.readBoolean();
    }
}
