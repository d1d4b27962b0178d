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
import java.util.Calendar;
import java.util.logging.Level;

/**
 * Serial connection driven through SerialPortLocal. A non-null m_serPort is the only sign that the
 * port is open.
 */
@SuppressWarnings("deprecation")
public class OConnectMacOSER extends OConnectOSER
{
	protected File m_fCommPortIn;
	protected File m_fCommPortOut;
	protected InputStream m_inputPort;
	protected OutputStream m_outputPort;
	protected BufferedInputStream m_buffInput;
	protected SerialPortLocal m_serPort;


	public OConnectMacOSER(OResponseData objRespData, OnsetSystem objOnset, String strCommPort)
	{
		super(strCommPort);

		m_objResponseData = objRespData;
		m_objMyOnset = objOnset;
	}


	public void close()
	{
		if (m_serPort != null)
		{
			m_objMyOnset.writeLoggingMessage("Closing Port (" + m_strCommPortName + ")");
			try
			{
				m_serPort.rxFlush();
				m_serPort.close();
				m_buffInput.close();
				m_inputPort.close();
				m_outputPort.close();
				m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Closed the connection (" + m_strCommPortName + ")");
			}
			catch (Exception e)
			{
				m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Exception thrown from close " + m_strCommPortName);
				OSwingUtilities.printStackTrace(e,m_objMyOnset);
				// Runs the whole close sequence once more. A second failure is only logged, and
				// the port is still cleared below.
				m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Closing again " + m_strCommPortName);
				try
				{
					m_serPort.rxFlush();
					m_serPort.close();
					m_buffInput.close();
					m_inputPort.close();
					m_outputPort.close();
					m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Closed the connection (" + m_strCommPortName + ")");
				}
				catch (Exception e1)
				{
					m_objMyOnset.writeLoggingMessage("OConnectMacOSER: Exception thrown again from close " + m_strCommPortName);
					OSwingUtilities.printStackTrace(e1,m_objMyOnset);
				}
			}
		}
		// Cleared even when closing threw, so isOpen() reports false and the next writeBytes()
		// reopens the port.
		m_serPort = null;
	}


	public void flush()
	{
		// Counted even when the port is closed.
		m_iFlushes = m_iFlushes +1;
		if (m_serPort != null)
		{
			try
			{
				m_serPort.rxFlush();
				// Replacing the streams also drops bytes already held in the old
				// BufferedInputStream, not only those in the port.
				m_inputPort = new SerInputStream(m_serPort);
				m_buffInput = new BufferedInputStream(m_inputPort);
			}
			catch (IOException ioe)
			{
				// If flushing fails, the same device is reopened at getSpeed(), and that rebuilds
				// the streams.
				open(m_serPort.getDevName(), getSpeed());
				m_objMyOnset.writeLoggingMessage("IOException caught in flush " + m_strCommPortName);
			}
		}

	}


	public int getIOStatus()
	{
		return 0;
	}


	public boolean open(String strPort, int iBaud)
	{
		// Reopening an open port closes it first, so old streams never outlive their port.
		if (m_serPort != null)
			close();

		try
		{
			SerialConfig cfgSerial = new SerialConfig(strPort);
			cfgSerial.setDataBits(3);
			cfgSerial.setStopBits(0);                           // 1 stop bit
			cfgSerial.setParity(0);                             // No parity
			cfgSerial.setBitRate(9);                            // 38400
			cfgSerial.setRxLen(512);                            // Buffer Size

			m_serPort = new SerialPortLocal(cfgSerial);

			// Set baud rate
			switch (iBaud)
			{
				case 38400: m_serPort.setBitRate(9);
					break;
				case 57600: m_serPort.setBitRate(10);
					break;
				case 115200: m_serPort.setBitRate(11);
					break;
				default: m_serPort.setBitRate(9);
					break;
			}

			int iTimeout = 100;

			m_serPort.setTimeoutRx(iTimeout);


			// Built on the new port. Every read goes through m_buffInput, so mark() and reset()
			// work.
			m_inputPort = new SerInputStream(m_serPort);
			m_outputPort = new SerOutputStream(m_serPort);
			m_buffInput = new BufferedInputStream(m_inputPort);

			// set the connection being used by OnsetSystem
			m_objMyOnset.setObjConnect(this);

			return true;
		}
		catch (Exception ex)
		{
			m_objMyOnset.writeLoggingMessage("Error opening port" + m_strCommPortName);
			if (m_serPort != null)
			{
				try
				{
					m_serPort.close();
				}
				catch (Exception e)
				{
					m_objMyOnset.writeLoggingMessage("Exception closing port after failed open " + m_strCommPortName);
				}
				m_serPort = null;
			}
			return false;
		}
	}


	public boolean isOpen()
	{
		// Only checks the field. The device is never queried.
		if (m_serPort!= null)
			return true;
		else
			return false;
	}


	/** This method is called by read methods to see how many bytes can be read without blocking.
	 *  It checks the buffered input stream.
	 */
	public int dataAvailable()
	{

		try
		{
			// Counts bytes held in the buffer plus those the port stream reports. Any exception,
			// including a null m_buffInput, gives 0.
			return m_buffInput.available();
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("Exception caught in dataAvailable()" + m_strCommPortName);
			return 0;
		}
	}


	/** Reads bytes until 0xFD is encountered or iTimeLimit milliseconds have passed, and returns
	 * the number of bytes read (-1 on an exception). Make sure and initialize szBuffer, as it will
	 * not do any memory management.
	 */
	public int readBytes(byte[] szBuffer, int iBytesToRead, int iTimeLimit)
	{
		try
		{

			// iTimeLimit is in milliseconds and is checked only between the settle waits below.
			long lClock = Calendar.getInstance().getTimeInMillis();
			// reset() can rewind only to this start point, and only while 2000 or fewer bytes have
			// been read since.
			m_buffInput.mark(2000);

			int iTotalBytesRead = 0;
			int iEndIndex = -1;

			while (Calendar.getInstance().getTimeInMillis() < (lClock + iTimeLimit))
			{
				// wait until the number of available bytes stops changing
				while (iBytesToRead != dataAvailable())
				{
					// Reuses iBytesToRead, so the caller's value only seeds the first comparison.
					// The loop polls every 5 ms until two samples in a row match.
					iBytesToRead = dataAvailable();

					try
					{
						Thread.currentThread().sleep(5);
					}
					catch (Exception e)
					{
						m_objMyOnset.writeLoggingMessage("Sleep interrupted" + m_strCommPortName);
					}
				}

				if (iBytesToRead > 0)
				{
					// At most 512 bytes per read, matching the receive length set in open().
					// szBuffer needs room for iTotalBytesRead + 512.
					if (iBytesToRead > 512)
						iBytesToRead = 512;

					iTotalBytesRead += m_buffInput.read(szBuffer, iTotalBytesRead, iBytesToRead);

					if (iTotalBytesRead > 0)
					{
						// find where hex fd exists
						iEndIndex = -1;
						// Scans from index 0 over everything read so far and stops at the first
						// 0xFD.
						for (int k = 0; k < iTotalBytesRead; k++)
						{
							// does the char at this index equal hex FD
							if (szBuffer[k] == (byte)0xFD)
							{
								iEndIndex = k;
								break;
							}
						}

						// if hex FD is in the szBuffer and it isn't the last char, then
						// something funky happened, probably dropped a few chars during writeData read
						//
						if (iEndIndex > -1 && iEndIndex != (iTotalBytesRead - 1))
						{
							// reset to the mark and read again up to and including the fd
							m_buffInput.reset();
							// Rereads from the mark into index 0, up to and including the first
							// 0xFD. For example, 10 bytes with 0xFD at index 3 reread 4 bytes and
							// return 4. The 6 later bytes stay buffered for the next read.
							int iBytesRead = m_buffInput.read(szBuffer, 0, iEndIndex + 1);

							if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
							{
								// Hex dump only at FINEST. A newline starts every 50 bytes, and
								// byte -3 prints as "0xFD".
								String strHexStr = "";
								for (int i = 0; i < iBytesRead; i++)
								{
									// every 50 bytes, put in a newline
									if (i % 50 == 0)
										strHexStr = strHexStr + "\n";

									// extract the byte, convert to int, then get the hex
									String strHex = Integer.toHexString(szBuffer[i] & 0xFF).toUpperCase();
									// Pads to two digits, so 0x5 prints as "05".
									if (strHex.length() < 2)
										strHex = "0" + strHex;

									strHexStr = strHexStr + "0x" + strHex + " ";
								}

								m_objMyOnset.writeLoggingMessage(Level.FINEST,strHexStr);
							}

							return iBytesRead;
						}

						// if position of FD is the end of the string then we are successful
						else if (iEndIndex > -1)
						{
							if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
							{
								String strHexStr = "";
								for (int i = 0; i < iTotalBytesRead; i++)
								{
									// every 50 bytes, put in a newline
									if (i % 50 == 0)
										strHexStr = strHexStr + "\n";

									// extract the byte, convert to int, then get the hex
									String strHex = Integer.toHexString(szBuffer[i] & 0xFF).toUpperCase();
									if (strHex.length() < 2)
										strHex = "0" + strHex;

									strHexStr = strHexStr + "0x" + strHex + " ";
								}

								m_objMyOnset.writeLoggingMessage(Level.FINEST,strHexStr);
							}

							// if buffer ends in fd, then that's all the info we need
							return iTotalBytesRead;
						}
					}
				}
			}

			// A timeout returns the partial count, which can be 0. Only an exception returns -1.
			m_objMyOnset.writeLoggingMessage("Read Timed out without 0xFD (" + m_strCommPortName + ")");
			if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				String strHexStr = "";
				for (int i = 0; i < iTotalBytesRead; i++)
				{
					// every 50 bytes, put in a newline
					if (i % 50 == 0)
						strHexStr = strHexStr + "\n";

					// extract the byte, convert to int, then get the hex
					String strHex = Integer.toHexString(szBuffer[i] & 0xFF).toUpperCase();
					if (strHex.length() < 2)
						strHex = "0" + strHex;

					strHexStr = strHexStr + "0x" + strHex + " ";
				}

				m_objMyOnset.writeLoggingMessage(Level.FINEST,strHexStr);
			}
			return iTotalBytesRead;
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes" + m_strCommPortName);
			e.printStackTrace();
		}
		return -1;
	}


	public int writeBytes(byte[] szBytesToWrite, int iNumBytes)
	{
		if (m_serPort == null)
		{
			try
			{
				// A closed port, for example after setSpeed(), is reopened here at the stored
				// rate.
				boolean bValue = open(this.getCommPortName(), m_iCurrentBaudRate);
				if (bValue ==false)
					return 0;
			}
			catch (Exception ex)
			{
				// If opening throws, the stored rate falls back to 38400.
				m_iCurrentBaudRate = 38400;
				return 0;
			}
		}

		try
		{
			// Drops stale input before sending, so the reply read next is not mixed with earlier
			// bytes.
			m_serPort.rxFlush();
			m_outputPort.write(szBytesToWrite, 0, iNumBytes);

			if (m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				String strHexValues = "OConnectPCOSER: Writing to " + m_strCommPortName + " - ";
				for (int i = 0; i < iNumBytes; i++)
				{
					String strTmp = Integer.toHexString(szBytesToWrite[i] & 0xFF).toUpperCase();
					if (strTmp.length() < 2)
						strTmp = "0" + strTmp;

					strHexValues = strHexValues + strTmp + " ";
				}

				m_objMyOnset.writeLoggingMessage(strHexValues);
			}

			// Returns the requested count, not a count confirmed by the port.
			return iNumBytes;
		}
		catch (IOException ioe)
		{
			m_objMyOnset.writeLoggingMessage("I/O exception on write " + m_strCommPortName + ", " + ioe.toString());
			return 0;
		}
	}


	public void setSpeed(int iRate)
	{
		// The new rate only takes effect when writeBytes() reopens the port.
		m_iCurrentBaudRate = iRate;
		close();
	}


	/** This overloaded method is not implemented for OS X
	 *
	 * @return always false
	 */
	public boolean transmitCommand(byte[] szCmd, byte[] szReturnData, int retries, short delay)
	{
		m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectMacOSER: This variant of transmitCommand() not implemented");
		return false;
	}


	/** Marks the current position of the buffered input.
	 *
	 * @param limitBytesRead number of bytes that can be read before the mark becomes invalid
	 */
	public void mark(int limitBytesRead)
	{
		m_buffInput.mark(limitBytesRead);
	}


	/**
	 * Repositions the buffered input to the position at the time the mark
	 * method was last called.
	 */
	public void reset()
	{
		try
		{
			m_buffInput.reset();
		}
		catch (IOException ioe)
		{
			// A failed reset, for example after the mark limit is passed, is only printed. The
			// stream position stays where it was.
			ioe.printStackTrace();
		}

	}


	/**
	 *  Reads up to iBytesWantedToRead bytes into szBuff at iStartIndex, stopping at 0xFD.
	 *  Returns -1 if fewer bytes are available than wanted.
	 *
	 * @return the number of bytes read, or -1
	 * @throws IOException
	 */
	public int read(byte[] szBuff, int iStartIndex, int iBytesWantedToRead) throws IOException
	{
		try
		{
			int iNumBytesAvailable = dataAvailable();

			// Gives -1 unless the full request is already available. A request below 1 also gives
			// -1.
			if (iNumBytesAvailable < iBytesWantedToRead || iBytesWantedToRead < 1)
				return -1;

			// populate the stream buffer with bytes from port
			// store in szBuff starting at iStartIndex and read in iBytesToRead bytes
			m_buffInput.mark(2000);

			int iTotalBytesRead = 0;

			// Capped at 512 after the availability check, so a larger request reads only 512.
			if (iBytesWantedToRead > 512)
				iBytesWantedToRead = 512;

			iTotalBytesRead = m_buffInput.read(szBuff, iStartIndex, iBytesWantedToRead);

			if (iTotalBytesRead > 0)
			{
				// find where hex fd exists
				int iEndFD = -1;
				// Scans only the bytes this call stored, starting at iStartIndex.
				for (int k = iStartIndex; k < (iTotalBytesRead + iStartIndex); k++)
				{
					// does the char at this index equal hex FD
					if (szBuff[k] == (byte)0xFD)
					{
						iEndFD = k;
						break;
					}
				}

				// if hex FD is in the szBuff and it isn't the last char, then
				// something funky happened, probably dropped a few chars during writeData read
				//
				if (iEndFD > -1 && iEndFD != ((iTotalBytesRead + iStartIndex) - 1))
				{
					// reset to the mark and read again up to and including the fd
					m_buffInput.reset();
					int iBytesRead = m_buffInput.read(szBuff, iStartIndex, (iEndFD - iStartIndex) + 1);
					// Tells the caller that a 0xFD terminator was seen.
					m_bFoundEOF = true;
					return iBytesRead;
				}
				// if position of FD is the end of the string then we are successful
				else if (iEndFD > -1)
				{
					m_bFoundEOF = true;
				}
				else
				{
					m_bFoundEOF = false;
				}

				return iTotalBytesRead;
			}
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes " + m_strCommPortName);
			e.printStackTrace();
		}

		// Every -1 result also clears the terminator flag.
		m_bFoundEOF = false;
		return -1;
	}
}
