package o;

import java.nio.ByteBuffer;

public final class RefRes extends PacketHandler {
    public RefRes() {
        packetId = 392;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int i, boolean z, int i2) {
        // All three shorts are read even when z is set. RfUi keeps only the first and third.
        short s = byteBuffer.getShort();
        short s2 = byteBuffer.getShort();
        short s3 = byteBuffer.getShort();
        if (!z) {
            RfUi.result(s, s2, s3);
        }
    }
}
