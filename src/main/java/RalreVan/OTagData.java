/*
 * Holds one tag entry: its ID, payload length, optional payload bytes and two byte offsets into a
 * scanned buffer, the entry start and the payload start. OTagDataList.readTag fills ID, length and
 * bytes through the three-argument constructor, while OSignVerify.findTag sets only ID, length and
 * offsets. The value getters decode the stored bytes, so they apply only to the former.
 */
package RalreVan;

import java.util.Calendar;

public class OTagData {

    //Initialize
    OTagData(){
        m_iTagID = 0;
        m_iTagLength=0;
        m_byTagData=null;
        // Offsets start at -1, meaning not located in any buffer.
        setTagDataAddress(-1);
        setTagAddress(-1);
    }

    /**
     * Keeps the passed array itself as the payload rather than a copy.
     */
    OTagData(int i_TagID, int i_TagLength,byte [] byTagData){
        m_iTagID = i_TagID;
        m_iTagLength = i_TagLength;
        m_byTagData = byTagData;
        setTagDataAddress(-1);
        setTagAddress(-1);
    }

    public void deleteCollections(){
        m_byTagData = null;
    }

    public int getTagID() { return m_iTagID; }

    public void setTagID(int iTagID) { m_iTagID = iTagID; }

    public int getTagDataSize() { return m_iTagLength; }

    public void setTagDataSize(int iTagDataSize) { m_iTagLength = iTagDataSize; }

    public byte[] getTagDataBytes() {
        return m_byTagData;
    }

    public void setTagDataBytes(byte[] k) { m_byTagData = k; }

    //Parse the 8 bytes representing a date
    public Calendar getTagCalendar() {
        // Any size other than eight gives null; the layout matches extractSignData's timestamp,
        // with the month made zero-based and the last byte read as hundredths.
        if (getTagDataSize() == 8) {
            Calendar now = Calendar.getInstance();
            now.set((m_byTagData[0]*100)+ m_byTagData[1],(int)m_byTagData[2]-1,
                        (int)m_byTagData[3],(int)m_byTagData[4],(int)m_byTagData[5],(int)m_byTagData[6]);
            now.set(Calendar.MILLISECOND,((int)m_byTagData[7])*10);

            return now;
        }
        else
            return (Calendar) null;
    }

    public int getTagIntValue(){
        return (OLoggerUtilities.convertToInteger(getTagDataBytes(), 0, getTagDataSize()));
    }

    public long getTagLongValue(){
        return (OLoggerUtilities.convertToLong(getTagDataBytes(), 0, getTagDataSize()));
    }

    public byte getTagByteValue(){
        // Throws if the payload is null or empty.
        return (getTagDataBytes()[0]);
    }

    public short getTagShortValue(){
        return (short) (getTagIntValue());
    }

    public boolean getTagBooleanValue(){
        int iBoolean = getTagIntValue();

        // Only a positive decoded value counts as true.
        if (iBoolean <=0)
            return false;

        return true;
    }

    public float getTagFloatValue(){
        int iFloat = getTagIntValue();
        // Reinterprets the decoded integer's bits as an IEEE 754 float rather than converting its
        // numeric value.
        return Float.intBitsToFloat(iFloat);
    }

    public int getTagDataAddress() {
        return tagDataAddress;
    }

    public void setTagDataAddress(int tagDataAddress) {
        this.tagDataAddress = tagDataAddress;
    }

    public int getTagAddress() {
        return tagAddress;
    }

    public void setTagAddress(int iTagAddr) {
        tagAddress = iTagAddr;
    }

    protected int m_iTagID;
    protected int m_iTagLength;
    protected byte [] m_byTagData;
    private int tagDataAddress;
    private int tagAddress;
}
