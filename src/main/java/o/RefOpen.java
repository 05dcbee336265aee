package o;

import java.nio.ByteBuffer;

public final class RefOpen extends PacketHandler {
    @Override
    public void handle(ByteBuffer byteBuffer, int i, boolean z, int i2) {
        packetId = 2720;
        // Opens the item menu only when z is not set.
        if (!z) {
            RfUi.open();
        }
    }
}
