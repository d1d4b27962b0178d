/*
 * Loads logger data from binary datafiles and from exported text files into OLogger and ODataSet
 * objects, and writes raw logger images and JTable contents back to disk. A binary read pulls the
 * whole file into m_data, checks a signature for two extensions, uses a generic logger class to
 * get the product ID, and then lets OnsetSystem build the logger that parses the bytes. Text
 * imports read either a YAML header with delimited rows, or user-chosen delimiters plus an
 * optional _info.txt metadata file. Both fill one SampleBuffer per channel and gather the channels
 * into an ODataSet. Every read or write overwrites m_file, m_fileName and m_data.
 */
package RalreVan;

import Milebex.MilebexFrame;
import Milebex.ODialog;
import Milebex.OSwingUtilities;
import Milebex.TextImportDelimiterDialog;
import Milebex.TextImportMetaDialog;

import Graphing.ULGHelp;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.jvyaml.YAML;

/**
 * OIO.java - Class to handle i/o of disk files 
 **/
public class OIO {

	// ***********************************************************************
	// ****************************** Members ********************************
	// ***********************************************************************
	protected OnsetSystem m_onsetsystem;
	/**
	 * Logger built by the most recent successful read(File, boolean); it is also what that method
	 * returns.
	 */
	protected OLogger m_ologger;
	/**
	 * Device record from the last binary read that finished; it is set only after every device
	 * setter succeeds, so a failed read leaves the previous value in place.
	 */
	protected ODevice m_odevice;
	protected String m_fileName;
	protected File m_file;
	protected DataInputStream m_dis;
	protected DataOutputStream m_dos;
	/**
	 * Bytes of the last file read, or the caller's array passed to the last write; write keeps the
	 * caller's array reference rather than a copy.
	 */
	protected byte[] m_data;
	/**
	 * Every line written by the CSV writers ends with carriage return plus line feed, whatever the
	 * platform.
	 */
	public final static String END_OF_LINE = "\r\n";
	/**
	 * Used by both CSV writers when the caller passes the char 0 as separator.
	 */
	public static final char DEFAULT_DATA_SEPARATOR = ',';
	/**
	 * Joins the header comment strings into the single quoted first line of a CSV export.
	 */
	public static final char HEADER_SEPARATOR = ' ';
	/**
	 * Wraps the header comment line and every column header cell; data cells are never quoted.
	 */
	public static final char QUOTES = '"';

	/**
	 * Constructor
	 */
	public OIO(OnsetSystem onsetsystem) {
		// The OnsetSystem is used on almost every path: for logging messages, signature checks,
		// creating loggers and measurements, and finding the main frame for dialogs.
		m_onsetsystem = onsetsystem;
	}

	/*********************************************************************
	 * Read a disk file and return an OLogger object.
	 *********************************************************************/
	public OLogger read(String fileName, boolean verifyOnRead)
			throws Exception {
		// m_fileName briefly holds the full path; read(File, boolean) then replaces it with the
		// bare file name.
		m_fileName = fileName;
		m_file = new File(m_fileName);
		return read(m_file, verifyOnRead);
	}

	/*********************************************************************
	 * Read the raw bytes from a disk file and return a byte[] without fully
	 * interpreting the file
	 *********************************************************************/
	public byte[] read(String fileName) throws Exception {
		// Returns the file's bytes without checking a signature or building a logger, so no dialog
		// ever appears on this path.
		m_fileName = fileName;
		m_file = new File(m_fileName);
		try {
			// The array is sized from File.length() and readFully fills it completely, so it ends
			// with an EOFException if the file shrinks between the two calls.
			m_data = new byte[(int) m_file.length()];
			m_dis = new DataInputStream(new FileInputStream(m_file));
			m_dis.readFully(m_data);
			m_dis.close();
		} catch (IOException e) {
			m_onsetsystem.writeLoggingMessage("Error reading " + m_fileName);
			// An IOException with no message is replaced by one that names the file; any exception
			// with a message is rethrown unchanged after logging.
			if (e.getMessage() == null)
				throw new IOException(
						"Failure reading disk file: \r\n" + m_fileName);
			else
				throw e;
		}

		return m_data;
	}

	/**
	 * Parses a binary datafile in stages: it reads all bytes, verifies and strips a signature for
	 * secured extensions, picks a generic logger class from the extension and reads the product
	 * ID, builds the concrete logger through OnsetSystem and lets it parse the bytes, and finally
	 * fills in the ODevice. The verifyOnRead flag is only passed through to readoutLogger.
	 */
	public OLogger read(File file, boolean verifyOnRead) throws Exception {
		m_file = file;
		m_fileName = m_file.getName();

		// These checks run before any stream is opened, so a directory or unreadable path fails
		// with a short message and without a logged error.
		if (!m_file.isFile())
			throw new IOException(m_file.getName() + " is not a file");
		if (!m_file.canRead())
			throw new IOException(m_file.getName() + " cannot be read");

		try {
			// read the whole file into memory
			m_data = new byte[(int) m_file.length()];
			m_dis = new DataInputStream(new FileInputStream(m_file));
			m_dis.readFully(m_data);
			m_dis.close();
		} catch (IOException e) {
			
			m_onsetsystem.writeLoggingMessage("Error reading " + m_fileName);
			if (e.getMessage() == null)
				throw new IOException(
						"Failure reading disk file: \r\n" + m_fileName);
			else
				throw e;
		}

		boolean bSigned = false;
		boolean bValidSig = false;
		OSignParameters signParams = null;

		// Only names ending in hsec or dsec, in any letter case, are checked for a signature; both
		// sides are upper-cased, so "x.HSEC" and "x.hsec" match alike.
		if (m_fileName.toUpperCase().endsWith("hsec".toUpperCase())
				|| m_fileName.toUpperCase().endsWith("dsec".toUpperCase())) {
			// The result byte chooses the path: 0 means unsigned and the data is used as is, a
			// positive value means a valid signature, and a negative one means the file is signed
			// but its contents fail the check.
			byte res = m_onsetsystem.getOSignObject().verifyFile(m_data);
			if(res != 0)
			{
				bSigned = true;
				if(res > 0) //valid sign
				{
					bValidSig = true;
					m_onsetsystem.writeLoggingMessage("Data file " + m_fileName
							+ " is signed and valid!");
				}				
				else //invalid sign
				{
					// Option type 0 gives a yes/no dialog, so result 0 is the first (yes) button;
					// the custom icon is loaded from the class path.
					int result = JOptionPane.showOptionDialog(
							null,
							"This datafile was saved in Secure Mode, but the integrity of its contents\n" +
							"has been compromised.  You may still attempt to view this data, but HOBOware\n" +
							"cannot verify that the data in this file has not been modified since it was\n" +
							"read out of the logger and saved.\n\n" +
							"Do you want to attempt to load the file?",
							"Data Integrity Compromised",
							0,
							JOptionPane.ERROR_MESSAGE,
							new ImageIcon(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/newschenkcons/lock-broken.png"))),
							null,
							null);
					// Any answer but yes, including -1 for closing the window, aborts the read;
					// this throw comes before the parsing try block, so callers see the plain
					// "CANCELED" message and no corruption note is logged.
					if(result != 0) //no, don't go on
					{
						throw new Exception("CANCELED");
					}
					m_onsetsystem.writeLoggingMessage("!!!!!!!!!!!!! Data file " + m_fileName
							+ " is signed but is NOT VALID !!!!!!!!!!!!!!");
				}
				// Signature details are pulled out before the raw data is extracted, because the
				// same m_data array is passed as both source and target of the extraction.
				signParams = new OSignParameters();
				m_onsetsystem.getOSignObject().extractSignData(m_data, signParams);
				m_onsetsystem.getOSignObject().extractRawDataFile(m_data, m_data);
			}
		}

		// get the loggerinfo (static info including key from launchinfo
		// (dynamic))
		OLogger seprIntf;
		ODevice ousbdevice;
		try {
			// The device record is filled in stages: comm class and model number come from the
			// product ID below, and serial, vendor and description are added once the logger has
			// parsed the file.
			ousbdevice = new ODevice("999", 2);

			// Extension picks the generic class: hsec and unknown extensions use the UF class,
			// while dsec and dtf use the HF class only when MilebexFrame.ENABLE_SERIAL is set; bHF
			// records which path was taken for the product ID handling below.
			boolean bHF = true;
			//determine which logger class to use based on the file extension
			if (m_fileName.toUpperCase().endsWith("hsec".toUpperCase())) {
				bHF = false;
				seprIntf = new OLoggerUFGeneric(m_onsetsystem, ousbdevice);
			} else if (m_fileName.toUpperCase().endsWith("dsec"
					.toUpperCase())
					|| m_fileName.toUpperCase().endsWith("dtf".toUpperCase())) {
				if(!MilebexFrame.ENABLE_SERIAL)
				{
					bHF = false;
					seprIntf = new OLoggerUFGeneric(m_onsetsystem, ousbdevice);
				}
				else
				{
					seprIntf = new OLoggerHFGeneric(m_onsetsystem, ousbdevice);
				}
			} else {
				bHF = false;
				seprIntf = new OLoggerUFGeneric(m_onsetsystem, ousbdevice);
			}
			// The generic logger only reads the static info needed to name the model; if it
			// rejects the bytes, an OException is thrown, which the catch below rethrows since it
			// carries a message.
			if (!(seprIntf.getLoggerInfo(m_data)))
				throw new OException(OMessageLibrary.SEVERITY_NO_LOGGER,
						OMessageLibrary.INVALID_LOGGER_DATA_FILE,
						OMessageLibrary
								.getMessage(3008));

			String m_strProductID;
			short m_sPID;
			short sMDLo;

			// UF path: the product ID string must parse as a short, and only its low nine bits
			// become the model number; for example "1234" gives 1234 & 0x1ff = 210. A non-numeric
			// ID throws NumberFormatException, which the catch logs and rethrows.
			if (!bHF) {
				ousbdevice.setCommClass(2);
				m_strProductID = seprIntf.getProductIDString();
				m_sPID = Short.parseShort(m_strProductID);
				sMDLo = (short) (m_sPID & 0x01ff);
				ousbdevice.setModelNumber(Short.toString(sMDLo));
				m_onsetsystem
				.writeLoggingMessage("Read datafile: Logger PID = "
						+ Short.toString(sMDLo));
				// The cast requires createLoggerInstance to return an OLoggerUSB on this path; any
				// other type throws ClassCastException inside the try.
				m_ologger = (OLoggerUSB) m_onsetsystem.createLoggerInstance(ousbdevice,
						m_data);
			} else {
				// HF path: the product ID string is used as the model number as it stands, with no
				// parsing or masking.
				ousbdevice.setCommClass(0);
				m_strProductID = seprIntf.getProductIDString();
				m_onsetsystem
				.writeLoggingMessage("Read datafile: Logger S-PID = "
						+ m_strProductID);
				ousbdevice.setModelNumber(m_strProductID);
				m_ologger = (OLoggerOSER) m_onsetsystem.createLoggerInstance(ousbdevice,
						m_data);
			}

			// A null from the factory means no logger class matched the model, reported as a
			// possibly corrupted file.
			if (m_ologger == null) {
				m_onsetsystem
				.writeLoggingMessage("Read datafile: Couldn't construct the static logger object");
				m_onsetsystem
				.writeLoggingMessage("Datafile may be corrupted:\r\n"
						+ m_fileName);
				throw new IOException("Datafile may be corrupted:\r\n"
						+ m_fileName);
			}
			// The concrete logger parses the whole byte image here; for a signed file, m_data by
			// now holds the data with the signature extracted.
			m_ologger.readoutLogger(m_data, verifyOnRead);
			// The signed state and validity are copied onto the logger, each channel and each
			// event, so every object shown later carries the same status; an invalid signature
			// still reaches here when the user chose to load the file.
			if (bSigned) {
				m_ologger.setLoggerIsSigned(true);
				m_ologger.setDigitalSignatureStatus(bValidSig);
				m_ologger.setSignParameters(signParams);
				for (int i = 0; i < m_ologger.getDataSet().getChannels().size(); i++) {
					OChannel theChan = (OChannel) m_ologger.getDataSet().getChannels()
					.get(i);
					theChan.setChanIsSigned(true);
					theChan.setDigitalSignatureValid(bValidSig);
					theChan.setSignParameters(signParams);
				}

				for (int i = 0; i < m_ologger.getDataSet().getEvents().size(); i++) {
					OEvent theEvent = (OEvent) m_ologger.getDataSet().getEvents().get(i);
					theEvent.setSigned(true);
					theEvent.setDigitalSignatureValid(bValidSig);
					theEvent.setSignParameters(signParams);
				}
			}
		} catch (Exception c) {
			// Every exception from the parsing stage is logged as a possible corruption; only
			// those without a message are replaced with an IOException naming the file.
			m_onsetsystem.writeLoggingMessage("Error parsing datafile");
			m_onsetsystem.writeLoggingMessage("Datafile may be corrupted:\r\n"
					+ m_fileName);
			if (c.getMessage() == null)
				throw new IOException("Datafile may be corrupted:\r\n"
						+ m_fileName);
			else
				throw c;
		}

		// gather info on the device
		try {
			// The device fields come from the parsed logger, and m_odevice is assigned only after
			// all four setters succeed, so getDevice never returns a half-filled device from this
			// read.
			ousbdevice.setSerialNumber(m_ologger.getSerialNumber());
			ousbdevice.setVendorNumber(String.valueOf(m_ologger.getVendorID()));
			ousbdevice.setDescription(m_ologger.getProductName());
			ousbdevice.setVendorName(m_ologger.getManufacturer());
			m_odevice = ousbdevice;
		} catch (Exception e) {
			m_onsetsystem.writeLoggingMessage("Error parsing datafile");
			m_onsetsystem.writeLoggingMessage("Datafile may be corrupted:\r\n"
					+ m_fileName);
			if (e.getMessage() == null)
				throw new IOException(
						"Failure interpreting datafile:\r\n" + m_fileName);
			else
				throw e;
		}
		// Returns the same logger that is kept in m_ologger.
		return m_ologger;
	}

	/**
	 * Reads an exported text datafile and stores all applicable information into an ODataSet
	 * @param file The file to read from
	 * @param a_oParent The parent dialog for the metadata dialog, or null
	 * @return An ODataSet object, or null if the import was canceled
	 * @throws FileNotFoundException
	 * @throws Exception
	 */
	public ODataSet readTextFile(File file, ODialog a_oParent) throws FileNotFoundException,
	Exception {
		// Stays true when an _info.txt metadata file is read; set false when none exists, which
		// makes the channels come from column headers and the user fill in the rest in a dialog.
		boolean bMetaData = true;
		BufferedReader reader, reader2 = null;
		LineNumberReader lnReader;
		String srcString;
		String serialNumber = "";
		StringTokenizer tok;
		ArrayList sampleBufferList;
		int line = 0;//which line the data starts on
		int i;
		// Parses sample values and metadata numbers; it gets the user's decimal separator once the
		// delimiter dialog returns.
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols df_s = new DecimalFormatSymbols();
		// The metadata file is always split on commas, whatever delimiter the data file uses.
		Character separator = new Character(',');
		Character dataDelimiter;//supports: tabs, spaces, commas, semicolons
		Character dateTimeDelimiter;//same
		Character decimalDelimiter;//comma or period
		String dateFormatPattern;
		String timeFormatPattern;
		ArrayList channelList = new ArrayList();
		// One generic logger with no device owns every imported channel; config is reassigned for
		// each Series in the metadata branch and shared by all channels in the header branch.
		OLoggerUFGeneric ologger = new OLoggerUFGeneric(m_onsetsystem, null);
		OLoggerConfigParameters config = ologger.getEmptyParameters();
		String metaFileName; 
		// Data file chosen: derive the metadata name by cutting at the last ".txt", e.g.
		// "run1.txt" gives "run1_info.txt".
		if(file.getName().toLowerCase().lastIndexOf("_info.txt") == -1)
		{
			metaFileName = file.getAbsolutePath();
			try
			{
				metaFileName = metaFileName.substring(0, metaFileName.lastIndexOf(".txt")) + "_info.txt"; 
			}
			catch(Exception e2)
			{
				// When ".txt" is absent, lastIndexOf returns -1 and substring throws, so the
				// upper-case ".TXT" is tried; "run1.TXT" gives "run1_info.txt".
				metaFileName = metaFileName.substring(0, metaFileName.lastIndexOf(".TXT")) + "_info.txt";
			}
		}
		else
		{     
			// The metadata file was chosen: look for its data file with a lower-case, then
			// upper-case, ".txt" extension and, if found, swap so file is the data file.
			int iLastIndex = file.getAbsolutePath().toLowerCase().lastIndexOf("_info.txt");
			File f2 = new File(file.getAbsolutePath().substring(0, iLastIndex) + ".txt");
			if(!f2.exists())
			{
				f2 = new File(file.getAbsolutePath().substring(0, iLastIndex) + ".TXT");
			}
			if(f2.exists())
			{
				metaFileName = file.getAbsolutePath();
				file = f2;
			}
			else
			{
				// No data file exists, so file stays the chosen _info file and the name gets the
				// suffix again: "run1_info.txt" gives "run1_info_info.txt", which the
				// FileNotFoundException branch below then handles.
				metaFileName = file.getAbsolutePath();
				metaFileName = metaFileName.substring(0, metaFileName.toLowerCase().lastIndexOf(".txt")) + "_info.txt";	
			}
		}

		// This reader only finds the first non-blank line to decide the format; it is closed
		// straight after.
		reader = new BufferedReader(new FileReader(file));

		//skip over blank lines in case the datafile starts with some junk space
		do{ srcString = reader.readLine(); }
		while(srcString != null && srcString.equals(""));
		reader.close();
		// An empty or all-blank file gives null here and is rejected before any dialog is shown.
		if(srcString == null)
		{
			throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "An error has occurred while parsing your text file.\n" +
					"Please ensure that your datafile is in the correct format and that you have chosen the correct separator options.");
		}
		// A first line starting with one of these three section names marks the YAML-headed
		// format, which needs no dialogs.
		if(srcString.startsWith("Data Format") || srcString.startsWith("Logger Info") || srcString.startsWith("Series Info"))
		{
			try
			{
				return readAlarmsV2TextFile(file);
			}
			catch(Exception yamlException)
			{
				reader.close();
				yamlException.printStackTrace();
				throw yamlException;
			}
		} 
		else
		{
			try
			{
				// The user chooses delimiters and date/time patterns; if the dialog returns
				// without OK, the import is canceled and null is returned.
				TextImportDelimiterDialog infoDialog = new TextImportDelimiterDialog(m_onsetsystem.getMilebexFrame(), "Text Import Information", file, true);
				infoDialog.initComponents();
				OSwingUtilities.centerWindow(infoDialog);
				infoDialog.showWindow(false);
				if(!infoDialog.m_bOKClicked)
				{
					return null;
				}
				dataDelimiter = infoDialog.getDataDelimiter();
				dateTimeDelimiter = infoDialog.getDateTimeDelimiter();
				decimalDelimiter = infoDialog.getDecimalDelimiter();
				dateFormatPattern = infoDialog.getDateFormatPattern();
				timeFormatPattern = infoDialog.getTimeFormatPattern();
				// From here on df parses numbers using the user's decimal separator, e.g. "21,5"
				// with a comma separator.
				df_s.setDecimalSeparator(decimalDelimiter.charValue());
				df.setDecimalFormatSymbols(df_s);
			}
			catch(OException pe)
			{
				throw pe;
			}
			catch(Exception e)
			{
				m_onsetsystem.writeLoggingMessage("Unknown error in OIO.readTextFile:" + e);
				e.printStackTrace();
				OSwingUtilities.printStackTrace(e, m_onsetsystem);
				throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "An error has occurred while parsing your text file.\n" +
						"Please ensure that your datafile is in the correct format and that you have chosen the correct separator options.");
			}			

			boolean readDataEntriesNow;
			//read text file to find out where the data is:
			lnReader = new LineNumberReader(new FileReader(file));
			// Finds the first data line: the loop breaks on the first line that contains the data
			// delimiter, has no "Serial Number:" text and has at least one token that parses as a
			// number.
			while( (srcString = lnReader.readLine()) != null)
			{
				//ignore this line if it doesn't have any data
				readDataEntriesNow = true;
				// Lines with "Serial Number:" are never data; the else-if below takes the text
				// between that label and the first "--", e.g. "Serial Number: 12345 --" gives
				// "12345".
				if(srcString.indexOf(dataDelimiter.charValue()) == -1 || (srcString.indexOf("Serial Number:") != -1))
				{
					readDataEntriesNow = false;
				}
				if(readDataEntriesNow)
				{ 
					//the data starts on the first line with a parseable value
					boolean bFoundSample = false;
					tok = new StringTokenizer(srcString, dataDelimiter.toString());
					while(tok.hasMoreTokens())
					{
						if(readTextFile_validSample(tok.nextToken(), decimalDelimiter.charValue()))
						{
							bFoundSample = true;
							break;
						}
					}
					if(bFoundSample)
					{
						break;
					}
				}
				else if(srcString.indexOf("Serial Number:") != -1)
				{
					//this is where tab-delimited text files say their logger SN is
					serialNumber = srcString.substring(srcString.lastIndexOf("Serial Number:") + "Serial Number:".length(), srcString.indexOf("--")).trim();
				}
			}
			// After the break, getLineNumber is the 1-based number of the data line just read; if
			// no line qualified the loop ran to the end and this is the file's line count.
			line = lnReader.getLineNumber();//1-based line number of the first data line

			// If the metadata file cannot be opened, FileNotFoundException switches to building
			// channels from the column headers; any other failure here becomes a generic parse
			// OException.
			try
			{
				//read meta info text file if available
				reader2 = new BufferedReader(new FileReader(metaFileName));
				srcString = reader2.readLine();
				// Each metadata line holds a key, a value and, for numbers with grouping commas,
				// more comma-split pieces.
				tok = new StringTokenizer(srcString, separator.toString());
				OChannel channel = new OChannel();
				// The loop only ends through the NullPointerException thrown below when readLine
				// returns null at end of file.
				while(true)
				{
					// Extra tokens are joined back with commas: the line "Max Value","1,234.5"
					// yields key "Max Value" and, after stripping quotes, value "1,234.5", which
					// df parses as 1234.5.
					String key = tok.nextToken();
					String value = tok.nextToken();
					while(tok.hasMoreTokens())
					{
						//re-add commas to numbers
						value = value + "," + tok.nextToken();
					}
					// Stripping drops the first and last characters, so a quoted item must be
					// quoted at both ends; the rest is then trimmed.
					if(key.indexOf("\"") != -1)
					{
						key = key.substring(1, key.length() - 1).trim();
					}

					if(value.indexOf("\"") != -1)
					{
						value = value.substring(1, value.length() - 1).trim();
					}

					// A Series line starts a new channel; every later key applies to that most
					// recent channel and its fresh config until the next Series line.
					if(key.equals("Series"))
					{
						channel = new OChannel();
						channel.setReal(true);
						channel.setEnabled(true);
						// The interval list holds the same OIntervalItem twice, with its log
						// interval set to -1.
						OIntervalItem item = new OIntervalItem();
						ArrayList intervalList = new ArrayList();
						item.setLogIntervalSeconds(-1);
						intervalList.add(item);
						intervalList.add(item);
						channel.setIntervals(intervalList);
						try
						{
							// An unknown series name throws; readers are closed and the exception
							// reaches the generic catch below, which turns it into a parse
							// OException.
							readTextFile_setMeasurementType(value, channel);
						}
						catch(Exception e)
						{
							reader.close();
							lnReader.close();
							throw e;
						}
						// Each series gets its own empty config, so keys such as Serial Number or
						// Deployment that follow a Series line only reach that series' parameters.
						config = ologger.getEmptyParameters();
						channel.setLoggerParameters(config);
						channel.setOLogger(ologger);
						channelList.add(channel);
					}
					else if(key.equals("Model"))
					{
						ologger.setProductName(value);
						// The vendor name is chosen by whether the lower-case model contains
						// either of two fixed substrings.
						if(value.toLowerCase().lastIndexOf("onset") == -1 && value.toLowerCase().lastIndexOf("hobo") == -1)
						{
							config.setVendorName("Unknown");
						}
						else
						{
							config.setVendorName("Onset Computer Corporation");
						}
					}
					else if(key.equals("Points Used"))
					{
						channel.setSampleCount(Integer.parseInt(value));
					}
					else if(key.equals("First Point"))
					{
						// The pattern needs three fraction digits, so the value is padded: for
						// "01/02/09 10:00:00.5" the length minus the dot's index is 2, then 3, so
						// two zeros are added to give ".500".
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS");
						//pad the fraction of a second to three digits
						while(value.length() - value.lastIndexOf(".") <= 3)
						{
							value = value + "0";
						}
						Calendar c = Calendar.getInstance();
						c.setTime(dateFormat.parse(value));
						// ULGHelp picks a custom time zone ID for the parsed calendar; the zone's
						// raw offset and DST savings go into the config below.
						value = ULGHelp.getCustomTimeZoneID(c);
						//time zone calculation:-----------------------------------------------------------------
						TimeZone tz = TimeZone.getTimeZone(value);
						c.setTimeZone(tz);
						//-----------------------------------------------------------------
						channel.setFirstSampleTime(c);
						config.setFirstSampleTime(c);
						config.setLaunchTime(c);
						config.setCreationDate(c);
						config.setRawTZOffset(tz.getRawOffset());
						// TZOffset is raw offset plus DST savings, so a zone with DST counts the
						// shift whether or not it is in effect on the first sample date.
						config.setTZOffset(tz.getRawOffset() + tz.getDSTSavings());
					}
					else if(key.equals("Max Value"))
					{
						// df already carries the user's decimal separator, so metadata numbers
						// must use the same separator as the data.
						channel.setChannelMax(df.parse(value).doubleValue());
					}
					else if(key.equals("Min Value"))
					{
						channel.setChannelMin(df.parse(value).doubleValue());
					}
					else if(key.equals("Avg Value"))
					{
						channel.setAverage(df.parse(value).doubleValue());
					}
					else if(key.equals("Serial Number"))
					{
						config.setSerialNumber(value);
					}
					else if(key.equals("Version Number"))
					{
						// The version must fit a short; a larger or non-numeric value throws and
						// becomes a generic parse error.
						config.setVersion(Short.parseShort(value));
					}
					else if(key.indexOf("Memory Size") != -1)
					{
						config.setMemorySize(Integer.parseInt(value));
					}
					else if(key.startsWith("Description"))
					{
						config.setLaunchDescription(value);
						ologger.setLaunchDescription(config.getLaunchDescription());
					}
					else if(key.equals("Deployment"))
					{
						config.setDeploymentNumber(Integer.parseInt(value));
					}

					//**********************
					//get the next line before continuing
					try
					{
						// readLine returns null at end of file, and the StringTokenizer
						// constructor then throws the NullPointerException that ends the loop.
						tok = new StringTokenizer(reader2.readLine(), separator.toString());
					}
					catch(NullPointerException npe)
					{
						//no more lines.
						reader2.close();
						break;
					}
				}
			}
			catch(FileNotFoundException e)
			{
				//no meta file: build the channels from the column headers of the datafile
				bMetaData = false;
				reader = new BufferedReader(new FileReader(file));
				i = 0;
				do
				{
					srcString = reader.readLine();
					i++;
				}
				while(i < line - 1);
				//count the remaining lines of the datafile
				while(lnReader.readLine() != null)
				{
				}
				int lastLine = lnReader.getLineNumber();
				int sampleCount = lastLine - line;
				// At least two data lines are needed: when the data starts on the last line, or no
				// data line was found, line equals lastLine.
				if(line >= lastLine)
				{
					throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Couldn't find any data in the datafile.\n" +
							"Please ensure that your data separator options are correct.");
				}
				sampleCount++;
				// The header row is split like a data row, so one or two leading tokens are
				// skipped, matching whether date and time form one column or two.
				tok = new StringTokenizer(srcString, dataDelimiter.toString());
				//skip the date/time column headers
				if(dataDelimiter.equals(dateTimeDelimiter))
				{
					tok.nextToken();
					tok.nextToken();
				}
				else
				{
					tok.nextToken();
				}
				while(tok.hasMoreTokens())
				{
					// Each remaining header becomes a channel; the header text drives the
					// measurement type and unit, for example "Temp (°F)".
					String columnHeader = tok.nextToken().trim();
					OChannel channel = new OChannel();
					channel.setReal(true);
					channel.setEnabled(true);
					try
					{
						readTextFile_setMeasurementType(columnHeader, channel);
					}
					catch(Exception e1)
					{
						reader.close();
						lnReader.close();
						// Any header that setMeasurementType cannot handle becomes an
						// unknown-column-header OException after closing both readers.
						m_onsetsystem.writeLoggingMessage("Unknown Column Header in OIO.readTextFile:" + e);
						throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, OMessageLibrary.getMessage(OMessageLibrary.UNKNOWN_COLUMN_HEADER));
					}
					channel.setLoggerParameters(config);
					channel.setOLogger(ologger);
					// The first sample time is taken from the first valid sample of this column
					// while the data is read.
					channel.getFirstSampleTime().set(Calendar.YEAR, 1492);//marks the first sample time as not yet read
					// sampleCount is the number of data lines, which caps how many samples the
					// buffer can hold; blank or invalid cells leave unused slots that are trimmed
					// later.
					channel.setSampleCount(sampleCount);
					OIntervalItem item = new OIntervalItem();
					ArrayList intervalList = new ArrayList();
					item.setLogIntervalSeconds(-1);
					intervalList.add(item);
					intervalList.add(item);
					channel.setIntervals(intervalList);
					channelList.add(channel);
				}
				// With no metadata, version, deployment and memory size get fixed defaults and the
				// vendor is unknown; description, serial and model come from the dialog further
				// down.
				config.setVersion(0);
				config.setDeploymentNumber(-1);
				config.setMemorySize(-1);
				config.setVendorName("Unknown");
				reader.close();
			}
			catch(Exception e)
			{
				// Any other metadata failure, such as a bad number or date, closes the readers and
				// is reported as a generic parse error.
				reader.close();
				lnReader.close();
				if(reader2 != null) reader2.close();
				m_onsetsystem.writeLoggingMessage("Unknown error in OIO.readTextFile:" + e);
				e.printStackTrace();
				throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "An error has occurred while parsing your text file.\n" +
						"Please ensure that your datafile is in the correct format and that you have chosen the correct separator options.");
			}
			//READ DATA FILE
			sampleBufferList = new ArrayList();
			// Reads the samples: each row's date/time becomes a millisecond offset from the
			// channel's first sample time, stored with the parsed value in that channel's buffer.
			try
			{
				// The skip loop reads line-1 lines, at least one, so the readLine below returns
				// the first data line.
				reader = new BufferedReader(new FileReader(file));
				i = 0;
				do
				{
					reader.readLine();
					i++;
				}
				while(i < line - 1);
				SampleBuffer buffer;
				// One buffer per channel, sized by its sample count (Points Used from metadata, or
				// the data line count); more valid samples than that throw
				// ArrayIndexOutOfBoundsException, which becomes a generic parse error.
				for(i=0; i<channelList.size(); i++)
				{
					buffer = new SampleBuffer(this, ((OChannel)channelList.get(i)).getSampleCount()); 
					sampleBufferList.add(buffer);
				}
				// Only the first data row's column count is checked: with 3 channels and date and
				// time split by the data delimiter there must be 5 tokens, otherwise 4.
				tok = new StringTokenizer(reader.readLine(), dataDelimiter.toString());
				if(dataDelimiter.equals(dateTimeDelimiter))
				{
					if(tok.countTokens() != channelList.size() + 2)
					{
						throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Couldn't find the proper number of channels.\n" +
								"Please ensure that your data separator options are correct.");
					}
				}
				else
				{
					if(tok.countTokens() != channelList.size() + 1)
					{
						throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Couldn't find the proper number of channels.\n" +
								"Please ensure that your data separator options are correct.");
					}
				}
				//add the time value
				while(true)//while there are still lines of data remaining in the datafile
				{
					// When the data and date/time delimiters are the same, date and time are
					// separate tokens joined back: "01/02/09,10:00:00,21.5" gives
					// "01/02/09,10:00:00" for the date+','+time pattern.
					String date = tok.nextToken();
					String datetime = date;
					if(dataDelimiter.equals(dateTimeDelimiter))
					{
						datetime = date + dateTimeDelimiter + tok.nextToken();
					}
					Calendar c = null;
					try
					{
						// ULGHelp.parseSpecial does the parse; any failure closes the readers and
						// reports a date/time separator problem.
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern + dateTimeDelimiter + timeFormatPattern);
						c = Calendar.getInstance();
						c.setTime(ULGHelp.parseSpecial(sdf ,datetime));
					}
					catch(Exception e)
					{
						reader.close();
						lnReader.close();
						throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Couldn't parse the date/time string.\n" +
								"Please ensure that your date/time separator options are correct.");
					}
					//time zone calculation:-----------------------------------------------------------------
					TimeZone tz = TimeZone.getTimeZone(ULGHelp.getCustomTimeZoneID(c));
					// The zone ID is chosen per row from the parsed calendar, so rows across a DST
					// change can get different zones.
					c.setTimeZone(tz);
					//-----------------------------------------------------------------

					for(i=0; i<channelList.size(); i++)
					{
						// Each channel's token is always consumed, even if it is not a number, so
						// later values stay in their own columns.
						String sample = tok.nextToken();
						if(readTextFile_validSample(sample, decimalDelimiter.charValue()))
						{
							//replace first sample time if necessary.
							if(!bMetaData)
							{
								// Without metadata, a channel's first valid sample replaces the
								// marker time and also sets the shared config's first sample,
								// launch and creation times and offsets.
								if((((OChannel)channelList.get(i)).getFirstSampleTime().get(Calendar.YEAR) == 1492))
								{
									((OChannel)channelList.get(i)).setFirstSampleTime(c);
									config.setFirstSampleTime(c);
									config.setLaunchTime(c);
									config.setCreationDate(c);
									config.setRawTZOffset(tz.getRawOffset());
									config.setTZOffset(tz.getRawOffset() + tz.getDSTSavings());
								}
							}

							// Times are stored as milliseconds after the channel's first sample: a
							// row at 10:05:00 for a channel that starts at 10:00:00 gives
							// 300000.0.
							long timeDiff = (c.getTimeInMillis() - ((OChannel)channelList.get(i)).getFirstSampleTime().getTimeInMillis());
							((SampleBuffer)sampleBufferList.get(i)).addSample((double)timeDiff, df.parse(sample).doubleValue());
						}
					}
					try
					{
						// readLine returns null at end of file, and the StringTokenizer
						// constructor's NullPointerException ends the row loop.
						tok = new StringTokenizer(reader.readLine(), dataDelimiter.toString());
					}
					catch(NullPointerException npe)
					{
						break;//no more lines.
					}
				}
			}
			catch(FileNotFoundException e)
			{
				// This reports the data file as missing after closing the readers; the message
				// asks for the metadata and data files to sit in the same directory.
				reader.close();
				lnReader.close();
				System.out.println(file.getAbsolutePath() + " not found.");
				throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Data file not found.\n" +
						"Please ensure that BoxCar Pro is exporting a metadata file, and that the data file and metadata file are in the same directory.");
			}
			catch(OException e)
			{
				// OExceptions raised above already carry a user message, so they pass through
				// after the readers are closed.
				reader.close();
				lnReader.close();
				throw e;
			}
			catch(Exception e)
			{
				reader.close();
				lnReader.close();
				m_onsetsystem.writeLoggingMessage("Unknown error in OIO.readTextFile:" + e);
				e.printStackTrace();
				throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "An error has occurred while parsing your text file.\n" +
						"Please ensure that your datafile is in the correct format and that you have chosen the correct separator options.");
			}
			// With no metadata, the user supplies description, serial number, model and each
			// column's unit in a second dialog.
			if(!bMetaData)
			{
				//try to fill in columns 
				try
				{
					String sWinTitle = "Text File Information";
					TextImportMetaDialog infoDialog;
					// The dialog is owned by a_oParent when one is given, otherwise by the main
					// frame.
					if(a_oParent == null){
						 infoDialog = new TextImportMetaDialog(m_onsetsystem.getMilebexFrame(), sWinTitle, channelList, true);
					}else{
						 infoDialog = new TextImportMetaDialog(a_oParent, sWinTitle, channelList, true);
					}
					infoDialog.initComponents();
					infoDialog.setSerialNumber(serialNumber);
					OSwingUtilities.centerWindow(infoDialog);
					infoDialog.showWindow(false);
					// Without OK the whole import is discarded and null is returned, although all
					// samples have already been read.
					if(!infoDialog.m_bOKClicked)
					{
						reader.close();
						lnReader.close();
						return null;
					}
					String sDescr = infoDialog.getDescription();
					config.setLaunchDescription(sDescr);
					ologger.setLaunchDescription(config.getLaunchDescription());
					
					config.setSerialNumber(infoDialog.getSerialNumber());
					ologger.setProductName(infoDialog.getModel());
					// units is indexed like channelList, so the dialog must return one unit index
					// per channel.
					int[] units = infoDialog.getUnits();
					for(i=0;i<channelList.size();i++)
					{
						((OChannel)channelList.get(i)).getMeasurementObj().setUnitIndex(units[i]);
					}
					
				}
				catch(Exception e)
				{
					reader.close();
					lnReader.close();
					throw e;
				}
			}
			double[] sensorData; 
			for(i=0; i<channelList.size(); i++)
			{
				// Without metadata, getStatistics supplies min, max, average and standard
				// deviation at indices 0 to 3; with metadata, the file's Min, Max and Avg values
				// are kept.
				if(!bMetaData)
				{
					//init data in channel -- min, max, average, sd:
					sensorData = OSwingUtilities.getStatistics(((SampleBuffer)sampleBufferList.get(i)).getValues());
					((OChannel)channelList.get(i)).setChannelMin(sensorData[0]);
					((OChannel)channelList.get(i)).setChannelMax(sensorData[1]);
					((OChannel)channelList.get(i)).setAverage(sensorData[2]);
					((OChannel)channelList.get(i)).setStdDev(sensorData[3]);
				}
				((OChannel)channelList.get(i)).addSensorData(((SampleBuffer)sampleBufferList.get(i)).getValues(), ((SampleBuffer)sampleBufferList.get(i)).getValues().length);
				((OChannel)channelList.get(i)).setTimeArray(((SampleBuffer)sampleBufferList.get(i)).getTimes());
			}
			// The data set holds all channels and is registered on the generic logger; each
			// channel's parameters then point back to it.
			ODataSet set = new ODataSet(channelList, ologger);
			ologger.addDataSet(set);
			// Finds the earliest first sample: e.g. channel times 10:05, 10:00, 10:02 leave 10:00.
			// Channels still holding the marker year are passed over, and start only as the
			// candidate if channel 0 has none.
			Calendar sampleTime = ((OChannel)channelList.get(0)).getFirstSampleTime();
			for(i=0;i<channelList.size();i++)
			{
				((OChannel)channelList.get(i)).getLoggerParameters().setDataSet(set);
				// A channel still marked 1492 has no sample and is passed over.
				Calendar channelTime = ((OChannel)channelList.get(i)).getFirstSampleTime();
				// A real time replaces the candidate if the candidate still has the marker year or
				// is later than this channel's time.
				if(channelTime.get(Calendar.YEAR) != 1492 && (sampleTime.get(Calendar.YEAR) == 1492 || sampleTime.getTimeInMillis() > channelTime.getTimeInMillis()))
				{
					sampleTime = channelTime;
				}
			}
			//time zone calculation:-----------------------------------------------------------------
			sampleTime.setTimeZone(TimeZone.getTimeZone(ULGHelp.getCustomTimeZoneID(sampleTime)));
			//-----------------------------------------------------------------
			set.setFirstSampleTime(sampleTime);
			// The launch time is set equal to the earliest first sample time.
			set.setLastLaunchTime(sampleTime);
			set.setTZOffset(sampleTime.getTimeZone().getRawOffset() + sampleTime.getTimeZone().getDSTSavings());
			lnReader.close();
			reader.close();
			ArrayList channels = set.getChannels();
			for(i = 0; i < channels.size(); i++)
			{
				// Each channel is replaced in the set's list by the channel that convertToUnits
				// returns for its preferred SI unit index.
				channels.set(i, ((OChannel)channels.get(i)).convertToUnits(((OChannel)channels.get(i)).getPrefSIUnitIndex()));
			}
			return set;
		}
	}

	
	/**
	 * Splits a header such as "Temp (°F)" into title "Temp" and unit "°F", then picks the
	 * measurement from the first matching title substring in a fixed order. Order matters: "Dew
	 * Point Temp" matches "temp" before "dew point". Callers pass headers with a unit in
	 * parentheses; unit stays null when either parenthesis is missing.
	 */
	protected void readTextFile_setMeasurementType(String channelHeader, OChannel channel) throws Exception
	{
		String strField = channelHeader;
		String title = channelHeader;
		int lParen = strField.indexOf("(");
		int rParen = strField.indexOf(")");
		String unit = null;
		// Only a single trailing space before "(" is trimmed from the title; the unit is whatever
		// lies between the first "(" and the first ")".
		if(lParen != -1)
		{
			title = strField.substring(0, lParen);
			if(title.charAt(title.length()- 1) == ' ')
			{
				title = title.substring(0, title.length() - 1);
			}
			if(rParen != -1)
			{
				unit = strField.substring(lParen + 1, rParen);
			}
		}
		String strLCTitle, strLCUnit;
		// When m_bOnMac is set, one character in the unit is swapped for another before matching.
		if(m_onsetsystem.getMilebexFrame().m_bOnMac)
		{
			unit = unit.replace('\u00af', '\u00f8');
		}
		strLCTitle = title.toLowerCase();
		strLCUnit = unit.toLowerCase();

		//TEMPERATURE CHANNEL
		if((strLCTitle.indexOf("temp") != -1))
		{
			channel.setChanIdentifier(1);
			channel.setObjMeasurement(new OMTemp_Thermistor());
			// Any "f" in the lower-case unit selects the measurement's preferred US unit, else its
			// preferred SI unit: "°F" gives US, "°C" gives SI.
			if(strLCUnit.lastIndexOf("f") != -1) 
			{
				channel.getObjMeasurement().setUnitIndex(channel.getObjMeasurement().getPrefUSUnitIndex());//F
			}
			else
			{
				channel.getObjMeasurement().setUnitIndex(channel.getObjMeasurement().getPrefSIUnitIndex());//C
			}
		}
		//DEWPOINT CHANNEL
		else if((strLCTitle.indexOf("dew point") != -1))
		{
			channel.setChanIdentifier(6);
			channel.setObjMeasurement(new OMDewPoint_Ohmic());
			if(strLCUnit.lastIndexOf("f") != -1) 
			{
				channel.getObjMeasurement().setUnitIndex(channel.getObjMeasurement().getPrefUSUnitIndex());//F
			}
			else
			{
				channel.getObjMeasurement().setUnitIndex(channel.getObjMeasurement().getPrefSIUnitIndex());//C
			}
		}
		//RELATIVE HUMIDITY CHANNEL
		else if((strLCTitle.indexOf("rh") != -1))
		{
			// Any title containing "rh" lands here with unit index 0, whatever unit text follows.
			channel.setChanIdentifier(2);
			channel.setObjMeasurement(new OMRH_Sensirion());
			channel.getObjMeasurement().setUnitIndex(0);
		}
		//PRESSURE CHANNEL
		else if((strLCTitle.indexOf("pres") != -1))
		{
			channel.setChanIdentifier(7);
			channel.setObjMeasurement(new OMPressure_Otter());
			// Unit text is matched against the measurement's unit options; with no match the
			// measurement is replaced by a generic one.
			readTextFile_setUnitIndex(channel, unit);
		}
		//LIGHT INTENSITY (LUX) CHANNEL
		else if((strLCTitle.indexOf("intensity") != -1))
		{
			channel.setChanIdentifier(3);
			channel.setObjMeasurement(new OMLightIntensityLumens());
			readTextFile_setUnitIndex(channel, unit);
		}
		//WIND SPEED CHANNEL
		else if((strLCTitle.indexOf("wind speed") != -1))
		{
			channel.setChanIdentifier(16);
			channel.setObjMeasurement(new OMWindWCA_HWS());
			readTextFile_setUnitIndex(channel, unit);
		}
		//GUST SPEED CHANNEL
		else if((strLCTitle.indexOf("gust speed") != -1))
		{
			// Gust speed uses the same identifier and measurement class as wind speed;
			// setProp(title) tells them apart, and the check at the end keeps that name.
			channel.setChanIdentifier(16);
			channel.setObjMeasurement(new OMWindWCA_HWS());
			readTextFile_setUnitIndex(channel, unit);
			channel.getObjMeasurement().setProp(title);
		}
		//SOLAR RADIATION CHANNEL
		else if((strLCTitle.indexOf("solar rad") != -1))
		{
			channel.setChanIdentifier(19);
			channel.setObjMeasurement(new OMSolarRad_HWS());
			readTextFile_setUnitIndex(channel, unit);
		}
		//CO2 CHANNEL
		else if((strLCTitle.indexOf("co2") != -1))
		{
			channel.setChanIdentifier(27);
			channel.setObjMeasurement(new OMCarbonDioxide());
			channel.getObjMeasurement().setUnitIndex(0);
		}
		//RAIN CHANNEL
		else if((strLCTitle.indexOf("rain") != -1))
		{
			channel.setChanIdentifier(17);
			channel.setObjMeasurement(new OMRain_HWS());
			readTextFile_setUnitIndex(channel, unit);
		}
		//PAR CHANNEL
		else if((strLCTitle.indexOf("par") != -1))
		{
			// These series keep the header's unit text on a generic OMeasurement instead of a
			// dedicated class.
			channel.setChanIdentifier(22);
			OMeasurement measCh = new OMeasurement();
			measCh.setUnit(unit);
			channel.setObjMeasurement(measCh);
		}
		//WIND DIRECTION CHANNEL
		else if((strLCTitle.indexOf("wind direction") != -1))
		{
			channel.setChanIdentifier(20);
			OMeasurement measCh = new OMeasurement();
			measCh.setUnit(unit);
			channel.setObjMeasurement(measCh);
		}
		//SOIL MOISTURE CHANNEL
		else if((strLCTitle.indexOf("soil moisture") != -1))
		{
			channel.setChanIdentifier(18);
			OMeasurement measCh = new OMeasurement();
			measCh.setUnit(unit);
			channel.setObjMeasurement(measCh);
		}
		//LEAF WETNESS CHANNEL
		else if((strLCTitle.indexOf("leaf wetness") != -1))
		{
			channel.setChanIdentifier(21);
			OMeasurement measCh = new OMeasurement();
			measCh.setUnit(unit);
			channel.setObjMeasurement(measCh);
		}
		//COUNTS CHANNEL
		else if((strLCTitle.indexOf("counts") != -1))
		{
			channel.setChanIdentifier(15);
			channel.setObjMeasurement(new OMCounts());
		}
		//ACCELERATION CHANNEL
		else if((strLCTitle.indexOf("accel") != -1))
		{
			String axisTitle;
			String axisShortTitle;
			// Axis detection: "x " or "x-" in the title means X, e.g. "x accel"; otherwise any "y"
			// means Y; everything else is Z.
			if (strLCTitle.indexOf("x ") != -1 || strLCTitle.indexOf("x-") != -1) {
				channel.setChanIdentifier(33);
				axisTitle = "X-Axis Acceleration (+/- 3g)";
				axisShortTitle = "X Accel";
			} else if (strLCTitle.indexOf("y") != -1 || strLCTitle.indexOf("y-") != -1) {
				channel.setChanIdentifier(34);
				axisTitle = "Y-Axis Acceleration (+/- 3g)";
				axisShortTitle = "Y Accel";
			} else {
				channel.setChanIdentifier(35);
				axisTitle = "Z-Axis Acceleration (+/- 3g)";
				axisShortTitle = "Z Accel";
			}
			channel.setObjMeasurement(new OMAcceleration(axisTitle,
					axisShortTitle, 
					256.0,
					3));
			readTextFile_setUnitIndex(channel, unit);
		}
		//SUM VECTOR CHANNEL
		else if((strLCTitle.indexOf("sum vector") != -1))
		{
			channel.setChanIdentifier(36);
			channel.setObjMeasurement(new OMUnitVector());
			readTextFile_setUnitIndex(channel, unit);
		}
		//TILT CHANNEL
		else if((strLCTitle.indexOf("tilt") != -1))
		{
			String axisTitle;
			String axisShortTitle;
			int xyz;
			// For tilt the Y test needs "y " or "y-"; xyz passes axis index 0, 1 or 2 to
			// OMRotation.
			if (strLCTitle.indexOf("x ") != -1 || strLCTitle.indexOf("x-") != -1) {
				channel.setChanIdentifier(33);
				axisTitle = "X-Axis Tilt";
				axisShortTitle = "X Tilt";
				xyz = 0;
			} else if (strLCTitle.indexOf("y ") != -1 || strLCTitle.indexOf("y-") != -1) {
				channel.setChanIdentifier(34);
				axisTitle = "Y-Axis Tilt";
				axisShortTitle = "Y Tilt";
				xyz = 1;
			} else {
				channel.setChanIdentifier(35);
				axisTitle = "Z-Axis Tilt";
				axisShortTitle = "Z Tilt";
				xyz = 2;
			}
			channel.setObjMeasurement(new OMRotation(axisTitle, axisShortTitle, 3, xyz));
			readTextFile_setUnitIndex(channel, unit);
		}
		else
		{
			// An unmatched title gets a generic measurement with the header's unit text and
			// identifier 4.
			OMeasurement measCh = new OMeasurement();
			measCh.setUnit(unit);
			channel.setObjMeasurement(measCh);
			channel.setChanIdentifier(4);
		}
		// The title becomes the long name; the short name is set only if still empty, so a name
		// already set, as for gust speed, is kept.
		channel.getObjMeasurement().setLongProp(title);
		if(channel.getObjMeasurement().getProp() == null || channel.getObjMeasurement().getProp().equals(""))
		{
			channel.getObjMeasurement().setProp(title);
		}
	}

	/**
	 * Picks the first unit option found inside the lower-case unit text, with a few other
	 * spellings accepted, and returns as soon as one matches.
	 */
	protected void readTextFile_setUnitIndex(OChannel channel, String unit)
	{
		String optStr;
		String lcUnit = unit.toLowerCase();
		for(int i=0;i< channel.getObjMeasurement().getUnitOptions().length; i++)
		{
			optStr = channel.getObjMeasurement().getUnitOptions()[i].toLowerCase();
			// Matching is a substring test, so option "c" would match any unit text containing c;
			// the option order decides which index wins.
			if(lcUnit.lastIndexOf(optStr) != -1)
			{
				// "pa" is found inside "kpa", so it is skipped for kilopascal units and a later
				// "kpa" option can match instead.
				if(optStr.equals("pa") && lcUnit.lastIndexOf("kpa") != -1)
				{
					//do nothing. Pa flag incorrectly caught kPa
				}
				else
				{
					channel.getObjMeasurement().setUnitIndex(i);
					return;
				}
			}
			else if(optStr.lastIndexOf("lum") != -1 && lcUnit.lastIndexOf("lum/sqf") != -1)
			{
				// "lum/sqf" in the unit text selects the first option containing "lum".
				channel.getObjMeasurement().setUnitIndex(i);
				return;
			}
			else if(optStr.equals("\u00b0") && lcUnit.equals("deg"))
			{
				// The words "deg", "m/s2" and "ft/s2" are accepted for their symbol options.
				channel.getObjMeasurement().setUnitIndex(i);
				return;
			}
			else if(optStr.equals("m/s\u00b2") && lcUnit.equals("m/s2"))
			{
				channel.getObjMeasurement().setUnitIndex(i);
				return;
			}
			else if(optStr.equals("ft/s\u00b2") && lcUnit.equals("ft/s2"))
			{
				channel.getObjMeasurement().setUnitIndex(i);
				return;
			}
		}
		//no unit option matched: fall back to a generic measurement with the given unit
		OMeasurement measCh = new OMeasurement();
		measCh.setUnit(unit);
		// Only the measurement object is replaced; the channel identifier set by the caller stays.
		channel.setObjMeasurement(measCh);
	}

	/**
	 * Checks if a given text file field can be parsed into a valid double 
	 * @param a_sString
	 * @return
	 */
	protected boolean readTextFile_validSample(String a_sString, char a_cDecSep)
	{
		// Returns true when DecimalFormat.parse accepts the string; because parse(String) reads
		// only a leading numeric prefix, "12abc" counts as valid while "abc", "" and " " do not.
		try
		{
			DecimalFormat df = new DecimalFormat();
			DecimalFormatSymbols df_s = new DecimalFormatSymbols();
			df_s.setDecimalSeparator(a_cDecSep);
			df.setDecimalFormatSymbols(new DecimalFormatSymbols());
			df.parse(a_sString).doubleValue();
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Maps an event description to its event type, or -1 if it is unknown.
	 */
	protected int readTextFile_eventType(String eventDescription)
	{
		// Matching is exact on the lower-cased text; several names share a code (button down and
		// coupler attached are both 1), and any unknown name gives -1.
		String eventElement = eventDescription.toLowerCase();

		if(eventElement.equals("bad battery"))
		{
			return 4;
		}
		if(eventElement.equals("button down"))
		{
			return 1;
		}
		if(eventElement.equals("button up"))
		{
			return 0;
		}
		if(eventElement.equals("custom event"))
		{ 
			return 14; 
		}
		if(eventElement.equals("end of file"))
		{
			return 15; 
		}
		if(eventElement.equals("ext. line event"))
		{ 
			return 7; 
		}
		if(eventElement.equals("good battery"))
		{
			return 5; 
		}
		if(eventElement.equals("coupler attached"))
		{
			return 1;
		}
		if(eventElement.equals("coupler detached"))
		{
			return 0;
		}
		if(eventElement.equals("host connected"))
		{ 
			return 6; 
		}
		if(eventElement.equals("line 1 closed"))
		{
			return 9; 
		}
		if(eventElement.equals("line 1 open"))
		{
			return 8; 
		}
		if(eventElement.equals("line 2 closed"))
		{
			return 11; 
		}
		if(eventElement.equals("line 2 open"))
		{
			return 10; 
		}
		if(eventElement.equals("line 3 closed"))
		{
			return 13; 
		}
		if(eventElement.equals("line 3 open"))
		{
			return 12; 
		} 
		if(eventElement.equals("started"))
		{
			return 2; 
		}
		if(eventElement.equals("stopped"))
		{
			return 3; 
		}
		return -1;
	}

	/**
	 * StringTokenizer skips empty tokens, so consecutive delimiters would shift
	 * all following values one column to the left. This fills every empty token
	 * (including a trailing one) with the replacement string.
	 * @param line
	 * @param delimiter
	 * @param replacement
	 * @return the line without empty tokens
	 */
	protected String readTextFile_replaceBlankTokens(String line, Character delimiter, String replacement)
	{
		// Example with ',' and " ": "1,a,,b," becomes "1,a, ,b," and then "1,a, ,b, ".
		String sDelim = delimiter.toString();
		// replaceAll does not overlap matches, so ",,," first becomes ", ,," and needs a second
		// pass to give ", , ,"; the loop repeats until no doubled delimiter is left.
		while(line.indexOf(sDelim + sDelim) != -1)
		{
			line = line.replaceAll(sDelim + sDelim, sDelim + replacement + sDelim);
		}
		// A trailing delimiter means an empty last token, which is filled as well.
		if(line.charAt(line.length() - 1) == delimiter)
		{
			line = line + replacement;
		}
		return line;
	}

	protected OLogger readTextFile_findCorrespondingOlogger(HashMap metaMap, ArrayList loggerList)
	{
		// Returns the first logger whose serial number and deployment number both match the
		// series' logger entry, or null if none does.
		OLogger result = null;
		for(int i=0;i<loggerList.size();i++)
		{
			OLogger lgr = (OLogger)loggerList.get(i);
			if((lgr.getSerialNumber().equals(metaMap.get("serialNumber").toString())) && (lgr.getDeploymentNumber() == Integer.parseInt(metaMap.get("deploymentNumber").toString())))
			{
				result = lgr;
				break;
			}
		}
		return result;
	}

	/**
	 * Imports a text file with a YAML header: lines up to a "------------" divider are YAML giving
	 * the data format, loggers and series, and each later row holds a record number, date/time and
	 * one column per series. Value, state and event series become channels with SampleBuffers, and
	 * internal-event columns become OEvents. At end of file one ODataSet is built, shared by all
	 * loggers.
	 */
	public ODataSet readAlarmsV2TextFile(File file) throws FileNotFoundException, Exception
	{
		Calendar defaultDateCal = Calendar.getInstance();
		// The fixed creation date is midnight on 1 January 1970; getTime() makes the Calendar
		// compute that instant in the default zone, and the later setTimeZone keeps the instant
		// while changing the zone.
		defaultDateCal.set(1970, 0, 1, 0, 0, 0);
		defaultDateCal.set(Calendar.MILLISECOND, 0);
		defaultDateCal.getTime();
		String dataSplitter = "------------";
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols df_s = new DecimalFormatSymbols();
		// All three maps are keyed by the series' index in Series Info, so channels, buffers and
		// event types line up with the column order.
		HashMap sampleBufferHashMap = new HashMap();//0 based keys.
		HashMap seriesChannelHashMap = new HashMap();
		HashMap seriesEventHashMap = new HashMap();//contains event types
		ArrayList events = new ArrayList();
		ArrayList loggers = new ArrayList();

		String srcString;//temporary string
		LineNumberReader lnReader = new LineNumberReader(new FileReader(file));
		String yamlConfigSection = "";
		// Everything before the divider line is collected as YAML; if no divider exists the whole
		// file is collected and no data rows follow.
		while((srcString = lnReader.readLine()) != null && !srcString.startsWith(dataSplitter))
		{
			yamlConfigSection = yamlConfigSection + srcString + "\n";
		}

		// An empty header only happens when the divider is the first line.
		if(yamlConfigSection.equals(""))
		{
			lnReader.close();
			throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Could not determine the separating point between the text file's header and data.\n" +
					"Please ensure that your datafile is in the correct format.");
		}

		//skip over blank lines and the column header line
		while((srcString = lnReader.readLine()) != null && srcString.equals(""))
		{ 
		}

		// The first data line is read ahead for the column check, then reset so the data loop
		// reads it again; reset needs the line to fit in the 2000-character mark limit.
		lnReader.mark(2000);
		String firstDataLine = lnReader.readLine();
		// Line number of the first data line; the total line count below is measured from it.
		int dataLinePointer = lnReader.getLineNumber();
		lnReader.reset();
		LineNumberReader lnReader2 = new LineNumberReader(new FileReader(file));
		while(lnReader2.readLine() != null)
		{
			//do nothing - increment line counter 
		}

		int totalNumberOfDataLines = lnReader2.getLineNumber() - dataLinePointer + 1;
		lnReader2.close();

		try
		{
		// The YAML top level must be a mapping and the three sections must cast to HashMap and
		// ArrayList, or a ClassCastException reaches the outer catch.
		HashMap configMap = (HashMap)YAML.load(yamlConfigSection);

		HashMap hmDataFormatMap = (HashMap)configMap.get("Data Format");
		// Only the first character of each delimiter setting is used.
		Character dataDelimiter = new Character(hmDataFormatMap.get("dataDelimiter").toString().charAt(0));
		Character dateTimeDelimiter = new Character(hmDataFormatMap.get("dateTimeDelimiter").toString().charAt(0));
		Character decimalDelimiter = new Character(hmDataFormatMap.get("decimalSeparator").toString().charAt(0));
		String dateFormatPattern = hmDataFormatMap.get("dateFormat").toString();
		String timeFormatPattern = hmDataFormatMap.get("timeFormat").toString();
		double gmtOffset = Double.parseDouble(hmDataFormatMap.get("gmtOffset").toString());
		boolean daylightSavings = Boolean.valueOf(hmDataFormatMap.get("daylightSavings").toString());
		df_s.setDecimalSeparator(decimalDelimiter.charValue());
		df.setDecimalFormatSymbols(df_s);
		
		//Create TimeZone	
		double dGMTOffset = gmtOffset;
		// Builds a fixed GMT offset ID: gmtOffset -5 with daylightSavings gives -4, -14400000 ms,
		// hours -4 and minutes 00, so "GMT-4:00"; 5.5 gives "GMT+5:30".
		String sTimeZoneID = "GMT";
		if(daylightSavings)
		{
			dGMTOffset += 1;
		}
		int iGMTOffset = (int)(dGMTOffset*60*60*1000);
		int iHours = iGMTOffset/1000/60/60;
		// The minutes are made positive so a negative offset such as -3.5 gives "GMT-3:30" and not
		// a negative minute field.
		int iMinutes = Math.abs(iGMTOffset/1000/60%60);
		String sMinutes = (iMinutes < 10 ? "0" + iMinutes : "" + iMinutes);
		sTimeZoneID = sTimeZoneID + ((iGMTOffset>=0) ? "+" : "") + iHours + ":" + sMinutes;
		TimeZone tz = TimeZone.getTimeZone(sTimeZoneID);
		defaultDateCal.setTimeZone(tz);
		
		ArrayList loggerInfoArrayList = (ArrayList)configMap.get("Logger Info");
		// Each logger entry becomes a generic logger with its own config and device; all of its
		// keys must be present, since a missing one makes toString throw.
		for(int i=0;i<loggerInfoArrayList.size();i++)
		{
			HashMap loggerInfoMap = (HashMap)loggerInfoArrayList.get(i);
			OLoggerUFGeneric ologger = new OLoggerUFGeneric(m_onsetsystem, null);
			OLoggerConfigParameters config = ologger.getEmptyParameters();
			ODevice ousbdevice = new ODevice();
			
			ologger.setLaunchDescription(loggerInfoMap.get("launchDescription").toString());
			ologger.setProductName(loggerInfoMap.get("model").toString());
			ologger.setSerialNumber(loggerInfoMap.get("serialNumber").toString());
			ologger.setMemorySize(Integer.parseInt(loggerInfoMap.get("memorySize").toString()));
			ologger.setVersionNumber(Short.parseShort(loggerInfoMap.get("firmwareVersionRaw").toString()));
			ologger.setDeploymentCount(Integer.parseInt(loggerInfoMap.get("deploymentNumber").toString()));
			// Loggers and their configs share the one 1970 calendar object as their creation date.
			ologger.setCreationDate(defaultDateCal);
			ologger.setLoggerParameters(config);
			ologger.setDevice(ousbdevice);

			config.setLaunchDescription(loggerInfoMap.get("launchDescription").toString());
			config.setVendorName(loggerInfoMap.get("vendor").toString());
			config.setSerialNumber(loggerInfoMap.get("serialNumber").toString());
			config.setMemorySize(Integer.parseInt(loggerInfoMap.get("memorySize").toString()));
			config.setVersion(Integer.parseInt(loggerInfoMap.get("firmwareVersionRaw").toString()));
			config.setDeploymentNumber(Integer.parseInt(loggerInfoMap.get("deploymentNumber").toString()));
			config.setCreationDate(defaultDateCal);
			
			ologger.getLaunchParameters().setLaunchDescription(loggerInfoMap.get("launchDescription").toString());

			ousbdevice.setSerialNumber(loggerInfoMap.get("serialNumber").toString());
			ousbdevice.setDescription(loggerInfoMap.get("model").toString());
			ousbdevice.setVendorName(loggerInfoMap.get("vendor").toString());
			
			loggers.add(ologger);
		}

		ArrayList seriesInfoArrayList = (ArrayList)configMap.get("Series Info");
		// Series order must match the column order of the data rows; each series is linked to its
		// logger by serial and deployment number.
		for(int i=0;i<seriesInfoArrayList.size();i++)
		{
			HashMap seriesInfoMap = (HashMap)seriesInfoArrayList.get(i);
			OLogger ologger = readTextFile_findCorrespondingOlogger((HashMap)seriesInfoMap.get("logger"), loggers);
			String type = seriesInfoMap.get("type").toString();
			// Internal events get no channel or buffer, only an event type taken from their name.
			if(type.equals("internalEvent"))
			{
				int eventType = readTextFile_eventType(seriesInfoMap.get("name").toString());
				seriesEventHashMap.put(new Integer(i), new Integer(eventType));
			}
			else//value, event, or state 
			{
				OChannel channel = new OChannel();
				channel.setReal(true);
				channel.setEnabled(true);
				channel.setLoggerParameters(ologger.getLoggerParameters());
				channel.setSerialNumber(ologger.getSerialNumber());
				channel.setOLogger(ologger);
				OIntervalItem item = new OIntervalItem();
				ArrayList intervalList = new ArrayList();
				item.setLogIntervalSeconds(-1);
				intervalList.add(item);
				intervalList.add(item);
				channel.setIntervals(intervalList);
				// The marker year keeps the channel without a first sample time until its first
				// valid value is read.
				channel.getFirstSampleTime().set(Calendar.YEAR, 1492);//marks the first sample time as not yet read
				if(type.equals("value"))
				{
					// Value series build their measurement by class name; OMUnitIndex must be
					// present, since an empty string makes Integer.parseInt throw.
					channel.setChanIdentifier(Integer.parseInt(seriesInfoMap.get("OMChannelType").toString()));
					String className = "";
					String description = "";
					String location = "";
					String unitName = "";
					String unitIndex = "";
					if(seriesInfoMap.get("OMClassName") != null)
					{
						// The class name from the file is resolved inside this package.
						className = "RalreVan." + seriesInfoMap.get("OMClassName").toString();
					}
					if(seriesInfoMap.get("name") != null)
					{
						description = seriesInfoMap.get("name").toString();
					}
					if(seriesInfoMap.get("unitName") != null)
					{
						unitName = seriesInfoMap.get("unitName").toString();
					}
					if(seriesInfoMap.get("OMValuePattern") != null)
					{
						location = seriesInfoMap.get("OMValuePattern").toString();
					}
					if(seriesInfoMap.get("OMUnitIndex") != null)
					{
						unitIndex = seriesInfoMap.get("OMUnitIndex").toString();
					}
					channel.setObjMeasurement(m_onsetsystem.createMeasurementInstance(className, description, description, unitName, location, Integer.parseInt(unitIndex)));
					if(channel.getObjMeasurement().getCurrentUnit() == "" && channel.getObjMeasurement().getUnitOptions().length == 1)
					{
						channel.getObjMeasurement().getUnitOptions()[0] = unitName;
					}
					if(seriesInfoMap.get("OMPartNumber") != null)
					{
						channel.setPartNumber(seriesInfoMap.get("OMPartNumber").toString());
					}
				}
				else if(type.equals("state"))
				{
					// State series read two labels from unitName: the first becomes the high
					// description and the second the low one.
					ArrayList unitNameArrayList = ((ArrayList)seriesInfoMap.get("unitName"));
					channel.setChanIdentifier(10);
					channel.setObjMeasurement(new OMeasurement());
					channel.setLongDescription(seriesInfoMap.get("name").toString());
					channel.getObjMeasurement().setLongProp(seriesInfoMap.get("name").toString());
					channel.setShortDescription(seriesInfoMap.get("name").toString());
					channel.getObjMeasurement().setProp(seriesInfoMap.get("name").toString());
					channel.setChannelHighDescription(unitNameArrayList.get(0).toString());
					channel.setChannelLowDescription(unitNameArrayList.get(1).toString());
					channel.setEventOrStateName(seriesInfoMap.get("name").toString());
				}
				else if(type.equals("event"))
				{
					// Event series count in steps of 1, with their units taken from unitName.
					channel.setChanIdentifier(9);
					channel.setObjMeasurement(new OMeasurement());
					channel.setLongDescription(seriesInfoMap.get("name").toString());
					channel.getObjMeasurement().setLongProp(seriesInfoMap.get("name").toString());
					channel.setShortDescription(seriesInfoMap.get("name").toString());
					channel.getObjMeasurement().setProp(seriesInfoMap.get("name").toString());
					channel.setEventStepValue(1);
					channel.setEventUnits(seriesInfoMap.get("unitName").toString());
					channel.setEventOrStateName(seriesInfoMap.get("name").toString());
				}
				// Only channel series get a buffer, each sized to the total data line count.
				seriesChannelHashMap.put(new Integer(i), channel);
				//keys 0 based
				sampleBufferHashMap.put(new Integer(i), new SampleBuffer(this, totalNumberOfDataLines));
			}
		}
		
		final int SP_INTERVAL = 1;
		String firstDataLineEdited = "";
		// Blank cells are filled before counting, because StringTokenizer would skip them and
		// undercount columns.
		firstDataLineEdited = readTextFile_replaceBlankTokens(firstDataLine, dataDelimiter, " ");
		StringTokenizer tok = new StringTokenizer(firstDataLineEdited, dataDelimiter.toString());
		// Expected tokens: record number plus date/time, plus one if the date and time are split
		// by the data delimiter, plus one per series; three series with a shared delimiter need 2
		// + 1 + 3 = 6.
		int channelIndices = SP_INTERVAL + 1;//record number & date/time
		if(dataDelimiter.equals(dateTimeDelimiter))
		{
			channelIndices++;
		}
		channelIndices = channelIndices + seriesInfoArrayList.size();
		if(channelIndices != tok.countTokens())
		{
			lnReader.close();
			throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Couldn't find the proper number of channels.\n" +
					"Please ensure that your data separator options are correct.");
		}
		//READ DATA
		String nextLine = lnReader.readLine();//the reader was reset to the first data line
		// A single space fills blank cells so columns keep their place; samples equal to it are
		// skipped.
		String DS_INTERVAL = " ";
		nextLine = readTextFile_replaceBlankTokens(nextLine, dataDelimiter, DS_INTERVAL);
		tok = new StringTokenizer(nextLine, dataDelimiter.toString());
		
		while(true)//while there are still lines of data remaining in the datafile
		{
			// The record number column is read and dropped.
			tok.nextToken();//record count
			String date = tok.nextToken();

			String datetime = date;
			if(dataDelimiter.equals(dateTimeDelimiter))
			{
				datetime = date + dateTimeDelimiter + tok.nextToken();
			}

			Calendar c = null;
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern + dateTimeDelimiter + timeFormatPattern);
				c = Calendar.getInstance();
				// Both the calendar and the formatter use the file's fixed zone, so the date/time
				// text is read in that zone rather than the default one.
				c.setTimeZone(tz);
				sdf.setTimeZone(tz);
				c.setTime(ULGHelp.parseSpecial(sdf, datetime));
			}
			catch(Exception e)
			{
				lnReader.close();
				throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "Couldn't parse the date/time string.\n" +
						"Please ensure that your date/time separator options are correct.");
			}
			
			try
			{
				SampleBuffer buffer;
				for(int i=0;i<seriesInfoArrayList.size();i++)
				{
					// One token is consumed per series in Series Info order, so every column stays
					// matched to its series whatever its type.
					String seriesType = ((HashMap)seriesInfoArrayList.get(i)).get("type").toString();
					Integer index = new Integer(i);
					if(seriesType.equals("value") || seriesType.equals("state") || seriesType.equals("event"))
					{
						String currentValue = tok.nextToken();
						// Only numeric, non-blank cells become samples; a blank or invalid cell
						// adds nothing to that channel's buffer for this row.
						if(readTextFile_validSample(currentValue, decimalDelimiter.charValue()) && !currentValue.equals(DS_INTERVAL))
						{
							OChannel currentChannel = ((OChannel)seriesChannelHashMap.get(index));
							// The channel's first valid value sets its first sample time and
							// updates its logger config's times and offsets.
							if((currentChannel.getFirstSampleTime().get(Calendar.YEAR) == 1492))
							{
								currentChannel.setFirstSampleTime(c);
								OLoggerConfigParameters config =  currentChannel.getLoggerParameters();
								config.setFirstSampleTime(c);
								config.setLaunchTime(c);
								config.setCreationDate(defaultDateCal);
								//time zone calculation:-----------------------------------------------------------------
								config.setRawTZOffset(c.getTimeZone().getRawOffset());
								// getOffset at the sample's instant includes any DST in effect
								// then; the fixed GMT zone built above has none.
								config.setTZOffset(c.getTimeZone().getOffset(c.getTimeInMillis()));
								//-----------------------------------------------------------------
							}

							buffer = ((SampleBuffer)sampleBufferHashMap.get(index));						
							// Stored time is milliseconds after the channel's first sample, so
							// each channel starts at 0.
							long timeDiff = c.getTimeInMillis() - ((OChannel)seriesChannelHashMap.get(index)).getFirstSampleTime().getTimeInMillis();
							buffer.addSample((double)timeDiff, df.parse(currentValue).doubleValue());
						}
					}
					else if(seriesType.equals("internalEvent"))
					{
						// Any non-blank cell in an internal-event column yields one event at the
						// row's time; the cell's value is ignored.
						String eventValue = tok.nextToken();
						if(!eventValue.equals(DS_INTERVAL))
						{
							int eventType = ((Integer)seriesEventHashMap.get(index)).intValue();
							OEvent eventForEventList = new OEvent();
							eventForEventList.setEventType((byte)eventType);
							eventForEventList.setDescription(((HashMap)seriesInfoArrayList.get(i)).get("name").toString());
							eventForEventList.setDateTime(c);
							events.add(eventForEventList);
						}
					}
				}
			}
			catch(Exception e)
			{
				lnReader.close();
				// getLineNumber still gives the row being parsed, since it is a counter that close
				// does not reset.
				throw new OException(OMessageLibrary.SEVERITY_WARNING, 2000, "A parse error occurred on line #" + lnReader.getLineNumber() + ".");
			}
			try
			{
				// At end of file readLine returns null, replaceBlankTokens throws
				// NullPointerException, and the catch builds the result.
				nextLine = lnReader.readLine();
				nextLine = readTextFile_replaceBlankTokens(nextLine, dataDelimiter, DS_INTERVAL);
				tok = new StringTokenizer(nextLine, dataDelimiter.toString());
			}
			catch(NullPointerException npe)
			{
				//NullPointer is thrown when there are no more lines in the file
				lnReader.close();
				// Starts at the current time and is lowered to the earliest first sample of any
				// channel; with no samples it stays at now.
				Calendar firstOfAllTime = Calendar.getInstance();
				// A first data set is set on each channel's parameters while statistics are taken;
				// it is replaced by the final set below.
				ODataSet emptyODataSet = new ODataSet(new ArrayList(), (OLogger)loggers.get(0));
				ArrayList channels = new ArrayList();
				// Channels are added in the HashMap's iteration order.
				for(Map.Entry entry : (Set<Map.Entry>)seriesChannelHashMap.entrySet())
    			{
    				OChannel ch = (OChannel)entry.getValue();
    				SampleBuffer buffer = (SampleBuffer)sampleBufferHashMap.get((Integer)entry.getKey());
    				
    				// Only the filled part of each buffer is used, and the sample count becomes
    				// the number of valid cells read.
    				ch.addSensorData(buffer.getValues(), buffer.getSampleCount());
    				ch.setTimeArray(buffer.getTimes());
    				ch.setSampleCount(buffer.getSampleCount());
    				// Statistics come back as min, max, average and standard deviation at indices
    				// 0 to 3.
    				double[] sensorData = OSwingUtilities.getStatistics(ch.getSensorData());
    				ch.setChannelMin(sensorData[0]);
    				ch.setChannelMax(sensorData[1]);
    				ch.setAverage(sensorData[2]);
    				ch.setStdDev(sensorData[3]);
    				
					ch.getLoggerParameters().setDataSet(emptyODataSet);
					// Channels still marked with year 1492 never had a value and are left out of
					// the earliest time.
					if(ch.getFirstSampleTime().get(Calendar.YEAR) != 1492 && ch.getFirstSampleTime().before(firstOfAllTime))
					{
						firstOfAllTime = ch.getFirstSampleTime();
						firstOfAllTime.setTimeZone(ch.getFirstSampleTime().getTimeZone());
					}
					channels.add(ch);
    			}
				ODataSet emptyODSet;
				// The final set is tied to the first logger, yet every logger is given it, and
				// each channel's parameters point to it.
				emptyODSet = new ODataSet(channels, (OLogger)loggers.get(0));
				emptyODSet.setFirstSampleTime(firstOfAllTime);
				emptyODSet.setLastLaunchTime(defaultDateCal);
				emptyODSet.setTZOffset(firstOfAllTime.getTimeZone().getOffset(firstOfAllTime.getTimeInMillis()));
				for(int j=0;j<emptyODSet.getChannels().size();j++)
				{
					OChannel theChan = (OChannel)emptyODSet.getChannels().get(j);
					theChan.getLoggerParameters().setDataSet(emptyODSet);
				}
				for(int j=0;j<loggers.size();j++)
				{
					OLogger lgr = (OLogger)loggers.get(j);
					lgr.addDataSet(emptyODSet);
				}
				
				// Internal events are added to the set in file order.
				for(int j=0;j<events.size();j++)
				{
					OEvent e = (OEvent)events.get(j);
					emptyODSet.addEvent(e);
				}
				return emptyODSet;
			}
		}
		}
		catch(Exception e)
		{
			lnReader.close();
			throw e;
		}
	}
	
	/**
	 * Null until a binary read has finished; after that it is the device from the last such read.
	 */
	public ODevice getDevice()
	{
		return m_odevice;
	}
	
	public int write(String fileName, byte[] dataToWrite, int numToWrite) throws Exception {
		m_fileName = fileName;
		m_file = new File(m_fileName);
		return write(m_file, dataToWrite, numToWrite);
	}

	/*********************************************************************
	 * Write bytes from an ologger object to a file
	 *********************************************************************/
	public int write(String fileName, OLogger ologger, boolean bAck) throws Exception {
		m_fileName = fileName;
		m_file = new File(m_fileName);
		return write(m_file, ologger, bAck);
	}

	public int write(File file, OLogger ologger, boolean bAck) throws Exception {
		// Writes the logger image's response length, so only the valid part of its byte buffer
		// reaches the file.
		int numToWrite = ologger.getDataSet().m_loggerImage.getResponseLength();
		return write(file, ologger.getDataSet().m_loggerImage.m_byLoggerData, numToWrite);
	}

	/*********************************************************************
	 * Write bytes from dataToWrite[] to a file
	 *********************************************************************/
	public int write(File a_file, byte[] a_dataToWrite, int a_numToWrite) throws Exception {
		// Writes the first a_numToWrite bytes of the array, replacing any existing file; the count
		// must not exceed the array length.
		int numWritten = 0;
		m_data = a_dataToWrite;
		m_file = a_file;
		m_fileName = m_file.getName();

		try {
			m_dos = new DataOutputStream(new FileOutputStream(m_file));
			m_dos.write(m_data, 0, a_numToWrite);
			numWritten = a_numToWrite;

			m_dos.close();
		} catch (Exception ee) {
			m_onsetsystem.writeLoggingMessage(
					"Error writing " + String.valueOf(a_numToWrite) + " bytes to " + m_fileName);
			throw ee;
		}
		// The result always equals the requested count, since any failure throws instead.
		return numWritten;
	}

	/*********************************************************************
	 * Write CSV to a Excel
	 *********************************************************************/
	public int writeExcel(
			String fileName,
			JTable table,
			String[] titles,
			String[] serialNos,
			String[] modelNos,
			int dataColumnStartIndex) throws Exception {
		m_fileName = fileName;
		m_file = new File(m_fileName);

		// Delegates with comma separators and no header comment line.
		return writeExcel(m_file, null, table, ',', titles, serialNos, modelNos, dataColumnStartIndex);
	}

	public int writeExcel(
			File file,
			JTable table,
			String[] titles,
			String[] serialNos,
			String[] modelNos,
			int dataColumnStartIndex) throws Exception {
		return writeExcel(file, null, table, ',', titles, serialNos, modelNos, dataColumnStartIndex);
	}

	public int writeExcel(
			String fileName,
			String[] headerComments,
			JTable table,
			char itemDelimiter,
			String[] serialNos,
			String[] modelNos,
			String[] locations,
			int dataColumnStartIndex) throws Exception {
		m_fileName = fileName;
		m_file = new File(m_fileName);
		return writeExcel(m_file, headerComments, table, itemDelimiter, serialNos, modelNos, locations, dataColumnStartIndex);
	}

	/**
	 * Writes a table as delimited text in one pass: an optional quoted comment line, a quoted
	 * header row with logger details added to data columns, then one unquoted line per table row.
	 * The whole text is built in memory and written with FileWriter in the platform's default
	 * encoding.
	 */
	public int writeExcel(
			File a_file,
			String[] a_headerComments,
			JTable a_table,
			char a_cChar,
			String[] serialNos,
			String[] modelNos,
			String[] locations,
			int dataColumnStartIndex) throws Exception {
		m_file = a_file;
		m_fileName = m_file.getName();
		char cChar;
		// A separator of char 0 selects the default comma.
		if (a_cChar == 0) {
			cChar = DEFAULT_DATA_SEPARATOR; 
		}
		else {
			cChar = a_cChar;
		}
		try {
			int rows = a_table.getRowCount();
			int cols = a_table.getColumnCount();
			StringBuffer text = new StringBuffer(100);

			// Header comments form one quoted line joined by spaces: {"A", "B"} gives "A B" in
			// quotes followed by CRLF.
			if(a_headerComments != null)
			{
				text.append(QUOTES);
				for(int n = 0; n < a_headerComments.length; n++){
					text.append(a_headerComments[n]);
					if(n != a_headerComments.length - 1)
						text.append(HEADER_SEPARATOR);
				}
				text.append('"');
				text.append(END_OF_LINE);
			}
		
			for(int n = 0; n < cols; n++)
			{
				text.append(QUOTES);
				// Header cells are cast to String, so every column header value must be a String.
				TableColumnModel ttcmColModel = a_table.getTableHeader().getColumnModel();
				String headerValue = (String)ttcmColModel.getColumn(n).getHeaderValue();

				//superscripts are written as ^2 and ^3 on this platform
				if(OnsetSystem.getPlatform() == 1)
				{
					headerValue = headerValue.replaceAll("\u00b2", "^2");
					headerValue = headerValue.replaceAll("\u00b3", "^3");
				}

				//cut the header at the first non-breaking space
				if(headerValue.indexOf("\u00a0")>-1)
					headerValue = headerValue.substring(0,headerValue.indexOf("\u00a0"));
				boolean bSNFlagged = false;
				boolean bModelFlagged = false;

				//add SN and model No to any of the reg columns.
				if(n >= dataColumnStartIndex && 
						((serialNos != null && serialNos[n - dataColumnStartIndex] != null) ||
								(modelNos != null && modelNos[n - dataColumnStartIndex] != null) ||
								(locations != null && locations[n - dataColumnStartIndex] != null))) {
					// Example: header "Temp", serial "123", no sensor number, location "Roof"
					// gives "Temp(LGR S/N: 123,  Roof)"; the comma and the space before the
					// location make the double space.
					headerValue = headerValue + "(";
					if(serialNos != null && n - dataColumnStartIndex < serialNos.length)
						if(serialNos[n - dataColumnStartIndex] != null) {    
							headerValue = headerValue + "LGR S/N: ";
							headerValue = headerValue + serialNos[n - dataColumnStartIndex];
							bSNFlagged = true;
						}
					if(modelNos != null && n - dataColumnStartIndex < modelNos.length)
						if(modelNos[n - dataColumnStartIndex] != null) {
							if(bSNFlagged)
								headerValue = headerValue + ", ";
							headerValue = headerValue + "SEN S/N: ";
							headerValue = headerValue + modelNos[n - dataColumnStartIndex];
							bModelFlagged = true;
						}
					if(locations != null && n - dataColumnStartIndex < locations.length)
						if(locations[n - dataColumnStartIndex] != null && !locations[n - dataColumnStartIndex].equals("")) {
							if(bSNFlagged || bModelFlagged)
								headerValue = headerValue + ", ";
							headerValue = headerValue + " " + locations[n - dataColumnStartIndex];
						}
					headerValue = headerValue + ")";
				}
				text.append(headerValue);
				text.append('"');
				if (n != cols - 1) {
					text.append(cChar);
				}
			} 
			// at the end of the line
			text.append(END_OF_LINE);
			// append all the data
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					String val = (String)a_table.getValueAt(i, j);
					if (val != null) {
						// With a comma separator, commas inside values are removed, e.g. "1,234.5"
						// becomes "1234.5"; other separators leave values alone. Null cells become
						// empty fields.
						if(cChar == ',')
							val = val.replaceAll(",", "");
						text.append(val);
					}
					if (j != cols - 1) {
						text.append(cChar);
					}
				} // at the end of the line
				text.append(END_OF_LINE);
			}
			String theText = text.toString();

			// The file is replaced with the built text.
			FileWriter fWriter = new FileWriter(m_file);
			fWriter.write (theText);
			fWriter.flush();
			fWriter.close();
		} catch (Exception ee) {
			m_onsetsystem.writeLoggingMessage("Error writing Excel data to " + m_fileName);
			throw ee;
		}
		// Returns -1 on success; failures throw after being logged.
		return -1;
	}

	/*********************************************************************
	 * Write multiple CSV to a Excel
	 *********************************************************************/
	public int writeMultiExcel(
			File fileDir,
			String fileName,
			String fileType,
			String[] headerComments,
			JTable a_table,
			char a_cChar,
			int numberOfRows,
			String[] serialNos,
			String[] modelNos,
			String[] locations,
			int dataColumnStartIndex) throws Exception {
		// Splits the table into pages of numberOfRows rows, each written to its own file with the
		// same comment and header lines. Unlike writeExcel, locations are labelled "LOC: " and
		// empty locations are not skipped. numberOfRows must be positive, since it is a divisor.
		m_file = null;
		m_fileName = null;
		FileWriter fWriter = null;
		StringBuffer text = null;

		char cChar;
		if (a_cChar == 0) 
		{
			cChar = DEFAULT_DATA_SEPARATOR; 
		}
		else 
		{
			cChar = a_cChar;
		}
		// The comment and header lines are built once into prefix and repeated at the top of every
		// page.
		String prefix = "";
		try 
		{
			int rows = a_table.getRowCount();
			int cols = a_table.getColumnCount();

			if(headerComments != null)
			{
				prefix = prefix + QUOTES;
				for(int n = 0; n < headerComments.length; n++)
				{
					prefix += headerComments[n];
					if(n != headerComments.length - 1)
						prefix = prefix + HEADER_SEPARATOR;
				}
				prefix = prefix + QUOTES;
				prefix = prefix + END_OF_LINE;
			}

			for(int n = 0; n < cols; n++)
			{
				prefix = prefix + QUOTES;
				TableColumnModel ttcmColModel = a_table.getTableHeader().getColumnModel();
				String headerValue = (String)ttcmColModel.getColumn(n).getHeaderValue();

				//superscripts are written as ^2 and ^3 on this platform
				if(OnsetSystem.getPlatform() == 1)
				{
					headerValue = headerValue.replaceAll("\u00b2", "^2");
					headerValue = headerValue.replaceAll("\u00b3", "^3");
				}

				//cut the header at the first non-breaking space
				if(headerValue.indexOf("\u00a0")>-1)
					headerValue = headerValue.substring(0,headerValue.indexOf("\u00a0"));
				boolean bSNFlagged = false;
				boolean bModelFlagged = false;

				//add SN and model No to any of the reg columns.
				if(n >= dataColumnStartIndex && 
						((serialNos != null && serialNos[n - dataColumnStartIndex] != null) ||
								(modelNos != null && modelNos[n - dataColumnStartIndex] != null) ||
								(locations != null && locations[n - dataColumnStartIndex] != null)))
				{
					headerValue = headerValue + "(";
					if(serialNos != null && n - dataColumnStartIndex < serialNos.length)
						if(serialNos[n - dataColumnStartIndex] != null) 
						{    
							headerValue = headerValue + "LGR S/N: ";
							headerValue = headerValue + serialNos[n - dataColumnStartIndex];
							bSNFlagged = true;
						}
					if(modelNos != null && n - dataColumnStartIndex < modelNos.length)
						if(modelNos[n - dataColumnStartIndex] != null)
						{
							if(bSNFlagged)
								headerValue = headerValue + ", ";
							headerValue = headerValue + "SEN S/N: ";
							headerValue = headerValue + modelNos[n - dataColumnStartIndex];
							bModelFlagged = true;
						}
					if(locations != null && n - dataColumnStartIndex < locations.length)
						if(locations[n - dataColumnStartIndex] != null)
						{
							if(bSNFlagged || bModelFlagged)
								headerValue = headerValue + ", ";
							headerValue = headerValue + "LOC: " + locations[n - dataColumnStartIndex];
						}
					headerValue = headerValue + ")";
				}
				prefix = prefix + headerValue;
				prefix = prefix + QUOTES;
				if (n != cols - 1)
					prefix = prefix + cChar;
			}
			prefix = prefix + END_OF_LINE;
			// Sets the width of the page number: 250 rows of 100 give 3 pages, numbered "0" to
			// "2"; 1000 rows of 100 give num 11, so numbers are padded to "00" to "09".
			int num = rows / numberOfRows + 1;
			int numSize = Integer.toString(num).length();
			for (int i = 0; i < rows; i++) {
				// Each page boundary first writes the page built so far, then starts a new file
				// and buffer.
				if(i % numberOfRows == 0)
				{
					//write previous file
					if(text != null)
					{
						String theText2 = text.toString();
						fWriter = new FileWriter(m_file);
						fWriter.write (theText2);
						fWriter.flush();
						fWriter.close();
					}

					String numStr = Integer.toString(i / numberOfRows);
					while(numStr.length() < numSize)
						numStr = "0" + numStr;

					// Page file names look like "<dir>/<name>_Page01.<type>".
					m_file = new File(fileDir + File.separator + fileName + "_Page" + numStr + "." + fileType);
					int fileNum = 0;
					// When the name is taken, "_0", "_1" and so on are appended until a free name
					// is found; existing files are never overwritten.
					while(m_file.exists())
					{
						m_file = new File(fileDir + File.separator + fileName + "_Page" + numStr + "_" + fileNum + "." + fileType);
						fileNum++;
					}
					text = new StringBuffer(100);
					text.append(prefix);
				}
				for (int j = 0; j < cols; j++) 
				{
					String val = (String)a_table.getValueAt(i, j);
					if (val != null) 
					{
						if(cChar == ',')
							val = val.replaceAll(",", "");
						text.append(val);
					}
					if (j != cols - 1)
						text.append(cChar);
				} // at the end of the line
				text.append(END_OF_LINE);
			}
			// write the last file
			String theText = text.toString();
			// The last page is written after the loop; with zero rows no page was started, text is
			// still null and this throws, which the catch logs and rethrows.
			fWriter = new FileWriter(m_file);
			fWriter.write (theText);
			fWriter.flush();
			fWriter.close();
		} catch (Exception ee) {
			m_onsetsystem.writeLoggingMessage("Error writing Excel data to " + m_fileName);
			throw ee;
		}
		return -1;
	}

	/**
	 * Renames a File. If dest exists, then dest is deleted first.
	 * 
	 * @param dest
	 *            A File
	 * @param src
	 *            A File
	 * @return Return true on success
	 */
	public boolean rename(File dest, File src) throws Exception {

		// Renaming is done by copying: an existing dest is deleted, src is copied to dest, and src
		// is deleted only if dest exists afterwards.
		if (!src.exists()) {
			m_onsetsystem.writeLoggingMessage("Error renaming tmp file - source file doesn't exist");
			return false;
		}
		try {
			if (dest.exists()) {
				dest.delete();
			}
			// A failed copy throws, and src is then left in place.
			copyFile(src, dest);
			if (!dest.exists()) {
				return false;
			}
			src.delete();
		} catch (Exception ee) {
			m_onsetsystem.writeLoggingMessage("Error renaming tmp file to " + dest);
			throw ee;
		}
		return true;
	}

	protected String replaceBadExcelChars(String str)
	{
		// Turns the degree sign into "*" and the superscript two and three into plain digits.
		str = str.replaceAll("\u00b0", "*");
		str = str.replaceAll("\u00b2", "2");
		str = str.replaceAll("\u00b3", "3");
		return str;
	}

	/**
	 * Copies src file to dst file. If the dst file does not exist, it is
	 * created
	 * 
	 * @param src
	 *            A File object
	 * @param dst
	 *            A File object
	 */
	public void copyFile(File src, File dst)throws Exception {
		// Copies the full size of src in a single transferTo call; an existing dst is truncated by
		// FileOutputStream first.
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inChannel.close();
		outChannel.close();
	}
	
}
