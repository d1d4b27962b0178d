/*
 * Base class for the drawing panes of a graph. It holds a pane's pixel bounds, pen stroke, pen
 * colour, fill brush, pane colour and font, and provides primitives (lines, rectangles, ovals,
 * polygons, point markers, rotated text) that draw through the Graphics2D stored in g2. That
 * Graphics2D is transient, so SetGraphics or InitNonSerialized must run before any instance
 * drawing call. Most primitives follow one pattern: save g2's paint and stroke, apply mPen,
 * mPenColor or mBrush, draw, then restore. LGApplyColor and LGApplyLineStyle change the shared pen
 * and brush, and LGRestoreColor and LGRestoreLineStyle reset them. The static helpers draw
 * statistics range bars, duration arrows and date labels for a time axis.
 */
package Graphing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Only the Graphics2D and the stroke fields are transient. After deserialization readObject
 * rebuilds mPen, but g2 stays null until SetGraphics or InitNonSerialized supplies one.
 */
public class LGPane implements Serializable {
	public String mName;
	public float mLineWidth = 1;
	/**
	 * 1 is the solid style in LGApplyLineStyle.
	 */
	public int mLineStyle = 1;
	/**
	 * SetGraphics sets this to true on its first non-printing call, so SetCustomFont runs only
	 * once for a pane.
	 */
	public boolean mCustomFont;
	/**
	 * Half-extent used for point markers. It starts at DEF_POINT_SIZE.
	 */
	public short mPtRadius;

	/**
	 * Pixel rectangle of the pane. right may be less than left, and bottom less than top.
	 * WidthSign and HeightSign detect that, and the marker and text code mirror their offsets to
	 * match.
	 */
	protected LGPixRect mBorder = new LGPixRect();
	protected boolean mSelected = false;
	protected boolean mPrinting = false;
	protected boolean mColorPrint = true;
	protected boolean mOpaquePrint = false;
	/**
	 * Gates both blocks in DebugDraw. While false, Draw and the text routines draw no debug lines.
	 */
	protected boolean DEBUG_DRAWING_ON = false;

	/**
	 * Colour that LGRestoreColor copies back into the pen and the brush. ReversableLine also draws
	 * in it.
	 */
	protected Color mPaneColor;
	/**
	 * Start point that LGMoveTo sets and LGLineTo reads. It must be set before the first LGLineTo,
	 * because LGLineTo does not advance it.
	 */
	protected Point mOrigin;
	protected transient Graphics2D g2;
	protected transient BasicStroke mPen;
	/**
	 * One save slot shared by every primitive. A second saveGraphicsState call before the matching
	 * restore overwrites the first saved values.
	 */
	protected transient BasicStroke mStrokeSave;
	protected Color mPenColor;
	protected transient Paint mPaintSave;
	/**
	 * Fill paint for solid shapes and the paint for text. It is kept as a Color, because
	 * LGApplyBrushColor and LGRestoreBrushColor always store a new Color.
	 */
	protected Paint mBrush;
	protected Font mFont;

	/**
	 * Font name taken from a fresh JLabel, so it follows the active look and feel. It is used
	 * whenever this class rebuilds the default font.
	 */
	protected String m_strDefaultFont = (new JLabel()).getFont().getName();
	/**
	 * Static and mutable: updateFontSize changes it for every pane. Later constructors,
	 * SetCustomFont and InitNonSerialized all read the current value.
	 */
	public static int DEF_FONT_SIZE = 9;
	public static short DEF_POINT_SIZE = 3;

	/**
	 * Scratch vertex array reused by DrawSinglePoint. Each marker overwrites its entries, and the
	 * shown marker styles use at most four of them.
	 */
	LGPixPoint[] vertices = new LGPixPoint[8];
	/**
	 * Matches the 20 entries of sColorArray.
	 */
	public int TOTAL_COLORS = 20;

	/**
	 * Indexed by ColorTableToRGB. Entries 0 to 15 are greys from white down to black in steps of
	 * 0x11. Entries 16 to 19 are yellow, red, green and blue.
	 */
	public static Color[] sColorArray = {
		new Color(0xff, 0xff, 0xff),	// white
		new Color(0xee, 0xee, 0xee),
		new Color(0xdd, 0xdd, 0xdd),
		new Color(0xcc, 0xcc, 0xcc),
		new Color(0xbb, 0xbb, 0xbb),
			
		new Color(0xaa, 0xaa, 0xaa),
		new Color(0x99, 0x99, 0x99),
		new Color(0x88, 0x88, 0x88),
		new Color(0x77, 0x77, 0x77),
			
		new Color(0x66, 0x66, 0x66),
		new Color(0x55, 0x55, 0x55),
		new Color(0x44, 0x44, 0x44),
		new Color(0x33, 0x33, 0x33),
		new Color(0x22, 0x22, 0x22),
			
		new Color(0x11, 0x11, 0x11),
		new Color(0x00, 0x00, 0x00),	// black
			
		new Color(0xff, 0xff, 0x00),	// yellow
		new Color(0xff, 0x00, 0x00),	// red
		new Color(0x00, 0xff, 0x00),	// green
		new Color(0x00, 0x00, 0xff)		// blue
	};
	
	/**
	 * Seventeen fixed colours, beginning with black.
	 */
	public static Color[] sSmartColorArray = {
		Color.black,
		Color.blue,
		Color.green.darker(),
		Color.blue.brighter(),
		Color.red.darker(),
		Color.magenta.darker(),
		Color.green.brighter(),
		Color.blue.darker(),
		Color.red,
		Color.yellow,
		Color.gray,
		Color.orange,
		Color.darkGray,
		Color.cyan.darker(),
		Color.green,
		Color.pink,
		Color.orange.darker()
	};

	/**
	 * Dash patterns in fixed pixel lengths. LGApplyLineStyle uses them for LGLegend panes, so
	 * legend samples do not scale with mLineWidth.
	 */
	public float[] lsSelDot = {1, 2};
	public float[] lsSelDashed = {2, 2};
	public float[] lsSelLongDashed = {3, 3};
	public float[] lsSeldDashDot = {2, 2, 1, 2};

	/**
	 * Protected, so instances come from subclasses. Because the pane colour starts as opaque
	 * black, the pen and the brush also start black.
	 */
	protected LGPane() {
		mPaneColor = new Color(0x00, 0x00, 0x00);
		// The pen uses round caps and bevel joins. LGApplyLineStyle, LGApplyPenWidth and the other
		// stroke rebuilders copy those cap and join settings from it.
		mPen = new BasicStroke(mLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
		// new Color(int) ignores alpha, so the pen and brush copies are always opaque.
		mPenColor = new Color(mPaneColor.getRGB());
		mBrush = new Color(mPaneColor.getRGB());
		mFont = new Font(m_strDefaultFont, Font.PLAIN, DEF_FONT_SIZE);
		mName = "";
		mBorder.top = 0;
		mBorder.bottom = 0;
		mBorder.left = 0;
		mBorder.right = 0;
		mPrinting = false;
		mSelected = false;
		mCustomFont = false;
		mPtRadius = DEF_POINT_SIZE;
		// Pre-fills every slot so DrawSinglePoint can assign x and y without null checks.
		for (int cc = 0; cc < vertices.length; ++cc) {
			vertices[cc] = new LGPixPoint(new Point(0, 0));
		}
	}

	/**
	 * The pen is not serialized: a pane read back gets the constructor's pen at its saved line
	 * width. g2 is set again by SetGraphics before drawing.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		mPen = new BasicStroke(mLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
	}

	// if a pane doesn't handle things itself, let
	// us know to draw it here
	public void Draw() {
		// The base version draws only debug lines, and only when DEBUG_DRAWING_ON is set.
		DebugDraw(mBorder);
	}
	
	public void saveGraphicsState(Graphics2D g2) {
		mPaintSave = g2.getPaint();
		// Throws ClassCastException if g2 currently holds a stroke that is not a BasicStroke.
		mStrokeSave = (BasicStroke)g2.getStroke();
	}
	
	public void restoreGraphicsState(Graphics2D g2) {
		// A NullPointerException, for example when g2 is null, is printed and swallowed rather
		// than thrown.
		try {
			g2.setPaint(mPaintSave);
			g2.setStroke(mStrokeSave);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void DrawSinglePoint(int x, int y, int style, int size) {
		// Marker offsets are multiplied by these signs, so a marker keeps its shape relative to
		// the pane even when the bounds are inverted.
		short dy = HeightSign();
		short dx = WidthSign();
		// LGPixRect's arguments are top, left, bottom, right. With x=10, y=20, size=3 and normal
		// bounds this gives top 17, left 7, bottom 23, right 13.
		LGPixRect er = new LGPixRect(y - (size * dy), x - (size * dx),
				   y + (size * dy), x + (size * dx));
		switch (style) {
			// Style 0: filled circle drawn with the brush and outlined with the pen.
			case 0:
				LGSolidOval(er);
				break;
			// Style 1: filled square.
			case 1:
				LGSolidRect(er);
				break;
			// Styles 2 and 9 are a diamond with vertices size pixels above, right of, below and
			// left of the point. Style 2 fills it with the brush; style 9 fills it with white and
			// outlines it.
			case 2:
			case 9:
				vertices[0].x = x;
				vertices[0].y = y - (size * dy);
				vertices[1].x = x + (size * dx);
				vertices[1].y = y;
				vertices[2].x = x;
				vertices[2].y = y + (size * dy);
				vertices[3].x = x - (size * dx);
				vertices[3].y = y;
				if (style == 2) {
					LGSolidPoly(vertices, (short)4);
				} else {
					LGFramePoly(vertices, (short)4);
				}
				break;
			// Styles 3 and 10 are a triangle with its apex size pixels toward the top (y -
			// size*dy) and its base toward the bottom. Style 3 is solid and style 10 is framed.
			case 3:
			case 10:
				vertices[0].x = x - (size * dx);
				vertices[0].y = y + (size * dy);
				vertices[1].x = x + (size * dx);
				vertices[1].y = y + (size * dy);
				vertices[2].x = x;
				vertices[2].y = y - (size * dy);
				if (style == 3) {
					LGSolidPoly(vertices, (short)3);
				} else {
					LGFramePoly(vertices, (short)3);
				}
				break;
			// Styles 4 and 11 are the inverted triangle: apex toward the bottom, base toward the
			// top.
			case 4:
			case 11:
				vertices[0].x = x;
				vertices[0].y = y + (size * dy);
				vertices[1].x = x + (size * dx);
				vertices[1].y = y - (size * dy);
				vertices[2].x = x - (size * dx);
				vertices[2].y = y - (size * dy);
				if (style == 4) {
					LGSolidPoly(vertices, (short)3);
				} else {
					LGFramePoly(vertices, (short)3);
				}
				break;
			// Style 5: an X made of four strokes from the centre out to the corners of the marker
			// square.
			case 5:
				LGMoveTo(x, y);
				LGLineTo(x + (size * dx), y + (size * dy));
				LGMoveTo(x, y);
				LGLineTo(x + (size * dx), y - (size * dy));
				LGMoveTo(x, y);
				LGLineTo(x - (size * dx), y + (size * dy));
				LGMoveTo(x, y);
				LGLineTo(x - (size * dx), y - (size * dy));
				break;
			// Style 6: a plus sign, four strokes from the centre out to the edge midpoints.
			case 6:
				LGMoveTo(x, y);
				LGLineTo(x, y - (size * dy));
				LGMoveTo(x, y);
				LGLineTo(x, y + (size * dy));
				LGMoveTo(x, y);
				LGLineTo(x - (size * dx), y);
				LGMoveTo(x, y);
				LGLineTo(x + (size * dx), y);
				break;
			// Style 7: a white-filled circle outlined with the pen. DrawSelected uses it for
			// selection handles.
			case 7:
				LGFrameOval(er);
				break;
			// Style 8: a white-filled square outlined with the pen.
			case 8:
				LGFrameRect(er);
				break;
			// partial solid dropdown polys (use \ or / convention)
			case 12:	// left side dropdown "/"
				// Style 12: flat side on the vertical line through x, apex 2*size to the right.
				// The size*0 terms keep the base on x.
				vertices[0].x = x + (size * 2 * dx);
				vertices[0].y = y;
				vertices[1].x = x - (size * 0 * dx);
				vertices[1].y = y - (size * dy);
				vertices[2].x = x - (size * 0 * dx);
				vertices[2].y = y + (size * dy);
				LGSolidPoly(vertices, (short)3);
				break;
			case 13:	// top dropdown "\"
				// Style 13: flat base on y, apex 2*size toward the top.
				vertices[0].x = x - (size * dx);
				vertices[0].y = y + (size * 0 * dy);
				vertices[1].x = x + (size * dx);
				vertices[1].y = y + (size * 0 * dy);
				vertices[2].x = x;
				vertices[2].y = y - (size * 2 * dy);
				LGSolidPoly(vertices, (short)3);
				break;
			case 14:	// bottom dropdown "/"
				// Style 14: flat base on y, apex 2*size toward the bottom.
				vertices[0].x = x;
				vertices[0].y = y + (size * 2 * dy);
				vertices[1].x = x + (size * dx);
				vertices[1].y = y - (size * 0 * dy);
				vertices[2].x = x - (size * dx);
				vertices[2].y = y - (size * 0 * dy);
				LGSolidPoly(vertices, (short)3);
				break;
			case 15:	// right dropdown "\"
				// Style 15: flat side through x, apex 2*size to the left.
				vertices[0].x = x - (size * 2 * dx);
				vertices[0].y = y;
				vertices[1].x = x + (size * 0 * dx);
				vertices[1].y = y - (size * dy);
				vertices[2].x = x + (size * 0 * dx);
				vertices[2].y = y + (size * dy);
				LGSolidPoly(vertices, (short)3);
				break;
			case 16: // outlined corners
				// Style 16: eight short ticks, two at each corner of the marker square, each
				// reaching inward from the corner. size/2 is integer division, so with size 3 each
				// tick is 2 pixels long.
				LGMoveTo(x - (size * dx), y - (size * dy));
				LGLineTo(x - (size * dx), y - (size / 2 * dy));
				LGMoveTo(x - (size * dx), y - (size * dy));
				LGLineTo(x - (size / 2 * dx), y - (size * dy));
				LGMoveTo(x + (size * dx), y + (size * dy));
				LGLineTo(x + (size * dx), y + ((size * dy) / 2));
				LGMoveTo(x + (size * dx), y + (size * dy));
				LGLineTo(x + ((size * dx) / 2), y + (size * dy));
				LGMoveTo(x + (size * dx), y - (size * dy));
				LGLineTo(x + (size * dx), y - (size / 2 * dy));
				LGMoveTo(x + (size * dx), y - (size * dy));
				LGLineTo(x + ((size / 2) * dx), y - (size * dy));
				LGMoveTo(x - (size * dx), y + (size * dy));
				LGLineTo(x - (size * dx), y + ((size * dy) / 2));
				LGMoveTo(x - (size * dx), y + (size * dy));
				LGLineTo(x - ((size * dx) / 2), y + (size * dy));
				break;
			case 17:	// frame smaller rect
				// Style 17 ignores size. It is a white-filled frame 3 pixels wide and 9 tall, from
				// (x-1, y-4) to (x+2, y+5).
				LGFrameRect(new LGPixRect(y - (4 * dy), x - (1 * dx),
								y + (5 * dy), x + (2 * dx)));
				break;
			case 18:
				// Style 18 ignores size. It is a 3 by 3 filled square offset toward +x and +y.
				LGSolidRect(new LGPixRect(y - (1 * dy), x - (1 * dx),
								y + (2 * dy), x + (2 * dx)));
				break;
			// Unknown style numbers draw nothing.
			default:
				break;
		}
	}

	// reversable line should be drawn on top of other stuff, such as a pane or
	// bar graph appearing on the screen
	public void ReversableLine(int x1, int y1, int x2, int y2, JComponent panel) {
		Graphics2D g2;
		// Draws straight onto the component's own graphics rather than g2, so the panel must be
		// displayable; Swing returns null graphics otherwise. The paint is restored and the
		// context disposed afterwards.
		g2 = (Graphics2D)(panel.getGraphics());
		Paint paintSave = g2.getPaint();
		g2.setPaint(mPaneColor);
		g2.drawLine(x1, y1, x2, y2);
		g2.setPaint(paintSave);
		g2.dispose();
	}
	
	public void DrawSelected() {
		// Selection shading and handles are left out of opaque prints.
		if (IsOpaquePrint())
			return;
		// Black at alpha 16 lightly darkens the whole pane.
		LGApplyColor(new Color(0, 0, 0, 16));
		LGSolidRect(mBorder);
		// This resets pen and brush to the pane colour, not to whatever colours were applied
		// before.
		LGRestoreColor();
		// selection handles at the corners and edge midpoints
		DrawSinglePoint(mBorder.left, mBorder.top, 7, 2);
		DrawSinglePoint(mBorder.left, mBorder.bottom, 7, 2);
		DrawSinglePoint(mBorder.right, mBorder.top, 7, 2);
		DrawSinglePoint(mBorder.right, mBorder.bottom, 7, 2);
		DrawSinglePoint(mBorder.left + ((mBorder.right - mBorder.left)/2), mBorder.top, 7, 2);
		DrawSinglePoint(mBorder.left, mBorder.top + ((mBorder.bottom - mBorder.top)/2), 7, 2);
		DrawSinglePoint(mBorder.right, mBorder.top + ((mBorder.bottom - mBorder.top)/2), 7, 2);
		DrawSinglePoint(mBorder.left + ((mBorder.right - mBorder.left)/2), mBorder.bottom, 7, 2);
	}
	
	public void DebugDraw(LGPixRect rect) {
		// draw diagonals
		if (DEBUG_DRAWING_ON) {
			// LGLineTo never advances mOrigin, so all three lines in this block start at (left,
			// top). They run to the bottom-right corner, to the bottom-left corner, and to 5
			// pixels along the left edge.
			LGApplyColor(getPaneColor());
			LGMoveTo((short)rect.left, (short)rect.top);
			LGLineTo((short)rect.right, (short)rect.bottom);
			LGLineTo((short)rect.left, (short)rect.bottom);
			LGLineTo((short)rect.left, (short)rect.top + (5 * HeightSign()));
			LGRestoreColor();
		}
		// draw X
		if (DEBUG_DRAWING_ON) {
			LGApplyColor(getPaneColor());
			// eRect is the caller's rectangle itself, not a copy. The X uses right-1 and bottom-1
			// so its ends land inside the last pixel column and row.
			LGPixRect eRect = rect;
			LGMoveTo(eRect.left, eRect.top);
			LGLineTo(eRect.right - 1, eRect.bottom - 1);
			LGMoveTo(eRect.left, eRect.bottom - 1);
			LGLineTo(eRect.right - 1, eRect.top);
			LGRestoreColor();
		}
	}

	// frame poly filled with white
	public void LGFramePoly(LGPixPoint[] v, short n) {
		int cc;
		// n must be at least 1 and at most v.length. Only the first n vertices are used.
		int[] xPoints = new int[n];
		int[] yPoints = new int[n];
		for (cc = 0; cc < n; ++cc) {
			xPoints[cc] = v[cc].x;
			yPoints[cc] = v[cc].y;
		}
		// Even-odd winding decides inside and outside when the polygon's edges cross.
		GeneralPath poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPoints.length);
		poly.moveTo(xPoints[0], yPoints[0]);
		for (cc = 1; cc < xPoints.length; ++cc) {
			poly.lineTo(xPoints[cc], yPoints[cc]);
		};
		saveGraphicsState(g2);
		// The interior is painted white before the outline, so framed markers hide what lies under
		// them.
		g2.setPaint(Color.white);
		poly.closePath();
		g2.fill(poly);
		g2.setPaint(mPenColor);
		g2.setStroke(mPen);
		g2.draw(poly);
		restoreGraphicsState(g2);
	}

	// solid poly
	public void LGSolidPoly(LGPixPoint[] v, short n) {
		int cc;
		int[] xPoints = new int[n];
		int[] yPoints = new int[n];
		for (cc = 0; cc < n; ++cc) {
			xPoints[cc] = v[cc].x;
			yPoints[cc] = v[cc].y;
		}
		GeneralPath poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPoints.length);
		poly.moveTo(xPoints[0], yPoints[0]);
		for (cc = 1; cc < xPoints.length; ++cc) {
			poly.lineTo(xPoints[cc], yPoints[cc]);
		};
		saveGraphicsState(g2);
		// The outline is drawn first and the fill afterwards, so the brush covers the inner half
		// of the stroke.
		g2.setStroke(mPen);
		g2.setPaint(mPenColor);
		poly.closePath();
		g2.draw(poly);
		g2.setPaint(mBrush);
		g2.fill(poly);
		restoreGraphicsState(g2);
	}

	// draw a rectangle with rounded corners filling it with the input colored that will have
	// arrow protrusions at the left and right sides
	public void LGRoundedRect(Graphics2D g2, Color col, LGPixRect rect, boolean fill, boolean leftShow, boolean rightShow, boolean noClip) {
		// get ready to draw
		Color clearColor = new Color(col.getRed(), col.getGreen(), col.getBlue(), 150);
		// This method draws on the g2 passed in, not on the field. It leaves that context's stroke
		// and paint changed on return and restores only its clip. Outlines use col at alpha 150
		// and fills use alpha 50.
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setPaint(clearColor);
		// for "rounding" factor use the height
		Rectangle r = rect.R();
		// The corner arc grows with height: a height of 20 gives an arc of 12.
		int arcX = r.height/2 + 2;
		RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, arcX, arcX);
		// make the quiver shapes for the sides
		Polygon rightQuiver = new Polygon();
		// The right quiver runs from 20 pixels inside the right edge out to a jagged edge 0 to 9
		// pixels past it. Math.random gives a different outline on each call. Eight points step
		// down by height/8; with a height of 20 they sit at offsets 0, 2, ..., 12, and the eighth
		// is pinned to the bottom.
		if (rightShow == true) {
			int qX = r.x + r.width - 20;
			int qEndX = r.x + r.width - 10;
			rightQuiver.addPoint(qX, r.y);
			rightQuiver.addPoint(qEndX, r.y);
			// jagged edge down to the bottom
			for (int qY = 0; qY < 8; ++qY) {
				double rand = Math.random();
				int randVal = (int)(rand * 10);
				int x = r.x + r.width + randVal;
				int y = r.y + qY * (r.height/8);
				// qY == 7 forces the last jagged point onto the bottom edge, whatever remainder
				// height/8 leaves.
				if ((y > (r.y + r.height)) || qY == 7)
					y = r.y + r.height;
				rightQuiver.addPoint(x, y);
			}
			rightQuiver.addPoint(qEndX, r.y + r.height);
			rightQuiver.addPoint(qX, r.y + r.height);
			rightQuiver.addPoint(qX, r.y); // close back at the top
		}
		Polygon leftQuiver = new Polygon();
		// Mirror image of the right quiver: from 20 pixels inside the left edge out to 0 to 9
		// pixels past it.
		if (leftShow == true) {
			int qX = r.x + 20;
			int qEndX = r.x + 10;
			leftQuiver.addPoint(qX, r.y);
			leftQuiver.addPoint(qEndX, r.y);
			// jagged edge down to the bottom
			for (int qY = 0; qY < 8; ++qY) {
				double rand = Math.random();
				int randVal = (int)(rand * 10);
				int x = r.x - randVal;
				int y = r.y + qY * (r.height/8);
				if ((y > (r.y + r.height)) || qY == 7)
					y = r.y + r.height;
				leftQuiver.addPoint(x, y);
			}
			leftQuiver.addPoint(qEndX, r.y + r.height);
			leftQuiver.addPoint(qX, r.y + r.height);
			leftQuiver.addPoint(qX, r.y); // close back at the top
		}
		// "clip"...
		int clipX = 0;
		int clipY = 0;
		int clipWidth = 0;
		int clipHeight = 0;
		// The clip always reaches 10 pixels above and 5 below the rectangle. With both quivers it
		// is inset 5 pixels on each side. With one quiver it is shifted 5 pixels toward that
		// side's interior at full width. With neither it stays empty and is never applied.
		if ((leftShow == true) && (rightShow == true)) {
			clipX = r.x + 5;
			clipY = r.y - 10;
			clipWidth = r.width - 10;
			clipHeight = r.height + 15;
		} else if (leftShow == true) {
			clipX = r.x + 5;
			clipY = r.y - 10;
			clipWidth = r.width;
			clipHeight = r.height + 15;
		} else if (rightShow == true) {
			clipX = r.x - 5;
			clipY = r.y - 10;
			clipWidth = r.width;
			clipHeight = r.height + 15;
		}
		// The caller's clip is saved so it can be restored at the end. setClip below replaces the
		// clip outright rather than intersecting it.
		Shape currClip = g2.getClip();
		Rectangle currRect = new Rectangle(clipX, clipY, clipWidth, clipHeight);
		// draw the basic rect
		if (((rightShow == true) || (leftShow == true)) && !noClip) {
			g2.setClip(currRect);
		}
		g2.draw(roundRect);
		// The fill uses the lower alpha, so the outline stays the stronger tone.
		if (fill) {
			g2.setPaint(new Color(col.getRed(), col.getGreen(), col.getBlue(), 50));
			g2.fill(roundRect);
		}
		// draw the quiver things
		if ((rightShow == true) && !noClip) {
			// Quivers are drawn only when noClip is false, so with noClip set they never appear.
			// The right one is clipped to a 50-pixel strip just beyond the main clip.
			g2.setClip(new Rectangle(currRect.x + currRect.width, currRect.y, 50, currRect.height));
			g2.setPaint(clearColor);
			g2.draw(rightQuiver);
			if (fill) {
				g2.setPaint(new Color(col.getRed(), col.getGreen(), col.getBlue(), 50));
				g2.fill(rightQuiver);
			}
		}
		// The left quiver is clipped to the 50-pixel strip immediately left of the main clip.
		if ((leftShow == true) && !noClip) {
			g2.setClip(new Rectangle(currRect.x - 50, currRect.y, 50, currRect.height));
			g2.setPaint(clearColor);
			g2.draw(leftQuiver);
			if (fill) {
				g2.setPaint(new Color(col.getRed(), col.getGreen(), col.getBlue(), 50));
				g2.fill(leftQuiver);
			}
		}
		g2.setClip(currClip);
	}

	// "stats" min and max bars
	public static void drawStatsBars(Graphics2D g2, double left, double right, LGPixRect plotRect, LGAxis axis, int compactLeft, boolean textBelowLine) {
		LGAbsTimeAxis catAxis;
		boolean dLeftEndCap, dRightEndCap;
		int minPixel, maxPixel;
		SimpleDateFormat df;
		FontMetrics metrics;
		String duration;
		int textPos = 0;
		Preferences prefs;
		boolean showDuration = true;
		String l, r;	// left and right
		String ms;
		
		// left and right are axis values converted with PixXInt. The axis must be an
		// LGAbsTimeAxis, or the cast below throws.
		prefs = GraphLinker.getPreferences();
		// Nothing is drawn when the whole range lies off either side of the plot.
		if (axis.PixXInt(left) > plotRect.right || axis.PixXInt(right) < plotRect.left) {
			System.out.println("stats rect outside of plot border... returning from drawStatsBars");
			return;
		}
		catAxis = (LGAbsTimeAxis)axis;
		// test for clipping
		dLeftEndCap = false;
		dRightEndCap = false;
		// This clip test uses the axis's own stats values, not the left and right arguments. An
		// edge that falls outside the axis pixels loses its vertical bar and is clamped to the
		// axis bounds.
		if (axis.PixXInt(axis.getMinStats()) < axis.getPixelBounds().left) {
			dLeftEndCap = true;
			left = catAxis.getBoundsMin();
		}
		if (axis.PixXInt(axis.getMaxStats()) > axis.getPixelBounds().right) {
			dRightEndCap = true;
			right = catAxis.getBoundsMax();
		}
		minPixel = axis.PixXInt(left);
		maxPixel = axis.PixXInt(right);
		// draw lines
		JLabel tempLabel = new JLabel();
		Font font = tempLabel.getFont();
		font = font.deriveFont(Font.BOLD, DEF_FONT_SIZE);
		g2.setFont(font);
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		metrics = g2.getFontMetrics();
		// Short date with medium time. Its localized pattern is passed through a one-element array
		// so ULGMarker.formatTimeAndYearStrings can replace it with the year and time choices from
		// preferences.
		df = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
		Preferences general = prefs.node(GraphLinker.GENERAL);
		int yearInt = general.getInt(GraphLinker.YEAR_FORMAT, GraphLinker.iYEAR_FORMAT);
		int timeInt = general.getInt(GraphLinker.TIME_FORMAT, GraphLinker.iTIME_FORMAT);
		String[] work = new String[1];
		work[0] = df.toLocalizedPattern();
		ULGMarker.formatTimeAndYearStrings(work, yearInt, timeInt);
		df.applyLocalizedPattern(work[0]);
		
		// do not show duration or dates on OS X when the text is below the line
		if (GraphLinker.isOSXAnd142() && textBelowLine) {
			// This turns off both the duration arrows and the date labels drawn at the end.
			showDuration = false;
		}
		
		// left end cap
		if (!dLeftEndCap) {
			g2.drawLine(minPixel, plotRect.top, minPixel, plotRect.bottom);
		}
		// right end cap
		if (!dRightEndCap) {
			g2.drawLine(maxPixel, plotRect.top, maxPixel, plotRect.bottom);
		}
		int dashLeft = 0;
		int dashRight = 0;
		int textHeight = metrics.getAscent();
		// compactLeft is the baseline of the duration text, and the dates normally sit two ascents
		// above it. With ascent 10, top 0 and bottom 200: 195 is clamped to 190 with dates at 170;
		// 15 is raised to 20 with dates at 40; 30 stays, with dates below at 50.
		textPos = compactLeft - 2 * textHeight;
		if (compactLeft > plotRect.bottom - metrics.getAscent()) {
			// go to bottom minus text height
			compactLeft = plotRect.bottom - metrics.getAscent();
			textPos = compactLeft - 2 * textHeight;
		} else if (compactLeft < plotRect.top + 2 * metrics.getAscent()) {
			// go down two text heights
			compactLeft = plotRect.top + 2 * metrics.getAscent();
			textPos = compactLeft + 2 * textHeight;
		} else if (compactLeft < plotRect.top + 4 * metrics.getAscent()) {
			// near the top: put the date text below the duration
			textPos = compactLeft + 2 * textHeight;
		}
			
		// The duration covers the stats span, not the clamped drawing range.
		duration = ULGMarker.getElapsedTimeString(catAxis.getMaxStats()-catAxis.getMinStats());
		
		if (showDuration)
			drawDuration(g2, duration, minPixel, maxPixel, compactLeft, dLeftEndCap, dRightEndCap);
		
		// Labels show the real stats times even when the bars were clamped.
		Calendar minDTCal = ULGHelp.DoubleMillisToDateTime(catAxis.getMinStats(),catAxis.GetTimeZoneID());
		Calendar maxDTCal = ULGHelp.DoubleMillisToDateTime(catAxis.getMaxStats(),catAxis.GetTimeZoneID());
		l = ULGHelp.formatSpecial(df, minDTCal.getTime());
		r = ULGHelp.formatSpecial(df, maxDTCal.getTime());
		ms = l + r;
		int leftTextPos = textPos;
		// Labels go inside the bars when the gap exceeds both widths plus 8. With min 100, max 400
		// and labels 80 wide each, the left label starts at 104 and the right at 316.
		if ((maxPixel - minPixel)> (metrics.stringWidth(ms) + 4*2)) {
			dashLeft = minPixel + 4;
			dashRight = maxPixel - metrics.stringWidth(r) - 4;
		// not enough room between the bars: put the labels outside
		} else {
			// Otherwise the left label ends 4 pixels before the left bar and the right label
			// starts 4 pixels after the right bar.
			dashLeft = minPixel - 4 - metrics.stringWidth(l);
			dashRight = maxPixel + 4;
			// Each label is pulled back inside the plot, 4 pixels from its edge.
			if (dashLeft < plotRect.left) {	// label to the left of the stats bar would be cut off
				dashLeft = plotRect.left + 4;
			}
			if (dashRight + metrics.stringWidth(r) > plotRect.right) {
				dashRight = plotRect.right - metrics.stringWidth(r) - 4;
			}
			// If the clamped labels would overlap, the left one is raised by one ascent.
			if (dashLeft + metrics.stringWidth(l) > dashRight) {
				leftTextPos -= metrics.getAscent();
			}
		}
		if (showDuration) {
			g2.drawString(l, dashLeft, leftTextPos);
			g2.drawString(r, dashRight, textPos);
		}
	}

	public static void drawHorizArrow(Graphics2D g2, int hLeft, int vCenter, int hRight, int drawLineAt, int arrowType, int w, boolean leftClipped, boolean rightClipped) {
		int halfW;

		// halfW is about two thirds of w. For drawDuration's 12-pixel quiver it is 8, so
		// arrowheads reach 4 pixels above and below vCenter.
		halfW = (int)(w * 0.6666666666666666);
		Polygon poly = new Polygon();
		// draw a triangle arrow
		switch (arrowType) {
		// Type 0 puts the head at hLeft pointing left. When leftClipped, it draws two slanted
		// strokes and a stub instead of a head, marking a cut-off range.
		case 0:	// left
			if (leftClipped) {
				// draw double arrow if arrow is clipped and on the left
				int tmpX = hLeft + w - 2;
				// The slants run between vCenter+halfW and vCenter-halfW, so a break mark is
				// taller than a normal head.
				int tmpY1 = vCenter + halfW;
				int tmpY2 = vCenter - halfW;
				int thickness = 2;
				// draw extra mark
				tmpX -= 1;
				g2.drawLine(tmpX, tmpY1, tmpX + 2 * thickness, tmpY2);
				g2.drawLine(tmpX - 2 * thickness, tmpY1, tmpX, tmpY2);
				g2.drawLine(tmpX - thickness, vCenter, hLeft, vCenter);
			} else {
				// Tip at hLeft, with the base w pixels to the right. The shaft starts at that
				// base.
				poly.addPoint(hLeft, vCenter);
				poly.addPoint(hLeft + w, vCenter - halfW / 2);
				poly.addPoint(hLeft + w, vCenter + halfW / 2);
				poly.addPoint(hLeft, vCenter);
				g2.fillPolygon(poly);
			}
			// draw line
			g2.drawLine(hLeft + w, drawLineAt, hRight, drawLineAt);
			break;
		// Type 1 mirrors type 0 at hRight. The tip uses drawLineAt while the base uses vCenter,
		// and drawDuration passes the same value for both.
		case 1: // right
			if (rightClipped) {
				// draw double arrow if arrow is clipped and on the right
				int tmpX = hRight - w - 2;
				int tmpY1 = vCenter + halfW;
				int tmpY2 = vCenter - halfW;
				int thickness = 2;
				// draw extra mark
				g2.drawLine(tmpX, tmpY1, tmpX + 2 * thickness, tmpY2);
				g2.drawLine(tmpX + 2 * thickness, tmpY1, tmpX + 4 * thickness, tmpY2);
				g2.drawLine(tmpX + 2 * thickness + 2, vCenter, hRight, vCenter);
			} else {
				// The shaft stops 1 pixel short of the head's base.
				poly.addPoint(hRight, drawLineAt);
				poly.addPoint(hRight - w, vCenter - halfW / 2);
				poly.addPoint(hRight - w, vCenter + halfW / 2);
				poly.addPoint(hRight, drawLineAt);
				g2.fillPolygon(poly);
			}
			// draw line
			g2.drawLine(hLeft, drawLineAt, hRight - w - 1, drawLineAt);
			break;
		// Type 2 draws both ends, each following the same clipped or unclipped rule, and the shaft
		// runs between the two bases.
		case 2:	// both
			// left side (fill)
			if (leftClipped) {
				// draw double arrow if arrow is clipped and on the left
				int tmpX = hLeft + w - 2;
				int tmpY1 = vCenter + halfW;
				int tmpY2 = vCenter - halfW;
				int thickness = 2;
				// draw extra mark
				tmpX -= 1;
				g2.drawLine(tmpX, tmpY1, tmpX + 2 * thickness, tmpY2);
				g2.drawLine(tmpX - 2 * thickness, tmpY1, tmpX, tmpY2);
				g2.drawLine(tmpX - thickness, vCenter, hLeft, vCenter);
			} else {
				poly.addPoint(hLeft, vCenter);
				poly.addPoint(hLeft + w, vCenter - halfW / 2);
				poly.addPoint(hLeft + w, vCenter + halfW / 2);
				poly.addPoint(hLeft, vCenter);
				g2.fillPolygon(poly);
			}
			// right side
			if (rightClipped) {
				// draw double arrow if arrow is clipped and on the right
				int tmpX = hRight - w - 2;
				int tmpY1 = vCenter + halfW;
				int tmpY2 = vCenter - halfW;
				int thickness = 2;
				// draw extra mark
				g2.drawLine(tmpX, tmpY1, tmpX + 2 * thickness, tmpY2);
				g2.drawLine(tmpX + 2 * thickness, tmpY1, tmpX + 4 * thickness, tmpY2);
				g2.drawLine(tmpX + 2 * thickness + 2, vCenter, hRight, vCenter);
			} else {
				Polygon poly2 = new Polygon();
				poly2.addPoint(hRight, drawLineAt);
				poly2.addPoint(hRight - w, vCenter - halfW / 2);
				poly2.addPoint(hRight - w, vCenter + halfW / 2);
				poly2.addPoint(hRight, drawLineAt);
				g2.fillPolygon(poly2);
			}
			// draw line
			g2.drawLine(hLeft + w, drawLineAt, hRight - w - 1, drawLineAt);
			break;
		default:
			break;
		}

	}

	public static void drawDuration(Graphics2D g2, String duration, int left, int right, int vTop, boolean leftClipped, boolean rightClipped) {
		FontMetrics metrics;
		int quiverSize = 12;
		int width;
		int centerS2, centerS3;
		int dashLeft, dashRight;

		metrics = g2.getFontMetrics();
		// Arrows sit at half an ascent above the text baseline, level with the middle of the text.
		centerS3 = vTop - (metrics.getAscent()/ 2);
		width = metrics.stringWidth(duration);
		// centerS2 is the x where the text starts when it is centred between left and right.
		centerS2 = (left + (right - left) / 2) - width / 2;
		// Layout 1: text centred with an arrow on each side when the gap exceeds the text width
		// plus 36. With left 100, right 300 and text 60 wide, the text starts at 170, the left
		// arrow spans 100 to 166 and the right spans 234 to 300.
		if ((right - left) > metrics.stringWidth(duration) + 7*4 + 8) { // s1 <----duration---> s2
			g2.drawString(duration, centerS2, vTop);
			// to left
			dashLeft = left;
			dashRight = centerS2 - 4;
			drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 0, quiverSize, leftClipped, rightClipped);
			// to right
			dashLeft = centerS2 + metrics.stringWidth(duration) + 4;
			dashRight = right;
			drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 1, quiverSize, leftClipped, rightClipped);
		} else if (right - left > 4*7) { // s1 <--duration-->  | s2
			// Layout 2: gaps wider than 28 get a two-headed arrow between the bars, with the text
			// 4 pixels past the right bar.
			g2.drawString(duration, right + 4, vTop);
			dashLeft = left;
			dashRight = right;
			drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 2, quiverSize, leftClipped, rightClipped);
		} else { // |s1   s2|   -->(duration)
			// Layout 3: in narrow gaps the text starts 22 pixels past the right bar. 18-pixel
			// arrows outside the bars point in toward them, and only one arrow is drawn when an
			// end is clipped. Clipping marks are disabled here.
			g2.drawString(duration, right + 18 + 4, vTop);
			if (rightClipped) {
				// to left
				dashLeft = left - 18;
				dashRight = left;
				drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 1, quiverSize, false, false);
			} else if (leftClipped) {
				// to right
				dashLeft = right;
				dashRight = right + 18;
				drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 0, quiverSize, false, false);
			} else {
				// left
				dashLeft = left - 18;
				dashRight = left;
				drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 1, quiverSize, false, false);
				// to right
				dashLeft = right;
				dashRight = right + 18;
				drawHorizArrow(g2, dashLeft, centerS3, dashRight, centerS3, 0, quiverSize, false, false);
			}
		}

	}

	public void LGVertString(String str, LGPixRect rect) {
		int x, y;
		int currX, currY;
		int width, height;
		LGPixRect er = new LGPixRect();
		er.setDereferencedValues(rect);
		width = Math.abs(er.right - er.left);
		height = Math.abs(er.bottom - er.top);
		currX = er.left;
		currY = er.top;
		// After the 270-degree rotation the text reads bottom to top. Moving x right by the font
		// height keeps the glyphs inside the rectangle.
		x = (currX + LGStringHeight(str));
		// Half the string width is added because the rotated text runs upward from its origin,
		// which centres it vertically.
		y = (currY + (Math.abs(er.bottom - er.top) / 2) + LGStringWidth(str) / 2);
		Paint paintSave = g2.getPaint();
		Font fontSave = g2.getFont();
		g2.setFont(mFont);
		g2.setPaint(mBrush);
		// rotate world coordinates vertically
		AffineTransform at = g2.getTransform();
		g2.translate(x, y);
		g2.rotate(Math.toRadians(270));
		if (str.length() > 0)
			g2.drawString(str, 0, 0);
		// Runs before the transform is restored, so any debug lines come out rotated.
		DebugDraw(er);
		// restore world coordinates
		g2.setTransform(at);
		g2.setFont(fontSave);
		g2.setPaint(paintSave);
	}

	public void LGVertStringBackwards(String str, LGPixRect rect) {
		int x, y;
		int currX, currY;
		int width, height;
		LGPixRect er = new LGPixRect();
		er.setDereferencedValues(rect);
		width = Math.abs(er.right - er.left);
		height = Math.abs(er.bottom - er.top);
		currX = er.left;
		currY = er.top;
		x = currX;
		// At 90 degrees the text runs downward, so half its width is subtracted to centre it. The
		// rotated glyphs lie to the left of x = left.
		y = (currY + (Math.abs(er.bottom - er.top) / 2) - LGStringWidth(str) / 2);
		Paint paintSave = g2.getPaint();
		Font fontSave = g2.getFont();
		g2.setFont(mFont);
		g2.setPaint(mBrush);
		// rotate world coordinates vertically
		AffineTransform at = g2.getTransform();
		g2.translate(x, y);
		g2.rotate(Math.toRadians(90));
		if (str.length() > 0)
			g2.drawString(str, 0, 0);
		DebugDraw(er);
		// restore world coordinates
		g2.setTransform(at);
		g2.setFont(fontSave);
		g2.setPaint(paintSave);
	}

	public void LGHorizString(String str, LGPixRect rect) {
		// A null string draws nothing, and an empty one gets only debug lines.
		if (str == null)
			return;
		int x, y;
		LGPixRect er = new LGPixRect();
		er.setDereferencedValues(rect);
		Font fontSave = g2.getFont();
		Paint paintSave = g2.getPaint();
		g2.setFont(mFont);
		g2.setPaint(mBrush);
		FontMetrics fMetrics = g2.getFontMetrics();
		// Centred horizontally. The sign multipliers keep it centred when the bounds are inverted.
		x = er.left + ((er.right - er.left) / 2) - (LGStringWidth(str) / 2) * WidthSign();
		// The baseline is half a line height below the vertical centre, less 2 pixels.
		y = er.top + (er.bottom - er.top) / 2 + (LGStringHeight(str) / 2) * HeightSign() - 2;
		if (str.length() > 0)
			g2.drawString(str, x, y);
		g2.setFont(fontSave);
		g2.setPaint(paintSave);
		DebugDraw(rect);
	}

	public int LGStringWidth(String str) {
		// Measured with mFont, the font the text routines draw with, rather than g2's current
		// font. g2 must already be set.
		FontMetrics fMetrics = g2.getFontMetrics(mFont);
		return fMetrics.stringWidth(str);
	}

	public int LGStringHeight(String str) {
		// str is not used. The result is the font's full line height (ascent, descent and
		// leading).
		FontMetrics fMetrics = g2.getFontMetrics(mFont);
		return fMetrics.getHeight();
	}

	public void SetPixelBounds(LGPixRect rect) {
		// Copies values so the caller's rectangle is not shared with mBorder.
		mBorder.left = rect.left;
		mBorder.right = rect.right;
		mBorder.top = rect.top;
		mBorder.bottom = rect.bottom;
	}

	public void GetPixelBounds(LGPixRect rect) {
		rect.left = mBorder.left;
		rect.right = mBorder.right;
		rect.top = mBorder.top;
		rect.bottom = mBorder.bottom;
	}

	public LGPixRect getPixelBounds() {
		LGPixRect rect = new LGPixRect();
		rect.left = mBorder.left;
		rect.right = mBorder.right;
		rect.top = mBorder.top;
		rect.bottom = mBorder.bottom;
		return rect;
	}

	public boolean PixelInPane(int x, int y) {
		// Inclusive on every edge. It assumes left <= right and top <= bottom; with inverted
		// bounds no pixel is inside.
		if (x >= mBorder.left && x <= mBorder.right &&
			y >= mBorder.top && y <= mBorder.bottom) {
			return true;
		}
		return false;
	}

	public short WidthSign() {
		// A zero width counts as positive.
		if (LGPixWidth() >= 0)
			return 1;
		return -1;
	}

	public short HeightSign() {
		if (LGPixHeight() >= 0)
			return 1;
		return -1;
	}

	public static Color ColorTableToRGB(short number) {
		// Only indexes 0 to 19 are valid. Any other index throws ArrayIndexOutOfBoundsException.
		return sColorArray[number];
	}

	public void setPaneColor(Color col) {
		// The current pen and brush keep their colours until LGRestoreColor runs.
		mPaneColor = new Color(col.getRed(), col.getGreen(),
							   col.getBlue(), col.getAlpha());
	}

	public void SetPenColor(Color col) {
		mPenColor = new Color(col.getRed(), col.getGreen(),
							  col.getBlue(), col.getAlpha());
	}

	public Color getPaneColor() {
		return mPaneColor;
	}

	public Color GetPenColor() {
		return mPenColor;
	}

	public void CommonRealBounds(double[] bounds) {
		// The base version reports a fixed -1 to 1 range for both pairs. The array must hold at
		// least four entries.
		bounds[0] = -1;
		bounds[1] = 1;
		bounds[2] = -1;
		bounds[3] = 1;
	}

	public double CommonRealX(int x) {
		// The base version maps every pixel to 0.0.
		return 0.0;
	}

	public double CommonRealY(int y) {
		return 0.0;
	}

	public static double Distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(((x1-x2) * (x1-x2)) + ((y1-y2) * (y1-y2)));
	}

	public void SetPrintingFlag(boolean flag) {
		// While set, SetGraphics skips the one-time font reset.
		mPrinting = flag;
	}

	public boolean IsPrinting() {
		return mPrinting;
	}
	
	public void SetColorPrintFlag(boolean flag) {
		mColorPrint = flag;
	}
	
	public boolean IsColorPrint() {
		return mColorPrint;
	}
	
	public void SetOpaquePrintFlag(boolean flag) {
		// While set, LGApplyColor drops alpha and DrawSelected draws nothing.
		mOpaquePrint = flag;
	}
	
	public boolean IsOpaquePrint() {
		return mOpaquePrint;
	}

	public void SetSelectedFlag(boolean flag) {
		mSelected = flag;
	}

	public boolean IsSelected() {
		return mSelected;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		if (this instanceof LGValueAxis) {
			System.out.println("inName: " + name);	
		}
		mName = name;
	}

	public int getLineStyle() {
		return mLineStyle;
	}

	public void setLineStyle(int ls) {
		mLineStyle = ls;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lw) {
		// Only the number is stored; mPen keeps its width until InitNonSerialized or readObject
		// rebuilds it. LGApplyLineStyle still scales dash lengths by this value.
		mLineWidth = lw;
	}

	public short getPointSize() {
		return mPtRadius;
	}

	public void setPointSize(short ps) {
		mPtRadius = ps;
	}

	public void LGApplyLineStyle(int lsInt) {
		// Legend panes use the fixed dash arrays, and unknown codes leave the pen unchanged.
		if (this instanceof LGLegend) {
			switch (lsInt) {
				case 0:		// dot
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(),
											mPen.getLineJoin(), (float)10.0, lsSelDot, (float)0.0);
					break;
				case 1:		// solid
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(), mPen.getLineJoin());
					break;
				case 2:		// dashed
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(),
												mPen.getLineJoin(), (float)10.0,
												lsSelDashed, (float)0.0);
					break;
				case 3:		// long dashed 
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(),
												mPen.getLineJoin(), (float)10.0,
												lsSelLongDashed, (float)0.0);
					break;
				case 4:		// dash dot
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(),
												mPen.getLineJoin(), (float)10.0,
												lsSeldDashDot, (float)0.0);
					break;
				default:
					break;
			}
			return;
		}
		// Other panes scale dashes by mLineWidth. With width 2: dot {2, 5}, dashed {10, 7}, long
		// dashed {30, 7}, dash-dot {12, 5, 2, 5}. Round caps stretch each dash by the stroke
		// width.
		switch (lsInt) {
				case 0:		// dot
					float[] dashArrayDot = {mLineWidth, 3 + mLineWidth};
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(),
						mPen.getLineJoin(), (float)10.0, dashArrayDot, (float)0.0);
					break;
				case 1:		// solid
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(), 
						mPen.getLineJoin());
					break;
				case 2:
					float[] dashArray = {5 * mLineWidth, 5 + mLineWidth};
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(), 
						mPen.getLineJoin(), (float)10.0, dashArray, (float)0.0);
					break;
				case 3:
					float[] dashArrayLong = {15 * mLineWidth, 5 + mLineWidth};
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(), 
						mPen.getLineJoin(), (float)10.0, dashArrayLong, (float)0.0);
					break;
				case 4:
					float[] dotDashArray = {6 * mLineWidth, 3 + mLineWidth, mLineWidth, 3 + mLineWidth};
					mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(), 
						mPen.getLineJoin(), (float)10.0, dotDashArray, (float) 0.0);
				default:
					break;
		}
	}

	public void LGRestoreLineStyle() {
		// Returns to a solid line but keeps the current width, cap and join.
		mPen = new BasicStroke(mPen.getLineWidth(), mPen.getEndCap(), mPen.getLineJoin());
	}
	
	//	set a pen width (solid line)
    protected void LGApplyPenWidth(float pWidth) {
		// Keeps the current dash pattern, so a styled line can be widened, for example for
		// selection.
		mPen = new BasicStroke(pWidth, mPen.getEndCap(),
			mPen.getLineJoin(), mPen.getMiterLimit(),
			mPen.getDashArray(), mPen.getDashPhase());
    }
      
    //	restore the pen style and width minus the selected pen width
    protected void LGRestorePenWidth() {
		// Resets to 1 pixel, not to mLineWidth, and keeps the dash pattern.
		mPen = new BasicStroke(1.0f, mPen.getEndCap(),
			mPen.getLineJoin(), mPen.getMiterLimit(),
			mPen.getDashArray(), mPen.getDashPhase());
    }

	public void LGApplyColor(Color col) {
		// For opaque output, for example red at alpha 128, pen and brush both become opaque red.
		if (IsOpaquePrint() && col.getAlpha() != 255) {
			// cancel out alpha channel for opaque printing (in case of semi-translucent colors)
			Color workingColor = new Color(col.getRed(), col.getGreen(), col.getBlue());
			LGApplyPenColor(workingColor);
			LGApplyBrushColor(workingColor);
			return;
		}
		LGApplyPenColor(col);
		LGApplyBrushColor(col);
	}

	// sets back to panecolor
	public void LGRestoreColor() {
		// Pen and brush both return to the pane colour, including its alpha.
		LGRestoreBrushColor();
		LGRestorePenColor();
	}

	protected void LGApplyPenColor(Color col) {
		mPenColor = new Color(col.getRed(), col.getGreen(), col.getBlue(), col.getAlpha());
	}

	protected void LGRestorePenColor() {
		mPenColor = new Color(mPaneColor.getRed(), mPaneColor.getGreen(), mPaneColor.getBlue(), mPaneColor.getAlpha());
	}

	protected void LGApplyBrushColor(Color col) {
		mBrush = new Color(col.getRed(), col.getGreen(), col.getBlue(), col.getAlpha());
	}

	protected void LGRestoreBrushColor() {
		mBrush = new Color(mPaneColor.getRed(), mPaneColor.getGreen(), mPaneColor.getBlue(), mPaneColor.getAlpha());
	}

	public void LGMoveTo(int x, int y) {
		mOrigin = new Point(x, y);
	}

	public void LGLineTo(int x, int y) {
		// Draws from mOrigin and leaves mOrigin where it was, so each segment needs its own
		// LGMoveTo.
		saveGraphicsState(g2);
		g2.setStroke(mPen);
		g2.setPaint(mPenColor);
		g2.draw(new Line2D.Double(mOrigin.x, mOrigin.y, x, y));
		restoreGraphicsState(g2);
	}

	public void SetGraphics(Graphics2D graphics2D) {
		g2 = graphics2D;
		// The first non-printing call replaces mFont with the default at the current
		// DEF_FONT_SIZE. This discards any font set earlier with SetFont.
		if ((!mCustomFont) && (IsPrinting() == false)) {
			mCustomFont = true;
			SetCustomFont();
		}
	}
	
	public Graphics2D GetGraphics() {
		return g2;
	}
	
	public void SetCustomFont() {
		SetFont(new Font(m_strDefaultFont, Font.PLAIN, DEF_FONT_SIZE));
	}

	//	Draw an outlined oval within a given rectangle
	public void LGFrameOval (LGPixRect r) {
		LGPixRect er = new LGPixRect(r.top, r.left, r.bottom, r.right);
		// Fills white first, so a framed oval hides what lies under it.
		Ellipse2D.Double oval = new Ellipse2D.Double(er.R().x, er.R().y, er.R().width, er.R().height);
		saveGraphicsState(g2);
		g2.setPaint(Color.white);
		g2.fill(oval);	// set background to white
		g2.setPaint(mPenColor);
		g2.setStroke(mPen);
		g2.draw(oval);
		restoreGraphicsState(g2);
	}
	
	//	Draw an outlined rectangle (border)
	public void LGFrameRect (LGPixRect r) {
		LGPixRect er = new LGPixRect(r.top, r.left, r.bottom, r.right);
		Rectangle2D.Double border = new Rectangle2D.Double(er.R().x, er.R().y, er.R().width, er.R().height);
		saveGraphicsState(g2);
		g2.setPaint(Color.white); // set background to white
		g2.fill(border);
		g2.setPaint(mPenColor);
		g2.setStroke(mPen);
		g2.draw(border);
		restoreGraphicsState(g2);
	}

	public void LGSolidOval (LGPixRect r) {
		LGPixRect er = new LGPixRect(r.top, r.left, r.bottom, r.right);
		Ellipse2D.Double oval = new Ellipse2D.Double(er.R().x, er.R().y, er.R().width, er.R().height);
		saveGraphicsState(g2);
		g2.setPaint(mBrush);
		g2.fill(oval);
		g2.setPaint(mPenColor);
		g2.setStroke(mPen);
		g2.draw(oval);
		restoreGraphicsState(g2);
	}

	public void LGSolidRect(LGPixRect r) {
		LGPixRect er = new LGPixRect(r.top, r.left, r.bottom, r.right);
		Rectangle2D.Double border = new Rectangle2D.Double(er.R().x, er.R().y, er.R().width, er.R().height);
		saveGraphicsState(g2);
		g2.setPaint(mBrush);
		g2.fill(border);
		g2.setPaint(mPenColor);
		g2.setStroke(mPen);
		g2.draw(border);
		restoreGraphicsState(g2);
	}

	// hollow rectangle with current pen color
	public void LGHollowRect(LGPixRect r) {
		LGPixRect er = new LGPixRect(r.top, r.left, r.bottom, r.right);
		Rectangle2D.Double border = new Rectangle2D.Double(er.R().x, er.R().y, er.R().width, er.R().height);
		saveGraphicsState(g2);
		g2.setPaint(mPenColor);
		g2.setStroke(mPen);
		g2.draw(border);
		restoreGraphicsState(g2);
	}
	
	public void LGGradientRect(LGPixRect r, Color c1, Color c2, boolean top) {
		saveGraphicsState(g2);
		LGPixRect er = new LGPixRect(r.top, r.left, r.bottom, r.right);
		// With top set, the upper three quarters are solid c1 and the bottom quarter fades from c1
		// to c2. With a height of 40, the solid part is 0 to 30 and the fade 30 to 40.
		if (top) {
			Rectangle2D.Double topQuarter = new Rectangle2D.Double(er.R().x, er.R().y, er.R().width, (int)((float)er.R().height * 0.75));
			Rectangle2D.Double bottomQuarter = new Rectangle2D.Double(er.R().x, er.R().y + (int)((float)er.R().height * 0.75), er.R().width, (int)((float)er.R().height * 0.25));
			GradientPaint vertGradient = new GradientPaint(er.R().x, er.R().y + (int)((float)er.R().height * 0.75), c1, er.R().x, er.R().y + er.R().height, c2);
			g2.setPaint(vertGradient);
			g2.fill(bottomQuarter);
			g2.setPaint(c1);
			g2.fill(topQuarter);
		} else {
			// Otherwise the top quarter fades from c1 to c2 and the remaining three quarters are
			// solid c2.
			Rectangle2D.Double top3Quarters = new Rectangle2D.Double(er.R().x, er.R().y, er.R().width, (int)((float)er.R().height * 0.25));
			Rectangle2D.Double bottomQuarter = new Rectangle2D.Double(er.R().x, er.R().y + (int)((float)er.R().height * 0.25), er.R().width, (int)((float)er.R().height * 0.75));
			GradientPaint vertGradient = new GradientPaint(er.R().x, er.R().y, c1, er.R().x, er.R().y + (int)((float)er.R().height * 0.25), c2);
			g2.setPaint(vertGradient);
			g2.fill(top3Quarters);
			g2.setPaint(c2);
			g2.fill(bottomQuarter);
		}
		restoreGraphicsState(g2);
	}

	public void LGLockIcon(Image icon, int x, int y) {
		// The null observer means the image must already be loaded, or it may not appear.
		g2.drawImage(icon, x, y, null);
	}

	public void updateFontSize(int fontSize) {
		// This changes the default size for every pane, not just this one.
		DEF_FONT_SIZE = fontSize;
		Font font = GetFont();
		SetFont(new Font(font.getName(), font.getStyle(), fontSize));
	}

	public void SetFont(Font font) {
		// The copy keeps only name, style and integer size.
		mFont = new Font(font.getName(), font.getStyle(), font.getSize());
	}

	public Font GetFont() {
		return new Font(mFont.getName(), mFont.getStyle(), mFont.getSize());
	}

	protected int LGPixTop() {
		return mBorder.top;
	}

	protected int LGPixLeft() {
		return mBorder.left;
	}

	protected int LGPixBottom() {
		return mBorder.bottom;
	}

	protected int LGPixRight() {
		return mBorder.right;
	}

	protected int LGPixWidth() {
		// Negative when right is less than left. WidthSign relies on that.
		return mBorder.right - mBorder.left;
	}

	protected int LGPixHeight() {
		return mBorder.bottom - mBorder.top;
	}

	// resets graphics, pen, brush and font
	public void InitNonSerialized(Graphics2D graphics)
	{
		// Re-establishes the transient state after deserialization. mPenColor is left as it was.
		g2 = graphics;
		mPen = new BasicStroke(mLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
		// new Color(int) drops alpha, so the brush becomes an opaque copy of the pane colour.
		mBrush = new Color(mPaneColor.getRGB());
		if (this instanceof LGTitle) {
			// Title panes get a font 3 points larger than the default.
			mFont = new Font(m_strDefaultFont, Font.PLAIN, DEF_FONT_SIZE + 3);
		} else {
			mFont = new Font(m_strDefaultFont, Font.PLAIN, DEF_FONT_SIZE);
		}
	}
}
