package Milebex;

import Graphing.ULGHelp;
import Graphing.ULGMarker;
import RalreVan.ODevice;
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

/**
 * This dialog shows a logger's identity, its battery state, the channels, the logging interval or
 * intervals, and the start options, before a launch.
 */
public class LaunchDialog extends ODialog {
    JButton startButton = new JButton();
    JCheckBox checkBox = new JCheckBox();
    JButton cancelButton2 = new JButton();
    JButton helpButton = new JButton();
    JButton resetButton = new JButton();
    JLabel headerLabel = new JLabel();
    JLabel deviceTitleLabel = new JLabel();
    JLabel deviceDescriptionLabel = new JLabel();
    JLabel serialNumberTitleLabel = new JLabel();
    JLabel serialNumberLabel = new JLabel();
    JLabel deploymentCountTitleLabel = new JLabel();
    JLabel deploymentCountLabel = new JLabel();
    JLabel batteryStateTitleLabel = new JLabel();
    JPanel batteryLedPanel = new JPanel();
    JLabel[] batteryLedLabels = new JLabel[4];
    JLabel launchDescriptionTitleLabel = new JLabel();
    JTextField descriptionField = new JTextField();
    JLabel delayTitleLabel = new JLabel();
    JLabel intervalSummaryLabel = new JLabel();
    JLabel subSecondTitleLabel = new JLabel();
    JLabel intervalDurationLabel = new JLabel();
    JLabel durationLabel = new JLabel();
    JLabel durationValueLabel = new JLabel();
    JPanel intervalPanel = new JPanel();
    JPanel intervalContainer = new JPanel();
    ArrayList intervalPanels = new ArrayList<>();
    JScrollPane intervalScrollPane = new JScrollPane(intervalContainer);
    JButton addIntervalButton = new JButton();
    JLabel durationLabel2 = new JLabel();
    JRadioButton normalLoggingRadio = new JRadioButton();
    JLabel subSecondLoggingLabel = new JLabel();
    JRadioButton subSecondLoggingRadio = new JRadioButton();
    OSpinner subSecondSpinner = new OSpinner();
    SpinnerNumberModel spinnerModel = new SpinnerNumberModel();
    JComboBox hertzComboBox = new JComboBox<>();
    JLabel modeLabel = new JLabel();
    JLabel intervalTitleLabel = new JLabel();
    JLabel startNowTitleLabel = new JLabel();
    JLabel delayLabel = new JLabel();
    JLabel dateLabel = new JLabel();
    JLabel intervalLabel = new JLabel();
    JLabel startTriggerNoteLabel = new JLabel();
    JRadioButton startNowRadio = new JRadioButton();
    JRadioButton savedTimeButton = new JRadioButton();
    JRadioButton scheduledButton = new JRadioButton();
    JRadioButton delayedButton = new JRadioButton();
    JRadioButton continuousButton = new JRadioButton();
    JPanel buttonPanel = new JPanel();
    JLabel samplingLabel = new JLabel();
    JPanel delayDatePanel;
    JLabel firstCustomLabel;
    JPanel headerPanel;
    JLabel scaleNoteLabel;
    JPanel buttonPanel2;
    JButton okButton;
    JButton cancelButton;
    JLabel intervalLabel2;
    JPanel channelPanel;
    JScrollPane channelScrollPane;
    JPanel buttonPanel3;
    JLabel channelLabel;
    ODatePicker datePicker;
    OSpinner timeSpinner;
    JLabel timeLabel;
    MilebexFrame milebexFrame;
    OLogger logger;
    ODevice device;
    OnsetSystem onsetSystem;
    OLaunchParameters launchParameters;
    ButtonGroup buttonGroup;
    long delayBaseMillis;
    SpinnerDateModel delayTimeModel;
    SpinnerDateModel delayDateModel;
    SimpleDateFormat dateFormat;
    Timer clockTimer;
    String[] intervalNames;
    ButtonGroup loggingModeGroup;
    boolean fastLoggingSupported;
    boolean batteryLogged;
    int[] possibleIntervalDivisors;
    boolean singleIntervalMode;
    double[] intervals;
    long[] intervalSamples;
    long totalSamples;
    int intervalCount;		    // Presently displayed interval count.
    int maxIntervalCount;	    // Possible interval count for the logger.
    int maxHours;
    int maxMinutes;
    int maxSeconds;
    int maxDelay;
    static int maxVisibleIntervals = 3;
    static double intervalListWidthRatio = 0.5;
    static double intervalListHeightRatio = 0.05;
    static int indentLeft = 14;
    static int indentRight = 14;
    static int indentTop = 14;
    static int indentBottom = 14;
    static int gap = 3;
    protected boolean m_bContentsFromLastLaunch;
    protected OKeepAlive myKeepAliveObject;
    protected OMessenger myOM;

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
        onsetSystem.writeLoggingMessage("Updating LaunchParameters from Prefs, if necessary");
        // The preferences are merged into launchParameters before anything else reads from it, so
        // every value shown below already includes them.
        getLPValuesFromPrefs(launchParameters);

        maxIntervalCount = logger.getMaxIntervals();
        // With more than one possible interval, the dialog builds the multi-interval list. With
        // one or fewer, it uses the single-interval spinner layout and fixes intervalCount at 1.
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
        this.startButton.setText(UIMessageLibrary.getMessage(110));
        String str = UIMessageLibrary.getMessage(111);
        this.startButton.setToolTipText(str);

        this.checkBox.setText("Skip launch window next time");

        cancelButton2.setVisible(true);
        cancelButton2.setText(UIMessageLibrary.getMessage(827));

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
            helpButton.setText(UIMessageLibrary.getMessage(828));
        }
        helpButton.setToolTipText(UIMessageLibrary.getMessage(829));
        helpButton.setVisible(true);

        resetButton.setText(UIMessageLibrary.getMessage(830));
        resetButton.setToolTipText(UIMessageLibrary.getMessage(831));
        resetButton.setVisible(true);

        headerLabel.setVisible(true);
        headerLabel.setFont(headerLabel.getFont().deriveFont(headerLabel.getFont().getSize()-1f));

        String s = UIMessageLibrary.getMessage(104);
        this.headerLabel.setText(s);
        if (m_bContentsFromLastLaunch)
            headerLabel.setVisible(true);
        else
            headerLabel.setVisible(false);

        deviceTitleLabel.setVisible(true);
        deviceTitleLabel.setText(UIMessageLibrary.getMessage(832));
        deviceDescriptionLabel.setVisible(true);
        deviceDescriptionLabel.setText("HOBO U12 Description");   // This needs to be done after getting the logger.

        serialNumberTitleLabel.setVisible(true);
        serialNumberTitleLabel.setText(UIMessageLibrary.getMessage(833));

        deploymentCountTitleLabel.setVisible(true);
        deploymentCountTitleLabel.setText(UIMessageLibrary.getMessage(834));

        serialNumberLabel.setVisible(true);
        serialNumberLabel.setText("928763");  // This needs to be done after getting the logger.

        deploymentCountLabel.setVisible(true);
        deploymentCountLabel.setText("4");  // This needs to be done after getting the logger.

        launchDescriptionTitleLabel.setVisible(true);
        launchDescriptionTitleLabel.setText(UIMessageLibrary.getMessage(835));
        descriptionField.setVisible(true);
        this.descriptionField.setColumns(40);
        AbstractDocument abstractDoc = (AbstractDocument)this.descriptionField.getDocument();
        // Every change to the document goes through this filter, including the setText that fills
        // the field further down.
        abstractDoc.setDocumentFilter(new DocumentSizeFilter(40));

        // The scaling button and its titled panel are shown only when the logger has external
        // channels. Without them, the whole panel is hidden.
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
        this.okButton.setText(UIMessageLibrary.getMessage(112));
        this.okButton.setIcon(ScaleRawDialog.scaleIcon);
        this.cancelButton.setText(UIMessageLibrary.getMessage(113));
        this.cancelButton.setVisible(false);
        this.buttonPanel2.setLayout(new GridBagLayout());
        TitledBorder buttonPanel2_border = OSwingUtilities.createTitledBorder(
                UIMessageLibrary.getMessage(114),
                Color.LIGHT_GRAY, buttonPanel2.getFont().getSize());
        this.buttonPanel2.setBorder(buttonPanel2_border);
        this.buttonPanel2.add(this.okButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));

        delayTitleLabel.setVisible(true);
        delayTitleLabel.setText(UIMessageLibrary.getMessage(836));

        intervalSummaryLabel.setVisible(true);
        intervalSummaryLabel.setFont(intervalSummaryLabel.getFont().deriveFont(intervalSummaryLabel.getFont().getSize()-1f));

        subSecondTitleLabel.setVisible(true);
        subSecondTitleLabel.setText(UIMessageLibrary.getMessage(115));

        intervalDurationLabel.setVisible(true);
        intervalDurationLabel.setFont(intervalDurationLabel.getFont().deriveFont(intervalDurationLabel.getFont().getSize()-1f));
        s = UIMessageLibrary.getMessage(116);
        intervalDurationLabel.setText(s);

        durationLabel.setVisible(true);
        durationLabel.setText("");
        durationValueLabel.setVisible(true);
        durationValueLabel.setFont(durationValueLabel.getFont().deriveFont(durationValueLabel.getFont().getSize()-1f));
        s = UIMessageLibrary.getMessage(117);
        durationValueLabel.setText(s);

        samplingLabel.setText(UIMessageLibrary.getMessage(837));
        samplingLabel.setVisible(false);

        // The interval time panel is initialised to zero and hidden. It is placed in the interval
        // panel only when fast logging is not supported.
        intervalTimePanel.initComponents(0, 0, 0);
        intervalTimePanel.setVisible(false);
        intervalPanel.setVisible(true);
        intervalPanel.setBackground(null);
        intervalPanel.setLayout(new GridBagLayout());

        normalLoggingRadio.setVisible(false);
        durationLabel2.setVisible(false);
        durationLabel2.setText(UIMessageLibrary.getMessage(163));
        subSecondLoggingRadio.setVisible(false);
        subSecondLoggingLabel.setVisible(false);
        subSecondLoggingLabel.setText(UIMessageLibrary.getMessage(164));
        // The group makes normal and sub-second logging mutually exclusive.
        loggingModeGroup.add(normalLoggingRadio);
        loggingModeGroup.add(subSecondLoggingRadio);
        hertzComboBox.setVisible(false);
        hertzComboBox.setBackground(null);
        modeLabel.setFont(modeLabel.getFont().deriveFont(modeLabel.getFont().getSize()-1f));
        this.modeLabel.setText(UIMessageLibrary.getMessage(849));
        modeLabel.setVisible(false);

        this.addIntervalButton.setVisible(true);
        this.addIntervalButton.setText(UIMessageLibrary.getMessage(118));

        intervalContainer.setVisible(true);
        intervalContainer.setLayout(new GridBagLayout());
        intervalContainer.setBackground(Color.white);
        intervalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        intervalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        intervalScrollPane.setVisible(true);
        intervalScrollPane.setAutoscrolls(true);
        intervalScrollPane.setBackground(Color.white);
        // The interval list is capped at half the screen width and 5% of the screen height. A
        // 1920x1080 screen gives a cap of 960x54.
        Dimension pane = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension maxDimension = new Dimension((int)(pane.width * intervalListWidthRatio),
                (int)(pane.height * intervalListHeightRatio));
        intervalScrollPane.setMaximumSize(maxDimension);
        intervalContainer.setMaximumSize(maxDimension);

        intervalTitleLabel.setVisible(true);
        intervalTitleLabel.setText(UIMessageLibrary.getMessage(119));
        startNowTitleLabel.setVisible(true);
        startNowTitleLabel.setText(UIMessageLibrary.getMessage(105));
        delayLabel.setVisible(true);
        delayLabel.setText(UIMessageLibrary.getMessage(106));
        dateLabel.setVisible(true);
        dateLabel.setText(UIMessageLibrary.getMessage(107));
        intervalLabel.setVisible(true);
        intervalLabel.setText(UIMessageLibrary.getMessage(108));
        startTriggerNoteLabel.setText(UIMessageLibrary.getMessage(120));
        intervalLabel2.setVisible(true);
        intervalLabel2.setText(UIMessageLibrary.getMessage(121));

        this.batteryStateTitleLabel.setVisible(true);
        if(logger.hasStateBattery())
            this.batteryStateTitleLabel.setText(UIMessageLibrary.getMessage(838));
        else
            this.batteryStateTitleLabel.setText(UIMessageLibrary.getMessage(839));
        StatusDialog.createLEDGauge(batteryLedLabels, batteryLedPanel, 0, logger.hasStateBattery());

        channelLabel.setVisible(true);
        channelLabel.setText("");
        channelLabel.setFont(channelLabel.getFont().deriveFont(channelLabel.getFont().getSize()-1f));

        startNowRadio.setVisible(true);
        Calendar cal = Calendar.getInstance();
        Date d = cal.getTime();
        String timeZoneID = ULGHelp.getCustomTimeZoneID(cal);
        // The start-now and saved-time buttons both start out showing the current local time with
        // its zone ID. The clock timer below updates only the start-now text.
        s = dateFormat.format(d) + timeZoneID;
        startNowRadio.setText(s);
        startNowRadio.setBackground(null);

        savedTimeButton.setVisible(true);
        savedTimeButton.setText(s);
        savedTimeButton.setBackground(null);

        scheduledButton.setVisible(true);
        scheduledButton.setBackground(null);

        delayedButton.setVisible(true);
        // Without triggered-start support, the option stays visible but disabled. Its text names a
        // coupler or a button, depending on what the logger has.
        if (!logger.supportsTriggeredStart())
        {
            delayedButton.setEnabled(false);
            delayedButton.setText(UIMessageLibrary.getMessage(122));
        }
        else if (logger.hasCoupler())
            delayedButton.setText(UIMessageLibrary.getMessage(123));
        else if (logger.hasButton())
            delayedButton.setText(UIMessageLibrary.getMessage(124));
        delayedButton.setBackground(null);

        continuousButton.setVisible(false);
        continuousButton.setText(UIMessageLibrary.getMessage(125));
        continuousButton.setBackground(null);

        startTriggerNoteLabel.setVisible(false);

        buttonPanel.setVisible(true);
        this.buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.setBackground(Color.white);
        // The start-option panel borrows the text field's border so that both have the same frame.
        buttonPanel.setBorder(this.descriptionField.getBorder());

        channelPanel.setLayout(new GridBagLayout());
        channelPanel.setBackground(Color.white);
        buttonPanel3.setVisible(true);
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

        // This splits the logger's maximum interval in seconds into hours, minutes and seconds.
        // For 5000 s: 1 h, leaving 1400; 23 min, leaving 20; 20 s.
        int logIntervalSecs = logger.getMaxInterval();
        maxHours = (int)(logIntervalSecs / 3600.0);
        logIntervalSecs -= (maxHours * 3600);
        maxMinutes = (int)(logIntervalSecs / 60.0);
        logIntervalSecs -= (maxMinutes * 60);
        // After the two subtractions the remainder is already below 60, so this modulo leaves it
        // unchanged.
        maxSeconds = logIntervalSecs % 60;
        intervalSummaryLabel.setText(UIMessageLibrary.getMessage(126) + "<BR>" + maxHours + " " +
                UIMessageLibrary.getMessage(845) + " " + maxMinutes + " " +
                UIMessageLibrary.getMessage(847) + " " + maxSeconds + " " +
                UIMessageLibrary.getMessage(849));

        SimpleDateFormat df = milebexFrame.getDateFormat(100);
        SimpleDateFormat tf = milebexFrame.getDateFormat(103);
        Date currentTime = new Date();
        Date delayTime = new Date();
        long delayEnds;

        Calendar launchTime = logger.getLastLaunchTime();
        // delayEnds is an absolute time in epoch milliseconds: the last launch time plus the delay
        // in seconds scaled to milliseconds.
        delayEnds = launchTime.getTimeInMillis() + logger.getDelay() * 1000; // logger.getDelay returns seconds
        System.out.println("Delay time: " + df.format(new Date(delayEnds)) + " " + tf.format(new Date(delayEnds)));

        // A delay still running on the logger keeps its own end time. Otherwise the next full hour
        // is proposed, as the comment on the else branch explains.
        if ((logger.isOnDelay()) && (delayEnds > currentTime.getTime()))
        {
            // do nothing. use delay start time
        }
        else                         // No delay active.  Use the next full hour, or the one after it
        {                            // if less than a minute remains until then.
            int MILLIS_IN_HOUR = 60 * 60 * 1000;
            int MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;
            int MILLIS_IN_MINUTE = 60 * 1000;
            // Milliseconds left until the next full hour, measured on epoch milliseconds. Exactly
            // on the hour this gives a whole hour, never zero. At 10:59:30 it gives 30000 ms,
            // which is under a minute, so an extra hour is added below and the start becomes
            // 12:00:00. At 10:15:00 it gives 2700000 ms and the start becomes 11:00:00.
            int amount = (int) (MILLIS_IN_HOUR - (currentTime.getTime() % MILLIS_IN_DAY) % MILLIS_IN_HOUR);
            delayEnds = currentTime.getTime() + amount;
            if (amount < MILLIS_IN_MINUTE) delayEnds += MILLIS_IN_HOUR;
        }

        // When batteryLogged is set, delayBaseMillis replaces the computed start time entirely,
        // and delayEnds is not used for the date or time shown.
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

        delayTimeModel = new SpinnerDateModel();
        delayDateModel = new SpinnerDateModel();
        timeSpinner = new OSpinner( delayDateModel );
        FontMetrics fm = timeSpinner.getFontMetrics(timeSpinner.getFont());
        // The sample text is the widest expected time with AM/PM plus slack. The spinner's
        // preferred, maximum and minimum widths are all derived from it, so the time does not get
        // clipped.
        String strTimeForWidth = "00:00:00 AM000";
        int width = fm.stringWidth(strTimeForWidth);
        Dimension dim = timeSpinner.getPreferredSize();
        timeSpinner.setPreferredSize(new Dimension(width, dim.height));
        timeSpinner.setMaximumSize(new Dimension(width + 1, dim.height));
        timeSpinner.setMinimumSize(new Dimension(width - 2, dim.height));
        timeSpinner.setBackground(null);
        String timePattern = tf.toLocalizedPattern();
        // Time-zone letters are removed from the spinner pattern because the zone is shown
        // separately in timeLabel, next to the spinner.
        timePattern = ULGMarker.removeTimeZoneChars(timePattern);
        JSpinner.DateEditor tDE  = new JSpinner.DateEditor(timeSpinner);
        tDE.getFormat().applyLocalizedPattern(timePattern);
        timeSpinner.setEditor(tDE);
        timeSpinner.addVerifier();

        datePicker = new ODatePicker(true);
        DefaultDateSelectionModel dateModel = new DefaultDateSelectionModel();
        dateModel.setSelectionMode(com.quasavik.component.date.DateSelectionModel.SelectionMode.SINGLE);
        Date now = new Date(System.currentTimeMillis());
        java.util.Date[] dates = { delayTime };
        dateModel.setSelectedDates(dates);
        // The selectable date range runs from now to now plus the logger's maximum delay. Days
        // outside that range cannot be picked, and an empty selection is refused below.
        dateModel.setMinimumAllowed(now);
        maxDelay = logger.getMaxDelay();
        dateModel.setMaximumAllowed(new Date());
        // maxDelay is multiplied by 1000L so the product is computed as a long. A delay of 3888000
        // s is 3888000000 ms, which is more than an int can hold.
        Date maxDate = new Date(currentTime.getTime() + (maxDelay * 1000L));
        onsetSystem.writeLoggingMessage("Max Delay: " + maxDelay + " seconds");
        onsetSystem.writeLoggingMessage("Max Delay Date: " + df.format(maxDate));
        dateModel.setMaximumAllowed(maxDate);
        dateModel.setEmptySelectionAllowed(false);
        datePicker.setDateSelectionModel(dateModel);
        // The time spinner is given the date picker's height so the two line up in the flow panel.
        timeSpinner.setPreferredSize(new Dimension(timeSpinner.getPreferredSize().width,
                datePicker.getPreferredSize().height));

        delayTimeModel.setCalendarField(Calendar.MONTH);
        // This is the same model that was passed to timeSpinner's constructor. Setting the
        // calendar field to HOUR makes the spinner arrows step by hours.
        delayDateModel = (SpinnerDateModel)this.timeSpinner.getModel();
        delayDateModel.setValue(delayTime);
        delayDateModel.setCalendarField(Calendar.HOUR);
        if (batteryLogged == true)
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(delayBaseMillis);
            onsetSystem.writeLoggingMessage("New delay date generated");
            datePicker.setSelectedDate(c.getTime());    // date is displayed in this UI control
        }

        JLabel programLabel = new JLabel(UIMessageLibrary.getMessage(840) + "  ");
        timeLabel = new JLabel(UIMessageLibrary.getMessage(841) + "  ");
        timeLabel.setText(ULGHelp.getCustomTimeZoneID(Calendar.getInstance()));

        JPanel delayPanel = new JPanel();
        delayPanel.setBackground(null);
        delayPanel.setBorder(null);
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 2, 2);
        delayPanel.setLayout(fl);

        delayPanel.add(datePicker);
        delayPanel.add(timeSpinner);
        delayPanel.add(timeLabel);

        buttonPanel.add(startNowTitleLabel,     makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(startNowRadio,          makeGridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(delayLabel,             makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(savedTimeButton,        makeGridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(dateLabel,              makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
        buttonPanel.add(scheduledButton,        makeGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, 0, gap), 0, 0));
        Dimension prefDim = scheduledButton.getPreferredSize();
        // delayPanel shares row 3, column 1 with scheduledButton. Its left inset equals the radio
        // button's width plus gap, so it is drawn just to the right of the radio. A width of 0 is
        // GridBagConstraints.REMAINDER, so it fills the rest of the row.
        buttonPanel.add(delayPanel,             makeGridBagConstraints(1, 3, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(gap, prefDim.width + gap, 0, gap), 0, 0));
        buttonPanel.add(channelLabel,           makeGridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(intervalLabel,          makeGridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(delayedButton,          makeGridBagConstraints(1, 5, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(startTriggerNoteLabel,  makeGridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel.add(continuousButton,       makeGridBagConstraints(1, 6, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));

        // j is the running content-pane row. Each ++j starts a new row, so inserting a component
        // means inserting a matching ++j. A gridwidth of 0 is GridBagConstraints.REMAINDER.
        int j=0;
        getContentPane().add(deviceTitleLabel,                      makeGridBagConstraints(0, j, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(indentTop, indentLeft, gap, gap), 0, 0));
        getContentPane().add(deviceDescriptionLabel,                makeGridBagConstraints(1, j, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(indentTop, gap, gap, gap), 0, 0));
        // The header spans two rows at the far right, beside the device and serial-number rows.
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
            getContentPane().add(addIntervalButton,     makeGridBagConstraints(1, j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(gap, gap, gap, gap), 0, 0));
            getContentPane().add(intervalSummaryLabel,  makeGridBagConstraints(2, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(gap, gap, gap, indentRight), 0, 0));
            getContentPane().add(intervalPanel,         makeGridBagConstraints(1, ++j, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(gap, gap, gap, indentRight), 0, 0));
        }

        if (singleIntervalMode == true)
        {
            getContentPane().add(subSecondTitleLabel,                   makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(gap, indentLeft, 0, gap), 0, 0));
            getContentPane().add(durationLabel,                         makeGridBagConstraints(1, j, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(gap, gap, 0, indentRight), 0, 0));
            getContentPane().add(durationValueLabel,                    makeGridBagConstraints(2, j, 0, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(gap, 0, gap, indentRight), 0, 0));
            getContentPane().add(intervalDurationLabel,                 makeGridBagConstraints(1, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, indentLeft, 0, gap), 0, 0));
        }
        getContentPane().add(intervalTitleLabel,            makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, indentLeft, gap, gap), 0, 0));
        getContentPane().add(buttonPanel,                   makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, gap, 0, indentRight + gap), 0, 0));

        // The "skip launch window" check box is not added in the lite version. Column 0 of the
        // button row then stays empty.
        if (!HOBOware.isLiteVersion())
        {
            buttonPanel3.add(checkBox,      makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, gap), 0, 0));
        }

        buttonPanel3.add(cancelButton2,   makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, gap, 0, gap), 0, 0));
        buttonPanel3.add(resetButton,     makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, gap, 0, 0), 0, 0));
        buttonPanel3.add(startButton,     makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, gap, 0, 0), 0, 0));

        getContentPane().add(helpButton,                    makeGridBagConstraints(0, ++j, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, indentLeft, indentBottom-gap, gap), 0, 0));
        getContentPane().add(buttonPanel3,                  makeGridBagConstraints(1, j, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, indentLeft, indentBottom-gap, indentRight), 0, 0));


        deviceDescriptionLabel.setText(device.getDescription());
        serialNumberLabel.setText(device.getSerialNumber());
        // The number shown is the deployment that this launch will start, one more than the count
        // already stored.
        deploymentCountLabel.setText(Integer.toString(launchParameters.getDeploymentCount()+1));

        // The description is prefilled from the serial number or from the last launch description.
        // The whole text is then selected, so typing replaces it.
        if (milebexFrame.useSerialNumberOption.isSelected())
            descriptionField.setText(launchParameters.getSerialNumber());
        else
            descriptionField.setText(launchParameters.getLaunchDescription());
        descriptionField.setSelectionStart(0);
        descriptionField.setSelectionEnd(descriptionField.getText().length());

        double batteryVoltage = logger.getBatteryVoltageLevel();
        StatusDialog.setLEDLevel(batteryLedLabels, batteryVoltage, 0, this.getToolkit(), logger, logger.getBatteryState());
        // The device's version number is narrowed to a short before it is handed to the logger.
        logger.setVersionNumber((short)device.getVersionNumber());

        // The channel controls are built here, before countSelectedChannels and
        // countSelectedExternalChannels are used further down.
        buildChannelControls();
        updateTools();
        updateChannelAttrs();
        // Both arrays are sized to the logger's maximum interval count, whatever the number of
        // intervals currently shown.
        intervals = new double[maxIntervalCount];
        intervalSamples = new long[maxIntervalCount];
        totalSamples = getMaxSamples();
        if (fastLoggingSupported)
        {
            possibleIntervalDivisors = logger.getPossibleIntervalDivisors();
        }
        if (singleIntervalMode == true)
        {
            double logInterval = launchParameters.getLoggingInterval();
            // An interval of zero, or of one second or more, is split into hours, minutes and
            // seconds for spinnerPanel. For 3725 s the spinner shows 1 h 2 min 5 s.
            if ((logInterval >= 1) || (logInterval == 0.0))
            {
                int logHours = (int)(logInterval / 3600);
                logInterval = logInterval - (logHours * 3600);
                int logMinutes = (int)(logInterval / 60);
                // The fractional part is dropped. 90.5 s shows as 1 min 30 s.
                int logSeconds = (int)logInterval - (logMinutes * 60);
                spinnerPanel.initComponents(logHours, logMinutes, logSeconds);
            }
            else if ((logInterval < 1.0) && (logInterval > 0.0))
            {
                spinnerPanel.initComponents(0, 0, 5);
            }

            if (!fastLoggingSupported)
            {
                intervalPanel.add(spinnerPanel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
                intervalPanel.add(intervalTimePanel, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));
            }
            else
            {
                intervalPanel.setBackground(Color.white);
                // The interval panel borrows the start-option panel's border, so both boxes look
                // the same in fast-logging mode.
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
                // The "Custom -->" entry takes index 0, so the combo-box index of each entry in
                // intervalNames is one higher than its array index.
                hertzComboBox.addItem("Custom -->");
                for (int i = 0; i < intervalNames.length; i++)
                {
                    hertzComboBox.addItem(intervalNames[i]);
                }
                intervalPanel.add(hertzComboBox, makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(gap, gap, gap, gap), 0, 0));

                // The step uses the largest divisor the logger accepts, and never less than 1.
                // Divisors {2, 4, 8} give a step of 0.125 and a range of 0.125 to 0.875, so
                // sub-second values always stay strictly between 0 and 1.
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
                updateHertz(increment);
                // This replaces the spinner created at field initialisation. On every other path,
                // the verify and value listeners below attach to that original spinner instead.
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
                initSubSeconds(logInterval);
                // Which radio button is selected depends only on whether the stored interval lies
                // strictly between 0 and 1 second.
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
            ArrayList intervalArray = launchParameters.getIntervals();
            for (int i=0; i<intervalArray.size(); i++)
            {
                OIntervalItem ii = (OIntervalItem)intervalArray.get(i);
                // A sample count of zero or less is raised to 1 before the interval row is built.
                if(ii.getSamplesToTake() <= 0)
                    ii.setSamplesToTake(1);
                addInterval(ii.getLogIntervalSeconds(), ii.getSamplesToTake());
            }
            // With no stored intervals, one default interval of 1 second with 1 sample is shown,
            // so the list is never empty.
            if (intervalArray.size() == 0)
            {
                addInterval(1.0, 1);
            }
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

        updateAllIntervalComponents();

        // The logging-interval controls are disabled, with an explanation, while no channel is
        // selected. This relies on buildChannelControls having run above.
        if (countSelectedChannels() == 0)
            enableLoggingInterval(false, UIMessageLibrary.getMessage(127));
        if (! singleIntervalMode)
        {
            // Once there are maxVisibleIntervals or more rows, the scroll pane's height is set to
            // show exactly that many. The height is the first panel's height plus
            // (maxVisibleIntervals - 1) times that panel's extra height over its row, plus gap.
            // With a panel of 60, a row of 24 and a gap of 3, widthDiff is 39 and the height is 60
            // + 39 * 2 = 138.
            if (intervalCount >= maxVisibleIntervals)
            {
                JIntervalPanel ip = (JIntervalPanel)intervalPanels.get(0);
                Dimension intervalDim =  new Dimension(ip.getPreferredSize());
                int widthDiff = (int)(intervalDim.getHeight() - ip.intervalRow.getPreferredSize().getHeight());
                widthDiff += gap;
                intervalScrollPane.setPreferredSize(new Dimension((int)intervalScrollPane.getPreferredSize().getWidth(),
                    (intervalDim.height + (widthDiff * (int)(maxVisibleIntervals - 1)))));
            }
        }
        // With no external channel selected, the scaling button is disabled and shows its disabled
        // icon.
        if (this.countSelectedExternalChannels() == 0)
        {
            this.okButton.setEnabled(false);
            this.okButton.setIcon(ScaleRawDialog.scaleDisabledIcon);
        }

        // Calculate the maximum delay
        maxDelay = logger.getMaxDelay();
        // This splits maxDelay seconds into days, hours, minutes and seconds. For 200000 s: 2
        // days, leaving 27200; 7 h, leaving 2000; 33 min and 20 s.
        int j1 = maxDelay / (60*60*24);
        int j2 = maxDelay % (60*60*24);
        int j3 = j2 / (60*60);
        int j4 = j2 % (60*60);
        int j5 = j4 / (60);
        int j6 = j4 % (60);
        channelLabel.setText(UIMessageLibrary.getMessage(128) +
            j1 + " " + UIMessageLibrary.getMessage(843) + "  " +
            j3 + " " + UIMessageLibrary.getMessage(845) + " " +
            j5 + " " + UIMessageLibrary.getMessage(847) + " " +
            j6 + " " + UIMessageLibrary.getMessage(849));

        getRootPane().setDefaultButton(startButton);
        buttonGroup.add(startNowRadio);
        buttonGroup.add(savedTimeButton);
        buttonGroup.add(scheduledButton);
        buttonGroup.add(delayedButton);

        // The "launch_type" preference and the stored launch type use different numbering. For the
        // preference, 0 means "repeat the last launch", 1 is start now, 2 is the saved-time
        // button, 3 is scheduled and 4 is the triggered button. For the stored launch type, 0 is
        // start now, 1 is saved time, 2 is triggered and 3 is scheduled. Unknown values fall back
        // to start now.
        Preferences prefs = milebexFrame.getPreferences();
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
                        // A triggered start is restored only if this logger supports it; otherwise
                        // the dialog falls back to start now.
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

        // If sub-second logging is selected, the start mode is forced to delayedButton, whatever
        // the preference chose.
        if ((fastLoggingSupported) && (subSecondLoggingRadio.isSelected()))
            {
            delayedButton.setSelected(true);
        }

        // The listeners are attached only further down, so the setSelected calls above do not
        // reach jLaunchRadioButtonChangeActionPerformed. This call applies the chosen start mode
        // to the dependent controls once, by hand.
        jLaunchRadioButtonChangeActionPerformed();

        setIntervalStartState();


        // Every listener is registered after the initial values are set. Because of this, the
        // setSelected, setValue and addItem calls above never trigger these handlers.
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
        datePicker.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                onInputVerified(LaunchDialog.this);
            }
        });
        timeSpinner.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                onInputVerified(LaunchDialog.this);
            }
        });
        subSecondSpinner.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                onInputVerified(LaunchDialog.this);
            }
        });
        // A time change first updates the dependent state and then re-runs input verification.
        timeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                jSpinnerTimeStateChanged(e);
                onInputVerified(LaunchDialog.this);
            }
        });
        spinnerPanel.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                onInputVerified(LaunchDialog.this);
            }
        });
        intervalTimePanel.addVerifyListener(new OVerifyListener() {
            public void verified(final OVerifyEvent e) {
                onInputVerified(LaunchDialog.this);
            }
        });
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
                    // A typed character found in the illegal set is consumed, so it never reaches
                    // the field.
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
        JSpinner.DefaultEditor subSecondSpinnerEditor = (JSpinner.DefaultEditor) subSecondSpinner.getEditor();
        JFormattedTextField textField = subSecondSpinnerEditor.getTextField();
        // Only "value" events are forwarded. They fire when the spinner's text field commits a new
        // value, not on each keystroke.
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
        // start-now label with the current time and zone, then calls onClockTick.
        clockTimer = new Timer(1000, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                Calendar cal = Calendar.getInstance();
                Date d = cal.getTime();
                String s = dateFormat.format(d);
                String timeZoneID = ULGHelp.getCustomTimeZoneID(cal);
                s = s + timeZoneID;
                startNowRadio.setText(s);
                LaunchDialog.onClockTick(LaunchDialog.this);
            }
        });
        clockTimer.start();

        // Kick off a thread to keep the U30 alive while we're waiting at the dialog box
        if ((!HOBOware.isLiteVersion()) && (logger instanceof OLoggerUF769))
        {
            onsetSystem.writeLoggingMessage("Starting the keep-alive thread for the U30");
            myOM = new OMessenger(null);
            myKeepAliveObject = new OKeepAlive(myOM, logger);
            myKeepAliveObject.start();
        }

        // For UF309/UF310 loggers with extra info, copy their contact, alarm and unit
        // settings into the launch parameters
        if ((logger instanceof OLoggerUF309) || (logger instanceof OLoggerUF310))
        {
            // The cast requires both UF309 and UF310 loggers to be OLoggerUSB instances; otherwise
            // a ClassCastException is thrown here.
            OLoggerUSB usbLogger = (OLoggerUSB)logger;
            if (usbLogger.getU14ExtraInfo())
            {
                launchParameters.setContactsNormallyClosed(usbLogger.getContactsNormallyClosed());
                launchParameters.setAlarmUntilHostContact(usbLogger.getAlarmUntilHostContact());
                launchParameters.setLowBatteryAlarms(usbLogger.getAlarmOnLowBattery());
                // The unit setting comes from the application preference, while the contact and
                // alarm settings come from the logger.
                launchParameters.setUSUnits(milebexFrame.getUnitsPreference());
            }
        }
    }
}
