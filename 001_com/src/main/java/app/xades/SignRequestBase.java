/*
 * Shares the signature, content-only flag, signature level and signing context among signing
 * request messages, with each subclass choosing its message type. T is the subclass itself, so the
 * setters return the concrete type and can be chained with subclass setters. The certificate path
 * is not stored; it is read from the signing context when asked for.
 */
package app.xades;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import requestapi.Authenticable;
import requestapi.SignDocumentRequestInterface;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

public abstract class SignRequestBase<T extends SignRequestBase<T>> extends OutgoingMessage implements SignDocumentRequestInterface, Authenticable  {

	private byte[] signature = null;
	private boolean contentOnly;
	private TokenTimeStampServerInfo signatureLevel;
	private SigningContext authentication;
	private boolean enabled = true;
	
	
	
	public SignRequestBase(MessageLoopThread messageLoopThread, MessageType type) {
		super(messageLoopThread, type);
	}
	
	
	public T setSignature(byte[] signature) {
		this.signature = signature; 
		return getSelf();
	}


	/**
	 * The flag and the level are set together, so each call overwrites both, even when only one of
	 * them is meant to change.
	 */
	public T setContentOnly(boolean contentOnly, TokenTimeStampServerInfo signatureLevel) {

		this.contentOnly = contentOnly;	
		this.signatureLevel = signatureLevel;
		return getSelf();
	}


	public T setAuthentication(SigningContext authentication) {
		this.authentication = authentication;		
		return getSelf();
	}

	
	@Override
	public boolean isContentOnly() {
		return contentOnly;
	}


	@Override
	public TokenTimeStampServerInfo getSignatureLevel() {
		return signatureLevel;
	}


	@Override
	public SigningContext getAuthentication() {
		return authentication;
	}
	
	@Override
	public byte[] getSignature() {
		return signature;
	}


	// Returns this as the concrete request type for chained setters
	@SuppressWarnings("unchecked")
	private T getSelf() {
		// The unchecked cast holds only while a subclass passes itself as T, as XadesSignRequest
		// does.
		return (T)this; 
	}
	
	@Override
	public CertificatePath getCertPath() {
		// Null when no signing context has been set.
		if(getAuthentication() != null)
				return getAuthentication().getCertificatePath();
		return null;
	}
}
