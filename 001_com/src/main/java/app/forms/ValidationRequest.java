/*
 * Builds and runs a signature-verification request. The Builder creates a VerifySignatureProcess
 * and a VerifySignatureRequest that reports back to it, fills the request, and build wraps both.
 * execute makes sure the signature service is running, dispatches the message through send, waits
 * for the process and hands the outcome to a caller-supplied ResultMapper.
 */
package app.forms;

import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.msgfw.qsignentity.DortaraInterface.MessageDispatcher;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureRequest;
import app.signer.InitResult;
import app.signer.SignatureService;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ValidationRequest {
	private static final Logger logger = LogManager.getLogger(ValidationRequest.class);

	private final VerifySignatureProcess result;
	private final VerifySignatureRequest message;

	private static final DocumentContentValidationAlgorithmEnum DEFAULT_ALGORITHM = DocumentContentValidationAlgorithmEnum.SK_GOV;

	private ValidationRequest(VerifySignatureProcess result, VerifySignatureRequest message) {
		this.result = result;
		this.message = message;
	}

	public VerifySignatureProcess send() {
		MessageDispatcher.getInstance().dispatch(message);
		result.waitForMsgProcessNotification();

		return result;
	}

	/**
	 * Every outcome goes through resultMapper. An init failure passes the error text, success
	 * passes the finished process, and an exception passes the process (still null if send never
	 * returned) along with the exception's text.
	 */
	public <T> T execute(ResultMapper<VerifySignatureProcess, T> resultMapper) {
		VerifySignatureProcess result = null;
		try {
			InitResult initResult = SignatureService.ensureStarted();
			if (!initResult.getOk()) {
				return resultMapper.convert(initResult.getError());
			}
			result = send();
			return resultMapper.convert(result);
		} catch (Exception ex) {
			logger.catching(ex);

			return resultMapper.convert(result, ex.toString());
		}
	}

	public static class Builder {
		/**
		 * Each Builder starts with its own process, and the request is constructed around it, so
		 * results land in the same process that send waits on.
		 */
		VerifySignatureProcess result = new VerifySignatureProcess();
		VerifySignatureRequest message = new VerifySignatureRequest(result);

		public Builder setSignature(DocumentInfo documentInfo) {
			if (documentInfo == null) {
				throw new IllegalArgumentException("signature could not be null");
			}
			this.message.setDocument(documentInfo);
			return this;
		}

		public Builder setData(byte[] signerCertificate) {
			this.message.setCertificate(signerCertificate);
			return this;
		}

		public Builder setAlgorithmName(String algorithmName) {
			this.message.setValidationAlgorithm(DocumentContentValidationAlgorithmEnum.fromAlgorithmName(algorithmName));
			return this;
		}

		public Builder setDate(Date date) {
			this.message.setValidationTime(date);
			return this;
		}

		public ValidationRequest build() {
			// When no algorithm was set, or the lookup in setAlgorithmName gave null, SK_GOV is
			// used.
			if (message.getValidationAlgorithm() == null) {
				message.setValidationAlgorithm(DEFAULT_ALGORITHM);
			}
			return new ValidationRequest(result, message);
		}
	}
}
