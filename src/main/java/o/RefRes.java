package o;

import java.nio.ByteBuffer;

public final class RefRes extends PacketHandler {
    public RefRes() {
        packetId = 392;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int count, boolean skip, int length) {
        // All three shorts are read even when skip is set. RfUi keeps only the first and third.
        short result = byteBuffer.getShort();
        short index = byteBuffer.getShort();
        short refine = byteBuffer.getShort();
        if (!skip) {
            RfUi.result(result, index, refine);
        }
    }
}
