/*
 * Exercises the shuttle window's list, offload, delete, relaunch and clock-sync jobs through its
 * fields and buttons, against a usbsim shuttle configured by system properties. Class setup
 * records two logger readouts, saves them as bank image files, and points usbsim.banks at them
 * with a clock offset. Each test opens the window for its own 516 serial and acts through click,
 * check and the save-panel helpers on the event thread, waiting by polling. readAgain then builds
 * a new shuttle object from the device to confirm what was stored. Windows left showing are closed
 * after each test, and the properties are cleared after the class.
 */
package Milebex;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OLoggerUF516;
import RalreVan.OMTemp_Thermistor;
import RalreVan.OMessenger;
import RalreVan.OShuttle;
import RalreVan.OnsetSystem;

/**
 * The shuttle window's jobs from Device > Manage Shuttle (device action 6), on the stand-in
 * shuttle (stubs/usbsim/SimModel516) holding two banks: readouts of the stand-in 293 logger.
 * Each test attaches a fresh shuttle.
 */
public class ShuttleConfigurationTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Raw values fed through usbsim.raw.0 while each readout records. The offload test compares
     * the first saved sample with the thermistor conversion of these values.
     */
    static final int POND_RAW = 2048;
    static final int CREEK_RAW = 1500;

    /**
     * Filled once by makeBankImages and shared by every test, so the bank images exist before any
     * shuttle window opens.
     */
    static MilebexFrame frame;
    static File pond;
    static File creek;
    static OLogger pondLogger;
    static OLogger creekLogger;

    /** Two bank images: readouts of two 293 loggers at 1 s, with their own descriptions and readings. */
    @BeforeClass
    public static void makeBankImages() throws Exception
    {
        frame = new MilebexFrame(false);
        // createTempFile followed by delete and mkdirs turns a unique temporary name into a
        // folder.
        File folder = File.createTempFile("shuttle-banks", "");
        folder.delete();
        folder.mkdirs();
        folder.deleteOnExit();
        pondLogger = readout("293:64000001", "Pond", POND_RAW);
        pond = save(pondLogger, new File(folder, "pond.hobo"));
        creekLogger = readout("293:64000002", "Creek", CREEK_RAW);
        creek = save(creekLogger, new File(folder, "creek.hobo"));
        // The banks are listed pond first, so Pond is row 0 in the window. With this offset the
        // list test reads the clock as behind by 2 minutes and the sync test sees it more than
        // 120000 ms behind.
        System.clearProperty("usbsim.raw.0");
        System.setProperty("usbsim.banks", pond.getPath() + "," + creek.getPath());
        System.setProperty("usbsim.clockoffset", "-125");
    }

    @AfterClass
    public static void settingsBack()
    {
        System.clearProperty("usbsim.banks");
        System.clearProperty("usbsim.clockoffset");
        System.clearProperty("usbsim.device");
    }

    /** Closes the shuttle windows a test left open, the last opened first. */
    @After
    public void closeShuttleWindows() throws Exception
    {
        // Only showing shuttle windows are closed. Pressing their Close button, rather than
        // disposing them, runs the window's own close handling.
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--)
        {
            if (windows[i] instanceof OpShuttleConfigDialog && windows[i].isShowing())
                click(((OpShuttleConfigDialog) windows[i]).m_CloseButton);
        }
    }

    static OLogger readout(String device, String description, int raw) throws Exception
    {
        // Both properties must be set before listDevices, because the device is found and launched
        // with them.
        System.setProperty("usbsim.raw.0", Integer.toString(raw));
        System.setProperty("usbsim.device", device);
        OnsetSystem sys = frame.getOnsetSystem();
        OLogger logger = USBLoggerFixture.launchNow(sys, sys.listDevices(1)[0], description);
        // Waiting 2.5 s at the 1 s interval records at least two samples, which the offload test
        // requires.
        Thread.sleep(2500);
        USBLoggerFixture.readOut(logger);
        return logger;
    }

    static File save(OLogger logger, File file) throws Exception
    {
        // deleteOnExit is registered before saving, so the image is removed even if saving fails.
        file.deleteOnExit();
        return USBLoggerFixture.saveImage(logger, file);
    }

    /** Device > Manage Shuttle with the shuttle attached; returns the window once its banks are listed. */
    static OpShuttleConfigDialog openShuttleWindow(String serial) throws Exception
    {
        // Each test passes its own serial, so a fresh shuttle is attached. invokeLater leaves the
        // test thread free to poll for the window while the event thread opens it.
        System.setProperty("usbsim.device", "516:" + serial);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                frame.selectLogger(MilebexFrame.ACTION_SHUTTLE);
            }
        });
        return listed(null);
    }

    /** The shuttle window showing (other than old) once it has listed the banks. */
    static OpShuttleConfigDialog listed(Window old) throws Exception
    {
        // Polls up to 400 times at 50 ms, about 20 s. An enabled Launch button marks the banks as
        // listed. Skipping old lets the relaunch test find the new window while the previous one
        // may still be showing.
        for (int i = 0; i < 400; i++)
        {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
            {
                if (windows[j] instanceof OpShuttleConfigDialog && windows[j] != old && windows[j].isShowing()
                        && ((OpShuttleConfigDialog) windows[j]).m_LaunchButton.isEnabled())
                    return (OpShuttleConfigDialog) windows[j];
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no shuttle window");
    }

    /** Offload with the checked banks, then waits for the save panel. */
    static void offloadToTheSavePanel(OpShuttleConfigDialog dialog) throws Exception
    {
        // Has no limit of its own, so only the test's 60000 ms timeout ends a hang.
        click(dialog.m_OffloadButton);
        while (dialog.m_busy || dialog.m_SaveButton == null)
            Thread.sleep(50);
    }

    /** Types the folder into the save panel and presses Save. */
    static void saveInto(final OpShuttleConfigDialog dialog, final File folder) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // Both steps run in one event-thread task, so the field already holds the folder
                // when Save reads it.
                dialog.m_SaveFolderField.setText(folder.getPath());
                dialog.m_SaveButton.doClick();
            }
        });
    }

    static void click(final javax.swing.AbstractButton button) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                button.doClick();
            }
        });
    }

    static String cell(OpShuttleConfigDialog dialog, int field, int row)
    {
        // m_FileComponents is indexed [field][row]. Per the asserts, field 0 is the check box,
        // then the offload status, model, serial, description and launch time.
        return ((JLabel) dialog.m_FileComponents[field][row]).getText();
    }

    static void check(OpShuttleConfigDialog dialog, int row, boolean on)
    {
        ((JCheckBox) dialog.m_FileComponents[0][row]).setSelected(on);
    }

    /** A new logger object for the attached shuttle, its bank headers read from the device. */
    static OShuttle readAgain(OShuttle shuttle) throws Exception
    {
        // readBankHeaders must return true, otherwise the bank counts read afterwards would not
        // come from the device.
        OShuttle again = (OShuttle) frame.getOnsetSystem().createLoggerInstance(shuttle.getDevice(), null);
        assertTrue(again.readBankHeaders(new OMessenger(null)));
        return again;
    }

    static double[] values(ODataSet dataSet)
    {
        // Reads only the first channel and copies exactly getSampleCount values, so the arrays
        // compare by sample count.
        OChannel ch = (OChannel) dataSet.getChannels().get(0);
        double[] v = new double[ch.getSampleCount()];
        System.arraycopy(ch.getSensorData(), 0, v, 0, v.length);
        return v;
    }

    @Test(timeout = 60000)
    public void listShowsBothBanksWithBatteryAndClock() throws Exception
    {
        OpShuttleConfigDialog dialog = openShuttleWindow("64000011");
        // The length of column 0 is the number of listed banks.
        assertEquals(2, dialog.m_FileComponents[0].length);
        OLogger[] loggers = { pondLogger, creekLogger };
        for (int row = 0; row < 2; row++)
        {
            assertEquals(" NOT OFFLOADED ", cell(dialog, 1, row));
            assertEquals("TidbiT UTBI-001 Temp", cell(dialog, 2, row));
            assertEquals(loggers[row].getSerialNumber(), cell(dialog, 3, row));
            assertEquals(loggers[row].getLaunchParameters().getLaunchDescription(), cell(dialog, 4, row));
            // Uses startsWith because the cell may carry more text after the formatted launch
            // time.
            assertTrue(cell(dialog, 5, row).startsWith(
                    dialog.m_dateTimeFormat.format(loggers[row].getLastLaunchTime().getTime())));
        }
        assertEquals("64000001", cell(dialog, 3, 0));
        assertEquals("Creek", cell(dialog, 4, 1));
        // Passing the label text as the message shows the actual value when the assert fails.
        assertTrue(dialog.m_BatteryLevelLabel.getText(), dialog.m_BatteryLevelLabel.getText().endsWith("2.99 Volts"));
        assertEquals("", dialog.m_BatteryStatusLabel.getText());
        assertTrue(dialog.m_ClockDifferenceLabel.getText(),
                dialog.m_ClockDifferenceLabel.getText().startsWith("Behind Computer by 2 Min"));
    }

    @Test(timeout = 60000)
    public void offloadSavesEachBankAsADataFileThatPlotsItsValuesAndMarksItReadOut() throws Exception
    {
        final OpShuttleConfigDialog dialog = openShuttleWindow("64000012");
        offloadToTheSavePanel(dialog);
        final File folder = tmp.newFolder("offload");
        saveInto(dialog, folder);
        assertEquals(" OFFLOADED ", cell(dialog, 1, 0));
        assertEquals(" OFFLOADED ", cell(dialog, 1, 1));
        OShuttle shuttle = dialog.m_shuttle;
        click(dialog.m_CloseButton);

        // Re-read after closing, so the read-out flags come from the device rather than the
        // window's object.
        OShuttle again = readAgain(shuttle);
        assertEquals(2, again.getNumberOfBanks());
        for (int i = 0; i < 2; i++)
            assertTrue(((OShuttle.OShuttleBank) again.getShuttleBanks().get(i)).hasBeenReadout());

        // The saved files are named after the bank descriptions with a .hobo ending.
        File[] saved = { new File(folder, "Pond.hobo"), new File(folder, "Creek.hobo") };
        File[] images = { pond, creek };
        int[] raws = { POND_RAW, CREEK_RAW };
        for (int i = 0; i < 2; i++)
        {
            USBLoggerFixture.open(frame, saved[i]);
            ODataSet plotted = frame.getOLogger().getDataSet();
            assertEquals(saved[i].getName(), frame.getPlotManager().getFocusedPlotControl().getPlotDescription());
            // The original image is read separately. The plotted values must match it exactly, and
            // its first value must equal the conversion of the raw value used while recording.
            double[] held = values(new OIO(frame.getOnsetSystem()).read(images[i], false).getDataSet());
            assertTrue(held.length >= 2);
            assertArrayEquals(held, values(plotted), 0);
            assertEquals(new OMTemp_Thermistor().Xfer(new int[] { raws[i] }), held[0], 0);
        }
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void offloadWithNoBankCheckedIsRefused() throws Exception
    {
        OpShuttleConfigDialog dialog = openShuttleWindow("64000013");
        check(dialog, 0, false);
        check(dialog, 1, false);
        final String[] message = new String[1];
        // The answer is registered before the click, so it is already waiting when the error box
        // appears.
        Thread answer = DialogAnswer.when(UIMessageLibrary.getMessage(UIMessageLibrary.SHUTTLE_ERROR), new DialogAnswer.Step() {
            public void run(Window w)
            {
                message[0] = (String) ((JOptionPane) DialogAnswer.nth(w, JOptionPane.class, 0)).getMessage();
            }
        }, "OK");
        click(dialog.m_OffloadButton);
        answer.join();
        // Waits until the window is no longer busy before checking that no save began.
        while (dialog.m_busy)
            Thread.sleep(50);
        assertEquals(UIMessageLibrary.getMessage(UIMessageLibrary.NO_SHUTTLE_FILES_SELECTED), message[0]);
        assertFalse(dialog.m_saving);
        assertEquals(" NOT OFFLOADED ", cell(dialog, 1, 0));
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void deleteRemovesTheCheckedBank() throws Exception
    {
        OpShuttleConfigDialog dialog = openShuttleWindow("64000014");
        check(dialog, 0, true);
        check(dialog, 1, false);
        // Registered before the click so the confirmation prompt, titled with the application
        // name, gets Yes.
        DialogAnswer.when(Milebex.getApplicationName(), null, "Yes");
        click(dialog.m_DeleteButton);
        // After the delete the list has one row, and Creek moves up to row 0.
        assertEquals(1, dialog.m_FileComponents[0].length);
        assertEquals("Creek", cell(dialog, 4, 0));
        OShuttle shuttle = dialog.m_shuttle;
        click(dialog.m_CloseButton);

        OShuttle again = readAgain(shuttle);
        assertEquals(1, again.getNumFilesInShuttle());
        assertEquals("64000002", ((OShuttle.OShuttleBank) again.getShuttleBanks().get(0)).getSerialNumber());
        // One bank stays occupied, so one fewer than BANK_COUNT is empty.
        assertEquals(OLoggerUF516.BANK_COUNT - 1, again.getNumberOfEmptyBanks());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void relaunchEmptiesTheShuttle() throws Exception
    {
        OpShuttleConfigDialog dialog = openShuttleWindow("64000015");
        // Rounded down to the whole second, so a stored launch time without milliseconds from the
        // same second still counts as not earlier.
        long before = System.currentTimeMillis() / 1000 * 1000;
        DialogAnswer.when(Milebex.getApplicationName(), null, "Yes");
        // the relaunched window opens from the Launch button's handler
        final OpShuttleConfigDialog first = dialog;
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                first.m_LaunchButton.doClick();
            }
        });
        // Passing the old window makes listed wait for the new one.
        OpShuttleConfigDialog relaunched = listed(dialog);
        assertFalse(dialog.isShowing());
        assertSame(relaunched.m_shuttle, frame.getOLogger());
        assertEquals(0, relaunched.m_FileComponents[0].length);
        ArrayList labels = DialogAnswer.all(relaunched.m_FilesPanel, JLabel.class);
        boolean launchedShown = false;
        for (int i = 0; i < labels.size(); i++)
            launchedShown |= "Shuttle Launched Successfully".equals(((JLabel) labels.get(i)).getText());
        assertTrue(launchedShown);
        // the launch time the shuttle keeps, read again
        long reading = System.currentTimeMillis();
        OShuttle again = readAgain(relaunched.m_shuttle);
        long launched = again.getLastLaunchTime().getTimeInMillis();
        assertTrue(launched >= before && launched < reading);
        assertEquals(OLoggerUF516.BANK_COUNT, again.getNumberOfEmptyBanks());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void clockSyncSetsTheShuttleClockToTheComputers() throws Exception
    {
        OpShuttleConfigDialog dialog = openShuttleWindow("64000016");
        // A positive offset over 120000 ms means the shuttle clock is behind. After the sync it
        // must be within 2000 ms.
        long offset = System.currentTimeMillis() - dialog.m_shuttle.getShuttleClock().getTimeInMillis();
        assertTrue(offset > 120000);
        click(dialog.m_SyncClockButton);
        offset = System.currentTimeMillis() - dialog.m_shuttle.getShuttleClock().getTimeInMillis();
        assertTrue(offset >= 0 && offset < 2000);
        assertEquals("Matches Computer", dialog.m_ClockDifferenceLabel.getText());
    }

    @Test(timeout = 60000)
    public void closingTheOverwritePromptLeavesTheFileOnDisk() throws Exception
    {
        final OpShuttleConfigDialog dialog = openShuttleWindow("64000017");
        offloadToTheSavePanel(dialog);
        final File folder = tmp.newFolder("existing");
        // Entry [3][0] holds the file name the save panel proposes for row 0. Writing a file by
        // that name forces the overwrite prompt.
        File old = new File(folder, ((javax.swing.JTextField) dialog.m_saveComponents[3][0]).getText());
        java.io.FileWriter w = new java.io.FileWriter(old);
        w.write("keep me");
        w.close();
        // the user closes the "Overwrite Files?" prompt with its close box
        DialogAnswer.when("Overwrite Files?", new DialogAnswer.Step() {
            public void run(Window prompt)
            {
                // WINDOW_CLOSING imitates the close box, and the null answer presses no button.
                prompt.dispatchEvent(new java.awt.event.WindowEvent(prompt, java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        }, null);
        saveInto(dialog, folder);
        // 7 is the length of "keep me", and a single entry in the folder shows nothing else was
        // written.
        assertEquals(7, old.length());
        assertEquals(1, folder.list().length);
        assertNull(DialogAnswer.failure);
        // leave the save panel without saving
        DialogAnswer.when("Cancel Save?", null, "Don't Save");
        // The Don't Save answer is registered before Cancel is clicked, so the cancel prompt is
        // answered.
        click(dialog.m_CancelSaveButton);
    }
}
