/*
 * Unit checks for image helpers and the joystick view: row flipping, palette reduction, and the
 * joystick's size and knob drawing.
 */
package o;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.weldalix.andro.JoystickView;
import com.weldalix.andro.Quantize32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    @Test
    public void vflipTurnsRows() {
        byte[] px = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
        // Four bytes per pixel with width 1 and height 3 gives three one-pixel rows, returned in
        // reverse order.
        assertArrayEquals(new byte[] {3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1}, Gvf.vflip(px, 1, 3));
    }

    @Test
    public void vflipHandsBackBadArguments() {
        byte[] px = new byte[12];
        // A width of 0, or of 2 (which would need 24 bytes, not 12), returns the input array
        // itself; null stays null.
        assertSame(px, Gvf.vflip(px, 0, 3));
        assertSame(px, Gvf.vflip(px, 2, 3));
        assertNull(Gvf.vflip(null, 1, 3));
    }

    @Test
    public void quantizeMapsPixelsToAPaletteOfAtMostMaxColors() {
        int[] px = {0xFF000000, 0xFF000008, 0xFFFFFFFF, 0xFFFFFFF0, 0xFF000000};
        // Pixels are replaced in place by palette indices, so equal entries mean the same palette
        // color.
        int[] palette = Quantize32.quantize(px, 1, 2);
        assertTrue(palette.length <= 2);
        assertEquals(px[0], px[1]);
        assertEquals(px[0], px[4]);
        assertEquals(px[2], px[3]);
        assertNotEquals(px[0], px[2]);
        // The low byte, blue in ARGB, tells the dark entry from the white one.
        assertTrue((palette[px[0]] & 0xFF) < 0x80 && (palette[px[2]] & 0xFF) > 0x80);
    }

    @Test
    public void joystickIsSquareAndDrawsTheKnobAtTheOffsets() {
        JoystickView v = new JoystickView(RuntimeEnvironment.getApplication());
        v.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(240, MeasureSpec.AT_MOST));
        // Width is exactly 300 but height at most 240, so the square takes the smaller 240. The
        // radius is a quarter of that, 60.
        assertEquals(240, v.getMeasuredWidth());
        assertEquals(240, v.getMeasuredHeight());
        assertEquals(60, v.defaultRadius);
        v.offsetX = 10.7;
        v.offsetY = -5;
        float[] circle = new float[3];
        // A Canvas that only records the last circle drawn.
        v.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                circle[0] = x;
                circle[1] = y;
                circle[2] = r;
            }
        });
        // The centre is 120 plus the offsets: 130.7 comes out as 130, and 120 - 5 as 115.
        assertArrayEquals(new float[] {130, 115, 60}, circle, 0f);
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With no constraint, the view measures 200.
        assertEquals(200, v.getMeasuredWidth());
    }
}
