package RalreVan;

/**
 * ODevice describes one attached (or file-borne) logger as the device layer found it: the
 * connection class (2 = USB, 0 = serial), the driver's handle (USB location ID), product ID,
 * serial number, description, vendor, model and firmware version, and whether the connection is
 * open.
 */
public class ODevice {

	/** Connection classes. */
	public static final int COMM_CLASS_SERIAL = 0;
	public static final int COMM_CLASS_USB = 2;

	/** Product ID of the shuttle. */
	public static final int SHUTTLE_PID = 516;

	/** Product IDs the program has a logger class for (see OnsetSystem.createLoggerInstance). */
	private static final int[] SUPPORTED_PIDS = { 22, 259, 262, 264, 266, 271, 275, 280, 285, 286, 287,
			291, 293, 309, 310, 340, 341, 516, 769 };

	private String serialNumber = "";
	private int commClass;
	private int pid;
	private String description = "";
	private String vendorName = "";
	private String vendorNumber = "";
	private String modelNumber = "";
	private int versionNumber;
	private int deviceHandle;
	private boolean open;
	private boolean badBattery;

	public ODevice() {
	}

	public ODevice(String serialNumber, int commClass) {
		this.serialNumber = serialNumber;
		this.commClass = commClass;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getCommClass() {
		return commClass;
	}

	public void setCommClass(int commClass) {
		this.commClass = commClass;
	}

	public int getPID() {
		return pid;
	}

	public void setPID(int pid) {
		this.pid = pid;
	}

	/** The product ID in hexadecimal, e.g. "125" for 293. */
	public String getPIDHexString() {
		return Integer.toHexString(pid);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public void setVendorNumber(String vendorNumber) {
		this.vendorNumber = vendorNumber;
	}

	/** Model number; for a file, the product ID as read from its header. */
	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	/** Firmware version. */
	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	/** The handle the USB driver knows the device by (its location ID). */
	public int getDeviceHandle() {
		return deviceHandle;
	}

	public void setDeviceHandle(int deviceHandle) {
		this.deviceHandle = deviceHandle;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isSupported() {
		for (int i = 0; i < SUPPORTED_PIDS.length; i++)
			if (SUPPORTED_PIDS[i] == pid)
				return true;
		return false;
	}

	public boolean isShuttle() {
		return pid == SHUTTLE_PID;
	}

	/** Only supported USB loggers other than the shuttle answer the blink command. */
	public boolean isBlinkable() {
		return commClass == COMM_CLASS_USB && isSupported() && !isShuttle();
	}

	/** True when the device listing reported a battery too low to talk to. */
	public boolean isBadBattery() {
		return badBattery;
	}

	public void setBadBattery(boolean badBattery) {
		this.badBattery = badBattery;
	}

	/**
	 * Sends the blink command (BLINK, 01 02) to the device over a USB connection of its own, which
	 * is closed again; false when the device does not answer.
	 */
	public boolean blinkLogger(OnsetSystem onsetSystem) {
		if (commClass != COMM_CLASS_USB)
			return false;
		OConnectUSB connection = (OnsetSystem.getPlatform() == OnsetSystem.PLATFORM_WINDOWS)
				? (OConnectUSB) new OConnectPCUSB(onsetSystem, this) : new OConnectMacUSB(onsetSystem, this);
		boolean blinked = connection.transmitCommand(OLoggerUSB.command(OLoggerUSB.BLINK), new byte[64], (short) 300, 3);
		connection.close();
		return blinked;
	}
}
