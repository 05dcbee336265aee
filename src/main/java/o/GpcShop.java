/*
 * Asks the server to open the Gold PC shop; on the wire the packet is 26 bytes.
 */
package o;

/** 0x0A16: the shop's name, 24 bytes, zero-padded. */
public final class GpcShop extends OutPacket {
    public GpcShop() {
        packetId = 2582;
        buffer.put("GOLDPCCAFE".getBytes(), 0, 10).put(new byte[14]);
    }
}
