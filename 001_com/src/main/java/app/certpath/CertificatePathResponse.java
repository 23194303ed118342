/*
 * Returns the checked paths for the requested certificate, always with code OK; the validation
 * date argument is not stored. Paths may be null, as in the empty response built by the process.
 */
package app.certpath;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;
import java.util.List;

public class CertificatePathResponse extends ResponseMessage {
	private final CertificateHolder certificate;
	private final List<CertificatePathValidation> paths;

	public CertificatePathResponse(long processId, MessageLoopThread owner, CertificateHolder certificate, Date validationDate, List<CertificatePathValidation> paths) {
		super(processId, owner, MessageType.createAndVerifyCertificatePath_response, MessageCode.OK);
		this.paths = paths;
		this.certificate = certificate;
	}

	public List<CertificatePathValidation> getPaths() {
		return paths;
	}
}
