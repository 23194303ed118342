/*
 * Carries the result of a PDF signing request as a signDocumentPdf_response message for the given
 * transaction id, always with code OK; the result is stored once and read through getSignature.
 */
package app.signing;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.sign.SignResponse;

public class PdfSignResponse extends ResponseMessage {

	private SignResponse signature;

	public PdfSignResponse(long transactionId, MessageLoopThread messageLoopThread, SignResponse signature) {
		super(transactionId, messageLoopThread, MessageType.signDocumentPdf_response, MessageCode.OK);
		this.signature = signature;
	}
	
	
	public SignResponse getSignature() {
		return signature;
	}
}
