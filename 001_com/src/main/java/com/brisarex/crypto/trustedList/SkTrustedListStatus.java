package com.brisarex.crypto.trustedList;

/**
 * Verification state of the SK trusted list.
 */
public enum SkTrustedListStatus {
	/**
	 * NOT_VERIFIED means no check has run yet; it is distinct from INVALID.
	 */
	NOT_VERIFIED,
	VALID,
	INVALID
}
