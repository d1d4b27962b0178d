/*
 * Maps numeric status codes from logger, shuttle, firmware and data-file operations to message
 * text. The constants build each code by adding an offset to a base value, which groups codes into
 * thousand-wide bands. The single static method getMessage switches on a code and returns its
 * text, or a default text for any value it has no case for. Nothing is stored between calls and
 * every member is static, so calls need no particular order. Most messages are fixed strings, some
 * holding HTML markup or placeholders, and a few are built on each call from
 * Milebex.getApplicationName().
 */
package RalreVan;

import Milebex.Milebex;

/** The definitions for generic constants and return values to be used by all 
  * processes.  Parsing of these values will tell whether the thread executed
  * w/out error or why an error occurred.
  */
public class OMessageLibrary
{
    /**
     * Severity levels form a separate scale from 1 to 4 that getMessage has no cases for. Because
     * the numbers overlap, passing SEVERITY_ADVISORY (1) to getMessage returns "General Failure",
     * the text for STATUS_GENERAL_FAILURE, while 2, 3 and 4 fall to the default text.
     */
    public static final int SEVERITY_QUIT = 4;
    public static final int SEVERITY_NO_LOGGER = 3;
    public static final int SEVERITY_WARNING = 2;
    public static final int SEVERITY_ADVISORY = 1;

    /**
     * Success is 0 and general failure is 1. Both lie below every band, so they never collide with
     * a band-built code, the lowest of which is 1001.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_GENERAL_FAILURE = 1;
    
    /**
     * The bases mark where each thousand begins: warnings 1000, errors 2000, critical 3000 and
     * advisories 4000, with STATUS_CODE_MAX at 4999 closing the advisory band. STATUS_CODE_BASE
     * and WARNINGS_BASE hold the same value, and the warning codes are built from
     * STATUS_CODE_BASE, so either way they land in the 1000s. A code's band follows from integer
     * division by 1000: 2093 / 1000 = 2, an error, and 4015 / 1000 = 4, an advisory.
     */
    public static final int STATUS_CODE_BASE     =  1000;
    public static final int WARNINGS_BASE        =  1000;
    public static final int ERROR_BASE           =  2000;
    public static final int CRITICAL_BASE        =  3000;
    public static final int ADVISORY_BASE        =  4000;
    public static final int STATUS_CODE_MAX      =  4999;

    // 1000's -  Warnings or success with warnings
    public static final int UPLOAD_HC0_FILES_NOT_UPLOADED           = STATUS_CODE_BASE + 1;
    /**
     * Each code is its base plus an offset, so READOUT_INTERRUPTED is 1000 + 2 = 1002. Offsets are
     * not contiguous, and offset 8 is skipped in this band. The compiler does not check that two
     * constants differ, but two equal values used as case labels in getMessage will not compile,
     * so a new code needs an unused offset.
     */
    public static final int READOUT_INTERRUPTED                     = STATUS_CODE_BASE + 2;
    public static final int COULD_NOT_CONTRUCT_DEFAULT_HEADER       = STATUS_CODE_BASE + 3;
    public static final int READOUT_WITH_STOP                       = STATUS_CODE_BASE + 4;
    public static final int READOUT_WITHOUT_STOP                    = STATUS_CODE_BASE + 5;
    public static final int READOUT_SUCCESSFUL                      = STATUS_CODE_BASE + 6;
    public static final int NO_DEVICES_ATTACHED                     = STATUS_CODE_BASE + 7;
    public static final int EEPROM_DATA_INVALID                     = STATUS_CODE_BASE + 9;
    public static final int COULD_NOT_READ_EEPROM_DATA              = STATUS_CODE_BASE + 10;
    public static final int INVALID_EEPROM_CHECKSUM                 = STATUS_CODE_BASE + 11;
    public static final int COULD_NOT_SELECT_SHUTTLE_BANK           = STATUS_CODE_BASE + 12;
    public static final int COULD_NOT_READ_FROM_SHUTTLE             = STATUS_CODE_BASE + 13;
    public static final int NO_SHUTTLES_ATTACHED                    = STATUS_CODE_BASE + 14;
    /**
     * An unsigned data file is only a warning (1015). The signature version and corruption codes
     * further down are errors (2150 and 2151).
     */
    public static final int DATA_FILE_IS_NOT_SIGNED			        = STATUS_CODE_BASE + 15;
    public static final int UNKNOWN_COLUMN_HEADER			        = STATUS_CODE_BASE + 16;
    public static final int LOGGER_NO_NEW_DATA                      = STATUS_CODE_BASE + 17;
    /**
     * A wrap is reported at three levels: here as a warning (1018), as
     * ERROR_LOGGER_WRAPPED_BEFORE_READ in the error band (2152), and as
     * ERROR_TOO_LONG_BETWEEN_READOUTS in the advisory band (4019).
     */
    public static final int LOGGER_WRAP_OCCURRED_LOST_DATA          = STATUS_CODE_BASE + 18;
    public static final int LOGGER_MEMORY_IS_FILLED                 = STATUS_CODE_BASE + 19;

    // 2000's - Errors
    public static final int LAUNCH_COULD_NOT_START_LOGGER           = ERROR_BASE + 2;
    /**
     * Error offsets run from 2 to 18 here and then jump to 42. The numbers in between are
     * unassigned.
     */
    public static final int LAUNCH_LOGGER_NOT_STOPPED               = ERROR_BASE + 3;
    public static final int STOP_LOGGER_NOT_LOGGING                 = ERROR_BASE + 4; 
    public static final int GENERAL_COULD_NOT_CONNECT_TO_LOGGER     = ERROR_BASE + 5;
    public static final int INVALID_BITS_PER_SAMPLE_SIZE            = ERROR_BASE + 6; 
    public static final int COULD_NOT_UPDATE_LOGGER_LOGGING_TIME    = ERROR_BASE + 7; 
    public static final int COULD_NOT_LAUNCH_LOGGER                 = ERROR_BASE + 8;
    public static final int COULD_NOT_STOP_LOGGER                   = ERROR_BASE + 9;
    public static final int COULD_NOT_ACCESS_LOGGERS_RTC        	= ERROR_BASE + 10;
    public static final int COULD_NOT_OPEN_LOGGER               	= ERROR_BASE + 11;
    public static final int COULD_NOT_WRITE_TO_LOGGER           	= ERROR_BASE + 12;
    public static final int COULD_NOT_READ_FROM_LOGGER          	= ERROR_BASE + 13;
    public static final int COULD_NOT_COMMUNICATE_WITH_LOGGER		= ERROR_BASE + 14;
    public static final int COULD_NOT_READ_LOGGER_HEADER			= ERROR_BASE + 15;
    public static final int COULD_NOT_READOUT_ON_HOLD				= ERROR_BASE + 16;
    public static final int COULD_NOT_CREATE_TEMP_FILE				= ERROR_BASE + 17;
    public static final int PARSING_ERROR							= ERROR_BASE + 18;
    
    /**
     * These codes resume at offset 42, so INVALID_DATA_READ_FROM_LOGGER is 2000 + 42 = 2042.
     */
    public static final int INVALID_DATA_READ_FROM_LOGGER 		= ERROR_BASE + 42;
    public static final int INVALID_LOGGER_HEADER_CONTENTS		= ERROR_BASE + 43;
    public static final int INVALID_SHUTTLE_FLAGS				= ERROR_BASE + 44;
    public static final int INVALID_SHUTTLE_INFO_VERSION		= ERROR_BASE + 45;
    public static final int COULD_NOT_OPEN_PORT					= ERROR_BASE + 46;
    public static final int COULD_NOT_OPEN_SOCKET				= ERROR_BASE + 47;
    public static final int ERROR_ON_LOGGER_READ				= ERROR_BASE + 48;
    public static final int READ_PAST_END_OF_FILE				= ERROR_BASE + 49;

    // Detected errors 
    public static final int LOGGER_ALREADY_RUNNING        		= ERROR_BASE + 50;
    public static final int LOGGER_TYPE_MISMATCH          		= ERROR_BASE + 51;
    public static final int COULD_NOT_CONVERT_SAMPLE     		= ERROR_BASE + 52;
    public static final int INVALID_INSTRUMENT_NUMBER    		= ERROR_BASE + 53;
    public static final int COULD_NOT_ASSIGN_INSTRUMENTS		= ERROR_BASE + 54;
    public static final int FAILED_TO_READ_INSTRUMENT			= ERROR_BASE + 55;
    public static final int COULD_NOT_READ_SENSOR_BLOCK         = ERROR_BASE + 56;
    /**
     * Offsets 57 and 58 are skipped, so this code is 2059.
     */
    public static final int FAILED_INCOMING_DATA_FILTER			= ERROR_BASE + 59;
    public static final int INSUFFICIENT_MEMORY_FOR_DATA		= ERROR_BASE + 60;
    public static final int FAILURE_TO_SET_LOGGER_CLOCK			= ERROR_BASE + 61;
    public static final int FAILURE_ON_CHANNEL_MAP				= ERROR_BASE + 62;
    public static final int LAUNCH_LOGGER_ON_BUTTON_START		= ERROR_BASE + 63;
    public static final int ATTEMPT_TO_READ_PAST_EOF			= ERROR_BASE + 64;
    //Milebex-specific logger exceptions
    public static final int LOGGER_SERIAL_NUMBER_MISMATCH		= ERROR_BASE + 65;
    /**
     * The offsets jump from 65 to 73 here, and 75 is skipped after READOUT_NOT_AVAILABLE.
     */
    public static final int CURRENT_READINGS_NOT_ALLOWED		= ERROR_BASE + 73;
    public static final int READOUT_NOT_AVAILABLE				= ERROR_BASE + 74;
    public static final int ERROR_SIZE_ON_LOGGER_READOUT		= ERROR_BASE + 76;
    public static final int READOUT_MEMORY_ALREADY_ALLOCATED	= ERROR_BASE + 77;
    public static final int INVALID_EVENT_INTERVAL_OFFSET		= ERROR_BASE + 78;
    public static final int LOGGER_LAUNCHED_WITH_ERROR			= ERROR_BASE + 79;
    public static final int FAILED_CRC_TEST	= ERROR_BASE + 80;
    public static final int COULD_NOT_OBTAIN_BATTERY_CONDITION	= ERROR_BASE + 81;
    public static final int COULD_NOT_OBTAIN_LOGGER_STATUS		= ERROR_BASE + 82;
    public static final int COULD_NOT_IDENTIFY_LOGGER			= ERROR_BASE + 83;
    public static final int COULD_NOT_DISABLE_CHANNEL			= ERROR_BASE + 84;
    //Milebex-specific user interface errors
    public static final int SENSOR_CONFIG_VALIDATION_FAILED		= ERROR_BASE + 85;
    public static final int NO_CHANNELS_LOGGED_FOR_READOUT		= ERROR_BASE + 86;
    public static final int LAUNCH_PROGRESS_WINDOW_CLOSED		= ERROR_BASE + 87;
    
    public static final int NO_PACKET_FOUND 		= ERROR_BASE + 88;
    public static final int LOGGER_DID_NOT_UNDERSTAND		= ERROR_BASE + 89;
    public static final int LOGGER_DID_NOT_RESPOND	= ERROR_BASE + 90;
    public static final int COULD_NOT_WRITE_TO_DATAFILE	= ERROR_BASE + 91;
    public static final int INVALID_HEADER_ON_LOGGER_LAUNCH   = ERROR_BASE + 92;
    /**
     * The value is 2093, in the error band. FAILURE_TO_FIND_EOF is 4015, an advisory, and
     * getMessage gives the two opposite outcomes: one continues the readout and the other does
     * not.
     */
    public static final int FAILURE_TO_FIND_EOF_2	= ERROR_BASE + 93;
    
    // Error messages related to Shuttle and HOBOlink programming
    public static final int ERROR_WRITING_FIRMWARE   = ERROR_BASE + 100;
    /**
     * Firmware and shuttle file codes start at offset 100 (2100 to 2103), and
     * EEPROM_READ_ERROR_ON_LAUNCH follows at 2104.
     */
    public static final int ERROR_VERIFYING_FIRMWARE = ERROR_BASE + 101;
    public static final int ERROR_INVALID_FIRMWARE_FILE = ERROR_BASE + 102;
    public static final int SHUTTLE_ERROR_READING_FILE = ERROR_BASE + 103;
	// Error related to EEPROM reading
	public static final int EEPROM_READ_ERROR_ON_LAUNCH	= ERROR_BASE + 104;
	
	/**
	 * The last group of errors starts at offset 150. INVALID_HT_COMMAND_RESPONSE at 2155 is the
	 * highest error code.
	 */
	public static final int DATA_FILE_SIGNATURE_VERSION_PROBLEM				= ERROR_BASE + 150;
	public static final int DATA_FILE_SIGNATURE_IS_CORRUPT						= ERROR_BASE + 151;
	public static final int ERROR_LOGGER_WRAPPED_BEFORE_READ 					= ERROR_BASE + 152;
	public static final int LOGGER_STOPPED_NOT_RUNNING							= ERROR_BASE + 153;
	public static final int DATA_TO_READ_EXCEEDS_LOGGER_MEM_SIZE				= ERROR_BASE + 154;
	public static final int INVALID_HT_COMMAND_RESPONSE	        = ERROR_BASE + 155;

    // 3000's -  Critical Error 
    public static final int COULD_NOT_CATCH_EOF						= CRITICAL_BASE + 1;
    /**
     * FEATURE_NOT_IMPLEMENTED is critical (3002), while NOT_IMPLEMENTED is an advisory (4016).
     * Each has its own text in getMessage.
     */
    public static final int FEATURE_NOT_IMPLEMENTED					= CRITICAL_BASE + 2;
    public static final int COULD_NOT_INSTANTIATE_LOGGER_OBJECT 	= CRITICAL_BASE + 3;
    public static final int COULD_NOT_INSTANTIATE_CLASS_OBJECT      = CRITICAL_BASE + 4;
    public static final int COULD_NOT_INSTANTIATE_MEASURE_OBJECT	= CRITICAL_BASE + 5;
    public static final int LOGGER_HAS_BAD_BATTERY					= CRITICAL_BASE + 6;
    public static final int MISSING_HID_KERNEL_EXTENSION			= CRITICAL_BASE + 7;
    public static final int INVALID_LOGGER_DATA_FILE 				= CRITICAL_BASE + 8;
    public static final int OUT_OF_MEMORY							= CRITICAL_BASE + 9;
    public static final int LOGGER_GONE_MISSING						= CRITICAL_BASE + 10;
    
    // 4000's -  Advisories
    public static final int USER_CANCELLED_ACTION					= ADVISORY_BASE + 1;
    /**
     * Advisory offsets jump from 1 to 14. This code, 4014, maps to progress text rather than a
     * failure.
     */
    public static final int RETRIEVING_HEADER_DATA				    = ADVISORY_BASE + 14;
    public static final int FAILURE_TO_FIND_EOF						= ADVISORY_BASE + 15;
    public static final int NOT_IMPLEMENTED                         = ADVISORY_BASE + 16;

    /**
     * The value 4017 maps in getMessage to a maker's name rather than to a status description.
     */
    public static final int MANUFACTURER_NAME                       = ADVISORY_BASE + 17; 
    /**
     * The ERROR prefix does not place a code in the error band; the value does. This code and the
     * next two are advisories at 4018 to 4020.
     */
    public static final int ERROR_LOGGER_HAS_BEEN_RELAUNCHED		= ADVISORY_BASE + 18;
    public static final int ERROR_TOO_LONG_BETWEEN_READOUTS			= ADVISORY_BASE + 19;
    public static final int ERROR_DELAY_VALUE_IN_SHUTTLE_INFO		= ADVISORY_BASE + 20;

	/**
	 * Looks the code up in one switch and returns its text. Any value without its own case gets
	 * "Undefined error code/message": negative numbers, unassigned offsets, severity values 2 to
	 * 4, and any constant that has no case. Every branch returns a string literal or a
	 * concatenation, so the result is never null. Placeholders in the text are returned unfilled.
	 */
	public static String getMessage(int code) {
		
		// Case labels must be compile-time constants. All of these are static final ints with
		// constant initializers, so changing one to a value computed at run time would stop the
		// switch from compiling. The cases are not in numeric order, and their order has no effect
		// on which one matches.
		switch (code)
		{
			case STATUS_SUCCESS:
				return "Success";
			case STATUS_GENERAL_FAILURE:
				return "General Failure";
			case READOUT_INTERRUPTED:
				return "Logger readout was interrupted";
			case COULD_NOT_CONTRUCT_DEFAULT_HEADER:
				return "Could not construct the default logger header";
			case READOUT_WITH_STOP:
				return "Readout, stop logger first";
			case READOUT_WITHOUT_STOP:
				return "Readout, without stopping logger first";			
			case READOUT_SUCCESSFUL:
				return "Readout completed successfully";
			case NO_DEVICES_ATTACHED:
				// The application name is fetched on each call, so the text always uses what
				// Milebex.getApplicationName() returns at that moment. The same holds for the
				// other messages built with it.
				return "No " + Milebex.getApplicationName() + "-supported Onset devices attached.";
			case EEPROM_DATA_INVALID:
				return "The EEPROM data is invalid";
			case COULD_NOT_READ_EEPROM_DATA:
				return "Could not read EEPROM data from the logger";
			case INVALID_EEPROM_CHECKSUM:
				// The text keeps the literal markers {0} and {1}, which match
				// java.text.MessageFormat syntax. getMessage does not substitute the read and
				// calculated checksums, so a caller must format them in before the text is shown.
				return "Error! Checksum failed on EEPROM read! - read value = {0} - calculated value = {1}";
			case COULD_NOT_SELECT_SHUTTLE_BANK:
				return "Could not select the target bank in the Shuttle.";
			case COULD_NOT_READ_FROM_SHUTTLE:
				return "Could not read data from the Shuttle";			
			case NO_SHUTTLES_ATTACHED:
				return "No " + Milebex.getApplicationName() + "-supported Onset shuttles attached.";
			case DATA_FILE_IS_NOT_SIGNED:
				return "This data file has not been digitally signed by HOBOware";
			case UNKNOWN_COLUMN_HEADER:
				// Plain-text messages break lines with \n, while the messages starting with <HTML>
				// use <BR> instead. Shown as plain text, those tags would appear as written.
				return "An error has occurred while parsing your text file.\nAn unknown column header was encountered, please refer to the manual for valid column headers.";
			case LOGGER_NO_NEW_DATA:
				return "The logger has accumulated no new data";
			case LOGGER_WRAP_OCCURRED_LOST_DATA:
				return "More than one wrap occurred since last readout - some data is not recoverable";
			case LOGGER_MEMORY_IS_FILLED:
				return "The logger's memory has completely filled";

			case LAUNCH_COULD_NOT_START_LOGGER:
				return "Launch - could not start logger";
			case LAUNCH_LOGGER_NOT_STOPPED:
				return "Launch - logger is not stopped";
			case STOP_LOGGER_NOT_LOGGING:
				return "Stop logger - logger is not logging";
			case GENERAL_COULD_NOT_CONNECT_TO_LOGGER:
				return "Could not connect to logger";
			case INVALID_BITS_PER_SAMPLE_SIZE:
				return "Current reading - Invalid sample size bits";
			case COULD_NOT_UPDATE_LOGGER_LOGGING_TIME: 
				return "Could not re-set logger start time";
			case COULD_NOT_LAUNCH_LOGGER: 
				return "Could not launch the logger";
			case COULD_NOT_STOP_LOGGER:
				return "Could not stop the logger";
			case COULD_NOT_ACCESS_LOGGERS_RTC:
				return "Could not access the logger's RTC";
			case COULD_NOT_OPEN_LOGGER:
				return "Could not open the logger";
			case COULD_NOT_WRITE_TO_LOGGER:
				return "Could not write data to the device";
			case COULD_NOT_READ_FROM_LOGGER:
				return "Could not read data from the device";
			case COULD_NOT_COMMUNICATE_WITH_LOGGER:
				return "Could not communicate with the device";
			case COULD_NOT_READ_LOGGER_HEADER:
				return "Could not read the logger header";
			case COULD_NOT_READOUT_ON_HOLD:
				// This text is the opening of the NO_CHANNELS_LOGGED_FOR_READOUT message, which
				// adds a second paragraph about a delayed launch or missing sensors.
				return "<HTML>This logger has not started logging yet and therefore<BR>does not contain any data to be read out.";
			case COULD_NOT_CREATE_TEMP_FILE:
				return "Could not create a temporary file to hold the logger image file";
			case PARSING_ERROR:
				return "No data points or events were found in the file.";

			case COULD_NOT_CATCH_EOF:
				return "Readout Error - Could not islolate the data EOF";
			case FEATURE_NOT_IMPLEMENTED:
				return "The selected feature is not yet implemented";
			case COULD_NOT_INSTANTIATE_LOGGER_OBJECT:
				// Built from three lines joined with \n. Milebex.getApplicationName() is called
				// twice within the one message.
				return "This version of " + Milebex.getApplicationName() + " does not support this logger type.  Please check\n" +
						"for updates to " + Milebex.getApplicationName() + " (under the Help menu) or contact Technical Support\n" + 
						"at Onset Computer Corporation for more information.";	
			case COULD_NOT_INSTANTIATE_CLASS_OBJECT:
				return "Could not create a Class object for dynamic loading";
			case COULD_NOT_INSTANTIATE_MEASURE_OBJECT:
				return "Could not load the necessary measurement object class";
			case LOGGER_HAS_BAD_BATTERY:
				return "The selected logger has a bad battery";
			case MISSING_HID_KERNEL_EXTENSION:
				return "Mac USB HID driver stripping data - kernel extension required. \nContact Technical Support at Onset Computer Corporation.";
			case INVALID_LOGGER_DATA_FILE:
				return "The data file provided is not a valid logger data file";
			case OUT_OF_MEMORY:
				return "Insufficient memory is available for the attempted activity";
			case LOGGER_GONE_MISSING:
				return "The logger has apparently disconnected from the bus";
			case RETRIEVING_HEADER_DATA:
				return "Retrieving header data...";
			case FAILURE_TO_FIND_EOF:
				// The advisory (4015) and error (2093) end-of-data codes differ only in whether
				// the readout goes on.
				return "No end-of-data detected - continuing with readout";
				
			case FAILURE_TO_FIND_EOF_2:
				return "No end-of-data detected - cannot continue with readout";
				
			case NOT_IMPLEMENTED:
				return "This feature or service not implemented";
			case MANUFACTURER_NAME:
				// Returns a name rather than a status. A caller reaching this case gets no error
				// text.
				return "Onset Computer Corporation";

			case INVALID_DATA_READ_FROM_LOGGER:
				return "Invalid data read from device";
			case INVALID_LOGGER_HEADER_CONTENTS:
				return "The logger header data is not valid tagged data structure";
			case INVALID_INSTRUMENT_NUMBER   :
				return "Invalid instrument # on call for current reading";
			case INVALID_SHUTTLE_FLAGS       :
				return "Invalid data returned from GETFLAGS command to shuttle";
			case INVALID_SHUTTLE_INFO_VERSION:
				return "This version of " + Milebex.getApplicationName() + " cannot interpret this data. \nPlease update HOBOware or contact Technical Support at Onset Computer Corporation.";
				
			case COULD_NOT_OPEN_PORT:
				return "Could not open serial port";
			case COULD_NOT_OPEN_SOCKET:
				return "Could not open socket";
			
			// ERROR_ON_LOGGER_READ (2048) has a separate text from COULD_NOT_READ_FROM_LOGGER
			// (2013).
			case ERROR_ON_LOGGER_READ	:
				return "Error reading out data from device";
			case LOGGER_ALREADY_RUNNING:
				return "Logger is already running - could not launch";
			case LOGGER_TYPE_MISMATCH:
				return "Logger attached does not match logger type selected";
			case COULD_NOT_CONVERT_SAMPLE:
				return "Could not convert raw data value to finished value";
			case FAILED_TO_READ_INSTRUMENT:
				return "Could not read selected instrument";
			case FAILED_INCOMING_DATA_FILTER:
				return "Incoming data failed filter test";
			case INSUFFICIENT_MEMORY_FOR_DATA:
				return "Insufficient memory available for readout";
			case FAILURE_TO_SET_LOGGER_CLOCK:
				return "Failure on setting logger's internal clock";
			case FAILURE_ON_CHANNEL_MAP:
				return "Failure on retrieval of channel map from logger";
				//Milebex-specific logger exceptions
			case LOGGER_SERIAL_NUMBER_MISMATCH:
				return "The selected logger is no longer connnected.  Launch was aborted.";
			case CURRENT_READINGS_NOT_ALLOWED:
				return "Current readings not allowed in this logger state";
			case READOUT_NOT_AVAILABLE:
				return "Readout not available in this logger state";
			case ERROR_SIZE_ON_LOGGER_READOUT:
				return "Size error reading out the logger";
			case READOUT_MEMORY_ALREADY_ALLOCATED:               
				return "Readout memory cannot be re-allocated";
			case INVALID_EVENT_INTERVAL_OFFSET   :
				return "Readout failed - Event interval offset was invalid";
			case LOGGER_LAUNCHED_WITH_ERROR   :
				return "The logger was launched, but an error prevented complete setup";
			case FAILED_CRC_TEST   :
				return "CRC calculation on message exchange failed";
			case COULD_NOT_OBTAIN_BATTERY_CONDITION   :
				return "Could not obtain the battery condition from logger";
			case COULD_NOT_OBTAIN_LOGGER_STATUS   :
				return "Could not obtain the status from logger";
			case COULD_NOT_IDENTIFY_LOGGER   :
				return "Could not identify the logger device";
			case COULD_NOT_DISABLE_CHANNEL:
				return "This channel cannot be disabled. There must be at least \none channel enabled on each module.";
				//Milebex-specific user interface errors
			case SENSOR_CONFIG_VALIDATION_FAILED:
				return "Verification of sensor configuration failed.  Try again";
			case NO_CHANNELS_LOGGED_FOR_READOUT:
				// This text repeats the COULD_NOT_READOUT_ON_HOLD text and then adds two <BR>
				// breaks and an explanation of why no channel was logged.
				return "<HTML>This logger has not started logging yet and therefore<BR>does not contain any data to be read out.<BR><BR>The logger is either on hold for later launch or no<BR>sensors were attached at time of launch.";
			case LAUNCH_PROGRESS_WINDOW_CLOSED:
				return "<HTML><P ALIGN=\"LEFT\">The Launching Logger Window was closed before the logger could complete its setup.<BR>The logger's header may be corrupt.  Please relaunch the logger.</HTML>";
			case NO_PACKET_FOUND:
				return "The response was not an OSER packet";
			case LOGGER_DID_NOT_UNDERSTAND:
				return "The Logger did not understand the command";
			case LOGGER_DID_NOT_RESPOND:
				return "The Logger did not respond before timeout";
			case COULD_NOT_WRITE_TO_DATAFILE:
				return "Could not write data to logger file on permanent storage";
			case INVALID_HEADER_ON_LOGGER_LAUNCH:
				return "Logger launch failed, could not establish valid header";
			case SHUTTLE_ERROR_READING_FILE:
				// The text is phrased as a question offering to retry or continue. getMessage only
				// returns the wording and takes no answer.
				return "<HTML>There has been an error reading the selected file.  Would you<BR>like to retry the readout of this file or continue on to the next<BR>file?";
			case ERROR_WRITING_FIRMWARE:
				return "<HTML>There was an error programming the firmware on your device.<BR>Please try to update the firmware again. <BR><B>Do not reset the device until programming is successful.</B><BR>Contact Technical Support at Onset Computer Corporation<BR>if this problem persists.";
			case ERROR_VERIFYING_FIRMWARE:
				return "<HTML>There was an error verifying the programming on your device.  <BR>Please try to update the firmware again.<BR><B>Do not reset the device until programming is successful.</B><BR>Contact Technical Support at Onset Computer Corporation<BR>if this problem persists.";
			case ERROR_INVALID_FIRMWARE_FILE:
				return "<HTML>The file you have selected is not a valid firmware version.<BR>Please verify your file choice. <BR>Contact Technical Support at Onset Computer Corporation<BR>if this problem persists.";
			case EEPROM_READ_ERROR_ON_LAUNCH:
				return "<HTML>There has been an error reading the calibration information from the logger.  <BR>Please launch this logger again. Contact Technical Support at Onset Computer <BR>Corporation if this problem persists.";
			case ERROR_LOGGER_WRAPPED_BEFORE_READ:
				return "The logger data wrapped before the first readout occurred";
			case DATA_FILE_SIGNATURE_IS_CORRUPT:
				// The two signature codes have texts in the reverse of their numeric order: 2151
				// comes before 2150 in the switch. As the cases are distinct constants, this does
				// not change the result.
				return "The digital signature generated for this data file indicates that the integrity of the file has been compromised";
			case DATA_FILE_SIGNATURE_VERSION_PROBLEM:
				return "The version of this signed data file is not supported by this version of HOBOware";
			case LOGGER_STOPPED_NOT_RUNNING:
				return "The logger is not running, has been stopped";
			case DATA_TO_READ_EXCEEDS_LOGGER_MEM_SIZE:
				return "The volume of data to be read from the device exceeds the memory size of that device";
			case ERROR_LOGGER_HAS_BEEN_RELAUNCHED:
				// This advisory (4018) and the next (4019) describe readouts that build on an
				// earlier one and can no longer be extended.
				return "Logger has been relaunched between readouts, partial readouts cannot continue";			
			case ERROR_TOO_LONG_BETWEEN_READOUTS:
				return "Too much time has elapsed between readouts, and the data has wrapped - some data is no longer available to append in this readout";			
			case ERROR_DELAY_VALUE_IN_SHUTTLE_INFO:				
				// An advisory (4020), even though its text begins with "Error". The band follows
				// from the value alone.
				return "Error - the delay value from the SHUTTLE_INFO tag is greater than the interval";
			case INVALID_HT_COMMAND_RESPONSE:
				// The highest error code (2155) is placed last among the cases. Its position has
				// no effect on matching.
				return "Error - invalid HT command response to a HT command";
			// Reached for every int without a case. The same text covers both unknown values and
			// defined constants left without a message.
			default:
				return "Undefined error code/message";
		}
	}
}
