package Graphing;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * A rectangle in device pixels, kept as its four edges in the order top, left, bottom, right.
 * A pane may hold an inverted rect (bottom above top, or right left of left); R() still gives a
 * drawable Rectangle for it.
 */
public class LGPixRect implements Serializable
{
	public int top;
	public int left;
	public int bottom;
	public int right;

	public LGPixRect()
	{
	}

	public LGPixRect(int top, int left, int bottom, int right)
	{
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * The same area as an AWT Rectangle, from the smaller corner with positive width and height,
	 * so an inverted rect draws and hit-tests like an upright one.
	 */
	public Rectangle R()
	{
		return new Rectangle(Math.min(left, right), Math.min(top, bottom),
				Math.abs(right - left), Math.abs(bottom - top));
	}

	/**
	 * Copies the four edges of rect into this one; later changes to rect do not reach it.
	 */
	public void setDereferencedValues(LGPixRect rect)
	{
		top = rect.top;
		left = rect.left;
		bottom = rect.bottom;
		right = rect.right;
	}
}
