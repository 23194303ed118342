/*
 * Static helpers that turn signature policy bytes into DSS Policy objects, encode a SHA-256
 * DigestInfo, take the path part of a string and fill in a document's MIME type.
 */
package dortara.dss.support;

import com.brisarex.CustomMimeType;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.google.common.base.Optional;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.MimeType;
import eu.europa.esig.dss.enumerations.MimeTypeEnum;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.Policy;
import eu.europa.esig.dss.spi.DSSASN1Utils;
import eu.europa.esig.dss.spi.DSSUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

public class PolicyUtils {

    /**
     * Null or empty input gives absent; any parsing failure is rethrown as a RuntimeException. The
     * digest value is computed by SignaturePolicy2 for the SHA-256 OID, and the id is the policy
     * name.
     */
    public static Optional<Policy> parsePolicy(byte[] document) {
        if (document == null || document.length == 0) {
            return Optional.absent();
        }

        try {
            final SignaturePolicy2 signaturePolicy = new SignaturePolicy2(document);
            final Policy policy = new Policy();

            policy.setId(signaturePolicy.getPolicyName());
            policy.setDigestAlgorithm(DigestAlgorithm.SHA256);
            policy.setDigestValue(signaturePolicy.computeSignedHash(DigestAlgorithm.SHA256.getOid()));

            return Optional.of(policy);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same as parsePolicy except for the digest, which DSS computes over the raw policy bytes with
     * its ASN.1 policy digest rule.
     */
    public static Optional<Policy> parsePolicyAsn1Digest(byte[] document) {
        if (document == null || document.length == 0) {
            return Optional.absent();
        }

        try {
            final SignaturePolicy2 signaturePolicy = new SignaturePolicy2(document);
            final Policy policy = new Policy();

            policy.setId(signaturePolicy.getPolicyName());
            policy.setDigestAlgorithm(DigestAlgorithm.SHA256);
            policy.setDigestValue(DSSASN1Utils.getAsn1SignaturePolicyDigest(DigestAlgorithm.SHA256, document));

            return Optional.of(policy);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Wraps the 32-byte SHA-256 digest in a DigestInfo whose AlgorithmIdentifier holds the SHA-256
     * OID with NULL parameters, which is the structure carried inside a PKCS#1 v1.5 signature.
     */
    public static byte[] createSha256DigestInfo(byte[] document) {
        byte[] digest = DSSUtils.digest(DigestAlgorithm.SHA256, document);
        AlgorithmIdentifier algorithmId = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        DigestInfo digestInfo = new DigestInfo(algorithmId, digest);

        try {
            return digestInfo.getEncoded();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A parseable string gives its URI path, so "file:/tmp/a.pdf" becomes "/tmp/a.pdf" and "a.pdf"
     * stays "a.pdf". An opaque URI such as "mailto:x" gives null. A string that fails URI parsing,
     * such as one with a space, falls back to File.getName, which keeps only the last name
     * segment.
     */
    public static String extractPath(String str) {
        if (str == null) {
            return str;
        }
        try {
            URI uri = new URI(str);
            return uri.getPath();
        } catch (URISyntaxException e) {
            File f = new File(str);
            return f.getName();
        }
    }

    /**
     * The declared type wins; without one the type is guessed from the name. Only a BINARY result
     * triggers content sniffing, which reads the whole document. The result is always written
     * back, even when it is unchanged.
     */
    public static void detectMimeType(DSSDocument doc) {
        MimeType mimeType = doc.getMimeType();
        if (mimeType == null) {
            mimeType = MimeType.fromFileName(doc.getName());
        }
        if (MimeTypeEnum.BINARY.equals(mimeType)) {
            mimeType = CustomMimeType
                    .fromMimeTypeString(Mimetypes.resolveMimetype(DSSUtils.toByteArray(doc)));
        }

        doc.setMimeType(mimeType);
    }
}
