/*
 * Registers the inbound refine handlers, along with GpcHandler and EquipList. Each handler gets
 * its own 2048-byte buffer before it is keyed by NameDecoder.decode of its packet id.
 */
package o;

import java.nio.ByteBuffer;

public final class Ref {
    static void put(PacketHandler packetHandler, HandlerRegistry registry) {
        packetHandler.setBuffer(ByteBuffer.allocate(2048));
        registry.handlers.put(NameDecoder.decode(packetHandler.getPacketId()), packetHandler);
    }

    public static void reg(HandlerRegistry registry) {
        put(new RefOpen(), registry);
        put(new RefMat(), registry);
        put(new RefRes(), registry);
        put(new RefBc(), registry);
        put(new GpcHandler(), registry);
        put(new EquipList(), registry);
    }
}
