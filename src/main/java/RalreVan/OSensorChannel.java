package RalreVan;

import Graphing.ULGHelp;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Represents a single channel of a logger sensor. It defines its name, output units, input units,
 * high and low limits etc.
 * This class is used to define what the user wants to collect and how the logger should
 * configure itself.
 */
public class OSensorChannel implements Serializable {

    //Module type indices
    public static final int OBUS_INDEX = -1;        //Used for bus devices
    /**
     * Module type codes. The default moduleType of -1 is the same value as OBUS_INDEX, so a
     * channel whose type is never set reads as a bus device.
     */
    public static final int FSA_FS_INDEX = 1;
    public static final int TRMSA_FS_INDEX = 2;
    public static final int FSA_U30_INDEX = 3;
    public static final int TRMSA_U30_INDEX = 4;

    /**
     * isConfigurable and the gain calculations go through the parent. A channel built with the
     * no-argument constructor must get a parent before either is called, or they throw
     * NullPointerException.
     */
    private OSensor parentSensor;
    // identification variables for the logger
    int slotNum;
    int channelNum;
    /**
     * When false, toString skips the property and location and prints a one-based "CORRUPT
     * CHANNEL" label.
     */
    boolean valid = true;           //false marks a channel that could not be loaded

    //description variables
    String serialNumber;            //this channel belongs to this logger
    String property;                //temperature, barometric pressure, etc
    String measurementUnits;        //Unit of measurement (C, F, mV, mA, PSI, hpa, etc)

    // detail variables function and limits
    double measurementLow;             //the low measurement limit of the channel
    double measurementHigh;            //the high measurement limit of the channel
    double userLow;             //the low user scaling limit of the channel
    double userHigh;            //the high user scaling limit of the channel
    double displayLow;          //the low limit of the graph to be displayed
    double displayHigh;         //the high limit of the graph to be displayed

    /**
     * Set only by calculateAdjustedMeasuredValues, as the number of times the limits were
     * multiplied by 10.
     */
    int decimal;                   //power of 10 shift for this channel
    /**
     * Index into the m_Gain* lists of the current mode. loadGainEndpoints reads that index
     * directly, so it must be in range for those lists.
     */
    int gain;                       // the gain setting for the logger for this channel.
    /**
     * Chooses which gain lists are used: the m_GainVol* lists when true, the m_GainCur* lists when
     * false.
     */
    boolean nativeUnits = true;                                               //true for voltage, false for current
    double nativeLow;                                                                //the low and high native values for this channel
    double nativeHigh;
    /**
     * Endpoints of the current gain, filled by loadGainEndpoints just before
     * calculateUserEnteredRaw uses them.
     */
    double rawGainLow;
    double rawGainHigh;

    // collection information variables
    int warmUp;                     //the warmup duration
    int subWarmUp;                  //the subchannel warm up duration
    boolean enabled = true;         // enabled = user wants it
    int sampleSize;

    //System information variables
    String location;                //The location of this channel, set by user arbitrarily
    float firmware;                 //the firmware for this channel
    /**
     * -1 until setModuleType is called; see the index constants above.
     */
    int moduleType = -1;            //Used to determine the type of subsensor

    public String nativeCurrentUnit;
    public String nativeVoltageUnit;

    /**
     * Used as the leading number of the toString label for valid channels.
     */
    int subsensorNumber;                     //the current subchannel number

    int partNumberSelected = 0;
    /**
     * Handed out as-is by getPartNumberValues, so callers and this channel share one list.
     */
    public ArrayList m_OnsetPartValues;                             //used @ part number unit configuration list for this channel
    /*
    Gain related information
    */
    //Native arrays for use with user-entered scaling limits
    public ArrayList m_GainCurLow;							//current
    public ArrayList m_GainCurHigh;							//current
    public ArrayList m_GainVolLow;							//voltage
    public ArrayList m_GainVolHigh;							//voltage

    //Used when channel is treated as a block
    public int m_iSizeOfBlock;


    /**
     * Leaves the parent, serial number and gain lists null. Set them before using the gain
     * methods.
     */
    public OSensorChannel(){
    }


    /**
     * Creates an instance of a sensor channel.
     *
     * @param parentSensor the parent sensor.
     * @param property Sensor's property.
     * @param measurementUnits The measurement Units.
     * @param enabled Whether the channel is enabled.
     * @param slotNum Slot number.
     * @param channelNum Channel number.
     * @param valid Whether the channel is valid.
     */
    public OSensorChannel(OSensor parentSensor, String property,String measurementUnits, boolean enabled, int slotNum, int channelNum, boolean valid) {
        // The serial number is copied once here. A later setParentSensor does not refresh it.
        this.parentSensor = parentSensor;
        this.serialNumber = parentSensor.getSerialNumber();
        this.property = property;
        this.measurementUnits = measurementUnits;
        this.enabled = enabled;
        this.slotNum = slotNum;
        this.channelNum = channelNum;

        this.valid = valid;

    }

    /**
     * Returns a boolean indicating if the channel is configurable.
     *
     * @return A boolean indicating if the channel is configurable.
     * @see isConfigurable()
     */
    public boolean isConfigurable() {
        // Throws NullPointerException while no parent is set.
        return parentSensor.isConfigurable();
    }


    /**
     * Returns an integer representing the channel number of the sensor.
     *
     * @return An integer representing the channel number of the sensor.
     * @see onsetSensor
     */
    public int getChannelNum() {
        return channelNum;
    }

    /**
     * Sets the channel number.
     *
     * @param channelNum Channel number for sensor.
     * @see channelNum
     */
    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    /**
     * Returns the enabled state for the sensor channel.
     *
     * @return The enabled state for the sensor channel.
     * @see enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes the enable state for the channel.
     *
     * @param enabled The new enable state for the channel.
     * @see enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the slot number that the sensor is physically attached to in the
     * logger.
     *
     * @return The slot number for the channel.
     * @see slotNum
     */
    public int getSlotNum() {
        return slotNum;
    }

    /**
     * Changes the slot number to the new value.
     *
     * @param slotNum New slot number.
     * @see slotNum
     */
    public void setSlotNum(int slotNum) {
        this.slotNum = slotNum;
    }

    /**
     * Changes the subsensor number
     *
     * @param subsensorNumber New subsensor number.
     * @see subsensorNumber
     */
    public void setSubsensorNumber(int subsensorNumber) {
        this.subsensorNumber = subsensorNumber;
    }

    /**
     * Returns the subsensor number.
     *
     * @return The subsensor number
     * @see subsensorNumber
     */
    public int getSubsensorNumber() {
        return subsensorNumber;
    }







    /**
     * Voltage always comes before current so the array lines up index for index with
     * getNativeModeOptions. If both units are null, the result is two null entries.
     */
    public String[] getNativeUnitOptions(){
        if((nativeCurrentUnit == null) && (nativeVoltageUnit != null)) {
            String[] foo = new String[1];
            foo[0] = nativeVoltageUnit;
            return foo;
        }
        else if((nativeCurrentUnit != null) && (nativeVoltageUnit == null)){
            String[] foo = new String[1];
            foo[0] = nativeCurrentUnit;
            return foo;
        }
        else {
            String[] foo = new String[2];
            foo[0] = nativeVoltageUnit;
            foo[1] = nativeCurrentUnit;
            return foo;
        }
    }

    /**
     * Uses the same null tests as getNativeUnitOptions so both arrays have the same length and
     * order.
     */
    public String[] getNativeModeOptions(){
        if((nativeCurrentUnit == null) && (nativeVoltageUnit != null)) {
            String[] foo = new String[1];
            foo[0] = "Voltage";
            return foo;
        }
        else if((nativeCurrentUnit != null) && (nativeVoltageUnit == null)){
            String[] foo = new String[1];
            foo[0] = "Current";
            return foo;
        }
        else {
            String[] foo = new String[2];
            foo[0] = "Voltage";
            foo[1] = "Current";
            return foo;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getPartNumberValues(){
        return m_OnsetPartValues;
    }


    /**
     * @return The sample size for this channel
     */
    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Sets the sample size of this channel.
     *
     * @param sampleSize Size of sample to be taken
     */
    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }



    /**
     * Returns the parent sensor of the channel.
     *
     * @return The parent sensor of the channel
     * @see parentSensor
     */
    public OSensor getParentSensor() {
        return parentSensor;
    }

    /**
     * Changes the parent sensor of the channel.
     *
     * @param parentSensor Change the parent for the subsensor
     * @see parentSensor
     */
    public void setParentSensor(OSensor parentSensor) {
        this.parentSensor = parentSensor;
    }

    /**
     * Returns the serial number of the logger.
     *
     * @return The serial number of the logger
     * @see serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Changes the serial number of the channel.
     *
     * @param serialNumber Change the serial number for the subsensor
     * @see serialNumber
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Returns the property of the channel.
     *
     * @return The property of the channel
     * @see property
     */
    public String getProperty() {
        return property;
    }

    /**
     * Changes the property of the channel.
     *
     * @param property Change the property for the subsensor
     * @see property
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Returns the measurement units of the channel.
     *
     * @return The measurement units of the channel
     * @see measurementUnits
     */
    public String getMeasurementUnits() {
        return measurementUnits;
    }

    /**
     * Changes the measurement units of the channel.
     *
     * @param measurementUnits The new value for the measurement units
     * @see measurementUnits
     */
    public void setMeasurementUnits(String measurementUnits) {
        this.measurementUnits = measurementUnits;
    }

    /**
     * Returns the low measurement limit (hardware) of the channel.
     *
     * @return The low measurement limit of the channel.
     * @see measurementLow
     */
    public double getMeasurementLow() {
        return measurementLow;
    }

    /**
     * Changes the low measurement limit of the channel.
     *
     * @param measurementLow The new value for the low measurement limit
     * @see measurementLow
     */
    public void setMeasurementLow(double measurementLow) {
        this.measurementLow = measurementLow;
    }

    /**
     * Returns the high measurement limit (hardware) of the channel.
     *
     * @return The high measurement limit of the channel
     * @see measurementHigh
     */
    public double getMeasurementHigh() {
        return measurementHigh;
    }

    /**
     * Changes the high measurement limit of the channel.
     *
     * @param measurementHigh The new value for the high measurement limit
     * @see measurementHigh
     */
    public void setMeasurementHigh(double measurementHigh) {
        this.measurementHigh = measurementHigh;
    }

    /**
     * Returns the low scaling limit (user defined) of the channel.
     * Note: E.g. 4mA -> 20 PSI would define 20 PSI as the userLow
     *
     * @return The low user limit of the channel
     * @see userHigh
     */
    public double getUserLow() {
        return userLow;
    }

    /**
     * Changes the low scaling limit (user defined) of the channel.
     *
     * @param userLow The new value for the low scale limit
     * @see userLow
     */
    public void setUserLow(double userLow) {
        this.userLow = userLow;
    }

    /**
     * Returns the high scaling limit (user defined) of the channel.
     * Note: E.g. 20mA -> 10 PSI would define 10 PSI as the userHigh
     *
     * @return The high user limit of the channel
     * @see userLow
     */
    public double getUserHigh() {
        return userHigh;
    }

    /**
     * Changes the high scaling limit (user defined) of the channel.
     *
     * @param userHigh The new value for the high scale limit
     * @see userHigh
     */
    public void setUserHigh(double userHigh) {
        this.userHigh = userHigh;
    }

    /**
     * Returns the low display limit of the channel.
     *
     * @return The low display limit of the channel
     * @see displayLow
     */
    public double getDisplayLow() {
        return displayLow;
    }

    /**
     * Changes the low display limit of the channel.
     *
     * @param displayLow The new value for the low display limit
     * @see displayLow
     */
    public void setDisplayLow(double displayLow) {
        this.displayLow = displayLow;
    }

    /**
     * Returns the high display limit of the channel.
     *
     * @return The high display limit of the channel
     * @see displayHigh
     */
    public double getDisplayHigh() {
        return displayHigh;
    }

    /**
     * Changes the high display limit of the channel.
     *
     * @param displayHigh The new value for the high display limit
     * @see displayHigh
     */
    public void setDisplayHigh(double displayHigh) {
        this.displayHigh = displayHigh;
    }

    public boolean getNativeUnits(){
        return nativeUnits;
    }

    public void setNativeUnits(boolean nativeUnits){
        this.nativeUnits = nativeUnits;
    }

    public double getNativeLow(){
        return nativeLow;
    }

    public void setNativeLow(double nativeLow){
        this.nativeLow = nativeLow;
    }

    public double getNativeHigh(){
        return nativeHigh;
    }

    public void setNativeHigh(double nativeHigh){
        this.nativeHigh = nativeHigh;
    }

    /**
     * Returns the decimal shift (power of 10) used by this channel to turn
     * its values into integers.
     *
     * @return The decimal shift of the channel
     * @see decimal
     */
    public int getDecimal() {
        return decimal;
    }


    /**
     * Sets the decimal shift of the channel
     *
     * @param decimal The newly determined value for the channel's power of 10 shift
     * @see decimal
     */
    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    /**
     * Returns the warmup time see warmUp.
     *
     * @return The warm up time of the channel.
     * @see warmUp
     */
    public int getWarmUp() {
        return warmUp;
    }

    /**
     * Changes the warmup time see warmUp.
     *
     * @param warmUp The warmup time
     * @see warmUp
     */
    public void setWarmUp(int warmUp) {
        this.warmUp = warmUp;
    }

    public int getSubWarmUp() {
        return subWarmUp;
    }

    /**
     * Changes the warmup time see subWarmUp.
     *
     * @param subWarmUp The warmup time
     * @see subWarmUp
     */
    public void setSubWarmUp(int subWarmUp) {
        this.subWarmUp = subWarmUp;
    }

    /**
     * Returns a boolean value that indicates whether the sensor was loaded
     * correctly or not.
     *
     * @return A boolean value that indicates whether the sensor was loaded
     * correctly or not.
     * @see valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Sets the validity flag of the channel.
     * @param valid A boolean that is true if the sensor was loaded correctly otherwise false.
     * @see valid
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }


    /**
     * Changes the firmware version.
     *
     * @param firmware Firmware version.
     * @see firmware
     */
    public void setFirmware(float firmware) {
        this.firmware = firmware;
    }

    /**
     * Returns the firmware.
     *
     * @return The firmware.
     * @see firmware
     */
    public float getFirmware() {
        return firmware;
    }

    /**
     * @return The gain of this channel
     */
    public int getGain() {
        return gain;
    }

    /**
     * Sets the gain
     *
     * @param gain The gain setting
     */
    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Returns the selected part number selected by the user for this sensor
     *
     * @return Returns the selected part number
     */
    public int getPartNumberSelected() {
        return partNumberSelected;
    }

    /**
     * Sets the selected part number for this sensor
     *
     * @param partNumberSelected Part number to set
     */
    public void setPartNumberSelected(int partNumberSelected) {
        this.partNumberSelected = partNumberSelected;
    }

    public String getNativeCurrentUnit() {
        return nativeCurrentUnit;
    }

    public void setNativeCurrentUnit(String nativeCurrentUnit) {
        this.nativeCurrentUnit = nativeCurrentUnit;
    }

    public String getNativeVoltageUnit() {
        return nativeVoltageUnit;
    }

    public void setNativeVoltageUnit(String nativeVoltageUnit) {
        this.nativeVoltageUnit = nativeVoltageUnit;
    }

//*****************************************************************************************************************
//			Description:		This method returns the maximum range available for the passed mode
//
//			Parameter(s):		A boolean value which determines what mode the user is requesting the gain max for
//
//			Return Value(s):	The maximum gain available for the requested mode
//
    /**
     * @return The gain max of this channel
     */
	public double getGainMax(boolean isAnalog){
		// Starts at 0.0, so an empty list, or one holding only negative values, yields 0. Throws
		// NullPointerException if the chosen list is null.
		double gainMax = 0.0;
		if (isAnalog){
			for (int i=0; i<m_GainVolHigh.size(); i++){
				// Going through Float.toString keeps the printed float value: 0.1f becomes 0.1
				// rather than the widened 0.10000000149011612.
				double currGainVal = Double.parseDouble(((Float)m_GainVolHigh.get(i)).toString());

				if(currGainVal > gainMax)
					gainMax = currGainVal;
			}
		}
		else{//Current
			for (int i=0; i<m_GainCurHigh.size(); i++){
				double currGainVal = Double.parseDouble(((Float)m_GainCurHigh.get(i)).toString());

				if(currGainVal > gainMax)
					gainMax = currGainVal;
			}
		}

		return gainMax;
	}

public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Sets the size of data if treated as a byte block
     *
     * @param size The block size to set
     */
    public void setSizeOfBlock(int size) {
        this.m_iSizeOfBlock = size;
    }


    /**
     * @return The block size
     */
    public int getSizeOfBlock() {
        return m_iSizeOfBlock;
    }

    public void setModuleType(int type){
        this.moduleType = type;
    }

    public int getModuleType(){
        return this.moduleType;
    }

    /**
     * A subchannel label that will be used for printing and for the channel window.
     */
    public String toString() {
        // Swing renders text that starts with "<html>" as HTML. Disabled rows are greyed that way,
        // while enabled rows stay plain text.
        String customName = "";

        if (this.isValid()) {
            if (!this.isEnabled()) {
                // A location is appended only when it is neither null nor empty.
                customName = "<html><font color=#9A9A9B>" + this.getSubsensorNumber() + ".  " + this.getProperty();
                if (this.getLocation() != null) {
                    if (!this.getLocation().equals("")) {
                        customName += " (Loc: " + this.getLocation() + ")";
                    }
                }
                customName += " --DISABLED-- </font></html>";
            }
            else {
                customName = customName + this.getSubsensorNumber() + ".  " + this.getProperty();
                if (this.getLocation() != null) {
                    if (!this.getLocation().equals("")) {
                        customName += " (Loc: " + this.getLocation() + ")";
                    }
                }
            }
        } else {
            // Corrupt channels are numbered from channelNum plus one, not from subsensorNumber.
            customName += (this.getChannelNum() + 1) + ".  " + "CORRUPT CHANNEL";
        }
        return customName;
    }

/**
//
//			Description:		This method is responsible for converting data points from the attached native units
//                              into the user entered units for this channel.
//
//			Parameter(s):		None.
//
//			Return Value(s):	(void)
//
*/

    public void calculateUserEnteredRaw(){
       // Does nothing unless the parent sensor is configurable.
       if (this.isConfigurable()) {

            // Must run first: the mapping below uses rawGainLow and rawGainHigh of the gain
            // currently selected.
            loadGainEndpoints();

            //Update nativeLow and nativeHigh to match what the user now wants...
            nativeLow = (rawGainLow - (((this.measurementLow - userLow) * (rawGainHigh - rawGainLow)) / (measurementHigh - measurementLow)));
            // Maps the user limits linearly from the measurement range onto the raw gain range.
            // With gain 0..5, measurement 0..100 and user 20..80, nativeLow = 1.0 and nativeHigh =
            // 4.0. Equal measurement limits divide by zero and give infinite or NaN values.
            nativeHigh = (rawGainHigh - (((this.measurementHigh - userHigh) * (rawGainHigh - rawGainLow)) / (measurementHigh - measurementLow)));

            DecimalFormat oDF = new DecimalFormat("###.00000");
            try {
                // Rounds both values to four decimal places. If either call throws, the method
                // returns and keeps whatever has been assigned so far, which can leave nativeHigh
                // rounded and nativeLow not.
                nativeHigh = ULGHelp.roundToFloatSafe(nativeHigh, 0.0001, new DecimalFormat("###0.0000"));
                nativeLow = ULGHelp.roundToFloatSafe(nativeLow, 0.0001, new DecimalFormat("###0.0000"));
            }
            catch (Exception e) {
                return;
            }
        }
    }
//
//	Returns:			(void)
//
//*****************************************************************************************************************

    public void calculateAdjustedMeasuredValues() {
        // Reverse of calculateUserEnteredRaw. It picks a gain for nativeHigh, then extends the
        // user scaling line out to that gain's endpoints to get the measurement and display
        // limits.
        int gain2;
        double gcl = 0;
        double gch = 0;
        // When no gain entry fits, the gain keeps its previous value and gcl and gch stay 0.
        if (nativeUnits) {//Voltage

            // Walks from the highest index down and takes the first entry whose high endpoint is
            // at least nativeHigh. That is the tightest range only if high endpoints shrink as the
            // index grows.
            for (int x = m_GainVolHigh.size() - 1; x > -1; x--) {

                double curVal = Double.parseDouble(((Float) m_GainVolHigh.get(x)).toString());

                //Check to see if this gain option is available
                if (curVal == Double.MIN_VALUE)
                    continue;
                //if nativehigh is <= accept this gain option it is the one closest to the "calibrated value without saturating the channel"
                if (this.nativeHigh <= curVal) {
                    gain2 = x;
                    this.setGain(gain2);

                    gcl = Double.parseDouble(((Float) m_GainVolLow.get(gain2)).toString());
                    gch = curVal;
                    break;
                }
            }

        } else { //Current

            // Same search over the current lists.
            for (int x = m_GainCurHigh.size() - 1; x > -1; x--) {
                double curVal = Double.parseDouble(((Float) m_GainCurHigh.get(x)).toString());
                //Check to see if this gain option is available
                if (curVal == Double.MIN_VALUE)
                    continue;
                //if nativehigh is <= accept this gain option it is the one closest to the "calibrated value without saturating the channel"
                if (this.nativeHigh <= curVal) {

                    gain2 = x;
                    this.setGain(gain2);

                    gcl = Double.parseDouble(((Float) m_GainCurLow.get(gain2)).toString());
                    gch = curVal;
                    break;
                }
            }
        }

        // The native points (nativeLow, userLow) and (nativeHigh, userHigh) define the line. Equal
        // native limits divide by zero.
        double x1 = this.nativeHigh;
        // With native 1..4, user 20..80 and gain 0..5: y1 = (5 - 4) / (4 - 1) * 60 + 80 = 100, and
        // y0 = 20 - 1 * 20 = 0. This recovers the 0..100 range of the example above.
        double y1 = ((gch - x1) / (x1 - this.nativeLow)) * (userHigh - userLow) + userHigh;

        double y0 = userLow - ((this.nativeLow - gcl) * ((userHigh - userLow) / (x1 - this.nativeLow)));

        measurementHigh = y1;
        measurementLow = y0;
        // The display range is reset to the full measurement range on every call.
        displayHigh = y1;
        displayLow = y0;

        String highString;
        String lowString;
        // Only ranges that fit a signed 16-bit value get a new decimal. Otherwise the previous
        // decimal is kept.
        if (this.measurementHigh <= 32767 && this.measurementLow >= -32768) {
            //correct the y-axis values for decimal shift
            double dHighest = this.measurementHigh;
            double dLowest = this.measurementLow;

            double tempHigh = dHighest;
            double tempLow = dLowest;
            // Allows up to five fraction digits. The position of "." then counts the integer
            // characters, including any minus sign.
            DecimalFormat highDF = new DecimalFormat("#.0####");

            lowString = highDF.format(dLowest);
            highString = highDF.format(dHighest);

            int num = highString.indexOf(".");
            int iDigitsRemaining = 5;
            if (num == -1) {
                num = highString.length(); //if no . the whole string is the integer part
            }
            // Five digits are shared between the integer part and the shift. For example, "100.0"
            // leaves 2.
            iDigitsRemaining = iDigitsRemaining - num;

            int num2 = lowString.indexOf(".");
            if (num2 == -1) {
                num2 = lowString.length();
            }

            //If the bounds are the same, test using absolute values to see which one is larger
            //The larger of the 2 will define the shift
            boolean whole3 = false;
            // When both integer parts have the same width, the value with the larger magnitude
            // drives the shift.
            if (num == num2 && Math.abs(dHighest) > Math.abs(dLowest)) {
                whole3 = true;
            }

            int originalLowIDigitsRemaining = 5 - num2;
            int lowIDigitsRemaining = originalLowIDigitsRemaining;

            int count = 0;
            // Worked example with high 100 and low 0: shifting to 1000 and then 10000 uses both
            // remaining digits, so count is 2.
            if (num > num2 || whole3) { //high has more digits to the left of the . than low
                //Shift until the high value would leave the 16-bit range
                while (iDigitsRemaining > 0 && (tempHigh * 10) < 32767 && (tempHigh * 10) > -32768) {

                    // Both limits are scaled together so they keep the same decimal shift.
                    tempHigh = (tempHigh * 10);
                    iDigitsRemaining--;

                    tempLow = (tempLow * 10);

                    count++;
                }
            } else {    //low has at least as many digits to the left of the . as high

                //Shift until the low value would leave the 16-bit range
                while (lowIDigitsRemaining > 0 && (tempLow * 10) < 32767 && (tempLow * 10) > -32768) {

                    // Each loop also stops before a further ×10 would leave the range
                    // -32768..32767.
                    tempLow = (tempLow * 10);
                    lowIDigitsRemaining--;

                    tempHigh = (tempHigh * 10);

                    count++;
                }
            }

            ULGHelp.roundTo(tempHigh, 1.0);

            ULGHelp.roundTo(tempLow, 1.0);

            // The decimal shift is the number of ×10 steps applied.
            this.setDecimal(count);
        }

    }

    /**
//
//			Description:		This method is loads the current endpoint values for the current gain of the passed mode
//                              into the instance variables rawGainLow and rawGainHigh
//
//			Parameter(s):		None.
//
//			Return Value(s):	(void)
//
*/

	private void loadGainEndpoints(){
       // Reads only the lists of the current mode. A gain outside their size throws
       // IndexOutOfBoundsException.
       if (this.isConfigurable()) {
            //Update the low and high values for the current gain being used by this subchannel
            if (nativeUnits) {
                rawGainLow = Double.parseDouble(((Float) m_GainVolLow.get(gain)).toString());
                rawGainHigh = Double.parseDouble(((Float) m_GainVolHigh.get(gain)).toString());
            } else {
                rawGainLow = Double.parseDouble(((Float) m_GainCurLow.get(gain)).toString());
                rawGainHigh = Double.parseDouble(((Float) m_GainCurHigh.get(gain)).toString());
            }
        }
    }

//
//	Returns:			(void)
//
//*****************************************************************************************************************

}
