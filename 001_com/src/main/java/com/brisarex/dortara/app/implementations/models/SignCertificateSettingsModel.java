/*
 * Settings table of the certificates chosen for signing, kept in preferences as
 * DefaultCertificateXsdModel records and shown as CertificateForSignModel items. Each read of the
 * stored items first drops records whose certificate id is no longer in the database and saves the
 * preferences. Conversion in both directions then goes through CertificateForSignModel. Items are
 * identified by certificate id and grouped by id and source; ordering is not supported.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.settings.generated.DefaultCertificateXsdModel;
import com.brisarex.dortara.app.settings.models.AbstractTableSettingsModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.database.exceptions.DatabaseNotInitException;
import com.brisarex.dortara.database.exceptions.InitDatabaseException;
import com.google.common.base.Throwables;

import java.util.List;
import java.util.stream.Collectors;

import ixnelor.CertificateDatabase;

public class SignCertificateSettingsModel extends AbstractTableSettingsModel<CertificateForSignModelInterface, DefaultCertificateXsdModel> {

	private void removeMissingCertificates(List<DefaultCertificateXsdModel> fromPreferences) {
		try {
			CertificateDatabase database = AppContext.sessionHolder.getDatabase();

			// Matching records are collected first and removed afterwards, so the list is not
			// changed while it is being streamed.
			fromPreferences.removeAll(fromPreferences.stream()
					.filter(c -> {
						try {
							return database.getCertificate(c.getCertificateId()) == null;
						} catch (DatabaseNotInitException | InitDatabaseException e) {
							throw Throwables.propagate(e);
						}
					})
					.collect(Collectors.toList()));

			// Preferences are saved even when nothing was removed.
			savePreferences();
		} catch (Exception e) {
			Throwables.propagate(e);
		}
	}

	@Override
	protected List<DefaultCertificateXsdModel> getXsdItems() {
		List<DefaultCertificateXsdModel> defaultCertificates = preferences.getDefaultCertificates();
		// Prunes the preferences list in place before returning it, so callers see only records
		// whose certificates were found.
		removeMissingCertificates(defaultCertificates);
		return defaultCertificates;
	}

	@Override
	protected CertificateForSignModelInterface createNewModel() {
		return new CertificateForSignModel();
	}

	@Override
	protected DefaultCertificateXsdModel createXsdModel() {
		return new DefaultCertificateXsdModel();
	}

	@Override
	protected CertificateForSignModelInterface toModel(DefaultCertificateXsdModel model, CertificateForSignModelInterface cfsmi) {
		return CertificateForSignModel.fillFromModel(model, cfsmi);
	}

	@Override
	public DefaultCertificateXsdModel toXsdModel(CertificateForSignModelInterface cfsmi, DefaultCertificateXsdModel model) {
		return CertificateForSignModel.writeToModel(cfsmi, model);
	}

	@Override
	public List<String> getOrder() {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public void setOrder(List order) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	protected String getGroup(CertificateForSignModelInterface cert) {
		// For example, id 7 gives "7_" followed by the source's toString, so the same certificate
		// with two sources forms two groups.
		return cert.getId3().toString() + "_" + cert.getSource().toString();
	}

	@Override
	protected String getIdentifier(CertificateForSignModelInterface cert) {
		return cert.getId3().toString();
	}

	@Override
	protected String getXsdIdentifier(DefaultCertificateXsdModel model) {
		// For CertificateForSignModel items, getId3 returns the certificate id, so this text
		// matches getIdentifier for the same certificate.
		return String.valueOf(model.getCertificateId());
	}

}
