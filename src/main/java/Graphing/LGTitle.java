package Graphing;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * The plot title: its name drawn centred in a strip on one side of the view (top by default), in
 * a font three points larger than the other panes.
 */
public class LGTitle extends LGBorderPane implements Serializable
{
	/** Space around the text, split above and below it (or left and right when on a side). */
	public static final int MARGIN = 8;

	public LGTitle(String name)
	{
		super();
		mLocation = 0;
		mName = name;
	}

	public void SetCustomFont()
	{
		SetFont(new Font(m_strDefaultFont, Font.PLAIN, DEF_FONT_SIZE + 3));
	}

	/**
	 * The strip is one text line plus the margin; the same figure serves as height on the top and
	 * bottom and as width on the sides, where the text runs vertically.
	 */
	public void SetGraphics(Graphics2D graphics2D)
	{
		super.SetGraphics(graphics2D);
		mSemiStaticHeight = LGStringHeight(mName) + MARGIN;
		mSemiStaticWidth = LGStringHeight(mName) + MARGIN;
	}

	public void Draw()
	{
		if (mHidden || mTempHidden)
			return;
		super.Draw();
		LGApplyColor(getPaneColor());
		LGPixRect r = new LGPixRect();
		r.setDereferencedValues(mBorder);
		switch (mLocation)
		{
			case 1:
				r.left = mBorder.left + (MARGIN / 2) * WidthSign();
				LGVertString(mName, r);
				break;
			case 3:
				r.left = mBorder.left + (MARGIN / 2) * WidthSign();
				LGVertStringBackwards(mName, r);
				break;
			default:
				LGHorizString(mName, r);
				break;
		}
		LGRestoreColor();
	}
}
