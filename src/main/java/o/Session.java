/*
 * Per-session state: the bag that EquipList fills.
 */
package o;

public final class Session {
    public final Bag bag = new Bag();
}
