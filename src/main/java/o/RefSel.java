package o;

public final class RefSel extends OutPacket {
    public RefSel(int i) {
        packetId = 2721;
        // Body is a single short holding the slot key taken from inv().
        buffer.putShort((short) i);
    }
}
