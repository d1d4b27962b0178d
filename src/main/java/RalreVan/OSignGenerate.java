package RalreVan;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the wrapped data stream and signs part of it using generateSignature from OSignVerify.
 */
public class OSignGenerate extends OSignVerify {

    public OSignGenerate(){
        super();
    }

    /**
     * Generates a signature from the byte array, adds entries to the
     * signature block and writes the wrapped data back.
     *
     * @param wrappedData The data to wrap
     * @param daqMarker Number of bytes of wrappedData to write
     * @param oLogger The logger whose launch parameters supply the launching user name
     * @return The data with appended signature entries, or null on error
     */
    public byte[] writeWrappedData(byte[] wrappedData, int daqMarker, OLogger oLogger) {

        // 16 zero bytes reserve room for the signature. This size must match the length byte 16
        // and the 16 bytes copied over it at the end.
        byte[] dsEntry = new byte[16];
        byte[] dmEntry = new byte[8];

        // DataOutputStream writes shorts and ints big-endian. A value such as 35841 is written as
        // its two low-order bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(35841);
            dos.writeByte(0);

            dos.writeShort(36043);
            dos.writeByte(0);

            //write the version of the signature block
            dos.writeShort(35842);             //entry type marker
            dos.writeByte(1);                  //entry type index
            dos.writeByte(1);                  //version major no

            dos.writeShort(35843);                 //entry type marker
            dos.writeByte(2);                      //entry type index
            dos.writeShort(1);                     //entry number
            dos.writeShort(35844);                 //entry type marker
            dos.writeByte(16);                     //length data


            //Placeholder for the signature, patched in once the signature is generated
            int tempPos = dos.size();
            // tempPos is taken before the placeholder and signedDataStart after it, so the
            // signature bytes lie outside the signed range.
            dos.write(dsEntry);
            int signedDataStart = dos.size();

            //Launching user's name
            dos.writeShort(35849);
            // Throws if the launch parameters or the name are null; the catch below then returns
            // null.
            if (oLogger.getLaunchParameters().getLaunchingUserName().length() > 0) {
                // The length goes in a single byte, and writeBytes writes the low eight bits of
                // each char.
                dos.writeByte(oLogger.getLaunchParameters().getLaunchingUserName().length());
                dos.writeBytes(oLogger.getLaunchParameters().getLaunchingUserName());
            } else {
                dos.writeByte("Unknown username".length());
                dos.writeBytes("Unknown username");
            }

            //Username who started signature...
            dos.writeShort(35846);

            // An empty system user name falls back to the same text as an empty launching name.
            String userName = System.getProperty("user.name");
            if (userName.length() == 0) {
                userName = "Unknown username";
            }

            dos.writeByte(userName.length());
            dos.writeBytes(userName);
            //write timestamp
            dos.writeShort(35847);
            dos.writeByte(8);

            Calendar now = Calendar.getInstance();
            // The formatter is used only to carry the default time zone, whose offset is written
            // further down.
            DateFormat noTimeZoneOffsetSimpleDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
            TimeZone defTimeZone = now.getTimeZone();
            noTimeZoneOffsetSimpleDateFormat.setTimeZone(defTimeZone);
            // The year is split as year / 100 and year % 100 so that each part fits in one byte.
            dmEntry[0] = (byte) (now.get(Calendar.YEAR) / 100);
            dmEntry[1] = (byte) (now.get(Calendar.YEAR) % 100);
            // Calendar months start at 0, so adding 1 stores 1 to 12.
            dmEntry[2] = (byte) (now.get(Calendar.MONTH) + 1);
            dmEntry[3] = (byte) (now.get(Calendar.DAY_OF_MONTH));
            dmEntry[4] = (byte) (now.get(Calendar.HOUR_OF_DAY));
            dmEntry[5] = (byte) (now.get(Calendar.MINUTE));
            dmEntry[6] = (byte) (now.get(Calendar.SECOND));
            // Pads the timestamp to the 8 bytes announced in its length field.
            dmEntry[7] = (byte) (0);
            dos.write(dmEntry, 0, 8);

            //Write Time Zone Offset
            dos.writeShort(35848);
            dos.writeByte(4);
            // getRawOffset is in milliseconds and excludes daylight saving.
            dos.writeInt(noTimeZoneOffsetSimpleDateFormat.getTimeZone().getRawOffset());

            dos.writeShort(36044);                 //end of signature segment
            dos.writeByte(0);

            dos.writeShort(35856);
            dos.writeByte(0);

            //append the end of segment....
            dos.writeShort(36043);
            dos.writeByte(0);

            // write the data block
            dos.writeShort(35857);
            dos.writeByte(1);
            dos.writeByte(1);

            dos.writeShort(35858);                 //start of data segment
            dos.writeInt(daqMarker - 0x20000000);

            // A daqMarker larger than wrappedData throws, and the method returns null.
            dos.write(wrappedData, 0, daqMarker);
            // Taken right after the data bytes, so the end markers written next fall outside the
            // signed range, which ends with the last data byte.
            int signTimeStampLen = dos.size();
            dos.writeShort(36044);                 //end of segment flag
            dos.writeByte(0);

            // end wrap
            dos.writeShort(0xFFFF);                //end of data segment
            dos.size();
            dos.writeByte(0);

            // patch up the signature block with the signature
            byte[] answer = baos.toByteArray();

            // the signature covers the data from after the placeholder up to the data end
            byte[] signature = generateSignature(answer, signedDataStart, signTimeStampLen - signedDataStart);
            // Overwrites the placeholder in place; the signature must supply at least 16 bytes.
            System.arraycopy(signature, 0, answer, tempPos, 16);
            return answer;
        } catch (Exception e) {
            // Every failure ends with the message printed and null returned, never a partial
            // stream.
            System.out.println(e.getMessage());
            return null;
        }
    }
}
