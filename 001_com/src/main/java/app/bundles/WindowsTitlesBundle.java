/*
 * Provides localized window titles and related captions from the strings.application.WindowsTitles
 * resource family. The constructor resolves the bundle once for the JVM default locale. Each
 * getter returns the stored text for one fixed key, without formatting. Most keys equal their
 * method names. A few certificate-selection keys carry an underscore suffix that the getter names
 * fold into camelCase. A key missing from all candidate files throws MissingResourceException only
 * when its getter is called.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class WindowsTitlesBundle extends LocalizedStrings {
    public WindowsTitlesBundle() {
        // If no WindowsTitles file exists for the default locale or as a base file, getBundle
        // throws here and no instance is created.
        super(ResourceBundle.getBundle("strings.application.WindowsTitles", Locale.getDefault()));
    }

    /**
     * The key equals the method name, as for most getters in this class.
     */
    public String certificatesListWindowTitle() {
        return bundle.getString("certificatesListWindowTitle");
    }

    public String policyViewerWindowTitle() {
        return bundle.getString("policyViewerWindowTitle");
    }

    public String batchSignSingleConversionModeWindowTitle() {
        return bundle.getString("batchSignSingleConversionModeWindowTitle");
    }

    public String crlListWindowTitle() {
        return bundle.getString("crlListWindowTitle");
    }

    public String uriChooserWindowTitle() {
        return bundle.getString("uriChooserWindowTitle");
    }

    public String proxySettingsWindowTitle() {
        return bundle.getString("proxySettingsWindowTitle");
    }

    public String certificateViewerWindowTitle() {
        return bundle.getString("certificateViewerWindowTitle");
    }

    public String batchSignPrepareWindowTitle() {
        return bundle.getString("batchSignPrepareWindowTitle");
    }

    public String profileViewerWindowTitle() {
        return bundle.getString("profileViewerWindowTitle");
    }

    public String waitForMobileSignTitle() {
        return bundle.getString("waitForMobileSignTitle");
    }

    public String visualSignatureSettingsWindowTitle() {
        return bundle.getString("visualSignatureSettingsWindowTitle");
    }

    /**
     * The certificateSelectionWindowTitle_ keys carry the suffixes WinStore, QMobile, P12 and P11.
     * Together with defaultCertificateSelectionWindowTitle they are five separate entries, each
     * looked up on its own.
     */
    public String certificateSelectionWindowTitleWinStore() {
        return bundle.getString("certificateSelectionWindowTitle_WinStore");
    }

    public String settingsWindowTitle() {
        return bundle.getString("settingsWindowTitle");
    }

    public String mainWindowTitle() {
        return bundle.getString("mainWindowTitle");
    }

    /**
     * Not every key here ends in Title; this one and waitForAsiceFileOpening are read the same
     * way, as plain strings.
     */
    public String waitForMobileSignMessage() {
        return bundle.getString("waitForMobileSignMessage");
    }

    public String timeStampViewerWindowTitle() {
        return bundle.getString("timeStampViewerWindowTitle");
    }

    public String signatureStatusWindowTitle() {
        return bundle.getString("signatureStatusWindowTitle");
    }

    public String certificateSelectionWindowTitleQMobile() {
        return bundle.getString("certificateSelectionWindowTitle_QMobile");
    }

    public String dateChooserWindowTitle() {
        return bundle.getString("dateChooserWindowTitle");
    }

    public String xmlFormsImportWindowTitle() {
        return bundle.getString("xmlFormsImportWindowTitle");
    }

    public String signPlaceWindowTitle() {
        return bundle.getString("signPlaceWindowTitle");
    }

    public String signPolicyChooserWindowTitle() {
        return bundle.getString("signPolicyChooserWindowTitle");
    }

    public String waitForAsiceFileOpening() {
        return bundle.getString("waitForAsiceFileOpening");
    }

    public String batchSignResultsWindowTitle() {
        return bundle.getString("batchSignResultsWindowTitle");
    }

    public String xmlFormsListWindowTitle() {
        return bundle.getString("xmlFormsListWindowTitle");
    }

    public String defaultCertificateSelectionWindowTitle() {
        return bundle.getString("defaultCertificateSelectionWindowTitle");
    }

    public String certificateSelectionWindowTitleP12() {
        return bundle.getString("certificateSelectionWindowTitle_P12");
    }

    public String certificateSelectionWindowTitleP11() {
        return bundle.getString("certificateSelectionWindowTitle_P11");
    }

    /**
     * The generic keys windowTitle and detailTitle sit beside the specific WindowTitle keys and
     * are resolved no differently.
     */
    public String windowTitle() {
        return bundle.getString("windowTitle");
    }

    public String detailTitle() {
        return bundle.getString("detailTitle");
    }
}
