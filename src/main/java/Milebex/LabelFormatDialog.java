/*
 * A modal editor for one plot label. The constructor fills the controls from the label and lays
 * them out. OK copies the controls into the label through applyUserData and sets m_bAddLabel to
 * the add mode. Cancel leaves the label untouched and m_bAddLabel false, so a caller adds the
 * label to the plot only when the flag is true after the dialog closes.
 */
package Milebex;

import Graphing.LGLabel;
import Graphing.PlotControl;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a plot label: its text, whether it shows the point's value, its border and whether it
 * is hidden. For a new label (addLabel), OK sets m_bAddLabel so the plot adds it.
 */
public class LabelFormatDialog extends ODialog
{
    /**
     * The result flag for the caller: true only after OK on a new label.
     */
    public boolean m_bAddLabel = false;
    boolean addLabel;
    PlotControl plotControl;
    LGLabel label;

    JTextField textField = new JTextField(25);
    JCheckBox showValueCheckBox = new JCheckBox("Show value");
    JCheckBox borderCheckBox = new JCheckBox("Show border");
    JCheckBox hiddenCheckBox = new JCheckBox("Hide label");
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    public LabelFormatDialog(MilebexFrame frame, boolean addLabel, PlotControl pc, LGLabel label)
    {
        // Always modal; only the title depends on the add mode.
        super(frame, addLabel ? "Add Label" : "Label Properties", true);
        this.addLabel = addLabel;
        this.plotControl = pc;
        this.label = label;
        // The controls are filled here, before the dialog is shown, so they open with the label's
        // current values.
        initComponents();
    }

    void initComponents()
    {
        textField.setText(label.getName());
        showValueCheckBox.setSelected(label.getShowValue());
        borderCheckBox.setSelected(label.getBorderShown());
        hiddenCheckBox.setSelected(label.getHidden());
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The controls are copied into the label before the dialog is disposed.
                applyUserData();
                m_bAddLabel = addLabel;
                setVisible(false);
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel copies nothing, so the label keeps its earlier values even in edit mode.
                m_bAddLabel = false;
                setVisible(false);
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        // Pressing Enter in the text field confirms, like OK.
        getRootPane().setDefaultButton(okButton);

        // Two grid columns: the "Text:" caption sits in column 0 and the controls in column 1. The
        // text field alone has horizontal weight and widens with the dialog.
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(new JLabel("Text:"), makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, gap), 0, 0));
        getContentPane().add(textField, makeGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(topMargin, gap, gap, rightMargin), 0, 0));
        getContentPane().add(showValueCheckBox, makeGridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, gap, gap, rightMargin), 0, 0));
        getContentPane().add(borderCheckBox, makeGridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, gap, gap, rightMargin), 0, 0));
        getContentPane().add(hiddenCheckBox, makeGridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, gap, gap, rightMargin), 0, 0));
        // The button row spans both columns and sits at the right.
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
        // pack comes first, because centring needs the dialog's final size.
        pack();
        OSwingUtilities.centerWindow(this);
    }

    /** Copies the controls to the label; an existing label is redrawn at once. */
    void applyUserData()
    {
        label.setName(textField.getText());
        label.setShowValue(showValueCheckBox.isSelected());
        label.setBorderShown(borderCheckBox.isSelected());
        label.setHidden(hiddenCheckBox.isSelected());
        // A new label is not yet in the plot, so it is not redrawn here; the caller adds it when
        // m_bAddLabel is true.
        if (!addLabel)
            plotControl.REFRESH();
    }
}
