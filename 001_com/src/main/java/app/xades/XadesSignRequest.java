/*
 * Builds a XAdES signing request message tagged signDocumentXadesEtsi_request, whose document data
 * comes from a XadesSignatureBuilder. Most request getters read through to that builder at call
 * time. Because of that, setXadesSettings must be called before any of them, or they throw a
 * NullPointerException.
 */
package app.xades;

import app.message.MessageLoopThread;

import com.brisarex.crypto.signcontainers.xades.XadesSignatureBuilder;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;

import java.util.Date;
import java.util.List;

public class XadesSignRequest extends SignRequestBase<XadesSignRequest> {


	private XadesSignatureBuilder xadesSettings = null;
	
	public XadesSignRequest(MessageLoopThread messageLoopThread) {
		super(messageLoopThread,MessageType.signDocumentXadesEtsi_request);
		
	}

	public XadesSignRequest setXadesSettings(XadesSignatureBuilder xadesSettings) {
		this.xadesSettings = xadesSettings;		
		return this;
	}
	
	@Override
	public CommitmentEnum getCommitment() {
		return xadesSettings.getCommitment();
	}

	
	@Override
	public Date getSigningTime() {
		return xadesSettings.getSigningTime();
	}


	@Override
	public SignerDetailsResult getVerifyInfo() {
		return xadesSettings.getVerification();
	}

	@Override
	public byte[] getContent() {
		// The content here is the policy bytes, or null when the builder has no policy.
		return xadesSettings.getPolicy() == null ? null : xadesSettings.getPolicy().getPolicyBytes();
	}


	@Override
	public SignatureCreationSettings getSettings() {
		// A new settings object is made on each call, and only the EN 319 flag is set, copied from
		// the builder's detached setting.
		SignatureCreationSettings settings =  new SignatureCreationSettings();
		settings.setUseEN319Xxx(xadesSettings.isDetached());
		return settings;
	}

	@Override
	public List<DocumentInfo> getDocuments() {
		return xadesSettings.getDocuments();
	}



}
