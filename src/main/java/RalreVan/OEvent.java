/*
 * Holds one logged event: its type, an optional subcode, a description, a timestamp, a data
 * length, a temporal offset and digital-signature flags. The calendar is created in the
 * constructor and updated in place by both setDateTime overloads, so callers holding getDateTime
 * or getTimeStamp see later changes.
 */
package RalreVan;

import java.util.Calendar;

public class OEvent {

  private int dataLength;
  private byte eventType;
  private String description;
  private Calendar dateTime;

  private long temporalOffset;
  private byte eventSubcode;

  private boolean signed;

  private boolean digitalSignatureValid;
  private OSignParameters signParameters;

  /**
   * A data length of -1 and a subcode of -1 mark those values as not set. The calendar starts at
   * the current time.
   */
  public OEvent() {
    super();
    setDataLength(-1);
    dateTime = Calendar.getInstance();
    setEventSubcode((byte)-1);
  }

  public OEvent(int dataLength) {
    super();
    setDataLength(dataLength);
    dateTime = Calendar.getInstance();
    setEventSubcode((byte)-1);
  }

  public byte getEventType() {
    return eventType;
  }

  public void setEventType(byte eventType) {
    this.eventType = eventType;
  }

  public byte getEventSubcode() {
    return eventSubcode;
  }

  public void setEventSubcode(byte eventSubcode) {
    this.eventSubcode = eventSubcode;
  }

  public int getDataLength() {
    return dataLength;
  }

  public long getTemporalOffset() {
    return temporalOffset;
  }

  // copy the input calendar's date/time with its time zone
  public void setDateTime(Calendar calendar) {
    dateTime.setTimeZone(calendar.getTimeZone());
    dateTime.setTime(calendar.getTime());
    dateTime.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
    dateTime.getTime(); // force a time update
  }

  public Calendar getDateTime() {
    return dateTime;
  }

  public Calendar getTimeStamp() {
    return getDateTime();
  }

  public void setDataLength(int dataLength) {
    this.dataLength = dataLength;
  }

  public void setTemporalOffset(long temporalOffset) {
    this.temporalOffset = temporalOffset;
  }

  /**
   * Reads seven bytes: century, year within the century, 1-based month, day, hour, minute and
   * second. This is the layout OEEPROM.serialize writes, without its final hundredths byte. The
   * result is interpreted in the calendar's current time zone.
   */
  public void setDateTime(byte [] b) {
    // construct date from byte array format
    dateTime.set(b[0]*100+b[1],b[2]-1,b[3],b[4],b[5],b[6]);
    dateTime.set(Calendar.MILLISECOND, 0);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Any subcode other than the -1 set by the constructors counts as custom.
   */
  public boolean isCustom() {
    if (getEventSubcode() != (byte)-1) return true;
    return false;
  }

  public boolean isSigned() {
    return signed;
  }

  public void setSigned(boolean signed) {
    this.signed = signed;
  }

  public boolean isDigitalSignatureValid() {
    return digitalSignatureValid;
  }

  public void setDigitalSignatureValid(boolean digitalSignatureValid) {
    this.digitalSignatureValid = digitalSignatureValid;
  }

  public OSignParameters getSignParameters() {
    return signParameters;
  }

  public void setSignParameters(OSignParameters signParameters) {
    this.signParameters = signParameters;
  }



}
