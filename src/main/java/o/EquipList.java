package o;

import java.nio.ByteBuffer;

/** 0x0B39, the equipment list: 67-byte entries that fill the session's bag. */
public final class EquipList extends PacketHandler {
    public EquipList() {
        packetId = 2873;
    }

    @Override
    public void handle(ByteBuffer byteBuffer, int i, boolean z, int length) {
        int n = (length - 4) / 67;
        for (int k = 0; k < n; k++) {
            int base = k * 67;
            ItemSlot slot = new ItemSlot();
            slot.itemId = byteBuffer.getInt(base + 2);
            slot.refine = byteBuffer.get(base + 15) & 0xff;
            if (!z) {
                GameClient.session.bag.slots.put(byteBuffer.getShort(base) & 0xffff, slot);
            }
        }
    }
}
