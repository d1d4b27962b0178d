package RalreVan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * OSign is the base of the signed-file classes (OSignVerify, OSignGenerate): it computes the
 * 16-byte signature stored in tag 0x8C04 of a signed file, an MD5 digest of the signed span, and
 * holds the OnsetSystem used for logging.
 */
public class OSign {

	private OnsetSystem onsetSystem;

	public OnsetSystem getOnsetSystem() {
		return onsetSystem;
	}

	public void setOnsetSystem(OnsetSystem onsetSystem) {
		this.onsetSystem = onsetSystem;
	}

	/** Returns the 16-byte MD5 digest of buf[start .. start+len). */
	public byte[] generateSignature(byte[] buf, int start, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buf, start, len);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException("MD5 not available: " + e.getMessage());
		}
	}
}
