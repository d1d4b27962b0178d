package Milebex;

import RalreVan.OException;
import RalreVan.OLogger;
import RalreVan.OLoggerUF769;
import RalreVan.OMessenger;

/**
 * Until the messenger's quit flag is set, this thread sends a get-system-time command every 30
 * one-second ticks.
 */
public class LaunchDialog$OKeepAlive extends Thread {

	private OLogger logger = null;
	private OMessenger messenger = null;
	private final LaunchDialog launchDialog;


	protected LaunchDialog$OKeepAlive(LaunchDialog launchDialog, OMessenger messenger, OLogger logger) {
		super();
		this.launchDialog = launchDialog;
		this.messenger = messenger;
		this.logger = logger;
	}


	@Override
	public void run() {

		// Decremented every second, the command is sent when the counter hits zero and it is then
		// reset. The first send comes about 30 s after start.
		int counter = 30;

		launchDialog.onsetSystem.writeLoggingMessage("At the start of the keep-alive thread for the U30 session");


		// Write a GET_SYSTEM_TIME command once every 30 seconds
		while (true) {

			try {
				Thread.sleep(1000);		// Wait for 1 s.

				counter--;

				// The quit flag is checked once per second, so stopping can take up to about 1 s.
				if (messenger.getWorkerQuit()) {
					launchDialog.onsetSystem.writeLoggingMessage("U30 session keep-alive thread told to quit, exiting");
					break;
				}

				if (counter == 0) {
					launchDialog.onsetSystem.writeLoggingMessage("Sending a command to the U30 to keep the session alive");
					((OLoggerUF769)logger).writeGetSystemTimeCommand();
					counter = 30;
				}
			}

			catch (Exception e) {

				launchDialog.onsetSystem.writeLoggingMessage("Exception caught in OKeepAlive, " + e.getMessage());

				// Only an OException with status 2014 ends the thread; other errors keep it running
				if (e instanceof OException) {
					if (((OException)e).getStatus() == 2014) {
						launchDialog.onsetSystem.writeLoggingMessage("Exception caught in OKeepAlive sufficient to kill off the thread - exiting");
						// The error code, the quit flag and the complete flag are all set before
						// leaving, so waiters see the failure.
						messenger.setErrorCode(2014);
						messenger.setWorkerQuit();
						messenger.setTaskComplete();
						break;
					}
				}

			}

		}

		launchDialog.onsetSystem.writeLoggingMessage("At the end of the keep-alive thread for the U30");
	}


}
