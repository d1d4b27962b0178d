/*
 * Builds a form with description, serial number and model fields plus one unit combo per channel
 * in channelList; the caller reads the entries after it closes, and m_bOKClicked tells OK from
 * Cancel. Each unit combo is filled from its channel's options and preselected with that channel's
 * current unit index. getUnits returns the selected indexes in the same order as channelList.
 * initComponents must run before getUnits, since unitCombos is only created there.
 */
package Milebex;

import RalreVan.OChannel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks what a text file without a header does not say: a description, the serial number and
 * model of the logger, and the unit of each column's channel.
 */
public class TextImportMetaDialog extends ODialog
{
    public boolean m_bOKClicked = false;
    /**
     * Every element must be an OChannel, because initComponents casts each one.
     */
    ArrayList channelList;

    JTextField descriptionField = new JTextField(25);
    JTextField serialField = new JTextField(25);
    JTextField modelField = new JTextField(25);
    JComboBox[] unitCombos;

    public TextImportMetaDialog(MilebexFrame frame, String title, ArrayList channelList, boolean modal)
    {
        super(frame, title, modal);
        this.channelList = channelList;
    }

    public TextImportMetaDialog(ODialog parent, String title, ArrayList channelList, boolean modal)
    {
        // Uses the parent dialog's application and makes the parent the owner.
        super(parent.application, parent, title, modal);
        this.channelList = channelList;
    }

    public void initComponents()
    {
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // OK does no checks, so any field may be left empty.
                m_bOKClicked = true;
                setVisible(false);
                dispose();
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
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        int row = 0;
        addRow(row++, "Description:", descriptionField);
        addRow(row++, "Serial number:", serialField);
        addRow(row++, "Model:", modelField);
        unitCombos = new JComboBox[channelList.size()];
        for (int i = 0; i < channelList.size(); i++)
        {
            OChannel channel = (OChannel) channelList.get(i);
            unitCombos[i] = new JComboBox(channel.getUnitOptions());
            // The unit index must be -1 or a valid index into the options; otherwise Swing throws
            // IllegalArgumentException.
            unitCombos[i].setSelectedIndex(channel.getUnitIndex());
            addRow(row++, channel.getShortDescription() + " units:", unitCombos[i]);
        }
        // row now points one past the last channel row. For example, with two channels the fields
        // use rows 0 to 2, the units rows 3 and 4, and the buttons row 5.
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, row, 2, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
        pack();
    }

    void addRow(int row, String text, java.awt.Component c)
    {
        // Only the first row gets the top margin; later rows are spaced by gap.
        int top = (row == 0) ? topMargin : gap;
        getContentPane().add(new JLabel(text), makeGridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(top, leftMargin, gap, gap), 0, 0));
        getContentPane().add(c, makeGridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(top, gap, gap, rightMargin), 0, 0));
    }

    public void setSerialNumber(String serialNumber)
    {
        // Prefills the field; the user may still edit it, and getSerialNumber returns the text as
        // it then stands.
        serialField.setText(serialNumber);
    }

    public String getSerialNumber()
    {
        return serialField.getText();
    }

    public String getDescription()
    {
        return descriptionField.getText();
    }

    public String getModel()
    {
        return modelField.getText();
    }

    /** The chosen unit index of each channel, in channel order. */
    public int[] getUnits()
    {
        int[] units = new int[unitCombos.length];
        for (int i = 0; i < units.length; i++)
            units[i] = unitCombos[i].getSelectedIndex();
        return units;
    }
}
