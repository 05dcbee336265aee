/*
 * Checks M2CX.xf, which turns an incoming packet into another layout or returns null, and
 * M2CX.has. Each test builds a packet whose bytes equal their own index, so the output shows where
 * each input byte went.
 */
package o;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class M2CXTest {
    /** A packet of len bytes, each byte its own index, with the opcode and (when asked) the length field set. */
    static ByteBuffer packet(int opcode, int len, boolean lengthField) {
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            d[i] = (byte) i;
        }
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) opcode);
        // With a length field, offset 2 gets the whole length as a u16.
        return lengthField ? b.putShort(2, (short) len) : b;
    }

    static ByteBuffer xf(int opcode, ByteBuffer b) {
        byte[] out = M2CX.xf(opcode, b.array(), 0, b.capacity());
        return out == null ? null : ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void fixedLayoutIsCopiedFromItsOffset() {
        byte[] data = new byte[20];
        System.arraycopy(packet(272, 14, false).array(), 0, data, 3, 14);
        // Opcode 272 at offset 3 in a larger array comes back as an unchanged 14-byte copy.
        assertArrayEquals(Arrays.copyOfRange(data, 3, 17), M2CX.xf(272, data, 3, 14));
    }

    @Test
    public void vendListMovesEachEntrysByte() {
        ByteBuffer d = packet(0x0B3D, 12 + 64, true);
        ByteBuffer out = xf(0x0B3D, d);
        // One 64-byte entry after a 12-byte head: 76 bytes become 75, with opcode 0x0800 and
        // length field 75.
        assertEquals(75, out.capacity());
        assertEquals(2048, out.getShort(0));
        assertEquals(75, out.getShort(2));
        // Entry byte 62 moves to 15 and pushes the old 15 to 16; byte 61 lands last, at 74.
        assertEquals(d.get(12 + 62), out.get(12 + 15));
        assertEquals(d.get(12 + 15), out.get(12 + 16));
        assertEquals(d.get(12 + 61), out.get(74));
    }

    @Test
    public void tradeAddIsReshuffled() {
        ByteBuffer d = packet(0x0B42, 62, false);
        ByteBuffer out = xf(0x0B42, d);
        // 62 bytes become 55 under opcode 2569; byte 60 moves to 13, which shifts the old 13 to
        // 14.
        assertEquals(55, out.capacity());
        assertEquals(2569, out.getShort(0));
        assertEquals(d.get(60), out.get(13));
        assertEquals(d.get(13), out.get(14));
        assertEquals(d.get(53), out.get(54));
    }

    @Test
    public void mailReadKeepsTheBodyAndShortensItems() {
        // A 24-byte head, a 2-byte body and one 60-byte item; the head gets 2 at offset 13 and 1
        // at offset 23.
        ByteBuffer d = packet(2915, 24 + 2 + 60, true).putShort(13, (short) 2).put(23, (byte) 1);
        ByteBuffer out = xf(2915, d);
        assertEquals(85, out.capacity());
        assertEquals(2539, out.getShort(0));
        assertEquals(85, out.getShort(2));
        assertEquals(d.get(25), out.get(25));
        // The packet loses one byte: item byte 58 moves to item offset 8, and byte 57 ends the
        // packet at 84.
        assertEquals(d.get(26 + 58), out.get(26 + 8));
        assertEquals(d.get(26 + 57), out.get(84));
    }

    @Test
    public void summonUpdateUsesTheMaxHpOfItsInit() {
        // The init packet stores 1000 for id 77; the later update for id 77 carries that value at
        // offset 10, beside 400 at 6.
        ByteBuffer init = packet(2923, 14, false).putInt(2, 77).putInt(10, 1000);
        assertEquals(2423, xf(2923, init).getShort(0));
        ByteBuffer upd = packet(2924, 12, false).putInt(2, 77).putShort(6, (short) 5).putInt(8, 400);
        ByteBuffer out = xf(2924, upd);
        assertEquals(77, out.getInt(2));
        assertEquals(400, out.getInt(6));
        assertEquals(1000, out.getInt(10));
        // An update for an id with no init gives null.
        assertNull(xf(2924, upd.putInt(2, 78)));
    }

    @Test
    public void homunculusStatsAreScaledToFit() {
        // The short 40000 at 33 exceeds 32767 and is clamped. 100000 and 50000 are scaled by the
        // same factor, to 32767 and 16383.
        ByteBuffer d = packet(2980, 85, false).putShort(27 + 6, (short) 40000).putInt(27 + 30, 50000).putInt(27 + 34, 100000);
        ByteBuffer out = xf(2980, d);
        assertEquals(77, out.capacity());
        assertEquals(32767, out.getShort(37));
        assertEquals(16383, out.getShort(61));
        assertEquals(32767, out.getShort(63));
    }

    @Test
    public void rejections() {
        // All of these give null: too few bytes for 272, a length field that disagrees with the
        // size, an unknown opcode, a range past the array end, and a negative offset.
        assertNull(xf(272, packet(272, 13, false)));
        assertNull(xf(0x0B3D, packet(0x0B3D, 76, true).putShort(2, (short) 75)));
        assertFalse(M2CX.has(1));
        assertTrue(M2CX.has(272));
        assertNull(xf(1, packet(1, 14, false)));
        assertNull(M2CX.xf(272, new byte[14], 1, 14));
        assertNull(M2CX.xf(272, new byte[14], -1, 14));
    }
}
