/**
 * What lists and shops show of an item.
 */
public abstract class BaseItem extends Collectible {

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Index of the item's shop icon.
     */
    public abstract int getIcon();
}
