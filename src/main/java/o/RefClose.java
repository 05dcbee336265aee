/*
 * Outbound packet with id 2724 that writes no payload fields of its own.
 */
package o;

public final class RefClose extends OutPacket {
    public RefClose() {
        packetId = 2724;
    }
}
