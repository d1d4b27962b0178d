package RalreVan;

/**
*	<code>OLoggerUtilities</code> class acts as a namespace for
*	the static functions used by the logger classes.
*	All methods are static and can be accessed without using an instance
*/
public class OLoggerUtilities
{
	/**
	*	Converts a byte array to an int
	*	@param arData The byte array to be converted to an int
	*	@param iOffset The starting offset
	*	@param iSize The number of bytes to convert
	*	@return the value, or Integer.MIN_VALUE if the range is invalid
	*/
	public static int convertToInteger(byte[] arData, int iOffset, int iSize)
	{
		int iReturnValue;
		int iPosition;

		iReturnValue = 0;
		// The second form of the bound test still holds when iOffset+iSize overflows int.
		if(iSize < 1 || arData.length < iOffset+iSize || iSize > arData.length - iOffset)
			return Integer.MIN_VALUE;

		//handle the big endian conversions
		for (iPosition = 0; iPosition < iSize; iPosition++)
		{
			// Bytes are read big-endian, and & 0xFF reads each one unsigned, so {0x01, 0xFF} gives
			// 0x01FF = 511. With iSize over 4 the leading bytes are shifted out.
			iReturnValue = (iReturnValue << 8) + (arData[iOffset+iPosition] & 0x000000FF);
		}

		return iReturnValue;
	}

	/**
	*	Converts an int to an array of bytes (from left to right)
	*	@param iValue The int to be converted to an array of bytes
	*/
	public static byte [] convertIntToBytes(int iValue)
	{
		byte[] arbyData = new byte[4];

		//populate it
		arbyData[0] = (byte)((iValue >> 24) & 0x000000FF);
		arbyData[1] = (byte)((iValue >> 16) & 0x000000FF);
		arbyData[2]	= (byte)((iValue >> 8) & 0x000000FF);
		arbyData[3]	= (byte)(iValue & 0x000000FF);
		return arbyData;
	}


	/**
	*	Converts a byte array to a long
	*	@param arData The byte array to be converted to a long
	*	@param iOffset The starting offset
	*	@param iSize The number of bytes to convert
	*	@return the value, or Long.MIN_VALUE if the range is invalid
	*/
	public static long convertToLong(byte[] arData, int iOffset, int iSize)
	{
		int         iPosition;
		long	    lReturnLong = 0;

		if(iSize < 1 || arData.length < iOffset+iSize || iSize > arData.length - iOffset)
			return Long.MIN_VALUE;

		for(iPosition = 0; iPosition < iSize;iPosition++)
		{
			// take the byte as unsigned
			lReturnLong = (lReturnLong << 8) + ((((long)arData[iOffset+iPosition]) << 56) >>> 56);
		}

		return lReturnLong;
	}

	/** Returns the base-10 logarithm of x. */
	public static double log10(double x)
	{
		return Math.log(x)/Math.log(10.0);
	}


	/** Formats the first iBufLen bytes as hex values, starting a new line every iWrapAt values. */
	public static String byteArrayToString(byte [] arBuf, int iBufLen, int iWrapAt)
	{
		String strTmp = "";
		try
		{
			for( int iBufIndex = 0; iBufIndex < iBufLen; iBufIndex++)
			{
				// With iWrapAt of 2, three bytes give "0x01 0x02 \n0x03 ".
				if (iBufIndex != 0 && iBufIndex % iWrapAt == 0)
					strTmp += "\n";

				String ctmp = Integer.toHexString(arBuf[iBufIndex] & 0xff).toUpperCase();

				if (ctmp.length() > 1)
					strTmp += "0x" + ctmp + " ";
				else
					strTmp += "0x0" + ctmp + " ";

			}
		}
		catch (Exception err)
		{}
			// On any exception, such as iBufLen running past the array end, the text built so far
			// is returned.
			return strTmp;
	}
}
