package Milebex;

import static org.junit.Assert.*;

import RalreVan.OConnectOSERTCP;
import RalreVan.OResponseData;

import java.net.ServerSocket;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The command consoles of the Tools menu: commands typed in hex go to the stand-in USB logger
 * (stubs/usbsim) and the stand-in weather station (stubs/hwssim) and their replies are shown;
 * then the rules of the command text and of the reply text.
 */
public class CommandConsoleTest extends USBLoggerFixture
{
    /** Types the command (when a field is given), presses the button, returns the console text. */
    static String press(final AbstractButton button, final JTextField field, final String command, final JTextArea output)
            throws Exception
    {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                if (field != null)
                    field.setText(command);
                button.doClick();
            }
        });
        // the console appends its lines later on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                text[0] = output.getText();
            }
        });
        return text[0];
    }

    static String send(USBCommandConsole console, String command) throws Exception
    {
        return press(console.sendButton, console.commandField, command, console.outputArea);
    }

    static String send(OSERCommandConsole console, String command) throws Exception
    {
        return press(console.sendButton, console.commandField, command, console.commandArea);
    }

    @Test(timeout = 60000)
    public void theUSBConsoleSendsCommandsToTheLoggerAndShowsItsReplies() throws Exception
    {
        System.setProperty("usbsim.device", "293:10000131");
        System.setProperty("usbsim.raw.0", Integer.toString(0xABC));
        USBCommandConsole console = new USBCommandConsole(frame, false);
        String text = press(console.scanButton, null, null, console.outputArea);
        assertTrue(text, text.contains("Logger Found: PID = 125 Desc = Simulated temperature logger (293) S/N = 10000131"));

        // data from 0x40, the temperature channel only, launched now at 60 s: one sample taken
        send(console, "03 00 00 40");
        send(console, "03 01 00 01");
        send(console, "06 00 00 00 3C 00 00 00");
        // STATUS: launched and logging, the data ends 12 bits after 0x40
        text = send(console, "02 02");
        assertTrue(text, text.endsWith("\n\t03 00 00 00 00 00 00 00 \n\t42 \n"));
        // READ: the sample's 12 bits, then erased memory
        text = send(console, "04 00 00 40");
        assertTrue(text, text.contains("\n\tAB CF FF FF FF FF FF FF \n\tFF FF FF FF FF FF FF FF \n"));

        // a letter that is no hex digit: refused, nothing sent
        text = send(console, "04 00 00 4G");
        assertTrue(text, text.endsWith("\tFF FF FF FF FF FF FF FF \n--Invalid Command--\n"));
        console.closeConnection();
        console.dispose();
    }

    @Test(timeout = 60000)
    public void theOSERConsoleSendsCommandsToTheStationAndShowsItsReplies() throws Exception
    {
        ServerSocket server = StationFixture.serve(new hwssim.WeatherStation(22, 20131313));

        OSERCommandConsole console = new OSERCommandConsole(frame, false);
        // the console's port is the network link the stand-in station listens on
        console.responseData = new OResponseData();
        console.connection = new OConnectOSERTCP(console.responseData, frame.getOnsetSystem(), "localhost",
                server.getLocalPort());
        assertTrue(console.connection.open(null, 0));

        // GET_LOGGER_STATUS of a station never launched: no flags, battery 85 %
        String text = send(console, "4F");
        assertTrue(text, text.contains("Received: 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 55 00 \n"));
        // the launch block (interval 60 s, start now), LAUNCH, then the status and the header read
        send(console, "42 00 10 00 00 00 00 00 3C 00 00 00 00");
        send(console, "46");
        text = send(console, "4F");
        assertTrue(text, text.contains("Received: 00 03 "));
        text = send(console, "45 00 00 00 20");
        // READ_AT_ADDR: the header's serial number tag (1, 4 bytes) holds the station's serial
        assertTrue(text, text.substring(text.lastIndexOf("Received:")).contains(" 01 04 01 33 2D F1 "));

        text = send(console, "45 0G");
        assertTrue(text, text.endsWith("--Invalid Command--\n"));
        console.closeConnection();
        console.dispose();
        server.close();
    }

    /** The reply's data bytes as shown after the last "Received:". */
    static long lastReply(String text, int from, int count)
    {
        String[] bytes = text.substring(text.lastIndexOf("Received: ") + 10).trim().split("\\s+");
        long value = 0;
        for (int i = from; i < from + count; i++)
            value = (value << 8) | Integer.parseInt(bytes[i], 16);
        return value;
    }

    @Test(timeout = 60000)
    public void theHTConsoleReachesTheStationBehindAHOBOtalkUSBDevice() throws Exception
    {
        System.setProperty("usbsim.device", "HT:20131415");
        HTCommandConsole console = new HTCommandConsole(frame, false);
        String text = press(console.openPortButton, null, null, console.consoleTextArea);
        assertTrue(text, text.contains("Logger Found: PID = 0 Desc = Simulated HOBOtalk device S/N = 20131415"));

        // GET_INFO: status, then the station's product (22) and serial number
        text = press(console.sendButton, console.commandField, "41", console.consoleTextArea);
        assertTrue(text, text.contains("Received: 00 00 16 01 33 2E 57 "));
        // SET_RTC to 4096 s, then GET_RTC a second later
        press(console.sendButton, console.commandField, "4C 00 00 10 00", console.consoleTextArea);
        Thread.sleep(1100);
        text = press(console.sendButton, console.commandField, "4B", console.consoleTextArea);
        long time = lastReply(text, 1, 4);
        assertTrue(text, time > 4096 && time < 4100);
        // a command of 16 bytes after a short one: READ_AT_ADDR, 16 bytes from 0
        text = press(console.sendButton, console.commandField, "45 00 00 00 10 00 00 00 00 00 00 00 00 00 00 00",
                console.consoleTextArea);
        assertTrue(text, text.substring(text.lastIndexOf("Sending: ")).contains("Received: 00 00 00 "));

        text = press(console.sendButton, console.commandField, "4Z", console.consoleTextArea);
        assertTrue(text, text.endsWith("--Invalid Command--\n"));
        console.closeConnection();
        console.dispose();
    }

    @Test
    public void aCommandIsHexBytesKeptToTheirLowByteAndAShortOneIsFilledWithZeros() throws Exception
    {
        USBCommandConsole usb = new USBCommandConsole(frame, false);
        assertArrayEquals(new byte[] { 4, 0, 0, 0x40, 0, 0, 0, 0 }, usb.formatCommandString("04 00 00 40"));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, usb.formatCommandString("01 02 03 04 05 06 07 08 09"));
        // any number of digits: the low byte is kept
        assertEquals((byte) 0xFF, usb.formatCommandString("1ff")[0]);
        assertEquals(4, usb.formatCommandString("04 00 00 4")[3]);
        // a letter that is no hex digit: refused
        assertNull(usb.formatCommandString("04 0G"));

        // 32-byte commands; the reply expected follows the first byte
        usb.commandSizeCombo.setSelectedIndex(1);
        assertEquals(32, usb.formatCommandString("08").length);
        assertEquals(0, usb.getResponseSize((byte) 1));
        assertEquals(512, usb.getResponseSize((byte) 8));
        assertEquals(512, usb.getResponseSize((byte) 21));
        assertEquals(32, usb.getResponseSize((byte) 2));

        // the OSER and HT consoles send what was typed, at most 16 bytes
        OSERCommandConsole oser = new OSERCommandConsole(frame, false);
        assertArrayEquals(new byte[] { 0x45, 0, 0, 0, 0x10 }, oser.formatCommandString("45 00 00 00 10"));
        assertEquals(16, oser.formatCommandString("00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10").length);
        assertEquals(0, oser.formatCommandString(" ").length);
        assertArrayEquals(new byte[] { 0x4F, 0 }, oser.formatCommandString("4F 100"));
        assertNull(oser.formatCommandString("4F 0G"));
        assertArrayEquals(new byte[] { 0x41, 5 }, new HTCommandConsole(frame, false).formatCommandString("41 5"));
    }

    @Test
    public void repliesAreShownAsTwoDigitUpperCaseHex() throws Exception
    {
        byte[] reply = { 0x03, (byte) 0xAB, 0, 0, 0, 0, 0, 0, 0x42 };
        USBCommandConsole usb = new USBCommandConsole(frame, false);
        // a row for each command's length of bytes; only the bytes the logger sent
        assertEquals("\n\t03 AB 00 00 00 00 00 00 \n\t42 ", usb.getStringFromBytes(reply, 9));
        assertEquals("\n\t03 AB ", usb.getStringFromBytes(reply, 2));
        usb.commandSizeCombo.setSelectedIndex(1);
        assertEquals("\n\t03 AB 00 00 00 00 00 00 42 ", usb.getStringFromBytes(reply, 9));

        assertEquals("03 AB 00 00 00 00 00 00 42 ", new OSERCommandConsole(frame, false).getStringFromBytes(reply, 9));
    }
}
