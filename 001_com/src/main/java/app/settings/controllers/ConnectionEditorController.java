/*
 * Checks an edited time-stamp server entry before it is accepted. The constructor installs a
 * filter on the inherited controller that runs a fixed sequence of checks on the edited
 * TimeStampSettingsInterface: a unique getTimeStampServerUrl in the preset table, non-blank
 * fields, the formats of getTimeStampUserName and getTimeStampPassword, two referenced files that
 * must exist, and a required value for the USERNAME_PASSWORD method. The first failing check shows
 * one error dialog over getView3() and makes the filter return false. Only when every check passes
 * does it return true.
 */
package app.settings.controllers;

import app.bundles.StringBundles;
import tables.CertificateList;
import app.settings.screens.TimeStampSettingsController;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("serial")
class ConnectionEditorController extends TimeStampSettingsController {

    /**
     * Used with matches(), this requires two or more dot-separated digit groups: "1.2" and
     * "10.0.3" match, while "1" and "1." do not.
     */
    private final Pattern versionPattern = Pattern.compile("^[0-9]+(\\.[0-9]+)+");

    /**
     * Turns space-separated version parts into dot-separated ones, so "1 2 3" becomes "1.2.3". A
     * value that mixes both separators, such as "1 .2", throws DortaRaUserException. That case
     * leaves the filter as an exception instead of a dialog plus false.
     */
    private static String normalizeVersion(String version) {
        if (version.contains(" ") && version.contains(".")) {
            throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.invalidVersionMessage());
        } else {
            return version.replace(" ", ".").trim();
        }
    }

    final String urlRegex = String.format("^%s(%s%s?)+$", "(https?):\\/\\/", "[\\w\\?\\#\\+\\=\\-\\_\\~\\$\\&\\,]",
            "[\\:\\/\\[\\]\\@\\!\\'\\(\\)\\*\\;\\.\\%]");
    private final Pattern urlPattern = Pattern.compile(urlRegex);

    /**
     * isNew decides whether the edited entry may share its URL with the row currently selected in
     * presetTable. The table's model is cast to CertificateList with TimeStampSettingsInterface
     * items.
     */
    public ConnectionEditorController(TimeStampSettingsInterface settings, TimeStampPresetTableController presetTable, boolean isNew) {
        super(settings);

        getController().setFilter(item -> {
            TimeStampSettingsInterface timeStampSettings = (TimeStampSettingsInterface) item;

            // Lazy view that maps each preset to its server URL; indexOf gives the first equal
            // entry, or -1.
            List<String> names = Lists.transform(((CertificateList) presetTable.getModel()).getItems(),
                    m -> ((TimeStampSettingsInterface) m).getTimeStampServerUrl());
            int index = names.indexOf(timeStampSettings.getTimeStampServerUrl());

            // compare indices
            if (index >= 0) {
                // A match passes only when editing and the match is the selected row itself.
                // Editing row 2 and finding the URL at index 2 passes, but finding it at index 0
                // is a duplicate; for a new entry, any match is a duplicate.
                if (isNew || !isNew && index != presetTable.getView().getSelectedRow()) {
                    // show error window
                    MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.timeStampDuplicityErrorMessage());
                    return false;
                }
            }

            // add empty name validation
            if ("".equals(timeStampSettings.getTimeStampServerUrl().trim())) {
                // Values made only of spaces count as blank. These trim() calls, and the ones
                // below, expect non-null getters; a null throws NullPointerException.
                MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.blankNameErrorMessage());
                return false;
            }

            // add empty url validation
            if ("".equals(timeStampSettings.getTimeStampUserName().trim())) {
                MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.blankAddressErrorMessage());
                return false;
            }

            // url validation
            if (!urlPattern.matcher(timeStampSettings.getTimeStampUserName()).matches()) {
                // matches() needs the whole value to fit urlPattern, so leading or trailing spaces
                // fail here.
                MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.incorrectTsUrlFormat());
                return false;
            }

            // optional version validation
            if (!Strings.isNullOrEmpty(timeStampSettings.getTimeStampPassword().trim())) {
                // The normalized value is written back into the entry before the pattern check, so
                // the entry keeps the rewritten form even when that check then fails. A blank
                // value skips the whole version check.
                timeStampSettings.setTimeStampPassword(normalizeVersion(timeStampSettings.getTimeStampPassword()));
                if (!versionPattern.matcher(timeStampSettings.getTimeStampPassword()).matches()) {
                    MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.invalidVersionMessage());
                    return false;
                }
            }

            // check if cert file exists
            if (timeStampSettings.getTimeStampCertificatePassword().trim().length() > 0) {
                // A non-blank value is treated as a file path that must exist when the filter
                // runs; blank means no file.
                if (!new File(timeStampSettings.getTimeStampCertificatePassword()).exists()) {
                    MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.certificateFileForAuthorizationNotExistsErrorMessage());
                    return false;
                }
            }
            // check if key file exists
            if (timeStampSettings.getTimeStampPolicy().trim().length() > 0) {
                if (!new File(timeStampSettings.getTimeStampPolicy()).exists()) {
                    MessageDialogs.showError(getView3(), app.bundles.StringBundles.infoStrings.privacyKeyFileForAuthorizationNotExistsErrorMessage());
                    return false;
                }
            }
            if ("USERNAME_PASSWORD".equals(timeStampSettings.getTimeStampAuthMethod())) {
                // Only this field goes through nullToEmpty, so here a null counts as blank instead
                // of throwing.
                if (Strings.nullToEmpty(timeStampSettings.getTimeStampHashAlgorithm()).trim().isEmpty()) {
                    MessageDialogs.showError(getView3(), "Pri autentifikácii menom a heslom je potrebné zadať meno.");
                    return false;
                }
            }

            return true;
        });

    }
}
