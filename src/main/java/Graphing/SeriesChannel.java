package Graphing;

import java.io.Serializable;

/**
 * One column of a series' data: channel 0 holds the times (epoch milliseconds), channel 1 the
 * values.
 */
public class SeriesChannel implements Serializable
{
	public double[] mPtA;

	public SeriesChannel(double[] points)
	{
		mPtA = points;
	}
}
