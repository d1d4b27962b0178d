package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Definition of HOBO U23-003 Data Logger.
 */
public class OLoggerUF287 extends OLoggerUSB {

	/** Device Identification Constants. */
	protected final short LOGGER_DEVICE_ID = 287;
	/** HOBO U23-003 (Temp/Temp) Product Name constant. */
	protected final String LOGGER_PRODUCT_NAME = "HOBO U23-003 Temp/Temp";
	/** HOBO U23-003 (Temp/Temp) Version Number constant. */
	protected final short LOGGER_VERSION_NUMBER = 1;

	/** Default DTF constants. */
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION = 1;

	/** Default Start battery voltage constant. */
	protected final float LOGGER_START_BATTERY = (float)3.02;

	/** Size of a block on the logger in bytes. */
	protected final int LOGGER_BLOCK_SIZE = 64;
	/** 64 KB of memory size. */
	protected final int LOGGER_MEMORY_SIZE = LOGGER_BLOCK_SIZE * 1024;

	/** Size of the CFR signature stored in memory. */
	protected final int CFR_SIGNATURE_SIZE = LOGGER_BLOCK_SIZE * 4;

	/**
	 * Both temperature channels use this width. The battery channel is built with 8 bits in
	 * setUpChannels.
	 */
	protected final int BITS_PER_SAMPLE_DFLT = 12;

	/** Field data offset values and channel count constant. */
	protected final int UF287_TEMP1_OFFSET = 0;
	protected final int UF287_TEMP2_OFFSET = 1;
	protected final int UF287_BATT_OFFSET = 2;
	/**
	 * This count bounds the channel-tag walk in setUpChannels and is its return value. Mask bit i
	 * is 1 << i, so the battery is 0x04.
	 */
	protected final int UF287_CHAN_COUNT = 3;

	/** Bit Offset value constants. */
	protected final int UF287_TEMP1_BIT_OFFSET = 0;
	/**
	 * One sample is packed as temperature 1 in bits 0–11, temperature 2 in bits 12–23 and the
	 * 8-bit battery from bit 24, which is 32 bits in all.
	 */
	protected final int UF287_TEMP2_BIT_OFFSET = 12;
	protected final int UF287_BATT_BIT_OFFSET = 24;

	/**
	 * Used with INTERVAL_SIZE in getPotentialHeaderSize: 8 entries of 23 bytes make 184 bytes.
	 */
	protected final int MAXIMUM_INTERVAL_COUNT = 8;

	protected final int INTERVAL_SIZE = 23;

	/**
	 * This constructor is used to create the object when no serialization is
	 * going to take place.  If this call used, the initobject method will need
	 * to be called to finish the object construction.
	 */
	public OLoggerUF287() {
		// This path does not run initObject, so the battery type is set here as well as in the
		// other constructor.
		setBatteryType((byte) 2);
	}

	/**
	 * This constructor is used to create the object in the system.
	 * @param system The OnsetSystem this logger will be used in.
	 * @param dev The device representing this logger.
	 */
	public OLoggerUF287(OnsetSystem system, ODevice dev) {
		super(system, dev);
		initObject(system, dev);

		setBatteryType((byte) 2);
	}

	/**
	 * Initializes variables for this class.
	 * @param system The OnsetSystem this logger will be used in.
	 * @param dev The device representing this logger.
	 */
	public void initObject(OnsetSystem system, ODevice dev) {

		//Base class initobject call
		super.initObject(system, dev);

		//Set the device reference for this subclass.
		m_ODeviceRef = dev;

		//Get the connection for this device.
		getConnection(system, dev);

		//Initalize member variables for the sub-class specific types
		setMemorySize(LOGGER_MEMORY_SIZE);

		// 64 * 1024 = 65536 bytes, so m_iLastBlock below becomes 65536 / 64 = 1024.
		setNativeMemorySize(LOGGER_MEMORY_SIZE);

		//the last block corresponds to the last addressable block on the unit
		m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;

		//Initialize Channels!
		m_objChannelCollection = new ArrayList<>(4);

		//Create the proper number of slots!
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + 256);

		/*******  Set the defaults here ******/

		//Set Product Identifier and Version
		setProductID(LOGGER_DEVICE_ID);
		setVersionNumber(LOGGER_VERSION_NUMBER);

		//Set Manufacturer and Product Name
		setManufacturer(m_ODeviceRef.getVendorName());
		setProductName(m_ODeviceRef.getDescription());

		setDeploymentCount(0);
		setReadDelay(0x64);

		//Get the creation date to now.
		setCreationDate(Calendar.getInstance());

		//Sync Time zone variables
		TimeZone dftTZ = TimeZone.getDefault();

		//convert the TZ offset into seconds
		setStartTZOffset(dftTZ.getRawOffset() / 1000);
		// The raw offset excludes daylight saving, so DST at the creation instant is stored
		// separately. For example, a raw offset of -18,000,000 ms is stored as -18000 seconds.
		setTZisDST(dftTZ.inDaylightTime(getCreationDate().getTime()));
		setStartTZString( new String(dftTZ.getDisplayName()));

		setDTFBehavior( LOGGER_DTF_BEHAVIOR);
		setDTFVersion(LOGGER_DTF_VERSION);

		setStartBattery(LOGGER_START_BATTERY);

		// Index 2 must stay the battery channel that setUpChannels adds last.
		setBatteryChannel(UF287_BATT_OFFSET);

		getEventEntry((byte)0).setDescription("Coupler Detached");
		getEventEntry((byte)1).setDescription("Coupler Attached");
	}

	/**
	 * Setups up this loggers channel(s) information.
	 * @return Int The number of channels setup.
	 * @throws OException If an error occurred when installing channel information.
	 */
	public int setUpChannels() throws OException {
		int iChannelMask = 0;
		int iChannelStartBit = 0;

		OChannelTag tagChan = null;

		// A running logger whose header was not recovered is asked for its live mask, and any
		// failure is rethrown as OException(2, 2014) with the original message. In every other
		// case the mask is rebuilt from the stored channel tags.
		if (this.isRunning() && !wasHeaderRecovered()) {
			try {
				iChannelMask = this.executeGETCHANCommand();
			} catch (Exception e) {
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage());
			}
		}
		else { //Otherwise build the channel mask from the channel tags
			int bitPosition = 0x01;

			for (int i = 0; i < UF287_CHAN_COUNT; i++) {
				tagChan = new OChannelTag();

				//Search for all the tags that match the channel format tag.
				if (tagChan.getGroupData(m_objTagDataList.tags, i)) {
					// A channel whose tag group is missing counts as disabled. For example, tags 0
					// and 2 enabled give a mask of 0x05.
					if (tagChan.isEnabled()) {
						iChannelMask |= bitPosition;
					}
				}

				bitPosition = bitPosition << 1;
			}
		}

		//Remove all channels from the collection to start with.
		if (m_objChannelCollection.size() > 0)
			m_objChannelCollection.clear();

		//Setup the channels
		OChannel chan = new OChannel(BITS_PER_SAMPLE_DFLT, iChannelStartBit, UF287_TEMP1_OFFSET,
				1, (iChannelMask & 0x01) > 0, this);

		// The descriptions are copied from the measurement object, so it must be set before them.
		chan.setObjMeasurement(new OMTemp_Thermistor());
		chan.setLongDescription(chan.getMeasurementObj().getLongProp());
		chan.setShortDescription(chan.getMeasurementObj().getProp());
		chan.setBitOffsetInChanData(UF287_TEMP1_BIT_OFFSET);
		chan.setRawBitOffset(UF287_TEMP1_BIT_OFFSET);
		m_objChannelCollection.add(chan);

		chan = new OChannel(BITS_PER_SAMPLE_DFLT, iChannelStartBit, UF287_TEMP2_OFFSET,
				1, (iChannelMask & 0x02) > 0, this);

		chan.setObjMeasurement(new OMTemp_Thermistor());
		chan.setLongDescription(chan.getMeasurementObj().getLongProp());
		chan.setShortDescription(chan.getMeasurementObj().getProp());
		chan.setBitOffsetInChanData(UF287_TEMP2_BIT_OFFSET);
		chan.setRawBitOffset(UF287_TEMP2_BIT_OFFSET);
		m_objChannelCollection.add(chan);

		//Battery channel
		chan = new OChannel(8, iChannelStartBit, UF287_BATT_OFFSET,
				5, (iChannelMask & 0x04) > 0, this);
		chan.setObjMeasurement(new OMVoltage_TadiranBattery());
		chan.setLongDescription(chan.getMeasurementObj().getLongProp());
		chan.setShortDescription(chan.getMeasurementObj().getProp());
		chan.setBattery(true);
		chan.setBitOffsetInChanData(UF287_BATT_BIT_OFFSET);
		chan.setRawBitOffset(UF287_BATT_BIT_OFFSET);

		m_objChannelCollection.add(chan);

		// Returns the fixed count whether or not each channel is enabled.
		return UF287_CHAN_COUNT;
	}

	/**
	 * This function will create the installed devices portion of the packet for CROSSFLOW
	 * for this logger.
	 * @param dataOut The stream to write the data into.  Should already be constructed.
	 * @return True if the write was successful, false otherwise
	 */
	public boolean constructSensorData(DataOutputStream dataOut) {
		// Each entry is a 2-byte tag, a 1-byte count, then that many value bytes. The three
		// channel blocks differ only in the value after 34827: 1 for each temperature and 0 for
		// the battery. On any exception the method returns false, and bytes already written stay
		// in the stream.
		try {
			//First channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);
			dataOut.writeByte(1);

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(1);

			dataOut.writeShort(34833);
			dataOut.writeByte(0);

			//Second channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);
			dataOut.writeByte(1);

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(1);

			dataOut.writeShort(34833);
			dataOut.writeByte(0);

			//Third channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(1);

			dataOut.writeShort(34833);
			dataOut.writeByte(0);

			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * This function will retrieve the installed external sensors for devices with
	 * the ability to connect external sensors.  Since this logger doesn't support any, we will
	 * just return an array with a single empty entry.
	 * @return String[] The array with the installed long descriptions.
	 */
	public String[] getExternalSensors() {
		// The single element is null, not an empty string.
		String[] oList = new String[1];
		return oList;
	}

	/**
	 * Gets the wrap count for the logger.
	 * @return short The value of the wrap counter.
	 */
	public short getWrapCount() {
		return 0x00;
	}

	/**
	 * Returns whether or not triggered start is a feature of this logger
	 * @return True if it is supported, false if not.
	 */
	public boolean supportsTriggeredStart() {
		return false;
	}

	/**
	 * Tells the system whether or not this logger has a button to push to
	 * start the logger.
	 * @return True if a button is present, false if not.
	 */
	public boolean hasButton() {
		return false;
	}

	/**
	 * Tells the system whether or not this logger has a coupler.
	 * @return True if a coupler is present, false if not.
	 */
	public boolean hasCoupler() {
		return true;
	}

	/**
	 * Tells the system whether or not this data logger as a LED.
	 * @return True if an LED is present, false otherwise.
	 */
	public boolean hasLED() {
		return false;
	}

	/**
	 * Tells the system whether or not this data logger as a state of batter feature.
	 * @return True if an state of batter is present, false otherwise.
	 */
	public boolean hasStateBattery() {
		return true;
	}

	/**
	 * Real time reading is not supported by this device.
	 *
	 * @return False, since the reading could not be taken.
	 * @param mon The monitor object that should be used for feedback  when dealing
	 * with the logger communication in an on line function.  Offline should be passed
	 * a dummy object to cause the device to not send any events.
	 * @param iChannel The channel to be read.
	 */
	public boolean realtimeRead(OMessenger mon, int iChannel) {
		//Flag the monitor that the function has completed.
		mon.setTaskComplete();

		//Reset the device percent
		mon.setPercentComplete(0);

		//Set an error to this message to let the program know that an error has occurred
		//and this operation didn't work as desired.
		mon.setErrorCode(3002);

		// This always fails. The monitor is marked complete with percent 0 and error 3002, so mon
		// must not be null.
		return false;
	}

	/**
	 * This function allows the user to specify whether or not the loggers
	 * use a blinking LED or periodic outputs for when logging a logger.
	 * @return True if the logger can be config, false otherwise.
	 */
	public static boolean isBlinkable() {
		return false;
	}

	/**
	 * Tells whether downloading the data as ASCII is supported.
	 * @return True if asciird can be utilized, false otherwise.
	 */
	public boolean isASCIIRDSupported() {
		return true;
	}

	/**
	 * Returns the size of the logger header for the specific logger type. Note:
	 * This will not tell you what the implemented header size is, just what the
	 * SUGGESTED user design would make it.
	 * @return Int the size of the logger header in bytes.
	 */
	public int getPotentialHeaderSize() {
		//So starting from 0
		int iOffset = 0;

		try {
			iOffset = super.getPotentialHeaderSize();
		}
		//If the base size is not available, continue from 0
		catch (Exception e) {
		}

		//Header size adjusted for the interval entries
		iOffset = (iOffset - 7) + (MAXIMUM_INTERVAL_COUNT * INTERVAL_SIZE);

		// For example, a base size of 100 gives 100 - 7 + 8 * 23 = 277 bytes. If the base call
		// throws, the result is 177.
		return iOffset;
	}

	/**
	 * Returns the max interval count on the logger
	 * @return int - the max interval count
	 */
	public int getMaxIntervals() {
		return MAXIMUM_INTERVAL_COUNT;
	}
}
