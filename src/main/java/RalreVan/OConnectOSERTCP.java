/*
 * Carries the device command protocol over a TCP socket, either one it connects itself from a
 * stored address and port or one handed to it already connected. Commands go out through
 * writeBytes, and transmitCommand then polls the buffered input stream. It skips to the 0xC0 start
 * byte and pulls chunks through read() until that method sees the 0xFD end byte and sets
 * m_bFoundEOF. The frame is then passed to the inherited filter, unstuff, command-check, CRC and
 * preprocessing steps. The socket must be set up by open or by the socket constructor before
 * reading, though writeBytes reopens a null socket itself.
 */
package RalreVan;

import Milebex.OSwingUtilities;
import Milebex.PreferencesDialog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.logging.Level;

import javax.swing.JLabel;

public class OConnectOSERTCP extends OConnectOSER
{
	protected File m_fCommPortIn;
	protected File m_fCommPortOut;

	protected DataOutputStream m_outputPort;
	/**
	 * Buffered so that read and readBytes can mark the stream and reset back to it when they read
	 * past an end byte.
	 */
	protected DataInputStream m_buffInput;

	/**
	 * Null means closed: isOpen, flush, close and writeBytes all decide on this field.
	 */
	protected Socket m_socket;

	protected String m_strIPAddress;
	protected int m_iPortNumber;

	/**
	 * Set by read() when the chunk it returns ends in 0xFD; transmitCommand stops polling once it
	 * is true and clears it before each attempt.
	 */
	protected boolean m_bFoundEOF;
	/**
	 * Set once transmitCommand has found the 0xC0 byte, after which bytes are appended to the
	 * response rather than skipped.
	 */
	protected boolean m_bFoundBOF;

	/**
	 * Only stores the address; no connection exists until open is called.
	 */
	public OConnectOSERTCP(OResponseData objResponseData, OnsetSystem objMyOnset, String strIPAddress, int iPortNumber)
	{
		super("");

		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;

		m_strIPAddress = strIPAddress;
		m_iPortNumber = iPortNumber;
	}

	/**
	 * Adopts an already connected socket, so the streams are wrapped at once. Any exception here
	 * is only printed, which can leave the streams null; dataAvailable then reports 0.
	 */
	public OConnectOSERTCP(OResponseData objResponseData, OnsetSystem objMyOnset, Socket socket,
						   String strIPAddress, int iPortNumber)
	{
		super("");

		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;

		m_strIPAddress = null;
		m_iPortNumber = 0;
		
		m_socket = socket;
		m_strIPAddress = strIPAddress;
		m_iPortNumber = iPortNumber;
		
		try
		{
			m_outputPort = new DataOutputStream(m_socket.getOutputStream());
			m_buffInput = new DataInputStream(new  BufferedInputStream(m_socket.getInputStream()));

			// 512 matches the chunk cap applied in read and readBytes.
			m_socket.setReceiveBufferSize(512);
			
			// Send a 0xFF byte to the device, then give it time before talking to it
			m_outputPort.writeByte(255);

			// Blocks the constructing thread for five seconds after the 0xFF byte.
			Thread.sleep(5000L);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The socket is closed before its streams, and m_socket is cleared even when closing throws,
	 * so isOpen reports false afterwards.
	 */
	public void close()
	{
		if (m_socket != null)
		{
			m_objMyOnset.writeLoggingMessage("Closing Port (" + m_strIPAddress + ":" + m_iPortNumber + ")");
			
			try
			{
				m_socket.close();
				if (m_buffInput != null)
					m_buffInput.close();
				if (m_outputPort != null)
					m_outputPort.close();
				m_objMyOnset.writeLoggingMessage("OConnectOSERTCP: Closed the connection (" + m_strIPAddress + 
						":" + m_iPortNumber + ")");
			}
			
			catch (Exception ex)
			{
				m_objMyOnset.writeLoggingMessage("OConnectOSERTCP: Exception thrown from close " + m_strIPAddress + ":" + m_iPortNumber);
				OSwingUtilities.printStackTrace(ex, m_objMyOnset);
			}
		}

		m_socket = null;
	}

	/**
	 * Discards only what is already buffered or available without blocking; bytes that arrive
	 * later survive the flush.
	 */
	public void flush()
	{
		m_iFlushes++;

		if (m_socket != null)
		{
			try
			{
				if (m_buffInput.available() > 0)
				{
					m_buffInput.skip(m_buffInput.available());
				}
			}

			catch (IOException ex)
			{
				m_objMyOnset.writeLoggingMessage("IOException caught in flush " + m_strIPAddress + ":" + m_iPortNumber);
			}
		}
	}

	/**
	 * Both arguments are ignored; the connection always goes to the stored address and port. An
	 * existing socket is closed first. A 3 s pause plus a 5 s connect timeout mean a failed
	 * attempt can take about 8 s, and every failure path closes and clears the socket before
	 * returning false.
	 */
	public boolean open(String strCommPortName, int iBaudRate)
	{
		if (m_socket != null)
		{
			close();
		}
		
		try
		{
			m_socket = new Socket();
			Thread.sleep(3000L);
			
			m_socket.connect(new InetSocketAddress(m_strIPAddress, m_iPortNumber), 5000);
			m_outputPort = new DataOutputStream(m_socket.getOutputStream());
			m_buffInput = new DataInputStream(new  BufferedInputStream(m_socket.getInputStream()));
		
			m_socket.setReceiveBufferSize(512);
			
			// Registers this connection with the system object only after the streams exist.
			m_objMyOnset.setObjConnect(this);
			
			return(true);
		}
		
		catch(SocketTimeoutException ex)
		{
			m_objMyOnset.writeLoggingMessage("Error opening socket " + m_strIPAddress + ":" + m_iPortNumber);
			
			try
			{
				m_socket.close();
			}
			
			catch(Exception iEx)
			{
				iEx.printStackTrace();
			}
			
			m_socket = null;
			return(false);
		}
		
		catch(Exception ex)
		{
			m_objMyOnset.writeLoggingMessage("Error opening socket " + m_strIPAddress + ":" + m_iPortNumber);
			ex.printStackTrace();
			
			try
			{
				m_socket.close();
			}
			
			catch(Exception iEx)
			{
				iEx.printStackTrace();
			}
			
			m_socket = null;
		}
		
		return(false);
	}

	public boolean isOpen()
	{
		if (m_socket != null) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception, including a NullPointerException from unset streams, is logged and turned
	 * into 0.
	 */
	public int dataAvailable()
	{
		try
		{
			return m_buffInput.available();
		}

		catch (Exception ex)
		{
			m_objMyOnset.writeLoggingMessage("Exception caught in dataAvailable() " + m_strIPAddress + ":" + m_iPortNumber);
		}

		return(0);
	}

	/**
	 * Waits until the available count holds steady, reads up to 512 bytes, and scans everything
	 * gathered so far for 0xFD. If 0xFD is not the last byte, it resets to the mark and re-reads
	 * through 0xFD only. For example, with 10 bytes and 0xFD at index 6, it re-reads 7 bytes,
	 * returns 7, and bytes 7 to 9 stay in the stream. It returns -1 only on an exception.
	 */
	public int readBytes(byte byBuffer[], int iAvailable, int iTimeout)
	{
		try
		{
			long lDeadline = Calendar.getInstance().getTimeInMillis() + iTimeout;
			int iTotalRead = 0;
			int iEofIndex;
			int iReadByte;
			int iRead;
			String strLog;
			String strHex;

			// The reset below can only rewind to here while no more than 2000 bytes have been read
			// since this mark.
			m_buffInput.mark(2000);
			while (Calendar.getInstance().getTimeInMillis() < lDeadline) {

				// Wait until the amount of available data stops changing
				while (iAvailable != dataAvailable())
				{
					iAvailable = dataAvailable();

					try {
						Thread.sleep(25L);
					}
					catch(Exception ex)
					{
						m_objMyOnset.writeLoggingMessage("Sleep interrupted " + m_strIPAddress + ":" + m_iPortNumber);
					}
				}

				if(iAvailable > 0)
				{
					if (iAvailable > 512)
						iAvailable = 512;

					iTotalRead += m_buffInput.read(byBuffer, iTotalRead, iAvailable);
					// Here we have to terminate on FD (EOF)
					if (iTotalRead > 0) {
						iEofIndex = -1;
						for (int i = 0; i < iTotalRead; i++) {
							if ((byte) 0xFD == byBuffer[i]) {
								iEofIndex = i;
								break;
							}
						}
						if((iEofIndex > -1) && (iEofIndex != iTotalRead - 1))
						{
							m_buffInput.reset();

							iRead = m_buffInput.read(byBuffer, 0, iEofIndex + 1);

							if(m_objMyOnset.getLogMessageLevel() == Level.FINEST)
							{
								strLog = "";
								for(int i = 0; i < iRead; i++)
								{
									if(i%16 == 0)
										strLog += "\n";

									strHex = Integer.toHexString(byBuffer[i] & 0xFF).toUpperCase();

									if(strHex.length() < 2)
										strHex = "0" + strHex;

									strLog += "0x" + strHex + " ";
								}

								m_objMyOnset.writeLoggingMessage(Level.FINEST, strLog);
							}

							return(iRead);
						}

						else if (iEofIndex > -1 )
						{
							if (m_objMyOnset.getLogMessageLevel() == Level.FINEST) {
								strLog = "";
								for (int i = 0; i < iTotalRead; i++) {
									if (i % 16 == 0)
										strLog += "\n";

									iReadByte = byBuffer[i];
									strHex = Integer.toHexString(iReadByte & 0xFF).toUpperCase();

									if (strHex.length() < 2)
										strHex = "0" + strHex;

									strLog += "0x" + strHex + " ";
								}

								m_objMyOnset.writeLoggingMessage(Level.FINEST, strLog);
							}

							return iTotalRead;
						}
					}
				}
			}

			// Reached when the deadline passes without a 0xFD; whatever was gathered, possibly 0
			// bytes, is returned.
			m_objMyOnset.writeLoggingMessage("Read Timed out without 0xFD (" + m_strIPAddress + ":" + m_iPortNumber + ")");

			if(m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				strLog = "";
				for(int i = 0; i < iTotalRead; i++)
				{
					if(i%16 == 0)
						strLog += "\n";

					iReadByte = byBuffer[i];
					strHex = Integer.toHexString(iReadByte & 0xFF).toUpperCase();

					if(strHex.length() < 2)
						strHex = "0" + strHex;

					strLog += "0x" + strHex + " ";
				}

				m_objMyOnset.writeLoggingMessage(Level.FINEST, strLog);
			}

			return (iTotalRead);
		}

		catch (Exception ex)
		{
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes " + m_strIPAddress + ":" + m_iPortNumber);
			ex.printStackTrace();
		}

		return (-1);
	}

	/**
	 * Reopens lazily when the socket is null; open ignores the port name and baud rate passed
	 * here. It returns iLength on success and 0 on any failure, never a partial count.
	 */
	public int writeBytes(byte byData[], int iLength)
	{
		if(m_socket == null)
		{
			try
			{
				if(!open(getCommPortName(), m_iCurrentBaudRate))
				{
					return(0);
				}
			}

			catch (Exception ex)
			{
				// An exception from open leaves the stored baud rate at 38400 and reports nothing
				// written.
				m_iCurrentBaudRate = 38400;
				return(0);
			}
		}

		try
		{
			m_outputPort.write(byData, 0, iLength);

			if(m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				String strLog = "OConnectOSERTCP: Writing to " + m_strIPAddress + ":" 
										+ m_iPortNumber + " - ";
				String strHexByte;

				for(int i = 0; i < iLength; i++)
				{
					strHexByte = Integer.toHexString(byData[i] & 0xFF).toUpperCase();
					
					if(strHexByte.length() < 2)
						strHexByte = "0" + strHexByte;

					strLog += strHexByte + " ";
				}

				m_objMyOnset.writeLoggingMessage(strLog);
			}

			return (iLength);
		}

		catch (IOException ex)
		{
			m_objMyOnset.writeLoggingMessage("I/O exception on write " + m_strIPAddress + ":" + m_iPortNumber +
					", " + ex.toString());
		}

		return (0);
	}

	/**
	 * Does nothing; the socket transport has no line speed to set.
	 */
	public void setSpeed(int iSpeed)
	{
	}

	/**
	 * Always fails after logging at FINER.
	 */
	public boolean transmitCommand(byte byCommand[], byte byResponse[], int iTimeout, short iBlockSize)
	{
		m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectOSERTCP: This variant of transmitCommand() not implemented");

		return (false);
	}

	public boolean transmitCommand(byte byCommand[], int iCheckLength, int iTimeout, int iReadSize)
	{
		// Passes the command length on as iCheckLength, with 0 for the CRC flag, 2 for the timeout
		// and a fresh messenger; iTimeout and iReadSize go no further.
		return (transmitCommand(byCommand, iCheckLength, 0, 2, new OMessenger(new JLabel())));
	}

	/**
	 * Makes at most two attempts. Each attempt flushes, checks for cancellation, writes the
	 * stuffed command, then polls every 100 ms until the network deadline. The deadline restarts
	 * after each chunk that lacks 0xFD, so a slow but steady reply keeps the wait alive.
	 */
	public boolean transmitCommand(byte byCommand[], int iCheckLength, int iCheckCRC, int iTimeout, OMessenger messenger)
	{
		int iNumCommandBytes;
		int iNumRead;
		int iNumResponseBytes;
		int iAttempt;
		byte newData[] = new byte[1];

		// The wait for a response comes from the preferences, not from the arguments
		int iNetworkTimeout = m_objMyOnset.getMilebexFrame().getPreferences().getInt("network_timeout",
									PreferencesDialog.iNETWORK_TIMEOUT);

		m_iLastStatus = 0;
		// The returned length is what writeBytes sends from m_byLoggerCmdStuffed on every attempt.
		iNumCommandBytes = constructCommandString(byCommand);

		for(iAttempt = 0; iAttempt < 2; iAttempt++)
		{
			m_iReadSize = 0;
			if (iAttempt > 0) {
				m_objMyOnset.writeLoggingMessage("Retrying Command");
			}

			if((iAttempt > 0) & (m_iReadSize > 0))
			{
				flush();
			}

			// Drops leftovers of an earlier reply so they are not mistaken for this one.
			flush();

			// Here's where we check to see if the user wants to kill the worker thread
			if (messenger.getWorkerQuit())
			{
				m_objMyOnset.writeLoggingMessage("OConnectTCPOSER: User canceled device scan " + m_strCommPortName);
				return false;
			}

			m_bFoundEOF = false;
			m_bFoundBOF = false;
			
			// A failed write skips the read phase but still uses up the attempt.
			if(writeBytes(m_byLoggerCmdStuffed, iNumCommandBytes) > 0)
			{
				long lTimeoutDeadline;
				lTimeoutDeadline = Calendar.getInstance().getTimeInMillis() + iNetworkTimeout;

				while(Calendar.getInstance().getTimeInMillis() < lTimeoutDeadline)
				{
					// Here's where we check to see if the user wants to kill the worker thread
					if (messenger.getWorkerQuit())
					{
						m_objMyOnset.writeLoggingMessage("OConnectTCPOSER: User canceled device scan " + m_strCommPortName);
						return false;
					}

					try
					{
						// Give the response time to arrive
						Thread.sleep(100L);
					}

					catch (InterruptedException ex)
					{
						ex.printStackTrace();
					}

					if((iNumResponseBytes = dataAvailable()) > 0)
					{
						if(m_bFoundBOF == false)
						{
							try
							{
								// Skip everything up to the BOF byte (0xC0)
								for(int i = 0; i < iNumResponseBytes; i++)
								{
									newData[0] = m_buffInput.readByte();
									if(newData[0] == (byte) 0xC0)
									{
										m_objResponseData.m_byLoggerData[0] = newData[0];
										m_iReadSize = 1;
										m_bFoundBOF = true;
										iNumResponseBytes = dataAvailable();
										break;
									}
								}
								
							}

							catch (IOException ex)
							{
								ex.printStackTrace();
							}
						}

						if((m_bFoundBOF == true) && (iNumResponseBytes > 0))
						{
							try
							{
								// The length asked for is the count just reported available, which
								// read() requires, or it returns -1.
								m_iReadSize += read(m_objResponseData.m_byLoggerData, m_iReadSize, iNumResponseBytes);

								if(m_bFoundEOF == false)
								{
									lTimeoutDeadline = System.currentTimeMillis() + iNetworkTimeout;
								}
								else
								{
									break;
								}
							}

							catch (IOException ex)
							{
								ex.printStackTrace();
							}
						}
					}

				}

				if(m_iReadSize > 0)
				{
					// Only a reply that passes filtering, unstuffing, the expected-command check
					// and the CRC reaches preprocessing, which starts at offset 4.
					if((iNumRead = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize)) > 0 )
					{
						m_iReadDataLength = byteUnStuff(iNumRead);
						if(checkExpectedCommand() == true)
						{
							if(checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength ) == true)
							{
								try
								{
									m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData, 4, m_iReadDataLength ));
								}

								catch (Exception e)
								{
									m_objResponseData.setResponseLength(0);
									flush();
									// A preprocessing exception ends the command at once, with no
									// retry.
									m_iLastStatus = 2042;
									return (false);
								}

								// Adds the number of earlier failed attempts: 0 on the first try,
								// 1 on the retry.
								m_iRetries += iAttempt;
								m_iCommands++;
								m_iLastStatus = 0;
								return (true);
							}
							else
							{
								// A CRC failure doubles the wait for the retry when it is at most
								// 1600 ms; 1000 becomes 2000, while 2000 stays as is.
								m_iLastStatus = 2080;
								// Wait longer on the next attempt
								if(iNetworkTimeout <= (800 * 2) )
								{
									iNetworkTimeout = iNetworkTimeout * 2;
								}
							}
						}
					}
				}
				else {
					// No 0xC0 arrived before the deadline, so nothing was collected.
					m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectTCPOSER: Command timeout exceeded on " +  m_strIPAddress);
				}
			}
		}

		// The loop has run out here, so iAttempt is 2.
		m_iRetries += iAttempt;
		m_iCommands++;

		if(m_iLastStatus == 0)
		{
			// 2014 is used only when no attempt set a more specific status.
			m_iLastStatus = 2014;
		}
		flush();

		return (false);
	}

	/**
	 * Always 0; the socket keeps no I/O status.
	 */
	public int getIOStatus()
	{
		return(0);
	}

	public void mark(int iReadLimit)
	{
		m_buffInput.mark(iReadLimit);
	}

	public void reset()
	{
		try {
			m_buffInput.reset();
		}

		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns -1 when fewer than iLength bytes are available or iLength is below 1. Otherwise it
	 * reads up to 512 bytes at iOffset and scans only those for 0xFD, setting m_bFoundEOF when one
	 * is found. For example, with iOffset 1 and 8 bytes placed at 1 to 8 with 0xFD at 4, it
	 * rewinds and re-reads 4 - 1 + 1 = 4 bytes, returning 4.
	 */
	public int read(byte byBuffer[], int iOffset, int iLength) throws IOException {
		int iNumRead;
		int iReadByte;
		String strLog;
		String strHex;
		int iEofIndex;
		int iRead;

		try
		{
			if ((dataAvailable() < iLength) || (iLength < 1))
			{
				return(-1);
			}


			m_buffInput.mark(2000);

			iNumRead = 0;

			{
				if (iLength > 512)
					iLength = 512;

				if((iRead = m_buffInput.read(byBuffer, iOffset, iLength)) > 0) {

					// Look for the EOF byte (0xFD) in what was just read
					iEofIndex = -1;
					// The index is absolute in byBuffer, which is why iOffset is subtracted when
					// re-reading.
					for (int i = iOffset; i < iOffset + iRead; i++) {
						if ((byte) 0xFD == byBuffer[i]) {
							iEofIndex = i;
							break;
						}
					}
					if ((iEofIndex > -1) && (iEofIndex != iRead + iOffset - 1)) {
						// Bytes past the EOF were read; go back and read only up to the EOF
						m_objMyOnset.writeLoggingMessage("We've read too much!");
						m_buffInput.reset();

						iLength = m_buffInput.read(byBuffer, iOffset, iEofIndex - iOffset + 1);

						strLog = "";
						for (int i = 0; i < iLength; i++) {
							if (i % 16 == 0)
								strLog += "\n";

							iReadByte = byBuffer[iOffset + i];
							strHex = Integer.toHexString(iReadByte & 0xFF).toUpperCase();

							if (strHex.length() < 2)
								strHex = "0" + strHex;

							strLog += "0x" + strHex + " ";
						}

						m_objMyOnset.writeLoggingMessage(Level.FINEST, strLog);
						m_bFoundEOF = true;
						return (iLength);
					} else if (iEofIndex > -1) {
						strLog = "Read:";

						for (int i = 0; i < iRead; i++) {
							if (i % 16 == 0)
								strLog += "\n";

							iReadByte = byBuffer[iOffset + i];
							strHex = Integer.toHexString(iReadByte & 0xFF).toUpperCase();

							if (strHex.length() < 2)
								strHex = "0" + strHex;

							strLog += "0x" + strHex + " ";
						}

						m_objMyOnset.writeLoggingMessage(Level.FINEST, strLog);
						m_bFoundEOF = true;
						return (iRead);
					}
					else {
						m_bFoundEOF = false;
						return (iRead);
					}
				}
			}	


		}

		catch (Exception ex)
		{
			m_objMyOnset.writeLoggingMessage("IO Exception in readBytes " + m_strIPAddress + ":" + m_iPortNumber);
			ex.printStackTrace();
		}

		m_bFoundEOF = false;
		return (-1);

	}

}
