package RalreVan;

import Milebex.RemoteConnectionDialog;

import java.util.Calendar;
import java.util.logging.Level;

/**
 * Abstract remote connection.
 * It is extended by implementing classes based on the
 * underlying serial libraries
 */
public abstract class OConnectRemote extends OConnect {


    //.........
    // Constants
    //.........

    /** 
     * default communication speed
     */
    public final int DEFAULT_DATA_RATE = 38400;


    /**
     * The unstuffed frame is laid out as BOF at 0, type byte at 1, length at 2, then the command
     * byte at 3 and data from 4 on.
     */
    protected final int CMD_RESP_CMD_POS		= 3;
    protected final int DATA_START_POS			= 4;
    protected final int COMMAND_BUFFER_SIZE		= 25;
    protected final int LOGGER_HEADER_SIZE		= 256;
    protected final int RESPONSE_BUFFER_SIZE		= 512;

    protected final byte BOF_VALUE			= (byte) 0xC0;	// Logger special chars
    protected final byte EOF_VALUE			= (byte) 0xFD;

									// Byte stuffing special characters
    protected final byte STUFF_CHAR			= (byte) 0x7D;	// Escape Char

    protected final byte COMM_BYTE_COMM		= (byte)0x20;	// Command type byte for comm. commands
    protected final byte COMM_BYTE_LOGGER	= (byte)0x00;


    /**
     * These are index codes, not baud rates. getSpeed() and setSpeed() work with the actual rate,
     * such as 38400.
     */
    public static final int COMM_SPEED_38400	= 0;		// Valid comm. speed definitions
    public static final int COMM_SPEED_57600	= 1;		// for Logger
    public static final int COMM_SPEED_115200	= 2;


    protected final int	LOGGER_LOGGER_LEN		= 522;


    //.........
    // Variables
    //.........

    protected byte m_byLoggerCmdRaw[] = new byte[COMMAND_BUFFER_SIZE]; // This will maintain the "raw" command to send
    /**
     * Each raw byte may become two when stuffed, so this buffer is twice the raw size. If the
     * CRC-appended raw frame fits in 25 bytes, stuffing gives at most 1 + 2 * 24 = 49 bytes,
     * leaving index 49 for the EOF.
     */
    protected byte m_byLoggerCmdStuffed[] = new byte[COMMAND_BUFFER_SIZE * 2];	// Command with stuffed characters
    protected byte m_bySerialNumber[];
    protected byte m_byLastSerialNumber[];
    protected byte m_bySequenceNumber = 0x0C;	// Sequence number

    protected byte m_byExpectedInvCmd;	// Contains the inverse command expected to be sent back
    protected int m_iLastStatus;		// Contains the last status code returned
    protected int m_iReadDataLength;

    protected String m_strCommPortName;

    protected boolean m_bFlowControl = false;
    protected int m_iStopBits = 2;

    protected int m_iCurrentBaudRate = DEFAULT_DATA_RATE;
    protected int m_iRetries=0;
    protected int m_iCommands=0;
    protected int m_iFlushes=0;
    protected int m_iReadSize;

    public OResponseData m_objResponseData;
    protected byte m_byDataRaw[];

    protected boolean m_bIsOpen;

    public boolean m_bWaitForConnected;


    //.........
    // Methods
    //.........

    public OConnectRemote (String strCommPortA, boolean bWaitForConnected)
    {
	super();

	m_strCommPortName = strCommPortA;

	m_bWaitForConnected = bWaitForConnected;
    }


    public abstract boolean openPort (String strPortNameA, int iBaudA);
    
    public boolean open (String strPortNameA, int iBaudA)
    {

	if (!openPort (strPortNameA, iBaudA))
	    return (false);

	int	numBytes=0;
	byte[] readArray = new byte[512];
	String string1;

	long currTime;

	System.out.println ("Port open");

	byte cmd[] = new byte[]{'T',(byte)0xff};	// Use the "T" command



	/*
	** We'll give 25 seconds for the initial CONN message to be received
	*/
	currTime = Calendar.getInstance().getTimeInMillis();
	// Only the 25 s window is shared with the command loop below, since currTime is not reset.
	// Time spent waiting for CONN is taken from the time left for the "T" retries.
	while (m_bWaitForConnected && (Calendar.getInstance().getTimeInMillis()<(currTime+25000)))
	{
	    if ((numBytes = dataAvailable())>0)
	    {
		readBytes (readArray,numBytes,50);
		// Only the numBytes just read are decoded. Bytes left over from an earlier, longer read
		// are ignored.
		string1 = new String (readArray,0,numBytes);
		System.out.print ("Got response: ");
		System.out.println (string1);
		if (string1.indexOf ("CONN")>-1)
		    break;
	    }
	    try {Thread.sleep (100);} catch (Exception e) {}
	}


	
	boolean bSuccess=false;

	while (!bSuccess)
	{
	    // The deadline counts from before the CONN wait, so the whole open() takes at most about
	    // 25 s plus one last transmitCommand call.
	    if (Calendar.getInstance().getTimeInMillis()>(currTime+25000))
	    {
		// We will time out if not heard from the DRE in 25 seconds

		System.out.println ("Timed out");
		// The port is closed on timeout, and m_bIsOpen stays false.
		close ();

		return (false);
	    }
	    // Each attempt allows a 5000 ms response window, a 100 ms read timeout and 3 retries.
	    bSuccess = transmitCommand (cmd,5000,100,3);
	    if (!bSuccess)
	    {
		try
		{
		    Thread.sleep (1000);
		}
		catch (InterruptedException e)
		{
		    // An interrupt skips the 1 s pause and retries at once. The deadline check above still
		    // bounds the loop.
		    continue;
		}
	    }
	}

	if (bSuccess)
	    m_bIsOpen = true;
	
	return (bSuccess);
    }

    public abstract void  close ();

    public abstract void  flush ();

    public abstract int  readBytes (byte[] byBuffer, int iBufferSize, int iTimeout);

    /***************************************************************
    *
    * Function: DataAvailable
    *
    * Action: Should return number of bytes available to read
    */
    public abstract int  dataAvailable ();


    public abstract int  writeBytes (byte[] byBuffer, int iBufferSize);

    public abstract int getIOStatus ();


	/********************************************************************
	*
	* Function: CheckExpectedCommand
	* Action: Checks to make sure the return code is equal to the 1's
	* 			complement of the transmitted command code
	*/
	protected boolean checkExpectedCommand ()
	{
		// For example, sending 'T' (0x54) expects 0xAB at index 3.
		if (m_objResponseData.m_byLoggerData[CMD_RESP_CMD_POS] == m_byExpectedInvCmd)
			return (true);

		return (false);
	}


	/********************************************************************
	*
	* Function: ConstructCommandString
	* Action: Constructs the command string as consisting of:
	*		1) Message byte stuffing
	*		2) control bytes
	*		3) CRC checksum
	*/
	protected int constructCommandString (byte[] byCommand)
	{
		// Command bytes start after BOF, the type byte and the length byte.
		int iCmdPos = 3;
		int iSize = 0;

		for (int iCnt=0; iCnt<COMMAND_BUFFER_SIZE; iCnt++)
			m_byLoggerCmdRaw[iCnt] = 0x00;


		m_byLoggerCmdRaw[0] = BOF_VALUE;
		m_byLoggerCmdRaw[1] = COMM_BYTE_LOGGER;

		// Use 0x00 for now for the length

		m_byLoggerCmdRaw[2] = 0x00;

		//...Contructed the expected code to be returned
		//   as the 1's complement

		m_objResponseData.setCommandByte (byCommand[0]);
		// byCommand must hold at least one byte. An empty array throws here.
		m_byExpectedInvCmd = (byte) ~byCommand[0];

		// The 25-byte raw buffer leaves room for at most 22 command bytes, before the CRC is even
		// added.
		for (iSize=0; iSize<byCommand.length; iSize++)
			m_byLoggerCmdRaw[iCmdPos++] = byCommand[iSize];

		// The length byte counts only the command bytes, not the header or CRC.
		m_byLoggerCmdRaw[2] = (byte) iSize;


		//...Calculated CRC checksum

		iSize = byteStuff (appendCRC (m_byLoggerCmdRaw, 1, iCmdPos));

		// Append EOF for position iSize (this char is not stuffed)

		m_byLoggerCmdStuffed[iSize] = EOF_VALUE;

		// clear out the response buffer between commands
		nullOutResponseBuffer();

		// The count includes the unstuffed EOF and is the exact number of bytes to write.
		return (iSize+1);

	}


	/********************************************************************
	*
	* Function: ConstructCommCommandString
	* Action: Same as ConstructCommandString, but with the comm. command
	*		type byte
	*/
	protected int constructCommCommandString (byte[] byCommand)
	{
		// The layout is the same as constructCommandString. Only the type byte differs:
		// COMM_BYTE_COMM instead of COMM_BYTE_LOGGER.
		int iCmdPos = 3;
		int iSize = 0;

		for (int iCnt=0; iCnt<COMMAND_BUFFER_SIZE; iCnt++)
			m_byLoggerCmdRaw[iCnt] = 0x00;


		m_byLoggerCmdRaw[0] = BOF_VALUE;
		m_byLoggerCmdRaw[1] = COMM_BYTE_COMM;

		// Use 0x00 for now for the length

		m_byLoggerCmdRaw[2] = 0x00;

		//...Contructed the expected code to be returned
		//   as the 1's complement

		m_objResponseData.setCommandByte (byCommand[0]);
		m_byExpectedInvCmd = (byte) ~byCommand[0];

		for (iSize=0; iSize<byCommand.length; iSize++)
			m_byLoggerCmdRaw[iCmdPos++] = byCommand[iSize];

		m_byLoggerCmdRaw[2] = (byte) iSize;


		//...Calculated CRC checksum

		iSize = byteStuff (appendCRC (m_byLoggerCmdRaw, 1, iCmdPos));

		// Append EOF for position iSize (this char is not stuffed)

		m_byLoggerCmdStuffed[iSize] = EOF_VALUE;

		// clear out the response buffer between commands
		nullOutResponseBuffer();

		return (iSize+1);

	}


	/********************************************************************
	* Stub, always fails
	*/
	public boolean transmitCommand (byte[] byCommand, byte[] byData, short numCmdRetries, int sndDelay)
	{
		return (false);
	}


	/********************************************************************
	*
	* Function: SimpleTransmitCommand
	*
	* in:	sndDelay		//Time allowed between sending of command & receipt of first response
	*		cmdDelay		//Time allowed for receiving all data from a given command
	*		numCmdRetries	//Number of retries on commands before timeout
	* out: 	true on success, the status is left in m_iLastStatus
	*
	* Action: Transmits a command to a logger
	*
	*/
	public boolean simpleTransmitCommand (byte[] byCommand, int sndDelay, int cmdDelay, int numCmdRetries)
	{

	    int i;
	    int cmdSize;
	    int readSize;
	    int iSndDelay;
	    int iCDelay;

		// Unlike transmitCommand, there is no flush before the first attempt, and the response is
		// not checked against the expected command. On success the unstuffed frame is left whole
		// in m_byLoggerData, with its length in m_iReadDataLength.
		m_objMyOnset.writeLoggingMessage (Level.FINE, "Starting OConnectOSER.simpleTransmitCommand");


		iSndDelay = sndDelay;		//Make copies of Delay times (since they may have to be dynamically changed)
		iCDelay = cmdDelay;
		m_iLastStatus = 0x0;		//status of commands return

		//...Write to command string

		cmdSize = constructCommandString (byCommand);

		// Loop through the appropriate number of times based on Retries

		for (i=0; i<numCmdRetries; i++)
		{

			//...Flush comm. port on every command if we're going to have an aborted
			//   command retry.

			if (i>0 & m_iReadSize>0)
			{
				// The flush runs only when the previous attempt actually read something.
				flush();
			}


			// This fires only on attempt index 10, and only if numCmdRetries is at least 11. For
			// example, cmdDelay 100 becomes 150 and stays there for the remaining attempts.
			if (i==10)	iCDelay = (int) (cmdDelay + (cmdDelay * .5));	//on the 10th retry, increase timeout to give the logger extra time to respond

			// Transmit the command....

			if ((writeBytes (m_byLoggerCmdStuffed, cmdSize))>0)
			{
				//				Make sure the logger has a chance to respond (for commands that
				//				are not immediate)

				try {Thread.sleep (iSndDelay);}
				catch (Exception e) {};

				m_iReadSize = readBytes (m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, iCDelay);

			

				if (m_iReadSize>0 && (readSize=filterCommandResponse (m_objResponseData.m_byLoggerData, m_iReadSize))>0)
				{
					m_iReadDataLength = byteUnStuff (readSize);


					if (checkCRC (m_objResponseData.m_byLoggerData, m_iReadDataLength))
					{
						// i is the number of failed attempts before this one, so a first-try
						// success adds 0.
						m_iRetries += i;		//add the current retry count to the total retries for this session
						m_iCommands++;			//add one to the commands count
						m_iLastStatus = 0;

						return (true);
					}
					else 
					{
						m_iLastStatus = 2080;		// CRC failure
						// The send delay doubles after each CRC failure while it is at most 1600,
						// so it never exceeds 3200. For example, 100, 200, 400, 800, 1600, 3200.
						if (iSndDelay<=1600)	iSndDelay = iSndDelay*2;
					}
				}
			}
		}


		//We've reached the max attempts for the command without success
		//The last status result is left in m_iLastStatus


		m_iRetries += i;
		m_iCommands++;			//add one to the commands count
		// 2014 is used only when no specific failure status was recorded. Here, status 2080 is the
		// only specific one.
		if (m_iLastStatus==0)
			m_iLastStatus=2014;		// General failure

		flush ();

		return (false);
	}



	/********************************************************************
	*
	* Function: TransmitCommand
	*
	* in:	sndDelay		//Time allowed between sending of command & receipt of first response
	*		cmdDelay		//Time allowed for receiving all data from a given command
	*		numCmdRetries	//Number of retries on commands before timeout
	* out: 	true on success, the status is left in m_iLastStatus
	*
	* Action: Transmits a command to a logger
	*
	*/
	public boolean transmitCommand (byte[] byCommand, int sndDelay, int cmdDelay, int numCmdRetries)
	{

	    int i;
	    int cmdSize;
	    int readSize;
	    int iSndDelay;
	    int iCDelay;

	    m_objMyOnset.writeLoggingMessage (Level.FINE, "Starting OConnectOSER.transmitCommand, sdelay="+sndDelay+", cdelay="+cmdDelay+", retries="+numCmdRetries);

		iSndDelay = sndDelay;		//Make copies of Delay times (since they may have to be dynamically changed)
		iCDelay = cmdDelay;
		m_iLastStatus = 0x0;		//status of commands return

		// This clears stale bytes before the command buffer is built and sent.
		flush();

		//...Write to command string

		cmdSize = constructCommandString (byCommand);

		// Loop through the appropriate number of times based on Retries

		for (i=0; i<numCmdRetries; i++)
		{

			//...Flush comm. port on every command if we're going to have an aborted
			//   command retry.

			if (i>0 & m_iReadSize>0)
			{
				flush();
			}

			// This uses integer division. With 3 retries, 3/2 = 1, so only attempt index 2 gets
			// the 1.5x read timeout.
			if (i>numCmdRetries/2)
			{
				iCDelay = (int) (cmdDelay + (cmdDelay * .5));
				m_objMyOnset.writeLoggingMessage ("OConnectOSER: Increasing iCDelay to: "+iCDelay);
			}

			if (i>0)
			{
				m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Retrying command");
			}
			// Unsolicited bytes are discarded so that a late reply to an earlier attempt is not
			// read as this one.
			if (dataAvailable()>0)
			{
				flush();
			}

			// Transmit the command....

			if ((writeBytes (m_byLoggerCmdStuffed, cmdSize))>0)
			{
				//...Poll for data until the send delay runs out

				long currentTime = Calendar.getInstance().getTimeInMillis();
				// After a successful write, the port is polled every 10 ms until iSndDelay has
				// elapsed since the write.
				long submitTime = currentTime;
				m_iReadSize = 0;
				long endTime = currentTime + iSndDelay;
				long endLoopTime = currentTime + 10;
				int dataAvail;

				while (true)
				{
					if (Calendar.getInstance().getTimeInMillis()<endTime)
					{

						// This spins without sleeping until the next 10 ms tick.
						while (Calendar.getInstance().getTimeInMillis()<endLoopTime) {}
						if ((dataAvail=dataAvailable ())<=0)
						{
							endLoopTime = Calendar.getInstance().getTimeInMillis()+10;
							continue;
						}

						m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Data Available: "+dataAvail);

						// The first data seen triggers a single read, with a timeout of iCDelay.
						m_iReadSize = readBytes (m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, iCDelay);

						currentTime = Calendar.getInstance().getTimeInMillis();
						m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Command Response Time: "+(currentTime-submitTime)+" iReadSize = "+m_iReadSize);
					
						// An empty read keeps polling while the send window is still open.
						if (m_iReadSize<=0)
						{
							endLoopTime = Calendar.getInstance().getTimeInMillis()+10;
							continue;
						}
					}

					// This is reached either after a non-empty read or once the send window has
					// expired.
					if (m_iReadSize>0)
					{
						if ((readSize=filterCommandResponse (m_objResponseData.m_byLoggerData, m_iReadSize))>0)
						{
							m_iReadDataLength = byteUnStuff (readSize);

							if (checkExpectedCommand())
							{

								if (checkCRC (m_objResponseData.m_byLoggerData, m_iReadDataLength))
								{

									// Extract the data here

									try
									{

										// The data moves to the start of the buffer. The response
										// length is the copied count less three trailing bytes.
										m_objResponseData.setResponseLength (preprocResponseData (m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
									}
									catch (Exception e)
									{
										m_objResponseData.setResponseLength (0);
										flush();
										// A malformed packet ends the call at once, without
										// further retries.
										m_iLastStatus = 2042;
										return (false);
									}

									m_iRetries += i;		//add the current retry count to the total retries for this session
									m_iCommands++;			//add one to the commands count
									m_iLastStatus = 0;

									return (true);
								}
								else 
								{
									m_iLastStatus = 2080;		// CRC failure
									if (iSndDelay<=1600)	iSndDelay = iSndDelay*2;
								}

								// Each break leaves the polling loop and moves on to the next
								// attempt.
								break;
							}
							else
							{
								// Response to a different command

								m_iLastStatus = 2089;

								// Lets go back to low speed if we aren't there already

								if (getSpeed()!=38400)
								{
									m_objMyOnset.writeLoggingMessage ("OConnectOSER: Reducing speed to 38400");
									setSpeed (38400);
								}
								break;
							}
						}
						else
						{
							m_iLastStatus = 2088;		// No packet found
							break;
						}
					}
					else
					{
						// No bytes arrived within the send window.
						m_iLastStatus = 2090;		// Command timeout
						m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Command timeout exceeded");
						break;
					}
				}
			}
		}


		//We've reached the max attempts for the command without success
		//The last status result is left in m_iLastStatus


		m_iRetries += i;
		m_iCommands++;			//add one to the commands count
		if (m_iLastStatus==0)
			m_iLastStatus=2014;		// General failure

		flush ();

		return (false);
	}



	/********************************************************************
	*
	* Function: TransmitCommand
	*
	* in:	sndDelay		//Time allowed between sending of command & receipt of first response
	*		cmdDelay		//Time allowed for receiving all data from a given command
	*		numCmdRetries	//Number of retries on commands before timeout
	*		rcDialog		//Dialog that gets the progress log
	* out: 	true on success, the status is left in m_iLastStatus
	*
	* Action: Transmits a command to a logger
	*
	*/
	public boolean transmitCommand (byte[] byCommand, int sndDelay, int cmdDelay, int numCmdRetries, RemoteConnectionDialog rcDialog)
	{

	    int i;
	    int cmdSize;
	    int readSize;
	    int iSndDelay;
	    int iCDelay;

	    // Same flow as the four-argument transmitCommand, plus progress entries and retry counts
	    // in rcDialog. rcDialog must not be null.
	    m_objMyOnset.writeLoggingMessage (Level.FINE, "Starting OConnectOSER.transmitCommand, sdelay="+sndDelay+", cdelay="+cmdDelay+", retries="+numCmdRetries);

		iSndDelay = sndDelay;		//Make copies of Delay times (since they may have to be dynamically changed)
		iCDelay = cmdDelay;
		m_iLastStatus = 0x0;		//status of commands return

		flush();

		//...Write to command string

		cmdSize = constructCommandString (byCommand);

		// Loop through the appropriate number of times based on Retries

		for (i=0; i<numCmdRetries; i++)
		{

			//...Flush comm. port on every command if we're going to have an aborted
			//   command retry.

			if (i>0 & m_iReadSize>0)
			{
				flush();
			}

			if (i>numCmdRetries/2)
			{
				iCDelay = (int) (cmdDelay + (cmdDelay * .5));
				rcDialog.addToLog ("Increase port read timeout to: "+iCDelay);
				m_objMyOnset.writeLoggingMessage ("OConnectOSER: Increasing iCDelay to: "+iCDelay);
			}

			if (i>0)
			{
				rcDialog.numRetries++;
				rcDialog.addToLog ("Retrying Command");
				m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Retrying command");
			}
			if (dataAvailable()>0)
			{
				flush();
			}

			// Transmit the command....

			if ((writeBytes (m_byLoggerCmdStuffed, cmdSize))>0)
			{
				//...Poll for data until the send delay runs out

				long currentTime = Calendar.getInstance().getTimeInMillis();
				long submitTime = currentTime;
				m_iReadSize = 0;
				long endTime = currentTime + iSndDelay;
				long endLoopTime = currentTime + 10;
				int dataAvail;

				while (true)
				{
					if (Calendar.getInstance().getTimeInMillis()<endTime)
					{

						while (Calendar.getInstance().getTimeInMillis()<endLoopTime) {}
						if ((dataAvail=dataAvailable ())<=0)
						{
							endLoopTime = Calendar.getInstance().getTimeInMillis()+10;
							continue;
						}

						m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Data Available: "+dataAvail);

						m_iReadSize = readBytes (m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, iCDelay);

						currentTime = Calendar.getInstance().getTimeInMillis();
						m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Command Response Time: "+(currentTime-submitTime)+" iReadSize = "+m_iReadSize);
					
						if (m_iReadSize<=0)
						{
							endLoopTime = Calendar.getInstance().getTimeInMillis()+10;
							continue;
						}
					}

					if (m_iReadSize>0)
					{
						if ((readSize=filterCommandResponse (m_objResponseData.m_byLoggerData, m_iReadSize))>0)
						{
							m_iReadDataLength = byteUnStuff (readSize);

							if (checkExpectedCommand())
							{

								if (checkCRC (m_objResponseData.m_byLoggerData, m_iReadDataLength))
								{

									// Extract the data here

									try
									{

										m_objResponseData.setResponseLength (preprocResponseData (m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
									}
									catch (Exception e)
									{
										m_objResponseData.setResponseLength (0);
										flush();
										rcDialog.addToLog ("Error in packet");
										m_iLastStatus = 2042;
										return (false);
									}

									m_iRetries += i;		//add the current retry count to the total retries for this session
									m_iCommands++;			//add one to the commands count
									m_iLastStatus = 0;

									return (true);
								}
								else 
								{
									rcDialog.addToLog ("CRC Check failed");

									m_iLastStatus = 2080;		// CRC failure
									if (iSndDelay<=1600)	iSndDelay = iSndDelay*2;
								}

								break;
							}
							else
							{
								// This inspects the type byte at index 1, not the command byte.
								if (m_objResponseData.m_byLoggerData[1]==(byte)0x60)	// Error return command byte
								{
									rcDialog.addToLog ("Error packet returned");
								}
								else
								{
									rcDialog.addToLog ("This packet is a response to a different command");
								}

								m_iLastStatus = 2089;

								// Lets go back to low speed if we aren't there already

								if (getSpeed()!=38400)
								{
									m_objMyOnset.writeLoggingMessage ("OConnectOSER: Reducing speed to 38400");
									setSpeed (38400);
								}
								break;
							}
						}
						else
						{
							rcDialog.addToLog ("No Packet Found");

							m_iLastStatus = 2088;		// No packet found
							break;
						}
					}
					else
					{
						m_iLastStatus = 2090;		// Command timeout
						m_objMyOnset.writeLoggingMessage (Level.FINER, "OConnectOSER: Command timeout exceeded");
						break;
					}
				}
			}
		}


		//We've reached the max attempts for the command without success
		//The last status result is left in m_iLastStatus


		m_iRetries += i;
		m_iCommands++;			//add one to the commands count
		if (m_iLastStatus==0)
			m_iLastStatus=2014;		// General failure

		flush ();

		return (false);
	}



	/********************************************************************
	*
	* Function: TransmitCommand
	*
	* Action: Not implemented for remote connections, always fails
	*
	*/
	public boolean transmitCommand (byte[] byCommand, byte[] byData, int sndDelay, short numCmdRetries)
	{
		m_objMyOnset.writeLoggingMessage (Level.FINER, 	"OConnectRemote: This variant of transmitCommand() not implemented");

		return (false);
	}



	/********************************************************************
	*
	* Function: TransmitCommCommand
	*
	* in:	sndDelay		//Time allowed between sending of command & receipt of first response
	*		cmdDelay		//Time allowed for receiving all data from a given command
	*		numCmdRetries	//Number of retries on commands before timeout
	* out: 	true on success, the status is left in m_iLastStatus
	*
	* Action: Transmits a comm. command to a logger
	*
	*/
	public boolean transmitCommCommand (byte[] byCommand, int sndDelay, int cmdDelay, int numCmdRetries)
	{

	    int i;
	    int cmdSize;
	    int readSize;
	    int iSndDelay;
	    int iCDelay;

		// Unlike simpleTransmitCommand, a reply to a different command is skipped. m_iLastStatus
		// keeps its previous value in that case, so an attempt ending that way can leave 0 and
		// finish as 2014.
		m_objMyOnset.writeLoggingMessage (Level.FINE, "Starting OConnectOSER.transmitCommCommand");

		iSndDelay = sndDelay;		//Make copies of Delay times (since they may have to be dynamically changed)
		iCDelay = cmdDelay;
		m_iLastStatus = 0x0;		//status of commands return

		//...Write to command string

		cmdSize = constructCommCommandString (byCommand);

		// Loop through the appropriate number of times based on Retries

		for (i=0; i<numCmdRetries; i++)
		{

			//...Flush comm. port on every command if we're going to have an aborted
			//   command retry.

			if (i>0 & m_iReadSize>0)
			{
				flush();
			}


			// This uses the same attempt-index-10 rule as simpleTransmitCommand.
			if (i==10)	iCDelay = (int) (cmdDelay + (cmdDelay * .5));	//on the 10th retry, increase timeout to give the logger extra time to respond

			// Transmit the command....

			if ((writeBytes (m_byLoggerCmdStuffed, cmdSize))>0)
			{
				//				Make sure the logger has a chance to respond (for commands that
				//				are not immediate)

				try {Thread.sleep (iSndDelay);}
				catch (Exception e) {};

				m_iReadSize = readBytes (m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, iCDelay);

			

				if (m_iReadSize>0 && (readSize=filterCommandResponse (m_objResponseData.m_byLoggerData, m_iReadSize))>0)
				{
					m_iReadDataLength = byteUnStuff (readSize);
					if (checkExpectedCommand())
					{

						if (checkCRC (m_objResponseData.m_byLoggerData, m_iReadDataLength))
						{
							// Extract the data here

							try
							{

								m_objResponseData.setResponseLength (preprocResponseData (m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
							}
							catch (Exception e)
							{
								m_objResponseData.setResponseLength (0);
								flush();
								m_iLastStatus = 2042;
								return (false);
							}

							m_iRetries += i;		//add the current retry count to the total retries for this session
							m_iCommands++;			//add one to the commands count
							m_iLastStatus = 0;

							return (true);
						}
						else 
						{
							m_iLastStatus = 2080;		// CRC failure
							if (iSndDelay<=1600)	iSndDelay = iSndDelay*2;
						}
					}
				}
			}

		}


		//We've reached the max attempts for the command without success
		//The last status result is left in m_iLastStatus


		m_iRetries += i;
		m_iCommands++;			//add one to the commands count
		if (m_iLastStatus==0)
			m_iLastStatus=2014;		// General failure

		flush ();

		return (false);
	}






	/********************************************************************
	*
	* Function: ByteStuff
	* Action: formatting method for processing raw data 
	*			All reserved characters are escaped in a two byte
	*			sequence by XORing the reserved char with 0x20
	*			Reserved characters are EOF, BOF or the Escape char.
	*
	*/
	protected int byteStuff (int bufSize)
	{
		int i;
		byte byExtendTemp;
		int ioutindex = 0;

		// Goal: m_byLoggerCmdRaw -> ByteStuff() -> m_byLoggerCmdStuffed

		// Note: This function does not use the max buffer size limits since it just creates
		//		 a logger command string.

		for (int j=0; j<m_byLoggerCmdStuffed.length; j++)
			m_byLoggerCmdStuffed[j] = 0;

		// A raw buffer without a leading BOF yields length 0.
		if (m_byLoggerCmdRaw[0] != BOF_VALUE)
			return (0);


		// BOF is copied unescaped, and the loop starts at index 1.
		m_byLoggerCmdStuffed[ioutindex++] = m_byLoggerCmdRaw[0];

		for (i=1; i<bufSize; i++)
		{
			// Reserved bytes become STUFF_CHAR followed by the byte XOR 0x20. For example, 0xC0
			// becomes 7D E0, 0xFD becomes 7D DD, and 0x7D becomes 7D 5D.
			if (m_byLoggerCmdRaw[i]==BOF_VALUE || m_byLoggerCmdRaw[i]==EOF_VALUE || m_byLoggerCmdRaw[i]==STUFF_CHAR)
			{
				m_byLoggerCmdStuffed[ioutindex++] = STUFF_CHAR;
				byExtendTemp = m_byLoggerCmdRaw[i];
				byExtendTemp = (byte) (byExtendTemp ^ 0x20);

				m_byLoggerCmdStuffed[ioutindex++] = byExtendTemp;
			}
			else
				m_byLoggerCmdStuffed[ioutindex++] = m_byLoggerCmdRaw[i];
		}

		// The returned length excludes the EOF, which the caller writes at this index.
		return (ioutindex);

	}


	/********************************************************************
	*
	* Function: byteUnStuff
	* Action: formatting method for processing raw data (escaped
	*			characters are now unescaped
	*
	* Goal: m_objResponseData.m_byLoggerData -> ByteUnStuff() -> m_objResponseData.m_byLoggerData
	*/
	protected int byteUnStuff (int bufSize)
	{
		byte byExtendTemp;
		int iUnStuffPos = 0;
		int iStuffPos = 0;
		int i;


		if (m_objResponseData.m_byLoggerData[0] != BOF_VALUE)
			return (0);

		// The frame is unstuffed in place. The write index never passes the read index, so no
		// unread byte is overwritten. For example, 7D E0 becomes C0.
		while (iUnStuffPos<bufSize)
		{
			if (m_objResponseData.m_byLoggerData[iUnStuffPos] == STUFF_CHAR)
			{
				byExtendTemp = m_objResponseData.m_byLoggerData[++iUnStuffPos];
				byExtendTemp = (byte) (byExtendTemp ^ 0x20);
				m_objResponseData.m_byLoggerData[iStuffPos] = byExtendTemp;
			}
			else
			{
				m_objResponseData.m_byLoggerData[iStuffPos] = m_objResponseData.m_byLoggerData[iUnStuffPos];
			}

			++iUnStuffPos;
			++iStuffPos;
		}

		// Set the rest of the array to null

		for (i=iStuffPos; i<iUnStuffPos; i++)
		{
			m_objResponseData.m_byLoggerData[i] = 0;
		}


		// The result is the unstuffed length, which checkCRC and preprocResponseData use.
		return (iStuffPos);

	}



	/**
	 * This moves bytes from startPos up to endPos down to index 0. The last byte moved must be
	 * EOF, or message 2042 is thrown. If endPos is not greater than startPos, the EOF check
	 * indexes -1 and throws. Callers treat both cases as status 2042.
	 */
	protected int preprocResponseData (byte byArray[], int startPos, int endPos) throws Exception
	{
		// Goal: go through the array and copy it down to just contain the actual data

		int iOutPos = 0;

		// The copy is safe in place because startPos is at least 0, so each read index is at or
		// ahead of the write index.
		for (int i=startPos; i<endPos; i++)
			byArray[iOutPos++] = byArray[i];

		// Make sure we end with an EOF

		if (byArray[iOutPos-1] != EOF_VALUE)
		{
			 // For example, startPos 4 and endPos 12 move 8 bytes and return 5.
			 throw new Exception (OMessageLibrary.getMessage (2042));
		}

		// Return the copied size less the three trailing bytes

		return (iOutPos-3);

	}


	protected void nullOutResponseBuffer()
	{
		for (int i=0; i<m_objResponseData.m_byLoggerData.length; i++)
			m_objResponseData.m_byLoggerData[i] = 0;
			
	}




	public String getCommPortName ()
	{
		return (m_strCommPortName);
	}


	public void setCommPortName (String strCommPortA)
	{
		m_strCommPortName = strCommPortA;
	}


	public int getSpeed ()
	{
		return (m_iCurrentBaudRate);
	}


	public void setSpeed (int iSpeedA)
	{
		m_iCurrentBaudRate = iSpeedA;
		// The new rate takes effect only when the port is opened again.
		close ();					// Will need to reopen
	}


	/**
	Waits for an incoming packet until the messenger's worker quits.
	*/
	public boolean waitForIncommingPackets (byte[] cmdByte, OMessenger objMessengerA)
	{
		int	iBytesRead;
		int	iPacketSize;


		// This polls every 50 ms until the messenger's worker quits, then returns false. No
		// command-byte match is made.
		while (!objMessengerA.getWorkerQuit())
		{
			if (dataAvailable()>0)
			{
				// Read the data

				if ((iBytesRead = readBytes (m_objResponseData.m_byLoggerData, RESPONSE_BUFFER_SIZE, 50))>0 && (iPacketSize=filterCommandResponse (m_objResponseData.m_byLoggerData, iBytesRead))>0)
				{
					m_iReadDataLength = byteUnStuff (iPacketSize);

					if (checkCRC (m_objResponseData.m_byLoggerData, m_iReadDataLength))
					{
						try
						{
							m_objResponseData.setResponseLength (preprocResponseData (m_objResponseData.m_byLoggerData, DATA_START_POS, m_iReadDataLength));
						}
						catch (Exception e)
						{
							m_objResponseData.setResponseLength (0);
							flush();
							m_iLastStatus = 2042;
							return (false);
						}
						m_iLastStatus = 0;

						return (true);
					}
					else
					{
						// A CRC failure keeps waiting for another packet instead of returning.
						m_iLastStatus = 2080;		// CRC failure
					}
				}
			}

			// Sleep for 50 msecs

			try
			{
				Thread.sleep (50);
			}
			catch (Exception e)
			{
				;
			}
		}

		return (false);
	}



}
