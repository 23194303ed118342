/*
 * Collects the values of a PDF signing request step by step and turns them into a PdfSignRequest.
 * Each setter stores one value and returns the same builder, so calls chain from create() to
 * build(). Nothing is checked or required here: anything not set stays null, or false for
 * contentOnly, and is passed on that way. build reads the current fields each time, so one builder
 * can produce several requests that share the same arrays and objects.
 */
package app.signing;

import app.container.SigningContext;
import app.message.MessageLoopThread;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.sign.SignerInfo;

import java.util.Date;

public class PdfSignRequestBuilder {

	private MessageLoopThread messageLoopThread;
	private DocumentInfo document;
	private byte[] signature;
	private byte[] content;
	private boolean contentOnly;
	private TokenTimeStampServerInfo signatureLevel;
	private SignerInfo signer;
	private SignerDetailsResult verifyInfo;
	private CommitmentEnum commitment; 
	private SigningContext authentication;
	private String requestId;
	private Date signingTime;
	private SignatureCreationSettings settings;
	private SigningProfileHolder signingProfile;

	/**
	 * Equivalent to the no-argument constructor; it gives the fluent chain a starting point.
	 */
	public static PdfSignRequestBuilder create() {
		return new PdfSignRequestBuilder();
	}
	
	public PdfSignRequestBuilder setMessageLoopThread(MessageLoopThread messageLoopThread) {
		this.messageLoopThread = messageLoopThread;
		return this;
	}

	public PdfSignRequestBuilder setDocument(DocumentInfo document) {
		this.document = document;
		return this;
	}

	/**
	 * The array is kept by reference, so later changes to it are seen by requests built
	 * afterwards.
	 */
	public PdfSignRequestBuilder setSignature(byte[] signature) {
		this.signature = signature;
		return this;
	}
	
	public PdfSignRequestBuilder setContent(byte []content) {
		this.content = content;
		return this;
	}

	public PdfSignRequestBuilder setContentOnly(boolean contentOnly) {
		this.contentOnly = contentOnly;
		return this;
	}

	public PdfSignRequestBuilder setSignatureLevel(TokenTimeStampServerInfo signatureLevel) {
		this.signatureLevel = signatureLevel;
		return this;
	}

	public PdfSignRequestBuilder setSigner(SignerInfo signer) {
		this.signer = signer;
		return this;
	}

	public PdfSignRequestBuilder setVerifyInfo(SignerDetailsResult verifyInfo) {
		this.verifyInfo = verifyInfo;
		return this;
	}

	public PdfSignRequestBuilder setCommitment(CommitmentEnum commitment) {
		this.commitment = commitment;
		return this;
	}
	
	public PdfSignRequestBuilder setAuthentication(SigningContext authentication) {
		this.authentication = authentication;
		return this;
	}

	/**
	 * A null or empty id here makes the request constructor generate a random one, so leaving this
	 * unset is allowed.
	 */
	public PdfSignRequestBuilder setRequestId(String requestId) {
		this.requestId = requestId;
		return this;
	}
	
	public PdfSignRequestBuilder setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
		return this;
	}

	public PdfSignRequestBuilder setSettings(SignatureCreationSettings settings){
		this.settings = settings;
		return this;
	}

	public PdfSignRequestBuilder setSigningProfile(SigningProfileHolder signingProfile) {
		this.signingProfile = signingProfile;
		return this;
	}
	
	
	/**
	 * Arguments follow the constructor's order, where signature comes right after document and
	 * before content, unlike the field order of this builder. Keep that order in mind when adding
	 * a parameter.
	 */
	public PdfSignRequest build() {
		return new PdfSignRequest(messageLoopThread, document, signature, content, contentOnly, signatureLevel, signer, verifyInfo, commitment, authentication, requestId, signingTime, settings, signingProfile);
	}
	
	
	
	
}
