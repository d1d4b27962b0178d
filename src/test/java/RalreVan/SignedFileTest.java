package RalreVan;

import static org.junit.Assert.*;

import org.junit.Test;

/** The signature wrapper of .hsec/.dsec files: what it holds, and that every payload byte is signed. */
public class SignedFileTest
{
    static byte[] signedImage(OnsetSystem system, byte[] image)
    {
        OLogger logger = new OLoggerUFGeneric(system, null);
        logger.getLaunchParameters().setLaunchingUserName("launcher");
        return system.getOSignObject().writeWrappedData(image, image.length, logger);
    }

    @Test
    public void changingTheLastPayloadByteIsCaught()
    {
        OnsetSystem system = new OnsetSystem(null);
        byte[] image = { 1, 2, 3, 4, 5, 6, 7, 8 };
        byte[] signed = signedImage(system, image);
        assertEquals(1, system.getOSignObject().verifyFile(signed));

        // The payload is followed by the end entries 8CCC 00 and FFFF 00.
        signed[signed.length - 7] ^= 0x01;
        assertEquals(image[7] ^ 0x01, signed[signed.length - 7]);
        assertEquals(-1, system.getOSignObject().verifyFile(signed));
    }

    @Test
    public void wrapperRoundTrip()
    {
        OnsetSystem system = new OnsetSystem(null);
        byte[] image = new byte[200];
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) (255 - i);
        byte[] signed = signedImage(system, image);

        OSignParameters params = new OSignParameters();
        assertTrue(system.getOSignObject().extractSignData(signed, params));
        assertEquals("launcher", params.getLaunchersName());
        assertEquals(System.getProperty("user.name"), params.getSignersName());
        assertEquals(1, params.getSignatureVersion());
        assertEquals(1, params.getEncryptMethod());
        assertEquals(16, params.getSignature().length);

        // The payload comes back to the front of the same array, as OIO.read does it.
        assertTrue(system.getOSignObject().extractRawDataFile(signed, signed));
        for (int i = 0; i < image.length; i++)
            assertEquals(image[i], signed[i]);
    }
}
