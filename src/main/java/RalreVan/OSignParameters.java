package RalreVan;

import java.util.Calendar;

/**
 * This class contains the signature parameters used to create a signature block for channel
 * wrapped data.
 */
public class OSignParameters {
    // The version of the signature block that we're building
    private int signatureVersion;

    // The encryption method to use
    private int encryptMethod;

    // the signature to use
    private byte[] signature;

    // the digest to use
    private byte[] digest;


    /**
     * All fields are plain values with no checks. Arrays and the Calendar are stored and returned
     * by reference, so changes made by callers show through.
     */
    private String launchersName;
    // The username of the app that signed the document
    private String signersName;

     public int getSignatureVersion() {
        return signatureVersion;
    }

    /**
     * Sets the signature version
     * @param signatureVersion Desired signature version
     */
    public void setSignatureVersion(int signatureVersion) {
        this.signatureVersion = signatureVersion;
    }

    public int getEncryptMethod() {
        return encryptMethod;
    }

    /**
     * Sets the encryption method
     * @param encryptMethod Desired encryption method
     */
    public void setEncryptMethod(int encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    /**
     * @return The signature byte stream
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Set the signature byte array
     * @param signature Signature byte stream
     */
    public void setSignature(byte[] signature) {
        // Stores the array as passed, not a copy.
        this.signature = signature;
    }

    public byte[] getDigest() {
        return digest;
    }

    /**
     * Sets the desired digest
     * @param digest The desired digest
     */
    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public String getLaunchersName() {
        return launchersName;
    }

    public void setLaunchersName(String launchersName) {
        this.launchersName = launchersName;
    }

    public String getSignersName() {
        return signersName;
    }

    public void setSignersName(String signersName) {
        this.signersName = signersName;
    }

    /**
     * signTimestamp and timezoneOffset are declared at the end of the class.
     */
    public Calendar getSignTimestamp() {
        return signTimestamp;
    }

    public void setSignTimestamp(Calendar signTimestamp) {
        this.signTimestamp = signTimestamp;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
    
    // timestamp of when the document was signed
    private Calendar signTimestamp;

    // The offset of the timezone where the app who signed the document ran
    private int timezoneOffset;
}
