package o;

import java.nio.ByteBuffer;

public final class RefOpen extends PacketHandler {
    public RefOpen() {
        packetId = 2720;
    }
    @Override
    public void handle(ByteBuffer byteBuffer, int i, boolean z, int i2) {
        // Opens the item menu only when z is not set.
        if (!z) {
            RfUi.open();
        }
    }
}
