/*
 * Drives three device actions of the frame against the usbsim device named by the usbsim.device
 * property and checks what each one shows or writes. Each test attaches a device and posts the
 * frame action to the event thread. It then waits for the resulting window by title, checks it,
 * and dismisses it through DialogAnswer, requiring DialogAnswer.failure to stay null. The offload
 * test also launches, stops and reads out the logger directly, and uses those samples as the
 * reference for the saved file reopened in the frame.
 */
package Milebex;

import static org.junit.Assert.*;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.ODevice;
import RalreVan.OLogger;
import RalreVan.OMessenger;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device actions of the Tools menu with no window of their own, on the stand-in loggers
 * (stubs/usbsim): the EEPROM view, the forced offload (the raw memory to a file that opens and
 * plots) and the firmware update.
 */
public class EEPROMOffloadFirmwareTest extends USBLoggerFixture
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets the property before listing, so the listing made here already names the new device;
     * returns the first device of type 1 and fails with an index error when none is listed.
     */
    static ODevice attach(String device)
    {
        System.setProperty("usbsim.device", device);
        return frame.getOnsetSystem().listDevices(1)[0];
    }

    /** Runs the device action on the event thread as the device list does. */
    static void later(Runnable action)
    {
        // invokeLater rather than invokeAndWait: these actions open modal windows, and waiting
        // here would hold the test thread until the window closed, so it could never find and
        // answer it.
        SwingUtilities.invokeLater(action);
    }

    /**
     * Text of the first JLabel found depth-first in w, which for these message windows is their
     * message line.
     */
    static String label(Window w)
    {
        return ((JLabel) DialogAnswer.nth(w, JLabel.class, 0)).getText();
    }

    @Test(timeout = 60000)
    public void theEEPROMViewShowsTheLoggersEEPROMOrSaysItHasNone() throws Exception
    {
        final ODevice accelerometer = attach("340:34000141");
        later(new Runnable() {
            public void run()
            {
                frame.showEEPROMDialog(accelerometer);
            }
        });
        // waitFor is used first so the text can be read while the window is open; the when call
        // that follows finds the same window by title and clicks OK, and join waits for that
        // click.
        Window view = DialogAnswer.waitFor("EEPROM of Simulated accelerometer logger (340), S/N: 34000141");
        String text = ((JTextArea) DialogAnswer.nth(view, JTextArea.class, 0)).getText();
        // product 340 and the serial number from the factory, the rest erased
        assertTrue(text, text.startsWith("0000: 01 54 02 06 CD 0D FF FF FF FF FF FF FF FF FF FF\n"
                + "0010: FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF\n"));
        // The last row starts at 00F0, so the dump covers 256 bytes in 16 rows of 16.
        assertTrue(text, text.endsWith("\n00F0: FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF"));
        DialogAnswer.when("EEPROM of Simulated accelerometer logger (340), S/N: 34000141", null, "OK").join();

        final ODevice thermometer = attach("293:10000142");
        later(new Runnable() {
            public void run()
            {
                frame.showEEPROMDialog(thermometer);
            }
        });
        Window none = DialogAnswer.waitFor("EEPROM of Simulated temperature logger (293), S/N: 10000142");
        // A logger without EEPROM gets a message under the same title pattern instead of a dump.
        assertEquals("This logger has no EEPROM.", label(none));
        DialogAnswer.when("EEPROM of Simulated temperature logger (293), S/N: 10000142", null, "OK").join();
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 90000)
    public void aForcedOffloadWritesTheMemoryToAFileThatOpensAndPlots() throws Exception
    {
        // the stand-in 293 logs a falling temperature at 1 s, then is stopped
        final ODevice device = attach("293:10000143");
        OLogger logger = null;
        // The raw reading changes each second: 2048, 1848, 1648, 1448 for i = 0 to 3. The launch
        // happens only at i = 0, so the later values are what the running logger samples.
        for (int i = 0; i < 4; i++)
        {
            System.setProperty("usbsim.raw.0", Integer.toString(2048 - 200 * i));
            if (i == 0)
                logger = USBLoggerFixture.launchNow(frame.getOnsetSystem(), device, "forced");
            Thread.sleep(1000);
        }
        assertTrue(logger.stopLogger());
        OMessenger task = new OMessenger(null);
        // The readout runs on in the background; the loop below has no bound of its own and relies
        // on the test timeout.
        assertTrue(logger.readoutLogger(task, false, false));
        while (!task.getTaskComplete())
            Thread.sleep(50);
        // Channel 0 of this readout is the reference for the file written by the forced offload.
        OChannel readout = (OChannel) logger.getDataSet().getChannels().get(0);

        final File file = new File(tmp.getRoot(), "forced.hobo");
        // The answer thread is started before the action so it is already polling when the Save
        // chooser shows; approveSelection closes the chooser, so no button is clicked.
        DialogAnswer.when("Save", new DialogAnswer.Step() {
            public void run(Window w)
            {
                JFileChooser chooser = (JFileChooser) DialogAnswer.nth(w, JFileChooser.class, 0);
                // the name offered
                assertEquals("ForceOffload.hobo", chooser.getSelectedFile().getName());
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        }, null);
        later(new Runnable() {
            public void run()
            {
                frame.forceOffloadUSBLogger(device);
            }
        });
        // Polls up to 10 s (200 × 50 ms), because the file is written after the chooser closes and
        // nothing signals the test when it is done.
        for (int i = 0; i < 200 && file.length() < 65536; i++)
            Thread.sleep(50);
        // the whole memory, as the logger holds it
        assertEquals(65536, file.length());

        USBLoggerFixture.open(frame, file);
        ODataSet opened = frame.getOLogger().getDataSet();
        OChannel plotted = (OChannel) opened.getChannels().get(0);
        assertEquals(readout.getSampleCount(), plotted.getSampleCount());
        assertTrue(plotted.getSampleCount() >= 4);
        for (int i = 0; i < readout.getSampleCount(); i++)
            assertEquals(readout.getSensorData()[i], plotted.getSensorData()[i], 0.0);
        assertEquals("forced.hobo", frame.getPlotManager().getFocusedPlotControl().getPlotDescription());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void aLoggerThatTakesNoNewFirmwareIsSaidToBeSo() throws Exception
    {
        final ODevice device = attach("293:10000144");
        later(new Runnable() {
            public void run()
            {
                frame.updateUSBFirmware(device);
            }
        });
        // The firmware action reports refusal in a message window titled Update Firmware.
        Window message = DialogAnswer.waitFor("Update Firmware");
        assertEquals("The firmware of this logger (Simulated temperature logger (293)) cannot be updated.", label(message));
        DialogAnswer.when("Update Firmware", null, "OK").join();
        assertNull(DialogAnswer.failure);
    }
}
