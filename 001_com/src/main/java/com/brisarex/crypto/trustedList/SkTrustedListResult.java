/*
 * Holds the downloaded P7M bytes, a verification status and, once parsed, the policy list, and
 * checks signature policies against the digests in that list. The status starts as NOT_VERIFIED;
 * setStatusAndParse sets it and parses the content when a document is given. Both verify methods
 * look a policy up by its name as an OID key, hash it with the listed algorithm and compare the
 * bytes. verifyPolicyHashAt also requires the date to lie within the entry's issue and expiry
 * dates, both bounds inclusive.
 */
package com.brisarex.crypto.trustedList;

import com.brisarex.model.document.SignedDocument;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

public class SkTrustedListResult {

	private SkTrustedListStatus status = SkTrustedListStatus.NOT_VERIFIED;
	private final byte[] rawBytes;
	private PolicyListParser policyList;

	public SkTrustedListResult(byte[] rawBytes) {
		this.rawBytes = rawBytes;
	}

	public SkTrustedListStatus getStatus() {
		return status;
	}

	public boolean verifyPolicyHash(SignaturePolicy2 policy) throws NoSuchAlgorithmException {
		if(policy == null) {
			return false;
		}

		if(this.policyList == null || this.policyList.getPoliciesByOid() == null) {
			return false;
		}

		// Keys are lowercase, so a policy name that differs only in case is not found and the
		// check returns false.
		OidPolicyEntry oidPolicyEntry = policyList.getPoliciesByOid().get(policy.getPolicyName());

		if(oidPolicyEntry == null) {
			return false;
		}

		byte[] digest = policy.computeDigest(oidPolicyEntry.getDigestAlgorithm());

		return Arrays.equals(digest, oidPolicyEntry.getDigest());
	}

	public boolean verifyPolicyHashAt(SignaturePolicy2 policy, Date date) throws NoSuchAlgorithmException {
		if(policy == null) {
			return false;
		}

		if(this.policyList == null || this.policyList.getPoliciesByOid() == null){
			return false;
		}

		OidPolicyEntry oidPolicyEntry = policyList.getPoliciesByOid().get(policy.getPolicyName());

		if(oidPolicyEntry == null) {
			return false;
		}

		if(oidPolicyEntry.getIssueDate().after(date)) {
			return false;
		}

		if(oidPolicyEntry.getExpiryDate() != null && date.after(oidPolicyEntry.getExpiryDate())) {
			return false;
		}

		byte[] digest = policy.computeDigest(oidPolicyEntry.getDigestAlgorithm());

		return Arrays.equals(digest, oidPolicyEntry.getDigest());
	}

	public void setStatusAndParse(SkTrustedListStatus status, SignedDocument document) throws Exception {
		// The status is set before parsing, so if parsing throws, the new status remains while the
		// policy list keeps its earlier value.
		setStatus(status);

		if(document == null) {
			return;
		}

		byte[] plainData = document.getContent();

		this.policyList = new PolicyListParser(plainData);
	}

	public void setStatus(SkTrustedListStatus status) {
		this.status = status;
	}

	public PolicyListParser getPolicyList() {
		return policyList;
	}

	public byte[] getRawBytes() {
		return rawBytes;
	}
}
