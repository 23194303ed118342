/*
 * Validated dialog controller for editing a timestamp preset through a TimeStampSettingsPanel.
 * loadModel builds its model by copying the panel's viewModel into a new TimeStampModel. The two
 * choose methods let the user pick a certificate or PEM key file and store its absolute path into
 * that viewModel.
 */
package app.settings.controllers;

import com.brisarex.components.mvcpattern.ControlledView;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.components.mvcpattern.ValidatedMvcController;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.app.settings.views.TimeStampSettingsPanel;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Component;
import java.io.File;

import app.filechooser.CertificateFileChooser;
import app.filechooser.PemFileChooser;

public class TimeStampSettingsController extends ValidatedMvcController {

	@Override
	protected ObservableModel loadModel(ControlledView view) {
		return createModel((TimeStampSettingsPanel) view);
	}

	/**
	 * The panel's viewModel is the source and a newly created TimeStampModel the target of
	 * copyTimeStamp; the target is what is returned.
	 */
	protected TimeStampSettingsInterface createModel(TimeStampSettingsPanel view) {
		TimeStampSettingsInterface model = TimeStampModel.copyTimeStamp(view.viewModel, new TimeStampModel());
		return model;
	}

	public void resetToDefaults() {
		((TimeStampSettingsPanel) getView()).viewModel.setTimeStampAuthRequired(((TimeStampSettingsPanel) getView()).viewModel.isTimeStampAuthRequired());
	}

	public void chooseTimeStampFile() {
		// Only the certificate chooser's filters are offered; if no file is chosen the viewModel
		// is left unchanged.
		Optional<File> file = UiUtils.chooseOpenFile((Component) getView(), app.common.strings.StringBundles.actions.openFile(), CertificateFileChooser
				.getInstance().getFileFilters());
		if (file.isPresent()) {
			((TimeStampSettingsPanel) getView()).viewModel.setTimeStampCertificatePassword(
					file.get().getAbsolutePath());
		}
	}

	public void chooseTimeStampKeyFile() {
		// Works like chooseTimeStampFile but offers the PEM chooser's filters.
		Optional<File> file = UiUtils.chooseOpenFile((Component) getView(), app.common.strings.StringBundles.actions.openFile(), PemFileChooser
				.getInstance().getFileFilters());
		// The chosen key file's absolute path is stored through setTimeStampPolicy.
		if (file.isPresent()) {
			((TimeStampSettingsPanel) getView()).viewModel.setTimeStampPolicy(
					file.get().getAbsolutePath());
		}
	}
}
