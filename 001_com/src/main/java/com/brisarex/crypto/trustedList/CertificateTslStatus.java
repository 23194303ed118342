package com.brisarex.crypto.trustedList;

/**
 * Trust status of a certificate in a trusted list at a given time.
 */
public enum CertificateTslStatus {
	TRUSTED,
	NOT_TRUSTED,
	CAN_NOT_FIND_HISTORY_RECORD;

	/**
	 * Overloads the generated valueOf(String); it never yields CAN_NOT_FIND_HISTORY_RECORD, which
	 * must be chosen directly.
	 */
	public static CertificateTslStatus valueOf(boolean trusted) {
		return trusted ? TRUSTED : NOT_TRUSTED;
	}
}
