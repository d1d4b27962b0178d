/*
 * Opens the axis format window for the value axis of a plotted Temp series and answers it through
 * a DialogAnswer step. It then checks that the axis took the new name and bounds and that the
 * series' value window followed. The reply is registered before PlotPropertiesDialog is called on
 * the event thread. failure is reset first because DialogAnswer keeps it in a static field.
 */
package Milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Graphing.LGAxis;
import Graphing.LGSeries;
import Graphing.PlotControl;

import java.awt.Window;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the axis format window. */
public class AxisFormatTest
{
    static MilebexFrame frame;

    @BeforeClass
    public static void openFrame()
    {
        frame = new MilebexFrame(false);
    }

    @Test
    public void axisFormatSetsTheAxisTitleAndBoundsAndTheSeriesFollow() throws Exception
    {
        DialogAnswer.failure = null;
        final PlotControl pc = PlotFixture.plot(frame, PlotFixture.dataSet(frame));
        final LGSeries temp = PlotFixture.series(pc, "Temp");
        // GetAxis(1) is the series' value axis, the one described by the last two entries of the
        // series' real bounds.
        final LGAxis axis = temp.GetAxis(1);
        DialogAnswer.when("AxisFormatDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                AxisFormatDialog d = (AxisFormatDialog) w;
                d.nameField.setText("Air Temperature");
                d.minValueSpinner.setValue(new Double(15));
                d.maxValueSpinner.setValue(new Double(30));
            }
        }, "OK");
        PlotFixture.onEventThread(new Runnable() {
            public void run()
            {
                frame.getPlotManager().PlotPropertiesDialog(axis, pc.plotViewState.view);
            }
        });
        assertNull(DialogAnswer.failure);
        assertEquals("Air Temperature", axis.getName());
        double[] bounds = new double[2];
        axis.GetRealBounds(bounds);
        assertEquals(15, bounds[0], 0);
        assertEquals(30, bounds[1], 0);
        double[] window = new double[4];
        temp.GetRealBounds(window);
        // Entries 2 and 3 of the series window are its value minimum and maximum, so they take the
        // axis' new bounds.
        assertEquals(15, window[2], 0);
        assertEquals(30, window[3], 0);
    }
}
