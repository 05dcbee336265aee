/*
 * Names code-page numbers that NameDecoder turns into windows-N charsets.
 */
package o;

public final class CharsetIds {
    /** The Korean code page (CP949), in which the archive's names are written. */
    public static final int KOREAN = 949;
}
