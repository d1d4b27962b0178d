/*
 * Shows a status window for the connected logger: identification details, battery and memory
 * gauges, launch details, logging intervals and a live table of current readings. The constructors
 * run initComponents, which blocks the main frame, builds the grid-bag layout and fills the fixed
 * labels. They then run initializeStatusValues, which takes a first status snapshot, sets the
 * status text and gauges, and builds one readings row per channel. startStatusLoop then starts a
 * background OThread that polls the logger every refreshInterval seconds and redraws values,
 * gauges, status text and the current-interval highlight; on error, hide or kill it stops and
 * calls checkExceptionAndClose. stopRequested, refreshInterval and currentStatus are volatile
 * because the Swing event thread and the polling thread both read and write them. Protected hooks
 * (initChannelValue, updateChannelValue, deviceSpecificUpdate) let subclasses change how channel
 * values are prepared and refreshed.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.ODevice;
import RalreVan.OException;
import RalreVan.OIntervalItem;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OLogger.OLoggerCurrentStatus;
import RalreVan.OLoggerOSER;
import RalreVan.OLoggerSF22;
import RalreVan.OLoggerUF769;
import RalreVan.OLoggerUSB;
import RalreVan.OParameters;
import RalreVan.OThread;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog whose fixed labels are created once as fields and placed in initComponents; only the
 * gauge segments, the interval rows and the per-channel reading rows are created later by helper
 * methods.
 */
public class StatusDialog extends ODialog
{
  JLabel manufacturerLabel = new JLabel();
  JLabel modelLabel = new JLabel();
  JLabel serialNumberLabel = new JLabel();
  JLabel descriptionLabel = new JLabel();
  JLabel vendorIdLabel = new JLabel();
  JLabel loggerLabel = new JLabel();
  JLabel deviceLabel = new JLabel();
  JLabel descriptionHeaderLabel = new JLabel();
  JLabel launchDescriptionLabel = new JLabel();
  JLabel firmwareVersionLabel = new JLabel();
  JLabel firmwareLabel = new JLabel();
  JLabel deploymentNumberLabel = new JLabel();
  JLabel deploymentLabel = new JLabel();
  JLabel currentStatusTitleLabel = new JLabel();
  JLabel currentStatusLabel = new JLabel();
  JLabel memoryUsedLabel = new JLabel();
  JLabel wrapAroundLabel = new JLabel();
  JLabel wrapAroundValueLabel = new JLabel();
  JLabel wrapCountLabel = new JLabel();
  JLabel wrapCountValueLabel = new JLabel();
  JLabel delayedStartLabel = new JLabel();
  JLabel delayedStartValueLabel = new JLabel();
  JLabel lastLaunchedLabel = new JLabel();
  JLabel lastLaunchedValueLabel = new JLabel();
  JLabel numberHeaderLabel = new JLabel();
  JLabel locationHeaderLabel = new JLabel();
  JLabel measurementHeaderLabel = new JLabel();
  JLabel valueHeaderLabel = new JLabel();
  JLabel unitsHeaderLabel = new JLabel();
  JLabel currentStatesLabel = new JLabel();
  JLabel currentStatesValueLabel = new JLabel();
  JLabel currentReadingsLabel = new JLabel();
  JLabel loggingIntervalLabel = new JLabel();
  JLabel loggingIntervalValueLabel = new JLabel();
  JLabel samplingIntervalLabel = new JLabel();
  JLabel samplingIntervalValueLabel = new JLabel();
  JLabel placeholderLabel = new JLabel();
  JLabel batteryLabel = new JLabel();
  JPanel batteryPanel = new JPanel();
  /**
   * Has four slots, but createLEDGauge with panel type 0 fills only index 0, and the battery
   * branches of setLEDLevel touch only that label.
   */
  JLabel[] batteryLabels = new JLabel[4];
  JLabel eventNoteLabel = new JLabel();
  JPanel fullnessPanel = new JPanel();
  /**
   * Ten segments of the memory gauge; setLEDLevel lights one segment per tenth of the fraction it
   * is given and writes the percent text on the last segment.
   */
  JLabel[] fullnessLabels = new JLabel[10];
  JLabel intervalHeaderLabel = new JLabel();
  JLabel samplesHeaderLabel = new JLabel();
  JLabel deviceImageLabel = new JLabel();
  JLabel imsiLabel = new JLabel();
  JLabel imsiValueLabel = new JLabel();
  JLabel imeiLabel = new JLabel();
  JLabel imeiValueLabel = new JLabel();
  JButton helpButton = new JButton();
  JButton contactHobolinkButton = new JButton("Contact HOBOlink");
  JButton okButton = new JButton("OK");
  JPanel identificationPanel = new JPanel();
  JPanel detailsPanel = new JPanel();
  JPanel readingsPanel = new JPanel();
  JPanel readingsContainerPanel = new JPanel();
  /**
   * Wraps readingsPanel, whose children are always 4 header labels followed by 4 labels per
   * channel; updateStatusDialog relies on that count to detect added or removed channels and to
   * find each value label.
   */
  JScrollPane readingsScrollPane = new JScrollPane(readingsPanel);
  JPanel intervalsPanel = new JPanel();
  /**
   * Wraps intervalsPanel, so updateIntvl can reach the viewport as the panel's parent and scroll
   * it to the current interval.
   */
  JScrollPane intervalsScrollPane = new JScrollPane(intervalsPanel);
  JLabel statusIconLabel = new JLabel();
  JPanel refreshPanel = new JPanel();
  /**
   * Created in initRefreshPanel; getRefreshIntvlPref reads it when the window closes, so
   * initComponents must have run before thisWindowClosing.
   */
  JSpinner refreshSpinner;

  /**
   * Set by initializeStatusValues and replaced by the polling thread before its loop; volatile so
   * the event thread and the polling thread see the same snapshot.
   */
  volatile OLoggerCurrentStatus currentStatus = null;
  MilebexFrame frame = null;
  OLogger logger = null;
  OnsetSystem onsetSystem = null;
  ODevice device = null;
  /**
   * Holds the failure that ended the first status read or the poll loop; checkExceptionAndClose
   * shows its message when the close_status preference keeps the window open.
   */
  Exception lastException = null;
  boolean doneClicked = false;
  /**
   * Set by thisWindowClosing, by every failure path and by the loop's own exit tests; the polling
   * thread checks it before each poll and after each half-second wait.
   */
  volatile boolean stopRequested = false;
  /**
   * Seconds between polls. It starts from the stored preference, is changed by the spinner
   * listener on the event thread, and is read by the polling thread while it sleeps, so a change
   * takes effect within the current wait.
   */
  volatile double refreshInterval = 0;
  /**
   * One image per displayed battery step, loaded once per class and shared by the instance and
   * static gauge methods; the level switch maps steps 0 to 3 onto the empty and partial images and
   * every other step onto this full one.
   */
  static Image batteryGoodImage =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/battery state 4_4.png"));
  static Image batteryEmptyImage =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/battery state 0_4.png"));
  static Image batteryLevel1Image =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/battery state 1_4.png"));
  static Image batteryLevel2Image =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/battery state 2_4.png"));
  static Image batteryLevel3Image =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/battery state 3_4.png"));
  /**
   * Shown while a poll runs and swapped back to flatlineImage when the values are drawn, so the
   * icon blinks once per poll.
   */
  static Image statusImage =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/status.png"));
  static Image flatlineImage =
      Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/FLATLINE.png"));
  /**
   * -1 until the first running poll reports an interval, so the first reported number always
   * differs from it and triggers updateIntvl.
   */
  int currentIntervalNumber = -1;
  /**
   * Padding shared by every grid-bag cell in this dialog: the four outer insets on panel edges and
   * gap between neighbouring cells.
   */
  static int leftInset = 14;
  static int rightInset = 14;
  static int topInset = 14;
  static int bottomInset = 14;
  static int gap = 5;

  /**
   * The focus policy in place before initComponents installs its own; the replacement delegates
   * Tab and Shift-Tab moves to it, and sdGetDefaultComponent asks it directly.
   */
  FocusTraversalPolicy originalFocusPolicy;
  /**
   * Created by startStatusLoop; the Contact button handler asks it to stop and waits for it before
   * ending the session.
   */
  OThread statusThread;


  /**
   * Same setup as the other constructor, but the dialog is owned by a parent dialog instead of the
   * main frame.
   */
  public StatusDialog(MilebexFrame appFrame, JDialog parent,
          Boolean aModal)
  {
    super(appFrame, parent, aModal.booleanValue());
    // Every field is reset before the frame's logger, device and system objects are read, because
    // initComponents and initializeStatusValues use all of them.
    currentStatus = null;
    frame = null;
    logger = null;
    onsetSystem = null;
    device = null;
    lastException = null;
    doneClicked = false;
    stopRequested = false;
    refreshInterval = 0;
    currentIntervalNumber = -1;
    // The wait cursor stays on until initComponents ends, which resets it; if either step throws,
    // the catch below resets it instead.
    appFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    frame = appFrame;
    logger = appFrame.getOLogger();
    device = appFrame.getODevice();
    onsetSystem = appFrame.getOnsetSystem();
    try
    {
      // Order matters: initializeStatusValues fills the labels, gauges and readings panel that
      // initComponents creates and lays out, and it needs refreshInterval read there.
      initComponents();
      initializeStatusValues();
    }
    catch (Exception ex)
    {
      OSwingUtilities.printStackTrace(ex, onsetSystem);
      // getLoggerStatus then closes the window, frees the main window and says why.
      stopRequested = true;
      appFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    // Only logs which button Enter activates; after a normal initComponents this is the OK button.
    if (this.getRootPane().getDefaultButton() != null)
    onsetSystem.writeLoggingMessage("Default Button: " +
                                    this.getRootPane().getDefaultButton().getText());
  }

  /**
   * Same setup as the first constructor, but the dialog is owned by the main frame and given a
   * title.
   */
  public StatusDialog(MilebexFrame appFrame, Boolean aModal)
  {
    // The title passed here is later replaced by setTitle("Status") inside initComponents.
    super(appFrame, "Logger Status", aModal.booleanValue());
    currentStatus = null;
    frame = null;
    logger = null;
    onsetSystem = null;
    device = null;
    lastException = null;
    doneClicked = false;
    stopRequested = false;
    refreshInterval = 0;
    currentIntervalNumber = -1;
    appFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    frame = appFrame;
    logger = appFrame.getOLogger();
    device = appFrame.getODevice();
    onsetSystem = appFrame.getOnsetSystem();
    try
    {
      initComponents();
      initializeStatusValues();
    }
    catch (Exception ex)
    {
      OSwingUtilities.printStackTrace(ex, onsetSystem);
      // getLoggerStatus then closes the window, frees the main window and says why.
      stopRequested = true;
      appFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    if (this.getRootPane().getDefaultButton() != null)
    onsetSystem.writeLoggingMessage("Default Button: " +
                                    this.getRootPane().getDefaultButton().getText());
  }



  /** Initialize the components for the status screen. */
  public void initComponents() throws Exception
  {
    // Blocks the main frame first; thisWindowClosing or checkExceptionAndClose unblock it again
    // when the dialog ends.
    frame.setAllBlocked(true);
    // Must run before initRefreshPanel, which seeds the spinner with this value; the value is
    // clamped up to the logger's minimum status interval.
    refreshInterval = initRefreshIntvl();

    manufacturerLabel.setVisible(true);
    manufacturerLabel.setText("Manufacturer:");
    manufacturerLabel.setLayout(null);
    // Each text label has its font enlarged with deriveFont on its own current size: one point for
    // captions and values, three for the larger headings.
    manufacturerLabel.setFont(manufacturerLabel.getFont().deriveFont(manufacturerLabel.getFont().getSize() + 1f));
    modelLabel.setVisible(true);
    // modelLabel carries the serial-number caption from the message library; serialNumberLabel,
    // placed beside it, carries the number itself.
    modelLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SERIAL_NUMBER_LABEL));
    modelLabel.setLayout(null);
    modelLabel.setFont(modelLabel.getFont().deriveFont(modelLabel.getFont().getSize() + 1f));
    firmwareVersionLabel.setVisible(true);
    firmwareVersionLabel.setText("Firmware Version:");
    firmwareVersionLabel.setFont(firmwareVersionLabel.getFont().deriveFont(firmwareVersionLabel.getFont().getSize() + 1f));

    // The IMSI and IMEI labels are styled only in the full version and when the logger reports
    // comm service 1; their placeholder texts stay until the cellular query further down succeeds.
    if(!HOBOware.isLiteVersion() && logger.isCommServiceAvailable((byte) 1))
    {
      imsiLabel.setVisible(true);
      imsiLabel.setText("Device IMSI:");
      imsiLabel.setLayout(null);
      imsiLabel.setFont(imsiLabel.getFont().deriveFont(imsiLabel.getFont().getSize() + 1f));
      imsiValueLabel.setVisible(true);
      imsiValueLabel.setText("imsi");
      imsiValueLabel.setFont(imsiValueLabel.getFont().deriveFont(imsiValueLabel.getFont().getSize() + 1f));

      imeiLabel.setVisible(true);
      imeiLabel.setText("Device IMEI:");
      imeiLabel.setLayout(null);
      imeiLabel.setFont(imeiLabel.getFont().deriveFont(imeiLabel.getFont().getSize() + 1f));
      imeiValueLabel.setVisible(true);
      imeiValueLabel.setText("imei");
      imeiValueLabel.setFont(imeiValueLabel.getFont().deriveFont(imeiValueLabel.getFont().getSize() + 1f));
    }

    descriptionLabel.setVisible(true);
    descriptionLabel.setText("Desc");
    descriptionLabel.setLayout(null);
    descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(descriptionLabel.getFont().getSize() + 3f));
    vendorIdLabel.setVisible(true);
    vendorIdLabel.setText("VenID");
    vendorIdLabel.setLayout(null);
    vendorIdLabel.setFont(vendorIdLabel.getFont().deriveFont(vendorIdLabel.getFont().getSize() + 1f));
    loggerLabel.setVisible(true);
    loggerLabel.setText("Logger");
    loggerLabel.setLayout(null);
    loggerLabel.setFont(loggerLabel.getFont().deriveFont(loggerLabel.getFont().getSize() + 1f));
    deviceLabel.setVisible(true);
    deviceLabel.setText("Device:");
    deviceLabel.setLayout(null);
    deviceLabel.setFont(deviceLabel.getFont().deriveFont(deviceLabel.getFont().getSize() + 1f));
    serialNumberLabel.setVisible(true);
    serialNumberLabel.setText("SN");
    serialNumberLabel.setLayout(null);
    serialNumberLabel.setFont(serialNumberLabel.getFont().deriveFont(serialNumberLabel.getFont().getSize() + 1f));
    firmwareLabel.setVisible(true);
    firmwareLabel.setText("FW");
    firmwareLabel.setFont(firmwareLabel.getFont().deriveFont(firmwareLabel.getFont().getSize() + 1f));
    deploymentNumberLabel.setVisible(true);
    deploymentNumberLabel.setText("Deployment Number:");
    deploymentNumberLabel.setLayout(null);
    deploymentNumberLabel.setFont(deploymentNumberLabel.getFont().deriveFont(deploymentNumberLabel.
                                                                             getFont().getSize() + 1f));
    deploymentLabel.setVisible(true);
    deploymentLabel.setText("Depl");
    deploymentLabel.setLayout(null);
    deploymentLabel.setFont(deploymentLabel.getFont().deriveFont(deploymentLabel.getFont().getSize() + 1f));
    currentStatusTitleLabel.setVisible(true);
    currentStatusTitleLabel.setText("Current Status:");
    currentStatusTitleLabel.setLayout(null);
    currentStatusTitleLabel.setFont(currentStatusTitleLabel.getFont().deriveFont(
        currentStatusTitleLabel.getFont().getSize() + 1f));
    currentStatusLabel.setVisible(true);
    currentStatusLabel.setLayout(null);
    currentStatusLabel.setFont(currentStatusLabel.getFont().deriveFont(currentStatusLabel.getFont().getSize() +
        1f));
    memoryUsedLabel.setVisible(true);
    memoryUsedLabel.setText("Memory Used:");
    memoryUsedLabel.setLayout(null);
    memoryUsedLabel.setFont(memoryUsedLabel.getFont().deriveFont(memoryUsedLabel.getFont().getSize() + 1f));
    // The wrap-around and delayed-start rows start hidden; initializeStatusValues shows the
    // delayed-start pair when the logger is waiting on a delay or running with one, while the wrap
    // rows stay hidden in this class.
    wrapAroundLabel.setVisible(false);
    wrapAroundLabel.setText("Wrap Around When Full:");
    wrapAroundLabel.setLayout(null);
    wrapAroundLabel.setFont(wrapAroundLabel.getFont().deriveFont(wrapAroundLabel.getFont().getSize() + 1f));
    wrapAroundValueLabel.setVisible(false);
    wrapAroundValueLabel.setText("<HTML><B>Disabled</B></HTML>");
    wrapAroundValueLabel.setLayout(null);
    wrapAroundValueLabel.setFont(wrapAroundValueLabel.getFont().deriveFont(wrapAroundValueLabel.getFont().getSize() +
        1f));
    wrapCountLabel.setVisible(false);
    wrapCountLabel.setText("Wrap Count:");
    wrapCountLabel.setLayout(null);
    wrapCountLabel.setFont(wrapCountLabel.getFont().deriveFont(wrapCountLabel.getFont().getSize() + 1f));
    wrapCountValueLabel.setVisible(false);
    wrapCountValueLabel.setText("0");
    wrapCountValueLabel.setLayout(null);
    wrapCountValueLabel.setFont(wrapCountValueLabel.getFont().deriveFont(wrapCountValueLabel.getFont().getSize() +
        1f));
    delayedStartLabel.setVisible(false);
    delayedStartLabel.setText("Delayed Start:");
    delayedStartLabel.setLayout(null);
    delayedStartLabel.setFont(delayedStartLabel.getFont().deriveFont(delayedStartLabel.getFont().getSize() + 1f));
    delayedStartValueLabel.setVisible(false);
    delayedStartValueLabel.setText("Date");
    delayedStartValueLabel.setLayout(null);
    delayedStartValueLabel.setFont(delayedStartValueLabel.getFont().deriveFont(
        delayedStartValueLabel.getFont().getSize() + 1f));
    lastLaunchedLabel.setVisible(true);
    lastLaunchedLabel.setText("Last Launched:");
    lastLaunchedLabel.setLayout(null);
    lastLaunchedLabel.setFont(lastLaunchedLabel.getFont().deriveFont(lastLaunchedLabel.getFont().getSize() + 1f));
    lastLaunchedValueLabel.setVisible(true);
    lastLaunchedValueLabel.setText("Date");
    lastLaunchedValueLabel.setLayout(null);
    lastLaunchedValueLabel.setFont(lastLaunchedValueLabel.getFont().deriveFont(lastLaunchedValueLabel.getFont().
        getSize() + 1f));
    currentReadingsLabel.setVisible(true);
    currentReadingsLabel.setText("Current Readings");
    currentReadingsLabel.setFont(currentReadingsLabel.getFont().deriveFont(currentReadingsLabel.getFont().getSize() +
        3f));
    // One bold font, derived from the number header's current size, is shared by every column
    // header of both tables.
    Font dechdrfont = numberHeaderLabel.getFont().deriveFont(Font.BOLD, numberHeaderLabel.getFont().getSize());
    numberHeaderLabel.setVisible(true);
    numberHeaderLabel.setText("Number");
    numberHeaderLabel.setLayout(null);
    numberHeaderLabel.setFont(dechdrfont);
    locationHeaderLabel.setVisible(false);
    locationHeaderLabel.setText("Location");
    locationHeaderLabel.setLayout(null);
    locationHeaderLabel.setFont(dechdrfont);
    measurementHeaderLabel.setVisible(true);
    measurementHeaderLabel.setText("Measurement");
    measurementHeaderLabel.setLayout(null);
    measurementHeaderLabel.setFont(dechdrfont);
    valueHeaderLabel.setVisible(true);
    valueHeaderLabel.setText("Value");
    valueHeaderLabel.setLayout(null);
    valueHeaderLabel.setFont(dechdrfont);
    unitsHeaderLabel.setVisible(true);
    unitsHeaderLabel.setText("Units");
    unitsHeaderLabel.setLayout(null);
    unitsHeaderLabel.setFont(dechdrfont);
    currentStatesLabel.setVisible(true);
    currentStatesLabel.setText("Current States:");
    currentStatesLabel.setLayout(null);
    currentStatesLabel.setFont(currentStatesLabel.getFont().deriveFont(currentStatesLabel.getFont().getSize() +
        1f));
    currentStatesValueLabel.setVisible(true);
    currentStatesValueLabel.setText("");
    currentStatesValueLabel.setLayout(null);
    currentStatesValueLabel.setFont(currentStatesValueLabel.getFont().deriveFont(
        currentStatesValueLabel.getFont().getSize() + 1f));
    descriptionHeaderLabel.setVisible(true);
    descriptionHeaderLabel.setText("Description:");
    descriptionHeaderLabel.setFont(descriptionHeaderLabel.getFont().deriveFont(
        descriptionHeaderLabel.getFont().getSize() + 1f));
    launchDescriptionLabel.setVisible(true);
    launchDescriptionLabel.setText("?");
    launchDescriptionLabel.setFont(launchDescriptionLabel.getFont().deriveFont(
        launchDescriptionLabel.getFont().getSize() + 1f));
    // More than one interval switches the details panel from a single value label to a scrollable
    // table of intervals and sample counts built further down.
    boolean boolSingleInterval = true;
    if (logger.getIntervalCount() > 1)
    {
      boolSingleInterval = false;
    }
    String strLogIntervalsTitle = null;
    if (boolSingleInterval)
    {
      strLogIntervalsTitle = "Logging Interval:";
    }
    else
    {
      strLogIntervalsTitle = "Logging Intervals:";
    }
    loggingIntervalLabel.setVisible(true);
    loggingIntervalLabel.setText(strLogIntervalsTitle);
    loggingIntervalLabel.setFont(loggingIntervalLabel.getFont().deriveFont(loggingIntervalLabel.getFont().getSize()
        + 1f));
    loggingIntervalValueLabel.setVisible(true);
    loggingIntervalValueLabel.setText("0");
    loggingIntervalValueLabel.setFont(loggingIntervalValueLabel.getFont().deriveFont(
        loggingIntervalValueLabel.getFont().getSize() + 1f));
    samplingIntervalLabel.setVisible(false);
    samplingIntervalLabel.setText("Sampling Interval:");
    samplingIntervalLabel.setFont(samplingIntervalLabel.getFont().deriveFont(samplingIntervalLabel.getFont().getSize()
        + 1f));
    samplingIntervalValueLabel.setVisible(false);
    samplingIntervalValueLabel.setText("0");
    samplingIntervalValueLabel.setFont(samplingIntervalValueLabel.getFont().deriveFont(
        samplingIntervalValueLabel.getFont().getSize() + 1f));
    placeholderLabel.setVisible(false);
    placeholderLabel.setText("Placeholder");
    placeholderLabel.setFont(placeholderLabel.getFont().deriveFont(placeholderLabel.getFont().getSize() + 1f));
    placeholderLabel.setForeground(Color.red);
    contactHobolinkButton.setVisible(false);
    contactHobolinkButton.setToolTipText("Immediately close HOBOware session and contact HOBOlink.");
    okButton.setVisible(true);
    okButton.setToolTipText("Close status dialog.");

    if (!boolSingleInterval)
    {
      intervalHeaderLabel.setText("Interval");
      intervalHeaderLabel.setVisible(true);
      intervalHeaderLabel.setFont(dechdrfont);
      FontMetrics fm = intervalHeaderLabel.getFontMetrics(intervalHeaderLabel.getFont());
      // The column width comes from the template "##: 00h 00m 00s" measured in the header font, so
      // rows such as "3: 1h 2m 5s" fit without widening the column.
      int accessWidth = fm.stringWidth("##: 00h 00m 00s");
      intervalHeaderLabel.setPreferredSize(new Dimension(accessWidth,
          intervalHeaderLabel.getPreferredSize().height));

      samplesHeaderLabel.setText("Samples");
      samplesHeaderLabel.setVisible(true);
      samplesHeaderLabel.setFont(dechdrfont);
      intervalsPanel.setBorder(null);
      intervalsPanel.setVisible(true);
      intervalsPanel.setLayout(new GridBagLayout());
      intervalsPanel.setBackground(Color.white);
      // Only vertical scrolling; with more than two intervals the pane height is capped further
      // down to about three rows.
      intervalsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.
          VERTICAL_SCROLLBAR_AS_NEEDED);
      intervalsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.
          HORIZONTAL_SCROLLBAR_NEVER);
      intervalsScrollPane.setVisible(true);
      intervalsScrollPane.setAutoscrolls(true);
      intervalsScrollPane.setBackground(Color.WHITE);
      intervalsScrollPane.getViewport().setBackground(Color.WHITE);

    }

    // Builds the refresh spinner from refreshInterval, so it must follow initRefreshIntvl above.
    initRefreshPanel();

    // When frame.m_bOnMac is set the help button shows only icons for its normal, hover and
    // pressed states, with no border; otherwise it shows the word Help.
    if (frame.m_bOnMac)
    {
      helpButton.setText("");
      helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
      helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
      helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
      helpButton.setBorderPainted(false);
    }
    else
    {
      helpButton.setText("Help");
    }
    helpButton.setToolTipText("Launch Help");
    helpButton.setVisible(true);


    Color rdgs = Color.black;
    Border rdgsBorder = new LineBorder(rdgs, 1, true);

    readingsContainerPanel.setVisible(true);
    readingsContainerPanel.setLayout(new GridBagLayout());
    readingsContainerPanel.setBackground(null);
    readingsContainerPanel.setBorder(OSwingUtilities.createTitledBorder("Current Readings",
        Color.gray));
    identificationPanel.setBorder(OSwingUtilities.createTitledBorder("Device Identification",
        Color.gray));
    identificationPanel.setLayout(new GridBagLayout());
    detailsPanel.setBorder(OSwingUtilities.createTitledBorder("Device Details", Color.gray));
    detailsPanel.setLayout(new GridBagLayout());
    readingsPanel.setBorder(null);
    readingsPanel.setVisible(true);
    readingsPanel.setLayout(new GridBagLayout());
    readingsPanel.setBackground(Color.white);
    // Both scroll bars stay visible whatever the table size, so the readings area keeps the same
    // layout as rows come and go.
    readingsScrollPane.setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    readingsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.
        HORIZONTAL_SCROLLBAR_ALWAYS);
    readingsScrollPane.setVisible(true);
    readingsScrollPane.setAutoscrolls(true);
    eventNoteLabel.setVisible(true);

    /** Battery Label configuration. */
    if(logger.hasStateBattery())
      batteryLabel.setText("Battery State:");
    else
      batteryLabel.setText("Battery Level:");

    batteryLabel.setFont(batteryLabel.getFont().deriveFont(batteryLabel.getFont().getSize() + 1f));
    // The flatline icon marks the idle state; updateStatusDialog switches to statusImage during
    // each poll and back afterwards.
    statusIconLabel.setIcon(new ImageIcon(flatlineImage));

    /** Create an LED configuration of the battery level indicator. */
    createLEDGauge(batteryLabels, batteryPanel, 0,logger.hasStateBattery());

    /** Create an LED gauge configuration of memory usage.*/
    createLEDGauge(fullnessLabels, fullnessPanel, 1,false);
    // Content pane rows: identification and details share row 1, the readings box spans row 2, and
    // the help, Contact and OK buttons share row 3.
    getContentPane().setLayout(new GridBagLayout());



    // identRow is pre-incremented for each caption and value pair, so the optional cellular rows
    // push the placeholder row further down.
    int identRow = 0;
    identificationPanel.add(deviceImageLabel,makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(topInset, leftInset, gap, gap), 0, 0));
    // deviceLabel shares cell (0,0) with the device image; the opposite anchors put the image
    // top-left and the caption bottom-right of that cell.
    identificationPanel.add(deviceLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
        new Insets(topInset, leftInset, gap, gap), 0, 0));
    identificationPanel.add(loggerLabel, makeGridBagConstraints(1, identRow, 2, 1, 0.0, 0.0,
        GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
        new Insets(topInset, gap, gap, rightInset), 0, 0));
    identificationPanel.add(manufacturerLabel, makeGridBagConstraints(0, ++identRow, 1, 1, 0.0, 0.0,
                 GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                 new Insets(gap, leftInset, gap, gap), 0, 0));
    identificationPanel.add(vendorIdLabel, makeGridBagConstraints(1, identRow, 2, 1, 0.0, 0.0,
                              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                              new Insets(gap, gap, gap, rightInset), 0, 0));
    identificationPanel.add(descriptionHeaderLabel, makeGridBagConstraints(0, ++identRow, 1, 1, 0.0, 0.0,
                                                                 GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                                 new Insets(gap, leftInset, gap, gap), 0, 0));
    identificationPanel.add(launchDescriptionLabel, makeGridBagConstraints(1, identRow, 2, 1, 0.0, 0.0,
                                                                 GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                 new Insets(gap, gap, gap, rightInset), 0, 0));
    identificationPanel.add(modelLabel, makeGridBagConstraints(0, ++identRow, 1, 1, 0.0, 0.0,
                 GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                 new Insets(gap, leftInset, gap, gap), 0, 0));
    identificationPanel.add(serialNumberLabel, makeGridBagConstraints(1, identRow, 2, 1, 0.0, 0.0,
                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                 new Insets(gap, gap, gap, rightInset), 0, 0));

     // Cellular rows are added only in the full version when service 5 is available; the same test
     // decides whether the Contact button is placed on the content pane.
     boolean cdbrService = false;
     if(!HOBOware.isLiteVersion())
       cdbrService = logger.isServiceAvailable(5);

     /** Without the cellular rows the firmware row takes the extra vertical space */
     double growVert = 1.0;
     if(cdbrService)
       growVert = 0.0;

    identificationPanel.add(firmwareVersionLabel, makeGridBagConstraints(0, ++identRow, 1, 1, 0.0, growVert,
                 GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                 new Insets(gap, leftInset, gap, gap), 0, 0));
    identificationPanel.add(firmwareLabel, makeGridBagConstraints(1, identRow, 2, 1, 0.0, growVert,
                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                 new Insets(gap, gap, gap, rightInset), 0, 0));

     /** Add the IMSI and IMEI labels if this device has the cellular service */
     if(cdbrService)
     {
       identificationPanel.add(imsiLabel, makeGridBagConstraints(0, ++identRow, 1, 1, 0.0, 0.0,
                   GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                   new Insets(gap, leftInset, gap, gap), 0, 0));
       identificationPanel.add(imsiValueLabel, makeGridBagConstraints(1, identRow, 2, 1, 0.0, 0.0,
                   GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                   new Insets(gap, gap, gap, rightInset), 0, 0));

       // The IMEI row takes vertical weight 1, so spare height collects below the cellular rows
       // instead of below the firmware row.
       identificationPanel.add(imeiLabel, makeGridBagConstraints(0, ++identRow, 1, 0, 0.0, 1.0,
                   GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                   new Insets(gap, leftInset, bottomInset, gap), 0, 0));
       identificationPanel.add(imeiValueLabel, makeGridBagConstraints(1, identRow, 2, 0, 0.0, 1.0,
                   GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                   new Insets(gap, gap, bottomInset, rightInset), 0, 0));
     }

    identificationPanel.add(placeholderLabel, makeGridBagConstraints(0,++identRow, 1, 0, 0.0, 0.0,
                 GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                 new Insets(gap, leftInset, gap, gap), 0, 0));

    // detRow starts at 0 and is pre-incremented, so the battery row sits at row 1 and row 0 of the
    // details panel stays empty.
    int detRow = 0;
    detailsPanel.add(batteryLabel, makeGridBagConstraints(0, ++detRow,
             1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(batteryPanel, makeGridBagConstraints(1, detRow, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(gap, gap, gap, rightInset), 0, 0));
    detailsPanel.add(memoryUsedLabel, makeGridBagConstraints(0, ++detRow, 1, 1, 0.0,
        0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(fullnessPanel, makeGridBagConstraints(1, detRow, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(gap, gap, gap, rightInset), 0, 0));
    detailsPanel.add(wrapAroundLabel, makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(wrapAroundValueLabel,
                     makeGridBagConstraints(1, detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(gap, gap, gap, rightInset), 0, 0));
    detailsPanel.add(wrapCountLabel, makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(wrapCountValueLabel,
                     makeGridBagConstraints(1, detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(gap, gap, gap, rightInset), 0, 0));
    detailsPanel.add(currentStatusTitleLabel, makeGridBagConstraints(0, ++detRow, 1, 1, 0.0,
        0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(currentStatusLabel, makeGridBagConstraints(1, detRow, 3, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, rightInset), 0, 0));
    detailsPanel.add(lastLaunchedLabel,makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(lastLaunchedValueLabel,makeGridBagConstraints(1, detRow, 3, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, rightInset), 0, 0));
    // Delayed start row
    detailsPanel.add(delayedStartLabel,
                     makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(delayedStartValueLabel,
                     makeGridBagConstraints(1, detRow, 3, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, rightInset), 0, 0));

    detailsPanel.add(deploymentNumberLabel, makeGridBagConstraints(0, ++detRow, 1, 1,
        0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    detailsPanel.add(deploymentLabel, makeGridBagConstraints(1, detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, rightInset), 0, 0));
    detailsPanel.add(loggingIntervalLabel,
                     makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, gap, gap), 0, 0));
    // A single interval shows a value label, plus a hidden sampling-interval row, beside the
    // caption; several intervals show the scrollable table in the value column instead.
    if(boolSingleInterval)
    {
      detailsPanel.add(loggingIntervalLabel,
                       makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
          GridBagConstraints.EAST, GridBagConstraints.NONE,
          new Insets(gap, leftInset, gap, gap), 0, 0));
      detailsPanel.add(loggingIntervalValueLabel,
                       makeGridBagConstraints(1, detRow, 2, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(gap, gap, gap, rightInset), 0, 0));
      detailsPanel.add(samplingIntervalLabel,
                       makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
          GridBagConstraints.EAST, GridBagConstraints.NONE,
          new Insets(gap, leftInset, gap, gap), 0, 0));
      detailsPanel.add(samplingIntervalValueLabel,
                       makeGridBagConstraints(1, detRow, 2, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(gap, gap, gap, rightInset), 0, 0));
    }
    else
    {
      detailsPanel.add(loggingIntervalLabel,
                       makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
          GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
          new Insets(gap, leftInset, gap, gap), 0, 0));
      // The two headers fill row 0 of intervalsPanel; addInterval puts interval n at row n + 1,
      // and updateIntvl skips these two components by starting at index 2.
      intervalsPanel.add(intervalHeaderLabel,
                         makeGridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(0, gap, 0, gap), 0,
          0));
      intervalsPanel.add(samplesHeaderLabel,
                         makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(0, gap, 0, gap), 0,
          0));
      detailsPanel.add(intervalsScrollPane, makeGridBagConstraints(1, detRow, 2,
          1, 0.0, 0.0, GridBagConstraints.WEST,
          GridBagConstraints.HORIZONTAL, new Insets(gap, gap, gap, rightInset),
          0, 0));
    }
    detailsPanel.add(currentStatesLabel, makeGridBagConstraints(0, ++detRow, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, bottomInset, gap), 0, 0));
    detailsPanel.add(currentStatesValueLabel,
        makeGridBagConstraints(1, detRow, 3, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, bottomInset, rightInset), 0, 0));

    // The ipadx values 2, 60, 65 and 20 widen the number, measurement, value and units columns
    // beyond their header text.
    readingsPanel.add(numberHeaderLabel,
                      makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, gap), 2, 0));
    readingsPanel.add(measurementHeaderLabel,
                      makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, gap), 60, 0));
    readingsPanel.add(valueHeaderLabel,
                      makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, gap), 65, 0));
    readingsPanel.add(unitsHeaderLabel,
                      makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(gap, gap, gap, gap), 20, 0));
    // Row 0 of the readings box holds the poll icon and the refresh spinner; the readings table
    // and the event note sit below them across the box.
    readingsContainerPanel.add(statusIconLabel,
                               makeGridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, gap, 0, gap), 0, 0));
    readingsContainerPanel.add(refreshPanel,
                               makeGridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, gap, 0, 0), 0, 0));
    readingsContainerPanel.add(readingsScrollPane,
                               makeGridBagConstraints(0, 1, 0, 1, 0, 0,
    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(gap, gap, bottomInset - 2, gap),
            0, 0));
    readingsContainerPanel.add(eventNoteLabel,
                               makeGridBagConstraints(0, 2, 0, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, gap, gap, gap), 0, 0));
    getContentPane().add(identificationPanel,
        makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                           new Insets(topInset, leftInset, gap, gap), 0, 0));
    getContentPane().add(detailsPanel,
                         makeGridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                                                GridBagConstraints.EAST,
                                                GridBagConstraints.BOTH,
                                                new Insets(topInset, gap, gap,
        rightInset), 0, 0));
    getContentPane().add(readingsContainerPanel,
                         makeGridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH,
      new Insets(gap, leftInset, gap, rightInset), 0, 0));
    getContentPane().add(helpButton, makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, bottomInset, gap), 0, 0));
    if(!HOBOware.isLiteVersion() && logger.isServiceAvailable(5))
      getContentPane().add(contactHobolinkButton,
                           makeGridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, leftInset, bottomInset, gap), 0, 0));
    getContentPane().add(okButton, makeGridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(gap, gap, bottomInset, rightInset), 0, 0));
    // The three button handlers and the window-closing handler are thin wrappers; OK and the
    // window's close button both end in thisWindowClosing.
    contactHobolinkButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonContactHobolinkActionPerformed(e);
      }
    });
    okButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonOKActionPerformed(e);
      }
    });
    helpButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonHelpActionPerformed(e);
      }
    });
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        thisWindowClosing(e);
      }
    });
    // The dialog has a fixed size; the readings viewport is instead capped against the screen size
    // in initializeStatusValues.
    setResizable(false);
    String deploymentNumber = Integer.toString(logger.getDeploymentNumber());
    // This local String shadows the manufacturerLabel field; the formatted vendor name ends up in
    // vendorIdLabel, while the field keeps its caption.
    String manufacturerLabel = device.getVendorName();
    String formattedLabel = null;
    // Break the vendor name before "Corporation" onto a second line
    int corpWordIndex = manufacturerLabel.indexOf("Corporation");
    // Example: for "Example Corporation" the index is 8, the first line is substring(0, 7) =
    // "Example" without the space, and the second line is "Corporation", joined by an HTML line
    // break.
    if (corpWordIndex != -1)
    {
      formattedLabel = "<HTML><P ALIGN=\"LEFT\">";
      String firstLine = manufacturerLabel.substring(0, corpWordIndex - 1);
      formattedLabel += firstLine + "<BR>";
      String secondLine = manufacturerLabel.substring(corpWordIndex,
          manufacturerLabel.length());
      formattedLabel += secondLine;
      manufacturerLabel = formattedLabel;
    }

    String textDescription = device.getDescription();
    OLaunchParameters launchParams = logger.getLaunchParameters();
    String launchDescription = launchParams.getLaunchDescription();
    String channelTableLabel = null;
    String firstName = null;
    String secondName = null;
    String thirdName = null;
    DecimalFormat df = new DecimalFormat("0.00");
    String loggingInterval;
    // Zero gives N/A, a fraction of a second gives two decimals plus the seconds abbreviation, and
    // anything else is split into whole hours, minutes and seconds. Example: 3725 s gives 1 hour,
    // leaves 125, then 2 minutes, leaves 5, so "1h 2m 5s"; 0.25 gives "0.25" plus the
    // abbreviation.
    double dLoggingInterval = launchParams.getLoggingInterval();
    if (dLoggingInterval == 0)
    {
      loggingInterval = "N/A";
    }
    else if (dLoggingInterval < 1 && dLoggingInterval > 0)
    {
      loggingInterval = df.format(dLoggingInterval) + " " +
                        UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_LC);
    }
    else
    {
      int intHours = (int)(dLoggingInterval / 3600);
      dLoggingInterval -= intHours * 3600;
      int intMinutes = (int)(dLoggingInterval / 60);
      dLoggingInterval -= intMinutes * 60;
      loggingInterval = intHours + "h ";
      loggingInterval += intMinutes + "m ";
      // The int cast drops the fraction, so 90.7 s shows as "0h 1m 30s".
      loggingInterval += (int)dLoggingInterval + "s";
    }
    String serialNumber = device.getSerialNumber();
    String firmwareVersionNum = logger.getLoggerFirmwareVersionNumber();
    // Without a firmware version string the short version number is parsed instead; with one, the
    // hardware version is appended after a comma, so "1.23" with hardware 4 shows "1.23,4".
    if(firmwareVersionNum == null)
    {
      short fw = logger.getLoggerVersionNumber();
      firmwareVersionNum = OSwingUtilities.parseFWVersion(fw);
    }
    else
    {
      firmwareVersionNum += "," + logger.getLoggerHardwareVersionNumber();
    }
    setTitle("Status");
    loggerLabel.setText(textDescription);
    int pid = device.getPID();
    // The device image is chosen from the product ID and the device description.
    deviceImageLabel.setIcon(MilebexFrame.getDeviceImage(pid, textDescription, true));

    deploymentLabel.setText(deploymentNumber);
    launchDescriptionLabel.setText(launchDescription);
    vendorIdLabel.setText(manufacturerLabel);
    loggingIntervalValueLabel.setText(loggingInterval);
    serialNumberLabel.setText(serialNumber);
    firmwareLabel.setText(firmwareVersionNum);

    // Fetch cellular connection info
    if(!HOBOware.isLiteVersion() && logger.isCommServiceAvailable((byte) 1))
    {
      // Casts the logger to OLoggerUF769 for the cellular query; when the query returns false the
      // "imsi" and "imei" placeholder texts stay.
      if(((OLoggerUF769) logger).writeGetCGMInfoCommand())
      {
        String iccid = ((OLoggerUF769) logger).getCellularIMSI();
        String imei = ((OLoggerUF769) logger).getCellularIMEI();

        imsiValueLabel.setText(iccid);
        imeiValueLabel.setText(imei);
      }
    }

    // Builds one table row per interval, numbering them from 1 and formatting each time like the
    // single interval above.
    if (!boolSingleInterval)
    {
      int intervalCount = launchParams.getIntervalCount();
      OIntervalItem intervalItem;
      // Total samples memory can hold for the enabled real channels, or -1 when their bit sizes
      // add up to 0.
      long maxSamples = getMaxSamples(logger, launchParams);
      int sampleUsage = 0;
      boolean usedApproxVals = false;
      for (int intvlNum = 0; intvlNum < intervalCount; intvlNum++)
      {
        intervalItem = launchParams.getIntervalItem(intvlNum);
        double dInterval = intervalItem.getLogIntervalSeconds();
        String interval = "";
        if (dInterval == 0)
        {
          interval = "N/A";
        }
        else if (dInterval < 1 && dInterval > 0)
        {
          interval = (intvlNum + 1) + ": ";
          interval += df.format(dInterval) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_LC);
        }
        else
        {
          int intHours = (int) (dInterval / 3600);
          dInterval -= intHours * 3600;
          int intMinutes = (int) (dInterval / 60);
          dInterval -= intMinutes * 60;
          interval = (intvlNum + 1) + ": ";
          interval += intHours + "h ";
          interval += intMinutes + "m ";
          interval += (int) dInterval + "s";
        }
        // Each interval but the last shows its own sample count; the last shows what is left of
        // maxSamples and is marked approximate. Example: maxSamples 1000 with earlier intervals of
        // 200 and 300 samples gives the last interval 500.
        String samples = String.valueOf(intervalItem.getSamplesToTake());
        if (intvlNum == intervalCount - 1)
        {
          samples = String.valueOf(maxSamples - sampleUsage);
          usedApproxVals = true;
        }
        sampleUsage += intervalItem.getSamplesToTake();
        addInterval(intervalsPanel, intvlNum, interval, samples,
                    usedApproxVals);
      }
      // With three or more intervals the pane is capped at three header-label heights plus gap,
      // and widened by the vertical scroll bar's width so the bar fits beside the text.
      if (intervalCount > 2)
      {
        // Component 0 is the interval header label, used here as the height of one row.
        JLabel tempLabel = (JLabel) intervalsPanel.getComponent(0);
        Dimension intervalPanelSize = new Dimension(tempLabel.getPreferredSize());
        intervalsScrollPane.setPreferredSize(new Dimension(
            (int) intervalsScrollPane.getPreferredSize().getWidth() +
            intervalsScrollPane.getVerticalScrollBar().getPreferredSize().width,
            intervalPanelSize.height * 3 + gap));
      }
    }

    // OK becomes the default button, so Enter closes the dialog.
    okButton.setDefaultCapable(true);
    getRootPane().setDefaultButton(okButton);
    // Custom focus traversal that starts on the OK button
    originalFocusPolicy = getFocusTraversalPolicy();
    // First and default focus always go to OK, while Tab and Shift-Tab order follows the saved
    // policy with the dialog as the root.
    ContainerOrderFocusTraversalPolicy focusPolicy = new ContainerOrderFocusTraversalPolicy()
    {
      public Component getFirstComponent(Container c)
      {
        return okButton;
      }

      public Component getDefaultComponent(Container c)
      {
        return okButton;
      }

      /**
       * Returns the component that should be focused after the specified
       * component, using the original policy.
       */
      public Component getComponentAfter(Container container,
                                         Component component)
      {
        return originalFocusPolicy.getComponentAfter(
            StatusDialog.this, component);
      }

      /**
       * Returns the component that should be focused before the specified
       * component, using the original policy.
       */
      public Component getComponentBefore(Container container,
                                               Component component)
      {
        return originalFocusPolicy.getComponentBefore(
            StatusDialog.this, component);
      }

    };
    setFocusTraversalPolicy(focusPolicy);

    // Undoes the wait cursor set in the constructor.
    frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /** Initialize the status values. */
  public void initializeStatusValues()
  {
    // Takes the first status snapshot with the frame's units preference and the current refresh
    // interval; on failure it records the error, requests a stop and closes through
    // checkExceptionAndClose.
    try
    {
      currentStatus = logger.createOLoggerCurrentStatus(frame.
          getUnitsPreference(), refreshInterval);
    }
    catch (OException ex)
    {
      onsetSystem.writeLoggingMessage(
          "Exception thrown by OLogger.createOLoggerCurrentStatus");
      OSwingUtilities.printStackTrace(ex, onsetSystem);
      lastException = ex;
      stopRequested = true;
      checkExceptionAndClose();
    }
    /** For the event state dialog, show a note when an event channel is present. */
    if (this instanceof StatusDialogEvtState)
    {
      // Scans the parameter rows for a channel identifier (member 7) equal to "9" and stops at the
      // first match.
      OParameters parData = currentStatus.getParameters();
      int eventsIndex;

      boolean hasEvents = false;
      for (eventsIndex = 0;
           eventsIndex < parData.m_vValueCollection.size();
           eventsIndex++)
      {
        String chanIdentifier = parData.getParamMember(eventsIndex, 7);
        if (chanIdentifier.equals(String.valueOf(9)))
        {
          hasEvents = true;
          break;
        }
      }
      if (hasEvents)
      {
        eventNoteLabel.setText(
            "* Indicates event count since this status screen opened.");
        eventNoteLabel.setVisible(true);
      }
    }

    /** Set the battery level indicator state. */
    setLEDLevel(batteryLabels, (float) currentStatus.getBatteryVoltage(), 0,
                getToolkit());

    /** Set the memory usage indicator level */
    setLEDLevel(fullnessLabels, currentStatus.getPercentFull(), 1, getToolkit());

    OParameters parData = currentStatus.getParameters();
    if (parData == null)
    {
      onsetSystem.writeLoggingMessage(
          "ERROR: OLoggerCurrentStatus.getParameters() returned null OParameters.");
    }

    // Status text by precedence: "Launched" is a prefix, "Logging" is appended while running, and
    // otherwise the first match of full, button wait, coupler wait, delayed start or hold replaces
    // the text, else "Logger is stopped". Example: launched and running gives "Launched, Logging";
    // launched and full but not running gives "Logger is Full".
    boolean flagLaunched = logger.isLaunched();
    boolean flagRunning = logger.isRunning();
    boolean flagFull = currentStatus.isFull();
    boolean flagWaitOnButton = false, flagWaitOnCoupler = false;
    // On a trigger a coupler wins over a button; with neither, both flags stay false and a later
    // case decides the text.
    if (logger.isOnTrigger())
    {
      if (logger.hasCoupler())
      {
        flagWaitOnCoupler = true;
      }
      else if (logger.hasButton())
      {
        flagWaitOnButton = true;
      }
    }
    boolean flagDelayedStart = logger.isOnDelay();
    boolean flagOnHold = logger.isOnHold();
    String status = null;
    if (flagLaunched)
    {
      status = augmentStatus(status, "Launched");
    }
    if (flagRunning)
    {
      String stateBuffer = augmentStatus(status, "Logging");
      status = stateBuffer;
    }
    else if (flagFull)
    {
      status = "Logger is Full";
    }
    else if (flagWaitOnButton)
    {
      status = "Awaiting Button Start";
    }
    else if (flagWaitOnCoupler)
    {
      status = "Awaiting Coupler Start";
    }
    else if (flagDelayedStart)
    {
      status = "Awaiting Delayed Start";
    }
    else if (flagOnHold)
    {
      status = "On Hold for Later Launch";
    }
    else
    {
      status = "Logger is stopped";
    }
    // Cloned so that setting the launch time zone below changes only this copy and not the frame's
    // format.
    SimpleDateFormat df = (SimpleDateFormat) ( frame.
                                              getDateFormat(DateFormat.MEDIUM)).clone();

    // Show the launch time in the launch time zone
    Calendar launchTime = logger.getLastLaunchTime();
    // Formats in the time zone stored with the launch time instead of the default zone of this
    // computer.
    df.setTimeZone(launchTime.getTimeZone());
    onsetSystem.writeLoggingMessage("StatusDialog lastLaunchTime: " +
                                    df.format(launchTime.getTime()));
    logger.getRawTZOffset();
    logger.getTZOffset();
    // Formatted before the delay is added below, because launchTime.add changes this Calendar
    // itself.
    String dateTimeString_tz = df.format(launchTime.getTime());

    // Delayed start is the launch time plus getDelay() seconds; a 09:00:00 launch with a delay of
    // 3600 shows 10:00:00.
    launchTime.add(Calendar.SECOND, logger.getLaunchParameters().getDelay());
    String delayedStartString = df.format(launchTime.getTime());


    // Full version only: appends the relay state, reading 0 as open and any other value as closed.
    if ( !HOBOware.isLiteVersion() && logger.hasRelays() )
    {
      int relayState = ((OLoggerUF769)logger).writeGetCurrentRelayStateCommand();
      status += ", Relay is " +
          (relayState == 0 ? "open" : "closed");
    }
    currentStatusLabel.setText(status);
    // The delayed-start row appears while waiting on a delay, or while running with a delay of
    // more than one second.
    if (flagDelayedStart || (flagRunning && logger.getDelay() > 1))
    {
      delayedStartLabel.setVisible(true);
      delayedStartValueLabel.setVisible(true);
      delayedStartValueLabel.setText(delayedStartString);
    }
    lastLaunchedValueLabel.setText(dateTimeString_tz);
    // lastParam marks the final row so addMeasurement gives it the vertical weight that keeps rows
    // at the top.
    boolean lastParam = false;
    int iEndCheck = parData.m_vValueCollection.size();

    // Each parameter row becomes one table row; members 2, 3, 4, 6, 1 and 7 are read as value,
    // label, units, enabled flag, sensor flag and channel identifier.
    for (int iCurParam = 0; iCurParam < iEndCheck; iCurParam++)
    {
      String value = parData.getParamMember(iCurParam, 2);
      String label = parData.getParamMember(iCurParam, 3);
      String units = parData.getParamMember(iCurParam, 4);
      String isEnabled = parData.getParamMember(iCurParam, 6);
      String isSensorChannel = parData.getParamMember(iCurParam, 1);
      String chanIdentifier = parData.getParamMember(iCurParam, 7);

      if (iCurParam == iEndCheck - 1)
      {
        lastParam = true;
      }
      addMeasurement(readingsPanel, iCurParam, label, value, units, isEnabled,
                     isSensorChannel, chanIdentifier, lastParam);
    }
    // Limit the readings viewport to a fraction of the screen size
    JViewport chanViewport = readingsScrollPane.getViewport();
    // Caps the viewport at a quarter of the screen height, 270 px on a 1080 px screen; the width
    // check below caps it at 90 percent of the screen width, 1728 px of 1920.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension rdgScrollPaneSize =
        readingsScrollPane.getPreferredSize();
    double screenSpaceFrac = .25;
    double screenWidthFrac = .9;
    if (rdgScrollPaneSize.
        getHeight() >
        screenSize.getHeight() * screenSpaceFrac)
    {
      onsetSystem.writeLoggingMessage("\nStatus Screen Sizing Params");
      onsetSystem.writeLoggingMessage("Screen Height: " + screenSize.getHeight());
      onsetSystem.writeLoggingMessage("Chan ScrollPane Height: " +
                                      rdgScrollPaneSize.getHeight());
      chanViewport.setPreferredSize(new Dimension((int) rdgScrollPaneSize.
          getWidth(), (int) (screenSize.getHeight() * screenSpaceFrac)));
      chanViewport.setMaximumSize(new Dimension((int) rdgScrollPaneSize.getWidth(),
          (int) (screenSize.getHeight() * screenSpaceFrac)));
    }
    // Read again because the height cap above can change the preferred size that the width check
    // compares.
    rdgScrollPaneSize = readingsScrollPane.getPreferredSize();
    if (rdgScrollPaneSize.getWidth() > screenSize.getWidth() * screenWidthFrac)
    {
      onsetSystem.writeLoggingMessage("\nStatus Screen Sizing Params");
      onsetSystem.writeLoggingMessage("Screen Width: " + screenSize.getWidth());
      onsetSystem.writeLoggingMessage("Chan ScrollPane Width: " +
                                      rdgScrollPaneSize.getWidth());
      chanViewport.setPreferredSize(new Dimension( (int) (screenSize.getWidth() *
          screenWidthFrac), (int) rdgScrollPaneSize.getHeight()));
      chanViewport.setMaximumSize(new Dimension( (int) (screenSize.getWidth() *
          screenWidthFrac), (int) rdgScrollPaneSize.getHeight()));
    }
  }

  /**
   * Asks the saved policy rather than the OK-first override installed in initComponents, so
   * callers get the default the dialog had before.
   */
  protected Component sdGetDefaultComponent()
  {
    return originalFocusPolicy.getDefaultComponent(this);
  }

  /** Starts the OThread that runs the Status window refresh thread.
   */
  public void startStatusLoop()
  {
    // The thread joins the frame's thread group and polls until stopRequested is set, the dialog
    // is hidden after at least one good poll, the thread is killed, or an update throws.
    statusThread = new OThread(frame.getThreadGroup(),
                   new Runnable()
    {
      // Latest parameters, kept as a field of this Runnable so the rebuild Runnable inside
      // updateStatusDialog can read them.
      OParameters parData = null;

      public void run()
      {
        int successCount = 0;
        try
        {
          // Replaces the snapshot from initializeStatusValues with a fresh one before polling
          // starts; failure here closes at once and skips the loop.
          currentStatus = logger.createOLoggerCurrentStatus(frame.
              getUnitsPreference(), refreshInterval);
        }
        catch (OException ex)
        {
          onsetSystem.writeLoggingMessage(
              "Exception thrown by OLogger.createOLoggerCurrentStatus");
          OSwingUtilities.printStackTrace(ex, onsetSystem);
          lastException = ex;
          stopRequested = true;
          checkExceptionAndClose();
          return;
        }
        while (!stopRequested)
        {
          // successCount > 0 lets the first poll run even before the window is showing; after
          // that, a hidden window ends the loop.
          if (isVisible() == false && successCount > 0)
          {
            onsetSystem.writeLoggingMessage(
                "IsVisible test hit, killing StatusLoop");
            stopRequested = true;
            break;
          }
          if (statusThread.isKilled())
          {
            onsetSystem.writeLoggingMessage(
                "isKilled test hit, killing StatusLoop");
            stopRequested = true;
            break;
          }
          try
          {
            updateStatusDialog();
            successCount++;
          }
          catch (Exception ex)
          {
            onsetSystem.writeLoggingMessage(
                "Exception thrown by StatusLoop.updateStatusDialog");
            OSwingUtilities.printStackTrace(ex, onsetSystem);
            lastException = ex;
            stopRequested = true;
            break;
          }
        }
        // Runs after every exit from the loop; it returns early when the window is already hidden,
        // so after a normal close it only unblocks the frame.
        checkExceptionAndClose();
      }

      // One poll: checks the device, reloads the status, updates events, gauges, status text,
      // interval highlight and reading values, then sleeps out the rest of refreshInterval
      // measured from polltime.
      public void updateStatusDialog() throws Exception
      {
        // An unplugged logger becomes an exception, which the loop catches to record, stop and
        // close.
        if (logger.isODeviceCurrent() == false)
        {
          onsetSystem.writeLoggingMessage(
              "Logger is no longer there, throwing exception from StatusDialog.updateStatusDialog.");
          throw new Exception("Logger has been unplugged");
        }
        long polltime = Calendar.getInstance().getTimeInMillis();
        statusIconLabel.setIcon(new ImageIcon(statusImage));
        statusIconLabel.repaint();

        try
        {
          // Pushes a changed spinner value into the status object before it reloads.
          if (refreshInterval != currentStatus.getStatusInterval())
          {
            currentStatus.setStatusInterval(refreshInterval);
          }
          currentStatus.reload();
        }
        catch (OException ex)
        {
          throw ex;
        }
        parData = currentStatus.getParameters();

        // A null parameter set is logged and the exception rethrown, so the loop ends with it as
        // lastException.
        try
        {
          onsetSystem.writeLoggingMessage(
              "Status Code from getCurrentReading: " +
              parData.m_iReturnStatusCode);
        }
        catch (NullPointerException npex)
        {
          onsetSystem.writeLoggingMessage(
              "NPE thrown from parData.m_iReturnStatusCode");
          if (parData == null)
          {
            onsetSystem.writeLoggingMessage("parData is null");
          }
          throw npex;
        }

        // Skip the display update when the reading returned an error code
        if (parData.m_iReturnStatusCode != 0)
        {
          //Pause before trying again
          try
          {
            // A non-zero return code skips this pass after half a second, and the loop polls again
            // without the normal refresh wait.
            Thread.sleep(500);
          }
          catch (InterruptedException intex)
          {
          }
          return;
        }

        onsetSystem.writeLoggingMessage("parData.m_iReturnStatusCode = " +
                                        parData.m_iReturnStatusCode);

        String[] strIncidentEventDescSet = currentStatus.getCurrentEvents();
        String currentEvents;

        // Only the first entry of the event description array is shown; an empty string becomes
        // "None".
        currentEvents = strIncidentEventDescSet[0];

        if (currentEvents.length() == 0)
        {
          currentEvents = "None";
        }

        if (!currentStatesValueLabel.getText().equals(currentEvents))
        {
          currentStatesValueLabel.setText(currentEvents);
        }
        // Both gauges are redrawn each poll, memory from the fraction full and battery from the
        // voltage.
        setLEDLevel(fullnessLabels, currentStatus.getPercentFull(), 1, getToolkit());
        float batteryLevel = (float)currentStatus.getBatteryVoltage();
        setLEDLevel(batteryLabels, batteryLevel, 0, getToolkit());

        /** Set the status of the Status screen. */
        boolean flagLaunched = logger.isLaunched();
        boolean flagRunning = logger.isRunning();
        boolean flagFull = currentStatus.isFull();
        boolean flagWaitOnButton = false, flagWaitOnCoupler = false;
        if (logger.isOnTrigger())
        {
          if (logger.hasCoupler())
          {
            flagWaitOnCoupler = true;
          }
          else if (logger.hasButton())
          {
            flagWaitOnButton = true;
          }
        }
        boolean flagDelayedStart = logger.isOnDelay();
        boolean flagOnHold = logger.isOnHold();
        String stateBuffer = null;
        if (flagLaunched)
        {
          stateBuffer = augmentStatus(stateBuffer, "Launched");
        }
        if (flagRunning)
        {
          stateBuffer = augmentStatus(stateBuffer, "Logging");
        }
        else if (flagFull)
        {
          stateBuffer = "Logger is Full";
        }
        else if (flagWaitOnButton)
        {
          stateBuffer = "Awaiting Button Start";
        }
        else if (flagWaitOnCoupler)
        {
          stateBuffer = "Awaiting Coupler Start";
        }
        else if (flagDelayedStart)
        {
          stateBuffer = "Awaiting Delayed Start";
        }
        else if (flagOnHold)
        {
          stateBuffer = "On Hold for Later Launch";
        }
        else
        {
          stateBuffer = "Logger is stopped";
        }

        // Same precedence as in initializeStatusValues, rebuilt from the fresh flags on each poll.
        currentStatusLabel.setText(stateBuffer);
        int currentInterval;
        if (flagRunning)
        {
          // Stops querying once currentIntervalNumber equals the interval count, and calls
          // updateIntvl only when the reported number changes; the cast needs the logger to be an
          // OLoggerUSB while it is running.
          if (currentIntervalNumber != logger.getIntervalCount() &&
              (currentInterval = ( (OLoggerUSB) logger).
               getCurrentIntervalNumber()) != currentIntervalNumber)
          {
            updateIntvl(currentInterval);
          }
        }
        int iCurParam = 0;
        final int iEndCheck = parData.m_vValueCollection.size();
        // 4 header labels plus 4 per channel: 16 components means 3 channels. Any other count than
        // the new parameter set triggers a full rebuild of the table.
        int iNumChansOld = (readingsPanel.getComponentCount() / 4) - 1;
        if (iNumChansOld - iEndCheck != 0)
        {
          onsetSystem.writeLoggingMessage("Channels added or removed...");
          onsetSystem.writeLoggingMessage("numChansOld = " + iNumChansOld);
          onsetSystem.writeLoggingMessage("numChansNew = " + iEndCheck);
          // The rebuild runs on the event thread and this poll waits for it, so the component
          // count is settled before the next pass compares it.
          SwingUtilities.invokeAndWait(new Runnable()
          {
            public void run()
            {
          boolean lastParam = false;
          // removeAll drops the headers too, so they are added back first; the rebuilt headers use
          // insets (3,0,0,3) and padding 2 instead of the values used in initComponents.
          readingsPanel.removeAll();

          readingsPanel.add(numberHeaderLabel,
                        makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 0, 0, 3), 2, 0));
      readingsPanel.add(measurementHeaderLabel,
                        makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 0, 0, 3), 2, 0));
      readingsPanel.add(valueHeaderLabel,
                        makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 0, 0, 3), 2, 0));
      readingsPanel.add(unitsHeaderLabel,
                        makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 0, 0, 3), 2, 0));

          for (int iCurParam = 0; iCurParam < iEndCheck; iCurParam++)
          {
            String value = parData.getParamMember(iCurParam, 2);
            String label = parData.getParamMember(iCurParam, 3);
            String units = parData.getParamMember(iCurParam, 4);
            parData.getParamMember(iCurParam, 5);
            String isEnabled = parData.getParamMember(iCurParam, 6);
            String isSensorChannel = parData.getParamMember(iCurParam, 1);
            String chanIdentifier = parData.getParamMember(iCurParam, 7);

            if ((iCurParam) == iEndCheck - 1)
            {
              lastParam = true;
            }
            addMeasurement(readingsPanel, iCurParam, label, value, units,
                           isEnabled,
                           isSensorChannel, chanIdentifier, lastParam);
          }
            }
          });
        }
        else
        {
          JLabel curLabel;
          String value, chanIdentifier;

          int chanIndex = -1, readingsIndex;
          // Walks only the value column: starting at index 4, every index with remainder 2 mod 4
          // (6, 10, 14 ...) is a value label, mapped to channels 0, 1, 2 ... in order.
          for (readingsIndex = 4; readingsIndex < readingsPanel.
               getComponentCount(); readingsIndex++)
          {
            if (readingsIndex % 4 == 2) //start with 2 b/c this is the first "value" column
            {
              curLabel = (JLabel) readingsPanel.getComponent(readingsIndex);
              chanIndex++;
              value = parData.getParamMember(chanIndex, 2);
              chanIdentifier = parData.getParamMember(chanIndex, 7);
              // updateChannelValue may rewrite the text per channel identifier; in this class it
              // returns it unchanged.
              value = updateChannelValue(curLabel, chanIdentifier,
                                         value);
              curLabel.setText(value);
            }
          }
        }
        // Hook for device-specific display updates, called once per successful poll.
        deviceSpecificUpdate(parData);
        // Sleep to emulate the blinking time
        try
        {
          // The busy icon stays for 400 ms only when the interval exceeds 0.4 s, so short
          // intervals are not stretched by it.
          if (refreshInterval * 1000 > 400)
          {
            Thread.sleep(400);
          }
        }
        catch (InterruptedException iex)
        {
        }
        statusIconLabel.setIcon(new ImageIcon(flatlineImage));
        statusIconLabel.repaint();
        // Intervals of one second or less sleep once for the rest of the interval; 1 s with 550 ms
        // already spent sleeps 450 ms.
        if (refreshInterval <= 1)
        {
          long timeSinceLastPoll = Calendar.getInstance().getTimeInMillis() -
              polltime;
          long sleepDelay = (long) ( (refreshInterval * 1000) - timeSinceLastPoll);
          if (sleepDelay > 0)
          {
            try
            {
              Thread.sleep( (int) sleepDelay);
            }
            catch (InterruptedException iex)
            {
            }
          }
          return;
        }
        long timeSinceLastPoll = Calendar.getInstance().getTimeInMillis() -
            polltime;
        // Longer intervals sleep in 500 ms steps so stops, interval changes and unplugging are
        // seen within about half a second. Example: 5 s with 600 ms spent gives 4400 ms, 8 steps
        // of 500, then the remainder below.
        long sleepTime = (long) ( (refreshInterval * 1000) - timeSinceLastPoll);
        int numIterations = (int) (sleepTime / 500);
        double intervalAtStart = refreshInterval;
        for (int i = 0; i < numIterations; i++)
        {
          try
          {
            Thread.sleep(500);
          }
          catch (InterruptedException iex)
          {
          }
          if (stopRequested)
          {
            break;
          }
          // Breaks only when the interval changed and the new deadline from polltime has already
          // passed, such as a change from 60 to 2 s ten seconds in. A longer new interval keeps
          // looping, and the remainder below stretches the wait.
          if (intervalAtStart != refreshInterval &&
              ( (double) polltime + (refreshInterval * 1000)) <
              Calendar.getInstance().getTimeInMillis())
          {
            break;
          }
          if (logger.isODeviceCurrent() == false)
          {
            onsetSystem.writeLoggingMessage(
                "Logger is no longer there, throwing exception from StatusDialog.updateStatusDialog.");
            throw new Exception("Logger has been unplugged");
          }
        }
        // Recomputed with the current refreshInterval, covering the part under 500 ms and any
        // lengthened interval.
        timeSinceLastPoll = Calendar.getInstance().getTimeInMillis() - polltime;
        sleepTime = (long) ( (refreshInterval * 1000) - timeSinceLastPoll);
        if (sleepTime > 0)
        {
          try
          {
            Thread.sleep( (int) sleepTime);
          }
          catch (InterruptedException iex)
          {
          }
        }
      }

    });
    // Named so the thread is recognisable in logs and thread dumps.
    statusThread.setName("Status Dialog Thread");
    statusThread.start();
  }


  public void addNotify()
  {
    super.addNotify();
  }

  /**
   * Shared close path for OK, the window's close button and checkExceptionAndClose; e may be null.
   */
  void thisWindowClosing(WindowEvent e)
  {
    onsetSystem.writeLoggingMessage("StatusDialog closing");
    // Tells the polling thread to leave its loop.
    stopRequested = true;
    // Saves the spinner's current value, so the next dialog starts from it through
    // initRefreshIntvl.
    double refreshIntvlPref = getRefreshIntvlPref();
    Preferences pref = frame.getPreferences();
    pref.putDouble("status_interval", refreshIntvlPref);
    // Releases the main frame that initComponents blocked.
    frame.setAllBlocked(false);
    dispose();
    finalizeMe();
  }

  /** Called after a reading failure: closes the status window, or, when the
   *  preference keeps it open, closes the logger connection and shows the error. */
  public void checkExceptionAndClose()
  {
    // Unblocks the frame first, so it is released even when the window is already hidden and
    // nothing else below runs.
    frame.setAllBlocked(false);
    if (isVisible() == false)
    {
      return;
    }
    Preferences pref = frame.getPreferences();
    // close_status defaults to true, so without a stored preference a failure closes the window.
    boolean closeStatus = pref.getBoolean("close_status", true);
    if (closeStatus)
    {
      thisWindowClosing(null);
    }
        else
        {
          // Otherwise the window stays open while the logger connection is closed and the recorded
          // error, if any, is shown.
          logger.prepareForStatusClose();
          logger.closeLoggerConnection();

          if (lastException != null)
          {
            JOptionPane.showMessageDialog(this,
                                          lastException.getMessage(),
                                          "Error Checking Status",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
  }

  /**
   * Panel type 0 creates and adds only labels[0] as one icon-and-text battery label; any other
   * type creates one label per array slot as gauge segments, laid out left to right with a 2-pixel
   * gap.
   */
  public static void createLEDGauge(JLabel[] labels, JPanel containingPanel,
      int panelType, boolean flagEnergyStore)
  {
    containingPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    if(panelType==0)
    {
      labels[0] = new JLabel();
      containingPanel.add(labels[0]);
      return;
    }
    else
    {
      for (int i = 0; i < labels.length; i++) {
        labels[i] = new JLabel();
        containingPanel.add(labels[i]);
      }
    }
  }
  /** Set the level appropriately of the LEDs based on the voltage*/
  public void setLEDLevel(JLabel[] arrLabels, double voltage, int panelType,
                          Toolkit toolkit)
  {
    // Loaded on each call; used for the unlit memory segments.
    Image imgEmptyBattery = toolkit.getImage(ClassLoader.getSystemResource(
        "Milebex/Images/newschenkcons/batteryEmpty.png"));
    Image imgMidLevelBattery = null;
    double batteryLevel = 0;
    if (panelType == 0)
    {

      // State batteries show GOOD only for state 1 and BAD for any other state; the state comes
      // from the current snapshot, or from the logger before the first snapshot exists.
      if(logger.hasStateBattery())
      {
        int readState;
        if(currentStatus != null)
          readState = currentStatus.getBatteryState();
        else
          readState = logger.getBatteryState();

        if(readState == 1)
        {
          arrLabels[0].setIcon(new ImageIcon (batteryGoodImage));
          arrLabels[0].setForeground(new Color(0, 128, 0));
          arrLabels[0].setText("<HTML><B>" + "GOOD" + "</B></HTML>");
        }
        else
        {
          arrLabels[0].setIcon(new ImageIcon (batteryEmptyImage));
          arrLabels[0].setText("<HTML><B>" +
                               "BAD" +
                               "</B></HTML>");
          arrLabels[0].setForeground(Color.RED);

        }
        arrLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
        arrLabels[0].setVerticalAlignment(SwingConstants.CENTER);
        arrLabels[0].setHorizontalTextPosition(SwingConstants.RIGHT);
        arrLabels[0].setVerticalTextPosition(SwingConstants.CENTER);
        return;
      }
      else
      {
        // The displayable level is truncated to int: 2.7 picks the level-2 image, and any value
        // outside 0 to 3 after truncation picks the full image. OSER loggers show the passed value
        // as the percent text; others ask the logger.
        batteryLevel = logger.getDisplayableBatteryLevel( voltage );
        switch( (int)batteryLevel )
        {
          case 0:
            arrLabels[0].setIcon(new ImageIcon (batteryEmptyImage));
            break;
          case 1:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel1Image));
            break;
          case 2:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel2Image));
            break;
          case 3:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel3Image));
            break;
          default:
            arrLabels[0].setIcon(new ImageIcon (batteryGoodImage));
            break;
        }

        // For OSER, the passed value is shown directly as a percentage
        if( logger instanceof OLoggerOSER )
          arrLabels[0].setText( Integer.toString( (int)voltage ) + " %");
        else
          arrLabels[0].setText( Integer.toString( (int)logger.getBatteryPercentage() ) + " %");

        arrLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
        arrLabels[0].setVerticalAlignment(SwingConstants.CENTER);
        arrLabels[0].setHorizontalTextPosition(SwingConstants.RIGHT);
        arrLabels[0].setVerticalTextPosition(SwingConstants.CENTER);
        return;
      }
    }
    {
      // Reached only for panel types other than 0, since both battery branches return. The value
      // is a fraction: 0.37 gives fullness 3.7, the text "37 %" on the last segment, and the first
      // three segments lit.
      Image imgFullFISensors =
          toolkit.getImage(ClassLoader.getSystemResource(
          "Milebex/Images/newschenkcons/batteryFull.png"));
      double fullness = 0;
      fullness = voltage * 10;
      arrLabels[arrLabels.length - 1].setText( (int) (fullness * 10) + " %");
      arrLabels[arrLabels.length - 1].setHorizontalTextPosition(SwingConstants.
          RIGHT);
      arrLabels[arrLabels.length - 1].setVerticalTextPosition(SwingConstants.
          CENTER);

      for (int iCount = 0; iCount < arrLabels.length; iCount++) {
        if (iCount < (int) fullness) {
          arrLabels[iCount].setIcon(new ImageIcon(
              imgFullFISensors));
        }
        else {
          arrLabels[iCount].setIcon(new ImageIcon(imgEmptyBattery));
        }
      }
    }
  }


  /**
   * Static variant for callers without a dialog: the battery state is passed in, and a
   * NullPointerException from hasStateBattery leaves hasState false so the level branch is used.
   */
  public static void setLEDLevel(JLabel[] arrLabels, double voltage, int panelType,
      Toolkit toolkit, OLogger logger, int batteryState)
  {
    Image imgGoodBattery = null;
    Image imgEmptyBattery = null;
    double batteryLevel = 0;
    boolean hasState = false;
    // A null logger only makes hasState false here.
    try{ hasState = logger.hasStateBattery(); }catch(NullPointerException e){}

    if (panelType == 0)
    {

      if(hasState)
      {
        if(batteryState == 1)
        {
          arrLabels[0].setIcon(new ImageIcon (batteryGoodImage));
          arrLabels[0].setForeground(new Color(0, 128, 0));
          arrLabels[0].setText("<HTML><B>" + "GOOD" + "</B></HTML>");
        }
        else
        {
          arrLabels[0].setIcon(new ImageIcon (batteryEmptyImage));
          arrLabels[0].setText("<HTML><B>" +
                               "BAD" +
                               "</B></HTML>");
          arrLabels[0].setForeground(Color.RED);
        }
        arrLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
        arrLabels[0].setVerticalAlignment(SwingConstants.CENTER);
        arrLabels[0].setHorizontalTextPosition(SwingConstants.RIGHT);
        arrLabels[0].setVerticalTextPosition(SwingConstants.CENTER);
        return;
      }
      else
      {
        batteryLevel = logger.getDisplayableBatteryLevel( voltage );
        switch( (int)batteryLevel )
        {
          case 0:
            arrLabels[0].setIcon(new ImageIcon (batteryEmptyImage));
            break;
          case 1:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel1Image));
            break;
          case 2:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel2Image));
            break;
          case 3:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel3Image));
            break;
          default:
            arrLabels[0].setIcon(new ImageIcon (batteryGoodImage));
            break;
        }

        // For OSER, the passed value is shown directly as a percentage
        if( logger instanceof OLoggerOSER )
          arrLabels[0].setText( Integer.toString( (int)voltage ) + " %");
        else
          arrLabels[0].setText( Integer.toString( (int)logger.getBatteryPercentage() ) + " %");

        arrLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
        arrLabels[0].setVerticalAlignment(SwingConstants.CENTER);
        arrLabels[0].setHorizontalTextPosition(SwingConstants.RIGHT);
        arrLabels[0].setVerticalTextPosition(SwingConstants.CENTER);
        return;
      }
    }
    {
      // Same fraction rule as the instance method: segments below (int)(value × 10) are lit, and
      // the last segment carries the percent text.
      Image imgFullFISensors = toolkit.getImage(ClassLoader.getSystemResource(
        "Milebex/Images/newschenkcons/batteryFull.png"));
      Image imgEmptyFISensors = toolkit.getImage(ClassLoader.getSystemResource(
          "Milebex/Images/newschenkcons/batteryEmpty.png"));
      double fullness = 0;
      fullness = voltage * 10;
      arrLabels[arrLabels.length - 1].setText( (int) (fullness * 10) + " %");
      arrLabels[arrLabels.length - 1].setHorizontalTextPosition(SwingConstants.RIGHT);
      arrLabels[arrLabels.length - 1].setVerticalTextPosition(SwingConstants.CENTER);

      for (int iCount = 0; iCount < arrLabels.length; iCount++) {
        if (iCount < (int) fullness) {
          arrLabels[iCount].setIcon(new ImageIcon(imgFullFISensors));
        }
        else {
          arrLabels[iCount].setIcon(new ImageIcon(imgEmptyFISensors));
        }
      }
    }
  }

  /**
   * Same as the static setLEDLevel, except that the percent text for loggers other than OSER comes
   * from getBackupBatteryPercentage.
   */
  public static void setBackupLEDLevel(JLabel[] arrLabels, double voltage, int panelType,
                          Toolkit toolkit, OLogger logger, int batteryState)
  {
    Image imgGoodBattery = null;
    Image imgEmptyBattery = null;
    double batteryLevel = 0;
    boolean hasState = false;
    try{ hasState = logger.hasStateBattery(); }catch(NullPointerException e){}

    if (panelType == 0)
    {

      if(hasState)
      {
        if(batteryState == 1)
        {
          arrLabels[0].setIcon(new ImageIcon (batteryGoodImage));
          arrLabels[0].setForeground(new Color(0, 128, 0));
          arrLabels[0].setText("<HTML><B>" + "GOOD" + "</B></HTML>");
        }
        else
        {
          arrLabels[0].setIcon(new ImageIcon (batteryEmptyImage));
          arrLabels[0].setText("<HTML><B>" +
                               "BAD" +
                               "</B></HTML>");
          arrLabels[0].setForeground(Color.RED);
        }
        arrLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
        arrLabels[0].setVerticalAlignment(SwingConstants.CENTER);
        arrLabels[0].setHorizontalTextPosition(SwingConstants.RIGHT);
        arrLabels[0].setVerticalTextPosition(SwingConstants.CENTER);
        return;
      }
      else
      {
        batteryLevel = logger.getDisplayableBatteryLevel( voltage );
        switch( (int)batteryLevel )
        {
          case 0:
            arrLabels[0].setIcon(new ImageIcon (batteryEmptyImage));
            break;
          case 1:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel1Image));
            break;
          case 2:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel2Image));
            break;
          case 3:
            arrLabels[0].setIcon(new ImageIcon (batteryLevel3Image));
            break;
          default:
            arrLabels[0].setIcon(new ImageIcon (batteryGoodImage));
            break;
        }

        // For OSER, the passed value is shown directly as a percentage
        if( logger instanceof OLoggerOSER )
          arrLabels[0].setText( Integer.toString( (int)voltage ) + " %");
        else
          arrLabels[0].setText( Integer.toString( (int)logger.getBackupBatteryPercentage() ) + " %");

        arrLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
        arrLabels[0].setVerticalAlignment(SwingConstants.CENTER);
        arrLabels[0].setHorizontalTextPosition(SwingConstants.RIGHT);
        arrLabels[0].setVerticalTextPosition(SwingConstants.CENTER);
        return;
      }
    }
    {
      // Same fraction rule as setLEDLevel for the backup gauge's segments.
      Image imgFullFISensors = toolkit.getImage(ClassLoader.getSystemResource(
        "Milebex/Images/newschenkcons/batteryFull.png"));
      Image imgEmptyFISensors = toolkit.getImage(ClassLoader.getSystemResource(
          "Milebex/Images/newschenkcons/batteryEmpty.png"));
      double fullness = 0;
      fullness = voltage * 10;
      arrLabels[arrLabels.length - 1].setText( (int) (fullness * 10) + " %");
      arrLabels[arrLabels.length - 1].setHorizontalTextPosition(SwingConstants.RIGHT);
      arrLabels[arrLabels.length - 1].setVerticalTextPosition(SwingConstants.CENTER);

      for (int iCount = 0; iCount < arrLabels.length; iCount++) {
        if (iCount < (int) fullness) {
          arrLabels[iCount].setIcon(new ImageIcon(imgFullFISensors));
        }
        else {
          arrLabels[iCount].setIcon(new ImageIcon(imgEmptyFISensors));
        }
      }
    }
  }
  /**
   * Returns the Help ID.
   */
  public String getHelpID()
  {
    return "status_window_htm";
  }

  public String getHelpWebPage()
  {
    // Page opened by the Help button through frame.showWebHelp.
    return "status_window.htm";
  }
  public synchronized boolean getDoneClicked()
  {
    return doneClicked;
  }

  /**
   * Adds one interval row at grid row intervalNumber + 1, below the headers, with the label at
   * column 0 and the samples at column 1, so updateIntvl finds interval n's label at index 2 + 2n.
   */
  protected void addInterval(JPanel panel,
                             int intervalNumber,
                             String labelText,
                             String textFieldText,
                             boolean asterisk)
  {
    JLabel tempLabel = new JLabel(labelText);
    JLabel tempTextField = new JLabel(textFieldText);
    tempTextField.setHorizontalAlignment(SwingConstants.CENTER);
    // Approximate counts are greyed with setEnabled(false); updateIntvl keeps their tooltip
    // because it clears tooltips only on enabled labels.
    if (asterisk)
    {
      tempTextField.setEnabled(false);
      tempTextField.setToolTipText("This is an approximate value");
    }
    panel.add(tempLabel,
              makeGridBagConstraints(0, intervalNumber + 1, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.BOTH,
                                     new Insets(0, gap, 0, 10), 0,
                                     0));
    panel.add(tempTextField,
              makeGridBagConstraints(1, intervalNumber + 1, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.BOTH,
                                     new Insets(0, gap, 0, 10), 0,
                                     0));
  }

  /**
   * Adds one channel row of four labels at grid row rowNum + 1; the order number, measurement,
   * value, units is what the value-column walk in updateStatusDialog depends on.
   */
  protected void addMeasurement(JPanel panel, int rowNum, String dispLabel,
                                String value, String units, String enabledStr,
                                String sensor, String chanIdentifier,
                                boolean last)
  {
    double vTweak = 0;
    // The last row takes vertical weight 1, so extra height collects below it and the rows stay
    // packed at the top.
    if (last)
    {
      vTweak = 1;
    }
    JLabel tempNumberLabel = new JLabel(Integer.toString(rowNum + 1));
    JLabel tempMeasurementTextField = new JLabel(dispLabel);
    JLabel tempValueTextField = new JLabel(value);
    JLabel tempUnitsTextField = new JLabel();
    // Channel identifier "10" shows N/A instead of its units.
    if (chanIdentifier.equals(String.valueOf(10)))
    {
      tempUnitsTextField.setText("N/A");
    }
    else
    {
      tempUnitsTextField.setText(units);
    }

    Boolean flagEnabled;
    // new Boolean(String) is true only for "true" in any letter case; any other text, null
    // included, greys the row.
    if (! (flagEnabled = new Boolean(enabledStr)).booleanValue())
    {
      tempMeasurementTextField.setForeground(Color.gray);
      tempValueTextField.setForeground(Color.gray);
      tempUnitsTextField.setForeground(Color.gray);
    }

    // Hook for subclasses, called before the row's labels are added.
    initChannelValue(tempValueTextField, chanIdentifier, units);
    panel.add(tempNumberLabel,
              makeGridBagConstraints(0, rowNum + 1, 1, 1, 0.0, vTweak,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(gap, gap, gap, 10),
                                     0, 0));
    panel.add(tempMeasurementTextField,
              makeGridBagConstraints(1, rowNum + 1, 1, 1, 0.0, vTweak,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(gap, gap, gap, 10),
                                     0, 0));
    panel.add(tempValueTextField,
              makeGridBagConstraints(2, rowNum + 1, 1, 1, 0.0, vTweak,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(gap, gap, gap, 10),
                                     0, 0));
    panel.add(tempUnitsTextField,
              makeGridBagConstraints(3, rowNum + 1, 1, 1, 0.0, vTweak,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(gap, gap, gap, 10),
                                     0, 0));
  }

  /**
   * Does nothing here; protected so a subclass can prepare a value label when its row is built.
   */
  protected void initChannelValue(JLabel label, String chanIdentifier,
                                  String initialValue)
  {}

  /**
   * Returns the new value unchanged; subclasses can override it to change the text per channel
   * identifier.
   */
  protected String updateChannelValue(JLabel label, String chanIdentifier,
                                      String newValue)
  {
    return newValue;
  }

  protected void initRefreshPanel()
  {
    refreshPanel.setVisible(true);
    refreshPanel.setLayout(new GridBagLayout());
    // Starts at refreshInterval, ranges from the logger's minimum to 3600 seconds and steps by 0.5
    // s; SpinnerNumberModel throws if the start value lies outside that range, and
    // initRefreshIntvl already raised it to the minimum.
    SpinnerNumberModel spinnerModel =
        new SpinnerNumberModel(refreshInterval,
        logger.getMinimumStatusInterval(), 60 * 60, 0.5f);
    refreshSpinner = new JSpinner(spinnerModel);
    Dimension szPanel = refreshSpinner.getPreferredSize();
    // Width fits seven zeros in the spinner's font.
    szPanel.width =
        refreshSpinner.getFontMetrics(refreshSpinner.getFont()).stringWidth(
        "0000000");
    refreshSpinner.setPreferredSize(szPanel);
    refreshSpinner.setMinimumSize(szPanel);
    refreshPanel.add(new JLabel("Screen Refresh Interval:"),
                     makeGridBagConstraints(0, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0),
                                            0, 0));
    refreshPanel.add(refreshSpinner,
                     makeGridBagConstraints(1, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    refreshPanel.add(new JLabel(" sec"),
                     makeGridBagConstraints(2, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0),
                                            0, 0));
    // Every spinner change is copied into refreshInterval at once, so the running poll picks it
    // up.
    refreshSpinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        jSpinnerRefreshIntvlStateChanged(e);
      }
    });
  }

  /**
   * Reads status_interval with the preferences dialog's default and raises it to the logger
   * minimum; a stored 0.5 with a minimum of 1 gives 1.
   */
  public double initRefreshIntvl()
  {
    Preferences pref = frame.getPreferences();
    double refreshIntvlPref = pref.getDouble("status_interval",
                                             PreferencesDialog.
                                             dSTATUS_INTERVAL);
    refreshIntvlPref = Math.max(refreshIntvlPref,
                                logger.getMinimumStatusInterval());
    return refreshIntvlPref;
  }

  public double getRefreshIntvlPref()
  {
    // The cast to Double relies on the spinner model holding Double values.
    return ( (Double) refreshSpinner.getValue()).doubleValue();
  }

  protected boolean hasIntervalChannel(OLaunchParameters params)
  {
    // An empty channel list returns false.
    int channelSize = params.getNumberOfChannels();
    OChannel currentChannel;
    for (int index = 0; index < channelSize; index++)
    {
      currentChannel = params.getChannel(index);
      int chanID = currentChannel.getChanIdentifier();
      // Enabled real channels count, except channel identifiers 9 and 10
      if (currentChannel.isReal() &&
          chanID != 9 &&
          chanID != 10 &&
          currentChannel.isEnabled())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Joins parts with ", ": null plus "Launched" gives "Launched", then adding "Logging" gives
   * "Launched, Logging".
   */
  protected String augmentStatus(String status, String additionalStatus)
  {
    if (status == null)
    {
      return additionalStatus;
    }
    else
    {
      return status + ", " + additionalStatus;
    }
  }

  /**
   * Bolds the current interval's label, clears the others, and scrolls the table when the current
   * interval is past the first rows.
   */
  protected void updateIntvl(int newUsedIntvlNumber)
  {
    currentIntervalNumber = newUsedIntvlNumber;
    Component[] components = intervalsPanel.getComponents();
    for (int i = 2; i < components.length; i++) //Skip the two headers; each interval has 2 components
    {
      // The reported number is taken as 1-based: interval 2 bolds index 4, the label of the second
      // row (2 + 2 × 1).
      if (i == newUsedIntvlNumber * 2)
      {
        components[i].setFont(components[i].getFont().deriveFont(Font.BOLD));
        ((JLabel) components[i]).setToolTipText(
            "This is the current logging interval");
      }
      else
      {
        components[i].setFont(components[i].getFont().deriveFont(Font.PLAIN));
        // Disabled labels keep their approximate-value tooltip.
        if (components[i].isEnabled())
        {
          ((JLabel) components[i]).setToolTipText( (String) null);
        }
      }
    }
    if (newUsedIntvlNumber * 2 >= 6) // Beyond the first visible rows, scroll to the end
    {
      Object viewport = intervalsPanel.getParent();
      if (! ( (viewport) instanceof JViewport))
      {
        frame.getOnsetSystem().writeLoggingMessage("No Viewport found");
        return;
      }
      JViewport intervalViewport = (JViewport) viewport;
      // A large position moves the view toward the bottom-right of the interval panel.
      Point tempPoint = new Point(2000, 2000);
      intervalViewport.setViewPosition(tempPoint);
      intervalViewport.repaint();
    }
  }

  /**
   * Usable memory divided by bytes per sample; the bit total is divided by 8.0 so partial bytes
   * count.
   */
  protected long getMaxSamples(OLogger logger, OLaunchParameters launchParams)
  {
    int dataSetBitSize = getSampleBitSize(logger, launchParams);
    if (dataSetBitSize == 0)
    {
      return -1;
    }
    // Example: 12 + 12 + 8 bits = 32 bits = 4 bytes; with 65536 bytes of memory and a 256-byte
    // header, 65280 / 4 gives 16320 samples.
    double byteSize = dataSetBitSize / 8.0;
    double memSize = logger.getMemorySize() - launchParams.getHeaderSize();
    double test = 0;
    // When the header size exceeds the memory size both values are logged.
    if (memSize < test)
    {
      onsetSystem.writeLoggingMessage("m_OLogger.getMemorySize() = " +
                                      logger.getMemorySize());
      onsetSystem.writeLoggingMessage("m_OLaunchParams.getHeaderSize() = " +
                                      launchParams.getHeaderSize());
    }
    return (long) (memSize / byteSize);
  }

  /**
   * Sums getBitSize over channels that are both enabled and real; 0 when there are none.
   */
  protected int getSampleBitSize(OLogger logger,
                                 OLaunchParameters launchParams)
  {
    int size = 0;
    int numChans = launchParams.getNumberOfChannels();
    OChannel curChan = null;
    ArrayList chansVector = launchParams.getChannels();
    for (ListIterator i = chansVector.listIterator(); i.hasNext(); )
    {
      curChan = (OChannel) i.next();
      if (curChan.isEnabled() && curChan.isReal())
      {
        size += curChan.getBitSize();
      }
    }
    return size;
  }


  /**
   * After a Yes, stops the polling thread, waits for the device to close, closes launch dialogs,
   * then calls loggerDevicePhoneHome.
   */
  public void jButtonContactHobolinkActionPerformed(ActionEvent e)
  {
    int retVal = JOptionPane.showConfirmDialog(this, "Are you sure you want to end this HOBOware session \nso your device can contact HOBOlink?",
                                 "Are You Sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if(retVal == JOptionPane.YES_OPTION)
    {
      MilebexFrame.playAudio(4);

      //close StatusThread first
      statusThread.queueItToDie();
      try
      {
        // Waits at most five seconds for the polling thread to finish.
        statusThread.join(5000);
      }
      catch(Exception ex)
      {
        onsetSystem.writeLoggingMessage("Caugth exception "
                                        + ex.getMessage() +
                                        " while waiting for Status thread to quit.");
      }

      // Wait until the device connection has been closed
      while(logger.getOConnect().getODevice().isOpen())
      {
        // Checks once a second, with no time limit, until the device reports closed; this runs on
        // the event thread, which stays blocked meanwhile.
        try {Thread.sleep(1000);} catch(Exception ex){}
      }

      // Launch dialogs are closed before the logger is told to call out: owned ones when the
      // parent is the main frame, or the parent itself when it is a launch dialog.
      Container parent = this.getParent();

      if ( parent instanceof MilebexFrame )
      {
        // This local shadows the frame field and refers to the dialog's parent.
        MilebexFrame frame = (MilebexFrame)parent;
        Window[] toClose = frame.getOwnedWindows();

        for(int i = 0; i < toClose.length; i++)
        {
          Window currentWindow = toClose[i];
          if( currentWindow instanceof LaunchDialog )
          {
            onsetSystem.writeLoggingMessage("Closing child of parent: LaunchDialog");
            ((LaunchDialog)currentWindow).thisWindowClosing();
          }
        }
      }
      else if( parent instanceof LaunchDialog )
      {
        onsetSystem.writeLoggingMessage("Closing parent: LaunchDialog");
        ((LaunchDialog)parent).thisWindowClosing();
      }

      // Runs only after the device has closed and the launch dialogs are gone.
      logger.loggerDevicePhoneHome();
    }
  }

  public void jButtonOKActionPerformed(ActionEvent e)
  {
    thisWindowClosing(null);
  }

  public void jButtonHelpActionPerformed(ActionEvent e)
  {
    frame.showWebHelp(getHelpWebPage());
  }
  /**
   * Runs on the event thread; the polling thread sees the new volatile value on its next check.
   */
  public void jSpinnerRefreshIntvlStateChanged(ChangeEvent e)
  {
    refreshInterval = ( (Double) refreshSpinner.getValue()).doubleValue();
  }
  public void showExcitationOnWarning()
  {
    // Only an OLoggerSF22 can report excitation on; for any other logger the method shows nothing.
    boolean excitationOn = false;
        if(logger instanceof OLoggerSF22)
          excitationOn = ((OLoggerSF22)logger).getExcitationState();
        else if(logger instanceof OLoggerSF22)
          excitationOn = ((OLoggerSF22)logger).getExcitationState();
    if (excitationOn)
    {
      String message = "You have removed your logger before excitation power could be turned off. \nPlease plug the logger back in and click 'Turn off' in order to save battery life.";
      Object[] options =
          {
          "Turn off", "Ignore"};
      int options_indx = JOptionPane.showOptionDialog(frame, message,
          "Excitation Still On", JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      // "Turn off" sends the command; a non-zero status re-enters this method, which asks again
      // while the state still reads on. "Ignore" only logs, and closing the dialog returns -1,
      // which matches no case.
      switch (options_indx)
      {
        case 0: // Turn off
          int errstat = 1;
          errstat = ((OLoggerOSER)logger).write_Command((byte) 0);
          if (errstat != 0)
          {
            showExcitationOnWarning();

          }
          else
          {
            ((OLoggerSF22) logger).setExcitationState(false);
            onsetSystem.writeLoggingMessage("Turned off excitation");
          }
          break;
        case 1:
          // Ignore
          onsetSystem.writeLoggingMessage("Excitation warning ignored");
          break;
      }
    }
  }
  /**
   * Empty hook called after every successful poll with the new parameters; subclasses can add
   * device-specific display updates.
   */
  public void deviceSpecificUpdate(OParameters StatusParams)
  {

  }


}
