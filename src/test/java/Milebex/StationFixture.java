package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import RalreVan.ODevice;
import RalreVan.OLoggerOSER;
import RalreVan.OMessenger;

/**
 * Test support for the weather-station jobs: the stand-in station (stubs/hwssim) served on a
 * loopback port, and, for the test classes that extend this one, a main window whose device and
 * logger is such a station found on the network.
 */
public class StationFixture
{
    static MilebexFrame frame;
    static ServerSocket server;
    static hwssim.WeatherStation station;

    /** Serves the station from a background thread on a new loopback port; returns that port's socket. */
    public static ServerSocket serve(final hwssim.WeatherStation station) throws IOException
    {
        final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    station.serve(socket);
                }
                catch (Exception e)
                {
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        return socket;
    }

    @BeforeClass
    public static void selectStation() throws Exception
    {
        station = new hwssim.WeatherStation(22, 20123456);
        server = serve(station);
        frame = new MilebexFrame(false);
        ODevice device = frame.getOnsetSystem().addTCPDeviceToCollection("localhost", server.getLocalPort(),
                new OMessenger(new JLabel()));
        assertEquals(22, device.getPID());
        assertTrue(frame.setDeviceAndLogger(device));
    }

    @AfterClass
    public static void stopStation() throws Exception
    {
        frame.getOLogger().closeLoggerConnection();
        server.close();
    }

    static OLoggerOSER logger()
    {
        return (OLoggerOSER) frame.getOLogger();
    }
}
