package o;

public final class RefReq extends OutPacket {
    public RefReq(int i, int i2, int i3) {
        packetId = 2723;
        // Body order: item index (short), material item id (int), blessing count (byte).
        buffer.putShort((short) i);
        buffer.putInt(i2);
        buffer.put((byte) i3);
    }
}
