/*
 * Exposes localized strings from the strings.application.Settings resource family. The constructor
 * resolves one ResourceBundle for the JVM default locale and hands it to LocalizedStrings. Each
 * getter then returns the text stored under one fixed key, unformatted, through the inherited
 * bundle field. No value is cached or checked ahead of time, so a key missing from the resolved
 * bundle and its parents shows up as MissingResourceException only when that getter is called.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Inherits from LocalizedStrings, which receives the loaded bundle in its constructor; every
 * getter below reads that inherited bundle field and adds no state of its own.
 */
public class SettingsBundle extends LocalizedStrings {
    public SettingsBundle() {
        // Locale.getDefault() is read once, here, so an instance keeps the locale that was the
        // default when it was built; a later change of default only affects instances created
        // afterwards. getBundle tries candidates from most to least specific, for example
        // Settings_de_DE, then Settings_de, then the base Settings. If none exists it throws
        // MissingResourceException, which makes this constructor fail.
        super(ResourceBundle.getBundle("strings.application.Settings", Locale.getDefault()));
    }

    /**
     * Here the key equals the method name, which holds for most getters in this class; getString
     * compares keys exactly, so case and spelling must match the resource entry.
     */
    public String importButton() {
        return bundle.getString("importButton");
    }

    public String fileToken() {
        return bundle.getString("fileToken");
    }

    public String useCrl() {
        return bundle.getString("useCrl");
    }

    /**
     * The key is pdfSignFormat_ask, with an underscore the method name drops; the pades, cades and
     * xades getters follow the same pattern, so when renaming, the literal, not the method name,
     * must match the resource file.
     */
    public String pdfSignFormatAsk() {
        return bundle.getString("pdfSignFormat_ask");
    }

    public String qmobileCertificates() {
        return bundle.getString("qmobileCertificates");
    }

    public String organizationName() {
        return bundle.getString("organizationName");
    }

    public String saveLog() {
        return bundle.getString("saveLog");
    }

    public String nameTemplate() {
        return bundle.getString("nameTemplate");
    }

    public String activationInfo() {
        return bundle.getString("activationInfo");
    }

    public String pdfSignFormatPades() {
        return bundle.getString("pdfSignFormat_pades");
    }

    public String ocspOrCrlLabel() {
        return bundle.getString("ocspOrCrlLabel");
    }

    public String autoCheckUpdates() {
        return bundle.getString("autoCheckUpdates");
    }

    public String askDirectory() {
        return bundle.getString("askDirectory");
    }

    public String signDevice() {
        return bundle.getString("signDevice");
    }

    public String fileTokenCertificates() {
        return bundle.getString("fileTokenCertificates");
    }

    public String licenceKey() {
        return bundle.getString("licenceKey");
    }

    public String insertSignPlaceInformation() {
        return bundle.getString("insertSignPlaceInformation");
    }

    public String defaultSignFormat() {
        return bundle.getString("defaultSignFormat");
    }

    /**
     * Plain key pdfSignFormat without a suffix; it is a separate entry from the four underscored
     * pdfSignFormat_ keys, so each resolves, or fails with MissingResourceException, on its own.
     */
    public String pdfSignFormat() {
        return bundle.getString("pdfSignFormat");
    }

    public String xmlForms() {
        return bundle.getString("xmlForms");
    }

    public String version() {
        return bundle.getString("version");
    }

    public String aboutApp() {
        return bundle.getString("aboutApp");
    }

    /**
     * The key keeps its underscore form, invalidTemplatePattern_details, and the text comes back
     * exactly as stored, with no argument substitution done here.
     */
    public String invalidTemplatePatternDetails() {
        return bundle.getString("invalidTemplatePattern_details");
    }

    public String crlListButton() {
        return bundle.getString("crlListButton");
    }

    public String hideExtendedSettings() {
        return bundle.getString("hideExtendedSettings");
    }

    public String activateNew() {
        return bundle.getString("activateNew");
    }

    public String pluginsActualization() {
        return bundle.getString("pluginsActualization");
    }

    public String certificateLocation() {
        return bundle.getString("certificateLocation");
    }

    public String unlimitedLicenseValidity() {
        return bundle.getString("unlimitedLicenseValidity");
    }

    public String signProfiles() {
        return bundle.getString("signProfiles");
    }

    /**
     * Reads signPolicies_title, a different entry from the plain signPolicies key used by
     * signPolicies(), so the two strings can be translated independently.
     */
    public String signPoliciesTitle() {
        return bundle.getString("signPolicies_title");
    }

    public String certsListButton() {
        return bundle.getString("certsListButton");
    }

    public String showExtendedSettings() {
        return bundle.getString("showExtendedSettings");
    }

    public String directConnection() {
        return bundle.getString("directConnection");
    }

    public String needsLogin() {
        return bundle.getString("needsLogin");
    }

    /**
     * One of four _about keys (with timeStamps_about, signProfiles_about and xmlForms_about) whose
     * getter name drops the underscore; changing such a key in the resource files means editing
     * this literal too.
     */
    public String certsListsAbout() {
        return bundle.getString("certsLists_about");
    }

    public String computeDirectory() {
        return bundle.getString("computeDirectory");
    }

    public String templateHelp() {
        return bundle.getString("templateHelp");
    }

    public String openConfigFolder() {
        return bundle.getString("openConfigFolder");
    }

    /**
     * Key verifyingPanel_title keeps the underscore that the camelCase getter name leaves out.
     */
    public String verifyingPanelTitle() {
        return bundle.getString("verifyingPanel_title");
    }

    public String privacyKeyLocation() {
        return bundle.getString("privacyKeyLocation");
    }

    public String activate() {
        return bundle.getString("activate");
    }

    public String pdfSignFormatCades() {
        return bundle.getString("pdfSignFormat_cades");
    }

    public String directoryForFiles() {
        return bundle.getString("directoryForFiles");
    }

    public String checkUpdatesNow() {
        return bundle.getString("checkUpdatesNow");
    }

    public String pdfSignFormatXades() {
        return bundle.getString("pdfSignFormat_xades");
    }

    public String timeStampsAbout() {
        return bundle.getString("timeStamps_about");
    }

    public String signFormat() {
        return bundle.getString("signFormat");
    }

    public String autoUpdates() {
        return bundle.getString("autoUpdates");
    }

    public String deviceCertificates() {
        return bundle.getString("deviceCertificates");
    }

    public String useVisualSignatureCheckbox() {
        return bundle.getString("useVisualSignatureCheckbox");
    }

    public String xmlFormsDefinitionsButton() {
        return bundle.getString("xmlFormsDefinitionsButton");
    }

    public String useOcsp() {
        return bundle.getString("useOcsp");
    }

    public String proxyConnection() {
        return bundle.getString("proxyConnection");
    }

    public String timeStamps() {
        return bundle.getString("timeStamps");
    }

    public String internetConnection() {
        return bundle.getString("internetConnection");
    }

    public String signProfilesAbout() {
        return bundle.getString("signProfiles_about");
    }

    public String signPolicies() {
        return bundle.getString("signPolicies");
    }

    public String xmlFormsAbout() {
        return bundle.getString("xmlForms_about");
    }

    /**
     * TrayMenuBundle also has a settings() getter with the same key, but it reads the TrayMenu
     * bundle, so the two texts come from different resource files and may differ.
     */
    public String settings() {
        return bundle.getString("settings");
    }

    public String pluginsStatusActual() {
        return bundle.getString("pluginsStatusActual");
    }

    public String verifiedToTime() {
        return bundle.getString("verifiedToTime");
    }

    public String policyOid() {
        return bundle.getString("policyOid");
    }

    public String licenseValidTo() {
        return bundle.getString("licenseValidTo");
    }

    public String restartAppRequired() {
        return bundle.getString("restartAppRequired");
    }

    public String location() {
        return bundle.getString("location");
    }

    public String windowsStoreCertificates() {
        return bundle.getString("windowsStoreCertificates");
    }

    /**
     * Method name and key are identical character for character; a key changed only in the
     * resource file would make this call throw MissingResourceException.
     */
    public String oldiestTimeStampTime() {
        return bundle.getString("oldiestTimeStampTime");
    }

    public String licence() {
        return bundle.getString("licence");
    }
}
