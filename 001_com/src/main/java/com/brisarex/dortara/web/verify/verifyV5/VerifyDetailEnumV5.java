/*
 * Lists the detail sections a caller can request from the V5 verify API and converts each section
 * to its V4 counterpart. ALL returns every section, and toV4 looks the section up in a fixed map.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.verify.VerifyDetailEnum;
import com.google.common.collect.ImmutableMap;

import jakarta.xml.bind.annotation.XmlType;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;

@XmlType
public enum VerifyDetailEnumV5 {
	Timestamps, CertificatePath, DocumentData, SignedAttributes, Crls,
	Xsd, Xslt, SignatureAttachments, Ocsp, PolicyData,
	ValidationReportEtsi, PdfConformanceLevel, ValidationReportNbuTxt;

	/**
	 * Each call returns a new, mutable EnumSet of all thirteen constants, so removing entries from
	 * it does not affect other callers.
	 */
	public static EnumSet<VerifyDetailEnumV5> ALL() {
		return EnumSet.allOf(VerifyDetailEnumV5.class);
	}

	public static List<VerifyDetailEnumV5> valueOf(List<VerifyDetailEnum> list) {
		throw new NotImplementedException();
	}

	/**
	 * Returns null for ValidationReportEtsi, PdfConformanceLevel and ValidationReportNbuTxt,
	 * because the map has no entry for them, and also for a null argument.
	 */
	public static VerifyDetailEnum toV4(VerifyDetailEnumV5 verifyDetail) {
		return toV4map.get(verifyDetail);
	}

	/**
	 * Enum constants are created before this static field, so none of the keys is null when the
	 * map is built.
	 */
	private static final Map<VerifyDetailEnumV5, VerifyDetailEnum> toV4map = ImmutableMap.of(
			Timestamps, VerifyDetailEnum.Timestamps,
			CertificatePath, VerifyDetailEnum.CertificatePath,
			DocumentData, VerifyDetailEnum.DocumentData,
			SignedAttributes, VerifyDetailEnum.SignedAttributes,
			Crls, VerifyDetailEnum.Crls,
			Xsd, VerifyDetailEnum.Xsd,
			Xslt, VerifyDetailEnum.Xslt,
			SignatureAttachments, VerifyDetailEnum.SignatureAttachments,
			Ocsp, VerifyDetailEnum.Ocsp,
			PolicyData, VerifyDetailEnum.PolicyData
	);
}
