/*
 * Sends commands to a device through a driver interface and logs the traffic. Each transmitCommand
 * overload first resets the inherited status fields and opens the device if needed. It then copies
 * the command into commandBuffer at offset 1 and calls the driver up to nTries times, clearing
 * responseBuffer before each try. A usable reply is copied into the caller's response array and
 * the call returns true. When the tries run out, the last driver result is mapped to a status code
 * and severity, and the call returns false. writeUSBLoggingMessage turns the outgoing command or
 * the reply into a tagged byte dump for the USB log, while the stream-style methods return fixed 0
 * or false values.
 */
package RalreVan;

import java.text.DecimalFormat;
import java.util.logging.Level;

public class OConnectPCUSB extends OConnectUSB{

    /**
     * Command frame handed to the driver, shared by both overloads and reused on every call.
     * Command bytes go in from index 1, so a command may hold at most 39 bytes. Index 0 is never
     * written in this class and stays 0, and bytes past the current command keep whatever an
     * earlier, longer command left.
     */
    byte[] commandBuffer = new byte[40];
    /**
     * Receives the driver's reply and is cleared before every try. The reply is copied out to the
     * caller's array, so that array must be long enough for the bytes copied.
     */
    byte[] responseBuffer = new byte[520];

    /**
     * Stores the owning system, used for the driver, logging and log level, and the device, used
     * for its open state and handle. Both are dereferenced without checks by transmitCommand, so
     * neither may be null.
     */
    public OConnectPCUSB(OnsetSystem myParent, ODevice psDevice) {
        m_objMyOnset = myParent;
        m_objDevice = psDevice;
    }

    /**
     * Counts flush requests.
     */
    public void flush() {
        // Only counts; nothing is sent to the device and no buffer is cleared.
        m_iFlushes ++;
    }

    /**
     * Not implemented for this connection.
     */
    public int getIOStatus() {
        return 0;
    }
    /**
     * Not implemented for this connection.
     */
    public boolean open(String buf, int len) {return false;}

    /**
     * Not implemented for this connection.
     */
    public int readBytes(byte[] buf, int len, int s) { return 0; }

    /**
     * Not implemented for this connection.
     */
     public int writeBytes(byte[] buf, int len) { return 0; }

    /**
     * Overload chosen when the short frame size comes third. Java picks between this and the next
     * overload by argument position, and passing two shorts matches both and does not compile.
     * This variant uses the timed executeCommand and takes any positive byte count as success,
     * whatever its size. On true, getReadDataLength gives the byte count; on false, the reason is
     * in getLastStatus.
     */
    public boolean transmitCommand(byte[] command, byte[] response,
                                   short shExpectedFrameSize, int nTries) {

        int iResult = 0;
        int retries = 0;
        // Resets the result fields first, so a false return from the open check reports status 0
        // and read length 0 rather than values left by a previous call.
        setStatusSeverity(0);
        setReadDataLength(0);
        setLastStatus(0);
        // Insure connection open
        if(!m_objDevice.isOpen() && !open()){
            return false;
        }

        // A command longer than 39 bytes throws ArrayIndexOutOfBoundsException here, before
        // anything is sent.
        System.arraycopy(command, 0, commandBuffer, 1, command.length);
        // Logs the outgoing command when USB logging is on, or when the log level is finer than
        // CONFIG, such as FINE or ALL. The two-byte usb array carries the command's first two
        // bytes as its identifier, so the command needs at least two bytes.
        if(m_objMyOnset.isUSBLoggingEnabled() ||
           m_objMyOnset.getLogMessageLevel().intValue() <Level.CONFIG.intValue()){
            byte[] usb = new byte[2];
            usb[0] = command[0];
            usb[1] = command[1];
            writeUSBLoggingMessage(command, usb, true);
        }
        //Call specified number of times before giving up
        for(retries = 0; retries < nTries; retries ++) {
            //Null-out previous response values as a precautionary measure
            nullOutBuffer(responseBuffer, responseBuffer.length);
            // Send the command to the driver and get response
            iResult = m_objMyOnset.getDriverInterface().executeCommand(
                        m_objDevice.getDeviceHandle(), commandBuffer, responseBuffer,
                        this.getUSBReadTimeout());

            m_objMyOnset.writeLoggingMessage(Level.ALL, "transmitCommand: executeCommand returned - command="
                                       +command[0]+"-"+command[1]+", iResult="+iResult);

            // A positive count n copies the first n reply bytes; for example, 12 puts
            // responseBuffer[0..11] into response[0..11]. A response array shorter than n throws
            // ArrayIndexOutOfBoundsException.
            if(iResult > 0) {
                //Success!  Reply indicates some number of bytes have been read 
                System.arraycopy(responseBuffer, 0, response, 0, iResult);
                setReadDataLength(iResult);
                setStatusSeverity(0);
                return true;
            }else if(iResult < 0){
                //Signifies that a status code has been returned, no other data 
                m_objMyOnset.writeLoggingMessage("transmitCommand: executeCommand returned no data: iResult = " +
                                           iResult);
                // A negative result is retried, and the last one is translated below.
            }else{
                //Returned zero bytes, iResult = 0
                m_objMyOnset.writeLoggingMessage("transmitCommand: executeCommand returned zero bytes, iResult=0");
            }
            // Reached after a zero-byte or negative reply; a positive result has already
            // returned.
            m_objMyOnset.writeLoggingMessage("transmitCommand: retrying - try # " +
                                       (retries + 1));
            // Address carried by the command, for logging
            int iAddress = 0;
            // Only command codes 3, 4 and 5 have bytes 2 and 3 read as the logged address; every
            // other code logs addr=0.
            if(command[0]==3 ||
                                    command[0]==4 ||
                                    command[0]==5) {
                iAddress = OLoggerUtilities.convertToInteger(command, 2, 2);
            }
            m_objMyOnset.writeLoggingMessage("transmitCommand: Retrying cmd="+command[0]+"-"
                                      +command[1]+", try #="+(retries+1)+", addr="+iAddress);
        }
        //Too many retries, return zero bytes, translate error code
        m_objMyOnset.writeLoggingMessage("transmitCommand: Returning Error: iResult = " +
                                   iResult);
        // Maps the result of the last try. For example, nTries 3 with results 0, -2 and -31 ends
        // on -31, giving status 2014 and severity 3. Results -2 and -1167 share status 2011, but
        // only -1167 raises severity. Unlisted values pass through unchanged, so a final zero-byte
        // reply, or nTries 0 (which never enters the loop), leaves status 0 with a false return.
        switch (iResult){
            case -31:
                    setLastStatus(2014);
                    setStatusSeverity(3);
                    break;
            case -1167:
                    setLastStatus(2011);
                    setStatusSeverity(3);
                    break;
            case -2:
                    setLastStatus(2011);
                    break;
            case -1:
                    setLastStatus(3009);
                    break;
            default:
                    setLastStatus(iResult);
                    break;
        }
        m_objMyOnset.writeLoggingMessage("transmitCommand: Retries exhausted, status = " +
                                   getLastStatus());
        return false;
    }
    
    /**
     * Overload chosen when the short frame size comes last. It calls executeCommand2, which
     * receives the expected frame size instead of the read timeout. A reply must hold at least
     * that many bytes, and shorter ones, zero included, are retried. A frame size of zero or less
     * lets any non-negative result succeed, 0 included.
     */
    public boolean transmitCommand(byte[] command, byte[] response,
                                   int nTries, short shExpectedFrameSize) {

        int iResult = 0;
        int retries = 0;
        setStatusSeverity(0);
        setReadDataLength(0);
        setLastStatus(0);
        // Insure connection open
        if(!m_objDevice.isOpen() && !open()){
            return false;
        }

        // Same 39-byte limit as the first overload; a longer command throws before the driver is
        // called.
        System.arraycopy(command, 0, commandBuffer, 1, command.length);
        
        m_objMyOnset.writeLoggingMessage("transmitCommand: entry - Cmd len="+command.length+", rsp len="+
                responseBuffer.length+", expected size="+shExpectedFrameSize);
        if (m_objMyOnset.isUSBLoggingEnabled() ||
                m_objMyOnset.getLogMessageLevel().intValue() < Level.CONFIG.intValue()) {
            byte[] usb = new byte[2];
            usb[0] = command[0];
            usb[1] = command[1];
            writeUSBLoggingMessage(command, usb, true);
        }
        //Call specified number of times before giving up
        for(retries = 0; retries < nTries; retries ++) {
            //Null-out previous response values as a precautionary measure
            nullOutBuffer(responseBuffer, responseBuffer.length);
            // An exception from the driver ends the call at once, with no further tries. Status
            // stays 0 and read length stays 0 from the reset above; only severity becomes 3.
            try {
                // Send the command to the driver and get response
                iResult = m_objMyOnset.getDriverInterface().executeCommand2(
                            m_objDevice.getDeviceHandle(), commandBuffer, responseBuffer,
                            shExpectedFrameSize);
            }
            catch (Exception Ex){
                m_objMyOnset.writeLoggingMessage("transmitCommand 0: Exception caught on executeCommand2() invocation = " +
                        Ex.getMessage());
                setStatusSeverity(3);
                return false;
            }

            // Command bytes are logged in hex here, and a negative byte is sign-extended, so -1
            // prints as ffffffff.
            m_objMyOnset.writeLoggingMessage("transmitCommand 1: command="+
                    Integer.toHexString(command[0])+"-"+Integer.toHexString(command[1])+", iResult="+iResult);
            // The reply is logged on every try, failed ones included, but only when USB logging
            // itself is on. The command log above also fires at fine log levels.
            if (m_objMyOnset.isUSBLoggingEnabled()) {
                byte[] cmdBytes = new byte[2];
                cmdBytes[0] = command[0];
                cmdBytes[1] = command[1];
                writeUSBLoggingMessage(responseBuffer, cmdBytes, false);
            }
            // A non-negative reply shorter than expected, zero included, is a failure and is
            // retried like a negative result.
            if(iResult >= 0 && iResult < shExpectedFrameSize){
                // Fewer bytes than expected
                m_objMyOnset.writeLoggingMessage("transmitCommand 2: failure of transmitCommand, iResult = " +
                        iResult);
            }else if(iResult >= 0 && iResult >= shExpectedFrameSize){
                // A 9-byte reply is treated as having one leading byte to skip, so frame-size
                // bytes are copied from index 1. For example, expected 8 and result 9 copies
                // responseBuffer[1..8] into response[0..7], while getReadDataLength still reports
                // 9. Any other length at or above the frame size is copied whole from index 0, so
                // response must hold iResult bytes.
                if(iResult == 9){
                    System.arraycopy(responseBuffer, 1, response, 0, shExpectedFrameSize);
                }
                else{
                    System.arraycopy(responseBuffer, 0, response, 0, iResult);
                }
                setReadDataLength(iResult);
                setStatusSeverity(0);
                return true;
            }else if(iResult < 0){
                // Driver reported an error
                m_objMyOnset.writeLoggingMessage("transmitCommand 3: error on TransmitCommand," +
                        "iResult = " +
                        iResult);
            }
            // Address carried by the command, for logging
             int iAddress = OLoggerUtilities.convertToInteger(command, 2, 2);

            // The address logged here comes from bytes 2 and 3 whatever the command code, unlike
            // the first overload, which logs 0 outside codes 3 to 5.
            m_objMyOnset.writeLoggingMessage("transmitCommand: Retrying cmd="+command[0]+","
                                      +command[1]+", addr="+iAddress);
        }
        //Too many retries, return zero bytes, translate error code
        m_objMyOnset.writeLoggingMessage("transmitCommand: Returning Error: iResult = " +
                                   iResult);
        // Same mapping as the first overload. A final result of zero or more can only be a short
        // reply here, so it is stored as the status itself; for example, a 5-byte reply when 8
        // were expected ends with status 5.
        switch (iResult){
            case -31:
                    setLastStatus(2014);
                    setStatusSeverity(3);
                    break;
            case -1167:
                    setLastStatus(2011);
                    setStatusSeverity(3);
                    break;
            case -2:
                    setLastStatus(2011);
                    break;
            case -1:
                    setLastStatus(3009);
                    break;
            default:
                    setLastStatus(iResult);
                    break;
        }
        m_objMyOnset.writeLoggingMessage("transmitCommand: Retries exhausted, status = " +
                                   getLastStatus());
        return false;
    }

    /**
     * Not implemented for this connection; logs a message and returns false.
     */
    public boolean transmitCommand(byte[] packet, int ireadSize, int iflushSize, int iwaitSize) {
        m_objMyOnset.writeLoggingMessage(Level.FINER,
                   "OConnectPCUSB: This variant of transmitCommand() not implemented"); 

        return false;
    }

    /**
     * Writes a hex dump of a command (bRead true) or of a response to the
     * command in commandIn (bRead false) to the USB log, prefaced with a
     * tag in '<' and '>' naming the command.
     */
    public synchronized void writeUSBLoggingMessage(byte[] psWriteBuffer,
            byte[] commandIn, boolean bRead) {
        // sMessageType is the only text logged. A branch that assigns nothing leaves it empty, so
        // an empty line is logged.
        String sMessageBody = "";
        String sMessageType = "";
        int iUpperLimit = -1;

        // Despite the hex-style layout, each byte is printed as unsigned decimal padded to at
        // least two digits, so 5 prints as 05 and 200 as 200.
        java.text.DecimalFormat twoDigit
                = new java.text.DecimalFormat("00");
        java.text.DecimalFormat fourDigit
                = new java.text.DecimalFormat("0000");
        java.text.DecimalFormat eightDigit
                = new java.text.DecimalFormat("00000000");
        //First, build a String that 'looks' like a Hex-Display
        // if type is 'read', how many bytes sent to us?
        if(bRead) {
            // A command dump shows at most its first 8 bytes. A reply dump is rebuilt below with
            // its own limit, so the body built here is thrown away on that path.
            iUpperLimit = psWriteBuffer.length;
        } else {
            iUpperLimit = 8;
        }
        //Standardize upper byte value, so loop isn't open ended
        iUpperLimit = Math.min(iUpperLimit, 8);
        for(int i=0; i<iUpperLimit;i++) {
            sMessageBody = sMessageBody
                    + twoDigit.format(psWriteBuffer[i]&0x000000ff) + " ";
            // A separator after the second byte splits the two identifying bytes from the rest;
            // for example, {2,2,0,5} becomes 02 02 | 00 05.
            if(i==1){
                sMessageBody += "| ";
            }
        }
        if(bRead){
            // The tag is chosen by byte 0, then byte 1; for example, 2 then 2 gives <STATUS>:02 02
            // | 00 05. Codes 6 and 7 ignore byte 1. An unknown byte 1 gives a tag without the byte
            // dump, and an unknown byte 0 leaves the message empty.
            switch (psWriteBuffer[0]){
                case 1:
                        switch (psWriteBuffer[1]){
                            case 0:       sMessageType = "<STOPLGR>:" + sMessageBody;
                                    break;
                            case 1:      sMessageType = "<CLRREAD>:" + sMessageBody;
                                    break;
                            case 2:        sMessageType = "<BLINK>:" + sMessageBody;
                                    break;
                            case 3:          sMessageType = "<CONNECT>:" + sMessageBody;
                                    break;
                            case 4:          sMessageType = "<GETTYPE>:" + sMessageBody;
                                    break;
                            case 5:     sMessageType = "<CRYSTAL>:" + sMessageBody;
                                    break;
                            default: sMessageType  = "<01 under dvt>";
                        }
                        break;
                case 2:
                        switch (psWriteBuffer[1]){
                            case 0:   sMessageType = "<READING>:" + sMessageBody;
                                    break;
                            case 1:       sMessageType = "<NEWREAD>:" + sMessageBody;
                                    break;
                            case 2:        sMessageType = "<STATUS>:" + sMessageBody;
                                    break;
                            case 3:   sMessageType = "<EVENTST>:" + sMessageBody;
                                    break;
                            case 4:       sMessageType = "<GETCHAN>:" + sMessageBody;
                                    break;
                            case 5:        sMessageType = "<GETSENS>:" + sMessageBody;
                                    break;
                            case 6:   sMessageType = "<GETSECS>:" + sMessageBody;
                                    break;
                            default: sMessageType  = "<02 " + psWriteBuffer[1] + " under dvt>";
                        }
                        break;
                case 3:
                        switch (psWriteBuffer[1]){
                            case 0:       sMessageType = "<SETADDR>:" + sMessageBody;
                                    break;
                            case 1:      sMessageType = "<SETCHAN>:" + sMessageBody;
                                    break;
                            case 3:     sMessageType = "<DOLED>:" + sMessageBody;
                                    break;
                            case 4:      sMessageType = "<ACCALIB>:" + sMessageBody;
                                    break;
                            case 5:          sMessageType = "<LOGMODE>:" + sMessageBody;
                                    break;
                            case 6:    sMessageType = "<SETGAIN>:" + sMessageBody;
                                    break;
                            default: sMessageType  = "<03 " + psWriteBuffer[1] + " under dvt>";
                        }
                        break;
                case 4:
                        switch (psWriteBuffer[1]){
                            case 0:         sMessageType = "<READ>:" + sMessageBody;
                                    break;
                            case 1:           sMessageType = "<EEREAD>:" + sMessageBody;
                                    break;
                            default: sMessageType  = "<04 " + psWriteBuffer[1] + " under dvt>";
                        }
                        break;
                case 5:
                        switch (psWriteBuffer[1]){
                            case 0:        sMessageType = "<WRITE>:" + sMessageBody;
                                    break;
                            case 2:          sMessageType = "<EEWRITE>:" + sMessageBody;
                                    break;
                            case 1:      sMessageType = "<CUSTEVT>:" + sMessageBody;
                                    break;
                            case 3:         sMessageType = "<SETALRM>:" + sMessageBody;
                                    break;
                            case 4:   sMessageType = "<NEWINTV>:" + sMessageBody;
                                    break;
                            case 5:  sMessageType = "<SETALOP>:" + sMessageBody;
                                    break;
                            default: sMessageType  = "<05 " + psWriteBuffer[1] + " under dvt>";
                        }
                        break;
                case 6:      sMessageType = "<LAUNCH>:" + sMessageBody;
                        break;
                case 7:      sMessageType = "<SETSENS>:" + sMessageBody;
                        break;
                case 8:        
                        switch (psWriteBuffer[1]){
                            case 0:      sMessageType = "<ASCIIRD>:" + sMessageBody;
                                    break;
                            default: sMessageType = "<08 " + psWriteBuffer[1] + " under dvt>";
                         }
                        break;
                default:
                    break;

            }
        }else{
            int limit;
            // Replies to command code 4 show 64 bytes, eight per line, and every other reply shows
            // 8. No reply length is passed in, so the dump always starts at index 0 and may
            // include zeros left in responseBuffer by the clear.
            if(commandIn[0] == 4){
                limit = 64;
            }else{
                limit =8;
            }
            sMessageBody = "";
            for(int i=0; i<limit;i++) {
                sMessageBody = sMessageBody
                        + twoDigit.format(psWriteBuffer[i]&0x000000ff) + " ";
                // Breaks after indexes 7, 15 and so on up to 55, so each line holds eight bytes.
                if(limit == 64 && i!=63 && i%8 == 7){
                    sMessageBody = sMessageBody + "\n";
                }
            }
            // Replies to codes 4 and 2 are tagged by the command; all other replies are tagged by
            // the reply's own first byte.
            if(commandIn[0] == 4 || commandIn[0]==2){
                if(commandIn[0] == 4){
                    sMessageType = "<CMD 04 RSP>:" + sMessageBody;
                }else if(commandIn[1] == 2){
                    try{
                        // Fields are byte 0, bytes 1-2, bytes 3-4 and bytes 5-8. Each mask
                        // matches the width of its field. Any exception leaves the tag empty,
                        // so an empty string is logged.
                        sMessageType = "<CMD 02 02 RSP>:" +
                                twoDigit.format(0x000000ffL & OLoggerUtilities.convertToLong(psWriteBuffer, 0, 1)) + ", "
                                + fourDigit.format(0x0000ffffL & OLoggerUtilities.convertToLong(psWriteBuffer, 1, 2)) + ", "
                                + fourDigit.format(0x0000ffffL & OLoggerUtilities.convertToLong(psWriteBuffer, 3, 2)) + ", "
                                + eightDigit.format(0xFFFFFFFFL & OLoggerUtilities.convertToLong(psWriteBuffer, 5, 4));
                    }catch(Exception e){}
                }else{
                    sMessageType = "<CMD 02 xx RSP>:" + sMessageBody;
                }
            }else{
                // The tag here follows byte 0 of the reply, not the command, so cases 2 and 4
                // apply only when such a reply follows some other command. Values outside 1 to 7
                // print the command bytes as a list, for example [9, 0].
                switch (psWriteBuffer[0]){
                    case 1:      sMessageType = "<CMD 01 RSP>:" + sMessageBody;
                            break;
                    case 2:     sMessageType = "<CMD 02 RSP>:" + sMessageBody;
                                break;
                    case 3:      sMessageType = "<CMD 03 RSP>:" + sMessageBody;
                                break;
                    case 4:      sMessageType = "<CMD 04 RSP>:" + sMessageBody;
                                break;
                    case 5:      sMessageType = "<CMD 05 RSP>:" + sMessageBody;
                                break;
                    case 6:      sMessageType = "<CMD 06 RSP>:" + sMessageBody;
                                break;
                    case 7:      sMessageType = "<CMD 07 RSP>:" + sMessageBody;
                                break;
                    default:sMessageType = "<RSP to command " + java.util.Arrays.toString(commandIn) + " under dvt>";
                }
            }
        }
        // Send String to the USB logger

        m_objMyOnset.writeUSBLoggingMessage(Level.FINER, sMessageType);
    }
}
