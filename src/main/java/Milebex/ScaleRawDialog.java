/*
 * Builds a scaling table with a header row and one row per channel, filled from that channel's
 * current scaling, plus Cancel and OK buttons. The constructor only stores the list, so
 * initComponents, which it does not call, has to run before the dialog is shown. The check box,
 * name, units and value lists are parallel to channels, so the same row index reaches every
 * control of a channel. OK reads and checks every ticked row before it writes to any channel, so a
 * refused entry leaves all channels as they were.
 */
package Milebex;

import RalreVan.OChannel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The launch window's scaling dialog: for each raw channel handed in, a linear scale given by two
 * raw readings and the scaled values they stand for, with the scaled channel's name and units.
 * OK writes them to the channels (which are the launch window's copies) and sets accepted;
 * Cancel leaves the channels as they were. The static icons mark the scaling button and the
 * scaled and unscaled raw channels in the launch window.
 */
public class ScaleRawDialog extends ODialog
{
    /**
     * All four icons use the same 16x16 drawing and differ only in the colour of the rising line.
     */
    public static final Icon scaleIcon = new ScaleIcon(new Color(0, 90, 180));
    public static final Icon scaleDisabledIcon = new ScaleIcon(Color.lightGray);
    public static final Icon scaledIcon = new ScaleIcon(new Color(0, 140, 0));
    public static final Icon unscaledIcon = new ScaleIcon(Color.gray);

    /** Set when the dialog was closed with OK. */
    boolean accepted = false;

    /**
     * Held by reference, so the setters called by OK change the very objects the caller passed in.
     */
    ArrayList channels;
    /**
     * These lists get one entry per channel, added in row order by initComponents, so index row in
     * each of them matches channels.get(row).
     */
    ArrayList scaleChecks = new ArrayList();
    ArrayList nameFields = new ArrayList();
    ArrayList unitsFields = new ArrayList();
    /** Per channel: raw 1, scaled 1, raw 2, scaled 2. */
    ArrayList valueFields = new ArrayList();

    JButton okButton = new JButton();
    JButton cancelButton = new JButton();

    public ScaleRawDialog(MilebexFrame frame, LaunchDialog launchDialog, boolean modal, ArrayList channels)
    {
        super(frame, launchDialog, "Scaling", modal);
        this.channels = channels;
    }

    public void initComponents()
    {
        // The header labels take grid row 0, so channel row r is placed at grid row r + 1.
        JPanel table = new JPanel(new GridBagLayout());
        String[] headers = {"Channel", "Scale", "Name", "Units", "Raw 1", "Scaled 1", "Raw 2", "Scaled 2"};
        for (int i = 0; i < headers.length; i++)
        {
            table.add(new JLabel(headers[i]), makeGridBagConstraints(i, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));
        }
        for (int row = 0; row < channels.size(); row++)
        {
            OChannel c = (OChannel) channels.get(row);
            JCheckBox check = new JCheckBox();
            check.setSelected(c.isLinearScaled());
            // A null scaled name or units shows as an empty field, and OK stores it back as an
            // empty string.
            JTextField nameField = new JTextField(c.getScaledChannelName() == null ? "" : c.getScaledChannelName(), 10);
            JTextField unitsField = new JTextField(c.getScaledUnits() == null ? "" : c.getScaledUnits(), 6);
            JTextField[] values = {
                valueField(c.getFirstRawScalingValue()), valueField(c.getFirstRealScalingValue()),
                valueField(c.getSecondRawScalingValue()), valueField(c.getSecondRealScalingValue())};
            scaleChecks.add(check);
            nameFields.add(nameField);
            unitsFields.add(unitsField);
            valueFields.add(values);

            // Shows the channel number one higher than stored, so channel number 0 appears as "1)
            // " and then its description.
            Component[] cells = {new JLabel((c.getChannelNumber() + 1) + ") " + c.getLongDescription()), check,
                nameField, unitsField, values[0], values[1], values[2], values[3]};
            for (int i = 0; i < cells.length; i++)
            {
                table.add(cells[i], makeGridBagConstraints(i, row + 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, gap, gap, gap), 0, 0));
            }
        }

        okButton.setText("OK");
        cancelButton.setText("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOKActionPerformed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancelActionPerformed();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(cancelButton);
        buttons.add(okButton);

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(table, makeGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(buttons, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, leftMargin, bottomMargin, rightMargin), 0, 0));
        // Pressing Enter anywhere in the dialog fires OK, so it runs the same checks as a click.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** A value field; an unset value (NaN) shows as empty. */
    private static JTextField valueField(double value)
    {
        // For example, 2.5 shows as "2.5", while an unset NaN shows as an empty field that OK
        // refuses to parse for a ticked row.
        return new JTextField(Double.isNaN(value) ? "" : String.valueOf(value), 6);
    }

    /**
     * Checks every channel to be scaled first: four numbers, two different raw values and two
     * different scaled values. Only then are the channels changed and the dialog closed.
     */
    public void jButtonOKActionPerformed()
    {
        // A row keeps a null entry when it is unticked, and the write pass reads that null as "not
        // scaled".
        double[][] scales = new double[channels.size()][];
        for (int row = 0; row < channels.size(); row++)
        {
            // Unticked rows are not checked at all, so their fields may hold any text without
            // blocking OK.
            if (!((JCheckBox) scaleChecks.get(row)).isSelected())
                continue;
            JTextField[] fields = (JTextField[]) valueFields.get(row);
            double[] v = new double[4];
            try
            {
                // Each field is trimmed before parsing, so " 4 " is read as 4. An empty field
                // throws and stops OK at the first row that has one.
                for (int i = 0; i < 4; i++)
                    v[i] = Double.parseDouble(fields[i].getText().trim());
            }
            catch (NumberFormatException e)
            {
                JOptionPane.showMessageDialog(this, "Please enter a number in each raw and scaled field.",
                        "Scaling", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Two points with the same raw reading cannot fix a line, so raw 1 = 4 and raw 2 = 4
            // are refused.
            if (v[0] == v[2])
            {
                JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.INVALID_RAW_PARAMETERS),
                        "Scaling", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Equal scaled values would map every raw reading to the same number, so scaled 1 = 10
            // and scaled 2 = 10 are refused as well.
            if (v[1] == v[3])
            {
                JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.INVALID_SCALED_PARAMETERS),
                        "Scaling", JOptionPane.WARNING_MESSAGE);
                return;
            }
            scales[row] = v;
        }

        // This pass is reached only when every ticked row has passed, so from here on all channels
        // are updated together.
        for (int row = 0; row < channels.size(); row++)
        {
            OChannel c = (OChannel) channels.get(row);
            double[] v = scales[row];
            if (v != null)
            {
                c.setFirstRawScalingValue(v[0]);
                c.setFirstRealScalingValue(v[1]);
                c.setSecondRawScalingValue(v[2]);
                c.setSecondRealScalingValue(v[3]);
                c.setScaledChannelName(((JTextField) nameFields.get(row)).getText().trim());
                c.setScaledUnits(((JTextField) unitsFields.get(row)).getText().trim());
            }
            // An unticked channel is switched off but keeps its stored values, name and units, so
            // ticking it again later shows them once more.
            c.setLinearScaled(v != null);
        }
        accepted = true;
        dispose();
    }

    public void jButtonCancelActionPerformed()
    {
        // Nothing has been written to the channels yet, so closing here leaves them exactly as
        // they were handed in.
        accepted = false;
        dispose();
    }

    /** A small rising line on two axes, drawn in one colour. */
    static class ScaleIcon implements Icon
    {
        private final Color color;

        ScaleIcon(Color color)
        {
            this.color = color;
        }

        public int getIconWidth()
        {
            return 16;
        }

        public int getIconHeight()
        {
            return 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // The axes are drawn in dark grey at the left and bottom edges. The line in the icon's
            // colour is two pixels thick and rises from lower left to upper right.
            g.setColor(Color.darkGray);
            g.drawLine(x + 2, y + 1, x + 2, y + 14);
            g.drawLine(x + 2, y + 14, x + 15, y + 14);
            g.setColor(color);
            g.drawLine(x + 3, y + 12, x + 14, y + 2);
            g.drawLine(x + 3, y + 13, x + 14, y + 3);
        }
    }
}
