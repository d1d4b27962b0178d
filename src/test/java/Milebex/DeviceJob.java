package Milebex;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

/**
 * Test support for the device jobs: one main window, the stand-in USB logger (stubs/usbsim)
 * attached by product and serial number, and a job opened the way its Device menu item does,
 * with the logger picked in the device list.
 */
public class DeviceJob
{
    static MilebexFrame frame;

    static MilebexFrame frame()
    {
        if (frame == null)
            frame = new MilebexFrame(false);
        return frame;
    }

    static void attach(String device)
    {
        System.setProperty("usbsim.device", device);
    }

    /** Starts the job as its menu item does (the device list comes up). */
    static void start(final int deviceAction)
    {
        start(deviceAction, 3);
    }

    /** The same, the device list set to deviceType (1 USB only, 3 USB and serial). */
    static void start(final int deviceAction, int deviceType)
    {
        // no serial port is chosen, so the device list looks for USB loggers only
        frame().getPreferences().put("comm_port", "NONE");
        frame.getPreferences().putInt("devicetype_sel", deviceType);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                frame.selectLogger(deviceAction);
            }
        });
    }

    /** Starts the job and answers the device list with OK. */
    static Thread open(int deviceAction)
    {
        start(deviceAction);
        return DialogAnswer.when("SelectDeviceDialog2", null, "OK");
    }

    static void onEventThread(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /** Launches the attached logger now (device calls) with the channels marked true. */
    static OLogger launchNow(boolean[] channels, int interval) throws Exception
    {
        return launchNow(channels, interval, 0);
    }

    /** The same, with an event channel of the given step when the step is not 0. */
    static OLogger launchNow(boolean[] channels, int interval, double eventStep) throws Exception
    {
        OnsetSystem system = frame().getOnsetSystem();
        OLogger logger = system.createLoggerInstance(system.listDevices(1)[0], null);
        logger.readLoggerStatus();
        OLaunchParameters lp = logger.getLaunchParameters();
        for (int i = 0; i < channels.length; i++)
            lp.getChannel(i).setEnabled(channels[i]);
        if (eventStep != 0)
            lp.getEventChannels().addEventValue(eventStep);
        lp.clearIntervals();
        lp.setLoggingInterval(interval);
        lp.setLaunchType(0);
        lp.setNewLaunchTime(Calendar.getInstance());
        lp.setLaunchDescription("job test");
        assertTrue(logger.startLogger(lp, new OMessenger(null)));
        return logger;
    }

    /** A fresh logger object for the attached logger, with its state read. */
    static OLogger readBack() throws Exception
    {
        OnsetSystem system = frame().getOnsetSystem();
        OLogger logger = system.createLoggerInstance(system.listDevices(1)[0], null);
        logger.readLoggerStatus();
        return logger;
    }

    /** Waits up to 20 s until the frame's status line starts with text. */
    static void waitForStatus(String text) throws InterruptedException
    {
        for (int i = 0; i < 400 && !frame.jLabelStatus.getText().startsWith(text); i++)
            Thread.sleep(50);
        assertTrue(frame.jLabelStatus.getText(), frame.jLabelStatus.getText().startsWith(text));
    }

    /** The texts of the labels in c, in layout order. */
    static ArrayList texts(java.awt.Container c)
    {
        ArrayList labels = DialogAnswer.all(c, JLabel.class);
        ArrayList texts = new ArrayList();
        for (int i = 0; i < labels.size(); i++)
            texts.add(((JLabel) labels.get(i)).getText());
        return texts;
    }
}
