/*
 * Provides localized text for menus and menu items from "strings.common.ApplicationMenu". The
 * bundle is built once for the default locale. Every getter is a direct key lookup with no caching
 * or default of its own, so each key must exist in the bundle or its parents, or the call throws
 * MissingResourceException. Every key equals its method name exactly, including case, so renaming
 * one side means renaming the other in every properties file.
 */
package app.common.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class ApplicationMenuStrings extends LocalizedStrings {

    /**
     * getBundle chains candidate bundles from the most specific variant of the default locale down
     * to the base bundle, so a key absent from a translation is taken from a less specific bundle
     * if it is present there.
     */
    public ApplicationMenuStrings() {
        super(ResourceBundle.getBundle("strings.common.ApplicationMenu", Locale.getDefault()));
    }

    public String fileMenu() {
        return bundle.getString("fileMenu");  //NON-NLS
    }

    public String helpMenu() {
        return bundle.getString("helpMenu");  //NON-NLS
    }

    public String toolsMenu() {
        return bundle.getString("toolsMenu");  //NON-NLS
    }

    /**
     * This getter, augmentSignatureLT and augmentSignatureT read three separate keys, and each key
     * needs its own entry in every translation.
     */
    public String augmentSignatureLTA() {
        return bundle.getString("augmentSignatureLTA");  //NON-NLS
    }

    public String showInExternalAppMI() {
        return bundle.getString("showInExternalAppMI");  //NON-NLS
    }

    public String buyLicenseMI() {
        return bundle.getString("buyLicenseMI");  //NON-NLS
    }

    public String addingMenu() {
        return bundle.getString("addingMenu");  //NON-NLS
    }

    public String showInNewDortaRaWindow() {
        return bundle.getString("showInNewDortaRaWindow");  //NON-NLS
    }

    public String verifyWithPolicyMI() {
        return bundle.getString("verifyWithPolicyMI");  //NON-NLS
    }

    public String exportAttachmentsMI() {
        return bundle.getString("exportAttachmentsMI");  //NON-NLS
    }

    public String onlineHelpMI() {
        return bundle.getString("onlineHelpMI");  //NON-NLS
    }

    public String augmentSignatureLT() {
        return bundle.getString("augmentSignatureLT");  //NON-NLS
    }

    public String userManualMI() {
        return bundle.getString("userManualMI");  //NON-NLS
    }

    public String aboutMI() {
        return bundle.getString("aboutMI");  //NON-NLS
    }

    /**
     * zoomMinusMI, zoomPlusMI and zoomMI are independent keys; none of these labels is built from
     * another.
     */
    public String zoomMinusMI() {
        return bundle.getString("zoomMinusMI");
    }

    public String exportDocumentMI() {
        return bundle.getString("exportDocumentMI");  //NON-NLS
    }

    public String closeMI() {
        return bundle.getString("closeMI");  //NON-NLS
    }

    public String openFilesForBathSignMI() {
        return bundle.getString("openFilesForBathSignMI");  //NON-NLS
    }

    public String openWebConversion() {
        return bundle.getString("openWebConversion");  //NON-NLS
    }

    public String openFilesForIntegritySignMI() {
        return bundle.getString("openFilesForIntegritySignMI");  //NON-NLS
    }

    public String augmentSignatureT() {
        return bundle.getString("augmentSignatureT");  //NON-NLS
    }

    public String verifyWithTimeMI() {
        return bundle.getString("verifyWithTimeMI");  //NON-NLS
    }

    public String exportValidationReportMI() {
        return bundle.getString("exportValidationReportMI");  //NON-NLS
    }

    public String activateMI() {
        return bundle.getString("activateMI");  //NON-NLS
    }

    public String zoomPlusMI() {
        return bundle.getString("zoomPlusMI");
    }

    public String viewMenu() {
        return bundle.getString("viewMenu");  //NON-NLS
    }

    public String openFilesForMultiDocSignMI() {
        return bundle.getString("openFilesForMultiDocSignMI");  //NON-NLS
    }

    public String printMI() {
        return bundle.getString("printMI");  //NON-NLS
    }

    public String settingsMI() {
        return bundle.getString("settingsMI");  //NON-NLS
    }

    public String addSignatureMI() {
        return bundle.getString("addSignatureMI");  //NON-NLS
    }

    /**
     * Reads "openFileMI" from this bundle, which is separate from ActionStrings.openFile and its
     * key "openFile" in the Action bundle, so changing one label leaves the other unchanged.
     */
    public String openFileMI() {
        return bundle.getString("openFileMI");  //NON-NLS
    }

    public String zoomMI() {
        return bundle.getString("zoomMI");
    }

    public String checkUpdatesMI() {
        return bundle.getString("checkUpdatesMI");  //NON-NLS
    }
}
