/*
 * Fills the session's bag from the equipment list 0x0B39.
 */
package o;

import java.nio.ByteBuffer;

/** 0x0B39, the equipment list: 67-byte entries (index u16, item id u32, ..., refine u8 at +15) that fill the session's bag. */
public final class EquipList extends PacketHandler {
    public EquipList() {
        packetId = 2873;
    }

    @Override
    public void handle(ByteBuffer byteBuffer, int count, boolean skip, int length) {
        // Offsets are relative to the body, which Connection passes without the 4-byte head. With
        // length 138, entries start at 0 and 67, and base 134 ends the loop.
        for (int base = 0; !skip && base + 67 <= length - 4; base += 67) {
            ItemSlot slot = new ItemSlot();
            slot.itemId = byteBuffer.getInt(base + 2);
            slot.refine = byteBuffer.get(base + 15) & 0xff;
            // The index is read unsigned, and a repeated index replaces the earlier slot.
            GameClient.session.bag.slots.put(byteBuffer.getShort(base) & 0xffff, slot);
        }
    }
}
