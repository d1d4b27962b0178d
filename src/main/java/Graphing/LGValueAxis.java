package Graphing;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * The numeric (y) axis, on the left (location 1) or right (location 3) of the series. Ticks and
 * tick labels fall on round multiples chosen by ULGMarker from the visible range, or on the
 * custom minor and major steps when custom ticks are set.
 */
public class LGValueAxis extends LGAxis implements Serializable
{
	/** Gap in pixels between a tick label and the ticks, and between stacked labels. */
	protected static final int LABEL_GAP = 2;

	public LGValueAxis(int location, String name, double min, double max)
	{
		super(location, name, min, max);
	}

	public LGValueAxis(LGAxis copyAxis)
	{
		super(copyAxis);
	}

	/**
	 * The name runs vertically along the outer edge: reading upward on a left axis, downward on a
	 * right one.
	 */
	protected void DrawLabel()
	{
		LGPixRect r = new LGPixRect();
		int h = LGStringHeight(mName);
		r.top = LGPixTop();
		r.bottom = LGPixBottom();
		switch (mLocation)
		{
			case 1:
				r.left = LGPixLeft();
				r.right = LGPixLeft() + h * WidthSign();
				LGVertString(mName, r);
				break;
			case 3:
				r.left = LGPixRight() - h * WidthSign();
				r.right = LGPixRight();
				LGVertStringBackwards(mName, r);
				break;
			default:
				break;
		}
	}

	/**
	 * Labels go beside the ticks on the series side, centred on each tick. A label that would
	 * overlap the last one drawn is skipped.
	 */
	protected void DrawTickLabels()
	{
		double step = LabelStep();
		double[] ticks = BuildTickArray(step);
		if (ticks == null)
			return;
		DecimalFormat df = LabelFormat(step);
		LGPixRect r = new LGPixRect();
		int lastEdge = 0;
		boolean first = true;
		for (int i = 0; i < ticks.length; i++)
		{
			String s = df.format(ticks[i] + 0.0);
			int w = LGStringWidth(s);
			int h = LGStringHeight(s);
			int y = PixY(ticks[i]);
			// Ticks ascend, so on screen each label sits above the previous one (smaller y on an
			// upright axis). lastEdge holds the top of the last label drawn.
			int labelTop = y - (h / 2) * HeightSign();
			int labelBottom = y + (h / 2) * HeightSign();
			if (!first && (labelBottom - lastEdge) * HeightSign() > -LABEL_GAP)
				continue;
			first = false;
			lastEdge = labelTop;
			r.top = labelTop;
			r.bottom = labelBottom;
			switch (mLocation)
			{
				case 1:
					r.right = LGPixRight() - (MAX_TICK_LENGTH + LABEL_GAP) * WidthSign();
					r.left = r.right - w * WidthSign();
					break;
				case 3:
					r.left = LGPixLeft() + (MAX_TICK_LENGTH + LABEL_GAP) * WidthSign();
					r.right = r.left + w * WidthSign();
					break;
				default:
					continue;
			}
			LGHorizString(s, r);
		}
	}

	/**
	 * At least the width LGAxis allows, wider when a tick label of the current bounds needs it, so
	 * each label shows whole between the name and the ticks.
	 */
	public int GetSemiStaticWidth()
	{
		int width = super.GetSemiStaticWidth();
		if (width == 0 || g2 == null)
			return width;
		double step = LabelStep();
		double[] ticks = BuildTickArray(step);
		if (ticks == null)
			return width;
		DecimalFormat df = LabelFormat(step);
		int widest = 0;
		for (int i = 0; i < ticks.length; i++)
			widest = Math.max(widest, LGStringWidth(df.format(ticks[i] + 0.0)));
		return Math.max(width, LGStringHeight(mName) + LABEL_GAP + widest + LABEL_GAP + MAX_TICK_LENGTH + 1);
	}

	/**
	 * The step between tick labels: the custom major step, or one ULGMarker picks from the range.
	 */
	protected double LabelStep()
	{
		if (mCustomTicksFlag)
			return mMajorTickValue;
		return ULGMarker.SmartCalcValueLabelInterval(mMinReal, mMaxReal);
	}

	/**
	 * Level 0 gives the finer (minor) ticks and level 1 the major ones.
	 */
	protected void DrawTicks(int which, short size)
	{
		double[] ticks = BuildTickArray(TickStep(which));
		DrawTickArray(ticks, (short)(ticks == null ? 0 : ticks.length), size);
	}

	/**
	 * Horizontal lines across the whole series area at this axis' ticks of the given level.
	 */
	protected void DrawGridLines(int which)
	{
		LGPixRect seriesRect = tempyView.GetSeriesBorderPixelBounds();
		double[] ticks = BuildTickArray(TickStep(which));
		if (ticks == null)
			return;
		for (int i = 0; i < ticks.length; i++)
		{
			int y = PixY(ticks[i]);
			LGMoveTo(seriesRect.left, y);
			LGLineTo(seriesRect.right, y);
		}
	}

	/**
	 * With custom ticks, level 0 uses the minor step and level 1 the major step (other levels
	 * none); otherwise ULGMarker picks a power of ten for the level from the visible range.
	 */
	protected double TickStep(int which)
	{
		if (mCustomTicksFlag)
		{
			if (which == 0)
				return mMinorTickValue;
			if (which == 1)
				return mMajorTickValue;
			return 0;
		}
		return ULGMarker.SmartCalcValueInterval(mMinReal, mMaxReal, which);
	}

	/**
	 * The multiples of step between the bounds, or null when there are none (a step that is not
	 * positive, or more ticks than ULGMarker allows).
	 */
	protected double[] BuildTickArray(double step)
	{
		if (!(step > 0))
			return null;
		short n = ULGMarker.CalcValueTicks(mMinReal, mMaxReal, step, null);
		if (n <= 0)
			return null;
		double[] ticks = new double[n];
		ULGMarker.CalcValueTicks(mMinReal, mMaxReal, step, ticks);
		return ticks;
	}

	/**
	 * As many decimals as the label step needs: a step of 0.05 or 0.25 shows two, a step of 5
	 * none (at most ten).
	 */
	protected static DecimalFormat LabelFormat(double step)
	{
		int decimals = 0;
		double scaled = step;
		while (decimals < 10 && Math.abs(scaled - Math.rint(scaled)) > 1E-9 * Math.max(1, Math.abs(scaled)))
		{
			decimals++;
			scaled = step * Math.pow(10, decimals);
		}
		DecimalFormat df = new DecimalFormat("0");
		df.setMinimumFractionDigits(decimals);
		df.setMaximumFractionDigits(decimals);
		return df;
	}
}
