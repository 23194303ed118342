/*
 * Holds content bytes, their digest and the DigestAlgorithm. The arrays are stored and returned
 * without copying, so callers share them.
 */
package digest;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;

public class DigestInfo2 {
    private final byte[] content;
    private final byte[] digest;

    private final DigestAlgorithm algorithm;

    /**
     * The string is read as an OID and resolved through DigestAlgorithm.forOID.
     */
    public DigestInfo2(byte[] content, byte[] digest, String algorithm) {
        this(content, digest, DigestAlgorithm.forOID(algorithm));
    }

    public DigestInfo2(byte[] content, byte[] digest, DigestAlgorithm algorithm) {
        this.content = content;
        this.digest = digest;
        this.algorithm = algorithm;
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] getDigest() {
        return digest;
    }

    public DigestAlgorithm getAlgorithm() {
        return algorithm;
    }
}
