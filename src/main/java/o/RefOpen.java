package o;

import java.nio.ByteBuffer;

public final class RefOpen extends PacketHandler {
    public RefOpen() {
        packetId = 2720;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int count, boolean skip, int length) {
        // Opens the item menu only when skip is not set.
        if (!skip) {
            RfUi.open();
        }
    }
}
