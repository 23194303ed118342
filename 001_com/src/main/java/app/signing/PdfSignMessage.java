/*
 * Carries the inputs for a PDF digest calculation as a calculateDigestPdf_request message, handed
 * to a message loop thread through the OutgoingMessage base. Its data is read only through the
 * request interface getters. Settings are rebuilt on every call. It never reports content-only
 * mode or a signature level.
 */
package app.signing;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import requestapi.CalculateDigestRequestInterface;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;

public class PdfSignMessage extends OutgoingMessage implements CalculateDigestRequestInterface {
	
	private DocumentInfo document;
	private byte[] content;
	private SignerDetailsResult verifyInfo;
	private CommitmentEnum commitment;
	private CertificatePath certPath;
	private Date signingTime;

	public PdfSignMessage(MessageLoopThread messageLoopThread) {
		super(messageLoopThread, MessageType.calculateDigestPdf_request);
	}
	
	
	
	
	@Override
	public CommitmentEnum getCommitment() {
		return this.commitment;
	}

	@Override
	public SignerDetailsResult getVerifyInfo() {
		return this.verifyInfo;
	}

	public DocumentInfo getDocument() {
		return this.document;
	}

	@Override
	public byte[] getContent() {
		return this.content;
	}

	@Override
	public Date getSigningTime() {
		return this.signingTime;
	}
	
	@Override
	public SignatureCreationSettings getSettings() {
		// A new default settings object is built on each call, so changes made to a returned
		// instance are not kept for the next caller.
		return new SignatureCreationSettings(); 
	}

	@Override
	public List<DocumentInfo> getDocuments() {
		// Returns an empty list when the document is null.
		DocumentInfo doc = getDocument();
		return doc == null ? ImmutableList.<DocumentInfo>of() : ImmutableList.of(doc);
	}

	@Override
	public CertificatePath getCertPath() {
		return this.certPath;
	}

	@Override
	public boolean isContentOnly() {
		// Fixed at false, so this message always describes a full signature rather than content
		// only.
		return false; 
	}

	@Override
	public TokenTimeStampServerInfo getSignatureLevel() {
		// No signature level is carried, so callers always get null here.
		return null;
	}
	
	
}
