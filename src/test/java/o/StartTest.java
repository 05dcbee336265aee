/*
 * Runs the client against Loopback: one test sends a packet and expects a toast and a reply, the
 * other expects the client to close after FFFF 0000.
 */
package o;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startConnectsAndDispatchesThroughTheRegistry() throws Exception {
        try (Loopback s = new Loopback()) {
            s.launch();
            s.send("A00A");
            assertEquals("No refinable equipment.", Loopback.toast(1));
            assertEquals("A40A", s.read(2));
        }
    }

    @Test
    public void aPacketOfUnknownLengthEndsTheConnection() throws Exception {
        try (Loopback s = new Loopback()) {
            s.launch();
            s.send("FFFF 0000");
            // A read of -1 means the client side has closed its end of the socket.
            assertEquals(-1, s.peer.getInputStream().read());
        }
    }
}
