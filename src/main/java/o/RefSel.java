/*
 * Outbound packet 2721 whose only field is the item index, narrowed to a short.
 */
package o;

public final class RefSel extends OutPacket {
    public RefSel(int index) {
        packetId = 2721;
        buffer.putShort((short) index);
    }
}
