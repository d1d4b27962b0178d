package RalreVan;

import java.util.logging.Level;

/**
 * USB connection whose serial-style methods do nothing. Commands go through the driver interface
 * in transmitCommand().
 */
public class OConnectMacUSB extends OConnectUSB
{
	public OConnectMacUSB(OnsetSystem objOnsetSystem, ODevice objDevice)
	{
		m_objMyOnset = objOnsetSystem;
		m_objDevice = objDevice;
	}

	public void flush()
	{
		// Only counts calls. No data is discarded.
		m_iFlushes++;
	}


	public int getIOStatus()
	{
		return 0;
	}


	public boolean open(String portName, int baudRate)
	{
		return false;
	}


	public int readBytes(byte[] buffer, int bytesToRead, int milliseconds)
	{
		return 0;
	}


	public int writeBytes(byte[] data, int length)
	{
		return 0;
	}


	/** Sends a command to the device over USB, retrying on failure.
	 *
	 * @param szCmd command bytes
	 * @param szReturnData buffer for the response data
	 * @param iMaxDelayTime Time in milliseconds to wait before timing out
	 * @param iRetries number of times to retry a failed command
	 * @return true if the command succeeded
	 */
	public boolean transmitCommand(byte[] szCmd, byte[] szReturnData, short iMaxDelayTime, int iRetries)
	{
		int iStatus = 0;
		// Status is cleared first, so a success reports severity 0 and the read length it got.
		setStatusSeverity(0);
		setReadDataLength(0);
		
		boolean result = true;

		if (!m_objDevice.isOpen())
		{
			// If opening fails, the method returns false and leaves the last status untouched.
			result = open();
		}

		if (result == true)
		{
			short sUSBReadTimeout = iMaxDelayTime;
				
			// Use the command's delay unless the USB read timeout has been changed from 300
			if (getUSBReadTimeout() == 300)
				sUSBReadTimeout = iMaxDelayTime;				
			else 
				sUSBReadTimeout = getUSBReadTimeout();

			m_objMyOnset.writeLoggingMessage("transmitCommand timeout (delay) value = " + sUSBReadTimeout);


			for (int i = 0; i < iRetries; i++)
			{
				// Cleared on every attempt, so a failed attempt's bytes never show up as the
				// response.
				nullOutBuffer(szReturnData, szReturnData.length);
				iStatus = m_objMyOnset.getDriverInterface().executeCommand(m_objDevice.getDeviceHandle(), szCmd, szReturnData, sUSBReadTimeout);
				
				// A negative number indicates failure of some sort
				if (iStatus < 0)
				{
					m_objMyOnset.writeLoggingMessage("TransmitCommand reported error = " + Integer.toHexString(-iStatus));

					// The driver code is in the low 24 bits. Only 0x2d9 stops the retries early.
					int iStat = iStatus & 0xFFFFFF;

					// bail out early if the status indicates that the device is not attached (0x2d9)
					if (iStat == 0x02d9)
					{
						m_objMyOnset.writeLoggingMessage("TransmitCommand, bailing early on error = 0x2d9, Mac IO device-not-attached error");
						break;
					}

					// Bytes 2 and 3 of the command are logged as the address. The command must be
					// at least 4 bytes long.
					int iAddr = OLoggerUtilities.convertToInteger(szCmd, 2, 2);
					m_objMyOnset.writeLoggingMessage("Retrying cmd=" + szCmd[0] + "," + szCmd[1] + ","
													 + " addr=" + iAddr);
				}
				else
				{
					// non-negative number means number of bytes read
					setReadDataLength(iStatus);
					setStatusSeverity(0);

					return true;
				}
			}

			// we get here if the retries have been exhausted
			// convert this bytes of status into an int and send along
			int iUsbError = iStatus & 0x00ffffff;
			setLastStatus(iUsbError);
			setStatusSeverity((iStatus & 0xf000000) >> 24);
			
			m_objMyOnset.writeLoggingMessage("Retries exhausted, status = " + iUsbError);

			// map the driver status onto the logger's error codes
			if (iUsbError == 0x2e7)
			{
				setLastStatus(3007);
				setStatusSeverity(3);
			}
			else if (iUsbError == 0x2d9)
			{
				setLastStatus(2014);
				setStatusSeverity(3);
			}
			else if ((iUsbError == 0x3ae) || (iUsbError == 0x3eb))
			{
				setLastStatus(3010);
				setStatusSeverity(3);
			}
			else if (iUsbError > 0x3eb)
			{
				setLastStatus(2014);
				setStatusSeverity(3);
			}

			return false;

		}
		return false;
	}


	/** Sends a command to the device over USB using the driver's second command call,
	 * retrying on failure.
	 *
	 * @param szCmd command bytes
	 * @param szReturnData buffer for the response data
	 * @param iRetries number of times to retry a failed command
	 * @param iMaxDelayTime Time in milliseconds to wait before timing out
	 * @return true if the command succeeded
	 */
	public boolean transmitCommand(byte[] szCmd, byte[] szReturnData, int iRetries, short iMaxDelayTime)
	{
		int iStatus = 0;
		setStatusSeverity(0);
		setReadDataLength(0);
		
		boolean result = true;

		if (!m_objDevice.isOpen())
		{
			result = open();
		}

		if (result == true)
		{
			for (int i = 0; i < iRetries; i++)
			{
				nullOutBuffer(szReturnData, szReturnData.length);

				// Unlike the other overload, this uses executeCommand2 with iMaxDelayTime
				// directly. The USB read timeout setting is ignored.
				iStatus = m_objMyOnset.getDriverInterface().executeCommand2(m_objDevice.getDeviceHandle(), szCmd, szReturnData, iMaxDelayTime);
					
					
				// A negative number indicates failure of some sort
				if (iStatus < 0)
				{
					// Only the low 12 bits are checked here, against the low 24 bits in the other
					// overload. For example, 0x80010 2D9 style values such as 0x800102D9 still
					// bail out here.
					int iStat = iStatus & 0xFFF;

					// bail out early if the status indicates that the device is not attached (0x2d9)
					if (iStat == 0x02d9)
					{
						m_objMyOnset.writeLoggingMessage("TransmitCommand, bailing early on error = 0x2d9, Mac IO device-not-attached error");
						break;
					}

					int iAddr = OLoggerUtilities.convertToInteger(szCmd, 2, 2);
					m_objMyOnset.writeLoggingMessage("Retrying cmd=" + szCmd[0] + "," + szCmd[1] + ","
													 + " addr=" + iAddr);
				}
				else
				{
					// non-negative number means number of bytes read
					setReadDataLength(iStatus);
					setStatusSeverity(0);

					return true;
				}
			}

			// we get here if the retries have been exhausted
			// convert this bytes of status into an int and send along
			int iUsbError = iStatus & 0xFFFFFF;
			setLastStatus(iUsbError);
			setStatusSeverity((iStatus & 0xF000000) >> 24);
			
			m_objMyOnset.writeLoggingMessage("Retries exhausted, status = " + iUsbError);

			// map the driver status onto the logger's error codes
			if (iUsbError == 0x2e7)
			{
				setLastStatus(3007);
				setStatusSeverity(3);
			}
			else if (iUsbError == 0x2d9)
			{
				setLastStatus(2014);
				setStatusSeverity(3);
			}

			return false;

		}

		return false;
	}


	public boolean transmitCommand(byte[] szCmd, int iBytesToRead, int iMaxDelayTime, int iRetries)
	{
		m_objMyOnset.writeLoggingMessage(Level.FINER, "OConnectMacUSB: This variant of transmitCommand() not implemented");
		return false;
	}

}
