/*
 * Turns integer message codes into the English text shown by dialogs, labels, tooltips and error
 * boxes. The public int constants name the codes, grouped in numeric blocks by screen. The
 * one-argument getMessage maps a code to its text through a single switch and gives an empty
 * string for any code the switch does not list. The two-argument getMessage fetches that text and
 * swaps each "Coffee Cures Everything" in it for a caller's string. Some entries call
 * Milebex.getApplicationName(), read Milebex.SAVE_FORMAT_VERSION or call getMessage for another
 * code; the class has no mutable fields, so calls need no particular order.
 */
package Milebex;

/**
 * Every constant is a compile-time int, so Java copies its value into any class that references
 * it, and a renumbered code only takes effect there once that class is recompiled. Each value used
 * as a case label in getMessage must differ from every other label, or the switch fails to
 * compile. That check is what stops two codes from being given the same number unnoticed.
 */
public class UIMessageLibrary {

	//General
	public static final int STATUS_SUCCESS = 0;

	//Launch Panel
	public static final int NO_RAW_SELECTED_PROMPT = 100;
	/**
	 * Launch panel codes run without gaps from 100 to 165, and no constant here takes 166. A code
	 * added to this block also needs its own case in getMessage; without one it still compiles,
	 * and getMessage returns an empty string for it.
	 */
	public static final int NO_RAW_SELECTED_TITLE = 101;
	public static final int INVALID_RAW_PARAMETERS = 102;
	public static final int INVALID_SCALED_PARAMETERS = 103;
	public static final int LAST_LAUNCH_INDICATOR = 104;
	public static final int LAUNCH_NOW_LABEL = 105;
	public static final int LAUNCH_INTVL_LABEL = 106;
	public static final int LAUNCH_DELAY_LABEL = 107;
	public static final int LAUNCH_TRIGGER_LABEL = 108;
	public static final int LAUNCH_TITLE = 109;

	public static final int LAUNCH_BUTTON = 110;
	public static final int LAUNCH_BUTTON_NOTE = 111;
	public static final int SCALING_BUTTON = 112;
	public static final int USER_NOTES_BUTTON = 113;
	public static final int TOOLS_PANEL_TITLE = 114;
	public static final int LOGGING_DURATION_LABEL = 115;
	public static final int LOGGING_DURATION_NOTE = 116;
	public static final int LOGGING_DURATION_EXPL = 117;
	public static final int ADD_NEW_INTVL_BUTTON = 118;
	public static final int LAUNCH_OPTIONS_LABEL = 119;
	public static final int SAVE_SETTINGS_LABEL = 120;
	public static final int LAUNCH_CHANNELS_LABEL = 121;
	public static final int NO_TRIGGER_TEXT = 122;
	public static final int COUPLER_START_EXPL = 123;
	public static final int BUTTON_START_EXPL = 124;
	public static final int SAVE_SETTINGS_EXPL = 125;
	public static final int MAX_LOGGING_INTVL_LABEL = 126;
	public static final int DURATION_NO_CHANNELS = 127;
	public static final int MAX_DELAY_LABEL = 128;
	public static final int LOGGING_INTVL_HEADER = 129;
	public static final int SAMPLES_HEADER = 130;
	public static final int DURATION_HEADER = 131;
	public static final int START_LABEL = 132;
	public static final int END_LABEL = 133;

	public static final int REMOVE_BUTTON = 134;
	public static final int REMOVE_TOOLTIP = 135;
	public static final int SCALING_ENABLED_TOOLTIP = 136;
	public static final int SCALING_DISABLED_TOOLTIP = 137;
	/**
	 * The samples tooltip and LAST_INTVL_DURATION_TOOLTIP carry the same sentence, but each case
	 * holds its own copy, and only the samples one has the HTML prefix and centre alignment. A
	 * wording change in one leaves the other as it was.
	 */
	public static final int LAST_INTVL_SAMPLES_TOOLTIP = 138;
	public static final int LAST_INTVL_DURATION_TOOLTIP = 139;
	public static final int INVALID_ADD_INTVL_TITLE = 140;
	public static final int INVALID_ADD_INTVL_EXPL = 141;
	/**
	 * Sibling of DURATION_NO_CHANNELS (127) with different text; getMessage never chooses between
	 * the two, the caller passes whichever code it wants.
	 */
	public static final int DURATION_NO_CHANNELS_HWS = 142;
	public static final int SET_LOCATION_BUTTON = 143;
	public static final int LAUNCH_INTERNAL_CHANNELS = 144;
	public static final int LAUNCH_BATTERY = 145;
	public static final int LAUNCH_ALKALINE = 146;
	public static final int LAUNCH_LITHIUM = 147;
	public static final int LAUNCH_HWS_PUSH_BUTTON = 148;
	public static final int LAUNCH_HWS_LOG_BATTERY = 149;
	public static final int LAUNCH_WRAP = 150;
	/**
	 * Its text contains the phrase that the two-argument getMessage replaces, so it is normally
	 * fetched with a memo.
	 */
	public static final int LAUNCH_LOGGER_NOT_ATTACHED = 151;
	public static final int LAUNCH_ENUMERATION_ERROR = 152;
	public static final int LAUNCH_ENUMERATION_ERROR_TITLE = 153;
	public static final int USER_NOTES_DIALOG_TITLE = 154;
	public static final int USER_NOTES_DIALOG_LIMIT = 155;
	public static final int USER_NOTES_DIALOG_CURRENT = 156;
	public static final int SET_LOCATION_TITLE = 157;
	public static final int SET_LOCATION_SERIAL = 158;
	public static final int SET_LOCATION_CHANNEL = 159;
	public static final int LAUNCH_SET_LOCATION_OK_TOOLTIP = 160;
	public static final int LAUNCH_SET_LOCATION_CANCEL_TOOLTIP = 161;
	public static final int LAUNCH_TREE_ROOT = 162;
	public static final int NORMAL_LOGGING_DESC = 163;
	public static final int SUBSECOND_LOGGING_DESC = 164;
	/**
	 * Its wording matches HUMIDITY_DEPENDS_ON_TEMPERATURE (922) and
	 * PRESSURE_DEPENDS_ON_TEMPERATURE (928) apart from the channel name, yet its value sits in the
	 * launch block rather than beside those two.
	 */
	public static final int CONDUCTIVITY_DEPENDS_ON_TEMPERATURE = 165;

	//Readout Panel
	public static final int STATIC_TEMP_PROMPT = 200;
	/**
	 * The readout block uses only 200 and 201. No constant in this class has a value from 202 to
	 * 399.
	 */
	public static final int NO_DATA_BEFORE_READOUT = 201;

	//Preferences Dialog
	public static final int DATE_TIME_MAC = 400;
	/**
	 * Its value, 4021, lies outside the 400 to 415 run of its neighbours, and no constant here
	 * uses 401. Both are legal because 4021 is not reused by any other case label.
	 */
	public static final int DATE_TIME_PC = 4021;
	/**
	 * The association codes form four prompt and title pairs: association and removal for the
	 * _HOBO family, and the same two for the _DTF family. All eight texts splice in
	 * getApplicationName(), while FILE_ASSOC_ERROR (404) does not.
	 */
	public static final int FILE_ASSOC_PROMPT_HOBO = 402;
	public static final int FILE_ASSOC_TITLE_HOBO = 403;
	public static final int FILE_ASSOC_ERROR = 404;
	public static final int STATUS_CLOSE_GENERAL = 405;
	public static final int STATUS_CLOSE_EXPL = 406;
	/**
	 * Also read inside getMessage by COMMA_EXPORT_WARNING, which inserts this text twice, so
	 * editing it changes that warning as well.
	 */
	public static final int COMMA_SEPARATOR = 407;
	public static final int FILE_UNASSOC_PROMPT_HOBO = 408;
	public static final int FILE_UNASSOC_TITLE_HOBO = 409;
	public static final int FILE_ASSOC_PROMPT_DTF = 410;
	public static final int FILE_ASSOC_TITLE_DTF = 411;
	public static final int FILE_UNASSOC_PROMPT_DTF = 412;
	public static final int FILE_UNASSOC_TITLE_DTF = 413;
	public static final int EXPORT_SPLIT_DATE_TIME_DESC = 414;
	public static final int EXPORT_SPLIT_DATE_TIME = 415;

	//General Milebex.TabCreator Messages
	public static final int HVIEW_FORMAT_ERROR = 500;
	/**
	 * 501 reads Milebex.SAVE_FORMAT_VERSION and 502 calls getApplicationName(). Neither contains
	 * the replaceable phrase, so the two-argument form returns them unchanged.
	 */
	public static final int SAVE_FORMAT_VERSION_WARNING = 501;
	public static final int SAVE_FORMAT_VERSION_HIGH_WARNING = 502;
	public static final int COMMA_EXPORT_WARNING = 503;
	public static final int COMMA_EXPORT_WARNING_TITLE = 504;
	/**
	 * 700 and 701 fall under the same block heading as the 500s, and no constant here uses 505 to
	 * 699.
	 */
	public static final int PRESSURE_TEMP_MISMATCH = 700;
	public static final int GDD_NOT_ENOUGH_DATA = 701;

	//Check Update Warning Messages
	public static final int NO_UPDATE_AVAILABLE = 800;
	/**
	 * Four of the seven update codes (800 to 803) splice getApplicationName() into their text.
	 * UPDATE_AVAILABLE_HTML calls it twice, and the other three update codes are fixed strings.
	 */
	public static final int APPN_UPDATE_AVAILABLE = 801;
	public static final int UPDATE_AVAILABLE_HTML = 802;
	public static final int NEW_PRODUCTS_AVAILABLE_HTML = 803;
	public static final int NO_INTERNET_CONNECTION = 804;
	public static final int INVALID_UPDATE = 805;
	public static final int UPDATE_TITLE = 806;

	//HOBODeviceDialog Messages
	public static final int NO_EEPROM = 826;
	/**
	 * Not the same as CANCEL (989), which returns "Cancel?" with a question mark. The two cases
	 * are looked up and edited independently.
	 */
	public static final int CANCEL_BUTTON = 827;
	public static final int HELP_BUTTON = 828;
	public static final int HELP_TOOLTIP = 829;
	public static final int STATUS_BUTTON = 830;
	public static final int STATUS_TOOLTIP = 831;
	public static final int LOGGER_TYPE_LABEL = 832;
	public static final int SERIAL_NUMBER_LABEL = 833;
	public static final int DEPL_NUMBER_LABEL = 834;
	public static final int DESCRIPTION_LABEL = 835;
	public static final int LOGGING_INTVL_LABEL = 836;
	public static final int SAMPLING_INTVL_LABEL = 837;
	public static final int BATTERY_STATE_LABEL = 838;
	public static final int BATTERY_LEVEL_LABEL = 839;
	public static final int DATE_LABEL = 840;
	public static final int TIME_LABEL = 841;
	/**
	 * DAY and DAYS are the singular and plural forms. Nothing in getMessage picks one by count;
	 * the caller passes the code it needs.
	 */
	public static final int DAY = 842;
	public static final int DAYS = 843;
	/**
	 * Hours have only a lowercase full word and an uppercase abbreviation, while minutes and
	 * seconds each come as lowercase and uppercase abbreviations.
	 */
	public static final int HOURS = 844;
	public static final int HOURS_ABBR_UC = 845;
	public static final int MINUTES_ABBR_LC = 846;
	public static final int MINUTES_ABBR_UC = 847;
	public static final int SECONDS_ABBR_LC = 848;
	public static final int SECONDS_ABBR_UC = 849;
	public static final int OK_BUTTON = 850;

	//Logger Error Messages
	public static final int INVALID_EEPROM = 900;
	/**
	 * Logger error codes run from 901 to 933 with no gaps; INVALID_EEPROM takes 900 just above.
	 * Several messages have a matching _TITLE code, and the caller looks up message and title
	 * separately.
	 */
	public static final int LOW_BATTERY = 901;
	public static final int VERY_LOW_BATTERY = 902;
	public static final int BAD_BATTERY = 903;
	public static final int BAD_BATTERY_MSG_TITLE = 904;
	public static final int LOGGER_RESET = 905;
	public static final int BAD_CALIBRATION = 906;
	public static final int BAD_CALIBRATION_MSG_TITLE = 907;
	public static final int HWS_RUNNING = 908;
	public static final int HWS_RUNNING_MSG_TITLE = 909;
	public static final int HWS_NO_WORKING_LOGGER = 910;
	public static final int HWS_NO_WORKING_LOGGER_MSG_TITLE = 911;
	public static final int DELAYED_START = 912;
	/**
	 * Returns the same text as LOGGER_NEEDS_TO_BE_READOUT_TITLE (920). They are separate cases, so
	 * changing one does not change the other.
	 */
	public static final int LOGGER_NOT_READ_OUT = 913;
	public static final int LOGGER_AWAITING_TRIGGER = 914;
	public static final int LOGGER_AWAITING_TRIGGER_TITLE = 915;
	public static final int LAUNCH_CONTINUE_MESSAGE = 916;
	public static final int LOGGER_CURRENTLY_LOGGING = 917;
	public static final int LOGGER_CURRENTLY_LOGGING_TITLE = 918;
	public static final int LOGGER_NEEDS_TO_BE_READOUT = 919;
	public static final int LOGGER_NEEDS_TO_BE_READOUT_TITLE = 920;
	public static final int DELAYED_START_TITLE = 921;
	/**
	 * Same wording as the conductivity and pressure entries except for the channel name, each held
	 * as its own literal.
	 */
	public static final int HUMIDITY_DEPENDS_ON_TEMPERATURE = 922;
	public static final int DELAY_IN_PAST = 923;
	public static final int INTERVAL_TOO_SMALL_FOR_TRMS = 924;
	public static final int LOG_BATT_WHEN_EXCITATION_USED = 925;
	public static final int BATTERY_TOO_LOW_FOR_EXCITATION = 926;
	public static final int LOG_BATTERY_WITH_NO_CHANS = 927;
	public static final int PRESSURE_DEPENDS_ON_TEMPERATURE = 928;
	/**
	 * These three _HWS codes ask the user to stop the logger before the launch screen opens. Their
	 * counterparts DELAYED_START, LOGGER_AWAITING_TRIGGER and LOGGER_CURRENTLY_LOGGING instead say
	 * that launching will stop or relaunch it.
	 */
	public static final int DELAYED_START_HWS = 929;
	public static final int LOGGER_AWAITING_TRIGGER_HWS = 930;
	public static final int LOGGER_CURRENTLY_LOGGING_HWS = 931;
	public static final int ERROR_READING_EEPROM = 932;
	public static final int ERROR_EEPROM_DATA = 933;

	//JVM Version incompatibility messages
	public static final int WRONG_JVM_MAC = 940;
	/**
	 * Both JVM texts call getApplicationName() and contain the replaceable phrase, so they need
	 * the two-argument getMessage to show anything in its place.
	 */
	public static final int WRONG_JVM_PC = 941;
	public static final int WRONG_JVM_MSG_TITLE = 942;

	//Clear recent file messages
	public static final int CLEAR_RECENT_FILES = 951;
	public static final int CLEAR_RECENT_FILES_MSG_TITLE = 952;
	/**
	 * Shares the 950 block with the recent-files codes although its text is about saving a file.
	 */
	public static final int ERROR_RENAMING_TEMPFILE = 953;

	//CommFailures.java messages
	public static final int PRE_SEL_BAD_BATTERY = 976;
	/**
	 * Its text is only an HTML opening tag and paragraph alignment. The BAD_HEADER_ bodies from
	 * 978 to 981 and 990 use <BR> but have no prefix of their own.
	 */
	public static final int BAD_HEADER_MSG_HEADER = 977;
	public static final int BAD_HEADER_LAUNCH = 978;
	public static final int BAD_HEADER_READOUT = 979;
	public static final int BAD_HEADER_STATUS = 980;
	public static final int BAD_HEADER_STOP = 981;
	public static final int BAD_HEADER_MSG_TITLE = 982;
	public static final int UNKNOWN_COMM_ERROR = 983;
	/**
	 * GENERIC_COMM_ERROR and COMM_ERROR_MSG_TITLE return identical text from separate cases.
	 */
	public static final int GENERIC_COMM_ERROR = 984;
	public static final int COMM_ERROR_MSG_TITLE = 985;
	public static final int SHUTTLE_ERROR = 986;
	public static final int NO_SHUTTLE_FILES_SELECTED = 987;
	public static final int SHUTTLE_CANCEL_CHECK = 988;
	public static final int CANCEL = 989;
	public static final int BAD_HEADER_SHUTTLE = 990;

	//Configuration Dialog
	public static final int CONFIG_UNSUPPORTED = 1000;
	/**
	 * Configuration codes run from 1000 to 1039 but skip 1032, which no constant uses.
	 */
	public static final int CONFIG_UNSUPPORTED_TITLE = 1001;
	public static final int CONFIG_PRODUCT = 1002;
	public static final int CONFIG_SERIAL_NUMBER = 1003;
	public static final int CONFIG_MEASURED_PROPERTY = 1004;
	public static final int CONFIG_MEASURED_UNITS = 1005;
	public static final int CONFIG_ONSET_PART_NUMBER = 1006;
	public static final int CONFIG_EXCITATION_POWER = 1007;
	public static final int CONFIG_EXCITATION_POWER_CURRENTLY = 1008;
	public static final int CONFIG_TRANSFER_FUNCTION = 1009;
	public static final int CONFIG_RAW = 1010;
	public static final int CONFIG_SCALED = 1011;
	public static final int CONFIG_UNITS = 1012;
	public static final int CONFIG_VALUE1 = 1013;
	public static final int CONFIG_VALUE2 = 1014;
	public static final int CONFIG_EQUALS = 1015;
	public static final int CONFIG_SAVE_BUTTON = 1016;
	public static final int CONFIG_LOAD_BUTTON = 1017;
	public static final int CONFIG_SEND_BUTTON = 1018;
	public static final int CONFIG_MODULE_INFO = 1019;
	public static final int CONFIG_SCALING_PARAMS = 1020;
	public static final int CONFIG_CANCEL_BUTTON_TIP = 1021;
	public static final int CONFIG_SAVE_BUTTON_TIP = 1022;
	public static final int CONFIG_LOAD_BUTTON_TIP = 1023;
	public static final int CONFIG_SEND_BUTTON_TIP = 1024;
	public static final int CONFIG_EXCITATION_BUTTON_TIP = 1025;
	public static final int CONFIG_CURRENTLY_NO_EXCITATION = 1026;
	/**
	 * In getMessage the case for 1028 comes before the case for 1027. The switch matches on the
	 * value, so this ordering has no effect.
	 */
	public static final int CONFIG_CURRENTLY_WARM_UP = 1027;
	public static final int CONFIG_CURRENTLY_CONTINUOUS = 1028;
	public static final int CONFIG_CURRENTLY_INVALID = 1029;
	public static final int CONFIG_MODULE_TITLE = 1030;
	public static final int CONFIG_SERIAL_CHAN_SEPARATOR = 1031;
	public static final int CONFIG_EXCITATION_USED = 1033;
	public static final int CONFIG_EXCITATION_WARM_UP = 1034;
	public static final int CONFIG_EXCITATION_CONTINUOUS = 1035;
	public static final int CONFIG_EXCITATION_SECONDS = 1036;
	public static final int CONFIG_EXCITATION_MS = 1037;
	public static final int CONFIG_CHANNEL_NUMBER = 1038;
	public static final int CONFIG_FIRMWARE_VERSION = 1039;

	//SelectDialog Messages
	public static final int SELECT_DIALOG_DISABLE_BUTTON = 1040;
	/**
	 * Select dialog codes continue straight on from 1040 to 1058, and the channel editor block
	 * picks up at 1059 with no gap.
	 */
	public static final int SELECT_DIALOG_ENABLE_BUTTON = 1041;
	public static final int SELECT_DIALOG_CONFIGURE_BUTTON = 1042;
	public static final int SELECT_DIALOG_REFRESH_BUTTON = 1043;
	public static final int SELECT_DIALOG_CLOSE_BUTTON = 1044;
	public static final int SELECT_DIALOG_DISABLE_BUTTON_TOOLTIP = 1045;
	public static final int SELECT_DIALOG_CONFIGURE_BUTTON_TOOLTIP = 1046;
	public static final int SELECT_DIALOG_REFRESH_BUTTON_TOOLTIP = 1047;
	public static final int SELECT_DIALOG_CLOSE_BUTTON_TOOLTIP = 1048;
	public static final int SELECT_DIALOG_TITLE = 1049;
	public static final int SELECT_TREE_ROOT = 1050;
	public static final int SELECT_CONFIGURATION_ERRORS_FOUND = 1051;
	public static final int SELECT_CONFIGURATION_ERRORS_FOUND_TITLE = 1052;
	public static final int SELECT_NO_CHANNEL_SELECTED = 1053;
	public static final int SELECT_MODULE_SELECTED = 1054;
	public static final int SELECT_SELECTION_ERROR = 1055;
	public static final int SELECT_DISABLE_UNAVAILABLE = 1056;
	public static final int SELECT_CANNOT_DISABLE_ALL = 1057;
	public static final int SELECT_ENABLE_ERROR = 1058;

	//Channel Editor Dialog
	public static final int CONFIG_INSERT_PROPERTY = 1059;
	public static final int CONFIG_INSERT_PROPERTY_TITLE = 1060;
	public static final int CONFIG_INSERT_UNITS = 1061;
	public static final int CONFIG_INSERT_UNITS_TITLE = 1062;
	public static final int CONFIG_OVERWRITE = 1063;
	public static final int CONFIG_OVERWRITE_TITLE = 1064;
	public static final int CONFIG_LOAD_CONFIGURATION = 1065;
	public static final int CONFIG_LOAD_FAILED = 1066;
	public static final int CONFIG_LOAD_FAILED_TITLE = 1067;
	public static final int CONFIG_INVERTED_RAWS = 1068;
	public static final int CONFIG_INVERTED_RAWS_TITLE = 1069;
	public static final int CONFIG_ERROR = 1070;
	public static final int CONFIG_ERROR_TITLE = 1071;
	public static final int CONFIG_SUCCESS_MORE = 1072;
	public static final int CONFIG_SUCCESS_TITLE = 1073;
	public static final int CONFIG_SUCCESS_DONE = 1074;

	//Warm Up Time Dialog
	public static final int CONFIG_EXCITATION_TITLE = 1075;
	/**
	 * Warm-up dialog codes 1075 to 1078 follow straight on from the channel editor block.
	 */
	public static final int CONFIG_EXCITATION_INVALID = 1076;
	public static final int CONFIG_EXCITATION_INVALID_TITLE = 1077;
	public static final int CONFIG_SAVE_VALUE_FOR_NEXT_TIME = 1078;

	//Alarms
	public static final int ALARM_ENBLE_LABEL = 1100;
	/**
	 * Alarm codes run from 1100 to 1121 with no gaps; 1079 to 1099 are unused.
	 */
	public static final int ALARM_HIGH_LABEL = 1101;
	public static final int ALARM_LOW_LABEL = 1102;
	public static final int ALARM_SET_TO_CLOSEST = 1103;
	public static final int ALARM_NUM_OUT_0F_RANGE = 1104;
	public static final int ALARM_DURATION_BEFORE_ALARM = 1105;
	public static final int ALARM_MODE = 1106;
	public static final int ALARM_CUMULATIVE = 1107;
	public static final int ALARM_CONSECUTIVE = 1108;
	public static final int ALARM_NORMALY_OPEN = 1109;
	public static final int ALARM_NORMALY_CLOSED = 1110;
	public static final int ALARM_SET_ALARM = 1111;
	public static final int ALARM_CLEAR_ALARM = 1112;
	public static final int ALARM_HOST_RELAUNCHES_LOGGER = 1113;
	public static final int ALARM_SENSOR_WITHIN_LIMITS = 1114;
	public static final int ALARM_ON_LOW_BATTERY = 1115;
	public static final int ALARM_RELAY_CONTACTS = 1116;
	public static final int ALARM_MAINTAIN_UNTIL = 1117;
	public static final int ALARM_BATTERY = 1118;
	public static final int ALARM_RELAY_AND_BATTERY_SETTINGS = 1119;
	public static final int ALARM_SENSOR_SETTINGS = 1120;
	public static final int ALARM_NUM_OUT_0F_RANGE_DISPLAYED = 1121;

	//Tools Start Index
	public static final int TOOLS_START_INDEX = 1500;
	/**
	 * No other constant and no case in getMessage falls between 1500 and 1999, so getMessage
	 * returns an empty string for every code in that span.
	 */
	public static final int TOOLS_END_INDEX = 1999;

	/**
	 * Returns the text for messageIndex, built fresh on each call. Entries that call
	 * Milebex.getApplicationName() or read Milebex.SAVE_FORMAT_VERSION pick up whatever those
	 * return at that moment. Entries containing "Coffee Cures Everything" come back with that
	 * phrase in them. Use the two-argument getMessage to have it replaced.
	 */
	public static String getMessage(int messageIndex) {

		// Starting from an empty string means a code with no case returns "" rather than null.
		// That covers 401, 1032, a negative number or anything from 1500 to 1999. It also lets the
		// two-argument getMessage call replaceAll on the result without a null check.
		String retVal = "";

		// There is no default branch. Every case ends in break; dropping one would let control
		// fall into the next case and overwrite retVal with that case's text.
		switch(messageIndex) {

		//General

		case STATUS_SUCCESS:
			// getMessage(0) lands here. Like every entry built only from string literals, this
			// returns the same interned String object on each call. Entries that concatenate a
			// method result build a new String each time.
			retVal = "Success";
			break;

		//Launch Panel

		case NO_RAW_SELECTED_PROMPT:
			// The text stops at "Valid selections include:" and adds nothing after the colon.
			// Entries with the <HTML> prefix break lines with <BR>, while plain ones such as
			// LOW_BATTERY use \n. An HTML renderer treats \n as ordinary whitespace, so a new line
			// in these entries needs <BR>.
			retVal = "<HTML><P ALIGN=\"LEFT\">To scale a channel, please make sure the checkbox"+
			"<BR>associated with the channel has been checked and"+
			"<BR>that a sensor with a raw measurement is selected."+
			"<BR><BR>Valid selections include:";
			break;
		case NO_RAW_SELECTED_TITLE:
			retVal = "Invalid Sensor Selection";
			break;
		case INVALID_RAW_PARAMETERS:
			retVal = "<HTML><P ALIGN=\"LEFT\">The raw values you entered are the same."+
			"<BR>Please enter two raw values that are not equal.";
			break;
		case INVALID_SCALED_PARAMETERS:
			retVal = "<HTML><P ALIGN=\"LEFT\">The scaled values you entered are the same."+
			"<BR>Please enter two scaled values that are not equal.";
			break;
		case LAST_LAUNCH_INDICATOR:
			retVal = "<HTML><P ALIGN=\"LEFT\"><I>*Default window contents<BR>obtained from Last Launch";
			break;
		case LAUNCH_NOW_LABEL:
			retVal = "Now:";
			break;
		case LAUNCH_INTVL_LABEL:
			retVal = "At Interval:";
			break;
		case LAUNCH_DELAY_LABEL:
			retVal = "Delayed:";
			break;
		case LAUNCH_TRIGGER_LABEL:
			retVal = "Trigger:";
			break;
		case LAUNCH_TITLE:
			retVal = "Launch Logger";
			break;
		case LAUNCH_BUTTON:
			retVal = "Launch";
			break;
		case LAUNCH_BUTTON_NOTE:
			retVal = "<HTML><P ALIGN=\"RIGHT\">Logger will launch according to"+
			"<BR>the launch option selected above";
			break;
		case SCALING_BUTTON:
			retVal = "Scaling...";
			break;
		case USER_NOTES_BUTTON:
			retVal = "User Notes...";
			break;
		case TOOLS_PANEL_TITLE:
			retVal = "Utilities";
			break;
		case LOGGING_DURATION_LABEL:
			retVal = "Logging Duration:";
			break;
		case LOGGING_DURATION_NOTE:
			retVal = "<HTML><P ALIGN=\"RIGHT\"><I>(Approx. time to fill logger)</I><BR>";
			break;
		case LOGGING_DURATION_EXPL:
			retVal = "<HTML><P ALIGN=\"LEFT\">This value is based on the logging interval"+
			"<BR>and channel(s) selected above; it does not"+
			"<BR>account for memory used by events.";
			break;
		case ADD_NEW_INTVL_BUTTON:
			retVal = "Add New Interval";
			break;
		case LAUNCH_OPTIONS_LABEL:
			retVal = "Launch Options:";
			break;
		case SAVE_SETTINGS_LABEL:
			retVal = "Save Settings:";
			break;
		case LAUNCH_CHANNELS_LABEL:
			retVal = "Channels to Log:";
			break;
		case NO_TRIGGER_TEXT:
			retVal = "N/A (No trigger on logger)";
			break;
		case COUPLER_START_EXPL:
			retVal = "See Help or Manual for Coupler Start Instructions";
			break;
		case BUTTON_START_EXPL:
			retVal = "Push Logger Button for 3 Seconds";
			break;
		case SAVE_SETTINGS_EXPL:
			retVal = "Save Settings in Logger (Does Not Launch)";
			break;
		case MAX_LOGGING_INTVL_LABEL:
			retVal = "<HTML><P ALIGN=\"LEFT\">Maximum logging interval:";
			break;
		case DURATION_NO_CHANNELS:
			retVal = "Event Dependent";
			break;
		case MAX_DELAY_LABEL:
			retVal = "Maximum delay: ";
			break;
		case LOGGING_INTVL_HEADER:
			retVal = "Logging Interval";
			break;
		case SAMPLES_HEADER:
			retVal = "Samples";
			break;
		case DURATION_HEADER:
			retVal = "Duration";
			break;
		case START_LABEL:
			retVal = "Start:";
			break;
		case END_LABEL:
			retVal = "End:";
			break;
		case REMOVE_BUTTON:
			retVal = "Remove";
			break;
		case REMOVE_TOOLTIP:
			retVal = "Remove logging interval";
			break;
		case SCALING_ENABLED_TOOLTIP:
			retVal = "Scaling Enabled";
			break;
		case SCALING_DISABLED_TOOLTIP:
			retVal = "Scaling Disabled";
			break;
		case LAST_INTVL_SAMPLES_TOOLTIP:
			retVal = "<HTML><P ALIGN=\"CENTER\">This is an approximate value. The last interval"+
			"<BR>will log samples until the logger is full.";
			break;
		case LAST_INTVL_DURATION_TOOLTIP:
			retVal = "This is an approximate value. The last interval"+
			"<BR>will log samples until the logger is full.";
			break;
		case INVALID_ADD_INTVL_TITLE:
			retVal = "Invalid Add New Interval";
			break;
		case INVALID_ADD_INTVL_EXPL:
			retVal = "<HTML><P ALIGN=\"LEFT\">The total number of samples for the existing logging intervals has"+
			"<BR>reached the maximum samples allowed by this logger."+
			"<BR><BR>To add another logging interval, please decrease the number of"+
			"<BR>samples in use by the existing logging intervals.";
			break;
		case DURATION_NO_CHANNELS_HWS:
			retVal = "N/A - No Sensors Selected";
			break;
		case SET_LOCATION_BUTTON:
			retVal = "Set Location...";
			break;
		case LAUNCH_INTERNAL_CHANNELS:
			retVal = "Internal Channels:";
			break;
		case LAUNCH_BATTERY:
			retVal = "Battery:";
			break;
		case LAUNCH_ALKALINE:
			retVal = "Alkaline";
			break;
		case LAUNCH_LITHIUM:
			retVal = "Lithium";
			break;
		case LAUNCH_HWS_PUSH_BUTTON:
			retVal = "Push Logger Button";
			break;
		case LAUNCH_HWS_LOG_BATTERY:
			retVal = "Battery Voltage";
			break;
		case LAUNCH_WRAP:
			retVal = "Wrap Around When Full";
			break;
		case LAUNCH_LOGGER_NOT_ATTACHED:
			// Fetched with the one-argument getMessage, the phrase stays in the sentence as
			// written. With the two-argument form and memo "12345" the result reads "The Logger
			// with serial number 12345 is no longer connected.", then a \n and the reattach
			// request.
			retVal = "The Logger with serial number Coffee Cures Everything is no longer connected.\nPlease reattach the logger and click OK.";
			break;
		case LAUNCH_ENUMERATION_ERROR:
			retVal = "Error enumerating sensors in logger";
			break;
		case LAUNCH_ENUMERATION_ERROR_TITLE:
			retVal = "Enumeration";
			break;
		case USER_NOTES_DIALOG_TITLE:
			retVal = "User Notes";
			break;
		case USER_NOTES_DIALOG_LIMIT:
			retVal = "Enter Notes Below (2000 character limit):";
			break;
		case USER_NOTES_DIALOG_CURRENT:
			// With memo "150" the two-argument getMessage returns "Current size: 150 characters".
			// An empty memo leaves "Current size:  characters" with two spaces, since only the
			// phrase is removed.
			retVal = "Current size: Coffee Cures Everything characters";
			break;
		case SET_LOCATION_TITLE:
			retVal = "Set Channel Location";
			break;
		case SET_LOCATION_SERIAL:
			retVal = "S/N:";
			break;
		case SET_LOCATION_CHANNEL:
			retVal = "Chan:";
			break;
        case LAUNCH_SET_LOCATION_OK_TOOLTIP:
            retVal = "Add location information to selected channel";
            break;
        case LAUNCH_SET_LOCATION_CANCEL_TOOLTIP:
            retVal = "Cancel location modification";
            break;
		case LAUNCH_TREE_ROOT:
			retVal = "External Sensors and Modules:";
			break;
		case NORMAL_LOGGING_DESC:
			retVal = "Normal:";
			break;
		case SUBSECOND_LOGGING_DESC:
			retVal = "Fast:";
			break;
		case CONDUCTIVITY_DEPENDS_ON_TEMPERATURE:
			retVal = "The Conductivity channel depends upon the Temperature channel to " +
					"produce correctly compensated results.  If you continue, on readout " +
					"you will be asked to enter a constant Temperature that will be used " +
					"to compensate the Conductivity values.";
			break;


		//Readout Panel

		case STATIC_TEMP_PROMPT:
			// The phrase appears twice, and replaceAll swaps both occurrences for the same memo.
			// With memo "X" the text reads "...required to calculate the X<BR>channel..." and ends
			// "...to calculate the X.".
			retVal = "<HTML><P ALIGN=\"LEFT\">Temperature is required to calculate the Coffee Cures Everything"+
			"<BR>channel. This logger was launched with the temperature"+
			"<BR>channel disabled. Please enter a temperature value"+
			"<BR>to calculate the Coffee Cures Everything.";
			break;
		case NO_DATA_BEFORE_READOUT:
			retVal = "<HTML><P ALIGN=\"LEFT\">This logger contains no data."+
			"<BR>Would you like to read it out anyhow?";
			break;

		//Preferences Dialog

		case DATE_TIME_MAC:
			// DATE_TIME_MAC and DATE_TIME_PC share their first two sentences and differ only in
			// where the user is told to change regional settings. Nothing here chooses between
			// them.
			retVal = "<HTML><P ALIGN=\"LEFT\">Note: Changing the year or time formats will result in"+
			"<BR>all plots being redrawn, which can take several seconds."+
			"<BR><BR>Additional date and time format information is"+
			"<BR>specified by the default language for the operating system."+
			"<BR>To change the default language and formatting, go to " +
			"<BR>System Preferences and select International.  Under the " +
			"<BR>language tab, select the language for your locale.";
			break;
		case DATE_TIME_PC:
            retVal = "<HTML><P ALIGN=\"LEFT\">Note: Changing the year or time formats will result in"+
            "<BR>all plots being redrawn, which can take several seconds."+
            "<BR><BR>Additional date and time format information is"+
            "<BR>specified by the operating system."+
            "<BR>To change the default language and formatting," +
            "<BR>go to Regional Control Panel settings.";
           break;
		case FILE_ASSOC_PROMPT_HOBO:
			// The four association prompts call getApplicationName() twice each and the four
			// titles once. These texts break lines with \n rather than <BR>, so they carry no HTML
			// prefix.
			retVal = "Click Yes to associate HOBO file types\n" +
							  "(.hobo, .hproj, etc) with "+Milebex.getApplicationName()+" (recommended).\n"+
							  "This allows "+Milebex.getApplicationName()+" to startup by clicking on\n"+
							  "HOBO documents in Windows.";
							break;
		case FILE_ASSOC_TITLE_HOBO:
			retVal = "Associate HOBO File Types with "+Milebex.getApplicationName()+"?";
			break;
		case FILE_ASSOC_ERROR:
			retVal = "An error has occurred while accessing the registry.\n"+
			"Attempt to change file associations was unsuccessful.\n";
			break;
		case STATUS_CLOSE_GENERAL:
			retVal = "<HTML><P ALIGN=\"LEFT\">Close the Status window on logger<BR>"+
			"disconnect or communication error";
			break;
		case STATUS_CLOSE_EXPL:
			// Repeats the STATUS_CLOSE_GENERAL sentence word for word and appends an italic note.
			// The two cases are kept as separate literals.
			retVal = "<HTML><P ALIGN=\"LEFT\">Close the Status window on logger<BR>"+
			"disconnect or communication error<BR><I>Note: </I>Status window opened from<BR>"+
			" Launch is always closed";
			break;
		case COMMA_SEPARATOR:
			retVal = "Comma (,)";
			break;
		case FILE_UNASSOC_PROMPT_HOBO:
			retVal = "Click Yes to remove "+Milebex.getApplicationName()+"'s association \n" +
					 " with HOBO file types (.hobo, .hproj, etc).\n"+
					 "These files will no longer open "+Milebex.getApplicationName()+" when \n"+
					 "clicked on.";

			break;
		case FILE_UNASSOC_TITLE_HOBO:
			retVal = "Remove HOBO Association from "+Milebex.getApplicationName()+"?";
			break;
		case FILE_ASSOC_PROMPT_DTF:
			retVal = "Click Yes to associate DTF files (.dtf)\n"+
								"with "+Milebex.getApplicationName()+" (recommended).\n"+
								"This allows "+Milebex.getApplicationName()+" to startup by clicking on\n"+
								"DTF documents in Windows.";
			break;
		case FILE_ASSOC_TITLE_DTF:
			retVal = "Associate DTF File Type with "+Milebex.getApplicationName()+"?";
			break;
		case FILE_UNASSOC_PROMPT_DTF:
			retVal = "Click Yes to remove "+Milebex.getApplicationName()+"'s association \n" +
			" with DTF file type (.dtf).\n"+
			"These files will no longer open "+Milebex.getApplicationName()+" when \n"+
			"clicked on.";
			break;
		case FILE_UNASSOC_TITLE_DTF:
			retVal = "Remove DTF Association from "+Milebex.getApplicationName()+"?";
			break;
		case EXPORT_SPLIT_DATE_TIME_DESC:
			retVal = "Date and time format:";
			break;
		case EXPORT_SPLIT_DATE_TIME:
			retVal = "Separate into two columns";
			break;

		//General Milebex.TabCreator Messages

		case HVIEW_FORMAT_ERROR:
			retVal = "<HTML><P ALIGN=\"LEFT\">File cannot be opened.<BR><BR>"+
			        "The plot formatting information contained in<BR>"+
			        "this file does not conform to the "+Milebex.getApplicationName() +
					"<BR>standards for a saved project.";
			break;
		case SAVE_FORMAT_VERSION_WARNING:
			// The version number is read from Milebex.SAVE_FORMAT_VERSION each time this message
			// is built.
			retVal = "<HTML><P ALIGN=\"LEFT\">The file you are opening was saved to a previously supported file format.<BR>" +
				"<BR>It is important to note that all features may not be available in this file." +
				"<BR>The currently supported .hproj file format is version "+Milebex.SAVE_FORMAT_VERSION+".";
			break;
		case SAVE_FORMAT_VERSION_HIGH_WARNING:
			retVal = "<HTML><P ALIGN=\"LEFT\">File cannot be opened.<BR>"+
			"The file you are opening was saved with a newer version of "+Milebex.getApplicationName()+".<BR>"+
			"<BR>Please open this file in the version of "+Milebex.getApplicationName()+" that was used to create it" +
			"<BR>or higher.";
			break;
		case COMMA_EXPORT_WARNING:
			// Calls getMessage for COMMA_SEPARATOR twice. That case makes no further calls, so the
			// recursion ends after one level. With the current text the first sentence reads
			// "...separator is set to Comma (,) in Preferences."
			retVal = "<HTML><P ALIGN=\"LEFT\">The export table data column separator is set to "+getMessage(COMMA_SEPARATOR)+" in Preferences.<BR>"+
				"The table data also uses "+getMessage(COMMA_SEPARATOR)+" for the decimal separator.<BR><BR>"+
				"It is recommended that "+
				"in Preferences, the table data column separator<BR>be set to a value that is not "+
				"the same as the decimal separator for<BR>the table data.<BR><BR>"+
				"Would you like to continue anyway?";
			break;
		case COMMA_EXPORT_WARNING_TITLE:
			retVal = "Export Table Data Warning";
			break;
		case PRESSURE_TEMP_MISMATCH:
			retVal = "Size of temperature dataset does not match pressure dataset";
			break;
		case GDD_NOT_ENOUGH_DATA:
			retVal = "<HTML><P ALIGN=\"LEFT\">To calculate Growing Degree Days, the data must span at" +
					 "<br>least one day.  This dataset contains less than a full day" +
					 "<br>of data.";
			break;

		//Download Update Messages
		case NO_UPDATE_AVAILABLE:
			retVal = "No updates are currently available for " + Milebex.getApplicationName() + ".";
			break;
		case APPN_UPDATE_AVAILABLE:
			// The text ends with "This can be found at" and nothing follows within this entry.
			retVal = "There is a new update available for " + Milebex.getApplicationName() + ".  This can be found at";
			break;
		case UPDATE_AVAILABLE_HTML:
			// getApplicationName() is called twice, once for each mention, and the <BR> between
			// them puts the second mention on a new line when rendered as HTML.
			retVal = "<HTML>There are new update(s) available for " + Milebex.getApplicationName() + " or one of<BR>" + Milebex.getApplicationName() + "'s add on components.";
			break;
		case NEW_PRODUCTS_AVAILABLE_HTML:
		     retVal = "<HTML>There are new add on components available for " + Milebex.getApplicationName() + ".";
			    break;
		case NO_INTERNET_CONNECTION:
			retVal = "A connection to the internet cannot be established.\n" +
					"No update check can be performed at this time";
			break;
		case INVALID_UPDATE:
			retVal = "An error occurred while checking for updates. Please try again\n" +
				"later or visit the Example Devices website for information on updates.";
			break;
		case UPDATE_TITLE:
			retVal = "Update Available";
			break;

		//HOBODeviceDialog Messages
		case NO_EEPROM:
			// Plain text with no HTML prefix, with the application name spliced in the middle of
			// the sentence.
			retVal = "This logger does not contain an EEPROM that " + Milebex.getApplicationName() + " can write to.";
			break;
		case CANCEL_BUTTON:
			retVal = "Cancel";
			break;
		case HELP_BUTTON:
			retVal = "Help";
			break;
		case HELP_TOOLTIP:
			retVal = "Launch Help";
			break;
		case STATUS_BUTTON:
			retVal = "Status...";
			break;
		case STATUS_TOOLTIP:
			retVal = "View Logger Status";
			break;
		case LOGGER_TYPE_LABEL:
			retVal = "Logger Type:";
			break;
		case SERIAL_NUMBER_LABEL:
			retVal = "Serial Number:";
			break;
		case DEPL_NUMBER_LABEL:
			retVal = "Deployment Number:";
			break;
		case DESCRIPTION_LABEL:
			retVal = "Description:";
			break;
		case LOGGING_INTVL_LABEL:
			retVal = "Logging Interval:";
			break;
		case SAMPLING_INTVL_LABEL:
			retVal = "Sampling Interval:";
			break;
		case BATTERY_STATE_LABEL:
			retVal = "Battery State:";
			break;
		case BATTERY_LEVEL_LABEL:
			retVal = "Battery Level:";
			break;
		case DATE_LABEL:
			retVal = "Date";
			break;
		case TIME_LABEL:
			retVal = "Time";
			break;
		case DAY:
			retVal = "Day";
			break;
		case DAYS:
			retVal = "Days";
			break;
		case HOURS:
			retVal = "hours";
			break;
		case HOURS_ABBR_UC:
			retVal = "Hr";
			break;
		case MINUTES_ABBR_LC:
			retVal = "min";
			break;
		case MINUTES_ABBR_UC:
			retVal = "Min";
			break;
		case SECONDS_ABBR_LC:
			retVal = "sec";
			break;
		case SECONDS_ABBR_UC:
			retVal = "Sec";
			break;
		case OK_BUTTON:
			retVal = "OK";
			break;

		//Logger Error Messages
		case INVALID_EEPROM:
                // Uses lowercase <br> while most HTML entries use <BR>. HTML tag names are
                // case-insensitive, so both render as line breaks.
                retVal = "<HTML>This logger has invalid calibration coefficients and has become unusable.<br>" +
                "Please contact Example Devices Inc. for instructions on sending the<br>" +
                "logger in for a factory recalibration.<br><br>" +
                "Contact information can be obtained at www.exampledevices.example.";
			break;
		case LOW_BATTERY:
			// Lines are wrapped by hand with \n, and the text ends in a trailing \n, so any wrap
			// change is made inside the literal.
			retVal = "This logger has a low battery.  While you\nwill be able to communicate with the logger,\n"+
				"your battery may fail while logging.  It is\n"+
				"recommended that you disconnect the logger\n"+
				"and a seek battery replacement.\n";
			break;
		case VERY_LOW_BATTERY:
			retVal = "This logger's battery is very low.  If you\n"+
			"continue, you may experience communications\n"+
			"problems.  Please disconnect the logger and\n"+
			"seek a battery replacement.\n";
			break;
		case BAD_BATTERY:
			retVal = "This logger has a bad battery and cannot be initialized.\n"+
			"Please disconnect the logger and seek a battery replacement.\n";
			break;
		case BAD_BATTERY_MSG_TITLE:
			retVal = "Bad Battery";
			break;
		case LOGGER_RESET:
			// Double \n pairs separate paragraphs, because this entry has no HTML prefix to
			// interpret tags.
			retVal = "The logger's power has been reset\n\n" +
				"This occurs when replacing the battery, if a low battery gets too cold,\n" +
				"if the logger was shocked, or if condensation shorted the electronics.\n" +
				"The logger should contain valid datapoints up until power was reset.\n\n" +
				"If the battery was not just replaced, the logger should be inspected for\n" +
				"damage or corrosion.  Check logger status and any available datafiles\n" +
				"from this logger to see if the battery went too low.";
			break;
		case BAD_CALIBRATION:
			retVal = "This logger has invalid calibration coefficients.  Would you like to continue and\n"+
			"rewrite new coefficients into the logger?";
			break;
		case BAD_CALIBRATION_MSG_TITLE:
			retVal = "Invalid Calibration Data";
			break;
		case HWS_RUNNING:
			retVal = "This logger is currently logging.  In order to configure modules\n"+
			"or ports the logger must be stopped first.\n\n"+
			"Would you like to stop the logger and continue?";
			break;
		case HWS_RUNNING_MSG_TITLE:
			retVal = "Logger is Running";
			break;
		case HWS_NO_WORKING_LOGGER:
			retVal = "Please select a HOBO Energy Logger Pro first";
			break;
		case HWS_NO_WORKING_LOGGER_MSG_TITLE:
			retVal = "No Working Logger";
			break;
		case DELAYED_START:
			// The phrase forms the whole last line after two <BR> tags. With the one-argument
			// getMessage the dialog ends in that phrase as written; with memo "Continue?" it ends
			// in "Continue?".
			retVal = "<HTML> This logger is currently awaiting a delayed start."+
			"<BR>Launching the logger now will disable this delayed"+
			"<BR>start and relaunch the logger."+
			"<BR><BR>Coffee Cures Everything";
			break;
		case LOGGER_AWAITING_TRIGGER:
			// The phrase appears twice, both replaced by one memo. With memo "Button" the first
			// line reads "This logger is currently awaiting a Button start." The text then ends in
			// two <BR> tags.
			retVal = "<HTML>This logger is currently awaiting a Coffee Cures Everything start."+
			"<BR>Launching the logger now will disable this Coffee Cures Everything"+
			"<BR>start and relaunch the logger." +
			"<BR><BR>";
			break;
		case LOGGER_NOT_READ_OUT:
			retVal = "Logger Not Read Out";
			break;
		case LOGGER_AWAITING_TRIGGER_TITLE:
			retVal = "Logger Waiting For Triggered Start";
			break;
		case LAUNCH_CONTINUE_MESSAGE:
			retVal = "Would you like to continue with the launch setup?";
			break;
		case LOGGER_CURRENTLY_LOGGING:
			// Ends in two <br> tags with no sentence after them, like LOGGER_NEEDS_TO_BE_READOUT.
			retVal = "<HTML>This logger is currently logging.  Launching the<br>"+
			"logger will stop the logger first.<br><br>";
			break;
		case LOGGER_CURRENTLY_LOGGING_TITLE:
			retVal = "Stop Logger Before Launch";
			break;
		case LOGGER_NEEDS_TO_BE_READOUT:
			retVal = "<HTML>This logger has not been read out.  Launching the<BR>"+
			"logger now will permanently erase any data stored<BR>"+
			"in the logger.  To retrieve the data, choose \"No\" <BR>"+
			"and perform a Readout of the logger before launching.<BR><BR>";
			break;
		case LOGGER_NEEDS_TO_BE_READOUT_TITLE:
			retVal = "Logger Not Read Out";
			break;
		case DELAYED_START_TITLE:
			retVal = "Logger Waiting For Delayed Start";
			break;
		case HUMIDITY_DEPENDS_ON_TEMPERATURE:
			retVal = "The Relative Humidity channel depends upon the Temperature channel to " +
					"produce correctly compensated results.  If you continue, on readout " +
					"you will be asked to enter a constant Temperature that will be used " +
					"to compensate the Relative Humidity values.";
			break;
		case DELAY_IN_PAST:
			retVal = "The delay time you have chosen has already passed. If you continue, the logger will launch immediately.";
			break;
		case INTERVAL_TOO_SMALL_FOR_TRMS:
			retVal = "If you are using a FlexSmart TRMS module with both channels enabled, " +
			"it is recommended that you increase the logging interval to greater than one second " +
			"in order to ensure the best possible data.";
			break;
		case LOG_BATT_WHEN_EXCITATION_USED:
			retVal = "If you are using any sensors that require excitation power, it is " +
			"recommended that you log the battery voltage channel.  This channel will help you " +
			"determine if the logger had enough power to supply the external sensor for the entire " +
			"logging duration.";
			break;
		case BATTERY_TOO_LOW_FOR_EXCITATION:
			retVal = "The battery voltage on this logger is too low to use excitation power." +
					 "  If you continue with the launch, excitation power will not be available " +
					 "for any modules that require it.";
			break;
		case LOG_BATTERY_WITH_NO_CHANS:
			retVal = "The logger cannot log battery voltage if there are no other sensors attached." +
					 "You must attach another sensor before the logger begins logging.";
			break;
		case PRESSURE_DEPENDS_ON_TEMPERATURE:
			retVal = "The Pressure channel depends upon the Temperature channel to " +
					"produce correctly compensated results.  If you continue, on readout " +
					"you will be asked to enter a constant Temperature that will be used " +
					"to compensate the Pressure values.";
			break;
		case DELAYED_START_HWS:
			// The <B> tags bold the middle sentence only when the text is rendered as HTML, which
			// the <HTML> prefix allows.
			retVal = "<HTML> This logger is currently awaiting a delayed start." +
					 "<BR><B>In order to display the launch screen, the logger must be stopped.</B>" +
					 "<BR><BR>Would you like to stop the logger to continue with the launch?";
			break;
		case LOGGER_AWAITING_TRIGGER_HWS:
			retVal = "<HTML>This logger is currently awaiting a Coffee Cures Everything start." +
					 "<BR><B>In order to display the launch screen, the logger must be stopped.</B>" +
					 "<BR><BR>Would you like to stop the logger to continue with the launch?";
			break;
		case LOGGER_CURRENTLY_LOGGING_HWS:
			retVal = "<HTML>This logger is currently logging." +
					 "<BR>  <B>In order to display the launch screen, the logger must be stopped.</B>" +
					 "<BR><BR>Would you like to stop the logger to continue with the launch?";
			break;
		case ERROR_READING_EEPROM:
			retVal = "<HTML>Error reading logger\u00eds serial number memory area.)<br>" +
			"If you continue to encounter this error,<br>" +
			"please contact Example Devices Inc. for<br>" +
			"instructions on how to resolve the problem.<br><br>" +
			"Contact information can be obtained at www.exampledevices.example.";
			break;
		case ERROR_EEPROM_DATA:
			retVal = "<HTML>The logger\u00eds serial number memory area is corrupt.<br>" +
			"Please contact Example Devices Inc. for instructions<br>"+
			"on how to resolve the problem.<br><br>"+
			"Contact information can be obtained at www.exampledevices.example.";
			break;
		case WRONG_JVM_MAC:
            // The phrase is a separate literal, but concatenation makes it contiguous in the
            // result, so replaceAll still finds it. With memo "X" the second line reads "You are
            // currently running Version X".
            retVal = Milebex.getApplicationName() + " requires version 1.4.2 or later of the Java Virtual Machine." +
                    "\nYou are currently running Version " + "Coffee Cures Everything" + "\n\n" +
                    "Please run Software Update and install the latest Java Virtual Machine Version";
		    break;
		case WRONG_JVM_PC:
            retVal = Milebex.getApplicationName() + " requires version 1.4.2 or later of the Java Virtual Machine." +
                    "\nYou are currently running Version " + "Coffee Cures Everything" + "\n\n" +
                    "Please go to Example Devices' (www.exampledevices.example) or Sun's" +
                    "\nwebsite (java.sun.com) to obtain a newer version.";
            break;
		case WRONG_JVM_MSG_TITLE:
		    retVal = "Java Version Incompatibility";
		    break;
		case CLEAR_RECENT_FILES:
			retVal = "Are you sure you want to clear all recent files?";
			break;
		case CLEAR_RECENT_FILES_MSG_TITLE:
			retVal = "Clear Recent Files?";
			break;
		case ERROR_RENAMING_TEMPFILE:
			retVal = "<HTML><P ALIGN=\"LEFT\"><BR>Error, could not save file.  You may not<BR>"+
				"have the proper permissions to write this file<BR>"+
				"or create files in the selected folder.";
			break;
		case PRE_SEL_BAD_BATTERY:
			retVal = "Selected device has a bad battery.  Cannot\n" +
					"communicate with logger.";
			break;
		case BAD_HEADER_MSG_HEADER:
			// Holds only the opening tag and left alignment, with no body text.
			retVal = "<HTML><P ALIGN=\"LEFT\">";
			break;
		case BAD_HEADER_LAUNCH:
			// Contains <BR> tags but no <HTML> prefix, unlike most entries that break lines with
			// <BR>. BAD_HEADER_MSG_HEADER returns that prefix on its own.
			retVal = "The logger header is corrupt or blank and needs to be<BR>"+
			"initialized to default values.<BR><BR>"+
			"Launch settings, including statistics about deployments<BR>"+
			"(launch count, header creation date, calibration parameters, etc.),<BR>"+
			"will be set to default values.  Information that could help Example Devices<BR>"+
			"technical support determine the cause of the header corruption will<BR>"+
			"also be lost.<BR><BR>Do you wish to launch the logger with the default values?";
			break;
		case BAD_HEADER_READOUT:
			retVal = "Reading the logger header failed.  There was a communication<BR>"+
			"failure or a bad header format.<BR><BR>"+
			"A readout cannot be performed at this time.  To fix the problem,<BR>"+
			"perform a launch, which rewrites a default header to the logger.";
			break;
		case BAD_HEADER_STATUS:
			retVal = "Reading the logger header failed.  There was a communication<BR>"+
			"failure or a bad header format.<BR><BR>"+
			"To fix the problem, perform a launch, which rewrites"+
			"<BR>a default header to the logger.";
			break;
		case BAD_HEADER_STOP:
			retVal = "Reading the logger header failed.  There was a communication<BR>"+
			"failure or a bad header format.<BR><BR>"+
			"The logger has been stopped, but still contains a<BR>corrupt header.  To fix the problem, perform a launch,<BR>"+
			"which rewrites a default header to the logger.";
			break;
		case BAD_HEADER_MSG_TITLE:
			retVal = "Read Header Failed";
			break;
		case UNKNOWN_COMM_ERROR:
			retVal = "Unknown communication error, no specific error code reported.";
			break;
		case GENERIC_COMM_ERROR:
			retVal = "Error Communicating with Logger";
			break;
		case COMM_ERROR_MSG_TITLE:
			retVal = "Error Communicating with Logger";
			break;
		case SHUTTLE_ERROR:
			retVal = "Shuttle Error";
			break;
		case NO_SHUTTLE_FILES_SELECTED:
			retVal = "Please select one or more files first.";
			break;
		case SHUTTLE_CANCEL_CHECK:
			retVal = "Are you sure you want to cancel?";
			break;
		case CANCEL:
			retVal = "Cancel?";
			break;
		case BAD_HEADER_SHUTTLE:
			// Like the other BAD_HEADER_ bodies, it uses <BR> without an HTML prefix of its own.
			retVal = "The shuttle header is corrupt or blank and needs to be<BR>" +
			"initialized to default values.  Shuttle settings will be<BR>" +
			"set to default values.  Information that could help Example Devices<BR>" +
			"technical support determine the cause of the header<BR>" +
			"corruption will also be lost.<BR><BR>" +
			"To initialize to default values, please continue on to the<BR>" +
			"Shuttle Management screen and launch the shuttle.<BR><BR>" +
			"  Do you wish to continue?";
			break;

	    //Configuration Dialog
		case CONFIG_UNSUPPORTED:
			// Plain text with a \n between the two sentences.
			retVal = "The selected logger does not support configurable modules or ports." +
					"\nPlease attach a HOBO Energy Logger Pro or HOBO U30 Station Logger.";
			break;
		case CONFIG_UNSUPPORTED_TITLE:
			retVal = "Logger Not Configurable";
			break;
		case CONFIG_PRODUCT:
			retVal = "Module/Port Name:";
			break;
		case CONFIG_SERIAL_NUMBER:
			retVal = "Serial Number:";
			break;
		case CONFIG_MEASURED_PROPERTY:
			retVal = "Channel Name:";
			break;
		case CONFIG_MEASURED_UNITS:
		    retVal = "Scaled Units:";
			break;
		case CONFIG_ONSET_PART_NUMBER:
			retVal = "Sensor Part Number:";
			break;
		case CONFIG_EXCITATION_POWER:
			retVal = "Set Excitation Power";
			break;
		case CONFIG_EXCITATION_POWER_CURRENTLY:
			retVal = "Excitation Power:";
			break;
		case CONFIG_TRANSFER_FUNCTION:
			retVal = "Transfer Function:";
			break;
		case CONFIG_RAW:
			retVal = "Raw";
			break;
		case CONFIG_SCALED:
			retVal = "Scaled";
			break;
		case CONFIG_UNITS:
			retVal = "Units:";
			break;
		case CONFIG_VALUE1:
			retVal = "Value 1:";
			break;
		case CONFIG_VALUE2:
			retVal = "Value 2:";
			break;
		case CONFIG_EQUALS:
			// The spaces on both sides of the equals sign are part of the returned text.
			retVal = " = ";
			break;
		case CONFIG_SAVE_BUTTON:
			retVal = "Save";
			break;
		case CONFIG_LOAD_BUTTON:
			retVal = "Load";
			break;
		case CONFIG_SEND_BUTTON:
			retVal = "Configure";
			break;
		case CONFIG_MODULE_INFO:
			retVal = "Channel Info";
			break;
		case CONFIG_SCALING_PARAMS:
			retVal = "Scaling Parameters";
			break;
		case CONFIG_CANCEL_BUTTON_TIP:
			retVal = "Cancel configuration";
			break;
		case CONFIG_SAVE_BUTTON_TIP:
			retVal = "Save configuration to file";
			break;
		case CONFIG_LOAD_BUTTON_TIP:
			retVal = "Load configuration";
			break;
		case CONFIG_SEND_BUTTON_TIP:
			retVal = "Write configuration to module";
			break;
		case CONFIG_EXCITATION_BUTTON_TIP:
			retVal = "Set warm up time on module";
			break;
		case CONFIG_CURRENTLY_NO_EXCITATION:
			retVal = "No Excitation Power";
			break;
		// Returns the same word as CONFIG_EXCITATION_CONTINUOUS (1035) from a separate case.
		case CONFIG_CURRENTLY_CONTINUOUS:
			retVal = "Continuous";
			break;
		case CONFIG_CURRENTLY_WARM_UP:
			// The phrase leads the text. With memo "5" the two-argument getMessage returns "5 sec
			// Warm Up".
			retVal = "Coffee Cures Everything sec Warm Up";
			break;
		case CONFIG_CURRENTLY_INVALID:
			retVal = "Invalid Warm Up Time:";
			break;
		case CONFIG_MODULE_TITLE:
			retVal = "Configure Channel";
			break;
		case CONFIG_SERIAL_CHAN_SEPARATOR:
			retVal = "-";
			break;
		case CONFIG_EXCITATION_USED:
			retVal = "Excitation Power Used";
			break;
		case CONFIG_EXCITATION_WARM_UP:
			retVal = "Warm Up";
			break;
		case CONFIG_EXCITATION_CONTINUOUS:
			retVal = "Continuous";
			break;
		case CONFIG_EXCITATION_SECONDS:
			retVal = "seconds";
			break;
		case CONFIG_EXCITATION_MS:
			retVal = "ms";
			break;
		case CONFIG_CHANNEL_NUMBER:
			retVal = "Channel Number:";
			break;
		case CONFIG_FIRMWARE_VERSION:
			retVal = "Firmware Version:";
			break;

		//SelectDialog Messages
		case SELECT_DIALOG_DISABLE_BUTTON:
			retVal = "Disable";
			break;
		case SELECT_DIALOG_ENABLE_BUTTON:
			retVal = "Enable";
			break;
		case SELECT_DIALOG_CONFIGURE_BUTTON:
			retVal = "Configure...";
			break;
		case SELECT_DIALOG_REFRESH_BUTTON:
			retVal = "Refresh";
			break;
		case SELECT_DIALOG_CLOSE_BUTTON:
			retVal = "Close";
			break;
		case SELECT_DIALOG_DISABLE_BUTTON_TOOLTIP:
			retVal = "Enable or disable channel";
			break;
		case SELECT_DIALOG_CONFIGURE_BUTTON_TOOLTIP:
			retVal = "Configure channel";
			break;
		case SELECT_DIALOG_REFRESH_BUTTON_TOOLTIP:
			retVal = "Refresh sensor list from logger";
			break;
		case SELECT_DIALOG_CLOSE_BUTTON_TOOLTIP:
			retVal = "Close this dialog when finished configuring channels";
			break;
		case SELECT_DIALOG_TITLE:
			retVal = "Select Channel to Configure";
			break;
		case SELECT_TREE_ROOT:
			// The only entry here that also closes its </HTML> tag.
			retVal = "<HTML><B>Attached Configurable Modules/Ports</B></HTML>";
			break;
		case SELECT_CONFIGURATION_ERRORS_FOUND:
			retVal = "<HTML>The modules attached may have errors in the configuration." +
					"<BR>Please refresh the external sensor listing and if this message appears" +
					"<BR>again, reconfigure the attached modules or contact" +
					"<BR>Technical Support at Example Devices Inc. for more information.";
			break;
		case SELECT_CONFIGURATION_ERRORS_FOUND_TITLE:
			retVal = "Invalid Configurations Found";
			break;
		case SELECT_NO_CHANNEL_SELECTED:
			retVal = "You have not selected a channel.  Please select an individual\n"+
				"channel and try again.";
			break;
		case SELECT_MODULE_SELECTED:
			retVal = "You have selected a module.  Please select an individual\n"+
			"channel and try again.";
			break;
		case SELECT_SELECTION_ERROR:
			retVal = "Selection Error";
			break;
		case SELECT_DISABLE_UNAVAILABLE:
			retVal = "Disabling channels not available for this sensor";
			break;
		case SELECT_CANNOT_DISABLE_ALL:
			retVal = "Cannot disable all channels on a module.";
			break;
		case SELECT_ENABLE_ERROR:
			retVal = "Enable/Disable Error";
			break;

		//Channel Editor Dialog
		case CONFIG_INSERT_PROPERTY:
			retVal = "Insert your custom series name here.";
			break;
		case CONFIG_INSERT_PROPERTY_TITLE:
			retVal = "Insert Series Name";
			break;
		case CONFIG_INSERT_UNITS:
			retVal = "Insert your custom unit value here.";
			break;
		case CONFIG_INSERT_UNITS_TITLE:
			retVal = "Insert Units";
			break;
		case CONFIG_OVERWRITE:
			retVal = "Overwrite existing file?";
			break;
		case CONFIG_OVERWRITE_TITLE:
			retVal = "Confirm Overwrite";
			break;
		case CONFIG_LOAD_CONFIGURATION:
			retVal = "Load Configuration";
			break;
		case CONFIG_LOAD_FAILED:
			retVal = "There was a problem loading the configuration.";
			break;
		case CONFIG_LOAD_FAILED_TITLE:
			retVal = "Load Failed";
			break;
		case CONFIG_INVERTED_RAWS:
			// States the rule that the second raw value must exceed the first. getMessage only
			// returns the sentence; the comparison is made wherever this code is requested.
			retVal = "This configuration is not valid. \nValue 2 Raw must be greater than Value 1 Raw.";
			break;
		case CONFIG_INVERTED_RAWS_TITLE:
			retVal = "Invalid Configuration";
			break;
		case CONFIG_ERROR:
			retVal = "There was an error configuring the module.";
			break;
		case CONFIG_ERROR_TITLE:
			retVal = "Configuration Error";
			break;
		case CONFIG_SUCCESS_MORE:
			retVal = "Configuration Successful\nWould you like to configure " +
					"the next channel on this sensor?";
			break;
		case CONFIG_SUCCESS_TITLE:
			retVal = "Configuration Successful";
			break;
		case CONFIG_SUCCESS_DONE:
			retVal = "The Configuration was successful.";
			break;

		//Warm Up Time Dialog
		case CONFIG_EXCITATION_TITLE:
			retVal = "Excitation Power";
			break;
		case CONFIG_EXCITATION_INVALID:
			// The .005-second minimum appears only in this text; nothing in this class checks a
			// warm-up value.
			retVal = "If warm up time is selected, the warm up must be at least .005 seconds.";
			break;
		case CONFIG_EXCITATION_INVALID_TITLE:
			retVal = "Invalid Warm Up Time";
			break;
		case CONFIG_SAVE_VALUE_FOR_NEXT_TIME:
			retVal = "Save this value for next time";
			break;

		//Alarm Dialog
		case ALARM_ENBLE_LABEL:
			retVal = "<HTML><P ALIGN=\"LEFT\"><BR>Enable Alarms:";
			break;
		case ALARM_HIGH_LABEL:
			retVal = "High Alarm";
			break;
		case ALARM_LOW_LABEL:
			retVal = "Low Alarm";
			break;
		case ALARM_SET_TO_CLOSEST:
			retVal = "<HTML><P ALIGN=\"LEFT\">Alarm value is set to closest<BR>"+
				"value supported by logger.";
			break;
		case ALARM_NUM_OUT_0F_RANGE:
			retVal = "<HTML><P ALIGN=\"LEFT\">Number of out-of-range samples<BR>"+
			"logged before alarm raised:";
			break;
		case ALARM_DURATION_BEFORE_ALARM:
			retVal = "<HTML><P ALIGN=\"LEFT\">Duration before alarm raised<BR>"+
				"based on logging interval.";
			break;
		case ALARM_MODE:
			retVal = "Alarm Mode:";
			break;
		case ALARM_CUMULATIVE:
			retVal = "<HTML><P ALIGN=\"LEFT\"><I>Cumulative</I>: Raise alarm when logger is out-of-range for a particular"+
			"<BR>number of samples (selected above) accumulated over the entire deployment.";
			break;
		case ALARM_CONSECUTIVE:
			// Opens with lowercase <i> and closes with </I>. HTML tag names are case-insensitive,
			// so the italics still close.
			retVal = "<HTML><P ALIGN=\"LEFT\"><i>Consecutive</I>: Raise alarm when logger is out-of-range consecutively for a"+
			"<BR>particular number of samples (selected above).";
			break;
		case ALARM_NORMALY_OPEN:
			retVal = "Normally Open";
			break;
		case ALARM_NORMALY_CLOSED:
			retVal = "Normally Closed";
			break;
		case ALARM_SET_ALARM:
			retVal = "Test Set Alarm";
			break;
		case ALARM_CLEAR_ALARM:
			retVal = "Test Clear Alarm";
			break;
		case ALARM_HOST_RELAUNCHES_LOGGER:
			retVal = "Host has relaunched logger";
			break;
		case ALARM_SENSOR_WITHIN_LIMITS:
			retVal = "Sensor reading within limits";
			break;
		case ALARM_ON_LOW_BATTERY:
			retVal = "Set Alarm on Low Battery";
			break;
		case ALARM_RELAY_CONTACTS:
			retVal = "Relay Contacts";
			break;
		case ALARM_MAINTAIN_UNTIL:
			retVal = "Maintain Alarm Until:";
			break;
		case ALARM_BATTERY:
			retVal = "Battery Alarm";
			break;
		case ALARM_RELAY_AND_BATTERY_SETTINGS:
			retVal = "Relay and Battery Alarm Settings";
			break;
		case ALARM_SENSOR_SETTINGS:
			retVal = "Sensor Alarm Settings";
			break;
        case ALARM_NUM_OUT_0F_RANGE_DISPLAYED:
			// Identical to ALARM_NUM_OUT_0F_RANGE except that "logged" becomes "displayed". The
			// two are independent cases.
			retVal = "<HTML><P ALIGN=\"LEFT\">Number of out-of-range samples<BR>"+
			"displayed before alarm raised:";
			break;
		}

		// Reached after every break and for codes with no case, which return the initial empty
		// string.
		return retVal;
	}

	/**
	 * Looks up the text with the one-argument form and then replaces every occurrence of the
	 * phrase, not just the first. A code with no case gives "", and text without the phrase comes
	 * back unchanged whatever memo is passed.
	 */
	public static String getMessage(int messageIndex, String memo) {
		String retVal = getMessage(messageIndex);
		// replaceAll reads its first argument as a regular expression. This one contains only
		// letters and spaces, so it matches the phrase literally. The memo is read as replacement
		// syntax: "$5" names a capture group the pattern lacks and throws, and a backslash escapes
		// the character after it, so neither comes through as typed.
		retVal = retVal.replaceAll("Coffee Cures Everything", memo);
		return retVal;
	}
}
