/*
 * Asks the user how to filter one series and hands the answer back through public fields that the
 * caller reads once the dialog closes. The constructor takes the series' name as the default new
 * name and builds the form at once, starting at 1 Minutes with Average ticked. OK checks the
 * choices and copies them into filters, multiplier, baseInterval and m_seriesName, then sets
 * m_bOKClicked. The interval length in seconds is multiplier times baseInterval, so 15 Minutes
 * gives 15 × 60 = 900.
 */
package Milebex;

import Graphing.LGSeries;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks how to filter a series: the interval (multiplier times a base unit of seconds) and which
 * statistics (average, minimum, maximum, sum) become new series, and the new series' name.
 */
public class SeriesFilterDialog extends ODialog
{
    /**
     * These values index both filters and filterBoxes, whose check boxes are created in the same
     * order.
     */
    public static final int FILTER_AVERAGE = 0;
    public static final int FILTER_MINIMUM = 1;
    public static final int FILTER_MAXIMUM = 2;
    public static final int FILTER_SUM = 3;

    /**
     * Parallel to UNIT_NAMES, so the combo's selected index picks the seconds directly; Hours is
     * index 2, which gives 3600.
     */
    static final String[] UNIT_NAMES = { "Seconds", "Minutes", "Hours", "Days" };
    static final double[] UNIT_SECONDS = { 1, 60, 3600, 86400 };

    /**
     * Stays false when the dialog is cancelled or closed without OK, and the caller should then
     * ignore the other fields.
     */
    public boolean m_bOKClicked = false;
    /** Seconds in one unit of the interval. */
    public double baseInterval = 60;
    /** Which of the FILTER_ statistics to make. */
    public boolean[] filters = new boolean[4];
    /** Number of base units in the interval. */
    public int multiplier = 1;
    public String m_seriesName;

    /**
     * Allows whole numbers from 1 to 9999, starting at 1.
     */
    OSpinner multiplierSpinner = new OSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
    JComboBox unitCombo = new JComboBox(UNIT_NAMES);
    JCheckBox[] filterBoxes = { new JCheckBox("Average"), new JCheckBox("Minimum"), new JCheckBox("Maximum"),
            new JCheckBox("Sum") };
    JTextField nameField = new JTextField(25);

    public SeriesFilterDialog(MilebexFrame frame, LGSeries series, boolean modal)
    {
        super(frame, "Filter Series", modal);
        m_seriesName = series.getName();
        initComponents();
    }

    void initComponents()
    {
        // Index 1 is Minutes, which matches the default baseInterval of 60.
        unitCombo.setSelectedIndex(1);
        filterBoxes[FILTER_AVERAGE].setSelected(true);
        nameField.setText(m_seriesName);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOKActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                m_bOKClicked = false;
                setVisible(false);
                dispose();
            }
        });
        JPanel intervalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, 0));
        intervalPanel.add(multiplierSpinner);
        intervalPanel.add(unitCombo);
        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, 0));
        for (int i = 0; i < filterBoxes.length; i++)
            filterPanel.add(filterBoxes[i]);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        addRow(0, "Series name:", nameField, topMargin);
        addRow(1, "Interval:", intervalPanel, gap);
        addRow(2, "Statistics:", filterPanel, gap);
        // The button row spans both grid columns and sits at the right edge.
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
        pack();
        OSwingUtilities.centerWindow(this);
    }

    /**
     * The label goes in column 0, aligned right. The component goes in column 1 and takes all
     * spare width, because its weightx is 1.
     */
    void addRow(int row, String text, java.awt.Component c, int top)
    {
        getContentPane().add(new JLabel(text), makeGridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(top, leftMargin, gap, gap), 0, 0));
        getContentPane().add(c, makeGridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(top, gap, gap, rightMargin), 0, 0));
    }

    void jButtonOKActionPerformed()
    {
        boolean any = false;
        for (int i = 0; i < filterBoxes.length; i++)
        {
            // filters is written before the check below, so after a refused OK it still holds the
            // boxes' states even though m_bOKClicked stays false.
            filters[i] = filterBoxes[i].isSelected();
            any |= filters[i];
        }
        // Refuses OK when no statistic is ticked or when the spinner's getBadSpinnerValue returns
        // true. The dialog stays open so the user can correct the entry.
        if (!any || multiplierSpinner.getBadSpinnerValue())
        {
            JOptionPane.showMessageDialog(this, "Choose a valid interval and at least one statistic.", "Filter Series",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        multiplier = ((Number) multiplierSpinner.getValue()).intValue();
        baseInterval = UNIT_SECONDS[unitCombo.getSelectedIndex()];
        // The name is taken as typed, untrimmed, and may be empty.
        m_seriesName = nameField.getText();
        m_bOKClicked = true;
        setVisible(false);
        dispose();
    }
}
