/*
 * Holds an instrument's calibration data: a crystal calibration value, a calibration timestamp,
 * and a list of coefficient byte blocks, one per channel. The data is filled from one of four
 * sources, tried in order: header tags already read by the logger, the logger's physical EEPROM, a
 * byte array passed in by the caller, or a generated default table. Both constructors set the
 * validity flag from how parsing ended. Generated defaults are still stored but count as invalid.
 * serialize writes the state back out in the same tagged layout, and the getters read coefficients
 * back by list index.
 */
package RalreVan;

import java.io.DataOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class OEEPROM {

  /**
   * Set only when the constructor receives an OLoggerUSB; otherwise it stays null, and the parse
   * and load paths then use the generated defaults.
   */
  private OLoggerUSB usbLogger;
  private short crystalCalibration;
  private Calendar calibrationDate;
  /**
   * Holds OCoefficient entries in the order they were parsed, and the list position is the channel
   * number. serialize writes that position as the channel tag, and the getters take it as
   * channelNb.
   */
  private ArrayList coefficients;
  /**
   * False until a constructor finishes: true only when tagged, header or text data was accepted,
   * false when defaults were generated or anything threw.
   */
  private boolean valid;

  // size in bytes of the EEPROM device on the instrument
  public static final int EEPROM_BYTE_SIZE = 256;

  // size in bytes of the EEPROM header tags
  public static final int EEPROM_HEADER_SIZE = 45;

  /** Creates a new instance of OEEPROM */
  public OEEPROM(OLogger usbLogger) {
    // Marked invalid first so that an early exit leaves the object flagged as invalid.
    setIsValid(false);
    if (usbLogger instanceof OLoggerUSB) {
      this.usbLogger = (OLoggerUSB)usbLogger;
    }
    coefficients = new ArrayList();
    setIsValid(loadEEPROMData());
  }

  public OEEPROM(byte [] data, OLogger usbLogger) {
    setIsValid(false);
    if (usbLogger instanceof OLoggerUSB) {
      this.usbLogger = (OLoggerUSB)usbLogger;
    }
    coefficients = new ArrayList();
    try {
      // parseEEPROMData throws an OException on every default path, so the catch turns defaults
      // into an invalid object. A text token that is not a number also ends here.
      setIsValid(parseEEPROMData(data));
    }
    catch (Exception ex) {
      setIsValid(false);
    }
  }

  /**
   * Chooses among four input shapes: null gives the defaults, a first byte of 0x88 gives tagged
   * data, either of the first two bytes equal to 0xFF gives the defaults, and anything else is
   * parsed as line-separated float text. Returns true only for tagged or text data that was
   * accepted.
   */
  private boolean parseEEPROMData(byte [] data) throws OException {
    coefficients.clear();
    // The default branch stores a crystal value, the epoch as the calibration date and the fixed
    // 24-byte table as channel 0. It then always throws, so callers know the values were
    // generated.
    if (data == null) {
      if (!usbLogger.isStatic()) {
        setCrystalCalibration(usbLogger.readCrystalCalValue());
      }
      else {
        setCrystalCalibration((short)0);
      }
      // Time zero in milliseconds, which marks the date as generated rather than read.
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(0);
      setCalibrationDate(cal);
      byte [] defaultFloats = {0x3F,(byte)0x80,0x00,0x00,0x40,0x00,0x00,0x00,0x40,0x40,0x00,0x00,0x40,(byte)0x80,0x00,0x00,0x40,(byte)0xA0,0x00,0x00,0x40,(byte)0xC0,0x00,0x00};
      OCoefficient oc = new OCoefficient(0, defaultFloats);
      coefficients.add(oc);
      usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration values (1.0, 2.0, 3.0, 4.0, 5.0 & 6.0) **generated** and stored in OEEPROM object");
      throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.EEPROM_DATA_INVALID, OMessageLibrary.getMessage(OMessageLibrary.EEPROM_DATA_INVALID));
    }
    // Every other rejection below reuses the null branch by recursing, so defaults are stored and
    // the OException reaches the caller.
    if (usbLogger == null) return parseEEPROMData(null);
    else if ((data[0] == (byte)0xFF)||(data[1] == (byte)0xFF)) return parseEEPROMData(null);
    // check for the magic number of tagged EEPROM data
    else if (data[0] == (byte)0x88) {
      // The crystal calibration tag is required and the timestamp tag is optional. When the
      // timestamp is missing, calibrationDate keeps its earlier value, which is null on a new
      // object.
      OTagDataList tdm = new OTagDataList(data, usbLogger);
      if(tdm.isOK()) {
        usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration values read from data stream and stored in OEEPROM object");
        // save crystal calibration value
        OTagData crystalCalValue = tdm.getTag(0x8832, 0, 0);
        if(crystalCalValue != null) {
          setCrystalCalibration((short)OLoggerUtilities.convertToInteger(crystalCalValue.getTagDataBytes(), 0, crystalCalValue.getTagDataSize()));
        }
        else return parseEEPROMData(null);
        // save calibration timestamp
        OTagData calTimeStamp = tdm.getTag(0x8833, 0, 0);
        if (calTimeStamp != null) {
          setCalibrationDate(calTimeStamp.getTagCalendar());
          DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
          df.setTimeZone(getCalibrationDate().getTimeZone());
          usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration timestamp = "+df.format(getCalibrationDate().getTime()));
        }
        // get coefficient group
        int coefficientGroup = tdm.findTag(0x8816, 0, 0);
        // Each coefficient group found, located by occurrence count 0, 1, 2, …, adds at most one
        // entry. A group without a coefficients tag is skipped, which shifts the later channel
        // indexes down by one.
        if (coefficientGroup >= 0) {
          int count = 0;
          do {
            OTagDataGroup group = (OTagDataGroup)tdm.getTag(coefficientGroup);
            OTagData  data1 = group.getTagInGroup(0x8831, 0);
            if (data1 != null) {
              OCoefficient oc = new OCoefficient(0, data1.getTagDataBytes());
              coefficients.add(oc);
            }
            count++;
          }while((coefficientGroup = tdm.findTag(0x8816,0,count)) >= 0);
          // Returns true even when no group held a coefficients tag, which leaves the list empty.
          return true;

        }
        else return parseEEPROMData(null);
      }
      else return parseEEPROMData(null);
    }
    else {
    // try parsing text file where calibration constants are separated by CR LF
      String strData = new String(data);
      // Both CR and LF are delimiters and empty tokens are skipped. For example, "1.5\r\n2.5\r\n"
      // gives two tokens and an 8-byte array.
      StringTokenizer  stok = new StringTokenizer(strData,"\n\r");
      byte [] conFloats = new byte[stok.countTokens() * 4];
      int index = 0;
      while(stok.hasMoreTokens()) {
        // A token that is not a number throws NumberFormatException out of this method, and no
        // coefficient is stored.
        Float fl = new Float(stok.nextToken());
        int crossConvert = Float.floatToIntBits(fl.floatValue());
        // Each float's IEEE bits are stored high byte first, four bytes per value.
        conFloats[index++] = (byte)((crossConvert >> 24) & 0xFF);
        conFloats[index++] = (byte)((crossConvert >> 16) & 0xFF);
        conFloats[index++] = (byte)((crossConvert >> 8) & 0xFF);
        conFloats[index++] = (byte)(crossConvert & 0xFF);
      }
      // Text data carries no crystal value or date, so the crystal value is read from the logger
      // and the date is set to now.
      setCrystalCalibration(usbLogger.readCrystalCalValue());
      setCalibrationDate(Calendar.getInstance());
      OCoefficient oc = new OCoefficient(0, conFloats);
      coefficients.add(oc);
      usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration values read from text file and stored in OEEPROM object");
      return true;
    }
  }


  // load the calibration values from the logger's header tags, or else
  // from the physical EEPROM
  private boolean loadEEPROMData() {
    // Set once the header supplies a crystal value; only then is the physical EEPROM read skipped.
    boolean crossCheck = false;
    if (usbLogger == null) {
      try {
        return parseEEPROMData(null);
      }
      catch (Exception ex) {
        return false;
      }
    }
    // Check for the crystal calibration tag in the header, if found skip reading the physical EEPROM
    OTagDataGroup tagData = (OTagDataGroup)usbLogger.getTag(0x8830);
    // The header group 0x8830 is expected to carry the crystal value (0x8832), the date (0x8833)
    // and a coefficient group (0x8816), the same tags that serialize writes inside its header.
    if (tagData != null) {
      // extract data from header returned with tag
      OTagData tempData = tagData.getTagInGroup(0x8832,0);
      if (tempData != null) {
        short v = tempData.getTagShortValue();
        if (v != Integer.MIN_VALUE) {
          setCrystalCalibration(v);
          crossCheck = true;
        }
      }
    }
    // Without a header value, static loggers get the defaults. Others read the EEPROM, and any
    // read exception is logged and returns false.
    if (!crossCheck) {
      byte [] data = null;
      if (!usbLogger.isStatic()) {
        try {
          data = usbLogger.readEEPROMData();
        }
        catch (OException ex) {
          usbLogger.getOnsetSystem().writeLoggingMessage(ex.getMessage());
          return false;
        }
        catch (Exception ex) {
          usbLogger.getOnsetSystem().writeLoggingMessage("Exception thrown on reading EEPROM data, = "+ex.getMessage());
          return false;
        }
      }
      else {
        // static logger: use the generated default values
        try {
          return parseEEPROMData(null);
        }
        catch (Exception ex) {
          return false;
        }
      }
      // Only data starting with 0x88 0x32 is parsed, so the text path of parseEEPROMData is never
      // reached from here. Anything else, or no data, gives the defaults, and the result is false.
      if (data != null) {
        // check for the magic number 0x88 0x32
        if ((data[0] == (byte)0x88)&&(data[1] == (byte)0x32)) {
          try {
            return parseEEPROMData(data);
          }
          catch (Exception ex) {
            return false;
          }
        }
        else {
          try {
            return parseEEPROMData(null);
          }
          catch (Exception ex) {
            return false;
          }
        }
      }
      else {
        try {
          return parseEEPROMData(null);
        }
        catch (Exception ex) {
          return false;
        }
      }
    }
    // Reached only on the header path, where the crystal value is already stored.
    usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration values extracted from header - storing into the OEEPROM object");
    try {
      // get calibration date
      OTagData temp = tagData.getTagInGroup(0x8833,0);
      if (temp != null) setCalibrationDate(temp.getTagCalendar());
      else setCalibrationDate(Calendar.getInstance());
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
      df.setTimeZone(getCalibrationDate().getTimeZone());
      usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration timestamp = "+df.format(getCalibrationDate().getTime()));
      // get coefficient group
      tagData = (OTagDataGroup)tagData.getTagInGroup(0x8816,0);
      // Only the first coefficient group of the header is used, so header data yields at most one
      // channel. A missing group or a cast failure is caught below and returns false.
      OTagData  data1 = tagData.getTagInGroup(0x8831,0);
      if (data1 != null) {
        OCoefficient oc = new OCoefficient(0, data1.getTagDataBytes());
        coefficients.add(oc);
      }
    }
    catch (Exception ex) {
      usbLogger.getOnsetSystem().writeLoggingMessage("Exception thrown on processing header EEPROM data, = "+ex.getMessage());
      return false;
    }
    return true;
  }

  // write the calibration data as tagged bytes; hdr adds the enclosing header group
  public void serialize(DataOutputStream dos, boolean hdr) {
    // Writes tags as a two-byte code, a length byte and then the payload. Group start (0x8888) and
    // group end (0x8811) carry zero length. On an exception the message is printed and any bytes
    // already written stay in the stream.
    try {
      if (hdr) {
        dos.writeShort(0x8830); // header
        dos.writeByte(0);
        dos.writeShort(0x8888); // group start
        dos.writeByte(0);
      }
      dos.writeShort(0x8832); // crystal calibration
      dos.writeByte(2);
      // Two bytes, high byte first, which matches the declared length of 2.
      dos.writeShort(getCrystalCalibration());
      // with no calibration date the timestamp tag is omitted, as in the tagged input
      if (getCalibrationDate() != null) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
        df.setTimeZone(getCalibrationDate().getTimeZone());
        usbLogger.getOnsetSystem().writeLoggingMessage("EEPROM calibration timestamp = "+df.format(getCalibrationDate().getTime()));
        dos.writeShort(0x8833); // calibration date
        dos.writeByte(8);
        // The year is split into century and remainder, the month is written 1-based, and
        // milliseconds are written in hundredths. This is eight bytes in total, matching the
        // declared length.
        dos.writeByte(getCalibrationDate().get(Calendar.YEAR)/100);
        dos.writeByte(getCalibrationDate().get(Calendar.YEAR)%100);
        dos.writeByte(getCalibrationDate().get(Calendar.MONTH)+1);
        dos.writeByte(getCalibrationDate().get(Calendar.DATE));
        dos.writeByte(getCalibrationDate().get(Calendar.HOUR_OF_DAY));
        dos.writeByte(getCalibrationDate().get(Calendar.MINUTE));
        dos.writeByte(getCalibrationDate().get(Calendar.SECOND));
        dos.writeByte(getCalibrationDate().get(Calendar.MILLISECOND)/10);
      }

      dos.writeShort(0x8816); // coefficient group
      dos.writeByte(0);

      // A null entry is skipped, but the index i still advances, so the channel numbers written
      // match the list positions.
      for (int i = 0;  i < coefficients.size(); i++) {
        OCoefficient oc = (OCoefficient)coefficients.get(i);
        if (oc != null) {
          dos.writeShort(0x8888); // group start
          dos.writeByte(0);

          dos.writeShort(0x8817); // channel number
          dos.writeByte(1);
          dos.writeByte((byte)i);

          dos.writeShort(0x8831); // coefficients
          // length prefix: two bytes with the high bit set when over 127, else one byte
          short nbBytesToWrite = (short)oc.b.length;
          // Lengths up to 127 use one byte. Larger lengths use two bytes with the top bit set, so
          // 200 bytes are written as 0x80C8 and 24 bytes as the single byte 24.
          if (nbBytesToWrite > 127) dos.writeShort(32768+nbBytesToWrite);
          else dos.writeByte(nbBytesToWrite);
          dos.write(oc.b,0,oc.b.length);
          dos.writeShort(0x8811); // group end
          dos.writeByte(0);
        }
      }
      if (hdr) {
        dos.writeShort(0x8811); // group end
        dos.writeByte(0);
      }
    }
    catch (Exception ex) {
      System.out.println("Exception caught in serialize()");
    }
  }

  public short getCrystalCalibration() {
    return crystalCalibration;
  }

  public void setCrystalCalibration(short crystalCalibration) {
    this.crystalCalibration = crystalCalibration;
  }

  public Calendar getCalibrationDate() {
    return calibrationDate;
  }

  public void setCalibrationDate(Calendar calibrationDate) {
    this.calibrationDate = calibrationDate;
  }

  /**
   * An empty list or an out-of-range index both give 0, and getCoefficientBytes and
   * getCoefficientData give null in the same cases.
   */
  public int getCoefficientCount(int channelNb) {
    if (coefficients.isEmpty()) return 0;
    else {
      if((channelNb < 0)||(channelNb >= coefficients.size())) return 0;
      else return ((OCoefficient)this.coefficients.get(channelNb)).getCount();
    }
  }

  public byte [] getCoefficientBytes(int channelNb) {
    if (coefficients.isEmpty()) return null;
    else {
      if((channelNb < 0)||(channelNb >= coefficients.size())) return null;
      else return ((OCoefficient)this.coefficients.get(channelNb)).b;
    }
  }

  public float [] getCoefficientData(int channelNb) {
    if (coefficients.isEmpty()) return null;
    else {
      if((channelNb < 0)||(channelNb >= coefficients.size())) return null;
      else {
        // Integer division drops a trailing partial value, so a 10-byte block yields two floats,
        // read at offsets 0 and 4.
        int dataCount = ((OCoefficient)this.coefficients.get(channelNb)).b.length/4;
        float [] coefficients = new float[dataCount];
        int dataIndex = 0;
        for (int i = 0; i < coefficients.length; i++) {
          coefficients[i] = Float.intBitsToFloat(OLoggerUtilities.convertToInteger(((OCoefficient)this.coefficients.get(channelNb)).b, dataIndex, 4));
          dataIndex+=4;
        }
        return coefficients;
      }
    }
  }

  /**
   * Wraps one channel's coefficient bytes. The array is kept by reference, so getCoefficientBytes
   * returns the stored array itself. The timestamp is 0 in every construction here, so compareTo
   * returns 0 for all of them.
   */
  class OCoefficient {

    long m_timeStamp;
    byte [] b;

    public OCoefficient(long timeStamp, byte [] b) {
      this.m_timeStamp = timeStamp;
      this.b = b;
    }

    public int compareTo(OCoefficient tn) {
      return (m_timeStamp == tn.m_timeStamp ?   0 : (m_timeStamp < tn.m_timeStamp ?-1 : 1));
    }

    public int getCount() {
      return (b.length/4);
    }

  }

  public boolean isValid() {
    return valid;
  }

  public void setIsValid(boolean valid) {
    this.valid = valid;
  }

}
