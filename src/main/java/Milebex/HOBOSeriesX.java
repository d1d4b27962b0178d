package Milebex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a plotted series keeps of its channel (description, units pattern, location, time zone
 * and kind), and, in a saved plot view, its values and times encoded as byte arrays.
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
    /** Identifiers of the series' x and y axes in the saved view. */
    double xAxisUID;
    double yAxisUID;
    /** Index in encodedArrays of the values, and of the times (-1 when none). */
    long values = -1;
    long time = -1;
    ArrayList encodedArrays = new ArrayList();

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
}
