/*
 * Drives a serial link through Serialio for remote access, reading single bytes straight from the
 * port instead of through a buffer. openPort configures the port and streams and registers this
 * object with the OnsetSystem. writeBytes reopens through open when m_serPort is null, discards
 * pending input, writes and waits for output to drain. readBytes collects bytes until 0xFD or the
 * requested count. close pauses five seconds after closing when m_bWaitForConnected is set, and
 * setSpeed stores a rate and closes so the next write reopens.
 */
package RalreVan;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Remote access version of OConnect.
 */
public class OConnectPCRemote extends OConnectRemote
{
	/**
	 * Null when closed; isOpen, close, flush and writeBytes depend on this.
	 */
	protected SerialPortLocal  m_serPort;
	protected InputStream  m_inputPort;
	protected OutputStream m_outputPort;

	protected File m_fCommPortIn;
	protected File m_fCommPortOut;

	public OConnectPCRemote(OResponseData objResponseData , OnsetSystem objMyOnset , String strPortName , boolean bWaitForConnected)
	{
		super(strPortName,bWaitForConnected);
		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;
	}

	/**
	 Close the serial port.
	 */
	public void close()
	{
		if (m_serPort != null)
		{
			System.out.println("Closing Port");
			try
			{
				m_serPort.close();
				// When the connection was created with bWaitForConnected, close blocks five
				// seconds after releasing the port.
				if( m_bWaitForConnected )
				{
					Thread.sleep(5000);
				}
			}
			catch( Exception ex )
			{
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown from close");
			}
			// Cleared even if close threw, so the object always reports closed afterwards.
			m_serPort = null;
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closed the connection");
		}
		else
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Connection didn't need to be closed");
		}
	}

	/**
	 Flush the serial port.
	 */
	public void flush()
	{
		m_iFlushes++;
		if (m_serPort != null)
		{
			try
			{
				// Only discards received bytes; an IOException is ignored.
				m_serPort.rxFlush();
			}
			catch (java.io.IOException e) {}
		}
	}

	/**
	 Get the i/o status of the serial port.
	 */
	public int getIOStatus()
	{
		return( 0 );
	}

	/**
	 Open the serial port for communication.
	 */
	public boolean openPort(String strCommPortName, int iBaudRate)
	{
		if (m_serPort != null)
		{
			close();
		}

		try
		{
			SerialConfig m_serConfig = new SerialConfig(strCommPortName);

			m_serConfig.setDataBits(3);
			m_serConfig.setStopBits(0);
			m_serConfig.setParity(0);
			m_serConfig.setBitRate(9);
			m_serConfig.setRxLen(512);


			m_serPort = new SerialPortLocal(m_serConfig);
			// The requested rate is applied after the port exists; rates other than 57600 and
			// 115200 get the 38400 code.
			switch( iBaudRate )
			{
				case 38400:
					m_serPort.setBitRate( 9 );
					break;
				case 57600:
					m_serPort.setBitRate( 10 );
					break;
				case 115200:
					m_serPort.setBitRate( 11 );
					break;
				default:
					m_serPort.setBitRate( 9 );
					break;
			}
			m_serPort.setTimeoutRx(0x64);
			m_inputPort = new SerInputStream(m_serPort);
			m_outputPort = new SerOutputStream(m_serPort);
			m_objMyOnset.setObjConnect( this );
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("Error opening port");
			// On failure the partly opened port is closed and nulled, so isOpen returns false.
			if (m_serPort != null)
			{
				try
				{
					m_serPort.close();
				}
				catch (Exception e2)
				{
					m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown from close");
				}
				m_serPort = null;
			}
			return( false );

		}

		return(true);
	}

	/**
	 Determine if the port is open already.
	 */
	public boolean isOpen()
	{
		if (m_serPort != null)		// a port is open
			return(true);
		else						//there is no port open
			return(false);
	}

	/**
	 Determine if data is available at the com port.
	 */
	public int dataAvailable()
	{
		try
		{
			// Also returns 0 when no port was ever opened.
			return(m_inputPort.available());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 Read bytes from the port until the 0xFD end byte arrives or the requested count is reached.
	 */
	public int readBytes( byte[] iaBufferReceived, int iBytesAvailable , int iTimeout )
	{
		// Here iBytesAvailable is the maximum number of bytes to read, not a count of bytes
		// waiting.
		int iBytesLeft = iBytesAvailable;
		int iBufferIndex = 0;
		byte bSingleByteArray[]={0};

		try
		{
			m_objMyOnset.writeLoggingMessage( Level.FINER, "OConnectPCOSER: entering readBytes, iTimeout = " + iTimeout);
			// The port's receive timeout is set to iTimeout and is not restored afterwards.
			m_serPort.setTimeoutRx( iTimeout );
			String strLog = "OConnectPCOSER: Read from port - ";

			// Because the loop tests at the bottom, a request for 0 bytes still reads one byte and
			// returns 1.
			do
			{
				int b;
				// A -1 from getByte ends the read with 0, discarding any bytes already stored.
				if( (b=m_serPort.getByte()) == -1 )
				{
					m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Error - m_serPort.getByte() returned -1");
					return( 0 );
				}

				bSingleByteArray[0] = (byte)b;
				iaBufferReceived[iBufferIndex]=bSingleByteArray[0];
				iBufferIndex++;
				iBytesLeft--;

				// With a limit of 3 and input 01 02 03, the method returns 3 without an end byte;
				// with input 01 FD it returns 2 at once.
				if( bSingleByteArray[0] != (byte)0xFD )
				{
					if( iBytesLeft <= 0 )
					{
						m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Read returning without 0xFD");
						return( iBufferIndex );
					}
				}
				else
				{
					// Hex dump only at Level.ALL, with a line break before every 50th byte.
					if( this.m_objMyOnset.getLogMessageLevel() == Level.ALL )
					{
						String strHexVal = "";
						for( int k=0; k<iBufferIndex; k++ )
						{
							if( (k%50) == 0 )
								strLog+="\n";
							strHexVal = Integer.toHexString(iaBufferReceived[k]&0x00FF).toUpperCase();
							if( strHexVal.length()<2 )
								strHexVal = "0" + strHexVal;
							strLog+="0x" + strHexVal + " ";
						}
						m_objMyOnset.writeLoggingMessage( Level.ALL, strLog );
					}
					return( iBufferIndex );
				}
			} while( iBytesLeft > 0 );

			for( int k=0; k<iaBufferReceived.length; k++ )
			{
				strLog+="0x" + (iaBufferReceived[k]&0x00FF) + " ";
			}
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Read returning without 0xFD");
			return( iBufferIndex );

		}
		catch (java.io.IOException e)
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: I/O exception on read, "+e.toString());
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception on read, "+e.toString());
		}
		return (0);
	}

	/**
	 Write bytes to the serial port.
	 */
	public int writeBytes(byte[] iaOutBuf, int iLength)
	{
		boolean bOpenWorked=false;

	    if (m_serPort==null){
	       try{
	      	   bOpenWorked =this.open(this.getCommPortName(), m_iCurrentBaudRate);
	      	   if(!bOpenWorked)
	      	   {
	      	   	  return 0;//open failed
	      	   }
	        }catch(Exception e){  //catch exception if thrown
	      	  m_iCurrentBaudRate=38400;
	      	  return 0;
	        }
	    }
		try
		{
			// Discards pending input, sends, then waits for the output to drain before logging and
			// returning.
			m_serPort.rxFlush();
			m_serPort.putData(iaOutBuf, 0, iLength);
			m_serPort.txDrain();
			if( this.m_objMyOnset.getLogMessageLevel() == Level.ALL )
			{
				String strHexVal = "";
				String strLog = "OConnectPCOSER: Writing to port - ";
				for( int i=0; i<iLength; i++ )
				{
					strHexVal = Integer.toHexString(iaOutBuf[i]&0x00FF).toUpperCase();
					if( strHexVal.length()<2 )
						strHexVal = "0" + strHexVal;
					strLog+= strHexVal + " ";
				}
				m_objMyOnset.writeLoggingMessage( strLog );
			}
		}
		catch(java.io.IOException e)
		{
			m_objMyOnset.writeLoggingMessage("I/O exception on write, "+e.toString());
			return(0);
		}
		// Returns iLength on success and 0 if opening or writing failed.
		return (iLength);
	}

	public void setSpeed(int iBaudRate)
	{
		m_iCurrentBaudRate = iBaudRate;
		// Closing makes the next writeBytes reopen the port at the stored rate.
		this.close();
	}
}
