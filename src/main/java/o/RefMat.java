package o;

import java.nio.ByteBuffer;

public final class RefMat extends PacketHandler {
    public RefMat() {
        packetId = 2722;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int count, boolean skip, int length) {
        // Item index, then blessing count, then count entries of item id, rate and price.
        short itemIndex = byteBuffer.getShort();
        byte blessing = byteBuffer.get();
        if (!skip) {
            RfUi.matBegin(itemIndex, blessing);
            for (int entry = 0; entry < count; entry++) {
                RfUi.matEntry(byteBuffer.getInt(), byteBuffer.get(), byteBuffer.getInt());
            }
            RfUi.matShow();
            return;
        }
        // With skip set, the entries are still consumed to keep the buffer position right.
        for (int entry = 0; entry < count; entry++) {
            byteBuffer.getInt();
            byteBuffer.get();
            byteBuffer.getInt();
        }
    }
}
