package o;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

public final class M2CX {
    /**
     * Opcodes accepted by has(); each of the 20 values has its own case in xf's switch.
     */
    public static final int[] OPS = {2877, 2880, 2882, 2879, 2915, 2926, 2980, 2956, 2923, 2924, 272, 2457, 547, 399, 664, 665, 518, 2045, 419, 559};
    private M2CX() {
    }
    /**
     * Linear scan of OPS; for example 2045 returns true and 2046 returns false.
     */
    public static boolean has(int opcode) {
        for (int op : OPS) {
            if (op == opcode) {
                return true;
            }
        }
        return false;
    }
    // Rewrites a packet into its alternate layout; null when the opcode is unsupported or the data is malformed.
    public static byte[] xf(int opcode, byte[] data, int offset, int length) {
        // A packet needs at least its 2-byte opcode, and negative offsets are refused before any
        // indexing.
        if (offset < 0 || length < 2) {
            return null;
        }
        try {
            // This check sits inside the try, so a null data array throws NullPointerException
            // here and also ends in null.
            if (offset + length > data.length) {
                return null;
            }
            return switch (opcode) {
                case 272 -> same(data, offset, length, 14);
                case 399 -> same(data, offset, length, 8);
                case 419 -> same(data, offset, length, 7);
                case 518 -> same(data, offset, length, 35);
                case 547 -> same(data, offset, length, 10);
                case 559 -> same(data, offset, length, 7);
                case 664 -> same(data, offset, length, 10);
                case 665 -> same(data, offset, length, 8);
                case 2045 -> obtainBroadcast(data, offset, length);
                case 2457 -> same(data, offset, length, 11);
                case 2877 -> vendList(data, offset, length);
                case 2879 -> mailAddAck(data, offset, length);
                case 2880 -> vendMine(data, offset, length);
                case 2882 -> tradeAdd(data, offset, length);
                case 2915 -> mailRead(data, offset, length);
                case 2923 -> summonInit(data, offset, length);
                case 2924 -> summonUpd(data, offset, length);
                case 2926 -> cashOpen(data, offset, length);
                case 2956 -> npcBgm(data, offset, length);
                case 2980 -> homun(data, offset, length);
                default -> null;
            };
        } catch (Throwable t) {
            return null;
        }
    }
    private static int readU8(byte[] d, int off) {
        return d[off] & 255;
    }
    /**
     * Little-endian: the bytes 0x34, 0x12 give 0x1234 (4660).
     */
    private static int readU16(byte[] d, int off) {
        return (d[off] & 255) | ((d[off + 1] & 255) << 8);
    }
    private static int readS16(byte[] d, int off) {
        // The cast to short sign-extends, so 0xFFFF reads as -1.
        return (short) readU16(d, off);
    }
    /**
     * Returned as a long so that values above Integer.MAX_VALUE stay non-negative.
     */
    private static long readU32(byte[] d, int off) {
        return readU16(d, off) | (((long) readU16(d, off + 2)) << 16);
    }
    /**
     * Joins two unsigned halves; the shift puts the high half's top bit at bit 63, so the result
     * is the signed 64-bit value.
     */
    private static long readS64(byte[] d, int off) {
        return readU32(d, off) | (readU32(d, off + 4) << 32);
    }
    private static void writeU16(byte[] d, int off, int v) {
        // Keeps only the low 16 bits of v, writing the low byte first.
        d[off] = (byte) v;
        d[off + 1] = (byte) (v >> 8);
    }
    private static void writeU32(byte[] d, int off, long v) {
        writeU16(d, off, (int) (v & 65535));
        writeU16(d, off + 2, (int) ((v >> 16) & 65535));
    }
    private static boolean isOp(byte[] d, int off, int op) {
        return readU16(d, off) == op;
    }
    /**
     * Used for fixed-size packets whose layout is the same in both forms: the length must match
     * exactly, and the bytes, opcode included, are copied unchanged. For example, opcode 272 with
     * length 14 is copied, and with length 15 it returns null.
     */
    private static byte[] same(byte[] d, int off, int length, int expected) {
        if (length != expected) {
            return null;
        }
        byte[] out = new byte[length];
        System.arraycopy(d, off, out, 0, length);
        return out;
    }
    private static byte[] vendList(byte[] d, int off, int len) {
        // Layout is a 2-byte opcode, a 2-byte total length that must equal len, 8 more header
        // bytes, then 64-byte records.
        if (len < 12 || readU16(d, off + 2) != len || (len - 12) % 64 != 0) {
            return null;
        }
        // Each record shrinks from 64 to 63 bytes, so len 140 gives count 2 and a 138-byte result.
        int count = (len - 12) / 64;
        byte[] out = new byte[12 + count * 63];
        writeU16(out, 0, 2048);
        // The length field is rewritten to match the shorter output.
        writeU16(out, 2, out.length);
        System.arraycopy(d, off + 4, out, 4, 8);
        for (int i = 0; i < count; ++i) {
            int src = off + 12 + i * 64;
            int dst = 12 + i * 63;
            // Per record, bytes 0-14 stay, byte 62 moves to position 15, bytes 15-55 shift up by
            // one to 16-56, bytes 56-61 go to 57-62, and byte 63 is dropped.
            System.arraycopy(d, src, out, dst, 15);
            out[dst + 15] = d[src + 62];
            System.arraycopy(d, src + 15, out, dst + 16, 41);
            System.arraycopy(d, src + 56, out, dst + 57, 6);
        }
        return out;
    }
    private static byte[] vendMine(byte[] d, int off, int len) {
        // Same scheme as vendList, but with an 8-byte header and 58-byte records.
        if (len < 8 || readU16(d, off + 2) != len || (len - 8) % 58 != 0) {
            return null;
        }
        // len 124 gives count 2 and a 122-byte result.
        int count = (len - 8) / 58;
        byte[] out = new byte[8 + count * 57];
        writeU16(out, 0, 310);
        writeU16(out, 2, out.length);
        System.arraycopy(d, off + 4, out, 4, 4);
        for (int i = 0; i < count; ++i) {
            int src = off + 8 + i * 58;
            int dst = 8 + i * 57;
            // Bytes 0-14 stay, byte 56 moves to position 15, bytes 15-55 follow at 16-56, and byte
            // 57 is dropped.
            System.arraycopy(d, src, out, dst, 15);
            out[dst + 15] = d[src + 56];
            System.arraycopy(d, src + 15, out, dst + 16, 41);
        }
        return out;
    }
    private static byte[] tradeAdd(byte[] d, int off, int len) {
        // The input is a fixed 62 bytes and the output 55, and the output carries no length field
        // to update.
        if (len != 62) {
            return null;
        }
        byte[] out = new byte[55];
        writeU16(out, 0, 2569);
        // Bytes 2-12 stay, byte 60 moves to 13, and bytes 13-53 shift up by one in two copies;
        // bytes 54-59 and 61 are dropped.
        System.arraycopy(d, off + 2, out, 2, 11);
        out[13] = d[off + 60];
        System.arraycopy(d, off + 13, out, 14, 16);
        System.arraycopy(d, off + 29, out, 30, 25);
        return out;
    }
    private static byte[] mailAddAck(byte[] d, int off, int len) {
        // The input is a fixed 64 bytes and the output 58.
        if (len != 64) {
            return null;
        }
        byte[] out = new byte[58];
        writeU16(out, 0, 2565);
        // Bytes 2-13 stay, byte 62 moves to 14, and bytes 14-56 shift up by one in three copies;
        // bytes 57-61 and 63 are dropped.
        System.arraycopy(d, off + 2, out, 2, 12);
        out[14] = d[off + 62];
        System.arraycopy(d, off + 14, out, 15, 16);
        System.arraycopy(d, off + 30, out, 31, 25);
        System.arraycopy(d, off + 55, out, 56, 2);
        return out;
    }
    private static byte[] mailRead(byte[] d, int off, int len) {
        // Variable length: a 24-byte header holding the total length at offset 2, a signed body
        // length at offset 13 and an entry count at offset 23.
        if (len < 24 || readU16(d, off + 2) != len) {
            return null;
        }
        int bodyLen = readS16(d, off + 13);
        int count = readU8(d, off + 23);
        // The declared sizes must account for every byte: bodyLen 10 and count 2 require len 24 +
        // 10 + 120 = 154, and they give outLen 152.
        if (bodyLen < 0 || count > 127 || 24 + bodyLen + count * 60 != len) {
            return null;
        }
        int outLen = 24 + bodyLen + count * 59;
        if (outLen > 65535) {
            return null;
        }
        byte[] out = new byte[outLen];
        // The header and body are copied first and the opcode and length are overwritten after; in
        // the other order the copy would restore the old values.
        System.arraycopy(d, off, out, 0, 24 + bodyLen);
        writeU16(out, 0, 2539);
        writeU16(out, 2, outLen);
        int pos = 24 + bodyLen;
        int source = off + 24 + bodyLen;
        for (int i = 0; i < count; ++i) {
            int src = source + i * 60;
            // Each 60-byte entry becomes 59 bytes: bytes 0-7 stay, byte 58 moves to 8, bytes 8-57
            // follow at 9-58, and byte 59 is dropped.
            System.arraycopy(d, src, out, pos, 8);
            out[pos + 8] = d[src + 58];
            System.arraycopy(d, src + 8, out, pos + 9, 50);
            pos += 59;
        }
        return out;
    }
    private static byte[] cashOpen(byte[] d, int off, int len) {
        // Fixed 14 bytes become 10: bytes 2-9 are kept after the new opcode, and bytes 10-13 are
        // dropped.
        if (len != 14) {
            return null;
        }
        byte[] out = new byte[10];
        writeU16(out, 0, 2117);
        System.arraycopy(d, off + 2, out, 2, 8);
        return out;
    }
    private static byte[] npcBgm(byte[] d, int off, int len) {
        // At least the opcode, the length field and byte 4 must be present; the name starts at
        // byte 5, and byte 4 is not carried over.
        if (len < 5 || readU16(d, off + 2) != len) {
            return null;
        }
        // The output is a fixed 26 bytes, and the new array is zero-filled, so the name is padded
        // with zeros and byte 25 is never written. With len 5 the result is the opcode followed by
        // 24 zero bytes.
        byte[] out = new byte[26];
        writeU16(out, 0, 2046);
        int pos = 2;
        // copies up to 23 bytes of the name, stopping at the terminator
        for (int i = off + 5; i < off + len && pos < 25; ++i) {
            byte b = d[i];
            if (b == 0) {
                break;
            }
            out[pos++] = b;
        }
        return out;
    }
    /**
     * Max HP per gid, written by summonInit and read by summonUpd; insertion order makes the first
     * key the oldest. Every access is synchronized on the map.
     */
    private static final Map<Long, Long> SUMMON_MAXHP = new LinkedHashMap<>();
    private static byte[] summonInit(byte[] d, int off, int len) {
        if (len != 14) {
            return null;
        }
        // gid is read from bytes 2-5 and max HP from bytes 10-13.
        long gid = readU32(d, off + 2);
        long maxHp = readU32(d, off + 10);
        // A zero max HP rejects the packet and is not cached.
        if (maxHp == 0L) {
            return null;
        }
        synchronized (SUMMON_MAXHP) {
            // Removing before the put moves an existing gid to the newest position; a put alone
            // would keep its old place in insertion order.
            SUMMON_MAXHP.remove(gid);
            SUMMON_MAXHP.put(gid, maxHp);
            // drop the oldest entry to keep the cache bounded
            if (SUMMON_MAXHP.size() > 256) {
                SUMMON_MAXHP.remove(SUMMON_MAXHP.keySet().iterator().next());
            }
        }
        byte[] out = new byte[14];
        writeU16(out, 0, 2423);
        // Bytes 2-13 are kept as they are, under the new opcode.
        System.arraycopy(d, off + 2, out, 2, 12);
        return out;
    }
    private static byte[] summonUpd(byte[] d, int off, int len) {
        if (len != 12) {
            return null;
        }
        long gid = readU32(d, off + 2);
        // Only a 16-bit value of 5 at bytes 6-7 is converted; any other value returns null.
        if (readU16(d, off + 6) != 5) {
            return null;
        }
        Long maxHp;
        synchronized (SUMMON_MAXHP) {
            maxHp = SUMMON_MAXHP.get(gid);
        }
        // No cached entry means either no earlier summonInit for this gid or an evicted one, and
        // the update is rejected.
        if (maxHp == null || maxHp == 0L) {
            return null;
        }
        // Builds the same 14-byte layout that summonInit emits: the gid, the 4 value bytes from
        // offset 8, then the cached max HP.
        byte[] out = new byte[14];
        writeU16(out, 0, 2423);
        writeU32(out, 2, gid);
        System.arraycopy(d, off + 8, out, 6, 4);
        writeU32(out, 10, maxHp);
        return out;
    }
    private static byte[] obtainBroadcast(byte[] d, int off, int len) {
        // The packet is only checked here; a well-formed packet is copied byte for byte, opcode
        // included.
        if (len < 10 || readU16(d, off + 2) != len) {
            return null;
        }
        int bigItem = readU8(d, off + 4);
        int nameLen = readU8(d, off + 9);
        if (nameLen > 127) {
            return null;
        }
        // The name fills bytes 10 to 9 + nameLen and the rarity byte follows it, so nameLen 5 puts
        // rarity at byte 15 and pos at 16.
        int pos = 10 + nameLen + 1;
        if (pos > len) {
            return null;
        }
        int rarity = readU8(d, off + pos - 1);
        // With bigItem 0, four bytes must follow rarity (len at least 20 in the nameLen 5
        // example); otherwise rarity must be at most 127 and that many bytes must follow.
        if (bigItem == 0) {
            if (pos + 4 > len) {
                return null;
            }
        } else if (rarity > 127 || pos + rarity > len) {
            return null;
        }
        byte[] out = new byte[len];
        System.arraycopy(d, off, out, 0, len);
        return out;
    }
    private static long scale(long v, long from, long to) {
        // Computes v * to / from in BigInteger so the product cannot overflow a long, and the
        // quotient is truncated. Callers pass a from larger than to, so from is never zero. For
        // example, scale(50000, 100000, 32767) gives 16383.
        return BigInteger.valueOf(v).multiply(BigInteger.valueOf(to)).divide(BigInteger.valueOf(from)).longValue();
    }
    private static int clamp16(int v) {
        // Inputs come from readU16 (0-65535), so a value above 32767, such as 40000, becomes
        // 32767.
        return Math.min(v, Short.MAX_VALUE);
    }
    private static byte[] homun(byte[] d, int off, int len) {
        // The input is a fixed 85 bytes with a stat block starting at byte 27, and the output is
        // 77 bytes.
        if (len != 85) {
            return null;
        }
        int pos = off + 27;
        int kind = readU16(d, pos);
        int faith = readU16(d, pos + 2);
        int calories = readU16(d, pos + 4);
        int strength = readU16(d, pos + 6);
        int dexterity = readU16(d, pos + 8);
        int hit = readU16(d, pos + 10);
        int flee = readU16(d, pos + 12);
        int intimacy = readU16(d, pos + 14);
        int atkRange = readU16(d, pos + 16);
        int moveSpeed = readU16(d, pos + 18);
        int feedInterval = readU16(d, pos + 20);
        long hp = readU32(d, pos + 22);
        long maxHp = readU32(d, pos + 26);
        long sp = readU32(d, pos + 30);
        long maxSp = readU32(d, pos + 34);
        long exp = readS64(d, pos + 38);
        long expNext = readS64(d, pos + 46);
        int lvCap = readU16(d, pos + 54);
        int lv = readU16(d, pos + 56);
        // values too large for the target fields are scaled down, keeping their ratio
        if (maxSp > Short.MAX_VALUE) {
            sp = scale(sp, maxSp, Short.MAX_VALUE);
            maxSp = Short.MAX_VALUE;
        }
        // sp is capped even when maxSp was already small enough; for example, sp 40000 with maxSp
        // 30000 becomes 32767.
        sp = Math.min(sp, Short.MAX_VALUE);
        if (maxHp > Integer.MAX_VALUE) {
            // For example, maxHp 3,000,000,000 with hp 1,500,000,000 gives hp 1,073,741,823 and
            // maxHp 2,147,483,647.
            hp = scale(hp, maxHp, Integer.MAX_VALUE);
            maxHp = Integer.MAX_VALUE;
        }
        hp = Math.min(hp, Integer.MAX_VALUE);
        // Negative 64-bit experience values become 0 before scaling.
        exp = Math.max(0L, exp);
        expNext = Math.max(0L, expNext);
        if (expNext > Integer.MAX_VALUE) {
            exp = scale(exp, expNext, Integer.MAX_VALUE);
            expNext = Integer.MAX_VALUE;
        }
        exp = Math.min(exp, Integer.MAX_VALUE);
        byte[] packet = new byte[77];
        writeU16(packet, 0, 2551);
        // Bytes 2-26 carry over unchanged, and the fields from byte 27 on are rebuilt in the
        // narrower layout.
        System.arraycopy(d, off + 2, packet, 2, 24);
        packet[26] = d[off + 26];
        writeU16(packet, 27, kind);
        writeU16(packet, 29, faith);
        writeU16(packet, 31, calories);
        // Four zero bytes fill a field that has no counterpart in the input.
        writeU32(packet, 33, 0L);
        writeU16(packet, 37, clamp16(strength));
        writeU16(packet, 39, clamp16(dexterity));
        writeU16(packet, 41, clamp16(hit));
        writeU16(packet, 43, clamp16(flee));
        writeU16(packet, 45, clamp16(intimacy));
        writeU16(packet, 47, clamp16(atkRange));
        writeU16(packet, 49, clamp16(moveSpeed));
        // feedInterval, like kind, faith and calories, is written unclamped, and writeU16 keeps
        // its low 16 bits.
        writeU16(packet, 51, feedInterval);
        writeU32(packet, 53, hp);
        writeU32(packet, 57, maxHp);
        // sp and maxSp are at most 32767 here, so the 16-bit fields hold them exactly.
        writeU16(packet, 61, (int) sp);
        writeU16(packet, 63, (int) maxSp);
        writeU32(packet, 65, exp);
        writeU32(packet, 69, expNext);
        writeU16(packet, 73, lvCap);
        writeU16(packet, 75, lv);
        return packet;
    }
}
