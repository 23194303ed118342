/*
 * Response message that returns a ValidationReport for the XAdES verification identified by
 * transactionId, under type verifySignatureXades_response.
 */
package xades.signature;

import app.message.MessageLoopThread;
import app.timestamp.ValidationReportMessage;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

public class VerifySignatureXadesResponse extends ValidationReportMessage {

	public VerifySignatureXadesResponse(long transactionId, MessageLoopThread sender, ValidationReport report) {
		super(transactionId, sender, MessageType.verifySignatureXades_response, report);
	}
}
