import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The items the player holds, the skill tree and the two quick slots (the * and # keys).
 */
public final class Inventory {

    /**
     * Item ids on sale in each level's shop.
     */
    private static final byte SHOPS[][] = {
        { 0, 2, 1, 3, 4 }, { 0, 1, 2, 3, 4, 5 }, { 1, 3, 4, 5 }
    };
    private static final Vector items = new Vector();
    public static SkillTree skillTree = new SkillTree();
    public static Item starSlot;
    public static Item hashSlot;

    private static Item find(int id) {
        for(int i = 0; i < items.size(); i++)
            if(((Item) items.elementAt(i)).id == id)
                return (Item) items.elementAt(i);
        return null;
    }

    /**
     * An item whose id is already held adds its count to the held one.
     */
    public static void add(Item item) {
        Item held = find(item.id);
        if(held == null)
            items.addElement(item);
        else
            held.count += item.count;
    }

    /**
     * Takes n of the item away. The last one taken also empties a quick slot that holds it.
     */
    public static void remove(int id, int n) {
        Item held = find(id);
        if(held == null)
            return;
        held.count -= n;
        if(held.count > 0)
            return;
        items.removeElement(held);
        if(starSlot == held)
            starSlot = null;
        if(hashSlot == held)
            hashSlot = null;
    }

    public static int countOf(int id) {
        Item held = find(id);
        return held == null ? 0 : held.count;
    }

    public static Item[] getUsableItems() {
        Vector usable = new Vector();
        for(int i = 0; i < items.size(); i++)
            if(((Item) items.elementAt(i)).id < Item.FIRST_SKILL)
                usable.addElement(items.elementAt(i));
        Item result[] = new Item[usable.size()];
        usable.copyInto(result);
        return result;
    }

    /**
     * The 12 collection slots, each the held piece of that slot or null.
     */
    public static Collectible[] getCollection() {
        Collectible slots[] = new Collectible[12];
        for(int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if(item.id >= Item.FIRST_PIECE)
                slots[item.id - Item.FIRST_PIECE] = item;
        }
        return slots;
    }

    public static BaseItem[] getShopItems(int level) {
        BaseItem result[] = new BaseItem[SHOPS[level].length];
        for(int i = 0; i < result.length; i++)
            result[i] = Item.create(SHOPS[level][i]);
        return result;
    }

    /**
     * Empties the inventory for a new game: no items, a fresh skill tree and empty quick slots.
     */
    static void reset() {
        items.removeAllElements();
        skillTree = new SkillTree();
        starSlot = null;
        hashSlot = null;
    }

    /**
     * Writes the held items as id and count pairs, then the quick slots' item ids (-1 when empty).
     */
    static void write(DataOutputStream out) throws IOException {
        out.writeShort(items.size());
        for(int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            out.writeShort(item.id);
            out.writeInt(item.count);
        }
        out.writeShort(starSlot == null ? -1 : starSlot.id);
        out.writeShort(hashSlot == null ? -1 : hashSlot.id);
    }

    static void read(DataInputStream in) throws IOException {
        for(int n = in.readShort(); n > 0; n--) {
            Item item = Item.create(in.readShort());
            item.count = in.readInt();
            add(item);
        }
        starSlot = find(in.readShort());
        hashSlot = find(in.readShort());
    }
}
