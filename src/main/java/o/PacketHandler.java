/*
 * Base for incoming-packet readers, each tied to one opcode.
 */
package o;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads one kind of incoming packet. The connection copies the body into buffer and calls handle.
 */
public abstract class PacketHandler {
    protected int packetId;
    ByteBuffer buffer;

    public void setBuffer(ByteBuffer byteBuffer) {
        // Little-endian, so the handlers' getShort and getInt match the wire order.
        buffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getPacketId() {
        return packetId;
    }

    /**
     * count is the entry count for 0x0AA2 and 0 otherwise; length is the whole packet, header
     * included.
     */
    public abstract void handle(ByteBuffer byteBuffer, int count, boolean skip, int length);
}
