package RalreVan;

/**
 * OLoggerUF340 is the USB accelerometer logger (products 340 and 341): its accelerometer is
 * calibrated with the ACCALIB steps and the values are kept in its EEPROM, which the tools read
 * (Milebex.XLCalDialog, the EEPROM view); its memory can be offloaded raw. 64 KiB of memory in
 * 64-byte blocks.
 */
public class OLoggerUF340 extends OLoggerUSB {

	private static final int LOGGER_MEMORY_SIZE = 65536;
	private static final int LOGGER_BLOCK_SIZE = 64;

	public OLoggerUF340(OnsetSystem onsetSystem, ODevice device) {
		super(onsetSystem, device);
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		getConnection(onsetSystem, device);
		setMemorySize(LOGGER_MEMORY_SIZE);
		setNativeMemorySize(LOGGER_MEMORY_SIZE);
		m_iLastBlock = LOGGER_MEMORY_SIZE / LOGGER_BLOCK_SIZE;
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE);
		// 340 and 341 differ only in their accelerometer's range
		setProductID((short) device.getPID());
		setProductName(device.getDescription());
		setSerialNumber(device.getSerialNumber());
	}

	public boolean hasEEPROM() {
		return true;
	}
}
