package com.brisarex.msgfw.enums;

/**
 * Enumerates twelve message-loop thread kinds; the constants carry no fields or behaviour.
 */
public enum MessageLoopThreadType {
	DORTARA_INTERFACE, NETWORK, CRL_UPDATE, DATABASE, CERTIFICATE_PATH, TIMER, VERIFY_SIGNATURE, 
	SIGN_DOCUMENT, SIGNER_TOKEN, TIME_STAMP, TRUST_LIST, TRUST_VERIFIER
}
