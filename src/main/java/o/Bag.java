/*
 * Holds the session's inventory slots, which EquipList fills from 0x0B39.
 */
package o;

import java.util.HashMap;

public final class Bag {
    /** Keyed by inventory index. */
    public final HashMap<Integer, ItemSlot> slots = new HashMap<>();
}
