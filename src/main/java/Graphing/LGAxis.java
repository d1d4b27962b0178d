/*
 * Maps between real data values and pixel positions along one edge of a plot pane, and draws that
 * edge's axis line, ticks, labels, optional grid lines and an optional statistics range box.
 * mLocation picks the edge: 0 and 2 run left to right along the bottom and top, while 1 and 3 run
 * along the right and left edges with the top pixel mapped to mMaxReal. Real and the PixX/PixY
 * family invert each other over mBorder and [mMinReal, mMaxReal], so a non-empty range must be set
 * before drawing. Subclasses supply the label, tick and grid drawing that Draw calls in a fixed
 * order.
 */
package Graphing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;

public abstract class LGAxis extends LGBorderPane implements Serializable
{
	public double mMinReal;
	public double mMaxReal;
	public boolean mLocked;
	public boolean mGridFlag;
	protected boolean mCrosshair;
	public LGView tempyView ;

	public boolean mCustomTicksFlag;
	public double mMinorTickValue;
	public double mMajorTickValue;

	/**
	 * Major ticks use this full length and minor ticks half of it (6/2 = 3 in integer division);
	 * it also pads the sizes computed in SetGraphics.
	 */
	public static int MAX_TICK_LENGTH = 6; //to avoid constants in algorithms
	
	/**
	 * Drawn at random in Init, so every axis, copies included, gets a fresh id.
	 */
	public double mUniqID;

	public boolean mStatsFlag;
	public boolean mStatsShowBars;
	public boolean mClipLeft = false; 
	public boolean mClipRight= false;
	/**
	 * Real-value range shown by the stats box; setMinStats and setMaxStats accept only values that
	 * keep min below max.
	 */
	public double mMinStats;
	public double mMaxStats;

	public int mStatsYPix;
	/**
	 * Pixel insets of the stats box from the top and bottom of mBorder.
	 */
	public static final int TOP    = 5;
	public static final int BOTTOM = 10;
	
	public LGPixRect mTempStatsRect =null;

	public LGAxis()
	{
		Init();
	}

	/**
	 * Bounds go through SetRealBounds, so reversed or equal values are normalized here too.
	 */
	public LGAxis(int p_Location, String p_Name, double p_Min, double p_Max)
	{
		Init();
		setLocation(p_Location);
		setName(p_Name);
		SetRealBounds(p_Min, p_Max);
	}

	/**
	 * Bounds are copied before mLocked, so a locked source does not block them; stats settings are
	 * not copied and keep their Init defaults.
	 */
	public LGAxis(LGAxis copy_axis)
	{
		Init();
		setLocation(copy_axis.getLocation());
		setName(copy_axis.getName());
		SetRealBounds(copy_axis.getBoundsMin(), copy_axis.getBoundsMax());
		mCustomTicksFlag = copy_axis.getCustomTicks();
		mMajorTickValue = copy_axis.getMajorTick();
		mMinorTickValue = copy_axis.getMinorTick();
		mPaneColor = copy_axis.getPaneColor();
		mGridFlag = copy_axis.getGrid();
		mHidden   = copy_axis.getHidden();
		mCrosshair = copy_axis.getCrosshair();
		mLocked = copy_axis.getLocked();
	}

	public void Init()
	{
		mCustomTicksFlag = false;
		mGridFlag        = false;
		mCrosshair       = false;
		mLocked          = false;
		mHidden          = false;
		mTempHidden      = false;
		mStatsFlag       = false;
		mStatsShowBars   = false;
		mUniqID          = Math.random();
	}

	public void SetGraphics(Graphics2D g2)
	{
		super.SetGraphics(g2);
		// Height reserves two name-text heights plus a full tick; width reserves a sample tick
		// label "-0.0000", one name-text height and a tick.
		mSemiStaticHeight = LGStringHeight(mName)*2 + MAX_TICK_LENGTH;
		mSemiStaticWidth  = LGStringWidth("-0.0000") + LGStringHeight(mName) + MAX_TICK_LENGTH;
	}

	public void Draw()
	{
		// Returning before super.Draw means a hidden axis paints nothing at all.
		if (mHidden || mTempHidden)
			return;
		super.Draw();
		LGApplyColor(getPaneColor());
		drawStatsBox();
		DrawLabel();
		// Minor ticks (which 0) are drawn at half length, then major ticks (which 1) at full
		// length.
		DrawTicks(0, (short)(MAX_TICK_LENGTH/2));
		DrawTicks(1, (short)MAX_TICK_LENGTH);
		DrawTickLabels();
		LGRestoreColor();
	}
	/**
	 * Converts the stats range with PixXInt, so it treats the axis as horizontal, and clamps it to
	 * mBorder. Example: border 50..450, range mapping to pixels 30..200 gives left 50, right 200
	 * and mClipLeft true. The clip flags are written here and read by drawStatsBox.
	 */
	public LGPixRect getStatsRect()
	{
		LGPixRect r = new LGPixRect();
		r.top = mBorder.top + TOP;
		r.bottom = mBorder.bottom - BOTTOM;
		int min = PixXInt(mMinStats);
		int max = PixXInt(mMaxStats);
		mClipLeft = min< mBorder.left;
		mClipRight = max>mBorder.right;
		
		r.left = min > mBorder.left ? min: mBorder.left;
		r.right = max < mBorder.right ? max: mBorder.right;
		return r;
	}
	protected void drawStatsBox()
	{
		if (GraphLinker.isLiteVersion())
			return;
		if(mStatsFlag ){ 
			LGPixRect r = getStatsRect();
			// The box is skipped when mBorder does not contain the clamped rectangle.
			if (mBorder.R().contains(r.R()))
			{
				LGRoundedRect(g2, getPaneColor(), r, true, mClipLeft, mClipRight, false);
			}

			if (mStatsShowBars)
			{
				// Bars use the border of series 0 in tempyView's group, so tempyView must be set
				// first.
				g2.setPaint(GetPenColor());
				LGPane.drawStatsBars(g2, getMinStats(), getMaxStats( ),
						tempyView.GetSeriesGroup().GetSeriesAtIndex(0).mBorder, this, mStatsYPix, false);
			}
		}
	}

	/**
	 * Example, horizontal: border 100..500, range 0..10, pixel 300 gives 200*10/400 + 0 = 5.
	 * Vertical: border top 50, bottom 450, pixel 450 gives 400*10/(-400) + 10 = 0, so the top maps
	 * to mMaxReal. Unknown locations give 0.
	 */
	public double Real(int pixel)
	{
		switch(mLocation)
		{
		case 0:   // fall through intended
		case 2:
			return ((pixel - mBorder.left) * (mMaxReal - mMinReal)/(mBorder.right - mBorder.left) + mMinReal);

		case 1:   // fall through intended
		case 3:
			return ((pixel - mBorder.top) * (mMaxReal - mMinReal)/(mBorder.top - mBorder.bottom) + mMaxReal);

		default:
			return 0;
		}
	}

	/**
	 * Reversed input is swapped and an empty range widened by one each side, e.g. (5,5) becomes
	 * (4,6). A locked axis or a range ValidBounds rejects is ignored without notice.
	 */
	public void SetRealBounds(double p_Min, double p_Max)
	{
		double tmp;

		if (p_Min > p_Max)
		{
			tmp  = p_Max;
			p_Max = p_Min;
			p_Min = tmp;
		}

		if (p_Min == p_Max) // widen an empty range
		{
			p_Min = p_Min - 1;
			p_Max = p_Max + 1;
		}

		if ((!getLocked()) && (ValidBounds(p_Min, p_Max)))
		{
			mMinReal = p_Min;
			mMaxReal = p_Max;
		}
	}

	public void GetRealBounds(double[] axis_bounds){
		axis_bounds[0] = mMinReal;
		axis_bounds[1] = mMaxReal;
	}

	//indicates whether the given bounds may be set
	public boolean ValidBounds(double min, double max)
	{
		return true;
	}

	public double GetUniqID()
	{
		return mUniqID;
	}

	public void setGrid(boolean p_Grid)
	{
		mGridFlag = p_Grid;
	}

	public boolean getGrid()
	{
		return mGridFlag;
	}

	public double getMinStats()
	{
		return mMinStats;
	}

	/**
	 * Both stats bounds start at 0, so a positive minimum is refused until the maximum is raised
	 * first.
	 */
	public void setMinStats(double p_MinStats)
	{
		if (p_MinStats < mMaxStats)
			mMinStats = p_MinStats;
	}

	public double getMaxStats()
	{
		return mMaxStats;
	}

	public void setMaxStats(double p_MaxStats)
	{
		if (p_MaxStats > mMinStats)
			mMaxStats = p_MaxStats;
	}

	public int getStatsYPix()
	{
		return mStatsYPix;
	}

	public void setStatsYPix(int p_StatsYPix)
	{
		mStatsYPix = p_StatsYPix;
	}

	public boolean getStatsFlag()
	{
		return mStatsFlag;
	}

	public void setStatsFlag(boolean p_StatsFlag)
	{
		mStatsFlag = p_StatsFlag;
	}

	public boolean getStatsShowBars()
	{
		return mStatsShowBars;
	}

	public void setStatsShowBars(boolean p_StatsShowBars)
	{
		mStatsShowBars = p_StatsShowBars;
	}

	public void setCrosshair(boolean p_CH)
	{
		mCrosshair = p_CH;
	}

	public boolean getCrosshair()
	{
		return mCrosshair;
	}

	public void setCustomTicks(boolean p_ct)
	{
		mCustomTicksFlag = p_ct;
	}
	
	public boolean getCustomTicks(){
		return mCustomTicksFlag;
	}

	public void setLocked(boolean p_Lock)
	{
		mLocked = p_Lock;
	}
	
	public boolean getLocked(){
		return mLocked;
	}
	
	public void setMinorTick(double p_minor)
	{
		mMinorTickValue = p_minor;
	}
	
	public double getMinorTick(){
		return mMinorTickValue;
	}

	public void setMajorTick(double p_major)
	{
		mMajorTickValue = p_major;
	}
	
	public double getMajorTick(){
		return mMajorTickValue;
	}

	/**
	 * Opaque printing gets a solid pen color; otherwise alpha 40 of 255 keeps grid lines faint.
	 */
	public Color GetGridColor()
	{
		if (IsOpaquePrint())
			return new Color(mPenColor.getRed(), mPenColor.getGreen(), mPenColor.getBlue());
		else
			return new Color(mPenColor.getRed(), mPenColor.getGreen(), mPenColor.getBlue(), 40);
	}

	//fills lim with this axis' real bounds: [0..1] for locations 0/2, [2..3] for locations 1/3
	public void CommonRealBounds(double[] lim){
		// These copies only serve as scratch arrays; all four slots are then zeroed, so the pair
		// for the other orientation comes back as 0.
		double[]  left_lim = {lim[0], lim[1]};
		double[] right_lim = {lim[2], lim[3]};

		lim[0] = 0;
		lim[1] = 0;
		lim[2] = 0;
		lim[3] = 0;

		if((mLocation == 0) ||(mLocation == 2)){
			GetRealBounds(left_lim);
			lim[0] = left_lim[0];
			lim[1] = left_lim[1];
		}

		if((mLocation == 1) ||(mLocation == 3)){
			GetRealBounds(right_lim);
			lim[2] = right_lim[0];
			lim[3] = right_lim[1];
		}
	}

	/**
	 * A vertical axis always yields 0 here; CommonRealY mirrors this for horizontal axes.
	 */
	public double CommonRealX(int xpix){

		double x = 0;

		if((mLocation == 0) ||(mLocation == 2)){
			x = Real(xpix);
		}

		return x;
	}

	public double CommonRealY(int ypix){

		double y = 0;

		if((mLocation == 1) ||(mLocation == 3)){
			y = Real(ypix);
		}

		return y;
	}

	/**
	 * Inverse of Real: with border 100..500 and range 0..10, value 5 gives 300. The short cast
	 * truncates toward zero and wraps beyond the short range; the Int variants avoid the wrap.
	 */
	protected short PixX(double v)
	{
		return((short)((v - mMinReal) * (((mBorder.right - mBorder.left))/(mMaxReal - mMinReal)) + mBorder.left));
	}

	/**
	 * Value mMaxReal lands on mBorder.top, and smaller values move down.
	 */
	protected short  PixY(double v)
	{
		return((short)((v - mMaxReal) * ((mBorder.top - mBorder.bottom)/(mMaxReal - mMinReal)) + mBorder.top));
	}

	protected int PixXInt(double v)
	{
		return((int)((v - mMinReal) * (((mBorder.right - mBorder.left))/(mMaxReal - mMinReal)) + mBorder.left));
	}

	protected int  PixYInt(double v)
	{
		return((int)((v - mMaxReal) * ((mBorder.top - mBorder.bottom)/(mMaxReal - mMinReal)) + mBorder.top));
	}

	protected abstract void DrawLabel();
	protected abstract void DrawTickLabels();
	protected abstract void DrawGridLines(int which);
	protected abstract void DrawTicks(int which, short size);

	/**
	 * Draws the axis line on the location's edge, then one tick per entry among the first size
	 * entries of ticks, which must hold at least that many. Tick length is tick_scale times
	 * HeightSign or WidthSign, pointing inward from the edge.
	 */
	protected void DrawTickArray(double ticks[], short size, short tick_scale)
	{
		//draw the axis line
		switch(mLocation)
		{
		case 0:
			LGMoveTo(LGPixLeft(), LGPixBottom());
			LGLineTo(LGPixRight(), LGPixBottom());
			break;

		case 1:
			LGMoveTo(LGPixRight(), LGPixTop());
			LGLineTo(LGPixRight(), LGPixBottom());
			break;

		case 2:
			LGMoveTo(LGPixLeft(), LGPixTop());
			LGLineTo(LGPixRight(), LGPixTop());
			break;

		case 3:
			LGMoveTo(LGPixLeft(), LGPixTop());
			LGLineTo(LGPixLeft(), LGPixBottom());
			break;
		}

		if((ticks != null)){

			for(short loop_i = 0; loop_i < size; loop_i++)
			{
				switch(mLocation)
				{
				case 0:
					LGMoveTo(PixX(ticks[loop_i]), LGPixBottom());
					LGLineTo(PixX(ticks[loop_i]), LGPixBottom() - tick_scale * HeightSign());
					break;

				case 1:
					LGMoveTo(LGPixRight(), PixY(ticks[loop_i]));
					LGLineTo(LGPixRight() - tick_scale * WidthSign(), PixY(ticks[loop_i]));
					break;

				case 2:
					LGMoveTo(PixX(ticks[loop_i]), LGPixTop());
					LGLineTo(PixX(ticks[loop_i]), LGPixTop() + tick_scale * HeightSign());
					break;

				case 3:
					LGMoveTo(LGPixLeft(), PixY(ticks[loop_i]));
					LGLineTo(LGPixLeft() + tick_scale * WidthSign(), PixY(ticks[loop_i]));
					break;
				}
			}
		}
	}

	/**
	 * Every color, line style or pen width applied here is restored in the matching branch, so pen
	 * state is unchanged afterwards. Monochrome printing uses line style 1 with a hairline pen.
	 */
	public void DrawAllGridlines()
	{
		if (mGridFlag)
		{
			if(IsPrinting() && !IsColorPrint())
			{
				LGApplyLineStyle(1);
				LGApplyPenWidth(0);//hairline (thinnest thickness)
				LGApplyColor(GetGridColor());
			}else if(IsPrinting()){
				LGApplyColor(GetGridColor());
			}else{
				LGApplyColor(GetGridColor());
			}

			DrawGridLines(0);

			if(IsPrinting() && !IsColorPrint())
			{
				LGRestoreLineStyle();
				LGRestorePenWidth();
				LGRestoreColor();
			}else{
				LGRestoreColor();
			}

			//////// second set of grid lines
			if(IsPrinting() && !IsColorPrint())
			{
				LGApplyLineStyle(1);
				LGApplyPenWidth(0);//hairline(thinnest thickness)
				LGApplyColor(GetGridColor());
			}else if(IsPrinting()){ //for colored printing
				LGApplyColor(GetGridColor());
			}else{
				LGApplyColor(GetGridColor());
			}

			DrawGridLines(1);

			if(IsPrinting() && !IsColorPrint())
			{
				LGRestoreLineStyle();
				LGRestorePenWidth();
				LGRestoreColor();
			}else{
				LGRestoreColor();
			}

			if(IsPrinting() && !IsColorPrint())
			{
				LGApplyLineStyle(1);
				LGApplyPenWidth(1); //thin
				LGApplyColor(GetGridColor());
			}else{
				LGApplyColor(GetGridColor());
			}

			if(IsPrinting() && !IsColorPrint())
			{
				LGRestoreLineStyle();
				LGRestorePenWidth();
				LGRestoreColor();
			}else{
				LGRestoreColor();
			}
		}
	}

	/**
	 * Unlike SetRealBounds, these setters skip the swap, widening, lock and ValidBounds checks.
	 */
	public void setBoundsMin(double realMinTemp){
		mMinReal= realMinTemp;
	}
	public double getBoundsMin(){
		return mMinReal;
	}
	
	public void setBoundsMax(double realMaxTemp){
		mMaxReal= realMaxTemp;
	}
	public double getBoundsMax(){
		return mMaxReal;
	}
	
}//end class LGAxis
