/*
 * Holds a certificate chain as an ordered list together with one status for the whole chain,
 * written to XML with the status first.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.common.CertificatePathStatusEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.LinkedList;
import java.util.List;

@XmlType(propOrder = { "certificatePathStatus", "certificatePath" })
public class CertificatePathInfoV5 {
	private CertificatePathStatusEnum certificatePathStatus;
	private List<CertificateInfoV5> certificatePath;

	// Starts with an empty list so callers can add certificates through getCertificatePath without
	// calling the setter; setCertificatePath replaces that list, and passing null makes the getter
	// return null.
	public CertificatePathInfoV5() {
		this.certificatePath = new LinkedList<>();
	}

	public CertificatePathStatusEnum getCertificatePathStatus() {
		return certificatePathStatus;
	}

	public void setCertificatePathStatus(CertificatePathStatusEnum certificatePathStatus) {
		this.certificatePathStatus = certificatePathStatus;
	}

	public List<CertificateInfoV5> getCertificatePath() {
		return certificatePath;
	}

	public void setCertificatePath(List<CertificateInfoV5> certificatePath) {
		this.certificatePath = certificatePath;
	}

}
