/*
 * Policy entry that also carries an OID string, which PolicyListParser uses as the key when filing
 * entries by OID.
 */
package com.brisarex.crypto.trustedList;

import java.util.Date;

public class OidPolicyEntry extends PolicyEntry {
	final String oid;

	public OidPolicyEntry(String url, String fileName, Date issueDate, Date expiryDate, String digestAlgorithm,
			byte[] digestValue, String oid) {
		super(url, fileName, issueDate, expiryDate, digestAlgorithm, digestValue);
		this.oid = oid;
	}
}
