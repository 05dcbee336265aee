/*
 * Plain stand-in for the game server (not rebuilt): listens on loopback at a port, takes one
 * client and plays a script. "send HEX" writes those bytes; "expect HEX" waits until the bytes
 * the client has sent so far contain them (30 s at most); '#' starts a comment. Every byte it
 * receives is printed as hex. It closes the connection at the end of the script.
 *
 * Run: java stubs/StubServer.java PORT stubs/example.script
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HexFormat;

public class StubServer {
    public static void main(String[] args) throws Exception {
        HexFormat hex = HexFormat.of().withUpperCase();
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
            System.out.println("listening on " + server.getLocalSocketAddress());
            try (Socket s = server.accept()) {
                s.setSoTimeout(30000);
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                for (String line : Files.readAllLines(Paths.get(args[1]))) {
                    line = line.replaceAll("#.*", "").trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    String bytes = line.substring(line.indexOf(' ') + 1).replaceAll("\\s", "");
                    if (line.startsWith("send ")) {
                        s.getOutputStream().write(hex.parseHex(bytes));
                        System.out.println("sent     " + bytes);
                        continue;
                    }
                    System.out.println("expect   " + bytes);
                    while (!hex.formatHex(got.toByteArray()).contains(bytes.toUpperCase())) {
                        byte[] buf = new byte[512];
                        int n = in.read(buf);
                        if (n < 0) {
                            System.out.println("client closed the connection");
                            return;
                        }
                        got.write(buf, 0, n);
                        System.out.println("received " + hex.formatHex(buf, 0, n));
                    }
                }
                System.out.println("script done, closing");
            }
        }
    }
}
