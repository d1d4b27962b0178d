package RalreVan;

/**
 * OThread is a worker thread (such as the status poll loop) that is stopped by asking: the owner
 * calls queueItToDie(), and the loop ends when it sees isKilled().
 */
public class OThread extends Thread {

	private volatile boolean killed;

	public OThread(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	/** Asks the loop to end at its next check. */
	public void queueItToDie() {
		killed = true;
	}

	public boolean isKilled() {
		return killed;
	}
}
