/*
 * Carries one packet's bytes to the socket as a task on the connection's writer thread.
 */
package o;

import android.util.Log;

import java.io.IOException;

/** Writes one packet's bytes once the connection is up. */
final class ConnWrite implements Runnable {
    final Connection c;
    final byte[] data;

    ConnWrite(Connection c, byte[] data) {
        this.c = c;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // Blocks until the connect attempt ends; the latch also makes the reader's write of
            // out visible here. A failed connect leaves out null, so the packet is dropped.
            c.ready.await();
            if (c.out != null && !c.closed) {
                c.out.write(data);
                c.out.flush();
            }
        } catch (IOException | InterruptedException e) {
            Log.w("Connection", "send failed: " + e);
        }
    }
}
