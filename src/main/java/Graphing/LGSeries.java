package Graphing;

import Milebex.HOBOSeriesX;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One data curve of a plot: times (epoch milliseconds, ascending) against values, drawn into the
 * series area the view gives it. It keeps its two axes (slot 0 time, slot 1 value), the data
 * extents (base bounds), the visible window copied from those axes (real bounds) and the pixel
 * mapping between them, plus the crosshair and legend state the view and legend read.
 *
 * Special cases: 0 is a state series (two named states, drawn as steps), 3 an event series
 * (marks only). Cases 1 and 2 are not used.
 */
public class LGSeries extends LGPane implements Serializable
{
	/** Times in epoch milliseconds (channel 0) and values (channel 1). */
	public double[] x;
	public double[] y;

	/** The program's own description of the series (units pattern, location, source). */
	public HOBOSeriesX m_HOBOseries;
	/** A signed series gets a lock in the legend. */
	public boolean isSigned;
	/** Lines join the points unless points are shown instead. */
	public boolean mLinesFlag = true;
	/** Set by the crosshair when the marked time falls between two points of this series. */
	public boolean mIntersect;
	public LGRealPoint mIntersectPt = new LGRealPoint();
	/** Set by the crosshair when this series has a point at the marked time (mSelectedPoint). */
	public boolean mPointIndicator;
	public int mSelectedPoint;
	/** One of LGPane.DrawSinglePoint's styles. */
	public short mPointType;
	/** Names of states 0 and 1 of a state series. */
	public String[] stateNames;

	protected SeriesChannel[] mChannels = new SeriesChannel[2];
	protected LGAxis[] mAxes = new LGAxis[2];
	/** {xmin, xmax, ymin, ymax} of the data. */
	protected double[] mBaseBounds = new double[4];
	/** {xmin, xmax, ymin, ymax} of the visible window. */
	protected double[] mRealBounds = new double[4];
	protected int mGroupIndex = -1;
	protected boolean[] mSpecialCases = new boolean[4];
	protected boolean mShowPoints = false;
	protected String mUnitName = "";
	protected String mTimeZoneID;
	protected String[] mUnitOptions;
	protected int mCurrentUnitIndex = 0;
	/** Point indices marked by the crosshair; tag 0 is the first. */
	protected ArrayList mCrosshairTags = new ArrayList();

	public LGSeries()
	{
		super();
		SetData(new double[0], new double[0]);
	}

	/**
	 * A series over the given arrays (kept, not copied) on the two axes, its window set to the
	 * axes' current bounds. The time zone is taken from the time axis when it has one.
	 */
	public LGSeries(String name, double[] times, double[] values, LGAxis timeAxis, LGAxis valueAxis)
	{
		this();
		mName = name;
		SetData(times, values);
		mAxes[0] = timeAxis;
		mAxes[1] = valueAxis;
		if (timeAxis instanceof LGAbsTimeAxis)
			mTimeZoneID = ((LGAbsTimeAxis)timeAxis).GetTimeZoneID();
		double[] xb = new double[2];
		double[] yb = new double[2];
		timeAxis.GetRealBounds(xb);
		valueAxis.GetRealBounds(yb);
		SetRealBounds(xb[0], xb[1], yb[0], yb[1]);
	}

	/**
	 * A deep copy for copy and paste: own data arrays, same look, same axes and description,
	 * without selection or crosshair state.
	 */
	public LGSeries(LGSeries s)
	{
		this();
		mName = s.mName;
		SetData(s.x.clone(), s.y.clone());
		mAxes[0] = s.mAxes[0];
		mAxes[1] = s.mAxes[1];
		System.arraycopy(s.mRealBounds, 0, mRealBounds, 0, 4);
		mPaneColor = s.getPaneColor();
		mLineWidth = s.mLineWidth;
		mLineStyle = s.mLineStyle;
		mPtRadius = s.mPtRadius;
		mPointType = s.mPointType;
		mLinesFlag = s.mLinesFlag;
		mShowPoints = s.mShowPoints;
		isSigned = s.isSigned;
		mGroupIndex = s.mGroupIndex;
		mSpecialCases = s.mSpecialCases.clone();
		stateNames = s.stateNames == null ? null : s.stateNames.clone();
		mUnitName = s.mUnitName;
		mTimeZoneID = s.mTimeZoneID;
		mUnitOptions = s.mUnitOptions == null ? null : s.mUnitOptions.clone();
		mCurrentUnitIndex = s.mCurrentUnitIndex;
		m_HOBOseries = s.m_HOBOseries;
	}

	/**
	 * Replaces the data (arrays kept, not copied) and recomputes the base bounds.
	 */
	public void SetData(double[] times, double[] values)
	{
		x = times;
		y = values;
		mChannels[0] = new SeriesChannel(x);
		mChannels[1] = new SeriesChannel(y);
		mCrosshairTags.clear();
		CalcBaseBounds();
	}

	public double[] GetTimeData()
	{
		return x;
	}

	public int GetNumPoints()
	{
		return Math.min(x.length, y.length);
	}

	/**
	 * Column 0 is the time of point idx, column 1 its value.
	 */
	public double GetValueAtIndex(int idx, int col)
	{
		if (col == 0)
			return x[idx];
		return y[idx];
	}

	public SeriesChannel GetChannel(short n)
	{
		return mChannels[n];
	}

	/**
	 * Slot 0 is the time axis, slot 1 the value axis.
	 */
	public LGAxis GetAxis(int slot)
	{
		return mAxes[slot];
	}

	public void SetAxis(int slot, LGAxis axis)
	{
		mAxes[slot] = axis;
	}

	public void GetRealBaseBounds(double[] bounds)
	{
		System.arraycopy(mBaseBounds, 0, bounds, 0, 4);
	}

	/**
	 * The data extents; values that are not numbers are left out. With no points all four are 0.
	 * Values that are all the same get the extent an axis gives an empty range (LGAxis.
	 * SetRealBounds), one on each side, so fitting an axis to the data keeps a sensible span.
	 */
	public void CalcBaseBounds()
	{
		double[] b = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
		int n = GetNumPoints();
		for (int i = 0; i < n; i++)
		{
			if (Double.isNaN(x[i]) || Double.isNaN(y[i]))
				continue;
			b[0] = Math.min(b[0], x[i]);
			b[1] = Math.max(b[1], x[i]);
			b[2] = Math.min(b[2], y[i]);
			b[3] = Math.max(b[3], y[i]);
		}
		if (b[0] > b[1])
			b = new double[4];
		else if (b[2] == b[3])
		{
			b[2] -= 1;
			b[3] += 1;
		}
		System.arraycopy(b, 0, mBaseBounds, 0, 4);
	}

	public void GetRealBounds(double[] bounds)
	{
		System.arraycopy(mRealBounds, 0, bounds, 0, 4);
	}

	public void SetRealBounds(double xmin, double xmax, double ymin, double ymax)
	{
		mRealBounds[0] = xmin;
		mRealBounds[1] = xmax;
		mRealBounds[2] = ymin;
		mRealBounds[3] = ymax;
	}

	/**
	 * Pixel column of time v: the window's start maps to the left edge and its end to the right.
	 */
	public int PixX(double v)
	{
		return (int)Math.floor(PixXd(v) + 0.5);
	}

	/**
	 * Pixel row of value v: the window's top value maps to the top edge (rows grow downward).
	 */
	public int PixY(double v)
	{
		return (int)Math.floor(PixYd(v) + 0.5);
	}

	public double RealX(int pix)
	{
		if (mBorder.right == mBorder.left)
			return mRealBounds[0];
		return mRealBounds[0] + (pix - mBorder.left) * (mRealBounds[1] - mRealBounds[0]) / (mBorder.right - mBorder.left);
	}

	public double RealY(int pix)
	{
		if (mBorder.bottom == mBorder.top)
			return mRealBounds[3];
		return mRealBounds[3] - (pix - mBorder.top) * (mRealBounds[3] - mRealBounds[2]) / (mBorder.bottom - mBorder.top);
	}

	protected double PixXd(double v)
	{
		if (mRealBounds[1] == mRealBounds[0])
			return mBorder.left;
		return mBorder.left + (v - mRealBounds[0]) * (mBorder.right - mBorder.left) / (mRealBounds[1] - mRealBounds[0]);
	}

	protected double PixYd(double v)
	{
		if (mRealBounds[3] == mRealBounds[2])
			return mBorder.top;
		return mBorder.top + (mRealBounds[3] - v) * (mBorder.bottom - mBorder.top) / (mRealBounds[3] - mRealBounds[2]);
	}

	/**
	 * True when the point lies in the visible window (edges included), so it shows on the plot.
	 */
	public boolean ClipPoint(double px, double py)
	{
		return px >= mRealBounds[0] && px <= mRealBounds[1] && py >= mRealBounds[2] && py <= mRealBounds[3];
	}

	/**
	 * Index of the visible point nearest to the pixel (px, py), or -1 when no point is in the
	 * window's time span.
	 */
	public int FindNearestPoint(int px, int py)
	{
		int result = -1;
		double best = Double.POSITIVE_INFINITY;
		int n = GetNumPoints();
		for (int i = 0; i < n; i++)
		{
			if (x[i] < mRealBounds[0] || x[i] > mRealBounds[1] || Double.isNaN(y[i]))
				continue;
			double d = Distance(px, py, PixXd(x[i]), PixYd(y[i]));
			if (d < best)
			{
				best = d;
				result = i;
			}
		}
		return result;
	}

	public void GetPointLocation(int idx, LGPixPoint pt)
	{
		pt.x = PixX(x[idx]);
		pt.y = PixY(y[idx]);
	}

	/**
	 * Index of the last point at or before time t, or -1 when t is before the first point.
	 */
	public int GetIndexAtTime(double t)
	{
		int lo = 0;
		int hi = GetNumPoints() - 1;
		int result = -1;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			if (x[mid] <= t)
			{
				result = mid;
				lo = mid + 1;
			}
			else
				hi = mid - 1;
		}
		return result;
	}

	/**
	 * Where the curve crosses the pixel column px: the time there and the value between the two
	 * points around it (the earlier point's value for a state series). False when px is outside
	 * the series' time span.
	 */
	public boolean NearestIntersect(LGRealPoint pt, int px, int py)
	{
		int n = GetNumPoints();
		if (n == 0)
			return false;
		double t = RealX(px);
		int i = GetIndexAtTime(t);
		if (i < 0 || t > x[n - 1])
			return false;
		pt.x = t;
		if (i == n - 1 || GetSpecialCase(0) || x[i + 1] == x[i])
			pt.y = y[i];
		else
			pt.y = y[i] + (y[i + 1] - y[i]) * (t - x[i]) / (x[i + 1] - x[i]);
		return true;
	}

	/**
	 * {minimum, maximum, mean} of the values whose times lie in [tMin, tMax]; all three NaN when
	 * none does.
	 */
	public double[] GetStatistics(double tMin, double tMax)
	{
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		double sum = 0;
		int count = 0;
		int n = GetNumPoints();
		for (int i = 0; i < n; i++)
		{
			if (x[i] < tMin || x[i] > tMax || Double.isNaN(y[i]))
				continue;
			min = Math.min(min, y[i]);
			max = Math.max(max, y[i]);
			sum += y[i];
			count++;
		}
		if (count == 0)
			return new double[] {Double.NaN, Double.NaN, Double.NaN};
		return new double[] {min, max, sum / count};
	}

	public int GetGroupIndex()
	{
		return mGroupIndex;
	}

	public void SetGroupIndex(int index)
	{
		mGroupIndex = index;
	}

	public boolean GetSpecialCase(int n)
	{
		return mSpecialCases[n];
	}

	public void SetSpecialCase(int n, boolean on)
	{
		mSpecialCases[n] = on;
	}

	/**
	 * Marks point idx with a crosshair tag, drawn as corner brackets around it.
	 */
	public void AddCrosshairTag(int idx)
	{
		mCrosshairTags.add(new Integer(idx));
	}

	/**
	 * Removes tag number n (0 is the first); does nothing when there is no such tag.
	 */
	public void RemoveCrosshairTag(int n)
	{
		if (n >= 0 && n < mCrosshairTags.size())
			mCrosshairTags.remove(n);
	}

	public boolean getShowPoints()
	{
		return mShowPoints;
	}

	public void setShowPoints(boolean show)
	{
		mShowPoints = show;
	}

	public String getUnitName()
	{
		return mUnitName;
	}

	public void setUnitName(String unitName)
	{
		mUnitName = unitName;
	}

	public String getTimeZoneID()
	{
		return mTimeZoneID;
	}

	public void setTimeZoneID(String tzID)
	{
		mTimeZoneID = tzID;
	}

	public String[] GetUnitOptions()
	{
		return mUnitOptions;
	}

	public void SetUnitOptions(String[] options, int currentIndex)
	{
		mUnitOptions = options;
		mCurrentUnitIndex = currentIndex;
	}

	public int getCurrentUnitIndex()
	{
		return mCurrentUnitIndex;
	}

	/**
	 * Draws the part of the curve in the window, clipped to the series area: lines in the
	 * series' colour, width and style (steps for a state series), and point marks when points are
	 * shown, for a lone point and for events; then the crosshair tags.
	 */
	public void Draw()
	{
		int n = GetNumPoints();
		if (n == 0)
			return;
		super.Draw();
		Shape clipSave = g2.getClip();
		Rectangle r = mBorder.R();
		g2.clipRect(r.x, r.y, r.width + 1, r.height + 1);
		LGApplyColor(getPaneColor());
		LGApplyPenWidth(mLineWidth);
		LGApplyLineStyle(mLineStyle);

		// Only the points in the window and one neighbour on each side are drawn.
		int first = Math.max(0, GetIndexAtTime(mRealBounds[0]));
		int last = GetIndexAtTime(mRealBounds[1]);
		last = Math.min(n - 1, last + 1);

		if (mLinesFlag && !mShowPoints && n != 1 && !GetSpecialCase(3))
		{
			GeneralPath path = new GeneralPath();
			boolean penDown = false;
			double lastPy = 0;
			for (int i = first; i <= last; i++)
			{
				if (Double.isNaN(y[i]))
				{
					penDown = false;
					continue;
				}
				double px = PixXd(x[i]);
				double py = PixYd(y[i]);
				if (!penDown)
					path.moveTo((float)px, (float)py);
				else
				{
					if (GetSpecialCase(0))
						path.lineTo((float)px, (float)lastPy);
					path.lineTo((float)px, (float)py);
				}
				penDown = true;
				lastPy = py;
			}
			saveGraphicsState(g2);
			g2.setStroke(mPen);
			g2.setPaint(mPenColor);
			g2.draw(path);
			restoreGraphicsState(g2);
		}
		LGRestoreLineStyle();
		if (mShowPoints || n == 1 || GetSpecialCase(3))
		{
			for (int i = first; i <= last; i++)
			{
				if (!Double.isNaN(y[i]))
					DrawSinglePoint(PixX(x[i]), PixY(y[i]), mPointType, mPtRadius);
			}
		}
		for (int t = 0; t < mCrosshairTags.size(); t++)
		{
			int idx = ((Integer)mCrosshairTags.get(t)).intValue();
			if (idx >= 0 && idx < n)
				DrawSinglePoint(PixX(x[idx]), PixY(y[idx]), 16, mPtRadius + 3);
		}
		LGRestorePenWidth();
		LGRestoreColor();
		g2.setClip(clipSave);
	}
}
