/*
 * Exercises the mouse tools of PlotViewState on a drawn two-series plot. The tests set mCurrPixPt
 * and the mouse flags directly and call the tool methods in place of mouse events, then read axis
 * bounds and series state. plot builds a PlotControl and PlotViewState pair, links them both ways,
 * and draws into a 640 by 400 image so the pixel conversions used to aim clicks are valid. Each
 * tool acts on the layout from the last Draw, so the tests draw again after a zoom before
 * measuring a drag.
 */
package Graphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class PlotViewStateTest
{
	static final double HOUR = 3600000.0;
	/**
	 * 1 March 2020 00:00 GMT, built with PlotRulesTest's helper.
	 */
	static final double T0 = PlotRulesTest.gmt(2020, 2, 1, 0, 0);

	/** A plot of two series, laid out in a 640 x 400 image. */
	static PlotViewState plot(double[] a, double[] b)
	{
		new AppletGraphLinker();
		PlotControl pc = new PlotControl();
		PlotViewState st = new PlotViewState(pc);
		// Links the control back to its state before Initialize runs.
		pc.plotViewState = st;
		st.Initialize();
		ULGGraphMaker.AddLegendAndTitle(st.view, "plot");
		ULGGraphMaker.AddSeriesToView(st.view, "A", "", a, new double[] {1, 3, 2, 6, 4, 5}, "GMT");
		ULGGraphMaker.AddSeriesToView(st.view, "B", "", b, new double[] {10, 30, 20, 60, 40, 50}, "GMT");
		st.SetGraphics(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
		// Lays the view out so PixX, PixY and RealX give usable results.
		st.Draw(new LGPixRect(0, 0, 400, 640));
		return st;
	}

	static double[] hours(double offset)
	{
		double[] t = new double[6];
		for (int i = 0; i < 6; i++)
			t[i] = T0 + (i + offset) * HOUR;
		return t;
	}

	static double[] timeBounds(PlotViewState st)
	{
		double[] b = new double[2];
		st.view.GetSeriesGroup().GetSeriesAtIndex(0).GetAxis(0).GetRealBounds(b);
		return b;
	}

	@Test
	public void clickZoomCentresOnTheClickAndTheHandMovesTheDataWithTheMouse()
	{
		PlotViewState st = plot(hours(0), hours(0));
		LGSeries a = st.view.GetSeriesGroup().GetSeriesAtIndex(0);
		st.mCurrPixPt.x = a.PixX(T0 + HOUR);
		st.mCurrPixPt.y = 200;
		st.DoClickZoom();
		double[] b = timeBounds(st);
		// A left click halves the five-hour span to 2.5 hours, centred on the time clicked.
		assertEquals(2.5 * HOUR, b[1] - b[0], 1);
		assertEquals(T0 + HOUR, (b[0] + b[1]) / 2, HOUR / 100);

		// With the right button down, the same call doubles the span back to five hours.
		st.mRMouseDown = true;
		st.DoClickZoom();
		b = timeBounds(st);
		assertEquals(5 * HOUR, b[1] - b[0], 1);

		// Redraws so the pixel mapping reflects the zoomed bounds before the drag is measured.
		st.Draw(new LGPixRect(0, 0, 400, 640));
		st.StartHandDrag();
		double before = a.RealX(st.mCurrPixPt.x);
		st.mCurrPixPt.x += 40;
		st.DoHandDrag();
		st.Draw(new LGPixRect(0, 0, 400, 640));
		// the time that was under the mouse is under it again after the drag
		assertEquals(before, a.RealX(st.mCurrPixPt.x), HOUR / 50);
	}

	@Test
	public void crosshairSnapsToTheNearestPointAndMarksEverySeries()
	{
		PlotViewState st = plot(hours(0), hours(0.5));
		LGSeries a = st.view.GetSeriesGroup().GetSeriesAtIndex(0);
		LGSeries b = st.view.GetSeriesGroup().GetSeriesAtIndex(1);
		// Three pixels right of A's fourth point (T0 + 3 h, value 6); the crosshair snaps onto
		// that point.
		st.mCurrPixPt.x = a.PixX(T0 + 3 * HOUR) + 3;
		st.mCurrPixPt.y = a.PixY(6);
		st.DoCrosshair(false);
		assertEquals(T0 + 3 * HOUR, st.mMARKED_TIME, 0);
		assertTrue(a.mPointIndicator);
		assertEquals(3, a.mSelectedPoint);
		assertFalse(b.mPointIndicator);
		// B has no point at T0 + 3 h, so it is intersected instead: halfway between its 2.5 h
		// value of 20 and its 3.5 h value of 60 gives 40.
		assertTrue(b.mIntersect);
		assertEquals(40, b.mIntersectPt.y, 1E-9);
		assertTrue(st.isXHairPending());
	}

	@Test
	public void statisticsIntervalIsDrawnThenMovedOnTheTimeAxis()
	{
		PlotViewState st = plot(hours(0), hours(0));
		LGSeries a = st.view.GetSeriesGroup().GetSeriesAtIndex(0);
		st.mCurrTool = PlotViewState.TOOL_STATS;
		st.mCurrPixPt.x = a.PixX(T0 + HOUR);
		st.mCurrPixPt.y = 100;
		st.startStats();
		// Pressing inside the plot with no interval yet starts drawing a new one.
		assertEquals(PlotViewState.STATS_DRAW, st.mCursorIDOnDown);
		st.mCurrPixPt.x = a.PixX(T0 + 3 * HOUR);
		st.DoMarqueeStats();
		LGAbsTimeAxis axis = st.mStatsAxis;
		assertTrue(axis.getStatsFlag());
		assertEquals(T0 + HOUR, axis.getMinStats(), HOUR / 50);
		assertEquals(T0 + 3 * HOUR, axis.getMaxStats(), HOUR / 50);

		// grab the interval in the middle, on the axis, and move it an hour later
		LGPixRect r = axis.getStatsRect();
		st.mCurrPixPt.x = (r.left + r.right) / 2;
		st.mCurrPixPt.y = (r.top + r.bottom) / 2;
		st.startStats();
		assertTrue(st.mMovingStats);
		// One hour in pixels, so the ends move from 1 h and 3 h to 2 h and 4 h.
		st.mCurrPixPt.x += a.PixX(T0 + HOUR) - a.PixX(T0);
		st.DoStatsRectMove(null, null, st.mCursorIDOnDown);
		assertEquals(T0 + 2 * HOUR, st.lastMin, HOUR / 50);
		assertEquals(T0 + 4 * HOUR, st.lastMax, HOUR / 50);
	}
}
