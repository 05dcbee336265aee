/*
 * Checks the Gold PC overlay end to end. A loopback server sends 0x0A15, and the tests read
 * GpcOverlay's views. They then change GpcUi to drive the display rules and the shop tap.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpcTest {
    @Before
    public void newOverlay() {
        // The overlay is one per process; each test's activity gets its own.
        GpcOverlay.box = null;
        GpcOverlay.added = false;
    }

    /** Launches against a loopback server that sends 0x0A15: active, mode 1, 120 points, 600 s. */
    static Loopback showOverlay() throws Exception {
        Loopback s = new Loopback();
        s.launch();
        // Little-endian: opcode 150A is 0x0A15, 78000000 is 120 and 58020000 is 600.
        s.send("150A 01 01 78000000 58020000");
        // Handling runs on the reader thread and then through a UI post, so the test polls until
        // the overlay exists.
        Loopback.idleUntil(() -> GpcOverlay.box != null);
        return s;
    }

    @Test
    public void overlayShowsTheServersPointsAndCountsDown() throws Exception {
        try (Loopback s = showOverlay()) {
            assertEquals(View.VISIBLE, GpcOverlay.box.getVisibility());
            assertEquals("50:00", GpcOverlay.timerTv.getText().toString());
            assertEquals("120", GpcOverlay.ptsTv.getText().toString());
            // Moves the clock 75 s ahead, and idling then runs the per-second ticks: 50:00 minus
            // 1:15 leaves 48:45.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 75000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("48:45", GpcOverlay.timerTv.getText().toString());
        }
    }

    @Test
    public void overlayRulesAndTap() throws Exception {
        try (Loopback s = showOverlay()) {
            // Fields are set directly and update is called on the test thread, without going
            // through the server.
            GpcUi.point = 300;
            GpcOverlay.update();
            assertEquals("MAX", GpcOverlay.timerTv.getText().toString());
            GpcUi.point = 10;
            GpcUi.time = 3600;
            GpcOverlay.update();
            assertEquals("00:00", GpcOverlay.timerTv.getText().toString());
            GpcUi.mode = 2;
            GpcOverlay.update();
            assertNotNull(GpcOverlay.bg2);
            assertSame(GpcOverlay.bg2, ((BitmapDrawable) GpcOverlay.box.getBackground()).getBitmap());
            GpcOverlay.box.performClick();
            // 26 bytes: opcode 0x0A16 low byte first, the ten name bytes, then 14 zero bytes of
            // padding.
            assertEquals("160A" + Loopback.HEX.formatHex("GOLDPCCAFE".getBytes()) + "00".repeat(14), s.read(26));
            GpcUi.active = 0;
            GpcOverlay.update();
            assertEquals(View.GONE, GpcOverlay.box.getVisibility());
        }
    }
}
