/*
 * Draws a chart legend inside the frame drawn by the superclass, one row per series in the view's
 * series group. Each row has a line or point indicator, a label and, when the view shows a point
 * indicator, a second line with the selected or intersected value. Draw also adds a centered
 * title, a timestamp, underlines for selected series, and lock icons plus a " = Verified" key for
 * signed series. SetView must be called before Draw or the size getters, which read the series
 * group from mView. The size getters recompute the size from text metrics on every call.
 */
package Graphing;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

public class LGLegend extends LGBorderPane implements Serializable
{
	/**
	 * Horizontal space reserved for each row's indicator before its label; the indicator line
	 * itself is INDICATOR_WIDTH-2 = 10 pixels long.
	 */
	public static final
	int INDICATOR_WIDTH = 12;
	/**
	 * Horizontal margin between the pane border and its content, added twice to the computed
	 * width.
	 */
	public static final
	int DMZ_WIDTH = 12;
	/**
	 * Vertical margin, also used as the offset of the first row below the content top.
	 */
	public static final
	int DMZ_HEIGHT = 12;

	/**
	 * Source of the series group, point-indicator flag and time, and pixel bounds; null until
	 * SetView is called.
	 */
	protected LGView	mView;
	/**
	 * When true, Draw frames the series area in the pane color.
	 */
	public boolean 		mDrawBorderFlag;
	/**
	 * When true, each row is drawn in its series' pane color; otherwise every row uses the
	 * legend's own pane color.
	 */
	public boolean 		mUseSeriesColors;
	/**
	 * Defaults: a 150x40 semi-static size, location 3 (one of the two locations Draw renders rows
	 * for), a black pane color and no view.
	 */
	public LGLegend()
	{
		super();
		mSemiStaticHeight	= 40;
		mSemiStaticWidth	= 150;
		mLocation			= 3;
		mView				= null;
		mDrawBorderFlag		= true;
		mUseSeriesColors	= true;
		mPaneColor = new Color( 0,0,0 );
	}
	
	/**
	 * Starts from the defaults, then copies location, name, border flag, pane color and hidden
	 * state; mView stays null, so SetView is still required.
	 */
	public LGLegend( LGLegend theOriginal )
	{
		this();
		mLocation = theOriginal.getLocation();
		mName = theOriginal.getName();
		mDrawBorderFlag = theOriginal.getDrawBorder();
		mPaneColor = theOriginal.getPaneColor(); 
		mHidden = theOriginal.getHidden();
	}
	
 	public void Draw()
	{	
	    int labelHeight;
	    int labelWidth;
	    int offset = 0;
	    
	    LGPixRect workingRect = new LGPixRect();
	    LGPixRect borderRect = new LGPixRect();
	    LGPixRect contentRect = new LGPixRect();
   	    
		SeriesGroup theSeriesGroup = mView.GetSeriesGroup();
		
		String exampleString = "filler";
		
		if (mHidden || mTempHidden)
		    return;
		
		// Draw the Frame for the legend
		
		super.Draw();
		
		if ( theSeriesGroup.GetNumSeries() == 0 )
	       return;
		
		// Measuring the sample string "filler" gives one shared row height for the frame layout
		// before the per-series labels are measured.
		labelHeight = LGStringHeight(exampleString);
		// Doubles the row stride when the view has a point indicator, so a value line fits under
		// each label; e.g. 3 series at height 14 need 2*3*14 = 84 pixels.
		int pointIndicatorFlag = 1;
	    if ( mView.GetPointIndicatorFlag() == true )
	    {
	       pointIndicatorFlag = 2;
	    }
	    int totalLegendHeight = pointIndicatorFlag * theSeriesGroup.GetNumSeries() * labelHeight;	   
	    
	    // point values are only shown when the view is tall enough
	    LGPixRect ViewRect = new LGPixRect();
    	this.mView.GetPixelBounds(ViewRect);
        // The view height minus 90 pixels must exceed the doubled total; e.g. a 160-pixel view
        // leaves 70, which is not above 84, so rows fall back to single height and no values are
        // drawn.
        int absSeriesHeight = Math.abs(ViewRect.bottom - ViewRect.top)-90;
        boolean showPointValues = ((absSeriesHeight) > totalLegendHeight);
        if(!showPointValues)
        	pointIndicatorFlag = 1;
	    
	    // is any series signed?
	    boolean isSigned = false;
	    LGSeries tempSeries;
	    // Stops at the first signed series, since one is enough to reserve the lock column.
	    for ( short loop = 0 ; loop < theSeriesGroup.GetNumSeries() ; loop++ )
	    {
	    	tempSeries = theSeriesGroup.GetSeriesAtIndex( loop );
	    	if( tempSeries.isSigned ) {
	    		isSigned = true;
	    		break;
	    	}	    	
	    }
	    Image lockSmall = null;
	    int lockWidthHeight = 0;
	    int roomForLock = 0;
	    if( isSigned ) {
	    	// The lock image is scaled to 2 pixels under the font line height. If the resource
	    	// read fails, lockSmall stays null but the column is still reserved; e.g. height 15
	    	// gives roomForLock = 21.
	    	lockWidthHeight = g2.getFontMetrics( mFont ).getHeight();
	    	BufferedImage lockSmallBuf = null;
	    	try {
	    	lockSmallBuf = ImageIO.read( ClassLoader.getSystemResource( "Milebex/Images/newschenkcons/lock-small.png" ));
	    	}
	    	catch (IOException e) {}
	    	
	    	if( lockSmallBuf != null )
	    		lockSmall = lockSmallBuf.getScaledInstance(lockWidthHeight-2,lockWidthHeight-2,Image.SCALE_SMOOTH);
	    	roomForLock = 6 + lockWidthHeight;
	    }
	    
		// borderRect is inset 6 pixels from mBorder. Its bottom is derived from the row count
		// rather than mBorder.bottom: 6 + rows*height*flag + 24, e.g. 6 + 84 + 24 = 114 below the
		// top.
		borderRect.left		= mBorder.left  + ( 6 * WidthSign() );
		borderRect.right	= mBorder.right - ( 6 ) + ( 0 + roomForLock ) * WidthSign(); // space for lock small
		borderRect.top		= mBorder.top	+ ( 6 * HeightSign() );
		borderRect.bottom	= mBorder.top	+ ( 6 + ( theSeriesGroup.GetNumSeries() * labelHeight * pointIndicatorFlag ) + 24 ) * HeightSign();	
		
	    // Widens the pane's stored border so that the content rectangle and later drawing include
	    // the lock column.
	    mBorder.right = mBorder.right + roomForLock ;
	    
		contentRect.left = mBorder.left + (DMZ_WIDTH * WidthSign());
		contentRect.right = mBorder.right - DMZ_WIDTH + roomForLock * WidthSign(); // space for lock small
		contentRect.top = mBorder.top + (DMZ_HEIGHT * HeightSign());
		contentRect.bottom = mBorder.bottom;
		
		// Row indicators and labels start after the lock column; without signed series this is
		// just contentRect.left.
		int labelStartingPoint = contentRect.left + roomForLock; // where the series name labels start
		
		if( mDrawBorderFlag )
		{
			LGApplyColor( getPaneColor() );
			LGFrameRect( borderRect );
			LGRestoreColor();
		}
		
		// The title is centered on the top edge of the frame, and the white box erases the frame
		// line behind the text.
		if ( mName.length() != 0 )
		{
		    labelWidth = LGStringWidth ( mName );
			labelHeight = LGStringHeight( mName );
			
			workingRect.left	= borderRect.left;
			workingRect.right	= borderRect.right;
			workingRect.top		= borderRect.top - ( labelHeight/2 * HeightSign() );
			workingRect.bottom	= borderRect.top + ( labelHeight/2 * HeightSign() );
			
			workingRect.left	= borderRect.left + ( ( borderRect.right - borderRect.left ) / 2 ) - ( labelWidth/2 * WidthSign() );
			workingRect.right	= borderRect.left + ( ( borderRect.right - borderRect.left ) / 2 ) + ( labelWidth/2 * WidthSign() );
	
			LGApplyColor( Color.white );
			LGSolidRect( workingRect );
			LGRestoreColor();
			
			LGApplyColor( getPaneColor() );
			LGHorizString( mName, workingRect );
			LGRestoreColor();
		}
	
		// Only locations 1 and 3 draw rows; any other location leaves the frame empty.
		for ( short loop = 0 ; loop < theSeriesGroup.GetNumSeries() ; loop++ )
		{
			tempSeries = theSeriesGroup.GetSeriesAtIndex( loop );
  			String sLabel = getLegendLabel( tempSeries );
			labelWidth = LGStringWidth(sLabel);
			labelHeight = LGStringHeight(sLabel);
			// The row stride is the label height times the flag, so in the doubled case row i sits
			// at DMZ_HEIGHT + i*2*height.
			labelHeight *= pointIndicatorFlag;
	
			int x = labelStartingPoint; // initial space for lock icon
			// said position should be 0 if no lock icons appear in the legend
			switch( mLocation )
			{
			    case 1:
			    case 3:	
					if ( mUseSeriesColors == true )
					{
						LGApplyColor(tempSeries.getPaneColor());
					}
					else
					{
						LGApplyColor( getPaneColor() );				
					}
					
					if( tempSeries.mLinesFlag && ( !tempSeries.getShowPoints() && tempSeries.GetNumPoints() != 1) )
					{
						LGApplyLineStyle( tempSeries.mLineStyle );
						LGMoveTo( x * WidthSign(), contentRect.top + ( ( DMZ_HEIGHT+(loop * labelHeight) ) * HeightSign() ) );
						LGLineTo( x + ( INDICATOR_WIDTH-2 ) * WidthSign(), contentRect.top + ( ( DMZ_HEIGHT+(loop * labelHeight) ) * HeightSign() ) );
						LGMoveTo( x * WidthSign(), contentRect.top + ( ( DMZ_HEIGHT+(loop * labelHeight)+1 ) * HeightSign() ) );
						LGLineTo( x + ( INDICATOR_WIDTH-2 ) * WidthSign(), contentRect.top + ( ( DMZ_HEIGHT+(loop * labelHeight)+1 ) * HeightSign() ) );
						LGRestoreLineStyle();
					}
					if ( tempSeries.getShowPoints() || tempSeries.GetNumPoints() == 1 )
					{
						DrawSinglePoint( x + ((INDICATOR_WIDTH-2)/2) * WidthSign(), contentRect.top + ((DMZ_HEIGHT+(loop*labelHeight))*HeightSign()), tempSeries.mPointType, 3 );
					}
					
					// The label box is centered vertically on the row's indicator y, spanning half
					// a row above and below it.
					workingRect.left	= x + ( INDICATOR_WIDTH * WidthSign() );
					workingRect.top		= contentRect.top + ( ( DMZ_HEIGHT+(loop*labelHeight - labelHeight/2) ) * HeightSign() );
					workingRect.right	= x + ( ( INDICATOR_WIDTH+labelWidth ) * WidthSign() );
					workingRect.bottom	= contentRect.top + ( ( DMZ_HEIGHT+(loop*labelHeight + labelHeight/2) ) * HeightSign() );
					LGHorizString( sLabel, workingRect );
					// Uses the series' own value pattern when it has one; otherwise "#####.###",
					// which gives at most three decimals, e.g. 21.5 prints as "21.5".
					DecimalFormat df;
					if((tempSeries.m_HOBOseries != null) && (tempSeries.m_HOBOseries.getValPatt() != null)) {
						df = new DecimalFormat(tempSeries.m_HOBOseries.getValPatt());
					} else
						df = new DecimalFormat( "#####.###");
					
					
					// The series carrying the point indicator shows its selected point's value.
					// Special case 3 shows "Logged", and special case 0 maps 0 and 1 to the state
					// names and prefixes any other value with "?". Other series show their
					// intersection value in parentheses, or "..." when there is none.
					if( pointIndicatorFlag == 2 && showPointValues)
					{
						if (tempSeries.mPointIndicator == true )
						{
						    if( tempSeries.GetSpecialCase(3) ) {
						    	sLabel = "Logged";
						    }
						    else if( tempSeries.GetSpecialCase(0) ) {
						    	if( tempSeries.GetValueAtIndex(tempSeries.mSelectedPoint, 1 ) == 0 ) {
						    		sLabel = tempSeries.stateNames[0];
						    	}
						    	else if( tempSeries.GetValueAtIndex(tempSeries.mSelectedPoint, 1 ) == 1 ) {
						    		sLabel = tempSeries.stateNames[1];
						    	}
						    	else
						    		sLabel = "?" + df.format( tempSeries.GetValueAtIndex(tempSeries.mSelectedPoint, 1 ) ) ;
						    }
						    else {
							    sLabel = df.format( tempSeries.GetValueAtIndex( tempSeries.mSelectedPoint, 1 ) );
						    }
						}
						else
						{
							if( tempSeries.mIntersect == true ) {
							    if( tempSeries.GetSpecialCase(3) ) {
							    	sLabel = "..."; // won't print for clipped data
							    }								    
							    else if( tempSeries.GetSpecialCase(0) ) {
							    	if( tempSeries.GetValueAtIndex(tempSeries.mSelectedPoint, 1 ) == 0 ) {
							    		sLabel = "(" + tempSeries.stateNames[0] + ")";
							    	}
							    	else if( tempSeries.GetValueAtIndex(tempSeries.mSelectedPoint, 1 ) == 1 ) {
							    		sLabel = "(" + tempSeries.stateNames[1] + ")";
							    	}
							    	else
							    		sLabel = "(?" + df.format( tempSeries.GetValueAtIndex(tempSeries.mSelectedPoint, 1 ) ) + ")" ;
							    }
							    else {							    							    	
								    sLabel = "(" + df.format( tempSeries.mIntersectPt.y ) + ")";
							    }
							}
							else
							{
								sLabel = "...";
							}
						}
					    // The value box starts at contentRect.left + DMZ_HEIGHT and is shifted
					    // half a row below the label.
					    labelWidth = LGStringWidth(sLabel);
						workingRect.right	= contentRect.left + ( ( DMZ_HEIGHT + labelWidth ) * WidthSign() );
						workingRect.left	= contentRect.left + ( DMZ_HEIGHT * WidthSign() );
						workingRect.top		+= labelHeight/2 * HeightSign();
						workingRect.bottom	+= labelHeight/2 * HeightSign();
						LGHorizString( sLabel, workingRect );
					}
					LGRestoreColor();		    
			        break;
			        
			    default:
					break;
			}
		}
			
		// Searches for the first series with the point indicator; if none has it, the loop ends on
		// the last series. The group is non-empty here because Draw returned earlier on zero
		// series.
		if( mView.GetPointIndicatorFlag() == true )
		{
			SeriesGroup theSeriesGroup2 = mView.GetSeriesGroup();
			LGSeries tSeries = null;
			int nPointIndicatedSeries = 0;
			for ( ; nPointIndicatedSeries < theSeriesGroup2.GetNumSeries() ; nPointIndicatedSeries++ )
			{
				tSeries = theSeriesGroup2.GetSeriesAtIndex( nPointIndicatedSeries );
	  			if ( tSeries.mPointIndicator == true ) break;
			}
			
	        Preferences prefs = null;

	        // Year and time formats come from the general node of the user preferences, with
	        // defaults when unset.
	        prefs = GraphLinker.m_UserPrefs;
			prefs = prefs.node(GraphLinker.GENERAL);
			
			String labelString = ULGMarker.DateTimePartSecStr(
													prefs.getInt(GraphLinker.YEAR_FORMAT, GraphLinker.iYEAR_FORMAT),
													prefs.getInt(GraphLinker.TIME_FORMAT, GraphLinker.iTIME_FORMAT),
													mView.GetPointIndicatorTime(),
													tSeries.getTimeZoneID()
													);
			labelWidth = LGStringWidth ( labelString );
			labelHeight = LGStringHeight( labelString );
			
			workingRect.left	= borderRect.left;
			workingRect.top		= borderRect.bottom - ( labelHeight/2 * HeightSign() );
			workingRect.right	= borderRect.right;
			workingRect.bottom	= borderRect.bottom + ( labelHeight/2 * HeightSign() );

			// The timestamp is centered on the frame's bottom edge, with a white box behind it
			// like the title.
			workingRect.left	= borderRect.left + ( ( borderRect.right - borderRect.left ) / 2 ) - ( labelWidth/2 * WidthSign() );
			workingRect.right	= borderRect.left + ( ( borderRect.right - borderRect.left ) / 2 ) + ( labelWidth/2 * WidthSign() );
			
			LGApplyColor( Color.white );
			LGSolidRect( workingRect );
			LGRestoreColor();

			LGApplyColor( getPaneColor() );			
			LGHorizString( labelString, workingRect );			
			LGRestoreColor();
		}
		
		// Draw the selection indicator
		for ( short loop = 0 ; loop < theSeriesGroup.GetNumSeries() ; loop++ )
		{
			if ( theSeriesGroup.GetSeriesAtIndex( loop ).IsSelected() == true )
			{
				tempSeries = theSeriesGroup.GetSeriesAtIndex( loop );
				String sLabel = getLegendLabel( tempSeries );
				labelWidth = LGStringWidth( sLabel );
				labelHeight = LGStringHeight(sLabel);
				labelHeight *= pointIndicatorFlag;
				
				switch( mLocation )
				{
					case 1:
					case 3:
						if ( mUseSeriesColors == true )
							{
								LGApplyColor(tempSeries.getPaneColor());
							}
							else
							{
								LGApplyColor( getPaneColor() );				
							}
						// labelHeight/(2*pointIndicatorFlag) is half of a single label height, so
						// the underline sits at the label's mid-line even when rows are doubled.
						LGMoveTo( contentRect.left + DMZ_WIDTH + roomForLock * WidthSign(), 
								contentRect.top + ( ( DMZ_HEIGHT + ( labelHeight/(2*pointIndicatorFlag) + ( loop * labelHeight ) ) ) * HeightSign() ) );
						LGLineTo( contentRect.left + DMZ_WIDTH + labelWidth + roomForLock * WidthSign(), 
								contentRect.top + ( ( DMZ_HEIGHT+ ( labelHeight/(2*pointIndicatorFlag) + ( loop * labelHeight ) ) ) * HeightSign() ) );
						LGRestoreColor();
						break;
						
					default:
						break;
				}
			}
		}
				
		// Draw the Lock icons for signed series.
		
		int x_copy = contentRect.left + 3 * WidthSign(); // x for locks
		int labelTopOffset = 0;
		
		for ( short loop = 0 ; loop < theSeriesGroup.GetNumSeries() ; loop++ )
		{
			tempSeries = theSeriesGroup.GetSeriesAtIndex( loop );
			String sLabel = getLegendLabel( tempSeries );
			labelWidth = LGStringWidth( sLabel );
			labelHeight = LGStringHeight(sLabel);
			labelHeight *= pointIndicatorFlag;						

			if( tempSeries.isSigned ) {
				// Each icon is centered vertically on its row's indicator y by subtracting half
				// the icon size.
				LGLockIcon( lockSmall, x_copy, contentRect.top + ( DMZ_HEIGHT+(loop * labelHeight) ) - lockWidthHeight/2*HeightSign() );
			}
		}
		
		// A key below the frame: one lock icon followed by " = Verified", drawn only when some
		// series is signed.
		if( isSigned ) { // draw "Verified" label
			
			int verifyLabelTop = borderRect.bottom + ( DMZ_HEIGHT );
			LGLockIcon( lockSmall, x_copy, verifyLabelTop );
			String verifyMsg = " = Verified";
		    LGPixRect workingRect2 = new LGPixRect();
 			// Places the text just past the icon, within the reserved lock column.
 			workingRect2.left = x_copy + 6 + roomForLock - DMZ_HEIGHT;
 			// Raised 2 pixels so the text is not clipped.
 			workingRect2.top = verifyLabelTop - 2; // to prevent clipping
 			workingRect2.right = workingRect2.left + LGStringWidth(verifyMsg);
 			workingRect2.bottom = workingRect2.top + LGStringHeight(verifyMsg);
 			LGHorizString(verifyMsg, workingRect2);
		}
	}

	/**
	 * Returns the series name alone when the unit is null or empty. Otherwise it returns "name,
	 * unit", with " (location)" appended when the series has a non-empty location and the general
	 * preference "locs_in_legend" is true.
	 */
	protected String getLegendLabel( LGSeries theSeries )
	{
		String sLabel;
		
        String unitName = theSeries.getUnitName();
        
        if( unitName == null )
        {
        	return theSeries.getName();
        }
        
        if( unitName.length() == 0 )
        {
        	return theSeries.getName();
        }

        String vendor = theSeries.m_HOBOseries.getLocation();
        
        sLabel = theSeries.getName() + ", " + theSeries.getUnitName();
        Preferences prefs = null;

        prefs = GraphLinker.getPreferences();
        Preferences sNode  = prefs.node( GraphLinker.GENERAL );

		if(vendor != null && vendor.length() != 0 && sNode.getBoolean( "locs_in_legend", false )) {
            sLabel = theSeries.getName() + ", " + theSeries.getUnitName() + " (" + vendor + ")";
        }
		
		return sLabel;
	}
	
	public void SetView( LGView inView )
	{
		mView = inView;
	}
	
	/**
	 * Finds the widest and tallest of the title, a sample timestamp, each label plus
	 * INDICATOR_WIDTH, and each point-indicator value, then adds both margins. E.g. a widest label
	 * of 100 gives 112, and a width of 112 + 24 = 136.
	 */
	public void CalculateSemiStaticBorders()
	{
	   LGSeries series;
	   SeriesGroup seriesGroup = mView.GetSeriesGroup();
	   
	   int lightMaxHeight = LGStringHeight(mName);
	   int maxHeight = lightMaxHeight;
	   int lightMaxWidth = LGStringWidth(mName);
	   int maxWidth = lightMaxWidth;
	   
	   if ( mView.GetPointIndicatorFlag() == true ) //Needed to compute date size
	   {
		   // check example time label size
		   Calendar calendar = Calendar.getInstance();
		   // Measures a fixed sample time with two-digit fields and milliseconds instead of the
		   // live indicator time, so the size does not change as the indicator moves.
		   calendar.set(2000,12,30, 12, 55, 55);
		   calendar.set(Calendar.MILLISECOND, 1234);
		   Preferences prefs = null;

	        prefs = GraphLinker.m_UserPrefs;
			prefs = prefs.node(GraphLinker.GENERAL);

		   SeriesGroup theSeriesGroup2 = mView.GetSeriesGroup();
		   LGSeries tSeries = null;

			// Same search as in Draw: the first series with the point indicator, otherwise the
			// last one.
			for ( short loop2 = 0 ; loop2 < theSeriesGroup2.GetNumSeries() ; loop2++ )
			{
				tSeries = theSeriesGroup2.GetSeriesAtIndex( loop2 );
	  			if ( tSeries.mPointIndicator == true ) break;
			}
			String sLabel = ULGMarker.DateTimePartSecStr(
			 						prefs.getInt(GraphLinker.YEAR_FORMAT,
			 								GraphLinker.iYEAR_FORMAT),
			 						prefs.getInt(GraphLinker.TIME_FORMAT,
			 								GraphLinker.iTIME_FORMAT),
			 						ULGHelp.DateTimeToDoubleMillis(calendar, null),
			 						tSeries.getTimeZoneID()
			 							);
	   	   
	       int labelHeight = LGStringHeight(sLabel);
	       int labelWidth = LGStringWidth(sLabel);
	       if(labelWidth > maxWidth)
	    	   maxWidth = labelWidth;
	       if(labelHeight > maxHeight)
	    	   maxHeight = labelHeight;
  
	   }// end of label size checking for date time
	   
	   
	   for ( short loop = 0 ; loop < seriesGroup.GetNumSeries() ; loop++ )
	   {
			series = seriesGroup.GetSeriesAtIndex( loop );
		   	String sLabel = getLegendLabel( series );
		   	int labelHeight = LGStringHeight(sLabel);
		   	// Widths include the indicator space, matching where Draw places labels after the
		   	// indicator.
		   	int labelWidth = LGStringWidth(sLabel) + INDICATOR_WIDTH;
		   	
		    if (labelWidth > maxWidth)
		    	maxWidth = labelWidth;
			if (labelHeight > maxHeight)				
				maxHeight = labelHeight;
				
			// Only the point-indicator series' value is measured here, using the same format
			// choice as Draw.
			if( series.mPointIndicator )
			{
				DecimalFormat df;
				if((series.m_HOBOseries != null) && (series.m_HOBOseries.getValPatt() != null)) {
					df = new DecimalFormat(series.m_HOBOseries.getValPatt()); 
				} else
					df = new DecimalFormat( "#####.###");
				sLabel = df.format( series.GetValueAtIndex( series.mSelectedPoint, 1 ) );
				labelHeight = LGStringHeight(sLabel);
		    	labelWidth = LGStringWidth(sLabel);
			    if(labelWidth > maxWidth)
			    	maxWidth = labelWidth;
			    if(labelHeight > maxHeight)
			    	maxHeight = labelHeight;
			}
	   	}
	    // The DMZ margins are applied on both sides, scaled by the axis signs.
	    mSemiStaticWidth = maxWidth + ( (DMZ_WIDTH * 2) * WidthSign() );
	    mSemiStaticHeight = maxHeight + (DMZ_HEIGHT*2) * HeightSign();
	}
	
	/**
	 * Returns 0 when hidden so no space is laid out for the legend; otherwise it recomputes both
	 * dimensions before returning the height.
	 */
	public int GetSemiStaticHeight()
	{
	    if (mHidden || mTempHidden)
	        return 0;

		CalculateSemiStaticBorders();
		
		return mSemiStaticHeight;
	}
	
	/**
	 * Same hidden check and recomputation as the height getter.
	 */
	public int GetSemiStaticWidth()
	{	    
	    if (mHidden || mTempHidden)
	        return 0;

	    CalculateSemiStaticBorders();
	       
		return mSemiStaticWidth;
	}
	public boolean getDrawBorder()
	{
		return mDrawBorderFlag;
	}
	public void setDrawBorder(boolean flag)
	{
		mDrawBorderFlag = flag;
	}

}
