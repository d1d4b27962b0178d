/*
 * Adds seven recent files to one frame, then builds a second frame and checks that it reads back
 * the same list. The list runs newest first, with no repeats and five entries kept. The test also
 * checks the numbered menu and clearing the list after a confirmation.
 */
package Milebex;

import static org.junit.Assert.*;

import javax.swing.JMenuItem;

import org.junit.Test;

/** File > Recent Files: newest first, no repeats, five kept, and still there after a restart. */
public class RecentFilesTest
{
    @Test(timeout = 60000)
    public void recentFilesAreKeptAcrossRestarts() throws Exception
    {
        MilebexFrame frame = new MilebexFrame(false);
        frame.getPreferences().clear();
        // After run1 to run6 and run4 again, the list is run4, run6, run5, run3, run2: run4 moves
        // to the front and run1 drops off.
        for (int i = 1; i <= 6; i++)
            frame.addRecentFile("/data/run" + i + ".hobo");
        frame.addRecentFile("/data/run4.hobo");

        // A new frame reads the list back from the stored preferences.
        MilebexFrame restarted = new MilebexFrame(false);
        assertEquals("/data/run4.hobo", restarted.getRecentFileAt(0));
        assertEquals("/data/run6.hobo", restarted.getRecentFileAt(1));
        assertEquals("/data/run3.hobo", restarted.getRecentFileAt(3));
        assertEquals("/data/run2.hobo", restarted.getRecentFileAt(4));
        assertNull(restarted.getRecentFileAt(5));
        // Menu items are numbered from 1, followed by the path.
        assertEquals("1 /data/run4.hobo", ((JMenuItem) restarted.recentMenu.getMenuComponent(0)).getText());

        DialogAnswer.when(DialogAnswer.MESSAGE + UIMessageLibrary.getMessage(UIMessageLibrary.CLEAR_RECENT_FILES_MSG_TITLE), null, "Yes");
        restarted.clearRecentFiles();
        assertNull(restarted.getRecentFileAt(0));
        // Once the list is cleared, the first menu item stays but is disabled.
        assertFalse(restarted.recentMenu.getItem(0).isEnabled());
    }
}
