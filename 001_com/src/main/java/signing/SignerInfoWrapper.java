/*
 * Read-only view over one ASN.1 SignerInfo that rejects null and exposes its fields, its
 * attributes and a combined signature algorithm name.
 */
package signing;

import com.brisarex.dortara.exceptions.UnknownAlgorithmNameException;

import com.brisarex.dortara.crypto.AlgorithmNameHelper;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SignerInfoWrapper {
	final private SignerInfo signerInfo;

	public SignerInfoWrapper(SignerInfo signerInfo) {
		if (signerInfo == null) {
			throw new IllegalArgumentException("signedInfo could not be null");
		}

		this.signerInfo = signerInfo;
	}

	/**
	 * Returns null when there are no signed attributes, whereas unauthenticated attributes are
	 * always wrapped, even around a null set.
	 */
	public AuthenticatedAttributes getAuthenticatedAttributes() {
		if (signerInfo.getAuthenticatedAttributes() == null) {
			return null;
		}
		return new AuthenticatedAttributes(signerInfo.getAuthenticatedAttributes());
	}

	public UnauthenticatedAttributes getUnauthenticatedAttributes() {
		return new UnauthenticatedAttributes(signerInfo.getUnauthenticatedAttributes());
	}

	public ASN1Integer getVersion() {
		return signerInfo.getVersion();
	}

	public SignerIdentifier getSid() {
		return signerInfo.getSID();
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return signerInfo.getDigestAlgorithm();
	}

	public String getDigestAlgorithmOid() {
		return signerInfo.getDigestAlgorithm().getAlgorithm().getId();
	}

	public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
		return signerInfo.getDigestEncryptionAlgorithm();
	}

	/**
	 * Combines the digest algorithm OID with the signature algorithm OID into one name;
	 * AlgorithmNameHelper may throw UnknownAlgorithmNameException for the pair.
	 */
	public String getSignatureAlgorithmName() throws UnknownAlgorithmNameException {
		return AlgorithmNameHelper.toSignatureWithDigestAlgorithm(getDigestAlgorithmOid(), getDigestEncryptionAlgorithm().getAlgorithm().getId());
	}

	/**
	 * The signature value, stored in the encryptedDigest field of the structure.
	 */
	public ASN1OctetString getSignature() {
		return signerInfo.getEncryptedDigest();
	}
}
