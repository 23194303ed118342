package com.brisarex.dortara.web.sign;

/**
 * Context of a signature being created, carried along with a sign request; it is the signer
 * details handed on to a PDF sign request.
 */
public class SignatureContext extends SignerInfo {
}
