package RalreVan;

/**
 * OException is the checked exception of the device layer. It carries a severity (1 advisory to
 * 4 quit, see OMessageLibrary.SEVERITY_*) and a status code from the OMessageLibrary bands.
 */
public class OException extends Exception {

	private int severity;
	private int status;

	public OException(int severity, int status, String message) {
		super(message);
		this.severity = severity;
		this.status = status;
	}

	/** Copy constructor: same severity, status and message. */
	public OException(OException e) {
		this(e.getSeverity(), e.getStatus(), e.getMessage());
	}

	public int getSeverity() {
		return severity;
	}

	public int getStatus() {
		return status;
	}

	public String toString() {
		return "OException: severity=" + severity + ", status=" + status + ", " + getMessage();
	}
}
