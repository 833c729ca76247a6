/*
 * Stand-in for the NIST time servers that CustomLocalTime.getServerDateMillis asks through
 * SntpClient (time-a.nist.gov and the others, which cannot be reached here). An SNTP server
 * (RFC 4330) on UDP answering from this machine's clock: each 48-byte client request (mode 3) gets
 * a server reply (mode 4, stratum 1, reference "LOCL") whose originate timestamp is the client's
 * transmit timestamp and whose receive and transmit timestamps are this machine's time.
 * The code's host names reach it through the JVM's hosts file (-Djdk.net.hosts.file) mapping
 * them to 127.0.0.1; the real NTP port 123 needs root, tests may use any other port.
 *
 * Run: java stubs.server.SntpServer [<port, default 123>]
 * In-process: SntpServer t = SntpServer.start(0); t.port(); ...; t.stop();
 */
package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class SntpServer {

    public static final int NTP_PORT = 123;
    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final Thread thread;
    private volatile long offsetMillis;
    private volatile int answered;

    private SntpServer(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(this::serve, "SntpServer-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static SntpServer start(int port) throws SocketException {
        return new SntpServer(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Shifts the answered time from this machine's clock by the given amount (0 by default). */
    public void setOffsetMillis(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    /** How many requests were answered. */
    public int answered() {
        return answered;
    }

    public void stop() {
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                // This stub answers with this machine's clock plus a settable offset, unlike a
                // real NIST server, which answers from its own reference clock.
                long received = System.currentTimeMillis() + offsetMillis;
                byte[] reply = reply(in.getData(), in.getLength(), received);
                if (reply == null) continue;
                socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                answered++;
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /** The reply to one request, or null when it is not a client request. */
    private byte[] reply(byte[] req, int len, long receivedMillis) {
        if (len < 48) return null;
        int version = (req[0] >> 3) & 0x7;
        int mode = req[0] & 0x7;
        if (mode != 3 || version < 1) return null;
        byte[] r = new byte[48];
        r[0] = (byte) ((0 << 6) | (version << 3) | 4); // leap 0, client's version, mode 4 (server)
        r[1] = 1;                                        // stratum 1: a primary reference
        r[2] = req[2];                                   // poll as asked
        r[3] = (byte) -20;                               // precision about 1 microsecond
        // root delay 0 (bytes 4-7); root dispersion 1/65536 s (bytes 8-11)
        r[11] = 1;
        r[12] = 'L'; r[13] = 'O'; r[14] = 'C'; r[15] = 'L'; // reference id
        // Always a second before receipt here, whereas a real server gives the time its clock was
        // last set.
        writeTime(r, 16, receivedMillis - 1000);           // reference: last set a second ago
        System.arraycopy(req, 40, r, 24, 8);               // originate = client's transmit time
        writeTime(r, 32, receivedMillis);                  // receive
        writeTime(r, 40, System.currentTimeMillis() + offsetMillis); // transmit
        return r;
    }

    private static void writeTime(byte[] b, int at, long millis) {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) { b[at + i] = (byte) seconds; seconds >>= 8; }
        for (int i = 7; i >= 4; i--) { b[at + i] = (byte) fraction; fraction >>= 8; }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : NTP_PORT;
        final SntpServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("SntpServer on udp 127.0.0.1:" + s.port());
        s.thread.join();
    }
}
