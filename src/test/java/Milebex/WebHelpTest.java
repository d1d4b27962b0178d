package Milebex;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A window's Help button opens its page of the program's Help folder in the desktop's browser;
 * where the page cannot be shown so, a message says where it is.
 */
public class WebHelpTest
{
    @Test(timeout = 60000)
    public void theHelpButtonSaysWhereThePageIsWhenNoBrowserShowsIt() throws Exception
    {
        MilebexFrame frame = new MilebexFrame(false);
        File page = new File(frame.getAppFolderPath("Help"), "preferences.htm");
        assertFalse(page.exists());
        final PreferencesDialog preferences = new PreferencesDialog(frame);
        preferences.initComponents(0, 0);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                DialogAnswer.button(preferences, "Help").doClick();
            }
        });
        String title = Milebex.getApplicationName() + " Help";
        Window message = DialogAnswer.waitFor(title);
        assertEquals("The help page is at:", ((JLabel) DialogAnswer.nth(message, JLabel.class, 0)).getText());
        assertEquals(page.getPath(), ((JLabel) DialogAnswer.nth(message, JLabel.class, 1)).getText());
        DialogAnswer.when(title, null, "OK").join();
        preferences.dispose();
        assertNull(DialogAnswer.failure);
    }
}
