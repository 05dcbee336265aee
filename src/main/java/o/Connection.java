/*
 * Owns the socket to the game server and both directions of traffic. open starts a reader thread
 * that connects and releases the ready latch. It then loops: read a two-byte little-endian opcode,
 * find the packet's size from length, read the body and pass it to the handler registered under
 * that opcode. send packs an OutPacket into bytes and queues it on a single writer thread, whose
 * tasks wait on the latch. close runs when the reader exits and when the activity is destroyed.
 */
package o;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the game server. Its reader thread connects, then splits the incoming stream into
 * packets and hands each to its handler; sends run on a writer thread, after the connect.
 */
public final class Connection implements Runnable {
    final String host;
    final int port;
    final HandlerRegistry registry;
    /**
     * Counted down once the connect attempt ends, whether it worked or not.
     */
    final CountDownLatch ready = new CountDownLatch(1);
    final ExecutorService writer = Executors.newSingleThreadExecutor();
    volatile Socket socket;
    volatile boolean closed;
    OutputStream out;

    public Connection(String host, int port, HandlerRegistry registry) {
        this.host = host;
        this.port = port;
        this.registry = registry;
    }

    public void open() {
        new Thread(this, "connection").start();
    }

    /** Length of each packet the client reads, opcode included; -1: u16 length at +2; 0: unknown. */
    static int length(int opcode) {
        switch (opcode) {
            case 0x0B39: case 0x0AA2: return -1;
            case 0x0AA0: return 2;
            case 0x0188: return 8;
            case 0x0ADA: return 32;
            case 0x0A15: return 12;
            default: return 0;
        }
    }

    @Override
    public void run() {
        try {
            try {
                socket = new Socket(host, port);
                out = socket.getOutputStream();
            } finally {
                // In finally, so queued writes are released even when the connect throws.
                ready.countDown();
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            while (true) {
                in.readFully(head, 0, 2);
                // Little-endian: bytes 39 0B give 0x0B39.
                int opcode = (head[0] & 0xff) | (head[1] & 0xff) << 8;
                int length = length(opcode);
                int headLength = 2;
                if (length == 0) {
                    Log.w("Connection", "unknown packet " + Integer.toHexString(opcode) + ", closing");
                    // Returning still runs the finally below, which closes the connection.
                    return;
                }
                if (length < 0) {
                    in.readFully(head, 2, 2);
                    length = (head[2] & 0xff) | (head[3] & 0xff) << 8;
                    headLength = 4;
                }
                // The body excludes the header, and a stated length shorter than the header gives
                // an empty body. For example, 0x0B39 with length 138 gives a 134-byte body.
                byte[] body = new byte[Math.max(0, length - headLength)];
                in.readFully(body);
                PacketHandler h = registry.handlers.get(NameDecoder.decode(opcode));
                if (h == null) {
                    // Unhandled packets are still read in full, so the next opcode is read from
                    // the right place.
                    continue;
                }
                // Each handler's buffer is reused from packet to packet and only grows.
                if (h.buffer.capacity() < body.length) {
                    h.setBuffer(ByteBuffer.allocate(body.length));
                }
                h.buffer.clear();
                h.buffer.put(body).flip();
                // For 0x0AA2, 7 head bytes come before 9-byte entries, so length 25 gives (25 - 7)
                // / 9 = 2 entries.
                h.handle(h.buffer, opcode == 0x0AA2 ? (length - 7) / 9 : 0, false, length);
            }
        } catch (IOException e) {
            // close sets closed first, so the exception from closing this side's own socket is not
            // logged.
            if (!closed) {
                Log.w("Connection", "connection ended: " + e);
            }
        } finally {
            close();
        }
    }

    /** Writes the opcode, then the packet's body, on the writer thread. */
    public void send(OutPacket p) {
        // position is the number of body bytes the packet wrote. The opcode goes first, low byte
        // first, so 0x0A16 becomes 16 0A.
        byte[] data = new byte[2 + p.buffer.position()];
        data[0] = (byte) p.packetId;
        data[1] = (byte) (p.packetId >> 8);
        System.arraycopy(p.buffer.array(), 0, data, 2, data.length - 2);
        // After close, sends are dropped here.
        if (!writer.isShutdown()) {
            writer.execute(new ConnWrite(this, data));
        }
    }

    public void close() {
        // Set before the socket closes, so the reader treats its exception as expected. Both the
        // reader's finally and onDestroy call close, so it runs twice.
        closed = true;
        writer.shutdown();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
