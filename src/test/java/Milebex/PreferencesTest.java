/*
 * Opens a new PreferencesDialog for each check, and the DialogAnswer step edits controls that it
 * finds by label or by position, then presses OK or Cancel. Results are read back through the
 * frame's getters and the Preferences node. That node and its GENERAL child are cleared both
 * before and after each test, so no stored value carries over.
 */
package Milebex;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** File > Preferences: the settings are stored under the program's node and read back by the code. */
public class PreferencesTest
{
    /**
     * A new frame for each test, unlike the shared frames of the plot tests.
     */
    MilebexFrame frame;

    @Before
    public void freshPreferences() throws Exception
    {
        frame = new MilebexFrame(false);
        // Clearing here as well drops values left over from an earlier run.
        clear();
    }

    @After
    public void clear() throws Exception
    {
        frame.getPreferences().clear();
        // The GENERAL child node holds settings such as static_temp, so it is cleared separately.
        frame.getPreferences().node(PreferencesDialog.GENERAL).clear();
    }

    /**
     * The step is registered before the window opens; initComponents gets a pane index and
     * sub-pane, here 0 and 0.
     */
    void show(DialogAnswer.Step step, String button)
    {
        DialogAnswer.when("PreferencesDialog", step, button);
        PreferencesDialog dialog = new PreferencesDialog(frame);
        dialog.initComponents(0, 0);
        dialog.showWindow(false);
    }

    @Test(timeout = 60000)
    public void settingsAreStoredAndTakeEffect()
    {
        DialogAnswer.failure = null;
        show(new DialogAnswer.Step() {
            public void run(Window w)
            {
                // SI sets the display units; the °F button clicked below belongs to the constant
                // temperature field, so both can be set.
                DialogAnswer.button(w, "SI (\u00b0C, ...)").doClick();
                DialogAnswer.button(w, "Sign the data files saved by a readout").doClick();
                ((JComboBox) DialogAnswer.nth(w, JComboBox.class, 2)).setSelectedItem("24-hour time");
                ((JComboBox) DialogAnswer.nth(w, JComboBox.class, 3)).setSelectedItem("Semicolon (;)");
                ((JTextArea) DialogAnswer.nth(w, JTextArea.class, 0)).setText("hostA:4000\nhostB:4001\n");
                // Entering 68 in °F is stored as 20 °C: (68 − 32) / 1.8 = 20.
                DialogAnswer.button(w, "\u00b0F").doClick();
                ((JTextField) DialogAnswer.nth(w, JTextField.class, 1)).setText("68");
                ((JTextField) DialogAnswer.nth(w, JTextField.class, 3)).setText("/data");
            }
        }, "OK");

        Preferences prefs = frame.getPreferences();
        // getUnitsPreference is false once SI is chosen, and true for the untouched default, as
        // the second test shows.
        assertFalse(frame.getUnitsPreference());
        // The 24-hour choice gives HH in the pattern.
        assertEquals("MM/dd/yy HH:mm:ss", frame.getDateFormat(3).toPattern());
        assertTrue(prefs.getBoolean("sign_files", PreferencesDialog.bSIGN_FILES));
        // The separator is stored as an int character code, compared here with ';'.
        assertEquals(';', prefs.getInt("export_separator", ','));
        // Lines entered in the text area are stored joined by '|', and the trailing newline leaves
        // no empty entry.
        assertEquals("hostA:4000|hostB:4001", prefs.get("network_loggers", null));
        assertEquals(20.0, prefs.node(PreferencesDialog.GENERAL).getDouble("static_temp", 0), 1e-9);
        // The folder is stored with the file separator appended.
        assertEquals("/data" + System.getProperty("file.separator"), prefs.get("data_directory", null));

        final boolean[] siShown = new boolean[1];
        // A second dialog shows the saved SI choice, and Cancel leaves the stored values as they
        // were.
        show(new DialogAnswer.Step() {
            public void run(Window w)
            {
                siShown[0] = DialogAnswer.button(w, "SI (\u00b0C, ...)").isSelected();
            }
        }, "Cancel");
        assertTrue(siShown[0]);
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void aBadEntryIsShownAndNothingIsStored()
    {
        final String[] shown = new String[1];
        // The error step is registered inside the first step, so it is only waiting once the bad
        // entry has been made.
        DialogAnswer.when("PreferencesDialog", new DialogAnswer.Step() {
            public void run(final Window w)
            {
                ((JTextArea) DialogAnswer.nth(w, JTextArea.class, 0)).setText("no port here");
                DialogAnswer.button(w, "SI (\u00b0C, ...)").doClick();
                // The error shows over the window; once it is answered, the window is cancelled.
                DialogAnswer.when(DialogAnswer.MESSAGE + "Preferences", new DialogAnswer.Step() {
                    public void run(Window error)
                    {
                        // The message text is kept so the assertion below can show it if it fails.
                        shown[0] = ((JOptionPane) DialogAnswer.nth(error, JOptionPane.class, 0)).getMessage().toString();
                        ((AbstractButton) DialogAnswer.button(w, "Cancel")).doClick();
                    }
                }, "OK");
            }
        }, "OK");
        PreferencesDialog dialog = new PreferencesDialog(frame);
        dialog.initComponents(PreferencesDialog.PROCESSORS_PANE_INDEX, PreferencesDialog.PROCESSORS_PANE_DATA_POST_PROCESSORS);
        dialog.showWindow(false);

        // The message text is passed as the assertion message, so it appears if the check fails.
        assertTrue(shown[0], shown[0].indexOf("host:port") != -1);
        // The SI click was made in the same cancelled dialog, so the units preference keeps its
        // default.
        assertTrue(frame.getUnitsPreference());
        assertNull(frame.getPreferences().get("network_loggers", null));
    }
}
