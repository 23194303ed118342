package properties;

import app.signerinfo.SignerInfo;

/**
 * The claimed signer role of a XAdES signature; absent when the signature names none.
 */
public class SignerRole implements SignerInfo {

    /**
     * getPolicyRole stores the policy OID here, with any "urn:oid:" prefix already removed.
     */
    private final String roleName;
    private final byte[] digest;
    private final String digestAlgorithm;

    public SignerRole(String roleName) {
        this(roleName, null, null);
    }

    /**
     * @param roleName        the signature policy identifier (OID) the signer names
     * @param digest          the policy hash value
     * @param digestAlgorithm the DigestMethod algorithm of the policy hash
     */
    public SignerRole(String roleName, byte[] digest, String digestAlgorithm) {
        this.roleName = roleName;
        this.digest = digest;
        this.digestAlgorithm = digestAlgorithm;
    }

    public boolean isPresent() {
        // An empty string counts as absent, just like null.
        return roleName != null && !roleName.isEmpty();
    }

    public String getRoleName() {
        return roleName;
    }

    @Override
    public byte[] getDigest() {
        // Returns the stored array itself, so changes by the caller show up here.
        return digest;
    }

    @Override
    public String getDigestString() {
        // Returns the digest algorithm URI, not the digest.
        return digestAlgorithm;
    }
}
