/*
 * Builds a window that previews the first lines of a text file and offers combo boxes for the
 * value separator, the date/time separator, the decimal mark and the date and time patterns. After
 * it closes, the caller checks m_bOKClicked and reads the choices through the getters.
 * initComponents reads the preview first, so an unreadable file throws before any component is
 * added. Each separator getter maps the combo's selected index into the char array that runs
 * parallel to its name array. OK refuses to close while the value separator and the decimal mark
 * are the same character.
 */
package Milebex;

import RalreVan.OException;
import RalreVan.OMessageLibrary;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Asks how a text file to import is laid out: the separator between values, between date and
 * time, the decimal mark, and the date and time patterns. The first lines of the file are shown
 * to help choose.
 */
public class TextImportDelimiterDialog extends ODialog
{
    /**
     * Each names array is parallel to the char array after it, and the getters index the chars by
     * the names combo's selected index. Both arrays must therefore keep the same length and order;
     * for example, picking "Semicolon (;)" (index 2) yields ';'.
     */
    static final String[] DATA_NAMES = { "Comma (,)", "Tab", "Semicolon (;)", "Space" };
    static final char[] DATA_CHARS = { ',', '\t', ';', ' ' };
    static final String[] DATE_TIME_NAMES = { "Space", "Comma (,)", "Tab", "Semicolon (;)" };
    static final char[] DATE_TIME_CHARS = { ' ', ',', '\t', ';' };
    static final String[] DECIMAL_NAMES = { "Period (.)", "Comma (,)" };
    static final char[] DECIMAL_CHARS = { '.', ',' };
    /**
     * The date and time combos are made editable in initComponents, so these are only suggestions.
     * The getters may return a typed pattern that is in neither list, and nothing here checks that
     * it parses.
     */
    static final String[] DATE_PATTERNS = { "MM/dd/yy", "MM/dd/yyyy", "dd/MM/yy", "dd/MM/yyyy", "yyyy/MM/dd",
            "yyyy-MM-dd", "dd.MM.yyyy" };
    static final String[] TIME_PATTERNS = { "hh:mm:ss a", "HH:mm:ss", "hh:mm a", "HH:mm" };
    static final int PREVIEW_LINES = 10;

    public boolean m_bOKClicked = false;
    File file;

    JComboBox dataCombo = new JComboBox(DATA_NAMES);
    JComboBox dateTimeCombo = new JComboBox(DATE_TIME_NAMES);
    JComboBox decimalCombo = new JComboBox(DECIMAL_NAMES);
    JComboBox dateCombo = new JComboBox(DATE_PATTERNS);
    JComboBox timeCombo = new JComboBox(TIME_PATTERNS);
    JTextArea previewArea = new JTextArea(PREVIEW_LINES, 50);

    public TextImportDelimiterDialog(MilebexFrame frame, String title, File file, boolean modal)
    {
        super(frame, title, modal);
        this.file = file;
    }

    /** Builds the window; throws when the file cannot be read. */
    public void initComponents() throws OException
    {
        previewArea.setEditable(false);
        // A fixed-width font keeps the preview's columns lined up, which makes the separators
        // easier to spot.
        previewArea.setFont(new Font("Monospaced", Font.PLAIN, previewArea.getFont().getSize()));
        previewArea.setText(readPreview());
        // Puts the caret at the start so the scroll pane shows the first line of the preview.
        previewArea.setCaretPosition(0);
        dateCombo.setEditable(true);
        timeCombo.setEditable(true);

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
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        // The file name line, the preview and the button row are given a width of 2, so they span
        // both the label column and the combo column that addRow fills.
        getContentPane().add(new JLabel("File: " + file.getName()), makeGridBagConstraints(0, 0, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(topMargin, leftMargin, gap, rightMargin), 0, 0));
        getContentPane().add(new JScrollPane(previewArea), makeGridBagConstraints(0, 1, 2, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(gap, leftMargin, gap, rightMargin), 0, 0));
        addRow(2, "Separator between values:", dataCombo);
        addRow(3, "Separator between date and time:", dateTimeCombo);
        addRow(4, "Decimal mark:", decimalCombo);
        addRow(5, "Date format:", dateCombo);
        addRow(6, "Time format:", timeCombo);
        getContentPane().add(buttonPanel, makeGridBagConstraints(0, 7, 2, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, bottomMargin, rightMargin), 0, 0));
        pack();
    }

    void addRow(int row, String text, JComboBox combo)
    {
        getContentPane().add(new JLabel(text), makeGridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(gap, leftMargin, gap, gap), 0, 0));
        getContentPane().add(combo, makeGridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(gap, gap, gap, rightMargin), 0, 0));
    }

    /** The first lines of the file, tabs shown as spaces. */
    String readPreview() throws OException
    {
        StringBuffer text = new StringBuffer();
        BufferedReader reader = null;
        try
        {
            // FileReader decodes the file with the platform's default charset.
            reader = new BufferedReader(new FileReader(file));
            String line;
            // The count test comes first, so no line past PREVIEW_LINES is read. An empty file
            // yields an empty preview.
            for (int i = 0; i < PREVIEW_LINES && (line = reader.readLine()) != null; i++)
                text.append(line.replace('\t', ' ')).append('\n');
        }
        catch (IOException e)
        {
            throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "The file " + file.getName() + " cannot be read.");
        }
        finally
        {
            // Close failures are ignored so they cannot replace the preview already read or the
            // OException thrown above.
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException e)
            {
            }
        }
        return text.toString();
    }

    void jButtonOKActionPerformed()
    {
        // Character.equals compares the chars, so choosing comma as the separator together with
        // "Comma (,)" as the decimal mark is refused. The defaults (comma and period) pass.
        if (getDataDelimiter().equals(getDecimalDelimiter()))
        {
            JOptionPane.showMessageDialog(this, "The separator between values cannot also be the decimal mark.",
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            // Returning here keeps the dialog open with m_bOKClicked still false, so the user can
            // change either choice.
            return;
        }
        m_bOKClicked = true;
        setVisible(false);
        dispose();
    }

    public Character getDataDelimiter()
    {
        // The combo is not editable and was built from a non-empty array, so an item is always
        // selected and the index stays within DATA_CHARS.
        return new Character(DATA_CHARS[dataCombo.getSelectedIndex()]);
    }

    public Character getDateTimeDelimiter()
    {
        return new Character(DATE_TIME_CHARS[dateTimeCombo.getSelectedIndex()]);
    }

    public Character getDecimalDelimiter()
    {
        return new Character(DECIMAL_CHARS[decimalCombo.getSelectedIndex()]);
    }

    public String getDateFormatPattern()
    {
        return (String) dateCombo.getSelectedItem();
    }

    public String getTimeFormatPattern()
    {
        return (String) timeCombo.getSelectedItem();
    }
}
