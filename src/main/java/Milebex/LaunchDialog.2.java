package Milebex;
import RalreVan.ODevice;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

/**
 * Dialog that gathers launch settings for a logger: channels, sensors, sampling interval and
 * delayed start, plus key names for storing the last launch's state.
 */
public class LaunchDialog extends ODialog
{
    ODevice device;
    OLogger logger;
    MilebexFrame milebexFrame;
    OnsetSystem onsetSystem;

    // variables declared in design pane:
    JPanel headerPanel;
    JLabel channelLabel;
    JLabel timeLabel = new JLabel();
    JLabel scaleNoteLabel;
    JLabel batteryStateTitleLabel;
    JLabel samplingLabel = new JLabel();
    JScrollPane channelScrollPane;
    JPanel channelPanel;
    JPanel buttonPanel2;
    JPanel buttonPanel3;
    JButton okButton;
    JButton cancelButton;
    JSamplingIntvPanel samplingIntervalPanel = new JSamplingIntvPanel();
    JLabel intervalLabel2;
    OSpinner timeSpinner;
    ODatePicker datePicker;

    // variables added by programmer:
    OLaunchParameters launchParameters;
    ArrayList channelCheckBoxes;
    ArrayList channelPanels;
    ButtonGroup loggingModeGroup;
    ButtonGroup buttonGroup;

    // Sensor related objects
    ArrayList sensorComboBoxes;
    int[] channelWidthUnits;
    int[] externalSensorIndexes;
    boolean[] linearScaledFlags;

    // delay panel objects
    JPanel delayDatePanel;
    JLabel firstCustomLabel;

    Calendar calendar;
    long delayBaseMillis;
    SpinnerDateModel delayTimeModel;
    SpinnerDateModel delayDateModel;
    SimpleDateFormat dateFormat;
    Timer clockTimer;
    String[] intervalNames;
    int[] hertzDivisors;

    boolean fastLoggingSupported, batteryLogged;
    int[] possibleIntervalDivisors;
    public static final int UPPER_CUSTOM = 0;
    public static final int LOWER_CUSTOM = 1;

    public static final Color ENABLED_TEXT = java.awt.Color.black;
    public static final Color DISABLED_TEXT = java.awt.Color.lightGray;
    static int maxVisibleIntervals = 3;
    static double intervalListWidthRatio = .5;
    static double intervalListHeightRatio = .05;
    static int indentLeft = 14, indentRight = 14;
    static int indentTop = 14, indentBottom = 14;
    static int gap = 3;
    static int cellWidthFactor = 10;
    static int cellHeight = 10;
    static double maxHeightRatio = .15;

    boolean singleIntervalMode;
    double[] intervals;
    long[] intervalSamples;
    long totalSamples;
    int intervalCount, maxIntervalCount;
    int maxHours, maxMinutes, maxSeconds;
    int maxDelay;
    StatusDialog statusDialog;

    // Save the last launch dialog state
    protected boolean m_bContentsFromLastLaunch;
    protected Preferences m_LastLaunchNode;

    // Attribute (key) names:
    public final static String LAUNCH_LOGGER_PID = "launch_logger_pid";
    // Events:
    public final static String LAUNCH_EVENT_NAME = "launch_event_name";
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

    // Sampling interval entry: an enabling check box with minutes and seconds spinners
    class JSamplingIntvPanel extends JSpinnerPanel
    {
        JCheckBox enableCheckBox = new JCheckBox();
        JLabel titleLabel = new JLabel();
        JLabel minutesLabel = new JLabel();
        JLabel secondsLabel = new JLabel();

        public void initComponents(int hours, int minutes, int seconds)
        {
            // These labels replace the ones created by the field initializers. The smaller font
            // below and the layout apply to these new instances. The trailing space separates each
            // label from the next component.
            titleLabel = new JLabel(new StringBuffer().append(UIMessageLibrary.getMessage(845)).append(" ").toString());
            minutesLabel = new JLabel(new StringBuffer().append(UIMessageLibrary.getMessage(847)).append(" ").toString());
            secondsLabel = new JLabel(new StringBuffer().append(UIMessageLibrary.getMessage(849)).append(" ").toString());
            SpinnerNumberModel minutesModel;
            try {
                // SpinnerNumberModel throws IllegalArgumentException for a value outside 0 to 4.
                // An out-of-range minutes argument therefore falls back to 0 instead of failing
                // the dialog.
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
                // The fallback is 1 rather than 0, so two fallbacks together can never produce a 0
                // minute 0 second interval.
                secondsModel = new SpinnerNumberModel(1, 0, 59, 1);
            }
            jSpinnerSec = new OSpinner((SpinnerModel) secondsModel);
            // deriveFont(float) takes a point size, so each label ends up one point smaller than
            // its current font, for example 12 to 11.
            titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize() - 1.0F));
            minutesLabel.setFont(minutesLabel.getFont().deriveFont(minutesLabel.getFont().getSize() - 1.0F));
            secondsLabel.setFont(secondsLabel.getFont().deriveFont(secondsLabel.getFont().getSize() - 1.0F));
            // Selection is only ever set here, never cleared. A 0:00 interval leaves the box in
            // its initial state.
            if (minutes != 0 || seconds != 0) {
                enableCheckBox.setSelected(true);
            }
            // This must run after both spinners are assigned above and after the box state is
            // settled, because it enables or disables exactly those spinners to match.
            setAllEnabled(enableCheckBox.isSelected());
            ((JSpinner.DefaultEditor) jSpinnerMin.getEditor()).getTextField().setColumns(2);
            ((JSpinner.DefaultEditor) jSpinnerSec.getEditor()).getTextField().setColumns(2);
            setBackground(null);
            setBorder(null);
            // Axis 0 is BoxLayout.X_AXIS, so components sit left to right in add order: check box,
            // minutes spinner and label, then seconds spinner and label.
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
            // Only the spinners and their unit labels change. The check box itself stays enabled
            // so the interval can be turned back on.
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

        /**
         * Field 1 reads minutes and 2 reads seconds. Field 0 and any other field read as 0.
         */
        public int getValue(int field)
        {
            switch (field) {
                case 0:
                    return 0;
                case 1:
                    // These casts hold because the models were built from int values and this
                    // class only ever sets Integer values.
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
            // 4:00 is the ceiling. Seconds are reset to 0 before the maximum is lowered to 0,
            // because setMaximum alone would leave a larger current value in place.
            if (minutes == 4) {
                jSpinnerSec.setValue(new Integer(0));
                secondsModel.setMaximum(new Integer(0));
            } else {
                secondsModel.setMaximum(new Integer(59));
            }
            // 0:01 is the floor. With zero minutes the seconds minimum becomes 1, and a current
            // value of 0 is bumped to 1. For example, lowering 1:00 to 0:00 yields 0:01.
            if (minutes == 0) {
                secondsModel.setMaximum(new Integer(59));
                secondsModel.setMinimum(new Integer(1));
                if (seconds == 0) {
                    // Setting a value here updates the text field again and can re-enter this
                    // method. The second pass finds the values already within bounds and changes
                    // nothing further.
                    jSpinnerSec.setValue(new Integer(1));
                    return;
                }
            } else {
                secondsModel.setMinimum(new Integer(0));
            }
        }

        public void setAllValues(int hours, int minutes, int seconds)
        {
            jSpinnerMin.setValue(new Integer(minutes));
            jSpinnerSec.setValue(new Integer(seconds));
            // Selection follows the arguments, not the adjusted seconds below. A 0:00 request
            // therefore leaves the box cleared and the spinners disabled.
            enableCheckBox.setSelected(minutes != 0 || seconds != 0);
            if (minutes == 0 && seconds == 0) {
                // Seconds are raised to 1 so that selecting the box later starts from 0:01 rather
                // than 0:00, which the change handler would reject anyway when minutes are 0.
                jSpinnerSec.setValue(new Integer(1));
            }
            setAllEnabled(minutes != 0 || seconds != 0);
        }
    }
}
