package RalreVan;

import Milebex.MilebexFrame;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * OnsetSystem is the device layer's entry point for the program: it finds and lists attached
 * devices, makes the logger object for a device or a file (createLoggerInstance), makes
 * measurement objects by class name, hands out the USB driver and the signature object, and
 * writes the log. The log level comes from the LogLevel system property (0 off, 1 severe,
 * 2 warning, 3 info, 4 fine, 5 finer, 6 finest, 7 and up all).
 */
public class OnsetSystem {

	/** Platform codes returned by getPlatform. */
	public static final int PLATFORM_MAC = 1;
	public static final int PLATFORM_OTHER = 2;
	public static final int PLATFORM_WINDOWS = 3;

	/** Log level used when LogLevel is unset or not a number. */
	private static final int DEFAULT_LOG_LEVEL = 2;

	private static final Level[] LEVELS = { Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE,
			Level.FINER, Level.FINEST, Level.ALL };

	private MilebexFrame milebexFrame;
	private MacUSBDriver driver;
	private OConnect currentConnection;
	private ArrayList devices = new ArrayList();
	private byte[] forceReadoutBuffer;

	public OnsetSystem(MilebexFrame milebexFrame) {
		this.milebexFrame = milebexFrame;
	}

	public MilebexFrame getMilebexFrame() {
		return milebexFrame;
	}

	//---------------- platform ----------------

	/** 1 on a Mac, 3 on Windows, 2 elsewhere (from os.name). */
	public static int getPlatform() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("mac"))
			return PLATFORM_MAC;
		if (os.startsWith("windows"))
			return PLATFORM_WINDOWS;
		return PLATFORM_OTHER;
	}

	/** Drops every ch from s and reads the rest as a number ("2.5.0", '.' gives 250); 0 if it is not one. */
	public static int removeTheChars(String s, char ch) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) != ch)
				sb.append(s.charAt(i));
		try {
			return Integer.parseInt(sb.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//---------------- logging ----------------

	/** The LogLevel system property as a number (2 when unset or not a number). */
	public int getIntegerLogLevel() {
		String value = System.getProperty("LogLevel");
		if (value == null)
			return DEFAULT_LOG_LEVEL;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_LOG_LEVEL;
		}
	}

	/** The log level as a java.util.logging Level. */
	public Level getLogMessageLevel() {
		int level = getIntegerLogLevel();
		if (level < 0)
			level = 0;
		if (level >= LEVELS.length)
			level = LEVELS.length - 1;
		return LEVELS[level];
	}

	/** Logs at INFO. */
	public void writeLoggingMessage(String message) {
		writeLoggingMessage(Level.INFO, message);
	}

	/** Writes the message to standard output when level is at or above the current log level. */
	public void writeLoggingMessage(Level level, String message) {
		Level current = getLogMessageLevel();
		if (current == Level.OFF || level.intValue() < current.intValue())
			return;
		System.out.println("[" + level.getName() + "] " + message);
	}

	/** USB traffic is logged at the finest levels only. */
	public boolean isUSBLoggingEnabled() {
		return getIntegerLogLevel() >= 6;
	}

	public void writeUSBLoggingMessage(Level level, String message) {
		if (isUSBLoggingEnabled())
			writeLoggingMessage(level, message);
	}

	//---------------- factories ----------------

	/**
	 * Makes the logger object for a device (data null) or for a file's bytes (data given; the
	 * logger is then static). The product ID comes from the device, or for a file from the model
	 * number read from its header. Unknown USB products get OLoggerUFGeneric, unknown serial
	 * products OLoggerHFGeneric.
	 */
	public OLogger createLoggerInstance(ODevice device, byte[] data) {
		int pid = device.getPID();
		if (pid == 0 && device.getModelNumber() != null && device.getModelNumber().length() > 0) {
			try {
				pid = Integer.parseInt(device.getModelNumber().trim());
			} catch (NumberFormatException e) {
				pid = 0;
			}
		}
		OLogger logger;
		switch (pid) {
		case 22: logger = new OLoggerSF22(this, device); break;
		case 259: logger = new OLoggerUF259(this, device); break;
		case 262: logger = new OLoggerUF262(this, device); break;
		case 264: logger = new OLoggerUF264(this, device); break;
		case 266: logger = new OLoggerUF266(this, device); break;
		case 271: logger = new OLoggerUF271(this, device); break;
		case 275: logger = new OLoggerUF275(this, device); break;
		case 280: logger = new OLoggerUF280(this, device); break;
		case 285: logger = new OLoggerUF285(this, device); break;
		case 286: logger = new OLoggerUF286(this, device); break;
		case 287: logger = new OLoggerUF287(this, device); break;
		case 291: logger = new OLoggerUF291(this, device); break;
		case 293: logger = new OLoggerUF293(this, device); break;
		case 309: logger = new OLoggerUF309(this, device); break;
		case 310: logger = new OLoggerUF310(this, device); break;
		case 340: case 341: logger = new OLoggerUF340(this, device); break;
		case 516: logger = new OLoggerUF516(this, device); break;
		case 769: logger = new OLoggerUF769(this, device); break;
		default:
			if (device.getCommClass() == ODevice.COMM_CLASS_SERIAL)
				logger = new OLoggerHFGeneric(this, device);
			else
				logger = new OLoggerUFGeneric(this, device);
		}
		if (data != null)
			logger.setStatic(true);
		return logger;
	}

	/**
	 * Makes a measurement object by full class name and labels it; the unit index is applied when
	 * the class has that unit, the value pattern when it has a single unit.
	 */
	public OMeasurement createMeasurementInstance(String className, String longDescription,
			String shortDescription, String unit, String valuePattern, int unitIndex) throws OException {
		OMeasurement measurement;
		try {
			measurement = (OMeasurement) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_INSTANTIATE_MEASURE_OBJECT,
					OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_INSTANTIATE_MEASURE_OBJECT) + " (" + className + ")");
		}
		measurement.setLongProp(longDescription);
		measurement.setProp(shortDescription);
		if (unitIndex >= 0 && unitIndex < measurement.getUnitOptions().length)
			measurement.setUnitIndex(unitIndex);
		if (valuePattern != null && valuePattern.length() > 0 && measurement.getUnitOptions().length == 1)
			measurement.setDisplayFormat(valuePattern);
		return measurement;
	}

	/** A signature object that can verify, extract and generate signed files. */
	public OSignGenerate getOSignObject() {
		OSignGenerate sign = new OSignGenerate();
		sign.setOnsetSystem(this);
		return sign;
	}

	//---------------- devices ----------------

	/** The USB driver, loaded and initialised on first use (needs the OUSB native library). */
	public synchronized MacUSBDriver getDriverInterface() {
		if (driver == null) {
			MacUSBDriver usb = new MacUSBDriver();
			usb.storeOnsetSystem(this);
			usb.init(getIntegerLogLevel());
			driver = usb;
		}
		return driver;
	}

	/**
	 * Lists the attached devices of the given kind (1 USB, 3 USB and serial; the serial ones are
	 * added by addSerialDeviceToCollection) and returns the USB ones found; null when there are
	 * none (or the USB driver library is missing), which the device list takes as no devices.
	 */
	public ODevice[] listDevices(int deviceType) {
		devices.clear();
		if (deviceType == 1 || deviceType == 3) {
			try {
				MacUSBDriver usb = getDriverInterface();
				for (short i = 0; i < usb.getDeviceCount(); i++) {
					ODevice device = new ODevice(usb.getSerialNumber(i), ODevice.COMM_CLASS_USB);
					device.setPID(usb.getPID(i));
					device.setDescription(usb.getDescription(i));
					device.setVendorName(usb.getVendorName(i));
					device.setModelNumber(usb.getModelNumber(i));
					device.setVersionNumber(usb.getVersionNumber(i));
					device.setDeviceHandle(usb.getLocationID(i));
					devices.add(device);
				}
			} catch (LinkageError e) {
				writeLoggingMessage(Level.WARNING, "No USB driver: " + e);
			}
		}
		if (devices.isEmpty())
			return null;
		return (ODevice[]) devices.toArray(new ODevice[devices.size()]);
	}

	/**
	 * Lists the USB devices again (getDeviceCount and getDevice then give them, as the command
	 * consoles expect) and returns how many the driver sees (0 without the driver library).
	 */
	public int getUSBDeviceCount() {
		ODevice[] found = listDevices(1);
		return found == null ? 0 : found.length;
	}

	/** Number of devices in the last listing. */
	public int getDeviceCount() {
		return devices.size();
	}

	/** Device of the last listing, counted from 1; null when out of range. */
	public ODevice getDevice(short index) {
		if (index < 1 || index > devices.size())
			return null;
		return (ODevice) devices.get(index - 1);
	}

	/** Names of the serial ports of this machine. */
	public ArrayList getAllCommPorts() {
		ArrayList ports = new ArrayList();
		com.fazecast.jSerialComm.SerialPort[] found = com.fazecast.jSerialComm.SerialPort.getCommPorts();
		for (int i = 0; i < found.length; i++)
			ports.add(found[i].getSystemPortName());
		return ports;
	}

	/** Probes a logger on a serial port and adds it to the device list. */
	public ODevice addSerialDeviceToCollection(String portName, OMessenger messenger) throws OException {
		OResponseData reply = new OResponseData(4096);
		OConnectOSER connect = (getPlatform() == PLATFORM_WINDOWS) ? (OConnectOSER) new OConnectPCOSER(reply, this, portName)
				: new OConnectMacOSER(reply, this, portName);
		if (!connect.open(portName, connect.DEFAULT_DATA_RATE))
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_OPEN_PORT,
					OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_OPEN_PORT));
		ODevice device = OLoggerOSER.probeDevice(connect, reply, new OLoggerOSER.OSERDevice(portName, null, 0), messenger);
		if (device != null)
			devices.add(device);
		return device;
	}

	/** Probes a logger at a network address and adds it to the device list. */
	public ODevice addTCPDeviceToCollection(String host, int port, OMessenger messenger) throws OException {
		OResponseData reply = new OResponseData(4096);
		OConnectOSERTCP connect = new OConnectOSERTCP(reply, this, host, port);
		if (!connect.open(host, port))
			throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.COULD_NOT_OPEN_SOCKET,
					OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_OPEN_SOCKET));
		ODevice device = OLoggerOSER.probeDevice(connect, reply, new OLoggerOSER.OSERDevice(null, host, port), messenger);
		if (device != null)
			devices.add(device);
		return device;
	}

	/** The connection opened last (serial, network, modem). */
	public void setObjConnect(OConnect connection) {
		currentConnection = connection;
	}

	/**
	 * Called by the USB driver when a device is plugged (1) or unplugged (0): the main window is
	 * told the new device count.
	 */
	public int notifyUIOfDeviceChange(int location, int plugged) {
		writeLoggingMessage("USB device " + Integer.toHexString(location) + (plugged == 0 ? " removed" : " attached"));
		final MilebexFrame frame = milebexFrame;
		if (frame != null) {
			int usbCount = 0;
			try {
				usbCount = getDriverInterface().getDeviceCount();
			} catch (LinkageError e) {
				writeLoggingMessage(Level.WARNING, "No USB driver: " + e);
			}
			final int count = usbCount;
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.updateDeviceCount(count);
				}
			});
		}
		return 0;
	}

	/**
	 * Reads a USB logger's whole memory without parsing it, on a worker thread like
	 * readoutLogger; the messenger gets the percent, error code and completion, the memory goes
	 * to getForceReadoutBuffer.
	 */
	public boolean forceOffloadUSBBLogger(final OMessenger messenger, ODevice device) {
		OLogger logger = createLoggerInstance(device, null);
		if (!(logger instanceof OLoggerUSB) || logger.getMemorySize() <= 0) {
			messenger.setErrorCode(OMessageLibrary.COULD_NOT_IDENTIFY_LOGGER);
			messenger.setTaskComplete();
			return false;
		}
		final OLoggerUSB usbLogger = (OLoggerUSB) logger;
		new Thread("Force offload") {
			public void run() {
				byte[] memory = new byte[usbLogger.getMemorySize()];
				try {
					usbLogger.readMemory(memory, memory.length, messenger);
					forceReadoutBuffer = memory;
				} catch (OException e) {
					messenger.setErrorCode(e.getStatus());
				}
				usbLogger.closeLoggerConnection();
				messenger.setPercentComplete(100);
				messenger.setTaskComplete();
			}
		}.start();
		return true;
	}

	/** The memory read by forceOffloadUSBBLogger. */
	public byte[] getForceReadoutBuffer() {
		return forceReadoutBuffer;
	}
}
