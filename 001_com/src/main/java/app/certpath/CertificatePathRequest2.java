package app.certpath;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import certstore.CertificateStore;
import cert.Certificate2;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

class CertificatePathRequest2 extends OutgoingMessage {
	private final Certificate2 certificate;
	private final Date date;
	private CertificateStore<Certificate2> certificateStore = null;
    private boolean failOnMissing = false;

	public CertificatePathRequest2(MessageLoopThread receiver, Certificate2 certificate, Date date, CertificateStore<Certificate2> certificateStore, boolean failOnMissing) {
        super(receiver, MessageType.createCertificatePath_request);
		this.certificate = certificate;
		this.date = date;
        this.certificateStore = certificateStore;
        this.failOnMissing = failOnMissing;
	}

	public Certificate2 getCertificate() {
		return certificate;
	}

	public Date getDate() {
		return date;
	}

    public CertificateStore<Certificate2> getCertificateStore() {
        return certificateStore;
    }

    public boolean isFailOnMissing() {
        return failOnMissing;
    }
}
