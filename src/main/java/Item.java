/**
 * An item of the game's item table. Ids below FIRST_SKILL are items the player can use, ids from
 * FIRST_SKILL the four skills, and ids from FIRST_PIECE the 12 pieces of the collection, in slot
 * order. Stats: 2 HP restored, 3 power cost, 4 power restored, 9 price in souls.
 */
public class Item extends BaseItem {

    /**
     * Ids 0 to 5 are the items Inventory.getUsableItems returns, and ids 6 to 9 are the skills
     * each new Player creates.
     */
    public static final int FIRST_SKILL = 6;
    /**
     * Inventory.getCollection puts piece id n into collection slot n - 10, so ids 10 to 21 fill
     * slots 0 to 11.
     */
    public static final int FIRST_PIECE = 10;
    /**
     * Name and description of each item, by id.
     */
    private static final String TEXTS[] = {
        "\u5c0f\u8fd8\u4e39", "\u6062\u590d50\u70b9\u751f\u547d\u3002",
        "\u5927\u8fd8\u4e39", "\u6062\u590d150\u70b9\u751f\u547d\u3002",
        "\u56de\u6c14\u6563", "\u6062\u590d30\u70b9\u6c14\u529b\u3002",
        "\u5927\u56de\u6c14\u6563", "\u6062\u590d80\u70b9\u6c14\u529b\u3002",
        "\u4e94\u884c\u4ed9\u9732", "\u6062\u590d100\u70b9\u751f\u547d\u548c50\u70b9\u6c14\u529b\u3002",
        "\u8fd8\u9b42\u4e39", "\u751f\u547d\u5168\u90e8\u6062\u590d\u3002",
        "\u91d1\u5203\u65a9", "\u6325\u51fa\u91d1\u8272\u5200\u5149\uff0c\u6d88\u801710\u70b9\u6c14\u529b\u3002",
        "\u91d1\u949f\u7f69", "\u91d1\u5149\u62a4\u4f53\uff0c\u6d88\u801720\u70b9\u6c14\u529b\u3002",
        "\u5929\u96f7\u51fb", "\u5f15\u5929\u96f7\u653b\u51fb\u654c\u4eba\uff0c\u6d88\u801730\u70b9\u6c14\u529b\u3002",
        "\u5e7b\u91d1\u8bc0", "\u53ec\u5524\u5e7b\u91d1\u4e4b\u529b\uff0c\u6d88\u801750\u70b9\u6c14\u529b\u3002",
        "\u91d1\u4e4b\u7075\u77f3", "\u5e7b\u91d1\u5c0a\u795e\u7684\u7075\u77f3\u3002",
        "\u6728\u4e4b\u7075\u77f3", "\u6728\u4e4b\u5c0a\u795e\u7559\u4e0b\u7684\u7075\u77f3\u3002",
        "\u6c34\u4e4b\u7075\u77f3", "\u6c34\u4e4b\u5c0a\u795e\u7559\u4e0b\u7684\u7075\u77f3\u3002",
        "\u706b\u4e4b\u7075\u77f3", "\u706b\u4e4b\u5c0a\u795e\u7559\u4e0b\u7684\u7075\u77f3\u3002",
        "\u571f\u4e4b\u7075\u77f3", "\u571f\u4e4b\u5c0a\u795e\u7559\u4e0b\u7684\u7075\u77f3\u3002",
        "\u521b\u4e16\u6b8b\u5377", "\u8bb0\u8f7d\u521b\u4e16\u4e4b\u521d\u7684\u6b8b\u5377\u3002",
        "\u5143\u7075\u4e4b\u7fbd", "\u4e94\u884c\u5143\u7075\u5316\u51fa\u7684\u7fbd\u6bdb\u3002",
        "\u5e7b\u91d1\u4ee4\u724c", "\u8ffd\u8ba8\u53db\u795e\u7684\u4ee4\u724c\u3002",
        "\u4e94\u884c\u7f57\u76d8", "\u6307\u5411\u4e94\u5143\u4e4b\u754c\u7684\u7f57\u76d8\u3002",
        "\u5c0a\u795e\u4e4b\u6cea", "\u67d0\u4f4d\u5c0a\u795e\u843d\u4e0b\u7684\u773c\u6cea\u3002",
        "\u5c01\u5370\u4e4b\u94a5", "\u6253\u5f00\u5c01\u5370\u7684\u94a5\u5319\u3002",
        "\u771f\u76f8\u4e4b\u4e66", "\u5199\u7740\u4e8b\u60c5\u7684\u771f\u76f8\u3002"
    };
    /**
     * Stat and value pairs of each item, by id.
     */
    private static final short STATS[][] = {
        { 2, 50, 9, 30 }, { 2, 150, 9, 80 }, { 4, 30, 9, 40 }, { 4, 80, 9, 90 }, { 2, 100, 4, 50, 9, 150 }, { 2, 9999, 9, 300 },
        { 3, 10 }, { 3, 20 }, { 3, 30 }, { 3, 50 },
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}
    };
    /**
     * Index into both tables: TEXTS and STATS each hold 22 entries, so valid ids are 0 to 21.
     */
    public int id;
    /**
     * Inventory.add adds counts together when ids match, and Inventory.remove drops the item once
     * this reaches zero or less.
     */
    public int count;

    public static Item create(int id) {
        Item item = new Item();
        item.id = id;
        // Each item's name and description sit next to each other in TEXTS, so id n reads entries
        // 2n and 2n + 1. For example, id 3 gives TEXTS[6] and TEXTS[7].
        item.name = TEXTS[id << 1];
        item.description = TEXTS[(id << 1) + 1];
        // A new item counts as one. Inventory.read replaces this with the saved count.
        item.count = 1;
        return item;
    }

    /**
     * Walks the item's STATS row two entries at a time, a stat then its value, and returns the
     * value of the first matching stat. For example, id 4 with row {2, 100, 4, 50, 9, 150} and
     * stat 4 gives 50. The rows of pieces are empty, so pieces always give defaultValue.
     */
    public int getStat(int stat, int defaultValue) {
        for(int i = 0; i < STATS[id].length; i += 2)
            if(STATS[id][i] == stat)
                return STATS[id][i + 1];
        return defaultValue;
    }

    /**
     * The shop icon index is the id itself.
     */
    public int getIcon() {
        return id;
    }
}
