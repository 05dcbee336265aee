/*
 * One bag slot: the item id and its refine level; id 0 counts as empty.
 */
package o;

public final class ItemSlot {
    public int itemId;
    public int refine;

    public boolean isEmpty() {
        return itemId == 0;
    }
}
