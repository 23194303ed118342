package app.certpath;

import app.message.ResponseMessage;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;
import java.util.List;

/**
 * Reply to a path-building request with code OK. It keeps the start certificate and the list of
 * built paths, complete or abandoned, and does not store the date argument.
 */
class CertificatePathResponse2 extends ResponseMessage {
	private final CertificateHolder certificate;
	private final List<CertificatePath> certificatePaths;

	public CertificatePathResponse2(long transactionId, CertificateHolder certificate, Date date, List<CertificatePath> certificatePaths) {
		super(transactionId, null, MessageType.createCertificatePath_response, MessageCode.OK);
		// The list is held as passed, so it is the builder's own list.
		this.certificatePaths = certificatePaths;
		this.certificate = certificate;
	}

	public List<CertificatePath> getCertificatePaths() {
		return certificatePaths;
	}
}
