package Milebex;
import Graphing.ULGMarker;
import RalreVan.ODevice;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerDateModel;

public class LaunchDialog extends ODialog {    
    // components
    JPanel delayDatePanel = new JPanel();
    JLabel firstCustomLabel = new JLabel();
    JPanel headerPanel = new JPanel();
    JLabel scaleNoteLabel = new JLabel();
    JPanel buttonPanel2 = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JLabel intervalLabel2 = new JLabel();
    JPanel channelPanel = new JPanel();
    /**
     * The scroll pane wraps channelPanel when this field is initialized, so channelPanel must stay
     * declared above it; declared below, it would still be null here and the scroll pane would
     * wrap nothing.
     */
    JScrollPane channelScrollPane = new JScrollPane(channelPanel);
    JPanel buttonPanel3 = new JPanel();
    JLabel channelLabel = new JLabel();
    
    // constants for launch events
    public static final int iPid = 0;
    public static final String strEventName = "";
    public static final String strEventUnits = "";
    public static final double dblEventStep = -1;
    
    // constants for launch state
    public static final String strStateName = "";
    public static final String strStateOpen = "";
    public static final String strStateClose = "";
    
    // constants for launch channels
    public static final int iNumberOfChannels = -1;
    public static final boolean bChannelEnable = false;
    public static final int iChannelSensorIndex = 0;
    public static final int iAlarmEnabled = -1;
    public static final int iAlarmSamples = 0;
    public static final int iAlarmMode = -1;
    /**
     * NaN never compares equal to anything, itself included, so code checking a value against this
     * constant has to use Double.isNaN rather than ==.
     */
    public static final double dblAlarmValue = Double.NaN;
    public static final int iScalingEnabled = -1;
    public static final String strScalingName = "";
    public static final String strScalingUnits = "";
    /**
     * Like dblAlarmValue, this NaN default has to be tested with Double.isNaN, because == on NaN
     * is always false.
     */
    public static final double dblRaw = Double.NaN;
    public static final double dblScaled = Double.NaN;
    
    // constants for launch data and miscellaneous launch infrastructure
    public static final String strLaunchDescription = "";
    public static final int iNumberOfIntervals = -1;
    public static final double dblIntvLogSeconds = -1;
    public static final int iIntvSampSeconds = -1;
    public static final int iIntvSamplesToTake = -1;
    public static final String strIntvDesc = "";
    public static final int iTypeOfLaunch = -1;
    public static final long lDelayTime = -1;
    public static final boolean bWrapEnabled = false;
    public static final String strDeploymentNotes = "";
    public static final int iSamplingInterval = 0;
    public static final boolean bBatteryType = false;
    public static final boolean bLogBattery = false;

    protected LaunchDialog.OKeepAlive myKeepAliveObject;
    protected OMessenger myOM;


    //class variables
    MilebexFrame milebexFrame = null;
    OLogger logger = null;
    ODevice device = null;
    OnsetSystem onsetSystem = null;
    OLaunchParameters launchParameters = null;

    ButtonGroup buttonGroup = new ButtonGroup();
    ArrayList channelCheckBoxes = new ArrayList<>();
    ArrayList channelPanels = new ArrayList<>();
    ArrayList sensorComboBoxes = new ArrayList<>();
    Calendar calendar = null;
    /**
     * This starts at -1 and is left unchanged by the constructor.
     */
    long delayBaseMillis = -1L;
    SpinnerDateModel delayTimeModel = null;
    SpinnerDateModel delayDateModel = null;
    SimpleDateFormat dateFormat = null;
    
    /**
     * The leading spaces are part of the displayed text, so trimming them changes what the user
     * sees.
     */
    String[] intervalNames = {"   2 Hertz", "   4 Hertz", "   5 Hertz", " 10 Hertz", " 20 Hertz", " 25 Hertz",
            " 50 Hertz", "100 Hertz"};
    /**
     * This array runs parallel to intervalNames: both hold eight entries, and the value at each
     * index is the rate shown in the name at that index. For example, index 3 pairs " 10 Hertz"
     * with 10. Adding, removing or reordering an entry in one array means doing the same in the
     * other.
     */
    int[] hertzDivisors = {2, 4, 5, 10, 20, 25, 50, 100};
    
    ButtonGroup loggingModeGroup = new ButtonGroup();
    
    boolean fastLoggingSupported = false;
    boolean batteryLogged = false;
    boolean singleIntervalMode = true;
    /**
     * This is a long so that sample totals are not limited to the int range.
     */
    long totalSamples = 0L;
    int intervalCount = 0, maxIntervalCount = 0;
    int maxHours = 0, maxMinutes = 0, maxSeconds = 0;
    int maxDelay = 0;
    
    StatusDialog statusDialog = null;
    
    /** Launch parameters from last time */
    protected boolean m_bContentsFromLastLaunch = false;
    
    // launch parameter keys
    public static final String LAUNCH_CHANNEL_2_ALARM_LOW_VALUE = "launch_channel_2_alarm_low_value";
    public static final String LAUNCH_CHANNEL_3_ALARM_LOW_VALUE = "launch_channel_3_alarm_low_value";
    public static final String LAUNCH_CHANNEL_4_ALARM_LOW_VALUE = "launch_channel_4_alarm_low_value";
    public static final String LAUNCH_CHANNEL_5_ALARM_LOW_VALUE = "launch_channel_5_alarm_low_value";
    public static final String LAUNCH_CHANNEL_6_ALARM_LOW_VALUE = "launch_channel_6_alarm_low_value";
    public static final String LAUNCH_CHANNEL_7_ALARM_LOW_VALUE = "launch_channel_7_alarm_low_value";
    
    /**
     * Channel keys embed the channel index from 0 to 7, so the constant for a channel and its key
     * text must carry the same digit.
     */
    public static final String LAUNCH_CHANNEL_0_ALARM_HIGH_VALUE = "launch_channel_0_alarm_high_value";
    public static final String LAUNCH_CHANNEL_1_ALARM_HIGH_VALUE = "launch_channel_1_alarm_high_value";
    public static final String LAUNCH_CHANNEL_2_ALARM_HIGH_VALUE = "launch_channel_2_alarm_high_value";
    public static final String LAUNCH_CHANNEL_3_ALARM_HIGH_VALUE = "launch_channel_3_alarm_high_value";
    public static final String LAUNCH_CHANNEL_4_ALARM_HIGH_VALUE = "launch_channel_4_alarm_high_value";
    public static final String LAUNCH_CHANNEL_5_ALARM_HIGH_VALUE = "launch_channel_5_alarm_high_value";
    public static final String LAUNCH_CHANNEL_6_ALARM_HIGH_VALUE = "launch_channel_6_alarm_high_value";
    public static final String LAUNCH_CHANNEL_7_ALARM_HIGH_VALUE = "launch_channel_7_alarm_high_value";

    public static final String LAUNCH_CHANNEL_0_SCALING_ENABLED = "launch_channel_0_scaling_enabled";
    public static final String LAUNCH_CHANNEL_1_SCALING_ENABLED = "launch_channel_1_scaling_enabled";
    public static final String LAUNCH_CHANNEL_2_SCALING_ENABLED = "launch_channel_2_scaling_enabled";
    public static final String LAUNCH_CHANNEL_3_SCALING_ENABLED = "launch_channel_3_scaling_enabled";
    public static final String LAUNCH_CHANNEL_4_SCALING_ENABLED = "launch_channel_4_scaling_enabled";
    public static final String LAUNCH_CHANNEL_5_SCALING_ENABLED = "launch_channel_5_scaling_enabled";
    public static final String LAUNCH_CHANNEL_6_SCALING_ENABLED = "launch_channel_6_scaling_enabled";
    public static final String LAUNCH_CHANNEL_7_SCALING_ENABLED = "launch_channel_7_scaling_enabled";
    
    public static final String LAUNCH_CHANNEL_0_SCALING_NAME = "launch_channel_0_scaling_name";
    public static final String LAUNCH_CHANNEL_1_SCALING_NAME = "launch_channel_1_scaling_name";
    public static final String LAUNCH_CHANNEL_2_SCALING_NAME = "launch_channel_2_scaling_name";
    public static final String LAUNCH_CHANNEL_3_SCALING_NAME = "launch_channel_3_scaling_name";
    public static final String LAUNCH_CHANNEL_4_SCALING_NAME = "launch_channel_4_scaling_name";
    public static final String LAUNCH_CHANNEL_5_SCALING_NAME = "launch_channel_5_scaling_name";
    public static final String LAUNCH_CHANNEL_6_SCALING_NAME = "launch_channel_6_scaling_name";
    public static final String LAUNCH_CHANNEL_7_SCALING_NAME = "launch_channel_7_scaling_name";
    
    public static final String LAUNCH_CHANNEL_0_SCALING_UNITS = "launch_channel_0_scaling_units";
    public static final String LAUNCH_CHANNEL_1_SCALING_UNITS = "launch_channel_1_scaling_units";
    public static final String LAUNCH_CHANNEL_2_SCALING_UNITS = "launch_channel_2_scaling_units";
    public static final String LAUNCH_CHANNEL_3_SCALING_UNITS = "launch_channel_3_scaling_units";
    public static final String LAUNCH_CHANNEL_4_SCALING_UNITS = "launch_channel_4_scaling_units";
    public static final String LAUNCH_CHANNEL_5_SCALING_UNITS = "launch_channel_5_scaling_units";
    public static final String LAUNCH_CHANNEL_6_SCALING_UNITS = "launch_channel_6_scaling_units";
    public static final String LAUNCH_CHANNEL_7_SCALING_UNITS = "launch_channel_7_scaling_units";

    public static final String LAUNCH_CHANNEL_0_SCALING_RAW1 = "launch_channel_0_scaling_raw1";
    public static final String LAUNCH_CHANNEL_1_SCALING_RAW1 = "launch_channel_1_scaling_raw1";
    public static final String LAUNCH_CHANNEL_2_SCALING_RAW1 = "launch_channel_2_scaling_raw1";
    public static final String LAUNCH_CHANNEL_3_SCALING_RAW1 = "launch_channel_3_scaling_raw1";
    public static final String LAUNCH_CHANNEL_4_SCALING_RAW1 = "launch_channel_4_scaling_raw1";
    public static final String LAUNCH_CHANNEL_5_SCALING_RAW1 = "launch_channel_5_scaling_raw1";
    public static final String LAUNCH_CHANNEL_6_SCALING_RAW1 = "launch_channel_6_scaling_raw1";
    public static final String LAUNCH_CHANNEL_7_SCALING_RAW1 = "launch_channel_7_scaling_raw1";
    public static final String LAUNCH_CHANNEL_0_SCALING_RAW2 = "launch_channel_0_scaling_raw2";
    public static final String LAUNCH_CHANNEL_1_SCALING_RAW2 = "launch_channel_1_scaling_raw2";
    public static final String LAUNCH_CHANNEL_2_SCALING_RAW2 = "launch_channel_2_scaling_raw2";
    public static final String LAUNCH_CHANNEL_3_SCALING_RAW2 = "launch_channel_3_scaling_raw2";
    public static final String LAUNCH_CHANNEL_4_SCALING_RAW2 = "launch_channel_4_scaling_raw2";
    public static final String LAUNCH_CHANNEL_5_SCALING_RAW2 = "launch_channel_5_scaling_raw2";
    public static final String LAUNCH_CHANNEL_6_SCALING_RAW2 = "launch_channel_6_scaling_raw2";
    public static final String LAUNCH_CHANNEL_7_SCALING_RAW2 = "launch_channel_7_scaling_raw2";
    public static final String LAUNCH_CHANNEL_0_SCALING_SCALED1 = "launch_channel_0_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_1_SCALING_SCALED1 = "launch_channel_1_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_2_SCALING_SCALED1 = "launch_channel_2_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_3_SCALING_SCALED1 = "launch_channel_3_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_4_SCALING_SCALED1 = "launch_channel_4_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_5_SCALING_SCALED1 = "launch_channel_5_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_6_SCALING_SCALED1 = "launch_channel_6_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_7_SCALING_SCALED1 = "launch_channel_7_scaling_scaled1";
    public static final String LAUNCH_CHANNEL_0_SCALING_SCALED2 = "launch_channel_0_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_1_SCALING_SCALED2 = "launch_channel_1_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_2_SCALING_SCALED2 = "launch_channel_2_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_3_SCALING_SCALED2 = "launch_channel_3_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_4_SCALING_SCALED2 = "launch_channel_4_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_5_SCALING_SCALED2 = "launch_channel_5_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_6_SCALING_SCALED2 = "launch_channel_6_scaling_scaled2";
    public static final String LAUNCH_CHANNEL_7_SCALING_SCALED2 = "launch_channel_7_scaling_scaled2";

    public static final String LAUNCH_DESCRIPTION = "launch_description";    
    public static final String LAUNCH_NUM_INTERVALS = "launch_num_intervals";
    /**
     * Interval keys follow one pattern, launch_intv<n>_..., with n from 0 to 7. The four keys for
     * one interval share the same n.
     */
    public static final String LAUNCH_INTV0_LOGINTVSECONDS = "launch_intv0_logintvseconds";
    /**
     * The stored key text reads "sampleintvseconds", not the "sampintvseconds" spelling of the
     * constant name. All eight interval keys follow this, so search by the key text, not the
     * constant name.
     */
    public static final String LAUNCH_INTV0_SAMPINTVSECONDS = "launch_intv0_sampleintvseconds";
    public static final String LAUNCH_INTV0_SAMPLESTOTAKE = "launch_intv0_samplestotake";
    public static final String LAUNCH_INTV0_INTVDESCRIPTION = "launch_intv0_intvdescription";
    public static final String LAUNCH_INTV1_LOGINTVSECONDS = "launch_intv1_logintvseconds";
    public static final String LAUNCH_INTV1_SAMPINTVSECONDS = "launch_intv1_sampleintvseconds";
    public static final String LAUNCH_INTV1_SAMPLESTOTAKE = "launch_intv1_samplestotake";
    public static final String LAUNCH_INTV1_INTVDESCRIPTION = "launch_intv1_intvdescription";
    public static final String LAUNCH_INTV2_LOGINTVSECONDS = "launch_intv2_logintvseconds";
    public static final String LAUNCH_INTV2_SAMPINTVSECONDS = "launch_intv2_sampleintvseconds";
    public static final String LAUNCH_INTV2_SAMPLESTOTAKE = "launch_intv2_samplestotake";
    public static final String LAUNCH_INTV2_INTVDESCRIPTION = "launch_intv2_intvdescription";
    public static final String LAUNCH_INTV3_LOGINTVSECONDS = "launch_intv3_logintvseconds";
    public static final String LAUNCH_INTV3_SAMPINTVSECONDS = "launch_intv3_sampleintvseconds";
    public static final String LAUNCH_INTV3_SAMPLESTOTAKE = "launch_intv3_samplestotake";
    public static final String LAUNCH_INTV3_INTVDESCRIPTION = "launch_intv3_intvdescription";
    public static final String LAUNCH_INTV4_LOGINTVSECONDS = "launch_intv4_logintvseconds";
    public static final String LAUNCH_INTV4_SAMPINTVSECONDS = "launch_intv4_sampleintvseconds";
    public static final String LAUNCH_INTV4_SAMPLESTOTAKE = "launch_intv4_samplestotake";
    public static final String LAUNCH_INTV4_INTVDESCRIPTION = "launch_intv4_intvdescription";
    public static final String LAUNCH_INTV5_LOGINTVSECONDS = "launch_intv5_logintvseconds";
    public static final String LAUNCH_INTV5_SAMPINTVSECONDS = "launch_intv5_sampleintvseconds";
    public static final String LAUNCH_INTV5_SAMPLESTOTAKE = "launch_intv5_samplestotake";
    public static final String LAUNCH_INTV5_INTVDESCRIPTION = "launch_intv5_intvdescription";
    public static final String LAUNCH_INTV6_LOGINTVSECONDS = "launch_intv6_logintvseconds";
    public static final String LAUNCH_INTV6_SAMPINTVSECONDS = "launch_intv6_sampleintvseconds";
    public static final String LAUNCH_INTV6_SAMPLESTOTAKE = "launch_intv6_samplestotake";
    public static final String LAUNCH_INTV6_INTVDESCRIPTION = "launch_intv6_intvdescription";
    public static final String LAUNCH_INTV7_LOGINTVSECONDS = "launch_intv7_logintvseconds";
    public static final String LAUNCH_INTV7_SAMPINTVSECONDS = "launch_intv7_sampleintvseconds";
    public static final String LAUNCH_INTV7_SAMPLESTOTAKE = "launch_intv7_samplestotake";
    public static final String LAUNCH_INTV7_INTVDESCRIPTION = "launch_intv7_intvdescription";
    public static final String LAUNCH_TYPE_OF_LAUNCH = "launch_type_of_launch";
    public static final String LAUNCH_DELAY_TIME = "launch_delay_time";
    public static final String LAUNCH_WRAP_ENABLED = "launch_wrap_enabled";
    public static final String LAUNCH_DEPLOYMENT_NOTES = "launch_deployment_notes";
    public static final String LAUNCH_SAMPLING_INTVL = "launch_sampling_intvl";
    public static final String LAUNCH_BATTERY_TYPE = "launch_battery_type";
    public static final String LAUNCH_LOG_BATTERY = "launch_log_battery";

    /**
     * Create a new modal launch dialog; in a manufacturing launch it acts as the
     * header creation utility.
     * @param frame owning frame
     * @param modal not used, the dialog is always modal
     */    
    public LaunchDialog(MilebexFrame frame, Boolean modal) {
        // The modal argument is never read, so passing null or false still yields a modal dialog.
        super(frame, "Launch Logger", true);
        // frame is dereferenced here, so a null frame throws a NullPointerException before any
        // field is set.
        if ( !(frame.m_bManufLaunch) ) {
            setTitle("Launch Logger"); 
        } else {
            // In a manufacturing launch this replaces the title passed to the superclass. In any
            // other launch the title is set again to the same text.
            setTitle("Header Creation Utility (Onset Production Only)");
        }

        // These references are taken from the frame once, at construction, and the dialog keeps
        // whatever the getters returned at that moment.
        this.milebexFrame = frame;
        this.logger = this.milebexFrame.getOLogger();
        this.device = this.milebexFrame.getODevice();
        this.onsetSystem = this.milebexFrame.getOnsetSystem();
        dateFormat = milebexFrame.getDateFormat( 0);
        // re-apply the date pattern without its time zone characters
        String strPattern = dateFormat.toPattern();
        strPattern = ULGMarker.removeTimeZoneChars( strPattern);
        // From here on the formatter's pattern no longer holds the time zone characters that
        // removeTimeZoneChars strips.
        dateFormat.applyPattern( strPattern);
    }

}
