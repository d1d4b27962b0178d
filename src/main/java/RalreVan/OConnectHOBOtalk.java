package RalreVan;

import Milebex.OSwingUtilities;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

import javax.swing.JLabel;

/**
 * This is an abstract class for all communications interface libraries.
 * All connector services classes will extend this class and implement all
 * of its abstract methods and any additional required methods. This class is intended
 * to be an abstract class using the exposed API of serial ports.
 *
 */
public abstract class OConnectHOBOtalk extends OConnect
{

	public static int FLEXSMART_ADDRESS = 2;
	public static int  HOBOTALK_OVERHEAD = 9;
	/**
	 * These values equal BOF_VALUE and EOF_VALUE. Inside a stuffed OSER frame they appear only as
	 * its delimiters.
	 */
	public static byte HOBOTALK_BOF1 = (byte) 0xC0;
	public static byte HOBOTALK_BOF2 = (byte) 0xFD;
	public static byte HOBOTALK_HOST_ADDRESS = (byte) 0x81;
	public final int DEFAULT_DATA_RATE = 38400;
	// this class maintains its own command buffer
	protected final int CMD_RESP_CMD_POS = 3;
	protected final int DATA_START_POS = 4;				// The index of the first data byte in the response packet.
	protected final int COMMAND_BUFFER_SIZE = 25;
	protected final int LOGGER_HEADER_SIZE = 256;
	protected final int RESPONSE_BUFFER_SIZE = LOGGER_HEADER_SIZE*2;
	protected final byte BOF_VALUE = (byte)0xC0;
	protected final byte EOF_VALUE = (byte)0xFD;
	protected final byte STUFF_CHAR = (byte)0x7D;
	protected final byte COMM_BYTE_COMM = 0x20;
	protected final byte COMM_BYTE_LOGGER = 0x00;
	protected final int LOGGER_LOGGER_LEN = RESPONSE_BUFFER_SIZE + 10;
	
	protected byte m_byLoggerCmdRaw[] = new byte[COMMAND_BUFFER_SIZE];		// the raw command data
	/**
	 * Twice the raw size covers the worst case. If every byte after BOF is escaped, 1 + 2*24 = 49
	 * bytes are needed, plus the EOF = 50.
	 */
	protected byte m_byLoggerCmdStuffed[] = new byte[COMMAND_BUFFER_SIZE*2];	// the stuffed command data
	protected byte[] m_bySerialNumber;
	protected byte[] m_byLastSerialNumber;
	protected byte m_bySequenceNumber = 12;		// the last sequence number sent to the logger
	protected byte m_byExpectedInvCmd;			// this is the inverse command expected to be returned from the logger
	protected int m_iLastStatus;
	protected int m_iReadDataLength;
	protected String m_strCommPortName;
	protected boolean m_bFlowControl = false;
	protected int m_iStopBits = 2;
	protected int m_iCurrentBaudRate = DEFAULT_DATA_RATE;
	protected int m_iRetries = 0;			// the number of times the same command was retried
	protected int m_iCommands = 0;			// the total number of commands
	protected int m_iFlushes = 0;
	protected int m_iReadSize;
	public OResponseData m_objResponseData;
	
	/** -------------------------------------- OConnectHOBOtalk --------------------------------------
     *
     * This is the constructor class for the abstract OConnectHOBOtalk class.
     *
     * @param		strPortName is the name of the desired serial port.
     */
	public OConnectHOBOtalk(String strPortName)
	{
		m_strCommPortName = strPortName;
	}
	
	/** -------------------------------------- close --------------------------------------
     *
     * This method closes a serial port.
     *
     */
	public abstract void close();

	/** -------------------------------------- flush --------------------------------------
     *
     * This method flushes out a serial port.
     *
     */
	public abstract void flush();
	
	/** -------------------------------------- open --------------------------------------
     *
     * This method opens a serial port.
     *
     * @param	strPortName is the name of the port to be opened.
     * @param	iBaud is the desired baud rate for the serial port.
     * @return	True if success, otherwise False.
     */
	public abstract boolean open(String strPortName, int iBaud);

	/** -------------------------------------- readBytes --------------------------------------
     *
     * This method reads the desired number of bytes from the serial port.
     *
     * @param	byBuffer is the byte array to read the data into.
     * @param	iOffset is the byte offset into the byte array too start storing received data.
     * @param	iLength is the desired number of bytes to read from the serial port.
     * @return	the number of bytes read, -1 if error.
     */
	public abstract int readBytes(byte byBuffer[], int iOffset, int iLength);
	
    /** -------------------------------------- dataAvailable --------------------------------------
     *
     * This method returns the current number of bytes available at a serial port.
     *
     * @return	The number of bytes available at a serial port.
     */
	public abstract int dataAvailable();

	/** -------------------------------------- writeBytes --------------------------------------
     *
     * This method writes the desired number of bytes to the serial port. 
     * port.
     *
     * @param	byBuffer is the byte array to read the data from.
     * @param	iLength is the number of bytes to write to the serial port.
     * @return	The number of bytes written, -1 if error.
     */
	public abstract int writeBytes(byte byBuffer[], int iLength);

	/** -------------------------------------- getIOStatus --------------------------------------
     *
     * This is an abstract method that returns the most recent IO status code.
     *
     * @return	An integer IO status code.
     */
	public abstract int getIOStatus();
	
	/**			-------------------------------------- checkExpectedCommand --------------------------------------
     *
     * Checks to see if the inverse of the sent command was returned
     *
     * @param	byData is the array to check
     * @return	True is expected command found, false if not
     */
	protected boolean checkExpectedCommand(byte byData[]) 
	{
		// Valid only on an un-stuffed frame. An escaped byte before index 3 would shift the
		// command byte.
		if(byData[CMD_RESP_CMD_POS] == m_byExpectedInvCmd) 
		{
			return true;
		} 
		else
		{
			return(false);
		}
	}

	/**			-------------------------------------- constructOSERCommandString --------------------------------------
     *
     * This method constructs a command string to be sent to the serial port. For this connector driver,
     * we will construct the entire command string in the method since more than one command may be sent
     * between open/close commands. 
     *
     * @param	byCommand is the logger command that is to be sent.
     * @param	nAddress is the nodes address on the HOBOtalk network
     *
     * @return	The length of the command string to be sent. 
     */
	protected int constructOSERCommandString(byte[] byCommand, int nAddress)
	{
		int nPos = 0;
		int nCommandPos;

		// clear the command buffer to all zeros
		for(int x = 0; x < COMMAND_BUFFER_SIZE; x++) {
			m_byLoggerCmdRaw[x] = 0;
		}

		// create the header - BOF, 0x00 (zero means command), Number of commands
		m_byLoggerCmdRaw[nPos++] = BOF_VALUE;
		m_byLoggerCmdRaw[nPos++] = COMM_BYTE_LOGGER;
		m_byLoggerCmdRaw[nPos++] = (byte)0;	// this is the place holder for the string length, it is updated below

		// set the command (logger does not support bulk commands)
		this.m_objResponseData.setCommandByte(byCommand[0]);
		
		// set the expected inverse command byte
		m_byExpectedInvCmd = (byte)~byCommand[0];
		
		// construct the command string based upon the command
		for(nCommandPos = 0; nCommandPos < byCommand.length; nCommandPos++) {
			m_byLoggerCmdRaw[nPos++] = byCommand[nCommandPos];	
		}

		// update the header length
		m_byLoggerCmdRaw[2] = (byte)nCommandPos;	// note: this include command and inverse command

		// append the CRC and stuff the command to escape non-unique target characters,
		// this returns the length of the stuffed buffer up to the end of frame
		int nStuffedBufLen = byteStuff(appendCRC(m_byLoggerCmdRaw, 1, nPos));
		
		// add the end of frame character at the end of this command
		m_byLoggerCmdStuffed[nStuffedBufLen] = EOF_VALUE;

		// HOBOtalk packet header and footer are added here, including the end of frame
		byte[] byTempStuffedBuffer = constructHOBOtalkCommandString(m_byLoggerCmdStuffed, nStuffedBufLen + 1, nAddress);
		// make this the stuffed buffer
		m_byLoggerCmdStuffed = byTempStuffedBuffer;
		
		String strTemp = OSwingUtilities.byteArrayToString(m_byLoggerCmdStuffed,m_byLoggerCmdStuffed.length);
		System.out.println("Command: " + strTemp);

		// Null out the response buffer before returning
		nullOutResponseBuffer();

		// return the stuffed buffer's length to the caller
		return(m_byLoggerCmdStuffed.length);
	}
	
	protected byte[] constructHOBOtalkCommandString(byte byDataBuffer[], int nBufferLen, int nAddress)
	{
		// HOBOTALK_OVERHEAD is 9: a 7-byte header plus 2 CRC bytes after the data.
		byte[] byPacket = new byte[nBufferLen + HOBOTALK_OVERHEAD];
		int nIndex = 0;
		
		// Header layout: 0-1 BOF1/BOF2, 2 host address, 3 node address, 4-5 length (high byte
		// first), 6 header checksum. The data starts at index 7.
		byPacket[nIndex] = HOBOTALK_BOF1;		nIndex++;	// BOF1
		byPacket[nIndex] = HOBOTALK_BOF2;		nIndex++;	// BOF2
		byPacket[nIndex] = HOBOTALK_HOST_ADDRESS;		nIndex++;	// host address
		// Only the low 8 bits of nAddress are kept.
		byPacket[nIndex] = (byte)nAddress;		nIndex++;	// node address
		byPacket[nIndex] = (byte)((nBufferLen >> 8) & 0xff); nIndex++;	// buffer length high byte
		byPacket[nIndex] = (byte)(nBufferLen & 0xff);nIndex++;	// buffer length low byte
		// An 8-bit wrapping sum of bytes 2..5. For example, 0x81 + 0x02 + 0x00 + 0x10 = 0x93.
		byPacket[nIndex] = (byte)(byPacket[2] + byPacket[3] + byPacket[4] + byPacket[5]); nIndex++;	// header checksum
		
		// copy command string to position 7 (zero based)
		System.arraycopy(byDataBuffer, 0, byPacket, nIndex, nBufferLen);
		
		// The CRC covers everything from the host address through the data. It is placed in the
		// two bytes left at the end.
		appendCRC(byPacket, 2, nIndex + nBufferLen);
		// all other fields will be 0
		
		return (byPacket);
	}
	
	/**			-------------------------------------- constructCommCommandString --------------------------------------
     *
     * This method constructs a command string to be sent to the serial port. For this connector driver,
     * we will construct the entire command string in the method since more than one command may be sent
     * between open/close commands. 
     *
     * @param	byCommand is the common command that is to be sent.
     *
     * @return	The length of the command string to be sent. 
     */
	protected int constructCommCommandString(byte[] byCommand)
	{
		int nPos = 0;
		int nCommandPos;

		// clear the command buffer to all zeros
		for(int x = 0; x < COMMAND_BUFFER_SIZE; x++) {
			m_byLoggerCmdRaw[x] = 0;
		}

		// create the header - BOF, 0x20 (32 means communicate with logger and use as a command, ) Number of commands
		m_byLoggerCmdRaw[nPos++] = BOF_VALUE;	// BOF
		// 0x20 here, where the OSER command uses 0x00 in the same position.
		m_byLoggerCmdRaw[nPos++] = COMM_BYTE_COMM;	// version of command byte
		m_byLoggerCmdRaw[nPos++] = (byte)0;	// this is the place holder for the string length, it is updated below

		// set the command (logger does not support bulk commands)
		this.m_objResponseData.setCommandByte(byCommand[0]);
		// set the expected inverse command byte
		m_byExpectedInvCmd = (byte)~byCommand[0];
		
		// construct the command string based upon the command
		for(nCommandPos = 0; nCommandPos < byCommand.length; nCommandPos++) {
			m_byLoggerCmdRaw[nPos++] = byCommand[nCommandPos];	
		}

		// update the header length
		m_byLoggerCmdRaw[2] = (byte)nCommandPos;	// note: this include command and inverse command

		// append the CRC to the command and stuff it, this returns the stuffed length up to the end of frame
		int nStuffedBufLen = byteStuff(appendCRC(m_byLoggerCmdRaw, 1, nPos));
		
		// add the end of frame character at the end of this command
		m_byLoggerCmdStuffed[nStuffedBufLen] = EOF_VALUE;

		// Unlike the OSER variant, this frame is sent without a HOBOtalk wrapper.
		nullOutResponseBuffer();
		// return the stuffed buffer's length, including the end of frame, to the caller
		return (nStuffedBufLen + 1);
	}
	
	/**			-------------------------------------- getDataStart --------------------------------------
     *
     * The command response packet contains several header bytes followed by response data. Though the header
     * is usually the same for all response packets read from the logger, the response data section is usually
     * different. This method returns the starting position of the response data bytes.
     *
     * @return	The index of the first response data byte in the response packet.
     */
	protected int getDataStart()
	{
		return(DATA_START_POS);
	}

	/**			-------------------------------------- transmitCommand --------------------------------------
     *
     * This method transmits a logger command out the serial port and processes the response. It reads the 
     * response bytes from the response buffer, verifies them, strips them to pure data, and inserts them into 
     * a custom OResponseBuffer class. If no errors are detected, then processing is continued using the 
     * unique OResponseBuffer object. 
     *
     * @param	byCommand is the logger command that is to be sent.
     * @param	byDeviceData is the output buffer to fill with the returned data bytes.
	 * @param	nDelay is the maximum delay to wait for a response byte
     * @param	nRetries is the number of times to retry the command.
     * @return	True if the command was successfully transmitted to the logger, false if not.
     */
	public boolean transmitCommand(byte[] byCommand, byte[] byDeviceData, short nDelay, int nRetries) 
	{	// NOTE: This method must be overridden dependent upon local needs.
		return(false);
	}
		
	public boolean transmitOSERCommand(byte[] byCommand, int nDelay, int iCDelay, int nRetries)
	{
		// create a dummy OMessenger object that can be used in the actual call
		JLabel objOLabel = new JLabel();
		// This supplies a messenger so that the cancel checks have an object to query.
		OMessenger objOMessenger = new OMessenger(objOLabel);
		return transmitOSERCommand(byCommand, nDelay, iCDelay, nRetries, objOMessenger);
	}
	
	public boolean transmitOSERCommand(byte[] byCommand, int iSDelay, int iCDelay, int nRetries, OMessenger objOMessenger)
	{
		m_objMyOnset.writeLoggingMessage(Level.FINE,"Starting OConnectOSER.transmitCommand, sdelay=" + iSDelay + ", cdelay=" + iCDelay + ", retries=" + nRetries + " on port " + m_strCommPortName);		
		// set the number of retries permitted
		int nTries;
		int nCommandLen;
		
		// set the default status
		m_iLastStatus = 0;
		
		// construct the command string for this command
		nCommandLen = constructOSERCommandString(byCommand, FLEXSMART_ADDRESS);
		
		// enter a command/response/retry loop here, note that an "OK" response
		// to the command will trigger an exit from this loop.
		for(nTries = 0; nTries < nRetries; nTries++) {

			// if the user has retried more than 50% of the requests
			// then report an increased inter character timeout
			if(nTries > nRetries/2) {
				int iTemp = (int)(iCDelay + iCDelay*0.5);
				m_objMyOnset.writeLoggingMessage("OConnectOSER: Increasing iCDelay to: " + iTemp + " on port " + m_strCommPortName);
				}

			if(nTries > 0) {
				// re-transmit the command because nothing usable was received from the logger in iSDelay time
				m_objMyOnset.writeLoggingMessage(Level.FINER,"OConnectOSER: Retrying command on port " + m_strCommPortName);
			}

			// flush the read/write buffers
			flush();
			
			// check if the user has canceled the device scan
			if (objOMessenger.getWorkerQuit() == true)
			{
				m_objMyOnset.writeLoggingMessage("OConnectOSER - User canceled device scan " + m_strCommPortName);
				return false;
			}

			// transmit the command string through the serial port
			if(writeBytes(m_byLoggerCmdStuffed, nCommandLen) > 0) 
			{
				// read the response from the logger into the response data buffer
				// first wait the specified length of time for a response byte.
				// note: the logger response may be up to RESPONSE_BUFFER_SIZE bytes long for this
				// command string.

				long lTimeStart = Calendar.getInstance().getTimeInMillis();
				// The reply must start arriving within iSDelay ms. The port is polled every 10 ms.
				long lEndDelay = lTimeStart + iSDelay;
				long lDelay = lTimeStart + 10;
				boolean bFoundHeader = false;
				int iPacketLength = -1;
				m_iReadSize = 0;

				while (Calendar.getInstance().getTimeInMillis() < lEndDelay)
				{
					// check if the user has canceled the device scan
					if (objOMessenger.getWorkerQuit() == true)
					{
						m_objMyOnset.writeLoggingMessage("OConnectHOBOtalkTCP - User canceled device scan " + m_strCommPortName);
						return false;
					}
					// implement the inter-character delay, could replace this with delay(lDelay) command
					while (Calendar.getInstance().getTimeInMillis() < lDelay)
					{
					}   
					
					// check if the user has canceled the device scan
					if (objOMessenger.getWorkerQuit() == true)
					{
						m_objMyOnset.writeLoggingMessage("OConnectHOBOtalkTCP - User canceled device scan " + m_strCommPortName);
						return false;
					}
					
					if (bFoundHeader == false)
					{
						int nAv = dataAvailable();
						// Nothing is read until a full 7-byte HOBOtalk header is waiting, so a
						// header is never split across two reads.
						if (nAv >= 7)
						{
							// check header
							readBytes(m_objResponseData.m_byLoggerData, 0, 7);
							// Resync happens only in whole 7-byte steps. A header that starts at
							// any other offset is never matched. continue skips the lDelay reset,
							// so the next poll comes without a further 10 ms pause.
							if (m_objResponseData.m_byLoggerData[0] == HOBOTALK_BOF1 && m_objResponseData.m_byLoggerData[1] == HOBOTALK_BOF2)
							{
								// The two length bytes count the framed payload only, so 2 is
								// added for the CRC that follows it. For example, a length of
								// 0x000C means 14 more bytes follow the 7-byte header, 21 in all.
								iPacketLength = OLoggerUtilities.convertToInteger(m_objResponseData.m_byLoggerData, 4, 2) + 2;
								// The header bytes are already consumed at this point, so a frame
								// that would overrun the buffer is dropped. The search then
								// resumes with the next 7 bytes.
								if (iPacketLength < 0 || iPacketLength > m_objResponseData.m_byLoggerData.length - 7)
								{
									// packet does not fit into the response buffer, keep looking
									continue;
								}
								bFoundHeader = true;
								System.out.println("Found header");
							}
							else
							{
								// not a HOBOtalk header, keep looking
								continue;
							}
						}
					} 
					
					// check if the user has canceled the device scan
					if (objOMessenger.getWorkerQuit() == true)
					{
						m_objMyOnset.writeLoggingMessage("OConnectHOBOtalkTCP - User canceled device scan " + m_strCommPortName);
						return false;
					}
					
					// No full header has arrived yet, so the next poll is set 10 ms ahead.
					if (bFoundHeader == false)
					{
						// reset the timeout for the next read iteration
						lDelay = Calendar.getInstance().getTimeInMillis() + 10;
						continue;
					}
						
					// read the rest of packet
					int nAv = dataAvailable();
					// The rest of the packet is read only when it is all available, so one
					// readBytes call gets it whole.
					if (nAv < iPacketLength)
					{
						System.out.println("Avail=" + nAv + ", packetLength= " + iPacketLength);
						// reset the timeout for the next read iteration
						lDelay = Calendar.getInstance().getTimeInMillis() + 10;
					}
					else
					{
						System.out.println("Read packet");
						// read specified number of bytes into response buffer (not starting at zeroth position due to the header)
						m_iReadSize = readBytes(m_objResponseData.m_byLoggerData, 7, iPacketLength) + 7;
						// we can now exit the timeout loop
						break;
					}
				}
				
				// process the data if we have a response
				if ( m_iReadSize > 0) 
				{
					String strTemp = OSwingUtilities.byteArrayToString(m_objResponseData.m_byLoggerData,m_iReadSize);
					System.out.println("Read: " + strTemp);
					// Offset 2 skips BOF1 and BOF2, matching the CRC range used when sending. The
					// last two bytes read are the CRC.
					if (checkCRC(m_objResponseData.m_byLoggerData, 2, m_iReadSize))	// logger CRC only - offset = 2 bytes (skip bof1 bof2)
					{
						// shift the array contents to shed the HOBOtalk packet
						System.arraycopy(m_objResponseData.m_byLoggerData, 7, m_objResponseData.m_byLoggerData, 0, m_iReadSize - 7);	
						// don't include the offset in the size
						m_iReadSize = m_iReadSize - 7 - 2;	// offset and footer (inc pad) are now gone
						strTemp = OSwingUtilities.byteArrayToString(m_objResponseData.m_byLoggerData,m_iReadSize);
						System.out.println("OSER packet: " + strTemp);
						return(processOSERCommand());			// true or false
					}
					else
					{
						// This status stays set through later tries unless a later frame succeeds.
						m_iLastStatus = 2080;
					}
				}
				else
				{
					m_objMyOnset.writeLoggingMessage(Level.FINER,"OConnectHOBOtalkTCP: Command timeout exceeded on port " + m_strCommPortName);
				}
			}
		}

		m_iRetries = m_iRetries + nTries;
		m_iCommands++;

		// no response, set error status
		if(m_iLastStatus == 0) 
		{
			// 2014 is used only when no more specific status was set during the tries.
			m_iLastStatus = 2014;
		}
		
		// flush out the port before exiting
		flush();

		return(false);
	}
	
	public boolean processOSERCommand()
	{
		// now clean up the logger response and return
		int iTemp = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);
		if(iTemp > 0) {

			// de-stuff the buffer
			m_iReadDataLength = byteUnStuff(m_objResponseData.m_byLoggerData, iTemp);

			// make sure we got the expected command response
			if(checkExpectedCommand(m_objResponseData.m_byLoggerData)) {
				// Offset 1 skips BOF, and length-1 drops the trailing EOF, so the two bytes before
				// EOF are the CRC. For a 10-byte frame, bytes 1..6 are summed and compared with
				// bytes 7 and 8.
				if(checkCRC(m_objResponseData.m_byLoggerData, 1, m_iReadDataLength-1)) {
					try {
						// pre-process the response data
						m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData,DATA_START_POS, m_iReadDataLength));
						} catch (Exception objError) {
						// an error occurred in the packet, can't use the data returned, set
						// an error code and exit
						m_objResponseData.setResponseLength(0);
						flush();
						m_iLastStatus = 2042;
						return(false);
					}
					// things look OK, don't change the default status
					m_iLastStatus = 0;
					return(true);
				} else {	// CRC error
					m_iLastStatus = 2080;
				}
			}
		} else {	// could not find a response packet
			// note that the status codes may already be set
		}
		return(false);
	}

	/**			-------------------------------------- byteStuff --------------------------------------
     *
     * This method scans the m_byLoggerCmdRaw array and "stuffs" the following logger communications special characters.
     *			
	 *		1. BOF (Begin of frame: 0xC0)
     *		2. EOF (End of frame: 0xFD)
	 *		3. STUFF (Stuff character: 0x7D)
	 *
	 * To stuff a byte, the special byte is represented as two bytes:
	 *
	 *		1. The stuffed byte - it is always 0x7D
	 *		2. The original byte "exclusive-or'd" with 0x20
	 *
	 * For example: BOF would be represented in the buffer as {0x7D,0xE0}. 
     *
     * @param	iLength is the length of the command string in the clear.
	 * @return  The length of the output data after stuffing
     */
	protected int byteStuff(int iLength)
	{
		int iDest = 0;
		int iSource = 0;

		// a new buffer of all zeros at full size (the last packet sent may have taken the place of
		// the old one)
		m_byLoggerCmdStuffed = new byte[COMMAND_BUFFER_SIZE*2];

		// test to make sure we are stuffing a command string
		if(m_byLoggerCmdRaw[0] != BOF_VALUE) {		
			// A raw buffer that does not start with BOF yields 0 bytes, with the stuffed buffer
			// left all zeros.
			return(0);	
		}

		// add the BOF identifier to the string
		m_byLoggerCmdStuffed[iDest++] = m_byLoggerCmdRaw[iSource++];

		while(iSource < iLength)
		{
			// scan for special bytes
			if((m_byLoggerCmdRaw[iSource] == BOF_VALUE) || 
				(m_byLoggerCmdRaw[iSource] == EOF_VALUE) || 
				(m_byLoggerCmdRaw[iSource] == STUFF_CHAR)) {
				// stuff in the STUFF_BYTE and the modified byte
				m_byLoggerCmdStuffed[iDest++] = STUFF_CHAR;
				byte byCopy = m_byLoggerCmdRaw[iSource];
				// For example, 0xC0 becomes 0x7D 0xE0, 0xFD becomes 0x7D 0xDD, and 0x7D becomes
				// 0x7D 0x5D.
				m_byLoggerCmdStuffed[iDest++] = (byte) (byCopy ^ (byte)0x20);
			} else {
				// no special char, just copy
				m_byLoggerCmdStuffed[iDest++] = m_byLoggerCmdRaw[iSource];
			}
			iSource++;
		}

		// must return an actual count of bytes
		return(iDest);
	}
	
	
	/**			-------------------------------------- byteUnStuff --------------------------------------
     *
     * This method un-stuffs a buffer containing HOBOtalk bytes. It replaces the following bytes with single
     * bytes:
     *			
	 *		1. STUFF_BYTE (0x7D) and 0xE0 are replaced by BOF (Begin of frame: 0xC0)
     *		2. STUFF_BYTE (0x7D) and 0xDD are replaced by EOF (End of frame: 0xFD)
	 *		3. STUFF_BYTE (0x7D) and 0x5D are replaced by STUFF (Stuff character: 0x7D)
	 *
	 * In the ensuing logger response string, these stuffed HOBOtalk bytes are represented with 2 bytes:
	 *
	 *		1. The stuff character (0x7D)
	 *		2. The original byte "exclusive-or'd" with 0x20
	 *
	 * For example if the original byte is 0xFD, it would be located in the buffer as {0x7D,0xDD}.
	 *
	 * @param	iInBufLen is the number of bytes to un-stuff.
	 * @param	byInputBuffer, it is the raw, stuffed OSER command string.
	 *
	 * @return	The length of the un-stuffed buffer.
     */
	protected int byteUnStuff(byte[] byInputBuffer, int iInBufLen)
	{
		int iSource = 0;
		int iDest = 0;
		
		// Test to make sure the buffer contains a BOF, return 0 if no BOF found
		if(byInputBuffer[iSource] != BOF_VALUE) {
			// A buffer without a leading BOF is reported as length 0.
			return(0);
		}

		// copy each byte to the output buffer replacing the 2-byte stuff sequences with single bytes
		while (iSource < iInBufLen) {
			// Un-stuffing works in place, which is sound because iDest never passes iSource.
			if((byInputBuffer[iSource] == STUFF_CHAR)) {
				// stuff a bof, eof or a stuff char
				iSource++;
				byte byCopy = byInputBuffer[iSource];
				byInputBuffer[iDest] = (byte) (byCopy ^ (byte)0x20);
			} else {
				// no stuff char, just copy
				byInputBuffer[iDest] = byInputBuffer[iSource];
			}
			iSource++;
			iDest++;
		}

		// when we exit the loop, iDest contains the new buffer length
		iInBufLen = iDest;

		// clear out the remaining bytes from the buffer
		for( ; iDest < iSource; iDest++) {
			byInputBuffer[iDest] = 0;
		}
		return(iInBufLen);
	}
	
	/**			-------------------------------------- preprocResponseData --------------------------------------
     *
     * This method moves the bytes starting at iStart to the beginning of the response buffer, dropping the
     * header bytes before them. This places the data bytes all into the same array, which can then be placed
     * directly into the final output required by the caller.
     *
     * @param	iStart is the position of the first data byte in byInputBuffer array.
	 * @param	iInBufLen is the number of payload/data bytes that exist in byInputBuffer array.
	 * @return  The number of data payload bytes in the array.
     */
	protected int preprocResponseData(byte[] byInputBuffer, int iStart, int iInBufLen) throws Exception
	{
		int iIndex = 0;
		int iRet = 0;
		
		// copy all of the HOBOtalk data bytes into the front of the array, within the bounds of the data buffer
		for(iIndex = iStart; iIndex < iInBufLen; iIndex++) {
			byInputBuffer[iRet] = byInputBuffer[iIndex];
			iRet++;
		}
		// The frame must end in EOF. If iInBufLen is not above iStart, nothing is copied and index
		// -1 throws. Both callers catch Exception, so that case gets the same status as a missing
		// EOF.
		if(byInputBuffer[iRet - 1] != EOF_VALUE) {
			throw(new Exception(OMessageLibrary.getMessage(OMessageLibrary.INVALID_DATA_READ_FROM_LOGGER)));
		} else {
			// return the revised length of the array, don't include the CRC and EOF in the count
			return(iRet - 3);
		}	
	}
			
	/** -------------------------------------- nullOutResponseBuffer --------------------------------------
     *
     * This method will set all bytes in the response buffer to zero. It is applicable when the final data is
     * stored in a final data buffer and when checking that the response buffer is null during scanning.
     *
     */
	protected void nullOutResponseBuffer()
	{
		int x = 0;
		for(x = 0; x < this.m_objResponseData.m_byLoggerData.length; x++) {
			m_objResponseData.m_byLoggerData[x] = 0;
		}
	}
	
	public String getCommPortName() 
	{
		return m_strCommPortName;
	}

	public void setCommPortName(String strNewPort) 
	{
		m_strCommPortName = strNewPort;
	}

	 /** -------------------------------------- getSpeed --------------------------------------
     *
     * This method returns the current port speed, as kept in the class variable m_iCurrentBaudRate
     * rather than taken from a direct query to the serial port class.
     *
     */
	public int getSpeed() 
	{
		return(m_iCurrentBaudRate);
	}

	public void setSpeed(int iSpeed) 
	{
		// The port is closed once the rate is stored, and stays closed until open is called again.
		this.m_iCurrentBaudRate = iSpeed;
		close();
	}
	
	/**			-------------------------------------- transmitCommandMultiBlock --------------------------------------
     *
     * This method transmits a logger command and reads a number of 256-byte response blocks. The first three
     * data bytes of each block hold its offset into byDeviceData; the block is copied there and its entry in
     * bBlocksRead is set.
     *
     * @param	byCommand is the logger command that is to be sent.
     * @param	byDeviceData is the output buffer to fill with the returned blocks.
     * @param	iSDelay is the time to wait for each block.
     * @param	iCDelay is the read timeout handed to readBytesMultiBlock.
     * @param	nRetries is the number of times to retry the command.
     * @param	iRetryCount counts the retries in its first element.
     * @param	nBlocks is the number of blocks to read.
     * @param	bBlocksRead flags the blocks that were received.
     * @return	True if the command was written to the port, false if not.
     */
	public boolean transmitCommandMultiBlock(byte[] byCommand, byte[] byDeviceData, int iSDelay, int iCDelay, int nRetries, int[] iRetryCount, int nBlocks, boolean[] bBlocksRead)
	{
		int nTries;
		int nCommandLen;
		int iReadTimeout = iCDelay;
		
		// set the default status
		m_iLastStatus = 0;
		// Clears stale input before the command is built and sent.
		flush();
		
		// construct the command string for this command
		nCommandLen = constructOSERCommandString(byCommand, FLEXSMART_ADDRESS);
		
		for(nTries = 0; nTries < nRetries; nTries++) {
			
			// flush any leftovers of a previous response
			if((nTries > 0) && (m_iReadSize > 0)) {
				flush();
			}
			
			// after half of the retries, lengthen the read timeout
			if(nTries > nRetries/2) {
				iReadTimeout = (int)(iCDelay + iCDelay*0.5);
				System.out.println("Increase port read timeout to: " + iReadTimeout);
			}
			
			if(nTries > 0) {
				System.out.println("Retrying Command");
				iRetryCount[0]++;
			}
			
			// Drops any bytes still pending so they are not taken as the reply.
			if(dataAvailable() > 0) {
				flush();
			}
			
			// transmit the command string through the serial port
			if(writeBytes(m_byLoggerCmdStuffed, nCommandLen) > 0)
			{
				for(int nBlock = 0; nBlock < nBlocks; nBlock++)
				{
					m_iReadSize = 0;
					long lTimeStart = Calendar.getInstance().getTimeInMillis();
					long lEndDelay = lTimeStart + iSDelay;
					long lDelay = lTimeStart + 10;
					
					while (Calendar.getInstance().getTimeInMillis() < lEndDelay)
					{
						// implement the inter-character delay
						while (Calendar.getInstance().getTimeInMillis() < lDelay)
						{
						}
						
						// wait until more than a block is available
						int nAv = dataAvailable();
						// A single block carries 256 data bytes plus framing, so more than 256
						// available bytes are needed before a read.
						if (nAv > 256)
						{
							try {
								// An exception is printed, and m_iReadSize is cleared.
								m_iReadSize = readBytesMultiBlock(m_objResponseData.m_byLoggerData, nAv, iReadTimeout);
							} catch (Exception objError) {
								System.out.println("Error in newReadBytes");
								m_iReadSize = 0;
							}
							if (m_iReadSize > 0)
							{
								break;
							}
						}
						// reset the timeout for the next read iteration
						lDelay = Calendar.getInstance().getTimeInMillis() + 10;
					}
					
					if (m_iReadSize > 0)
					{
						int iTemp = filterCommandResponse(m_objResponseData.m_byLoggerData, m_iReadSize);
						if(iTemp > 0) {
							
							// de-stuff the buffer
							m_iReadDataLength = byteUnStuff(m_objResponseData.m_byLoggerData, iTemp);
							
							// make sure we got the expected command response
							if(!checkExpectedCommand()) {
								if(m_objResponseData.m_byLoggerData[1] == 0x60) {
									System.out.println("Error packet returned");
								} else {
									System.out.println("This packet is a response to a different command");
									String strTemp = OSwingUtilities.byteArrayToString(m_objResponseData.m_byLoggerData, m_objResponseData.getResponseLength(), 16);
									System.out.println("Packet: " + strTemp);
								}
								m_iLastStatus = 2089;
								// A reply to a different command ends the whole call, and no
								// further blocks are read.
								return(false);
							}
							
							if(!checkCRC(m_objResponseData.m_byLoggerData, 1, m_iReadDataLength-1)) {
								System.out.println("CRC Check failed");
								String strTemp = OSwingUtilities.byteArrayToString(m_objResponseData.m_byLoggerData, m_iReadSize, 16);
								System.out.println("Packet: " + strTemp);
								m_iLastStatus = 2080;
								return(false);
							}
							
							try {
								// pre-process the response data
								m_objResponseData.setResponseLength(preprocResponseData(m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
							} catch (Exception objError) {
								m_objResponseData.setResponseLength(0);
								flush();
								System.out.println("Error in packet");
								m_iLastStatus = 2042;
								return(false);
							}
							
							// the first three data bytes give the block's offset in the output buffer
							int iBlockOffset = OLoggerUtilities.convertToInteger(m_objResponseData.m_byLoggerData, 0, 3);
							try {
								// An offset that does not fit byDeviceData throws. The stack trace
								// is printed and that block's flag stays false.
								System.arraycopy(m_objResponseData.m_byLoggerData, 3, byDeviceData, iBlockOffset, 256);
								bBlocksRead[iBlockOffset / 256] = true;
							} catch (Exception objError) {
								objError.printStackTrace();
							}
							
							m_iRetries = m_iRetries + nTries;
							m_iCommands++;
							m_iLastStatus = 0;
						} else {
							System.out.println("No Packet Found");
							m_iLastStatus = 2088;
						}
					} else {
						System.out.println("Logger did not respond");
						m_iLastStatus = 2090;
					}
				}
				// true means only that the command was written. Per-block results are in
				// bBlocksRead and m_iLastStatus.
				return(true);
			}
		}
		
		m_iRetries = m_iRetries + nTries;
		m_iCommands++;
		
		// no response, set error status
		if(m_iLastStatus == 0)
		{
			m_iLastStatus = 2014;
		}
		
		// flush out the port before exiting
		flush();
		
		return(false);
	}
	
	/**			-------------------------------------- readBytesMultiBlock --------------------------------------
     *
     * This method reads multi-block packets up to the first end of frame.
     *
     * @param	byReadBuffer is the output buffer to fill with the returned data bytes.
	 * @param	nLength is the number of bytes to read.
	 * @param	nTimeout is the inter-byte timeout; it is not used here.
	 *
	 * @return	The number of bytes read.
     */
	public int readBytesMultiBlock(byte[] byReadBuffer, int nLength, int nTimeout) throws Exception
	{
		
		// mark the current position in the buffer so that we can return
		// if necessary.
		mark(2000);		// 2k buffer

		// read the the needed number of bytes from the serial port, limited to the buffer size
		int nRet = read(byReadBuffer, 0, Math.min(nLength, byReadBuffer.length));

		if(nRet > -1) {
			// see if an EOF was received
			int nEOFPos = -1;
			for(int nIndex = 0; nIndex < nRet; nIndex++) {
				if(byReadBuffer[nIndex] == EOF_VALUE) {
					// set the position
					nEOFPos = nIndex;
					break;
				}
			}

			// did we get an end of frame before the last byte read?
			if((nEOFPos > -1) && (nEOFPos != (nRet-1))) {
				// More bytes in buffer. reset to mark to resync and get exactly the
				// number of bytes we need.
				reset();
				return(read(byReadBuffer, 0, (nEOFPos+1)));
			}
			if(nEOFPos == -1) {
				// No EOF, capture any waiting bytes
				long lTimeStart = Calendar.getInstance().getTimeInMillis();
				// With no EOF yet, this waits up to 2000 ms for at least one more byte.
				while((dataAvailable() < 1) && (Calendar.getInstance().getTimeInMillis() - lTimeStart) < 2000) {}
				// The extra read is capped by the space left in byReadBuffer.
				int nServicePort = Math.min(dataAvailable(), byReadBuffer.length - nRet);
				if(nServicePort > 0) {
					// it appears we can get some
					nRet = nRet + read(byReadBuffer, nRet, nServicePort);
					// see if an EOF was received now
					nEOFPos = -1;
					for(int nIndex = 0; nIndex < nRet; nIndex++) {
						if(byReadBuffer[nIndex] == EOF_VALUE) {
							// set the position
							nEOFPos = nIndex;
							break;
						}
					}
					// all bytes, not just desired bytes, have been captured at this point.
					// if we received more bytes than requested, then reset and trim the
					// overrun
					if((nEOFPos > -1) && (nEOFPos < (nRet-1))) {
						// we have found an EOF in the buffer, but there were bytes in the
						// buffer after the EOF. Reset the buffer to the mark and retrieve
						// exactly the number of byes we need.
						reset();
						nRet = read(byReadBuffer, 0, (nEOFPos+1));
					}
				}
			}
		}
		
		// return the final number of bytes read.
		return(nRet);
	}
	
	
	/** -------------------------------------- checkCRC --------------------------------------
     *
     * This method checks to see if the CRC in the array is the correct CRC.
     *
	 * @param	byOSERResponseBuffer is the byte array containing the stripped, un-stuffed command response
	 * @param	iOffset is the index of the first byte included in the CRC.
     * @param	iNumBytes is the number of bytes in the array to check, you must identify the last CRC byte.
     *
	 * @return	True if CRC passes, false if not.
     */
	protected boolean checkCRC(byte[] byOSERResponseBuffer, int iOffset, int iNumBytes) 
	{
		// calculate the CRC of everything except for the last two bytes
		int iCRC = 0xFFFF;         
		// iNumBytes must end just after the second CRC byte.
		int iEnd = iNumBytes - 2;
		// don't calc CRC of last 2 bytes		   
		for (int iIndex = iOffset; iIndex < iEnd; iIndex++)
			iCRC = c[(iCRC ^ byOSERResponseBuffer[iIndex]) & 0xFF] ^ (iCRC >> 8);         
		iCRC = ~iCRC;
		// The stored CRC is the inverted value, low byte at iEnd and high byte at iEnd + 1.
		// Masking ignores the upper bits that ~ sets.
		if((byOSERResponseBuffer[iEnd + 1] == (byte)((iCRC >> 8) & 0xff)) && (byOSERResponseBuffer[iEnd] == (byte)(iCRC & 0xff))) {
			return true;
		} else {
			return(false);
		}
	}
	
	/**			-------------------------------------- checkExpectedCommand --------------------------------------
     *
     * Checks to see if the inverse of the sent command was returned in the response data buffer
     *
     * @return	True is expected command found, false if not
     */
	protected boolean checkExpectedCommand() 
	{
		if(m_objResponseData.m_byLoggerData[CMD_RESP_CMD_POS] == m_byExpectedInvCmd) {
			return true;
		} else {
			return(false);
		}
	}

	/** -------------------------------------- mark --------------------------------------
     *
     * Marks the current position of the input stream.
     *
     * @param	iReadLimit is the number of bytes that may be read before the mark is lost.
     */
	public abstract void mark(int iReadLimit);

	/** -------------------------------------- reset --------------------------------------
     *
     * Returns the input stream to the last mark.
     *
     */
	public abstract void reset();

	/** -------------------------------------- read --------------------------------------
     *
     * Reads bytes from the input stream.
     *
     * @param	byBuffer is the byte array to read the data into.
     * @param	iOffset is the offset into the array to start storing data.
     * @param	iLength is the number of bytes to read.
     * @return	The number of bytes read, -1 at end of stream.
     */
	public abstract int read(byte[] byBuffer, int iOffset, int iLength) throws IOException;

}
