/*
 * Shows a prompt with a length-limited text field, a checkbox and OK/Cancel buttons, and leaves
 * the outcome in enteredText and addToModuleCheckBox for the caller to read after the dialog
 * closes. initComponents must run before the window is shown, because it installs the length
 * filter and lays out the content. The OK and Cancel listeners set enteredText first and only then
 * hide and dispose the dialog.
 */
package Milebex;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * Asks the sensor configuration window for a custom name (a series name or a unit) of at most
 * maxChars characters. enteredText is empty when cancelled; addToModuleCheckBox says whether the
 * entry should be remembered for the module type.
 */
public class StringInputDialog extends ODialog
{
    /**
     * Starts empty and stays empty if the dialog closes without a button press. OK stores the
     * trimmed text, so an all-blank entry also leaves it empty and cannot be told apart from
     * Cancel.
     */
    public String enteredText = "";
    /**
     * Cancel leaves its checked state as it was, so callers should read it only when enteredText
     * is not empty.
     */
    public JCheckBox addToModuleCheckBox = new JCheckBox("Add to the list for this module type");

    HWSConfiguratorDialog configurator;
    String prompt;
    int maxChars;
    JTextField textField = new JTextField(20);

    public StringInputDialog(HWSConfiguratorDialog configurator, MilebexFrame frame, JDialog owner, String title,
            String prompt, int maxChars, boolean modal)
    {
        super(frame, owner, title, modal);
        this.configurator = configurator;
        this.prompt = prompt;
        this.maxChars = maxChars;
    }

    public void initComponents()
    {
        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentSizeFilter(maxChars));
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Trimming means leading and trailing spaces never reach the caller; for example "
                // Flow  " becomes "Flow".
                enteredText = textField.getText().trim();
                setVisible(false);
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                enteredText = "";
                setVisible(false);
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        // Makes Enter in the text field act as OK.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(new JLabel(prompt), makeGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(textField, makeGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(addToModuleCheckBox, makeGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
    }

    /** Shows the dialog over the configuration window; returns when it closes. */
    public void showWindow()
    {
        showWindow(true);
    }
}
