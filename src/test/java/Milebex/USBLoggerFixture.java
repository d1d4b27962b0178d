package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;

import RalreVan.ODevice;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OMessenger;
import RalreVan.OnsetSystem;

/**
 * Test support for the jobs on the stand-in USB logger (stubs/usbsim) outside its device
 * windows: launched now and read out through its own object, its memory image saved to a file,
 * and a file opened as File > Open does. The test classes that extend it share one main window
 * and have the stand-in taken away after each test.
 */
public class USBLoggerFixture
{
    static MilebexFrame frame;

    @BeforeClass
    public static void makeFrame()
    {
        frame = new MilebexFrame(false);
    }

    @After
    public void detach()
    {
        System.clearProperty("usbsim.device");
        System.clearProperty("usbsim.raw.0");
    }

    /** Launches the logger on the device now, its first channel at 1 s, with the description. */
    static OLogger launchNow(OnsetSystem sys, ODevice device, String description) throws Exception
    {
        OLogger logger = sys.createLoggerInstance(device, null);
        logger.readLoggerStatus();
        OLaunchParameters lp = logger.getLaunchParameters();
        lp.getChannel(0).setEnabled(true);
        lp.clearIntervals();
        lp.setLoggingInterval(1);
        lp.setLaunchType(0);
        lp.setNewLaunchTime(Calendar.getInstance());
        lp.setLaunchDescription(description);
        assertTrue(logger.startLogger(lp, new OMessenger(null)));
        return logger;
    }

    /** Stops the logger and reads it out; the readout must end with no error. */
    static void readOut(OLogger logger) throws Exception
    {
        OMessenger task = new OMessenger(null);
        assertTrue(logger.readoutLogger(task, true, false));
        while (!task.getTaskComplete())
            Thread.sleep(20);
        assertEquals(0, task.getErrorCode());
    }

    /** Writes the logger's memory image, as read out, to the file. */
    static File saveImage(OLogger logger, File file) throws Exception
    {
        FileOutputStream out = new FileOutputStream(file);
        out.write(logger.getDataSet().m_loggerImage.m_byLoggerData, 0, logger.getDataSet().m_loggerImage.getResponseLength());
        out.close();
        return file;
    }

    /** Opens the file as the program does, answering the plot setup with Plot. */
    static void open(final MilebexFrame frame, final File file) throws Exception
    {
        DialogAnswer.when("OPlotDialog", null, "Plot");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                frame.handleOpenFilePC(file.getPath(), 0);
            }
        });
    }
}
