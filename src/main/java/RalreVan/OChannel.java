package RalreVan;

import Milebex.OSwingUtilities;

import Graphing.ULGHelp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Channel Class contains the channel configuration information and the channel data.
 */

public class OChannel implements java.lang.Cloneable
{
    protected OMeasurement m_objMeasurement;

    private String longDescription;             // long channel description (if any)
    private String shortDescription;            // short channel description (if any)
    private String scaledUnits;                 // scaled units (if linear scaling values)
    private String[] customInfo;                // custom info strings

    private int bitSize;                        // number of bits allocated within Channel Data block
    private int tempRawValue = 0;               // temporary value saved for raw to temp conversion
    private int channelNumber;                  // internal channel index #.

    private int chanIdentifier;                 // Indicates channel function (i.e., Temp, RH, ext., etc.)
    private int bitOffsetInChanData;            // offset for channel used at decode and display time.
    private int rawBitOffset;                   // bit offset from which channel corresponds to the
                                                // raw input stream
    private double[] sensorData;                // Actual channel data values
    private double individualValue;             // Last channel value
    private int dataArrayIndex;                 // used internally to help out in calcs
    private int dataSampleCount;                // used internally to help out in calcs

    private double maximumValue;                // Channel Max value
    private double minimumValue;                // Channel Min value
    private double average;                     // Channel average
    private double stdDev;                      // standard deviation
    protected int[] m_iSecondaryChannels;       // indices of channels associated with this channel
    private boolean battery;                    // Flag indicates whether this is the battery channel
    private boolean enabled;                    // Channel enabled state
    private boolean selected;                   // Channel selected state
    private boolean real;                       // if false, channel is a calculated channel
    private boolean external;                   // Flag indicating whether this is a external sensor channel
    private int extTableIndex;                  // Index into external device table. only
                                                // valid if this is a external sensor channel
    private byte extDeviceID;                   // External Sensor Device ID

    private int roundToCount;                   // Number of digits past decimal mark used for rounding
    private boolean usedInCalculation;          // Flag indicating whether this channel is used in a
                                                // calculation.

    private Calendar firstSampleTime;           // Time/Date of first sample of this channel

    private boolean useAsSingle;                // Flag indicating that this channel has been selectd as
                                                // an independent variable.

    private OLogger oLogger;                    // OLogger reference
    private ArrayList intervals;                // List of OIntervalItem objects representing the various log intervals
    private double[] timeArray;                 // Time Data as reported by logger

    private OLoggerConfigParameters loggerParameters; // logger parameters
    private int dependentValue;                // value of dependent variable for certain channel types

    private boolean alarmSupported = false;
    private boolean highAlarmEnabled;
    private boolean lowAlarmEnabled;
    private double alarmLow;
    private double alarmHigh;
    private short alarmLowRaw;
    private short alarmHighRaw;
    private double alarmMin;
    private double alarmMax;
    private short numSamplesHighAlarm;          // High Alarm Lockout
    private short numSamplesLowAlarm;           // Low Alarm Lockout
    private byte alarmMode;                     // Alarm Mode (Cumaltive vs. Consecutive samples)
    // ALARM_MODE_CUMULATIVE = 0
    // ALARM_MODE_CONSECUTIVE = 1

    private boolean rawTableInverted = true;    // flag indicates whether the raw sensor
                                                // output value should be inverted.

    private String channelHighDescription;       // High Description
    private String channelLowDescription;        // Low Description

                                                //  the following are specific to Event and state channels
    private OArray dataOArray=null;            // For event and state channels: holds dataArray
    private OArray eventTimeOArray=null;       // For event and state channels: holds Time Array

    private String eventOrStateName;            // Event name or State Name
    private String eventUnits;                  // EventOrState Units
    private double eventStepValue;              // EventOrState Step Value
    private double runningEventValue;           // running event value

    protected double[] m_dblAlarmValues;        // alarm values

    private boolean channelRaw;                  // true if raw channel, false if temp calculated
    private boolean linearScaled;                // true if scale factor channel
    private String scaledChannelName;           // name of scaled channel
    private double firstRawScalingValue = Double.NaN;           // first raw scaling value
    private double secondRawScalingValue = Double.NaN;          // second raw scaling value
    private double firstRealScalingValue = Double.NaN;          // first real scaling value
    private double secondRealScalingValue = Double.NaN;         // second real scaling value

    private boolean chanSigned;                   // Channel is signed type (isSigned)
    private boolean digitalSignatureValid = false; // Digital Signature is valid
    private OSignParameters signParameters;      // Signature Parameters available if digital signature is Supported.


                                                // sensor info
    private boolean sensorInfoSupported;
    private String serialNumber;
    private int subSensorNumber;
    private String partNumber;
    private String location;
    private String sensorPartNumber;
    private String warmUpTime;
    private float userConfigurationMin;
    private float userConfigurationMax;
    private float nativeLow;
    private float nativeHigh;
    private String nativeUnits;

// CONSTANTS
    public final static int CHAN_DISPLAY_ONLY = 0;
    public final static int CHAN_TYPE_TEMPERATURE = 1;          // Temperature channel
    public final static int CHAN_TYPE_RH = 2;
    public final static int CHAN_TYPE_LIGHT = 3;                // Light channel type
    public final static int CHAN_TYPE_EXTERNAL = 4;             // External Sensor channel type
    public final static int CHAN_TYPE_BATTERY = 5;              // Battery Channel type
    public final static int CHAN_TYPE_DEWPOINT = 6;
    public final static int CHAN_TYPE_PRESSURE = 7;             // Pressure channel type
    public final static int CHAN_TYPE_DEPTH = 8;
    public final static int CHAN_TYPE_EVENT = 9;                // Event channel type
    public final static int CHAN_TYPE_STATE = 10;               // State Channel Type
    public final static int CHAN_TYPE_RAW = 11;                 // Raw Channel type
    public final static int CHAN_TYPE_SCALED = 12;
    public final static int CHAN_TYPE_GPP = 13;
    public final static int CHAN_TYPE_GDD = 14;
    public final static int CHAN_TYPE_COUNTS = 15;
    public final static int CHAN_TYPE_WIND_SPEED = 16;
    public final static int CHAN_TYPE_RAIN = 17;
    public final static int CHAN_TYPE_SOIL_MOISTURE = 18;
    public final static int CHAN_TYPE_SOLAR_RADIATION = 19;
    public final static int CHAN_TYPE_WIND_DIRECTION = 20;
    public final static int CHAN_TYPE_LEAF_WETNESS = 21;
    public final static int CHAN_TYPE_PAR = 22;
    public final static int CHAN_TYPE_RAW_CURRENT = 23;
    public final static int CHAN_TYPE_RAW_VOLTAGE = 24;
    public final static int CHAN_TYPE_THERMOCOUPLE = 25;
    public final static int CHAN_TYPE_CURRENT = 26;
    public final static int CHAN_TYPE_CO2 = 27;
    public final static int CHAN_TYPE_POWER = 28;
    public final static int CHAN_TYPE_WATER_PRESSURE = 29;
    public final static int CHAN_TYPE_X_ACCELERATION = 30;
    public final static int CHAN_TYPE_Y_ACCELERATION = 31;
    public final static int CHAN_TYPE_Z_ACCELERATION = 32;
    public final static int CHAN_TYPE_X_TILT = 33;
    public final static int CHAN_TYPE_Y_TILT = 34;
    public final static int CHAN_TYPE_Z_TILT = 35;
    public final static int CHAN_TYPE_SUM_VECTOR = 36;
    public final static int CHAN_TYPE_CONDUCTIVITY = 37;

    public static final int ALARM_MODE_CUMULATIVE = 0;
    public static final int ALARM_MODE_CONSECUTIVE = 1;


// Constructors

    public OChannel()
    {
        // Neither chanIdentifier nor oLogger is assigned here. The identifier is left at 0, which
        // equals CHAN_DISPLAY_ONLY, and oLogger stays null until setOLogger is called.
        this.bitSize = 12;              // Default = 12 bits per channel
        this.longDescription = "";      // Long Description equals blank
        this.shortDescription = "";     // Short Description equals blank
        this.tempRawValue = 0;
        this.setChannelNumber(0);
        // -1 marks a channel whose position in the channel data has not been assigned yet.
        this.bitOffsetInChanData = -1;
        this.rawBitOffset = 0;
        this.roundToCount = 2;
        this.enabled = false;           // disabled channel by default
        this.real = true;               // assume raw channel
        this.external = false;          // assume non-external channel
        // -1 means no external device table entry. getSensorIndex returns this same field.
        this.extTableIndex = -1;        // assume not a external channel
        this.individualValue = 0.0;
        // The minimum starts at Double.MAX_VALUE so the first addMinMax value below it replaces
        // it.
        this.minimumValue = Double.MAX_VALUE;
        this.maximumValue = -Double.MAX_VALUE;
        this.average = 0.0;
        // Three slots for secondary channel indices, with -1 marking a free slot (see
        // addSecondaryChannelIndex).
        this.m_iSecondaryChannels = new int[] {-1,-1,-1};
        this.usedInCalculation = false;
        // Always non-null from here on, which setFirstSampleTime relies on because it writes into
        // this instance.
        this.firstSampleTime = Calendar.getInstance ();

        this.setUseAsSingle (false);
        this.intervals = new ArrayList ();
        this.setRunningEventValue (0.0);
        // Integer.MIN_VALUE marks the dependent value as unset.
        this.setDependentValue (Integer.MIN_VALUE);
        this.setAlarmSupported (false);

        this.setRawTableInverted (true);
    }

    /**
     * Same defaults as the no-argument constructor, but the bit size, channel number, identifier,
     * enabled state and logger come from the caller.
     */
    public OChannel (int bitSize, int tableIndex, int chanNo, int chanIdentifier, boolean enabled,OLogger logReference)
    {
        this.bitSize = bitSize;           // no. of bits
        this.longDescription = "";        // Long Description equals blank
        this.shortDescription = "";       // Short Description equals blank
        this.tempRawValue = 0;
        this.setChannelNumber(chanNo);
        this.chanIdentifier = chanIdentifier;
        this.bitOffsetInChanData = -1;
        this.rawBitOffset = 0;
        this.roundToCount = 2;
        this.enabled = enabled;
        this.real = true;
        this.external = false;
        this.extTableIndex = -1;
        this.individualValue = 0.0;
        this.minimumValue = Double.MAX_VALUE;      // init minimum value (for calcs use)
        this.maximumValue = -Double.MAX_VALUE;     // init maximum value (for calcs use)
        this.average = 0.0;
        this.m_iSecondaryChannels = new int[] {-1,-1,-1};
        this.usedInCalculation = false;
        this.firstSampleTime = Calendar.getInstance ();

        this.setUseAsSingle (false);
        oLogger = logReference;
        intervals = new ArrayList ();
        this.setRunningEventValue (0.0);
        this.setDependentValue (Integer.MIN_VALUE);
        this.setAlarmSupported (false);

        this.setRawTableInverted (true);
    }

    /**
     * Clones this object with supertype.clone() method
     * @return OChannel Object
     */

    public Object clone()
    {
        // The class implements Cloneable, so super.clone does not throw CloneNotSupportedException
        // here. Null comes back only if it throws anyway.
        try
        {
            return super.clone();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Nulls out the sensorData array, the secondary channels and the intervals.
     */

    public void deleteCollections()
    {
        sensorData = null;
        m_iSecondaryChannels = null;

        // After this, the interval, secondary-channel and sensor-data methods that do not check
        // for null will throw. getIntervalCount returns -1.
        if (intervals != null)
        {
            intervals.clear();
            intervals = null;
        }
    }

    /**
     * Returns the Long Description of this channel by calling getLongProp() of the Channel Objects
     * 'm_objMeasurement' instance variable.
     *
     * @return String representing the channel description
     */
    public String getLongDescription()
    {
        try
        {
            // A missing measurement or a failing getLongProp falls back to the local field.
            // setLongDescription is therefore only visible while no measurement answers.
            return (getMeasurementObj().getLongProp());
        }
        catch (Exception e)
        {
            return (longDescription);
        }
    }

    /**
     * Returns the Short Description of this channel by calling getProp() of the Channel Objects
     * 'm_objMeasurement' instance variable.
     *
     * @return String representing short channel description
     */
    public String getShortDescription()
    {
        try
        {
            // Same fallback as getLongDescription, using the short description field.
            return (getMeasurementObj().getProp());
        }
        catch (Exception e)
        {
            return shortDescription;
        }
    }

    /**
     * Returns the current unit of this channel.
     *
     * @return String representing current unit for channel
     */

    public String getCurrentUnit()
    {
        try
        {
            // Event channels report their own event units and never consult the measurement. Any
            // failure yields an empty string.
            if (getChanIdentifier () == CHAN_TYPE_EVENT)
            {
                return getEventUnits();
            }

            return getMeasurementObj().getCurrentUnit();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns the array of units available for this channel.
     * @return Array of units as strings
     */
    public String[] getUnitOptions()
    {
        try
        {
            // Always returns at least one element: the event units for event channels, or an empty
            // string on failure.
            if (getChanIdentifier () == CHAN_TYPE_EVENT)
            {
                String unit[] = new String[1];
                unit[0] = (getEventUnits());
                return unit;
            }

            return getMeasurementObj().getUnitOptions();
        }
        catch (Exception e)
        {
            String unit[] = new String[1];
            unit[0] = ("");
            return unit;
        }
    }

    /**
     * Returns the index of the current unit
     * @return index
     */

    public int getUnitIndex()
    {
        try
        {
            // Returns 0 when there is no measurement or the call fails, so callers cannot tell a
            // failure apart from index 0.
            return getMeasurementObj().getUnitIndex();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Returns the index of the Preferred US Units as defined by the Measurement object
     * @return int value representing index of Preferred US units
     */

    public int getPrefUSUnitIndex()
    {
        try
        {
            return getMeasurementObj().getPrefUSUnitIndex();
        }
        catch (Exception e)
        {
        }

        return 0;
    }

    /**
     * Returns the index of the Preferred SI units as defined by the Measurement object
     * @return int value representing index of the SI units
     */

    public int getPrefSIUnitIndex()
    {
        try
        {
            return getMeasurementObj().getPrefSIUnitIndex();
        }
        catch (Exception e)
        {
        }

        return 0;
    }

// ------------------  Other Instance Methods -------------------
/**
 * Retrieves the m_objMeasurement variable of this channel
 *
 * @return Object OMeasurement
 */

    public OMeasurement getMeasurementObj()
    {
        return m_objMeasurement;
    }

    /**
     * Returns the class name associated with this object's measurement object
     * @return String representing name
     */

    public String getMeasurementClassname()
    {
        // No guard: throws a NullPointerException when no measurement is set.
        return getMeasurementObj().getClass().getName();
    }

    /**
     * Retrieves the value of the channel's bit size
     * @return int value represeting size
     */
    public int getBitSize()
    {
        return bitSize;
    }

    /**
     * Set the number of bits allocated to the channel in the raw data
     * @param bitsize number of bits used by this channel
     */

    public void setBitSize(int bitsize)
    {
        // Stored without range checking.
        bitSize = bitsize ;
    }

    /**
     * Returns the minimum value found for this channel
     * @return double being the minimum value for this channel.
     */

    public double getMinimumValue()
    {
        return minimumValue;
    }

    /**
     * Returns the maximum value found for this channel
     * @return double being the maximum value for this channel.
     */

    public double getMaximumValue()
    {
        return maximumValue;
    }

    /**
     * Compares current min and max values with the value passed in
     * and widens the channel range to include it.
     * @param val double representing the new value
     */

    public void addMinMax (double val)
    {
        // Equal values leave the range unchanged. NaN fails both comparisons, so it never becomes
        // the min or max.
        if (getMinimumValue() > val)
        {
            setChannelMin(val);
        }

        if (getMaximumValue() < val)
        {
            setChannelMax(val);
        }
    }

    /**
     * Sets the value of maximum value found for this channel
     * @param val double being the value of the maximum value for this channel.
     */

    public void setChannelMax(double val)
    {
        maximumValue = val;
    }

    /**
     * Sets the value of minimum value found for this channel
     * @param val double being the value of the minimum value for this channel.
     */

    public void setChannelMin(double val)
    {
        minimumValue = val;
    }

    /**
     * Sets the long string associated with this channel.
     * @param desc string containing the description
     */

    public void setLongDescription(String desc)
    {
        this.longDescription = desc;
    }

    /**
     * Sets the short string associated with this channel.
     * @param desc string containing the description
     */

    public void setShortDescription(String desc)
    {
        this.shortDescription = desc;
    }

    /** Determines if this channel is enabled
     * @return boolean value indicateing whetjher it is.
     */

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Sets the channel as enabled or disabled
     * @param status boolean representing the desired status
     */

    public void setEnabled(boolean status)
    {
        enabled = status;
    }

    /**
     * Sets the number of digits past decimal place desired
     * @param placesInt integer value representing digits
     */

    public void setRoundToCount(int placesInt)
    {
        roundToCount = placesInt;
    }

    /**
     * Returns the number of floating point digits pertinent to the round value
     * @return int value of digit count
     */
    public int getRoundToCount()
    {
        return roundToCount;
    }


    /**
     * Returns the display format pattern of the current unit.
     *
     * @return string representing pattern
     */

    public String getValuePattern()
    {
        // The pattern is for the measurement's current unit index. Requires a measurement to be
        // set.
        return getObjMeasurement().getDisplayFormat(getObjMeasurement().getUnitIndex());
    }

    /**
     * Determines the value of this channel as received in the raw data block
     * @return int value representing raw data
     */

    public int getTempRawValue()
    {
        return tempRawValue;
    }

    /**
     * Sets the value of this channel. Should only be set by the data processing parser.
     * @param tempVal int value representing raw data
     */

    public void setTempRawValue(int tempVal)
    {
        this.tempRawValue = tempVal;
    }

    /**
     * Retrieives the value of the external Devices ID for this channel (if pertinent)
     * @return byte representing the id.
     */

    public byte getExtDeviceID()
    {
        return extDeviceID;
    }

    /**
     * Sets the value of the external Devices ID for this channel (if pertinent)
     * @param val byte representing the id.
     */

    public void setExtDeviceID(byte val)
    {
        this.extDeviceID = val;
    }

    public int getChanIdentifier()
    {
        return chanIdentifier;
    }

    public void setChanIdentifier(int val)
    {
        this.chanIdentifier = val;
    }

    /**
     * Retrieves the value that is the index of this channel's full set of data in the raw input array
     * @return int value representing index
     */

    public int getBitOffsetInChanData()
    {
        return bitOffsetInChanData;
    }

    /**
     * Sets the index of this channel in the raw data array. This value is the offset.
     * @param iNewOffset index of this channels data block in the greater array
     */

    public void setBitOffsetInChanData(int iNewOffset)
    {
        bitOffsetInChanData = iNewOffset;
    }

    /**
     * Creates the main storage of sensor data values.
     * Also internally resets the index marker and the sample count.
     * @param iDataSize the number of samples we expect to savein memory
     */

    public void createDataArray(int iDataSize)
    {
        // Any previous samples are dropped, and both the write index and the sample count restart
        // at 0.
        sensorData = new double [iDataSize];
        setDataArrayIndex(0);
        setDataSampleCount(0);
    }

    /**
     * Converts the channels raw sensor values to a new set of units.
     * This includes all secondary data structures such a max and min.
     *
     * @param  newModel the index of the new model
     * @return OChannel Object with converted data values
     */

    public OChannel convertToUnits(int newModel)
    {
        // The clone is shallow: arrays and the interval list are shared with this channel. Only
        // fields reassigned below diverge, and the copy gets a measurement object of its own.
        OChannel tempChannel = (OChannel) this.clone();
        tempChannel.setObjMeasurement((OMeasurement) getMeasurementObj().clone());
        OMeasurement convertor = tempChannel.getMeasurementObj();
        double converted[];
        double tempSensorData[] = tempChannel.getSensorData();

        // Fails with a NullPointerException if no data array has been created or assigned.
        converted = new double[tempSensorData.length];

        for (int i = 0; i < tempSensorData.length; i++)
        {
            converted[i] = convertor.convertTo (tempSensorData[i], newModel);
        }

        // A new array is assigned, not written into the shared one, so this channel keeps its
        // unconverted samples.
        tempChannel.sensorData = converted;           // straight handoff instead of slow array additions

        double min, max, average, stdDev;

        // Min, max and average are converted value by value rather than recomputed from the
        // converted samples.
        min = convertor.convertTo(tempChannel.getMinimumValue(), newModel);
        max = convertor.convertTo(tempChannel.getMaximumValue(), newModel);
        average = convertor.convertTo(tempChannel.getAverage(), newModel);

        // The standard deviation is instead recomputed from the converted samples, over only the
        // first getSampleCount() entries. Element 3 of the returned statistics holds it.
        double[] statsData = OSwingUtilities.getStatistics (converted, tempChannel.getSampleCount());
        stdDev = statsData[3];
        tempChannel.setChannelMin(min);
        tempChannel.setChannelMax(max);
        tempChannel.setAverage(average);
        tempChannel.setStdDev(stdDev);

        // Only the high and low alarm thresholds are converted. alarmMin, alarmMax and the raw
        // alarm shorts keep their old values.
        tempChannel.setAlarmHigh(convertor.convertTo(tempChannel.getAlarmHigh(), newModel));
        tempChannel.setAlarmLow(convertor.convertTo(tempChannel.getAlarmLow(), newModel));

        // Set only after every convertTo call above, so none of them run with the new index in
        // place. Only the copy's measurement takes the new unit index; this channel keeps its own.
        convertor.setUnitIndex (newModel);

        return tempChannel;
    }

    /**
     * Adds a new sensor value into the internal sensor data array.
     * Also increments the data array index and the sample count.
     *
     * @param sensorData_p datum to be added.
     * @throws java.lang.Exception
     */

    public void addSensorDataValue(double sensorData_p) throws Exception
    {
        // Requires createDataArray or addSensorData to have supplied an array with room at
        // dataArrayIndex.
        try
        {
            // The store comes before the index and count are advanced. A full or missing array
            // therefore throws before either counter moves, and a retry targets the same slot.
            sensorData[dataArrayIndex] = sensorData_p;
            setDataArrayIndex (getDataArrayIndex ()+ 1);
            incrementSampleCount();
        }
        catch (Exception e)
        {
            // The failing index is printed, then the cause is rethrown wrapped in a plain
            // Exception.
            System.out.println("Exception caught in addSensorDataValue, index = " + dataArrayIndex);
            throw new Exception(e);
        }
    }

    /**
     * Replaces the internal sensor data array. Resets index to zero and sets
     * sample count.
     * @param sensorData_p array of sensor values
     * @param dataSampleCount_p  number of samples passed in
     */

    public void addSensorData(double[] sensorData_p, int dataSampleCount_p)
    {
        // Keeps the caller's array itself, not a copy. The write index goes back to 0 while the
        // sample count is taken from the caller, so the two counters can disagree after this call.
        sensorData = sensorData_p;
        dataArrayIndex = 0;
        dataSampleCount = dataSampleCount_p;
    }

    /**
     * Returns the number of sample values recorded for this channel.
     * @return dataArrayIndex property
     */

    protected int getSensorDataCount()
    {
        return dataArrayIndex;
    }

    /**
     * Retrieves the sensor data values for this channel in an array of doubles.
     * @return array of values
     */

    public double[] getSensorData()
    {
        return sensorData;
    }

    /**
     * Returns this channel's external table index, if any.
     * @return int representing index.
     */

    public int getSensorIndex()
    {
        // Alias for the external table index, so both names read and write the same field.
        return getExtTableIndex ();
    }

    /**
     * Sets the value of this channels external table index (if any)
     * @param index int representing table offset.
     */

    public void setSensorIndex(int index)
    {
        setExtTableIndex(index);
    }

    /**
     * Returns a sensor data value from the sensor data array
     * @param index of value desired.
     * @return double value
     */

    public double getSensorDataValue(int index)
    {
        // Indices outside 0..getDataArrayIndex()-1 return 0.0 instead of throwing.
        if (! (index < 0 || index >= getSensorDataCount()))
        {
            return sensorData[index];
        }

        return 0.0;
    }

    /**
     * Removes (sets to 0) sensor data value at specified index.
     *
     * @param index index marker for data value
     * @return boolean
     */

    public boolean removeSensorDataValue(int index)
    {
        // Zeroes the slot in place. Neither the counters nor the other samples move.
        if ((index < 0 || index >= getSensorDataCount()))
        {
            return false;
        }
        else
        {
            sensorData[index] = 0.0;
            return true;
        }
    }

    public OMeasurement getObjMeasurement()
    {
        return m_objMeasurement;
    }

    public void setObjMeasurement(OMeasurement m_objMeasurement)
    {
        this.m_objMeasurement = m_objMeasurement;
    }

    /**
     * Retrieves an array of ints that contain the indices of a set of channels that are associated
     * with this channel, with respect to the Channel List Table data structures.
     *
     * @return int[] of indices
     */

    public int[] getSecondaryChannels()
    {
        return m_iSecondaryChannels;
    }

    public void addSecondaryChannelIndex(int iIndex)
    {
        // Fills the first free (-1) slot. At most three indices fit, and further calls are
        // silently ignored. Duplicates are not checked, and -1 cannot be stored because it marks a
        // free slot.
        for (int i=0; i<m_iSecondaryChannels.length; i++)
            if (m_iSecondaryChannels[i] == -1)
            {
                m_iSecondaryChannels[i] = iIndex;
                return;
            }
    }

    public int getSecondaryChannelIndex(int iOffset)
    {
        try {
            // An out-of-range offset returns -1, the same as an empty slot.
            return m_iSecondaryChannels[iOffset];
        } catch (Exception e) {
            return -1;
        }
    }

    public int getSecondaryChannelCount()
    {
        int count = 0;
        
        // Counts occupied slots wherever they are, not only a leading run.
        for (int i=0; i<m_iSecondaryChannels.length; i++)
        if (m_iSecondaryChannels[i] !=-1)
        {
            count++;
        }

        return count;
    }

    /**
     * @return Returns the real.
     */
    public boolean isReal()
    {
        return real;
    }

    /**
     * @param real The real to set.
     */
    public void setReal(boolean real)
    {
        this.real = real;
    }

    public int getDataArrayIndex()
    {
        return dataArrayIndex;
    }

    public void setDataArrayIndex(int dataArrayIndex)
    {
        this.dataArrayIndex = dataArrayIndex;
    }

    public int getDataSampleCount()
    {
        return dataSampleCount;
    }

    /**
     * Same counter as getDataSampleCount. It is separate from dataArrayIndex, which addSensorData
     * resets to 0 without touching this count.
     */
    public int getSampleCount()
    {
        return getDataSampleCount();
    }

    public void setDataSampleCount(int dataSampleCount)
    {
        this.dataSampleCount = dataSampleCount;
    }
    public void setSampleCount(int dataSampleCount)
    {
        this.setDataSampleCount(dataSampleCount);
    }
    public void incrementSampleCount()
    {
        this.dataSampleCount++;
    }


    public int getExtTableIndex()
    {
        return extTableIndex;
    }

    public void setExtTableIndex(int val)
    {
        this.extTableIndex = val;
    }

    public double getIndividualValue()
    {
        return individualValue;
    }

    public void setIndividualValue(double val)
    {
        this.individualValue = val;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public double getAverage()
    {
        return average;
    }

    public void setAverage(double average)
    {
        this.average = average;
    }

    public void setStdDev(double stdDev)
    {
        this.stdDev = stdDev;
    }

    public double getStdDev()
    {
        return stdDev;
    }

    public void setBattery(boolean battery)
    {
        this.battery = battery;
    }

    public boolean getBattery()
    {
        return battery;
    }

    public boolean isUsedInCalculation()
    {
        return usedInCalculation;
    }

    public void setUsedInCalculation(boolean usedInCalculation)
    {
        this.usedInCalculation = usedInCalculation;
    }

    /**
     * @return Returns the rawBitOffset.
     */
    public int getRawBitOffset()
    {
        return rawBitOffset;
    }

    /**
     * @param rawBitOffset
     *            The rawBitOffset to set.
     */
    public void setRawBitOffset(int rawBitOffset)
    {
        this.rawBitOffset = rawBitOffset;
    }

    /**
     * @return Returns whether external.
     */
    public boolean isExternal()
    {
        return external;
    }

    /**
     * @param external
     *            The whether external.
     */
    public void setExternal(boolean external)
    {
        this.external = external;
    }

    public int getLoggerInterval()
    {
        if (intervals.size() > 0)
        {
            // The interval of the first item is truncated to whole seconds, so 1.5 becomes 1.
            // Returns 0 when there are no items.
            return ((int) ((OIntervalItem) intervals.get(0)).getLogIntervalSeconds());
        }

        return 0;
    }

    /**
     * Retrieves the log interval of the interval item at the given index in the intervals list.
     *
     * @param iIndex - index values
     * @return double value of log interval
     */

    public double getLoggerInterval(int iIndex)
    {
        if (iIndex < 0 || iIndex >= intervals.size())
        {
            // Out-of-range indices give 0.0 here, whereas getLogIntervalSeconds gives -1 for the
            // same case.
            return 0.0;
        }
        else
        {
            return (((OIntervalItem) intervals.get(iIndex)).getLogIntervalSeconds());
        }
    }

    public void setLoggerInterval(int val)
    {
        // With no interval items this does nothing; it never creates one.
        if (intervals.size() > 0)
        {
            ((OIntervalItem) intervals.get(0)).setLogIntervalSeconds(val);
        }
        else
        {
        }
    }

    public void setLoggerInterval(double val)
    {
        if (intervals.size() > 0)
        {
            ((OIntervalItem) intervals.get(0)).setLogIntervalSeconds(val);
        }
        else
        {
        }
    }

    public void setLoggerInterval(int val, int iIndex)
    {
        // Out-of-range indices are silently ignored.
        if (iIndex < 0 || iIndex >= intervals.size())
        {
        }
        else
        {
            ((OIntervalItem) intervals.get(iIndex)).setLogIntervalSeconds(val);
        }
    }

    public boolean hasSingleLoggerInterval()
    {
        // Also true when there are no intervals at all.
        if (intervals.size() <= 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Copies the interval structure pointer from the oLogger of this channel back to the channel's
     * interval structure.
     */

    public boolean copyIntervalsFromLogger()
    {
        // clearIntervals empties the list object this channel currently holds before the reference
        // is swapped. Any other holder of that same list sees it emptied.
        if (getOLogger().getLoggerIntervalCount() > 0)
        {
            clearIntervals();
            intervals = getOLogger().getIntervalCollection();
            return true;
        }

        // The current intervals are left untouched when the logger reports none.
        return false;
    }

    public ArrayList getIntervals()
    {
        return intervals;
    }

    public void setIntervals(ArrayList intervals)
    {
        // ArrayList.equals compares contents, so a different list with equal items is not taken.
        // Otherwise the old list object is emptied before it is replaced. A null argument replaces
        // the list with null.
        if (!this.intervals.equals (intervals))
        {
            clearIntervals();
            this.intervals = intervals;
        }
    }

    public void clearIntervals()
    {
        // Empties the list object itself, not just this channel's view of it.
        if (this.getIntervals() != null)
        {
            this.getIntervals().clear();
        }
    }

    public int getIntervalCount()
    {
        if (this.getIntervals() != null)
        {
            return this.getIntervals().size();
        }

        // -1 means the list is null (after deleteCollections), as opposed to 0 for an empty list.
        return -1;
    }

    public double getLoggingInterval()
    {
        return getLogIntervalSeconds(0);
    }

    public void setLoggingInterval(double newInt)
    {
        // Appends a new item each time rather than replacing the first, with -1 as its sample
        // count.
        addIntervalItem (newInt, -1);
    }

    public double getSamplingInterval()
    {
        // Requires at least one interval item. getIntervalItem returns null for index 0 on an
        // empty list, and the call then throws.
        return getIntervalItem(0).getSampleIntervalSeconds();
    }

    public void setSamplingInterval(double val)
    {
        // Same precondition as getSamplingInterval.
        getIntervalItem(0).setSampleIntervalSeconds(val);
    }

    public void addIntervalItem(double iLog,int iSamples)
    {
        OIntervalItem aInt = new OIntervalItem(iLog, iSamples);

        // The sample interval is made equal to the log interval.
        aInt.setSampleIntervalSeconds(iLog);
        intervals.add(aInt);
    }

    public void addIntervalItem(double iLog,double iSample,int iSamples)
    {
        // Unlike the other overloads, the sample interval is taken from the caller instead of
        // copying the log interval.
        OIntervalItem aInt = new OIntervalItem(iLog, iSample, iSamples);

        intervals.add(aInt);
    }

    public void addIntervalItem(double iLog,int iSamples,String interval)
    {
        OIntervalItem aInt = new OIntervalItem(iLog, iSamples);

        aInt.setSampleIntervalSeconds(iLog);
        aInt.setIntervalDescription(interval);
        intervals.add(aInt);
    }

    /**
     * Retrieve the OIntervalItem object at the specified index.
     *
     * @param iIndex index of the interval
     *
     * @return Data object OIntervalItem, or null if the index is out of range
     */

    public OIntervalItem getIntervalItem(int iIndex)
    {
        if (iIndex < 0 || iIndex >= intervals.size())
        {
            return null;
        }
        else
        {
            OIntervalItem interval = ((OIntervalItem) intervals.get(iIndex));

            return interval;
        }
    }

    /**
     * Retrieves the log interval of the interval item at the given index.
     *
     * @param iIndex index of the interval
     *
     * @return double value of log interval, or -1 if the index is out of range
     */

    public double getLogIntervalSeconds(int iIndex)
    {
        if (iIndex < 0 || iIndex >= intervals.size())
        {
            // -1 marks an out-of-range index. getSampleIntervalSeconds and getIntervalSamples use
            // the same marker.
            return -1;
        }
        else
        {
            return (((OIntervalItem) intervals.get(iIndex)).getLogIntervalSeconds());
        }
    }

    /**
     * Retrieves the sample interval of the interval item at the given index.
     *
     * @param iIndex index of the interval
     *
     * @return double value of sample interval, or -1 if the index is out of range
     */

    public double getSampleIntervalSeconds(int iIndex)
    {
        if (iIndex < 0 || iIndex >= intervals.size())
        {
            return -1;
        }
        else
        {
            return (((OIntervalItem) intervals.get(iIndex)).getSampleIntervalSeconds());
        }
    }

    public int getIntervalSamples(int iIndex)
    {
        if (iIndex < 0 || iIndex >= intervals.size())
        {
            return -1;
        }
        else
        {
            return (((OIntervalItem) intervals.get(iIndex)).getSamplesToTake());
        }
    }

    /**
     * Retrieves the 'firstSampleTime' of type Calendar
     *
     * @return Calendar value of first sample time.
     */

    public Calendar getFirstSampleTime()
    {
        return firstSampleTime;
    }

    /**
     * Used internally to record the initial startup time of this channels sensors. Contains both
     * date and time.
     *
     * @param cal - object of type Calendar.
     */

    public void setFirstSampleTime(Calendar cal)
    {
        // The values are copied into the Calendar created by the constructor; the caller's
        // Calendar is not kept. The zone is set first so the following instant is held under the
        // caller's zone.
        firstSampleTime.setTimeZone (cal.getTimeZone ());
        firstSampleTime.setTime(cal.getTime());
        firstSampleTime.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));

        firstSampleTime.getTime();                         // forces the calendar to recompute its fields
    }

    public boolean isUseAsSingle()
    {
        return useAsSingle;
    }

    public void setUseAsSingle(boolean useAsSingle)
    {
        this.useAsSingle = useAsSingle;
    }

    /**
     * Gets the oLogger of this channel
     *
     * @return OLogger reference
     */

    public OLogger getOLogger()
    {
        return oLogger;
    }

    /**
     * Sets the logger reference of 'oLogger'
     */

    public void setOLogger(OLogger myOLogger)
    {
        oLogger = myOLogger;
    }

    /**
     * Retrieves String array of content 'customInfo'
     *
     * @return String[] customInfo
     */

    public String[] getCustomInfo()
    {
        return customInfo;
    }

    /**
     * Sets Custom info.
     * @param info - array of strings indicating custom info
     *
     */

    public void setCustomInfo (String[] info)
    {
        customInfo = info;
    }

    public double[] getTimeArray()
    {
        return timeArray;
    }

    public void setTimeArray(double[] timeArray)
    {
        this.timeArray = timeArray;
    }

    public OArray getDataOArray()
    {
        return dataOArray;
    }

    public void setDataOArray(OArray dataArray)
    {
        this.dataOArray = dataArray;
    }

    public OArray getEventTimeOArray()
    {
        return eventTimeOArray;
    }

    public void setEventTimeOArray(OArray eventTimeArray)
    {
        this.eventTimeOArray = eventTimeArray;
    }

    public double getRunningEventValue()
    {
        return runningEventValue;
    }

    public void setRunningEventValue(double runningEventValue)
    {
        this.runningEventValue = runningEventValue;
    }

    public double getEventStepValue()
    {
        return eventStepValue;
    }

    public void setEventStepValue(double eventStepValue)
    {
        this.eventStepValue = eventStepValue;
    }

    /**
     * Creates the time array of this event
     * channel from the given OArray.
     *
     * @param timeArray OArray of time values
     */

    public void createEventTimeArray(OArray timeArray)
    {
        int iLen = timeArray.getLength();

        // The array is always replaced. An empty OArray leaves a zero-length array instead of
        // null.
        this.timeArray= new double[ iLen];
        if (iLen > 0)
        {
            // Copies only the first getLength() elements of the OArray's backing array.
            System.arraycopy (timeArray.getArray (), 0,
                               this.timeArray, 0, iLen );
        }
    }

    /**
     * Creates the array of core data for this event
     * channel from the given OArray.
     *
     * @param dataArray OArray of data values
     */

    public void createEventDataArray(OArray dataArray)
    {
        int iLen = dataArray.getLength();

        // createDataArray resets the counters, and the two setters below then mark every copied
        // slot as filled.
        createDataArray(iLen);
        if (iLen > 0)
        {
            System.arraycopy (dataArray.getArray (), 0,
                               getSensorData(), 0, iLen );
        }

        // After this the array is full (index == length), so a later addSensorDataValue call
        // throws.
        setDataArrayIndex(iLen);
        setDataSampleCount(iLen);

    }

    ////////////////////////////////////////////////////////////////

    /**
     * Gets the channelHighDescription
     * @return String channelHighDescription
     */

    public String getChannelHighDescription()
    {
        return channelHighDescription;
    }

    /**
     * Sets the channelHighDescription
     * @param channelHigh String high description
     */

    public void setChannelHighDescription(String channelHigh)
    {
        channelHighDescription = channelHigh;
    }

    /**
     * Gets the channelLowDescription
     * @return String channelLowDescription
     */

    public String getChannelLowDescription()
    {
        return channelLowDescription;
    }

    /**
     * Sets the channelLowDescription
     * @param channelLow String low description
     */

    public void setChannelLowDescription(String channelLow)
    {
        channelLowDescription = channelLow;
    }

    /**
     * @return Returns the loggerParameters.
     */
    public OLoggerConfigParameters getLoggerParameters()
    {
        return loggerParameters;
    }

    /**
     * @param loggerParameters The loggerParameters to set.
     */
    public void setLoggerParameters(OLoggerConfigParameters loggerParameters)
    {
        this.loggerParameters = loggerParameters;
    }

    /**
     * Returns the value of the parameter of this channel if a secondary variable is required.
     * @return int value of parameter index
     *
     * @see #CHAN_TYPE_GPP
     * @see #CHAN_TYPE_GDD
     */

    public int getDependentValue()
    {
        return dependentValue;
    }

    /**
     * Sets the dependent value of this channel. The result is available via the getDependentValue()
     * method.
     * @param dependentValue_p index of independent parameter
     */

    public void setDependentValue(int dependentValue_p)
    {
        dependentValue = dependentValue_p;
    }

    /**
     * Event Units of Measure are stored separately for each Event Channel.
     *
     * @return String - Channel Event Units of Measure
     */

    public String getEventUnits()
    {
        return eventUnits;
    }

    /**
     * Set EventUnits
     * @param eventUnits_p
     */
    public void setEventUnits (String eventUnits_p)
    {
        eventUnits = eventUnits_p;
    }

    /**
     * Retrieve Event Name or State Name which is common name for this channel.
     *
     * @return String - Channel Event Description.
     */

    public String getEventOrStateName()
    {
        return eventOrStateName;
    }

    public void setEventOrStateName(String eventName_p)
    {
        eventOrStateName = eventName_p;
    }

    public double getEventStepValueDouble()
    {
        // Reads the same field as getEventStepValue.
        return eventStepValue;
    }

    public void setEventStepValueDouble(double eventStepValue_p)
    {
        eventStepValue = eventStepValue_p;
    }

    public boolean isAlarmSupported()
    {
        return alarmSupported;
    }

    public void setAlarmSupported(boolean alarmSupported_p)
    {
        alarmSupported = alarmSupported_p;
    }

    public boolean isHighAlarmEnabled()
    {
        return highAlarmEnabled;
    }

    public void setHighAlarmEnabled(boolean highAlarmEnabled_p)
    {
        highAlarmEnabled = highAlarmEnabled_p;
    }

    public boolean isLowAlarmEnabled()
    {
        return lowAlarmEnabled;
    }

    public void setLowAlarmEnabled(boolean lowAlarmEnabled_p)
    {
        lowAlarmEnabled = lowAlarmEnabled_p;
    }

    public double getAlarmHigh()
    {
        return alarmHigh;
    }

    public void setAlarmHigh(double alarmHigh_p)
    {
        alarmHigh = alarmHigh_p;
    }

    public short getAlarmHighRaw()
    {
        return alarmHighRaw;
    }

    public void setAlarmHighRaw(short alarmHighRaw_p)
    {
        alarmHighRaw = alarmHighRaw_p;
    }

    public double getAlarmLow()
    {
        return alarmLow;
    }

    public void setAlarmLow(double alarmLow_p)
    {
        alarmLow = alarmLow_p;
    }

    public short getAlarmLowRaw()
    {
        return alarmLowRaw;
    }

    public void setAlarmLowRaw(short alarmLowRaw_p)
    {
        alarmLowRaw = alarmLowRaw_p;
    }

    public double getAlarmMax()
    {
        return alarmMax;
    }

    public void setAlarmMax(double alarmMax_p)
    {
        alarmMax = alarmMax_p;
    }

    public double getAlarmMin()
    {
        return alarmMin;
    }

    public void setAlarmMin(double alarmMin_p)
    {
        alarmMin = alarmMin_p;
    }

    /**
     * The lockout getters and setters are aliases for the numSamples fields, so both names read
     * and write the same value.
     */
    public short getLockoutHighAlarm()
    {
        return getNumSamplesHighAlarm();
    }

    public short getNumSamplesHighAlarm()
    {
        return numSamplesHighAlarm;
    }

    public void setLockoutHighAlarm(short lockoutHighAlarm)
    {
        setNumSamplesHighAlarm(lockoutHighAlarm);
    }

    public void setNumSamplesHighAlarm(short numSamplesHighAlarm_p)
    {
        numSamplesHighAlarm = numSamplesHighAlarm_p;
    }

    public short getLockoutLowAlarm()
    {
        return getNumSamplesLowAlarm();
    }

    public short getNumSamplesLowAlarm()
    {
        return numSamplesLowAlarm;
    }

    public void setLockoutLowAlarm(short lockoutLowAlarm)
    {
        setNumSamplesLowAlarm(lockoutLowAlarm);
    }

    public void setNumSamplesLowAlarm(short numSamplesLowAlarm_p)
    {
        numSamplesLowAlarm = numSamplesLowAlarm_p;
    }

    public byte getAlarmMode()
    {
        return alarmMode;
    }

    public void setAlarmMode(byte alarmMode_p)
    {
        // Expected to be ALARM_MODE_CUMULATIVE (0) or ALARM_MODE_CONSECUTIVE (1). Other values are
        // stored unchecked.
        alarmMode = alarmMode_p;
    }

    public int getChannelNumber()
    {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber_p)
    {
        channelNumber = channelNumber_p;
    }

    public boolean isRawTableInverted()
    {
        return rawTableInverted;
    }

    public void setRawTableInverted (boolean rawTableInverted_p)
    {
        rawTableInverted = rawTableInverted_p;
    }

    public double[] getAlarmValues()
    {
        return m_dblAlarmValues;
    }

    public void setAlarmValues(double[] alarmValues)
    {
        m_dblAlarmValues = alarmValues;
    }

    /**
     * Uses the raw reading directly as an index into the table. A negative or too-large raw value,
     * or a null table, yields NaN instead of throwing.
     */
    public static double convertRawToTemp(double[] MTemperature, int iRaw)
    {
        try
        {
            return  (MTemperature[iRaw]);
        }
        catch (Exception e)
        {
            return Double.NaN;
        }
    }

    /**
     * Maps a sensor value to the index of the nearest entry in a lookup table. The table must be
     * sorted ascending for Arrays.binarySearch, and it must hold at least two entries, because a
     * key above the last entry reads the entry at last-1. An exact match returns its own index.
     * With duplicate entries, any one of the matching indices may come back.
     */
    public static int convertSensorValueToRaw (double[] MTemperature, double searchKey)
    {
     // A negative result encodes the insertion point as -(insertionPoint) - 1. For example, in
     // {10, 20, 30} the key 24 gives -3, so the insertion point is 2.
     int index = Arrays.binarySearch (MTemperature, searchKey);

     if (index >= 0)
     {
         return index;
     }

     int last = MTemperature.length - 1;

     // This is the entry just below the key (insertion point - 1). For key 24 in {10, 20, 30} it
     // is 1. It is clamped to 0 when the key is below the first entry.
     int index0 = -index-2;

     if (index0 < 0)
     {
         index0 = 0;
     }
     else if (index0 > last)
     {
         index0 = last;
     }

     // This is the entry just above the key (the insertion point). For key 24 it is 2. It is never
     // negative here, because an insertion point is at least 0.
     int index1 = -index-1;

     if (index1 < 0)
     {
         index0 = 0;
         index1 = 1;
     }
     else if (index1 > last)
     {
         // The key is above every entry (insertion point == length), so the pair is moved to the
         // last two entries. For key 35 in {10, 20, 30} the pair becomes (1, 2), and 2 is
         // returned.
         index0 = last-1;
         index1 = last;
     }

     // Both distances are positive when the key lies between the pair. For key 24 they are 4 below
     // and 6 above, so index 1 wins.
     double nearestB = (searchKey - MTemperature[index0]);
     double nearestA = (MTemperature[index1] - searchKey);

    // On a tie the lower index is returned. For key 25 in {10, 20, 30} the distances are 5 and 5,
    // so the result is 1.
    if (nearestB > nearestA)
    {
        return index1;
    }
    else
    {
        return index0;
    }
    }

    /**
     * Same bracketing as the two-argument version, but it picks a side instead of the nearest
     * entry. backOff true rounds down to the largest entry not above the key. backOff false rounds
     * up to the smallest entry not below it. For key 24 in {10, 20, 30}, true gives 1 and false
     * gives 2. The same sorting and two-entry rules apply.
     */
    public static int convertSensorValueToRaw (double[] MTemperature, double searchKey, boolean backOff)
    {
     int index = Arrays.binarySearch (MTemperature, searchKey);

     if (index >= 0)
     {
         return index;
     }

     int last = MTemperature.length - 1;

     int index0 = -index-2;

     if (index0 < 0)
     {
         index0 = 0;
     }
     else if (index0 > last)
     {
         index0 = last;
     }

     int index1 = -index-1;

     if (index1 < 0)
     {
         index0 = 0;
         index1 = 1;
     }
     else if (index1 > last)
     {
         index0 = last-1;
         index1 = last;
     }

     double nearestB = MTemperature[index0];
     double nearestA = MTemperature[index1];

    if (backOff)
    {
        // Rounds down. The upper entry is taken only when it does not exceed the key, which
        // happens when the key is beyond the last entry.
        if (nearestA > searchKey)
        {
            return index0;
        }
        else
        {
            return index1;
        }
    }
    else
    {
        // Rounds up. The lower entry is kept only when it is not below the key, which happens when
        // the key is below the first entry.
        if (nearestB < searchKey)
        {
            return index1;
        }
        else
        {
            return index0;
        }
    }

    }

    /**
     * Returns the range of possible values designated by the sensor.
     * Or NaN, NaN if anything goes wrong.
     *
     * @return array of two values
     * @see OMeasurement#getSensorFullRange()
     */

    public double[] getChannelFullRange()
    {
        double[] values = {Double.NaN, Double.NaN};

        try
        {
            // The measurement's array is returned as is. With no measurement set, the
            // NullPointerException is caught and NaN, NaN is returned.
            values =  this.getMeasurementObj().getSensorFullRange();
            return values;
        }
        catch (Exception e)
        {
            try
            {
                return new double[] {Double.NaN, Double.NaN};
            }
            catch(Exception exp)
            {
                return values;
            }
        }
    }

    /**
     * Returns the working range of the sensor, a subset
     * of the full range.
     * If an exception is thrown, then the function
     * returns NaN, NaN.
     *
     * @return array of two double values
     * @see OMeasurement#getSensorWorkingRange()
     */

    public double[] getChannelWorkingRange()
    {
        double[] values = {Double.NaN, Double.NaN};

        try
        {
            values =  this.getMeasurementObj().getSensorWorkingRange();
            return values;
        }
        catch (Exception e)
        {
            try
            {
                return new double[] {Double.NaN, Double.NaN};
            }
            catch(Exception exp)
            {
                return values;
            }
        }
    }

    /**
     * Returns the scaled range of this sensor in user units.
     * If the channel is not linear scaled, then the working range is returned.
     * @return double array with two values recording the range
     * @see #getChannelWorkingRange()
     */

    public double[] getChannelScaledRange()
    {
        double[] values = {Double.NaN, Double.NaN};

        double[] mXb;

        try
        {
            if (isLinearScaled())       // if it is a scaled channel
            {
                values = this.getChannelWorkingRange();
                mXb = ULGHelp.computeSlopeAndIntercept(getFirstRawScalingValue(),
                                                        getSecondRawScalingValue(),
                                                        getFirstRealScalingValue(),
                                                        getSecondRealScalingValue());   // slope and intercept
                // Maps both working-range ends through y = m * x + b, with mXb[0] as slope and
                // mXb[1] as intercept. With slope 0.5 and intercept 10, {0, 100} becomes {10, 60}.
                values[0] = mXb[0] * values[0] + mXb[1];
                values[1] = mXb[0] * values[1] + mXb[1];

                return values;
            }
            else
            {
                return this.getChannelWorkingRange();
            }

        }
        catch (Exception e)
        {
            try
            {
                // Any failure while scaling falls back to the unscaled working range.
                return this.getChannelWorkingRange();
            }
            catch(Exception exp)
            {
                return values;
            }
        }
    }

    public boolean isChannelRaw()
    {
        return channelRaw;
    }

    public void setChannelRaw(boolean raw)
    {
        channelRaw = raw;
    }

    public boolean isLinearScaled()
    {
        return linearScaled;
    }

    public void setLinearScaled(boolean linearScaled_p)
    {
        linearScaled = linearScaled_p;

        if (linearScaled)
        {
            this.getChannelScaledRange();
        }
    }

    public String getScaledChannelName()
    {
        return scaledChannelName;
    }

    public void setScaledChannelName(String scaledChannelName_p)
    {
        scaledChannelName = scaledChannelName_p;
    }

    public double getFirstRawScalingValue()
    {
        return firstRawScalingValue;
    }

    public void setFirstRawScalingValue(double firstRawScalingValue_p)
    {
        firstRawScalingValue = firstRawScalingValue_p;
    }

    public double getSecondRawScalingValue()
    {
        return secondRawScalingValue;
    }

    public void setSecondRawScalingValue(double secondRawScalingValue_p)
    {
        secondRawScalingValue = secondRawScalingValue_p;
    }

    public double getFirstRealScalingValue()
    {
        return firstRealScalingValue;
    }

    public void setFirstRealScalingValue(double firstRealScalingValue_p)
    {
        firstRealScalingValue = firstRealScalingValue_p;
    }

    public double getSecondRealScalingValue()
    {
        return secondRealScalingValue;
    }

    public void setSecondRealScalingValue(double secondRealScalingValue_p)
    {
        secondRealScalingValue = secondRealScalingValue_p;
    }

    /**
     * Returns the maximum and minimum scaled values; always NaN, NaN.
     *
     * @return double array of two values.
     */

    public double[] getMaxMinScaledValues()
    {
        return (new double[] {Double.NaN, Double.NaN});
    }

    public String getScaledUnits()
    {
        return scaledUnits;
    }

    public void setScaledUnits(String scaledUnits_p)
    {
        scaledUnits = scaledUnits_p;
    }

////////////////////////
// Sensor Info Methods
////////////////////////

    public void setSensorInfoSupported(boolean sensorInfoSupported_p)
    {
        sensorInfoSupported = sensorInfoSupported_p;
    }

    public boolean isSensorInfoSupported()
    {
        return sensorInfoSupported;
    }

    public void setSerialNumber (String serialNumber_p)
    {
        serialNumber = serialNumber_p;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSubSensorNumber (int subSensorNumber_p)
    {
        subSensorNumber = subSensorNumber_p;
    }

    public int getSubSensorNumber()
    {
        return subSensorNumber;
    }

    public void setPartNumber (String partNumber_p)
    {
        partNumber = partNumber_p;
    }

    public String getPartNumber()
    {
        return partNumber;
    }

    public void setLocation (String location)
    {
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    public void setWarmUpTime (String warmUpTime_p)
    {
        warmUpTime = warmUpTime_p;
    }

    public String getWarmUpTime()
    {
        return warmUpTime;
    }

    public void setSensorPartNumber (String sensorPartNumber_p)
    {
        sensorPartNumber = sensorPartNumber_p;
    }

    public String getSensorPartNumber()
    {
        return sensorPartNumber;
    }

    public void setUserConfigurationMin (float userConfigurationMin)
    {
        this.userConfigurationMin = userConfigurationMin;
    }

    public float getUserConfigurationMin()
    {
        return userConfigurationMin;
    }

    public void setUserConfigurationMax (float userConfigurationMax)
    {
        this.userConfigurationMax = userConfigurationMax;
    }

    public float getUserConfigurationMax()
    {
        return userConfigurationMax;
    }

    public void setNativeLow (float nativeLow)
    {
        this.nativeLow = nativeLow;
    }

    public float getNativeLow()
    {
        return nativeLow;
    }

    public void setNativeHigh (float nativeHigh)
    {
        this.nativeHigh = nativeHigh;
    }

    public float getNativeHigh()
    {
        return nativeHigh;
    }

    public void setNativeUnits (String nativeUnits)
    {
        this.nativeUnits = nativeUnits;
    }

    public String getNativeUnits()
    {
        return nativeUnits;
    }

////////////////////////
// Digital Signature Methods
////////////////////////

    public boolean isChanSigned ()
    {
        return chanSigned;
    }

    public void setChanIsSigned (boolean chanSigned)
    {
        this.chanSigned = chanSigned;
    }

    public boolean isDigitalSignatureValid ()
    {
        return digitalSignatureValid;
    }

    public void setDigitalSignatureValid (boolean dsValid)
    {
        this.digitalSignatureValid = dsValid;
    }

    public OSignParameters getSignParameters()
    {
        return signParameters;
    }

    public void setSignParameters(OSignParameters signParams_p)
    {
        this.signParameters = signParams_p;
    }
}
