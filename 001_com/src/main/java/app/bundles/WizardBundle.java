/*
 * Gives localized texts for several step-by-step dialogs from the strings.application.Wizard_v2
 * resource family, resolved once for the default locale. Keys follow a prefix_part form, with the
 * prefixes proxyWizard_, certifWizard_ and pdfformat_. Each getter joins those parts in camelCase
 * and reads exactly one key. A key absent from the resolved files throws MissingResourceException
 * at the call.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class WizardBundle extends LocalizedStrings {

    public WizardBundle() {
        // The base name already contains an underscore; getBundle appends locale suffixes to the
        // whole name, so for German it would look for Wizard_v2_de before falling back to
        // Wizard_v2.
        super(ResourceBundle.getBundle("strings.application.Wizard_v2", Locale.getDefault()));
    }

    public String proxyWizardConnectUnsuccessfull() {
        return bundle.getString("proxyWizard_connectUnsuccessfull");
    }

    public String certifWizardAbout() {
        return bundle.getString("certifWizard_about");
    }

    public String pdfformatText1() {
        return bundle.getString("pdfformat_text1");
    }

    /**
     * Underscores in the key become camelCase in the getter: proxyWizardStep1Text2c reads
     * proxyWizard_step1_text2c, and the a, b and c variants are distinct keys.
     */
    public String proxyWizardStep1Text2c() {
        return bundle.getString("proxyWizard_step1_text2c");
    }

    public String proxyWizardStep1Text2b() {
        return bundle.getString("proxyWizard_step1_text2b");
    }

    public String proxyWizardStep1Text2a() {
        return bundle.getString("proxyWizard_step1_text2a");
    }

    public String proxyWizardConnectSuccessfull() {
        return bundle.getString("proxyWizard_connectSuccessfull");
    }

    public String proxyWizardStep1Text2() {
        return bundle.getString("proxyWizard_step1_text2");
    }

    public String pdfformatWindowTitle() {
        return bundle.getString("pdfformat_windowTitle");
    }

    public String proxyWizardStep1Text1() {
        return bundle.getString("proxyWizard_step1_text1");
    }


    public String certifWizardWindowTitle() {
        return bundle.getString("certifWizard_windowTitle");
    }


    public String proxyWizardStep1TestAgainButton() {
        return bundle.getString("proxyWizard_step1_testAgainButton");
    }


    public String proxyWizardStep1ButtonText() {
        return bundle.getString("proxyWizard_step1_buttonText");
    }


    public String pdfformatRadio3() {
        return bundle.getString("pdfformat_radio3");
    }


    public String pdfformatRadio2() {
        return bundle.getString("pdfformat_radio2");
    }


    public String certifWizardTitle() {
        return bundle.getString("certifWizard_title");
    }


    /**
     * The three pdfformat_radio keys are separate entries; the getters are not in numeric order,
     * but each reads only its own key.
     */
    public String pdfformatRadio1() {
        return bundle.getString("pdfformat_radio1");
    }


    public String proxyWizardWindowTitle() {
        return bundle.getString("proxyWizard_windowTitle");
    }
}
