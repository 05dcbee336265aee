package o;

import java.nio.ByteBuffer;

public final class RefMat extends PacketHandler {
    public RefMat() {
        packetId = 2722;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int i, boolean z, int i2) {
        // Item index, then blessing count, then i entries of item id, rate and price.
        short s = byteBuffer.getShort();
        byte b = byteBuffer.get();
        if (!z) {
            RfUi.matBegin(s, b);
            for (int i3 = 0; i3 < i; i3++) {
                RfUi.matEntry(byteBuffer.getInt(), byteBuffer.get(), byteBuffer.getInt());
            }
            RfUi.matShow();
            return;
        }
        // With z set, the entries are still consumed to keep the buffer position right.
        for (int i4 = 0; i4 < i; i4++) {
            byteBuffer.getInt();
            byteBuffer.get();
            byteBuffer.getInt();
        }
    }
}
