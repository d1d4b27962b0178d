package usbsim;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the USB driver library OUSB and the logger attached to it: the JNI shim
 * stubs/native/ousb_shim.c (built into libOUSB.so) forwards every native method of
 * RalreVan.MacUSBDriver to the static method of the same name here. This class is the simulated
 * bus; the logger on it is a SimLogger (memory image, clock, status; every reply is computed from
 * that state).
 *
 * Settings (read through SimSettings: the file named by -Dusbsim.settings, then system
 * properties; the file is read again when it changes, so a run can change them):
 *   usbsim.device   none, or PID:SERIAL of the attached logger, e.g. 293:10000001 (HT:SERIAL
 *                   is the HOBOtalk device, SimModelHT)
 *   usbsim.raw.N    raw count the sensor of channel N reads (the model's channel order)
 *   (models may add their own keys, e.g. SimModel280's event inputs)
 * A logger keeps its memory and clock while detached and when attached again (same PID and
 * serial), for as long as the program runs; it keeps logging while detached, with the readings
 * it had when it was detached.
 *
 * How to add a model: write usbsim.SimModel<PID> (e.g. SimModel516) extending SimLogger, with a
 * public constructor (String serial); give its identity, memory size, channel widths and default
 * raw counts, and override pollInputs / eventStatus / extraCommand for what the model adds (new
 * opcodes go in extraCommand, which gets every command the common set does not know). Nothing
 * here needs to change: usbsim.device=<PID>:<serial> finds the class by its name.
 */
public class SimUSBBus {

	/** Milliseconds between two ticks of the loggers' clocks and two reads of the settings. */
	private static final int TICK_MS = 100;

	private static Object driver;
	private static Thread ticker;
	private static final Map loggers = new HashMap();
	private static int notifiedLocation;

	/** The logger usbsim.device names (made on first use), or null for none. */
	private static synchronized SimLogger attached() {
		String device = SimSettings.get("usbsim.device", "none");
		int colon = device.indexOf(':');
		if (colon <= 0)
			return null;
		SimLogger logger = (SimLogger) loggers.get(device);
		if (logger == null) {
			try {
				Class model = Class.forName("usbsim.SimModel" + device.substring(0, colon).trim());
				logger = (SimLogger) model.getConstructor(new Class[] { String.class })
						.newInstance(new Object[] { device.substring(colon + 1).trim() });
			} catch (Exception e) {
				return null;
			}
			loggers.put(device, logger);
		}
		return logger;
	}

	/** The location ID a logger is known by: fixed by its serial number. */
	public static int locationOf(SimLogger logger) {
		return 0x0A3C0000 | (logger.getSerial().hashCode() & 0xFFFF);
	}

	private static SimLogger at(short index) {
		return index == 0 ? attached() : null;
	}

	private static SimLogger withLocation(int location) {
		SimLogger logger = attached();
		return logger != null && locationOf(logger) == location ? logger : null;
	}

	//---------------- the driver's native methods ----------------

	public static synchronized short init(Object usbDriver, int logLevel) {
		driver = usbDriver;
		if (ticker == null) {
			SimLogger logger = attached();
			notifiedLocation = logger == null ? 0 : locationOf(logger);
			ticker = new Thread("usbsim clock") {
				public void run() {
					while (true) {
						tick();
						try {
							Thread.sleep(TICK_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			ticker.setDaemon(true);
			ticker.start();
		}
		return 0;
	}

	/** Advances every logger's clock and tells the driver when the attached logger changed. */
	private static void tick() {
		long now = System.currentTimeMillis();
		int before, after;
		synchronized (SimUSBBus.class) {
			SimLogger logger = attached();
			for (Iterator i = loggers.values().iterator(); i.hasNext();) {
				SimLogger each = (SimLogger) i.next();
				each.tick(now, each == logger);
			}
			before = notifiedLocation;
			after = logger == null ? 0 : locationOf(logger);
			notifiedLocation = after;
		}
		if (before != after && driver != null) {
			if (before != 0)
				notifyDriver(before, 0);
			if (after != 0)
				notifyDriver(after, 1);
		}
	}

	private static void notifyDriver(int location, int plugged) {
		try {
			driver.getClass().getMethod("notifyUIOfDeviceChange", new Class[] { int.class, int.class })
					.invoke(driver, new Object[] { Integer.valueOf(location), Integer.valueOf(plugged) });
		} catch (Exception e) {
			// the program may not listen
		}
	}

	public static int getDeviceCount() {
		return attached() == null ? 0 : 1;
	}

	public static String getDescription(short index) {
		SimLogger logger = at(index);
		return logger == null ? null : logger.description();
	}

	public static String getVendorName(short index) {
		SimLogger logger = at(index);
		return logger == null ? null : logger.vendorName();
	}

	public static String getSerialNumber(short index) {
		SimLogger logger = at(index);
		return logger == null ? null : logger.getSerial();
	}

	public static String getModelNumber(short index) {
		SimLogger logger = at(index);
		return logger == null ? null : Integer.toString(logger.productID());
	}

	public static int getPID(short index) {
		SimLogger logger = at(index);
		return logger == null ? -1 : logger.productID();
	}

	public static int getLocationID(short index) {
		SimLogger logger = at(index);
		return logger == null ? -1 : locationOf(logger);
	}

	public static int getVersionNumber(short index) {
		SimLogger logger = at(index);
		return logger == null ? -1 : logger.firmwareVersion();
	}

	public static short findDeviceWithLocationID(int location) {
		return (short) (withLocation(location) == null ? -1 : 0);
	}

	public static short open(int location) {
		return (short) (withLocation(location) == null ? SimLogger.ERR_NOT_ATTACHED : 0);
	}

	public static short close(int location) {
		return 0;
	}

	public static int executeCommand(int location, byte[] cmd, byte[] resp, int timeoutMillis) {
		SimLogger logger = withLocation(location);
		if (logger == null)
			return SimLogger.ERR_NOT_ATTACHED;
		return logger.execute(cmd, resp, System.currentTimeMillis());
	}
}
