package Graphing;

import java.io.Serializable;

/**
 * A pane docked on one side of the view (axes, legend, title). LGView stacks these along the
 * edges by location (0 top, 1 left, 2 bottom, 3 right) using their semi-static size, and gives
 * what is left over to the series.
 */
public class LGBorderPane extends LGPane implements Serializable
{
	protected int mLocation;
	/** Hidden by the user (e.g. Show Legend off); public for the format dialogs. */
	public boolean mHidden;
	/** Hidden only for one layout and draw, by LGView.DrawJustSeries. */
	public boolean mTempHidden;
	/** Preferred height (locations 0 and 2) and width (1 and 3), set by each kind of pane. */
	protected int mSemiStaticHeight;
	protected int mSemiStaticWidth;

	public LGBorderPane()
	{
		super();
		mLocation = 0;
		mHidden = false;
		mTempHidden = false;
		mSemiStaticHeight = 0;
		mSemiStaticWidth = 0;
	}

	public int getLocation()
	{
		return mLocation;
	}

	public void setLocation(int location)
	{
		mLocation = location;
	}

	public boolean getHidden()
	{
		return mHidden;
	}

	/**
	 * A hidden pane takes no room in the layout.
	 */
	public int GetSemiStaticHeight()
	{
		if (mHidden || mTempHidden)
			return 0;
		return mSemiStaticHeight;
	}

	public int GetSemiStaticWidth()
	{
		if (mHidden || mTempHidden)
			return 0;
		return mSemiStaticWidth;
	}

	public void Draw()
	{
		super.Draw();
	}
}
