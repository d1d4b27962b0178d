/*
 * Draws plots into off-screen images and checks where their parts land. Each test creates an
 * AppletGraphLinker, builds an LGView and adds series through ULGGraphMaker.AddSeriesToView. It
 * then gives the view a Graphics2D and pixel bounds before Draw, because axis pixel bounds and the
 * series' PixX and PixY mappings are read only after that layout. Text is observed by subclassing
 * a pane and overriding LGHorizString to record each string, and for axes its rectangle, before
 * delegating to the normal drawing. The first test checks the data extremes, the legend and the
 * curve pixels. The second checks the range given to a constant series and where tick labels sit.
 */
package Graphing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class PlotDrawingTest
{
	/**
	 * Image size in pixels; the view's bounds are passed as LGPixRect(0, 0, H, W), that is top,
	 * left, bottom, right.
	 */
	static final int W = 640;
	static final int H = 400;

	/** Hourly times from 2020-03-01 00:00 GMT. */
	static double[] hours(int n)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear() zeroes every field, seconds and milliseconds included, so the first time is
		// exactly midnight.
		c.clear();
		c.set(2020, Calendar.MARCH, 1);
		double[] t = new double[n];
		for (int i = 0; i < n; i++)
			t[i] = c.getTimeInMillis() + i * 3600000.0;
		return t;
	}

	@Test
	public void builtViewDrawsSeriesAcrossItsAxesWithItsNameInTheLegend()
	{
		new AppletGraphLinker();
		final ArrayList legendText = new ArrayList();
		LGView view = new LGView();
		// The override records every string the legend draws and still calls the superclass, so
		// the legend is painted as usual.
		view.AddPane(new LGLegend() {
			public void LGHorizString(String s, LGPixRect r) {
				legendText.add(s);
				super.LGHorizString(s, r);
			}
		});
		double[] t = hours(11);
		double[] v = {12.5, 14, 17, 21.25, 19, 16, 15.5, 13, 11, 10.5, 11.75};
		LGSeries s = ULGGraphMaker.AddSeriesToView(view, "Temperature", "", t, v, "GMT");

		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, W, H);
		view.SetGraphics(g);
		// Must come before Draw, which lays the panes out inside these bounds.
		view.SetPixelBounds(new LGPixRect(0, 0, H, W));
		view.Draw();
		g.dispose();

		// These bounds are valid only after Draw has laid the axes out.
		LGPixRect time = s.GetAxis(0).getPixelBounds();
		LGPixRect value = s.GetAxis(1).getPixelBounds();
		assertEquals(2, s.GetAxis(0).getLocation());
		assertEquals(1, s.GetAxis(1).getLocation());
		// The data fill the axes exactly: the first and last times fall on the time pane's left
		// and right edges, and the highest (21.25) and lowest (10.5) values fall on the value
		// pane's top and bottom.
		assertEquals(time.left, s.PixX(t[0]));
		assertEquals(time.right, s.PixX(t[10]));
		assertEquals(value.top, s.PixY(21.25));
		assertEquals(value.bottom, s.PixY(10.5));
		assertTrue(legendText.contains("Temperature"));
		// the curve passes through its points
		assertNotEquals(0xffffff, img.getRGB(s.PixX(t[5]), s.PixY(v[5])) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(s.PixX(t[5]), s.PixY(v[5]) - 20) & 0xffffff);
	}

	/** A value axis that records where it puts its tick labels. */
	static LGValueAxis labelledAxis(int location, String name, final ArrayList labels, final ArrayList rects)
	{
		return new LGValueAxis(location, name, 0, 1) {
			public void LGHorizString(String s, LGPixRect r) {
				labels.add(s);
				// Keeps a copy of the four edges rather than r itself, so a later change to that
				// object cannot alter what was recorded.
				rects.add(new LGPixRect(r.top, r.left, r.bottom, r.right));
				super.LGHorizString(s, r);
			}
		};
	}

	@Test
	public void constantSeriesGetsAWholeUnitRangeAndEveryTickLabelFitsItsAxis()
	{
		new AppletGraphLinker();
		LGView view = new LGView();
		ArrayList flat = new ArrayList();
		ArrayList flatRects = new ArrayList();
		ArrayList fine = new ArrayList();
		ArrayList fineRects = new ArrayList();
		// assertBesideName expects the name strip at the pane's left edge for location 1 and at
		// its right edge otherwise.
		LGValueAxis flatAxis = labelledAxis(1, "C", flat, flatRects);
		LGValueAxis fineAxis = labelledAxis(3, "Pa", fine, fineRects);
		view.AddPane(flatAxis);
		view.AddPane(fineAxis);
		double[] t = hours(4);
		ULGGraphMaker.AddSeriesToView(view, "Temp", "C", t, new double[] {21.5, 21.5, 21.5, 21.5}, "GMT");
		ULGGraphMaker.AddSeriesToView(view, "Pressure", "Pa", t, new double[] {101325.2, 101325.25, 101325.3, 101325.22}, "GMT");
		// full scale, as the plot window fits its axes
		view.UnionAll();
		double[] b = new double[2];
		flatAxis.GetRealBounds(b);
		// A flat series of 21.5 gets bounds 20.4 to 22.6, a span of 2.2 centred on the value,
		// instead of a zero-width range.
		assertEquals(20.4, b[0], 1E-9);
		assertEquals(22.6, b[1], 1E-9);

		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		view.SetGraphics(g);
		view.SetPixelBounds(new LGPixRect(0, 0, H, W));
		view.Draw();
		g.dispose();
		// The first label drawn is the lower bound itself.
		assertEquals("20.4", flat.get(0));
		// Values that differ only in hundredths are labelled to two decimals.
		assertTrue(fine.contains("101325.22"));
		assertBesideName(flatAxis, flatRects);
		assertBesideName(fineAxis, fineRects);
	}

	/** Each label lies in the axis' pane, clear of the name strip along its outer edge. */
	static void assertBesideName(LGValueAxis axis, ArrayList rects)
	{
		LGPixRect pane = axis.getPixelBounds();
		// The strip kept for the name is as wide as the name's text height.
		int name = axis.LGStringHeight(axis.getName());
		for (int i = 0; i < rects.size(); i++)
		{
			LGPixRect r = (LGPixRect) rects.get(i);
			if (axis.getLocation() == 1)
				assertTrue(r.left >= pane.left + name && r.right <= pane.right);
			else
				assertTrue(r.left >= pane.left && r.right <= pane.right - name);
		}
	}
}
