/*
 * Holds a certificate chosen for signing together with a path and a source, and converts it to and
 * from the DefaultCertificateXsdModel settings record. fillFromModel looks the certificate up in
 * the session database by its stored id and fills a given model with it. writeToModel does the
 * reverse: it stores the database id, the path, and the source as its enum ordinal.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.settings.generated.DefaultCertificateXsdModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.database.entity.Certificate;
import com.google.common.base.Throwables;

public class CertificateForSignModel extends BaseObservableModel implements CertificateForSignModelInterface {

	private CERT_SOURCE source;
	private String path;
	private CertificateDetails certificate;

	/**
	 * Throws NullPointerException when no certificate is set, as after the no-argument
	 * constructor; getId3 depends on this method.
	 */
	public Integer getCertificateId() {
		return certificate.getDatabaseId();
	}

	@Override
	public CERT_SOURCE getSource() {
		return source;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public CertificateDetails getCertificate() {
		return certificate;
	}

	@Override
	public void setSource(CERT_SOURCE source) {
		this.source = source;

	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void setCertificate(CertificateDetails certificate) {
		this.certificate = certificate;
	}

	public CertificateForSignModel() {
		source = null;
		path = null;
		certificate = null;
	}

	public CertificateForSignModel(CertificateDetails certificate, String path, CERT_SOURCE source) {
		this.source = source;
		this.path = path;
		this.certificate = certificate;
	}

	/**
	 * Returns null and leaves cfsmi untouched when the database has no certificate with the stored
	 * id; database errors are rethrown unchecked.
	 */
	public static CertificateForSignModelInterface fillFromModel(DefaultCertificateXsdModel model, CertificateForSignModelInterface cfsmi) {
		final Certificate certificate;
		try {
			certificate = AppContext.sessionHolder.getDatabase().getCertificate(model.getCertificateId());
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}

		if (certificate == null) {
			return null;
		}

		cfsmi.setCertificate(CertificateModel.fromDatabaseCertificate(certificate));
		cfsmi.setPath(model.getPath());
		// The source is stored as an ordinal, so reordering the CERT_SOURCE constants changes
		// which source saved settings map to. An ordinal outside the range throws
		// ArrayIndexOutOfBoundsException.
		cfsmi.setSource(CERT_SOURCE.values()[model.getSource()]);
		return cfsmi;
	}

	public static DefaultCertificateXsdModel writeToModel(CertificateForSignModelInterface cfsmi, DefaultCertificateXsdModel model) {
		// Needs both a certificate and a source to be set; if either is null, a
		// NullPointerException is thrown.
		model.setCertificateId(cfsmi.getCertificate().getDatabaseId());
		model.setPath(cfsmi.getPath());
		model.setSource(cfsmi.getSource().ordinal());
		return model;
	}

	@Override
	public Object getId3() {
		return getCertificateId();
	}

}
