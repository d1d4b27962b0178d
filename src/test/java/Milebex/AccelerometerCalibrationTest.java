/*
 * Runs the calibration window on a shared MilebexFrame from the JUnit thread. The usbsim.device
 * property chooses the logger that answers, and usbsim.raw.<axis> chooses the count it reports for
 * an axis; detach clears both after every test. calibrate registers a DialogAnswer reply for the
 * device chooser, then opens the window through invokeLater, leaving the test thread free to wait
 * for windows. press and live then click and read buttons on the event thread. Each test ends by
 * checking that DialogAnswer.failure is null.
 */
package Milebex;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tools > Calibrate Accelerometer on the stand-in loggers (stubs/usbsim): the accelerometer
 * logger (340) measures each axis at the step for it and stores the counts in its EEPROM, which
 * the window shows; a logger without an accelerometer is turned away. Then the step sequence.
 */
public class AccelerometerCalibrationTest
{
    static MilebexFrame frame;

    @BeforeClass
    public static void makeFrame()
    {
        // One frame is shared by every test in the class.
        frame = new MilebexFrame(false);
        // the device list shows the USB loggers only
        frame.getPreferences().putInt("devicetype_sel", 1);
    }

    @After
    public void detach()
    {
        // Clearing here keeps one test's logger and counts from reaching the next test.
        System.clearProperty("usbsim.device");
        for (int axis = 0; axis < 3; axis++)
            System.clearProperty("usbsim.raw." + axis);
    }

    /** Chooses the menu item, then the attached logger in the device list. */
    static void calibrate(String device) throws Exception
    {
        System.setProperty("usbsim.device", device);
        // Registered before the menu action, so the device chooser is answered with OK when it
        // appears.
        DialogAnswer.when("SelectDeviceDialog2", null, "OK");
        // invokeLater rather than invokeAndWait, so this returns at once and the caller can wait
        // for the window the action opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                frame.showCalibrationDialog();
            }
        });
    }

    /** The Next buttons in step order, as enabled (1) or not (0). */
    static String live(Window cal)
    {
        // Builds one character per Next button in the order found, for example "0100" when only
        // the second step's button is enabled.
        ArrayList all = DialogAnswer.all(cal, AbstractButton.class);
        String live = "";
        for (int i = 0; i < all.size(); i++)
            if ("Next".equals(((AbstractButton) all.get(i)).getText()))
                live += ((AbstractButton) all.get(i)).isEnabled() ? "1" : "0";
        return live;
    }

    static void press(final Window cal, final String text) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                ArrayList all = DialogAnswer.all(cal, AbstractButton.class);
                for (int i = 0; i < all.size(); i++)
                {
                    AbstractButton b = (AbstractButton) all.get(i);
                    // Only an enabled button counts, so pressing a step that is not live fails the
                    // test through the fail below.
                    if (text.equals(b.getText()) && b.isEnabled())
                    {
                        b.doClick();
                        return;
                    }
                }
                fail("no live button " + text);
            }
        });
    }

    @Test(timeout = 60000)
    public void theFourStepsStoreEachAxisCountInTheEEPROMShownAtTheEnd() throws Exception
    {
        calibrate("340:34000131");
        Window cal = DialogAnswer.waitFor("XLCalDialog");
        int[] oneG = { 0xAB, 0xAC, 0xAA };
        for (int axis = 0; axis < 3; axis++)
        {
            // the logger lies with this axis up
            System.setProperty("usbsim.raw." + axis, Integer.toString(oneG[axis]));
            press(cal, "Next");
        }
        // The fourth Next stores the counts.
        press(cal, "Next");

        // the factory bytes (product 340, serial 34000131), then X, Y and Z at 0x10
        String eeprom = ((JTextArea) DialogAnswer.nth(cal, JTextArea.class, 0)).getText();
        // From 0x10 each axis count is stored as two bytes, high byte first: 0x00AB, 0x00AC,
        // 0x00AA.
        assertTrue(eeprom, eeprom.startsWith("01 54 02 06 CD 03 FF FF FF FF FF FF FF FF FF FF \n"
                + "00 AB 00 AC 00 AA FF FF FF FF FF FF FF FF FF FF \nFF "));
        // Sixteen rows of sixteen "XX " entries plus a newline each give 768 + 16 = 784
        // characters, a 256-byte EEPROM.
        assertEquals(16 * 16 * 3 + 16, eeprom.length());
        press(cal, "Finish");
        assertFalse(cal.isShowing());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void aLoggerWithoutAnAccelerometerIsTurnedAway() throws Exception
    {
        calibrate("293:10000132");
        Window message = DialogAnswer.waitFor("Calibration Error");
        assertEquals("The selected device does not have an accelerometer to be calibrated.",
                ((JLabel) DialogAnswer.nth(message, JLabel.class, 0)).getText());
        // Answers the error window with OK and waits for that; the empty invokeAndWait then lets
        // queued event-thread work finish before the windows are checked.
        DialogAnswer.when("Calibration Error", null, "OK").join();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
            }
        });
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            assertFalse(windows[i] instanceof XLCalDialog && windows[i].isShowing());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void eachNextMovesOnOneStepAndCancellingBeforeTheStoreLeavesTheEEPROM() throws Exception
    {
        calibrate("340:34000133");
        Window cal = DialogAnswer.waitFor("XLCalDialog");
        // Only the current step's Next is enabled, and each press moves the live button on by one.
        assertEquals("1000", live(cal));
        press(cal, "Next");
        assertEquals("0100", live(cal));
        press(cal, "Next");
        assertEquals("0010", live(cal));
        press(cal, "Cancel");
        assertFalse(cal.isShowing());

        byte[] eeprom = frame.getOLogger().readEEPROMData();
        // The six bytes from 0x10 still read -1 (0xFF), because Cancel came before the storing
        // step.
        for (int i = 0x10; i < 0x16; i++)
            assertEquals(-1, eeprom[i]);

        // a step the logger does not answer ends the calibration with the library's message
        calibrate("340:34000134");
        cal = DialogAnswer.waitFor("XLCalDialog");
        // Set after the window has opened, so the next step finds no logger to answer.
        System.setProperty("usbsim.device", "none");
        final Window window = cal;
        // Clicked through invokeLater so the test thread can wait for the error window it leads
        // to.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                ((AbstractButton) DialogAnswer.button(window, "Next")).doClick();
            }
        });
        DialogAnswer.waitFor("Calibration Error");
        DialogAnswer.when("Calibration Error", null, "OK").join();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
            }
        });
        assertFalse(cal.isShowing());
        assertNull(DialogAnswer.failure);
    }
}
