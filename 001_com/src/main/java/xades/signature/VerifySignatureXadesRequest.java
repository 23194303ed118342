/*
 * Request message for XAdES signature verification. It passes the trust-list date, the signed
 * bytes, the deactivation acceptance date and the two ignore flags to TimestampTokenMessage under
 * type verifySignatureXades_request, and it keeps a XadesValidationResult that handlers read
 * through getValidator.
 */
package xades.signature;

import app.message.MessageLoopThread;
import app.timestamp.TimestampTokenMessage;

import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

public class VerifySignatureXadesRequest extends TimestampTokenMessage {
	private final XadesValidationResult validator;

	public VerifySignatureXadesRequest(MessageLoopThread sender, XadesValidationResult validator, Date trustList, byte[] signedData, Date trustListDeactivationAcceptDate, boolean ignoreKeyusageError, boolean ignoreExpireError) {
		super(sender, MessageType.verifySignatureXades_request, trustList, signedData, trustListDeactivationAcceptDate, ignoreKeyusageError, ignoreExpireError);
		this.validator = validator;
	}

	public XadesValidationResult getValidator() {
		return validator;
	}
}
