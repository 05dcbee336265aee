/*
 * Base for outgoing packets; Connection.send writes packetId and then the bytes up to buffer's
 * position.
 */
package o;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A packet the client sends: the opcode, then the body written into buffer.
 */
public abstract class OutPacket {
    protected int packetId;
    /**
     * A body over 64 bytes makes put throw BufferOverflowException.
     */
    protected ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
}
