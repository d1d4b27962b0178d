package RalreVan;

import Milebex.MilebexFrame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
*    Defines how the Otter water level logger works.
*
*/
public class OLoggerUF266 extends OLoggerUSB {

	//Device specific constants
	protected final short LOGGER_DEVICE_ID = 266;
	protected final String LOGGER_PRODUCT_NAME = "HOBO U20-001-01 Water Level";
	protected final String LOGGER_CODE_NAME = "Otter";
	protected final short LOGGER_VERSION_NUMBER = 1;
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION = 1;
	protected final float LOGGER_START_BATTERY = 3.02f;
	protected final int READ_BLOCK_SIZE = 0x40;
	protected final int LOGGER_BLOCK_SIZE = 0x40;
	protected final int LOGGER_MEMORY_SIZE = 0x10000;
	protected final int CFR_SIGNATURE_SIZE = 0x100;

	protected final int BITS_PER_SAMPLE_DFLT = 16;
	
	/**
	 * Channel bit layout in one sample word: pressure bits 0-13, temperature bits 14-23, battery
	 * bits 24-31. That is 14 + 10 + 8 = 32 bits, so the offsets must move together with the sizes.
	 */
	protected final int UF266_PRES_OFFSET = 0;
	protected final int UF266_TEMP_OFFSET = 1;
	protected final int UF266_BATT_OFFSET = 2;
	protected final int UF266_CHAN_COUNT = 3;
	protected final int UF266_PRES_BITSIZE = 14;
	protected final int UF266_TEMP_BITSIZE = 10;
	protected final int UF266_BATT_BITSIZE = 8;
	protected final int UF266_PRES_BIT_OFFSET = 0;
	protected final int UF266_TEMP_BIT_OFFSET = 14;
	protected final int UF266_BATT_BIT_OFFSET = 24;
	protected final double DEAD_BATTERY_VOLTAGE = 3.10;
	protected final double LOW_BATTERY_VOLTAGE = 3.10;
	protected final double FULL_BATTERY_VOLTAGE = 3.60;
	
	protected final int EEPROM_MEMORY_SIZE = 0x100;
	protected final int EEPROM_READ_BLOCK_SIZE = 0x40;
	protected final int EEPROM_READ_BLOCK_COUNT = 4;
	protected final int EEPROM_WRITE_BLOCK_SIZE = 4;
	protected final int EEPROM_WRITE_BLOCK_COUNT = 0x40;

	protected final int MAXIMUM_INTERVAL_COUNT = 8;
	protected final int INTERVAL_SIZE = 23;

	private OEEPROM eeprom;

  /**
   * constructor
   *
   */
	public OLoggerUF266() {
	
		// The no-argument constructor skips initObject, so only the battery type is set.
		setBatteryType( (byte) 3 );

	}

  /**
   * constructor
   *
   */
	public OLoggerUF266( OnsetSystem objOnsetSystem, ODevice oDevice ) {
	
		super( objOnsetSystem, oDevice );
		initObject( objOnsetSystem, oDevice );
		setBatteryType( (byte) 3 );

	}
	

  /**
   * final initialization after properties have been read in - part of constructor
   *
   */
	public void initObject( OnsetSystem objOnsetSystem, ODevice oDevice ) {
	
		super.initObject( objOnsetSystem, oDevice );
		m_ODeviceRef = oDevice;
		getConnection( objOnsetSystem, m_ODeviceRef );
		
		setMemorySize( LOGGER_MEMORY_SIZE );		
		setNativeMemorySize( LOGGER_MEMORY_SIZE );
		// 0x10000 / 0x40 = 1024 blocks.
		m_iLastBlock = ( super.getMemorySize() / LOGGER_BLOCK_SIZE );
		
		m_objChannelCollection = new ArrayList( UF266_CHAN_COUNT );

		// 0x100 bytes of room beyond the full memory, 65792 bytes in all.
		m_objResponseData = new OResponseData( LOGGER_MEMORY_SIZE + 0x100 );

		setProductID( LOGGER_DEVICE_ID );
		setVersionNumber( LOGGER_VERSION_NUMBER );
		setManufacturer( new String( "Example Instruments Inc." ) );
		setProductName( oDevice.getDescription() );
		setDeploymentCount( 0 ); 
		setReadDelay( 100 );

		setCreationDate( Calendar.getInstance() );

		TimeZone objCreatedTZ = TimeZone.getDefault();
		// The raw offset excludes daylight saving, which is stored separately below; for example,
		// -18000000 ms becomes -18000 s.
		setStartTZOffset( objCreatedTZ.getRawOffset() / 1000 ); //convert ms to sec
		setTZisDST( objCreatedTZ.inDaylightTime( getCreationDate().getTime() ) );
		setStartTZString( new String( objCreatedTZ.getDisplayName() ) );

		setDTFBehavior( LOGGER_DTF_BEHAVIOR );
		setDTFVersion( LOGGER_DTF_VERSION );

		setStartBattery( LOGGER_START_BATTERY ); 
		setBatteryChannel( UF266_BATT_OFFSET );

		getEventEntry( (byte) 0 ).setDescription("Coupler Detached");
		getEventEntry( (byte) 1 ).setDescription("Coupler Attached");

	}



	/**
	* return the deadBattery voltage level
	* @return double - the voltage
	*/
	protected double getDeadBatteryVoltage() {
	
		return DEAD_BATTERY_VOLTAGE;
	
	}



	/**
	* return the LowBattery voltage level
	* @return double - the voltage
	*/
	protected double getLowBatteryVoltage() {
	
		return LOW_BATTERY_VOLTAGE;
	
	}



	/**
	* return the FullBattery voltage level
	* @return double - the voltage
	*/
	protected double getFullBatteryVoltage() {
	
		return FULL_BATTERY_VOLTAGE;
	
	}



  /**
	*
	* deviceSpecificSetup - sets up the EEPROM from the header, or from the EEPROM hardware
	*/
	public boolean deviceSpecificSetup( byte[] byBytes ) {
	
		// A header-based EEPROM is tried first. A static logger has no hardware to fall back on,
		// so it fails; otherwise the EEPROM is read from the device.
		if( setEEPROM( new OEEPROM( this ) ) ) {

			return true;

		} else if( isStatic() ) {
			
			getOnsetSystem().writeLoggingMessage( "Reading the EEPROM data from the header data failed!" );
			return false;
			
		} else {
		
			getOnsetSystem().writeLoggingMessage( "Reading the EEPROM data from the header failed - attempting from EEPROM hardware" );
			return readCalibrationData();
		
		}
	
	}



	/**
	 * reads the calibration data and writes the EEPROM into the stream
	 */
	public boolean deviceSpecificSerialize(DataOutputStream objRawPacket) throws OException {

		// Serialization always re-reads the EEPROM from the device. On failure it throws rather
		// than writing stale data.
		if(!readCalibrationData()) {
		
			getOnsetSystem().writeLoggingMessage( "Reading the EEPROM in deviceSpecificSerialize() reported a failure" );
			throw new OException( OMessageLibrary.SEVERITY_NO_LOGGER, OMessageLibrary.EEPROM_READ_ERROR_ON_LAUNCH, OMessageLibrary.getMessage( 2104 ) );

		}

		getEEPROM().serialize( objRawPacket, true );
		return true;

	}


  /**
	*
	* setupChannels
	*
	* fix up the channel collections
	*
	* @return the number of channels added
	*/
	public int setUpChannels() throws OException {
	
		int		iReturnCode = 0;
		int		iNumberOfBitsSet = 0;
		OChannel objChanEntry = null;
		OChannelTag objChanTag = null;
		
		// A running logger whose header was not recovered is asked for its enabled channels.
		// Otherwise they come from the tag group data. Either way, bit i set means channel i is
		// enabled.
		if( isRunning() && ! wasHeaderRecovered() ) {

			try {

				iNumberOfBitsSet = executeGETCHANCommand();

			} catch( Exception excP ) {

				throw new OException( OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, excP.getMessage() );

			}

		} else {

			for( int iLoopIndex = 0; iLoopIndex < UF266_CHAN_COUNT; iLoopIndex++ ) {

				objChanTag = new OChannelTag();
				if( objChanTag.getGroupData( m_objTagDataList.tags, iLoopIndex ) ) {
					if( objChanTag.isEnabled() ) {

						iNumberOfBitsSet |= (1 << iLoopIndex); //keep track of set bits

					}

				}

			}

		}

		// Cleared so that repeated calls rebuild the list instead of appending duplicates.
		if( m_objChannelCollection.size() > 0 ) {

			m_objChannelCollection.clear();

		}

	// ----------------
	// Construct Otter Pressure channel object and add it to the Collection
	// ----------------
		boolean bIsPressEnabled = (iNumberOfBitsSet & (1 << UF266_PRES_OFFSET)) > 0;
		// The channels go in as pressure, temperature, battery, so their list indexes equal the
		// UF266_*_OFFSET values. checkForUIInteraction and writeCalibrationData look channels up
		// by those offsets, so this order must stay.
		objChanEntry = new OChannel( UF266_PRES_BITSIZE,
			0,
			UF266_PRES_OFFSET,
			29,
			bIsPressEnabled,
			this
		);
		
		objChanEntry.setObjMeasurement( new OMPressure_Otter( getEEPROM().getCoefficientBytes( 0 ) ) );
		objChanEntry.getObjMeasurement().setWorkingRangeIndex( -1 );
		// Full-scale raw is 2^14 = 16384.
		objChanEntry.getObjMeasurement().setFullRaw( Math.pow( 2, UF266_PRES_BITSIZE ) );
		objChanEntry.setLongDescription( objChanEntry.getMeasurementObj().getLongProp() );
		objChanEntry.setShortDescription( objChanEntry.getMeasurementObj().getProp() );

		objChanEntry.setBitOffsetInChanData( UF266_PRES_BIT_OFFSET );
		objChanEntry.setRawBitOffset( UF266_PRES_BIT_OFFSET );
		// Pressure is computed from itself and the temperature channel.
		objChanEntry.addSecondaryChannelIndex(UF266_PRES_OFFSET);
		objChanEntry.addSecondaryChannelIndex(UF266_TEMP_OFFSET);
		m_objChannelCollection.add( objChanEntry );
		iReturnCode++;

		// ----------------
		// Construct Otter Temp channel object and add it to the Collection
		// ----------------
		boolean bIsTempEnabled = (iNumberOfBitsSet & (1 << UF266_TEMP_OFFSET)) > 0;
		objChanEntry = new OChannel( UF266_TEMP_BITSIZE,
			0,
			UF266_TEMP_OFFSET,
			1,
			bIsTempEnabled,
			this
		);
		
		objChanEntry.setObjMeasurement( new OMTemp_Thermistor( 1024.0, -1 ) );
		objChanEntry.getObjMeasurement().setWorkingRangeIndex( 2 );
		objChanEntry.setLongDescription( objChanEntry.getMeasurementObj().getLongProp() );
		objChanEntry.setShortDescription( objChanEntry.getMeasurementObj().getProp() );

		objChanEntry.setBitOffsetInChanData( UF266_TEMP_BIT_OFFSET );
		objChanEntry.setRawBitOffset( UF266_TEMP_BIT_OFFSET );
		// With temperature disabled, the channel is used as a single value with a fixed raw value
		// of 10.
		if( !bIsTempEnabled ) {

			//temp channel is disabled, use a fixed raw temperature value instead
			objChanEntry.setUseAsSingle( true );

			objChanEntry.setTempRawValue( 10 );
		getOnsetSystem().writeLoggingMessage( "Temperature channel is disabled, setting the hard-coded raw temp value of 10\u221e C, " + objChanEntry.getTempRawValue() ); 


		}
		m_objChannelCollection.add( objChanEntry );
		iReturnCode++;

		// ----------------
		// Construct Otter Battery channel object and add it to the Collection
		// ----------------
		boolean bIsBattEnabled = (iNumberOfBitsSet & (1 << UF266_BATT_OFFSET)) > 0;
		objChanEntry = new OChannel( UF266_BATT_BITSIZE,
				0,
				UF266_BATT_OFFSET,
				5,
				bIsBattEnabled,
				this
		);

		objChanEntry.setObjMeasurement( new OMVoltage_StdBattery() );
		objChanEntry.setShortDescription( objChanEntry.getMeasurementObj().getProp() );
		objChanEntry.setBattery( true );

		objChanEntry.setBitOffsetInChanData( UF266_BATT_BIT_OFFSET );
		objChanEntry.setRawBitOffset( UF266_BATT_BIT_OFFSET );
		m_objChannelCollection.add( objChanEntry );
		iReturnCode++;

		//optional raw pressure channel, not a real channel
		if ( MilebexFrame.ENABLE_RAW_PRESSURE ) {

			// The raw pressure channel is not real and is added last, so indexes 0-2 stay
			// unchanged. The return count becomes 4 instead of 3.
			objChanEntry = new OChannel( UF266_PRES_BITSIZE,
					0,
					UF266_PRES_OFFSET,
					11, 
					bIsPressEnabled,
					this
			);
		
			objChanEntry.setReal( false );
			objChanEntry.setObjMeasurement( new OMeasurement( "Raw Pressure", "Raw Pres", "raw" ) );
			objChanEntry.getObjMeasurement().setFullRaw( Math.pow( 2, UF266_PRES_BITSIZE ) );
			objChanEntry.setLongDescription( objChanEntry.getMeasurementObj().getLongProp() );
			objChanEntry.setShortDescription( objChanEntry.getMeasurementObj().getProp() );
			objChanEntry.setBitOffsetInChanData( UF266_PRES_BIT_OFFSET );
			objChanEntry.setRawBitOffset( UF266_PRES_BIT_OFFSET );
			objChanEntry.addSecondaryChannelIndex(UF266_PRES_OFFSET);
			m_objChannelCollection.add( objChanEntry );
			iReturnCode++;

		}
	
		return iReturnCode;

	} // end of setUpChannels()

  /**
  *
  * constructSensorData - writes the sensor records of this device
  *
  * @param  objRawPacket the DataOutputStream to write to
  * @return success or failure
  */
	public boolean constructSensorData( DataOutputStream objRawPacket ) {

		try {

			//one record for each of the three channels
			objRawPacket.writeShort( 0x8816 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x8888 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x880B );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeShort( 0x880C );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeShort( 0x8811 );
			objRawPacket.writeByte( 0 );

			objRawPacket.writeShort( 0x8816 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x8888 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x880B );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeShort( 0x880C );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeShort( 0x8811 );
			objRawPacket.writeByte( 0 );

			objRawPacket.writeShort( 0x8816 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x8888 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x880B );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeByte( 0 );
			objRawPacket.writeShort( 0x880C );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeByte( 1 );
			objRawPacket.writeShort( 0x8811 );
			objRawPacket.writeByte( 0 );

		} catch( Exception excP ) {

			return false;

		}

		return true;

	}



  /**
   * checkForUIInteraction - when pressure is enabled but temperature is not, use the
   * static temperature value for the pressure calculation
   *
   */
	public void checkForUIInteraction( ODataSet objDS ) {

		// Pressure enabled with temperature disabled: the pressure channel switches to
		// OMPressure_Otter2. The static temperature is passed as IEEE float bits, not a 10-bit raw
		// count; for example, 20.0f becomes 0x41A00000.
		if( ((OChannel)objDS.getChannels().get( UF266_PRES_OFFSET )).isEnabled() && 
			! ((OChannel)objDS.getChannels().get( UF266_TEMP_OFFSET )).isEnabled() ) {

			((OChannel)objDS.getChannels().get( UF266_PRES_OFFSET)).setObjMeasurement( new OMPressure_Otter2( getEEPROM().getCoefficientBytes( 0 ) ) );
			((OChannel)objDS.getChannels().get( UF266_PRES_OFFSET)).getObjMeasurement().setFullRaw( Math.pow( 2, UF266_PRES_BITSIZE ) );

			float fTemp = MilebexFrame.getStaticTemp( getOnsetSystem().getMilebexFrame(), 7 );
			int iTempRawBits = Float.floatToIntBits( fTemp );
			((OChannel)objDS.getChannels().get( UF266_TEMP_OFFSET )).setTempRawValue( iTempRawBits );
			((OChannel)objDS.getChannels().get( UF266_PRES_OFFSET )).setDependentValue( iTempRawBits );

			getOnsetSystem().writeLoggingMessage( "Temp value set into temp channel = " + fTemp );

		}

	}

  /**
  *
   * getPotentialHeaderSize
   *
  */
	public int getPotentialHeaderSize() {

		int iSuperValue = 0;
		try {

			iSuperValue = super.getPotentialHeaderSize();

		} catch( Exception excP ) {

			//shouldn't throw
		
		}
		// Net adjustment is +222 on the base size (-7 + 184 + 45). If the base call throws, the
		// result is 222.
		iSuperValue = iSuperValue - 7 + 184;

		iSuperValue += 45;

		return iSuperValue;

	}

	public String[] getExternalSensors() {

		return new String[1];

	}

	public short getWrapCount() {

		return 0;

	}

	public boolean supportsTriggeredStart() {

		return false;

	}

	public boolean hasButton() {
	
		return false;
	
	}

	public boolean hasCoupler() {

		return true;

	}

	public boolean hasLED() {

		return true;

	}

	public boolean hasStateBattery() {

		return true;

	}

	public double getBatteryVoltageLevel() {

		return getBatteryVoltageLevel( null );

	}

	public int getBatteryState() {

		// NaN means no level was given, so the current level is read.
		return getBatteryState( Double.NaN );

	}

	public int getBatteryState( double dBatteryVoltageLevel ) {

		// Default code 4 covers a zero reading and any exception. Low and dead are both 3.10, so
		// 3.10 exactly gives 2, above gives 1 and below gives 3. A NaN reading fails the >= test
		// and also gives 3.
		int iReturnCode = 4;
		double dLevel = dBatteryVoltageLevel;
			
		try {
		
			if( Double.isNaN( dLevel ) ) {
		
				dLevel = getBatteryVoltageLevel();

			}

			if( dLevel == 0.0 ) {

				iReturnCode = 4;

			} else if( dLevel > LOW_BATTERY_VOLTAGE ) {
	
				iReturnCode = 1;
	
			} else if( ! ( dLevel >= DEAD_BATTERY_VOLTAGE ) ) {
	
				iReturnCode = 3;
	
			} else {

				iReturnCode = 2;
	
			}

		} catch( Exception excP ) {

			iReturnCode = 4;
				
		}

		return iReturnCode;

	}

	/**
	* return the maximum number of intervals this device supports
	*
	* @return the maximum number of intervals this device supports
	*/
	public int getMaxIntervals() {

		return MAXIMUM_INTERVAL_COUNT;

	}

	/**
	* realtime reading is not supported by this device, always reports failure
	*/
	public boolean realtimeRead( OMessenger objMessenger, int iRawChanByteVector ) {

		// Always reports the task complete at 0% with error 3002.
		objMessenger.setTaskComplete();
		objMessenger.setPercentComplete( 0 );
		objMessenger.setErrorCode( 3002 );
		return false;

	}

  /**
  * method to read calibration data from the EEPROM of the logger,
  * checksums the bytes and creates a new EEPROM object.
  *
  * @return boolean - success or failure
  *
  */
	public boolean readCalibrationData() {

		try {

			byte[] byEEPROMData = readEEPROMData();
			if( byEEPROMData == null ) {

				getOnsetSystem().writeLoggingMessage( OMessageLibrary.getMessage( 1010 ) );
				return false;

			}
			// Sums every byte except the last two, which hold the stored checksum. At most 254 *
			// 255 = 64770, so it fits the 2-byte field. A mismatch is only logged; setEEPROM still
			// decides whether the data is kept.
			int iCheckSum = 0;
			for( int i = 0; i < (byEEPROMData.length - 2); i++ ) {

				iCheckSum += (byEEPROMData[i] & 0xff);

			}

			if( iCheckSum != OLoggerUtilities.convertToInteger( byEEPROMData, (byEEPROMData.length - 2), 2 ) ) {

				String strMsg = OMessageLibrary.getMessage( 1011 );
				getOnsetSystem().writeLoggingMessage( MessageFormat.format( strMsg, new Object[]{ new Integer( OLoggerUtilities.convertToInteger( byEEPROMData, (byEEPROMData.length - 2), 2 ) ), new Integer( iCheckSum ) } ) );

			}

			return setEEPROM( new OEEPROM( byEEPROMData, this ) );

		} catch( OException ex ) {

			getOnsetSystem().writeLoggingMessage( ex.getMessage() );
			return false;

		} catch( Exception ex ) {

			getOnsetSystem().writeLoggingMessage( "Exception on processing EEPROM data" );
			return false;

		}

	}

  /**
	* Get the calibration data from the EEPROM of the connected logger.
	*
	*/
	public byte[] readEEPROMData() throws OException {

		int iIndex = 0;
		// Four reads of getDataSize() bytes each fill 0x100 bytes, 4 * 0x40. A larger block size
		// overruns the array. Any exception, including that one, surfaces as OException 1010.
		byte[] byReturnData = new byte[ EEPROM_MEMORY_SIZE ];

		getOnsetSystem().writeLoggingMessage( Level.FINER, "Reading EEPROM data from EEPROM" );
		try {

			for( int i = 0; i < EEPROM_READ_BLOCK_COUNT; i++ ) {

				if( ! executeEEREADCommand( iIndex ) ) {
							
					throw new OException( OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_READ_EEPROM_DATA, OMessageLibrary.getMessage( 1010 ) );

				}
				System.arraycopy( m_byResponse, 0, byReturnData, iIndex, getOConnect().getDataSize() );
				iIndex += getOConnect().getDataSize();

			}

		} catch( Exception excP ) {

			throw new OException( OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_READ_EEPROM_DATA, OMessageLibrary.getMessage( 1010 ) );

		}

		return byReturnData; //array is copy of each response

	}

	/**
	* writes the calibration data into the EEPROM of the logger, one 4 byte block at a time
	*
	* @return success or failure
	*/
	public boolean writeCalibrationData() {
	
		int iBufferIndex = 0;
		int iMMStartAddress = 0;
		int iEEBytesToWrite = 0;
		ByteArrayOutputStream objByteStream = new ByteArrayOutputStream();
		DataOutputStream objDataStream = new DataOutputStream( objByteStream );
		
		getEEPROM().setCalibrationDate( Calendar.getInstance() );
		getEEPROM().serialize( objDataStream, false );
		byte[] byCalData = objByteStream.toByteArray();

		// Despite the name, this is a count of 4-byte blocks; for example, 0x100 bytes gives 64
		// blocks. Any trailing bytes beyond a multiple of 4 are not written.
		iEEBytesToWrite = byCalData.length / EEPROM_WRITE_BLOCK_SIZE;

		//sanity check that we do not clear the users' EEPROM by accidentally writing all 0xFFs
		if( 0x88 != (byCalData[0] & 0x00ff) ) {

			getOnsetSystem().writeLoggingMessage( "Avoided attempt to write all 0xFF's into EEPROM" );
			return false;

		}

		try {

			// A failed pre-read is only logged and the write goes on. On success, bytes 3 and 4
			// already in the device are copied over the outgoing data, so the stored crystal
			// calibration is kept.
			if( ! executeEEREADCommand( 0, 0x12c ) ) {

				getOnsetSystem().writeLoggingMessage( "EEREAD command failed, getting CRYSTAL_CALIB data from EEPROM" );

			} else {

				if( (0x88 == (byCalData[0] & 0x00ff)) && (0x32 == (byCalData[1] & 0x00ff)) ) { //keep the crystal cal bytes already in the EEPROM

					byCalData[3] = m_byResponse[3];
					byCalData[4] = m_byResponse[4];

				}

			}

			// The hex dump runs only when the configured level's numeric value is above WARNING's
			// (900).
			if( super.getOnsetSystem().getLogMessageLevel().intValue() > Level.WARNING.intValue() ) {

				getOnsetSystem().writeLoggingMessage( Level.ALL, "EEWRITE command loop about to execute!" );
				String strCalData = "";
				for( int iByteIndex = 0; iByteIndex < byCalData.length; iByteIndex++ ) {

					strCalData += Integer.toHexString( byCalData[iByteIndex] & 0x00ff ) + " ";

				}
				getOnsetSystem().writeLoggingMessage( Level.ALL, "Data bytes = " + strCalData );

			}

			// Stops at the first failed block. Blocks already sent stay written, so the EEPROM can
			// be left partly updated.
			for( int i = 0; i < iEEBytesToWrite; i++ ) {

				//send one 4 byte block at a time
				if( executeEEWRITECommand( iMMStartAddress, byCalData, iBufferIndex, EEPROM_WRITE_BLOCK_SIZE ) <= 0 ) {

					getOnsetSystem().writeLoggingMessage( "EEWRITE command failed, writing the EEPROM data into hardware" );
					getOnsetSystem().writeLoggingMessage( "EEWRITE #="+ i +", addr="+ iMMStartAddress +", status code=" + getOConnect().getLastStatus() + ", data=" +
						Integer.toHexString( (byCalData[iBufferIndex]) & 0x00ff ) + "," +
						Integer.toHexString( (byCalData[iBufferIndex + 1]) & 0x00ff ) + "," +
						Integer.toHexString( (byCalData[iBufferIndex + 2]) & 0x00ff ) + "," +
						Integer.toHexString( (byCalData[iBufferIndex + 3]) & 0x00ff )
					);
					return false;

				}
				iBufferIndex += EEPROM_WRITE_BLOCK_SIZE;
				iMMStartAddress += EEPROM_WRITE_BLOCK_SIZE; //add one 4 byte block at a time

			}

			//update the coefficients in the live pressure channel measurement
			((OMPressure_Otter)((OChannel)getChannels().get( UF266_PRES_OFFSET )).getObjMeasurement()).reInit( getEEPROM().getCoefficientBytes( 0 ) );

			if( super.getOnsetSystem().getLogMessageLevel().intValue() > Level.INFO.intValue() ) {

				DateFormat objDF = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.FULL );
				objDF.setTimeZone( getEEPROM().getCalibrationDate().getTimeZone() );
				getOnsetSystem().writeLoggingMessage( "EEPROM calibration date= " + objDF.format( getEEPROM().getCalibrationDate().getTime() ) );
				getOnsetSystem().writeLoggingMessage( "EEPROM crystal cal value=" + getEEPROM().getCrystalCalibration() );
				float[] fCalibData = getEEPROM().getCoefficientData( 0 );
				if( (fCalibData != null) && (fCalibData.length == 6) ) {

					getOnsetSystem().writeLoggingMessage( "EEPROM calibration coefficient values=" + fCalibData[0] + ", " +
						fCalibData[1] + ", " +
						fCalibData[2] + ", " +
						fCalibData[3] + ", " +
						fCalibData[4] + ", " +
						fCalibData[5]
					);

				}
			}

		} catch( Exception excP ) {

			return false;

		}
		
		return true;

	}

	public short readCrystalCalValue() {

		getOnsetSystem().writeLoggingMessage( Level.FINER, "Reading crystal cal value from EEPROM" );
		try {

			if ( ! executeEEREADCommand( 0 ) ) {
							
				return (short)(-1);

			}

			// Returns -1 on a failed read or an unexpected header; otherwise bytes 3-4 of the
			// response as a short.
			if( (0x88 != (m_byResponse[0] & 0x00ff)) || (0x32 != (m_byResponse[1] & 0x00ff)) ) {

				return (short)(-1);

			}

			return (short)OLoggerUtilities.convertToInteger( m_byResponse, 3, 2 );

		} catch( Exception excP ) {

			return (short)(-1);

		}

	}

	/**
	*   whether this instrument has an EEPROM
	*/
	public boolean hasEEPROM() {

		return true;

	}

	/**
	*	get the EEPROM data for this instrument
	*
	*/
	public OEEPROM getEEPROM() {

		return eeprom;

	}

	/**
	* set the EEPROM data for this instrument, only if it is valid
	*
	* @param objEEPROM the EEPROM object to store
	* @return whether the EEPROM was stored
	*/
	public boolean setEEPROM( OEEPROM objEEPROM ) {

		// A null or invalid object leaves the current EEPROM unchanged.
		if( (objEEPROM == null) || ! objEEPROM.isValid() ) {
		
			return false;
		
		}

		eeprom = objEEPROM;
		return true;
	
	}

  /**
  *	open a file that represents the calibration info
	*
  * @param strFilename the name of the file to open
	* @return the status boolean
	*/
	public boolean openCalFile( String strFilename ) {

		try {

			OIO oioMouth = new OIO( getOnsetSystem() );
			if( strFilename.lastIndexOf(".xml") > -1 ) {

				System.out.println( "Not implemented yet" );
				setEEPROM( new OEEPROM( null, this ) );		
				return false;

			} else {

				// Returns true once the file is read, whether or not setEEPROM accepted the data.
				setEEPROM( new OEEPROM( oioMouth.read( strFilename ), this ) );
			
			}

		} catch( Exception excX ) {  

			setEEPROM( new OEEPROM( null, this ) );		
			return false;

		}

		return true;

	}

  /**
   * getPrelaunchWarning
   *
   * @param bWarningTable - state of configuration warning data
   * @return the statusMessage int[], or null for no warnings
   *
   */
	public int[] getPrelaunchWarning( boolean[] bWarningTable ) {

		try {

			// Warning 928 applies when entry 0 is set and entry 1 is not. A null or short table
			// ends in the catch and returns null.
			if( bWarningTable[0] && ! bWarningTable[1] ) {

				return new int[]{ 928 }; //warning message text index

			}

		} catch( Exception e ) {

			//silently fail
		}

		return null; //no warnings

	}

	/**
	*   Check to see if EEPROM is valid
	*
	*/
	public boolean isEEPROMValid() {

		if( getEEPROM() != null ) {

			return getEEPROM().isValid();

		}

		return false;

	}

	/**
	*   The blinkable flag is used to determine if the LED should be set to blink or not.
	*
	*/
	public static boolean isBlinkable() {

		return false;

	}

	/**
	* return whether ASCII RD is supported
	*
	* @return boolean - whether it is supported
	*/
	public boolean isASCIIRDSupported() {

		return true;

	}

	/**
	* return whether the battery on this device can be replaced in the field
	*
	* @return the flag
	*/
	public boolean isBatteryFieldReplaceable() {

		return false;

	}

} // end of OLoggerUF266 class
