/*
 * Two decoders: bytes to text in a Windows code page, and opcodes to registry keys.
 */
package o;

import java.nio.charset.Charset;

public final class NameDecoder {
    /** The bytes as text in the code page charsetId, e.g. CharsetIds.KOREAN. */
    public static String decode(byte[] bytes, int charsetId) {
        return new String(bytes, Charset.forName("windows-" + charsetId));
    }

    /** The registry key of an opcode. */
    public static String decode(int opcode) {
        // Decimal, so 0x0B39 becomes "2873"; handlers must be stored under the same form.
        return Integer.toString(opcode);
    }
}
