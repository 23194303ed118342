/*
 * Provides the shared labels and captions of the Common string bundle, which is loaded once for
 * the default locale in the constructor and read through the inherited bundle field. Every
 * accessor returns the text stored under one literal key, and in this class every method name
 * equals its key exactly, so getChooseFileTitle reads the key getChooseFileTitle. A key missing
 * from every file in the locale fallback chain throws MissingResourceException when its accessor
 * runs, while a missing base bundle makes the constructor fail instead.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class CommonStrings extends LocalizedStrings
{
	/**
	 * The default locale is sampled only here; later Locale.setDefault calls leave this instance
	 * on the translation it already loaded.
	 */
	public CommonStrings()
	{
		// ResourceBundle caches bundles by base name and locale, so another instance built under
		// the same default locale normally reuses the loaded bundle instead of reading the files
		// again.
		super(ResourceBundle.getBundle("strings.application.Common", Locale.getDefault()));
	}

	public String remainingCreditsText()
	{
		return bundle.getString("remainingCreditsText");
	}

	public String descriptionText()
	{
		return bundle.getString("descriptionText");
	}

	public String corruptedSignatureField()
	{
		return bundle.getString("corruptedSignatureField");
	}

	public String countryRegionText()
	{
		return bundle.getString("countryRegionText");
	}

	public String signStatus()
	{
		return bundle.getString("signStatus");
	}

	public String passwordText()
	{
		return bundle.getString("passwordText");
	}

	public String profileNameText()
	{
		return bundle.getString("profileNameText");
	}

	public String designationText()
	{
		return bundle.getString("designationText");
	}

	/**
	 * Distinct from timeStampsText further down; the two keys differ only by a trailing s, so each
	 * needs its own entry in the resource files.
	 */
	public String timeStampText()
	{
		return bundle.getString("timeStampText");
	}

	public String countryText()
	{
		return bundle.getString("countryText");
	}

	public String cityText()
	{
		return bundle.getString("cityText");
	}

	public String signType()
	{
		return bundle.getString("signType");
	}

	public String addressText()
	{
		return bundle.getString("addressText");
	}

	public String authCertValidToText()
	{
		return bundle.getString("authCertValidToText");
	}

	public String purchasedCreditsTotalText()
	{
		return bundle.getString("purchasedCreditsTotalText");
	}

	public String organizationText()
	{
		return bundle.getString("organizationText");
	}

	public String streetText()
	{
		return bundle.getString("streetText");
	}

	public String timeStampsText()
	{
		return bundle.getString("timeStampsText");
	}

	public String certificatesSubMenu()
	{
		return bundle.getString("certificatesSubMenu");
	}

	public String signErrorTitle()
	{
		return bundle.getString("signErrorTitle");
	}

	public String overviewText()
	{
		return bundle.getString("overviewText");
	}

	public String selectDeviceText()
	{
		return bundle.getString("selectDeviceText");
	}

	public String coincidentFilesText()
	{
		return bundle.getString("coincidentFilesText");
	}

	public String creditsDetailTitle()
	{
		return bundle.getString("creditsDetailTitle");
	}

	public String requiredItemText()
	{
		return bundle.getString("requiredItemText");
	}

	public String invalidAuthCertificateTitle()
	{
		return bundle.getString("invalidAuthCertificateTitle");
	}

	public String localityText()
	{
		return bundle.getString("localityText");
	}

	public String normalFemaleText()
	{
		return bundle.getString("normalFemaleText");
	}

	public String locationText()
	{
		return bundle.getString("locationText");
	}

	public String serverText()
	{
		return bundle.getString("serverText");
	}

	public String verifyResultText()
	{
		return bundle.getString("verifyResultText");
	}

	public String documentsToSign()
	{
		return bundle.getString("documentsToSign");
	}

	public String insufficientCreditsTitle()
	{
		return bundle.getString("insufficientCreditsTitle");
	}

	public String useOnlyNowText()
	{
		return bundle.getString("useOnlyNowText");
	}

	public String statusText()
	{
		return bundle.getString("statusText");
	}

	public String signReasonText()
	{
		return bundle.getString("signReasonText");
	}

	public String archiveFemaleText()
	{
		return bundle.getString("archiveFemaleText");
	}

	public String nameAndSurnameText()
	{
		return bundle.getString("nameAndSurnameText");
	}

	public String portText()
	{
		return bundle.getString("portText");
	}

	public String countryCodeText()
	{
		return bundle.getString("countryCodeText");
	}

	public String detailsText()
	{
		return bundle.getString("detailsText");
	}

	public String availableCreditsColumnText()
	{
		return bundle.getString("availableCreditsColumnText");
	}

	public String identificatorText()
	{
		return bundle.getString("identificatorText");
	}

	public String signPlaceText()
	{
		return bundle.getString("signPlaceText");
	}

	public String numberText()
	{
		return bundle.getString("numberText");
	}

	public String emailText()
	{
		return bundle.getString("emailText");
	}

	public String nameText()
	{
		return bundle.getString("nameText");
	}

	public String qualifiedFemaleText()
	{
		return bundle.getString("qualifiedFemaleText");
	}

	public String timeServerText()
	{
		return bundle.getString("timeServerText");
	}

	public String dateOfIssueText()
	{
		return bundle.getString("dateOfIssueText");
	}

	public String signSettingsText()
	{
		return bundle.getString("signSettingsText");
	}

	public String toText()
	{
		return bundle.getString("toText");
	}

	public String formNameText()
	{
		return bundle.getString("formNameText");
	}

	public String generalText()
	{
		return bundle.getString("generalText");
	}

	public String pscText()
	{
		return bundle.getString("pscText");
	}

	public String surnameText()
	{
		return bundle.getString("surnameText");
	}

	public String typeText()
	{
		return bundle.getString("typeText");
	}

	public String organizationUnitText()
	{
		return bundle.getString("organizationUnitText");
	}

	public String notificationsText()
	{
		return bundle.getString("notificationsText");
	}

	public String presetNameText()
	{
		return bundle.getString("presetNameText");
	}

	public String functionText()
	{
		return bundle.getString("functionText");
	}

	public String sizeText()
	{
		return bundle.getString("sizeText");
	}

	public String serviceAccessOwnerText()
	{
		return bundle.getString("serviceAccessOwnerText");
	}

	/**
	 * The get-prefixed methods look up keys that themselves start with get; the prefix is part of
	 * the key, not something the method adds.
	 */
	public String getChooseFileTitle()
	{
		return bundle.getString("getChooseFileTitle");
	}

	public String getPathColumnTitle()
	{
		return bundle.getString("getPathColumnTitle");
	}

	public String getFileNameColumnTitle()
	{
		return bundle.getString("getFileNameColumnTitle");
	}

	public String getNameColumnTitle()
	{
		return bundle.getString("getNameColumnTitle");
	}

	public String getAddressColumnTitle()
	{
		return bundle.getString("getAddressColumnTitle");
	}

	public String activatePaid()
	{
		return bundle.getString("activatePaid");
	}

	/**
	 * Short keys such as label and name resolve only if a resource file defines exactly that key;
	 * they are not prefixes that match longer entries.
	 */
	public String label()
	{
		return bundle.getString("label");
	}

	public String getSignatureDateAndTimeLabel()
	{
		return bundle.getString("getSignatureDateAndTimeLabel");
	}

	public String givenName()
	{
		return bundle.getString("givenName");
	}

	public String stateOrProvince()
	{
		return bundle.getString("stateOrProvince");
	}

	public String state()
	{
		return bundle.getString("state");
	}

	public String noSignatures()
	{
		return bundle.getString("noSignatures");
	}

	public String attachments()
	{
		return bundle.getString("attachments");
	}

	public String multidocSignTitle()
	{
		return bundle.getString("multidocSignTitle");
	}

	public String qualifiedTimeStamp()
	{
		return bundle.getString("qualifiedTimeStamp");
	}

	public String nonQualifiedTimeStamp()
	{
		return bundle.getString("nonQualifiedTimeStamp");
	}

	public String name()
	{
		return bundle.getString("name");
	}

	public String certificateExpired()
	{
		return bundle.getString("certificateExpired");
	}

	public String certificateExpiredTitle()
	{
		return bundle.getString("certificateExpiredTitle");
	}

	public String subscriber()
	{
		return bundle.getString("subscriber");
	}

	public String getSignatureFieldText()
	{
		return bundle.getString("getSignatureFieldText");
	}

	/**
	 * Each mode label has its own fixed key, numbered 0 through 3; there is no accessor that takes
	 * a number, so a further mode needs a new key plus either another accessor or a call to the
	 * inherited getString with the full key.
	 */
	public String getMode0Label()
	{
		return bundle.getString("getMode0Label");
	}

	public String getMode1Label()
	{
		return bundle.getString("getMode1Label");
	}

	public String getMode2Label()
	{
		return bundle.getString("getMode2Label");
	}

	public String getMode3Label()
	{
		return bundle.getString("getMode3Label");
	}

	/**
	 * Like every accessor here, this throws MissingResourceException if its key is absent; the
	 * inherited hasKey can test for the key first.
	 */
	public String getStorageModeLocal()
	{
		return bundle.getString("getStorageModeLocal");
	}

	public String getStorageModeRemote()
	{
		return bundle.getString("getStorageModeRemote");
	}
}
