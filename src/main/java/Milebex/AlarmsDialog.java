/*
 * Edits the high and low alarm thresholds, sample counts and alarm mode of one or more logger
 * channels. On loggers that report extra alarm support it also edits relay contact, hold-until and
 * low-battery options. The constructor only stores references; initComponents builds the layout
 * and then initChannelComponents loads the channel at selectedIndex. A two-thumb slider and two
 * formatted fields mirror each other through stateChanged and propertyChange, and values pass
 * through the channel's raw conversion so only representable thresholds remain. Picking another
 * list row saves the current channel before loading the next; OK saves the current channel and
 * writes the extra options to launchDialog.launchParameters.
 */
package Milebex;

import Graphing.ULGHelp;

import RalreVan.OChannel;
import RalreVan.OException;
import RalreVan.OLogger;
import RalreVan.OLoggerUF309;
import RalreVan.OLoggerUF310;
import RalreVan.OLoggerUSB;
import RalreVan.OMeasurement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * Acts as its own PropertyChangeListener for the two threshold fields and as the ChangeListener
 * for the slider. Every conversion helper reads selectedIndex, so that index must name the channel
 * whose values the components currently show.
 */
public class AlarmsDialog extends ODialog implements PropertyChangeListener,ChangeListener {

   JLabel channelLabel = new JLabel();
   /**
    * Margins derived from the spacing values inherited from ODialog; insetNarrow is half of
    * spacing, so a spacing of 10 gives 5.
    */
   int insetQuite = spacing, insetNarrow = spacing / 2, insetWideHorizontal = leftMargin, insetWideRight = rightMargin, insetWideVertical = topMargin;
   /**
    * Shown only when more than one channel is selected; otherwise channelLabel takes its place in
    * the same grid cell.
    */
   JList channelList = new JList();
   JScrollPane channelListScroll = new JScrollPane(channelList);
   JLabel channelTitleLabel = new JLabel();
   JLabel alarmHeaderLabel = new JLabel();
   JCheckBox highAlarmCheck = new JCheckBox();
   JCheckBox lowAlarmCheck = new JCheckBox();
   /**
    * Each field gets its own NumberFormatter. initChannelComponents later installs the channel's
    * DecimalFormat and min and max bounds, and those bounds turn out-of-range text into an invalid
    * edit.
    */
   JFormattedTextField highAlarmField = new JFormattedTextField(new NumberFormatter());
   JFormattedTextField lowAlarmField = new JFormattedTextField(new NumberFormatter());
   JPanel notePanel = new JPanel();
   JLabel noteMarkLabel = new JLabel();
   JLabel noteLabel = new JLabel();
   /**
    * Two-thumb vertical slider: thumb 0 carries the high alarm and thumb 1 the low alarm, both in
    * raw units produced by realToRaw.
    */
   OSlider alarmSlider = new OSlider(JSlider.VERTICAL);
   JLabel maxLabel = new JLabel();
   JLabel minLabel = new JLabel();
   JLabel alarmSupportLabel = new JLabel();
   /**
    * Counts of samples for each alarm; the duration label beside each spinner shows the matching
    * time computed by getDuration.
    */
   OSpinner highSamplesSpinner = new OSpinner();
   OSpinner lowSamplesSpinner = new OSpinner();
   JLabel highDurationLabel = new JLabel();
   JLabel lowDurationLabel = new JLabel();
   JLabel samplesNoteLabel = new JLabel();

   JPanel alarmsPanel = new JPanel();
   JPanel modePanel = new JPanel();
   /**
    * Configured only when the logger supports alarm modes. The choice maps to alarm mode 0 for
    * alarmModeRadio and 1 for alarmModeOtherRadio.
    */
   JRadioButton alarmModeRadio = new JRadioButton();
   JRadioButton alarmModeOtherRadio = new JRadioButton();
   ButtonGroup modeGroup = new ButtonGroup();

   // Extra components
   JPanel extraPanel = new JPanel();
   JPanel contactPanel = new JPanel();
   JPanel hostContactPanel = new JPanel();
   JPanel lowBatteryPanel = new JPanel();
   JRadioButton contactOpenRadio = new JRadioButton();
   JRadioButton contactClosedRadio = new JRadioButton();
   JButton setClearAlarmButton = new JButton();
   JRadioButton alarmUntilHostRadio = new JRadioButton();
   JRadioButton alarmUntilResetRadio = new JRadioButton();
   JCheckBox lowBatteryCheck = new JCheckBox();
   /**
    * Flips each time the set/clear button talks to the device. It starts true in initComponents,
    * matching the button's initial set-alarm text.
    */
   boolean alarmSet;

   JButton helpButton = new javax.swing.JButton();
   JButton okButton = new javax.swing.JButton();
   JButton cancelButton = new javax.swing.JButton();

   MilebexFrame milebexFrame;
   LaunchDialog launchDialog;

   // Accepted is set true in jButtonOKActionPerformed
   boolean accepted = false;

   /**
    * List of OChannel objects in list display order. selectedIndex indexes it, and
    * saveChannelComponents writes back into these objects.
    */
   ArrayList selectedChannels;

   /**
    * Measurement for the current channel, rebuilt by initChannelComponents. It converts between
    * the stored unit and the preferred US unit whenever usUnits is set, so it must be non-null in
    * that case.
    */
   OMeasurement measurement;

   /**
    * Taken from the launch dialog's first interval and used by getDuration unless the logger has
    * extra alarm support.
    */
   double sampleInterval = 0.0;
   /**
    * Index into selectedChannels of the channel being edited; realToRaw, rawToReal, the list
    * renderer, and the save and init methods all read it.
    */
   int selectedIndex = 0;
   boolean usUnits = true;
   /**
    * Replaced for each channel with that channel's value pattern. Formatting and re-parsing
    * through it trims values to the precision the fields display.
    */
   DecimalFormat valueFormat = new DecimalFormat();

   OLogger logger = null;
   /**
    * Icons loaded through the system class loader and shared by all instances; the enabled icon
    * marks a channel with either alarm on.
    */
   static final ImageIcon enabledIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Alarms-Enabled.png")));
   static final ImageIcon disabledIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/Schenkons/Alarms-Disabled.png")));

   /**
    * The cast fails when parent is not a LaunchDialog. The failure is logged, but launchDialog
    * then stays null and logger is not fetched, and initComponents and the helpers dereference
    * both, so callers must pass a LaunchDialog.
    */
   public AlarmsDialog(MilebexFrame milebexFrame, JDialog parent, boolean modal, ArrayList selectedChannels) {
      super(milebexFrame, parent, "Alarms...", modal);
      try {
         this.milebexFrame = milebexFrame;
         this.launchDialog = (LaunchDialog)parent;
         logger = milebexFrame.getOLogger();
      }
      catch (ClassCastException x) {
         milebexFrame.getOnsetSystem().writeLoggingMessage("Exception in AlarmsDialog constructor - unexpected parent");
      }
      // Stored as given, so edits made in saveChannelComponents land in the caller's OChannel
      // objects.
      this.selectedChannels = selectedChannels;
   }

   /**
    * Initialize the contents of the dialog.
    */
   public void initComponents () {

      // Read once here. getChanText, getChanUnits and every convertTo/convertFrom branch depend on
      // it, so it must be set before any label or value is built.
      usUnits = milebexFrame.getUnitsPreference();

      channelTitleLabel.setVisible(true);
      channelTitleLabel.setFont(channelTitleLabel.getFont().deriveFont(Font.BOLD));
      channelTitleLabel.setText("Channel:");

      // One channel shows a fixed label with an icon, while several show a selectable list. Both
      // sit at the same grid cell with only one visible.
      if (selectedChannels.size() == 1) {
         OChannel ch = (OChannel)selectedChannels.get(0);
         channelLabel.setVisible(true);
         channelLabel.setHorizontalTextPosition(SwingConstants.LEADING);
         channelLabel.setVerticalTextPosition(SwingConstants.CENTER);
         channelLabel.setVerticalAlignment(SwingConstants.CENTER);

         channelLabel.setText(getChanText(ch.getChannelNumber()));
         // The icon reflects the saved enable flags; the check-box handlers update it later as the
         // user toggles.
         if (ch.isHighAlarmEnabled() ||
             ch.isLowAlarmEnabled()) {
            channelLabel.setIcon(enabledIcon);
         }
         else {
            channelLabel.setIcon(disabledIcon);
         }

         channelListScroll.setVisible(false);
         selectedIndex = 0;
      }
      else {
         channelLabel.setVisible(false);
         channelListScroll.setVisible(true);
         // Builds the list strings in the same order as selectedChannels, so a list row index
         // doubles as an index into selectedChannels for the renderer and the selection listener.
         ListIterator li = selectedChannels.listIterator();
         String[] channelsRequested = new String[selectedChannels.size()];
         int counter = 0;
         while (li.hasNext()) {
            OChannel ch = (OChannel)li.next();
            channelsRequested[counter++] = getChanText(ch.getChannelNumber());
         }
         channelList.setListData(channelsRequested);

         channelList.setCellRenderer(new _AlarmsListCellRenderer());

         int preSize = 0;
         int postSize = 0;
         // Clamps the visible rows to between 3 and 8: two channels show 3 rows, five show 5, and
         // twelve show 8 with scrolling.
         if (selectedChannels.size() < 8) {
            if (selectedChannels.size() > 3) {
               channelList.setVisibleRowCount(selectedChannels.size());
            }
            else {
               channelList.setVisibleRowCount(3);
            }
         }
         else {
            channelList.setVisibleRowCount(8);
         }
         channelList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
         // selectedIndex is still 0 here, so the first row starts selected and matches the channel
         // that initChannelComponents loads.
         channelList.setSelectedIndex(selectedIndex);
         Dimension d = channelList.getPreferredSize();
         // Widens the list by one icon width so the renderer's icon beside the text is not
         // clipped.
         channelList.setPreferredSize(new Dimension(d.width + enabledIcon.getIconWidth(), d.height));
      }

      // Only the first interval is used for the duration text.
      sampleInterval = launchDialog.intervals[0];

      alarmHeaderLabel.setVisible(true);
      alarmHeaderLabel.setFont(alarmHeaderLabel.getFont().deriveFont(Font.BOLD));
      alarmHeaderLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_ENBLE_LABEL));

      highAlarmCheck.setVisible(true);
      highAlarmCheck.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_HIGH_LABEL));

      lowAlarmCheck.setVisible(true);
      lowAlarmCheck.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_LOW_LABEL));

      noteMarkLabel.setVisible(true);
      noteMarkLabel.setFont(noteMarkLabel.getFont().deriveFont(Font.BOLD,14));
      noteMarkLabel.setText("*");

      noteLabel.setVisible(true);
      noteLabel.setFont(noteLabel.getFont().deriveFont(10.0f));
      String noteString = UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_SET_TO_CLOSEST);
      noteLabel.setText(noteString);

      notePanel.setVisible(true);
      notePanel.setLayout(new GridBagLayout());
      // Pairs the "*" mark with the note text. propertyChange appends the same mark to a field
      // whose entry was moved to an allowed value.
      notePanel.add(noteMarkLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      notePanel.add(noteLabel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, insetQuite, 0, 0), 0, 0));

      highAlarmField.setColumns(8);
      lowAlarmField.setColumns(8);

      // Trap Enter keystrokes
      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      // Binds Enter to a custom action in place of the field's default. An invalid edit, such as
      // text outside the formatter bounds, beeps and selects the text. A valid edit is committed,
      // which fires the "value" change handled by propertyChange.
      highAlarmField.getInputMap().put(enter, "check");
      highAlarmField.getActionMap().put("check", new AbstractAction() {
         public void actionPerformed(ActionEvent ae) {
            if (!highAlarmField.isEditValid()) {
               Toolkit.getDefaultToolkit().beep();
               highAlarmField.selectAll();
            } else try {
               highAlarmField.commitEdit();
            } catch (java.text.ParseException exc) { }
         }
      });

      // Now Do Low
      lowAlarmField.getInputMap().put(enter, "check");
      // Same Enter handling as the high field, applied to the low field.
      lowAlarmField.getActionMap().put("check", new AbstractAction() {
         public void actionPerformed(ActionEvent ae) {
            if (!lowAlarmField.isEditValid()) { //The text is invalid.
               Toolkit.getDefaultToolkit().beep();
               lowAlarmField.selectAll();
            } else try {              //The text is valid,
               lowAlarmField.commitEdit();     //so use it.
            } catch (java.text.ParseException exc) { }
         }
      });

      // want these to align, they sometimes have different Preferred sizes
      int chwidth = highAlarmField.getPreferredSize().height;
      int lw = highAlarmCheck.getPreferredSize().width;
      int ew = lowAlarmCheck.getPreferredSize().width;
      int width = lw;
      if (ew > lw) {
         width = ew;
      }
      // chwidth holds the field's preferred height. Both check boxes get that height and the
      // larger of their two widths, e.g. widths 60 and 72 give 72 for both, so the high and low
      // rows line up with the fields.
      highAlarmCheck.setPreferredSize(new Dimension(width,chwidth));
      lowAlarmCheck.setPreferredSize(new Dimension(width,chwidth));

      alarmSlider.setVisible(true);
      alarmSlider.setPaintTicks(true);
      alarmSlider.setPaintTrack(true);

      // Client property that asks look-and-feels which honour it to fill the slider track.
      alarmSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);

      maxLabel.setVisible(true);
      maxLabel.setForeground(Color.RED);

      minLabel.setVisible(true);
      minLabel.setForeground(Color.BLUE);

      alarmSupportLabel.setVisible(true);
      alarmSupportLabel.setFont(alarmSupportLabel.getFont().deriveFont(Font.BOLD));
      // The label text depends on extra alarm support, and the same flag chooses the display
      // interval in getDuration.
      if (logger.isThereExtraAlarmSupport()) {
         alarmSupportLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_NUM_OUT_0F_RANGE_DISPLAYED));
      }
      else {
         alarmSupportLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_NUM_OUT_0F_RANGE));
      }

      highSamplesSpinner.setVisible(true);
      lowSamplesSpinner.setVisible(true);

      // The spinners borrow the field's preferred size so all controls in a row share one height.
      highSamplesSpinner.setPreferredSize(highAlarmField.getPreferredSize());
      lowSamplesSpinner.setPreferredSize(highAlarmField.getPreferredSize());

      highDurationLabel.setVisible(true);
      lowDurationLabel.setVisible(true);

      samplesNoteLabel.setVisible(true);
      samplesNoteLabel.setFont(samplesNoteLabel.getFont().deriveFont(10.0f));
      samplesNoteLabel.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_DURATION_BEFORE_ALARM));

      Dimension dim = highDurationLabel.getPreferredSize();
      // The duration labels keep their own width but take the field's height, aligning them with
      // the spinners.
      highDurationLabel.setPreferredSize(new Dimension(dim.width,chwidth));
      dim = lowDurationLabel.getPreferredSize();
      lowDurationLabel.setPreferredSize(new Dimension(dim.width,chwidth));

      // Layout components within the alarmsPanel
      alarmsPanel.setLayout(new GridBagLayout());
      // Grid of threshold controls. Rows 3 and 4 hold the high and low check box, field, spinner
      // and duration label; maxLabel sits at the top and minLabel at the bottom of the column
      // beside the slider.
      alarmsPanel.add(channelTitleLabel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetWideVertical, insetWideHorizontal, insetQuite + 2, insetQuite), 0, 0));
      // channelLabel and channelListScroll share cell (1,0) and span to the end of the row. Only
      // one of them is visible, so the other takes no space.
      alarmsPanel.add(channelLabel, makeGridBagConstraints(1, 0, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetWideVertical, 0, insetQuite + 2, insetQuite), 0, 0));
      alarmsPanel.add(channelListScroll, makeGridBagConstraints(1, 0, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetWideVertical, 0, insetQuite + 2, insetQuite), 0, 0));
      alarmsPanel.add(maxLabel, makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, 0, insetQuite, insetQuite), 0, 0));
      // The slider spans five rows so it reaches from the max label row down to the min label row.
      alarmsPanel.add(alarmSlider, makeGridBagConstraints(3, 1, 1, 5, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(insetQuite, insetQuite, insetQuite, insetQuite), 0, 0));
      alarmsPanel.add(alarmHeaderLabel, makeGridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, insetWideHorizontal, insetQuite, insetQuite), 0, 0));
      alarmsPanel.add(alarmSupportLabel, makeGridBagConstraints(4, 2, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, insetQuite, insetQuite, insetQuite), 0, 0));

      alarmsPanel.add(highAlarmCheck, makeGridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(insetQuite, insetWideHorizontal, insetQuite, 0), 0, 0));
      alarmsPanel.add(highAlarmField, makeGridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, 0, insetQuite, insetQuite), 0, 0));
      alarmsPanel.add(highSamplesSpinner, makeGridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, insetQuite, insetQuite, 0), 0, 0));
      alarmsPanel.add(highDurationLabel, makeGridBagConstraints(5, 3, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(insetQuite, insetQuite, insetQuite, insetWideRight), 0, 0));

      alarmsPanel.add(lowAlarmCheck, makeGridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(insetQuite, insetWideHorizontal, insetQuite, 0), 0, 0));
      alarmsPanel.add(lowAlarmField, makeGridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, 0, insetQuite, insetQuite), 0, 0));
      alarmsPanel.add(lowSamplesSpinner, makeGridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, insetQuite, insetQuite, 0), 0, 0));
      alarmsPanel.add(lowDurationLabel, makeGridBagConstraints(5, 4, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(insetQuite, insetQuite, insetQuite, insetQuite), 0, 0));
      alarmsPanel.add(notePanel, makeGridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, insetWideHorizontal, insetNarrow, insetQuite), 0, 0));
      alarmsPanel.add(samplesNoteLabel, makeGridBagConstraints(5, 5, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, insetQuite, insetNarrow, insetWideRight), 0, 0));
      alarmsPanel.add(minLabel, makeGridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(insetQuite, 0, insetNarrow, insetQuite), 0, 0));

      alarmsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_SENSOR_SETTINGS)));

      // The mode radios are set up and grouped only when the logger supports modes; otherwise
      // modePanel is never added.
      if (logger.isAlarmModeSupported()) {
         alarmModeRadio.setVisible(true);
         alarmModeRadio.setVerticalTextPosition(SwingConstants.TOP);
         String alarmModeString = UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_CUMULATIVE);
         alarmModeRadio.setText(alarmModeString);

         alarmModeOtherRadio.setVisible(true);
         alarmModeOtherRadio.setVerticalTextPosition(SwingConstants.TOP);
         String otherAlarmString = UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_CONSECUTIVE);
         alarmModeOtherRadio.setText(otherAlarmString);

         modeGroup.add(alarmModeRadio);
         modeGroup.add(alarmModeOtherRadio);
      }

      // The relay contact, hold-until and low-battery controls are built only for loggers with
      // extra alarm support. In extraPanel the contacts panel spans two rows on the left, and the
      // other two panels stack on the right.
      if (logger.isThereExtraAlarmSupport()) {
         contactOpenRadio.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_NORMALY_OPEN));
         contactOpenRadio.setVisible(true);

         contactClosedRadio.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_NORMALY_CLOSED));
         contactClosedRadio.setVisible(true);

         setClearAlarmButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_SET_ALARM));
         setClearAlarmButton.setVisible(true);
         alarmUntilHostRadio.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_HOST_RELAUNCHES_LOGGER));
         alarmUntilHostRadio.setVisible(true);
         alarmUntilResetRadio.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_SENSOR_WITHIN_LIMITS));
         alarmUntilResetRadio.setVisible(true);
         lowBatteryCheck.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_ON_LOW_BATTERY));
         lowBatteryCheck.setVisible(true);

         contactPanel.setLayout(new GridBagLayout());
         // Local groups make each pair of radios mutually exclusive; the radios keep a reference
         // to their group, so no field is needed.
         ButtonGroup bg = new ButtonGroup();
         bg.add(contactOpenRadio);
         bg.add(contactClosedRadio);
         contactPanel.add(contactOpenRadio, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, insetWideHorizontal, insetQuite, insetWideRight), 0, 0));
         contactPanel.add(contactClosedRadio, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetQuite, insetWideHorizontal, insetQuite * 4, insetWideRight), 0, 0));
         contactPanel.add(setClearAlarmButton, makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetQuite * 4, insetWideHorizontal, 0, insetWideRight), 0, 0));
         contactPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_RELAY_CONTACTS)));

         hostContactPanel.setLayout(new GridBagLayout());
         ButtonGroup bg2 = new ButtonGroup();
         bg2.add(alarmUntilHostRadio);
         bg2.add(alarmUntilResetRadio);
         hostContactPanel.add(alarmUntilHostRadio, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, insetWideHorizontal, insetQuite, insetWideRight), 0, 0));
         hostContactPanel.add(alarmUntilResetRadio, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(insetQuite, insetWideHorizontal, 0, insetWideRight), 0, 0));
         hostContactPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_MAINTAIN_UNTIL)));

         lowBatteryPanel.add(lowBatteryCheck);
         lowBatteryPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_BATTERY)));

         extraPanel.setLayout(new GridBagLayout());
         extraPanel.add(contactPanel, makeGridBagConstraints(0, 0, 1, 2, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(insetQuite, insetQuite, insetQuite, insetQuite), insetQuite, insetQuite));
         extraPanel.add(hostContactPanel, makeGridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(insetQuite, insetQuite, insetQuite, insetQuite), insetQuite, insetQuite));
         extraPanel.add(lowBatteryPanel, makeGridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(insetQuite, insetQuite, insetQuite, insetQuite), insetQuite, insetQuite));

         // Put all three panels inside this panel.
         extraPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_RELAY_AND_BATTERY_SETTINGS)));
      }

      // Loads the current channel's values before the listeners below are attached, so filling the
      // fields and slider here does not run propertyChange or stateChanged.
      initChannelComponents();

      highAlarmField.addPropertyChangeListener(this);
      lowAlarmField.addPropertyChangeListener(this);
      // The field and slider listeners feed each other: moving the slider sets field values, and a
      // field value sets a slider thumb. JFormattedTextField raises no value event when the new
      // value equals the old one.
      alarmSlider.addChangeListener(this);

      //
      // Button handling
      //
      helpButton.setVisible(true);
      helpButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_BUTTON));
      cancelButton.setVisible(true);
      cancelButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.CANCEL_BUTTON));
      okButton.setVisible(true);
      okButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.OK_BUTTON));
      // OK takes cancel's preferred size so the two buttons match.
      okButton.setPreferredSize(cancelButton.getPreferredSize());

      // index counts content-pane rows. The mode radios inside modePanel also advance it, which
      // only leaves empty rows, and GridBagLayout gives empty rows no height.
      int index = 0;
      getContentPane().setLayout(new GridBagLayout());
      getContentPane().add(alarmsPanel, makeGridBagConstraints(0, ++index, 7, 1, 1.0, 0.7, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(insetWideVertical, insetWideHorizontal, insetNarrow, insetWideRight), 0, 0));

      if (logger.isAlarmModeSupported()) {
         modePanel.setLayout(new GridBagLayout());
         modePanel.add(alarmModeRadio, makeGridBagConstraints(0, ++index, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, insetWideHorizontal, 0, insetWideRight), 0, 0));
         modePanel.add(alarmModeOtherRadio, makeGridBagConstraints(0, ++index, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, insetWideHorizontal, 0, insetWideRight), 0, 0));
         modePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_MODE)));
         getContentPane().add(modePanel, makeGridBagConstraints(0, ++index, 7, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(insetQuite, insetWideHorizontal, insetQuite, insetWideRight), 0, 0));
      }

      if (logger.isThereExtraAlarmSupport()) {
         // extraPanel joins the content pane only with extra alarm support.
         getContentPane().add(extraPanel, makeGridBagConstraints(0, ++index, 7, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(insetQuite, insetWideHorizontal, insetNarrow, insetWideRight), 0, 0));

         // ignore USB alarm state
         alarmSet = true;
         ((OLoggerUSB)logger).loggerIgnoreAlarmState(true);

         // The logger was told just above to ignore its alarm state while the dialog is open. Only
         // the OK path for UF309 and UF310 loggers turns that off again. The cast above assumes
         // any logger with extra alarm support is an OLoggerUSB.
         if (logger.isThereExtraAlarmSupport()) {
            // The extra settings are read from the launch parameters only for these two logger
            // types; for other loggers the radios start unselected.
            if (logger instanceof OLoggerUF309 || logger instanceof OLoggerUF310 ) {
               setClearAlarmButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_SET_ALARM));

               // Each saved flag preselects one radio of its pair, so one choice is made before
               // the user acts.
               if ( launchDialog.launchParameters.getContactsNormallyClosed() ) {
                  contactClosedRadio.setSelected(true);
               }
               else {
                  contactOpenRadio.setSelected(true);
               }

               if ( launchDialog.launchParameters.getAlarmUntilHostContact() ) {
                  alarmUntilHostRadio.setSelected(true);
               }
               else {
                  alarmUntilResetRadio.setSelected(true);
               }

               if ( launchDialog.launchParameters.getLowBatteryAlarms() ) {
                  lowBatteryCheck.setSelected(true);
               }
               else {
                  lowBatteryCheck.setSelected(false);
               }
            }
         }
      }

      // OK and cancel share the last column and row. Cancel's right inset adds OK's width plus
      // spacing, which places it just left of OK; help sits at column 0 of the same row.
      getContentPane().add(okButton, makeGridBagConstraints(6, ++index, 1, 1, 1.0, 0.1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(insetWideVertical, insetQuite, insetNarrow, insetWideRight), insetQuite, insetQuite));
      int w = okButton.getPreferredSize().width;
      getContentPane().add(cancelButton, makeGridBagConstraints(6, index, 1, 1, 1.0, 0.1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(insetWideVertical, insetQuite, insetNarrow, insetWideRight + insetQuite + w), insetQuite, insetQuite));
      getContentPane().add(helpButton, makeGridBagConstraints(0, index, 2, 1, 1.0, 0.1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(insetWideVertical, insetWideHorizontal, insetNarrow, insetQuite), insetQuite, insetQuite));

      // The handlers are attached after initChannelComponents, so the initial loading runs without
      // them.
      highAlarmCheck.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
               jCheckBoxHighActionPerformed(event);
            }}
      );

      lowAlarmCheck.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
               jCheckBoxLowActionPerformed(event);
            }}
      );

      highSamplesSpinner.addChangeListener(
         new ChangeListener() {
            public final void stateChanged(ChangeEvent event) {
               jSpinnerSampleHighStateChanged(event);
            }}
      );

      lowSamplesSpinner.addChangeListener(
         new ChangeListener() {
            public final void stateChanged(ChangeEvent event) {
               jSpinnerSampleLowStateChanged(event);
            }}
      );

      // The selection listener saves the current channel and loads the new one; see
      // jListChannelsValueChanged.
      channelList.addListSelectionListener(
         new javax.swing.event.ListSelectionListener() {
            public final void valueChanged(javax.swing.event.ListSelectionEvent event) {
               jListChannelsValueChanged(event);
            }}
      );

      helpButton.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
               jButtonHelpActionPerformed(event);         
            }}
      );
      
      okButton.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
               jButtonOKActionPerformed(event);
            }}
      );

      cancelButton.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
               jButtonCancelActionPerformed(event);
            }}
      );

      // The set/clear button is wired only when extra alarm support is present, matching when it
      // was built.
      if (logger.isThereExtraAlarmSupport()) {
         setClearAlarmButton.addActionListener(
            new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                   jButtonSetClearAlarmActionPerformed(event);
                }}
         );
      }

      // Closing from the window frame goes through thisWindowClosing, which logs and disposes
      // without saving the components.
      addWindowListener(new java.awt.event.WindowAdapter() {
         public final void windowClosing(java.awt.event.WindowEvent event) {
            thisWindowClosing(event);
         }}
      );
   }

   /**
    * Page name that the help button passes to the frame's web help.
    */
   public String getHelpWebPage () {
      return "alarms.htm";
   }

   /**
    * Reasonable sampling has about 5 major ticks
    */
   public int calculateMajorTickSpacing(double range) {
      // Divides the real range into five parts, rounds the step with ULGHelp.roundTo, and converts
      // that step to raw. For example, a range of 50 gives a step of 10 before rounding.
      return realToRaw(ULGHelp.roundTo(range/5,100));
   }

   /**
    * Looks up the channel by number in the launch parameters and builds a fresh measurement from
    * its class name, descriptions, current unit and pattern. It returns null when no channel
    * matches, or when creation throws, after printing the stack trace.
    */
   protected OMeasurement getChanMeasurement (int channelNumber, int unitIndex) {
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = (OChannel)li.next();
         if (ch.getChannelNumber() == channelNumber) {
            try {
               return milebexFrame.m_OSystem.createMeasurementInstance(ch.getMeasurementClassname(),
                                                                         ch.getLongDescription(),
                                                                         ch.getShortDescription(),
                                                                         ch.getCurrentUnit(),
                                                                         ch.getValuePattern(),
                                                                         unitIndex);
            }
            catch(OException x) {
               OSwingUtilities.printStackTrace(x, milebexFrame.m_OSystem);
            }
         }
      }
      return null;
   }

   /**
    * Get the display name of the channel
    */
   protected String getChanText (int channelNumber) {
      // Returns "long description (unit)", choosing the unit option at the preferred US or SI
      // index according to usUnits; description X with unit Y gives "X (Y)". Returns null when no
      // channel has that number.
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = (OChannel)li.next();
         if (ch.getChannelNumber() == channelNumber) {
            return (ch.getLongDescription() + " (" + (usUnits ? ch.getUnitOptions()[ch.getPrefUSUnitIndex()] : ch.getUnitOptions()[ch.getPrefSIUnitIndex()]) + ")");
         }
      }
      return null;
   }

   /**
    * Get the Units of the channel
    */
   protected String getChanUnits (int channelNumber) {
      // Same lookup as getChanText, but returns only the unit string, which the max and min labels
      // use.
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = (OChannel)li.next();
         if (ch.getChannelNumber() == channelNumber) {
            return (usUnits ? ch.getUnitOptions()[ch.getPrefUSUnitIndex()] : ch.getUnitOptions()[ch.getPrefSIUnitIndex()]);
         }
      }
      return null;
   }

   /**
    * Get the number format pattern of the channel
    */
   protected String getChanValuePattern (int channelNumber) {
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = ((OChannel)li.next());
         if (ch.getChannelNumber() == channelNumber) {
            // On loggers with extra alarm support, channel 1 uses a whole-number pattern with
            // grouping, so 1234.6 shows as 1,235 in a locale that groups with commas.
            if (logger.isThereExtraAlarmSupport()) {
               if (channelNumber == 1) {
                  return "#,##0;-#,##0";
               }
            }
            return (ch.getValuePattern());
         }
      }
      return null;
   }

   /**
    * Get the working range of the channel
    */
   protected double[] getChanWorkingRange (int channelNumber) {
      // Returns the channel's working range as given, which initChannelComponents reads as [min,
      // max]. Returns null for an unknown channel number, which that caller does not handle.
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = ((OChannel)li.next());
         if (ch.getChannelNumber() == channelNumber) {
            return (ch.getChannelWorkingRange());
         }
      }
      return null;
   }

   /**
    * Reinitialize the components to reflect the current selected OChannel.
    * Note that the first OChannel is always selected by default.
    */
   protected void initChannelComponents () {
      // Reads the channel at selectedIndex, so callers must set selectedIndex first.
      OChannel channel = (OChannel)selectedChannels.get(selectedIndex);

      double [] workingRange = getChanWorkingRange(channel.getChannelNumber());
      double minRange = workingRange[0];
      double maxRange = workingRange[1];

      // The two are seeded crosswise: maxRaw is computed from the top of the working range and
      // minRaw from the bottom. After the raw round trip below, alarmMax and alarmMin hold the top
      // and bottom as the slider can represent them.
      double alarmMin = maxRange;
      double alarmMax = minRange;
      double alarmLow = channel.getAlarmLow();
      double alarmHigh = channel.getAlarmHigh();
      boolean alarmHighEnabled = channel.isHighAlarmEnabled();
      boolean alarmLowEnabled = channel.isLowAlarmEnabled();

      measurement = getChanMeasurement(channel.getChannelNumber(), channel.getUnitIndex());

      // Set the max/min values for the Slider
      int maxRaw = realToRaw(alarmMin);
      int minRaw = realToRaw(alarmMax);

      alarmSlider.setMaximum(maxRaw);
      alarmSlider.setMinimum(minRaw);

      // Converting back from raw replaces each end of the range with the real value of the raw
      // step that realToRaw picked.
      alarmMax = rawToReal(maxRaw);
      alarmMin = rawToReal(minRaw);

      // Reasonable tick spacing
      int majorTick = (realToRaw(alarmMax) - realToRaw(alarmMin))/5;
      alarmSlider.setMajorTickSpacing(majorTick );
      alarmSlider.setMinorTickSpacing(majorTick/2);
 
      // A NaN threshold, which saveChannelComponents writes for a disabled alarm, starts the high
      // thumb at the top and the low thumb at the bottom.
      alarmLow = ((Double.isNaN(alarmLow) ? alarmMin: alarmLow));
      alarmHigh = ((Double.isNaN(alarmHigh) ? alarmMax: alarmHigh));

      alarmSlider.setValue(0,realToRaw(alarmHigh));
      alarmSlider.setValue(1,realToRaw(alarmLow));

      // Without US units the text fields keep the channel's working range
      if (usUnits) {
         // Converts the thresholds and the snapped ends into the preferred US unit; measurement
         // must be non-null here.
         alarmLow = measurement.convertTo(alarmLow, measurement.getPrefUSUnitIndex());
         alarmHigh = measurement.convertTo(alarmHigh, measurement.getPrefUSUnitIndex());
         minRange = measurement.convertTo(alarmMin, measurement.getPrefUSUnitIndex());
         maxRange = measurement.convertTo(alarmMax, measurement.getPrefUSUnitIndex());
      }

      String cpattern = getChanValuePattern(channel.getChannelNumber());
      valueFormat = new DecimalFormat(cpattern);

      try {
         // Formatting and re-parsing with the channel pattern trims each value to displayed
         // precision. A pattern with one decimal turns 21.34 into 21.3, so later comparisons in
         // propertyChange match what the user sees.
         maxRange = valueFormat.parse(valueFormat.format(maxRange)).doubleValue();
         minRange = valueFormat.parse(valueFormat.format(minRange)).doubleValue();
         alarmHigh = valueFormat.parse(valueFormat.format(alarmHigh)).doubleValue();
         alarmLow = valueFormat.parse(valueFormat.format(alarmLow)).doubleValue();
      }
      catch (java.text.ParseException  ex) {
         // parsing a value just formatted with the same pattern should not fail
      }

      // Update the formatted text fields which display the low and high alarm  values:
      NumberFormatter formatter = (NumberFormatter)highAlarmField.getFormatter();
      // Setting the format and bounds on the existing NumberFormatter reconfigures the field in
      // place. Any typed value outside [minRange, maxRange] then becomes an invalid edit.
      formatter.setFormat(valueFormat);
      formatter.setMinimum(new Double(minRange));
      formatter.setMaximum(new Double(maxRange));
      highAlarmField.setValue(new Double(alarmHigh));

      formatter = (NumberFormatter)lowAlarmField.getFormatter();
      formatter.setFormat(valueFormat);
      formatter.setMinimum(new Double(minRange));
      formatter.setMaximum(new Double(maxRange));
      lowAlarmField.setValue(new Double(alarmLow));

      maxLabel.setText("Max: " + valueFormat.format(maxRange) + " " + getChanUnits(channel.getChannelNumber()));

      // Also set the labels for the min and max values:
      minLabel.setText("Min: " + valueFormat.format(minRange) + " " + getChanUnits(channel.getChannelNumber()));

      //
      // Samples
      //
      int maxSamp = (int)launchDialog.getMaxSamples() - 1;

      short highSamp = channel.getNumSamplesHighAlarm();
      short lowSamp = channel.getNumSamplesLowAlarm();

      highSamp = (highSamp <= 0) ? (short)1 : highSamp;
      lowSamp = (lowSamp <= 0) ? (short)1 : lowSamp;
      maxSamp = (maxSamp <= 1) ? 2 : maxSamp;

      //
      // Now the samples spinners
      //
      SpinnerNumberModel model = null;
      try {
         // SpinnerNumberModel throws IllegalArgumentException when the value lies outside its
         // bounds, e.g. a stored count of 500 with a maximum of 100. The fallback then allows 1 up
         // to Integer.MAX_VALUE, starting at 1.
         model = new SpinnerNumberModel(highSamp, 1, maxSamp, 1);
      }
      catch (IllegalArgumentException x) {
         // ignore and use default
         launchDialog.onsetSystem.writeLoggingMessage("High samples spinner reverting to defaults.");
         model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
      }
      highSamplesSpinner.setModel(model);

      try {
         model = new SpinnerNumberModel(lowSamp, 1, maxSamp, 1);
      }
      catch (IllegalArgumentException x) {
         // ignore and use default
         launchDialog.onsetSystem.writeLoggingMessage("Low samples spinner reverting to defaults.");
         model = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
      }
      lowSamplesSpinner.setModel(model);

      // Samples term
      highDurationLabel.setText(getDuration(sampleInterval,highSamp));
      lowDurationLabel.setText(getDuration(sampleInterval,lowSamp));

      highSamplesSpinner.addVerifier();
      lowSamplesSpinner.addVerifier();

      // The whole slider is disabled only when both alarms are off; each thumb is then enabled to
      // match its own alarm.
      if (!alarmHighEnabled && !alarmLowEnabled) {
         alarmSlider.setEnabled(false);
      }
      else {
         alarmSlider.setEnabled(true);
      }

      // High Alarm controls
      highAlarmCheck.setSelected(alarmHighEnabled);
      highAlarmField.setEnabled(alarmHighEnabled);
      alarmSlider.setEnabled(0,alarmHighEnabled);
      highSamplesSpinner.setEnabled(alarmHighEnabled);
      // A disabled alarm shows an empty field while its value stays set. stateChanged skips
      // disabled fields, so the text stays empty.
      if (!alarmHighEnabled) {
         highAlarmField.setText("");
      }
      highDurationLabel.setEnabled(alarmHighEnabled);

      // Low Alarm Controls
      lowAlarmCheck.setSelected(alarmLowEnabled);
      lowAlarmField.setEnabled(alarmLowEnabled);
      alarmSlider.setEnabled(1,alarmLowEnabled);
      lowSamplesSpinner.setEnabled(alarmLowEnabled);
      if (!alarmLowEnabled) {
         lowAlarmField.setText("");
      }
      lowDurationLabel.setEnabled(alarmLowEnabled);

      if (logger.isAlarmModeSupported()) {
         // Mode 1 selects alarmModeOtherRadio and any other value selects alarmModeRadio,
         // mirroring saveChannelComponents.
         if (channel.getAlarmMode() == 1) {
            alarmModeOtherRadio.setSelected(true);
         }
         else {
            alarmModeRadio.setSelected(true);
         }
      }
   }

   /**
    * Save values from the Components into the Currently selected OChannel
    */
   protected void saveChannelComponents () {
      // Writes into the OChannel at selectedIndex using the current measurement, so it must run
      // before selectedIndex changes.
      OChannel channel = (OChannel)selectedChannels.get(selectedIndex);

      // High Alarm
      boolean isEnabled = highAlarmCheck.isSelected();
      channel.setHighAlarmEnabled(isEnabled);
      if (isEnabled) {
         // Field values are converted from the US unit back to the channel's stored unit before
         // saving, and the spinner count is narrowed to short.
         Double smt = (Double)highAlarmField.getValue();
         double setMeTo = smt.doubleValue();
         if (usUnits) {
            setMeTo = measurement.convertFrom(setMeTo, measurement.getPrefUSUnitIndex());
         }
         channel.setAlarmHigh(setMeTo);
         channel.setNumSamplesHighAlarm(((Integer)highSamplesSpinner.getValue()).shortValue());
      }
      else {
         // A disabled alarm is saved as NaN with -1 samples, which initChannelComponents maps back
         // to the slider end and a count of 1.
         channel.setAlarmHigh(Double.NaN);
         channel.setNumSamplesHighAlarm((short)-1);
      }

      // Low Alarm
      isEnabled = lowAlarmCheck.isSelected();
      channel.setLowAlarmEnabled(isEnabled);
      if (isEnabled) {
         Double smt = (Double)lowAlarmField.getValue();
         double setMeTo = smt.doubleValue();
         if (usUnits) {
            setMeTo = measurement.convertFrom(setMeTo, measurement.getPrefUSUnitIndex());
         }
         channel.setAlarmLow(setMeTo);
         channel.setNumSamplesLowAlarm(((Integer)lowSamplesSpinner.getValue()).shortValue());
      }
      else {
         channel.setAlarmLow(Double.NaN);
         channel.setNumSamplesLowAlarm((short)-1);
      }

      // Saves 0 when the cumulative radio is selected and 1 otherwise.
      if (logger.isAlarmModeSupported()) {
         if (alarmModeRadio.isSelected()) {
            channel.setAlarmMode((byte)0);
         }
         else {
            channel.setAlarmMode((byte)1);
         }
      }
   }

   /**
    * Convert a real value to a raw value.
    * Used in setting the min and max values of the slider for alarms
    */
   protected int realToRaw (double real) {
      // Finds the current channel in the launch parameters by number and converts using that
      // channel's alarm values. Returns 0 when no channel matches.
      int channelNumber = ((OChannel)selectedChannels.get(selectedIndex)).getChannelNumber();
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = (OChannel)li.next();
         if (ch.getChannelNumber() == channelNumber) {
            return OChannel.convertSensorValueToRaw(ch.getAlarmValues(), real);
         }
      }
      return 0;
   }

   /**
    * Convert a real value to a raw value.
    * Use the 3rd parameter to control rounding.
    */
   protected int realToRaw (double real, boolean up) {
      // Same as realToRaw, but passes the up flag to the conversion; propertyChange passes true
      // for the high field and false for the low field.
      int channelNumber = ((OChannel)selectedChannels.get(selectedIndex)).getChannelNumber();
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = (OChannel)li.next();
         if (ch.getChannelNumber() == channelNumber) {
            return OChannel.convertSensorValueToRaw(ch.getAlarmValues(), real, up);
         }
      }
      return 0;
   }

   /**
    * Convert a raw value to a real value.
    * Used in setting the min and max values of the slider for alarms
    */
   protected double rawToReal (int raw) {
      // Inverse of realToRaw for the current channel, using the same alarm values. Returns 0 when
      // no channel matches.
      int channelNumber = ((OChannel)selectedChannels.get(selectedIndex)).getChannelNumber();
      ArrayList channels = launchDialog.launchParameters.getChannels();
      ListIterator li = channels.listIterator();
      while (li.hasNext()) {
         OChannel ch = (OChannel)li.next();
         if (ch.getChannelNumber() == channelNumber) {
            return OChannel.convertRawToTemp(ch.getAlarmValues(), raw);
         }
      }
      return 0;
   }

   /**
    * Convert samples to a duration in days, hours, minutes and seconds.
    */
   protected String getDuration (double sInterval, int samples) {

      // Want numbers to line up, consistent with time as HH:MM:SS format.
      // To make that happen, we use a leading 0
      DecimalFormat sFormat = new DecimalFormat("00");

      double days = 0.0;
      double hours = 0.0;
      long seconds = 0L;
      long minutes = 0L;
      long hrs = 0L;
      double secs = 0.0;

      // The time spanned by n samples is n-1 intervals. For example, 5 samples at 60 s is 240 s,
      // shown as 00 hours 04 minutes 00 seconds.
      int delta = samples - 1;
      double interval = 0.0;

      // With extra alarm support, the interval comes from the logger's display interval rather
      // than sInterval; the cast assumes an OLoggerUF309.
      if (logger.isThereExtraAlarmSupport()) {
         // Use the logger's display interval
         interval = delta*((OLoggerUF309)logger).getDisplayInterval();
      }
      else {
         // Otherwise use the configured sample interval
         interval = delta*sInterval;
      }
         
      // Despite its name, seconds holds whole days here, and the remainder is split into hours,
      // minutes and seconds. For 93600 s this gives 1 day with 7200 s left, which is 2 hours, 0
      // minutes and 0 seconds.
      seconds = (long)(interval/86400.);
      double remainingSeconds = (interval - (seconds * 86400));
      hrs = (long)(remainingSeconds/3600.);
      remainingSeconds = (remainingSeconds - (hrs * 3600));
      minutes = (long)(remainingSeconds/60.);
      secs = (remainingSeconds - minutes * 60);

      // Days appear only when there is at least one whole day, with singular wording for exactly
      // one, e.g. "1 Day, 02 ..." for 93600 s. The seconds part is floored, so 59.9 shows as 59.
      if (seconds == 1) {
         return (seconds + " Day, " + sFormat.format(hrs) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " + sFormat.format(minutes) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " + sFormat.format((int)Math.floor(secs)) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));
      }
      else if (seconds > 1) {
         return (seconds + " Days, " + sFormat.format(hrs) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " + sFormat.format(minutes) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " + sFormat.format((int)Math.floor(secs)) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));
      }
      return (sFormat.format(hrs) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.HOURS_ABBR_UC) + " " + sFormat.format(minutes) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.MINUTES_ABBR_UC) + " " + sFormat.format((int)Math.floor(secs)) + " " + UIMessageLibrary.getMessage(UIMessageLibrary.SECONDS_ABBR_UC));
   }

   /**
    * Remove grouping separators and convert the decimal separator of valueFormat
    * to the US one.
    */
   protected String formatSeparators (String in) {
      // Uses the symbols of valueFormat, which was built without a locale and so follows the
      // default locale.
      DecimalFormatSymbols dfs = valueFormat.getDecimalFormatSymbols();
      char defaultSeparator = dfs.getDecimalSeparator();
      // remove grouping separator
      String out = in.replace(String.valueOf(dfs.getGroupingSeparator()), "");
      // change decimal separator
      DecimalFormatSymbols usDecimalSymbols = new DecimalFormatSymbols(Locale.US);
      char newSeparator = usDecimalSymbols.getDecimalSeparator();
      if (defaultSeparator != newSeparator ) {
         out = out.replace(defaultSeparator, newSeparator);
      }
      return out;
   }

   //
   // Event handlers
   //

   /**
    * For the JFormattedTextField components to change the value of the slider values
    */
   public void propertyChange(PropertyChangeEvent evt) {

      // JFormattedTextField also fires other properties, such as edit validity; only committed
      // value changes move the slider.
      if (!"value".equals(evt.getPropertyName())) {
         return;
      }

      try {

         boolean isHighField = false;
         JFormattedTextField src = (JFormattedTextField)evt.getSource();

         if (src.equals(highAlarmField)) {
            isHighField = true;
         }

         // A null value, as when a field has no value, is ignored.
         Number value = (Number)evt.getNewValue();

         if (value == null) {
            return;
         }

         double alarmNum = value.doubleValue();
         double userAlarmNum = alarmNum;

         if (alarmSlider == null) {
            return;
         }

         // Round value
         if (usUnits) {
            // Converts into the channel unit, because the raw conversion works in that unit.
            alarmNum = measurement.convertFrom(alarmNum, measurement.getPrefUSUnitIndex());
         }
         // rounded comes from the plain raw round trip. rounded2 comes from the directional
         // conversion, using isHighField as the direction flag.
         double rounded = rawToReal(realToRaw(alarmNum));
         double rounded2 = rawToReal(realToRaw(alarmNum, isHighField));

         // Convert back if needed
         if (usUnits) {
            rounded = measurement.convertTo(rounded, measurement.getPrefUSUnitIndex());
            rounded2 = measurement.convertTo(rounded2, measurement.getPrefUSUnitIndex());
         }

         try {
            rounded = valueFormat.parse(valueFormat.format(rounded)).doubleValue();
            rounded2 = valueFormat.parse(valueFormat.format(rounded2)).doubleValue();
         }
         catch (java.text.ParseException  ex) {
            // parsing a value just formatted with the same pattern should not fail
         }

         // No changes needed if rounded
         if (rounded == userAlarmNum) {
            // When the typed value already equals its representable form, only the matching thumb
            // moves.
            if (src == highAlarmField) {
               alarmSlider.setValue(0,realToRaw(alarmNum));
            }
            else if (src == lowAlarmField) {
               alarmSlider.setValue(1,realToRaw(alarmNum));
            }
            return;
         }
         // Setting rounded2 raises another value event that passes through this method with the
         // adjusted value. The text set next appends "*", matching the mark in the note panel.
         src.setValue(new Double(rounded2));
         src.setText(valueFormat.format(rounded2) + "*");
      }
      catch (ClassCastException x) {
         // A source that is not a formatted field, or a value that is not a Number, is ignored.
         return;
      }
   }

   /**
    * For the OSlider to change the value of the formatted jtext fields
    */
   public void stateChanged (ChangeEvent e) {

      // Alarm slider has Max and Min
      OSlider alarmSlider = (OSlider)e.getSource();

      // Convert value to setValue() and set the text fields:
      double minValue = rawToReal(alarmSlider.getValue(1));
      // The local alarmSlider shadows the field. Thumb 1 feeds the low field and thumb 0 the high
      // field.
      double maxValue = rawToReal(alarmSlider.getValue(0));

      // Convert value to setValue() and text fields in one precision
      if (usUnits) {
         minValue = measurement.convertTo(minValue, measurement.getPrefUSUnitIndex());
         maxValue = measurement.convertTo(maxValue, measurement.getPrefUSUnitIndex());
      }

      try {
         // Same precision trim as in initChannelComponents, so a value equal to a field's current
         // one raises no further property event, which ends the exchange between slider and
         // fields.
         minValue = valueFormat.parse(valueFormat.format(minValue)).doubleValue();
         maxValue = valueFormat.parse(valueFormat.format(maxValue)).doubleValue();
      }
      catch (java.text.ParseException  ex) {
         // parsing a value just formatted with the same pattern should not fail
      }

      // Disabled fields are left alone so their empty text stays empty.
      if (lowAlarmField.isEnabled()) {
         lowAlarmField.setValue(new Double(minValue));
      }
      if (highAlarmField.isEnabled()) {
         highAlarmField.setValue(new Double(maxValue));
      }
   }

   /**
    * High check box listener
    */
   public void jCheckBoxHighActionPerformed(ActionEvent e) {

      if (highAlarmCheck.isSelected()) {
         highAlarmField.setEnabled(true);
         // Turning the alarm on fills the field from thumb 0's current position rather than the
         // last saved threshold, since the field text was cleared while disabled.
         double maxValue = rawToReal(alarmSlider.getValue(0));

         // Convert value to setValue() and text fields in one precision
         if (usUnits) {
            maxValue = measurement.convertTo(maxValue, measurement.getPrefUSUnitIndex());
         }

         try {
            maxValue = valueFormat.parse(valueFormat.format(maxValue)).doubleValue();
         }
         catch (java.text.ParseException  ex) {
            // parsing a value just formatted with the same pattern should not fail
         }

         highAlarmField.setValue(new Double(maxValue));
         highSamplesSpinner.setEnabled(true);
         highDurationLabel.setEnabled(true);

         alarmSlider.setEnabled(0,true);
         // Each thumb and the whole slider are tracked separately. The slider is switched on if
         // the low thumb is off at the moment the high alarm turns on, and is switched off only
         // when both thumbs are off.
         if (!alarmSlider.isEnabled(1)) {
            alarmSlider.setEnabled(true);
         }
      }
      else {
         highAlarmField.setEnabled(false);
         highSamplesSpinner.setEnabled(false);
         highDurationLabel.setEnabled(false);

         alarmSlider.setEnabled(0,false);
         if (!alarmSlider.isEnabled(1)) {
             alarmSlider.setEnabled(false);
         }
      }
      alarmSlider.repaint();

      // With a single channel, the label icon follows the check boxes. With several, the list
      // repaints so the renderer re-reads the check boxes for the row being edited.
      if (channelLabel.isVisible()) {
         if (highAlarmCheck.isSelected() ||
             lowAlarmCheck.isSelected()) {
            channelLabel.setIcon(enabledIcon);
         }
         else {
            channelLabel.setIcon(disabledIcon);
         }
      }
      else {
         channelList.repaint();
      }
   }

   /**
    * Low check box listener
    */
   public void jCheckBoxLowActionPerformed(ActionEvent e) {

      // Mirror of jCheckBoxHighActionPerformed for thumb 1 and the low controls.
      if (lowAlarmCheck.isSelected()) {
         lowAlarmField.setEnabled(true);
         double minValue = rawToReal(alarmSlider.getValue(1));
         // Convert value to setValue() and text fields in one precision
         if (usUnits) {
            minValue = measurement.convertTo(minValue, measurement.getPrefUSUnitIndex());
         }

         try {
            minValue = valueFormat.parse(valueFormat.format(minValue)).doubleValue();
         }
         catch (java.text.ParseException  ex) {
            // parsing a value just formatted with the same pattern should not fail
         }

         // The field takes thumb 1's position in display units and precision, which fires
         // propertyChange as any other value change does.
         lowAlarmField.setValue(new Double(minValue));
         lowSamplesSpinner.setEnabled(true);
         lowDurationLabel.setEnabled(true);

         alarmSlider.setEnabled(1,true);
         if (!alarmSlider.isEnabled(0)) {
            alarmSlider.setEnabled(true);
         }
      }
      else {
         lowAlarmField.setEnabled(false);
         lowSamplesSpinner.setEnabled(false);
         lowDurationLabel.setEnabled(false);

         alarmSlider.setEnabled(1,false);
         if (!alarmSlider.isEnabled(0)) {
             alarmSlider.setEnabled(false);
         }
      }
      alarmSlider.repaint();

      if (channelLabel.isVisible()) {
         if (highAlarmCheck.isSelected() ||
             lowAlarmCheck.isSelected()) {
            channelLabel.setIcon(enabledIcon);
         }
         else {
            channelLabel.setIcon(disabledIcon);
         }
      }
      else {
         channelList.repaint();
      }
   }

   /**
    * The spinner for the high alarm samples setting
    */
   public void jSpinnerSampleHighStateChanged (ChangeEvent e) {
      // Recomputes the duration text from the spinner's current count; a count of 1 gives zero
      // time, since n-1 intervals are counted.
      highDurationLabel.setText(getDuration(sampleInterval, ((Integer)highSamplesSpinner.getValue()).intValue()));
   }

   /**
    * The spinner for the low alarm samples setting
    */
   public void jSpinnerSampleLowStateChanged (ChangeEvent e) {
      // Same duration update for the low spinner.
      lowDurationLabel.setText(getDuration(sampleInterval, ((Integer)lowSamplesSpinner.getValue()).intValue()));
   }

   /**
    * Listener for selecting new channel OChannel
    */
   public void jListChannelsValueChanged (javax.swing.event.ListSelectionEvent e) {
      // Ignores events with no selection and reselection of the current row. Otherwise the old
      // channel is saved under the old selectedIndex before the index moves and the new channel
      // loads.
      if (channelList.getSelectedIndex() >= 0 && channelList.getSelectedIndex() != selectedIndex) {
         saveChannelComponents();
         selectedIndex = channelList.getSelectedIndex();
         initChannelComponents();
      }
   }

   /**
    * Listener for the help button click
    */
   public void jButtonHelpActionPerformed(ActionEvent e) {
      // Opens the page named by getHelpWebPage through the frame.
      milebexFrame.showWebHelp(getHelpWebPage());
   }

   /**
    * Called when the user accepts the dialog.
    */
   public void jButtonOKActionPerformed(ActionEvent e) {

      // If either spinner reports a bad value, the dialog stays open and the problem is only
      // logged.
      if (!(lowSamplesSpinner.getBadSpinnerValue() || highSamplesSpinner.getBadSpinnerValue())) {
         // Only the current channel is saved here. The other channels were saved as the user
         // switched away from them.
         accepted = true;
         saveChannelComponents();

         // Set reset alarm parameters
         if (logger.isThereExtraAlarmSupport()) {
            // The extra options reach the launch parameters only for these two logger types, and
            // the same branch ends the ignore-alarm-state mode started in initComponents.
            if (logger instanceof OLoggerUF309 || logger instanceof OLoggerUF310 ) {

               // Save the extra alarm settings
               launchDialog.launchParameters.setContactsNormallyClosed(contactClosedRadio.isSelected());
               launchDialog.launchParameters.setAlarmUntilHostContact(alarmUntilHostRadio.isSelected());
               launchDialog.launchParameters.setLowBatteryAlarms(lowBatteryCheck.isSelected());

               // Done with setAlarm to logger, stop ignoring state
               ((OLoggerUSB)logger).loggerIgnoreAlarmState(false);
            }
         }

         thisWindowClosing();
      }
      else {
         milebexFrame.getOnsetSystem().writeLoggingMessage("Bad Spinner value, not closing");
      }
   }

   /**
    * Called when the user cancels out of the dialog.
    */
   public void jButtonCancelActionPerformed(ActionEvent e) {
      // Nothing is saved from the components, but channels the user left earlier by switching rows
      // were already written by saveChannelComponents.
      accepted = false;
      thisWindowClosing();
   }

   public void jButtonSetClearAlarmActionPerformed(ActionEvent e) {
      boolean contactsNormallyClosed = false;
      // Acts only when getU14ExtraInfo is true; otherwise only the pause below runs.
      if (((OLoggerUSB)logger).getU14ExtraInfo()) {
         // The value sent depends on whether the selected contact type matches the device's: a
         // match sends alarmSet and a mismatch sends its inverse. Starting with alarmSet true and
         // matching types, the first press sends true and switches the button to clear text; the
         // second sends false and switches it back.
         contactsNormallyClosed = ((OLoggerUSB)logger).getContactsNormallyClosed();

         // For all cases of both Contact Types
         if (contactClosedRadio.isSelected() == contactsNormallyClosed) {
            ((OLoggerUSB)logger).setAlarm(alarmSet);
         }
         else {
            ((OLoggerUSB)logger).setAlarm(!alarmSet);
         }
         // Set status and text to the value in the device
         alarmSet = !alarmSet;
         if (alarmSet) {
            setClearAlarmButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_SET_ALARM));
         }
         else {
            setClearAlarmButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.ALARM_CLEAR_ALARM));
         }
      }

      // Slow down setAlarm a bit
      try {
         // Pauses the calling thread, which is the event thread for a button click, for half a
         // second before returning.
         Thread.sleep(500);
      }
      catch(InterruptedException x) { }
   }

   public void thisWindowClosing(java.awt.event.WindowEvent e) {
      thisWindowClosing();
   }

   /**
    * Logs and disposes. Saving has to happen before this is called, as the OK handler does.
    */
   public void thisWindowClosing() {
      launchDialog.onsetSystem.writeLoggingMessage("Alarms Dialog closing");
      dispose();
   }

   /**
    * This renderer extends JLabel and implements the ListCellRenderer
    * interface to tailor the Alarms List
    */
   class _AlarmsListCellRenderer extends JLabel implements ListCellRenderer {

      /**
       * One label is reused for every row, so the text, icon, colours, font and enabled state are
       * reset on each call.
       */
      public final Component getListCellRendererComponent(JList   list,
                                                     Object    value,            // value to display
                                                     int       index,            // cell index
                                                     boolean   isSelected,       // is the cell selected
                                                     boolean   cellHasFocus)     // does the cell have focus
      {
         String s = value.toString();
         setHorizontalTextPosition(SwingConstants.LEADING);
         setText(s);

         boolean doIcon = false;

         // For the selected channel, the tags tell it all
         if (index == selectedIndex) {
            // The row being edited uses the live check boxes, because its OChannel is updated only
            // on save. Other rows read their saved flags, which relies on list rows following
            // selectedChannels order.
            doIcon = (highAlarmCheck.isSelected() || lowAlarmCheck.isSelected());
         }
         else {
         // For unselected channels, need to find the tags explicit in the OChannel
            OChannel ch = (OChannel)selectedChannels.get(index);
            doIcon = (ch.isHighAlarmEnabled() || ch.isLowAlarmEnabled());
         }

         if (doIcon) {
            setIcon(enabledIcon);
         }
         else {
            setIcon(disabledIcon);
         }

         // Selection colours come from the list, so rows look like default list cells.
         if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         }
         else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
         }

         setEnabled(list.isEnabled());
         setFont(list.getFont());
         // Made opaque so the background set above is actually painted.
         setOpaque(true);
         return this;
      }
   }
}
