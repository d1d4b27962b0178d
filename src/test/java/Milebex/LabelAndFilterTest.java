/*
 * Drives two plot jobs on one frame built for the whole class: placing a text label near a data
 * point, and making an averaged series from the temperature series. Each test first clears
 * DialogAnswer.failure and builds a fresh plot from the PlotFixture data set. It then registers
 * how DialogAnswer fills in and closes the modal window that the action opens. The action runs
 * through invokeAndWait, so the window has been answered before the assertions run, and a non-null
 * failure means the scripted answer did not go through.
 */
package Milebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import Graphing.LGLabel;
import Graphing.LGSeries;
import Graphing.PlotControl;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: adding a label and filtering a series. */
public class LabelAndFilterTest
{
    /**
     * Shared by both tests; openFrame creates it once before either test runs.
     */
    static MilebexFrame frame;

    @BeforeClass
    public static void openFrame()
    {
        frame = new MilebexFrame(false);
    }

    @Test
    public void labelAddedNearAPointIsTiedToIt() throws Exception
    {
        DialogAnswer.failure = null;
        final PlotControl pc = PlotFixture.plot(frame, PlotFixture.dataSet(frame));
        final LGSeries temp = PlotFixture.series(pc, "Temp");
        DialogAnswer.when("LabelFormatDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                ((LabelFormatDialog) w).textField.setText("Peak");
            }
        }, "OK");
        PlotFixture.onEventThread(new Runnable() {
            public void run()
            {
                // laid out as on screen, with the mouse last over the fourth point
                BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                // Drawing into a 600 by 400 off-screen image gives the series their pixel mapping
                // before PixX and PixY are read below.
                pc.DrawPlot(g, new Rectangle(0, 0, 600, 400));
                g.dispose();
                pc.plotViewState.mCurrPixPt.x = temp.PixX(temp.x[3]);
                // The mouse is placed two pixels above the fourth point (index 3). The assertions
                // expect addLabel to tie the label to that point.
                pc.plotViewState.mCurrPixPt.y = temp.PixY(temp.y[3]) - 2;
                pc.addLabel();
            }
        });
        assertNull(DialogAnswer.failure);
        LGLabel label = PlotFixture.label(pc.plotViewState.view);
        assertEquals("Peak", label.getName());
        assertSame(temp, label.mSeries);
        assertEquals(3, label.getPointIndex());
    }

    @Test
    public void averagingFilterAddsASeriesOfWindowAverages() throws Exception
    {
        DialogAnswer.failure = null;
        final PlotControl pc = PlotFixture.plot(frame, PlotFixture.dataSet(frame));
        final LGSeries temp = PlotFixture.series(pc, "Temp");
        DialogAnswer.when("SeriesFilterDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                SeriesFilterDialog d = (SeriesFilterDialog) w;
                // A multiplier of 2 with unit index 2 is expected to give a two-hour window, as
                // the x spacing checked below confirms.
                d.multiplierSpinner.setValue(new Integer(2));
                d.unitCombo.setSelectedIndex(2);
                ((JCheckBox) d.filterBoxes[SeriesFilterDialog.FILTER_AVERAGE]).setSelected(true);
                d.nameField.setText("Temp 2 h");
            }
        }, "OK");
        PlotFixture.onEventThread(new Runnable() {
            public void run()
            {
                // All selection is cleared so that only the temperature series is selected when
                // the filter action runs.
                pc.plotViewState.view.GlobalSelect(null, false);
                temp.SetSelectedFlag(true);
                pc.filterSeriesMenuItemClicked(null, null);
            }
        });
        assertNull(DialogAnswer.failure);
        LGSeries avg = PlotFixture.series(pc, "Temp 2 h (Avg)");
        // Each value is the mean of two consecutive hourly TEMP samples: (20.5+21)/2=20.75,
        // (22.25+23)/2=22.625, (22.5+21.75)/2=22.125 and (21+20.25)/2=20.625. The eight samples
        // therefore form four non-overlapping windows.
        assertArrayEquals(new double[] { 20.75, 22.625, 22.125, 20.625 }, avg.y, 1E-9);
        // The second window's point sits at T0 plus two hours, where that window begins.
        assertEquals(PlotFixture.T0 + 2 * 3600000L, avg.x[1], 0);
        assertSame(temp.GetAxis(1), avg.GetAxis(1));
        // Column 4 of the table is the new series, named with the source series' degrees-Celsius
        // unit.
        assertEquals("Temp 2 h (Avg), \u00b0C", pc.getTable().getColumnName(4));
    }
}
