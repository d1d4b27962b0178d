package Milebex;

import Graphing.LGSeries;

import RalreVan.OChannel;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a plotted series keeps of its channel (description, units pattern, location, time zone,
 * kind and the detail lines of the details tree), and, in a saved plot view, its look and its
 * values and times encoded as byte arrays. A series whose points are evenly spaced keeps only its
 * first time and interval; the others (multiIntvl) keep their times too.
 */
public class HOBOSeriesX implements Serializable
{
    String sDesc = "";
    String omName = "";
    String valPatt = null;
    String location = "";
    int gmtMinsUser = 0;
    int id = 0;
    boolean multiIntvl = false;
    boolean event = false;
    /** Lines shown under the series in the details tree (logger, serial number, data file ...). */
    String[] details = new String[0];
    /** First time and spacing (epoch ms, ms) of an evenly spaced series. */
    double startTime;
    double interval;
    /** Identifiers of the series' x and y axes in the saved view. */
    double xAxisUID;
    double yAxisUID;
    /** Index in encodedArrays of the values, and of the times (-1 when none). */
    long values = -1;
    long time = -1;
    ArrayList encodedArrays = new ArrayList();

    // The series as shown, taken by captureSeries when the view is saved.
    String name = "";
    String unitName = "";
    String timeZoneID;
    String[] unitOptions;
    int unitIndex;
    int color = Color.black.getRGB();
    float lineWidth = 1;
    int lineStyle = 1;
    short pointType;
    boolean showPoints;
    boolean state;
    String[] stateNames;

    /** The channel the values come from, in the series' units; not saved. */
    transient OChannel channel;

    public HOBOSeriesX()
    {
    }

    /** A copy of the descriptive part of other (nothing encoded). */
    public HOBOSeriesX(HOBOSeriesX other)
    {
        if (other == null)
            return;
        sDesc = other.sDesc;
        omName = other.omName;
        valPatt = other.valPatt;
        location = other.location;
        gmtMinsUser = other.gmtMinsUser;
        id = other.id;
        multiIntvl = other.multiIntvl;
        event = other.event;
        details = other.details;
        startTime = other.startTime;
        interval = other.interval;
        name = other.name;
        unitName = other.unitName;
        timeZoneID = other.timeZoneID;
        unitOptions = other.unitOptions;
        unitIndex = other.unitIndex;
        color = other.color;
        lineWidth = other.lineWidth;
        lineStyle = other.lineStyle;
        pointType = other.pointType;
        showPoints = other.showPoints;
        state = other.state;
        stateNames = other.stateNames;
        channel = other.channel;
    }

    /**
     * Takes the series' name, units, zone and look, and whether its times are evenly spaced
     * (then only the first time and the interval are kept) or must be saved (multiIntvl).
     */
    public void captureSeries(LGSeries s)
    {
        name = s.getName();
        unitName = s.getUnitName();
        timeZoneID = s.getTimeZoneID();
        unitOptions = s.GetUnitOptions();
        unitIndex = s.getCurrentUnitIndex();
        color = s.getPaneColor() == null ? Color.black.getRGB() : s.getPaneColor().getRGB();
        lineWidth = s.getLineWidth();
        lineStyle = s.getLineStyle();
        pointType = s.mPointType;
        showPoints = s.getShowPoints();
        state = s.GetSpecialCase(0);
        event = s.GetSpecialCase(3);
        stateNames = s.stateNames;
        int n = s.GetNumPoints();
        startTime = (n > 0) ? s.x[0] : 0;
        interval = (n > 1) ? s.x[1] - s.x[0] : 0;
        multiIntvl = false;
        for (int i = 1; i < n; i++)
        {
            if (Math.abs(s.x[i] - (startTime + i * interval)) > 0.5)
            {
                multiIntvl = true;
                break;
            }
        }
    }

    /** The series' times: the saved ones, else evenly spaced from the first time. */
    public double[] getTimes(int count)
    {
        if (time >= 0)
            return decode(time);
        double[] t = new double[count];
        for (int i = 0; i < count; i++)
            t[i] = startTime + i * interval;
        return t;
    }

    /**
     * Stores the array as bytes (big-endian doubles) and returns the index to find it by.
     */
    public long encode(double[] data)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length * 8);
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            for (int i = 0; i < data.length; i++)
                out.writeDouble(data[i]);
            out.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
        encodedArrays.add(bytes.toByteArray());
        return encodedArrays.size() - 1;
    }

    /** The array stored by encode under index. */
    public double[] decode(long index)
    {
        byte[] bytes = (byte[]) encodedArrays.get((int) index);
        double[] data = new double[bytes.length / 8];
        for (int i = 0; i < data.length; i++)
        {
            long bits = 0;
            for (int b = 0; b < 8; b++)
                bits = (bits << 8) | (bytes[i * 8 + b] & 0xff);
            data[i] = Double.longBitsToDouble(bits);
        }
        return data;
    }

    public String getSDesc() { return sDesc; }
    public void setSDesc(String s) { sDesc = s; }
    public String getOMName() { return omName; }
    public void setOMName(String s) { omName = s; }
    public String getValPatt() { return valPatt; }
    public void setValPatt(String s) { valPatt = s; }
    public String getLocation() { return location; }
    public void setLocation(String s) { location = s; }
    public int getGMTMinsUser() { return gmtMinsUser; }
    public void setGMTMinsUser(int minutes) { gmtMinsUser = minutes; }
    /** Channel type (GraphLinker.CHAN_TYPE_STATE, CHAN_TYPE_EVENT ...). */
    public int getID() { return id; }
    public void setID(int i) { id = i; }
    public boolean getMultiIntvl() { return multiIntvl; }
    public void setMultiIntvl(boolean b) { multiIntvl = b; }
    public boolean getEvent() { return event; }
    public void setEvent(boolean b) { event = b; }
    public long getTime() { return time; }
    public void setTime(long index) { time = index; }
    public long getValues() { return values; }
    public String[] getDetails() { return details; }
    public void setDetails(String[] lines) { details = lines; }
    public OChannel getChannel() { return channel; }
    public void setChannel(OChannel c) { channel = c; }
}
