package Graphing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The series of a view in pane order, under the plot's title. LGView rebuilds it from scratch
 * whenever series are added, removed or reordered; the legend and the plot control read it.
 */
public class SeriesGroup implements Serializable
{
	protected ArrayList mSeries = new ArrayList();
	protected String mName = "";

	public SeriesGroup()
	{
	}

	public void SetName(String name)
	{
		mName = name;
	}

	public void AddSeries(LGSeries series)
	{
		mSeries.add(series);
	}

	public int GetNumSeries()
	{
		return mSeries.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the group.
	 */
	public LGSeries GetSeriesAtIndex(int index)
	{
		return (LGSeries)mSeries.get(index);
	}

	/**
	 * The group's own list, not a copy.
	 */
	public ArrayList getAllSeries()
	{
		return mSeries;
	}
}
