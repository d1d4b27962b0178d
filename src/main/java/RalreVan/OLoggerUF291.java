package RalreVan;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Definition of the HOBO Pd-001 (UA-001-64) Temp Data Logger.
 */
public class OLoggerUF291 extends OLoggerUSB {

	/** Device Identification Constants. */
	protected final short LOGGER_DEVICE_ID = 291;
	/** Product Name constant. */
	protected final String LOGGER_PRODUCT_NAME = "HOBO Pd-001 (UA-001-64) Temp";
	/** Code Name constant. */
	protected final String LOGGER_CODE_NAME = "Trip";
	/** Version Number constant. */
	protected final short LOGGER_VERSION_NUMBER = 1;

	/** Default DTF constants. */
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION = 1;

	/** Default Start battery voltage constant. */
	protected final float LOGGER_START_BATTERY = (float)3.02;

	/** Default Lockout Values stored in each channel */
	protected final short DEFAULT_LOCKOUT_LOW = (short)1;
	/**
	 * Written as the lockout whenever an alarm is disabled, and always by constructSensorData.
	 */
	protected final short DEFAULT_LOCKOUT_HIGH = (short)1;

	/** Size of a block on the logger in bytes. */
	protected final int LOGGER_BLOCK_SIZE = 64;
	/** Default Memory Size. */
	protected final int LOGGER_MEMORY_SIZE = (LOGGER_BLOCK_SIZE) * 1024; // 64KB

	/** Size of the CFR signature stored in memory. */
	protected final int CFR_SIGNATURE_SIZE = LOGGER_BLOCK_SIZE * 4;

	/** Bits per channel -- Temp. */
	protected final int UF291_TEMP_CHAN_BITS = 10;
	/** Total Bits per channel -- Battery. */
	protected final int UF291_BATT_CHAN_BITS = 8;
	/** Default Bits per Sample. */
	protected final int BITS_PER_SAMPLE_DFLT = UF291_TEMP_CHAN_BITS;

	/** Field data offset values and channel count constant. */
	protected final int UF291_TEMP_OFFSET = 0;              // First Channel
	protected final int UF291_BATT_OFFSET = UF291_TEMP_OFFSET + 1; 		// Last Channel
	/**
	 * This count bounds the channel-tag walk and is returned by setUpChannels. Mask bit i is 1 <<
	 * i, so temperature is 0x01 and battery is 0x02.
	 */
	protected final int UF291_CHAN_COUNT = UF291_BATT_OFFSET + 1;			// 2 Channels total

	/** Bit Offset value constants. */
	protected final int UF291_TEMP_BIT_OFFSET = 0;
	/**
	 * One sample is temperature in bits 0–9 and battery in bits 10–17, which is 18 bits in all.
	 */
	protected final int UF291_BATT_BIT_OFFSET = UF291_TEMP_BIT_OFFSET + UF291_TEMP_CHAN_BITS; //10
	/** Number of temperature alarms (and alarm mode value) */
	public final int ALARM_CHANNEL_COUNT = 1;

	/**
	 * This constructor is used to create the object when no serialization is
	 * going to take place.  If this call used, the initobject method will need
	 * to be called to finish the object construction.
	 */
	public OLoggerUF291() {
	}

	/**
	 * This constructor is used to create the object in the system.
	 * @param system The OnsetSystem this logger will be used in.
	 * @param dev The device representing this logger.
	 */
	public OLoggerUF291(OnsetSystem system, ODevice dev) {
		super(system, dev);

		initObject(system, dev);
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

		setNativeMemorySize(LOGGER_MEMORY_SIZE);

		//the last block corresponds to the last addressable block on the unit
		m_iLastBlock = super.getMemorySize() / LOGGER_BLOCK_SIZE;

		//Initialize Channels!  One for temp, one for battery.
		m_objChannelCollection = new ArrayList<>(2);

		//Create the proper number of slots!
		m_objResponseData = new OResponseData(LOGGER_MEMORY_SIZE + 256);

		/*******  Set the defaults here ******/

		//Set Product Identifier and Version

		setProductID(LOGGER_DEVICE_ID);

		// Unlike the product name, the version comes from the device rather than from
		// LOGGER_VERSION_NUMBER.
		setVersionNumber((short)m_ODeviceRef.getVersionNumber());

		//Set Manufacturer and Product Name
		setManufacturer(new String("Sample Devices Inc."));
		setProductName(new String(LOGGER_PRODUCT_NAME));

		setDeploymentCount(0);
		setReadDelay(0x64);

		//Get the creation date to now for the default.
		setCreationDate(Calendar.getInstance());

		//Sync Time zone variables
		TimeZone dftTZ = TimeZone.getDefault();

		//convert the TZ offset into seconds
		setStartTZOffset(dftTZ.getRawOffset() / 1000);
		setTZisDST(dftTZ.inDaylightTime(getCreationDate().getTime()));
		setStartTZString( new String(dftTZ.getDisplayName()));

		setDTFBehavior( LOGGER_DTF_BEHAVIOR);

		setDTFVersion(LOGGER_DTF_VERSION);

		setStartBattery(LOGGER_START_BATTERY);

		setBatteryChannel(UF291_BATT_OFFSET);

		//Default the alarm
		setTempAlarmSupported(true);

		// setUpChannels, writeChannelConfiguration and deviceSpecificSetup all read this table
		// through getTempAlarmValues.
		createTemperatureArray();

		getEventEntry((byte)0).setDescription("Coupler Detached");
		getEventEntry((byte)1).setDescription("Coupler Attached");
	}

	/**
	 * Returns the alarm channel count for this device.
	 * @return int count of alarm channels
	 */
	public int getAlarmChannelCount() {
		return ALARM_CHANNEL_COUNT;
	}

	/**
	 * Setups up this loggers channel(s) information.
	 * @return Int The number of channels setup.
	 * @throws OException If an error occurred when installing channel information.
	 */
	public int setUpChannels() throws OException {

		int iChannelMask = 0, iChannelStartBit = 0;

		OChannelTag tagChan = null;

		if (this.isRunning() && !wasHeaderRecovered())  {
			try {
				iChannelMask = this.executeGETCHANCommand();
			} catch (Exception e) {
				throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, e.getMessage());
			}
		}
		else {
			//Otherwise build the channel mask from the channel tags
			int bitPosition = 0x01;

			for (int i = 0; i < UF291_CHAN_COUNT; i++) {

				tagChan = new OChannelTag();
				//Search for all the tags that match the channel format tag.
				if (tagChan.getGroupData(m_objTagDataList.tags, i) ) {
					if (tagChan.isEnabled()) {  // Enabled- Set bit in mask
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
		OChannel chan = new OChannel(UF291_TEMP_CHAN_BITS, iChannelStartBit, UF291_TEMP_OFFSET,
				1, (iChannelMask & 0x01) > 0, this);
		//Set this channels measurement object here
		chan.setObjMeasurement(new OMTemp_Thermistor(1024.0, -1));
		chan.getObjMeasurement().setMinWorkingRaw(909);
		chan.getObjMeasurement().setMaxWorkingRaw(169);
		chan.setLongDescription(chan.getMeasurementObj().getLongProp());
		chan.setShortDescription(chan.getMeasurementObj().getProp());
		chan.setBitOffsetInChanData(UF291_TEMP_BIT_OFFSET);
		chan.setRawBitOffset(UF291_TEMP_BIT_OFFSET);
		chan.setAlarmValues(getTempAlarmValues());
		// Both the channel and launch alarm channel 0 are marked inverted, so their raw alarm
		// values share one orientation.
		chan.setRawTableInverted(true);
		getLaunchParameters().getAlarmChannel(0).setRawTableInverted(true);
		chan.setAlarmSupported(true);
		chan.setHighAlarmEnabled(getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled());
		chan.setLowAlarmEnabled(getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled());
		chan.setAlarmMode(getLaunchParameters().getAlarmChannel(0).getAlarmMode());
		chan.setNumSamplesHighAlarm(getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
		chan.setNumSamplesLowAlarm(getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
		chan.setAlarmMax(getLaunchParameters().getAlarmChannel(0).getAlarmMax());
		chan.setAlarmMin(getLaunchParameters().getAlarmChannel(0).getAlarmMin());

		// Raw thresholds and their converted temperatures are copied only for enabled alarms.
		// Disabled alarms are left unset here.
		if (getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled() ) {
			chan.setAlarmLowRaw(getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw() );
			chan.setAlarmLow(OChannel.
					convertRawToTemp(chan.getAlarmValues(), getLaunchParameters().getAlarmChannel(0).getAlarmLowRaw() ) );
		}

		if (getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled() ) {
			chan.setAlarmHighRaw(getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw() );
			chan.setAlarmHigh(OChannel.
					convertRawToTemp(chan.getAlarmValues(), getLaunchParameters().getAlarmChannel(0).getAlarmHighRaw() ) );
		}

		m_objChannelCollection.add(chan);

		// Battery Channel
		chan = new OChannel(UF291_BATT_CHAN_BITS, iChannelStartBit, UF291_BATT_OFFSET,
				5, (iChannelMask & 0x02) > 0, this);
		chan.setObjMeasurement(new OMVoltage_StdBattery());
		chan.setLongDescription(chan.getMeasurementObj().getLongProp());
		chan.setShortDescription(chan.getMeasurementObj().getProp());
		chan.setBattery(true);
		chan.setBitOffsetInChanData(UF291_BATT_BIT_OFFSET);
		chan.setRawBitOffset(UF291_BATT_BIT_OFFSET);

		m_objChannelCollection.add(chan);

		// Returns the fixed count whether or not each channel is enabled.
		return UF291_CHAN_COUNT;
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

		//Header size plus the temp alarm Values
		iOffset += 24;
		// For example, a base size of 100 gives 124. If the base call throws, the result is 24.
		return iOffset;

	}

	/**
	 * This function will write the channel and alarm configuration information
	 * to the stream.
	 * @param dataOut The stream to write the data into.
	 * @return byte[] The channel mask followed by the channel data block, or null if the write failed.
	 */
	public byte[] writeChannelConfiguration(DataOutputStream dataOut) {

		short iChannels = 0;
		// 1 * 3 + 4 = 7 bytes, which with the 2 mask bytes matches the 9-byte result built below.
		byte[] bChanData = new byte[(ALARM_CHANNEL_COUNT * 3) + 4];

		try {

			//Temperature channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);

			// The enabled byte written here and mask bit 0x01 both follow launch channel 0.
			if (((OChannel) getLaunchParameters().getChannels().get(UF291_TEMP_OFFSET)).isEnabled()) {
				//enabled = true
				dataOut.writeByte(1);
				iChannels |= 0x01;
			}
			else { //disabled
				dataOut.writeByte(0);
			}

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

			//High alarm
			if (getLaunchParameters().getAlarmChannel(0).isHighAlarmEnabled() ) {
				dataOut.writeShort(34854);
				dataOut.writeByte(2);

				//Write value as a reverse index value
				short shAlarmEntry = (short)OChannel.
						convertSensorValueToRaw(getTempAlarmValues(), getLaunchParameters().getAlarmChannel(0).getAlarmHigh());
				// For example, with the 1023-entry table, index 0 gives |0 - 1023| - 1 = 1022 and
				// index 1022 gives 0. The mapping is its own inverse, so deviceSpecificSetup reads
				// it back with the same expression.
				shAlarmEntry = (short)(Math.abs(shAlarmEntry - getTempAlarmValues().length) - 1);

				dataOut.writeShort(shAlarmEntry);

				//Lockout for high alarm
				dataOut.writeShort(34851);
				dataOut.writeByte(2);
				dataOut.writeShort(getLaunchParameters().getAlarmChannel(0).getLockoutHighAlarm());
			}
			else {
				//Disabled High alarm - for temperature this means 0xffff
				dataOut.writeShort(34854);
				dataOut.writeByte(2);
				// -1 is written as 0xFFFF, which deviceSpecificSetup reads back as a disabled
				// alarm.
				dataOut.writeShort(-1);

				//Set Lockout to 1
				dataOut.writeShort(34851);
				dataOut.writeByte(2);
				dataOut.writeShort(DEFAULT_LOCKOUT_HIGH);
			}

			//Low alarm
			if (getLaunchParameters().getAlarmChannel(0).isLowAlarmEnabled() ) {
				dataOut.writeShort(34853);
				dataOut.writeByte(2);

				//Write value as a reverse index value
				short shAlarmEntry = (short)OChannel
						.convertSensorValueToRaw(getTempAlarmValues(), getLaunchParameters().getAlarmChannel(0).getAlarmLow());
				shAlarmEntry = (short)(Math.abs(shAlarmEntry - getTempAlarmValues().length) - 1);
				dataOut.writeShort(shAlarmEntry);

				//Lockout low alarm
				dataOut.writeShort(34852);
				dataOut.writeByte(2);
				dataOut.writeShort(getLaunchParameters().getAlarmChannel(0).getLockoutLowAlarm());
			}
			else {
				//Disabled low alarm - for temperature this means 0xffff
				dataOut.writeShort(34853);
				dataOut.writeByte(2);
				dataOut.writeShort(-1);

				// Set Lockout to 1
				dataOut.writeShort(34852);
				dataOut.writeByte(2);
				dataOut.writeShort(DEFAULT_LOCKOUT_LOW);
			}

			// Alarm Mode
			dataOut.writeShort(34855);
			dataOut.writeByte(1);
			// The mode byte is written on every call, whether or not either alarm is enabled.
			dataOut.writeByte(getLaunchParameters().getAlarmChannel(0).getAlarmMode());

			dataOut.writeShort(34833);
			dataOut.writeByte(0);

			//Battery channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);

			// The enabled byte and mask bit 0x02 both follow launch channel 1.
			if (((OChannel) getLaunchParameters().getChannels().get(UF291_BATT_OFFSET)).isEnabled()) {
				//enabled = true
				dataOut.writeByte(1);
				iChannels |= 0x02;
			}
			else { //disabled
				dataOut.writeByte(0);
			}

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

			dataOut.writeShort(34833);
			dataOut.writeByte(0);
		}
		catch (Exception e) {
			// Any write failure returns null, and bytes already written stay in the stream.
			return null;
		}

		//Build the returned block: channel mask followed by the channel data
		byte[] bRet = new byte[9];

		// iChannels only ever gets bits 0x01 and 0x02, so the top byte is always 0 and the bottom
		// byte is 0 to 3.
		bRet[0] = (byte)(0xff & (iChannels >> 8));	//Top byte of iChannels
		bRet[1] = (byte)(0xff & iChannels); 	//Bottom byte of iChannels

		int iByteCounter = 2;

		for (int i = 0; i < bChanData.length; i++) {
			bRet[iByteCounter++] = bChanData[i];
		}

		return bRet;
	}

	/**
	 * This function will create the installed devices portion of the packet for CROSSFLOW.
	 * @param dataOut The stream to write the data into.  Should already be constructed.
	 * @return True if the write was successful, false otherwise
	 */
	public boolean constructSensorData(DataOutputStream dataOut) {

		// Fixed defaults are written whatever the launch state: both alarms at 0xFFFF, both
		// lockouts 1, alarm mode 0, temperature enabled and battery disabled.
		try {

			//Temperature channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);
			dataOut.writeByte(1);

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

			//High alarm
			dataOut.writeShort(34854);
			dataOut.writeByte(2);
			dataOut.writeShort(-1);

			//low alarm
			dataOut.writeShort(34853);
			dataOut.writeByte(2);
			dataOut.writeShort(-1);

			//Lockout for high alarm
			dataOut.writeShort(34851);
			dataOut.writeByte(2);
			dataOut.writeShort(DEFAULT_LOCKOUT_HIGH);

			//Lockout low alarm
			dataOut.writeShort(34852);
			dataOut.writeByte(2);
			dataOut.writeShort(DEFAULT_LOCKOUT_LOW);

			//Alarm Mode
			dataOut.writeShort(34855);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

			dataOut.writeShort(34833);
			dataOut.writeByte(0);

			//Battery channel
			dataOut.writeShort(34838);
			dataOut.writeByte(0);

			dataOut.writeShort(34952);
			dataOut.writeByte(0);

			dataOut.writeShort(34827);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

			dataOut.writeShort(34828);
			dataOut.writeByte(1);
			dataOut.writeByte(0);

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
	 * the ability to connect external sensors.  Since this logger doesn't support
	 * any, we will just return an array with a single empty entry.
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
		//The value to return.
		return 0x00;
	}

	/**
	 * Returns whether or not triggered start is a feature of this logger
	 * @return True if it is supported, false if not.
	 */
	public boolean supportsTriggeredStart() {
		return true;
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
		return true;
	}

	/**
	 * Tells the system whether or not this data logger as a state of batter feature.
	 * @return True if an state of batter is present, false otherwise.
	 */
	public boolean hasStateBattery() {
		return false;
	}

	/**
	 * Tells the system whether or not this data logger can set an alarm threshold.
	 * @return True if an alarm threshold can be configed, false otherwise.
	 */
	public boolean hasAlarmChannels() {
		return true;
	}

	/**
	 * Tells whether downloading the data as ASCII is supported.
	 * @return True if asciird can be utilized, false otherwise.
	 */
	public boolean isASCIIRDSupported() {
		return true;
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
	 * Tells the system whether or not this data logger utilized mode of alarm.
	 * @return True if an mode of alarm is used, false otherwise
	 */
	public boolean isAlarmModeSupported() {
		return true;
	}

	/**
	 * Called during serialization to perform special device setup actions
	 * then we are recreating the object.
	 *
	 * @return True if the creation and configuration was successful.
	 * @param objChanCalData The channel mask serialized information.
	 */
	public boolean deviceSpecificSetup(byte[] objChanCalData) {

		OChannel alarmChannel = null;
		short sAlarmValue = 0;
		int tempAlarmAddress = 0;

		// Without launch parameters nothing is built; a log message is written and false is
		// returned.
		if (getLaunchParameters() != null) {
			alarmChannel = new OChannel();
			alarmChannel.setAlarmSupported(true);
			alarmChannel.setChannelNumber(0);
			alarmChannel.setChanIdentifier(UF291_TEMP_OFFSET + 1);

			// The channel is added before the tag lookup, so it stays in the list even when the
			// method returns false below.
			getLaunchParameters().getAlarmChannelList().add(alarmChannel);

			int channelStartAddress = 0;

			// Searches for tag 34838 from address 0. A result of -1 means it is absent.
			tempAlarmAddress = m_objTagDataList.findTag(34838, channelStartAddress, 0);
			//Nothing to do here in the case where the tag doesn't exist.
			if (tempAlarmAddress == -1) {
				return false;
			}

			OTagDataGroup tagTempAlarms = (OTagDataGroup) m_objTagDataList.getTag(tempAlarmAddress);

			//Now process the values for those that are available.
			if (tagTempAlarms != null) {

				//Get the lockout for the temp high
				OTagData tagTempData = tagTempAlarms.getTagInGroup(34851, 0);

				//Process the data
				if (tagTempData != null) {
					// Each value is applied only when its tag is present. Absent tags leave the
					// channel unchanged.
					alarmChannel.setLockoutHighAlarm(tagTempData.getTagShortValue());
				}

				//Get the lockout for the temp low
				tagTempData = tagTempAlarms.getTagInGroup(34852, 0);

				if (tagTempData != null) {
					alarmChannel.setLockoutLowAlarm(tagTempData.getTagShortValue());
				}

				//Get the data for the temp high
				tagTempData = tagTempAlarms.getTagInGroup(34854, 0);

				//Process the data
				if (tagTempData != null) {
					// A value of -1 (0xFFFF) marks a disabled alarm and is kept as-is. Any other
					// value goes through the same self-inverse mapping used in
					// writeChannelConfiguration.
					sAlarmValue = tagTempData.getTagShortValue();

					//Temperature starts from 0 so if something not ff, then adjust [ raw = maxNumberOfEntries - (Index + 1)]
					sAlarmValue = (sAlarmValue == -1) ? sAlarmValue : (short)(Math.abs(sAlarmValue - getTempAlarmValues().length) - 1);
					alarmChannel.setAlarmHighRaw(sAlarmValue);

					//Set enable flag
					if (alarmChannel.getAlarmHighRaw() != -1) {
						alarmChannel.setHighAlarmEnabled(true);
					}
					else {
						alarmChannel.setHighAlarmEnabled(false);
						alarmChannel.setAlarmHighRaw((short)(getTempAlarmValues().length - 1));
					}
					//Set the converted value
					alarmChannel.setAlarmHigh(OChannel.convertRawToTemp( getTempAlarmValues(), alarmChannel.getAlarmHighRaw() ) );
				}

				//Get the data for the temp low
				tagTempData = tagTempAlarms.getTagInGroup(34853, 0);

				// Process the data
				if (tagTempData != null) {
					sAlarmValue = tagTempData.getTagShortValue();

					//Temperature starts from 0 so if something not ff, then adjust [ raw = maxNumberOfEntries - (Index + 1)]
					sAlarmValue = (sAlarmValue == -1) ? sAlarmValue : (short)(Math.abs(sAlarmValue - getTempAlarmValues().length) - 1);
					alarmChannel.setAlarmLowRaw( sAlarmValue );

					if (alarmChannel.getAlarmLowRaw() != -1) {
						alarmChannel.setLowAlarmEnabled(true);
					}
					else {
						alarmChannel.setLowAlarmEnabled(false);
						// A disabled low alarm has its raw value reset to 0 before conversion.
						alarmChannel.setAlarmLowRaw((short)0);
					}

					//Set the converted version!
					alarmChannel.setAlarmLow(
							OChannel.convertRawToTemp( getTempAlarmValues(),
									alarmChannel.getAlarmLowRaw() ) );
				}

				//Alarm Mode
				tagTempData = tagTempAlarms.getTagInGroup(34855, 0);

				if (tagTempData != null) {
					alarmChannel.setAlarmMode(tagTempData.getTagByteValue());
				}

				//Alarm min and max come from the ends of the sorted temperature table
				alarmChannel.setAlarmMin(getTempAlarmValues()[0]);
				// If any table conversion failed, the NaN entries sort to the end, so this maximum
				// would be NaN.
				alarmChannel.setAlarmMax(getTempAlarmValues()[getTempAlarmValues().length - 1]);
			}
		}
		else {
			getOnsetSystem().writeLoggingMessage( "deviceSpecificSetup failed on OAlarmChannel object creation");
			return false;
		}

		return true;
	}

	/**
	 * This function is called when we serializing this class and there are
	 * device specific serialization items that we must write to parse the data.
	 * @param dwtOut The stream to send the data to.
	 * @return true If the startup parameters were able to be serialized, false if not.
	 * @throws OException If a problem occurred during serialization.
	 */
	public boolean deviceSpecificSerialize(DataOutputStream dwtOut) throws OException {
		getOnsetSystem().writeLoggingMessage(Level.ALL, "Maybe TODO Implement  deviceSpecificSerialize  in OLoggerUF291.java");

		// Always reports success and writes nothing to dwtOut.
		return true;
	}

	/**
	 * Creates the sorted table of temperature values for every raw reading of
	 * the temperature channel.
	 */
	protected void createTemperatureArray() {

		// Only element 0 is set for each entry; element 1 stays 0 for every conversion. The table
		// holds 2^10 - 1 = 1023 entries at indexes 0–1022, so raw value 1023 has no entry.
		int[] iChanData = new int[2];
		//The number of fields contained on the unit is the number of data elements needed.

		int iNumFields = (int)(Math.pow(2, UF291_TEMP_CHAN_BITS) - 1);

		//Allocate the entries to the array.
		m_dblTempAlarmValues = new double[iNumFields];
		//Create thermistor object
		OMTemp_Thermistor thermObj = new OMTemp_Thermistor(1024.0, -1);

		//Now populate the array based on calculations from each index.
		for (int i = 0; i < iNumFields; i++) {

			//First slot in element array is the start value for this field
			iChanData[0] = i;

			//Calculate the conversion value.
			try {
				// A failed conversion stores NaN. Arrays.sort places NaN after every number, so
				// such entries end up at the top of the sorted table.
				m_dblTempAlarmValues[i] = thermObj.Xfer(iChanData);
			}
			catch (Exception e) {
				//Set the value to not a number so we can catch this as a problem
				m_dblTempAlarmValues[i] = Double.NaN;
			}
		}

		//Sort the array to make live easy!
		Arrays.sort(getTempAlarmValues());
	}
}
