/*
 * Test helper that plays the game server over a loopback socket. It launches c_main_activity
 * pointed at its own port and accepts the client's connection. It then writes hex packets and
 * reads back what the client sent. While waiting it idles the main looper, since handlers post
 * work there, and close tears down the activity and the server together.
 */
package o;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weldalix.apk.c_main_activity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A loopback socket playing the game server for a c_main_activity launched against it. */
final class Loopback implements AutoCloseable {
    static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Port 0 takes a free port; backlog 1 is enough because only one client connects.
     */
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    ActivityController<c_main_activity> controller;
    Socket peer;

    Loopback() throws IOException {
    }

    c_main_activity launch() throws IOException {
        // The port goes as a String extra; server_host is left to the app's default.
        Intent intent = new Intent().putExtra("server_port", String.valueOf(server.getLocalPort()));
        controller = Robolectric.buildActivity(c_main_activity.class, intent).setup();
        // Blocks until the client's reader thread connects.
        peer = server.accept();
        // Reads then fail after 5 s instead of hanging.
        peer.setSoTimeout(5000);
        return controller.get();
    }

    void send(String hex) throws IOException {
        peer.getOutputStream().write(HEX.parseHex(hex.replace(" ", "")));
    }

    /** The next n bytes the client sent, as hex. */
    String read(int n) throws IOException {
        byte[] b = new byte[n];
        // A new DataInputStream per call loses no bytes, since it reads no further than asked.
        new DataInputStream(peer.getInputStream()).readFully(b);
        return HEX.formatHex(b);
    }

    /** Runs the main looper until the condition holds, for 5 s at most. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            // Runs posted UI work, such as runOnUiThread tasks from the reader thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the count-th toast and gives the latest toast's text. */
    static String toast(int count) throws InterruptedException {
        // count is the total shown so far, so a second toast needs 2.
        idleUntil(() -> ShadowToast.shownToastCount() >= count);
        return ShadowToast.getTextOfLatestToast();
    }

    @Override
    public void close() throws IOException {
        // Tears the activity down before the server socket closes.
        controller.pause().stop().destroy();
        server.close();
    }
}
