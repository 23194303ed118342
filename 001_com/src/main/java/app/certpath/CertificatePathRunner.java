/*
 * Routes incoming requests to new processes. Each request gets its own process keyed by its
 * message id, which is registered before the message is dispatched to it. Any other message type
 * passes through the switch with no action.
 */
package app.certpath;

import app.message.Message;
import app.message.MessageEntity;

import messaging.MessageSender;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificatePathRunEntitySettings;

public class CertificatePathRunner extends MessageEntity {

	private CertificatePathRunEntitySettings settings;

	public CertificatePathRunner(MessageSender outgoingSender, CertificatePathRunEntitySettings settings) {
		super(outgoingSender, CertificatePathRunner.class);
		this.settings = settings;
	}

	public void initialize() {
	}

	@Override
	protected void routeMessage(Message msg) {
		switch (msg.getMessageType()) {
			case createCertificatePath_request:
				CertificatePathRequest2 request2 = (CertificatePathRequest2) msg;
				// Path building without verification uses no runner settings.
				CertificatePathBuilder p2 = new CertificatePathBuilder(this, request2.getMessageId());
				registerProcess(p2);
				dispatchToProcess(p2, msg);
				break;
			case createAndVerifyCertificatePath_request:
				CertificatePathRequest request = (CertificatePathRequest) msg;
				// Receives the settings current at creation, so a later setSettings affects only
				// processes created afterwards.
				CertificatePathProcess p = new CertificatePathProcess(this, request.getMessageId(), settings);
				registerProcess(p);
				dispatchToProcess(p, msg);
				break;
		}
	}

	public void setSettings(CertificatePathRunEntitySettings entitySettings) {
		this.settings = entitySettings;
	}
}
