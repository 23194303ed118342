/*
 * Asks for a license key in four fields of 4 characters each and returns it as one dash-separated
 * string. Every edit in any field re-runs onChooseValue. The post action is therefore enabled only
 * while getChoosedValue sees a complete key, and the optional predicate then decides whether that
 * key is accepted.
 */
package com.brisarex.components.choosers;

import app.ui.Services;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.Window;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LicenseKeyChooser extends AbstractChooser<LicenseKeyPanel, String> {

	public LicenseKeyChooser(Predicate<String> chooserFuncion) {
		super(
				new LicenseKeyPanel(new LicenseKeyPanel.LicensePartLength(4), new LicenseKeyPanel.LicensePartLength(4),
						new LicenseKeyPanel.LicensePartLength(4), new LicenseKeyPanel.LicensePartLength(4)),
				Services.bundleStrings.activationStrings.windowTitle(), null, chooserFuncion);

		// The listeners attach to each field's current document, which LicenseKeyPanel has already
		// replaced with its length-limited one.
		for (final JTextField textField : getChooserComponent().getFieldsComponents()) {

			textField.getDocument().addDocumentListener(new DocumentListener() {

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
		}

		// Sets the initial state: with empty fields, the post action starts disabled.
		onChooseValue();
	}

	public LicenseKeyChooser() {
		this(Predicates.<String> alwaysTrue());
	}

	@Override
	protected String getPostActionName() {
		return Services.bundleStrings.activationStrings.activate();
	}

	@Override
	protected String getChoosedValue() {
		final String enteredLicense = getChooserComponent().getWholeLicenseNumber();

		// Each field holds at most 4 characters and empty fields are skipped when joining. A
		// length of 19 (4×4 characters plus 3 dashes) is therefore reached only when all four
		// fields are full.
		if (enteredLicense.trim().length() == 19) {
			return enteredLicense;
		}
		else {
			return null;
		}
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return ActionsPanel.LAYOUT_TYPE.SIMPLE;
	}

	@Override
	public boolean isWindowResizable() {
		return true;
	}

	/**
	 * Accepts any complete key, because the predicate is always true.
	 */
	public static Optional<String> chooseLicensenNumber(final Window owner) {
		return new LicenseKeyChooser().choose(owner, false);
	}

	public static Optional<String> chooseLicensenNumber(final Window owner,
			final Predicate<String> licensenNumberValidator) {
		return new LicenseKeyChooser(licensenNumberValidator).choose(owner, false);
	}

	public static void main(String[] args) {
		UiUtils.setupLookAndFeel();

		chooseLicensenNumber(null);
	}
}
