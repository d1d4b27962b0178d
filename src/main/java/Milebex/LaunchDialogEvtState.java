/*
 * Builds the event/state launch window on top of the common launch window and turns its rows back
 * into launch settings. initComponents first collects the row titles to size a shared title
 * column, then fills custom panel 1 with at most one event row and one row per state channel, in
 * channel order. Each row starts from the channel's saved texts or, where those are empty, from
 * the logger's event table. getUserSelections takes the common selections and writes each row's
 * texts into the event channels at fixed slots: the event at 7, and state row i at 8+2i and 9+2i.
 * The row panels keep their owner, whose labelWidth and column counts they use.
 */
package Milebex;

import RalreVan.OChannel;
import RalreVan.OEventChannels;
import RalreVan.OLaunchParameters;
import RalreVan.OLoggerUSBEvt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

/**
 * The launch window for event/state loggers: the common launch window, plus one row for each
 * event channel (name, increment, units) and each state channel (name, open and closed texts) of
 * the logger's launch parameters. Start hands the entered texts to the launch parameters' event
 * channels, from which the logger writes them at launch.
 */
public class LaunchDialogEvtState extends LaunchDialog
{
    /** The event/state logger; the rows take their default texts from its event table. */
    OLoggerUSBEvt logger;
    /** The same logger, from which the focus adapters refill an emptied field. */
    OLoggerUSBEvt channel;
    /** Width of the row titles, so that the rows line up. */
    int labelWidth = 0;
    /** Columns of the name fields and of the value fields. */
    int nameColumns = 12;
    /**
     * Used by the unit field and by both state value fields; the increment spinner copies the unit
     * field's size, so it follows this value too.
     */
    int valueColumns = 8;

    /** The event row, or null when the logger has no event channel. */
    JEventChannelPanel eventPanel = null;
    /** The state rows, in channel order. */
    ArrayList statePanels = new ArrayList();

    public LaunchDialogEvtState(MilebexFrame frame, Boolean modal)
    {
        super(frame, modal);
        // The window needs an OLoggerUSBEvt: the cast throws ClassCastException for any other
        // logger. This field hides the parent's logger field, so code in this class sees the event
        // logger type.
        logger = (OLoggerUSBEvt) super.logger;
        channel = logger;
    }

    /**
     * Builds the common launch window, then the event and state rows under the channel list,
     * filled from the channels of the launch parameters (their last-launch texts where saved).
     */
    public void initComponents() throws Exception
    {
        super.initComponents();

        // The rows go into custom panel 1, which is emptied and given its own grid layout.
        JPanel rowsPanel = getCustomPanel(1);
        JLabel rowsLabel = getCustomLabel(1);
        rowsPanel.removeAll();
        rowsPanel.setLayout(new GridBagLayout());
        // A null background lets the parent's background show through behind the rows.
        rowsPanel.setBackground(null);

        ArrayList channels = launchParameters.getChannels();
        ArrayList titles = new ArrayList();
        // Titles are gathered before any row exists because each row reads owner.labelWidth while
        // it builds itself. State titles are numbered in channel order, so two state channels give
        // State 1, State 2, Event.
        for (int i = 0; i < channels.size(); i++)
        {
            OChannel c = (OChannel) channels.get(i);
            if (c.getChanIdentifier() == OChannel.CHAN_TYPE_STATE)
                titles.add("State " + (titles.size() + 1));
        }
        titles.add("Event");
        // Widths are measured in bold, the font the titles are drawn in. If State 1 measures 40
        // pixels and Event 35, labelWidth ends at 40 + gap.
        FontMetrics fm = rowsLabel.getFontMetrics(rowsLabel.getFont().deriveFont(Font.BOLD));
        for (int i = 0; i < titles.size(); i++)
            labelWidth = Math.max(labelWidth, fm.stringWidth((String) titles.get(i)) + gap);

        int row = 0;
        for (int i = 0; i < channels.size(); i++)
        {
            OChannel c = (OChannel) channels.get(i);
            // eventPanel starts null, so only the first event channel gets a row; any later event
            // channel is skipped.
            if (c.getChanIdentifier() == OChannel.CHAN_TYPE_EVENT && eventPanel == null)
            {
                // The title is passed as "E" and "vent" because the panel draws its first part
                // bold and its second plain.
                eventPanel = new JEventChannelPanel(this, "E", "vent", text(c.getEventOrStateName()),
                        c.getEventStepValue(), text(c.getEventUnits()));
                eventPanel.initComponents(true);
                rowsPanel.add(eventPanel, makeGridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, gap, 0), 0, 0));
            }
            else if (c.getChanIdentifier() == OChannel.CHAN_TYPE_STATE)
            {
                // A state row's index is its position among the state rows. It picks the row's
                // title from titles and its event-table slots 8+2i and 9+2i, both for the defaults
                // and in getUserSelections.
                int index = statePanels.size();
                JStateChannelPanel statePanel = new JStateChannelPanel(this, (String) titles.get(index),
                        text(c.getEventOrStateName()), text(c.getChannelLowDescription()),
                        text(c.getChannelHighDescription()), index);
                // Only the first state row shows the Name/Open/Closed headers; later rows line up
                // beneath them. The event row always shows its headers.
                statePanel.initComponents(index == 0);
                statePanels.add(statePanel);
                rowsPanel.add(statePanel, makeGridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
        }

        // row counts the rows added. With no event or state channel, the label and panel stay as
        // the common window left them.
        if (row > 0)
        {
            rowsLabel.setText("Events and States:");
            rowsLabel.setVisible(true);
            rowsPanel.setVisible(true);
        }
        // The window is packed again so it fits the rows just added.
        pack();
    }

    /** An absent text counts as empty, so the row falls back to the logger's default. */
    private static String text(String s)
    {
        // The row constructors test their texts with equals, which would throw on null.
        return (s == null) ? "" : s;
    }

    /**
     * The common launch selections, plus the texts of the event and state rows written to the
     * event channels of the launch parameters: the event at index 7, state row i at 8+2i (open)
     * and 9+2i (closed).
     */
    public OLaunchParameters getUserSelections()
    {
        // The common selections come first. When the launch parameters have no event channels, the
        // rows are not written at all.
        OLaunchParameters lp = super.getUserSelections();
        OEventChannels events = lp.getEventChannels();
        if (events == null)
            return lp;
        if (eventPanel != null)
        {
            // The event name goes to slot 7 with an empty second text; the increment and units
            // follow through their own calls.
            events.addChannel(7, eventPanel.getEventName(), "");
            events.addEventValue(eventPanel.getIncrementValue());
            events.addEventUnits(eventPanel.getEventUnit());
        }
        for (int i = 0; i < statePanels.size(); i++)
        {
            JStateChannelPanel statePanel = (JStateChannelPanel) statePanels.get(i);
            String name = statePanel.getStateName();
            // Both slots of a state carry the state's name. The second state row (index 1) writes
            // its open text to 10 and its closed text to 11.
            events.addChannel(8 + 2 * statePanel.index, statePanel.getStateOpen(), name);
            events.addChannel(9 + 2 * statePanel.index, statePanel.getStateClose(), name);
        }
        return lp;
    }

    /**
     * One event row: a two-part title, then name, increment spinner and units. It has optional
     * column headers above it. Each get method reads its field and caches the text; each set
     * method updates the cache and the field.
     */
    public static class JEventChannelPanel extends JPanel {
        String titlePrefix = "E";
        String titleSuffix = "vent";
        String eventName = "Event";
        double incrementValue = 0;
        String eventUnit = "";
        JLabel titlePrefixLabel = new JLabel();
        JLabel titleSuffixLabel = new JLabel();
        JTextField nameField = new JTextField();
        OSpinner incrementSpinner;
        JTextField unitField = new JTextField();
        JLabel nameLabel = new JLabel("Name:");
        JLabel incrementLabel = new JLabel("Increment:");
        JLabel unitsLabel = new JLabel("Units:");

        private final LaunchDialogEvtState owner;

        public JEventChannelPanel(LaunchDialogEvtState owner, String prefix,
            String suffix, String name, double incrementValue, String unit) {
            super();
            this.owner = owner;
            titlePrefix = prefix;
            titleSuffix = suffix;
            // An empty name takes the logger's description for slot 7, the slot getUserSelections
            // later writes. An empty unit becomes "units".
            if (name.equals("")) this.eventName = owner.logger.getEventDescription(7); else eventName = name;
            this.incrementValue = incrementValue;
            if (unit.equals("")) eventUnit = "units"; else eventUnit = unit;
        }

        public void initComponents(boolean listPanel) {
            if (!listPanel) {
                nameLabel.setVisible(false);
                incrementLabel.setVisible(false);
                unitsLabel.setVisible(false);
            }

            titlePrefixLabel.setVisible(true);
            // The prefix font is derived bold from the suffix label's font, so the title shows a
            // bold "E" next to a plain "vent".
            titlePrefixLabel.setFont(titleSuffixLabel.getFont().deriveFont(Font.BOLD));
            titlePrefixLabel.setText(titlePrefix);

            titleSuffixLabel.setVisible(true);
            titleSuffixLabel.setText(titleSuffix);

            JPanel titlePanel = new JPanel();
            titlePanel.setBackground(null);
            titlePanel.setLayout(new GridBagLayout());
            titlePanel.add(titlePrefixLabel, ODialog.makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            titlePanel.add(titleSuffixLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // The title panel is held to labelWidth so the event title column lines up with the
            // state titles.
            titlePanel.setPreferredSize(new Dimension(owner.labelWidth,
                titleSuffixLabel.getPreferredSize().height));

            AbstractDocument nameDoc = (AbstractDocument)nameField.getDocument();
            // Names are limited to 20 characters. setText also passes through the filter, so a
            // default longer than the limit is refused and the field stays empty.
            nameDoc.setDocumentFilter(new DocumentSizeFilter(20));
            nameField.setVisible(true);
            nameField.setText(eventName);
            // The whole default is selected so that typing replaces it.
            nameField.setSelectionStart(0);
            nameField.setSelectionEnd(eventName.length());
            nameField.setColumns(owner.nameColumns);

            AbstractDocument unitDoc = (AbstractDocument)unitField.getDocument();
            // Units are limited to 10 characters, with the same effect on setText.
            unitDoc.setDocumentFilter(new DocumentSizeFilter(10));
            unitField.setVisible(true);
            unitField.setText(eventUnit);
            unitField.setSelectionStart(0);
            unitField.setSelectionEnd(eventUnit.length());
            unitField.setColumns(owner.valueColumns);

            SpinnerModel incrementModel = null;
            // SpinnerNumberModel throws IllegalArgumentException when the value is not between its
            // bounds. With infinite bounds this happens for NaN, which Double's compareTo places
            // above positive infinity. In that case the spinner starts at 1.0.
            try {
                    incrementModel = new SpinnerNumberModel(incrementValue, Double.NEGATIVE_INFINITY,
                                            Double.POSITIVE_INFINITY, 1.0);
            } catch (IllegalArgumentException e) {
                    owner.onsetSystem.writeLoggingMessage("Event increment spinner reverting to defaults.");
                    incrementModel = new SpinnerNumberModel(1.0, Double.NEGATIVE_INFINITY,
                                            Double.POSITIVE_INFINITY, 1.0);
            }
            incrementSpinner = new OSpinner(incrementModel);
            // DecimalFormat shows at most 3 fraction digits by default, so an increment of
            // 0.00012345 would display as 0. Allowing 8 digits shows it in full.
            DecimalFormat incrementFormat = new DecimalFormat();
            incrementFormat.setMaximumFractionDigits(8);
            JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) incrementSpinner.getEditor();
            JFormattedTextField tf = editor.getTextField();
            NumberFormatter incrementFormatter = (NumberFormatter) tf.getFormatter();
            incrementFormatter.setFormat(incrementFormat);
            tf.setValue(new Double(incrementValue));
            // Every change of the editor field's value passes through jtfSpinnerPropertyChange,
            // which may round it.
            tf.addPropertyChangeListener(new PropertyChangeListener() {
                    public final void propertyChange(PropertyChangeEvent e) {
                            jtfSpinnerPropertyChange(e);
                    }
            });
            incrementSpinner.setVisible(true);
            // The spinner takes a copy of the unit field's preferred size, so both come out the
            // same size.
            incrementSpinner.setPreferredSize(new Dimension(unitField.getPreferredSize()));

            // A row without headers gets a gap above its fields. A row with headers has its fields
            // sit directly under them.
            int ygap = LaunchDialog.gap;
            if (listPanel) ygap = 0;

            this.setLayout(new GridBagLayout());
            this.setBackground(Color.white);
            // Row 0 holds the headers in columns 1 to 3. Row 1 holds the title, name, increment
            // and units in columns 0 to 3. Only the unit field stretches horizontally.
            this.add(nameLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, LaunchDialog.gap),
                0, 0));
            this.add(incrementLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, 0,
                LaunchDialog.gap), 0, 0));
            this.add(unitsLabel, ODialog.makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, 0,
                LaunchDialog.gap), 0, 0));
            this.add(titlePanel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ygap, LaunchDialog.gap,
                LaunchDialog.gap, 0), 0, 0));
            this.add(nameField, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(ygap, 0, LaunchDialog.gap,
                LaunchDialog.gap), 0, 0));
            this.add(incrementSpinner, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(ygap, LaunchDialog.gap,
                LaunchDialog.gap, LaunchDialog.gap), 0, 0));
            this.add(unitField, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(ygap, LaunchDialog.gap,
                LaunchDialog.gap, LaunchDialog.gap), 0, 0));

            // Each adapter is built with the panel; getState gives the owning window to code that
            // holds only the panel.
            nameField.addFocusListener(new EventChannelDescriptionFocusAdapter(this));
            unitField.addFocusListener(new EventChannelUnitsFocusAdapter(this));
        }

        public String getEventName() {
            // The text is read at call time and cached, so eventName holds the last value read or
            // set.
            eventName = nameField.getText();
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
            nameField.setText(this.eventName);
        }

        public double getIncrementValue() {
            // The spinner's value is cast to Double and unboxed.
            incrementValue = (Double)incrementSpinner.getValue();
            return incrementValue;
        }

        public void setIncrementValue(double incrementValue) {
            this.incrementValue = incrementValue;
            incrementSpinner.setValue(new Double(incrementValue));
        }

        public String getEventUnit() {
            eventUnit = unitField.getText();
            return eventUnit;
        }

        public void setEventUnit(String eventUnit) {
            this.eventUnit = eventUnit;
            unitField.setText(this.eventUnit);
        }

        /**
        * Rounds the spinner value to float precision when its double text
        * differs from its float text.
        */
        public void jtfSpinnerPropertyChange(PropertyChangeEvent e) {
            // Only "value" changes are handled. For 0.123456789 the double text is "0.123456789"
            // but the float text is "0.12345679", so the value becomes 0.12345679. Setting it
            // fires another value change; there both texts match, which ends the chain. A value
            // such as 0.5 matches at once and is left alone.
            if ("value".equals(e.getPropertyName())) {
                try {
                    // A source that is not a formatted text field, or a new value that is not a
                    // Number, ends in the ignored ClassCastException.
                    JFormattedTextField source = (JFormattedTextField) e.getSource();
                    Number sourceValue = (Number) e.getNewValue();
                    if (sourceValue != null) {
                        double sourceDouble = sourceValue.doubleValue();
                        String doubleValue = Double.toString(sourceDouble);
                        float floatValue = Float.parseFloat(doubleValue);
                        String floatDouble = Float.toString(floatValue);
                        if (!doubleValue.equals(floatDouble)) source.setValue(new Double(floatDouble));
                    }
                } catch (ClassCastException exception) {}
            }
        }

        /** The launch window that owns the panel. */
        static LaunchDialogEvtState getState(JEventChannelPanel panel) {
            return panel.owner;
        }
    }

    /**
     * One state row: a bold title, then name, open and closed fields on a light grey background,
     * with headers only when asked. Its get and set methods cache the field texts the same way the
     * event row's do.
     */
    public static class JStateChannelPanel extends JPanel {
        String titleText = null;
        String stateName = "State";
        String stateOpen = "";
        String stateClose = "";
        JLabel titleLabel = new JLabel();
        JTextField stateNameField = new JTextField();
        JTextField stateOpenField = new JTextField();
        JTextField stateCloseField = new JTextField();
        int index;
        JLabel nameLabel = new JLabel("Name:");
        JLabel openLabel = new JLabel("Open:");
        JLabel closedLabel = new JLabel("Closed:");

        private final LaunchDialogEvtState owner;

        public JStateChannelPanel(LaunchDialogEvtState owner, String title,
            String stateName, String stateOpen, String stateClose, int index) {
            super();
            this.owner = owner;
            this.titleText = title;
            this.index = index;

            // Empty texts fall back to the logger's event table, using the slots getUserSelections
            // writes. The name comes from the event property and the open and closed texts from
            // the descriptions. For index 0 these are slots 8 and 9.
            if (stateName.equals("")) {
                this.stateName = owner.logger.getEventProperty(8+2*this.index);
            } else {
                this.stateName = stateName;
            }

            if (stateOpen.equals("")) {
                this.stateOpen = owner.logger.getEventDescription(8+2*this.index);
            } else {
                this.stateOpen = stateOpen;
            }

            if (stateClose.equals("")) {
                this.stateClose = owner.logger.getEventDescription(9+2*this.index);
            } else {
                this.stateClose = stateClose;
            }
        }

        public void initComponents(boolean listPanel) {
            if (!listPanel) {
                nameLabel.setVisible(false);
                openLabel.setVisible(false);
                closedLabel.setVisible(false);
            }
            AbstractDocument stateNameDoc = (AbstractDocument)stateNameField.getDocument();
            // All three texts are limited to 20 characters; as in the event row, setText cannot
            // place a longer default.
            stateNameDoc.setDocumentFilter(new DocumentSizeFilter(20));
            AbstractDocument stateOpenDoc = (AbstractDocument)stateOpenField.getDocument();
            stateOpenDoc.setDocumentFilter(new DocumentSizeFilter(20));
            AbstractDocument stateCloseDoc = (AbstractDocument)stateCloseField.getDocument();
            stateCloseDoc.setDocumentFilter(new DocumentSizeFilter(20));
            titleLabel.setVisible(true);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            titleLabel.setText(this.titleText);
            // The fixed labelWidth keeps the state titles aligned with each other and with the
            // event title.
            titleLabel.setPreferredSize(new Dimension(owner.labelWidth, titleLabel.getPreferredSize().height));
            stateNameField.setVisible(true);
            stateNameField.setText(stateName);
            // Each field's default is fully selected so that typing replaces it.
            stateNameField.setSelectionStart(0);
            stateNameField.setSelectionEnd(stateName.length());
            stateNameField.setColumns(owner.nameColumns);
            stateOpenField.setVisible(true);
            stateOpenField.setText(stateOpen);
            stateOpenField.setSelectionStart(0);
            stateOpenField.setSelectionEnd(stateOpen.length());
            stateOpenField.setColumns(owner.valueColumns);
            stateCloseField.setVisible(true);
            stateCloseField.setText(stateClose);
            stateCloseField.setSelectionStart(0);
            stateCloseField.setSelectionEnd(stateClose.length());
            stateCloseField.setColumns(owner.valueColumns);

            this.setLayout(new GridBagLayout());
            this.setBackground(Color.lightGray);
            this.add(nameLabel, ODialog.makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, LaunchDialog.gap),
                0, 0));
            this.add(openLabel, ODialog.makeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, 0,
                LaunchDialog.gap), 0, 0));
            this.add(closedLabel, ODialog.makeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, 0,
                LaunchDialog.gap), 0, 0));
            // The top inset is always 0 here, so the first row's fields sit right under its
            // headers and the rows below stack without extra space.
            this.add(titleLabel, ODialog.makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap,
                LaunchDialog.gap, 0), 0, 0));
            this.add(stateNameField, ODialog.makeGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, LaunchDialog.gap,
                LaunchDialog.gap), 0, 0));
            this.add(stateOpenField, ODialog.makeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, LaunchDialog.gap,
                LaunchDialog.gap), 0, 0));
            this.add(stateCloseField, ODialog.makeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, LaunchDialog.gap, LaunchDialog.gap,
                LaunchDialog.gap), 0, 0));

            // Each field gets its own adapter, and each adapter is built with the panel.
            stateNameField.addFocusListener(new StateChannelPropertyFocusAdapter(this));
            stateOpenField.addFocusListener(new StateChannelDescriptionFocusAdapter(this));
            stateCloseField.addFocusListener(new StateChannelHeaderFocusAdapter(this));
        }

        public String getStateName() {
            // The text is read at call time and cached, as in the event row.
            stateName = stateNameField.getText();
            return stateName;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
            stateNameField.setText(this.stateName);
        }

        public String getStateOpen() {
            stateOpen = stateOpenField.getText();
            return stateOpen;
        }

        public void setStateOpen(String stateOpen) {
            this.stateOpen = stateOpen;
            stateOpenField.setText(this.stateOpen);
        }

        public String getStateClose() {
            stateClose = stateCloseField.getText();
            return stateClose;
        }

        public void setStateClose(String stateClose) {
            this.stateClose = stateClose;
            stateCloseField.setText(this.stateClose);
        }

        /** The launch window that owns the panel. */
        static LaunchDialogEvtState getState(JStateChannelPanel panel) {
            return panel.owner;
        }
    }
}
