/*
 * Checks an edited signature profile before it is accepted. The constructor installs a filter on
 * the inherited controller that checks, in order: the policy name is unique in the preset table,
 * the name is not blank, an enabled profile has a description, and a default profile has a
 * non-negative order. The first failing check shows one error dialog and returns false.
 */
package app.settings.controllers;

import app.bundles.StringBundles;
import tables.CertificateList;
import app.settings.screens.ProfileViewerController;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.google.common.collect.Lists;

import java.util.List;

@SuppressWarnings("serial")
class ProfileEditorController extends ProfileViewerController {

    public ProfileEditorController(SignatureSettingsInterface settings, PresetTableController presetTable, boolean isNew) {
        super(settings);

        getController().setFilter(item -> {
            SignatureSettingsInterface signatureSettings = (SignatureSettingsInterface) item;

            List<String> names = Lists.transform(((CertificateList) presetTable.getModel()).getItems(),
                    m -> ((SignatureSettingsInterface) m).getPolicyName());
            int index = names.indexOf(signatureSettings.getPolicyName());

            // compare indices
            if (index >= 0) {
                // A match passes only when editing and the match is the selected row; for a new
                // profile, any match is rejected.
                if (isNew || !isNew && index != presetTable.getView().getSelectedRow()) {
                    // show error window
                    MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.signProfileDuplicityErrorMessage());
                    return false;
                }
            }
            // add empty name validation
            if ("".equals(signatureSettings.getPolicyName().trim())) {
                // trim() expects getPolicyName() to be non-null; a null throws
                // NullPointerException.
                MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.blankNameErrorMessage());
                return false;
            }
            // check if enabled entries have values
            if (signatureSettings.isPolicyEnabled() && signatureSettings.getPolicyDescription() == null) {
                MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.missingValueMessage());
                return false;
            }

            // Order 0 is accepted, and only a negative order fails, and only for the default
            // profile.
            if (signatureSettings.isPolicyDefault() && (signatureSettings.getPolicyOrder() < 0)) {
                MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.invalidOrderMessage());
                return false;
            }

            return true;
        });
    }

}
