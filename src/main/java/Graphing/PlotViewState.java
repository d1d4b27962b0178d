package Graphing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

import javax.swing.JTable;

/**
 * The state behind one plot panel: the view it draws and what the mouse and keys do to it with
 * each tool (0 zoom, 1 hand, 2 crosshair, 3 select, 4 busy, 5 statistics). PlotControl feeds it
 * the mouse position and events; zoom and pan work in the view's series-area coordinates, where
 * the visible window is -1 to 1 on both axes.
 */
public class PlotViewState
{
	public static final int TOOL_ZOOM = 0;
	public static final int TOOL_HAND = 1;
	public static final int TOOL_CROSSHAIR = 2;
	public static final int TOOL_SELECT = 3;
	public static final int TOOL_BUSY = 4;
	public static final int TOOL_STATS = 5;

	/** Cursor IDs of the statistics tool: draw a new interval, move it, move its left or right end. */
	public static final int STATS_DRAW = 150;
	public static final int STATS_MOVE = 151;
	public static final int STATS_LEFT = 152;
	public static final int STATS_RIGHT = 153;

	/** Filter kinds of FilterSeries, by index in its filters array. */
	public static final int FILTER_AVERAGE = 0;
	public static final int FILTER_MINIMUM = 1;
	public static final int FILTER_MAXIMUM = 2;
	public static final int FILTER_SUM = 3;
	public static final String[] FILTER_NAMES = {"Avg", "Min", "Max", "Sum"};

	/** Zoom factor of one click, and of one slow-zoom tick while the button is held. */
	public static final double CLICK_ZOOM = 0.5;
	public static final double SLOW_ZOOM = 0.9;
	/** Pixels within which the statistics tool grabs an end of the interval. */
	public static final int STATS_GRAB = 3;

	public LGView view;
	public LGPixPoint mCurrPixPt;
	public int mCurrTool;
	public int mCursorIDOnDown;
	/** Crosshair time in epoch milliseconds; 0 when there is no crosshair. */
	public double mMARKED_TIME;
	public LGAbsTimeAxis mStatsAxis;
	public LGPixRect lastRect;
	public LGPixRect mStatsRect;
	public int lastY;
	public int mStatsY;
	public double lastMin;
	public double lastMax;
	public LGPane mClickedPaneP;

	public boolean mMouseDown;
	/** With the zoom tool, flipped by each right press: zoom out instead of in. */
	public boolean mRMouseDown;
	public boolean mDragOccured;
	public boolean mDraggingMarquee;
	public boolean mDrawingStats;
	public boolean mMovingStats;
	public boolean mControl;
	public boolean mShift;
	public boolean mSpace;
	/** While X is held, zoom and pan act on the time axis only. */
	public boolean mXKey;
	public boolean mZKey;

	protected PlotControl plotControl;
	protected Graphics2D g2;
	/** Where the current press began, and the last point a hand or label drag applied. */
	protected LGPixPoint mStartPixPt = new LGPixPoint();
	protected LGPixPoint mLastDragPt = new LGPixPoint();
	protected LGLabel mDragLabel;
	/** The outline last drawn on screen in XOR mode (marquee or statistics), to erase it. */
	protected Rectangle mXorRect;
	/** The marquee left by the last drag of the zoom tool. */
	protected LGPixRect mMarqueeRect;
	protected double mOrigMinStats;
	protected double mOrigMaxStats;
	protected boolean mXHairDrawPending;

	private static Cursor sZoomInCursor;
	private static Cursor sZoomOutCursor;

	public PlotViewState(PlotControl pc)
	{
		plotControl = pc;
	}

	/**
	 * A new, empty view with the select tool and no crosshair.
	 */
	public void Initialize()
	{
		view = new LGView(plotControl);
		mCurrPixPt = new LGPixPoint();
		mCurrTool = TOOL_SELECT;
		mMARKED_TIME = 0;
		mCursorIDOnDown = 0;
	}

	// ---- drawing

	public void SetGraphics(Graphics2D graphics)
	{
		g2 = graphics;
		view.SetGraphics(graphics);
	}

	/**
	 * Paints the area white, since the panel's offscreen image is reused between draws.
	 */
	public void ClearPlotFrame(int x1, int y1, int x2, int y2)
	{
		Paint save = g2.getPaint();
		g2.setPaint(Color.white);
		g2.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		g2.setPaint(save);
	}

	public boolean isXHairPending()
	{
		return mMARKED_TIME != 0;
	}

	/**
	 * The crosshair line is drawn by the next Draw, after the view has laid itself out, so it
	 * sits at the marked time of the current layout and on top of the series.
	 */
	public void DrawCrosshair()
	{
		mXHairDrawPending = true;
	}

	public void Draw(LGPixRect r)
	{
		view.SetPixelBounds(r);
		view.Draw();
		if (mXHairDrawPending)
		{
			mXHairDrawPending = false;
			if (view.GetSeriesGroup().GetNumSeries() > 0)
			{
				int x = view.GetSeriesGroup().GetSeriesAtIndex(0).PixX(mMARKED_TIME);
				view.LGApplyColor(Color.black);
				view.DrawIntersectLine(x);
				view.LGRestoreColor();
			}
		}
	}

	// ---- tools and cursor

	public int getCurrentTool()
	{
		return mCurrTool;
	}

	/**
	 * Any drag, marquee or statistics edit in progress is dropped.
	 */
	public void SetCurrentTool(int tool)
	{
		mCurrTool = tool;
		mDraggingMarquee = false;
		mMarqueeRect = null;
		mXorRect = null;
		mDrawingStats = false;
		mMovingStats = false;
		mDragLabel = null;
		SetCursorState();
	}

	public void SetModifierFlag(int keyCode, boolean down)
	{
		switch (keyCode)
		{
			case KeyEvent.VK_CONTROL:
				mControl = down;
				break;
			case KeyEvent.VK_SHIFT:
				mShift = down;
				break;
			case KeyEvent.VK_SPACE:
				mSpace = down;
				break;
			case KeyEvent.VK_X:
				mXKey = down;
				break;
			case KeyEvent.VK_Z:
				mZKey = down;
				break;
			default:
				break;
		}
	}

	/**
	 * The panel's cursor for the tool at the mouse position: a magnifier with + or - for zoom, a
	 * hand (a move cross while dragging), a cross for the crosshair, a wait cursor while busy, and
	 * for statistics a move or resize cursor over the interval on the time axis.
	 */
	public void SetCursorState()
	{
		Cursor c;
		switch (mCurrTool)
		{
			case TOOL_ZOOM:
				c = ZoomCursor(IsZoomOut());
				break;
			case TOOL_HAND:
				c = Cursor.getPredefinedCursor(mMouseDown ? Cursor.MOVE_CURSOR : Cursor.HAND_CURSOR);
				break;
			case TOOL_CROSSHAIR:
				c = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case TOOL_BUSY:
				c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
				break;
			case TOOL_STATS:
				switch (StatsCursorID(mCurrPixPt.x, mCurrPixPt.y))
				{
					case STATS_MOVE:
						c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
						break;
					case STATS_LEFT:
						c = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
						break;
					case STATS_RIGHT:
						c = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
						break;
					default:
						c = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
						break;
				}
				break;
			default:
				c = Cursor.getDefaultCursor();
				break;
		}
		plotControl.setCursor(c);
	}

	/**
	 * The zoom tool, hand and crosshair start only inside the series area; select and statistics
	 * anywhere in the view (an axis, the legend, the interval on the time axis). Nothing starts
	 * while busy.
	 */
	public boolean ValidStartSpot()
	{
		int x = mCurrPixPt.x;
		int y = mCurrPixPt.y;
		switch (mCurrTool)
		{
			case TOOL_SELECT:
			case TOOL_STATS:
				return view.PixelInPane(x, y);
			case TOOL_BUSY:
				return false;
			default:
				return view.GetSeriesBorderPixelBounds().R().contains(x, y);
		}
	}

	// ---- zoom

	public void StartZoom()
	{
		CopyPoint(mCurrPixPt, mStartPixPt);
		mMarqueeRect = null;
		mXorRect = null;
	}

	/**
	 * One click zooms in two times centred on the click, or out two times in zoom-out mode.
	 */
	public void DoClickZoom()
	{
		double cx = view.RealXSeriesBorder(mCurrPixPt.x);
		double cy = view.RealYSeriesBorder(mCurrPixPt.y);
		double half = IsZoomOut() ? 1 / CLICK_ZOOM : CLICK_ZOOM;
		SetWindow(cx - half, cx + half, cy - half, cy + half);
	}

	/**
	 * One step of the continuous zoom while the button is held, keeping the point under the mouse
	 * where it is.
	 */
	public void DoSlowZoom()
	{
		double cx = view.RealXSeriesBorder(mCurrPixPt.x);
		double cy = view.RealYSeriesBorder(mCurrPixPt.y);
		double f = IsZoomOut() ? 1 / SLOW_ZOOM : SLOW_ZOOM;
		SetWindow(cx + (-1 - cx) * f, cx + (1 - cx) * f, cy + (-1 - cy) * f, cy + (1 - cy) * f);
	}

	public void StartMarqueeDrag()
	{
		mDraggingMarquee = true;
		mMarqueeRect = null;
		mXorRect = null;
	}

	/**
	 * Draws the marquee from the press point to the mouse (kept inside the series area; full
	 * height while X is held) straight on the screen in XOR mode, erasing the previous one.
	 */
	public void DoMarqueeDrag(Graphics g, Color background)
	{
		LGPixRect b = view.GetSeriesBorderPixelBounds();
		int x = Clamp(mCurrPixPt.x, b.left, b.right);
		int y = Clamp(mCurrPixPt.y, b.top, b.bottom);
		LGPixRect m = new LGPixRect(mStartPixPt.y, mStartPixPt.x, y, x);
		if (mXKey)
		{
			m.top = b.top;
			m.bottom = b.bottom;
		}
		mMarqueeRect = m;
		XorOutline(g, background, m.R());
	}

	/**
	 * Zooms to the last marquee; one smaller than 3 pixels both ways is dropped.
	 */
	public void DoMarqueeZoom()
	{
		LGPixRect m = mMarqueeRect;
		mMarqueeRect = null;
		mXorRect = null;
		if (m == null)
			return;
		Rectangle r = m.R();
		if (r.width < 3 && r.height < 3)
			return;
		double x1 = view.RealXSeriesBorder(r.x);
		double x2 = view.RealXSeriesBorder(r.x + r.width);
		double y1 = view.RealYSeriesBorder(r.y + r.height);
		double y2 = view.RealYSeriesBorder(r.y);
		if (r.width < 3)
		{
			x1 = -1;
			x2 = 1;
		}
		if (r.height < 3)
		{
			y1 = -1;
			y2 = 1;
		}
		SetWindow(x1, x2, y1, y2);
	}

	// ---- hand and label drag

	/**
	 * Remembers the press point, and the label under it when there is one to drag.
	 */
	public void StartHandDrag()
	{
		CopyPoint(mCurrPixPt, mStartPixPt);
		CopyPoint(mCurrPixPt, mLastDragPt);
		LGPane p = view.GetPaneAtPoint(mCurrPixPt.x, mCurrPixPt.y);
		mDragLabel = (p instanceof LGLabel) ? (LGLabel)p : null;
	}

	/**
	 * Moves the window by the distance the mouse moved since the last step, so the data follows
	 * the hand (time only while X is held).
	 */
	public void DoHandDrag()
	{
		if (mCurrPixPt.x == mLastDragPt.x && mCurrPixPt.y == mLastDragPt.y)
			return;
		double dx = view.RealXSeriesBorder(mCurrPixPt.x) - view.RealXSeriesBorder(mLastDragPt.x);
		double dy = view.RealYSeriesBorder(mCurrPixPt.y) - view.RealYSeriesBorder(mLastDragPt.y);
		CopyPoint(mCurrPixPt, mLastDragPt);
		SetWindow(-1 - dx, 1 - dx, -1 - dy, 1 - dy);
	}

	/**
	 * A free label moves with the mouse; a label tied to a point turns to the quadrant around the
	 * point that the mouse is in.
	 */
	public void DoLabelDrag()
	{
		LGLabel label = mDragLabel;
		if (label == null)
			return;
		int dx = mCurrPixPt.x - mLastDragPt.x;
		int dy = mCurrPixPt.y - mLastDragPt.y;
		CopyPoint(mCurrPixPt, mLastDragPt);
		if (label.getFreeFloat())
		{
			if (label.mLoc != null)
				label.setFreeFloatLocationInPix(label.mLoc.x + dx, label.mLoc.y + dy);
		}
		else
		{
			boolean east = mCurrPixPt.x >= label.anchorX;
			boolean north = mCurrPixPt.y < label.anchorY;
			if (north)
				label.setQuadrant(east ? LGLabel.NE : LGLabel.NW);
			else
				label.setQuadrant(east ? LGLabel.SE : LGLabel.SW);
		}
	}

	// ---- crosshair

	public void StartCrosshair()
	{
		DoCrosshair(true);
	}

	/**
	 * Snaps the crosshair to the data point nearest the mouse in time and marks that time on
	 * every series: a series with a point there shows its value in the legend, one that passes
	 * between two points shows the value where it crosses. When the mouse is let go, the points
	 * table scrolls to that time.
	 */
	public void DoCrosshair(boolean dragging)
	{
		int[] index = new int[1];
		LGSeries nearest = view.FindNearestPoint(index, mCurrPixPt.x, mCurrPixPt.y);
		if (nearest == null || index[0] < 0 || index[0] >= nearest.GetNumPoints())
			return;
		double t = nearest.GetValueAtIndex(index[0], 0);
		view.ClearPointIndicators();
		SeriesGroup group = view.GetSeriesGroup();
		for (int i = 0; i < group.GetNumSeries(); i++)
			MarkTime(group.GetSeriesAtIndex(i), t);
		mMARKED_TIME = t;
		if (!dragging)
		{
			Calendar cal = ULGHelp.DoubleMillisToDateTime(t, nearest.getTimeZoneID());
			plotControl.markPointInTable(cal);
		}
		plotControl.REFRESH();
	}

	protected void MarkTime(LGSeries s, double t)
	{
		s.mPointIndicator = false;
		s.mIntersect = false;
		int n = s.GetNumPoints();
		int i = s.GetIndexAtTime(t);
		if (i < 0)
			return;
		s.mSelectedPoint = i;
		if (s.x[i] == t)
		{
			s.mPointIndicator = true;
			s.AddCrosshairTag(i);
		}
		else if (i < n - 1)
		{
			s.mIntersect = true;
			s.mIntersectPt.x = t;
			if (s.GetSpecialCase(0))
				s.mIntersectPt.y = s.y[i];
			else
				s.mIntersectPt.y = s.y[i] + (s.y[i + 1] - s.y[i]) * (t - s.x[i]) / (s.x[i + 1] - s.x[i]);
		}
	}

	// ---- statistics

	/**
	 * A press on the interval shown on a time axis grabs it (to move it, or one end); a press in
	 * the series area starts a new interval on the first series' time axis.
	 */
	public void startStats()
	{
		mDragOccured = false;
		mDrawingStats = false;
		mMovingStats = false;
		mXorRect = null;
		CopyPoint(mCurrPixPt, mStartPixPt);
		mClickedPaneP = view.GetPaneAtPoint(mCurrPixPt.x, mCurrPixPt.y);
		mCursorIDOnDown = StatsCursorID(mCurrPixPt.x, mCurrPixPt.y);
		if (mCursorIDOnDown == STATS_MOVE || mCursorIDOnDown == STATS_LEFT || mCursorIDOnDown == STATS_RIGHT)
		{
			mStatsAxis = FindStatsAxis();
			mOrigMinStats = mStatsAxis.getMinStats();
			mOrigMaxStats = mStatsAxis.getMaxStats();
			lastRect = null;
			mMovingStats = true;
		}
		else if (mCursorIDOnDown == STATS_DRAW)
		{
			mStatsAxis = FirstTimeAxis();
			mDrawingStats = (mStatsAxis != null);
		}
	}

	/**
	 * Draws the interval being dragged out, across the series area, in XOR mode.
	 */
	public void DoMarqueeStatsDrag(Graphics g, Color background)
	{
		LGPixRect b = view.GetSeriesBorderPixelBounds();
		int x = Clamp(mCurrPixPt.x, b.left, b.right);
		XorOutline(g, background, new LGPixRect(b.top, Clamp(mStartPixPt.x, b.left, b.right), b.bottom, x).R());
	}

	/**
	 * Sets the dragged-out interval on mStatsAxis (the only axis that keeps one) and shows the
	 * statistics for it; an interval under 2 pixels wide is dropped.
	 */
	public void DoMarqueeStats()
	{
		mXorRect = null;
		if (mStatsAxis == null)
			return;
		LGPixRect b = view.GetSeriesBorderPixelBounds();
		int x1 = Clamp(Math.min(mStartPixPt.x, mCurrPixPt.x), b.left, b.right);
		int x2 = Clamp(Math.max(mStartPixPt.x, mCurrPixPt.x), b.left, b.right);
		if (x2 - x1 < 2)
		{
			mStatsAxis.setStatsFlag(false);
			return;
		}
		ClearOtherStats(mStatsAxis);
		mStatsAxis.mMinStats = mStatsAxis.Real(x1);
		mStatsAxis.mMaxStats = mStatsAxis.Real(x2);
		mStatsAxis.setStatsFlag(true);
		mStatsY = Clamp(mStartPixPt.y, b.top, b.bottom);
		mStatsAxis.setStatsYPix(mStatsY);
		mStatsRect = mStatsAxis.getStatsRect();
		if (plotControl.plotManager != null)
			plotControl.plotManager.showStatsPane(mStatsAxis);
	}

	/**
	 * Moves the grabbed interval (or one end of it) by the time the mouse has moved since the
	 * press, and outlines it on the axis in XOR mode. The new ends are in lastMin and lastMax, and
	 * on the axis at once.
	 */
	public void DoStatsRectMove(Graphics g, Color background, int cursorID)
	{
		if (mStatsAxis == null)
			return;
		double dt = mStatsAxis.Real(mCurrPixPt.x) - mStatsAxis.Real(mStartPixPt.x);
		double min = mOrigMinStats;
		double max = mOrigMaxStats;
		if (cursorID == STATS_MOVE || cursorID == STATS_LEFT)
			min += dt;
		if (cursorID == STATS_MOVE || cursorID == STATS_RIGHT)
			max += dt;
		if (!(max > min))
			return;
		mStatsAxis.mMinStats = min;
		mStatsAxis.mMaxStats = max;
		lastMin = min;
		lastMax = max;
		lastY = mStatsAxis.getStatsYPix();
		lastRect = mStatsAxis.getStatsRect();
		XorOutline(g, background, lastRect.R());
	}

	/**
	 * Arrow keys with the statistics tool: up and down move the statistics text 5 pixels; left
	 * and right move the interval by one pixel's worth of time, ten with Shift.
	 */
	public void moveStatsUpDown(int keyCode, int modifiers)
	{
		LGAbsTimeAxis axis = FindStatsAxis();
		if (axis == null)
			return;
		LGPixRect b = view.GetSeriesBorderPixelBounds();
		int steps = ((modifiers & InputEvent.SHIFT_MASK) != 0) ? 10 : 1;
		double pixTime = axis.Real(b.left + 1) - axis.Real(b.left);
		switch (keyCode)
		{
			case KeyEvent.VK_UP:
				mStatsY = Clamp(axis.getStatsYPix() - 5, b.top, b.bottom);
				axis.setStatsYPix(mStatsY);
				break;
			case KeyEvent.VK_DOWN:
				mStatsY = Clamp(axis.getStatsYPix() + 5, b.top, b.bottom);
				axis.setStatsYPix(mStatsY);
				break;
			case KeyEvent.VK_LEFT:
				axis.mMinStats -= steps * pixTime;
				axis.mMaxStats -= steps * pixTime;
				break;
			case KeyEvent.VK_RIGHT:
				axis.mMinStats += steps * pixTime;
				axis.mMaxStats += steps * pixTime;
				break;
			default:
				return;
		}
		mStatsAxis = axis;
		mStatsRect = axis.getStatsRect();
		plotControl.REFRESH();
		if ((keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) && plotControl.plotManager != null)
			plotControl.plotManager.showStatsPane(axis);
	}

	// ---- selection

	/**
	 * Selects what was clicked: a label, an axis, the legend or title, the series whose curve
	 * passes within 10 pixels, or else the view itself; the details tree and points table follow.
	 */
	public void DoSelectionInGraph()
	{
		int x = mCurrPixPt.x;
		int y = mCurrPixPt.y;
		LGPane p = view.GetPaneAtPoint(x, y);
		if (p instanceof LGSeries)
			p = view.FindNearestSeries(x, y, 10);
		if (p == null && view.PixelInPane(x, y))
			p = view;
		LGPane old = view.GetSelectedPaneAtIndex(0);
		deSelectInDetails(old);
		deSelectInPoints(old);
		view.GlobalSelect(null, false);
		mClickedPaneP = p;
		if (p != null)
		{
			p.SetSelectedFlag(true);
			doSelectionInPoints(p);
			doSelectionInDetails(p);
		}
	}

	public void doSelectionInDetails(LGPane p)
	{
		if (p instanceof LGSeries && plotControl.plotManager != null)
			plotControl.plotManager.selectDetailsNode((LGSeries)p, true);
	}

	public void deSelectInDetails(LGPane p)
	{
		if (p instanceof LGSeries && plotControl.plotManager != null)
			plotControl.plotManager.selectDetailsNode((LGSeries)p, false);
	}

	/**
	 * Selects the series' column in the points table and scrolls it into view.
	 */
	public void doSelectionInPoints(LGPane p)
	{
		int col = PointsColumn(p);
		if (col < 0)
			return;
		JTable table = plotControl.getTable();
		table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
		Rectangle visible = table.getVisibleRect();
		Rectangle cell = table.getCellRect(0, col, true);
		table.scrollRectToVisible(new Rectangle(cell.x, visible.y, cell.width, 1));
	}

	public void deSelectInPoints(LGPane p)
	{
		int col = PointsColumn(p);
		if (col < 0)
			return;
		plotControl.getTable().getColumnModel().getSelectionModel().removeSelectionInterval(col, col);
	}

	// ---- series edits

	/**
	 * Removes the selected series or label; false when nothing removable is selected or the series
	 * is the last one in the view.
	 */
	public boolean RemoveItem()
	{
		LGPane p = view.GetSelectedPaneAtIndex(0);
		if (p == null || p == view)
			return false;
		boolean removed = view.TryRemovePane(p);
		if (removed)
		{
			p.SetSelectedFlag(false);
			if (mClickedPaneP == p)
				mClickedPaneP = null;
		}
		return removed;
	}

	/**
	 * The selected series is drawn last, over the others.
	 */
	public void MoveToFront()
	{
		LGPane p = view.GetSelectedPaneAtIndex(0);
		if (p instanceof LGSeries)
			view.MoveSeries((LGSeries)p, false);
	}

	/**
	 * The selected series is drawn first, under the others.
	 */
	public void MoveToBack()
	{
		LGPane p = view.GetSelectedPaneAtIndex(0);
		if (p instanceof LGSeries)
			view.MoveSeries((LGSeries)p, true);
	}

	/**
	 * Full scale: every axis fitted to its series.
	 */
	public void RestorePlot()
	{
		view.UnionAll();
	}

	public void SmartScale()
	{
		view.SmartScaleAll();
	}

	/**
	 * Adds one series per chosen filter (see FILTER_NAMES), named name + " (Avg)" and so on, on
	 * the same axes: each point is the statistic of the source values in one window of
	 * baseInterval * multiplier seconds, counted from the first point and stamped with the
	 * window's start; empty windows give no point. State and event series are not filtered. The
	 * points table, details and statistics follow. False when nothing was added.
	 */
	public boolean FilterSeries(LGSeries s, double baseInterval, boolean[] filters, int multiplier, String name)
	{
		double windowMs = baseInterval * multiplier * 1000.0;
		if (s == null || filters == null || !(windowMs > 0) || s.GetNumPoints() == 0
				|| s.GetSpecialCase(0) || s.GetSpecialCase(3))
			return false;
		boolean added = false;
		for (int kind = 0; kind < filters.length && kind < FILTER_NAMES.length; kind++)
		{
			if (!filters[kind])
				continue;
			LGSeries f = new LGSeries(s);
			double[][] data = FilterData(s.x, s.y, windowMs, kind);
			f.SetData(data[0], data[1]);
			f.setName(name + " (" + FILTER_NAMES[kind] + ")");
			f.isSigned = false;
			ULGGraphMaker.AppendSeriesToView(f, view);
			added = true;
		}
		if (added && plotControl.plotManager != null)
		{
			ArrayList list = view.GetSeriesGroup().getAllSeries();
			plotControl.plotManager.regeneratePointsTable(list, plotControl);
			plotControl.plotManager.regenerateDetailsNodes(list);
			plotControl.plotManager.regenerateStatsPane(plotControl);
		}
		return added;
	}

	/**
	 * {times, values} of one filter kind over windows of windowMs from the first time.
	 */
	protected static double[][] FilterData(double[] t, double[] v, double windowMs, int kind)
	{
		int n = Math.min(t.length, v.length);
		double[] ft = new double[n];
		double[] fv = new double[n];
		int out = 0;
		int i = 0;
		while (i < n)
		{
			long w = (long)Math.floor((t[i] - t[0]) / windowMs);
			double start = t[0] + w * windowMs;
			double acc = 0;
			int count = 0;
			int first = i;
			for (; i < n && t[i] < start + windowMs; i++)
			{
				if (Double.isNaN(v[i]))
					continue;
				if (count == 0 && kind != FILTER_AVERAGE && kind != FILTER_SUM)
					acc = v[i];
				else if (kind == FILTER_MINIMUM)
					acc = Math.min(acc, v[i]);
				else if (kind == FILTER_MAXIMUM)
					acc = Math.max(acc, v[i]);
				else
					acc += v[i];
				count++;
			}
			if (i == first)
			{
				// a time that is not a number belongs to no window
				i++;
				continue;
			}
			if (count > 0)
			{
				ft[out] = start;
				fv[out] = (kind == FILTER_AVERAGE) ? acc / count : acc;
				out++;
			}
		}
		double[][] result = {new double[out], new double[out]};
		System.arraycopy(ft, 0, result[0], 0, out);
		System.arraycopy(fv, 0, result[1], 0, out);
		return result;
	}

	// ---- building

	/**
	 * Starts a new view for one live series: title and legend, then the series (no points yet)
	 * on a time axis in the computer's current GMT offset.
	 */
	public void BuildView(String seriesName)
	{
		view = new LGView(plotControl);
		ULGGraphMaker.AddLegendAndTitle(view, seriesName);
		ULGGraphMaker.AddSeriesToView(view, seriesName, "", new double[0], new double[0],
				ULGHelp.getCustomTimeZoneID(Calendar.getInstance()));
		mMARKED_TIME = 0;
	}

	/**
	 * Appends the reading (time TA in epoch milliseconds, value TB) to the named series, building
	 * the view for it first when there is none, keeps the last numPoints readings (all when
	 * numPoints is not positive), and fits both axes to them.
	 */
	public void AddRFPointToView(int numPoints, double TA, double TB, String seriesName)
	{
		LGSeries s = FindSeries(seriesName);
		if (s == null)
		{
			BuildView(seriesName);
			s = FindSeries(seriesName);
		}
		int n = s.GetNumPoints();
		int keep = (numPoints > 0 && n + 1 > numPoints) ? numPoints : n + 1;
		double[] t = new double[keep];
		double[] v = new double[keep];
		int from = n + 1 - keep;
		System.arraycopy(s.x, from, t, 0, keep - 1);
		System.arraycopy(s.y, from, v, 0, keep - 1);
		t[keep - 1] = TA;
		v[keep - 1] = TB;
		s.SetData(t, v);
		ULGGraphMaker.FitAxisToSeries(view, s.GetAxis(0));
		ULGGraphMaker.FitAxisToSeries(view, s.GetAxis(1));
		view.UpdateSeriesToAxisBounds(s.GetAxis(0));
		view.UpdateSeriesToAxisBounds(s.GetAxis(1));
	}

	// ---- helpers

	protected LGSeries FindSeries(String name)
	{
		SeriesGroup group = view.GetSeriesGroup();
		for (int i = 0; i < group.GetNumSeries(); i++)
		{
			if (group.GetSeriesAtIndex(i).getName().equals(name))
				return group.GetSeriesAtIndex(i);
		}
		return null;
	}

	/**
	 * Sets the window in series-area coordinates (the current window is -1 to 1), keeping the
	 * value axes as they are while X is held. Axes that are locked or refuse the bounds stay.
	 */
	protected void SetWindow(double xmin, double xmax, double ymin, double ymax)
	{
		if (mXKey)
		{
			ymin = -1;
			ymax = 1;
		}
		view.SetSeriesBorderRealBounds(xmin, xmax, ymin, ymax);
	}

	protected boolean IsZoomOut()
	{
		return mRMouseDown || mControl || mShift;
	}

	/**
	 * The time axis carrying the statistics interval, or null.
	 */
	protected LGAbsTimeAxis FindStatsAxis()
	{
		ListIterator li = view.getPanes().listIterator();
		while (li.hasNext())
		{
			Object p = li.next();
			if (p instanceof LGAbsTimeAxis && ((LGAbsTimeAxis)p).getStatsFlag())
				return (LGAbsTimeAxis)p;
		}
		return null;
	}

	protected LGAbsTimeAxis FirstTimeAxis()
	{
		SeriesGroup group = view.GetSeriesGroup();
		if (group.GetNumSeries() == 0)
			return null;
		LGAxis a = group.GetSeriesAtIndex(0).GetAxis(0);
		return (a instanceof LGAbsTimeAxis) ? (LGAbsTimeAxis)a : null;
	}

	protected void ClearOtherStats(LGAbsTimeAxis keep)
	{
		ListIterator li = view.getPanes().listIterator();
		while (li.hasNext())
		{
			Object p = li.next();
			if (p instanceof LGAbsTimeAxis && p != keep)
			{
				((LGAbsTimeAxis)p).mTempStatsRect = null;
				((LGAbsTimeAxis)p).setStatsFlag(false);
			}
		}
	}

	/**
	 * What the statistics tool would do at (x, y): grab the left or right end or the whole of the
	 * interval on the time axis, draw a new one in the series area, or nothing (0).
	 */
	protected int StatsCursorID(int x, int y)
	{
		LGAbsTimeAxis axis = FindStatsAxis();
		if (axis != null)
		{
			Rectangle r = axis.getStatsRect().R();
			if (y >= r.y && y <= r.y + r.height && x >= r.x - STATS_GRAB && x <= r.x + r.width + STATS_GRAB)
			{
				if (Math.abs(x - r.x) <= STATS_GRAB)
					return STATS_LEFT;
				if (Math.abs(x - (r.x + r.width)) <= STATS_GRAB)
					return STATS_RIGHT;
				return STATS_MOVE;
			}
		}
		if (view.GetSeriesBorderPixelBounds().R().contains(x, y))
			return STATS_DRAW;
		return 0;
	}

	/**
	 * The view column of the series in the points table (two leading columns, then the series in
	 * the plot's column order), or -1.
	 */
	protected int PointsColumn(LGPane p)
	{
		if (!(p instanceof LGSeries))
			return -1;
		JTable table = plotControl.getTable();
		if (table == null || plotControl.getColumnIds() == null)
			return -1;
		int col = plotControl.getSeriesColumnIndex(((LGSeries)p).GetGroupIndex()) + 2;
		if (col >= table.getColumnCount())
			return -1;
		return col;
	}

	/**
	 * Erases the outline drawn last and draws r, both in XOR mode against the background, so the
	 * plot underneath comes back as the outline moves.
	 */
	protected void XorOutline(Graphics g, Color background, Rectangle r)
	{
		if (g == null)
			return;
		g.setColor(Color.black);
		g.setXORMode(background);
		if (mXorRect != null)
			g.drawRect(mXorRect.x, mXorRect.y, mXorRect.width, mXorRect.height);
		g.drawRect(r.x, r.y, r.width, r.height);
		mXorRect = r;
		g.setPaintMode();
		g.dispose();
	}

	protected static Cursor ZoomCursor(boolean out)
	{
		if (out && sZoomOutCursor == null)
			sZoomOutCursor = MakeZoomCursor(true);
		if (!out && sZoomInCursor == null)
			sZoomInCursor = MakeZoomCursor(false);
		return out ? sZoomOutCursor : sZoomInCursor;
	}

	/**
	 * A magnifier with a plus or minus; a plain cross where custom cursors are not available.
	 */
	protected static Cursor MakeZoomCursor(boolean out)
	{
		try
		{
			BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.black);
			g.setStroke(new BasicStroke(2));
			g.drawOval(1, 1, 12, 12);
			g.drawLine(12, 12, 18, 18);
			g.drawLine(4, 7, 10, 7);
			if (!out)
				g.drawLine(7, 4, 7, 10);
			g.dispose();
			return Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(7, 7), out ? "zoom out" : "zoom in");
		}
		catch (Exception e)
		{
			return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		}
	}

	protected static void CopyPoint(LGPixPoint from, LGPixPoint to)
	{
		to.x = from.x;
		to.y = from.y;
	}

	protected static int Clamp(int v, int lo, int hi)
	{
		return Math.max(Math.min(lo, hi), Math.min(Math.max(lo, hi), v));
	}
}
