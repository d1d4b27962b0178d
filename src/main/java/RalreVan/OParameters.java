package RalreVan;

import java.util.Vector;

/**
 * OParameters is the table of current readings a logger returns for the status windows, plus the
 * outcome of the request. Each row holds, by column number: 1 sensor index, 2 value, 3 label,
 * 4 units, 5 extra text, 6 enabled ("true"/"false"), 7 channel identifier, 8 location.
 */
public class OParameters {

	/** Rows, each a String[] indexed by column number (index 0 unused). */
	public Vector m_vValueCollection;
	public boolean m_bReturnValue;
	public int m_iReturnStatusCode;
	public String m_strLoggerSerialNumber;

	/** @param initialRows expected number of rows */
	public OParameters(int initialRows) {
		m_vValueCollection = new Vector(initialRows);
		m_bReturnValue = false;
		m_iReturnStatusCode = 0;
		m_strLoggerSerialNumber = "";
	}

	/** Appends a row; the location column starts empty. */
	public void addParam(int sensorIndex, String value, String label, String units, String extra,
			boolean enabled, int chanIdentifier) {
		String[] row = new String[9];
		row[1] = String.valueOf(sensorIndex);
		row[2] = value;
		row[3] = label;
		row[4] = units;
		row[5] = extra;
		row[6] = String.valueOf(enabled);
		row[7] = String.valueOf(chanIdentifier);
		row[8] = "";
		m_vValueCollection.add(row);
	}

	/** Returns column col (1 to 8) of row (from 0). */
	public String getParamMember(int row, int col) {
		return ((String[]) m_vValueCollection.get(row))[col];
	}
}
