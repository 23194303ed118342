/*
 * Read-only view of one X.509 certificate for display: subject name, issuer, a type description, a
 * validity date and the serial number in spaced hex. It also keeps the parsed certificate and,
 * when known, its database id. fromParsedCertificate derives all the display fields, and
 * fromDatabaseCertificate parses stored bytes through it and then attaches the row id. The public
 * constructors leave the text fields empty, and because those fields are final, they cannot be
 * filled later.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.common.CommonUtils;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.database.entity.Certificate;
import com.google.common.base.MoreObjects;

import java.math.BigInteger;
import java.util.Date;

public class CertificateModel extends BaseObservableModel implements CertificateDetails {

	private final String commonName;
	private final String issuer;
	private final String displayName;
	private final Date date;
	private final String serialNumber;
	/**
	 * Null for certificates not yet stored; only fromDatabaseCertificate sets it.
	 */
	private Integer databaseId;
	private CertificateHolder parsedCertificate;

	private CertificateModel(String commonName, String issuer, String displayName, Date date, String serialNumber) {
		this.commonName = commonName;
		this.issuer = issuer;
		this.displayName = displayName;
		this.date = date;
		this.serialNumber = serialNumber;
	}

	public CertificateModel() {
		commonName = "";
		issuer = "";
		displayName = "";
		date = null;
		serialNumber = "";

		databaseId = null;
		parsedCertificate = null;
	}

	/**
	 * Takes only the date from the parsed certificate; the names and serial stay empty, unlike
	 * with fromParsedCertificate.
	 */
	public CertificateModel(CertificateHolder parsedCertificate) {
		commonName = "";
		issuer = "";
		displayName = "";
		date = parsedCertificate.getValidity().getDate();
		serialNumber = "";

		databaseId = null;
		this.parsedCertificate = parsedCertificate;
	}

	@Override
	public String getCommonName() {
		return commonName; 
	}

	@Override
	public String getIssuer() {
		return issuer;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public String getSerialNumber() {
		return serialNumber;
	}

	@Override
	public Integer getDatabaseId() {
		return databaseId;
	}

	@Override
	public CertificateHolder getParsedCertificate() {
		return parsedCertificate;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.omitNullValues()
				.add("name", getCommonName())
				.add("issuer", getIssuer())
				.toString();
	}

	public static CertificateModel fromDatabaseCertificate(Certificate certificate) {
		CertificateHolder parsedCertificate = CertificateHolder.parse(certificate.getData());
		CertificateModel model = fromParsedCertificate(parsedCertificate);
		// Set after parsing so the model can later be matched to its row, for example when the
		// table deletes it by database id.
		model.databaseId = certificate.getId();
		return model;
	}

	public static CertificateModel fromParsedCertificate(CertificateHolder parsedCertificate) {
		String commonName = parsedCertificate.getSubject().getCommonName();
		// Falls back to the full distinguished name when the subject's common name is null or
		// empty; the issuer below follows the same rule.
		if ((commonName == null) || commonName.isEmpty()) {
			commonName = parsedCertificate.getSubject().getDistinguishedName();
		}
		String issuer = parsedCertificate.getIssuer().getCommonName();
		if ((issuer == null) || issuer.isEmpty()) {
			issuer = parsedCertificate.getIssuer().getDistinguishedName();
		}
		String displayName = CertUtils.describeCertificateType(parsedCertificate, false);
		Date date = parsedCertificate.getValidity().getDate();
		// The serial number passes through its decimal string into a BigInteger and comes out as
		// hex, so 255 becomes "ff" before toSpacedHex formats it.
		String serialNumber = CommonUtils.toSpacedHex(new BigInteger(String.valueOf(parsedCertificate.getSerialNumber())).toString(16));
		CertificateModel model = new CertificateModel(commonName, issuer, displayName, date, serialNumber);
		model.parsedCertificate = parsedCertificate;
		return model;
	}

}
