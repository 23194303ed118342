package com.brisarex.crypto.trustedList;

import java.util.Date;

/**
 * One signature policy listed in the SK policy list: where to get it, its validity and its
 * digest.
 */
public abstract class PolicyEntry {
	/**
	 * Package-private and final; subclasses in this package read the fields directly.
	 */
	final String url;
	final String fileName;
	final Date issueDate;
	final Date expiryDate;
	final String digestAlgorithm;
	/**
	 * The array given to the constructor is kept without copying; treat it as read-only.
	 */
	final byte[] digestValue;

	protected PolicyEntry(String url, String fileName, Date issueDate, Date expiryDate, String digestAlgorithm,
			byte[] digestValue) {
		this.url = url;
		this.fileName = fileName;
		this.issueDate = issueDate;
		this.expiryDate = expiryDate;
		this.digestAlgorithm = digestAlgorithm;
		this.digestValue = digestValue;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	/** null when the entry does not expire */
	public Date getExpiryDate() {
		return expiryDate;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this entry.
	 */
	public byte[] getDigest() {
		return digestValue;
	}
}
