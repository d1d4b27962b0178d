/*
 * Signs a 300-byte pattern with OSignGenerate and checks that verifyFile returns 1 for it and that
 * the payload extracts unchanged. It then checks that flipping one bit makes verifyFile return -1
 * and that an unwrapped image returns 0.
 */
package RalreVan;

import static org.junit.Assert.*;

import org.junit.Test;

/** Signed files: what OSignGenerate wraps, OSignVerify accepts, and a changed byte is caught. */
public class SignTest {

	@Test
	public void signedImageVerifiesAndAChangedByteFails() {
		OnsetSystem system = new OnsetSystem(null);
		OLogger logger = new OLoggerUFGeneric(system, null);
		// The launcher name is set first so that writeWrappedData has one to record.
		logger.getLaunchParameters().setLaunchingUserName("tester");
		byte[] image = new byte[300];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7);

		OSignGenerate sign = system.getOSignObject();
		byte[] signed = sign.writeWrappedData(image, image.length, logger);
		assertNotNull(signed);
		assertEquals(1, sign.verifyFile(signed));

		byte[] payload = new byte[signed.length];
		assertTrue(sign.extractRawDataFile(signed, payload));
		for (int i = 0; i < image.length; i++)
			assertEquals(image[i], payload[i]);

		signed[signed.length - 100] ^= 0x01;
		assertEquals(-1, sign.verifyFile(signed));
		assertEquals(0, sign.verifyFile(image));
	}
}
