/*
 * Observable holder for one optional document that starts absent; it uses Guava's Optional, not
 * java.util.Optional.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.google.common.base.Optional;
import app.documents.Document2;

public class OptionalValueModel extends BaseObservableModel {

	private Optional<Document2> value = Optional.absent();

	public Optional<Document2> getValue() {
		return value;
	}

	public void setValue(Optional<Document2> value) {
		this.value = value;
	}

}
