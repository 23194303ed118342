/*
 * Carries one timestamp verification job to VerifySignerInfoTsProcess. The SignedData, content
 * hashes, policy bytes, signing time and strict-mode flag are fixed at construction. The three
 * stores are set afterwards through setters and stay null if never set.
 */
package app.signature.timestamp;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.dortara.crypto.CertificateStore;

import ocsp.OcspResponse;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.cms.SignedData;

public class VerifySignerInfoTsRequest extends OutgoingMessage {

    private final SignedData signedData;
    /**
     * Holds the caller's hashes with null entries dropped. A null argument leaves it empty, and
     * then no imprint can match. getContentHashes returns this list itself.
     */
    private final List<byte[]> contentHashes = new LinkedList<>();
    private final byte[] policyBytes;
    private final byte[] auxPolicyBytes;
    private final Date signingTime;

    /**
     * When the path request is built, the process pairs each store with a source built from the
     * SignedData.
     */
    private CertificateStore<CertificateHolder> certificateSupplier;
    private CertificateStore<CrlHolder> revocationSupplier;
    private CertificateStore<OcspResponse> tsaSupplier;
    private final boolean strictMode;

    /**
     * policyBytes may be null; the process then skips the trust-list policy check.
     */
    public VerifySignerInfoTsRequest(MessageLoopThread sender, SignedData signedData, List<byte[]> hashes, byte[] policyBytes, byte[] auxPolicyBytes, Date signingTime, boolean strictMode) {
        super(sender, MessageType.verifySignerInfoTS_request);
        if (hashes != null) {
            contentHashes.addAll(hashes.stream().filter(Objects::nonNull).collect(Collectors.toList()));
        }
        this.signingTime = signingTime;
        this.signedData = signedData;
        this.policyBytes = policyBytes;
        this.auxPolicyBytes = auxPolicyBytes;
        this.strictMode = strictMode;
    }

    public CertificateStore<CertificateHolder> getCertificateSupplier() {
        return certificateSupplier;
    }

    public void setCertificateSupplier(CertificateStore<CertificateHolder> certificateSupplier) {
        this.certificateSupplier = certificateSupplier;
    }

    public CertificateStore<CrlHolder> getRevocationSupplier() {
        return revocationSupplier;
    }

    public void setRevocationSupplier(CertificateStore<CrlHolder> revocationSupplier) {
        this.revocationSupplier = revocationSupplier;
    }

    public CertificateStore<OcspResponse> getTsaSupplier() {
        return tsaSupplier;
    }

    public void setTsaSupplier(CertificateStore<OcspResponse> tsaSupplier) {
        this.tsaSupplier = tsaSupplier;
    }

    public byte[] getPolicyBytes() {
        return policyBytes;
    }

    public byte[] getAuxPolicyBytes() {
        return auxPolicyBytes;
    }

    public Date getSigningTime() {
        return this.signingTime;
    }

    public List<byte[]> getContentHashes() {
        return contentHashes;
    }

    public SignedData getSignedData() {
        return signedData;
    }

    public boolean isStrictMode() {
        return strictMode;
    }
}
