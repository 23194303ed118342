/*
 * Provides informational, confirmation and prompt texts from the Info bundle, looked up for the
 * default locale fixed at construction. Each accessor returns the text of one literal key. Keys
 * are case-sensitive, and some differ from their method names in case or spelling
 * (insertPinCodeText reads InsertPinCodeText, digitallySignedEn reads digitallySignedEN), so
 * resource files must use each key exactly as written. An undefined key raises
 * MissingResourceException only when its accessor runs.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class InfoStrings extends LocalizedStrings
{
	/**
	 * Sampling Locale.getDefault() here ties the instance to one translation; a later locale
	 * change needs a new instance.
	 */
	public InfoStrings()
	{
		super(ResourceBundle.getBundle("strings.application.Info", Locale.getDefault()));
	}

	public String internetConnectionSuccessful()
	{
		// The key ends in Successfull, with two l's, while the method name does not; only the key
		// has to match the resource file.
		return bundle.getString("internetConnectionSuccessfull");
	}

	public String creditsExhaustedSingle()
	{
		return bundle.getString("creditsExhaustedSingle");
	}

	public String blankNameErrorMessage()
	{
		return bundle.getString("blankNameErrorMessage");
	}

	public String invalidCertificatePath()
	{
		return bundle.getString("invalidCertificatePath");
	}

	public String waitingForMobileSignMainInfo()
	{
		return bundle.getString("waitingForMobileSignMainInfo");
	}

	public String directoryForFileSaveNotExists()
	{
		return bundle.getString("directoryForFileSaveNotExists");
	}

	public String itemNotSelectedErrorMessage()
	{
		return bundle.getString("itemNotSelectedErrorMessage");
	}

	public String itemSuccessfullyImported()
	{
		return bundle.getString("itemSuccessfullyImported");
	}

	/**
	 * Keys that start with a capital I, InsertPinCodeText here and InsertSignaturePinCodeText
	 * below, would not be found under a lowercase spelling.
	 */
	public String insertPinCodeText()
	{
		return bundle.getString("InsertPinCodeText");
	}

	public String completeInformationSuccessfullyAdded()
	{
		return bundle.getString("completeInformationSuccessfullyAdded");
	}

	public String signPolicyNotSelectedErrorMessage()
	{
		return bundle.getString("signPolicyNotSelectedErrorMessage");
	}

	/**
	 * Reads the _detail variant; updateIsAvailableNotification below reads the base key, and the
	 * two are separate entries.
	 */
	public String updateIsAvailableDetail()
	{
		return bundle.getString("updateIsAvailableNotification_detail");
	}

	public String documentSuccessfullySigned()
	{
		return bundle.getString("documentSuccessfullySigned");
	}

	/**
	 * The key is spelled Instalation, with one l, unlike the method name.
	 */
	public String qsignrootCertInstallationInfo()
	{
		return bundle.getString("qsignrootCertInstalationInfo");
	}

	public String addTimestamp()
	{
		return bundle.getString("addTimestamp");
	}

	public String addCertificate()
	{
		return bundle.getString("addCertificate");
	}

	public String anyUpdatesNotFound()
	{
		return bundle.getString("anyUpdatesNotFound");
	}

	public String invalidAuthCertificate()
	{
		return bundle.getString("invalidAuthCertificate");
	}

	public String waitingForBrowserDetailInfo()
	{
		return bundle.getString("waitingForBrowserDetailInfo");
	}

	public String blankAddressErrorMessage()
	{
		return bundle.getString("blankAddressErrorMessage");
	}

	/**
	 * digitallySigned has a base key plus EN, DE and CZ variants. Each variant is an ordinary key
	 * in this same bundle rather than a separate locale file, so all four resolve against the
	 * current default locale.
	 */
	public String digitallySignedEn()
	{
		return bundle.getString("digitallySignedEN");
	}

	public String windowInLockedMode()
	{
		return bundle.getString("windowInLockedMode");
	}

	public String timeServerNotSelectedErrorMessage()
	{
		return bundle.getString("timeServerNotSelectedErrorMessage");
	}

	public String waitingForBrowser()
	{
		return bundle.getString("waitingForBrowser");
	}

	public String creditsInsufficientBatch()
	{
		return bundle.getString("creditsInsufficientBatch");
	}

	public String itemsAlreadyExists()
	{
		return bundle.getString("itemsAlreadyExists");
	}

	public String databaseMigrationSuccessfulRestartRequired()
	{
		return bundle.getString("databaseMigrationSuccessfulRestartRequired");
	}

	/**
	 * incorrectTsUrlFormat and incorrectOidFormat only return message text; no format check
	 * happens in this class.
	 */
	public String incorrectTsUrlFormat()
	{
		return bundle.getString("incorrectTsUrlFormat");
	}

	/**
	 * Confirmation texts such as confirmDeleteItem, confirmAppUpdate and
	 * confirmReplaceExistingFile are plain strings; this class only returns their wording.
	 */
	public String confirmDeleteItem()
	{
		return bundle.getString("confirmDeleteItem");
	}

	public String itemDuplicityErrorMessage()
	{
		return bundle.getString("itemDuplicityErrorMessage");
	}

	public String timeStampDuplicityErrorMessage()
	{
		return bundle.getString("timeStampDuplicityErrorMessage");
	}

	public String internetConnectionError()
	{
		return bundle.getString("internetConnectionError");
	}

	public String signPolicyDuplicityErrorMessage()
	{
		return bundle.getString("signPolicyDuplicityErrorMessage");
	}

	public String confirmAppUpdate()
	{
		return bundle.getString("confirmAppUpdate");
	}

	/**
	 * Reads invalidCertificatePath_details, an entry separate from the invalidCertificatePath text
	 * above.
	 */
	public String invalidCertificatePathDetails()
	{
		return bundle.getString("invalidCertificatePath_details");
	}

	public String archivalCompleteInformationSuccessfullyAdded()
	{
		return bundle.getString("archivalCompleteInformationSuccessfullyAdded");
	}

	public String startupServicesAvailableAfterInitialization()
	{
		return bundle.getString("startupServicesAvailableAfterInitialization");
	}

	public String updateIsAvailableNotification()
	{
		return bundle.getString("updateIsAvailableNotification");
	}

	public String privacyKeyFileForAuthorizationNotExistsErrorMessage()
	{
		return bundle.getString("privacyKeyFileForAuthorizationNotExistsErrorMessage");
	}

	public String incorrectOidFormat()
	{
		return bundle.getString("incorrectOidFormat");
	}

	public String digitallySigned()
	{
		return bundle.getString("digitallySigned");
	}

	public String waitingForMobileSignDetailInfo()
	{
		return bundle.getString("waitingForMobileSignDetailInfo");
	}

	public String signProfileDuplicityErrorMessage()
	{
		return bundle.getString("signProfileDuplicityErrorMessage");
	}

	public String setPadesAsDefaultFormatForPdf()
	{
		return bundle.getString("setPadesAsDefaultFormatForPdf");
	}

	public String insertSignaturePinCodeText()
	{
		return bundle.getString("InsertSignaturePinCodeText");
	}

	public String digitallySignedDe()
	{
		return bundle.getString("digitallySignedDE");
	}

	public String certificateWillBeExpiredSoon()
	{
		return bundle.getString("certificateWillBeExpiredSoon");
	}

	public String timeStampSuccessfullyAdded()
	{
		return bundle.getString("timeStampSuccessfullyAdded");
	}

	public String confirmReplaceExistingFile()
	{
		return bundle.getString("confirmReplaceExistingFile");
	}

	public String digitallySignedCz()
	{
		return bundle.getString("digitallySignedCZ");
	}

	public String unrecommendedDocument()
	{
		return bundle.getString("unrecommendedDocument");
	}

	public String certificateFileForAuthorizationNotExistsErrorMessage()
	{
		return bundle.getString("certificateFileForAuthorizationNotExistsErrorMessage");
	}

	public String confirmAppRestartAfterProxySettings()
	{
		return bundle.getString("confirmAppRestartAfterProxySettings");
	}

	public String passwordTimeExpired()
	{
		return bundle.getString("passwordTimeExpired");
	}

	/**
	 * From here on, every method name, get prefix included, is identical to its key.
	 */
	public String getBusyMessage()
	{
		return bundle.getString("getBusyMessage");
	}

	public String invalidVersionMessage()
	{
		return bundle.getString("invalidVersionMessage");
	}

	public String missingValueMessage()
	{
		return bundle.getString("missingValueMessage");
	}

	public String invalidOrderMessage()
	{
		return bundle.getString("invalidOrderMessage");
	}

	public String defaultCertificateQuestion()
	{
		return bundle.getString("defaultCertificateQuestion");
	}

	public String timeStampQuestion()
	{
		return bundle.getString("timeStampQuestion");
	}

	/**
	 * getTitle and getDetail look up the bare keys getTitle and getDetail in the Info bundle only,
	 * independent of any similarly named key in other bundles.
	 */
	public String getTitle()
	{
		return bundle.getString("getTitle");
	}

	public String getDetail()
	{
		return bundle.getString("getDetail");
	}
}
