/*
 * Records a plot view for saving and rebuilds it later. For saving, addAxis, encodeSeries,
 * addLabel, setLegend and setTitle collect plain records into lists. finishAxes, finishSeries and
 * labelListToArray then copy those lists into the arrays, and buildView reads only the arrays, so
 * those calls must come after all the adds. Series find their axes by the axis uniqID, and labels
 * find their series by position in the series array. buildView creates fresh panes from the
 * records and adds them to the plot's view.
 */
package Milebex;

import Graphing.LGAbsTimeAxis;
import Graphing.LGAxis;
import Graphing.LGLabel;
import Graphing.LGLegend;
import Graphing.LGPixPoint;
import Graphing.LGSeries;
import Graphing.LGTitle;
import Graphing.LGValueAxis;
import Graphing.LGView;
import Graphing.PlotControl;

import RalreVan.OChannel;
import RalreVan.OMeasurement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A plot view in the form it is saved in a project file: format version and vendor, cross-hair,
 * border, axes, series (with their data encoded), labels, legend and title font. The panes are
 * kept as plain records, so the file holds no drawing state; buildView makes the panes again.
 */
public class HOBOViewX implements Serializable
{
    /** What is kept of an axis. */
    static class AxisX implements Serializable
    {
        boolean timeAxis;
        int location;
        String name;
        double min;
        double max;
        /**
         * The key that a series' xAxisUID and yAxisUID refer to when the view is rebuilt.
         */
        double uniqID;
        boolean customTicks;
        double majorTick;
        double minorTick;
        int color;
        boolean grid;
        boolean hidden;
        boolean locked;
        /**
         * These three fields are filled only when timeAxis is true.
         */
        String timeZoneID;
        int type;
        double startTime;
    }

    /** What is kept of a label. */
    static class LabelX implements Serializable
    {
        String text;
        int x;
        int y;
        boolean freeFloat;
        boolean hidden;
        boolean borderShown;
        boolean showValue;
        /**
         * Position in the view's series array. buildView reattaches the label only when this is in
         * range and freeFloat is false.
         */
        int seriesIndex;
        int pointIndex;
        int textColor;
        int backgroundColor;
        String fontName;
        int fontSize;
        int fontStyle;
        int pad;
        int quadrant;
    }

    int version;
    String vendor;
    /**
     * Cross-hair time, restored into the plot state's marked time.
     */
    double xHair = 0.0;
    boolean showBorder = true;
    boolean legendHidden;
    int legendLocation = 3;
    /**
     * Set only by setLegend; without it, buildView adds no legend pane.
     */
    boolean hasLegend;
    String title;
    boolean titleHidden;
    String tFont;
    int tFontSz;
    int tFontAttr;

    /**
     * Collection lists, filled while saving. The arrays below start empty, so buildView adds no
     * axes, series or labels until the matching finish call has run.
     */
    ArrayList axisList = new ArrayList();
    ArrayList seriesList = new ArrayList();
    ArrayList labelList = new ArrayList();
    AxisX[] axes = new AxisX[0];
    HOBOSeriesX[] series = new HOBOSeriesX[0];
    LabelX[] labels = new LabelX[0];

    public HOBOViewX()
    {
    }

    /**
     * Adds a series whose description comes from meta and whose values are encoded, on the axes
     * with the given identifiers; returns it.
     */
    public HOBOSeriesX encodeSeries(double[] values, double xAxisUID, double yAxisUID, HOBOSeriesX meta)
    {
        // The copy constructor takes no encoded arrays or indices from meta, so this series starts
        // with an empty store and its values get index 0. Its time index stays -1, so it is evenly
        // spaced unless times are encoded and set on the returned series.
        HOBOSeriesX s = new HOBOSeriesX(meta);
        s.xAxisUID = xAxisUID;
        s.yAxisUID = yAxisUID;
        s.values = s.encode(values);
        seriesList.add(s);
        return s;
    }

    public void addAxis(LGAxis axis)
    {
        AxisX a = new AxisX();
        // The extra time-axis fields are read only from an absolute-time axis.
        a.timeAxis = axis instanceof LGAbsTimeAxis;
        a.location = axis.getLocation();
        a.name = axis.getName();
        a.min = axis.mMinReal;
        a.max = axis.mMaxReal;
        a.uniqID = axis.mUniqID;
        a.customTicks = axis.getCustomTicks();
        a.majorTick = axis.getMajorTick();
        a.minorTick = axis.getMinorTick();
        // A null pane colour is saved as black.
        a.color = axis.getPaneColor() == null ? Color.black.getRGB() : axis.getPaneColor().getRGB();
        a.grid = axis.getGrid();
        a.hidden = axis.getHidden();
        a.locked = axis.getLocked();
        if (a.timeAxis)
        {
            LGAbsTimeAxis t = (LGAbsTimeAxis) axis;
            a.timeZoneID = t.GetTimeZoneID();
            a.type = t.getType();
            a.startTime = t.getStartTime();
        }
        axisList.add(a);
    }

    public void addLabel(LGLabel label)
    {
        LabelX l = new LabelX();
        l.text = label.getName();
        // A label with no location is saved at (0, 0).
        l.x = label.mLoc == null ? 0 : label.mLoc.x;
        l.y = label.mLoc == null ? 0 : label.mLoc.y;
        l.freeFloat = label.getFreeFloat();
        l.hidden = label.getHidden();
        l.borderShown = label.getBorderShown();
        l.showValue = label.getShowValue();
        l.seriesIndex = label.getSeriesIndex();
        l.pointIndex = label.getPointIndex();
        l.textColor = label.getTextColor() == null ? Color.black.getRGB() : label.getTextColor().getRGB();
        // Missing text and background colours are saved as black and light grey.
        l.backgroundColor = label.getBkgdColor() == null ? Color.lightGray.getRGB() : label.getBkgdColor().getRGB();
        l.fontName = label.getFontName();
        l.fontSize = label.getFontSize();
        l.fontStyle = label.getFontStyle();
        l.pad = label.getPad();
        l.quadrant = label.getQuadrant();
        labelList.add(l);
    }

    public void setLegend(LGLegend legend)
    {
        hasLegend = true;
        legendHidden = legend.getHidden();
        legendLocation = legend.getLocation();
    }

    public void setTitle(LGTitle t)
    {
        title = t.getName();
        titleHidden = t.getHidden();
    }

    public void finishAxes() { axes = (AxisX[]) axisList.toArray(new AxisX[axisList.size()]); }
    public void finishSeries() { series = (HOBOSeriesX[]) seriesList.toArray(new HOBOSeriesX[seriesList.size()]); }
    public void labelListToArray() { labels = (LabelX[]) labelList.toArray(new LabelX[labelList.size()]); }

    public HOBOSeriesX[] getSeries() { return series; }

    public int getVersion() { return version; }
    public void setVersion(int v) { version = v; }
    public String getVendor() { return vendor; }
    public void setVendor(String v) { vendor = v; }
    public void setXHair(double time) { xHair = time; }
    public void setShowBorder(boolean b) { showBorder = b; }
    public String getTitle() { return title; }
    public void setTFont(String name) { tFont = name; }
    public void setTFontSz(int size) { tFontSz = size; }
    public void setTFontAttr(int style) { tFontAttr = style; }

    /**
     * Puts the saved view into the plot's (empty) view: legend and title, the axes, the series on
     * the axes they were saved with (event series again one row apart at the bottom), the labels
     * and the cross-hair.
     */
    public void buildView(PlotControl pc)
    {
        // The view is expected to be empty: panes are only added here, never cleared.
        LGView view = pc.plotViewState.view;
        view.mDrawBorder = showBorder;
        if (hasLegend)
        {
            LGLegend legend = new LGLegend();
            legend.setLocation(legendLocation);
            legend.mHidden = legendHidden;
            view.AddPane(legend);
            view.mShowLegend = !legendHidden;
        }
        if (title != null)
        {
            LGTitle t = new LGTitle(title);
            t.mHidden = titleHidden;
            // A custom title font is kept only when a font name was set; tFontAttr is its style
            // and tFontSz its size.
            if (tFont != null)
            {
                t.SetFont(new Font(tFont, tFontAttr, tFontSz));
                t.mCustomFont = true;
            }
            view.AddPane(t);
            view.mShowTitle = !titleHidden;
        }

        // Axes are keyed by their uniqID wrapped in a Double. If two axes share an ID, both are
        // added to the view, but series resolve to the later one.
        HashMap axesByID = new HashMap();
        for (int i = 0; i < axes.length; i++)
        {
            AxisX a = axes[i];
            LGAxis axis;
            if (a.timeAxis)
            {
                LGAbsTimeAxis t = new LGAbsTimeAxis(a.location, a.name, a.min, a.max, a.timeZoneID);
                t.setType(a.type);
                t.setStartTime(a.startTime);
                axis = t;
            }
            else
                axis = new LGValueAxis(a.location, a.name, a.min, a.max);
            axis.mUniqID = a.uniqID;
            axis.setCustomTicks(a.customTicks);
            axis.setMajorTick(a.majorTick);
            axis.setMinorTick(a.minorTick);
            axis.setPaneColor(new Color(a.color));
            // One saved colour is used for both the pane colour and the pen colour.
            axis.SetPenColor(new Color(a.color));
            axis.setGrid(a.grid);
            axis.mHidden = a.hidden;
            axis.setLocked(a.locked);
            axesByID.put(new Double(a.uniqID), axis);
            view.AddPane(axis);
        }

        // Restored series are kept in saved order so that label seriesIndex values still point to
        // the same series.
        ArrayList restored = new ArrayList();
        int eventRow = 0;
        for (int i = 0; i < series.length; i++)
        {
            HOBOSeriesX sx = series[i];
            double[] encoded = sx.decode(sx.values);
            double[] t;
            double[] v;
            if (sx.event)
            {
                // For an event series, the encoded array serves as its times when no separate
                // times were saved.
                t = (sx.time >= 0) ? sx.decode(sx.time) : encoded;
                v = new double[t.length];
                // Event values are replaced by one row each, counting down: the first event series
                // sits at 1, the second at 0, the third at -1.
                java.util.Arrays.fill(v, 1 - eventRow++);
            }
            else
            {
                v = encoded;
                // Non-event times come from getTimes. Saved times are used if present; otherwise
                // startTime 1000 and interval 60000 with 3 values give 1000, 61000 and 121000.
                t = sx.getTimes(v.length);
            }
            // A series whose saved axis ID is absent from the map gets a null axis.
            LGSeries s = new LGSeries(sx.name, t, v, (LGAxis) axesByID.get(new Double(sx.xAxisUID)),
                    (LGAxis) axesByID.get(new Double(sx.yAxisUID)));
            OChannel channel = restoredChannel(sx, v);
            s.setUnitName(sx.unitName);
            s.setTimeZoneID(sx.timeZoneID);
            // Without a restored channel, the unit options are dropped so the series cannot switch
            // units; the saved unit index is still passed.
            s.SetUnitOptions((channel == null) ? null : sx.unitOptions, sx.unitIndex);
            s.setPaneColor(new Color(sx.color));
            s.setLineWidth(sx.lineWidth);
            s.setLineStyle(sx.lineStyle);
            s.mPointType = sx.pointType;
            s.setShowPoints(sx.showPoints);
            s.SetSpecialCase(0, sx.state);
            s.SetSpecialCase(3, sx.event);
            s.stateNames = sx.stateNames;
            // State series are counted on the view as they are added.
            if (sx.state)
                view.mNumStateSeries++;
            // Each restored series gets its own copy of the record, carrying the description but
            // no encoded data, plus the channel made for it.
            s.m_HOBOseries = new HOBOSeriesX(sx);
            s.m_HOBOseries.setChannel(channel);
            view.AddPane(s);
            restored.add(s);
        }

        for (int i = 0; i < labels.length; i++)
        {
            LabelX l = labels[i];
            // A label is attached only when it was not free-floating and its series index is in
            // range. Otherwise it becomes free-floating.
            LGSeries s = (!l.freeFloat && l.seriesIndex >= 0 && l.seriesIndex < restored.size())
                    ? (LGSeries) restored.get(l.seriesIndex) : null;
            LGLabel label = new LGLabel(pc, l.text, new LGPixPoint(new Point(l.x, l.y)), s);
            label.setFreeFloat(s == null);
            if (s != null)
                label.setPointIndex(Math.min(l.pointIndex, s.GetNumPoints() - 1));
            label.setHidden(l.hidden);
            label.setBorderShown(l.borderShown);
            label.setShowValue(l.showValue);
            label.setTextColor(new Color(l.textColor));
            label.setBkgdColor(new Color(l.backgroundColor));
            label.setPad(l.pad);
            label.setQuadrant(l.quadrant);
            if (l.fontName != null)
            {
                label.SetFont(new Font(l.fontName, l.fontStyle, l.fontSize));
                label.mCustomFont = true;
            }
            label.bAdded = true;
            view.AddPane(label);
        }
        pc.plotViewState.mMARKED_TIME = xHair;
    }

    /**
     * A channel over a restored series' values in the measurement it was saved with, so its units
     * can still be changed; null when it has no other units or that measurement cannot be made.
     */
    static OChannel restoredChannel(HOBOSeriesX sx, double[] values)
    {
        // Needs at least two unit options and a measurement class name; otherwise there are no
        // units to switch between.
        if (sx.unitOptions == null || sx.unitOptions.length < 2 || sx.omName == null || sx.omName.length() == 0)
            return null;
        try
        {
            // Creates the measurement by its class name with the no-argument constructor. Any
            // failure, including a class that is not an OMeasurement, is caught below.
            OMeasurement m = (OMeasurement) Class.forName(sx.omName).newInstance();
            // The unit lists must match exactly, so the saved unit index names the same unit.
            if (!Arrays.equals(m.getUnitOptions(), sx.unitOptions))
                return null;
            m.setUnitIndex(sx.unitIndex);
            OChannel c = new OChannel();
            c.setObjMeasurement(m);
            // The channel gets its own copy of the values, not the array the plotted series uses.
            c.addSensorData(values.clone(), values.length);
            return c;
        }
        catch (Exception e)
        {
            // a measurement that cannot be made again: the units stay as saved
            return null;
        }
    }
}
