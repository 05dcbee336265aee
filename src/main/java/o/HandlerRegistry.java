/*
 * Maps opcode keys to the handler that reads that packet.
 */
package o;

import java.util.HashMap;

public final class HandlerRegistry {
    /** Keyed by NameDecoder.decode(opcode). */
    public final HashMap<String, PacketHandler> handlers = new HashMap<>();
}
