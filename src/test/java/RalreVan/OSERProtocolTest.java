/*
 * Tests the OSER frame and its use against an hwssim.WeatherStation served on loopback by
 * StationFixture. The shared logger is connected once before all tests and closed, before its
 * server, after them. Covered are CRC and byte stuffing on send, a write and read round-trip of
 * bytes equal to the flags, refusal of a reply with a corrupted CRC from a one-off server, and a
 * data-file read large enough to span several multi-block reads. Further checks cover channel
 * min/max, a refused TCP connection and a serial read into the middle of a buffer.
 */
package RalreVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Milebex.MilebexFrame;
import Milebex.StationFixture;

/**
 * The rules the weather-station jobs rest on: the OSER frame with its CRC and byte stuffing in
 * both directions, a reply whose CRC does not check is refused, and the multi-block read of the
 * data file.
 */
public class OSERProtocolTest
{
    static MilebexFrame frame;
    static ServerSocket server;
    static OLoggerOSER logger;

    @BeforeClass
    public static void connect() throws Exception
    {
        frame = new MilebexFrame(false);
        // PID 769 is also set on the device below; the cast later in this class expects
        // createLoggerInstance to give an OLoggerUF769.
        server = StationFixture.serve(new hwssim.WeatherStation(769, 20999999));
        ODevice device = new OLoggerOSER.OSERDevice(null, "localhost", server.getLocalPort());
        device.setPID(769);
        logger = (OLoggerOSER) frame.getOnsetSystem().createLoggerInstance(device, null);
    }

    @AfterClass
    public static void disconnect() throws Exception
    {
        logger.closeLoggerConnection();
        server.close();
    }

    @Test
    public void framesCarryTheCrcAndStuffTheFlagBytes()
    {
        // Port 1 is never opened; only the framing and CRC methods are used.
        OConnectOSERTCP connect = new OConnectOSERTCP(new OResponseData(), frame.getOnsetSystem(), "localhost", 1);
        byte[] check = "123456789".getBytes();
        byte[] buf = new byte[check.length + 2];
        System.arraycopy(check, 0, buf, 0, check.length);
        // The returned 11 is the end of the data plus the two CRC bytes appended at index 9.
        assertEquals(11, connect.appendCRC(buf, 0, 9));
        // CRC-16/X-25 check value 0x906E, low byte first
        assertEquals((byte) 0x6E, buf[9]);
        assertEquals((byte) 0x90, buf[10]);

        // Each of 0xC0, 0xFD and 0x7D inside a frame is expected as 0x7D followed by the byte XOR
        // 0x20, giving 7D E0, 7D DD and 7D 5D.
        int length = connect.constructCommandString(new byte[] { 0x42, (byte) 0xC0, (byte) 0xFD, 0x7D });
        // Unstuffed body: a two-byte big-endian length of 4, the payload, and two slots that
        // appendCRC fills.
        byte[] raw = { 0, 4, 0x42, (byte) 0xC0, (byte) 0xFD, 0x7D, 0, 0 };
        connect.appendCRC(raw, 0, 6);
        byte[] frameBytes = new byte[length];
        System.arraycopy(connect.m_byLoggerCmdStuffed, 0, frameBytes, 0, length);
        // Expected frame: start flag 0xC0, the stuffed body, the CRC bytes as computed, then end
        // flag 0xFD.
        byte[] expected = { (byte) 0xC0, 0, 4, 0x42, 0x7D, (byte) 0xE0, 0x7D, (byte) 0xDD, 0x7D, 0x5D, raw[6], raw[7],
                (byte) 0xFD };
        assertArrayEquals(expected, frameBytes);
    }

    @Test
    public void flagBytesAndTheCrcSurviveTheTripToTheStationAndBack()
    {
        int address = OLoggerOSER.recordAddress(1, 0) + 56;
        // The record bytes include all three flag values, so stuffing is exercised when sending
        // and when unstuffing the reply.
        byte[] location = { 'N', (byte) 0xC0, (byte) 0xFD, 0x7D, 'E', 0 };
        assertTrue(logger.writeAtAddress(address, location, 0, location.length));
        assertArrayEquals(location, logger.readAtAddress(address, location.length));
        // A later command still succeeding shows the connection stayed in step after the stuffed
        // exchange.
        assertTrue(((OLoggerUF769) logger).writeGetSystemTimeCommand());
    }

    @Test
    public void aReplyWithABadCrcIsRefused() throws Exception
    {
        // Ephemeral loopback port; the thread below accepts one connection only.
        final ServerSocket corrupting = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final hwssim.WeatherStation station = new hwssim.WeatherStation(22, 20123456);
        Thread answering = new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    Socket socket = corrupting.accept();
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] request = new byte[64];
                    // n = −1 means outside a frame, so bytes before a start flag are dropped.
                    int n = -1;
                    for (int b = in.read(); b != -1; b = in.read())
                    {
                        if (b == 0xC0)
                            n = 0;
                        else if (b == 0xFD && n >= 0)
                        {
                            byte[] reply = station.handle(hwssim.WeatherStation.unframe(request, n));
                            reply[17] ^= 0x01; // first letter of the name: the CRC no longer checks
                            out.write(reply);
                            out.flush();
                            n = -1;
                        }
                        else if (n >= 0)
                            request[n++] = (byte) b;
                    }
                    socket.close();
                }
                catch (Exception e)
                {
                }
            }
        });
        // Daemon, so a thread still blocked on the socket cannot keep the test JVM alive.
        answering.setDaemon(true);
        answering.start();
        ODevice device = new OLoggerOSER.OSERDevice(null, "localhost", corrupting.getLocalPort());
        device.setPID(22);
        OLoggerOSER corrupted = (OLoggerOSER) frame.getOnsetSystem().createLoggerInstance(device, null);
        OParameters serial = corrupted.readSerialNumber();
        corrupted.closeLoggerConnection();
        corrupting.close();
        // The refused reply must leave both a false result and an empty serial number.
        assertFalse(serial.m_bReturnValue);
        assertEquals("", serial.m_strLoggerSerialNumber);
    }

    @Test
    public void theDataFileIsReadInMultiBlockChunks() throws Exception
    {
        OLaunchParameters launch = logger.getLaunchParameters();
        // The shared logger is launched here with a 1 s interval, starting now.
        logger.setUpChannelsFromLogger(false);
        launch.clearIntervals();
        launch.setLoggingInterval(1);
        launch.setNewLaunchTime(java.util.Calendar.getInstance());
        launch.setLaunchType(0);
        assertTrue(logger.startLogger(launch));
        // the station clock jumps ahead 1000 s: the samples due in that time are logged
        byte[] clock = { OLoggerOSER.CMD_SET_RTC, 0, 0, 0, 0 };
        // The four bytes after the command byte take the station clock, in seconds since the
        // epoch, plus 1000.
        OLoggerOSER.putInt(clock, 1, (int) (System.currentTimeMillis() / 1000 + 1000), 4);
        assertTrue(logger.sendCommand(clock) != null);
        byte[] image = logger.readDataFile(null, true);
        // The first four bytes of the image give the offset where the 8-byte sample records start.
        int start = OLoggerUtilities.convertToInteger(image, 0, 4);
        assertEquals(0, (image.length - start) % 8);
        // The image must exceed three times MBR_BLOCKS·256 bytes.
        assertTrue(image.length > 3 * OLoggerOSER.MBR_BLOCKS * 256);
        assertTrue(logger.readoutLogger(image));
        // Channel 3 is read as rain here; each 8-byte record gives one sample.
        OChannel rain = (OChannel) logger.getDataSet().getChannels().get(3);
        assertEquals((image.length - start) / 8, rain.getSampleCount());
        assertTrue(rain.getSampleCount() > 1000);
        assertEquals(0.2, rain.getSensorDataValue(rain.getSampleCount() - 1), 0.005);
        assertEquals(0.2, rain.getSensorDataValue(700), 0.005);
        // one past the samples read: no sample there
        assertEquals(0.0, rain.getSensorDataValue(rain.getSampleCount()), 0.0);
        // Removing at an index one past the last sample reports false.
        assertFalse(rain.removeSensorDataValue(rain.getSampleCount()));
    }

    /** A channel whose values are all at or below zero has the largest of them as its maximum. */
    @Test
    public void theMaximumOfValuesAtOrBelowZeroIsTheLargestOfThem()
    {
        OChannel channel = new OChannel();
        channel.addMinMax(-3.5);
        channel.addMinMax(0.0);
        channel.addMinMax(-1.25);
        // The maximum is 0.0, the largest of the three values added.
        assertEquals(0.0, channel.getMaximumValue(), 0.0);
        assertEquals(-3.5, channel.getMinimumValue(), 0.0);
    }

    /** A station that refuses the connection leaves it closed, and a write reports nothing sent. */
    @Test(timeout = 30000)
    public void aRefusedConnectionLeavesTheNetworkConnectionClosed() throws Exception
    {
        // Bound, then closed at once, so nothing listens on the port and the connect is refused.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = gone.getLocalPort();
        gone.close();
        OConnectOSERTCP connect = new OConnectOSERTCP(new OResponseData(4096), new OnsetSystem(null), "127.0.0.1", port);
        assertFalse(connect.open(null, 0));
        assertFalse(connect.isOpen());
        assertEquals(0, connect.writeBytes(new byte[] { 1 }, 1));
    }

    /** A serial read into the middle of the buffer stops at the end flag and keeps what lies before. */
    @Test
    public void aSerialReadAtAnOffsetStopsAtTheEndFlag() throws Exception
    {
        // Neither "none" port is opened; the input stream is set directly on each.
        OConnectPCOSER pc = new OConnectPCOSER(new OResponseData(), new OnsetSystem(null), "none");
        OConnectMacOSER mac = new OConnectMacOSER(new OResponseData(), new OnsetSystem(null), "none");
        pc.m_buffInput = new BufferedInputStream(new ByteArrayInputStream(new byte[] { 1, 2, (byte) 0xFD, 9, 9 }));
        mac.m_buffInput = new BufferedInputStream(new ByteArrayInputStream(new byte[] { 1, 2, (byte) 0xFD, 9, 9 }));
        OConnectOSER[] both = { pc, mac };
        for (OConnectOSER c : both)
        {
            byte[] buf = new byte[8];
            buf[0] = (byte) 0xC0;
            // Reading five bytes from offset 1 stops after the 0xFD flag, three bytes in, leaving
            // buf[0] and the two trailing bytes alone.
            assertEquals(3, c.read(buf, 1, 5));
            assertEquals((byte) 0xC0, buf[0]);
            assertEquals((byte) 0xFD, buf[3]);
            assertEquals(2, c.dataAvailable());
        }
    }
}
