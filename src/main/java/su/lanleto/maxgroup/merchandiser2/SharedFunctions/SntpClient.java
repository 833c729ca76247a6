/*
 * Gets the current time from an NTP server with one 48-byte UDP request and its answer, and keeps
 * that time in milliseconds since 1970. requestTime sends the request, checks the answer, and
 * stores the server's transmit time plus half the measured round trip. getNtpTime returns the
 * stored value. That value stays 0 until a request succeeds, is kept unchanged when a later
 * request fails, and does not advance as time passes.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the time (SNTP, RFC 4330) over UDP port 123.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // seconds from 1900-01-01 (NTP's epoch) to 1970-01-01
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long mNtpTime;

    /**
     * Returns true when the server gave a valid answer within timeout; never throws.
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // A timeout of 0 waits forever. Otherwise receive throws after timeout ms, and the
            // catch turns that into false. The host lookup in getByName is not bounded by this
            // timeout.
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // LI = 0, version = 3, mode = 3 (client)
            buffer[0] = 0x1B;
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT);
            // nanoTime is monotonic, so changing the wall clock during the exchange cannot distort
            // the round trip.
            long requestTicks = System.nanoTime();
            socket.send(request);
            DatagramPacket response = new DatagramPacket(new byte[NTP_PACKET_SIZE], NTP_PACKET_SIZE);
            socket.receive(response);
            long roundTripMls = (System.nanoTime() - requestTicks) / 1000000;
            byte[] answer = response.getData();
            // Both reads are within bounds even for a short reply, because the receive buffer
            // always has 48 bytes. The length is checked below, before any of these values are
            // used.
            int mode = answer[0] & 0x7;
            int stratum = answer[1] & 0xff;
            long transmitTime = readTimeStamp(answer, TRANSMIT_TIME_OFFSET);
            // Mode 4 or 5 is a server or broadcast reply; stratum 0 or above 15 is not a usable
            // clock; a transmit time at or before 1970 is refused.
            if (response.getLength() < NTP_PACKET_SIZE || (mode != 4 && mode != 5) || stratum == 0 || stratum > 15
                    || transmitTime <= 0) {
                return false;
            }
            mNtpTime = transmitTime + roundTripMls / 2;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * The server's time in milliseconds since 1970, from the last successful requestTime.
     */
    public long getNtpTime() {
        return mNtpTime;
    }

    /**
     * Reads the 32-bit seconds and the 32-bit fraction as unsigned big-endian numbers. For
     * example, seconds 2208988801 with fraction 0x80000000 give 1 * 1000 + 500 = 1500 ms.
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (buffer[offset + i] & 0xff);
            fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xff);
        }
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }
}
