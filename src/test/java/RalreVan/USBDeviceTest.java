/*
 * Exercises device discovery and raw command exchange over OConnectMacUSB, with the attached
 * device chosen by the usbsim.device property, given as "pid:serial" or as "none". listDevices
 * follows that property at the time of each call, and createLoggerInstance picks the logger class
 * from the product id. The last test checks that a hot-plug notice leaves a TCP station registered
 * through OnsetSystem in place as device 1.
 */
package RalreVan;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import Milebex.MilebexFrame;
import Milebex.StationFixture;

/**
 * Finding USB loggers and talking to them through OnsetSystem and the USB connection class,
 * against the stand-in logger behind the driver (stubs/usbsim, chosen by usbsim.device).
 */
public class USBDeviceTest {

	@After
	public void detach() {
		// Clearing the device after each test stops a later test from finding the last one still
		// attached.
		System.clearProperty("usbsim.device");
	}

	private static ODevice attach(OnsetSystem sys, String device) {
		System.setProperty("usbsim.device", device);
		ODevice[] found = sys.listDevices(1);
		// Each helper call expects exactly one device.
		assertEquals(1, found.length);
		return found[0];
	}

	/**
	 * Builds an 8-byte command frame, zero past the given bytes; more than eight values would
	 * throw an index exception.
	 */
	private static byte[] frame(int... bytes) {
		byte[] frame = new byte[8];
		for (int i = 0; i < bytes.length; i++)
			frame[i] = (byte) bytes[i];
		return frame;
	}

	@Test
	public void listDevicesFindsTheAttachedLogger() {
		OnsetSystem sys = new OnsetSystem(null);
		ODevice device = attach(sys, "293:61000001");
		assertEquals(293, device.getPID());
		assertEquals("61000001", device.getSerialNumber());
		assertEquals("Simulated temperature logger (293)", device.getDescription());
		// Device 1 is the one just listed, and getDevice hands back that same object.
		assertSame(device, sys.getDevice((short) 1));
	}

	@Test
	public void theLoggerClassFollowsTheProductID() {
		OnsetSystem sys = new OnsetSystem(null);
		assertTrue(sys.createLoggerInstance(attach(sys, "293:61000002"), null) instanceof OLoggerUF293);
		assertTrue(sys.createLoggerInstance(attach(sys, "280:61000003"), null) instanceof OLoggerUF280);
	}

	@Test
	public void statusCommandReturnsTheLoggersState() {
		OnsetSystem sys = new OnsetSystem(null);
		OConnect usb = new OConnectMacUSB(sys, attach(sys, "293:61000004"));
		byte[] reply = new byte[64];
		// Before any launch, reply byte 0 is zero: neither the launched nor the running flag is
		// set.
		assertTrue(usb.transmitCommand(OLoggerUSB.command(OLoggerUSB.STATUS), reply, (short) 300, 1));
		assertEquals(0, reply[0]);

		// data from byte 64, both channels, launched now at 60 s: the first 20-bit sample is taken
		assertTrue(usb.transmitCommand(frame(3, 0, 0, 64), reply, (short) 300, 1));
		assertTrue(usb.transmitCommand(frame(3, 1, 0, 3), reply, (short) 300, 1));
		assertTrue(usb.transmitCommand(frame(6, 0, 0, 0, 60, 0, 0, 0), reply, (short) 300, 1));
		assertTrue(usb.transmitCommand(OLoggerUSB.command(OLoggerUSB.STATUS), reply, (short) 300, 1));
		// After the launch the status reply carries 9 bytes; bytes 5 to 8 hold 67, the start of
		// data at 64 moved on by the three bytes the first 20-bit sample needs.
		assertEquals(9, usb.getReadDataLength());
		assertEquals(OLoggerUSB.STATUS_LAUNCHED | OLoggerUSB.STATUS_RUNNING, reply[0]);
		assertEquals(67, OLoggerUtilities.convertToInteger(reply, 5, 4));
	}

	@Test
	public void withoutALoggerThereIsNoListAndATransmitFails() {
		OnsetSystem sys = new OnsetSystem(null);
		OConnect usb = new OConnectMacUSB(sys, attach(sys, "293:61000005"));
		byte[] reply = new byte[64];
		assertTrue(usb.transmitCommand(OLoggerUSB.command(OLoggerUSB.STATUS), reply, (short) 300, 3));

		// Setting "none" removes the device from under the open connection, so listing returns
		// null and the next transmit fails with COULD_NOT_COMMUNICATE_WITH_LOGGER as its status.
		System.setProperty("usbsim.device", "none");
		assertNull(sys.listDevices(1));
		assertFalse(usb.transmitCommand(OLoggerUSB.command(OLoggerUSB.STATUS), reply, (short) 300, 3));
		assertEquals(OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, usb.getLastStatus());
	}

	/** A USB device plugged in leaves the network station in the device list. */
	@Test(timeout = 60000)
	public void aHotPlugNoticeKeepsTheNetworkStationInTheDeviceList() throws Exception {
		MilebexFrame frame = new MilebexFrame(false);
		ServerSocket server = StationFixture.serve(new hwssim.WeatherStation(769, 20999998));
		OnsetSystem sys = frame.getOnsetSystem();
		// The station is reached on the port its server socket reports, and adding it by host and
		// port makes it device 1.
		ODevice station = sys.addTCPDeviceToCollection("localhost", server.getLocalPort(), new OMessenger(new JLabel()));
		// The notice's arguments are passed as they stand; the only check is that device 1 is
		// still the same station object afterwards.
		sys.notifyUIOfDeviceChange(0x0A3C41, 1);
		assertSame(station, sys.getDevice((short) 1));
		// Closing the server frees its port.
		server.close();
	}
}
