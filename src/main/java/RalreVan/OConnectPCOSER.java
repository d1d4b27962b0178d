/*
 * Drives a PC serial port through the Serialio classes. open configures a SerialPortLocal, wraps
 * it in an input stream, a BufferedInputStream and an output stream, and registers this object
 * with the OnsetSystem. writeBytes reopens the port when m_serPort is null, discards pending input
 * and writes. readBytes and read pull buffered input and use mark/reset so that only bytes up to
 * the first 0xFD are consumed, leaving later bytes for the next call. setSpeed stores a rate and
 * closes the port so the next write reopens at that rate, and close leaves m_serPort null, which
 * is what isOpen tests.
 */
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
 Serial connection on the PC using the Serialio library.
*/
public class OConnectPCOSER extends OConnectOSER
{

	/**
	 * Null whenever no port is open; isOpen, close, flush and writeBytes test it to decide whether
	 * to act or reopen.
	 */
	protected SerialPortLocal m_serPort;
	protected InputStream m_inputPort;
	protected OutputStream m_outputPort;
	/**
	 * Buffered wrapper over m_inputPort; every read and available() count goes through it so that
	 * mark/reset can rewind to the start of a read.
	 */
	protected BufferedInputStream m_buffInput;

	protected File m_fCommPortIn;
	protected File m_fCommPortOut;

	public OConnectPCOSER( OResponseData objResponseData , OnsetSystem objMyOnset , String strPortName )
	{

		super(strPortName);

		m_objResponseData = objResponseData;
		m_objMyOnset = objMyOnset;

		// A DataRate system property, when set, overrides the starting rate; a non-numeric value
		// makes the constructor throw NumberFormatException.
		if( System.getProperty("DataRate") != null )
			m_iCurrentBaudRate = Integer.parseInt( System.getProperty("DataRate"));
	}

	/**
	 Close the serial port.
	*/
	public void close()
	{
		if (m_serPort != null)
		{
			m_objMyOnset.writeLoggingMessage("Closing Port (" + this.m_strCommPortName + ")");
			try
			{
				// Pending receive data is discarded before the port and its three streams are
				// closed.
				m_serPort.rxFlush();
				m_serPort.close();
				m_buffInput.close();
				m_inputPort.close();
				m_outputPort.close();
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closed the connection (" + this.m_strCommPortName + ")");
			}
			catch(Exception ex)
			{
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown from close " + this.m_strCommPortName);
				OSwingUtilities.printStackTrace( ex, m_objMyOnset );
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closing again " + this.m_strCommPortName);
				// If any step throws, the whole sequence is retried once; a second failure is only
				// logged.
				try
				{
					m_serPort.rxFlush();
					m_serPort.close();
					m_buffInput.close();
					m_inputPort.close();
					m_outputPort.close();
					m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Closed the connection (" + this.m_strCommPortName + ")");
				}
				catch(Exception ex2)
				{
					m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown again from close " + this.m_strCommPortName);
					OSwingUtilities.printStackTrace( ex2, m_objMyOnset );
				}
			}
		}

		// Cleared even when both attempts failed, so isOpen reports closed and the next writeBytes
		// reopens the port.
		m_serPort = null;
	}

	/**
	 Flush the serial port and sync i/o streams.
	*/
	public void flush()
	{
		m_iFlushes++;
		if (m_serPort != null)
		{
			try
		{
				m_serPort.rxFlush();
				// After discarding received data, the stream wrappers are rebuilt so the
				// BufferedInputStream also drops bytes it had already pulled from the port, along
				// with any mark.
				m_inputPort = new SerInputStream(m_serPort);
				m_buffInput = new BufferedInputStream(m_inputPort);
		}
			catch (java.io.IOException e)
			{
				// On IOException the port is reopened at the current speed; open closes the
				// existing port first.
				this.open(m_serPort.getDevName(), this.getSpeed());	//reopen port
				m_objMyOnset.writeLoggingMessage("OConnectPCOSER: IOException caught in flush " + this.m_strCommPortName);
			}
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
	public boolean open(String strCommPortName, int iBaudRate)
	{
		// An already open port is closed before a new one is built.
		if (m_serPort != null)
			close();

		try
		{
			int iRate = iBaudRate;
			// The DataRate property takes precedence over iBaudRate here as well.
			if( System.getProperty("DataRate" ) != null )
				iRate = Integer.parseInt( System.getProperty("DataRate"));

			SerialConfig m_serConfig = new SerialConfig(strCommPortName);

			m_serConfig.setDataBits(3);
			m_serConfig.setStopBits(0);
			m_serConfig.setParity(0);
			m_serConfig.setBitRate(iRate);
			m_serConfig.setRxLen(512);
	
	
			m_serPort = new SerialPortLocal(m_serConfig);
			// Only 38400, 57600 and 115200 get their own rate codes; any other rate, for example
			// 9600, gets the same code as 38400.
			switch( iRate )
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
			m_buffInput = new BufferedInputStream(m_inputPort);
			// Registration with the OnsetSystem happens only after all three streams exist.
			m_objMyOnset.setObjConnect( this );
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Error opening port " + strCommPortName);
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception = " + e.getMessage());
			// On any failure the partly opened port is closed and nulled, so isOpen stays false
			// and the method returns false.
			if (m_serPort != null)
			{
				try
				{
					m_serPort.close();
				}
				catch (Exception e2)
				{
					m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception thrown from close " + strCommPortName);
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
			// Counts bytes held in the buffer plus those the port reports; if the port was never
			// opened, the exception is caught and 0 is returned.
			return(m_buffInput.available());
		}
		catch (Exception e)
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Exception caught in dataAvailable()" + this.m_strCommPortName);
			return 0;
		}
	}

	/**
	 Read from the port until the 0xFD end byte arrives or the timeout expires.
	 */
	public int readBytes( byte[] iaBuffer , int iBytesAvailable , int iTimeout )
	{
		// iBytesAvailable starts as the caller's last known count; a difference from dataAvailable
		// is treated as data still arriving.
		int iBufferIndex,	iCount;
		long start;
		long now;

		try
		{
			iBufferIndex = 0;

			start = Calendar.getInstance().getTimeInMillis();

			// The mark at the starting position, with a 2000-byte limit, lets reset rewind to the
			// first byte read in this call.
			m_buffInput.mark(2000);

			now = Calendar.getInstance().getTimeInMillis();
			// Runs until iTimeout ms after start. Each pass first polls every 5 ms until two
			// consecutive counts match, then reads what is waiting.
			while(  now < (start + iTimeout) )
			{
				// wait until the number of available bytes stops changing
				while( iBytesAvailable != this.dataAvailable() )
				{
					iBytesAvailable = this.dataAvailable();
					try
					{
						Thread.sleep(5);
					}
					catch(Exception e)
					{
						m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Sleep interrupted" + this.m_strCommPortName);
					}
				}

				// Each pass reads at most 512 bytes; while the stable count is zero nothing is
				// read and polling continues until the timeout.
				if( iBytesAvailable > 0 )
				{	if( iBytesAvailable > 512 )
						iBytesAvailable = 512;

					// Bytes accumulate from iBufferIndex onward, so several passes can fill one
					// frame; iBufferIndex holds the running total.
					iCount = iBufferIndex + m_buffInput.read( iaBuffer, iBufferIndex, iBytesAvailable );
					iBufferIndex = iCount;
					if( iBufferIndex > 0 )
					{

						//
						// This code checks for the eof byte, 0xFD, and if
						// it isn't the last byte then it resets the buffer 
						// and reads up to the eof byte.
						//

						int 	iEOF = -1;
						int		j = 0;

						// Scans the whole accumulated buffer for the first 0xFD.
						for( j=0; j<iBufferIndex; j++ )
						{
							if( iaBuffer[j] == (byte)0xFD )
							{
								iEOF = j;
								break;
							}
						}

						if( iEOF > -1 )
						{
							// If 0xFD is not the last byte, the stream is rewound to the mark and
							// only bytes 0..iEOF are read again. For example, with 10 bytes read
							// and 0xFD at index 6, the call reads 7 bytes, returns 7 and leaves 3
							// bytes buffered for the next call.
							if( iEOF != (iBufferIndex-1) )
							{
								m_buffInput.reset();
								int iNumRead = 0;
								iNumRead = m_buffInput.read( iaBuffer, 0, (iEOF+1) );
								// At FINEST level the frame is logged as two-digit hex, with a
								// line break before every 50th byte.
								if (this.m_objMyOnset.getLogMessageLevel() == Level.FINEST)
								{
									String strHexVal = "";
									String strLog = "";
									for( int k=0; k<iNumRead; k++ )
									{
										if( (k%50) == 0 )
											strLog+="\n";
										strHexVal = Integer.toHexString(iaBuffer[k]&0x00FF).toUpperCase();
										if( strHexVal.length()<2 )
											strHexVal = "0" + strHexVal;
										strLog+="0x" + strHexVal + " ";
									}
									m_objMyOnset.writeLoggingMessage( Level.FINEST, strLog );
								}

								return( iNumRead );
							}
							else
							{
								if (this.m_objMyOnset.getLogMessageLevel() == Level.FINEST)
								{
									String strHexVal = "";
									String strLog = "";
									for( int k=0; k<iBufferIndex; k++ )
									{
										if( (k%50) == 0 )
											strLog+="\n";
										strHexVal = Integer.toHexString(iaBuffer[k]&0x00FF).toUpperCase();
										if( strHexVal.length()<2 )
											strHexVal = "0" + strHexVal;
										strLog+="0x" + strHexVal + " ";
									}
									m_objMyOnset.writeLoggingMessage( Level.FINEST, strLog );
								}
								// The end byte was the last byte read, so the whole accumulated
								// buffer is the frame.
								return( iBufferIndex );
							}
						}
					}
				}

				now = Calendar.getInstance().getTimeInMillis();
			}

			// Timed out: returns whatever was gathered, which may be 0.
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: Read Timed out without 0xFD (" + this.m_strCommPortName +")" );
			if (this.m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				String strHexVal = "";
				String strLog = "";
				for( int k=0; k<iBufferIndex; k++ )
				{
					if( (k%50) == 0 )
						strLog+="\n";
					strHexVal = Integer.toHexString(iaBuffer[k]&0x00FF).toUpperCase();
					if( strHexVal.length()<2 )
						strHexVal = "0" + strHexVal;
					strLog+="0x" + strHexVal + " ";
				}
				m_objMyOnset.writeLoggingMessage( Level.FINEST, strLog );
			}
			return( iBufferIndex );
		}
		catch( Exception e )
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: IO Exception in readBytes" + this.m_strCommPortName);
			e.printStackTrace();
			// Returns -1 on any exception, which sets failure apart from a zero-byte timeout.
			return( -1 );
		}
	}

	/**
	 Write bytes to the serial port.
	*/
	public int writeBytes( byte[] iaBuffer , int iLength )
	{
		
		boolean bOpenWorked=false;
		
	    // Lazily reopens with the stored port name and rate; returns 0 if that fails.
	    if (m_serPort==null){
	       try{
	      	   bOpenWorked = this.open(this.getCommPortName(), m_iCurrentBaudRate);
	      	   if(!bOpenWorked)
	      	   {
	      	   	  return 0;//open failed
	      	   }
	        }catch(Exception e){  //catch exception if thrown
	      	  // If open throws, the stored rate falls back to 38400 before 0 bytes are reported.
	      	  m_iCurrentBaudRate=38400;
	      	  return 0;
	        }
	    }	  
	    
		try
		{
			// Received bytes still pending are discarded before sending, so a following read sees
			// only data that arrives after this write.
			m_serPort.rxFlush();
			m_outputPort.write(iaBuffer, 0, iLength);

			if (this.m_objMyOnset.getLogMessageLevel() == Level.FINEST)
			{
				String strHexVal = "";
				String strLog = "OConnectPCOSER: Writing to " + this.m_strCommPortName + " - ";
				for( int i=0; i<iLength; i++ )
				{
					strHexVal = Integer.toHexString(iaBuffer[i]&0x00FF).toUpperCase();
					if( strHexVal.length()<2 )
						strHexVal = "0" + strHexVal;
					strLog+= strHexVal + " ";
				}
				m_objMyOnset.writeLoggingMessage( strLog );
			}

		}
		catch(java.io.IOException e)
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: I/O exception on write " + this.m_strCommPortName +", "+e.toString());
			return(0);
		}

		// Returns iLength on success and 0 on any failure.
		return (iLength);
	}

	public void setSpeed(int iBaudRate)
	{
		m_iCurrentBaudRate = iBaudRate;
		// Closing makes the next writeBytes reopen the port at the new rate.
		this.close();
	}
	
	public boolean transmitCommand( byte[] iaCommand , byte[] iaResponse , int iCommandLength, short iCmdFamily)
	{
		m_objMyOnset.writeLoggingMessage( Level.FINER, "OConnectPCOSER: This variant of transmitCommand() not implemented" );
		return( false );
	}

	public void mark( int iReadLimit )
	{
		// Requires an opened port; otherwise m_buffInput is null and this throws.
		m_buffInput.mark( iReadLimit );
	}

	public void reset()
	{
		try
		{
			m_buffInput.reset();
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
		}
	}

	public int read(byte[] iaBufferReceived, int iStartIndex, int iLength ) throws IOException
	{
		int 	iCount;
		int		i;
		int		iEOF = -1;

		try
		{
			// Never waits: returns -1 unless at least iLength bytes are already available and
			// iLength is positive.
			if( this.dataAvailable() < iLength || iLength < 1 )
				return( -1 ); //there was no data to read

			m_buffInput.mark( 2000 );

			// Reads at most 512 bytes per call.
			if( iLength > 512 )
				iLength = 512;

			iCount = m_buffInput.read( iaBufferReceived, iStartIndex, iLength );

			if( iCount > 0 )
			{
				// Scans only the region just filled, starting at iStartIndex.
				for( i=iStartIndex; i<(iCount+iStartIndex); i++ )
				{
					if( iaBufferReceived[i] == (byte)0xFD )
					{
						iEOF = i;
						break;
					}
				}

				// 0xFD before the end of the read: rewind and reread only up to it. For example,
				// with iStartIndex 4, 8 bytes read and 0xFD at index 6, it reads 6+1-4 = 3 bytes
				// (indices 4..6) and returns 3.
				if( iEOF > -1 && iEOF != ((iCount+iStartIndex)-1) )
				{
					m_buffInput.reset();
					int iNumRead = 0;
					iNumRead = m_buffInput.read( iaBufferReceived, iStartIndex, (iEOF+1-iStartIndex) );

					// m_bFoundEOF records whether this read ended on the 0xFD byte, so callers can
					// tell a complete frame from a partial one.
					m_bFoundEOF = true;
					return( iNumRead );
				}
				else
				if( iEOF > -1 )
				{
					m_bFoundEOF = true;
					return( iCount );
				}
				else
				{
					m_bFoundEOF = false;
					return( iCount );
				}
			}
		}
		catch( Exception e )
		{
			m_objMyOnset.writeLoggingMessage("OConnectPCOSER: IO Exception in readBytes " + this.m_strCommPortName);
			e.printStackTrace();
		}

		// Reached when the read returned no bytes or an exception was caught.
		m_bFoundEOF = false;
		return( -1 );
	}

	/**
	 * Tests whether a port name can be opened by constructing and immediately closing a port; any
	 * exception yields false.
	 */
	public static boolean testPort( String strCommPortName )
	{
		try
		{
			SerialConfig m_serConfig = new SerialConfig(strCommPortName);
			SerialPortLocal m_serPort = new SerialPortLocal(m_serConfig);
			m_serPort.close();
		}
		catch(Exception e)
		{
			System.out.println("Error testing port" + strCommPortName );
			return(false);
		}
		return(true);
	}
}
