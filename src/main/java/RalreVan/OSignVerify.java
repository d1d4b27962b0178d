/*
 * Checks and reads the signature block of a tagged header held in a byte array. Every lookup goes
 * through findTag, which walks the entries from offset zero and returns an OTagData holding byte
 * offsets into that same array. verifyFile recomputes a signature with the inherited
 * generateSignature over the span from the tag-35849 entry to the end of the tag-35858 payload,
 * and compares it with the stored tag-35844 bytes. extractSignData copies the optional signature
 * fields into an OSignParameters, and extractRawDataFile copies the tag-35858 payload out. No
 * state is kept between calls.
 */
package RalreVan;

import java.util.Calendar;

public class OSignVerify extends OSign {

    /**
     * Returns 0 when the header carries no tag 35841, 1 when the recomputed signature matches the
     * stored one byte for byte, and -1 for every other outcome. That includes any exception, which
     * is caught, printed and logged as a corrupt signature.
     */
    public byte verifyFile(byte[] byFullHeader) {
        try {
            OTagData objSECID;
            if ((objSECID = findTag(byFullHeader,35841)) == null ) {
                getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_IS_NOT_SIGNED));
                return 0;
            }

            //othertags
            OTagData objVER;
            // A missing version tag fails without a log message, unlike the other missing tags.
            if ((objVER = findTag(byFullHeader,35842)) == null ) {
                return -1;
            }

            // The version is the first payload byte; a zero-size tag has data address -1, so this
            // read throws and is caught as corrupt.
            int iVersion=(int)byFullHeader[objVER.getTagDataAddress()];

            if (iVersion != 1) {
                getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_VERSION_PROBLEM));
                return -1;
            }

            OTagData objASIG;
            if ((objASIG = findTag(byFullHeader,35844)) == null ) {
                getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
                return -1;
            }

            byte[] bySig = new byte[objASIG.getTagDataSize()];
            System.arraycopy(byFullHeader,objASIG.getTagDataAddress(),bySig,0,objASIG.getTagDataSize());

            OTagData objSECT;
            // Only the presence of tag 35846 is required here; its contents are not read.
            if ((objSECT = findTag(byFullHeader,35846)) == null ) {
                getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
                return -1;
            }

            OTagData objANAM;
            int iStartSig;
            // The signed span starts at the entry start of tag 35849, so that entry's ID and size
            // bytes are covered too.
            if ((objANAM = findTag(byFullHeader,35849)) == null ) {
                getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
                return -1;
            } else
                iStartSig=objANAM.getTagAddress();


            int iEndSig;
            OTagData objDATA;
            if ((objDATA = findTag(byFullHeader,35858)) == null ) {
            getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
                return -1;
            } else {
                // This is the index just past the last payload byte of the data tag. For example,
                // data at address 20 with size 5 gives 25.
                iEndSig=objDATA.getTagDataAddress()+objDATA.getTagDataSize();
            }

            //generateSig on the section
            byte[] bySigCompute = generateSignature(byFullHeader,iStartSig,iEndSig-iStartSig);

            //compare byte by byte
            if (bySigCompute.length == bySig.length) {
                // A length mismatch is rejected before this loop, so the first differing byte
                // decides failure.
                for (int a=0;a<bySig.length;a++) {
                    if (bySigCompute[a] != bySig[a]){
                        getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
                        return -1;
                    }
                }
                return 1;

            } else  {
                getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
                return -1;
            }

        } catch (Exception e) {
            System.out.println("Processing error caught in verifyFile(), "+e.getMessage());
            getOnsetSystem().writeLoggingMessage(OMessageLibrary.getMessage(OMessageLibrary.DATA_FILE_SIGNATURE_IS_CORRUPT));
            return -1;
        }

    }

    /**
     * Copies the tag-35858 payload into the caller's buffer, which may be longer; bytes past the
     * payload are left as they were. A zero-size payload has address -1 and is refused, as is a
     * payload longer than the buffer.
     */
    public boolean extractRawDataFile(byte[] byFullHeader, byte[] byRawData){
        OTagData objDATA;
        if ((objDATA = findTag(byFullHeader,35858)) == null ) {
            return false;
        } else if (objDATA.getTagDataAddress() < 0 || objDATA.getTagDataSize() > byRawData.length) {
            return false;
        } else {
            System.arraycopy(byFullHeader,objDATA.getTagDataAddress(),byRawData,0,objDATA.getTagDataSize());
            return true;
        }
    }

    /**
     * Returns false only when tag 35841 is absent or a read throws. Each other tag is optional and
     * sets its field only when found, so fields for missing tags keep whatever the parameters
     * object already held.
     */
    public boolean extractSignData(byte[] byFullHeader, OSignParameters objSignParameters) {

        try {
            OTagData objSECID;
            if ((objSECID = findTag(byFullHeader,35841)) == null ) {
                return false;
            }

            //othertags
            OTagData objVER;
            if ((objVER = findTag(byFullHeader,35842)) != null ) {
                byte iVersion=byFullHeader[objVER.getTagDataAddress()];
                objSignParameters.setSignatureVersion(iVersion);
            }

            OTagData objENT;
            if ((objENT = findTag(byFullHeader,35843)) != null ) {
                // The encryption method is read from the first two payload bytes, and the timezone
                // offset further down from four.
                int iEncrypt=OLoggerUtilities.convertToInteger(byFullHeader,objENT.getTagDataAddress(),2);
                objSignParameters.setEncryptMethod(iEncrypt);
            }


            OTagData objASIG;
            if ((objASIG = findTag(byFullHeader,35844)) != null ) {
                byte[] bySig = new byte[objASIG.getTagDataSize()];
                System.arraycopy(byFullHeader,objASIG.getTagDataAddress(),bySig,0,objASIG.getTagDataSize());
                objSignParameters.setSignature(bySig);
            }

            OTagData objONAM;
            if ((objONAM = findTag(byFullHeader,35849)) != null ) {
                // Name bytes are decoded with the platform default charset.
                objSignParameters.setLaunchersName(new String(byFullHeader,objONAM.getTagDataAddress(),objONAM.getTagDataSize()));
            }

            OTagData objANAM;
            if ((objANAM = findTag(byFullHeader,35846)) != null ) {
                objSignParameters.setSignersName(new String(byFullHeader,objANAM.getTagDataAddress(),objANAM.getTagDataSize()));
            }

            OTagData objTIME;
            if ((objTIME = findTag(byFullHeader,35847)) != null ) {
                Calendar objRightNow = Calendar.getInstance();
                int iStart=objTIME.getTagDataAddress();

                // The first two bytes form the year as first*100+second. Calendar months are
                // zero-based, so a month byte of 1 becomes Calendar month 0. The bytes are signed,
                // so values above 127 come out negative.
                objRightNow.set(byFullHeader[iStart]*100+byFullHeader[iStart+1],byFullHeader[iStart+2]-1,
                                byFullHeader[iStart+3],byFullHeader[iStart+4],byFullHeader[iStart+5],
                                byFullHeader[iStart+6]);

                // The last byte counts hundredths, so 50 gives 500 ms; this set is needed because
                // getInstance leaves the current time's milliseconds in place.
                objRightNow.set(Calendar.MILLISECOND,byFullHeader[iStart+7]*10);
                objSignParameters.setSignTimestamp(objRightNow);
            }

            OTagData objTZON;
            if ((objTZON = findTag(byFullHeader,35848)) != null ) {
                int iTimezoneOffset=OLoggerUtilities.convertToInteger(byFullHeader,objTZON.getTagDataAddress(),4);
                objSignParameters.setTimezoneOffset(iTimezoneOffset);
            }

            return true;

        } catch (Exception e) {
            System.out.println("Processing error caught in extractSignData(), "+e.getMessage());
            return false;
        }
    }

    public byte[] writeWrappedData(byte[] byWrappedData,int iLength,OLogger log){
        return null;
    }

    /**
     * An ID whose first byte has the top bit set takes two bytes; otherwise the single byte is the
     * ID.
     */
    public int getTag(byte[] byteAr,int iStart) {
        if ((byteAr[iStart] & 0x80) != 0) {
            return OLoggerUtilities.convertToInteger(byteAr,iStart,2);
        } else
            return byteAr[iStart];
    }

    /**
     * Returns null when the header is shorter than 3 bytes, does not begin with tag 35841, has
     * a size field running past the array, or holds no such tag.
     */
    protected OTagData findTag(byte[] byFullHeader ,int iTag){
        // Walks entries laid out as a two-byte ID, then a size field of one to five bytes whose
        // leading bits give its length, then that many payload bytes.
        int iOffset,iParseSize=0,iSizeOfTag=1,iSize=0;

        //Look for tag at beginning
        if (byFullHeader.length < 3 || getTag(byFullHeader,0) != 35841)
            return null;

        for (iOffset=0;iOffset + 2 < byFullHeader.length;) {

            int iNextEntry=iOffset+2;
            byte byTag=byFullHeader[iNextEntry];

            // The leading bits of the first size byte give the number of size bytes
            if (((byte)(byTag >>> 6) & 0x2) == 0) {
                // A clear top bit means a one-byte size of 0 to 127; for example 0x05 gives 5.
                iSizeOfTag=1;
                iSize = byTag;
            } else if (((byTag >>> 6) & 0x3) == 0x2) {
                iSizeOfTag=2;
                if (iNextEntry + iSizeOfTag > byFullHeader.length)
                    return null;
                byte[] a16 = new byte[2];
                a16[1]=byFullHeader[iNextEntry+1];
                // The prefix bits are masked off before the size bytes are combined; each longer
                // form masks one more leading bit.
                a16[0]=(byte)( byFullHeader[iNextEntry] &0x7F);
                iSize=OLoggerUtilities.convertToInteger(a16,0,2);
            } else if (((byTag >>> 5) & 0x7) == 0x6) {
                iSizeOfTag=3;
                if (iNextEntry + iSizeOfTag > byFullHeader.length)
                    return null;
                byte[] a16 = new byte[3];
                a16[2]=byFullHeader[iNextEntry+2];
                a16[1]=byFullHeader[iNextEntry+1];
                a16[0]=(byte)( byFullHeader[iNextEntry] &0x3F);
                iSize=OLoggerUtilities.convertToInteger(a16,0,3);
            } else if (((byte)(byTag >>> 4) & 0xF) == 0xE) {
                iSizeOfTag=4;
                if (iNextEntry + iSizeOfTag > byFullHeader.length)
                    return null;
                byte[] a16 = new byte[4];
                a16[3]=byFullHeader[iNextEntry+3];
                a16[2]=byFullHeader[iNextEntry+2];
                a16[1]=byFullHeader[iNextEntry+1];
                a16[0]=(byte)( byFullHeader[iNextEntry] &0x1F);
                iSize=OLoggerUtilities.convertToInteger(a16,0,4);
            } else if (((byTag >>> 3) & 0x1F) == 0x1A) {
                iSizeOfTag=5;
                if (iNextEntry + iSizeOfTag > byFullHeader.length)
                    return null;
                byte[] a16 = new byte[5];
                a16[4]=byFullHeader[iNextEntry+4];
                a16[3]=byFullHeader[iNextEntry+3];
                a16[2]=byFullHeader[iNextEntry+2];
                a16[1]=byFullHeader[iNextEntry+1];
                a16[0]=(byte)( byFullHeader[iNextEntry] &0xF);
                iSize=OLoggerUtilities.convertToInteger(a16,0,5);
            }


            // Rejects a negative size or one running past the array, which also keeps the later
            // payload copies in verifyFile inside the array.
            if (iSize < 0 || iNextEntry + iSizeOfTag > byFullHeader.length
                    || iSize > byFullHeader.length - (iNextEntry + iSizeOfTag))
                return null;

            if (getTag(byFullHeader,iOffset)==iTag) {
                OTagData objReturn=new OTagData();
                objReturn.setTagID(iTag);
                objReturn.setTagDataSize(iSize);

                // A zero-size tag gets data address -1, so callers reading its payload must check
                // the size first.
                if (iSize>0)
                    objReturn.setTagDataAddress(iNextEntry+iSizeOfTag);
                else
                    objReturn.setTagDataAddress(-1);

                objReturn.setTagAddress(iOffset);
                return objReturn;
            }

            // Skips the ID, size field and payload: an entry at offset 10 with a one-byte size of
            // 5 has data at 13 and the next entry at 18.
            iOffset+=(2+iSizeOfTag+iSize);

            // The walk stops at tag 0xFFFF or when fewer than three bytes remain, since an entry
            // needs an ID and at least one size byte.
            if (iOffset + 2 >= byFullHeader.length || getTag(byFullHeader,iOffset) == 0xFFFF){
                //End
                break;
            }
        }



        return null;
    }

}
