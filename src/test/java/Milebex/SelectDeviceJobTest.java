/*
 * Each test sets what is attached with DeviceJob.attach, starts the select action on the shared
 * main frame, and waits for the resulting window by title or name. It answers that window through
 * DialogAnswer, then checks the frame's current logger and its device label. The usbsim.device
 * property is cleared after each test, so the next test starts from nothing attached.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JOptionPane;

import org.junit.After;

import RalreVan.OMessageLibrary;
import org.junit.Test;

/**
 * Device > Select Device: the list shows the attached stand-in logger, OK makes it the current
 * logger; with none attached the window says so.
 */
public class SelectDeviceJobTest
{
    @After
    public void detach()
    {
        System.clearProperty("usbsim.device");
    }

    @Test(timeout = 60000)
    public void theListShowsTheAttachedLoggerAndOkMakesItTheCurrentOne() throws Exception
    {
        // The part after the colon is the serial number, which later shows in the list entry and
        // as the current logger's serial.
        DeviceJob.attach("293:10000801");
        DeviceJob.start(MilebexFrame.ACTION_SELECT);
        Window list = DialogAnswer.waitFor("SelectDeviceDialog2");
        assertTrue(DeviceJob.texts(list).contains("Simulated temperature logger (293), S/N: 10000801"));
        // join waits until OK has been pressed, and a null failure shows the answering thread met
        // no error.
        DialogAnswer.when("SelectDeviceDialog2", null, "OK").join();
        assertNull(DialogAnswer.failure);
        assertEquals("10000801", DeviceJob.frame.getOLogger().getSerialNumber());
        assertEquals("Simulated temperature logger (293), S/N: 10000801", DeviceJob.frame.jLabelDevice.getText());
    }

    @Test(timeout = 60000)
    public void withNoLoggerAttachedItSaysSo() throws Exception
    {
        DeviceJob.attach("none");
        // USB and serial devices (no serial port chosen), then USB devices only
        int[] deviceTypes = { 3, 1 };
        // The label is blanked on each pass, so the later label check proves that this pass wrote
        // the message.
        for (int i = 0; i < deviceTypes.length; i++)
        {
            DeviceJob.frame().jLabelDevice.setText("");
            DeviceJob.start(MilebexFrame.ACTION_SELECT, deviceTypes[i]);
            Window message = DialogAnswer.waitFor("Select Device");
            JOptionPane pane = (JOptionPane) DialogAnswer.nth((java.awt.Container) message, JOptionPane.class, 0);
            String none = OMessageLibrary.getMessage(OMessageLibrary.NO_DEVICES_ATTACHED);
            assertEquals(none, pane.getMessage());
            assertEquals(none, DeviceJob.frame.jLabelDevice.getText());
            // The message is closed before the next pass, so the next waitFor finds the new window
            // rather than this one.
            DialogAnswer.when("Select Device", null, "OK").join();
        }
    }
}
