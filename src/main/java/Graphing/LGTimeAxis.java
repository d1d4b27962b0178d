package Graphing;

import java.io.Serializable;

/**
 * Base of the time axes. Real values are times in epoch milliseconds; the drawing of ticks and
 * labels is left to the concrete axis (LGAbsTimeAxis).
 */
public abstract class LGTimeAxis extends LGAxis implements Serializable
{
	public LGTimeAxis()
	{
		super();
	}

	public LGTimeAxis(int location, String name, double min, double max)
	{
		super(location, name, min, max);
	}

	public LGTimeAxis(LGAxis copyAxis)
	{
		super(copyAxis);
	}
}
