package Milebex;

import Graphing.LGAxis;
import Graphing.LGLabel;
import Graphing.LGLegend;
import Graphing.LGTitle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plot view in the form it is saved in a project file: format version and vendor, cross-hair,
 * border, axes, series (with their data encoded), labels, legend and title font.
 */
public class HOBOViewX implements Serializable
{
    int version;
    String vendor;
    double xHair = 0.0;
    boolean showBorder = true;
    LGLegend legend;
    LGTitle title;
    String tFont;
    int tFontSz;
    int tFontAttr;

    ArrayList axisList = new ArrayList();
    ArrayList seriesList = new ArrayList();
    ArrayList labelList = new ArrayList();
    LGAxis[] axes = new LGAxis[0];
    HOBOSeriesX[] series = new HOBOSeriesX[0];
    LGLabel[] labels = new LGLabel[0];

    public HOBOViewX()
    {
    }

    /**
     * Adds a series whose description comes from meta and whose values are encoded, on the axes
     * with the given identifiers; returns it.
     */
    public HOBOSeriesX encodeSeries(double[] values, double xAxisUID, double yAxisUID, HOBOSeriesX meta)
    {
        HOBOSeriesX s = new HOBOSeriesX(meta);
        s.xAxisUID = xAxisUID;
        s.yAxisUID = yAxisUID;
        s.values = s.encode(values);
        seriesList.add(s);
        return s;
    }

    public void addAxis(LGAxis axis) { axisList.add(axis); }
    public void addLabel(LGLabel label) { labelList.add(label); }

    public void finishAxes() { axes = (LGAxis[]) axisList.toArray(new LGAxis[axisList.size()]); }
    public void finishSeries() { series = (HOBOSeriesX[]) seriesList.toArray(new HOBOSeriesX[seriesList.size()]); }
    public void labelListToArray() { labels = (LGLabel[]) labelList.toArray(new LGLabel[labelList.size()]); }

    public LGAxis[] getAxes() { return axes; }
    public HOBOSeriesX[] getSeries() { return series; }
    public LGLabel[] getLabels() { return labels; }

    public int getVersion() { return version; }
    public void setVersion(int v) { version = v; }
    public String getVendor() { return vendor; }
    public void setVendor(String v) { vendor = v; }
    public double getXHair() { return xHair; }
    public void setXHair(double time) { xHair = time; }
    public boolean getShowBorder() { return showBorder; }
    public void setShowBorder(boolean b) { showBorder = b; }
    public LGLegend getLegend() { return legend; }
    public void setLegend(LGLegend l) { legend = l; }
    public LGTitle getTitle() { return title; }
    public void setTitle(LGTitle t) { title = t; }
    public String getTFont() { return tFont; }
    public void setTFont(String name) { tFont = name; }
    public int getTFontSz() { return tFontSz; }
    public void setTFontSz(int size) { tFontSz = size; }
    public int getTFontAttr() { return tFontAttr; }
    public void setTFontAttr(int style) { tFontAttr = style; }
}
