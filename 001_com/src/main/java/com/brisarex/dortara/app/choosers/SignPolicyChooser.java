/*
 * Shows the sign policies of a CertificateTableController's table view as a modal chooser and
 * returns the selected row as a SignPolicy. The table's selection listener re-runs onChooseValue
 * on every change, so the chooser follows the current row.
 */
package com.brisarex.dortara.app.choosers;

import app.settings.screens.CertificateTableController;

import app.ui.Services;

import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.components.table.TableMvcController;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Window;

public class SignPolicyChooser extends AbstractChooser<TablePanel<TableMvcController>, SignPolicy> {

	private final CertificateTableController signPolicies;

	private SignPolicyChooser(CertificateTableController signPolicies) {
		super(signPolicies.getView(), app.bundles.StringBundles.windowsTitlesBundle.signPolicyChooserWindowTitle(),
				UiUtils.GoldenRatio.goldenSizeDefault(470));

		this.signPolicies = signPolicies;

		getChooserComponent().getController().setSelectionListener(value -> onChooseValue());
		// Runs once after the listener is set, so the chooser state matches the selection before
		// any change event.
		onChooseValue();
	}

	@Override
	protected SignPolicy getChoosedValue() {
		return (SignPolicy)this.signPolicies.getController().getSelectedItem();
	}

	public static Optional<SignPolicy> choosePolicy(Window owner) {
		// A new controller and chooser are built on each call, so no selection carries over from
		// an earlier call.
		return new SignPolicyChooser(new CertificateTableController()).choose(owner);
	}

	public static void main(String[] args) {
		Startup.initCore();
		Startup.initApplication();
		System.out.println(SignPolicyChooser.choosePolicy(null));
	}
}
