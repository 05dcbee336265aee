package o;

/**
 * 한 행이 width*4 바이트인 픽셀 배열을 상하로 뒤집는다.
 * 인자가 잘못됐거나 길이가 width*4*height와 다르면 입력 배열을 그대로 돌려주고,
 * 그렇지 않으면 뒤집힌 '새 배열'을 돌려준다.
 */
public final class Gvf
{
    public static byte[] vflip(byte[] pixels, int width, int height)
    {
        // Bad arguments return the same array, not a copy.
        if (pixels == null || width <= 0 || height <= 0) return pixels;
        int rowBytes = width * 4;
        if (rowBytes * height != pixels.length) return pixels;
        byte[] out = new byte[pixels.length];
        for (int r = 0; r < height; r++)
        {
            // Row r goes to row height-1-r; with height 3, rows 0 and 2 swap and row 1 stays.
            System.arraycopy(pixels, r * rowBytes, out, (height - 1 - r) * rowBytes, rowBytes);
        }
        return out;
    }
}
