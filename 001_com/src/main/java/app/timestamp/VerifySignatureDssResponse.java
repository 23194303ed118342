/*
 * Reply message of the DSS verification process, always with type verifySignatureDSS_response and
 * code OK. It carries the VerifyServiceResultV5 as given, which may be an error result built by
 * the process.
 */
package app.timestamp;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

public class VerifySignatureDssResponse extends ResponseMessage {
	private final VerifyServiceResultV5 result;

	public VerifySignatureDssResponse(long transactionId, MessageLoopThread messageLoop, VerifyServiceResultV5 result) {
		super(transactionId, messageLoop, MessageType.verifySignatureDSS_response, MessageCode.OK);
		this.result = result;
	}

	public VerifyServiceResultV5 getResult() {
		return result;
	}
}
