package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start: a second start queues its file for the running one and exits; the running one
 * reads hoboware.properties and takes the queued paths off the file_ready queue one by one.
 */
public class StartupTest
{
    static Preferences appPrefs()
    {
        return Preferences.userNodeForPackage(MilebexLite.MilebexLite.class);
    }

    static File tempDir(String name)
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime());
        dir.mkdirs();
        return dir;
    }

    @Test
    public void aSecondStartQueuesItsFileForTheRunningOneAndExits() throws Exception
    {
        File home = tempDir("milebex-home");
        // The running program holds this lock (HOBOware.isAppActive).
        FileChannel channel = new RandomAccessFile(new File(home, HOBOware.getApplicationName() + ".tmp"), "rw").getChannel();
        FileLock lock = channel.lock();
        try
        {
            appPrefs().put("file_ready", "first.hobo");
            appPrefs().flush();
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Duser.home=" + home.getPath(),
                    "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
                    "-Djava.awt.headless=true",
                    "Milebex.HOBOware", "/data/second.hobo");
            pb.redirectErrorStream(true);
            pb.redirectOutput(new File(home, "out.txt"));
            Process child = pb.start();
            assertEquals(0, child.waitFor());
        }
        finally
        {
            lock.release();
            channel.close();
        }
        // The file-backed preferences take in another VM's write on the second sync (as the
        // running program's once-a-second poll does).
        appPrefs().sync();
        appPrefs().sync();
        assertEquals("first.hobo" + PreferencesDialog.FILE_READY_SEPARATOR + "/data/second.hobo", appPrefs().get("file_ready", ""));
    }

    @Test
    public void theRunningStartReadsItsPropertiesAndTakesQueuedPathsOneByOne() throws Exception
    {
        File appFolder = tempDir("milebex-app");
        FileWriter w = new FileWriter(new File(appFolder, "hoboware.properties"));
        // A timeout that is no number is passed over, and the lines after it are still read.
        w.write("LogLevel 5\nUSBReadTimeout fast\nDevM true\nUSBReadTimeout 50\n");
        w.close();
        String oldDir = System.getProperty("user.dir");
        System.setProperty("user.dir", appFolder.getPath());
        System.clearProperty("USBReadTimeout");
        System.clearProperty("DevToolsMenu");
        HOBOware.m_UserPrefs = appPrefs();
        appPrefs().put("file_ready", "");
        final Milebex[] app = new Milebex[1];
        try
        {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { app[0] = new Milebex(new String[0]); }
            });
            assertTrue(app[0].frame.isVisible());
            assertEquals("5", System.getProperty("LogLevel"));
            assertEquals("true", System.getProperty("DevToolsMenu"));
            // Values of 99 ms or less are ignored.
            assertNull(System.getProperty("USBReadTimeout"));

            // Paths of no known type are taken off the queue without being opened.
            String sep = PreferencesDialog.FILE_READY_SEPARATOR;
            appPrefs().put("file_ready", "one.txt" + sep + "two.txt" + sep + "three.txt");
            assertTrue(waitFor("two.txt" + sep + "three.txt"));
            assertTrue(waitFor("three.txt"));
            assertTrue(waitFor(""));
            // a path without a dot is taken off too, and the poll goes on with the next one
            appPrefs().put("file_ready", "README" + sep + "four.txt");
            assertTrue(waitFor("four.txt"));
            assertTrue(waitFor(""));
        }
        finally
        {
            System.setProperty("user.dir", oldDir);
            if (app[0] != null)
            {
                app[0].frame.m_bClosed = true;
                app[0].frame.dispose();
            }
        }
    }

    static boolean waitFor(String queue) throws InterruptedException
    {
        for (int i = 0; i < 60; i++)
        {
            if (queue.equals(appPrefs().get("file_ready", null)))
                return true;
            Thread.sleep(50);
        }
        return false;
    }
}
