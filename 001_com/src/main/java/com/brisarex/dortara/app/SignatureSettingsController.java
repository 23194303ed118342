/*
 * Prepares the signature settings panel with a fresh SignSessionModel and the app-level controller
 * of the same simple name, and seeds it during construction. The model receives the last selected
 * certificate, if there is one, and a new sign-place model, and the first sign reason row is
 * preselected.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.SignatureSettingsPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.SignUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("unchecked")
public class SignatureSettingsController extends MvcBinding<SignSessionModel, SignatureSettingsPanel, app.controllers.SignatureSettingsController> {

    private static final Logger LOG = LogManager.getLogger(SignatureSettingsController.class);

    public SignatureSettingsController() {
        super(new SignSessionModel(), new SignatureSettingsPanel(), new app.controllers.SignatureSettingsController());

        initialize();
    }

    /**
     * Each change to the model is followed by notifyListeners so the view picks it up; when no
     * certificate was selected before, the certificate is left unset.
     */
    private void initialize() {
        CertificateForSignModelInterface lastSelectedCertificate = SignUtils.getLastSelectedCertificate();
        if (lastSelectedCertificate != null) {
            getModel().setCertificate(lastSelectedCertificate);
            getModel().notifyListeners();
        }

        // Nastavi sa novy model miesta podpisu...
        getModel().setSignPlace(new SignPlaceSettingsModel());
        getModel().notifyListeners();

        // ...a ako predvoleny dovod sa vyberie prvy riadok
        getView().getSignReasonsComponent().getTable().setSelectedRow(0);
    }

}
