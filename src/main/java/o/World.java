/*
 * Holds the item-name store that the activity loads at start.
 */
package o;

public final class World {
    public final ItemStore itemStore = new ItemStore();
}
