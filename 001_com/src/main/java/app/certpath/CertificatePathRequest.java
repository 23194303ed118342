/*
 * Carries the input for one path build and verification run: the certificate and validation date
 * set at construction, plus optional stores, trust services and reference time set afterwards. The
 * process copies each field into its own state when the request arrives, so setters must be called
 * before the request is sent.
 */
package app.certpath;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import trust.TrustService;
import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.msgfw.enums.MessageType;

import ocsp.OcspResponse;

import java.util.Date;
import java.util.List;

public class CertificatePathRequest extends OutgoingMessage {
	private CertificateHolder certificate = null;
	private Date validationDate = null;
	/**
	 * When non-null, the process does no online OCSP or CRL fetching and asks the path builder to
	 * work with the reference time.
	 */
	private Date referenceTime = null;
	/**
	 * Optional stores; when null the matching local lookup is skipped and the process goes on to
	 * online or database sources.
	 */
	private CertificateStore<CrlHolder> crlSource = null;
	private CertificateStore<OcspResponse> ocspSource = null;
	private CertificateStore<CertificateHolder> certificateSource = null;
	private List<? extends TrustService> trustServices = null;
	private final VerifySourceTypeEnum verifySourceType;
	/**
	 * True makes every entry of a path subject to revocation checks, not only those below the
	 * trust anchor.
	 */
	private final boolean fullChain;

	public CertificatePathRequest(long processId, MessageLoopThread owner, CertificateHolder certificate, Date validationDate, VerifySourceTypeEnum verifySourceType, boolean fullChain) {
		super(processId, owner, MessageType.createAndVerifyCertificatePath_request);
		this.verifySourceType = verifySourceType;
		this.certificate = certificate;
		this.validationDate = validationDate;
		this.fullChain = fullChain;
	}

	public CertificateHolder getCertificate() {
		return certificate;
	}

	public Date getValidationDate() {
		return validationDate;
	}

	public Date getReferenceTime() {
		return referenceTime;
	}

	public void setReferenceTime(Date referenceTime) {
		this.referenceTime = referenceTime;
	}

	public VerifySourceTypeEnum getVerifySourceType() {
		return verifySourceType;
	}

	public void setTrustServices(List<? extends TrustService> trustServices) {
		this.trustServices = trustServices;
	}

	public List<? extends TrustService> getTrustServices() {
		return trustServices;
	}

	public CertificateStore<CertificateHolder> getCertificateSource() {
		return certificateSource;
	}

	public void setCertificateSource(CertificateStore<CertificateHolder> certificateSource) {
		this.certificateSource = certificateSource;
	}

	public void setCrlSource(CertificateStore<CrlHolder> crlSource) {
		this.crlSource = crlSource;
	}

	public CertificateStore<CrlHolder> getCrlSource() {
		return crlSource;
	}

	public boolean isFullChain() {
		return fullChain;
	}

	public void setOcspSource(CertificateStore<OcspResponse> ocspSource) {
		this.ocspSource = ocspSource;
	}

	/**
	 * Package-private, so only classes in this package read the OCSP store.
	 */
	CertificateStore<OcspResponse> getOcspSource() {
		return ocspSource;
	}
}
