package RalreVan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
      * Collects ONSETData tags parsed from a byte stream, including tag groups, which are parsed recursively.
      */
public class OTagDataList {

	OTagDataList(OLogger logger)							//Constructor without data.
	{ 
		tags = new ArrayList();
		position = 0;
		this.logger = logger;
	}
	
	OTagDataList(byte[] data, OLogger logger)				//Constructor for parsing entire data collection.
	{
		tags = new ArrayList();
		position = 0;
		this.data = data;
		this.logger = logger;
		parseTags();
	}

	OTagDataList(byte[] data, int initpos, OLogger logger)  //Constructor for parsing within a group.
	{
		tags = new ArrayList();
		position = initpos;
		this.data = data;
		this.logger = logger;
		parseTags();
	}
	
	/**
	 * Parsing stops at the first exception. readTag throws for the 0xFFFF end marker, for running
	 * out of data, and for a size past the end. Tags read so far are kept, and the list counts as
	 * valid if it holds at least one.
	 */
	private void parseTags() {							// Recursively parse tag data.  Handle group headers where applicable.
		try
		{
			OTagData tag;
			while(position < data.length)
			{
				tag = readTag();
				if (logger.isAGroupHeading(tag.getTagID()))
					tag= parseGroup(tag);
				if (tag == null)
					break;
				tags.add(tag);
			}
		}
		catch(Exception e)
		{}
		
		if (tags.size() > 0)
			valid = true;
	}
	
	private OTagDataGroup parseGroup(OTagData groupHeading) {   // Special parsing of groups.
		OTagDataGroup group = new OTagDataGroup (groupHeading);
		OTagData tg;
		int groupNestLevel = 0;
		int tagStart = 0;
		try
		{
			tg = readTag();
			// 0x8888 opens a nesting level and 0x8811 closes one. The loop continues while nested
			// or while the next tag opens another level, so a heading followed by any tag other
			// than 0x8888 takes only that one tag.
			do
			{
				switch(tg.getTagID())
				{
				case 0x8811:
										//Exit current nesting level.
				   groupNestLevel--;
				   break;
				case 0x8888:
										//Go down a nesting level.
				   groupNestLevel++;
				   break;
				default:
				   break;
				}
				if (logger.isAGroupHeading(tg.getTagID()))  //Parse tags contained in nested groups.
					tg = parseGroup(tg);
				if (tg != null)
					group.addTagToGroup(tg);				//Make sure all tags get added, even headers.
				tagStart = position;
				tg = readTag();
				
								//Continue while nested, or while the next tag opens another nesting level.
			} while (groupNestLevel != 0 || tg.getTagID() == 0x8888);

								//Put back and exit.  Note that only one header is put back.
			position = tagStart;
			// This rewinds to the start of the read-ahead tag, whatever the length of its size
			// field. If readTag throws inside the
			// group, no rewind happens and the group keeps what it collected.
		}
		catch(Exception e)
		{}
		
		return group;
	}
	
	public void deleteCollection()
	{
		valid = false;
		data = null;
		position = 0;
		for(int i = 0; i < tags.size(); i++)
			((OTagData)tags.get(i)).deleteCollections();
		tags.clear();
	}
	
	private OTagData readTag() throws Exception								//Parse an individual tag.
	{
		OTagData tag;
		byte[] value;
		int id;
		int len;
		int tagsize;
		
		// Two bytes are needed for the ID. A missing size byte then throws an out-of-range
		// exception, which also ends parsing.
		if (position + 1 >= data.length)
			throw new Exception();
			
		id = OLoggerUtilities.convertToInteger(data, position, 2);			//Get tag id.
		if (id == 0xffff)			//Getting a 0xffff tag ends the data collection.
			throw new Exception();
				
		position += 2;
		len = 1;
		// A size byte with the high bit set starts a two-byte size whose top bit is cleared, so
		// sizes run up to 0x7FFF.
		if ((data[position] & 0x80) > 0)
			len = 2;
		tagsize = OLoggerUtilities.convertToInteger(data, position,len);	//Get data size.
		if (len == 2)
			tagsize &= 0x7fff;					//For 2-byte length, clear upper bit used to indicate byte span.
		position += len;		
		// The subtraction keeps the bound check from overflowing.
		if (tagsize < 0 || tagsize > data.length - position)
			throw new Exception();
		value = new byte[tagsize];
		// Each tag gets its own copy of the payload, so later writes to data do not reach it.
		System.arraycopy(data, position, value, 0, tagsize);
		tag = new OTagData(id, tagsize, value);
		position += tagsize;
		return tag;
	}
	
	public boolean isOK()
	{
		return valid;
	}
	
	public OTagData getTag(int index)
	{ 
		if (index >= 0 && index < tags.size())
			return (OTagData)tags.get(index); 
		else
			return null;
	}
	
	/**
	 * occurrence counts matches from 0, starting at startPos. An out-of-range startPos or a
	 * negative occurrence resets to 0, and -1 means no such match.
	 */
	public int findTag(int tagID, int startPos, int occurrence)				// Returns position of tag within array.
	{
		int tagcount = 0;
		int pos;
		
		if (startPos < 0 || startPos > tags.size())
			startPos = 0;
		
		if (occurrence < 0) occurrence = 0;
		
		for(pos = startPos; pos < tags.size(); pos++)
		{
			if (((OTagData)tags.get(pos)).getTagID() == tagID)
				if (tagcount == occurrence)
					return pos;
				else
					tagcount++;
		}
		return -1;
	}
	
		//  Return a tag from within a set, given the set index.
		//  For this to work the tag heading and set begin and end markers must be parseable by the constructor;
		//  otherwise, the group will be interpreted.
	public OTagData getTagInGroup(int tagID, int bgmIndex, int occurrence)
	{
		OTagData retval;
		
		if (tags.size() == 0)
			return null;
		if (bgmIndex < 0 || bgmIndex >= tags.size())
			bgmIndex = 0;
		
		// The entry at bgmIndex must be a parsed group, or the cast throws ClassCastException.
		OTagDataGroup set = (OTagDataGroup)tags.get(bgmIndex);
		retval = set.getTagInGroup(tagID, occurrence);
		return retval;
	}

	/**
	 * This is the same search as findTag, but it returns the tag itself or null.
	 */
	public OTagData getTag(int tagID, int startPos, int occurrence)
	{
		int tagcount = 0;
		int pos;
		
		if (startPos < 0 || startPos > tags.size())
			startPos = 0;
		
		if (occurrence < 0) occurrence = 0;
		
		for(pos = startPos; pos < tags.size(); pos++)
		{
			if (((OTagData)tags.get(pos)).getTagID() == tagID)
				if (tagcount == occurrence)
					return (OTagData)tags.get(pos);
				else
					tagcount++;
		}
		return (OTagData) null;
	}
	
	public int size() { return tags.size(); }

	public int getTagIntValue(int i_TagID) {
	OTagData tag;
		tag=getTag(i_TagID,0,0);
		if (tag != null)
			return (OLoggerUtilities.convertToInteger(tag.getTagDataBytes(), 0, tag.getTagDataSize() ));
		// A missing tag reads as -1, so getTagBooleanValue gives false and getTagShortValue gives
		// -1 for it.
		return -1;
	}

	public short getTagShortValue(int i_TagID){
		return (short) (getTagIntValue(i_TagID));
	}

	public boolean getTagBooleanValue(int i_TagID){
		int iBoolean = getTagIntValue(i_TagID);

		if (iBoolean <=0)
			return false;

		return true;
	}

	public byte getTagByteValue(int i_TagID) {
		OTagData tag;
			tag=getTag(i_TagID,0,0);
		if (tag != null)
			return (byte)(OLoggerUtilities.convertToInteger(tag.getTagDataBytes(), 0, tag.getTagDataSize() ));
		return -1;
	}

	public String getTagStringValue(int i_TagID){
		OTagData tag;
			tag=getTag(i_TagID,0,0);
		if (tag != null)
			return new String(tag.getTagDataBytes());
		return new String();
	}

	public byte[] getTagByteStreamValue(int i_TagID){
		OTagData tag;
			tag=getTag(i_TagID,0,0);
		if (tag != null)
			return (tag.getTagDataBytes());
		return new byte[0];
	}

	public Calendar getTagDateValue(int i_TagID, TimeZone objInstrumentTimeZone) {
	OTagData tag;
		tag=getTag(i_TagID,0,0);

		if (tag != null) {
			Calendar now;
			
			if (objInstrumentTimeZone != null)
				now = Calendar.getInstance(objInstrumentTimeZone);
			else
				now = Calendar.getInstance();

			// Only seven bytes are used, so unlike the eight-byte timestamp, milliseconds keep the
			// current time's value. The year is byte0*100 + byte1, and the month byte counts from
			// 1.
			now.set((tag.getTagDataBytes()[0]*100)+tag.getTagDataBytes()[1],tag.getTagDataBytes()[2]-1,
						tag.getTagDataBytes()[3],tag.getTagDataBytes()[4],tag.getTagDataBytes()[5],
						tag.getTagDataBytes()[6]);

			return now;
		}
		logger.getOnsetSystem().writeLoggingMessage("Tag ID "+Integer.toHexString(i_TagID)+" not found in header");
		return (Calendar) null;
	}

	public float getTagFloatValue(int i_TagID){
		int iFloat = getTagIntValue(i_TagID);
		return  Float.intBitsToFloat(iFloat);
	}


    /**
     * Reads the entry at iPos: an ID of 1 or 2 bytes (high bit set means 2), then a size of 1 or 2
     * bytes. Copies at most byRet.length bytes and returns the count copied, or -1 when the entry
     * or its data runs past byArray.
     */
    public int getTagData(int iPos,byte[] byArray,byte[] byRet ) {
        int iTagSize;
        int a=0;
        int iEntryStart;

        if (iPos < 0 || iPos+2 > byArray.length)
            return -1;


        if ((byArray[iPos] & 0x80) > 0) {
            iEntryStart=iPos+2;
        } else {
            iEntryStart=iPos+1;
        }

            if (iEntryStart >= byArray.length)
                return -1;

            if ((byArray[iEntryStart] & 0x80) > 0) {
                iTagSize = OLoggerUtilities.convertToInteger(byArray,iEntryStart,2);
                iTagSize &= 0x7fff;
                iEntryStart+=2;
            } else {
                iTagSize = byArray[iEntryStart];
                iEntryStart++;
        }
        if (iTagSize < 0 || iTagSize > byArray.length - iEntryStart)
            return -1;
        if (iTagSize > byRet.length)
            iTagSize=byRet.length;

        for (a=0;a<iTagSize;a++){
            byRet[a] = byArray[a+iEntryStart];
        }
        return iTagSize;
    }

        /*
        Finds the bytes that occur in the tag.

        getTagIndex looks for the tag ID in byArray, then the size of the data is read and the data copied.
        */
    public OTagData getOTagData(int i_TagID,byte[] byArray ) {
        int iIndex = 0;
        int iSize = 0;
        OTagData objTagData = (OTagData) null;

        iIndex = getTagIndex(i_TagID,byArray,0);

        if (iIndex > -1)  {
            iSize = getTagSize(iIndex,byArray );
            if (iSize < 0)
                return objTagData;
            byte[] byBuff = new byte[iSize];

            getTagData(iIndex,byArray,byBuff);
            objTagData = new OTagData(i_TagID,iSize,byBuff);
        }
        return objTagData;
    }


    //returns tag size.  Will return -1 if there is no tag size
    public int getTagSize(int iPos,byte[] byArray ) {
        int iTagSize;
        int iEntryStart;

        if (byArray == null || iPos < 0 || iPos >= byArray.length)
            return -1;

        if ((byArray[iPos] & 0x80) > 0) {
             iEntryStart = iPos+2;
        } else
            iEntryStart = iPos+1;

        if (iEntryStart >= byArray.length)
            return -1;

        // A two-byte size drops its flag bit, leaving 15 bits.
        if ((byArray[iEntryStart] & 0x80) > 0) {
                iTagSize = OLoggerUtilities.convertToInteger(byArray,iEntryStart,2);
                iTagSize &= 0x7fff;
        } else
            iTagSize = byArray[iEntryStart];

        return iTagSize;
    }


     //returns position in data array.  Will return -1 if there is no tag
        public int getTagIndex(int i_TagID,byte[] byArray,int iStartSearch ) {
        int iTagSize;
        int i=0;
        byte temp;

        if (byArray == null) return -1;

        // Walks entries from iStartSearch. Zero bytes are skipped one at a time, and a negative
        // size stops the search with -1.
        for (i=iStartSearch; i < byArray.length;) {
                temp = byArray[i];
                if (temp == i_TagID){ //short
                    return i;
                }
                if (temp==255) {
                    return -1;
                }

                //Skip zeros
                if (temp!=0 || i>byArray.length) {
                   if ((temp & 0x80) > 0) { //short
                        if (i_TagID == OLoggerUtilities.convertToInteger(byArray,i,2))
                            return i;
                       i+=2;
                   } else
                       i++;


                   if (i >= byArray.length) return -1;

                   if ((byArray[i] & 0x80) > 0) {
                        iTagSize = OLoggerUtilities.convertToInteger(byArray,i,2);
                        iTagSize &= 0x7fff;
                        i+=2;
                    } else {
                        iTagSize = (byArray[i]);
                        i++;
                   }

                if (iTagSize < 0) return -1; //ERROR
                    //SHUNT OFFSET
                    i+=iTagSize;
                } else {
                    i++;
                }
        }
        return -1;
    }

    public static long convertToLong(byte[] byTemp, int iStart, int iSize){
        long lReturnVal=0;
        char byval;
        char c;

        // Returns -1 for a size under 1 or a range past the array end.
        if (iSize < 1)
            return -1;
        else if (byTemp.length < (iStart+iSize))
            return -1;
        else if (iSize > (byTemp.length - iStart))
            return -1;

        // The char shifts leave each byte's unsigned value 0..255, accumulated with the first byte
        // most significant, so {0x01, 0xFF} gives 511. More than eight bytes shift the earliest
        // ones out.
        for (int x=0;x<iSize;x++) {
            c=(char)byTemp[x+iStart];
            byval=(char)(c<<8);
           lReturnVal=((lReturnVal<<8)+(char)(byval>>>8));
        }
        return lReturnVal;
    }
	
	ArrayList tags;
	int position;
	byte[] data;
	boolean valid = false;
    OLogger logger;
}
