/*
 * Supplies user-facing error texts from the Error string bundle, which is loaded for the default
 * locale when the object is constructed and then read through the inherited bundle field. Each
 * accessor maps one fixed key to its text. Many method names shorten or reword their key
 * (timeStampAddFailure reads errorWhileAddTimeStamp, addTimeStampFailure reads addTimeStampError),
 * so the key literal, not the method name, is what must exist in the resource files. Lookups walk
 * the locale fallback chain and throw MissingResourceException when no file defines the key.
 */
package app.bundles;

import java.util.Locale;
import java.util.ResourceBundle;
import app.ui.LocalizedStrings;

public class ErrorStrings extends LocalizedStrings
{
	public ErrorStrings()
	{
		// Fails with MissingResourceException if no strings.application.Error file exists; the
		// locale used is whatever the JVM default is at this moment.
		super(ResourceBundle.getBundle("strings.application.Error", Locale.getDefault()));
	}

	public String timeStampPrivateKeyUnsupportedFormat()
	{
		return bundle.getString("errorTimeStampPrivateKey_unsupportedFormat");
	}

	/**
	 * Uses the same key as ErrorConstantStrings.completeInfoAlreadyInLta but resolves it in the
	 * Error bundle, so the two texts are kept separately and may differ.
	 */
	public String completeInfoAlreadyInLta()
	{
		return bundle.getString("errorWhileAddCompleteInformationAlreadyInLta");
	}

	/**
	 * Not interchangeable with verifyFailure, which reads the different key verifyError.
	 */
	public String verifyFailed()
	{
		return bundle.getString("errorVerifyFailed");
	}

	public String signerTokenCannotFindSlot()
	{
		return bundle.getString("signerToken_cannotFindSlot");
	}

	public String invalidCertificateFile()
	{
		return bundle.getString("errorInvalidCertificateFile");
	}

	/**
	 * The method drops the errorWhile prefix of its key errorWhileCertificatePathCreation.
	 */
	public String certificatePathCreation()
	{
		return bundle.getString("errorWhileCertificatePathCreation");
	}

	public String proxyServer()
	{
		return bundle.getString("proxy_errorServer");
	}

	public String timeStampPrivateKeyCertificateBeforeKey()
	{
		return bundle.getString("errorTimeStampPrivateKey_certificateBeforeKey");
	}

	public String invalidProductKey()
	{
		return bundle.getString("errorInvalidProductKey");
	}

	public String timeStampPrivateKeyEncrypted()
	{
		return bundle.getString("errorTimeStampPrivateKey_encrypted");
	}

	/**
	 * The method name omits the _64bit suffix that the key carries.
	 */
	public String tokenPkcsNotSupportedOnJava7()
	{
		return bundle.getString("token_pkcsNotSupportedOnJava7_64bit");
	}

	public String openingBlankFile()
	{
		return bundle.getString("errorOpeningBlankFile");
	}

	public String notAnyCertificateFound()
	{
		return bundle.getString("errorNotAnyCertificateFound");
	}

	public String incorrectFile()
	{
		return bundle.getString("errorIncorrectFile");
	}

	public String proxyPort()
	{
		return bundle.getString("proxy_errorPort");
	}

	public String fileLoading()
	{
		return bundle.getString("errorWhileFileLoading");
	}

	/**
	 * Paired with timeStampAddFailure: this method reads addTimeStampError and the other reads
	 * errorWhileAddTimeStamp, so the two can show different wording.
	 */
	public String addTimeStampFailure()
	{
		return bundle.getString("addTimeStampError");
	}

	public String timeStampPrivateKeyCertificate()
	{
		return bundle.getString("errorTimeStampPrivateKey_certificate");
	}

	public String signatureVersionNotSupported()
	{
		return bundle.getString("errorSignatureVersionNotSupported");
	}

	public String certificateNotValid()
	{
		return bundle.getString("errorCertificateNotValid");
	}

	public String signerTokenNotSet()
	{
		return bundle.getString("signerToken_tokenNotSet");
	}

	public String licenseCheck()
	{
		return bundle.getString("errorLicenseCheck");
	}

	public String licenseFileDelete()
	{
		return bundle.getString("errorLicenseFileDelete");
	}

	public String validationReportNotSupported()
	{
		return bundle.getString("validationReportNotSupported");
	}

	/**
	 * The key keeps its own spelling, errorSettingsNotAllowedBecouseOfSubprocess, while the method
	 * name is shortened, so search the resources for the full key.
	 */
	public String settingsNotAllowedInSubprocess()
	{
		return bundle.getString("errorSettingsNotAllowedBecouseOfSubprocess");
	}

	public String title()
	{
		return bundle.getString("errorTitle");
	}

	public String fileAccessDenied()
	{
		return bundle.getString("errorFileAccessDenied");
	}

	/**
	 * Although it sits in the error class, this reads a key prefixed confirm rather than error; it
	 * is still looked up in the Error bundle.
	 */
	public String accessDeniedConfirmAnotherFile()
	{
		return bundle.getString("confirmAccessDeniedConfirmAnotherFile");
	}

	public String certificateNotSelected()
	{
		return bundle.getString("errorCertificateNotSelected");
	}

	public String uriShellOpen()
	{
		return bundle.getString("errorUriShellOpen");
	}

	public String xmlFormUriNotSelected()
	{
		return bundle.getString("errorXmlForm_uriNotSelected");
	}

	/**
	 * The key contains the upper-case token error name CKR_DEVICE_ERROR, and ResourceBundle keys
	 * are case-sensitive, so the resource entry must match that case exactly.
	 */
	public String tokenDeviceError()
	{
		return bundle.getString("token_error_CKR_DEVICE_ERROR");
	}

	public String timeStampPrivateKeyPkcs1()
	{
		return bundle.getString("errorTimeStampPrivateKey_pkcs1");
	}

	public String defaultViewerNotFound()
	{
		return bundle.getString("errorDefaultViewerNotFound");
	}

	/**
	 * A separate key with a 2 suffix; its text is independent of certificateNotValid.
	 */
	public String certificateNotValid2()
	{
		return bundle.getString("errorCertificateNotValid2");
	}

	public String qmobileCommunicationError()
	{
		return bundle.getString("qmobileCommunicationError");
	}

	public String unableToShowDocument()
	{
		return bundle.getString("errorUnableToShowDocument");
	}

	public String visualSignatureCouldNotLoadImage()
	{
		return bundle.getString("visualSignature_couldNotLoadImage");
	}

	public String timeStampPrivateKey()
	{
		return bundle.getString("errorTimeStampPrivateKey");
	}

	public String fileNotSelected()
	{
		return bundle.getString("errorFileIsNotSelected");
	}

	/**
	 * The key ends in Exists while the method ends in Exist; only the key literal has to match the
	 * resource file.
	 */
	public String policyDoesNotExist()
	{
		return bundle.getString("errorPolicyDoesNotExists");
	}

	public String timeStampAddFailure()
	{
		return bundle.getString("errorWhileAddTimeStamp");
	}

	public String timeStampPrivateKeyUnreadable()
	{
		return bundle.getString("errorTimeStampPrivateKey_unreadable");
	}

	public String signatureTsAlreadyInLt()
	{
		return bundle.getString("errorWhileAddSignatureTSAlreadyInLt");
	}

	public String proxyUserName()
	{
		return bundle.getString("proxy_errorUserName");
	}

	public String tokenDeviceFileNotFound()
	{
		return bundle.getString("token_deviceFileNotFoundError");
	}

	public String anyDocumentToShow()
	{
		return bundle.getString("errorAnyDocumentToShow");
	}

	public String visualSignatureOutsideBounds()
	{
		return bundle.getString("visualSignature_outsideBounds");
	}

	public String unexpectedError()
	{
		return bundle.getString("errorUnexpectedError");
	}

	public String tokenNotFound()
	{
		return bundle.getString("token_tokenNotFoundError");
	}

	public String itemAlreadyExistsInDatabase()
	{
		return bundle.getString("errorItemAlreadyExistsInDatabase");
	}

	public String timeStampDoesNotExist()
	{
		return bundle.getString("errorTimeStampDoesNotExists");
	}

	public String unableToConnectActivationServer()
	{
		return bundle.getString("errorUnableToConnectWithActivationServer");
	}

	public String pdfFileMissingHeader()
	{
		return bundle.getString("pdfError_fileDoesNotContainHeader");
	}

	public String invalidXmlFile()
	{
		return bundle.getString("errorInvalidXmlFile");
	}

	/**
	 * This method and addArchivalCompleteInformationFailure read different errorWhile keys, and
	 * neither serves as a fallback for the other.
	 */
	public String addCompleteInformationFailure()
	{
		return bundle.getString("errorWhileAddCompleteInformation");
	}

	public String notSupportedFile()
	{
		return bundle.getString("errorNotSupportedFile");
	}

	public String verifyFailure()
	{
		return bundle.getString("verifyError");
	}

	public String signatureTypeNotSupported()
	{
		return bundle.getString("verifyError_signatureTypeNotSuppoted");
	}

	public String multipleSubprocess()
	{
		return bundle.getString("errorMultipleSubprocess");
	}

	public String timeStampPrivateKeySupportedFormat()
	{
		return bundle.getString("errorTimeStampPrivateKey_supportedFormat");
	}

	public String proxyConnectionProtocol()
	{
		return bundle.getString("proxy_errorConnectionProtocol");
	}

	public String tokenDeviceDriverReading()
	{
		return bundle.getString("token_deviceDriverReadingError");
	}

	public String signerTokenCannotFindPrivateKey()
	{
		return bundle.getString("signerToken_cannotFindPrivateKeyForToken");
	}

	/**
	 * Reads errorUserProductKey, an entry separate from errorInvalidProductKey, which
	 * invalidProductKey reads.
	 */
	public String userProductKey()
	{
		return bundle.getString("errorUserProductKey");
	}

	public String timeStampPrivateKeyNotPem()
	{
		return bundle.getString("errorTimeStampPrivateKey_notPem");
	}

	public String fileNotFound()
	{
		return bundle.getString("errorFileNotFound");
	}

	public String attachmentsNotSupported()
	{
		return bundle.getString("attachmentsNotSupportedEror");
	}

	public String certificateRevoked()
	{
		return bundle.getString("errorCertificateRevoked");
	}

	public String signaturePolicyNotFound()
	{
		return bundle.getString("verifyError_signaturePolicyNotFound");
	}

	public String trustedListsNotReady()
	{
		return bundle.getString("errorVerifyTrustedListsNotReady");
	}

	public String showDocument()
	{
		return bundle.getString("errorShowDocument");
	}

	public String addArchivalCompleteInformationFailure()
	{
		return bundle.getString("errorWhileAddArchivalCompleteInformation");
	}

	public String downloadCommonData()
	{
		return bundle.getString("errorDownloadCommonData");
	}

	public String invalidPdfFile()
	{
		return bundle.getString("errorInvalidPdfFile");
	}

	public String serverUnreachable()
	{
		return bundle.getString("errorServerUnreachable");
	}

	/**
	 * From here to the end of the class, every method name is identical to its key, including the
	 * get prefix, unlike the reworded names earlier in the class.
	 */
	public String getNotice()
	{
		return bundle.getString("getNotice");
	}

	public String waitingProcessAlreadyRunning()
	{
		return bundle.getString("waitingProcessAlreadyRunning");
	}

	public String documentDisplayError()
	{
		return bundle.getString("documentDisplayError");
	}

	public String noSignedDocuments()
	{
		return bundle.getString("noSignedDocuments");
	}

	public String invalidDocument()
	{
		return bundle.getString("invalidDocument");
	}

	public String cannotWriteFile()
	{
		return bundle.getString("cannotWriteFile");
	}

	public String timeStampSettingsError()
	{
		return bundle.getString("timeStampSettingsError");
	}

	public String getCertificateLoadFailed()
	{
		return bundle.getString("getCertificateLoadFailed");
	}

	public String getInvalidCertificateData()
	{
		return bundle.getString("getInvalidCertificateData");
	}

	/**
	 * Distinct from timeStampDoesNotExist, which reads errorTimeStampDoesNotExists; the two
	 * entries are translated independently.
	 */
	public String timeStampNotFound()
	{
		return bundle.getString("timeStampNotFound");
	}

	public String saveFailedRetryPrompt()
	{
		return bundle.getString("saveFailedRetryPrompt");
	}

	public String getSettingsMissingMessage()
	{
		return bundle.getString("getSettingsMissingMessage");
	}
}
