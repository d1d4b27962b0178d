package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OLoggerSF22;
import RalreVan.OMessenger;

/**
 * The launch, status and readout jobs on a weather station on the network, in that order: the
 * launch window starts it with an interval and a location, the status window shows it logging
 * with the location and the current readings of the setting, and the readout gives a .dtf image
 * with the samples that opens again and plots.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HWSLaunchStatusReadoutTest extends StationFixture
{
    @Test
    public void test1LaunchWithAnIntervalAndALocation() throws Exception
    {
        // An exception thrown inside the event-thread runnable is kept in this array and rethrown
        // on the test thread, so the test fails with the original exception.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                try
                {
                    LaunchDialogHWS dialog = new LaunchDialogHWS(frame, Boolean.FALSE);
                    dialog.initComponents();
                    dialog.descriptionField.setText("Roof test");
                    // The spinner setting, applied by updateIntervals, is what the assertions
                    // below read back as a logging interval of 2.0.
                    dialog.spinnerPanel.setValue(2, 2);
                    dialog.updateIntervals();
                    // The location dialog for the first location channel sets "Roof", which test2
                    // and test3 both check.
                    LaunchDialogHWS.SetLocationDialog location =
                            dialog.new SetLocationDialog((OChannel) dialog.locationChannels.get(0));
                    location.locationField.setText("Roof");
                    location.jButtonOKActionPerformed();
                    dialog.jButtonStartActionPerformed(null);
                }
                catch (Exception e)
                {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null)
            throw failure[0];
        // Reads the status again from the station so the checks see what the launch wrote there,
        // not the dialog's copy.
        logger().readLoggerStatus();
        assertTrue(logger().isRunning());
        assertEquals(2.0, logger().getLaunchParameters().getLoggingInterval(), 0);
        assertEquals("Roof test", logger().getLaunchParameters().getLaunchDescription());
    }

    static String label(StatusDialogHWS dialog, int index)
    {
        return ((JLabel) dialog.readingsPanel.getComponent(index)).getText();
    }

    @Test
    public void test2StatusShowsLoggingTheLocationAndTheReadingsOfTheSetting() throws Exception
    {
        final StatusDialogHWS[] dialog = new StatusDialogHWS[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                dialog[0] = (StatusDialogHWS) frame.getLoggerStatus(null, false);
            }
        });
        station.setReading("temperature", 18.25);
        // rows of five labels after the five header labels: number, sensor, value, units, location
        String value = null;
        // Polls up to 10 s. The panel is complete at 25 labels: 5 header labels plus 4 rows of 5.
        for (int i = 0; i < 200 && !"18.25".equals(value); i++)
        {
            Thread.sleep(50);
            if (dialog[0].readingsPanel.getComponentCount() == 25)
                value = label(dialog[0], 7);
        }
        assertEquals("18.25", value);
        // Row r (counted from 0) takes labels 5+5r to 9+5r, so row 0 is labels 5 to 9, with the
        // value at 7. Row 2 starts at 15, and its value 3.20 is at 17.
        assertEquals("Temperature", label(dialog[0], 6));
        assertEquals("\u00b0C", label(dialog[0], 8));
        assertEquals("Roof", label(dialog[0], 9));
        assertEquals("3.20", label(dialog[0], 17));
        assertTrue(dialog[0].currentStatusLabel.getText().indexOf("Logging") >= 0);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                dialog[0].thisWindowClosing(null);
            }
        });
        // Closing the window must release the device and unblock the frame; this waits up to 5 s
        // for both.
        for (int i = 0; i < 100 && (logger().isODeviceCurrent() || frame.m_bBlockAll); i++)
            Thread.sleep(50);
        assertFalse(logger().isODeviceCurrent());
        assertFalse(frame.m_bBlockAll);
    }

    @Test
    public void test3ReadoutGivesADtfWithTheSamplesThatOpensAndPlots() throws Exception
    {
        // Waits one more 2 s interval so the logger holds a sample taken after the reading was
        // set.
        Thread.sleep(2000);
        OMessenger messenger = new OMessenger(new JLabel());
        assertTrue(logger().readoutLogger(messenger, true, false));
        for (int i = 0; i < 200 && !messenger.getTaskComplete(); i++)
            Thread.sleep(50);
        assertEquals(0, messenger.getErrorCode());
        ODataSet readout = logger().getDataSet();
        OChannel temperature = (OChannel) readout.getChannels().get(0);
        int samples = temperature.getSampleCount();
        assertTrue(samples >= 2);
        assertEquals(4, readout.getChannels().size());
        assertEquals("Roof", temperature.getLocation());
        // The last sample carries the 18.25 set in test2.
        assertEquals(18.25, temperature.getSensorDataValue(samples - 1), 0.005);
        // The second time value of 2000.0 matches the 2 s interval when counted in milliseconds.
        assertEquals(2000.0, temperature.getTimeArray()[1], 0);

        File file = File.createTempFile("station", ".dtf");
        FileOutputStream out = new FileOutputStream(file);
        // Only the first getResponseLength() bytes of the image buffer form the .dtf file.
        out.write(readout.m_loggerImage.m_byLoggerData, 0, readout.m_loggerImage.getResponseLength());
        out.close();
        OLogger opened = new OIO(frame.getOnsetSystem()).read(file, false);
        assertTrue(opened instanceof OLoggerSF22);
        assertEquals("20123456", opened.getSerialNumber());
        final ODataSet data = opened.getDataSet();
        // Channel 2 is wind speed. It has as many samples as the readout's temperature channel,
        // and its first value is the 3.2 the status window showed.
        OChannel wind = (OChannel) data.getChannels().get(2);
        assertEquals("Wind Speed", wind.getLongDescription());
        assertEquals("m/s", wind.getCurrentUnit());
        assertEquals(samples, wind.getSampleCount());
        assertEquals(3.2, wind.getSensorDataValue(0), 0.005);
        final boolean[] plotted = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                plotted[0] = frame.getPlotManager().addPlotControl(data, null, "station", null, 5, true);
            }
        });
        assertTrue(plotted[0]);
        file.delete();
    }
}
