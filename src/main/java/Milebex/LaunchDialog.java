/*
 * Builds and runs the modal dialog in which a user picks a logger's channels, external sensors,
 * logging interval or intervals and start option, then turns those choices into the launch
 * parameters handed back to the main frame. The constructor takes the logger, device and system
 * from the frame. initComponents then merges the last launch's saved preferences into the logger's
 * launch parameters, lays out every row, restores the last start option, and only then wires the
 * listeners and a one-second clock. Channel check boxes drive getMaxSamples, whose result feeds
 * updateSamples, updateIntervals and updateDuration; these keep the parallel intervals and
 * intervalSamples arrays in step with the interval rows. On Start, getUserSelections writes the
 * controls back into the shared launch parameters, updatePrefs stores them for next time, and
 * thisWindowClosing stops the clock and any keep-alive thread before disposing.
 */
package Milebex;

import Graphing.ULGHelp;
import Graphing.ULGMarker;
import RalreVan.OChannel;
import RalreVan.ODevice;
import RalreVan.OException;
import RalreVan.OEventChannels;
import RalreVan.OExternalSensor;
import RalreVan.OIntervalItem;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLoggerUF309;
import RalreVan.OLoggerUF310;
import RalreVan.OLoggerUF769;
import RalreVan.OLoggerUSB;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

import com.quasavik.component.date.DefaultDateSelectionModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

/**
 * Dialog that gathers launch settings for a logger: channels, sensors, sampling interval and
 * delayed start, plus key names for storing the last launch's state.
 *
 * This dialog shows a logger's identity, its battery state, the channels, the logging interval or
 * intervals, and the start options, before a launch. intervals and intervalSamples are parallel
 * arrays, and the scroll pane grows with up to maxVisibleIntervals panels.
 */
public class LaunchDialog extends ODialog
{
    /** Start Button. */
    JButton startButton = new JButton();
    /**
     * Skip-launch-window check box. When it is selected at Start, getUserSelections stores false
     * under show_launch_screen in the frame's preferences. initComponents adds it to the bottom
     * button row only outside the lite version.
     */
    JCheckBox checkBox = new JCheckBox();
    /** Cancel Button. */
    JButton cancelButton2 = new JButton();
    /** Help Button. */
    JButton helpButton = new JButton();
    /** Reset Button. */
    JButton resetButton = new JButton();
    /**
     * Label to hold the header of the dialog
     */
    JLabel headerLabel = new JLabel();
    /**
     * Device identity rows. initComponents first gives the value labels placeholder texts, then
     * replaces them after layout with the device description, the device serial number and the
     * next deployment number.
     */
    JLabel deviceTitleLabel = new JLabel();
    JLabel deviceDescriptionLabel = new JLabel();
    JLabel serialNumberTitleLabel = new JLabel();
    JLabel serialNumberLabel = new JLabel();
    JLabel deploymentCountTitleLabel = new JLabel();
    JLabel deploymentCountLabel = new JLabel();
    /**
     * Label to hold the message for logging the battery voltage of the logger
     */
    JLabel batteryStateTitleLabel = new JLabel();
    /**
     * Panel and four labels that StatusDialog.createLEDGauge turns into a battery gauge;
     * StatusDialog.setLEDLevel later lights them from the logger's battery voltage and state.
     */
    JPanel batteryLedPanel = new JPanel();
    JLabel[] batteryLedLabels = new JLabel[4];
    JLabel launchDescriptionTitleLabel = new JLabel();
    /**
     * Launch description entry, limited to 40 characters by a DocumentSizeFilter. A key listener
     * added in initComponents consumes typed characters that appear in
     * OSwingUtilities.getIllegalChars.
     */
    JTextField descriptionField = new JTextField();
    JLabel delayTitleLabel = new JLabel();
    /**
     * Shows the logger's maximum logging interval as hours, minutes and seconds. With fast logging
     * it is placed inside intervalPanel, and enableLoggingModeComponents greys it with the
     * spinners in sub-second mode.
     */
    JLabel intervalSummaryLabel = new JLabel();
    JLabel subSecondTitleLabel = new JLabel();
    JLabel intervalDurationLabel = new JLabel();
    /**
     * Single-interval duration text, written by updateDuration, or the no-channels message written
     * by enableLoggingInterval while the interval controls are disabled.
     */
    JLabel durationLabel = new JLabel();
    JLabel durationValueLabel = new JLabel();
    /**
     * Holds either the single spinner row (plus the fast-logging controls) or the interval scroll
     * pane. Its enabled state is the switch that updateSamples, updateIntervals, updateDuration,
     * updateSampleMaximums and getUserSelections check before touching interval data, so disabling
     * it freezes those arrays at their last values.
     */
    JPanel intervalPanel = new JPanel();
    /**
     * Interval panel; its spinners stay null until initComponents runs. maxHours,
     * maxMinutes, maxSeconds and onsetSystem are read from the dialog when the code runs, so they
     * must be set before initComponents is called.
     */
    JSpinnerPanel spinnerPanel = new JSpinnerPanel();
    /** Interval JPanel Container. */
    JPanel intervalContainer = new JPanel();
    /** ArrayList for d/c intervals. */
    ArrayList intervalPanels = new ArrayList();
    /**
     * Scrolls the interval rows. initComponents, addInterval, removeInterval and the add-interval
     * handler reset its preferred height so that at most maxVisibleIntervals rows are visible.
     */
    JScrollPane intervalScrollPane = new JScrollPane(intervalContainer);
    /** Add Interval Button. */
    JButton addIntervalButton = new JButton();
    JLabel durationLabel2 = new JLabel();
    /**
     * Fast-logging mode pair: normal logging uses the hour, minute and second spinners, sub-second
     * logging uses subSecondSpinner and hertzComboBox. Both radios are shown only when the logger
     * supports fast logging.
     */
    JRadioButton normalLoggingRadio = new JRadioButton();
    JLabel subSecondLoggingLabel = new JLabel();
    JRadioButton subSecondLoggingRadio = new JRadioButton();
    /**
     * Replaced in initComponents by a spinner on spinnerModel when fast logging is supported.
     * Otherwise this initial instance stays in place, hidden, and its editor still receives the
     * value listener and the verify listener.
     */
    OSpinner subSecondSpinner = new OSpinner();
    /**
     * Sub-second interval in seconds. initComponents sets its minimum and step to one over the
     * largest possible divisor and its maximum to one step less than a second.
     */
    SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
    /**
     * Rate selector whose index 0 is the Custom entry, so item i + 1 corresponds to
     * intervalNames[i] and hertzDivisors[i].
     */
    JComboBox hertzComboBox = new JComboBox();
    JLabel modeLabel = new JLabel();
    JLabel intervalTitleLabel = new JLabel();
    JLabel sectionLabel = new JLabel();
    JLabel startNowTitleLabel = new JLabel();
    JLabel intervalStartLabel = new JLabel();
    JLabel delayLabel = new JLabel();
    JLabel dateLabel = new JLabel();
    JLabel intervalLabel = new JLabel();
    JLabel startTriggerNoteLabel = new JLabel();
    /**
     * Start options. getUserSelections maps them to launch types: startNowRadio 0, savedTimeButton
     * 1, delayedButton 2, scheduledButton 3 and continuousButton 4. The same numbers are stored
     * under launch_type_of_launch.
     */
    JRadioButton startNowRadio = new JRadioButton();
    /**
     * Start at the next interval-aligned time. Its text is refreshed each second by
     * updateStartTime, which also stores that time in calendar for getUserSelections.
     */
    JRadioButton savedTimeButton = new JRadioButton();
    /**
     * Start at the date and time entered in datePicker and timeSpinner;
     * jLaunchRadioButtonChangeActionPerformed enables those controls only while this button is
     * selected.
     */
    JRadioButton scheduledButton = new JRadioButton();
    /**
     * Triggered start. It is disabled with an explanatory text when the logger does not support
     * triggered starts, and it is selected automatically whenever sub-second logging is chosen.
     */
    JRadioButton delayedButton = new JRadioButton();
    /**
     * Continuous option, kept hidden and outside buttonGroup; getUserSelections still maps it to
     * launch type 4 if it is selected.
     */
    JRadioButton continuousButton = new JRadioButton();
    /**
     * Bordered white panel holding the start-option rows that initComponents lays out in a
     * GridBagLayout.
     */
    JPanel buttonPanel = new JPanel();

    // components
    JPanel delayDatePanel = new JPanel();
    /**
     * Custom slot 0 label, read and replaced through getCustomLabel and setCustomLabel;
     * initComponents hides it.
     */
    JLabel firstCustomLabel = new JLabel();
    /**
     * Custom slot 1 panel (index 1 of getCustomPanel and setCustomPanel); initComponents hides it.
     */
    JPanel headerPanel = new JPanel();
    JLabel scaleNoteLabel = new JLabel();
    JPanel buttonPanel2 = new JPanel();
    /**
     * Despite its name this is the Scaling button. It opens ScaleRawDialog, is visible only when
     * the logger has external channels, and updateTools enables it only while a selected channel
     * is external.
     */
    JButton okButton = new JButton();
    /**
     * Carries the user-notes text but is kept hidden and is not added to any panel.
     */
    JButton cancelButton = new JButton();
    /** Opens the Alarms window; shown only for loggers with channels that support alarms. */
    JButton alarmsButton = new JButton("Alarms...");
    JLabel intervalLabel2 = new JLabel();
    // channel panel - container for all the channel items
    JPanel channelPanel = new JPanel();
    /**
     * Channel list scroll pane; buildChannelControls caps its viewport height at maxHeightRatio of
     * the screen height.
     */
    JScrollPane channelScrollPane = new JScrollPane(channelPanel);
    /**
     * Bottom button row: skip check box, Cancel, Status (resetButton) and Start, laid out left to
     * right.
     */
    JPanel buttonPanel3 = new JPanel();
    /**
     * Despite its name, this label shows the maximum start delay as days, hours, minutes and
     * seconds under the scheduled-start row, and it is enabled only while scheduled start is
     * chosen.
     */
    JLabel channelLabel = new JLabel();

    // variables declared in design pane:
    JLabel timeLabel = new JLabel();
    /**
     * Sampling-interval title; hidden together with samplingIntervalPanel.
     */
    JLabel samplingLabel = new JLabel();
    /**
     * Sampling-interval entry. It is initialized with zero minutes and seconds, so its check box
     * starts cleared and its spinners disabled; updateStartButtonState checks its values only
     * while the check box is selected.
     */
    JSamplingIntvPanel samplingIntervalPanel = new JSamplingIntvPanel();
    /**
     * Scheduled-start time and date controls, created in initComponents; every method that reads
     * them, including the clock and verify listeners, runs only after that.
     */
    OSpinner timeSpinner;
    ODatePicker datePicker;
    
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
    /**
     * These -1, 0, false and NaN values match the defaults getLPValuesFromPrefs passes when a
     * channel key is missing, and the values updatePrefs stores for channel slots beyond the
     * logger's channel count.
     */
    public static final boolean bChannelEnable = false;
    public static final int iChannelSensorIndex = 0;
    public static final int iAlarmEnabled = -1;
    public static final int iAlarmSamples = 0;
    public static final int iAlarmMode = -1;
    public static final double dblAlarmValue = Double.NaN;
    public static final int iScalingEnabled = -1;
    public static final String strScalingName = "";
    public static final String strScalingUnits = "";
    public static final double dblRaw = Double.NaN;
    public static final double dblScaled = Double.NaN;
    
    // constants for launch data and miscellaneous launch infrastructure
    public static final String strLaunchDescription = "";
    /**
     * Likewise -1 is the missing-key default for the interval count, interval values, launch type
     * and delay time, and the value updatePrefs writes for blank interval slots and for launches
     * that are not scheduled.
     */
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

    /**
     * Keep-alive thread, started by initComponents only for OLoggerUF769 loggers outside the lite
     * version; thisWindowClosing stops it through myOM.
     */
    protected LaunchDialog.OKeepAlive myKeepAliveObject;
    /**
     * Messenger shared with the keep-alive thread: its quit flag ends the thread's loop, and the
     * thread records its error code and completion in it.
     */
    protected OMessenger myOM;


    //class variables
    /**
     * Main application frame, source of the preferences
     */
    MilebexFrame milebexFrame = null;
    /**
     * Variable to store the current logger
     */
    OLogger logger = null;
    /**
     * Source of the device description, serial number and version number shown in the dialog and
     * copied to the logger.
     */
    ODevice device = null;
    /**
     * Variable to store the current onset system
     */
    OnsetSystem onsetSystem = null;
    /**
     * The logger's launch parameters. initComponents fills them from preferences, the handlers
     * edit them in place, and getUserSelections returns this same object rather than a copy.
     */
    OLaunchParameters launchParameters = null;

    /**
     * Groups the four visible start options so only one stays selected.
     */
    ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * One check box per channel that gets controls, in channel order; channelPanels holds each
     * such channel's holder of four indicator labels, in the same order.
     */
    ArrayList channelCheckBoxes = new ArrayList<>();
    ArrayList channelPanels = new ArrayList<>();
    /**
     * One sensor combo box per external channel, in channel order. getUserSelections,
     * jComboBoxChannelStateChanged and jButtonScaleActionPerformed walk it with their own counter
     * while looping over channels.
     */
    ArrayList sensorComboBoxes = new ArrayList<>();
    /**
     * Aligned saved-time start computed by updateStartTime on each clock tick; getUserSelections
     * uses it as the launch time for launch type 1.
     */
    Calendar calendar = null;
    /**
     * Saved scheduled start in milliseconds, read from preferences for launch type 3;
     * initComponents uses it to preset the date and time only when batteryLogged is set.
     */
    long delayBaseMillis = -1L;
    /**
     * delayDateModel ends up as the time spinner's own model; delayTimeModel only has its calendar
     * field set.
     */
    SpinnerDateModel delayTimeModel = null;
    SpinnerDateModel delayDateModel = null;
    /**
     * Display format from the frame with its time-zone characters removed, because the zone ID is
     * appended to formatted times separately.
     */
    SimpleDateFormat dateFormat = null;
    
    /**
     * Display names for the fixed sub-second rates; same order and length as hertzDivisors.
     */
    String[] intervalNames = {"   2 Hertz", "   4 Hertz", "   5 Hertz", " 10 Hertz", " 20 Hertz", " 25 Hertz",
            " 50 Hertz", "100 Hertz"};
    /**
     * Rates in hertz. updateHertz and jcbSubSecondHertzActionPerformed convert between these and
     * intervals of 1 / rate seconds.
     */
    int[] hertzDivisors = {2, 4, 5, 10, 20, 25, 50, 100};
    
    /**
     * Keeps normal and sub-second logging mutually exclusive.
     */
    ButtonGroup loggingModeGroup = new ButtonGroup();
    
    /**
     * Read from the logger in initComponents; gates every fast-logging control and the sub-second
     * checks in the validation methods.
     */
    boolean fastLoggingSupported = false;
    /**
     * Set when the saved delayed start time is still in the future
     */
    boolean batteryLogged = false;
    /**
     * True when the logger allows at most one interval; intervals[0] and intervalSamples[0] are
     * then the only entries used.
     */
    boolean singleIntervalMode = true;
    /**
     * Latest getMaxSamples result, or -1 when no channel is selected or the sample size is
     * unknown. updateSamples compares it with the previous value to decide whether later intervals
     * must be trimmed.
     */
    long totalSamples = 0L;
    /**
     * intervalCount is the number of interval rows (1 in single mode); maxIntervalCount is the
     * logger's limit and the length of intervals and intervalSamples.
     */
    int intervalCount = 0, maxIntervalCount = 0;
    /**
     * Logger's maximum interval split into parts by initComponents; JSpinnerPanel reads them for
     * spinner bounds when it is initialized and on each hour or minute change.
     */
    int maxHours = 0, maxMinutes = 0, maxSeconds = 0;
    /**
     * Maximum start delay in seconds; checkMaxDelay clamps scheduled starts to now plus this
     * value.
     */
    int maxDelay = 0;
    
    /**
     * Status window opened by the Status button; thisWindowClosing closes it with this dialog
     * unless it has already stopped.
     */
    StatusDialog statusDialog = null;
    
    /** Launch parameters from last time */
    protected boolean m_bContentsFromLastLaunch = false;
    

    // Sensor related objects
    int[] channelWidthUnits;
    /**
     * Sensor index each external channel had when its combo was built, indexed by channel number.
     * Selecting a different sensor clears that channel's scaling. Allocated only when at least one
     * channel is external.
     */
    int[] externalSensorIndexes;		//	Array of "external" Sensor Indexes
    /**
     * Per-channel scaling flag saved when the combo is built or when ScaleRawDialog is accepted;
     * jComboBoxChannelStateChanged restores it when the original sensor is chosen again.
     */
    boolean[] linearScaledFlags;		//	Array of Linear Scale Flags

    /**
     * Swing timer that refreshes the start-now and saved-time texts once per second;
     * thisWindowClosing stops it.
     */
    Timer clockTimer;
    /**
     * Divisors reported by a fast-logging logger; the largest one sets the smallest sub-second
     * step.
     */
    int[] possibleIntervalDivisors;
    /**
     * Index values accepted by getCustomPanel, setCustomPanel, getCustomLabel and setCustomLabel.
     */
    public static final int UPPER_CUSTOM = 0;
    public static final int LOWER_CUSTOM = 1;

    /**
     * Text colours applied by enableLoggingInterval and enableLoggingModeComponents to the summary
     * and duration labels.
     */
    public static final Color ENABLED_TEXT = java.awt.Color.black;
    public static final Color DISABLED_TEXT = java.awt.Color.lightGray;
    /**
     * Layout settings: the interval list shows at most maxVisibleIntervals rows and is capped at
     * the given fractions of the screen width and height.
     */
    static int maxVisibleIntervals = 3; //panels
    static double intervalListWidthRatio = .5;
    static double intervalListHeightRatio = .05;
    static int indentLeft = 14, indentRight = 14;
    static int indentTop = 14, indentBottom = 14;
    /** <code>static</code> variable for common gaps between components. */
    static int gap = 3; //gap between panels
    /**
     * Each channel's indicator holder is cellWidthFactor pixels wide per width unit and cellHeight
     * pixels high.
     */
    static int cellWidthFactor = 10;
    static int cellHeight = 10;
    /**
     * Channel list viewport height limit as a fraction of the screen height.
     */
    static double maxHeightRatio = .15;

    double[] intervals;          // in seconds
    /**
     * Samples per interval, parallel to intervals. updateSamples gives the last used entry the
     * remainder of totalSamples and zeroes the unused slots.
     */
    long[] intervalSamples;

    // Save the last launch dialog state
    protected Preferences m_LastLaunchNode;
    // Attribute (key) names:
    public final static String LAUNCH_LOGGER_PID = "launch_logger_pid";
    // Events:
    public final static String LAUNCH_EVENT_NAME = "launch_event_name";
    /**
     * getLPValuesFromPrefs and updatePrefs read and write string literals equal to these
     * constants, so a key renamed here must also be renamed in both methods.
     */
    public final static String LAUNCH_EVENT_UNITS = "launch_event_units";
    public final static String LAUNCH_EVENT_STEP_VALUE = "launch_event_step_value";
    // Input states:
    // State 1
    public final static String LAUNCH_STATE1_NAME = "launch_state1_name";
    public final static String LAUNCH_STATE1_OPEN = "launch_state1_open";
    public final static String LAUNCH_STATE1_CLOSE = "launch_state1_close";
    // State 2
    public final static String LAUNCH_STATE2_NAME = "launch_state2_name";
    public final static String LAUNCH_STATE2_OPEN = "launch_state2_open";
    public final static String LAUNCH_STATE2_CLOSE = "launch_state2_close";
    // State 3
    public final static String LAUNCH_STATE3_NAME = "launch_state3_name";
    public final static String LAUNCH_STATE3_OPEN = "launch_state3_open";
    public final static String LAUNCH_STATE3_CLOSE = "launch_state3_close";

    /**
     * Stored channel count; getLPValuesFromPrefs applies saved channel settings only when it
     * equals the logger's channel count.
     */
    public final static String LAUNCH_NUM_CHANNELS = "launch_num_channels";
    // Channel (enable/disable):
    public final static String LAUNCH_CHANNEL_0_ENABLE = "launch_channel_0_enable";
    public final static String LAUNCH_CHANNEL_1_ENABLE = "launch_channel_1_enable";
    public final static String LAUNCH_CHANNEL_2_ENABLE = "launch_channel_2_enable";
    public final static String LAUNCH_CHANNEL_3_ENABLE = "launch_channel_3_enable";
    public final static String LAUNCH_CHANNEL_4_ENABLE = "launch_channel_4_enable";
    public final static String LAUNCH_CHANNEL_5_ENABLE = "launch_channel_5_enable";
    public final static String LAUNCH_CHANNEL_6_ENABLE = "launch_channel_6_enable";
    public final static String LAUNCH_CHANNEL_7_ENABLE = "launch_channel_7_enable";
    // Channel selected sensor:
    public final static String LAUNCH_CHANNEL_0_SELECTED_SENSOR = "launch_channel_0_selected_sensor";
    public final static String LAUNCH_CHANNEL_1_SELECTED_SENSOR = "launch_channel_1_selected_sensor";
    public final static String LAUNCH_CHANNEL_2_SELECTED_SENSOR = "launch_channel_2_selected_sensor";
    public final static String LAUNCH_CHANNEL_3_SELECTED_SENSOR = "launch_channel_3_selected_sensor";
    public final static String LAUNCH_CHANNEL_4_SELECTED_SENSOR = "launch_channel_4_selected_sensor";
    public final static String LAUNCH_CHANNEL_5_SELECTED_SENSOR = "launch_channel_5_selected_sensor";
    public final static String LAUNCH_CHANNEL_6_SELECTED_SENSOR = "launch_channel_6_selected_sensor";
    public final static String LAUNCH_CHANNEL_7_SELECTED_SENSOR = "launch_channel_7_selected_sensor";
    // Channel alarm low enabled:
    public final static String LAUNCH_CHANNEL_0_ALARM_LOW_ENABLED = "launch_channel_0_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_1_ALARM_LOW_ENABLED = "launch_channel_1_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_2_ALARM_LOW_ENABLED = "launch_channel_2_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_3_ALARM_LOW_ENABLED = "launch_channel_3_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_4_ALARM_LOW_ENABLED = "launch_channel_4_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_5_ALARM_LOW_ENABLED = "launch_channel_5_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_6_ALARM_LOW_ENABLED = "launch_channel_6_alarm_low_enabled";
    public final static String LAUNCH_CHANNEL_7_ALARM_LOW_ENABLED = "launch_channel_7_alarm_low_enabled";
    // Channel alarm high enabled:
    public final static String LAUNCH_CHANNEL_0_ALARM_HIGH_ENABLED = "launch_channel_0_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_1_ALARM_HIGH_ENABLED = "launch_channel_1_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_2_ALARM_HIGH_ENABLED = "launch_channel_2_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_3_ALARM_HIGH_ENABLED = "launch_channel_3_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_4_ALARM_HIGH_ENABLED = "launch_channel_4_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_5_ALARM_HIGH_ENABLED = "launch_channel_5_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_6_ALARM_HIGH_ENABLED = "launch_channel_6_alarm_high_enabled";
    public final static String LAUNCH_CHANNEL_7_ALARM_HIGH_ENABLED = "launch_channel_7_alarm_high_enabled";
    // Channel alarm low samples:
    public final static String LAUNCH_CHANNEL_0_ALARM_LOW_SAMPLES = "launch_channel_0_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_1_ALARM_LOW_SAMPLES = "launch_channel_1_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_2_ALARM_LOW_SAMPLES = "launch_channel_2_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_3_ALARM_LOW_SAMPLES = "launch_channel_3_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_4_ALARM_LOW_SAMPLES = "launch_channel_4_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_5_ALARM_LOW_SAMPLES = "launch_channel_5_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_6_ALARM_LOW_SAMPLES = "launch_channel_6_alarm_low_samples";
    public final static String LAUNCH_CHANNEL_7_ALARM_LOW_SAMPLES = "launch_channel_7_alarm_low_samples";
    // Channel alarm high samples:
    public final static String LAUNCH_CHANNEL_0_ALARM_HIGH_SAMPLES = "launch_channel_0_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_1_ALARM_HIGH_SAMPLES = "launch_channel_1_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_2_ALARM_HIGH_SAMPLES = "launch_channel_2_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_3_ALARM_HIGH_SAMPLES = "launch_channel_3_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_4_ALARM_HIGH_SAMPLES = "launch_channel_4_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_5_ALARM_HIGH_SAMPLES = "launch_channel_5_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_6_ALARM_HIGH_SAMPLES = "launch_channel_6_alarm_high_samples";
    public final static String LAUNCH_CHANNEL_7_ALARM_HIGH_SAMPLES = "launch_channel_7_alarm_high_samples";
    // Channel alarm mode:
    public final static String LAUNCH_CHANNEL_0_ALARM_MODE = "launch_channel_0_alarm_mode";
    public final static String LAUNCH_CHANNEL_1_ALARM_MODE = "launch_channel_1_alarm_mode";
    public final static String LAUNCH_CHANNEL_2_ALARM_MODE = "launch_channel_2_alarm_mode";
    public final static String LAUNCH_CHANNEL_3_ALARM_MODE = "launch_channel_3_alarm_mode";
    public final static String LAUNCH_CHANNEL_4_ALARM_MODE = "launch_channel_4_alarm_mode";
    public final static String LAUNCH_CHANNEL_5_ALARM_MODE = "launch_channel_5_alarm_mode";
    public final static String LAUNCH_CHANNEL_6_ALARM_MODE = "launch_channel_6_alarm_mode";
    public final static String LAUNCH_CHANNEL_7_ALARM_MODE = "launch_channel_7_alarm_mode";
    // Channel alarm low value:
    public final static String LAUNCH_CHANNEL_0_ALARM_LOW_VALUE = "launch_channel_0_alarm_low_value";
    public final static String LAUNCH_CHANNEL_1_ALARM_LOW_VALUE = "launch_channel_1_alarm_low_value";

    // launch parameter keys
    public static final String LAUNCH_CHANNEL_2_ALARM_LOW_VALUE = "launch_channel_2_alarm_low_value";
    public static final String LAUNCH_CHANNEL_3_ALARM_LOW_VALUE = "launch_channel_3_alarm_low_value";
    public static final String LAUNCH_CHANNEL_4_ALARM_LOW_VALUE = "launch_channel_4_alarm_low_value";
    public static final String LAUNCH_CHANNEL_5_ALARM_LOW_VALUE = "launch_channel_5_alarm_low_value";
    public static final String LAUNCH_CHANNEL_6_ALARM_LOW_VALUE = "launch_channel_6_alarm_low_value";
    public static final String LAUNCH_CHANNEL_7_ALARM_LOW_VALUE = "launch_channel_7_alarm_low_value";
    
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
    public static final String LAUNCH_INTV0_LOGINTVSECONDS = "launch_intv0_logintvseconds";
    /**
     * The stored key text uses sampleintvseconds, which the constant name shortens.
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
    /**
     * Holds the launch type numbers 0 to 4 from getUserSelections; a 3 also causes
     * launch_delay_time to hold the scheduled start.
     */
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
        super(frame, "Launch Logger", true);
        // A manufacturing launch only changes the title; the layout is the same.
        if ( !(frame.m_bManufLaunch) ) {
            setTitle("Launch Logger"); 
        } else {
            setTitle("Header Creation Utility (Onset Production Only)");
        }

        // These four references must be set before initComponents, which reads the logger, device
        // and system without null checks.
        this.milebexFrame = frame;
        this.logger = this.milebexFrame.getOLogger();
        this.device = this.milebexFrame.getODevice();
        this.onsetSystem = this.milebexFrame.getOnsetSystem();
        // Removes time-zone letters from the frame's format so start times can be shown with the
        // zone ID from ULGHelp appended once.
        dateFormat = milebexFrame.getDateFormat( 0);
        // re-apply the date pattern without its time zone characters
        String strPattern = dateFormat.toPattern();
        strPattern = ULGMarker.removeTimeZoneChars( strPattern);
        dateFormat.applyPattern( strPattern);
    }

    /**
     * This builds the whole launch dialog from the attached logger. It merges saved preferences
     * into the launch parameters, lays out the device, interval and start-option rows, and
     * restores the last start option. Only then does it attach the listeners and start the
     * one-second clock. The logger, device, milebexFrame, onsetSystem, button groups and panels
     * it uses must already be set.
     */
    public void initComponents() throws Exception
    {
        // Get the current launch parameters
        launchParameters = logger.getLaunchParameters();
        // Preferences must be merged before anything reads channels or intervals. This call also
        // sets m_bContentsFromLastLaunch, delayBaseMillis and batteryLogged, which the header
        // label and the delay-time setup further down depend on.
        onsetSystem.writeLoggingMessage("Updating LaunchParameters from Prefs, if necessary");
        getLPValuesFromPrefs(launchParameters);

        // More than one allowed interval switches to the list UI. In single mode intervalCount is
        // fixed at 1 here, while in list mode it starts at 0 and addInterval counts rows up.
        maxIntervalCount = logger.getMaxIntervals();
        if (maxIntervalCount > 1)
        {
            singleIntervalMode = false;
        }
        else
        {
            singleIntervalMode = true;
            intervalCount = 1;
        }
        fastLoggingSupported = logger.isFastLoggingSupported();

        this.startButton.setVisible(true);
        this.startButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_BUTTON));
        String str = UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_BUTTON_NOTE);
        this.startButton.setToolTipText(str);

        this.checkBox.setText("Skip launch window next time");

        cancelButton2.setVisible(true);
        cancelButton2.setText(UIMessageLibrary.getMessage(UIMessageLibrary.CANCEL_BUTTON));

        // On Mac the help button shows image icons without a painted border instead of text.
        if (milebexFrame.m_bOnMac)
        {
            helpButton.setText("");
            helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
            helpButton.setRolloverIcon(new ImageIcon(getToolkit()
                    .getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
            helpButton.setPressedIcon(new ImageIcon(getToolkit()
                    .getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
            helpButton.setBorderPainted(false);
        }
        else
        {
            helpButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_BUTTON));
        }
        helpButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_TOOLTIP));
        helpButton.setVisible(true);

        resetButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.STATUS_BUTTON));
        resetButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.STATUS_TOOLTIP));
        resetButton.setVisible(true);

        headerLabel.setVisible(true);
        headerLabel.setFont(headerLabel.getFont().deriveFont(headerLabel.getFont().getSize()-1f));

        // The last-launch notice is visible only when preferences supplied the contents.
        String s = UIMessageLibrary.getMessage(UIMessageLibrary.LAST_LAUNCH_INDICATOR);
        this.headerLabel.setText(s);
        if (m_bContentsFromLastLaunch)
            headerLabel.setVisible(true);
        else
            headerLabel.setVisible(false);

        deviceTitleLabel.setVisible(true);
        deviceTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LOGGER_TYPE_LABEL));
        deviceDescriptionLabel.setVisible(true);
        // Placeholder text; the real description, serial number and deployment count are set once
        // the layout is built.
        deviceDescriptionLabel.setText("HOBO U12 Description");   // This needs to be done after getting the logger.

        serialNumberTitleLabel.setVisible(true);
        serialNumberTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SERIAL_NUMBER_LABEL));

        deploymentCountTitleLabel.setVisible(true);
        deploymentCountTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.DEPL_NUMBER_LABEL));

        serialNumberLabel.setVisible(true);
        serialNumberLabel.setText("928763");  // This needs to be done after getting the logger.

        deploymentCountLabel.setVisible(true);
        deploymentCountLabel.setText("4");  // This needs to be done after getting the logger.

        launchDescriptionTitleLabel.setVisible(true);
        launchDescriptionTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.DESCRIPTION_LABEL));
        descriptionField.setVisible(true);
        this.descriptionField.setColumns(40);
        // The document filter caps the description at 40 characters, matching the 40 visible
        // columns.
        AbstractDocument abstractDoc = (AbstractDocument)this.descriptionField.getDocument();
        abstractDoc.setDocumentFilter(new DocumentSizeFilter(40));

        // The Tools panel exists for scaling external channels; without any it is hidden, though
        // the alarms loop below can show it again.
        if (this.getNumExternalChannels() > 0)
        {
            this.okButton.setVisible(true);
        }
        else
        {
            this.okButton.setVisible(false);
            this.buttonPanel2.setVisible(false);
        }
        this.okButton.setVerticalTextPosition(SwingConstants.CENTER);
        this.okButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SCALING_BUTTON));
        this.okButton.setIcon(ScaleRawDialog.scaleIcon);
        this.cancelButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.USER_NOTES_BUTTON));
        this.cancelButton.setVisible(false);
        this.buttonPanel2.setLayout(new GridBagLayout());
        TitledBorder buttonPanel2_border = OSwingUtilities.createTitledBorder(
                UIMessageLibrary.getMessage(UIMessageLibrary.TOOLS_PANEL_TITLE),
                Color.LIGHT_GRAY, buttonPanel2.getFont().getSize());
        this.buttonPanel2.setBorder(buttonPanel2_border);
        this.buttonPanel2.add(this.okButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));
        // Loggers with channels that support alarms get the Alarms button in the same panel.
        for (int i = 0; i < launchParameters.getNumberOfChannels(); i++)
        {
            if (launchParameters.getChannel(i).isAlarmSupported())
            {
                this.alarmsButton.setIcon(AlarmsDialog.enabledIcon);
                this.buttonPanel2.add(this.alarmsButton, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));
                // Showing the panel here matters when there are no external channels and it was
                // hidden above.
                this.buttonPanel2.setVisible(true);
                break;
            }
        }

        delayTitleLabel.setVisible(true);
        delayTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LOGGING_INTVL_LABEL));

        intervalSummaryLabel.setVisible(true);
        intervalSummaryLabel.setFont(intervalSummaryLabel.getFont().deriveFont(intervalSummaryLabel.getFont().getSize()-1f));

        subSecondTitleLabel.setVisible(true);
        subSecondTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LOGGING_DURATION_LABEL));

        intervalDurationLabel.setVisible(true);
        intervalDurationLabel.setFont(intervalDurationLabel.getFont().deriveFont(intervalDurationLabel.getFont().getSize()-1f));
        s = UIMessageLibrary.getMessage(UIMessageLibrary.LOGGING_DURATION_NOTE);
        intervalDurationLabel.setText(s);

        durationLabel.setVisible(true);
        durationLabel.setText("");
        durationValueLabel.setVisible(true);
        durationValueLabel.setFont(durationValueLabel.getFont().deriveFont(durationValueLabel.getFont().getSize()-1f));
        s = UIMessageLibrary.getMessage(UIMessageLibrary.LOGGING_DURATION_EXPL);
        durationValueLabel.setText(s);

        samplingLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SAMPLING_INTVL_LABEL));
        samplingLabel.setVisible(false);

        // Zero minutes and seconds leave the sampling panel's check box cleared and its spinners
        // disabled.
        samplingIntervalPanel.initComponents(0, 0, 0);
        samplingIntervalPanel.setVisible(false);
        intervalPanel.setVisible(true);
        intervalPanel.setBackground(null);
        intervalPanel.setLayout(new GridBagLayout());

        normalLoggingRadio.setVisible(false);
        durationLabel2.setVisible(false);
        durationLabel2.setText(UIMessageLibrary.getMessage(UIMessageLibrary.NORMAL_LOGGING_DESC));
        subSecondLoggingRadio.setVisible(false);
        subSecondLoggingLabel.setVisible(false);
        subSecondLoggingLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SUBSECOND_LOGGING_DESC));
        loggingModeGroup.add(normalLoggingRadio);
        loggingModeGroup.add(subSecondLoggingRadio);
        hertzComboBox.setVisible(false);
        hertzComboBox.setBackground(null);
        modeLabel.setFont(modeLabel.getFont().deriveFont(modeLabel.getFont().getSize()-1f));
        this.modeLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));
        modeLabel.setVisible(false);

        this.addIntervalButton.setVisible(true);
        this.addIntervalButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ADD_NEW_INTVL_BUTTON));

        intervalContainer.setVisible(true);
        intervalContainer.setLayout(new GridBagLayout());
        intervalContainer.setBackground(Color.white);
        intervalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        intervalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        intervalScrollPane.setVisible(true);
        intervalScrollPane.setAutoscrolls(true);
        intervalScrollPane.setBackground(Color.white);
        // The interval list is capped at half the screen width and one twentieth of its height; on
        // a 1920 by 1080 screen that is 960 by 54 pixels.
        Dimension pane = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension maxDimension = new Dimension((int)(pane.width * intervalListWidthRatio),
                (int)(pane.height * intervalListHeightRatio));
        intervalScrollPane.setMaximumSize(maxDimension);
        intervalContainer.setMaximumSize(maxDimension);

        intervalTitleLabel.setVisible(true);
        intervalTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_OPTIONS_LABEL));
        startNowTitleLabel.setVisible(true);
        startNowTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_NOW_LABEL));
        delayLabel.setVisible(true);
        delayLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_INTVL_LABEL));
        dateLabel.setVisible(true);
        dateLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_DELAY_LABEL));
        intervalLabel.setVisible(true);
        intervalLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_TRIGGER_LABEL));
        startTriggerNoteLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SAVE_SETTINGS_LABEL));
        intervalLabel2.setVisible(true);
        intervalLabel2.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LAUNCH_CHANNELS_LABEL));

        this.batteryStateTitleLabel.setVisible(true);
        if(logger.hasStateBattery())
            this.batteryStateTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.BATTERY_STATE_LABEL));
        else
            this.batteryStateTitleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.BATTERY_LEVEL_LABEL));
        // The gauge layout depends on whether the logger reports a battery state or a battery
        // level.
        StatusDialog.createLEDGauge(batteryLedLabels, batteryLedPanel, 0, logger.hasStateBattery());

        channelLabel.setVisible(true);
        channelLabel.setText("");
        channelLabel.setFont(channelLabel.getFont().deriveFont(channelLabel.getFont().getSize()-1f));

        startNowRadio.setVisible(true);
        Calendar cal = Calendar.getInstance();
        Date d = cal.getTime();
        String timeZoneID = ULGHelp.getCustomTimeZoneID(cal);
        // The start-now and saved-time buttons both start out showing the current local time with
        // its zone ID. The clock timer below refreshes both each second.
        s = dateFormat.format(d) + timeZoneID;
        startNowRadio.setText(s);
        startNowRadio.setBackground(null);

        savedTimeButton.setVisible(true);
        savedTimeButton.setText(s);
        savedTimeButton.setBackground(null);

        scheduledButton.setVisible(true);
        scheduledButton.setBackground(null);

        delayedButton.setVisible(true);
        // Triggered start is disabled when unsupported; otherwise its text names the coupler or
        // button trigger the logger has.
        if (!logger.supportsTriggeredStart())
        {
            delayedButton.setEnabled(false);
            delayedButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.NO_TRIGGER_TEXT));
        }
        else if (logger.hasCoupler())
            delayedButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.COUPLER_START_EXPL));
        else if (logger.hasButton())
            delayedButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.BUTTON_START_EXPL));
        delayedButton.setBackground(null);

        // The continuous option and its note label are set up but kept hidden.
        continuousButton.setVisible(false);
        continuousButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SAVE_SETTINGS_EXPL));
        continuousButton.setBackground(null);

        startTriggerNoteLabel.setVisible(false);

        buttonPanel.setVisible(true);
        this.buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.setBackground(Color.white);
        // Borrows the description field's border so the start-option box matches it.
        buttonPanel.setBorder(this.descriptionField.getBorder());

        channelPanel.setLayout(new GridBagLayout());
        channelPanel.setBackground(Color.white);
        buttonPanel3.setVisible(true);
        // This null background replaces the white set just above, so the channel panel shows its
        // parent's background.
        channelPanel.setBackground(null);
        channelScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        channelScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        channelScrollPane.setVisible(true);
        channelScrollPane.setAutoscrolls(true);
        channelScrollPane.setBackground(Color.white);

        firstCustomLabel.setVisible(false);
        delayDatePanel.setVisible(false);
        scaleNoteLabel.setVisible(false);
        headerPanel.setVisible(false);

        getContentPane().setLayout(new GridBagLayout());

        // Splits the maximum interval; for example 65535 s gives 18 hours (64800 s), leaving 735
        // s, which gives 12 minutes and 15 seconds. Hours are not wrapped at 24.
        int logIntervalSecs = logger.getMaxInterval();
        maxHours = (int)(logIntervalSecs / 3600.0);
        logIntervalSecs -= (maxHours * 3600);
        maxMinutes = (int)(logIntervalSecs / 60.0);
        logIntervalSecs -= (maxMinutes * 60);
        maxSeconds = logIntervalSecs % 60;
        intervalSummaryLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.MAX_LOGGING_INTVL_LABEL) + "<BR>" + maxHours + " " +
                UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " + maxMinutes + " " +
                UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " + maxSeconds + " " +
                UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));

        // Date (df) and time (tf) formats from the frame: df is used in log lines, and tf's
        // pattern drives the time spinner's editor.
        SimpleDateFormat df = milebexFrame.getDateFormat(100);
        SimpleDateFormat tf = milebexFrame.getDateFormat(103);
        Date currentTime = new Date();
        Date delayTime = new Date();
        long delayEnds;

        // End of an active delay: last launch time plus the logger's delay in seconds times 1000.
        Calendar launchTime = logger.getLastLaunchTime();
        delayEnds = launchTime.getTimeInMillis() + logger.getDelay() * 1000; // logger.getDelay returns seconds
        System.out.println("Delay time: " + df.format(new Date(delayEnds)) + " " + tf.format(new Date(delayEnds)));

        // Keep that end time only when the logger is on delay and the end still lies ahead of now.
        if ((logger.isOnDelay()) && (delayEnds > currentTime.getTime()))
        {
            // do nothing. use delay start time
        }
        else                         // No delay active.  Use the next full hour, or the one after it
        {                            // if less than a minute remains until then.
            // For example, at 10:59:30.000 on an hour boundary of epoch time, the time into the
            // hour is 3,570,000 ms, so amount is 30,000 ms; that is under a minute, so the default
            // becomes 12:00:00 rather than 11:00:00. Boundaries follow epoch hours, which match
            // local full hours in zones with whole-hour offsets.
            int MILLIS_IN_HOUR = 60 * 60 * 1000;
            int MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;
            int MILLIS_IN_MINUTE = 60 * 1000;
            int amount = (int) (MILLIS_IN_HOUR - (currentTime.getTime() % MILLIS_IN_DAY) % MILLIS_IN_HOUR);
            delayEnds = currentTime.getTime() + amount;
            if (amount < MILLIS_IN_MINUTE) delayEnds += MILLIS_IN_HOUR;
        }

        // A saved scheduled start that is still in the future overrides both values above.
        if (batteryLogged == true)
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(delayBaseMillis);
            onsetSystem.writeLoggingMessage("New delay time generated");
            delayTime.setTime(c.getTimeInMillis());
        }
        else
        {
            delayTime.setTime(delayEnds);
        }
        System.out.println("Delay time: " + df.format(delayTime) + " " + tf.format(delayTime));

        // The spinner is built on delayDateModel, which is read back from the spinner further
        // down.
        delayTimeModel = new SpinnerDateModel();
        delayDateModel = new SpinnerDateModel();
        timeSpinner = new OSpinner( delayDateModel );
        // Fixes the spinner width to that of a sample time string so the field does not resize as
        // the value changes.
        FontMetrics fm = timeSpinner.getFontMetrics(timeSpinner.getFont());
        String strTimeForWidth = "00:00:00 AM000";
        int width = fm.stringWidth(strTimeForWidth);
        Dimension dim = timeSpinner.getPreferredSize();
        timeSpinner.setPreferredSize(new Dimension(width, dim.height));
        timeSpinner.setMaximumSize(new Dimension(width + 1, dim.height));
        timeSpinner.setMinimumSize(new Dimension(width - 2, dim.height));
        timeSpinner.setBackground(null);
        // The time editor uses the frame's time pattern without zone letters; the zone ID appears
        // in timeLabel instead.
        String timePattern = tf.toLocalizedPattern();
        timePattern = ULGMarker.removeTimeZoneChars(timePattern);
        JSpinner.DateEditor tDE  = new JSpinner.DateEditor(timeSpinner);
        tDE.getFormat().applyLocalizedPattern(timePattern);
        timeSpinner.setEditor(tDE);
        timeSpinner.addVerifier();

        // The date picker allows one selected date, from now up to now plus maxDelay seconds; the
        // new Date() maximum set first is replaced by maxDate before the model is attached.
        datePicker = new ODatePicker(true);
        DefaultDateSelectionModel dateModel = new DefaultDateSelectionModel();
        dateModel.setSelectionMode(com.quasavik.component.date.DateSelectionModel.SelectionMode.SINGLE);
        Date now = new Date(System.currentTimeMillis());
        java.util.Date[] dates = { delayTime };
        dateModel.setSelectedDates(dates);
        dateModel.setMinimumAllowed(now);
        maxDelay = logger.getMaxDelay();
        dateModel.setMaximumAllowed(new Date());
        Date maxDate = new Date(currentTime.getTime() + (maxDelay * 1000L));
        onsetSystem.writeLoggingMessage("Max Delay: " + maxDelay + " seconds");
        onsetSystem.writeLoggingMessage("Max Delay Date: " + df.format(maxDate));
        dateModel.setMaximumAllowed(maxDate);
        dateModel.setEmptySelectionAllowed(false);
        datePicker.setDateSelectionModel(dateModel);
        // Matches the spinner's height to the date picker so both sit level in one row.
        timeSpinner.setPreferredSize(new Dimension(timeSpinner.getPreferredSize().width,
                datePicker.getPreferredSize().height));

        delayTimeModel.setCalendarField(Calendar.MONTH);
        // With HOUR as the calendar field, the time spinner's arrows step the hour.
        delayDateModel = (SpinnerDateModel)this.timeSpinner.getModel();
        delayDateModel.setValue(delayTime);
        delayDateModel.setCalendarField(Calendar.HOUR);
        // Also moves the picker to the saved scheduled date so date and time controls agree.
        if (batteryLogged == true)
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(delayBaseMillis);
            onsetSystem.writeLoggingMessage("New delay date generated");
            datePicker.setSelectedDate(c.getTime());    // date is displayed in this UI control
        }

        JLabel programLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.DATE_LABEL) + "  ");
        // The Time text is replaced by the zone ID, so this label names the zone of the spinner's
        // time.
        timeLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.TIME_LABEL) + "  ");
        timeLabel.setText(ULGHelp.getCustomTimeZoneID(Calendar.getInstance()));

        JPanel delayPanel = new JPanel();
        delayPanel.setBackground(null);
        delayPanel.setBorder(null);
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 2, 2);
        delayPanel.setLayout(fl);

        delayPanel.add(datePicker);
        delayPanel.add(timeSpinner);
        delayPanel.add(timeLabel);

        // Start-option rows: label in column 0, control spanning three columns to its right.
        buttonPanel.add(startNowTitleLabel,     makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(startNowRadio,          makeGridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(delayLabel,             makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(savedTimeButton,        makeGridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(dateLabel,              makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
        buttonPanel.add(scheduledButton,        makeGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
        Dimension prefDim = scheduledButton.getPreferredSize();
        // delayPanel shares the scheduled button's cell; its left inset equals the button's width
        // plus gap, so the date, time and zone sit just right of the button.
        buttonPanel.add(delayPanel,             makeGridBagConstraints(1, 3, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(gap, prefDim.width + gap, 0, gap), 0, 0));
        buttonPanel.add(channelLabel,           makeGridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(intervalLabel,          makeGridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(delayedButton,          makeGridBagConstraints(1, 5, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(startTriggerNoteLabel,  makeGridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(continuousButton,       makeGridBagConstraints(1, 6, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));

        // j is the content-pane row, and each ++j starts a new row. A width of 0 is the value of
        // GridBagConstraints.REMAINDER, asking a component to fill the rest of its row.
        int j=0;
        getContentPane().add(deviceTitleLabel,                      makeGridBagConstraints(0, j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(indentTop, indentLeft, gap, gap), 0, 0));
        getContentPane().add(deviceDescriptionLabel,                makeGridBagConstraints(1, j, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(indentTop, gap, gap, gap), 0, 0));
        getContentPane().add(headerLabel,                           makeGridBagConstraints(4, j, 0, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(indentTop, gap, gap, indentRight), 0, 0));
        getContentPane().add(serialNumberTitleLabel,                makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(serialNumberLabel,                     makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(deploymentCountTitleLabel,             makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(deploymentCountLabel,                  makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(batteryStateTitleLabel,                makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(batteryLedPanel,                       makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(launchDescriptionTitleLabel,           makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(descriptionField,                      makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(firstCustomLabel,                      makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(delayDatePanel,                        makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(intervalLabel2,                        makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(channelScrollPane,                     makeGridBagConstraints(1, j, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(gap, gap, gap, gap), 0, 0));
        getContentPane().add(buttonPanel2,                          makeGridBagConstraints(4, j, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(scaleNoteLabel,                        makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        getContentPane().add(headerPanel,                           makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
        getContentPane().add(delayTitleLabel,                       makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));

        // Single mode with fast logging lets intervalPanel span the row, since the summary label
        // goes inside it later; without fast logging the summary sits beside it.
        if (singleIntervalMode == true)
        {
            if (fastLoggingSupported)
                getContentPane().add(intervalPanel, makeGridBagConstraints(1, j, 0, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
            else
            {
                getContentPane().add(intervalPanel, makeGridBagConstraints(1, j, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
                getContentPane().add(intervalSummaryLabel, makeGridBagConstraints(2, j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, gap, indentRight), 0, 0));
            }
            getContentPane().add(samplingLabel, makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, indentLeft, gap, gap), 0, 0));
        }
        else
        {
            // List mode: the add button and summary share one row, and the interval list fills the
            // next.
            getContentPane().add(addIntervalButton,     makeGridBagConstraints(1, j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(gap, gap, gap, gap), 0, 0));
            getContentPane().add(intervalSummaryLabel,  makeGridBagConstraints(2, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
            getContentPane().add(intervalPanel,         makeGridBagConstraints(1, ++j, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(gap, gap, gap, indentRight), 0, 0));
        }

        // Duration rows exist only in single mode; list mode shows start and end times on each
        // interval row.
        if (singleIntervalMode == true)
        {
            getContentPane().add(subSecondTitleLabel,                   makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, 0, gap), 0, 0));
            getContentPane().add(durationLabel,                         makeGridBagConstraints(1, j, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, 0, indentRight), 0, 0));
            getContentPane().add(durationValueLabel,                    makeGridBagConstraints(2, j, 0, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, 0, gap, indentRight), 0, 0));
            getContentPane().add(intervalDurationLabel,                 makeGridBagConstraints(1, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, indentLeft, 0, gap), 0, 0));
        }
        getContentPane().add(intervalTitleLabel,            makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, indentLeft, gap, gap), 0, 0));
        getContentPane().add(buttonPanel,                   makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, gap, 0, indentRight + gap), 0, 0));

        // The skip check box is left out in the lite version.
        if (!HOBOware.isLiteVersion())
        {
            buttonPanel3.add(checkBox,      makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, gap), 0, 0));
        }

        buttonPanel3.add(cancelButton2,   makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel3.add(resetButton,     makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, gap, 0, 0), 0, 0));
        buttonPanel3.add(startButton,     makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, gap, 0, 0), 0, 0));

        getContentPane().add(helpButton,                    makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, indentLeft, indentBottom-gap, gap), 0, 0));
        getContentPane().add(buttonPanel3,                  makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, indentLeft, indentBottom-gap, indentRight), 0, 0));


        // The deployment number shown is the next one, one above the stored count.
        deviceDescriptionLabel.setText(device.getDescription());
        serialNumberLabel.setText(device.getSerialNumber());
        deploymentCountLabel.setText(Integer.toString(launchParameters.getDeploymentCount()+1));

        // The frame option chooses between the serial number and the last description as the
        // starting text, which is then fully selected so typing replaces it.
        if (milebexFrame.useSerialNumberOption.isSelected())
            descriptionField.setText(launchParameters.getSerialNumber());
        else
            descriptionField.setText(launchParameters.getLaunchDescription());
        descriptionField.setSelectionStart(0);
        descriptionField.setSelectionEnd(descriptionField.getText().length());

        double batteryVoltage = logger.getBatteryVoltageLevel();
        StatusDialog.setLEDLevel(batteryLedLabels, batteryVoltage, 0, this.getToolkit(), logger, logger.getBatteryState());
        logger.setVersionNumber((short)device.getVersionNumber());

        // buildChannelControls must run first: updateTools, updateChannelAttrs, getMaxSamples and
        // the interval code all read the check boxes and channel panels it creates.
        buildChannelControls();
        updateTools();
        updateChannelAttrs();
        // Both arrays get one slot per allowed interval; slots beyond the rows in use stay 0.
        intervals = new double[maxIntervalCount];
        intervalSamples = new long[maxIntervalCount];
        totalSamples = getMaxSamples();
        if (fastLoggingSupported)
        {
            possibleIntervalDivisors = logger.getPossibleIntervalDivisors();
        }
        if (singleIntervalMode == true)
        {
            // Intervals of one second or more, and 0, are split into spinner parts; for example
            // 3725 s gives 1 hour, 125 s left, 2 minutes and 5 seconds. A zero interval becomes
            // one second inside JSpinnerPanel, and a sub-second interval shows 5 seconds in the
            // normal spinners.
            double logInterval = launchParameters.getLoggingInterval();
            if ((logInterval >= 1) || (logInterval == 0.0))
            {
                int logHours = (int)(logInterval / 3600);
                logInterval = logInterval - (logHours * 3600);
                int logMinutes = (int)(logInterval / 60);
                int logSeconds = (int)logInterval - (logMinutes * 60);
                spinnerPanel.initComponents(logHours, logMinutes, logSeconds);
            }
            else if ((logInterval < 1.0) && (logInterval > 0.0))
            {
                spinnerPanel.initComponents(0, 0, 5);
            }

            // Without fast logging the spinners sit above the hidden sampling panel.
            if (!fastLoggingSupported)
            {
                intervalPanel.add(spinnerPanel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
                intervalPanel.add(samplingIntervalPanel, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
            }
            else
            {
                // Fast logging uses a white bordered panel with two rows: normal logging with its
                // spinners and summary, and sub-second logging with the rate combo, spinner and
                // seconds label.
                intervalPanel.setBackground(Color.white);
                intervalPanel.setBorder(buttonPanel.getBorder());

                durationLabel2.setVisible(true);
                durationLabel2.setHorizontalAlignment(JLabel.RIGHT);
                intervalPanel.add(durationLabel2, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 0), 0, 0));
                normalLoggingRadio.setVisible(true);
                normalLoggingRadio.setBackground(Color.white);
                intervalPanel.add(normalLoggingRadio, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, gap, gap, 0), 0, 0));
                intervalPanel.add(spinnerPanel, makeGridBagConstraints(2, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
                intervalPanel.add(intervalSummaryLabel, makeGridBagConstraints(5, 0, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, 0, gap, gap), 0, 0));
                subSecondLoggingLabel.setVisible(true);
                subSecondLoggingLabel.setHorizontalAlignment(JLabel.RIGHT);
                intervalPanel.add(subSecondLoggingLabel, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, 0), 0, 0));
                subSecondLoggingRadio.setVisible(true);
                subSecondLoggingRadio.setBackground(Color.white);
                intervalPanel.add(subSecondLoggingRadio, makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, gap, gap, 0), 0, 0));
                hertzComboBox.setVisible(true);
                // Custom goes first, so combo index i + 1 matches hertzDivisors[i].
                hertzComboBox.addItem("Custom -->");
                for (int i = 0; i < intervalNames.length; i++)
                {
                    hertzComboBox.addItem(intervalNames[i]);
                }
                intervalPanel.add(hertzComboBox, makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));

                // The smallest sub-second step is one over the largest divisor; with a largest
                // divisor of 8 the spinner runs from 0.125 to 0.875 in 0.125 steps.
                double divisor = 1.0;
                for (int i = 0; i < possibleIntervalDivisors.length; i++)
                {
                    if (possibleIntervalDivisors[i] > divisor)
                        divisor = (double)possibleIntervalDivisors[i];
                }
                double increment = 1.0 / divisor;
                spinnerModel.setMinimum(new Double(increment));
                spinnerModel.setStepSize(new Double(increment));
                spinnerModel.setMaximum(new Double(1.0 - increment));
                spinnerModel.setValue(new Double(increment));
                // Preselects the rate entry for the smallest step, or Custom when it is not a
                // listed rate.
                updateHertz(increment);
                subSecondSpinner = new OSpinner(spinnerModel);
                subSecondSpinner.setBackground(null);
                subSecondSpinner.setVisible(true);
                JSpinner.NumberEditor numberEditor = (JSpinner.NumberEditor) subSecondSpinner.getEditor();
                JFormattedTextField jftf = numberEditor.getTextField();
                jftf.setColumns(4);
                intervalPanel.add(subSecondSpinner, makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, 0, gap, 0), 0, 0));
                modeLabel.setVisible(true);
                intervalPanel.add(modeLabel, makeGridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, 0, gap, gap), 0, 0));
                // A saved sub-second interval is loaded into the spinner and selects sub-second
                // mode, which also selects the triggered start; any other interval selects normal
                // mode.
                initSubSeconds(logInterval);
                if ((logInterval < 1.0) && (logInterval > 0.0))
                {
                    subSecondLoggingRadio.setSelected(true);
                    enableLoggingModeComponents(false);
                }
                else
                {
                    normalLoggingRadio.setSelected(true);
                    enableLoggingModeComponents(true);
                }
            }
        }
        else
        {
            // Rebuilds one row per saved interval; a sample count of 0 or less is raised to 1 in
            // the item itself before its row is made.
            ArrayList intervalArray = launchParameters.getIntervals();
            for (int i=0; i<intervalArray.size(); i++)
            {
                OIntervalItem ii = (OIntervalItem)intervalArray.get(i);
                if(ii.getSamplesToTake() <= 0)
                    ii.setSamplesToTake(1);
                addInterval(ii.getLogIntervalSeconds(), ii.getSamplesToTake());
            }
            // With no saved intervals the list starts with one 1-second interval.
            if (intervalArray.size() == 0)
            {
                addInterval(1.0, 1);
            }
            // A single row is also the last one, so its remove button is disabled; with several
            // rows only the last gets the remainder layout and keeps its remove button.
            if (intervalPanels.size() == 1)
            {
                JIntervalPanel ip = (JIntervalPanel)intervalPanels.get(0);
                ip.setLastIntervalUI(true);
            }
            else
            {
                JIntervalPanel ip = (JIntervalPanel)intervalPanels.get(intervalPanels.size() - 1);
                ip.setLastIntervalUI(false);
            }
            intervalPanel.add(intervalScrollPane);
        }

        // Computes samples, intervals and durations once all rows exist.
        updateAllIntervalComponents();

        // With no channel selected the interval controls are greyed and the duration shows the
        // no-channels message.
        if (countSelectedChannels() == 0)
            enableLoggingInterval(false, UIMessageLibrary.getMessage(UIMessageLibrary.DURATION_NO_CHANNELS));
        if (! singleIntervalMode)
        {
            // Once there are maxVisibleIntervals or more rows, the scroll pane's height is set to
            // show exactly that many. The height is the first panel's height plus
            // (maxVisibleIntervals - 1) times that panel's height without its header labels, plus
            // gap. With a panel of 60, a header of 24 and a gap of 3, widthDiff is 39 and the
            // height is 60 + 39 * 2 = 138.
            if (intervalCount >= maxVisibleIntervals)
            {
                JIntervalPanel ip = (JIntervalPanel)intervalPanels.get(0);
                Dimension intervalDim =  new Dimension(ip.getPreferredSize());
                int widthDiff = (int)(intervalDim.getHeight() - ip.hLabel.getPreferredSize().getHeight());
                widthDiff += gap;
                intervalScrollPane.setPreferredSize(new Dimension((int)intervalScrollPane.getPreferredSize().getWidth(),
                    (intervalDim.height + (widthDiff * (maxVisibleIntervals - 1)))));
            }
        }
        // The Scaling button starts disabled until a selected channel is external; updateTools
        // re-evaluates it on every channel click.
        if (this.countSelectedExternalChannels() == 0)
        {
            this.okButton.setEnabled(false);
            this.okButton.setIcon(ScaleRawDialog.scaleDisabledIcon);
        }

        // Calculate the maximum delay
        maxDelay = logger.getMaxDelay();
        // Splits maxDelay; for example 200000 s gives 2 days (172800 s), 27200 s left gives 7
        // hours, 2000 s gives 33 minutes, and 20 seconds remain.
        int j1 = maxDelay / (60*60*24);
        int j2 = maxDelay % (60*60*24);
        int j3 = j2 / (60*60);
        int j4 = j2 % (60*60);
        int j5 = j4 / (60);
        int j6 = j4 % (60);
        channelLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.MAX_DELAY_LABEL) +
            j1 + " " + UIMessageLibrary.getMessage(UIMessageLibrary.DAYS) + "  " +
            j3 + " " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " +
            j5 + " " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " +
            j6 + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));

        // Pressing Enter triggers Start.
        getRootPane().setDefaultButton(startButton);
        buttonGroup.add(startNowRadio);
        buttonGroup.add(savedTimeButton);
        buttonGroup.add(scheduledButton);
        buttonGroup.add(delayedButton);

        Preferences prefs = milebexFrame.getPreferences();
        // A launch_type of 0 means reuse the last launch's type; 1 to 4 name a start option
        // directly. The two numberings differ: launch type 1 is the saved time and 2 triggered,
        // while preference 2 is the saved time and 4 triggered.
        int lastSelected = prefs.getInt("launch_type", 0);
        switch (lastSelected)
        {
            case 0:
                int lastLaunch = launchParameters.getLaunchType();
                switch (lastLaunch)
                {
                    case 0:
                        startNowRadio.setSelected(true);
                        break;
                    case 1:
                        savedTimeButton.setSelected(true);
                        break;
                    case 2:
                        // A saved triggered start falls back to start-now on loggers that cannot
                        // be triggered.
                        if (logger.supportsTriggeredStart())
                        {
                            delayedButton.setSelected(true);
                        }
                        else
                        {
                            startNowRadio.setSelected(true);
                        }
                        break;
                    case 3:
                        scheduledButton.setSelected(true);
                        break;
                    default:
                        startNowRadio.setSelected(true);
                        break;

                }
                break;
            case 1:
                startNowRadio.setSelected(true);
                break;
            case 2:
                savedTimeButton.setSelected(true);
                break;
            case 3:
                scheduledButton.setSelected(true);
                break;
            case 4:
                if (logger.supportsTriggeredStart())
                {
                    delayedButton.setSelected(true);
                }
                else
                {
                    startNowRadio.setSelected(true);
                }
                break;
            default:
                startNowRadio.setSelected(true);
                break;
        }

        // Sub-second logging uses the triggered start, so that option is selected whatever the
        // saved choice was.
        if ((fastLoggingSupported) && (subSecondLoggingRadio.isSelected()))
            {
            delayedButton.setSelected(true);
        }

        // Syncs the scheduled-start controls with the chosen option, then applies the channel rule
        // for the saved-time option.
        jLaunchRadioButtonChangeActionPerformed();

        setIntervalStartState();


        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonStartActionPerformed(e);
            }
        });
        cancelButton2.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonCancelActionPerformed(e);
            }
        });
        addIntervalButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonAddNewIntvlActionPerformed(e);
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonScaleActionPerformed(e);
            }
        });
        alarmsButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonAlarmsActionPerformed(e);
            }
        });
        startNowRadio.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                jRadioButtonStartNowMouseClicked(e);
            }
        });
        savedTimeButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                jRadioButtonStartIntervalMouseClicked(e);
            }
        });
        scheduledButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                jRadioButtonStartDelayMouseClicked(e);
            }
        });
        delayedButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                jRadioButtonStartButtonMouseClicked(e);
            }
        });
        // Each visible start option re-syncs the date and time controls when chosen.
        startNowRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jLaunchRadioButtonChangeActionPerformed();
            }
        });
        savedTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jLaunchRadioButtonChangeActionPerformed();
            }
        });
        scheduledButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jLaunchRadioButtonChangeActionPerformed();
            }
        });
        delayedButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jLaunchRadioButtonChangeActionPerformed();
            }
        });
        continuousButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jLaunchRadioButtonChangeActionPerformed();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                thisWindowClosing(e);
            }
        });
        // Verify events from every spinner re-check whether Start can be enabled.
        datePicker.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                updateStartButtonState();
            }
        });
        timeSpinner.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                updateStartButtonState();
            }
        });
        subSecondSpinner.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                updateStartButtonState();
            }
        });
        // A changed time is first clamped to the maximum delay, then validated.
        timeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                jSpinnerTimeStateChanged(e);
                updateStartButtonState();
            }
        });
        spinnerPanel.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                updateStartButtonState();
            }
        });
        samplingIntervalPanel.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                updateStartButtonState();
            }
        });
        // Typed characters found in the illegal-character list are consumed, so the field does not
        // insert them.
        descriptionField.addKeyListener(new KeyListener() {
            public void keyPressed(final KeyEvent e) {}
            public void keyReleased(final KeyEvent e) {}
            public void keyTyped(final KeyEvent e) {
                char[] cArray = OSwingUtilities.getIllegalChars().toCharArray();
                if (cArray == null)
                {
                    return;
                }
                char nextChar = e.getKeyChar();
                for (int i=0; i<cArray.length; i++)
                {
                    if (nextChar == cArray[i])
                    {
                        e.consume();
                    }
                }
            }
        });
        this.helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonHelpActionPerformed(e);
            }
        });
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jButtonStatusActionPerformed(e);
            }
        });
        normalLoggingRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jrbNormalLoggingActionPerformed(e);
            }
        });
        subSecondLoggingRadio.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jrbSubSecondLoggingActionPerformed(e);
            }
        });
        // Listens on the editor's text field value, so both typed and arrow changes of the
        // sub-second value refresh the rate, intervals and duration.
        JSpinner.DefaultEditor subSecondSpinnerEditor = (JSpinner.DefaultEditor) subSecondSpinner.getEditor();
        JFormattedTextField textField = subSecondSpinnerEditor.getTextField();
        textField.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("value"))
            {
                jSpinnerSubSecondValueChanged(evt);
            }
          }
        });
        hertzComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                jcbSubSecondHertzActionPerformed(e);
            }
        });

        // The Swing timer fires every 1000 ms on the event dispatch thread. It refreshes the
        // start-now label with the current time and zone, then the aligned saved-time start.
        clockTimer = new Timer(1000, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                Calendar cal = Calendar.getInstance();
                Date d = cal.getTime();
                String s = dateFormat.format(d);
                String timeZoneID = ULGHelp.getCustomTimeZoneID(cal);
                s = s + timeZoneID;
                startNowRadio.setText(s);
                // Recomputes the aligned saved-time start on each tick so it stays ahead of the
                // current time.
                updateStartTime();
            }
        });
        clockTimer.start();

        // Kick off a thread to keep the U30 alive while we're waiting at the dialog box
        if ((!HOBOware.isLiteVersion()) && (logger instanceof OLoggerUF769))
        {
            onsetSystem.writeLoggingMessage("Starting the keep-alive thread for the U30");
            // The messenger is the dialog's only link to the thread; thisWindowClosing sets its
            // quit flag.
            myOM = new OMessenger(null);
            myKeepAliveObject = new OKeepAlive(myOM, logger);
            myKeepAliveObject.start();
        }

        // For UF309/UF310 loggers with extra info, copy their contact, alarm and unit
        // settings into the launch parameters
        if ((logger instanceof OLoggerUF309) || (logger instanceof OLoggerUF310))
        {
            OLoggerUSB usbLogger = (OLoggerUSB)logger;
            // Copied only when the logger reports its extra info; the units come from the frame's
            // preference.
            if (usbLogger.getU14ExtraInfo())
            {
                launchParameters.setContactsNormallyClosed(usbLogger.getContactsNormallyClosed());
                launchParameters.setAlarmUntilHostContact(usbLogger.getAlarmUntilHostContact());
                launchParameters.setLowBatteryAlarms(usbLogger.getAlarmOnLowBattery());
                launchParameters.setUSUnits(milebexFrame.getUnitsPreference());
            }
        }
    }

	public void addNotify() {
		super.addNotify();
	}

	/**
	 * Window-close entry; Start and Cancel call the no-argument version directly.
	 */
	public void thisWindowClosing(WindowEvent e) {
		thisWindowClosing();
	}

	/**
	 * The order matters: tell the keep-alive thread to quit, close an active status window, stop
	 * the clock so no tick updates disposed controls, then dispose. The thread notices the quit
	 * flag after its current one-second sleep.
	 */
	public void thisWindowClosing() {
		onsetSystem.writeLoggingMessage("LaunchDialog closing");
		if (myKeepAliveObject != null) {
			onsetSystem.writeLoggingMessage("Stopping the keep-alive thread");
			myOM.setWorkerQuit();
		}
		if (statusDialog != null && !statusDialog.stopRequested) {
			statusDialog.thisWindowClosing(new WindowEvent(statusDialog, WindowEvent.WINDOW_CLOSING));
		}
		onsetSystem.writeLoggingMessage("Stopping timers");
		if (clockTimer.isRunning()) clockTimer.stop();
		onsetSystem.writeLoggingMessage("Calling dispose()");
		onsetSystem.writeLoggingMessage("Locking LaunchDialog object");
		onsetSystem.writeLoggingMessage("Locked LaunchDialog object");
		dispose();
		onsetSystem.writeLoggingMessage("Unlocked LaunchDialog object");
		onsetSystem.writeLoggingMessage("Called dispose()");
	}
    
	/**
	 * Help page shown by jButtonHelpActionPerformed.
	 */
	public String getHelpWebPage() {
		return "launch_window_usb.htm";
	}
	
    public JLabel getSamplingLabel() {
		return samplingLabel;
	}

	public void setSamplingLabel(JLabel samplingLabel) {
		this.samplingLabel = samplingLabel;
	}

	/**
	 * Index 0 (UPPER_CUSTOM) gives delayDatePanel and 1 (LOWER_CUSTOM) gives headerPanel; any
	 * other index gives null.
	 */
	public JPanel getCustomPanel(int index) {
        JPanel ret = null;

        switch (index)
        {
        case 0x0000:
            ret = delayDatePanel;
            break;
        case 0x0001:
            ret = headerPanel;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Only replaces the field. The content pane holds whatever the field referred to when
     * initComponents ran, so a replacement affects the layout only if made before that. Other
     * indexes are ignored.
     */
    public void setCustomPanel(JPanel p, int index)
    {
        switch (index)
        {
        case 0x0000:
            delayDatePanel = p;
            break;
        case 0x0001:
            headerPanel = p;
            break;
        default:
            return;
        }
    }

    /**
     * Same index scheme as getCustomPanel: 0 gives firstCustomLabel, 1 gives scaleNoteLabel,
     * anything else null.
     */
    public JLabel getCustomLabel(int index)
    {
        JLabel ret = null;

        switch (index)
        {
        case 0x0000:
            ret = firstCustomLabel;
            break;
        case 0x0001:
            ret = scaleNoteLabel;
            break;
        default:
            break;
        }
        return ret;
    }
    
    /**
     * Like setCustomPanel, a replacement reaches the layout only if made before initComponents.
     */
    public void setCustomLabel(JLabel l, int index)
    {
        switch (index)
        {
        case 0x0000:
            firstCustomLabel = l;
            break;
        case 0x0001:
            scaleNoteLabel = l;
            break;
        default:
            break;
        }
    }
    
    /**
     * Shows a scaled or unscaled icon with a tooltip on the first indicator label of each raw
     * channel and hides that label otherwise. Channels are skipped by the same rule
     * buildChannelControls uses, and the holder list is read at the channel's index.
     */
    protected void updateChannelAttrs()
    {
        for (int iCurrChan = 0, iNumChannels = launchParameters.getNumberOfChannels();
                iCurrChan < iNumChannels;
                iCurrChan++)
        {
            OChannel currChan = launchParameters.getChannel(iCurrChan);
            int iCurrChanIdentifier = currChan.getChanIdentifier();
            if (!currChan.isReal() || iCurrChanIdentifier == 0x0000
                || iCurrChanIdentifier == 0x0009 || iCurrChanIdentifier == 0x000A)
                // Only real channels other than identifiers 0, 9 and 10 have controls
            {
                continue;
            }

            // Now check if channel is Raw or not.
            JPanel currChanPanel = (JPanel)channelPanels.get(iCurrChan);
            JLabel currLabel = (JLabel)currChanPanel.getComponents()[0];
            if (currChan.isChannelRaw())
            {
                currLabel.setVisible(true);
                if (currChan.isLinearScaled())
                {
                    currLabel.setIcon(ScaleRawDialog.scaledIcon);
                    currLabel.setToolTipText(UIMessageLibrary.getMessage(0x0088));
                }
                else
                {
                    currLabel.setIcon(ScaleRawDialog.unscaledIcon);
                    currLabel.setToolTipText(UIMessageLibrary.getMessage(0x0089));
                }
            }
            else
            {
                currLabel.setVisible(false);
                currLabel.setToolTipText(null);
            }
        }
    }

    /**
     * The Scaling button is enabled, with the scaled icon, while at least one selected channel is
     * external; otherwise it is disabled with the unscaled icon.
     */
    protected void updateTools()
    {
        if (countSelectedExternalChannels() != 0)
        {
            okButton.setEnabled(true);
            okButton.setIcon(ScaleRawDialog.scaledIcon);
        }
        else
        {
            okButton.setEnabled(false);
            okButton.setIcon(ScaleRawDialog.unscaledIcon);
        }
    }

    /**
     * Counts external channels among all channels, whether or not they get controls or are
     * selected.
     */
    protected int getNumExternalChannels()
    {
        int iNumExternalChannels = 0;
        for (int iCurrChan = 0, iNumChannels = launchParameters.getNumberOfChannels();
                iCurrChan < iNumChannels;
                iCurrChan++)
        {
            OChannel currChan = launchParameters.getChannel(iCurrChan);
            if (currChan.isExternal())
            {
                iNumExternalChannels++;
            }
        }

        return iNumExternalChannels;
    }

    /**
     * Clears a channel's linear scaling: flag off, all four scaling points NaN, name and units
     * empty.
     */
    protected void resetScalingParameters(OChannel currChannel)
    {
    	currChannel.setLinearScaled(false);
    	currChannel.setFirstRawScalingValue(Double.NaN);
    	currChannel.setSecondRawScalingValue(Double.NaN);
    	currChannel.setFirstRealScalingValue(Double.NaN);
    	currChannel.setSecondRealScalingValue(Double.NaN);
    	currChannel.setScaledChannelName("");
    	currChannel.setScaledUnits("");
    }
    
    /**
     * Builds one row per real channel except identifiers 0, 9 and 10: a check box, a sensor combo
     * for external channels, and a holder of four empty labels used as indicators. It fills
     * channelCheckBoxes, channelPanels and sensorComboBoxes in channel order and records each
     * external channel's starting sensor and scaling flag.
     */
    private void buildChannelControls() {
        JCheckBox tempControl;
        JComboBox tempComboBox;
        int type;
        int channels = launchParameters.getNumberOfChannels();
        int newChannels = getNumExternalChannels();

        // Width units per channel are 1 for an external channel and 0 otherwise, so with
        // cellWidthFactor 10 its holder is 10 or 0 pixels wide.
        channelWidthUnits = new int[channels];
        if (newChannels > 0) {
            externalSensorIndexes = new int[channels];
            linearScaledFlags = new boolean[channels];
        }
        
        OChannel c = null;
        JPanel holder = null;
        int units = 0;

        for (int loop=0;loop<channels;loop++) {
            c = launchParameters.getChannel(loop);
            int chanIdentifier = c.getChanIdentifier();
            
            // Unreal channels and identifiers 0, 9 and 10 get no row, and their slots in the
            // per-channel arrays stay at default values.
            if (!c.isReal() || chanIdentifier == 0x0000 || chanIdentifier == 0x0009
                || chanIdentifier == 0x000A)
                continue;

            tempControl = new JCheckBox();
            tempControl.setBackground(null);
            tempControl.setSelected(c.isEnabled());
            tempControl.addActionListener(
                new ActionListener() {
                    public final void actionPerformed(ActionEvent evt) {
                        jCheckBoxChannelActionPerformed(evt);
                    }
            });
            
            holder = new JPanel();
            holder.setBackground(null);
            holder.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            // Four empty labels; updateChannelAttrs uses the first as the scaling icon.
            for (int i = 0; i < 4; i++) {
                holder.add(new JLabel());
            }
            channelPanels.add(holder);
            
            if (c.isExternal()) {
                channelWidthUnits[loop]++;
                if(c.isLinearScaled()){
                    linearScaledFlags[loop] = true;
                }
                type = GridBagConstraints.VERTICAL;
                tempComboBox = new JComboBox<>();
                tempComboBox.setBackground(null);
                // "foo" marks a combo box whose sensor selection has not changed
                tempComboBox.setActionCommand("foo");
                String[] externals = logger.getExternalSensors();
                for (int e=0; e< externals.length; e++) {
                    tempComboBox.addItem(externals[e]);
                }
                tempControl.setText((loop+1)+") ");
                // The combo shares grid cell (0, loop) with the check box; its 42-pixel left inset
                // places it after the check box's short number text.
                channelPanel.add(tempComboBox, makeGridBagConstraints(0,loop,1,1,0d,0d,GridBagConstraints.EAST,
                    GridBagConstraints.BOTH,new Insets(3,42,0,3),0,0));
                // A negative stored sensor index falls back to the first sensor.
                int sensor = c.getSensorIndex();
                if (sensor < 0)
                    sensor = 0;
                tempComboBox.setSelectedIndex(sensor);
                // The prototype value sizes the combo to the selected sensor's name.
                tempComboBox.setPrototypeDisplayValue(externals[sensor]);
                externalSensorIndexes[loop] = sensor;
                OExternalSensor sens = ((OLoggerUSB) logger).getExternalSensor(sensor);
                // A scalable sensor marks the channel as raw, which makes it a candidate for
                // scaling.
                if (sens.isScalable()) {
                	c.setChannelRaw(true);
                } else {
                	c.setChannelRaw(false);
                }
                tempComboBox.addItemListener(
                    new ItemListener() {
                        public final void itemStateChanged(ItemEvent evt) {
                            jComboBoxChannelStateChanged(evt);
                        }
                });
                sensorComboBoxes.add(tempComboBox);
            } else {
                type = GridBagConstraints.BOTH;
                tempControl.setText((loop+1)+") "+c.getLongDescription());
            }
            
            channelPanel.add(tempControl,makeGridBagConstraints(0,loop,1,1,0d,0d, GridBagConstraints.WEST, type,
                new Insets(3,3,0,3),0,0));
            holder.setPreferredSize(new Dimension((cellWidthFactor*channelWidthUnits[loop]),cellHeight));
            channelPanel.add(holder,makeGridBagConstraints(1,loop,1,1,0d,0d,GridBagConstraints.EAST,
                GridBagConstraints.NONE,new Insets(3,3,0,10),0,0));
            channelCheckBoxes.add(tempControl);
        }

        // White viewport background behind the channel list.
        JViewport jvp = channelScrollPane.getViewport();
        jvp.setBackground(Color.white);
        
        // get screen and channel panel size and adjust if necessary
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension payload = channelScrollPane.getPreferredSize();
        double ratio = maxHeightRatio;
        
        // Caps the viewport at 15 percent of the screen height, for example 162 pixels on a
        // 1080-pixel-high screen, so a long channel list scrolls.
        if (payload.getHeight() > screenDim.getHeight()*ratio) {
        	jvp.setPreferredSize(new Dimension((int)payload.getWidth(), (int)(screenDim.getHeight()*ratio)));
        	jvp.setMaximumSize(new Dimension((int)payload.getWidth(), (int)(screenDim.getHeight()*ratio)));
        }
    }

    /**
     * Number of selected channel check boxes; 0 disables the interval controls.
     */
    private int countSelectedChannels() {
        JCheckBox check = null;
        int count = 0;

        ListIterator iterator = channelCheckBoxes.listIterator();
        while (iterator.hasNext()) {
            check = (JCheckBox) iterator.next();
            if (check.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pairs the i-th check box with channel i and counts those that are both selected and
     * external.
     */
    private int countSelectedExternalChannels() {
        JCheckBox check = null;
        int count = 0;

        int i = 0;
        ListIterator iterator = channelCheckBoxes.listIterator();
        OChannel c = null;
        while (iterator.hasNext()) {
            c = launchParameters.getChannel(i);
            check = (JCheckBox) iterator.next();
            if (check.isSelected() && c.isExternal()) {
                count++;
            }
            i++;
        }
        return count;
    }

    /**
     * Writes the description, intervals, start option, launch time, channel enables and changed
     * sensors into launchParameters and returns that same object. The interval list is cleared in
     * every case but refilled only while intervalPanel is enabled.
     */
    public OLaunchParameters getUserSelections() {
        OLaunchParameters lp = null;
        String text = descriptionField.getText();
        lp = launchParameters;
        lp.setLaunchDescription(text);
        lp.clearIntervals();
        if (intervalPanel.isEnabled()) {
            if (singleIntervalMode) {
                lp.setLoggingInterval(intervals[0]);
                onsetSystem.writeLoggingMessage("Interval at Launch: "+intervals[0]);
            } else {
                int loop;
                // List mode: all rows but the last keep their sample counts, and the last is
                // written with 0 samples; loop ends at intervalCount - 1 for it.
                for (loop=0; loop<intervalCount-1; loop++) {
                    lp.addIntervalItem(intervals[loop], (int)intervalSamples[loop]);
                    onsetSystem.writeLoggingMessage("Interval["+loop+"] at Launch: "+intervals[loop]);
                    onsetSystem.writeLoggingMessage("Sample["+loop+"] at Launch: "+intervalSamples[loop]);
                }
                lp.addIntervalItem(intervals[loop],0);
                onsetSystem.writeLoggingMessage("Last Interval at Launch: "+intervals[loop]);
                onsetSystem.writeLoggingMessage("Last Samples at Launch: "+0);
            }
        }

        int launchType = 0;
        // Start-now uses this current time, placed in the zone named by the custom zone ID.
        Calendar selected = Calendar.getInstance();
		String logTimeZoneName = ULGHelp.getCustomTimeZoneID(selected);
		selected.setTimeZone(TimeZone.getTimeZone(logTimeZoneName));
        
        if (startNowRadio.isSelected()) {
            launchType = 0;
        } else if (savedTimeButton.isSelected()) {
            launchType = 1;
            // Saved-time start uses the aligned time the clock last computed.
            selected = calendar;
        } else if (scheduledButton.isSelected()) {
            launchType = 3;
            // Scheduled start combines the picker's date with the spinner's time of day and zero
            // milliseconds; for example a picked 5th and a spinner time of 14:30:00 give the 5th
            // at 14:30:00.000.
            SpinnerDateModel sdm = (SpinnerDateModel) timeSpinner.getModel();
            Date d = datePicker.getSelectedDate();
            Date t = sdm.getDate();
            Calendar woy = Calendar.getInstance();
            Calendar hod = Calendar.getInstance();
            woy.setTime(d);
            hod.setTime(t);
            selected.set(woy.get(Calendar.YEAR),woy.get(Calendar.MONTH),woy.get(Calendar.DAY_OF_MONTH),
                hod.get(Calendar.HOUR_OF_DAY),hod.get(Calendar.MINUTE),hod.get(Calendar.SECOND));
            selected.set(Calendar.MILLISECOND, 0);
        } else if (delayedButton.isSelected()) {
            launchType = 2;
        } else if (continuousButton.isSelected()) {
            launchType = 4;
        }

        lp.setNewLaunchTime(selected);
        lp.setLaunchType(launchType);
        int iSensor = 0;
        
        // Enable flags follow the check boxes. For external channels, a combo whose action command
        // is no longer foo holds its new sensor index as text, which is parsed and stored.
        for (int loop=0; loop<channelCheckBoxes.size(); loop++) {
            OChannel channel = launchParameters.getChannel(loop);
            JCheckBox box = (JCheckBox) channelCheckBoxes.get(loop);
            channel.setEnabled(box.isSelected());
            if (channel.isExternal()){
                JComboBox combo = (JComboBox)sensorComboBoxes.get(iSensor++);
                String newSensor = combo.getActionCommand();
                if (!newSensor.equals("foo")) {
                    onsetSystem.writeLoggingMessage("Found changed external sensor type to: "+ newSensor);
                    int change = Integer.parseInt(newSensor);
                    channel.setSensorIndex(change);
                }
            }
        }

        // The skip check box turns off the launch window for later launches.
        if (checkBox.isSelected()) {
            milebexFrame.getPreferences().putBoolean("show_launch_screen", false);
        }
        return lp;
    }

	/***
	 * Loads launch parameters from saved preferences IAW launch parameter widget
	 *   contents from last launch
	 *
	 * @param lp The logging parameters to be filled with values from prefs
	 *
	 * @return OLaunchParameters lp
	 */
	public OLaunchParameters getLPValuesFromPrefs(OLaunchParameters lp)
	{
		// Both the saved-contents switch and a matching product ID are needed; otherwise lp is
		// returned unchanged.
		Preferences appPrefs = milebexFrame.getPreferences();
		Preferences lnchPrefs = milebexFrame.getPreferences().node(PreferencesDialog.LAUNCH_NODE);

		if ((appPrefs.getInt("launch_contents", 0) == 1) &&
				(lnchPrefs.getInt("launch_logger_pid",0) == lp.getProductID())) {
			
			m_bContentsFromLastLaunch = true;	//Local to this dialog
			
			OChannel tempChannel;
			Object eventChans = lp.getEventChannels();
			// Event and state names load only when the launch parameters have event channels and a
			// saved event name is present. Channels 1 to 3 take the three states, and channel 4
			// the event name, units and step.
			if ( (eventChans != null) && !(lnchPrefs.get("launch_event_name","").equals("")))
			{
				tempChannel = lp.getChannel(1);
				tempChannel.setEventOrStateName(lnchPrefs.get("launch_state1_name",""));
				tempChannel.setChannelLowDescription(lnchPrefs.get("launch_state1_open",""));
				tempChannel.setChannelHighDescription(lnchPrefs.get("launch_state1_close",""));

				try
				{
					tempChannel = lp.getChannel(2);
					tempChannel.setEventOrStateName(lnchPrefs.get("launch_state2_name",""));
					tempChannel.setChannelLowDescription(lnchPrefs.get("launch_state2_open",""));
					tempChannel.setChannelHighDescription(lnchPrefs.get("launch_state2_close",""));

					tempChannel = lp.getChannel(3);
					tempChannel.setEventOrStateName(lnchPrefs.get("launch_state3_name",""));
					tempChannel.setChannelLowDescription(lnchPrefs.get("launch_state3_open",""));
					tempChannel.setChannelHighDescription(lnchPrefs.get("launch_state3_close",""));

					tempChannel = lp.getChannel(4);
					tempChannel.setEventOrStateName(lnchPrefs.get("launch_event_name",""));
					tempChannel.setEventUnits(lnchPrefs.get("launch_event_units",""));
					tempChannel.setEventStepValue(lnchPrefs.getDouble("launch_event_step_value", -1));
				}
				catch (IndexOutOfBoundsException e)
				{
					// the logger has fewer channels; the remaining ones are skipped
				}
			}

			//channel settings loaded only if same number of channels for logger and preferences data
			int iNbrChans = lnchPrefs.getInt("launch_num_channels",-1);

			// Counts channels that support alarms, so the n-th such channel reads its saved alarm
			// values into alarm channel n.
			int iAlmIndex = 0;
			OChannel alarmChannel;

			if (lp.getChannels().size() == iNbrChans)
			{
				for (int i=0,cnt=lp.getChannels().size();  i<cnt;  i++)
				{
					tempChannel = (OChannel)lp.getChannels().get(i);
					switch (i)
					{
					// Channel 0: enable flag and sensor first, then alarm settings if the channel
					// supports alarms. Alarm enabled flags are stored as ints, and only 1 counts
					// as enabled.
					case 0:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_0_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_0_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_0_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_0_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_0_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_0_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_0_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_0_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_0_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_0_alarm_mode",-1));

							iAlmIndex++;
						}
						// Scaling restores the name, units and two raw/real point pairs only when
						// scaling_enabled is 1; otherwise the channel's scaling is cleared with
						// null name and units and NaN points.
						boolean preferencesScaling = (lnchPrefs.getInt("launch_channel_0_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_0_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_0_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					// Channel 1 repeats the channel 0 steps with channel_1 keys; its alarm channel
					// index depends on whether channel 0 supported alarms.
					case 1:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_1_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_1_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_1_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_1_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_1_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_1_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_1_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_1_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_1_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_1_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_1_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_1_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_1_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					// Channel 2 repeats the same steps; the switch covers indexes 0 to 7, so a
					// ninth channel or later would get no saved settings.
					case 2:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_2_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_2_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_2_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_2_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_2_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_2_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_2_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_2_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_2_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_2_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_2_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_2_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_2_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 3:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_3_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_3_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_3_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_3_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_3_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_3_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_3_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_3_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_3_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_3_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_3_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_3_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_3_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 4:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_4_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_4_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_4_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_4_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_4_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_4_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_4_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_4_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_4_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_4_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_4_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_4_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_4_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 5:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_5_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_5_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_5_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_5_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_5_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_5_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_5_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_5_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_5_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_5_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_5_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_5_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_5_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 6:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_6_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_6_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_6_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_6_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_6_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_6_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_6_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_6_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_6_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_6_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_6_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_6_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_6_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					// Last slot; updatePrefs also writes exactly eight channel slots, indexes 0 to
					// 7.
					case 7:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_7_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_7_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_7_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_7_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_7_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_7_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_7_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_7_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_7_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_7_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_7_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_7_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_7_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;
					}
				}
			}

			// A line of dashes is what updatePrefs stores for an empty description, so it is
			// turned back into an empty one; a missing key leaves the current description.
			String titleValue = lnchPrefs.get("launch_description","");
			if (titleValue.equals("---------------------------------------------"))
			{
				lp.setLaunchDescription("");
			}
			else
			{
				if (!titleValue.equals(""))
					lp.setLaunchDescription(titleValue);
			}

			// Saved intervals load only when their count is between 0 and the logger's limit; they
			// replace lp's whole interval list.
			int intervalitems = lnchPrefs.getInt( "launch_num_intervals", -1);
			if((intervalitems <= logger.getMaxIntervals())&&( intervalitems > -1))
			{
				lp.getIntervals().clear();
				double dError = 1;
				int seconds = -1;
				int samps = -1;
				String sError = "";
				// Each saved item is built from the double and the int reading of the same
				// logintvseconds key, plus the saved sample count and description.
				for (int z=0; z<intervalitems; z++)
				{
					switch ( z )
					{
					case 0:
						dError = lnchPrefs.getDouble("launch_intv0_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv0_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv0_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv0_intvdescription","");
						break;

					case 1:
						dError = lnchPrefs.getDouble("launch_intv1_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv1_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv1_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv1_intvdescription","");
						break;

					case 2:
						dError = lnchPrefs.getDouble("launch_intv2_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv2_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv2_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv2_intvdescription","");
						break;

					case 3:
						dError = lnchPrefs.getDouble("launch_intv3_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv3_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv3_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv3_intvdescription","");
						break;

					case 4:
						dError = lnchPrefs.getDouble("launch_intv4_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv4_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv4_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv4_intvdescription","");
						break;

					case 5:
						dError = lnchPrefs.getDouble("launch_intv5_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv5_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv5_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv5_intvdescription","");
						break;

					case 6:
						dError = lnchPrefs.getDouble("launch_intv6_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv6_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv6_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv6_intvdescription","");
						break;

					case 7:
						dError = lnchPrefs.getDouble("launch_intv7_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv7_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv7_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv7_intvdescription","");
						break;
					}
					OIntervalItem intervalitem = new OIntervalItem(dError,seconds,samps);
					intervalitem.setIntervalDescription(sError);
					lp.getIntervals().add(intervalitem);
				}
			}

			// For a scheduled launch (type 3) the saved start goes into delayBaseMillis, and
			// batteryLogged is set only if that start is still in the future; initComponents then
			// presets the date and time from it.
			int iLaunchType = lnchPrefs.getInt("launch_type_of_launch",-1);
			if(iLaunchType != -1)
			{
				lp.setLaunchType(iLaunchType);
				if(iLaunchType == 3)
				{
					delayBaseMillis = lnchPrefs.getLong("launch_delay_time",-1);
					Calendar date = Calendar.getInstance();
					date.setTimeInMillis(delayBaseMillis);
					onsetSystem.writeLoggingMessage("Cal generated");

					if(date.after(Calendar.getInstance()))
						batteryLogged = true;
				}
			}

			// Wrap, deployment notes (only when non-empty), sampling interval and battery logging
			// follow.
			lp.setWrapEnabled(lnchPrefs.getBoolean("launch_wrap_enabled",false));

			String SpreferenceInData = lnchPrefs.get("launch_deployment_notes","");
			if(!SpreferenceInData.equals(""))
				lp.setDeployNotes(SpreferenceInData);

			lp.setSubInterval(lnchPrefs.getInt("launch_sampling_intvl",0));

			lp.setLogBattery(lnchPrefs.getBoolean("launch_log_battery",false));
		}

		return (lp);
	}

	/**
	 *  This method updates the preferences with all the parameters to put on
	 *  the next launch so the user can come back in and not have to reenter all
	 *  of the data.
	 *
	 *@param  oLaunch  An object defining all the parameters for the launch
	 */
	public void updatePrefs(OLaunchParameters oLaunch)
	{
		// Writes to the prefsNodeName node under the frame's preferences, using the same key texts
		// the loader reads.
		Preferences pref = milebexFrame.getPreferences().node(PreferencesDialog.prefsNodeName);
		pref.putInt("launch_logger_pid", oLaunch.getProductID());

		// First, get the event channel information
		OEventChannels eventChannel = oLaunch.getEventChannels();
		// Without event channels all event and state keys are blanked so old values do not carry
		// over.
		if (eventChannel == null)
		{
			pref.put("launch_event_name", "");
			pref.put("launch_event_units", "");
			pref.putDouble("launch_event_step_value", -1.0);

			pref.put("launch_state1_name", "");
			pref.put("launch_state1_open", "");
			pref.put("launch_state1_close", "");
			pref.put("launch_state2_name", "");
			pref.put("launch_state2_open", "");
			pref.put("launch_state2_close", "");
			pref.put("launch_state3_name", "");
			pref.put("launch_state3_open", "");
			pref.put("launch_state3_close", "");
		}
		else
		{
			pref.put("launch_event_name", eventChannel.getEventName());
			pref.put("launch_event_units", eventChannel.getEventUnits());
			pref.putDouble("launch_event_step_value", eventChannel.getEventStepValue());

			pref.put("launch_state1_name", eventChannel.getState1Name());
			pref.put("launch_state1_open", eventChannel.getLine1Open());
			pref.put("launch_state1_close", eventChannel.getLine1Close());
			pref.put("launch_state2_name", eventChannel.getState2Name());
			pref.put("launch_state2_open", eventChannel.getLine2Open());
			pref.put("launch_state2_close", eventChannel.getLine2Close());
			pref.put("launch_state3_name", eventChannel.getState3Name());
			pref.put("launch_state3_open", eventChannel.getLine3Open());
			pref.put("launch_state3_close", eventChannel.getLine3Close());
		}

		// Despite the name this is the total channel count, which the loader compares with the
		// logger's channel count.
		int numChannelsEnabled = oLaunch.getChannels().size();
		pref.putInt("launch_num_channels", numChannelsEnabled);

		// now go through and update all the channels
		short lowSampleCount, highSampleCount;
		byte alarmMode;
		double lowAlarm, highAlarm, firstRawScalingValue, secondRawScalingValue;
		double firstRealScalingValue, secondRealScalingValue;
		int sensorIndex;
		int alarmIndex = 0;
		int enabledLowAlarm = 0, enabledHighAlarm = 0;
		boolean channelsEnabled;
		int isLinearScaled;
		String scaledChannelName, scaledUnits;
		OChannel oChannel;
		// Always eight slots; slots past the channel count get disabled values (false, -1 flags, 0
		// counts, NaN values, empty text) so stale entries from a logger with more channels are
		// overwritten.
		for (int i = 0; i < 8; i++)
		{
			if(i > numChannelsEnabled-1)
			{
				// this channel isn't being used -- set all of the numbers to disabled values
				channelsEnabled = false;
				sensorIndex = 0;
				enabledLowAlarm = -1;
				enabledHighAlarm = -1;
				lowSampleCount = 0;
				highSampleCount = 0;
				alarmMode = -1;
				lowAlarm = Double.NaN;
				highAlarm = Double.NaN;
				isLinearScaled = -1;
				scaledChannelName = "";
				scaledUnits = "";
				firstRawScalingValue = Double.NaN;
				secondRawScalingValue = Double.NaN;
				firstRealScalingValue = Double.NaN;
				secondRealScalingValue = Double.NaN;
			}
			else
			{
				oChannel = (OChannel)oLaunch.getChannels().get(i);
				channelsEnabled = oChannel.isEnabled();
				sensorIndex = oChannel.getSensorIndex();

				// Alarm channels are taken in order, one per channel that supports alarms,
				// mirroring the loader's counting.
				if (oChannel.isAlarmSupported())
				{
					// this channel supports alarms -- give them to it
					OChannel oAlarm = oLaunch.getAlarmChannel(alarmIndex);
					alarmIndex++;

					enabledLowAlarm = (oAlarm.isLowAlarmEnabled()) ? 1 : 0;
					enabledHighAlarm = (oAlarm.isHighAlarmEnabled()) ? 1 : 0;
					lowSampleCount = oAlarm.getNumSamplesLowAlarm();
					highSampleCount = oAlarm.getNumSamplesHighAlarm();
					alarmMode = oAlarm.getAlarmMode();
					lowAlarm = oAlarm.getAlarmLow();
					highAlarm = oAlarm.getAlarmHigh();
				}
				else
				{
					// this channel doesn't support alarms -- give it bogus numbers
					enabledLowAlarm = -1;
					enabledHighAlarm = -1;
					lowSampleCount = 0;
					highSampleCount = 0;
					alarmMode = -1;
					lowAlarm = Double.NaN;
					highAlarm = Double.NaN;
				}

				// Scaling is stored as 1 or 0 for real channels; without scaling the name, units
				// and four points are blanked.
				isLinearScaled = (oChannel.isLinearScaled()) ? 1 : 0;
				if (isLinearScaled == 0)
				{
					scaledChannelName = "";
					scaledUnits = "";
					firstRawScalingValue = Double.NaN;
					secondRawScalingValue = Double.NaN;
					firstRealScalingValue = Double.NaN;
					secondRealScalingValue = Double.NaN;
				}
				else
				{
					scaledChannelName = oChannel.getScaledChannelName();
					scaledUnits = oChannel.getScaledUnits();
					firstRawScalingValue = oChannel.getFirstRawScalingValue();
					secondRawScalingValue = oChannel.getSecondRawScalingValue();
					firstRealScalingValue = oChannel.getFirstRealScalingValue();
					secondRealScalingValue = oChannel.getSecondRealScalingValue();
				}
			}

			// Each case writes the same sixteen values under that channel's keys.
			switch(i)
			{
				case 0:
					pref.putBoolean("launch_channel_0_enable", channelsEnabled);
					pref.putInt("launch_channel_0_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_0_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_0_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_0_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_0_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_0_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_0_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_0_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_0_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_0_scaling_name", scaledChannelName);
					pref.put("launch_channel_0_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_0_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_0_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_0_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_0_scaling_scaled2", secondRealScalingValue);
					break;

				case 1:
					pref.putBoolean("launch_channel_1_enable", channelsEnabled);
					pref.putInt("launch_channel_1_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_1_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_1_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_1_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_1_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_1_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_1_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_1_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_1_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_1_scaling_name", scaledChannelName);
					pref.put("launch_channel_1_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_1_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_1_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_1_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_1_scaling_scaled2", secondRealScalingValue);
					break;

				case 2:
					pref.putBoolean("launch_channel_2_enable", channelsEnabled);
					pref.putInt("launch_channel_2_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_2_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_2_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_2_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_2_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_2_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_2_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_2_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_2_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_2_scaling_name", scaledChannelName);
					pref.put("launch_channel_2_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_2_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_2_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_2_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_2_scaling_scaled2", secondRealScalingValue);
					break;

				case 3:
					pref.putBoolean("launch_channel_3_enable", channelsEnabled);
					pref.putInt("launch_channel_3_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_3_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_3_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_3_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_3_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_3_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_3_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_3_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_3_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_3_scaling_name", scaledChannelName);
					pref.put("launch_channel_3_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_3_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_3_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_3_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_3_scaling_scaled2", secondRealScalingValue);
					break;

				case 4:
					pref.putBoolean("launch_channel_4_enable", channelsEnabled);
					pref.putInt("launch_channel_4_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_4_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_4_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_4_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_4_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_4_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_4_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_4_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_4_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_4_scaling_name", scaledChannelName);
					pref.put("launch_channel_4_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_4_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_4_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_4_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_4_scaling_scaled2", secondRealScalingValue);
					break;

				case 5:
					pref.putBoolean("launch_channel_5_enable", channelsEnabled);
					pref.putInt("launch_channel_5_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_5_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_5_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_5_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_5_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_5_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_5_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_5_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_5_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_5_scaling_name", scaledChannelName);
					pref.put("launch_channel_5_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_5_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_5_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_5_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_5_scaling_scaled2", secondRealScalingValue);
					break;

				case 6:
					pref.putBoolean("launch_channel_6_enable", channelsEnabled);
					pref.putInt("launch_channel_6_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_6_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_6_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_6_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_6_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_6_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_6_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_6_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_6_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_6_scaling_name", scaledChannelName);
					pref.put("launch_channel_6_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_6_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_6_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_6_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_6_scaling_scaled2", secondRealScalingValue);
					break;

				case 7:
					pref.putBoolean("launch_channel_7_enable", channelsEnabled);
					pref.putInt("launch_channel_7_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_7_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_7_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_7_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_7_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_7_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_7_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_7_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_7_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_7_scaling_name", scaledChannelName);
					pref.put("launch_channel_7_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_7_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_7_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_7_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_7_scaling_scaled2", secondRealScalingValue);
					break;
			} // end of switch
		} // end of for loop

		// An empty description is stored as a line of dashes, which the loader maps back to empty.
		if(oLaunch.getLaunchDescription().equals(""))
		{
			pref.put("launch_description", "---------------------------------------------");
		}
		else pref.put("launch_description", oLaunch.getLaunchDescription());
		int numIntervals = oLaunch.getIntervals().size();
		pref.putInt("launch_num_intervals", numIntervals);

		// go through and update each of the intervals
		double logIntvSeconds = 0, sampleIntvSeconds = 0;
		int samplesToTake = 0;
		String intvDesc = null;
		OIntervalItem oInterval;
		// Eight interval slots as well; slots past the interval count get -1 values and an empty
		// description.
		for (int i = 0; i < 8; i++)
		{
			if(i > numIntervals-1)
			{
				// if this is one of the blank intervals
				logIntvSeconds = -1;
				sampleIntvSeconds = -1;
				samplesToTake = -1;
				intvDesc = "";
			}
			else
			{
				// pick up the real interval data
				oInterval = (OIntervalItem)oLaunch.getIntervals().get(i);
				logIntvSeconds = oInterval.getLogIntervalSeconds();
				sampleIntvSeconds = oInterval.getSampleIntervalSeconds();
				samplesToTake = oInterval.getSamplesToTake();
				intvDesc = oInterval.getIntervalDescription();
			}

			switch (i)
			{
				case 0:
					pref.putDouble("launch_intv0_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv0_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv0_samplestotake", samplesToTake);
					pref.put("launch_intv0_intvdescription", intvDesc);
					break;
				case 1:
					pref.putDouble("launch_intv1_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv1_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv1_samplestotake", samplesToTake);
					pref.put("launch_intv1_intvdescription", intvDesc);
					break;
				case 2:
					pref.putDouble("launch_intv2_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv2_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv2_samplestotake", samplesToTake);
					pref.put("launch_intv2_intvdescription", intvDesc);
					break;
				case 3:
					pref.putDouble("launch_intv3_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv3_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv3_samplestotake", samplesToTake);
					pref.put("launch_intv3_intvdescription", intvDesc);
					break;
				case 4:
					pref.putDouble("launch_intv4_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv4_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv4_samplestotake", samplesToTake);
					pref.put("launch_intv4_intvdescription", intvDesc);
					break;
				case 5:
					pref.putDouble("launch_intv5_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv5_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv5_samplestotake", samplesToTake);
					pref.put("launch_intv5_intvdescription", intvDesc);
					break;
				case 6:
					pref.putDouble("launch_intv6_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv6_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv6_samplestotake", samplesToTake);
					pref.put("launch_intv6_intvdescription", intvDesc);
					break;
				case 7:
					pref.putDouble("launch_intv7_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv7_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv7_samplestotake", samplesToTake);
					pref.put("launch_intv7_intvdescription", intvDesc);
					break;
			} // end of switch
		} // end of for loop

		pref.putInt("launch_type_of_launch", oLaunch.getLaunchType());
		// Only a scheduled launch (type 3) stores its start time in milliseconds; every other type
		// stores -1.
		if (oLaunch.getLaunchType() == 3)
		{
			// we're doing a delay launch
			pref.putLong("launch_delay_time", oLaunch.getNewLaunchTime().getTimeInMillis());
		}
		else
		{
			// we're not doing a delay launch -- leave this thing blank
			pref.putLong("launch_delay_time", -1);
		}

		// whether or not to wrap
		pref.putBoolean("launch_wrap_enabled", oLaunch.getWrapEnabled());

		// Notes are written only when present, so a null leaves earlier notes in the preferences.
		if(oLaunch.getDeployNotes() != null) pref.put("launch_deployment_notes", oLaunch.getDeployNotes());

		// what subinterval timing do they want to use
		pref.putInt("launch_sampling_intvl", oLaunch.getSubInterval());

		pref.putBoolean("launch_log_battery", oLaunch.getLogBattery());
	}

    /**
     * Event handler for all channel drop-downs.
     * When a sensor is selected, the scaling and raw state of each external
     * channel is updated to match the selected sensors.
     */
    public void jComboBoxChannelStateChanged(ItemEvent e)
    {
    	// The action command is set on both deselect and select events, before the early return,
    	// so getUserSelections later sees the new index in place of foo.
    	ItemSelectable comboBox = e.getItemSelectable();
    	// set the actionCommand string to the index of the selected item
		JComboBox jComboBoxChannel = (JComboBox)comboBox;
    	jComboBoxChannel.setActionCommand(Integer.toString(jComboBoxChannel.getSelectedIndex()));
		if (e.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

        // Non-USB loggers have no external sensors, so nothing else changes.
        OLoggerUSB loggerUSB = null;
        try
        {
           loggerUSB = (OLoggerUSB) logger;
        }
        catch (ClassCastException cce)
        {
            // only USB loggers have external sensors
            return;
        }

        int numChannels = launchParameters.getNumberOfChannels();
		int panelCount = 0;				//Keeps track of sensor combo boxes

		for(int c = 0; c < numChannels; c++)
		{
            //  get the next channel
            OChannel channel = launchParameters.getChannel(c);

            //  Skip channel identifiers 9 and 10
            int ChanID = channel.getChanIdentifier();
			if (ChanID == 9 || ChanID == 10)
			{
				continue;
            }

            // Only external channels, and only when there are channel checkboxes
            if( (0 >= channelCheckBoxes.size()) || (!channel.isExternal()) )
				continue;

			// panelCount walks sensorComboBoxes in the same channel order in which they were
			// created.
			JComboBox sensorComboBox = (JComboBox)sensorComboBoxes.get(panelCount++);
			int nextSelectedSensor = sensorComboBox.getSelectedIndex();
			// Returning to the sensor the channel started with restores its saved scaling flag;
			// any other sensor clears scaling.
			if (nextSelectedSensor != externalSensorIndexes[c])
			{
				channel.setLinearScaled(false);
			}
			else
			{
				channel.setLinearScaled(linearScaledFlags[c]);
			}
            
			int sensorIndex = nextSelectedSensor;
			OExternalSensor sensor = loggerUSB.getExternalSensor(sensorIndex);

            if (sensor.isScalable())
	        {
	            channel.setChannelRaw(true);
	        }
	        else
	        {
	            channel.setChannelRaw(false);
	        }

        } //  for(int c = 0; c < numChannels; c++)

		// update our fields that are driven by channel selections
		updateChannelAttrs();
    }

	/**
	 * Saved-time start needs at least one selected channel, except in LaunchDialogHWS. Without
	 * one, a selected saved-time option falls back to start-now. Its enabled state is set here
	 * only outside sub-second mode; in sub-second mode enableLoggingModeComponents sets it.
	 */
	public void setIntervalStartState()
	{
		boolean	timeSelectedState	= false;
		//	Find any selected channels
		ListIterator channelCheckBoxIterator = channelCheckBoxes.listIterator();
		while (channelCheckBoxIterator.hasNext())
		{
			//	Get the next checkBox
			JCheckBox checkBox = (JCheckBox) channelCheckBoxIterator.next();
			//	Check its Selection Status
			if (checkBox.isSelected())
			{
				timeSelectedState = true;
				break;
			}
		}
		//	Look at the HWS
		if (this instanceof LaunchDialogHWS)
		{
			timeSelectedState = true;
		}
		//	Without any selected channel, fall back to "Start Now"
		if ( (!timeSelectedState) && (savedTimeButton.isSelected()) )
		{
			savedTimeButton.setSelected(false);
			startNowRadio.setSelected(true);
		}
		//	And now ... update the FAST logging state
		if ((!fastLoggingSupported) || (normalLoggingRadio.isSelected()))
		{
			//	..now the radio
			savedTimeButton.setEnabled(timeSelectedState);
		}
	}

    /**
     * Turn intervals on or off depending on whether checkboxes are all enabled/disabled
     */
    public void jCheckBoxChannelActionPerformed(ActionEvent e)
    {
		// onlyOneSelected ends true exactly when the clicked box is selected and no other box is;
		// multipleSelected is true when any other box is selected.
		JCheckBox	sourceCheckBox	= (JCheckBox) e.getSource();

        boolean onlyOneSelected = false;
        boolean multipleSelected = false;

        ListIterator channelCheckBoxIterator = channelCheckBoxes.listIterator();

        while (channelCheckBoxIterator.hasNext())
        {
        //  Get a checkbox
        JCheckBox checkBox = (JCheckBox) channelCheckBoxIterator.next();
            if (checkBox.isSelected())
            {
				if ( (checkBox.equals(sourceCheckBox)) && (!multipleSelected) )
				{
					onlyOneSelected = true;
				}
				else
				{
					multipleSelected = true;
					onlyOneSelected = false;
				}

            } //  if (checkBox.isSelected())
        }	// while (channelCheckBoxIterator.hasNext())

		//  Only one selected
        if (onlyOneSelected)
        {
			// Selecting the first channel enables the interval controls and clearing the last
			// disables them; with several selected they stay as they are.
			enableLoggingInterval(true, "");
        }
		//  Nothing selected.
        else if (!multipleSelected)
        {
			enableLoggingInterval(false, UIMessageLibrary.getMessage(UIMessageLibrary.DURATION_NO_CHANNELS));
        }

		//  Clean up intervals
		setIntervalStartState();

		// The scaling button and all sample, interval and duration values are refreshed because
		// the sample limit depends on the selected channels.
		updateTools();
		updateAllIntervalComponents();
    }

	/**
	 * Sums the bit sizes of the selected channels. Only check boxes in channelPanel advance
	 * channelIndex, so combos and holders are skipped; for example a 16-bit and an 8-bit channel
	 * selected give 24 bits.
	 */
	protected int getSampleBitSize()
    {
        int bits = 0;
        int channelIndex = -1;
        int i;

        launchParameters.getNumberOfChannels();
        Component components[] = channelPanel.getComponents();
        for (i= 0; i < components.length; i++)
        {
			if (components[i] instanceof JCheckBox)
			{
				channelIndex++;
				JCheckBox ck = (JCheckBox) components[i];
        	    if (ck.isSelected())
    	        {
    	            OChannel channel = launchParameters.getChannel(channelIndex);
    	            bits += channel.getBitSize();
            	}
            }
         }

         return bits;
    }

    /**
    *  Updates the displayed logging duration
    */
    protected void updateDuration()
    {
	    // Single mode: duration is interval times samples, for example 60 s times 43690 samples is
	    // 2,621,400 s, shown as 30 days, 08 H 10 M 00 S. List mode hands off to
	    // updateIntervalDurations. Nothing happens while intervalPanel is disabled, and exceptions
	    // are logged rather than thrown.
	    try
	    {

            if (!intervalPanel.isEnabled())
            {
                return;
            }

            if (singleIntervalMode){
				double durationSeconds = 0;

				for (int i = 0; i < intervalCount; i ++)
				{
					durationSeconds += (intervals[i] * intervalSamples[i]);
				}

				long durationDays = (long)(durationSeconds / 86400.0);
				double remainingHours = durationSeconds - durationDays * 86400L;
				long durationHours = (long)(remainingHours / 3600.0);
				double remainingMinutes = remainingHours - durationHours * 3600L;
				long durationMinutes = (long)(remainingMinutes / 60.0);
				double seconds = remainingMinutes - durationMinutes * 60L;

                // Seconds keep up to three decimals, which only matters in sub-second mode since
                // they are floored otherwise.
                DecimalFormat decimalFormat = new DecimalFormat("00");
                DecimalFormat decimalFormatDec = new DecimalFormat("00.###");
                //  This is the code for - "XX dy : YY hs : ZZ mn : WW ss"

				//	Whole seconds unless sub-second logging is selected
				if  ( (!fastLoggingSupported)	|| (fastLoggingSupported && !subSecondLoggingRadio.isSelected()) )
				{
					seconds = Math.floor(seconds);

				}
				// Exactly one day uses the singular day text; any other count, including zero,
				// uses the plural.
				if (durationDays == 1L)
				{
					durationLabel.setText(durationDays + " " + UIMessageLibrary.getMessage(UIMessageLibrary.DAY) + ", " + decimalFormat.format(durationHours) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " + decimalFormat.format(durationMinutes) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " + decimalFormatDec.format(seconds) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));
				}
				else
				{
					durationLabel.setText(durationDays + " " + UIMessageLibrary.getMessage(UIMessageLibrary.DAYS) + ", " + decimalFormat.format(durationHours) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " + decimalFormat.format(durationMinutes) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " + decimalFormatDec.format(seconds) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));

				}

            }
            else
            {
                updateIntervalDurations();
            }
                return;


        }
    	catch (Exception e)
    	{
			onsetSystem.writeLoggingMessage("Exception caught in LaunchDialog.updateDuration");

			onsetSystem.writeLoggingMessage("Exception = " + e.getMessage());
		}
    }

    /*
     * update all samples, durations, and intervals
     */
    protected void updateAllIntervalComponents()
    {
        // Order matters: samples first, because it refreshes totalSamples and may remove rows,
        // then intervals, then the duration that uses both.
        updateSamples();
        updateIntervals();
        updateDuration();
    }

    /**
     * Updates the start and stop duration texts of every interval panel.
     */
	protected void updateIntervalDurations() {
		// Each row's start text is the previous row's end text. Elapsed time adds interval times
		// samples per row, minus one interval for the first row, whose first sample falls at the
		// start. For example 60 s times 10 then 30 s times 5: row 1 runs from 00 H 00 M 00 S to
		// 540 s (9 minutes), and row 2 ends at 540 + 150 = 690 s, 00 H 11 M 30 S.
		DecimalFormat decimalFormat = new DecimalFormat("00");
		long elapsedSeconds = 0;
		int index;
		
		String afterText = decimalFormat.format(0L) + " "
				+ UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "
				+ decimalFormat.format(0L) + " "
				+ UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "
				+ decimalFormat.format(0L) + " "
				+ UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
		boolean isLast = false;
		ListIterator iter = intervalPanels.listIterator();
		
		index = 0;
		while (iter.hasNext()) {
			String beforeText = afterText;
			// calculate number of seconds
			elapsedSeconds = (long) (elapsedSeconds + intervals[index] * intervalSamples[index]);
			if (index == 0)
				elapsedSeconds = (long) (elapsedSeconds - intervals[index]); // adjustment for the 1st interval (off by one interval)

			// calculate number of days, hours, min sec
			long durationDaysLong = (long) (elapsedSeconds / 86400.0);
			long remainingHours = elapsedSeconds - durationDaysLong * 86400L;
			long durationHoursLong = (long) (remainingHours / 3600.0);
			long remainingMinutes = remainingHours - durationHoursLong * 3600L;
			long durationMinutesLong = (long) (remainingMinutes / 60.0);
			long seconds3LL = remainingMinutes - durationMinutesLong * 60L;

			JIntervalPanel ntPanel = (JIntervalPanel) iter.next();
			ntPanel.setDurationStart(beforeText);

			// changed for days display
			if (durationDaysLong == 1) {
				// One day uses the singular text and more than one the plural; under a day only
				// hours, minutes and seconds are shown.
				afterText = durationDaysLong + " " + UIMessageLibrary.getMessage(UIMessageLibrary.DAY)
					+ ", " + decimalFormat.format(durationHoursLong) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "
					+ decimalFormat.format(durationMinutesLong) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "
					+ decimalFormat.format(seconds3LL) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
			} else if (durationDaysLong > 1) {
				afterText = durationDaysLong + " " + UIMessageLibrary.getMessage(UIMessageLibrary.DAYS)
					+ ", " + decimalFormat.format(durationHoursLong) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "
					+ decimalFormat.format(durationMinutesLong) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "
					+ decimalFormat.format(seconds3LL) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
			} else {
				afterText = decimalFormat.format(durationHoursLong) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "
					+ decimalFormat.format(durationMinutesLong) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "
					+ decimalFormat.format(seconds3LL) + " "
					+ UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
			}
			// The last row gets the last-interval tooltip, and while the interval controls are
			// disabled it shows the no-channels text instead of a time.
			if (!iter.hasNext()) {
				isLast = true;
				if (!intervalPanel.isEnabled())
					afterText = UIMessageLibrary.getMessage(UIMessageLibrary.DURATION_NO_CHANNELS);
			}
			ntPanel.setDurationStop(afterText, isLast);
			index += 1;
		}
	}

    /**
    *  Event listener for the Interval Panel
    */
    protected void updateIntervals() {

        // Copies spinner values into intervals: in single mode the hour, minute and second total,
        // replaced by the sub-second spinner value in sub-second mode; in list mode each row's
        // interval, with unused slots zeroed.
        try {

            // recalculate intervals based on spinners
            if (!intervalPanel.isEnabled())
                return;

            if (singleIntervalMode) {
                intervals[0] = spinnerPanel.getInterval();
                if (fastLoggingSupported && subSecondLoggingRadio.isSelected()) {
                    intervals[0] = ((Number) subSecondSpinner.getValue()).doubleValue();
                }
            } else {
                int v = 0;
                ListIterator iter = intervalPanels.listIterator();
                while (iter.hasNext()) {
                    JIntervalPanel ntPanel = (JIntervalPanel) iter.next();

                    intervals[v] = ntPanel.getInterval();
                    v ++;
                }
                while (v < intervals.length)
                    intervals[v++] = 0;
            }

                return;

        } catch (Exception e) {
			onsetSystem.writeLoggingMessage("Exception caught in LaunchDialog.updateIntervals");
			onsetSystem.writeLoggingMessage("Exception = " + e.getMessage());
		}
    }

    /**
     * Update the sample array based on the interval panels.
     * The last interval gets the remaining samples.
     */
    protected void updateSamples()
    {
        // Refreshes totalSamples from the selected channels. Single mode gives all of it to the
        // only interval; list mode copies each non-last row's count and gives the last the
        // remainder, which may be negative until trimmed.
        if (!intervalPanel.isEnabled())
            return;

        long prevTotal = totalSamples;

        totalSamples = getMaxSamples();

        if (singleIntervalMode) {
            intervalSamples[0] = totalSamples;
            return;
        }


        int i = 0;
        long nextTotal = 0;
        // temp keeps the counts from before this update so the code below can find where the old
        // counts reach the new total.
        long[] temp = new long[intervalSamples.length];
        //  Define a temporary array that stores sample counts
        for (int ii = 0; ii < temp.length; ii ++) {
            temp[ii] = intervalSamples[ii];
        }
        ListIterator iter = intervalPanels.listIterator();

        while (iter.hasNext()) {
            JIntervalPanel nPanel = (JIntervalPanel) iter.next();
            if (! iter.hasNext()) break;

            intervalSamples[i] = nPanel.getSample();
            nextTotal += intervalSamples[i];
            i ++;
        }
        intervalSamples[i] = totalSamples - nextTotal;  // may be negative
        i++;
        while (i < intervalSamples.length)
            intervalSamples[i++] = 0;

		// For example, with old counts 100 and 200 before the last row and a new total of 250: at
		// j = 1 the running total is 300, at least 250, so rows from index 2 on are removed and
		// row 1 is set to 249 - (300 - 200) = 149. A computed count of 0 is not written.
		if ( prevTotal > totalSamples )
		//	The total number of samples was reduced, so later intervals may have to go
		{
        /*  Scan the previous sample counts until their total reaches the new total,
			remove the intervals after that point and limit the sample count of
			the interval where it was reached.
        */

			int j = 0;
			long tempTotal = 0;
			ListIterator iter2 = intervalPanels.listIterator();

			while (iter2.hasNext())
			{
				JIntervalPanel nPanel = (JIntervalPanel) iter2.next();
				if (!iter2.hasNext()) break;                                // don't consider the last interval

				tempTotal += temp[j];
				if ( tempTotal >= totalSamples )
				{
					removeIntervals(j+1, intervalCount);
					//	Delimit Sample Count to the Max
					i = (int)(totalSamples-1 - (tempTotal - intervalSamples[j]) );
					//	A zero sample count is not set
					if (i != 0)
					{
						nPanel.setSample(i);
					}
					pack();
					break;

				}

				j++;

			}	//	while (iter2.hasNext())

		}


		// Finally limits each row's spinner to what the total still allows.
		updateSampleMaximums();

    } //updateSamples

    /*
     * Updates the remaining sample count and the spinner maximums of the interval panels
     */
    protected void updateSampleMaximums()
    {
        // The first pass sums the non-last counts and shows the remainder in the last row's label.
        // The second pass lets each non-last spinner grow by the remainder minus one, so the last
        // row keeps at least one sample; for example a total of 1000 with rows of 300 and 200
        // leaves 500, so row 1's maximum is 300 + 500 - 1 = 799.
        if (!intervalPanel.isEnabled())
            return;
        int sum = 0;
        int i = 0;
        ListIterator iter = intervalPanels.listIterator();
        while (iter.hasNext()) {
            JIntervalPanel nPanel = (JIntervalPanel) iter.next();
            if (!iter.hasNext()) {
                nPanel.emptyLabel.setText(String.valueOf(totalSamples - sum));
                break; // don't consider the last interval
            }
            sum += intervalSamples[i]; // update the sum
            i ++;
        }

        iter = intervalPanels.listIterator();
        while (iter.hasNext()) {
            JIntervalPanel nPanel = (JIntervalPanel) iter.next();
            if (!iter.hasNext()) return;                                // don't consider the last interval
            int s = ((Integer)nPanel.jSpinnerSampleCount.getValue()).intValue();
            SpinnerNumberModel m = (SpinnerNumberModel)nPanel.jSpinnerSampleCount.getModel();

            int max = s + (int) (totalSamples - sum) - 1;
            m.setMaximum(new Integer(max) );
        }
    }

    /**
     * Only sub-second intervals, between 0 and 1 second, change the rate combo and sub-second
     * spinner.
     */
    protected void initSubSeconds(double interval) {
        if (interval < 1.0 && interval > 0) {

            updateHertz(interval);

            spinnerModel.setValue(new Double(interval));
        }
    }

    /**
     * Converts an interval in seconds to hertz and selects that listed rate; for example 0.25 s is
     * 4 Hz at index 2, while 0.3 s gives a fractional rate and selects Custom at index 0. A whole
     * rate not in hertzDivisors leaves the selection as it was.
     */
    protected void updateHertz(double interval) {
        // select the combo box item exactly equal to the desired rate in hertz
        double hz = 1.0 / interval;
        double test = hz % 1;
        if (test != 0.0){
            hertzComboBox.setSelectedIndex(0);
        }
        else
        {
            // figure out which index
            int hzInt = (int) hz;
            for (int i = 0; i < hertzDivisors.length; i++)
            {
                if (hzInt == hertzDivisors[i])
                {
                    hertzComboBox.setSelectedIndex(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Creates a new interval panel, adds it to the interval container and
     * returns it.
     *
     * @param durationSeconds Interval length in seconds.
     * @param sampleCount Number of samples.
     */
    protected JIntervalPanel addInterval(double durationSeconds, int sampleCount) {

        // intervalCount is incremented before initComponents, so rows are numbered from 1 and
        // placed at grid row intervalCount - 1. Reaching maxIntervalCount disables the add button,
        // and the row's verify events re-check Start.
        JIntervalPanel panel = new JIntervalPanel(durationSeconds, sampleCount);
        panel.initComponents(++intervalCount);
        intervalPanels.add(panel);
        intervalContainer.add(panel, makeGridBagConstraints(0, intervalCount - 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, gap, gap, 0), 0, 0));

        // No more intervals once the maximum is reached.
        if (intervalCount >= maxIntervalCount) {

            addIntervalButton.setEnabled(false);
        }

        panel.addVerifyListener(
                new OVerifyListener() {
                    public final void verified(OVerifyEvent oe) { updateStartButtonState(); }
                });
        return panel;
    }

    /**
     * Ignores indexes outside the list and does not remove the only row.
     */
    protected void removeInterval(int index) {
		LaunchDialog.JIntervalPanel panel;
		if (index < 0 || index >= intervalPanels.size()) return;
		if (index == 0 && intervalPanels.size() == 1) return;
		if ((panel=((LaunchDialog.JIntervalPanel)intervalPanels.get(index)))==null) return;

		//hide original first
		panel.setVisible(false);
		// The row is hidden and disabled before it is dropped from the list.
		panel.setEnabled(false);

		intervalPanels.remove(panel);

		//if first, set first
		if (index==0) {
			// When the first row is removed, the header labels pass to the new first row.
			panel = ((LaunchDialog.JIntervalPanel) intervalPanels.get(0));
			panel.setFirstIntervalUI();
		}

		//if second to last, set last
		int lastIndex = intervalPanels.size() - 1;
		// index == lastIndex + 1 means the removed row was the last; the new last row gets the
		// remainder layout, with its remove button disabled when it is the only row left.
		if (index == (lastIndex + 1) || lastIndex == 0) {
			//also set to last if last
			boolean justOne = false;
			if (lastIndex == 0) justOne = true;
			panel = ((LaunchDialog.JIntervalPanel) intervalPanels.get(lastIndex));
			panel.setLastIntervalUI(justOne);
		}
		intervalCount--;

		if (intervalCount < maxIntervalCount) {
			addIntervalButton.setEnabled(true);
		}

		//now we can regenerate the container and reinit numbers
		intervalContainer.removeAll();


		// Re-adds the remaining rows in order and renumbers them from 1 so the labels have no
		// gaps.
		int number = 1, i = 0;
		LaunchDialog.JIntervalPanel p;
		for (ListIterator it = intervalPanels.listIterator(); it.hasNext(); ) {
			p = (LaunchDialog.JIntervalPanel) it.next();
			p.setIndex(number);
			intervalContainer.add(p, makeGridBagConstraints(0, i++, 1, 1, 0.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, gap, gap, 0), 0, 0));
			number++;


		}
		// The scroll height covers up to maxVisibleIntervals rows.
		int maxStops = 0;
		if (intervalCount >= maxVisibleIntervals) {
			maxStops = maxVisibleIntervals;
		} else
			maxStops = intervalCount;

		p = (LaunchDialog.JIntervalPanel) intervalPanels.get(0);
		Dimension allStuff = new Dimension(p.getPreferredSize());
		// gobble is the panel height minus its header label height, the height each further
		// visible row adds. With a 40 px panel and a 20 px header, three visible rows give 40 + 3 + 20 * 2
		// = 83 px.
		int gobble = (int) (allStuff.getHeight() -
				p.hLabel.getPreferredSize().getHeight());
		allStuff.height += gap;
		intervalScrollPane.setPreferredSize(new Dimension((int)
				(intervalScrollPane.
						getPreferredSize().getWidth()),
				(int)
				(allStuff.getHeight() +
						(gobble * (maxStops - 1)))));
	} //removeInterval





    /**
     * Removes iCount - startAt rows by deleting index startAt repeatedly, since each removal
     * shifts the later rows down.
     */
    protected void removeIntervals(int startAt, int iCount) {
		//index is 0 based
		for (int i = startAt; i < iCount; i++) {
			removeInterval(startAt);
		}
	} //removeIntervals




    //given input parameters, what is max num samples we can hold
    //returns -1 if the sample size is not known
    protected long getMaxSamples() {
		// Capacity in samples is usable memory (memory size minus the potential header size)
		// divided by bytes per sample; for example 65536 bytes minus a 256-byte header at 24 bits
		// (3 bytes) gives 65280 / 3 = 21760. It returns -1 when no channel is selected.
		int sampleBitSize;
		if ((sampleBitSize = getSampleBitSize()) == 0) {
			return -1;
		}
		double sampleByteSize = sampleBitSize/8d;
		double memorySizeMinusPotentialHeaderSize = logger.getMemorySize() -
 logger.getPotentialHeaderSize();

		onsetSystem.writeLoggingMessage("Sample byte size is = " +
		 sampleByteSize);
		onsetSystem.writeLoggingMessage("m_OLogger.getMemorySize() = " +
		 logger.
		 getMemorySize());

		onsetSystem.writeLoggingMessage("m_OLaunchParams.getHeaderSize() = "
				+
		 launchParameters.getHeaderSize());



		if (sampleByteSize > 0) {
			return (long)(memorySizeMinusPotentialHeaderSize/sampleByteSize);
		}

		return -1;
	} //getMaxSamples




	//predicate is shown as the duration when disabling
	protected void enableLoggingInterval(boolean enabled, String predicate) {
						// Greys or restores the interval title, summary and every control inside
						// intervalPanel; predicate replaces the duration text while disabled.
						String s;
		delayTitleLabel.setEnabled(enabled);
		Color c = enabled ? ENABLED_TEXT :DISABLED_TEXT;
		intervalSummaryLabel.setForeground(c);

		intervalPanel.setEnabled(enabled);
		setChildrenEnabled(intervalPanel,enabled);

		// Single mode shows or hides the duration note and either recomputes the duration or shows
		// predicate.
		if (singleIntervalMode) {
			//flat interval select
			intervalDurationLabel.setVisible(enabled);
			durationValueLabel.setForeground(c);
			if (enabled) {
				updateDuration();
			} else
				durationLabel.setText(predicate);
		} else {
			//interval list
			addIntervalButton.setEnabled(enabled);
			// List mode totals samples and duration the same way as updateIntervalDurations, one
			// interval less for the first row, and shows the remaining samples on the last row, or
			// N/A while disabled.
			int sampleCount = 0;
			long duration = 0;
			for (int i=0;i<intervalSamples.length;i++) {
				sampleCount += intervalSamples[i];
				duration += (intervals[i] * intervalSamples[i]); //total on secs part
				if (i == 0) duration -= intervals[i]; //off by timestamp sample count
			}

			//last interval
			LaunchDialog.JIntervalPanel p = ((LaunchDialog.JIntervalPanel)
			 intervalPanels.get(intervalPanels
			 .size()-1));

			if (enabled) {
				if (p.emptyLabel.isEnabled()) p.emptyLabel.setEnabled(false);
				p.emptyLabel.setText(String.valueOf(totalSamples-sampleCount));
				DecimalFormat df = new DecimalFormat("00");
				long d=0,h=0,m=0,sec=0; //find and format days,hours,minutes,sec
				d = (long)(duration/86400d);
				h = (duration - d * 86400L);
				h = (long)(h/3600d);
				m = (duration-d*86400L-h*3600L);
				m = (long)(m/60d);
				sec = (duration - d*86400L - h*3600L - m*60L);
				if (d==1) {
	 				s = d + " "+UIMessageLibrary.getMessage(UIMessageLibrary.DAY)+", "+ df.format(h) + " " +
	 				    UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "+
	 				           df.format(m) + " " +
	 				           UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "+
	 				           df.format(sec) + " "+UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
				} else if (d>1){
					s = d + " "+UIMessageLibrary.getMessage(UIMessageLibrary.DAYS)+", "+ df.format(h) + " " +
	 				             UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "+
	 				    df.format(m) + " " +
	 				           UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "+
	 				    df.format(sec) + " "+UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
				} else {
					s = df.format(h) + " " +
	 				             UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "+
	 				    df.format(m) + " " +
	 				           UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "+
	 				    df.format(sec) + " "+UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC);
				}
				p.setDurationStop(s,true);
			} else {
				p.emptyLabel.setText("N/A");
				p.setDurationStop(predicate,true);
			}//enabled

		} //if not single interval mode
		// Re-enabling with fast logging re-applies the normal or sub-second split, because
		// setChildrenEnabled turned every child on.
		if (enabled && fastLoggingSupported) {

			enableLoggingModeComponents(normalLoggingRadio.isSelected());

		}
	} //enableLoggingInterval



	/**
	 * Recursively sets the enabled state; a child that is not a JComponent is still set, but its
	 * recursive cast fails, which is caught and logged.
	 */
	private void setChildrenEnabled(JComponent parent,boolean enabled) {
		Component [] comps = parent.getComponents();
		if (comps == null) return;
		for (int i=0;i<comps.length;i++) {
			comps[i].setEnabled(enabled);
			try {
				setChildrenEnabled((JComponent) comps[i], enabled);
			} catch (ClassCastException c) {
				milebexFrame.m_OSystem.writeLoggingMessage("Error disabling logging intervals panel");
				OSwingUtilities.printStackTrace(c, milebexFrame.getOnsetSystem());
			}
		}
	}



	/**
	 * Joins the picker's date and the spinner's time and compares them with now in whole seconds.
	 * For example, with maxDelay 86400 s, now at day 1 10:00 and an entry of day 2 12:00, which is
	 * 93600 s ahead, both controls are set to day 2 10:00. Setting the spinner fires its change
	 * listener, which checks again and finds the value in range.
	 */
	public void checkMaxDelay() {
		Calendar calWhen = Calendar.getInstance();
		Date datePickerDate = datePicker.getSelectedDate();
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(datePickerDate);
		SpinnerDateModel model = (SpinnerDateModel) timeSpinner.getModel();
		Date spinnerDate = model.getDate();
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(spinnerDate);
		Calendar calEntered = Calendar.getInstance();
		calEntered.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH),
		 calDate.get(Calendar.DATE),
		 calTime.get(Calendar.HOUR_OF_DAY), calTime.get(Calendar.MINUTE),
		 calTime.get(Calendar.SECOND));
		//currentTime
        int selectedTime = (int) (calWhen.getTimeInMillis() / 1000);
		//selectedTime
        int whenTime = (int) (calEntered.getTimeInMillis() / 1000);
		if (whenTime - selectedTime > maxDelay) {
			onsetSystem.writeLoggingMessage("Exceeded max delay of "+maxDelay);
			//if exceeds max then set to max
			calWhen.add(Calendar.SECOND, maxDelay);
			datePicker.setSelectedDate(calWhen.getTime());
			model.setValue(calWhen.getTime());

		}
	} //checkMaxDelay


	/**
	 * y is true for normal logging. Normal mode enables the hour, minute and second spinners and
	 * the start options; sub-second mode disables them, selects the triggered start, and enables
	 * the rate combo, sub-second spinner and seconds label instead.
	 */
	protected void enableLoggingModeComponents(boolean y) {

		setChildrenEnabled(spinnerPanel,y);

		Color c = y ? ENABLED_TEXT :DISABLED_TEXT;
		intervalSummaryLabel.setForeground(c);
		intervalStartLabel.setEnabled(y);
		startNowRadio.setEnabled(y);
		delayLabel.setEnabled(y);
		savedTimeButton.setEnabled(y);
		dateLabel.setEnabled(y);
		scheduledButton.setEnabled(y);
		if (!y) {
			delayedButton.setSelected(true);
			jLaunchRadioButtonChangeActionPerformed();
		}

		//hertz mode
		hertzComboBox.setEnabled(!y);
		subSecondSpinner.setEnabled(!y);
		modeLabel.setEnabled(!y);

	} //enableLoggingModeComponents





	//the delay mode is active, what is the ideal start time?
	private void updateStartTime() {
		// Finds the next time at least ten seconds ahead that lies on a multiple of the first
		// interval, counted from the top of the minute, hour or day according to whether the
		// interval is under a minute, an hour or a day. Sub-second intervals count as one second,
		// and intervals of a day or more leave the start at now.
		int actualDelay,hour,day,year,hourA,dayA,yearA,
		        minuteA,secondA,minute,second;
		Calendar cal;
		double speed = intervals[0];
		if (speed<1d && speed>0) speed = 1d;

		cal = Calendar.getInstance();

		year = cal.get(cal.YEAR);
		day = cal.get(cal.DAY_OF_YEAR);
		hour = cal.get(cal.HOUR_OF_DAY);
		minute = cal.get(cal.MINUTE);
		second = cal.get(cal.SECOND);

		hourA=hour;
		dayA=day;
		yearA=year;
		minuteA=minute;
		secondA=second;

		actualDelay = 0;
		// Seconds mode: for example 15 s at 12:00:47 steps 15, 30, 45, 60 and stops at 60, the
		// first value not below 47 + 10, so the start is 12:01:00; at 12:00:20 it stops at 30,
		// giving 12:00:30. Sums are truncated to whole seconds because actualDelay is an int.
		if (speed < 60) {
			actualDelay = 0;
			boolean nextMinute = false;
			do {
				actualDelay += speed;
				if (actualDelay > 60) {
					nextMinute = true;
					actualDelay = 0;
					if (second + 10 >= 60) {
						while ((60-second)+actualDelay < 10) {
	 						actualDelay+=speed;
						}
					}
					break;
				}
			} while (
			 actualDelay < (second + 10));
			//target sec should be at least ten from current
			second = actualDelay;
			if (nextMinute) minute += 1;

		} else if (speed < 60*60) { //minutes mode
			//in seconds again, get this new time
			actualDelay = 0;
			// Minutes mode: for example 300 s at 12:07:30 steps to 600 s, the first value not
			// below 460, so the start is 12:10:00.
			boolean nextHour = false;
			do {
				actualDelay += speed;

				if (actualDelay > 60*60) {
					nextHour = true;
					actualDelay = 0;
					if (minute*60 + second + 10 >= 60*60) {

						onsetSystem.writeLoggingMessage(second+":Within 10 sec of hour mark");
						actualDelay+=speed;
					}
					break;
				}
			} while (actualDelay < ((minute*60) + second + 10));

			minute = ((actualDelay) / 60);
			second = actualDelay - (minute*60);
			if (nextHour) hour += 1;

		} else if (speed < 60*60*24) { //it's hours we want to log at
			// Hours mode: for example 3600 s at 14:20:00 reaches 54000 s, the first value not
			// below 51610, giving 15:00:00.
			actualDelay = 0;
			boolean nextDay = false;
			do {
				actualDelay += speed;

				if (actualDelay > 60*60*24) {
					nextDay = true;
					actualDelay = 0;
					if (hour*60*60+minute*60+second + 10 >= 60*60*24) {
						onsetSystem.writeLoggingMessage(second+":Within 10 sec of day mark");
						actualDelay += speed;
					}
					break;
				}
			} while (
			 (actualDelay < ((hour*3600) + (minute*60) + second + 10)));
			//target sec should be at least ten from current
			hour = (actualDelay/3600);
			minute = ((actualDelay-(hour*3600))/60);
			second = actualDelay - (minute*60) - (hour*3600);

			if (nextDay) day += 1;
			// A day past the year's end resets day and advances the year; addSeconds below works
			// on these field differences.
			int d = 365;
			if (year %4 == 0) d++;
			if (day > d) {
				day = 0;
				year += 1;
			}


		} //hours mode

    // Difference between target and current fields in seconds, counting 365-day years, added to
    // the current calendar.
    long addSeconds = (second + (long)minute*60l + (long)hour*60l*60l
     + (long)day*60l*60l*24l + (365l*60l*60l*24l*(long)year)) -
     (secondA + (long)minuteA*60l + (long)hourA*60l*60l
     + (long)dayA*60l*60l*24l + (365l*60l*60l*24l*(long)yearA));
	if (addSeconds != 0) {
		cal.add(cal.SECOND,(int)addSeconds);
	}
	String sDate = dateFormat.format(cal.getTime())+
	 ULGHelp.
	 getCustomTimeZoneID(cal);
   // Kept for getUserSelections when the saved-time option is chosen.
   this.calendar=cal;

   savedTimeButton.setText(sDate);



	}

	public void jRadioButtonStartNowMouseClicked(MouseEvent event) {

	}

	public void jRadioButtonStartIntervalMouseClicked(MouseEvent event) {

	}

	public void jRadioButtonStartDelayMouseClicked(MouseEvent event) {

	}

	public void jRadioButtonStartButtonMouseClicked(MouseEvent event) {

	}

	/**
	 * Date, time, zone and maximum-delay texts are usable only with scheduled start.
	 */
	public void jLaunchRadioButtonChangeActionPerformed() {
		if (scheduledButton.isSelected()) {
			datePicker.setEnabled(true);
			timeSpinner.setEnabled(true);
			timeLabel.setEnabled(true);
			channelLabel.setEnabled(true);

		} else {
			datePicker.setEnabled(false);
			timeSpinner.setEnabled(false);
			timeLabel.setEnabled(false);
			channelLabel.setEnabled(false);

		}
	}


	//called when error detected or to show good
	private void updateStartButtonState() {
		// Start is enabled unless an enabled date or time entry, the interval spinners, a ticked
		// sampling entry, an enabled sub-second spinner or any interval row holds a bad value.
		startButton.setEnabled(true);
		if ((datePicker.isEnabled() && datePicker.getBadDateValue()) ||
		        (timeSpinner.isEnabled() && timeSpinner.getBadSpinnerValue()) ||
		        spinnerPanel.getBadSpinnerValue() ||
		        (samplingIntervalPanel.enableCheckBox.isSelected() && samplingIntervalPanel.getBadSpinnerValue()) ||
		        (fastLoggingSupported && (subSecondSpinner.isEnabled() && subSecondSpinner.getBadSpinnerValue()))) {
			startButton.setEnabled(false);
		} else if (intervalPanels!=null && intervalPanels.size()>0) {
			for (int i=0;i<intervalPanels.size();i++) {
				LaunchDialog.JIntervalPanel p;
				p = ((LaunchDialog.JIntervalPanel) intervalPanels.get(i));
				if (p.getBadSpinnerValue()) {
					startButton.setEnabled(false);
					break;
				}
			}
		}

	}

	public void jButtonStartActionPerformed(ActionEvent event) {
		// Repeats the same checks so a bad value blocks the launch even if the button is enabled.
		if ((datePicker.isEnabled() && datePicker.getBadDateValue()) ||
		        (timeSpinner.isEnabled() && timeSpinner.getBadSpinnerValue()) ||
		        spinnerPanel.getBadSpinnerValue() ||
		        (samplingIntervalPanel.enableCheckBox.isSelected() &&
		         samplingIntervalPanel.getBadSpinnerValue()) ||
		        (fastLoggingSupported && (subSecondSpinner.isEnabled()
		         && subSecondSpinner.getBadSpinnerValue()))) {
			return; //not a valid state for start
		} else if (intervalPanels!=null && intervalPanels.size()>0) {
			for (int i=0;i<intervalPanels.size();i++) {
				LaunchDialog.JIntervalPanel p;
				p = ((LaunchDialog.JIntervalPanel) intervalPanels.get(i));
				if (p.getBadSpinnerValue()) {
					return;
				}
			}
		} //eval state is valid
		OLaunchParameters launchParameters;
		// Collects the selections, hands them to the frame, saves them as next launch's defaults,
		// starts the launch, then closes.
		launchParameters = this.getUserSelections();
		milebexFrame.setLaunchParameters(launchParameters);
		updatePrefs(launchParameters);
		milebexFrame.launchOKClicked();
		thisWindowClosing();

	}

	public void jButtonCancelActionPerformed(ActionEvent event) {
		// The LaunchDialogHWS variant also closes the logger connection on cancel.
		if (this instanceof LaunchDialogHWS) {
			logger.closeLoggerConnection();
		}
		thisWindowClosing();
	}

  /*
   * This is the event handler for clicking add interval.
   */
    public void jButtonAddNewIntvlActionPerformed(ActionEvent e)
    {
        // Sums the non-last rows into a local that shadows the field. A new row needs room past
        // the last data point, so that sum must stay below the maximum minus one.
        int totalSamples = 0;

        for(int i = 0; i < intervalCount - 1; i++)
        {
            totalSamples += intervalSamples[i];
        }

        if(totalSamples < (getMaxSamples() - 1))//account for last data point
        {
            if(intervalCount < maxIntervalCount)
            {
                // The new row copies the current last row's interval with one sample; the old last
                // row becomes a normal row with one sample and its spinner restored.
                JIntervalPanel p = (JIntervalPanel)intervalPanels.get(intervalCount - 1);
                JIntervalPanel lastPanel = addInterval(p.getInterval(),1);	//increment the interval to make sure that there are the correct number of samples
                p.setSample(1);	//reset the interval size
                
                p.resetIntervalUI();
                updateAllIntervalComponents();	//update all of the GUI for the new intervals
                lastPanel.setLastIntervalUI(false);	//this sets the correct UI for non-final intervals

                int h, b, c, f;
                h = 0;
                if(intervalCount >= maxVisibleIntervals)
                    c = maxVisibleIntervals;
                else
                    c = intervalCount;
                JIntervalPanel temp = (JIntervalPanel)intervalPanels.get(0);
                Dimension scrollPanelSize = new Dimension(temp.getPreferredSize());
                double scrollPanelMinHeight = scrollPanelSize.getHeight();
                double dPanelMinHeight = temp.hLabel.getPreferredSize().getHeight();
                // b is the height of a panel without its header labels, so the pane shows
                // one full panel plus b for each other visible panel. For a panel of 60 with
                // a header of 20 and three visible panels: b = 40, h = 63, f = 63 + 40*2 = 143.
                b = (int)(scrollPanelMinHeight - dPanelMinHeight);
                h = (int)scrollPanelSize.getHeight();

                h += gap;
                f = h + b*(c - 1);
                intervalScrollPane.setPreferredSize(new Dimension((int)intervalScrollPane.getPreferredSize().getWidth(), f));
                pack();
                
                // Only with more than maxVisibleIntervals rows is there something to scroll; a far
                // view position is set toward the end of the list.
                if(intervalCount > maxVisibleIntervals) //don't attempt to scroll if you don't need to.
                {
                    if(intervalContainer.getParent() instanceof JViewport)
                    {
                        JViewport p1 = (JViewport)intervalContainer.getParent();
                        p1.setViewPosition(new Point(2000,2000));
                    }
                    else
                        milebexFrame.getOnsetSystem().writeLoggingMessage("No Viewport found");
                }
            }
        }
        else
        {
            //warn the user that there are no more samples left
            JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.INVALID_ADD_INTVL_EXPL), UIMessageLibrary.getMessage(UIMessageLibrary.INVALID_ADD_INTVL_TITLE), JOptionPane.WARNING_MESSAGE);
        }
    }

    public void jButtonScaleActionPerformed(ActionEvent e)
    {
        // Collects clones of the selected raw external channels for ScaleRawDialog, so cancelling
        // leaves the real channels untouched. Non-USB loggers return at once.
        ArrayList scaledChannels = new ArrayList();

        ArrayList channels = launchParameters.getChannels();
        int iNumberOfChannels = launchParameters.getNumberOfChannels();
        boolean atLeastOneScaledSelected = false;
        OLoggerUSB lgrusb = null;
        JCheckBox cb;
        JComboBox scb;
        OChannel c;

        int i = 0;
        int z = 0;
        try
        {
            lgrusb = (OLoggerUSB) logger;
        }
        catch(ClassCastException x)
        {
            //You tried to scale something other than a USB Logger.
            return;
        }
        for(int x = 0; x < iNumberOfChannels ; x++)
        {
            c = (OChannel)channels.get(x);
            OChannel clonedChannel = (OChannel)c.clone();
            if((clonedChannel.getChanIdentifier() != 9) &&
               (clonedChannel.getChanIdentifier() != 10)) //do not try to scale anything with an ID of date/time
            {
                if(i < channelCheckBoxes.size())
                {
                    cb = (JCheckBox)channelCheckBoxes.get(i++);
                    if(clonedChannel.isExternal())
                    {
                        scb = (JComboBox)sensorComboBoxes.get(z++);
                        int selIdx = scb.getSelectedIndex();
                        if(cb.isSelected() && clonedChannel.isChannelRaw())
                        {
                            // If the user switched sensors since the last scaling, the clone's
                            // scaling is reset and the new index becomes the reference.
                            if(selIdx != externalSensorIndexes[x])
                            {
                                //reset the scaling parameters for this channel
                                externalSensorIndexes[x] = selIdx;
                                resetScalingParameters(clonedChannel);
                            }
                            scaledChannels.add(clonedChannel);
                            atLeastOneScaledSelected = true;
                        }
                    }
                }
            }
        }
        
        // With no candidate channel, a warning lists the names of the scalable sensors instead.
        if(atLeastOneScaledSelected == false)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(UIMessageLibrary.getMessage(UIMessageLibrary.NO_RAW_SELECTED_PROMPT));
            OExternalSensor sensors[] = lgrusb.getExternalSensorArray();
            for(int x = 0; x < sensors.length; x++)
            {
                if(sensors[x].isScalable())
                    sb.append("<BR><I>" + sensors[x].getName());
            }

            JOptionPane.showMessageDialog(this, sb.toString(), UIMessageLibrary.getMessage(UIMessageLibrary.NO_RAW_SELECTED_TITLE), JOptionPane.WARNING_MESSAGE);
            return;
        }
        ScaleRawDialog scaleDialog = new ScaleRawDialog(milebexFrame, this, true, scaledChannels);
        scaleDialog.initComponents();
        scaleDialog.showWindow(false);
        // On acceptance each edited clone replaces the channel with the same channel number,
        // searching forward from the last match, and its scaling flag is saved by channel number.
        if (scaleDialog.accepted)
        {
            int k = 0;	//index to run through the array of channels to scale
            for (int j = 0; j < scaledChannels.size(); j++)
            {
                c = (OChannel)scaledChannels.get(j);
                linearScaledFlags[c.getChannelNumber()] = c.isLinearScaled();	//store whether this channel is linearly scaled
                for(int chn = k; chn < iNumberOfChannels; chn++)
                {
                    OChannel chk = launchParameters.getChannel(chn);
                    if(chk.getChannelNumber() == c.getChannelNumber())
                    {
                        channels.set(chn, c);
                        k = chn + 1;
                        break;
                    }
                }
            }
            updateChannelAttrs();
        }
    }
    
    /**
     * Opens the Alarms window on the launch parameters' alarm channels of the selected channels
     * (the n-th channel that supports alarms has the n-th alarm channel). With none selected it
     * says so instead.
     */
    public void jButtonAlarmsActionPerformed(ActionEvent e)
    {
        // Alarm channels are numbered over every channel that supports alarms, selected or not,
        // matching the numbering in getLPValuesFromPrefs and updatePrefs.
        ArrayList alarmChannels = new ArrayList();
        int alarmIndex = 0;
        for (int i = 0; i < launchParameters.getNumberOfChannels(); i++)
        {
            if (!launchParameters.getChannel(i).isAlarmSupported())
                continue;
            OChannel alarmChannel = launchParameters.getAlarmChannel(alarmIndex++);
            if (alarmChannel != null && i < channelCheckBoxes.size() && ((JCheckBox) channelCheckBoxes.get(i)).isSelected())
                alarmChannels.add(alarmChannel);
        }
        if (alarmChannels.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "Select a channel that supports alarms first.", "Alarms",
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        AlarmsDialog alarmsDialog = new AlarmsDialog(milebexFrame, this, true, alarmChannels);
        alarmsDialog.initComponents();
        alarmsDialog.showWindow(true);
    }

 /*
  * Determine if the selected start has enough memory to be logged.
  */
    public void jSpinnerDateStateChanged(ChangeEvent e)             
    {                                               
        // Only clamps the scheduled start to the maximum delay.
        checkMaxDelay();
    }

        
    public void jSpinnerTimeStateChanged(ChangeEvent e)                          
    {                                               
        checkMaxDelay();
    }
    
    public void jButtonHelpActionPerformed(ActionEvent e)
    {
        milebexFrame.showWebHelp(getHelpWebPage());
    }
    
    public void jButtonStatusActionPerformed(ActionEvent e)
    {
        // Opens a status window the first time, brings an active one to the front, and opens a new
        // one after the previous one has stopped.
        if(statusDialog == null)
        	statusDialog = milebexFrame.getLoggerStatus(this, false);
        else if(!statusDialog.stopRequested)
            statusDialog.toFront();
        else	//a previous iteration of status dialog has exited
        	statusDialog = milebexFrame.getLoggerStatus(this, false);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void jrbNormalLoggingActionPerformed(ActionEvent e)
    {
        // Acts only on selection: re-enables the normal controls, then recomputes the interval and
        // duration from the hour, minute and second spinners.
        if(normalLoggingRadio.isSelected())
        {
            enableLoggingModeComponents(true);
            updateIntervals();
            updateDuration();
        }
    }

    public void jrbSubSecondLoggingActionPerformed(ActionEvent e)
    {
        if(subSecondLoggingRadio.isSelected())
        {
            enableLoggingModeComponents(false);
            updateIntervals();
            updateDuration();
        }
    }

    public void jSpinnerSubSecondValueChanged(PropertyChangeEvent e)
    {
        // The spinner value is an interval in seconds despite the local's name; updateHertz
        // converts it to a rate.
        double hz = ((Number)subSecondSpinner.getValue()).doubleValue();
        updateHertz(hz);
        updateIntervals();
        updateDuration();
    }

    public void jcbSubSecondHertzActionPerformed(ActionEvent e)
    {
        // Picking a rate sets the spinner to its interval; for example index 4 is 10 Hz, giving
        // 0.1 s. Custom at index 0 leaves the spinner alone.
        int idx = hertzComboBox.getSelectedIndex();
        if(idx > 0)
        {
            spinnerModel.setValue(new Double(1.0d /(double)hertzDivisors[idx-1]));
        }
    }
    
    //lets other classes in the package run the private helpers
    static void invokeE(LaunchDialog pInstance)
    {
        // Gives classes in the package access to the private start-button check.
        pInstance.updateStartButtonState();
    }
    static void invokeD(LaunchDialog pInstance)
    {
        // Gives classes in the package access to the private saved-time calculation.
        pInstance.updateStartTime();
    }

    /*********************/
    /* SPINNER UTILITIES */
    /*********************/
    
    /**
     * Panel holding the hour, minute and second spinners of an interval.
     */
    public class JSpinnerPanel extends OVerifyEventPanel {
    	
    	/**
    	 * Created by initComponents and null before it; getBadSpinnerValue allows for that.
    	 */
    	public OSpinner jSpinnerHour;
    	public OSpinner jSpinnerMin;
    	public OSpinner jSpinnerSec;
    	
    	/**
         * Constructor.
         */
    	public JSpinnerPanel() {
    		
    		super();	
    	}
    	
    	/** Initializes JLabel and JSpinner UI components. */
        public void initComponents(final int h, final int m, final int s) {
        	
        	// Initialize spinners with values and Model's.
            SpinnerNumberModel shm = null;
            // Hours run from 0 to maxHours; a start value outside that range, such as 20 with
            // maxHours 18, makes the constructor throw, and the model falls back to 0 with no
            // practical upper bound.
            try {
            	shm = new SpinnerNumberModel(h, 0, maxHours, 1);
            } catch (IllegalArgumentException iae) {

                // Use same defaults.
            	onsetSystem.writeLoggingMessage("Hours spinner reverting to defaults.");
                shm = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
                
            }
            jSpinnerHour = new OSpinner(shm);
            SpinnerNumberModel smm = null;
            
            try {
            	smm = new SpinnerNumberModel(m, 0, 59, 1);
            } catch (IllegalArgumentException iae) {

            	onsetSystem.writeLoggingMessage("Minutes spinner reverting to defaults.");
                smm = new SpinnerNumberModel(0, 0, 59, 1);
                
            }
            jSpinnerMin = new OSpinner(smm);
            int i = s;
            // All-zero input becomes one second, since a zero interval is not accepted.
            if ((h <= 0) && (m <= 0) && (s <= 0)) {

                i = 1;
                
            }
            SpinnerNumberModel ssm = null;
            
            try {
            	ssm = new SpinnerNumberModel(i, 0, 59, 1);
            } catch (IllegalArgumentException iae) {

            	onsetSystem.writeLoggingMessage("Seconds spinner reverting to defaults.");
                ssm = new SpinnerNumberModel(1, 0, 59, 1);
                
            }
            jSpinnerSec = new OSpinner(ssm);
            jSpinnerHour.setBackground(null);
            jSpinnerMin.setBackground(null);
            jSpinnerSec.setBackground(null);
            
            jSpinnerHour.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { spinnerVerified(oe); }
            		});
            jSpinnerMin.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { spinnerVerified(oe); }
            		});
            jSpinnerSec.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { spinnerVerified(oe); }
            		});

            // Add labels to designate what each spinner stands for.
            JLabel hLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " ");
            JLabel mLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " ");
            JLabel sLabel = new JLabel(UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC) + " ");
            hLabel.setFont(hLabel.getFont().deriveFont(hLabel.getFont().getSize() - 1f));
            mLabel.setFont(mLabel.getFont().deriveFont(mLabel.getFont().getSize() - 1f));
            sLabel.setFont(sLabel.getFont().deriveFont(sLabel.getFont().getSize() - 1f));
            
            // Panel
            setBackground(null);
            setBorder(null);
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));            
            this.add(jSpinnerHour);
            this.add(hLabel);
            this.add(jSpinnerMin);
            this.add(mLabel);
            this.add(jSpinnerSec);
            this.add(sLabel);
            
            // React to value changes of the spinner text fields.
            JSpinner.DefaultEditor hEditor = ((JSpinner.DefaultEditor)jSpinnerHour.getEditor());
            // Listening on the editor's value property catches typed and arrow changes alike.
            final JFormattedTextField hText = hEditor.getTextField();
            hText.addPropertyChangeListener
            	(new PropertyChangeListener(){
            		public final void propertyChange(PropertyChangeEvent e) {
            			if(e.getPropertyName().equals("value") ){
            				jSpinnerHourValueChanged(e);
            			}
                    }
            	});

            JSpinner.DefaultEditor mEditor = ((JSpinner.DefaultEditor)jSpinnerMin.getEditor());
            final JFormattedTextField mText = mEditor.getTextField();
            mText.addPropertyChangeListener
            	(new PropertyChangeListener(){
	        			public final void propertyChange(PropertyChangeEvent e) {
	        				if(e.getPropertyName().equals("value") ){
	        					jSpinnerMinValueChanged(e);
	        				}
	                }
            	});

            JSpinner.DefaultEditor sEditor = ((JSpinner.DefaultEditor)jSpinnerSec.getEditor());
            final JFormattedTextField sText = sEditor.getTextField();
            sText.addPropertyChangeListener
            	(new PropertyChangeListener(){
            			public final void propertyChange(PropertyChangeEvent e) {
            				if(e.getPropertyName().equals("value") ){
            					jSpinnerSecValueChanged(e);
            				}
                    }
            	});            	
        }
        
        /**
         * Set all three JSpinner values to that specified in the arguments.
         */
        public void setAllValues(int hValue, int mValue, int sValue) {

            jSpinnerHour.setValue(new Integer(hValue));
            jSpinnerMin.setValue(new Integer(mValue));
            jSpinnerSec.setValue(new Integer(sValue));
        }
        
        /**
         * Sets the value of the spinner specified by <code>span</code>
         * (0 hours, 1 minutes, 2 seconds).
         */
        public void setValue(int span, int value) {
        	
            switch (span) {
            
	            // Hours.
	            case 0:
	                
	                jSpinnerHour.setValue(new Integer(value));
	                break;
	                
	            // Mins.
	            case 1:
	                
	                jSpinnerMin.setValue(new Integer(value));
	                break;
	                
	            // Secs.
	            case 2:
	                
	                jSpinnerSec.setValue(new Integer(value));
	                break;
            }
        }
        
        /** Returns value specified by <code>span</code>. */
        public int getValue(int span) {

            switch (span) {

	            // Hours.
	            case 0:
	                
	                return ((Integer)jSpinnerHour.getValue()).intValue();
	                
	            // Mins.
	            case 1:
	                
	                return ((Integer)jSpinnerMin.getValue()).intValue();
	                
	            // Secs.
	            case 2:
	                
	                return ((Integer)jSpinnerSec.getValue()).intValue();
            }

            return 0;
        }
        
        /** Returns SpinnerModel object specified by <code>span</code>. */
        public SpinnerModel getModel(int span) {

            switch (span) {

	            // Hours.
	            case 0:
	                
	                return jSpinnerHour.getModel();
	                
	            // Mins.
	            case 1:
	                
	                return jSpinnerMin.getModel();
	                
	            // Secs.
	            case 2:
	                
	                return jSpinnerSec.getModel();
            }

            return null;
        }
        
        /** 
         * Returns interval value in seconds in the given span.
         * This is needed for calculating durations.
         */
        public int getInterval() {

        	// For example 1 hour, 2 minutes and 5 seconds give 3725 seconds.
        	int hours = getValue(0);
        	int minutes = getValue(1);
        	int seconds = getValue(2);
        	return ((hours * 3600) + (minutes * 60) + seconds);
        }
        
        /** Make sure interval is at least one second. */
        protected void setSafeInterval() {

            // A zero interval is raised to one second.
            if (getInterval() == 0) {
            	
            	setValue(2, 1);
            }
        }
        
        protected void spinnerVerified(OVerifyEvent oe) {
        	
        	fireVerifyEvent(oe);        		
        }
        
        /**
         * jSpinnerHourValueChanged
         * Sets appropriate minute and second range of values for given interval, so
         * as not to exceed max allowable limit.
         */
        public void jSpinnerHourValueChanged(PropertyChangeEvent evt) {
        	
        	setSafeInterval();
            int h = ((Integer)jSpinnerHour.getValue()).intValue();
            int m = ((Integer)jSpinnerMin.getValue()).intValue();
            int s = ((Integer)jSpinnerSec.getValue()).intValue();
            SpinnerNumberModel smm = (SpinnerNumberModel)jSpinnerMin.getModel();
            SpinnerNumberModel ssm = (SpinnerNumberModel)jSpinnerSec.getModel();

            // Cap min and sec if hour is at cap.
            if (h >= maxHours) {
            	
                // At the hour cap the minutes are limited to maxMinutes, and at both caps the
                // seconds to maxSeconds; for example with a cap of 18:12:15, entering 18 h 30 min
                // moves the minutes to 12 and limits the seconds to 15.
                smm.setMaximum(new Integer(maxMinutes));
                
                if (m >= maxMinutes) {

                    jSpinnerMin.setValue(new Integer(maxMinutes));
                    ssm.setMaximum(new Integer(maxSeconds));
                    
                    if (s >= maxSeconds) {       	
                    	
                        jSpinnerSec.setValue(new Integer(maxSeconds));                        
                    }
                }
            }
            else {
            	
                // Below the hour cap, minutes and seconds get their full range up to 59.
                smm.setMaximum(new Integer(59));
                ssm.setMaximum(new Integer(59));
            }

            // Do not allow sec to be zero if hour and min are zero.
            if ((h == 0) && (m == 0)) {

                // With no hours or minutes the seconds minimum becomes 1, and a 0 is raised to 1.
                ssm.setMinimum(new Integer(1));
                
                if (s == 0) {
                    
                    jSpinnerSec.setValue(new Integer(1));
                }
            }
            else {

                ssm.setMinimum(new Integer(0));
            }
            
            // Every spinner change refreshes the dialog's intervals and durations.
            updateIntervals();
            updateDuration();
        }
        
        /**
         * jSpinnerMinValueChanged
         * Sets appropriate second range of values for given interval, so
         * as not to exceed max allowable limit.
         */
        public void jSpinnerMinValueChanged(PropertyChangeEvent evt) {

        	setSafeInterval();
            int h = ((Integer)jSpinnerHour.getValue()).intValue();
            int m = ((Integer)jSpinnerMin.getValue()).intValue();
            int s = ((Integer)jSpinnerSec.getValue()).intValue();
            SpinnerNumberModel ssm = (SpinnerNumberModel)jSpinnerSec.getModel();

            // The seconds are capped only when both hours and minutes are at their caps.
            if ((h >= maxHours) && (m >= maxMinutes)) {

                ssm.setMaximum(new Integer(maxSeconds));
                
                if (s >= maxSeconds) {
                    
                    jSpinnerSec.setValue(new Integer(maxSeconds));
                }
            }
            else {
            	
                ssm.setMaximum(new Integer(59));
            }

            // Do not allow sec to be zero if hour and min are zero.
            if ((h == 0) && (m == 0)) {

                ssm.setMinimum(new Integer(1));
                
                if (s == 0) {
                	
                    jSpinnerSec.setValue(new Integer(1));
                }
            }
            else {
            	
                ssm.setMinimum(new Integer(0));
            }
            
            updateIntervals();
            updateDuration();
        }
        
        /**
         * jSpinnerSecValueChanged
         */
        public void jSpinnerSecValueChanged(PropertyChangeEvent evt) {

        	setSafeInterval();
        	updateIntervals();
            updateDuration();
        }
        
        /** Checks to see if there has been any invalid data written to the spinners. */
        public boolean getBadSpinnerValue() {

            // Check all d/c spinners.
        	if (jSpinnerHour != null) {
        		
        		// Only enabled spinners can block Start.
        		if (jSpinnerHour.isEnabled() && jSpinnerHour.getBadSpinnerValue()) {

        			return true;
        		}
        	}

        	if (jSpinnerMin != null) {
        		
        		if (jSpinnerMin.isEnabled() && jSpinnerMin.getBadSpinnerValue()) {

        			return true;
        		}
        	}

        	if (jSpinnerSec != null) {
        		
        		if (jSpinnerSec.isEnabled() && jSpinnerSec.getBadSpinnerValue()) {

        			return true;
        		}
        	}

            return false;
        }
    }
    
    /**************************/
    /* JIntervalPanel Utility */
    /**************************/
	
	/**
	 * Custom panel for duration panels in frame below.
	 *
	 */
    public class JIntervalPanel extends OVerifyEventPanel {
        
        /** OSpinner JPanel. */
        JSpinnerPanel spinnerPanel = new JSpinnerPanel();
        
        /** Sample count spinner. */
        JSpinner jSpinnerSampleCount;
        /** Remove Interval Button. */
        JButton removeButton = new JButton();
        /** Hours Title. */
        JLabel hLabel = new JLabel();
        /** Time Interval Label. */
        JLabel titleLabel = new JLabel();
        /** Minutes Title. */
        JLabel mLabel = new JLabel();
        /** Index Label. */
        JLabel sLabel = new JLabel();
        /** Hidden Blank Label For Last Interval. */
        JLabel emptyLabel = new JLabel();

        /** Times Panel. */
        JPanel timesPanel = new JPanel();
        /** Start Label. */
        JLabel startLabel = new JLabel();
        /** Stop Label. */
        JLabel stopLabel = new JLabel();
        /** Start Time Label . */
        JLabel startTimeLabel = new JLabel();
        /** Stop Time Label. */
        JLabel stopTimeLabel = new JLabel();
        
        /** Self reference. */
        LaunchDialog ld;
        /** Number of hours. */
        int myHours = 0;
        /** Number of minutes. */
        int myMinutes = 0;
        /** Number of seconds. */
        int mySeconds = 0;
        /** Number of samples. */
        int mySamples = 1;
        /** Index of this panel. */
        int index = 0;
        
        /**
         * Constructor.  Splits the duration into hours, minutes and seconds
         * and keeps the sample count.
         */
        public JIntervalPanel(double durationSeconds, int sampleCount) {

            // For example 5400 s gives 1 hour, 30 minutes and 0 seconds; a duration under one
            // second leaves all parts at 0, which JSpinnerPanel then turns into one second.
            super();

            // Initialize duration specification (convert this to hours, minutes, and seconds).
            if (durationSeconds >= 1) {

	            // Whole hours.
	            myHours = (int)(durationSeconds / 3600);
	            double dr = durationSeconds - (myHours * 3600);
	            
	            // Whole min.
	            myMinutes = (int)(dr / 60);
	            
	            // Rest is secs.
	            mySeconds = (int)dr - (myMinutes * 60);
	            if ((myHours == 0) && (myMinutes == 0) && (mySeconds == 0)) {
	            	
	                mySeconds = 1;
	            }
            }

            mySamples = sampleCount;
            // ld is the enclosing dialog, used to repack it after a removal.
            ld = LaunchDialog.this;
        }

        /** Initializes JPanel components. */
        public void initComponents(int i) {

            spinnerPanel.initComponents(myHours, myMinutes, mySeconds);

            // Text labels.
            hLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.LOGGING_INTVL_HEADER));
            titleLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SAMPLES_HEADER));
            mLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.DURATION_HEADER));
            
            // Set top interval take off hrs, mins, and secs labels.
            if (i == 1) {

                // Column headers show only on the first row, so later rows are shorter by the
                // header height; the scroll-height calculations rely on that.
                hLabel.setVisible(true);
                titleLabel.setVisible(true);
                mLabel.setVisible(true);
                
            } else {

                hLabel.setVisible(false);
                titleLabel.setVisible(false);
                mLabel.setVisible(false);
            }

            // emptyLabel takes the sample spinner's place on the last row and shows the remaining
            // samples.
            emptyLabel.setVisible(false);
            emptyLabel.setText("0000");
            emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            emptyLabel.setEnabled(false);

            // Add times panel.
            startLabel.setVisible(true);
            startLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.START_LABEL) + " ");
            startLabel.setFont(startLabel.getFont().deriveFont(startLabel.getFont().getSize() - 1f));
            startLabel.setForeground(Color.DARK_GRAY);
            stopLabel.setVisible(true);
            stopLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.END_LABEL) + " ");
            stopLabel.setFont(stopLabel.getFont().deriveFont(stopLabel.getFont().getSize() - 1f));
            stopLabel.setForeground(Color.DARK_GRAY);
            startTimeLabel.setVisible(true);
            startTimeLabel.setFont(startTimeLabel.getFont().deriveFont(startTimeLabel.getFont().getSize() - 1f));
            // Both time labels are sized to a 00 H 00 M 00 S sample so the columns stay aligned.
            FontMetrics fontMetrics = startTimeLabel.getFontMetrics(startTimeLabel.getFont());
            Dimension dimension = new Dimension(fontMetrics.stringWidth("00 " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " "
                                        + "00 " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " "
                                        + "00 " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC) + " "),
                                        fontMetrics.getHeight());
            startTimeLabel.setPreferredSize(dimension);
            startTimeLabel.setForeground(Color.DARK_GRAY);
            startTimeLabel.setVerticalAlignment(SwingConstants.BOTTOM);
            stopTimeLabel.setVisible(true);
            stopTimeLabel.setFont(stopTimeLabel.getFont().deriveFont(stopTimeLabel.getFont().getSize() - 1f));
            stopTimeLabel.setPreferredSize(dimension);
            stopTimeLabel.setForeground(Color.DARK_GRAY);
            stopTimeLabel.setVerticalAlignment(SwingConstants.TOP);

            // Panel.
            timesPanel.setBackground(null);
            timesPanel.setLayout(new GridBagLayout());
            timesPanel.add(startLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            timesPanel.add(startTimeLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            timesPanel.add(stopLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            timesPanel.add(stopTimeLabel, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                           GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            
            // Remember index.
            index = i;
            
            // Index label.
            sLabel.setVisible(true);
            sLabel.setFont(sLabel.getFont().deriveFont(sLabel.getFont().getSize() - 1f));
            sLabel.setText(String.valueOf(i) + ".");

            // The spinner maximum is the dialog's sample capacity; when that is unknown (no
            // channel selected) it is one above the requested count. A count above the capacity is
            // cut to the capacity minus one.
            long samplesFromStart = getMaxSamples();
            if (samplesFromStart <= 0) {

                samplesFromStart = mySamples + 1;
            }

            if (mySamples > samplesFromStart) {
            	
                mySamples = (int)samplesFromStart - 1;
            }

            SpinnerNumberModel sm = null;
            
            try {
            	// Out-of-range values fall back to one sample with no practical upper bound.
            	sm = new SpinnerNumberModel(mySamples, 0, (int)samplesFromStart, 1);
            } catch (IllegalArgumentException iae) {

                // Use same defaults.
            	onsetSystem.writeLoggingMessage("Samples spinner reverting to defaults.");
                sm = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);
            }

            jSpinnerSampleCount = new JSpinner(sm);
            jSpinnerSampleCount.setVisible(true);
            // The sample spinner is as wide as an hour spinner plus three digits.
            Dimension spinnerDimension = spinnerPanel.jSpinnerHour.getPreferredSize();
            fontMetrics = jSpinnerSampleCount.getFontMetrics(jSpinnerSampleCount.getFont());
            int spinnerWidth = fontMetrics.stringWidth("000");
            dimension = new Dimension(spinnerDimension.width + spinnerWidth, spinnerDimension.height);
            jSpinnerSampleCount.setPreferredSize(dimension);
            
            removeButton.setVisible(true);
            removeButton.setBackground(null);
            removeButton.setMargin(new Insets(2, 3, 2, 3));
            removeButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.REMOVE_BUTTON));

            removeButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.REMOVE_TOOLTIP));
            
            // Layout panel.
            this.setBackground(null);
            this.setBorder(null);
            this.setLayout(new GridBagLayout());
            this.add(hLabel, ODialog.makeGridBagConstraints(0, 0, 2, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, 0, 0), 0, 0));
            this.add(titleLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, 0, 0, gap), 0, 0));
            this.add(mLabel, ODialog.makeGridBagConstraints(3, 0, 2, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
            this.add(sLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, 0), 0, 0));
            this.add(spinnerPanel, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.add(jSpinnerSampleCount, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, gap), 0, 0));
            // Same grid cell as the sample spinner; setLastIntervalUI and resetIntervalUI switch
            // which of the two is visible.
            this.add(emptyLabel, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, gap), 0, 0));
            this.add(timesPanel, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
            this.add(removeButton, ODialog.makeGridBagConstraints(4, 1, 1, 1, 0, 0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
            emptyLabel.setPreferredSize(jSpinnerSampleCount.getPreferredSize());

            removeButton.addActionListener(new java.awt.event.ActionListener() {
            	
            	public final void actionPerformed(ActionEvent ae) { jButtonRmvActionPerformed(ae); }
            	
            });
            
            spinnerPanel.addVerifyListener(
            		new OVerifyListener() {
            			public final void verified(OVerifyEvent oe) { fireVerifyEvent(oe); }
            		});          
            
            // React to value changes of the sample count text field.
            JSpinner.DefaultEditor tEditor = ((JSpinner.DefaultEditor)jSpinnerSampleCount.getEditor());
            final JFormattedTextField tText = tEditor.getTextField();
            tText.addPropertyChangeListener
            	(new PropertyChangeListener(){
            			public final void propertyChange(PropertyChangeEvent e) {
            				if(e.getPropertyName().equals("value") ){
            					jSpinnerSampleCountValueChanged(e);
            				}
                    }
            	});            	
        }
        
        /** Sets start time of interval. */
        public void setDurationStart(String start) {
            
            startTimeLabel.setText(start);
            startTimeLabel.setToolTipText(start);
            startLabel.setToolTipText(start);
        }

        /** Sets stop time of interval. */
        public void setDurationStop(String stop, boolean lastInterval) {
            
            // The last row's tooltip adds the last-interval note below the end time.
            stopTimeLabel.setText(stop);
            String tipText = stop;
            
            if (lastInterval) {
            	
            	String fmt = "<HTML><P ALIGN=\"CENTER\">";            	
            	stop = UIMessageLibrary.getMessage(UIMessageLibrary.LAST_INTVL_DURATION_TOOLTIP);
            	tipText = fmt + stopTimeLabel.getText() + "<BR>" + stop;
            }
            
            stopTimeLabel.setToolTipText(tipText);
            stopLabel.setToolTipText(tipText);            
        }
        
        /** Get current index. */
        public int getIndex() {

            return index;
        }

        /**
         * Set current index.  Also updates sLabel to reflect change.
         *
         * @param i Index to be set.
         */
        public void setIndex(int i) {

            index = i;
            sLabel.setText(String.valueOf(i) + ".");
        }

        /**
         * Convenience method to get interval in seconds
         * (converting from hours and minutes as necessary).
         *
         * @return Seconds for total interval.
         */
        public int getInterval() {
        	
        	return spinnerPanel.getInterval();
        }
        
        /** Returns sample count. */
        public int getSample() {
        	
        	// Also refreshes mySamples from the spinner.
        	mySamples = ((Integer)jSpinnerSampleCount.getValue()).intValue();
            
            return mySamples;
        }
        
        /** Sets my samples spinner field. */
        public void setSample(int sc) {
        	
        	mySamples = sc;
            jSpinnerSampleCount.setValue(new Integer(sc));
        }
        
        /** Set interval UI for first interval. */
        protected void setFirstIntervalUI() {

            hLabel.setVisible(true);
            titleLabel.setVisible(true);
            mLabel.setVisible(true);
        }
        
        /**
         * Set interval UI for last interval.
         *
         * @param cascadeNotice If true, the remove button is disabled too.
         */
        protected void setLastIntervalUI(boolean cascadeNotice) {

        	// The last row's count is derived, so its spinner is hidden and disabled and the
        	// remainder label shown; cascadeNotice also disables removal.
        	jSpinnerSampleCount.setEnabled(false);
        	jSpinnerSampleCount.setVisible(false);
        	emptyLabel.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.LAST_INTVL_SAMPLES_TOOLTIP));
            emptyLabel.setVisible(true);
            emptyLabel.setEnabled(false);
            stopTimeLabel.setEnabled(false);
            
            if (cascadeNotice) {

                removeButton.setEnabled(false);
            }
        }
        
        /** Reset interval UI as per layout JPanel specifications. */
        protected void resetIntervalUI() {

            // Undoes setLastIntervalUI when a row stops being the last.
            emptyLabel.setVisible(false);
            emptyLabel.setToolTipText(null);
            stopTimeLabel.setEnabled(true);
            jSpinnerSampleCount.setVisible(true);
            jSpinnerSampleCount.setEnabled(true);
            removeButton.setEnabled(true);
        }
        
        /** Make sure sample count is not zero. */
        protected void setSafeSample() {

            // A zero sample count is raised to one.
            if (getSample() == 0) {
            	
            	jSpinnerSampleCount.setValue(new Integer(1));
            }
        }
        
        /** Call-back for removing intervals from list of dur/interval. */
        public void jButtonRmvActionPerformed(ActionEvent ae) {

            // Removes this row by its current position, then recomputes everything and repacks the
            // dialog.
            int intervalIndex = intervalPanels.indexOf(this);
            removeInterval(intervalIndex);
            updateAllIntervalComponents();        
            ld.pack();
        }
        
        /**
         * Sets sample count for given interval.
         *
         * @param evt Property change event.
         */
        public void jSpinnerSampleCountValueChanged(PropertyChangeEvent evt) {

        	// Raises a zero count to one before the samples and durations are recomputed.
        	setSafeSample();
            updateSamples();
            updateDuration();
        }
        
        /** Checks to see if there has been any invalid data written to the spinners. */
        public boolean getBadSpinnerValue() {

            return spinnerPanel.getBadSpinnerValue();
        }
    }        

    // Sampling interval entry: an enabling check box with minutes and seconds spinners
    class JSamplingIntvPanel extends JSpinnerPanel
    {
        /**
         * Check box that enables the minutes and seconds entries; updateStartButtonState checks
         * this panel only while it is ticked.
         */
        JCheckBox enableCheckBox = new JCheckBox();
        JLabel titleLabel = new JLabel();
        JLabel minutesLabel = new JLabel();
        JLabel secondsLabel = new JLabel();

        public void initComponents(int hours, int minutes, int seconds)
        {
            // titleLabel gets the hours text but is not added to the panel; only minutes and
            // seconds are shown, and jSpinnerHour stays null.
            titleLabel = new JLabel(new StringBuffer().append(UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC)).append(" ").toString());
            minutesLabel = new JLabel(new StringBuffer().append(UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC)).append(" ").toString());
            secondsLabel = new JLabel(new StringBuffer().append(UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC)).append(" ").toString());
            SpinnerNumberModel minutesModel;
            try {
                // Minutes run from 0 to 4; an out-of-range start falls back to 0.
                minutesModel = new SpinnerNumberModel(minutes, 0, 4, 1);
            } catch (IllegalArgumentException ex) {
                onsetSystem.writeLoggingMessage("Minutes spinner reverting to defaults.");
                minutesModel = new SpinnerNumberModel(0, 0, 4, 1);
            }
            jSpinnerMin = new OSpinner((SpinnerModel) minutesModel);
            SpinnerNumberModel secondsModel;
            try {
                secondsModel = new SpinnerNumberModel(seconds, 0, 59, 1);
            } catch (IllegalArgumentException ex) {
                onsetSystem.writeLoggingMessage("Seconds spinner reverting to defaults.");
                secondsModel = new SpinnerNumberModel(1, 0, 59, 1);
            }
            jSpinnerSec = new OSpinner((SpinnerModel) secondsModel);
            titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize() - 1.0F));
            minutesLabel.setFont(minutesLabel.getFont().deriveFont(minutesLabel.getFont().getSize() - 1.0F));
            secondsLabel.setFont(secondsLabel.getFont().deriveFont(secondsLabel.getFont().getSize() - 1.0F));
            // Any non-zero value ticks the check box and enables the entries.
            if (minutes != 0 || seconds != 0) {
                enableCheckBox.setSelected(true);
            }
            setAllEnabled(enableCheckBox.isSelected());
            ((JSpinner.DefaultEditor) jSpinnerMin.getEditor()).getTextField().setColumns(2);
            ((JSpinner.DefaultEditor) jSpinnerSec.getEditor()).getTextField().setColumns(2);
            setBackground(null);
            setBorder(null);
            setLayout(new BoxLayout(this, 0));
            add(enableCheckBox);
            add(jSpinnerMin);
            add(minutesLabel);
            add(jSpinnerSec);
            add(secondsLabel);
            ((JSpinner.DefaultEditor) jSpinnerMin.getEditor()).getTextField()
                    .addPropertyChangeListener(new PropertyChangeListener() {
                public final void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("value")) {
                        jSpinnerValueChanged(event);
                    }
                }
            });
            ((JSpinner.DefaultEditor) jSpinnerSec.getEditor()).getTextField()
                    .addPropertyChangeListener(new PropertyChangeListener() {
                public final void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("value")) {
                        jSpinnerValueChanged(event);
                    }
                }
            });
            enableCheckBox.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    setAllEnabled(enableCheckBox.isSelected());
                }
            });
            jSpinnerMin.addVerifyListener(new OVerifyListener() {
                public final void verified(OVerifyEvent event) {
                    spinnerVerified(event);
                }
            });
            jSpinnerSec.addVerifyListener(new OVerifyListener() {
                public final void verified(OVerifyEvent event) {
                    spinnerVerified(event);
                }
            });
        }

        public void setAllEnabled(boolean enabled)
        {
            if (enabled) {
                jSpinnerMin.setEnabled(true);
                jSpinnerSec.setEnabled(true);
                minutesLabel.setEnabled(true);
                secondsLabel.setEnabled(true);
                return;
            }
            jSpinnerMin.setEnabled(false);
            jSpinnerSec.setEnabled(false);
            minutesLabel.setEnabled(false);
            secondsLabel.setEnabled(false);
        }

        // field: 1 = minutes, 2 = seconds; others are ignored
        public void setValue(int field, int value)
        {
            // Field 0 (hours) is ignored, since this panel has no hours spinner.
            switch (field) {
                case 0:
                    return;
                case 1:
                    jSpinnerMin.setValue(new Integer(value));
                    return;
                case 2:
                    jSpinnerSec.setValue(new Integer(value));
                    break;
                default:
                    break;
            }
        }

        public int getValue(int field)
        {
            // Hours read as 0, so the inherited getInterval returns minutes times 60 plus seconds.
            switch (field) {
                case 0:
                    return 0;
                case 1:
                    return (Integer) jSpinnerMin.getValue();
                case 2:
                    return (Integer) jSpinnerSec.getValue();
                default:
                    return 0;
            }
        }

        // At 4 minutes no further seconds are allowed; at 0 minutes at least one second is required
        public void jSpinnerValueChanged(PropertyChangeEvent event)
        {
            int minutes = (Integer) jSpinnerMin.getValue();
            int seconds = (Integer) jSpinnerSec.getValue();
            SpinnerNumberModel secondsModel = (SpinnerNumberModel) jSpinnerSec.getModel();
            // Caps the total at 4 minutes: at 4 minutes the seconds are set to 0 and cannot rise,
            // and at 0 minutes they must be at least 1, so 0 min 0 s becomes 0 min 1 s.
            if (minutes == 4) {
                jSpinnerSec.setValue(new Integer(0));
                secondsModel.setMaximum(new Integer(0));
            } else {
                secondsModel.setMaximum(new Integer(59));
            }
            if (minutes == 0) {
                secondsModel.setMaximum(new Integer(59));
                secondsModel.setMinimum(new Integer(1));
                if (seconds == 0) {
                    jSpinnerSec.setValue(new Integer(1));
                    return;
                }
            } else {
                secondsModel.setMinimum(new Integer(0));
            }
        }

        public void setAllValues(int hours, int minutes, int seconds)
        {
            // Ticks the box for any non-zero value; an all-zero input shows one second but leaves
            // the entries disabled.
            jSpinnerMin.setValue(new Integer(minutes));
            jSpinnerSec.setValue(new Integer(seconds));
            enableCheckBox.setSelected(minutes != 0 || seconds != 0);
            if (minutes == 0 && seconds == 0) {
                jSpinnerSec.setValue(new Integer(1));
            }
            setAllEnabled(minutes != 0 || seconds != 0);
        }
    }

	public class OKeepAlive extends Thread {

		/**
		 * Shadows the dialog's logger field with the logger passed in.
		 */
		private OLogger logger = null;
		private OMessenger messenger = null;
		private final LaunchDialog launchDialog;


		/**
		 * Only the enclosing dialog creates it, passing the messenger it later signals.
		 */
		protected OKeepAlive(OMessenger messenger, OLogger logger) {
			super();
			this.launchDialog = LaunchDialog.this;
			this.messenger = messenger;
			this.logger = logger;
		}


		@Override
		public void run() {

			// Counts down seconds; every 30 ticks the logger receives a get-system-time command.
			// The quit flag is checked after each one-second sleep, so setWorkerQuit stops the
			// thread within about a second.
			int counter = 30;

			launchDialog.onsetSystem.writeLoggingMessage("At the start of the keep-alive thread for the U30 session");


			// Write a GET_SYSTEM_TIME command once every 30 seconds
			while (true) {

				try {
					Thread.sleep(1000);		// Wait for 1 s.

					counter--;

					if (messenger.getWorkerQuit()) {
						launchDialog.onsetSystem.writeLoggingMessage("U30 session keep-alive thread told to quit, exiting");
						break;
					}

					if (counter == 0) {
						launchDialog.onsetSystem.writeLoggingMessage("Sending a command to the U30 to keep the session alive");
						((OLoggerUF769)logger).writeGetSystemTimeCommand();
						counter = 30;
					}
				}

				catch (Exception e) {

					launchDialog.onsetSystem.writeLoggingMessage("Exception caught in OKeepAlive, " + e.getMessage());

					// Only an OException with status 2014 ends the thread; other errors keep it running
					if (e instanceof OException) {
						// That status also records its code in the messenger and marks the task
						// complete and quitting before the loop exits.
						if (((OException)e).getStatus() == 2014) {
							launchDialog.onsetSystem.writeLoggingMessage("Exception caught in OKeepAlive sufficient to kill off the thread - exiting");
							messenger.setErrorCode(2014);
							messenger.setWorkerQuit();
							messenger.setTaskComplete();
							break;
						}
					}

				}

			}

			launchDialog.onsetSystem.writeLoggingMessage("At the end of the keep-alive thread for the U30");
		}


	}
}
