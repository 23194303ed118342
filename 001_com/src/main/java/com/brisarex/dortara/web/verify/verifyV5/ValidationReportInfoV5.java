/*
 * Holds one generated validation report as a type label, file name, content type and raw bytes,
 * written to XML in that order.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import jakarta.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "reportType", "reportFileName", "reportContentType", "reportBinaries" })
public class ValidationReportInfoV5 {
	private String reportType;
	private String reportFileName;
	private String reportContentType;
	// JAXB writes this as base64 text; the setter keeps the caller's array, not a copy, and a null
	// value leaves the element out.
	private byte[] reportBinaries;

	public ValidationReportInfoV5() {

	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public byte[] getReportBinaries() {
		return reportBinaries;
	}

	public void setReportBinaries(byte[] reportBinaries) {
		this.reportBinaries = reportBinaries;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getReportFileName() {
		return this.reportFileName;
	}

	public String getReportContentType() {
		return reportContentType;
	}

	public void setReportContentType(String reportContentType) {
		this.reportContentType = reportContentType;
	}

}
