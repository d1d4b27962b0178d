/*
 * Runs Device > Readout through DeviceJob on loggers whose raw readings, event counts and line
 * states are set by usbsim system properties. The tests cover a readout saved to the data folder
 * while logging continues, and an event/state logger launched with no channel. They also cover a
 * logger that was never launched, a logger with RH but no temperature, and a data file that cannot
 * be written. saveWithoutAskingIn makes the readout save to a temporary folder with no dialog.
 * readOut then answers the stop question and returns the saved file found from the status line.
 * Every usbsim property is cleared after each test.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RalreVan.OChannel;
import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OMessageLibrary;
import RalreVan.OMRH_Sensirion2;

/**
 * Device > Readout on the stand-in loggers: the readout saves the samples the logger recorded in
 * the data folder of the preferences, an event/state logger launched with no channel gives its
 * events and states alone, and a logger launched with RH but not temperature asks for
 * the constant temperature its RH values are worked out with.
 */
public class ReadoutJobTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void detach()
    {
        // Cleared so that the next test starts with no device and no readings.
        System.clearProperty("usbsim.device");
        System.clearProperty("usbsim.raw.0");
        System.clearProperty("usbsim.events");
        System.clearProperty("usbsim.line.1");
    }

    void saveWithoutAskingIn(File folder)
    {
        // The folder is stored with a trailing separator, matching what the preferences dialog
        // stores.
        DeviceJob.frame().getPreferences().put("data_directory", folder.getPath() + File.separator);
        DeviceJob.frame.getPreferences().putBoolean("auto_save_on_readout", true);
        DeviceJob.frame.getPreferences().putInt("plot_after_readout", 1);
    }

    /** Device > Readout, answering whether to stop the logger first; returns the file saved. */
    File readOut(String stopFirst) throws Exception
    {
        // The readout is opened first, then the answer to its Readout question is registered.
        DeviceJob.open(MilebexFrame.ACTION_READOUT);
        DialogAnswer.when("Readout", null, stopFirst);
        DeviceJob.waitForStatus("File Saved: ");
        // The status text after "File Saved: " is joined to the temporary folder, so it must hold
        // the file's name. The recent-file check below then compares full paths.
        return new File(tmp.getRoot(), DeviceJob.frame.jLabelStatus.getText().substring("File Saved: ".length()));
    }

    @Test(timeout = 90000)
    public void theReadoutSavesTheRecordedSamplesInTheDataFolder() throws Exception
    {
        saveWithoutAskingIn(tmp.getRoot());
        DeviceJob.attach("293:10000841");
        // The first raw reading is in place before launch and the second 2.5 s later, so samples
        // of both end up in the file.
        System.setProperty("usbsim.raw.0", "2048");
        DeviceJob.launchNow(new boolean[] { true, false }, 1);
        Thread.sleep(2500);
        System.setProperty("usbsim.raw.0", "3000");
        Thread.sleep(2500);
        // still logging: read it out without stopping it
        File file = readOut("No");
        assertEquals(file.getPath(), DeviceJob.frame.getRecentFileAt(0));
        OLogger opened = new OIO(DeviceJob.frame.getOnsetSystem()).read(file, false);
        OChannel temperature = (OChannel) opened.getDataSet().getChannels().get(0);
        int samples = temperature.getSampleCount();
        assertTrue(samples >= 4);
        // The first sample holds the first raw reading and the last sample the second one, so both
        // readings are present.
        assertEquals(24.97, temperature.getSensorDataValue(0), 0.01);
        assertEquals(1.59, temperature.getSensorDataValue(samples - 1), 0.01);
        assertTrue(DeviceJob.readBack().isRunning());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 90000)
    public void anEventStateLoggerLaunchedWithNoChannelReadsOutItsEventsAndStatesAtTheirTimes() throws Exception
    {
        saveWithoutAskingIn(tmp.getRoot());
        DeviceJob.attach("280:10000844");
        System.setProperty("usbsim.events", "0");
        System.setProperty("usbsim.line.1", "0");
        DeviceJob.frame.getPreferences().putInt("launch_contents", 0);
        DeviceJob.open(MilebexFrame.ACTION_LAUNCH);
        final LaunchDialogEvtState launch = (LaunchDialogEvtState) DialogAnswer.waitFor("LaunchDialogEvtState");
        DeviceJob.onEventThread(new Runnable() {
            public void run()
            {
                // no channel ticked: the logging is event dependent
                launch.descriptionField.setText("events only");
                // Each event adds 0.2, so three events give the final 0.6 checked below.
                launch.eventPanel.setIncrementValue(0.2);
                DialogAnswer.button(launch, "Launch").doClick();
            }
        });
        DeviceJob.waitForStatus("Logger launched: events only");
        Thread.sleep(2000);
        // The moment the line changes, kept to compare with the door's second sample time, with
        // 2000 ms allowed.
        long closed = System.currentTimeMillis();
        System.setProperty("usbsim.line.1", "1");
        System.setProperty("usbsim.events", "3");
        Thread.sleep(2000);
        // "Yes" stops the logger before reading it.
        OLogger opened = new OIO(DeviceJob.frame.getOnsetSystem()).read(readOut("Yes"), false);
        ArrayList channels = opened.getDataSet().getChannels();
        // Channel 0 was not ticked, so it holds no samples.
        assertEquals(0, ((OChannel) channels.get(0)).getSampleCount());
        OChannel rain = (OChannel) channels.get(4);
        assertEquals(0.6, rain.getSensorData()[rain.getSampleCount() - 1], 1e-9);
        OChannel door = (OChannel) channels.get(1);
        assertEquals(0.0, door.getSensorData()[0], 0);
        assertEquals(1.0, door.getSensorData()[1], 0);
        // The door's time array holds millisecond offsets from the data set's first sample time.
        long doorClosed = opened.getDataSet().getFirstSampleTime().getTimeInMillis() + (long) door.getTimeArray()[1];
        assertEquals(closed, doorClosed, 2000);
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void aLoggerNeverLaunchedIsNotReadOutAndTheMainWindowSaysWhy() throws Exception
    {
        DeviceJob.attach("293:10000843");
        DeviceJob.open(MilebexFrame.ACTION_READOUT);
        JOptionPane message = null;
        // Polls up to 400 times at 50 ms (20 s) for a showing dialog titled Readout that is not
        // the ReadoutDialog itself, which is the message box.
        for (int i = 0; i < 400 && message == null; i++)
        {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++)
                if (windows[w].isShowing() && windows[w] instanceof Dialog && !(windows[w] instanceof ReadoutDialog)
                        && "Readout".equals(((Dialog) windows[w]).getTitle()))
                    message = (JOptionPane) DialogAnswer.nth((Container) windows[w], JOptionPane.class, 0);
        }
        assertEquals(OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_READ_LOGGER_HEADER), message.getMessage());
        assertEquals("The logger was not read out.", DeviceJob.frame.jLabelStatus.getText());
        // The frame is not left blocked after the failed readout.
        assertFalse(DeviceJob.frame.m_bBlockAll);
        // join() on what when returns waits for the OK answer before the failure check.
        DialogAnswer.when("Readout", null, "OK").join();
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 90000)
    public void aLoggerWithRHButNoTemperatureAsksForTheConstantTemperatureToUse() throws Exception
    {
        saveWithoutAskingIn(tmp.getRoot());
        DeviceJob.attach("275:30000842");
        // Only the second of three channels, RH, is ticked.
        DeviceJob.launchNow(new boolean[] { false, true, false }, 1);
        Thread.sleep(2500);
        DeviceJob.open(MilebexFrame.ACTION_READOUT);
        DialogAnswer.when("Readout", null, "Yes");
        DialogAnswer.when("StaticTempDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                StaticTempDialog dialog = (StaticTempDialog) w;
                dialog.fahrenheitButton.doClick();
                // 86 °F is (86 − 32) / 1.8 = 30 °C.
                dialog.temperatureField.setValue(new Double(86));
            }
        }, "OK");
        DeviceJob.waitForStatus("File Saved: ");
        // 86 F is handed to the RH channel as 30 C, and its values are worked out with it
        OChannel rh = (OChannel) DeviceJob.frame.getOLogger().getDataSet().getChannels().get(1);
        // The dependent value is stored as the bit pattern of a float in an int, so it is turned
        // back into a float.
        assertEquals(30.0f, Float.intBitsToFloat(rh.getDependentValue()), 0.001f);
        assertTrue(rh.getSampleCount() >= 2);
        // The expected value comes from the same RH function at 30 °C, with the same raw
        // arguments.
        double at30 = OMRH_Sensirion2.RH(Float.floatToIntBits(30.0f), 1500, 4096);
        assertEquals(at30, rh.getSensorDataValue(rh.getSampleCount() - 1), 0.1);
        assertNull(DialogAnswer.failure);
    }

    /** A data file that cannot be written is not reported as saved; the user is asked where to save it. */
    @Test(timeout = 60000)
    public void aDataFileThatCannotBeWrittenIsNotReportedAsSaved() throws Exception
    {
        DialogAnswer.failure = null;
        // A temporary file with content, which is what renameTempFile is asked to move.
        File temp = tmp.newFile("readout.tmp");
        java.io.FileWriter w = new java.io.FileWriter(temp);
        w.write("data");
        w.close();
        // the data folder is a plain file, so nothing can be written in it
        File notAFolder = tmp.newFile("data");
        MilebexFrame frame = DeviceJob.frame();
        frame.getPreferences().put("data_directory", notAFolder.getPath() + File.separator);
        frame.getPreferences().putBoolean("auto_save_on_readout", true);
        // Three answers in turn: dismiss the write error, cancel the save dialog, then confirm not
        // saving.
        DialogAnswer.when("Write Error", null, "OK");
        DialogAnswer.when("Save", null, "Cancel");
        DialogAnswer.when("Cancel Save?", null, "Don't Save");
        // With nothing saved, renameTempFile returns null and the temporary file stays where it
        // was.
        assertNull(OSwingUtilities.renameTempFile(temp.getPath(), frame, "Run", false));
        assertTrue(temp.exists());
        assertNull(DialogAnswer.failure);
    }
}
