/*
 * Checks the CSV export of a plotted table. One test loads a small text data file into a frame,
 * plots it, and replaces the plot's table with twelve rows. It exports twice in pages of 5 rows,
 * then checks that both runs are kept under distinct names and that each page holds the right
 * rows. The other test calls OIO.writeExcel directly with ';' to check the single-file form.
 */
package Milebex;

import static org.junit.Assert.*;

import RalreVan.ODataSet;
import RalreVan.OIO;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Export: the plotted table written as CSV, in one file or in pages of N rows. */
public class ExportTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads every line of the file in order, without line terminators.
     */
    static ArrayList lines(File file) throws Exception
    {
        ArrayList lines = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine())
            lines.add(line);
        in.close();
        return lines;
    }

    /** Twelve rows: record number, time, and the values 20.0, 20.5, ... in the second series column. */
    static JTable table()
    {
        Object[][] rows = new Object[12][4];
        for (int i = 0; i < 12; i++)
            rows[i] = new Object[] { "" + (i + 1), "01/02/24 10:" + (10 + i) + ":00 AM", "" + (20 + i * 0.5), "1,0" + i };
        return new JTable(rows, new Object[] { "#", "Date Time", "Temp, \u00b0C", "Count" });
    }

    @Test(timeout = 60000)
    public void plottedTableIsExportedInPagesOfNRowsAndNeverOverwritten() throws Exception
    {
        DialogAnswer.failure = null;
        MilebexFrame frame = new MilebexFrame(false);
        // Removing the stored separator lets the export fall back to the comma that the assertions
        // below expect.
        frame.getPreferences().remove("export_separator");
        File yaml = new File(tmp.getRoot(), "run.txt");
        FileWriter out = new FileWriter(yaml);
        // A header block (format, logger and series info), then the dashed line, then two CSV
        // rows; readTextFile parses this into the data set that gets plotted.
        out.write("Data Format: {dataDelimiter: \",\", dateTimeDelimiter: \" \", decimalSeparator: \".\", dateFormat: MM/dd/yy,"
                + " timeFormat: \"HH:mm:ss\", gmtOffset: 0, daylightSavings: false}\nLogger Info:\n  - {launchDescription: run,"
                + " model: M, serialNumber: \"9\", memorySize: 1, firmwareVersionRaw: 1, deploymentNumber: 1, vendor: V}\n"
                + "Series Info:\n  - {type: value, name: Temp, logger: {serialNumber: \"9\", deploymentNumber: 1}, OMChannelType: 1,"
                + " OMClassName: OMTemp_Thermistor, OMUnitIndex: 0}\n------------\n#,Date Time,Temp\n1,01/02/24 10:00:00,20\n"
                + "2,01/02/24 10:01:00,21\n");
        out.close();
        ODataSet set = new OIO(frame.getOnsetSystem()).readTextFile(yaml, null);
        frame.m_OLogger = set.getLogger();
        assertTrue(frame.getPlotManager().addPlotControl(set, null, "run.hobo", null, 0, true));
        JTable table = table();
        // Replacing the table makes the export write these twelve rows instead of the two read
        // from the file.
        frame.getPlotManager().getFocusedPlotControl().setTable(table);

        final File folder = new File(tmp.getRoot(), "exports");
        DialogAnswer.Step pages = new DialogAnswer.Step() {
            public void run(Window w)
            {
                // Picks the multi-file option, 5 rows per page, the folder in the second text
                // field and the base name "page" in the third.
                DialogAnswer.button(w, "Export to multiple files (for files that exceed Excel's maximum row limit)").doClick();
                ((JSpinner) DialogAnswer.nth(w, JSpinner.class, 0)).setValue(new Integer(5));
                ((JTextField) DialogAnswer.nth(w, JTextField.class, 1)).setText(folder.getPath());
                ((JTextField) DialogAnswer.nth(w, JTextField.class, 2)).setText("page");
            }
        };
        // Each answer thread is started before saveToMultiExcel, so it is already waiting when the
        // export dialog shows.
        DialogAnswer.when("OExportDialog", pages, "Export");
        frame.saveToMultiExcel("/data/run.hobo");
        // A second export with the same settings must keep the first run's files, so its pages get
        // a _0 suffix.
        DialogAnswer.when("OExportDialog", pages, "Export");
        frame.saveToMultiExcel("/data/run.hobo");
        assertNull(DialogAnswer.failure);

        String[] names = folder.list();
        java.util.Arrays.sort(names);
        // 12 rows in pages of 5 give 3 pages (5, 5, 2) per run, and two runs give 6 files.
        assertEquals("[page_Page0.csv, page_Page0_0.csv, page_Page1.csv, page_Page1_0.csv, page_Page2.csv, page_Page2_0.csv]",
                java.util.Arrays.asList(names).toString());
        int row = 0;
        for (int page = 0; page < 3; page++)
        {
            ArrayList lines = lines(new File(folder, "page_Page" + page + ".csv"));
            assertEquals(lines(new File(folder, "page_Page" + page + "_0.csv")), lines);
            assertEquals("\"#\",\"Date Time\",\"Temp, \u00b0C\",\"Count\"", lines.get(0));
            // Each page is the quoted header plus its rows: 6 lines for pages 0 and 1, and 3 for
            // page 2.
            assertEquals(page < 2 ? 6 : 3, lines.size());
            for (int i = 1; i < lines.size(); i++, row++)
                assertEquals(table.getValueAt(row, 0) + "," + table.getValueAt(row, 1) + "," + table.getValueAt(row, 2) + ",10" + row,
                        lines.get(i));
        }
        assertEquals(12, row);
    }

    @Test
    public void singleFileUsesTheChosenSeparatorAndKeepsCommasInValues() throws Exception
    {
        File file = new File(tmp.getRoot(), "one.txt");
        new OIO(new RalreVan.OnsetSystem(null)).writeExcel(file, null, table(), ';', null, null, null, 2);
        ArrayList lines = lines(file);
        // One header line plus the 12 rows.
        assertEquals(13, lines.size());
        assertEquals("\"#\";\"Date Time\";\"Temp, \u00b0C\";\"Count\"", lines.get(0));
        // With ';' as the separator the comma inside "1,011" is kept as written.
        assertEquals("12;01/02/24 10:21:00 AM;25.5;1,011", lines.get(12));
    }
}
