package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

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
 * One settings row for an event channel: a bold title prefix with a plain suffix, then name,
 * increment and units fields. listPanel in initComponents decides whether the column header labels
 * show.
 */
public class LaunchDialogEvtState$JEventChannelPanel extends JPanel {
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

    public LaunchDialogEvtState$JEventChannelPanel(LaunchDialogEvtState owner, String prefix,
        String suffix, String name, double incrementValue, String unit) {
        super();
        this.owner = owner;
        titlePrefix = prefix;
        titleSuffix = suffix;
        // An empty name falls back to the logger's event description at index 7. A null name
        // throws here because equals is called on it.
        if (name.equals("")) this.eventName = owner.logger.getEventDescription(7); else eventName = name;
        this.incrementValue = incrementValue;
        // An empty unit falls back to the literal "units".
        if (unit.equals("")) eventUnit = "units"; else eventUnit = unit;
    }

    public void initComponents(boolean listPanel) {
        // Without listPanel the header row is hidden, but its cells are still added to the grid
        // below.
        if (!listPanel) {
            nameLabel.setVisible(false);
            incrementLabel.setVisible(false);
            unitsLabel.setVisible(false);
        }

        titlePrefixLabel.setVisible(true);
        // The bold font is derived from the suffix label's font, so both title parts share one
        // face and size.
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
        // The width is fixed to owner.labelWidth so titles line up across rows. The height follows
        // the suffix label.
        titlePanel.setPreferredSize(new Dimension(owner.labelWidth,
            (int)titleSuffixLabel.getPreferredSize().height));

        AbstractDocument nameDoc = (AbstractDocument)nameField.getDocument();
        // The filter is installed before setText, so the initial name goes through it too.
        nameDoc.setDocumentFilter(new DocumentSizeFilter(20));
        nameField.setVisible(true);
        nameField.setText(eventName);
        // The whole text is preselected so typing replaces the default instead of appending to it.
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(eventName.length());
        nameField.setColumns(owner.nameColumns);

        AbstractDocument unitDoc = (AbstractDocument)unitField.getDocument();
        unitDoc.setDocumentFilter(new DocumentSizeFilter(10));
        unitField.setVisible(true);
        unitField.setText(eventUnit);
        unitField.setSelectionStart(0);
        unitField.setSelectionEnd(eventUnit.length());
        unitField.setColumns(owner.valueColumns);

        SpinnerModel incrementModel = null;
        // With infinite bounds, only a value the bounds check rejects (such as NaN, which compares
        // above positive infinity) makes the constructor throw. The spinner then starts at 1.0.
        try {
                incrementModel = new SpinnerNumberModel(incrementValue, Double.NEGATIVE_INFINITY,
                                        Double.POSITIVE_INFINITY, 1.0);
        } catch (IllegalArgumentException e) {
                owner.onsetSystem.writeLoggingMessage("Event increment spinner reverting to defaults.");
                incrementModel = new SpinnerNumberModel(1.0, Double.NEGATIVE_INFINITY,
                                        Double.POSITIVE_INFINITY, 1.0);
        }
        incrementSpinner = new OSpinner(incrementModel);
        DecimalFormat incrementFormat = new DecimalFormat();
        // DecimalFormat shows at most 3 fraction digits by default. Raising this to 8 lets
        // 0.00012345 display as written instead of as 0.
        incrementFormat.setMaximumFractionDigits(8);
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) incrementSpinner.getEditor();
        JFormattedTextField tf = editor.getTextField();
        NumberFormatter incrementFormatter = (NumberFormatter) tf.getFormatter();
        incrementFormatter.setFormat(incrementFormat);
        // The value is set again after swapping in the new format so the text is redrawn with it.
        tf.setValue(new Double(incrementValue));
        // Every committed value is passed through jtfSpinnerPropertyChange for float rounding.
        tf.addPropertyChangeListener(new PropertyChangeListener() {
                public final void propertyChange(PropertyChangeEvent e) {
                        jtfSpinnerPropertyChange(e);
                }
        });
        incrementSpinner.setVisible(true);
        incrementSpinner.setPreferredSize(new Dimension(unitField.getPreferredSize()));

        int ygap = LaunchDialog.gap;
        // List rows get no top inset, so stacked rows sit flush.
        if (listPanel) ygap = 0;

        this.setLayout(new GridBagLayout());
        this.setBackground(Color.white);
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

        nameField.addFocusListener(new EventChannelDescriptionFocusAdapter(this));
        unitField.addFocusListener(new EventChannelUnitsFocusAdapter(this));
    }

    /**
     * The getters read the live field text and refresh the cached value, so they reflect user
     * edits. The setters update both.
     */
    public String getEventName() {
        eventName = nameField.getText();
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
        nameField.setText(this.eventName);
    }

    /**
     * The spinner model holds Doubles, so the cast succeeds for values it produced.
     */
    public double getIncrementValue() {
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
        if ("value".equals(e.getPropertyName())) {
            try {
                JFormattedTextField source = (JFormattedTextField) e.getSource();
                Number sourceValue = (Number) e.getNewValue();
                if (sourceValue != null) {
                    double sourceDouble = sourceValue.doubleValue();
                    // Example: 0.123456789 prints as "0.123456789", but as a float prints
                    // "0.12345679". The texts differ, so the value becomes 0.12345679. For 0.1
                    // both texts are "0.1" and nothing changes.
                    String doubleValue = Double.toString(sourceDouble);
                    float floatValue = Float.parseFloat(doubleValue);
                    String floatDouble = Float.toString(floatValue);
                    // This setValue fires "value" again. On the second pass the texts already
                    // match, so the recursion stops after one step.
                    if (!doubleValue.equals(floatDouble)) source.setValue(new Double(floatDouble));
                }
            } catch (ClassCastException exception) {}
        }
    }
}
