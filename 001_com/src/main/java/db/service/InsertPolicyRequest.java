/*
 * Carries a SignaturePolicy2 to the database thread, which wraps it in a PolicyDocument before
 * storing it. One constructor takes an explicit transaction id and the other uses the base
 * constructor without one.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import com.brisarex.dortara.crypto.policy.SignaturePolicy2;

public class InsertPolicyRequest extends OutgoingMessage {

	private final SignaturePolicy2 policy;

	public InsertPolicyRequest(long transactionId, MessageLoopThread source, SignaturePolicy2 policy) {
		super(transactionId, source, MessageType.insertPolicy_request);

		this.policy = policy;
	}

	public InsertPolicyRequest(MessageLoopThread source, SignaturePolicy2 policy) {
		super(source, MessageType.insertPolicy_request);

		this.policy = policy;
	}

	public SignaturePolicy2 getPolicy() {
		return policy;
	}
}
