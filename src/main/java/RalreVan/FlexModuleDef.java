package RalreVan;

import java.util.ArrayList;

/**
 * Holds one sensor's module definition; every field stays null, or 0 for sensorID, until its
 * setter runs.
 */
public class FlexModuleDef {
	
	//Type of module
	
	//The CVIA module
	public static int FLEX_MODULE_TYPE_CVIA = 1;
	
	//The TRMSA module
	public static int FLEX_MODULE_TYPE_TRMSA = 2;
	
	//The U30 CVIA module
	public static int U30_MODULE_TYPE_CVIA = 3;
	
	//The U30 TRMSA module
	public static int U30_MODULE_TYPE_TRMSA = 4;
	
	//Class to represent flex module definition
	
	//Sensor Id
	int sensorID;
	
	//Sensor display name
	String sensorName;
	
	//Array to hold the low values for current gain
	ArrayList gainCurLowValues;
	
	//Array to hold the high values for current gain
	ArrayList gainCurHighValues;
	
	//Array to hold the low values for voltage gain
	ArrayList gainVolLowValues; 
    
	//Array to hold the high values for voltage gain
	ArrayList gainVolHighValues;
    
	//Units of measure for current
	String currentUnits;
	
	//Units of measure for voltage
	String voltageUnits; 
	
	//The parts list
	ArrayList partsList;
	
	//Sensor properties
	String[] propertyList;
	String[] unitList;
	
	//Flex Module header data
	byte [] sensorHeader;

	public void setSensorID(int sensorID){
		this.sensorID = sensorID;
	}
	
	public int getSensorID(){
		return this.sensorID;
	}
	
	public void setSensorName(String sensorName){
		this.sensorName = sensorName;
	}
	
	public String getSensorName(){
		return this.sensorName;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through this
	 * object; the other list and array setters behave the same way.
	 */
	public void setGainCurLowValues(ArrayList gainCurLowValues){
		this.gainCurLowValues = gainCurLowValues;
	}
	
	/**
	 * Returns the stored list, so a caller that modifies it changes this definition too.
	 */
	public ArrayList getGainCurLowValues(){
		return this.gainCurLowValues;
	}
	
	public void setGainCurHighValues(ArrayList gainCurHighValues){
		this.gainCurHighValues = gainCurHighValues;
	}
	
	public ArrayList getGainCurHighValues(){
		return this.gainCurHighValues;
	}
	
	public void setGainVolLowValues(ArrayList gainVolLowValues){
		this.gainVolLowValues = gainVolLowValues;
	}
	
	public ArrayList getGainVolLowValues(){
		return this.gainVolLowValues;
	}	
	
	public void setGainVolHighValues(ArrayList gainVolHighValues){
		this.gainVolHighValues = gainVolHighValues;
	}
	
	public ArrayList getGainVolHighValues(){
		return this.gainVolHighValues;
	}
	
	public void setCurrentUnits(String currentUnits){
		this.currentUnits = currentUnits;
	}
	 
	public String getCurrentUnits(){
		return this.currentUnits;
	}	
	
	public void setVoltageUnits(String voltageUnits){
		this.voltageUnits = voltageUnits;
	}
	
	public String getVoltageUnits(){
		return this.voltageUnits;
	}
	
	public void setPartsList(ArrayList _partsList){
		this.partsList = _partsList;
	}
	
	public ArrayList getPartsList(){
		return this.partsList;
	}
	
	public String[] getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(String[] _propertyList) {
		this.propertyList = _propertyList;
	}

	public String[] getUnitList() {
		return unitList;
	}

	public void setUnitList(String[] _unitList) {
		this.unitList = _unitList;
	}

	public byte[] getSensorHeader(){
		return this.sensorHeader;
	}
	
	/**
	 * The header array is shared with the caller; writing into it afterwards alters this
	 * definition.
	 */
	public void setSensorHeader(byte[] sensorHeader){
		this.sensorHeader = sensorHeader;
	}
	
}
