/*
 * Policy entry with no extra state, used by PolicyListParser for file records not filed by OID.
 */
package com.brisarex.crypto.trustedList;

import java.util.Date;

public class SignaturePolicyEntry extends PolicyEntry{

	public SignaturePolicyEntry(String url, String fileName, Date issueDate, Date expiryDate, String digestAlgorithm,
			byte[] digestValue) {
		super(url, fileName, issueDate, expiryDate, digestAlgorithm, digestValue);
	}

}
