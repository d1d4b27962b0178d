/*
 * Provides a dialog for typing raw hex commands, sending them to a logger over a chosen serial
 * port, and logging both directions as text. The user picks a port and opens it, which creates one
 * connection object and a fresh response holder. Each send parses the command field into bytes,
 * echoes them, and sends them either as a multi-block read or as a single block. The reply is
 * printed in hex along with the elapsed time. All console output goes through addEntry, which
 * queues text onto the Swing event thread, and the port is released by the close button, by window
 * closing, or by closeConnection.
 */
package Milebex;

import RalreVan.OConnectMacOSER;
import RalreVan.OConnectOSER;
import RalreVan.OConnectPCOSER;
import RalreVan.OResponseData;
import RalreVan.OnsetSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

public class OSERCommandConsole extends ODialog
{
    JButton clearButton = new JButton("Clear");
    JButton closeButton = new JButton("Close");
    JButton dumpButton = new JButton("Dump to File...");
    JButton examplesButton = new JButton("Examples");
    JTextArea commandArea = new JTextArea();
    JScrollPane scrollPane = new JScrollPane(commandArea);
    JLabel commandLabel = new JLabel("Command:");
    /**
     * Sixteen zero bytes as a template; the document filter added in initComponents caps this
     * field at 47 characters.
     */
    JTextField commandField = new JTextField("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
    JButton sendButton = new JButton("Send");
    JButton openPortButton = new JButton("Open Port");
    JComboBox portComboBox = new JComboBox( );
    OnsetSystem onsetSystem = null;
    /**
     * Null whenever no port is open; the send handler checks this before doing anything else.
     */
    OConnectOSER connection;
    /**
     * Replaced with a new instance on every port open and handed to that connection; the
     * single-block send path reads the reply bytes and length from it.
     */
    OResponseData responseData = null;
    /**
     * Field initializers run after the super(...) call, so this copies whatever the inherited
     * parentFrame holds once the superclass constructor has finished.
     */
    MilebexFrame frame = parentFrame;
    int spaceBetweenComponents = spacing;

    public OSERCommandConsole( MilebexFrame theV, boolean modal)
    {
        super( theV, theV, Milebex.getApplicationName() + " OSER Console", modal);
        // Must be set before initComponents runs, because that method reads the port list from
        // this object.
        onsetSystem = theV.getOnsetSystem();

        try
        {
            initComponents();
            pack();
            OSwingUtilities.centerWindow( this);
        }
        catch( Exception e)
        {
        }
    }

    // Shows this window
    public void showWindow()
    {
        setVisible( true);
    }

    // Initialize the dialog components
    public void initComponents() throws Exception
    {
        try
        {
            commandArea.setLineWrap( true);
            commandArea.setEditable( true);
            commandArea.setBackground( Milebex.getApplicationColor());
            commandArea.setForeground( Color.white);

            // Always show the vertical scroll bar
            scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            Dimension theScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Only the height is capped, at 70% of the screen height; on a 1080-pixel-high screen
            // that is (int)(0.7 * 1080) = 756 pixels.
            scrollPane.setMaximumSize( new Dimension( scrollPane.getPreferredSize().width, (int) (0.7 * (double) theScreenSize.height)));
            commandArea.setRows( 40);
            commandArea.setColumns( 80);

            commandField.setColumns( 35);

            // Limit the command field to 16 hex bytes separated by spaces.
            AbstractDocument theDocument = (AbstractDocument) commandField.getDocument();
            // 16 bytes written as two hex digits each plus 15 separating spaces is 16*2 + 15 = 47
            // characters, so one more character would exceed a full 16-byte command.
            theDocument.setDocumentFilter( new DocumentSizeFilter( 47));

            // Now add all of the comm ports to the combo box
            ArrayList al = onsetSystem.getAllCommPorts();
            // The combo box items are whatever objects the list holds; jButtonOpenActionPerformed
            // later casts the selection to String.
            for( int i = 0; i < al.size(); i ++)
                portComboBox.addItem( al.get( i));

            // Place the buttons in a panel.
            JPanel theTopPanel = new JPanel();
            theTopPanel.setBackground( null);
            theTopPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 5));
            theTopPanel.add( dumpButton);
            theTopPanel.add( examplesButton);
            theTopPanel.add( clearButton);

            // Command and send buttons
            JPanel theCommandPanel = new JPanel();
            theCommandPanel.setBackground( null);
            theCommandPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 5));
            theCommandPanel.add( commandLabel);
            theCommandPanel.add( commandField);
            theCommandPanel.add( sendButton);
            theCommandPanel.add( portComboBox);
            theCommandPanel.add( openPortButton);

            // Place the scrollPane in position.
            JPanel theBottomPanel = new JPanel();
            theBottomPanel.setBackground( null);
            theBottomPanel.setLayout( new GridBagLayout());

            // Scroll Bar
            theBottomPanel.add( scrollPane,
                    makeGridBagConstraints( 0, 0, 2, 1,
                            1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets( 0, 0, 0, 0),
                            0, 0));

            // Close Button
            theBottomPanel.add( closeButton,
                    makeGridBagConstraints( 1, 1, 0, 1,
                            1.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE,
                            new Insets( spaceBetweenComponents, 0, spaceBetweenComponents, spaceBetweenComponents), 0, 0));

            // Now add the panels.
            getContentPane().setLayout( new BorderLayout( 0,0));
            getContentPane().add( theTopPanel, BorderLayout.NORTH);
            getContentPane().add( theCommandPanel, BorderLayout.CENTER);
            getContentPane().add( theBottomPanel, BorderLayout.SOUTH);
        }
        catch( Exception e)
        {
            OSwingUtilities.printStackTrace( e, onsetSystem);
        }

        // Register listeners
        clearButton.addActionListener(
                new ActionListener()
                {
                    public final void actionPerformed( ActionEvent event)
                    {
                        jButtonClearActionPerformed( event);
                    }
                } );
        closeButton.addActionListener(
                new ActionListener()
                {
                    public final void actionPerformed( ActionEvent event)
                    {
                        jButtonCloseActionPerformed( event);
                    }
                } );
        dumpButton.addActionListener(
                new ActionListener()
                {
                    public final void actionPerformed( ActionEvent event)
                    {
                        saveConsole( OSERCommandConsole.this);
                    }
                } );
        examplesButton.addActionListener(
                new ActionListener()
                {
                    public final void actionPerformed( ActionEvent event)
                    {
                        printExampleCommands();
                    }
                } );
        openPortButton.addActionListener(
                new ActionListener()
                {
                    public final void actionPerformed( ActionEvent event)
                    {
                        jButtonOpenActionPerformed( event);
                    }
                } );
        sendButton.addActionListener(
                new ActionListener()
                {
                    public final void actionPerformed( ActionEvent event)
                    {
                        jButtonSendActionPerformed();
                    }
                } );
        commandField.addKeyListener(
                new KeyListener()
                {
                    public final void keyPressed( KeyEvent keyEvent)
                    {
                        // Enter is detected in keyPressed through its key character, so the
                        // field's text is sent exactly as the Send button would send it.
                        if ( keyEvent.getKeyChar() == '\n')
                        {
                            // Pressing enter sends the command
                            jButtonSendActionPerformed();
                        }
                    }
                    public final void keyReleased( KeyEvent keyEvent)
                    {
                    }

                    public final void keyTyped( KeyEvent keyEvent)
                    {
                    }

                } );
    }

    /**
     * Does the same cleanup as the close button: it releases the port before hiding and disposing,
     * so a reopened console can open the same port again.
     */
    void thisWindowClosing( WindowEvent event)
    {
        if ( connection != null)
        {
            connection.close();
            connection = null;
        }
        setVisible( false);
        dispose();
    }

    public void addEntry( String text)
    {
        addEntry( text,true);
    }

    // Adds an entry to the console
    public void addEntry( String text, boolean appendNewline)
    {
        if ( appendNewline)
            text = text + "\n";
        final String finalText = text;
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public final void run()
                    {
                        // Add the text to the end, and set the scroll bars correctly.
                        commandArea.append( finalText);
                        // Moving the caret to the end of the document scrolls the area so the
                        // newest line is visible.
                        commandArea.setCaretPosition( commandArea.getDocument().getLength());
                    }
                });
    }

    // Save our contents
    private void saveContents()
    {
        // First get the contents of the console.
        String contents = commandArea.getText();

        // Select a file to dump the contents into
        File file = null;
        // On the Mac path the AWT FileDialog returns a null file name when cancelled, and in that
        // case file stays null.
        if ( frame.m_bOnMac)
        {
            FileDialog fd = new FileDialog( frame, "Save Contents of Console", FileDialog.SAVE);
            fd.setVisible( true);
            if ( fd.getFile() != null)
                file = new File( fd.getDirectory() + fd.getFile());
        }
        else
        {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogType( JFileChooser.SAVE_DIALOG);

            if ( fileChooser.showSaveDialog( this) == JFileChooser.APPROVE_OPTION)
            {
                String sFileName = fileChooser.getSelectedFile().toString();
                file = new File( sFileName);
            }
        }
        // Now write the contents of the console to that file.
        try
        {
            // A null file means the user cancelled, so nothing is written and no message is
            // printed.
            if ( file != null)
            {
                FileWriter rd = new FileWriter( file);
                try
                {
                    rd.write( contents);
                }
                finally
                {
                    // The writer is closed in finally, so the file handle is released even when
                    // write throws; that exception then reaches the outer catch and is reported in
                    // the console.
                    rd.close();
                }
            }
        }
        catch( Exception e)
        {
            addEntry( "Error saving console to " + file + ": " + e.getMessage());
        }
    }

    /**
     * Only the console text is cleared; the open connection and the command field are left as they
     * are.
     */
    public void jButtonClearActionPerformed( ActionEvent event)
    {
        commandArea.setText( "");
    }

    public void jButtonCloseActionPerformed( ActionEvent event)
    {
        if ( connection != null)
        {
            connection.close();
            connection = null;
        }
        setVisible( false);
        dispose();
    }

    // Open a port to communicate with the logger.
    public void jButtonOpenActionPerformed( ActionEvent event)
    {
        // Any existing connection is closed first, so at most one port is held by this console at
        // a time.
        if ( connection != null)
        {
            addEntry( "Closing " + connection.getCommPortName());
            connection.close();
            connection = null;
        }
        String portName = (String) portComboBox.getSelectedItem();

        // First need to set response data and the platform
        responseData = new OResponseData();
        if ( OnsetSystem.getPlatform() == 3)
            connection = new OConnectPCOSER( responseData, onsetSystem, portName);
        else
            connection = new OConnectMacOSER( responseData, onsetSystem, portName);

        // The PC connection is used regardless of platform
        connection = new OConnectPCOSER( responseData, onsetSystem, portName);

        // Now open this up for communication
        if ( connection.open( portName, 38400))
            addEntry( "Port: " + portName + " opened successfully");
        else
        {
            addEntry( "Error opening Port: " + portName + ".  (Port may be in use)");
            connection = null;
        }
    }

    // Sends the command in the command field over the open port and prints the response
    public void jButtonSendActionPerformed()
    {
        if ( connection == null)
        {
            addEntry( "Open a port first");
            return;
        }
        // formatCommandString returns null for a non-hex token. The length access on the next line
        // then throws, and the catch below reports "--Invalid Command--". An empty field gives a
        // zero-length array, and the later index of element 0 is caught the same way.
        byte formattedCommand[] = formatCommandString( commandField.getText());
        try
        {
            String printedString = getStringFromBytes( formattedCommand, formattedCommand.length);
            addEntry( "Sending: " + printedString);

            int[]responseLength = new int[ 1];
            // The start time is taken before transmitting, so the reported command time includes
            // every retry and wait inside the transmit call.
            long initialTime = Calendar.getInstance().getTimeInMillis();

            // 0x5C is the multi-block read command (CMD_MBR)
            if ( formattedCommand[0] == 0x5C)
            {
                // Generate a temporary response buffer for the response.
                byte[] responseBuffer = new byte[ 256 * formattedCommand[4]];
                boolean packetReceivedArray[] = new boolean[ formattedCommand[4]];
                responseLength[0] = 0;

                // Transmit the multi-block command.
                if ( connection.transmitCommandMultiBlock( formattedCommand, responseBuffer, 1000, 25, 5, responseLength, formattedCommand[4], packetReceivedArray))
                {
                    // The whole buffer is printed, 256 bytes per requested block, rather than only
                    // the count placed in responseLength.
                    printedString = getStringFromBytes( responseBuffer, responseBuffer.length);
                    addEntry( "  Received: " + printedString);
                    addEntry( "  Total Command Time: " + (Calendar.getInstance().getTimeInMillis() - initialTime) + " ms");
                }
                else
                {
                    addEntry( "  Command failed");
                }

            }
            else
            {
                // Standard one block command
                if ( connection.transmitCommand( formattedCommand, 300, 25, 5))
                {
                    printedString = getStringFromBytes( responseData.m_byLoggerData, responseData.getResponseLength());
                    addEntry( "  Received: " + printedString);
                    addEntry( "  Total Command Time: " + (Calendar.getInstance().getTimeInMillis() - initialTime) + " ms");
                }
                else
                {
                    addEntry( "  Command failed");
                }
            }
        }
        catch( Exception e)
        {
            addEntry( "--Invalid Command--");
        }
    }

    // Parses up to 16 hex bytes from the commandString; returns null if a token is not valid hex
    public byte[] formatCommandString( String commandString)
    {
        // Tokenize the commandString
        StringTokenizer hstTokenizer = new StringTokenizer( commandString);
        // The array size is the token count capped at 16, so extra tokens beyond the sixteenth are
        // never parsed. For example, "41 42" gives a 2-byte array.
        byte[] returnArray = new byte[ Math.min( hstTokenizer.countTokens(), 16)];

        // Get the hex value from the token cast it to a byte
        int i = 0;
        while( i < returnArray.length && hstTokenizer.hasMoreTokens())
        {
            String nextString = hstTokenizer.nextToken();
            try
            {
                // Only the low eight bits are kept, so "123" becomes 0x23, and values 80 to FF
                // become negative Java bytes. A token such as "zz" makes parseInt throw, which the
                // catch turns into a null result.
                returnArray[ i] = (byte) (Integer.parseInt( nextString, 16) & 0xFF);
                i ++;
            }
            // Return null as soon as we know the string is invalid.
            catch( Exception e)
            {
                return null;
            }
        }
        return returnArray;
    }

    /**
     * Reads exactly length bytes from the start of the array, so length must not exceed
     * bytes.length.
     */
    public String getStringFromBytes( byte[] bytes, int length)
    {
        String returnString = "";
        for( int i = 0; i < length; i ++)
        {
            // Masking with 0xFF turns a signed byte into 0..255 before formatting: byte -1 becomes
            // 255, giving "ff", then "FF ". Byte 5 gives "5", which is padded to "05 ". Every byte
            // is followed by a space, including the last one.
            String hexNumber = Integer.toHexString( bytes[ i] & 0xFF);
            if ( hexNumber.length() < 2)
                hexNumber = "0" + hexNumber;
            hexNumber = hexNumber.toUpperCase();
            returnString += hexNumber + " ";
        }
        return returnString;
    }

    // Writes the list of logger commands to the console.
    public void printExampleCommands()
    {
        // Each line goes through addEntry and is queued in order, so the block prints contiguously
        // unless another thread adds entries at the same moment. The parenthesised character is
        // the ASCII form of the first byte, for example 0x41 is 'A'.
        addEntry( "--------------------------------------------------");
        addEntry( "            Logger Command Examples");
        addEntry( "");
        addEntry( "('A') CMD_GET_INFO:\t\t41");
        // Paired letters such as AD DR and DA TA mark byte positions the user replaces with hex
        // values; the field limit allows 16 bytes, matching this 16-byte template.
        addEntry( "('B') CMD_WRITE_AT_ADDR:\t42 AD DR AD DR DA TA DA TA DA TA DA TA DA TA");
        addEntry( "('C') CMD_GET_CONVERSION:\t43 SL");
        addEntry( "('D') CMD_STOP_LOGGING:\t\t44");
        addEntry( "('E') CMD_READ_AT_ADDR:\t\t45 AD DR AD LN");
        addEntry( "('F') CMD_LAUNCH:\t\t46");
        addEntry( "('G') CMD_BATTERY:\t\t47");
        addEntry( "('H') CMD_LOW_POWER:\t\t48");
        addEntry( "('I') CMD_TERMINATE_COMM:\t49");
        addEntry( "('J') CMD_WRITE_PROTECT_OFF:\t4A");
        addEntry( "('K') CMD_GET_RTC:\t\t4B");
        addEntry( "('L') CMD_SET_RTC:\t\t4C TI ME TI ME");
        addEntry( "('M') CMD_GET_DATAFILE_PTR:\t4D");
        addEntry( "('O') CMD_GET_LOGGER_STATUS:\t4F");
        addEntry( "('P') CMD_GET_SENSOR_HEADER:\t50 SL");
        addEntry( "('Q') CMD_ATTACHED_SENSORS:\t51");
        addEntry( "('R') CMD_ASSIGN_SENSORS:\t52");
        addEntry( "('T') CMD_LED_TEST:\t\t54");
        addEntry( "('[') CMD_TEST_READINGS:\t5B");
        addEntry( "('^') CMD_CONFIG:\t\t5E SL LN SC ??");
        addEntry( "('_') CMD_SET_EXCITATION:\t5F");
        // 5C is the one command the send handler routes to the multi-block path. Its fifth byte,
        // shown here as BL, becomes the block count that sizes the response buffer.
        addEntry( "('\\') CMD_MBR:\t\t\t5C AD DR AD BL");
        addEntry( "");
        addEntry( "--------------------------------------------------");
    }

    /**
     * Releases the port without closing the dialog, leaving the console usable; a later send asks
     * for a port to be opened again.
     */
    public void closeConnection()
    {
        if ( connection != null)
        {
            connection.close();
            connection = null;
        }
    }

    /**
     * Called from the dump button's listener with the enclosing dialog; it simply delegates to
     * saveContents, which runs the file prompt and the write.
     */
    static void saveConsole( OSERCommandConsole dialog)
    {
        dialog.saveContents();
    }

}
