package Milebex;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Log window of a remote (modem) connection: the connection appends a line per step and counts
 * its retries in numRetries.
 */
public class RemoteConnectionDialog extends JDialog
{
    public int numRetries = 0;
    JTextArea logArea = new JTextArea(15, 50);

    public RemoteConnectionDialog(Frame owner)
    {
        super(owner, "Remote Connection", false);
        logArea.setEditable(false);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
        pack();
    }

    /** Appends a line to the log; callable from any thread. */
    public void addToLog(final String text)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                logArea.append(text + "\n");
                logArea.setCaretPosition(logArea.getDocument().getLength());
            }
        });
    }
}
