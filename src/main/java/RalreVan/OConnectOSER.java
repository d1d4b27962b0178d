package RalreVan;

import Milebex.OSwingUtilities;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

import javax.swing.JLabel;

/**
 This abstract class is the base class for the OSER serial
 communications protocol.
 */
public abstract class OConnectOSER extends OConnect {

    /**
     * Default data rate (baud) for serial port communications with data loggers
     */
    public final int DEFAULT_DATA_RATE = 38400;

    /**
     * The command byte position in the response array
     */
    protected final int CMD_RESP_CMD_POS = 3;

    /**
     * The starting data position in the logger data buffer
     */
    protected final int DATA_START_POS = 4;

    /**
     * The default size, in bytes, of the command buffer
     */
    protected final int COMMAND_BUFFER_SIZE = 25;

    /**
     * The default length of the header (in bytes) returned from the logger
     * for command responses
     */
    protected final int LOGGER_HEADER_SIZE = 256;

    /**
     * The size of the response buffer.
     */
    protected final int RESPONSE_BUFFER_SIZE = 1024 / 2;

    /**
     * Every frame starts with BOF_VALUE (0xC0) and ends with EOF_VALUE (0xFD). Inside a frame,
     * those two and STUFF_CHAR (0x7D) are sent as STUFF_CHAR followed by the byte XOR 0x20.
     */
    protected final byte BOF_VALUE = (byte)192;
    protected final byte EOF_VALUE = (byte)253;
    protected final byte STUFF_CHAR = (byte)125;
    /**
     * Placed in byte 1 of comm command frames. Logger command frames put 0 there, equal to
     * COMM_BYTE_LOGGER.
     */
    protected final byte COMM_BYTE_COMM = (byte)32;
    protected final byte COMM_BYTE_LOGGER = 0x00;

    public static final int COMM_SPEED_38400 = 0;
    public static final int COMM_SPEED_57600 = 1;
    public static final int COMM_SPEED_115200 = 2;


    /**
     * The maximum length of the logger header section. This is the size of the
     * initial read array.
     */
    protected final int LOGGER_LOGGER_LEN = LOGGER_HEADER_SIZE * 2 + 10;


    /**
     * Indicates if the EOF (end of frame byte) has been found.
     */
    protected boolean m_bFoundEOF;

    /**
     * Indicates if the BOF (beginning of frame byte) has been found.
     */
    protected boolean m_bFoundBOF;

    /**
     * The command to be sent to the logger. Note that the first three bytes in the
     * array hold the beginning of frame flag (0xC0), the comm byte and the data length.
     * The data buffer length is only COMMAND_BUFFER_SIZE long.
     */
    protected byte m_byLoggerCmdRaw[] = new byte[25];

    /**
     * The command to be sent to the logger, after byte stuffing. Note that this
     * array is twice the length of LoggerCmdRaw.
     */
    protected byte m_byLoggerCmdStuffed[] = new byte[50];

    /**
     * The serial number returned in the response
     */
    protected byte m_bySerialNumber[];

    /**
     * The serial number returned in the previously read response
     */
    protected byte m_byLastSerialNumber[];

    /**
     * The sequence number to increment after each command sent.
     */
    protected byte m_bySequenceNumber = 12;

    /**
     * The command expected back from the logger
     */
    protected byte m_byExpectedInvCmd;

    /**
     * The last error encountered, stored as a status code.
     */
    protected int m_iLastStatus;

    /**
     * The valid data packet length returned from the logger
     */
    protected int m_iReadDataLength;

    /**
     * The name of the communications port to use
     */
    protected String m_strCommPortName;

    /**
     * A flag indicating an attached cable using hardware flow control instead of software flow control
     */
    protected boolean m_bFlowControl = false;

    /**
     * The number of stop bits currently being used.
     */
    protected int m_iStopBits = 2;

    /**
     * Holds a rate in baud, not one of the COMM_SPEED_ flags; transmitCommand compares it with
     * DEFAULT_DATA_RATE.
     */
    protected int m_iCurrentBaudRate = DEFAULT_DATA_RATE;

    /**
     * The number of retries during communications with the serial device
     */
    protected int m_iRetries = 0;

    /**
     * The number of commands sent to the serial device
     */
    protected int m_iCommands = 0;

    /**
     * The number of times the communications buffers have been flushed
     */
    protected int m_iFlushes = 0;

    /**
     * The length of the data packet read  from the logger
     */
    protected int m_iReadSize;

    /**
     * Creates a new instance of OConnectOSER with commPortName set to <code>port</code>.
     *
     * @param port contains the serial port name, such as <code>COM1</code>
     */
    public OConnectOSER(String port) {
        // The port is only named here; nothing is opened.
        m_strCommPortName = port;
    }

    /**
     * Closes the serial communication port
     */
    abstract public void close();

    /**
     * Flushes the input and output buffers associated with the serial port
     */
    abstract public void flush();

    /**
     * Opens the serial port.
     *
     * @param portName the name of the serial port (COM1, or \\.\COM10, etc)
     * @param baud the communication speed to use
     * @return <code>true</code> if the port was opened successfully, <code>false</code> otherwise
     */
    abstract public boolean open(String portName, int baud);

    /**
     * Reads up to <code>size</code> bytes from the port into <code>data</code>.
     *
     * @return the number of bytes read
     */
    abstract public int readBytes(byte[] data, int size, int timeout);

    /**
     * Returns the number of bytes waiting in the input buffer
     */
    abstract public int dataAvailable();

    /**
     * Writes <code>length</code> bytes of <code>data</code> to the port.
     *
     * @return the number of bytes written
     */
    abstract public int writeBytes(byte[] data, int length);

    abstract public int getIOStatus();


    /**
     * Checks to see that the command byte returned in the serial response is the
     * inverse of the command byte sent to the logger.
     * @return <code>true</code> if the command returned is the inverse of the command
     *         sent
     */
    protected boolean checkExpectedCommand() {
    	// Index 3 of the unstuffed reply is the command slot after BOF, comm byte and length, so
    	// this must run after byteUnStuff. Both sides sign-extend alike, so this equals a byte
    	// comparison; a command of 0x05 expects 0xFA.
    	if ((int)m_objResponseData.m_byLoggerData[CMD_RESP_CMD_POS] == (int)m_byExpectedInvCmd)
    		return true;
    	return false;
    }

    /**
     * Fills up the command array correctly for most commands.
     *
     * @param byCmdArray a byte array containing the command, any data to send to the
     *                logger, and pertinent flags. The first byte of the array
     *                passed in by <code>cmdArray</code> must contain the command
     *                to send to the device. This routine always adds the BOF flag,
     *                the logger comm byte and the length byte to the front of the array before
     *                sending the cmd.
     * @return the length (in bytes) of the command packet.
     */
    protected int constructCommandString( byte[] byCmdArray )
    {
    	int sendLength = 0;

    	//Clear the command buffer
    	for( int i = 0; i < COMMAND_BUFFER_SIZE; i++ )
    		m_byLoggerCmdRaw[i] = 0;

    	// Raw frame layout: [0] BOF, [1] comm byte (0 for logger commands), [2] payload length,
    	// then the command bytes, then what appendCRC adds, which is called with start index 1.
    	// EOF is added only after stuffing.
    	m_byLoggerCmdRaw[sendLength++] = BOF_VALUE;
    	m_byLoggerCmdRaw[sendLength++] = 0;
    	m_byLoggerCmdRaw[sendLength++] = 0;

    	//This is so we know what type of response to expect, because every time
    	//a logger receives a command, it will respond with packet that has the inverse of
    	//the command byte sent.
    	m_objResponseData.setCommandByte( byCmdArray[0] );

    	//Save the command we expect out of the response
    	m_byExpectedInvCmd = (byte)(~byCmdArray[0]);

    	// i keeps its value after the loop, so the length byte is byCmdArray.length. byCmdArray
    	// must be non-empty, since index 0 is read above. The 3 header bytes, the command and the
    	// CRC must fit in the 25-byte raw buffer.
    	int i = 0;
    	for( i = 0; i < byCmdArray.length; i++ ) {
    		m_byLoggerCmdRaw[sendLength++] = byCmdArray[i];
    	}

        //Fill in the length
        m_byLoggerCmdRaw[2] = (byte)i;

    	//Append the CRC
    	int crcLength = appendCRC(m_byLoggerCmdRaw, 1, sendLength);

    	//Byte stuff
    	sendLength = byteStuff(crcLength);

    	//Add the ending flag, which is not stuffed
    	m_byLoggerCmdStuffed[sendLength] = EOF_VALUE;

    	//Clear the input buffer
    	nullOutResponseBuffer();

    	// The extra byte is the EOF placed after the stuffed data. In the worst case, 25 raw bytes
    	// stuff to 1 + 24 × 2 = 49, so EOF still fits at index 49 of the 50-byte buffer.
    	return (sendLength + 1);
    }

    /**
     * Fills up the command array for comm commands.
     *
     * @param byCmdArray a byte array containing the command, any data to send to the
     *                logger, and pertinent flags. The first byte of the array
     *                passed in by <code>cmdArray</code> must contain the command
     *                to send to the device. This routine always adds the BOF flag,
     *                the comm byte and the length byte to the front of the array before
     *                sending the cmd.
     * @return the length (in bytes) of the command packet.
     */
    protected int constructCommCommandString( byte[] byCmdArray )
    {
    	int sendLength = 0;

    	//Clear the command buffer
    	for( int i = 0; i < COMMAND_BUFFER_SIZE; i++ )
    		m_byLoggerCmdRaw[i] = 0;

    	// Same layout as constructCommandString, except that byte 1 holds COMM_BYTE_COMM.
    	m_byLoggerCmdRaw[sendLength++] = BOF_VALUE;
    	m_byLoggerCmdRaw[sendLength++] = COMM_BYTE_COMM;
    	m_byLoggerCmdRaw[sendLength++] = 0;

    	//This is so we know what type of response to expect, because every time
    	//a logger receives a command, it will respond with packet that has the inverse of
    	//the command byte sent.
    	m_objResponseData.setCommandByte( byCmdArray[0] );

    	//Save the command we expect out of the response
    	m_byExpectedInvCmd = (byte)(~byCmdArray[0]);

    	int i = 0;
    	for( i = 0; i < byCmdArray.length; i++ ) {
    		m_byLoggerCmdRaw[sendLength++] = byCmdArray[i];
    	}

        //Fill in the length
        m_byLoggerCmdRaw[2] = (byte)i;

    	//Append the CRC
    	int crcLength = appendCRC( m_byLoggerCmdRaw, 1, sendLength );

    	//Byte stuff
    	sendLength = byteStuff(crcLength);

    	//Add the ending flag, which is not stuffed
    	m_byLoggerCmdStuffed[sendLength] = EOF_VALUE;

    	//Clear the input buffer
    	nullOutResponseBuffer();

    	return (sendLength + 1);
    }

    /**
     * Returns the position in a command string where actual data starts.
     */
    protected int getDataStart() { return DATA_START_POS; }

    /**
     * Attempts to send the command <code>byRequest</code> to the device
     *
     * @param byRequest a byte array containing all data to be sent to the device
     * @param strLeader an identifying tag to prepend to <code>byRequest</code> before sending it
     * @param sLeaderLength the starting position in <code>strLeader</code> where reading should scan
     * @param wRetries the number of attempts to send the command before resorting to failure
     * @return <code>true</code> if the command was sent correctly, <code>false</code> otherwise
     */
    public boolean transmitCommand(byte[] byRequest, byte[] strLeader, short sLeaderLength, int wRetries) { return false; }

    /**
     * Attempts to send the command <code>sCommand</code> to the device
     *
     * @param sCommand a byte array containing all data to be sent to the device
     * @param nReadDelay the amount of time (in milliseconds) to wait between transmitting the command
     *        and reading a response
     * @param nTimeout the read timeout passed to <code>readBytes</code>
     * @param wRetries the number of attempts to send the command before resorting to failure
     * @return <code>true</code> if the command was sent correctly, <code>false</code> otherwise
     */
    public boolean simpleTransmitCommand(byte[] sCommand, int nReadDelay, int nTimeout, int wRetries) {
    	m_objMyOnset.writeLoggingMessage( Level.FINE, "Starting OConnectOSER.simpleTransmitCommand" + m_strCommPortName );

    	int nSendLength = 0;
    	int nReadDelay2 = nReadDelay;

		int nTimeout2 = nTimeout;

        m_iLastStatus = 0;

        //Construct the command to send
        nSendLength = constructCommandString( sCommand );

        int k = 0;
        for(k = 0; k < wRetries; k++) {
        	// On a retry, bytes left by the previous read are flushed so they are not taken as
        	// this reply.
        	if(k > 0 & m_iReadSize > 0) {
				flush();
            }

            // From the eleventh attempt on, the read timeout is 1.5 × nTimeout (1000 ms becomes
            // 1500). It is computed from the original value, so it grows only once.
            if( k==10 )
                nTimeout2 = (int)(nTimeout + nTimeout * 0.5);

            int iRetVal = writeBytes(m_byLoggerCmdStuffed, nSendLength);
            if (iRetVal > 0) {
                try {
        			// The reply is read only after a fixed sleep of nReadDelay2 ms; interrupts are
        			// ignored.
        			Thread.sleep( nReadDelay2 );
        		} catch (Exception e) {}
                m_iReadSize = readBytes( m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, nTimeout2 );
				
				if( m_iReadSize > 0 ) {
					 //Make sure we found the start flag and not something else.
                    int iPktPos = filterCommandResponse(m_objResponseData.m_byLoggerData,
                                                        m_iReadSize);
                    // This path does not check the echoed command; any CRC-valid frame is
                    // accepted. A non-positive position means no frame was found, and the attempt
                    // is retried without setting a status. After a CRC failure the sleep doubles
                    // while it is at most 1600 ms, e.g. 200, 400, 800, 1600, 3200, then stays.
                    if (iPktPos > 0) {
                        //Null out the remaining bytes of the packet.
                        m_iReadDataLength = byteUnStuff(iPktPos);

                        //If the packet does not check out with the CRC, then it's bad.
                        if (checkCRC( m_objResponseData.m_byLoggerData, m_iReadDataLength) ) {
                            //If we found a good one, then set it.
                            m_iRetries = m_iRetries + k;
                            m_iCommands++;
                            m_iLastStatus = 0;
                            return true;
                        } else {
                            //Set the error message
                            m_iLastStatus = 2080;

                            //Adjust delay times according to the error.
                            if (nReadDelay2 <= 1600)
                                nReadDelay2 *= 2;
                        }
                    }
                }
            }
        }

		// On failure m_iRetries grows by wRetries and m_iCommands by one. Status 2014 is used
		// unless a CRC failure set 2080. With wRetries <= 0 nothing is written.
		m_iRetries = m_iRetries + k;
        m_iCommands++;

        if (m_iLastStatus == 0)
            m_iLastStatus = 2014;

        //Flush and error out
        flush();

        return false;
    }

    /**
     * Attempts to send a command <code>byCommand</code> to the device. <code>byCommand</code>
     * should already be formatted according to the OSER serial protocol.
     *
     * @param byCommand a command array to send to the logger
     * @param nReadDelay the amount of time (in milliseconds) to wait for a response
     * @param nTimeout the read timeout
     * @param wRetries the number of attempts to try sending the command before aborting the operation
     * @return <code>true</code> if the command was sent successfully and a valid response received,
     *         <code>false</code> otherwise
     */
    public boolean transmitCommand(byte[] byCommand, int nReadDelay, int nTimeout, int wRetries) {
    	// A messenger built on a fresh JLabel gives the cancel checks an object to query.
    	return transmitCommand( byCommand, nReadDelay, nTimeout, wRetries, new OMessenger( new JLabel() ) );
    }

    /**
     * Attempts to send the command <code>byRequest</code> to the device
     *
     * @param byRequest a byte array containing all data to be sent to the device
     * @param nReadDelay the amount of time (in milliseconds) to wait for response data
     * @param nTimeout the read timeout
     * @param wRetries the number of attempts to send the command before resorting to failure
     * @param messenger a messenger object that can be used to relay cancel messages to the Scan Hardware thread
     * @return <code>true</code> if the command was sent correctly, <code>false</code> otherwise
     */
    public boolean transmitCommand(byte[] byRequest, int nReadDelay, int nTimeout, int wRetries, OMessenger messenger) {

        int nSendLength = 0;
        long nTime;

        long lTimeCmdStart = -1;

        m_iLastStatus = 0;

        //Construct the command to send
        nSendLength = constructCommandString(byRequest);

        int k = 0;
        for (k = 0; k < wRetries; k++) {
            m_iReadSize = 0;
            if(k > 0)
                m_objMyOnset.writeLoggingMessage("Retrying Command");

            //If we sent a command, made sure we got it back, and our next command
            //is sent to alternate loggers, it's possible a response from the OLD logger
            //is still lurking, so we throw it out.
            if (k > 0 & m_iReadSize > 0) {
                flush();
            }
			
			// Every attempt starts with empty port buffers, so a late reply to an earlier attempt
			// or to another logger is not taken for this one.
			flush();

			//Check for cancelation
			if( messenger.getWorkerQuit() )
			{
				// Cancelling returns at once: no flush, no status change, and no update of
				// m_iRetries or m_iCommands.
				m_objMyOnset.writeLoggingMessage("OConnectOSER: User canceled device scan " + m_strCommPortName);
				return false;
			}

            //Clear the flags
            m_bFoundEOF = false;
            // Reset for each attempt so the BOF search starts over.
            m_bFoundBOF = false;

            int iRetVal = writeBytes(m_byLoggerCmdStuffed, nSendLength);
            if (iRetVal > 0) {
				
				lTimeCmdStart = Calendar.getInstance().getTimeInMillis();
                // The first deadline is nReadDelay ms after the write. If nReadDelay is zero or
                // negative, the loop never runs and the attempt ends as a timeout.
                nTime = lTimeCmdStart + nReadDelay;

                //Wait for the command response
                boolean exitTimedOut = nTime <= Calendar.getInstance().getTimeInMillis();
                while (!exitTimedOut) {
                    //If the user cancels, forget handling a timeout.
                    if( messenger.getWorkerQuit() )
                    {
                        m_objMyOnset.writeLoggingMessage("OConnectOSER: User canceled device scan " + m_strCommPortName);
                        return false;
                    }

                    try {
						// Input is polled every 100 ms, so waits are rounded up to that step. An
						// interrupt is printed and polling goes on.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

                    //Is there something in the input buffer
                    int iReadDataAvail = dataAvailable();
                    if (iReadDataAvail > 0) {
                        //Do something with the first BOF found
                        if (!m_bFoundBOF) {
                            // Bytes before the first BOF are read and dropped one at a time. If
                            // none of the waiting bytes is a BOF, they are all discarded and the
                            // next poll searches again.
                            for(int i = 0; i < iReadDataAvail; i++) {
                                byte[] byTemp = new byte[1];
                                try {
                                    read(byTemp, 0, 1);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                                if(byTemp[0] == BOF_VALUE) {
                                    //Key off of the first BOF in the buffer
                                    m_objResponseData.m_byLoggerData[0] = byTemp[0];
                                    m_iReadSize = 1;
                                    //Only use the first
                                    m_bFoundBOF = true;
									//Reset the amount to read in
        							iReadDataAvail = dataAvailable();
                                    break;
                                }
                            }
                        }

						//Read the rest
                        if( m_bFoundBOF && iReadDataAvail > 0 ) {
                            try {
                                //Now read the rest
                                m_iReadSize += read( m_objResponseData.m_byLoggerData, m_iReadSize, iReadDataAvail );
								// While no EOF is seen, each chunk pushes the deadline nReadDelay
								// ms past now. The wait therefore ends nReadDelay ms after the
								// last byte arrived, not after a fixed total. Both clocks give
								// milliseconds since the epoch, so this deadline compares
								// correctly with the Calendar time below.
								if( !m_bFoundEOF )
									nTime = System.currentTimeMillis() + nReadDelay;
								else
									exitTimedOut = true;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    exitTimedOut = exitTimedOut || ( nTime <= Calendar.getInstance().getTimeInMillis() );
                }

                //A EOF-found flag and no data is a problem, so make
                //sure we have both.
                if(m_iReadSize > 0) {

                    String strTemp = OSwingUtilities.byteArrayToString( m_objResponseData.m_byLoggerData,
                                                                        m_iReadSize,
                                                                        16 );
                    m_objMyOnset.writeLoggingMessage( Level.FINER, "Read from port:\n " + strTemp);
                    //Make sure we found the start flag and not something else.
                    int iPktPos = filterCommandResponse(m_objResponseData.m_byLoggerData,
                                                        m_iReadSize);
                    if (iPktPos > 0) {

                        //Null out the remaining bytes of the packet.
                        m_iReadDataLength = byteUnStuff(iPktPos);

						// The echoed command is checked before the CRC. After a CRC failure,
						// nReadDelay (here the idle wait) doubles while it is at most 1600 ms.
						if ( checkExpectedCommand() ) {
							//If the packet does not check out with the CRC, then it's bad.
							if (checkCRC( m_objResponseData.m_byLoggerData, m_iReadDataLength) ) {

								//Build the entire response packet.
								try {
									// Drops the four header bytes (BOF, comm byte, length,
									// command). The reported length also excludes the last three
									// bytes, which end in EOF: a 12-byte unstuffed packet moves 8
									// bytes and reports 5. A failure here ends the call at once
									// with 2042, without retry and without updating m_iRetries or
									// m_iCommands.
									int iRespLength = preprocResponseData(m_objResponseData.m_byLoggerData,
																DATA_START_POS,
																m_iReadDataLength);
									//Save the length of the response
									m_objResponseData.setResponseLength(iRespLength);
								} catch(Exception ex) {
									//Make sure the response length is 0
									m_objResponseData.setResponseLength(0);
									//Flush what is in your buffer
									flush();
									//Set the error message
									m_iLastStatus = 2042;
									//Leave
									long lTimeCmdEnd = System.currentTimeMillis();
									m_objMyOnset.writeLoggingMessage(
										Level.FINER, "Command time: " + (lTimeCmdEnd - lTimeCmdStart) + " ms" );
									return false;
								}

								//If we found a good one, then set it.
								m_iRetries = m_iRetries + k;
								m_iCommands++;
								m_iLastStatus = 0;
								long lTimeCmdEnd = System.currentTimeMillis();
								m_objMyOnset.writeLoggingMessage(
									Level.FINER, "Command time: " + (lTimeCmdEnd - lTimeCmdStart) + " ms" );
								return true;

							} else {
								//Set the error message
								m_iLastStatus = 2080;

								//Adjust delay times according to the error.
								if (nReadDelay <= 1600)
									nReadDelay *= 2;

							}
						} else {
							//If the logger speed is not 38400 then reset the logger to that speed.
							if(getSpeed() != DEFAULT_DATA_RATE) {
								// A reply to another command while running at a rate other than
								// DEFAULT_DATA_RATE makes the rate fall back, and setSpeed also
								// closes the port. No status is set here, so if every attempt
								// fails the result is 2014.
								m_objMyOnset.writeLoggingMessage("OConnectOSER: Reducing speed to 38400 on port " + m_strCommPortName);
								setSpeed(DEFAULT_DATA_RATE);
							}
						}
                    }
                }
				else {
					m_objMyOnset.writeLoggingMessage( Level.FINER, "OConnectOSER: Command timeout exceeded on " + m_strCommPortName );
				}
			}
        }

        m_iRetries = m_iRetries + k;
        m_iCommands++;

        if (m_iLastStatus == 0)
            m_iLastStatus = 2014;

        //Flush and error out
        flush();
        long lTimeCmdEnd = System.currentTimeMillis();
        m_objMyOnset.writeLoggingMessage(
            Level.FINER, "Command time: " + (lTimeCmdEnd - lTimeCmdStart) + " ms" );
        return false;
    }

    /**
     * Attempts to send the command <code>nCommand</code> over the communications port
     * to the device as a comm command
     *
     * @param nCommand the command to send to the device
     * @param nReadDelay the amount of time (in milliseconds) to wait between transmitting the command
     *        	  and receiving a response
     * @param nTimeout the maximum time (in milliseconds) to wait for a response
     * @param wRetries the number of times to try sending the command if it fails the first time
     * @return <code>true</code> if the command was sent successfully, <code>false</code> if an error occurred
     */
    public boolean transmitCommCommand(byte[] nCommand, int nReadDelay, int nTimeout, int wRetries) {
    	m_objMyOnset.writeLoggingMessage( Level.FINE, "Starting OConnectOSER.transmitCommCommand on port " + m_strCommPortName );

    	int nSendLength = 0;
    	int nReadDelay2 = nReadDelay;

		int nTimeout2 = nTimeout;

        m_iLastStatus = 0;

        //Construct the command to send
        nSendLength = constructCommCommandString( nCommand );

        int k = 0;
        for(k = 0; k < wRetries; k++) {
        	if(k > 0 & m_iReadSize > 0) {
				flush();
            }

            if( k==10 )
                nTimeout2 = (int)(nTimeout + nTimeout * 0.5);

            int iRetVal = writeBytes(m_byLoggerCmdStuffed, nSendLength);
            if (iRetVal > 0) {
                try {
        			Thread.sleep( nReadDelay2 );
        		} catch (Exception e) {}
                m_iReadSize = readBytes( m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, nTimeout2 );
				
				if( m_iReadSize > 0 ) {
					 //Make sure we found the start flag and not something else.
                    int iPktPos = filterCommandResponse(m_objResponseData.m_byLoggerData,
                                                        m_iReadSize);
                    if (iPktPos > 0) {
                        //Null out the remaining bytes of the packet.
                        m_iReadDataLength = byteUnStuff(iPktPos);


						// A reply to another command is dropped silently and the attempt retried;
						// unlike transmitCommand, the speed is left alone.
						if ( checkExpectedCommand() )
						{
							//If the packet does not check out with the CRC, then it's bad.
							if (checkCRC( m_objResponseData.m_byLoggerData, m_iReadDataLength) ) {

								//Build the entire response packet.
								try {
									int iRespLength = preprocResponseData(m_objResponseData.m_byLoggerData,
																DATA_START_POS,
																m_iReadDataLength);
									//Save the length of the response
									m_objResponseData.setResponseLength(iRespLength);
								} catch(Exception ex) {
									//Make sure the response length is 0
									m_objResponseData.setResponseLength(0);
									//Flush what is in your buffer
									flush();
									//Set the error message
									m_iLastStatus = 2042;
									//Leave
									return false;
								}



								//If we found a good one, then set it.
								m_iRetries = m_iRetries + k;
								m_iCommands++;
								m_iLastStatus = 0;
								return true;
							} else {
								//Set the error message
								m_iLastStatus = 2080;

								//Adjust delay times according to the error.
								if (nReadDelay2 <= 1600)
									nReadDelay2 *= 2;
							}
						}
                    }
                }
            }
        }

		m_iRetries = m_iRetries + k;
        m_iCommands++;

        if (m_iLastStatus == 0)
            m_iLastStatus = 2014;

        //Flush and error out
        flush();

        return false;
    }

    /**
     * Byte stuffs the raw command buffer into the stuffed command buffer.
     *
     * @param cnt the number of raw bytes to stuff
     * @return the length of the stuffed data
     */
    protected int byteStuff(int cnt) {
        int i, j, k;
        //Zero out the buffer for the stuff data
        for(i = 0; i < m_byLoggerCmdStuffed.length; i++)
            m_byLoggerCmdStuffed[i] = 0;

        //Look for the beginning of frame flag.
        if(m_byLoggerCmdRaw[0] != BOF_VALUE)
            return 0;

        //Add the start of frame.
        j = 0;
        // BOF is copied unescaped as the frame start. The method returns 0 when index 0 is not
        // BOF.
        m_byLoggerCmdStuffed[j++] = m_byLoggerCmdRaw[0];

        //The first and last bytes will not be stuffed.
        //Therefore, do not start at the beginning of the data
        for(i = 1; i < cnt; i++) {
            if ((m_byLoggerCmdRaw[i] == BOF_VALUE) ||
                (m_byLoggerCmdRaw[i] == EOF_VALUE) ||
                (m_byLoggerCmdRaw[i] == STUFF_CHAR)){

                //Stuff it
                m_byLoggerCmdStuffed[j++] = STUFF_CHAR;
                // The cast sign-extends, but the XOR only flips bit 5 and the byte cast drops the
                // rest: 0xC0 becomes 0xE0, 0xFD becomes 0xDD, 0x7D becomes 0x5D. None of the
                // results is a flag byte, so flag values appear in a stuffed frame only as its
                // real boundaries.
                k = (int)m_byLoggerCmdRaw[i] ^ 0x20;
                m_byLoggerCmdStuffed[j++] = (byte)k;
            }
            else
                m_byLoggerCmdStuffed[j++] = m_byLoggerCmdRaw[i];
        }

        return j;

    }

    /**
     * Takes a stuffed data array from the device and unstuffs it. The unstuffed
     * data replaces <code>LoggerData</code> and the leftover bytes are zeroed.
     *
     * @param nPktPos the number of stuffed bytes to process
     * @return the new length of <code>LoggerData</code>
     */
    protected int byteUnStuff(int nPktPos) {
        int i, k;
        int msg_pos = 0;
        byte byteData = 0;

        //The first member of this array should be a flag that indicates
        //this is a valid packet
        if(m_objResponseData.m_byLoggerData[0] != BOF_VALUE)
            return 0;

        // Unstuffs in place: the write index k never passes the read index i, so no byte is
        // overwritten before it is read. preprocResponseData later requires the last byte within
        // the returned length to be EOF.
        for(i = 0, k = 0; i < nPktPos; i++) {
            if(m_objResponseData.m_byLoggerData[i] == STUFF_CHAR) {
                i++;
                byteData = (byte)(m_objResponseData.m_byLoggerData[i] ^ 0x20);
                m_objResponseData.m_byLoggerData[k] = byteData;
            }
            else
                m_objResponseData.m_byLoggerData[k] = m_objResponseData.m_byLoggerData[i];
            k++;
        }

        //Get the length of the resulting unstuffed packet.
        msg_pos = k;

        // Zeroes the bytes between the unstuffed length and the stuffed length, so no leftovers
        // remain after the packet. For example, 10 stuffed bytes holding two escapes shrink to 8,
        // and indices 8 and 9 are cleared.
        while(k < i) {
            m_objResponseData.m_byLoggerData[k] = 0;
            k++;
        }

        return msg_pos;
    }

    /**
     * Places the data from <code>nStart</code> up to <code>nEnd</code> in <code>byLoggerData</code>
     * into <code>byLoggerData</code> starting at position 0.
     *
     * @param byLoggerData a byte array of data from the device
     * @param nStart the position in <code>byLoggerData</code> to begin reading data from
     * @param nEnd the position in <code>byLoggerData</code> to stop reading data from
     * @return the new length of <code>byLoggerData</code>
     */
    protected int preprocResponseData(byte[] byLoggerData, int nStart, int nEnd) throws Exception {
        int cmd_pos = 0;
        int i;

        // Moves bytes nStart..nEnd-1 to the front in place. This works because the destination
        // index stays below the source.
        for(i = nStart; i < nEnd; i++) {
            byLoggerData[cmd_pos] = byLoggerData[i];
            cmd_pos++;
        }

        // With nEnd <= nStart nothing is copied and this reads index -1. That throws
        // ArrayIndexOutOfBoundsException instead of the message exception, and callers catch both.
        if (byLoggerData[cmd_pos - 1] != EOF_VALUE) {
            throw new Exception(OMessageLibrary.getMessage(OMessageLibrary.INVALID_DATA_READ_FROM_LOGGER));
        }

        //Exclude the trailing bytes from the length.
        return (cmd_pos - 3);
    }

    /**
     * Fills the <code>OSerialResponse</code>'s data array with NULL (zeros)
     */
    protected void nullOutResponseBuffer() {
        for(int i = 0; i < m_objResponseData.m_byLoggerData.length; i++)
            m_objResponseData.m_byLoggerData[i] = 0;
    }

    /**
     * Returns the communications port name used to create <code>this</code>
     *
     * @return the communications port name used to create this object
     */
    public String getCommPortName() { return m_strCommPortName; }

    /**
     * Sets the communications port name
     *
     * @param port the name of the communications port to open
     */
    public void setCommPortName(String port) { m_strCommPortName = port; }

    /**
     * Returns the serial port speed currently in use by the system
     */
    public int getSpeed() { return m_iCurrentBaudRate; }

    /**
     * Sets the serial port speed and closes the port
     */
    public void setSpeed(int iSpeedFlag) {
      // Only stores the value and closes the port; nothing here reopens it.
      m_iCurrentBaudRate = iSpeedFlag;
      close();
    }

	/**
	 * Tries to send a command <code>byCommand</code> to a device and receive a consecutive stream
	 * of data packets.
	 * @param byCommand The command to send to the device.  Formatted correctly for OSER protocol
	 * @param data The byte array where the data read in from the device will be stored
	 * @param nReadDelay The amount of time (milliseconds) to wait for a response
	 * @param nTimeout The amount of time (milliseconds) to wait for a packet
	 * @param wRetries The number of times to attempt to send the command
	 * @param counts Where to keep track of the number of retries
	 * @param blocks The number of blocks to receive
	 * @param received flags marking which 256 byte blocks have been received
	 * @return <code>true</code> if the command was sent, <code>false</code> otherwise
	 */
    public boolean transmitCommandMultiBlock(byte[] byCommand, byte[] data, int nReadDelay, int nTimeout, int wRetries, int counts[], int blocks, boolean received[]) {
        int nSendLength = 0;
        long nTime;

        int nReadDelay2 = nReadDelay;
        int nTimeout2 = nTimeout;

        m_iLastStatus = 0;
	// A read starts only once more than msgSize (256) bytes are waiting.
	int msgSize = 256;

		// Flushes once before building the frame; each attempt also flushes below if bytes are
		// waiting.
		flush();
        //Construct the command to send
        nSendLength = constructCommandString(byCommand);

        int k = 0;
        for(k = 0; k < wRetries; k++) {
            if(k > 0 & m_iReadSize > 0) {
                //If we sent a command, made sure we got it back, and our next command
                //is sent to alternate loggers, it's possible a response from the previous logger
                //is still lurking, so we throw it out.
                flush();
            }

            // Once k passes wRetries/2 (integer division), the read timeout is 1.5 × nTimeout.
            // With wRetries 6 that starts at k = 4.
            if( k > wRetries/2 ) {
                nTimeout2 = (int)(nTimeout + nTimeout * 0.5);
                System.out.println("Increase port read timeout to: " + nTimeout2);
            }

            if( k > 0 ) {
                System.out.println("Retrying Command");
                // counts[0] counts retries, so counts needs at least one element.
                counts[0]++;
            }

            //Sometimes the buffer still contains data, so flush
            //to avoid confusing pending data with new data
            if (dataAvailable() > 0) {
                flush();
            }

            int iRetVal = writeBytes(m_byLoggerCmdStuffed, nSendLength);
            if( iRetVal > 0 ) {
				// One write is followed by reads for all blocks. Each block gets its own deadline
				// of nReadDelay2 ms from when waiting for it begins.
				for(int j = 0; j < blocks; j++) {
				m_iReadSize = 0;
				long m_lCommandStart = Calendar.getInstance().getTimeInMillis();
                nTime = m_lCommandStart + nReadDelay2;

				// Checks are spaced 10 ms apart by busy-waiting, not sleeping.
				long m_lCheckDataStart = m_lCommandStart + 10;

                //Wait for the command response
                while(Calendar.getInstance().getTimeInMillis() < nTime) {
					//Give the logger some time between bursts of data
					while(Calendar.getInstance().getTimeInMillis() < m_lCheckDataStart) {}
                    //Is there something in the input buffer
                    int iReadDataAvail = dataAvailable();
                    if(iReadDataAvail > msgSize) {
                        try {
                            m_iReadSize = readBytesMultiBlock( m_objResponseData.m_byLoggerData,
                                                    iReadDataAvail,
                                                    nTimeout2);
                        } catch(Exception up) {
                            System.out.println("Error in newReadBytes");
                            m_iReadSize = 0;
                        }
                        if( m_iReadSize > 0 )
							break;
                    }
					m_lCheckDataStart = Calendar.getInstance().getTimeInMillis() + 10;
                }

                if(m_iReadSize > 0) {
                    //Make sure we found the start flag and not something else.
                    int iPktPos = filterCommandResponse(m_objResponseData.
                        m_byLoggerData, m_iReadSize);
                    if (iPktPos > 0) {
                        //Null out the remaining bytes of the packet.
                        m_iReadDataLength = byteUnStuff(iPktPos);

                        // A reply to another command aborts the whole transfer with status 0x0829;
                        // blocks already copied stay in data.
                        if (!checkExpectedCommand()) {
							if( m_objResponseData.m_byLoggerData[1] == (byte)0x60 )
								System.out.println("Error packet returned");
							else {
								System.out.println("This packet is a response to a different command");
								String strTemp = OSwingUtilities.byteArrayToString( m_objResponseData.m_byLoggerData,
																					m_objResponseData.getResponseLength(),
																					16 );
								System.out.println("Packet: " + strTemp);
							}
                            m_iLastStatus = 0x0829;
                            return false;
                        }

                        //If the packet does not check out with the CRC, then it's bad.
                        if (checkCRC(m_objResponseData.m_byLoggerData, m_iReadDataLength )) {

                            //Build the entire response packet.
							try {
								int iRespLength = preprocResponseData(m_objResponseData.m_byLoggerData,
																DATA_START_POS,
																m_iReadDataLength);
								//Save the length of the response
								m_objResponseData.setResponseLength(iRespLength);
							} catch(Exception ex) {
								//Make sure the response length is 0
								m_objResponseData.setResponseLength(0);
								//Flush what is in your buffer
								flush();
								System.out.println("Error in packet");
								//Set the error message
								m_iLastStatus = 2042;
								//Leave
								return false;
							}

							// The first three payload bytes give the block's byte offset in data,
							// and the next 256 bytes are the block. For example, offset 512 fills
							// data[512..767] and marks received[2]. If the copy or the mark falls
							// outside the arrays, the exception is printed and the block loop goes
							// on.
							int offset = OLoggerUtilities.convertToInteger( m_objResponseData.m_byLoggerData, 0, 3 );
							try{
								System.arraycopy(m_objResponseData.m_byLoggerData,3,data,offset,256);
							received[offset/256] = true;
							} catch(Exception up){
								up.printStackTrace();
							}


                            //If we found a good one, then set it.
							m_iRetries = m_iRetries + k;
                            m_iCommands++;
                            // Each good block resets the status to 0, adds k to m_iRetries and
                            // adds one to m_iCommands.
                            m_iLastStatus = 0;
                        }
                        else {
                            System.out.println("CRC Check failed");
                            String strTemp = OSwingUtilities.byteArrayToString( m_objResponseData.m_byLoggerData,
                                                                                m_iReadSize,
                                                                                16 );
                            System.out.println("Packet: " + strTemp);
                            //Set the error message
                            m_iLastStatus = 2080;
                            return false;
                        }
                    }
					else {
						System.out.println("No Packet Found");
						// A missing frame, like a missing reply below, only sets a status and
						// moves on to the next block.
						m_iLastStatus = 0x0828;
					}
                }
				else {
					System.out.println("Logger did not respond");
					m_iLastStatus = 0x082A;
				}
				}
				// Returns true once the command was written and every block was waited for, even
				// when some blocks timed out, had no frame or failed to copy. Those cases only set
				// m_iLastStatus or leave received[] unmarked, so callers must check received[] to
				// learn which blocks arrived. Retries happen only when writeBytes fails.
				return true;
            }
        }

        m_iRetries = m_iRetries + k;
        m_iCommands++;

        if (m_iLastStatus == 0)
            m_iLastStatus = 2014;

        //Flush and error out
        flush();

        return false;
    }

	/**
	 * Used by <code>transmitCommandMultiBlock()</code> to extract the correct amount of data from the communications port.
	 * Attempts to extract an entire data packet from the comm port and returns any extra data to the stream.
	 * @param data The byte array where the data read in from the device will be stored
	 * @param size The size of the data to read in
	 * @param timeout The amount of time (milliseconds) to wait before timing out
	 * @return The amount of actual data read from the port.
	 */
	public int readBytesMultiBlock(byte[] data, int size, int timeout) throws Exception {
		// Marks the stream so the read below can be undone when it runs past the packet. Up to
		// 2000 bytes may be read before the mark is no longer guaranteed.
		mark(2000);
		int bytesRead = read(data, 0, size);

		// Parses the packet and returns the extra data to the stream
		if(bytesRead > -1) {
			int eopIndex = -1;
			for(int i = 0; i < bytesRead; i++) {
				if(data[i] == EOF_VALUE) {
					eopIndex = i;
					break;
				}
			}

			// Means there is extra data behind the end of the packet
			if(eopIndex > -1 && eopIndex != bytesRead-1) {
				// reset returns to the mark, so re-reading eopIndex+1 bytes yields just this
				// packet and leaves the bytes after EOF in the stream for the next block. The
				// first EOF ends the packet because stuffing keeps EOF out of the body.
				reset();
				bytesRead = read(data, 0, eopIndex+1);
			}
			// Means an entire packet hasn't been read in yet, so we need to read until the packet is complete
			else if(eopIndex == -1) {
				// No EOF yet: wait up to 2000 ms for more bytes, spinning without sleep, then
				// append whatever is waiting, once. If that still holds no EOF, the partial packet
				// is returned.
				long lTimeCmdStart = Calendar.getInstance().getTimeInMillis();
				int physAv = dataAvailable();
				while(physAv < 1) {
					physAv = dataAvailable();

					// Timeout failsafe to avoid getting stuck in an infinite loop
					if(Calendar.getInstance().getTimeInMillis() - lTimeCmdStart >= 2000) {
						break;
					}
				}
				physAv = dataAvailable();

				if(physAv > 0) {
					bytesRead += read(data, bytesRead, physAv);

					// Parses the packet and returns the extra data to the stream
					for(int i = 0; i < bytesRead; i++) {
						if(data[i] == EOF_VALUE) {
							eopIndex = i;
							break;
						}
					}

					// Means there is extra data behind the end of the packet
					if(eopIndex > -1 && eopIndex != bytesRead-1) {
						// Same trim as above; reset still goes back to the original mark, so the
						// packet is re-read from offset 0.
						reset();
						bytesRead = read(data, 0, eopIndex+1);
					}
				}
			}
		}
		// A read result of -1 is returned unchanged, which the caller treats as no reply.
		return bytesRead;
	}

	/**
	 * readBytesMultiBlock relies on reset going back to the last mark, as with InputStream, so
	 * bytes after an EOF can be read again.
	 */
	public abstract void mark(int readahead);
	public abstract void reset();
	public abstract int read(byte[] buffer, int offset, int size) throws IOException;
}
