/*
 * Holds one PDF signing request, sent as a signDocumentPdf_request message through the
 * OutgoingMessage base. PdfSignRequestBuilder.build passes its collected values to the constructor
 * in a single call. Every field except the signing profile is final. The getters return the stored
 * references without copying them. The certificate path is not stored; it is read from the
 * authentication context each time it is asked for.
 */
package app.signing;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import requestapi.Authenticable;
import requestapi.SignDocumentRequestInterface;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.sign.SignerInfo;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class PdfSignRequest extends OutgoingMessage implements SignDocumentRequestInterface, Authenticable {

	private final DocumentInfo document;
	private final byte[] content;
	private final boolean contentOnly;
	private final TokenTimeStampServerInfo signatureLevel;
	private final SignerInfo signer;
	private final SignerDetailsResult verifyInfo;
	private final CommitmentEnum commitment;
	private final SigningContext authentication;
	private final Date signingTime;
	private final String requestId;
	private final byte[] signature;
	private final SignatureCreationSettings settings;
	/**
	 * The only field that is not final, but no method in this class changes it, so it keeps the
	 * value given to the constructor.
	 */
	private SigningProfileHolder signingProfile;

	/**
	 * Stores each argument as given. StringUtils.isEmpty treats null and "" alike, so both get a
	 * generated id. That id is a random UUID with its four hyphens removed, which leaves 32 hex
	 * characters.
	 */
	public PdfSignRequest(MessageLoopThread messageLoopThread, DocumentInfo document, byte[] signature,
			byte[] content, boolean contentOnly, TokenTimeStampServerInfo signatureLevel, SignerInfo signer,
			SignerDetailsResult verifyInfo, CommitmentEnum commitment, SigningContext authentication, String requestId, Date signingTime, SignatureCreationSettings settings, SigningProfileHolder signingProfile) {
		super(messageLoopThread, MessageType.signDocumentPdf_request);
		this.document = document;
		this.content = content;
		this.contentOnly = contentOnly;
		this.signatureLevel = signatureLevel;
		this.signer = signer;
		this.verifyInfo = verifyInfo;
		this.commitment = commitment;
		this.authentication = authentication;
		this.signingTime = signingTime;
		// Without a request id a random one is generated
		if (StringUtils.isEmpty(requestId))
			this.requestId = UUID.randomUUID().toString().replaceAll("-", "");
		else
			this.requestId = requestId;
		this.signature = signature;
		this.settings = settings;
		this.signingProfile = signingProfile;
	}

	@Override
	public CommitmentEnum getCommitment() {
		return commitment;
	}

	@Override
	public SignerDetailsResult getVerifyInfo() {
		return verifyInfo;
	}

	@Override
	public boolean isContentOnly() {
		return this.contentOnly;
	}

	@Override
	public List<DocumentInfo> getDocuments() {
		// Always a one-element list. ImmutableList.of rejects a null element with a
		// NullPointerException, so a request built without a document throws here instead of
		// returning an empty list.
		return ImmutableList.of(document);
	}

	@Override
	public byte[] getContent() {
		return content;
	}

	@Override
	public TokenTimeStampServerInfo getSignatureLevel() {
		return this.signatureLevel;
	}

	@Override
	public SigningContext getAuthentication() {
		return this.authentication;
	}

	@Override
	public Date getSigningTime() {
		return signingTime;
	}
	
	@Override
	public byte[] getSignature() {
		return this.signature;
	}
	
	@Override
	public SignatureCreationSettings getSettings() {
		return this.settings;
	}

	@Override
	public CertificatePath getCertPath() {
		// Derived rather than stored, so it reflects what the authentication context reports at
		// call time, and it is null when no authentication was given.
		if(getAuthentication() != null)
				return getAuthentication().getCertificatePath();
		return null;
	}
	
	public SigningProfileHolder getSigningProfile() {
		return signingProfile;
	}
}
