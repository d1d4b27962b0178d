package RalreVan;

import javax.swing.JLabel;

/**
 * OMessenger passes the state of a long device task (readout, launch, search) between the worker
 * thread and the window that shows it: percent complete, done flag, error code, and the window's
 * request that the worker quit.
 */
public class OMessenger {

	/** The status label of the window following the task (may be null). */
	private JLabel statusLabel;
	private volatile int percentComplete;
	private volatile boolean taskComplete;
	private volatile int errorCode;
	private volatile boolean workerQuit;

	public OMessenger(JLabel statusLabel) {
		this.statusLabel = statusLabel;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}

	public boolean getTaskComplete() {
		return taskComplete;
	}

	public void setTaskComplete() {
		taskComplete = true;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** True once the window has asked the worker to stop. */
	public boolean getWorkerQuit() {
		return workerQuit;
	}

	public void setWorkerQuit() {
		workerQuit = true;
	}
}
