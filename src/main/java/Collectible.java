/**
 * One entry of the 12-slot collection.
 */
public class Collectible {

    public String name;
    public String description;
}
