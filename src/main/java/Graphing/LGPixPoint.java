/*
 * Holds an integer pixel position and converts it to and from an AWT Point by copying coordinates.
 */
package Graphing;

import java.awt.Point;
import java.io.Serializable;

/**
 * A point in device pixels.
 */
public class LGPixPoint implements Serializable
{
	public int x;
	public int y;

	public LGPixPoint()
	{
	}

	public LGPixPoint(Point p)
	{
		x = p.x;
		y = p.y;
	}

	/**
	 * Each call builds a new Point, so changing it leaves this point unchanged.
	 */
	public Point getPoint()
	{
		return new Point(x, y);
	}
}
