/*
 * Carries a request to verify one signer of a CMS signature: the signed data, the signer index,
 * the data treated as detached content and verification options, with the timestamp-related values
 * passed on to the TimestampTokenMessage superclass. Certificates, revocation data, timestamp
 * information and archive data are set after construction, and the verifying process reads all of
 * them in its first handler.
 */
package app.verify2;

import signing.SignedDataWrapper;
import app.tsinfo.TimestampInfo;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;
import app.revocation.RevocationBundle;
import app.certs.CertificateBundle;
import app.tsverify.ExtraSignature;

import com.brisarex.model.verify.SignatureResult;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;
import java.util.List;

public class VerifySignerInfoRequest extends TimestampTokenMessage {
    //POZADOVANE INFORMACIE
    private int index = 0;
    /**
     * Whole SignedData; the signer to verify is chosen by index.
     */
    private final SignedDataWrapper signerInfo;
    /**
     * The verifying process uses this as detached content and replaces it when the CMS embeds its
     * own.
     */
    private final byte[] signatureValue;
    /**
     * Earlier result; the verifying process keeps it only when archiveEnabled is true.
     */
    private SignatureResult result;
    private boolean archiveEnabled = false;
    /**
     * Extra signed data, verified after the signature timestamps in list order.
     */
    private List<ExtraSignature> archiveData = null;
    private CertificateBundle certificates;
    private RevocationBundle revocationInfo;
    private TimestampInfo timestampInfo;

    private final byte[] documentContent;
    /**
     * Selects the strict policy evaluator in the verifying process.
     */
    private final boolean strict;

    public VerifySignerInfoRequest(MessageLoopThread sender, SignedDataWrapper signerInfo,
                                   byte[] signatureValue, int index, SignatureResult result, boolean archiveEnabled,
                                   Date generateTime, byte[] timestampToken, Date timeValidTo, byte[] documentContent, boolean strict
            , boolean isEnableBCRedirect, boolean useDSSCertReferecesLoader) {
        // The fixed message type routes this request to the verifying process's signature-request
        // handler.
        super(sender, MessageType.verifySignerInfoCMS_request, generateTime, timestampToken, timeValidTo,
                isEnableBCRedirect, useDSSCertReferecesLoader);
        this.index = index;
        this.signatureValue = signatureValue;
        this.signerInfo = signerInfo;
        this.archiveEnabled = archiveEnabled;
        this.result = result;
        this.documentContent = documentContent;
        this.strict = strict;
    }

    //GETTERS AND SETTERS
    public byte[] getSignatureValue() {
        return signatureValue;
    }

    public int getIndex() {
        return index;
    }

    public SignedDataWrapper getSignerInfo() {
        return signerInfo;
    }

    public boolean isStrict() {
        return strict;
    }

    public byte[] getDocumentContent() {
        return documentContent;
    }

    public CertificateBundle getCertificates() {
        return certificates;
    }

    public void setCertificates(CertificateBundle certificates) {
        this.certificates = certificates;
    }

    public RevocationBundle getRevocationInfo() {
        return revocationInfo;
    }

    public void setRevocationInfo(RevocationBundle revocationInfo) {
        this.revocationInfo = revocationInfo;
    }

    public TimestampInfo getTimestampInfo() {
        return timestampInfo;
    }

    public void setTimestampInfo(TimestampInfo timestampInfo) {
        this.timestampInfo = timestampInfo;
    }

    public boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    /**
     * Data of signature documents in Archive, order is relevant.
     *
     * @return data required
     */
    public List<ExtraSignature> getArchiveData() {
        return archiveData;
    }

    public void setArchiveData(List<ExtraSignature> archiveData) {
        this.archiveData = archiveData;
    }

    //POMOCNE PROPERTIES

    public SignatureResult getResult() {
        return result;
    }
}
