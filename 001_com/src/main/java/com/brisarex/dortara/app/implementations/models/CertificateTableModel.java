/*
 * Table of the certificates in the session database. Loading maps every stored row to a
 * CertificateModel, storing inserts the encoded certificate through FormInserter, and deleting
 * removes the row by database id.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.table.models.BaseTableModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.database.entity.Certificate;
import com.brisarex.dortara.web.insert.InsertResult;
import com.google.common.base.Throwables;
import app.forms.FormInserter;

import java.util.List;
import java.util.stream.Collectors;

public class CertificateTableModel extends BaseTableModel<CertificateModel> {

	public CertificateTableModel() {
		super(new IndexCursor(25, 0));
	}

	@Override
	protected List<CertificateModel> loadItems() {
		try {
			return AppContext.sessionHolder.getDatabase().getCertificates().stream().map(c -> {
				return CertificateModel.fromDatabaseCertificate(c);
			}).collect(Collectors.toList());
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	protected CertificateModel storeItem(CertificateModel model) {
		Certificate dbCert;
		try {
			// Inserts the certificate's encoded bytes, so the model must carry a parsed
			// certificate.
			InsertResult<Certificate> forms = FormInserter.getInstance().insertFormSingle(model.getParsedCertificate().getEncoded());
			if (!forms.hasError()) {
				dbCert = forms.getValue();
			} else {
				dbCert = null;
			}
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}

		// An insert error yields null rather than an exception. On success, the returned model is
		// rebuilt from the stored row so it carries the new database id.
		if (dbCert != null) {
			return CertificateModel.fromDatabaseCertificate(dbCert);
		}

		return null;
	}

	@Override
	protected boolean deleteItem(CertificateModel model) {
		try {
			// Database failures are rethrown unchecked, so this method returns true or throws and
			// never returns false.
			AppContext.sessionHolder.getDatabase().deleteCertificate(model.getDatabaseId());
			return true;
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

}
