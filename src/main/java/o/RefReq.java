/*
 * Outbound packet 2723 carrying a short index, an int material id and a one-byte blessing.
 */
package o;

public final class RefReq extends OutPacket {
    public RefReq(int index, int materialId, int blessing) {
        packetId = 2723;
        buffer.putShort((short) index);
        buffer.putInt(materialId);
        buffer.put((byte) blessing);
    }
}
