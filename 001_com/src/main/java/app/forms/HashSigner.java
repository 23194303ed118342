/*
 * Signs a caller-supplied byte array by resolving a signing certificate path, handing the request
 * to the message dispatcher and waiting for the asynchronous process to report back. A single
 * shared instance is created lazily on the first getInstance call.
 */
package app.forms;

import com.brisarex.msgfw.qsignentity.DortaraInterface.MessageDispatcher;
import com.brisarex.msgfw.qsignentity.DortaraInterface.SignHashProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.SignHashRequest;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.CreateCertificatePathForSigningResult;
import com.brisarex.dortara.web.sign.SignHashResponse;
import com.brisarex.dortara.web.sign.SignHashResult;
import app.container.SigningContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HashSigner {

	private static final Logger logger = LogManager.getLogger(HashSigner.class);

	private static HashSigner instance = null;

	public static HashSigner getInstance() {
		if (instance == null)
			instance = new HashSigner();

		return instance;
	}

	private HashSigner() {
	}

	public SignHashResponse signHash(byte[] signerCertificate, byte[] data, TokenLoginManager tokenLogin) {
		CreateCertificatePathForSigningResult certificatePathResult = CertificatePathFinder.getInstance()
				.findCertificatePathForSigning(signerCertificate);
		// Only OK and NO_PATH_REQUIRED proceed; any other path result becomes an ERROR response
		// carrying the finder's message. The path lookup runs before the null-data check, so a bad
		// certificate is reported even when data is also null.
		if (certificatePathResult.getResultType() == CreateCertificatePathForSigningResult.ResultTypeEnum.OK
				|| certificatePathResult.getResultType() == CreateCertificatePathForSigningResult.ResultTypeEnum.NO_PATH_REQUIRED) {
			if (data == null) {
				return new SignHashResponse(
						SignHashResult.ERROR_INVALID_PARAMETERS, "Data can not be null");
			} else {
				var process = new SignHashProcess(null);
				var message = new SignHashRequest(process,
						data,
						new SigningContext(certificatePathResult.getCertificatePath(), tokenLogin));
				MessageDispatcher.getInstance().dispatch(message);
				// Blocks until the process is notified; getResult is read only after that.
				process.waitForMsgProcessNotification();
				return process.getResult();
			}
		} else {
			return new SignHashResponse(
					SignHashResult.ERROR, certificatePathResult.getMessage());
		}
	}

}
