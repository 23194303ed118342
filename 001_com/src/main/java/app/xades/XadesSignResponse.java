package app.xades;

import app.message.ResponseMessage;

import com.brisarex.dortara.web.sign.SignResponse;

/**
 * No constructor or setter assigns the signature, so it stays null here.
 */
public class XadesSignResponse extends ResponseMessage {

	private SignResponse signature;


	public SignResponse getSignature() {
		return signature;
	}

}
