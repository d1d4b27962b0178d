/*
 * Tests File > Import Text by writing delimited or YAML-headed text into a temporary folder and
 * reading it with OIO.readTextFile, then checking the series, values, times and launch
 * descriptions. Dialogs the import opens are answered by DialogAnswer.when, which must be
 * registered before the call that opens them. All tests share one frame made once for the class,
 * so state set on it, such as m_OLogger, carries from test to test. One test also goes through
 * frame.importTextFile to check that a failed import is shown in a message rather than thrown.
 */
package Milebex;

import static org.junit.Assert.*;

import RalreVan.OChannel;
import RalreVan.ODataSet;
import RalreVan.OException;
import RalreVan.OIO;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Import Text: delimited files (with the program's dialogs) and YAML-headed files. */
public class TextImportTest
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterward, so test files with the same
     * name never clash.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built once in makeFrame; only its OnsetSystem and import entry point are used here.
     */
    static MilebexFrame frame;

    @BeforeClass
    public static void makeFrame()
    {
        frame = new MilebexFrame(false);
    }

    File write(String name, String text) throws Exception
    {
        File file = new File(tmp.getRoot(), name);
        // Written in the JVM's file.encoding rather than a fixed charset, so the degree sign in
        // the header is encoded the same way the platform default would encode it.
        Writer out = new OutputStreamWriter(new FileOutputStream(file), System.getProperty("file.encoding"));
        out.write(text);
        out.close();
        return file;
    }

    /** Two series (°F and %), twelve rows ten minutes apart from 01/02/24 10:00 AM. */
    String delimitedRows(int badRow)
    {
        // Header cells carry their units in parentheses; the channels are later found by "Temp"
        // and "RH" alone.
        StringBuffer text = new StringBuffer("Date Time,Temp (\u00b0F),RH (%)\n");
        for (int i = 0; i < 12; i++)
        {
            // Passing -1 leaves every row valid, since i is never negative.
            String date = (i == badRow) ? "notadate" : "01/02/24";
            // Row i falls 10·i minutes after 10:00; for example i = 7 gives "01/02/24 11:10:00
            // AM,71.5,47" and i = 11 gives "11:50:00 AM,73.5,51".
            text.append(date + " " + (10 + i / 6) + ":" + (i % 6) + "0:00 AM," + (68.0 + i * 0.5) + "," + (40 + i) + "\n");
        }
        return text.toString();
    }

    static OChannel channel(ODataSet set, String description)
    {
        // Linear search by short description; an unknown name fails the test with the name,
        // instead of returning null.
        ArrayList channels = set.getChannels();
        for (int i = 0; i < channels.size(); i++)
        {
            if (((OChannel) channels.get(i)).getShortDescription().equals(description))
                return (OChannel) channels.get(i);
        }
        throw new AssertionError("no series " + description);
    }

    @Test(timeout = 60000)
    public void delimitedFileIsReadThroughTheDelimiterAndMetaDialogs() throws Exception
    {
        // Clears a failure an earlier test may have left, so the check at the end covers only this
        // import.
        DialogAnswer.failure = null;
        File file = write("two.txt", delimitedRows(-1));
        // A null step presses OK with the dialog's settings unchanged.
        DialogAnswer.when("TextImportDelimiterDialog", null, "OK");
        DialogAnswer.when("TextImportMetaDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                ((JTextField) DialogAnswer.nth(w, JTextField.class, 0)).setText("Imported run");
            }
        }, "OK");
        ODataSet set = new OIO(frame.getOnsetSystem()).readTextFile(file, null);

        assertEquals(2, set.getChannels().size());
        OChannel temp = channel(set, "Temp");
        OChannel rh = channel(set, "RH");
        assertEquals(12, temp.getSensorData().length);
        // Read in °F, kept in the SI unit.
        assertEquals("\u00b0C", temp.getMeasurementObj().getCurrentUnit());
        // 68 °F is (68 − 32)·5/9 = 20 °C exactly; the last row, 73.5 °F, is about 22.5 °C.
        assertEquals(20.0, temp.getSensorData()[0], 1e-6);
        assertEquals((73.5 - 32) * 5 / 9, temp.getSensorData()[11], 0.005);
        assertEquals(51.0, rh.getSensorData()[11], 1e-6);
        // Times are milliseconds from the first sample: 11 steps of 10 minutes gives 6,600,000.
        assertEquals(11 * 600000.0, rh.getTimeArray()[11], 0.0);
        Calendar first = temp.getFirstSampleTime();
        assertEquals(10, first.get(Calendar.HOUR_OF_DAY));
        // The two-digit year 24 must come back as 2024.
        assertEquals(2024, first.get(Calendar.YEAR));
        assertEquals("Imported run", temp.getLoggerParameters().getLaunchDescription());
        assertNull(DialogAnswer.failure);
    }

    @Test(timeout = 60000)
    public void dateAndTimeInColumnsOfTheirOwnWithA24HourClock() throws Exception
    {
        // Date and time in separate columns, with hours past noon written in 24-hour form.
        File file = write("cols.txt", "Date,Time,Pressure (kPa)\n02/01/2024,13:00:00,101.5\n02/01/2024,13:30:00,101.7\n");
        // No meta dialog is answered in this test, so the "Pipe run" description checked below is
        // expected to come from this companion file.
        write("cols_info.txt", "Series,Pressure (kPa)\nPoints Used,2\nFirst Point,02/01/24 13:00:00.0\nDescription,Pipe run\n");
        // Combo boxes are picked by position and set by item text; only boxes 1, 3 and 4 are
        // changed.
        DialogAnswer.when("TextImportDelimiterDialog", new DialogAnswer.Step() {
            public void run(Window w)
            {
                ((JComboBox) DialogAnswer.nth(w, JComboBox.class, 1)).setSelectedItem("Comma (,)");
                ((JComboBox) DialogAnswer.nth(w, JComboBox.class, 3)).setSelectedItem("MM/dd/yyyy");
                ((JComboBox) DialogAnswer.nth(w, JComboBox.class, 4)).setSelectedItem("HH:mm:ss");
            }
        }, "OK");
        ODataSet set = new OIO(frame.getOnsetSystem()).readTextFile(file, null);

        OChannel pressure = (OChannel) set.getChannels().get(0);
        assertEquals(1, set.getChannels().size());
        assertEquals(101.7, pressure.getSensorData()[1], 1e-9);
        // The second row is 30 minutes after the first, 1,800,000 ms.
        assertEquals(30 * 60000.0, pressure.getTimeArray()[1], 0.0);
        assertEquals(13, pressure.getFirstSampleTime().get(Calendar.HOUR_OF_DAY));
        assertEquals("Pipe run", pressure.getLoggerParameters().getLaunchDescription());
    }

    @Test(timeout = 60000)
    public void aRowWithABadDateIsReportedNotThrown() throws Exception
    {
        // Row 5 reads "notadate 10:50:00 AM", so the import stops partway through the rows.
        File file = write("bad.txt", delimitedRows(5));
        try
        {
            DialogAnswer.when("TextImportDelimiterDialog", null, "OK");
            new OIO(frame.getOnsetSystem()).readTextFile(file, null);
            fail("a bad date must stop the import");
        }
        catch (OException e)
        {
            // The exception's message is passed as the assert message so a failure shows what was
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().indexOf("date/time") != -1);
        }

        // One-element array lets the anonymous step hand the message text back to the test.
        final String[] shown = new String[1];
        DialogAnswer.when("TextImportDelimiterDialog", null, "OK");
        // The MESSAGE prefix plus the title matches the message box shown with that title.
        DialogAnswer.when(DialogAnswer.MESSAGE + "Import Text File", new DialogAnswer.Step() {
            public void run(Window w)
            {
                shown[0] = ((JOptionPane) DialogAnswer.nth(w, JOptionPane.class, 0)).getMessage().toString();
            }
        }, "OK");
        // Cleared first so that the null check below proves the failed import set no logger.
        frame.m_OLogger = null;
        frame.importTextFile(file);
        assertTrue(shown[0], shown[0].startsWith("Error importing bad.txt"));
        assertNull(frame.getOLogger());
    }

    /** A YAML header with two series (Temp, RH), then twelve rows with the RH cell left blank. */
    static String yamlRows()
    {
        // Header declares comma-separated data, a 24-hour clock and a fixed GMT offset of −5 with
        // no daylight saving, so the readings need no dialogs.
        StringBuffer text = new StringBuffer("Data Format:\n  dataDelimiter: \",\"\n  dateTimeDelimiter: \" \"\n"
                + "  decimalSeparator: \".\"\n  dateFormat: MM/dd/yy\n  timeFormat: HH:mm:ss\n  gmtOffset: -5\n"
                + "  daylightSavings: false\nLogger Info:\n  - launchDescription: YAML run\n    model: Test Logger\n"
                + "    serialNumber: \"1234567\"\n    memorySize: 65536\n    firmwareVersionRaw: 1\n"
                + "    deploymentNumber: 1\n    vendor: Test\nSeries Info:\n");
        String[][] series = { { "Temp", "1", "OMTemp_Thermistor" }, { "RH", "2", "OMRH_Sensirion" } };
        for (int i = 0; i < series.length; i++)
            text.append("  - type: value\n    name: " + series[i][0] + "\n    logger: {serialNumber: \"1234567\", deploymentNumber: 1}\n"
                    + "    OMChannelType: " + series[i][1] + "\n    OMClassName: " + series[i][2] + "\n    OMUnitIndex: 0\n");
        text.append("------------\n#,Date Time,Temp,RH\n");
        for (int i = 0; i < 12; i++)
            text.append((i + 1) + ",01/02/24 " + (10 + i / 6) + ":" + (i % 6) + "0:00," + (20 + i * 0.25) + ",\n");
        return text.toString();
    }

    @Test
    public void yamlHeadedFileNeedsNoDialogs() throws Exception
    {
        // The first ",\n" in the text ends the first data row, so only that row gets an RH value
        // of 40.
        File file = write("yaml.txt", yamlRows().replaceFirst(",\n", ",40\n"));

        ODataSet set = new OIO(frame.getOnsetSystem()).readTextFile(file, null);

        OChannel temp = channel(set, "Temp");
        OChannel rh = channel(set, "RH");
        assertEquals(12, temp.getSampleCount());
        assertEquals(22.75, temp.getSensorData()[11], 1e-9);
        // Blank cells are no samples.
        assertEquals(1, rh.getSampleCount());
        assertEquals(40.0, rh.getSensorData()[0], 0.0);
        // Cloned before switching zones so the channel's own calendar is not changed; 10:00 at
        // GMT−5 is 15:00 GMT.
        Calendar first = (Calendar) temp.getFirstSampleTime().clone();
        first.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(15, first.get(Calendar.HOUR_OF_DAY));
        assertEquals("1234567", set.getLogger().getSerialNumber());
    }

    /** A series with no value at all leaves the data set's start at the first sample. */
    @Test(timeout = 60000)
    public void aSeriesWithNoValueDoesNotMoveTheStart() throws Exception
    {
        // The RH column is left empty in every row.
        ODataSet set = new OIO(frame.getOnsetSystem()).readTextFile(write("norh.txt", yamlRows()), null);
        Calendar first = (Calendar) set.getFirstSampleTime().clone();
        first.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(2024, first.get(Calendar.YEAR));
        assertEquals(15, first.get(Calendar.HOUR_OF_DAY));

        // The pattern matches only the last cell of each row, the whole-number RH, so RH becomes
        // "n/a" throughout while the temperatures, followed by a comma, stay.
        File file = write("nothing.txt", delimitedRows(-1).replaceAll(",\\d+\n", ",n/a\n"));
        DialogAnswer.when("TextImportDelimiterDialog", null, "OK");
        DialogAnswer.when("TextImportMetaDialog", null, "OK");
        set = new OIO(frame.getOnsetSystem()).readTextFile(file, null);
        assertEquals(2024, set.getFirstSampleTime().get(Calendar.YEAR));
        assertEquals(10, set.getFirstSampleTime().get(Calendar.HOUR_OF_DAY));
    }
}
