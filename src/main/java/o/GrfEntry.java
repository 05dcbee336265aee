/*
 * Describes one archive file and reads it back as inflated bytes.
 */
package o;

import com.weldalix.ro.natives;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.zip.Inflater;

/** One file of a GRF archive, as GrfV3.parse lists it. */
public final class GrfEntry {
    public String fileName;
    public int compressedSize;
    public int alignedSize;
    public int uncompressedSize;
    public int offset;
    /**
     * read seeks here, not to offset; in the tests this is the table offset plus the 46-byte
     * header.
     */
    public long off64;
    public int cycle;
    public byte flags;
    public File sourceFile;

    /** The file's bytes: read at off64, decrypted when cycle >= 0, then inflated. */
    public byte[] read() throws Exception {
        // alignedSize covers whole 8-byte blocks, so decryption works on alignedSize / 8 blocks.
        // Only the first compressedSize bytes are then fed to the inflater.
        byte[] data = new byte[alignedSize];
        try (RandomAccessFile r = new RandomAccessFile(sourceFile, "r")) {
            r.seek(off64);
            r.readFully(data);
        }
        if (cycle >= 0) {
            natives.decodedes(data, 0, alignedSize / 8, cycle);
        }
        Inflater inf = new Inflater();
        inf.setInput(data, 0, compressedSize);
        byte[] out = new byte[uncompressedSize];
        int n = 0;
        // Stops when out is full or when the stream ends or stalls; a short stream leaves zero
        // bytes at the end of out.
        while (n < out.length && !inf.finished() && !inf.needsInput() && !inf.needsDictionary()) {
            n += inf.inflate(out, n, out.length - n);
        }
        inf.end();
        return out;
    }
}
