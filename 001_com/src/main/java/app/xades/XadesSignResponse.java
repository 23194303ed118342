/*
 * Answers a XAdES signing request as a signDocumentXml_response message for the given transaction
 * id, always with code OK; the result is read through getSignature.
 */
package app.xades;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import com.brisarex.dortara.web.sign.SignResponse;

public class XadesSignResponse extends ResponseMessage {

	private SignResponse signature;

	public XadesSignResponse(long transactionId, MessageLoopThread messageLoopThread) {
		super(transactionId, messageLoopThread, MessageType.signDocumentXml_response, MessageCode.OK);
	}


	public SignResponse getSignature() {
		return signature;
	}

}
