/*
 * Prompts for a URI in a resizable dialog and returns the trimmed text. A document listener on the
 * text field re-runs onChooseValue after every insert, removal or attribute change, so the chooser
 * always reflects the current text.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.awt.Window;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UriChooser extends AbstractChooser<UriChooserPanel, String> {

	private UriChooser() {
		super(new UriChooserPanel(), app.bundles.StringBundles.windowsTitlesBundle.uriChooserWindowTitle());

		getChooserComponent().getUriField().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				onChooseValue();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				onChooseValue();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				onChooseValue();
			}
		});

		// Runs once so the chooser state matches the empty field before any edit.
		onChooseValue();
	}

	@Override
	protected String getChoosedValue() {
		// Returns the trimmed text, with an empty result turned into null. For example, "  " gives
		// null and " urn:a " gives "urn:a".
		return Strings.emptyToNull(getChooserComponent().getUriField().getText().trim());
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return ActionsPanel.LAYOUT_TYPE.SIMPLE;
	}

	@Override
	public boolean isWindowResizable() {
		return true;
	}

	public static Optional<String> chooseUri(Window owner) {
		return new UriChooser().choose(owner);
	}

	public static void main(String[] args) {
		Startup.initCore();
		System.out.println(UriChooser.chooseUri(null).get());
	}
}
