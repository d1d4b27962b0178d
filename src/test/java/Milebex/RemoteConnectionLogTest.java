package Milebex;

import static org.junit.Assert.*;

import RalreVan.OConnectPCRemote;
import RalreVan.OResponseData;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The log window of a remote (modem) connection: the connection writes each retry of a command
 * that gets no answer to it and counts the retries.
 */
public class RemoteConnectionLogTest
{
    @Test(timeout = 60000)
    public void eachRetryOfAnUnansweredCommandIsLoggedAndCounted() throws Exception
    {
        MilebexFrame frame = new MilebexFrame(false);
        final RemoteConnectionDialog log = new RemoteConnectionDialog(frame);
        // a modem on a port that is not there: no command goes out
        OConnectPCRemote modem = new OConnectPCRemote(new OResponseData(), frame.getOnsetSystem(), "noSuchPort", false);
        assertFalse(modem.transmitCommand(new byte[] { 0x4F }, 10, 10, 4, log));
        assertEquals(3, log.numRetries);
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                text[0] = log.logArea.getText();
            }
        });
        // past half the tries the connection waits longer for a reply
        assertEquals("Retrying Command\nRetrying Command\nIncrease port read timeout to: 15\nRetrying Command\n", text[0]);
        log.dispose();
    }
}
