/*
 * Draws a text annotation on a plot, either pinned to one data point of a series or floating at a
 * device pixel location. The constructor pins it to the series point nearest the given location,
 * and falls back to floating when no series is given. Draw finds an anchor (the point's pixel or
 * mLoc), sizes a padded box around the display text, and takes the border of the first series pane
 * in the plot view as bounds. It then picks a quadrant around the anchor where the box fits. The
 * quadrant methods write boxRect and the leader end into shared fields that Draw reads afterwards.
 */
package Graphing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ListIterator;

public class LGLabel extends LGPane implements Serializable
{

	protected double xmin;
	protected double ymin;
	protected double xmax;
	protected double ymax;
	/**
	 * Data coordinates of the pinned point, read from the series on every Draw.
	 */
	double pointX;
	double pointY;
	public int ptInd;
	int anchorX;
	int anchorY;
	int textHeight;
	int textWidth;
	int boxWidth;
	int boxHeight;
	/**
	 * End of the leader line, at the box corner nearest the anchor.
	 */
	int leaderX;
	int leaderY;
	/**
	 * Gap between anchor and box: 0 when floating, 8 when pinned.
	 */
	int offset;
	LGPixRect textRect = new LGPixRect();
	LGPixRect boxRect = new LGPixRect();
	/**
	 * Border of the first series pane found during Draw; the fit tests in the quadrant methods
	 * read it.
	 */
	LGPixRect seriesRect = null;
	PlotControl plotControl;
	public LGPixPoint mLoc; //Device coordinates
	public boolean bFreeFloat;
	public boolean bHidden;
	public boolean bBorderShown;
	public boolean bShowValue;
	public boolean bAdded = false; // A mark if this is added to series
	public LGSeries mSeries = null;
	public int mSeriesIndex = -1;
	public Color mTextColor; 
	public Color mBackgroundColor;
	public Font mFont;
	// mFontName, mFontSize, mFontStyle should be take from mFont for global object operations.
	public String mFontName;
	public int mFontSize;
	public int mFontStyle = Font.PLAIN;
	public int iPad;
	public int iLineLength;
	/**
	 * Preferred placement, one of NE, NW, SW or SE.
	 */
	public int iQuadrant;
	public String mDisplayText;
	public static final int NE = 0;
	public static final int NW = 1;
	public static final int SW = 2;
	public static final int SE = 3;

	/**
	 * Default empty constructor.
	 */
	public LGLabel()
	{
	}

	/**
	 * With a null series, FindNearestPoint throws inside the try, so the label becomes floating
	 * with black text and mSeriesIndex stays -1.
	 */
	public LGLabel(PlotControl pc, String label, LGPixPoint xy, LGSeries s)
	{
		mName = label;
		mLoc = xy;
		mSeries = s;
		if (mSeries != null)
			mSeriesIndex = mSeries.GetGroupIndex();
		plotControl = pc;
		mCustomFont = false;
		try
		{ // find the closest point to the label
			bFreeFloat = false;
			ptInd = mSeries.FindNearestPoint(mLoc.x, mLoc.y);
			mTextColor = mSeries.getPaneColor();
		} catch (NullPointerException evt)
		{
			bFreeFloat = true;
			mTextColor = Color.black;
		}
		mBackgroundColor = Color.LIGHT_GRAY;
		iPad = 2;

		bShowValue = true;
		bBorderShown = true;
		iQuadrant = 0;

	}

	public void setName(String name)
	{ mName=name;
	}

	public String getName(){ return mName;}

	public void setLocation(LGPixPoint loc)
	{ mLoc=loc;
	} //Device coordinates

	public LGPixPoint getLocation()
	{ return mLoc;
	} //Device coordinates

	public void setFreeFloat(boolean freefloat)
	{ bFreeFloat=freefloat;
	}

	public boolean getFreeFloat()
	{ return bFreeFloat;
	}

	public void setHidden(boolean hidden)
	{ bHidden=hidden;
	}

	public boolean getHidden()
	{ return bHidden;
	}

	public void setBorderShown(boolean showBorder)
	{
		bBorderShown = showBorder;
	}

	public boolean getBorderShown()
	{
		return bBorderShown;
	}

	public void setShowValue(boolean showValue)
	{
		bShowValue = showValue;
	}

	public boolean getShowValue()
	{
		return bShowValue;
	}

	public void setTextColor(Color textColor)
	{
		mTextColor = textColor;
	}

	public Color getTextColor()
	{
		return mTextColor;
	}

	public void setBkgdColor(Color bkgdColor)
	{
		mBackgroundColor = bkgdColor;
	}

	public Color getBkgdColor()
	{
		return mBackgroundColor;
	}

	public void setFontName(String name)
	{ mFontName=name;
	}

	public String getFontName()
	{ return mFontName;
	}

	public void setFontSize(int size)
	{ mFontSize=size;
	}

	public int getFontSize()
	{ return mFontSize;
	}

	public void setFontStyle(int style)
	{ mFontStyle=style;
	}

	public int getFontStyle()
	{ return mFontStyle;
	}

	public void setQuadrant(int quad)
	{
		iQuadrant = quad;
	}

	public int getQuadrant()
	{ return iQuadrant;
	}
	public void setSeriesIndex(int index)
	{ 
		mSeriesIndex=index;
	}

	public int getSeriesIndex()
	{ 
		return mSeriesIndex;
	}
	public void setPointIndex(int index)
	{ ptInd=index;
	}

	public int getPointIndex() { return ptInd;}

	public void setPad(int pad)
	{ iPad=pad;
	}

	public int getPad(){ return iPad;}

	public void setCustomFontFlag(boolean customFont)
	{ mCustomFont = customFont;
	}

	public boolean getCustomFontFlag(){ return mCustomFont;}

	public void SetFont(Font f)
	{
		super.SetFont(f);
		mFontName = f.getName();
		mFontSize = f.getSize();
		mFontStyle = f.getStyle();
	}

	/**
	 * Keeps mSeriesIndex in step with the series, -1 for none; ptInd and bFreeFloat are left
	 * unchanged.
	 */
	public void SetSeries(LGSeries s)
	{
		mSeries = s;
		if (s == null)
			mSeriesIndex = -1;
		else
			mSeriesIndex = s.GetGroupIndex();
	}

	protected LGSeries GetSeries()
	{
		return mSeries;
	}

	public void SetPlotControl(PlotControl pc){
		plotControl=pc;
	}

	public void Draw()
	{
		if (bHidden) return;
		super.Draw();
		boolean validPt = true;
		// Rebuilt from mName on each draw, so the value suffix never piles up.
		mDisplayText = new String(mName);
		if (bFreeFloat)
		{
			anchorX = mLoc.x;
			anchorY = mLoc.y;
			offset = 0;
		} else
		{
			// Pinned mode needs a non-null mSeries and a ptInd within its x and y arrays.
			pointX = mSeries.x[ptInd];
			pointY = mSeries.y[ptInd];
			validPt = mSeries.ClipPoint(pointX, pointY);
			if (bShowValue)
				try {
					
					// Example: name "Peak", pattern "0.0", y 21.347 and unit "F" give "Peak (21.3
					// F)".
					DecimalFormat df = new DecimalFormat(mSeries.m_HOBOseries.getValPatt());
					mDisplayText = mName + " (" + df.format(pointY) + " " + mSeries.getUnitName() + ")";
				} catch (NullPointerException npe1) {
					plotControl.m_Linker.writeLoggingMessage("Exception thrown from" +
							"LGLabel.Draw likely due to adding value to internal event label.");
				}

			anchorX = mSeries.PixX(pointX);
			anchorY = mSeries.PixY(pointY);
			offset = 8;
		}
		if (validPt)
		{
			textHeight = super.LGStringHeight(mDisplayText);
			textWidth = super.LGStringWidth(mDisplayText);
			// Example: text 40x12, pad 2, offset 8 gives a 52x24 box.
			boxWidth = textWidth + 2 * iPad + offset;
			boxHeight = textHeight + 2 * iPad + offset;
			// If no series pane exists, seriesRect keeps its previous value.
			ListIterator iter = plotControl.plotViewState.view.paneList.listIterator();
			while (iter.hasNext())
			{
				LGPane pane = (LGPane) iter.next();
				if (pane instanceof LGSeries)
				{
					seriesRect = pane.mBorder;
					break;
				}
			}
			this.setPreferredQuadrant(iQuadrant);
			// Must follow setPreferredQuadrant, which fills boxRect; the text sits inset by iPad.
			textRect.top = boxRect.top + iPad;
			textRect.bottom = boxRect.bottom - iPad;
			textRect.left = boxRect.left + iPad;
			textRect.right = boxRect.right - iPad;

			if (bBorderShown)
			{
				LGApplyPenWidth(1);
				LGApplyColor(mBackgroundColor);
				LGSolidRect(boxRect);
				int alpha = mBackgroundColor.getAlpha();
				// The outline uses a darker shade of the background with the background's alpha.
				Color darker = mBackgroundColor.darker();
				LGApplyColor(new Color(darker.getRed(), darker.getGreen(), darker.getBlue(), alpha));
				LGHollowRect(boxRect);
			}
			// Only pinned labels get a leader from the data point to the box corner.
			if (!bFreeFloat)
			{
				LGMoveTo(anchorX, anchorY);
				LGLineTo(leaderX, leaderY);
			}
			LGApplyColor(mTextColor);
			LGHorizString(mDisplayText, textRect);
		}
		LGRestorePenWidth();
		LGRestoreColor();

	}

	public void SetNewName(String name){

		super.setName(name);
		// The custom font is applied at most once, and never while printing.
		if(!mCustomFont && !IsPrinting())
		{
			mCustomFont = true;
			SetCustomFont();
		}
	}

	// Sets the graphics context and applies the custom font once
	public void SetGraphics(Graphics2D gg2)
	{
		// Assigns g2 directly; mCustomFont stops later calls from reapplying the font.
		g2 = gg2;
		if(!mCustomFont && !IsPrinting())
		{
			mCustomFont = true;
			SetCustomFont();
		}
	}

	/**
	 * Tries the requested quadrant; if it doesn't fit or sector is unknown, tries NE, NW, SW, SE
	 * in turn, and if none fit, forces NE without checking.
	 */
	protected void setPreferredQuadrant(int sector)
	{
		boolean retval = false;
		switch (sector)
		{
		case NE:
			retval = northEast(false);
			break;
		case NW:
			retval = northWest();
			break;
		case SW:
			retval = southWest();
			break;
		case SE:
			retval = southEast();
			break;
		default:
			break;
		}
		if (!retval)
		{
			if (this.northEast(false))
				return;
			else if (this.northWest())
				return;
			else if (this.southWest())
				return;
			else if (this.southEast())
				return;
			else
				this.northEast(true);
		}
	}

	protected void noCorner()
	{

	}

	/**
	 * Example: anchor (300,100), box 52x24, seriesRect top 50 and right 400: 352 < 400 and 76 >
	 * 50, so it fits with box 76..92 by 308..352 and leader end (308,92).
	 */
	protected boolean northEast(boolean force)
	{
		if (!force)
		{
			if (seriesRect.right <= anchorX + boxWidth || seriesRect.top >= anchorY - boxHeight)
				return false;
		}
		boxRect.top = anchorY - (textHeight + 2 * iPad + offset);
		boxRect.bottom = anchorY - offset;
		boxRect.left = anchorX + offset;
		boxRect.right = anchorX + textWidth + 2 * iPad + offset;
		leaderX = anchorX + offset;
		leaderY = anchorY - offset;
		return true;
	}

	/**
	 * Mirror of northEast to the left; it has no force mode.
	 */
	protected boolean northWest()
	{
		if (seriesRect.left >= anchorX - boxWidth || seriesRect.top >= anchorY - boxHeight)
			return false;
		boxRect.top = anchorY - (textHeight + 2 * iPad + offset);
		boxRect.bottom = anchorY - offset;
		boxRect.left = anchorX - (textWidth + 2 * iPad + offset);
		boxRect.right = anchorX - offset;
		leaderX = anchorX - offset;
		leaderY = anchorY - offset;
		return true;
	}

	/**
	 * Box below and left; it fits only when clear of the series rect's left and bottom edges.
	 */
	protected boolean southWest()
	{
		if (seriesRect.left >= anchorX - boxWidth || seriesRect.bottom <= anchorY + boxHeight)
			return false;
		boxRect.top = anchorY + offset;
		boxRect.bottom = anchorY + (textHeight + 2 * iPad + offset);
		boxRect.left = anchorX - (textWidth + 2 * iPad + offset);
		boxRect.right = anchorX - offset;
		leaderX = anchorX - offset;
		leaderY = anchorY + offset;
		return true;
	}

	/**
	 * Box below and right; it fits only when clear of the series rect's right and bottom edges.
	 */
	protected boolean southEast()
	{
		if (seriesRect.right <= anchorX + boxWidth || seriesRect.bottom <= anchorY + boxHeight)
			return false;
		boxRect.top = anchorY + offset;
		boxRect.bottom = anchorY + (textHeight + 2 * iPad + offset);
		boxRect.left = anchorX + offset;
		boxRect.right = anchorX + (textWidth + 2 * iPad + offset);
		leaderX = anchorX + offset;
		leaderY = anchorY + offset;
		return true;
	}

	/**
	 * Sets the free-floating label location in device pixels.
	 */
	public void setFreeFloatLocationInPix(int x, int y) {
		// Changes mLoc in place; the constructor stores the caller's point without copying, so
		// that object changes too.
		mLoc.x = x;
		mLoc.y = y;
	}
}
