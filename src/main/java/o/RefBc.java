package o;

import java.nio.ByteBuffer;

public final class RefBc extends PacketHandler {
    @Override
    public void handle(ByteBuffer byteBuffer, int i, boolean b, int i2) {
        // The 30-byte body is read and discarded so the buffer stays aligned.
        packetId = 2778;
        byteBuffer.get(new byte[30]);
    }
}
