package Graphing;

import java.util.Calendar;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.prefs.Preferences;

/**
 * 
 * LGAbsTimeAxis is a type of time axis used by the graphing tools.
 *
 *
 */
public class LGAbsTimeAxis extends LGTimeAxis
{   
	/**
	 * The type field chooses the tick label form: TYPE_ABS gives a formatted date/time,
	 * TYPE_ELAPSED gives elapsed time.
	 */
	public static final int TYPE_ABS = 0;
	public static final int TYPE_ELAPSED = 1;
	
	String timeZoneId;
	String minLabel;
	String maxLabel;
	
	/**
	 * Subtracted from each tick before its label is formatted, and passed to CalcTimeTicks as the
	 * tick origin.
	 */
	public double startTime = 0;
	public int type = TYPE_ABS;
	

	public LGAbsTimeAxis()
	{
		super();
		timeZoneId = TimeZone.getDefault().getDisplayName();
	}
	
	public LGAbsTimeAxis(int location, String label, double min, double max, String timezone)
	{
		super(location,label,min,max);
		timeZoneId = timezone;
	}
	
	public LGAbsTimeAxis(LGAxis origAxis) {
		super(origAxis);
		// Copying a non-absolute axis leaves timeZoneId null.
		if (origAxis instanceof LGAbsTimeAxis)
			timeZoneId = ((LGAbsTimeAxis)origAxis).GetTimeZoneID();
	}

	/**
	 * ValidBounds requires the span to be greater than 0.0005 and both bounds
	 * to lie between Feb. 1 1980 and Feb. 1 2038 (local time).
	 * @param min the lower bound of the axis
	 * @param max the upper bound of the axis
	 * @return true if the data fits the bounds and false otherwise
	 */
	public boolean ValidBounds(double min, double max)
	{
		double d1;
		if (super.ValidBounds(min, max))
		{
			Calendar caltmp = Calendar.getInstance();
			// Calendar months are zero-based, so 1 is February. The date is taken in the default
			// time zone.
			caltmp.set(1980, 1, 1, 0, 0, 0);
			caltmp.set(Calendar.MILLISECOND, 0);
			d1 = ULGHelp.DateTimeToDoubleMillis(caltmp, null);
			// A span exactly equal to 0.0005 is rejected.
			if (max-min > .0005)
			{
				Calendar c2 = Calendar.getInstance();
				c2.set(2038, 1, 1, 0, 0, 0);
				c2.set(Calendar.MILLISECOND, 0);
				double d2 = ULGHelp.DateTimeToDoubleMillis(c2, null );
				if (d1 <= min && max <= d2)
					// (min >= 01Feb1980)&&(max <= 01Feb2038)
					return true;
			}
		}
		return false;
	}

	public String GetTimeZoneID()
	{
		return timeZoneId;
	}

	public void SetTimeZoneID(String zoneID)
	{
		timeZoneId = zoneID;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int t)
	{
		type = t;
	}
	
	public double getStartTime()
	{
		return startTime;
	}
	
	public void setStartTime(double d)
	{
		startTime = d;
	}
	
	/**
	 * This routine returns the minimum time of all the series in the
	 * tempyview that use this axis.
	 */
	 public long getSeriesMinTimeInMillis()
	 {
	 	// Only series whose axis 0 is this axis are considered. If none match, +infinity is cast
	 	// to long and Long.MAX_VALUE is returned.
	 	LGSeries iSeries;
	 	LGPane iObject;
	 	double max;
		
		if (tempyView == null)
	 		{
	 			return 0;
	 		}
	 	else
	 	{
		 	max = Double.POSITIVE_INFINITY;	

		 	for (ListIterator i = tempyView.getPanes().listIterator(); i.hasNext(); )
	 		{
	 			iObject = (LGPane)i.next();
	 			if (iObject instanceof LGSeries)
	 			{ 
	 				iSeries = (LGSeries)iObject;
	 				if ( (iSeries.GetAxis(0) == this) )
	 				{
			 			double[] bounds = new double[4];
	 					iSeries.GetRealBaseBounds(bounds);

						if(iSeries.GetTimeData()[0] < max)
						{
							max = bounds[0];
						}
						
		 			}
	 			}
	 		}
		// The cast truncates any fractional milliseconds toward zero.
		return (long)max;
	 	}
	 }
	 
	/**
	 * This routine returns the maximum time of all the series in the
	 * tempyview that use this axis.
	 */
	 public long getSeriesMaxTimeInMillis()
	 {
	 	// If no series uses this axis, -infinity casts to Long.MIN_VALUE.
	 	LGSeries iSeries;
	 	LGPane iObject;
	 	double max;
		
		if (tempyView == null)
	 		{
	 			return 0;
	 		}
	 	else
	 	{
		 	max = Double.NEGATIVE_INFINITY;	

		 	for (ListIterator i = tempyView.getPanes().listIterator(); i.hasNext(); )
	 		{
	 			iObject = (LGPane)i.next();
	 			if (iObject instanceof LGSeries)
	 			{ 
	 				iSeries = (LGSeries)iObject;
	 				if ( (iSeries.GetAxis(0) == this) )
	 				{
			 			double[] bounds = new double[4];
	 					iSeries.GetRealBaseBounds(bounds);

						if(iSeries.GetTimeData()[iSeries.GetNumPoints()-1] > max)
						{
							max = bounds[1];
						}
						
		 			}
	 			}
	 		}
		return (long)max;
	 	}
	 }

	
	protected void DrawLabel()
	{
		LGPixRect pixRect = new LGPixRect();
		int hHeight = LGStringHeight(mName);
		// Only locations 0 and 2 draw the name. HeightSign sets which way the text box grows from
		// the edge.
		switch(mLocation)
		{
			case 0:
				pixRect.top = LGPixTop();
				pixRect.bottom = LGPixTop() + hHeight * HeightSign();
				pixRect.left = LGPixLeft();
				pixRect.right = LGPixRight();
				LGHorizString(mName, pixRect);
				break;

			case 2:
				pixRect.top = LGPixBottom() - hHeight * HeightSign();
				pixRect.bottom = LGPixBottom();
				pixRect.left = LGPixLeft();
				pixRect.right = LGPixRight();
				LGHorizString(mName, pixRect);
				break;
			default :
				break;
		}
		// The start and end labels are drawn for every location, but DrawTimeStartLabel also
		// ignores locations other than 0 and 2.
		DrawTimeStartLabel();
	}
	
	protected void DrawTimeStartLabel()
	{
		int yearFormat, timeFormat;
		
		try{
			Preferences general = GraphLinker.m_UserPrefs.node(GraphLinker.GENERAL);
			yearFormat = general.getInt(GraphLinker.YEAR_FORMAT, GraphLinker.iYEAR_FORMAT);
			timeFormat = general.getInt(GraphLinker.TIME_FORMAT, GraphLinker.iTIME_FORMAT);
		}catch(IllegalStateException ise)
		{
			// IllegalStateException (thrown when the preference node has been removed) falls back
			// to both formats 0.
			yearFormat = 0;
			timeFormat = 0;
		}
			
		LGPixRect pixRectLabel = new LGPixRect();
		minLabel = ULGMarker.DateTimeStr(yearFormat, timeFormat, true, mMinReal, timeZoneId);
		maxLabel = ULGMarker.DateTimeStr(yearFormat, timeFormat, true, mMaxReal, timeZoneId);
		int width, hHeight;
		
		width = LGStringWidth(minLabel);
		hHeight = LGStringHeight(minLabel);
		// Each end label is centred on its axis end. For example, width 60 spans LGPixLeft()-30 to
		// LGPixLeft()+30.
		pixRectLabel.left = LGPixLeft() - width/2 * WidthSign();
		pixRectLabel.right = LGPixLeft() + width/2 * WidthSign();
		
		switch(mLocation){
			case 0:
				pixRectLabel.top = LGPixTop();
				pixRectLabel.bottom = LGPixTop() + hHeight * HeightSign();
				LGHorizString(minLabel, pixRectLabel);
				break;

			case 2:
				pixRectLabel.top = LGPixBottom() - hHeight * HeightSign();
				pixRectLabel.bottom = LGPixBottom();
				LGHorizString(minLabel, pixRectLabel);
				break;
			default :
				break;
		}
		
		width = LGStringWidth(maxLabel);
		hHeight = LGStringHeight(maxLabel);
		pixRectLabel.left = LGPixRight() - width/2 * WidthSign();
		pixRectLabel.right = LGPixRight() + width/2 * WidthSign();
		
		switch(mLocation){
			case 0:
				pixRectLabel.top = LGPixTop();
				pixRectLabel.bottom = LGPixTop() + hHeight * HeightSign();
				LGHorizString(maxLabel, pixRectLabel);
				break;

			case 2:
				pixRectLabel.top = LGPixBottom() - hHeight * HeightSign();
				pixRectLabel.bottom = LGPixBottom();
				LGHorizString(maxLabel, pixRectLabel);
				break;
			default :
				break;
		}
	}

	/**
	 * Draw the tick labels onto the pane window. This routine will only draw
	 * labels that can be put without overlapping.
	 */
	protected void DrawTickLabels()
	{
		String objTime = null;
		double[] ticks = null;
		short ticksUsed = 0;
		int labelStopPix = 0, labelStartPix;

		if (mCustomTicksFlag)
		{
			// CalcTimeTicks is called here with a null array only to count ticks. BuildTickArray
			// repeats it with the same arguments to fill them, so the two calls must stay
			// identical.
			ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, mMajorTickValue, null, mCustomTicksFlag, startTime);
			ticks = BuildTickArray(mMajorTickValue, ticksUsed);
		}
		else
		{
			double labelInterval = ULGMarker.SmartCalcTimeLabelInterval(mMinReal, mMaxReal);
			ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, labelInterval, null, mCustomTicksFlag, startTime);
			ticks = BuildTickArray(labelInterval, ticksUsed);
		}
		
		// Build rectangle in which each string
		// will draw;
		LGPixRect pixRectLabel = new LGPixRect();
		// Unlike DrawTimeStartLabel, an IllegalStateException from here is not caught.
		Preferences general = GraphLinker.m_UserPrefs.node(GraphLinker.GENERAL);

		String format1 = ULGMarker.GetTimeFormatString(general.getInt(GraphLinker.YEAR_FORMAT, GraphLinker.iYEAR_FORMAT),
													  general.getInt(GraphLinker.TIME_FORMAT, GraphLinker.iTIME_FORMAT),
													  mMinReal,mMaxReal);
			
		for (short i=0; i<ticksUsed;i++)
		{
			int width, hHeight;
			if (type == TYPE_ABS)
				objTime = ULGMarker.GetTimeString(ticks[i]-startTime, format1, timeZoneId);
			else
				objTime = ULGMarker.getElapsedTimeString(ticks[i]-startTime);
			width = LGStringWidth(objTime);
			hHeight = LGStringHeight(objTime);
			// A label needs a gap of more than 4 pixels after the previous drawn label. For
			// example, if the last label stopped at 100, a tick at 130 with width 50 starts at 105
			// and is drawn. With labelStopPix at 0, the first label's left edge must exceed 4.
			labelStartPix = 4 + labelStopPix;
			
			// Skipped labels do not move labelStopPix, so the next tick is still tested against
			// the last drawn label.
			if ((PixX(ticks[i]) - width/2) > labelStartPix)
			{
				labelStopPix = PixX(ticks[i]) + width/2;
				switch(mLocation){
					case 0:
						pixRectLabel.top = LGPixBottom() -
								(MAX_TICK_LENGTH +hHeight) * HeightSign();
						pixRectLabel.bottom = LGPixBottom() - MAX_TICK_LENGTH * HeightSign();
						pixRectLabel.left = PixX(ticks[i]) - width/2 * WidthSign();
						pixRectLabel.right = PixX(ticks[i]) + width/2 * WidthSign();
						LGHorizString(objTime, pixRectLabel);
						break;

					case 2:
						pixRectLabel.top = LGPixTop() + MAX_TICK_LENGTH * HeightSign();
						pixRectLabel.bottom = LGPixTop() +
								(MAX_TICK_LENGTH + hHeight) * HeightSign();
						pixRectLabel.left = PixX(ticks[i]) - width/2 * WidthSign();
						pixRectLabel.right = PixX(ticks[i]) + width/2 * WidthSign();
						LGHorizString(objTime, pixRectLabel);
						break;

					default :
						break;
				}
			}
		}
	}

	/**
	 * Draw the ticks onto the axis. With custom ticks only the "minor" (0)
	 * and "major" (1) tick levels are drawn.
	 *
	 * @param tickLevel the tick level to draw
	 * @param tickLength the length of the ticks
	 */
	protected void DrawTicks(int tickLevel, short tickLength)
	{
		double[] ticks = null;
		short ticksUsed=0;
		
		if (mCustomTicksFlag)
		{
			// With custom ticks, levels other than 0 and 1 leave ticks null and ticksUsed 0, so
			// nothing is drawn.
			if (tickLevel == 0)
			{
				ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, mMinorTickValue,
								null, mCustomTicksFlag, startTime);
				ticks = BuildTickArray(mMinorTickValue, ticksUsed);
			}

			if (tickLevel == 1)
			{
				ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, mMajorTickValue,
								null, mCustomTicksFlag, startTime);
				ticks = BuildTickArray(mMajorTickValue, ticksUsed);
			}
		}
		else
		{
			// Without custom ticks, the interval is chosen per tick level from the visible range.
			double incr = 	ULGMarker.SmartCalcTimeInterval(mMinReal, mMaxReal, tickLevel);
			ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, incr, null, mCustomTicksFlag, startTime);
			ticks = BuildTickArray(incr, ticksUsed);
		}
		DrawTickArray(ticks, ticksUsed, tickLength);
	}

	/**
	 * Draws the gridlines for this axis. With custom ticks only the "minor"
	 * (0) and "major" (1) tick levels are drawn.
	 *
	 * @param tickLevel the tick level to draw
	 */
	protected void DrawGridLines(int tickLevel)
	{
		// tempyView is used without a null check, so the axis must be attached to a view before
		// drawing gridlines.
		LGPixRect tempyBorderRect = tempyView.GetSeriesBorderPixelBounds();
		double[] ticks = null;
		short ticksUsed=0;
		if (mCustomTicksFlag)
		{
			if (tickLevel == 0)
			{
				ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, mMinorTickValue,
												null, mCustomTicksFlag, startTime);
				ticks = BuildTickArray(mMinorTickValue, ticksUsed);
			}

			if (tickLevel == 1)
			{
				ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, mMajorTickValue,
												null, mCustomTicksFlag, startTime);
				ticks = BuildTickArray(mMajorTickValue, ticksUsed);
			}
		}
		else
		{
			double incr = 	ULGMarker.SmartCalcTimeInterval(mMinReal, mMaxReal, tickLevel);
			ticksUsed = ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, incr, null, mCustomTicksFlag, startTime);
			ticks = BuildTickArray(incr, ticksUsed);
		}
		if (ticks != null)
		{
			for (short i=0; i<ticksUsed; i++)
			{
				// Each gridline runs vertically across the full series border at the tick's x
				// pixel.
				LGMoveTo(PixX(ticks[i]), tempyBorderRect.top);
				LGLineTo(PixX(ticks[i]), tempyBorderRect.bottom);
			}
		}
	}

	/**
	 * <P> title: BuildTickArray </P>
	 *
	 * <P> description: This method builds the array of tick values for the
	 * given increment. When no ticks are used the array is null and the
	 * draw routines ignore it. </P>
	 *
	 * @param incr is the tick size to display.
	 * @param ticksUsed is the number of ticks calculated in each axis.
	 * @return double[] is an array of tick values
	 */

	protected double[] BuildTickArray(double incr, short ticksUsed)
	{
		double[] ticks = null;

		// Zero ticks return null instead of an empty array. The callers check ticksUsed or null
		// before indexing.
		if (ticksUsed != 0)
		{
			// we have to build a new array.
			ticks = new double[ticksUsed];
			ULGMarker.CalcTimeTicks(mMinReal, mMaxReal, incr, ticks, mCustomTicksFlag, startTime);
		}

		return ticks;
	}

}
