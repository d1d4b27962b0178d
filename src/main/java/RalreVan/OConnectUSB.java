package RalreVan;

/**
 *  Subclass of OConnect for USB connections.
*/
public abstract class OConnectUSB extends OConnect {
  // Constants defining USB error codes

  private short m_shUSBReadTimeout;
  protected static final int kIOReturnNoMemory = -1;
  protected static final int kIOReturnNoMatch = -2;
  protected static final int kIOReturnNotFunctioning = -31;
  protected static final int kNoLogger = -1167;

  public abstract int getIOStatus();

  public abstract boolean transmitCommand(byte byCommand[], byte byResponse[], int iTimeout, short shResponseLength) ;

  public abstract void flush();

  public abstract int readBytes(byte byResponse[], int iOffset, int iCount);

  public abstract int writeBytes(byte byCommand[], int iRequestBytes);

  /**
   * Default hooks: the command check always passes and the constructed command length is 0.
   */
  protected boolean checkExpectedCommand() {
    return true;
  }

  protected int constructCommandString(byte byCommand[], byte byResponse[]) {
    return 0;
  }

  /**
 * Creates an <code>OConnectUSB</code>.
 *
 */
  public OConnectUSB() {
    m_bySerialNumber = new byte[4];
    m_byLastSerialNumber = new byte[4];
    for (int i = 0; i < 4; i++) {
      m_bySerialNumber[i] = -1;
      m_byLastSerialNumber[i] = -1;
    }
    /*
     * The USB read timeout may be set by the USBReadTimeout system property,
     * otherwise it defaults to 300 milliseconds.
     */
    if (System.getProperty("USBReadTimeout") != null) {
      // The property is parsed with Short.parseShort, so a non-numeric or out-of-range value makes
      // the constructor throw NumberFormatException.
      setUSBReadTimeout(Short.parseShort(System.getProperty("USBReadTimeout")));
    }
    else {
      setUSBReadTimeout((short) 300);
    }
  }

  /**
 * Open a connection to the Logger
 *
 * Specification:
 *      Call the driver interface to open the connection (pipe).
 * Returns:
 *      true if communications have started
 *      false if communications cannot be started
 */
  public boolean open() {
    short status = m_objMyOnset.getDriverInterface().open(m_objDevice.getDeviceHandle());
    if (status == 0) {
      m_objDevice.setOpen(true);
      setLastStatus(0); // Open completed
      return true;
    }
    else {
      m_objDevice.setOpen(false);
      setLastStatus(2011); //Open failed
      return false;
    }
  }

  /**
 * Returns true when the connection is open otherwise false is returned
 *
 * @return True when the connection is open.
 */
  public boolean isOpen() {
    return m_objDevice.isOpen();
  }

/**
 * Close the current connection (pipe).
 *
 * Specification:
 *      Call the driver interface to close the connection (pipe).
 */
  public void close() {
    try {
      if (m_objDevice.isOpen()) {
        short iErrorStatus = m_objMyOnset.getDriverInterface().close(m_objDevice.
            getDeviceHandle());
        m_objDevice.setOpen(false);
        setLastStatus(iErrorStatus);
      }
    } catch (Exception e) {
      System.out.println("Exception from close()");
    }
  }

  public short getUSBReadTimeout() {
    return m_shUSBReadTimeout;
  }

  public void setUSBReadTimeout(short shUSBReadTimeout) {
    m_shUSBReadTimeout = shUSBReadTimeout;
  }

}
