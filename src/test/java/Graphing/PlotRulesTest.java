/*
 * Checks the plotting rules without drawing anything. It covers how LGAbsTimeAxis, LGValueAxis and
 * LGSeries convert between real values and pixels once given pixel bounds, and which
 * calendar-aligned ticks a time axis picks for a span and detail level. It also checks which real
 * bounds the time axis refuses, and the min, max and mean an LGSeries reports over a range. gmt
 * builds the epoch-millisecond times the axes take. ticks chains ULGMarker's interval choice and
 * tick calculation into the axis' BuildTickArray.
 */
package Graphing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class PlotRulesTest
{
	/**
	 * Month is zero-based as in Calendar, so gmt(2020, 2, 1, 0, 0) is 1 March 2020 00:00 GMT.
	 */
	static double gmt(int y, int mon, int d, int h, int min)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(y, mon, d, h, min);
		return c.getTimeInMillis();
	}

	static double[] ticks(LGAbsTimeAxis axis, int level)
	{
		// Reads the axis' current bounds straight from its fields, so it follows each
		// SetRealBounds.
		double step = ULGMarker.SmartCalcTimeInterval(axis.mMinReal, axis.mMaxReal, level);
		return axis.BuildTickArray(step, ULGMarker.CalcTimeTicks(axis.mMinReal, axis.mMaxReal, step, null, false, 0));
	}

	@Test
	public void axesAndSeriesMapRealValuesToPixelsAndBack()
	{
		double t0 = gmt(2020, 2, 1, 0, 0);
		double t1 = t0 + 10 * 3600000.0;
		LGAbsTimeAxis time = new LGAbsTimeAxis(2, "Time", t0, t1, "GMT");
		// 500 pixels for 10 hours is 50 pixels an hour, so the midpoint time lands at 50 + 250 =
		// 300.
		time.SetPixelBounds(new LGPixRect(300, 50, 330, 550));
		assertEquals(50, time.PixX(t0));
		assertEquals(550, time.PixX(t1));
		assertEquals(300, time.PixX((t0 + t1) / 2));
		assertEquals((t0 + t1) / 2, time.Real(300), 1);

		LGValueAxis value = new LGValueAxis(1, "V", -5, 15);
		// 200 pixels for 20 units is 10 pixels per unit, with larger values higher up: 10 maps to
		// 20 + (15 - 10) * 10 = 70.
		value.SetPixelBounds(new LGPixRect(20, 0, 220, 40));
		assertEquals(20, value.PixY(15));
		assertEquals(220, value.PixY(-5));
		assertEquals(70, value.PixY(10));
		assertEquals(10, value.Real(70), 1E-9);

		LGSeries s = new LGSeries("s", new double[] {t0, t1}, new double[] {-5, 15}, time, value);
		s.SetPixelBounds(new LGPixRect(20, 50, 220, 550));
		// The series maps through its own two axes: one hour after t0 is 50 + 50 = 100, and 2.5 is
		// 20 + (15 - 2.5) * 10 = 145.
		assertEquals(time.PixX(t0 + 3600000), s.PixX(t0 + 3600000));
		assertEquals(value.PixY(2.5), s.PixY(2.5));
		assertEquals(t0 + 3600000, s.RealX(100), 1);
		assertEquals(2.5, s.RealY(145), 1E-9);
	}

	@Test
	public void timeAxisTicksFallOnRoundCalendarSteps()
	{
		// two hours: major ticks every 20 minutes on the 20-minute marks, minor ones every minute
		LGAbsTimeAxis axis = new LGAbsTimeAxis(2, "Time", gmt(2020, 2, 1, 10, 7), gmt(2020, 2, 1, 12, 7), "GMT");
		// From 10:07 to 12:07 the marks at 10:20, 10:40, 11:00, 11:20, 11:40 and 12:00 give six.
		double[] major = ticks(axis, ULGMarker.MEDIUM_DATE_FORMAT);
		assertEquals(6, major.length);
		for (int i = 0; i < major.length; i++)
			assertEquals(gmt(2020, 2, 1, 10, 20 + 20 * i), major[i], 0);
		// One tick a minute from 10:07 to 12:07 inclusive makes 121.
		assertEquals(121, ticks(axis, ULGMarker.SHORT_DATE_FORMAT).length);

		// eleven months: every other month, on the first of the even months
		axis.SetRealBounds(gmt(2021, 0, 15, 0, 0), gmt(2021, 11, 15, 0, 0));
		// Between 15 January and 15 December lie the first days of March, May, July, September and
		// November, which are Calendar months 2, 4, 6, 8 and 10.
		assertArrayEquals(new double[] {gmt(2021, 2, 1, 0, 0), gmt(2021, 4, 1, 0, 0), gmt(2021, 6, 1, 0, 0),
				gmt(2021, 8, 1, 0, 0), gmt(2021, 10, 1, 0, 0)}, ticks(axis, ULGMarker.MEDIUM_DATE_FORMAT), 0);

		// nine years from a December: one tick a year, on 1 January
		axis.SetRealBounds(gmt(2010, 11, 20, 0, 0), gmt(2019, 11, 20, 0, 0));
		double[] yearly = ticks(axis, ULGMarker.SHORT_DATE_FORMAT);
		// 1 January of each year from 2011 to 2019 falls between 20 December 2010 and 20 December
		// 2019.
		assertEquals(9, yearly.length);
		for (int i = 0; i < yearly.length; i++)
			assertEquals(gmt(2011 + i, 0, 1, 0, 0), yearly[i], 0);
	}

	@Test
	public void boundsTheTimeAxisRefusesLeaveTheOldBounds()
	{
		double t0 = gmt(2020, 2, 1, 0, 0);
		double t1 = gmt(2020, 2, 2, 0, 0);
		LGAbsTimeAxis time = new LGAbsTimeAxis(2, "Time", t0, t1, "GMT");
		double[] b = new double[2];
		// A 1975 start, a 2040 end and a 0.0004 ms span are each refused, so the bounds set at
		// construction remain.
		time.SetRealBounds(gmt(1975, 0, 1, 0, 0), t1);
		time.SetRealBounds(t0, gmt(2040, 0, 1, 0, 0));
		time.SetRealBounds(t0, t0 + 0.0004);
		time.GetRealBounds(b);
		assertArrayEquals(new double[] {t0, t1}, b, 0);

		// zooming far out through the view: the time axis and the series' time window stay,
		// the value axis follows
		LGView view = new LGView();
		LGSeries s = ULGGraphMaker.AddSeriesToView(view, "s", "", new double[] {t0, t1}, new double[] {0, 10}, "GMT");
		// Asks for a huge time range; the time axis keeps t0 to t1, while the series' value window
		// becomes -10 to 10.
		view.SetSeriesBorderRealBounds(-1E6, 1E6, -3, 1);
		s.GetAxis(0).GetRealBounds(b);
		assertArrayEquals(new double[] {t0, t1}, b, 0);
		double[] window = new double[4];
		s.GetRealBounds(window);
		assertArrayEquals(new double[] {t0, t1, -10, 10}, window, 1E-9);
	}

	@Test
	public void seriesStatisticsCoverThePointsInTheRange()
	{
		LGSeries s = new LGSeries();
		s.SetData(new double[] {0, 1000, 2000, 3000, 4000}, new double[] {4, -2, 7, 1, 9});
		// Gives min, max and mean of the points whose x lies in the range, ends included. 1000 to
		// 3000 takes -2, 7 and 1, with mean 2. The whole set sums to 19 over 5 points, giving 3.8.
		assertArrayEquals(new double[] {-2, 7, 2}, s.GetStatistics(1000, 3000), 1E-12);
		assertArrayEquals(new double[] {-2, 9, 3.8}, s.GetStatistics(-1, 5000), 1E-12);
		// A range that holds no point yields NaN.
		assertTrue(Double.isNaN(s.GetStatistics(1500, 1900)[0]));
	}
}
