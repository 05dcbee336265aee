/*
 * Reads a GRF archive's header and its compressed file table, and turns the table into GrfEntry
 * records. parse checks the magic text and the major version in the 46-byte header, then seeks to
 * the table. It inflates at most the declared number of bytes and walks variable-length records,
 * each a zero-terminated name followed by 21 bytes of sizes, flags and a 64-bit offset. A failed
 * header check or any thrown exception yields null.
 */
package o;

import java.io.RandomAccessFile;

/**
 * GRF v3 파서.
 *  - 헤더(46바이트): "Master of Magic" 매직, 30에 파일 테이블 오프셋, 42에 버전(0x3xx)
 *  - 파일 테이블: 46+오프셋 위치의 12바이트 뒤에 zlib 압축된 테이블(압축/원본 크기는 4, 8)
 *  - 엔트리: 이름(0 종료) | int32 압축 크기 | int32 정렬 크기 | int32 원본 크기 | int8 flags | int64 오프셋
 *  - flags & 1 인 엔트리만 파일로 취급
 */
public final class GrfV3
{
    /**
     * Little-endian reads: r32 is signed, u32 widens the same bits to an unsigned long, and r64
     * joins two u32 halves with the low word first.
     */
    private static int  r32(byte[] p, int o) { return (p[o] & 0xff) | ((p[o + 1] & 0xff) << 8) | ((p[o + 2] & 0xff) << 16) | ((p[o + 3] & 0xff) << 24); }
    private static long u32(byte[] p, int o) { return r32(p, o) & 0xFFFFFFFFL; }
    private static long r64(byte[] p, int o) { return u32(p, o) | (u32(p, o + 4) << 32); }
    /**
     * Counts bytes up to a zero or to the array end, so a name without a terminator runs to the
     * end of the table.
     */
    private static int  nlen(byte[] p, int o){ int e = o; while (e < p.length && p[e] != 0) e++; return e - o; }

    public static GrfEntry[] parse(java.io.File f)
    {
        RandomAccessFile r = null;
        try
        {
            r = new RandomAccessFile(f, "r");
            byte[] h = new byte[46]; r.readFully(h);
            if (!new String(h, 0, 15, "ISO-8859-1").equals("Master of Magic")) return null;
            long dataOff = u32(h, 30);
            // E.g. a version of 0x300 or 0x3FF shifts to 3 and passes; anything else is rejected.
            if (r32(h, 42) >> 8 != 3) return null;

            // The table offset in the header counts from the end of the 46-byte header.
            byte[] bi = new byte[12]; r.seek(dataOff + 46);
            r.readFully(bi);

            int clen = r32(bi, 4);
            int csize = r32(bi, 8);
            // Rejects negative sizes and a compressed length larger than the bytes left in the
            // file before the buffer is allocated.
            if (clen < 0 || csize < 0 || clen > r.length() - r.getFilePointer()) return null;

            byte[] cdata = new byte[clen];
            r.readFully(cdata);
            java.util.zip.Inflater inf = new java.util.zip.Inflater();
            inf.setInput(cdata);
            java.io.ByteArrayOutputStream tbl = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops at the declared size, at stream end, or when the inflater stalls for input or
            // a dictionary, so a truncated table comes out shorter.
            while (tbl.size() < csize && !inf.finished())
            {
                int n = inf.inflate(buf, 0, Math.min(buf.length, csize - tbl.size()));
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                tbl.write(buf, 0, n);
            }
            inf.end();
            byte[] table = tbl.toByteArray();
            // Uses the bytes actually inflated, so the record walk never reads past the table.
            csize = table.length;

            java.util.List<GrfEntry> a = new java.util.ArrayList<>();
            int p = 0;
            while (p < csize)
            {
                int nl = nlen(table, p);
                int q  = p + nl + 1;
                // Each record needs the name, its terminator and 21 bytes; a partial last record
                // ends the walk.
                if (q + 21 > csize) break;
                byte[]nbs = new byte[nl];
                System.arraycopy(table, p, nbs, 0, nl);
                int csz = r32(table, q);
                int asz = r32(table, q + 4);
                int rsz = r32(table, q + 8);
                int flg = table[q + 12] & 0xff;
                long off = r64(table, q + 13);
                p = q + 21;
                // p has already moved past the record, so skipping an entry with bit 0 clear keeps
                // the walk aligned.
                if ((flg & 1) == 0) continue;
                int cycle;
                switch (flg)
                {
                    case 3:
                        int c = 1, pw = 10;
                        // For flag 3, cycle is the number of decimal digits in the compressed
                        // size, e.g. 12345 gives 5; the check stops the loop once pw wraps.
                        while (csz >= pw) { pw *= 10; c++; if (pw <= 0) break; }
                        cycle = c;
                        break;
                    case 5:
                        cycle = 0;
                        break;
                    default:
                        cycle = -1;
                        break;
                }
                GrfEntry e = new GrfEntry();
                e.fileName = NameDecoder.decode(nbs, CharsetIds.KOREAN);
                // Entries whose decoded name is null or empty are dropped.
                if (e.fileName == null || e.fileName.isEmpty()) continue;
                // data 섹션 오프셋 → 절대 파일 오프셋 (B: 0x2E 본문 시작)
                long abs = off + 0x2E;
                // 4GB 넘는 오프셋은 long(off64)으로도 보관. offset에는 하위 32비트
                e.compressedSize = csz; e.alignedSize = asz; e.uncompressedSize = rsz;
                // offset keeps only the low 32 bits, so positions of 2^31 or more wrap negative
                // there and only off64 holds them.
                e.offset = (int) abs; e.off64 = abs; e.cycle = cycle; e.flags = (byte) flg;
                e.sourceFile = f;
                a.add(e);
            }
            return a.toArray(new GrfEntry[0]);
        }
        catch (Throwable t) { return null; }
        finally { if (r != null) try { r.close(); } catch (Throwable x) {} }
    }
}
