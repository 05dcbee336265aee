/*
 * Handler for packet 2778; it reads 30 bytes from the buffer and discards them.
 */
package o;

import java.nio.ByteBuffer;

public final class RefBc extends PacketHandler {
    public RefBc() {
        packetId = 2778;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int count, boolean skip, int length) {
        byteBuffer.get(new byte[30]);
    }
}
