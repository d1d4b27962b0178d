package Graphing;

import Milebex.HOBOSeriesX;

/**
 * Static builder that puts series into a view: it finds or makes the time axis (bottom) and a
 * value axis per unit (left or right, whichever side has fewer), adds the series with a colour and
 * point style not yet used, and adds the legend (right) and title (top).
 */
public class ULGGraphMaker
{
	public static final String TIME_AXIS_NAME = "Time";

	/**
	 * Builds a series over the arrays (kept, not copied), with a blank description, and appends
	 * it to the view. Its axes are
	 * the view's time axis for the zone and the value axis named by the unit (or by the series
	 * when there is no unit), made when missing; a new axis spans its series' data exactly.
	 */
	public static LGSeries AddSeriesToView(LGView view, String seriesName, String unitName,
			double[] times, double[] values, String timeZoneID)
	{
		String timeName = TimeAxisName(timeZoneID);
		String valueName = (unitName == null || unitName.length() == 0) ? seriesName : unitName;
		LGAbsTimeAxis timeAxis = new LGAbsTimeAxis(2, timeName, 0, 1, timeZoneID);
		LGValueAxis valueAxis = new LGValueAxis(1, valueName, 0, 1);
		LGSeries s = new LGSeries(seriesName, times, values, timeAxis, valueAxis);
		s.setUnitName(unitName == null ? "" : unitName);
		s.setTimeZoneID(timeZoneID);
		// a blank description: the legend reads the location from it once there is a unit
		s.m_HOBOseries = new HOBOSeriesX();
		AppendSeriesToView(s, view);
		return s;
	}

	/**
	 * Adds a legend on the right and, when title is not null, a title on top. Called before the
	 * series are added, the legend makes the first value axis go to the left.
	 */
	public static void AddLegendAndTitle(LGView view, String title)
	{
		view.AddPane(new LGLegend());
		if (title != null)
			view.AddPane(new LGTitle(title));
	}

	/**
	 * Puts a series (e.g. one pasted from another plot) into the view: each of its axes is
	 * replaced by the view's axis of the same name and kind when there is one, else by a copy
	 * added to the view and fitted to the data. Existing axes keep their bounds, and the series
	 * takes its window from its axes.
	 */
	public static void AppendSeriesToView(LGSeries s, LGView view)
	{
		LGAxis xAxis = s.GetAxis(0);
		LGAxis yAxis = s.GetAxis(1);
		boolean newX = false;
		boolean newY = false;

		boolean elapsed = (xAxis instanceof LGAbsTimeAxis)
				&& ((LGAbsTimeAxis)xAxis).getType() == LGAbsTimeAxis.TYPE_ELAPSED;
		double startTime = elapsed ? ((LGAbsTimeAxis)xAxis).getStartTime() : 0;
		LGAxis found = view.FindAxisType(xAxis.getName(), (short)0, elapsed, startTime);
		if (found == null)
		{
			LGAbsTimeAxis copy = new LGAbsTimeAxis(xAxis);
			if (xAxis instanceof LGAbsTimeAxis)
			{
				copy.setType(((LGAbsTimeAxis)xAxis).getType());
				copy.setStartTime(((LGAbsTimeAxis)xAxis).getStartTime());
			}
			copy.setLocation(view.SmartPickLocation(0));
			found = copy;
			newX = true;
		}
		s.SetAxis(0, found);

		found = view.FindAxisType(yAxis.getName(), (short)1, false, 0);
		if (found == null)
		{
			LGValueAxis copy = new LGValueAxis(yAxis);
			copy.setLocation(view.SmartPickLocation(1));
			found = copy;
			newY = true;
		}
		s.SetAxis(1, found);

		if (newX)
			view.AddPane(s.GetAxis(0));
		if (newY)
			view.AddPane(s.GetAxis(1));
		view.SmartPickColor(s);
		view.SmartPickPointType(s);
		view.AddPane(s);

		if (newX)
			FitAxisToSeries(view, s.GetAxis(0));
		if (newY)
			FitAxisToSeries(view, s.GetAxis(1));
		view.UpdateSeriesToAxisBounds(s.GetAxis(0));
		view.UpdateSeriesToAxisBounds(s.GetAxis(1));
	}

	/**
	 * Sets the axis to the union of the data of the series on it, without rounding, so the first
	 * and last points sit at the ends of a time axis and the extreme values at the ends of a
	 * value axis. A locked axis, or bounds the axis refuses, leave it as it was.
	 */
	public static void FitAxisToSeries(LGView view, LGAxis axis)
	{
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		double[] b = new double[4];
		int n = view.GetSeriesGroup().GetNumSeries();
		for (int i = 0; i < n; i++)
		{
			LGSeries sp = view.GetSeriesGroup().GetSeriesAtIndex(i);
			if (sp.GetNumPoints() == 0)
				continue;
			sp.GetRealBaseBounds(b);
			if (sp.GetAxis(0) == axis)
			{
				min = Math.min(min, b[0]);
				max = Math.max(max, b[1]);
			}
			if (sp.GetAxis(1) == axis)
			{
				min = Math.min(min, b[2]);
				max = Math.max(max, b[3]);
			}
		}
		if (min <= max)
			axis.SetRealBounds(min, max);
	}

	/**
	 * "Time, GMT-05:00" for a zone, plain "Time" without one.
	 */
	public static String TimeAxisName(String timeZoneID)
	{
		if (timeZoneID == null || timeZoneID.length() == 0)
			return TIME_AXIS_NAME;
		return TIME_AXIS_NAME + ", " + timeZoneID;
	}
}
