package Graphing;

import java.io.Serializable;

/**
 * A point in data units: x is a time in epoch milliseconds on a time axis, y a value.
 */
public class LGRealPoint implements Serializable
{
	public double x;
	public double y;

	public LGRealPoint()
	{
	}
}
