/*
 * Builds the rows of a certificate-selection table from the Windows certificate store. Each listed
 * certificate becomes a CertificateForSignModel tagged with the store name "Windows-MY" and the
 * WINSTORE_TOKEN source. The base class converts items through an overridable hook, which here
 * returns them unchanged.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.components.table.models.AbstractTableModel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import app.provider.WindowsStoreLoader;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

public class CertificateForSignTableModel extends AbstractTableModel {

	@Override
	protected List<CertificateForSignModel> buildItems() {
		// The streamed list is copied into a new LinkedList.
		return Lists.newLinkedList(WindowsStoreLoader.listWindowsCertificates(false)
				.stream().map(t -> new CertificateForSignModel(t, "Windows-MY",
						CertificateForSignModelInterface.CERT_SOURCE.WINSTORE_TOKEN))
				.collect(Collectors.toList()));
	}

	/**
	 * Subclasses can override this to adjust each row. Here it is the identity.
	 */
	protected CertificateForSignModel toCertificateModel(CertificateForSignModel item) {
		return item;
	}

	@Override
	protected Identifiable toItem(Identifiable o) {
		// The cast assumes every item the base class passes in is a CertificateForSignModel. Any
		// other type throws ClassCastException.
		return toCertificateModel((CertificateForSignModel) o);
	}

}
