/*
 * Loads the Activation string bundle for the JVM default locale once, when the object is built,
 * and exposes its entries through no-argument accessors that each return the text for one fixed
 * key. Every accessor reads the bundle field inherited from LocalizedStrings, so each lookup
 * follows ResourceBundle's locale fallback chain, from the most specific locale file down to the
 * base file. A key absent from the whole chain raises MissingResourceException when its accessor
 * is called, not when the object is constructed.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class ActivationStrings extends LocalizedStrings
{
	/**
	 * The locale is read only here, so changing Locale.getDefault() after this object exists does
	 * not change which translation it returns; a new instance is needed for that.
	 */
	public ActivationStrings()
	{
		// getBundle throws MissingResourceException if no file for the base name
		// strings.application.Activation is on the classpath, so construction fails instead of
		// producing an object with no strings.
		super(ResourceBundle.getBundle("strings.application.Activation", Locale.getDefault()));
	}

	/**
	 * Several accessor names drop the activationWizard_ prefix that their keys carry, so search
	 * the resource files by the literal key, not by the method name.
	 */
	public String emailActivationCopy()
	{
		return bundle.getString("activationWizard_emailActivation_copy");
	}

	public String licenseAgreementAccepted()
	{
		return bundle.getString("licenseAgreementAccepted");
	}

	/**
	 * URLs like this one come from the same localized file, so each locale file may supply its own
	 * address, and a locale file that omits the key inherits the base file's value.
	 */
	public String webhelpUrl()
	{
		return bundle.getString("webhelpUrl");
	}

	public String licenseAgreementNotAccepted()
	{
		return bundle.getString("licenseAgreementNotAccepted");
	}

	public String licenseAgreementTitle()
	{
		return bundle.getString("licenseAgreementTitle");
	}

	public String installTimesFontSuccess()
	{
		return bundle.getString("installTimesFontSuccess");
	}

	public String spirepdfLicenseKey()
	{
		return bundle.getString("spirepdfLicenseKey");
	}

	public String onlyVerifyRadio()
	{
		return bundle.getString("activationWizard_step1_onlyVerifyRadio");
	}

	public String activationErrorDetail()
	{
		return bundle.getString("activationErrorMessage_detail");
	}

	public String activate()
	{
		return bundle.getString("activate");
	}

	public String eshopUrl()
	{
		return bundle.getString("eshopUrl");
	}

	public String licenseAgreementLabel()
	{
		return bundle.getString("licenseAgreementLabel");
	}

	public String emailActivationTitle()
	{
		return bundle.getString("activationWizard_emailActivation_title");
	}

	public String activationErrorMessage()
	{
		return bundle.getString("activationErrorMessage");
	}

	public String licenseAgreementContinue()
	{
		return bundle.getString("licenseAgreementContinue");
	}

	public String windowTitle()
	{
		return bundle.getString("activationWizard_windowTitle");
	}

	/**
	 * The key reads activationSuccessfullMessage_needsAdminRights, which is worded unlike the
	 * method name; renaming the method leaves the key untouched, and changing the key means
	 * editing the resource files to match, or this call throws MissingResourceException.
	 */
	public String successNeedsAdminRights()
	{
		return bundle.getString("activationSuccessfullMessage_needsAdminRights");
	}

	public String emailActivationDescre2()
	{
		return bundle.getString("activationWizard_emailActivation_descre2");
	}

	public String licenseExpirationMessage2()
	{
		return bundle.getString("licenseExpirationMessage2");
	}

	public String licenseExpirationMessage1()
	{
		return bundle.getString("licenseExpirationMessage1");
	}

	public String step1Text1()
	{
		return bundle.getString("activationWizard_step1_text1");
	}

	public String emailActivationPaste()
	{
		return bundle.getString("activationWizard_emailActivation_paste");
	}

	public String activationSuccessDetail()
	{
		return bundle.getString("activationSuccessfullMessage_detail");
	}

	public String installTimesFontFailed()
	{
		return bundle.getString("installTimesFontFailed");
	}

	public String activateRadio()
	{
		return bundle.getString("activationWizard_step1_activateRadio");
	}

	public String emailActivationRegCode()
	{
		return bundle.getString("activationWizard_emailActivation_regCode");
	}

	public String licenseAgreementExit()
	{
		return bundle.getString("licenseAgreementExit");
	}

	public String emailActivationCode()
	{
		return bundle.getString("activationWizard_emailActivation_activationCode");
	}

	public String enterLicenseKey()
	{
		return bundle.getString("enterLicenseKey");
	}

	public String installTimesFont()
	{
		return bundle.getString("installTimesFont");
	}

	public String step1Text2c()
	{
		return bundle.getString("activationWizard_step1_text2c");
	}

	public String step1Text2b()
	{
		return bundle.getString("activationWizard_step1_text2b");
	}

	public String emailActivationDescr1()
	{
		return bundle.getString("activationWizard_emailActivation_descr1");
	}

	public String step1Text2a()
	{
		return bundle.getString("activationWizard_step1_text2a");
	}

	public String activationSuccessMessage()
	{
		return bundle.getString("activationSuccessfullMessage");
	}

	public String activatedWithLibraries()
	{
		return bundle.getString("activatedWithLibraries");
	}

	public String activatedWithoutLibraries()
	{
		return bundle.getString("activatedWithoutLibraries");
	}

	public String activationSuccessfulNoLibraries()
	{
		return bundle.getString("activationSuccessfulNoLibraries");
	}

	public String librariesInstalledMessage()
	{
		return bundle.getString("librariesInstalledMessage");
	}

	public String librariesInstalledDetail()
	{
		return bundle.getString("librariesInstalledDetail");
	}
}
