/*
 * Carries a path-building request to a receiving loop thread: the start certificate, the
 * validation date, an optional issuer store and the fail-on-missing flag. CertificatePathBuilder
 * copies all four in handleRequest.
 */
package app.certpath;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

class CertificatePathRequest2 extends OutgoingMessage {
	private final CertificateHolder certificate;
	private final Date date;
	/**
	 * May be null, in which case the builder goes to the database for every issuer.
	 */
	private CertificateStore<CertificateHolder> certificateStore = null;
    private boolean failOnMissing = false;

	public CertificatePathRequest2(MessageLoopThread receiver, CertificateHolder certificate, Date date, CertificateStore<CertificateHolder> certificateStore, boolean failOnMissing) {
        super(receiver, MessageType.createCertificatePath_request);
		this.certificate = certificate;
		this.date = date;
        this.certificateStore = certificateStore;
        this.failOnMissing = failOnMissing;
	}

	public CertificateHolder getCertificate() {
		return certificate;
	}

	public Date getDate() {
		return date;
	}

    public CertificateStore<CertificateHolder> getCertificateStore() {
        return certificateStore;
    }

    public boolean isFailOnMissing() {
        return failOnMissing;
    }
}
