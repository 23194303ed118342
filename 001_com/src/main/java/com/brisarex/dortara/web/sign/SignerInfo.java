package com.brisarex.dortara.web.sign;

/**
 * Signer details passed along with a PDF sign request.
 */
public class SignerInfo {
}
