package RalreVan;

import Milebex.OSwingUtilities;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Serial-port connection built on the Serialio port and stream classes. A non-null m_serPort is
 * what marks the connection as open.
 */
public class OConnectSerialHT extends OConnectHOBOtalk {

 protected File                m_fCommPortIn, m_fCommPortOut;
 protected InputStream         m_inputPort;
 protected OutputStream        m_outputPort;
 protected BufferedInputStream m_buffInput;
 protected SerialPortLocal     m_serPort;

 public OConnectSerialHT(OResponseData objResponseData,
                         OnsetSystem myOnset, String strCommPortName)
 {
  super(strCommPortName);

  m_objResponseData = objResponseData;
  m_objMyOnset = myOnset;

 }

 /**
  * Pending receive data is flushed, then the port is closed before the streams that wrap it. If
  * that fails, the whole sequence is tried once more, and a second failure is only logged.
  */
 public void close()
  /*
   * Specification: Current connection is closed. 
   */
 {
  if (m_serPort != null) {
   m_objMyOnset.writeLoggingMessage("Closing Port (" +
                                    m_strCommPortName + ")");
   try {
    m_serPort.rxFlush();
    m_serPort.close();
    m_buffInput.close();
    m_inputPort.close();
    m_outputPort.close();
    m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closed the connection (" +
                                     m_strCommPortName + ")");
   }
   catch (Exception e) {

    m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown from close " +
                                     m_strCommPortName);
    OSwingUtilities.printStackTrace(e, m_objMyOnset);

    m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closing again " +
                                     m_strCommPortName);
    try {
     m_serPort.rxFlush();
     m_serPort.close();
     m_buffInput.close();
     m_inputPort.close();
     m_outputPort.close();
     m_objMyOnset.writeLoggingMessage(
         "OConnectPCOSER: Closed the connection (" +
         m_strCommPortName + ")");
    }
    catch (Exception e1) {
     m_objMyOnset.writeLoggingMessage(
         "OConnectPCOSER: Exception thrown again from close " +
         m_strCommPortName);
     OSwingUtilities.printStackTrace(e1, m_objMyOnset);
    }
   }

  }

  // This is cleared even when both close attempts threw, so isOpen() reports false and the next
  // writeBytes reopens the port.
  m_serPort = null;
 }

 public void flush()
  /*
   * Specification: All incoming data is discarded
   */
 {
  m_iFlushes++;
  if (m_serPort != null) {
   try {

    m_serPort.rxFlush();
    // New streams replace the old ones so that bytes already pulled into the old
    // BufferedInputStream buffer are dropped too. rxFlush alone only clears the port, and any mark
    // set on the old buffer is lost.
    m_inputPort = new SerInputStream(m_serPort);
    m_buffInput = new BufferedInputStream(m_inputPort);
   }
   catch (IOException fs2) { // Reopen the port if the flush failed
    // If the flush fails, the port is reopened with its current device name and getSpeed(). open()
    // closes the existing port first.
    open(this.m_serPort.getDevName(), this.getSpeed());
    m_objMyOnset.writeLoggingMessage("IOException caught in flush " +
                                     this.m_strCommPortName);
   }
  }
 }

 public int getIOStatus()
   //For serial port always return 0
  {
   return 0;

  }

 public boolean open(String strCommPortName, int iBaudRate)
  /*
   * Specification:
   * Passed:
   *  strCommPortName - string specifying the comm port to be opened
   *  iBaudRate - the desired initial BaudRate
   * Returns: True if the serial port was successfully opened (and configured),
   *          else False is returned.
   */
 {
  // If a port is open, then close it
  if (m_serPort != null) {
   close();
  }

  // Try opening the new port
  try {
   SerialConfig sc = new SerialConfig(strCommPortName);

   sc.setDataBits(3); //DB_8 = 3;

   sc.setStopBits(0);

   sc.setParity(0);

   // The library's rate codes: 9 = 38400 (also any other rate), 10 = 57600, 11 = 115200.
   int iRateCode = (iBaudRate == 115200) ? 11 : (iBaudRate == 57600) ? 10 : 9;
   sc.setBitRate(iRateCode);
   sc.setRxLen(512);

   m_serPort = new SerialPortLocal(sc);
   m_serPort.setBitRate(iRateCode);
   m_serPort.setTimeoutRx(100); // 100ms
   m_inputPort = new SerInputStream(m_serPort);
   m_outputPort = new SerOutputStream(m_serPort);
   m_buffInput = new BufferedInputStream(m_inputPort);

   //Notify the relevant Onset System
   m_objMyOnset.setObjConnect(this);
   return true;
  }
  catch (Exception e) {
   m_objMyOnset.writeLoggingMessage("Error opening port" +
                                    this.m_strCommPortName);
   if (m_serPort != null) {
    try {
     m_serPort.close();
    }
    catch (Exception e2) {
     OSwingUtilities.printStackTrace(e2, m_objMyOnset);
    }
    m_serPort = null;
   }
   return false;
  }

 }

 public boolean isOpen()
  /*
     Specification
   * Returns true when the port is open otherwise false is returned
   */
 {
  if (m_serPort != null) {
   return true;
  }
  return false;

 }

 /**
  * Any exception, including when no stream exists because the port was never opened, is logged and
  * reported as 0 bytes available.
  */
 public int dataAvailable()
  /*
     Specification
   * Returns the number of bytes available to be read at the time of the call
   */
 {
  try {
   return m_buffInput.available();
  }
  catch (Exception e) {
   m_objMyOnset.writeLoggingMessage("Exception caught in dataAvailable()" +
                                    this.m_strCommPortName);
  }
  return 0;
 }

 public int readBytes(byte byData[], int iOffset, final int iCount)
  /*
   * Specification:
   * Passed:
   *  byData - byte array of data al ready to receive data
   *  iOffest - number of bytes to skip before receiving data
   *  iCount - maximum number of bytes to receive
   * Returns: the number of bytes received or zero if an error occurred.
   */
 {
  int iTotalBytes = 0, iBytesToRead = iCount;
  /* Read the data */

  if (dataAvailable() <iCount) {
   iBytesToRead = dataAvailable();
  }

  try {
   iTotalBytes = m_buffInput.read(byData, iOffset, iBytesToRead);
  }
  catch (IOException e) {
   e.printStackTrace();
  }
  // Stays 0 when the read throws, matching the specification.
  return iTotalBytes;

 }

 public int writeBytes(byte byData[], int iCount)
  /*
   Specification:
   * Passed:
   *  byData - bytes to be written
   *  iCount - number of bytes to write
   * Returns:
   *  number of bytes written to the port
   */
 {
  // A closed port, as left by setSpeed or close, is reopened here lazily. If open throws, the
  // stored rate falls back to 38400 and nothing is written.
  if (m_serPort == null) {
   boolean b = false;
   try {
    b = open(getCommPortName(), m_iCurrentBaudRate);
   }
   catch (Exception e) {
    m_iCurrentBaudRate = 38400;
    return 0;
   }

   if (!b) {
    return 0;
   }

  }
  try {
   // Receive data is discarded before sending, so a following read sees only bytes that arrive
   // after this command.
   m_serPort.rxFlush();
   m_outputPort.write(byData, 0, iCount);
   // The hex dump is built only at FINEST. Each byte is masked to 0-255 and padded to two digits,
   // so -1 logs as "FF" and 10 as "0A".
   if (m_objMyOnset.getLogMessageLevel() == Level.FINEST) {

    String strDebugMsg = "OConnectPCOSER: Writing to " + m_strCommPortName + " - ";
    for (int i = 0; i < iCount; i++) {
     String strTemp = Integer.toHexString(byData[i] & 0xFF).toUpperCase();
     if (strTemp.length() < 2) {
      strTemp = "0" + strTemp;
     }
     strDebugMsg += strTemp + " ";
    }
    m_objMyOnset.writeLoggingMessage(strDebugMsg);
   }
   // Reports the full count once the stream write returns, and 0 on IOException.
   return iCount;
  }
  catch (IOException eiox) {
   m_objMyOnset.writeLoggingMessage("I/O exception on write " +
                                    this.m_strCommPortName + ", " +
                                    eiox.toString());
   return 0;
  }

 }

 public void setSpeed(int iNewSpeed)
  /*
   * Stores the new speed and closes the port; the next write reopens it
   */
 {
  m_iCurrentBaudRate = iNewSpeed;
  close();
  return;
 }

 /**
  * Both transmitCommand variants always return false after a FINER log entry.
  */
 public boolean transmitCommand(byte byCommand[], byte byResponse[], int iTimeout, short shResponseLength)
  {
   m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectSerialHT: This variant of transmitCommand() not implemented");
   return false;
  }

 public boolean transmitCommand(byte[] byCommand, final int iRequestBytes, int iResponseBytes, int iTimeout)
  {
   m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectSerialHT: This variant of transmitCommand() not implemented");
   return false;
  }

 /**
  * The mark lives on the current buffered stream, so flush() or open() discards it.
  */
 public void mark(int iMarkLimit)
  /*
     Mark the input stream at current position
   */
 {
  m_buffInput.mark(iMarkLimit);
 }

 public void reset()
  /*
     Reset the input stream to the marked position
   */
 {
  try {
   m_buffInput.reset();
  } catch(IOException ex) {
   ex.printStackTrace();
   throw new IllegalStateException(ex);
  }
 }

 /**
  * Unlike readBytes, the length is not capped to the available bytes, and exceptions reach the
  * caller.
  */
 public int read(byte[] byCommand, int iOffset, int iLength) throws IOException
  /* 
   Specification:
   * Passed:
   *  byCommand - byte array to receive data
   *  iOffset - offset in byCommand at which to start the data
   *  iLength - maximum number of bytes to return
   * Returns:
   *  the number of bytes read successfully
   * Exceptions:
   *  If reading from the input stream raises an exceptions it is propagated
   *  to the caller.
   */
 {

  return m_buffInput.read(byCommand, iOffset, iLength);
 }

}
