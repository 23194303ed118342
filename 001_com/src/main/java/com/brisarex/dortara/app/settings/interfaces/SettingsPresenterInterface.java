package com.brisarex.dortara.app.settings.interfaces;

import com.brisarex.components.mvcpattern.MvcController;
import com.brisarex.dortara.app.settings.views.SettingsPanel;

import app.documents.ViewLifecycle;

/**
 * Presenter for the settings panel; it handles the panel's buttons, opens the related windows and
 * saves or closes the settings.
 */
public interface SettingsPresenterInterface  extends ViewLifecycle, MvcController<SettingsModelInterface, SettingsPanel>  {

    public void checkForUpdates();
    public void openXmlFormsImport();
    public void openXmlFormsList();
    public void chooseFilesaveLocation();
    public void openProxySettings();

    public void openCertificatesList();
    public void openCrlList();

    public void saveAndClose();
    public void closeWithoutSaving();
}
