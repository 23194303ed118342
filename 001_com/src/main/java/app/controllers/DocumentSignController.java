/*
 * Runs one document-signing attempt from the sign panel. activate checks the licence and the
 * signature options, and it validates the model's document. It copies the sign settings into a new
 * SignSessionModel and then resolves and validates the certificate. It builds a SignRequest into
 * those settings. For a QMobile certificate it also makes sure the proxy is logged in and a device
 * is chosen, and it keeps the registry entry id in statusMessage. signWithToken then signs on a
 * background task, and finishSigning hands the response to SignHelper.
 */
package app.controllers;

import app.bundles.StringBundles;
import app.conversion.ConversionWebServiceDocument;
import app.documents.Document2;
import app.enums.SignOperation;
import app.enums.SignatureContainerType;
import app.dortara.proxy.EntryRegistry;
import app.dortara.proxy.QMobileProxyImpl;
import app.ui.Services;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.SignatureSettingsController;
import com.brisarex.dortara.app.choosers.QMobileDeviceChooser;
import com.brisarex.dortara.app.implementations.models.OptionalValueModel;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.DocumentSignPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.settings.views.WaitingForBrowserLogin;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.QLauncherMetadata;
import com.brisarex.dortara.app.utils.SignRequest;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.SigningUtils;
import com.brisarex.dortara.app.utils.StartupChecks;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.web.sign.SignResponse;
import com.google.common.base.Optional;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentSignController extends AbstractSignController<OptionalValueModel, DocumentSignPanel> {

	private static final Logger log = LogManager.getLogger(DocumentSignController.class);

	/**
	 * Calls SignHelper.ensureSignable first. It then returns true when the product is not licensed
	 * for DOCUMENT_SIGN and false when it is.
	 */
	@Override
	protected boolean isSignEnabled() {
		SignHelper.ensureSignable(getView(), SignOperation.DOCUMENT_SIGN, getSignPanel());
		if (!LicenseStatus.isProductLicensed(SignOperation.DOCUMENT_SIGN)) {
			return true;
		}
		return false;
	}

	private boolean hasSelectedCertificate() {
		// True only when a signature is present and its options carry a qconversion value.
		return getSignature().isPresent() && getSignature().get().getQconversion().isPresent();
	}

	@Override
	public void activate() {
		log.entry();

		// The attempt stops here only when both conditions hold: there is no qconversion value and
		// isSignEnabled returns true.
		if (!hasSelectedCertificate() && isSignEnabled()) {
			return;
		}

		// An empty model means no document was loaded, and this is reported as a user error.
		if (!getModel().getValue().isPresent()) {
			throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.anyDocumentToShow());
		}

		// The model value is cast to Document to reach isValid, and the error message includes the
		// file name.
		if (!((app.documents.Document) getModel().getValue().get()).isValid()) {
			throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.incorrectFile(), getModel().getValue().get().getFileName()));
		}

		Document2 document = getModel().getValue().get();

		// Copies the settings view's state into a fresh SignSessionModel, which the rest of this
		// attempt reads and updates.
		SignStateModel state = SignSessionModel.copyState(getSignSettingsController().getView().viewModel, new SignSessionModel());

		CertificateForSignModelInterface cfsmi = SignHelper.requireCertificate(state);
		SignUtils.reinitializeCertificate(cfsmi);

		// The startup checks are told whether the certificate is a QMobile one. When they fail,
		// the attempt ends without a further error from here.
		if (!StartupChecks.checkStartupOrShowError(getView(), isQMobileCertificate(cfsmi))) {
			return;
		}

		validateCertificate(cfsmi);

		// The request is non-interactive when auto-sign is on. A ProcessCanceledException ends the
		// attempt quietly, before the signing date is set.
		try {
			SignStateModel.applyRequest(state, SignRequest.builder()
						.setParentComponent(getView())
						.setOptions(getSignature().orNull())
						.setInteractive(!state.getAutoSign())
						.setCallbacks(state.getFileSelection())
						.setTimestamped(state.getSignAllowed())
						.build()
						.buildSettings(),
					getSignature());

			state.setSigningDate(new Date());
		} catch (ProcessCanceledException e1) {
			return;
		}

		// A notice is shown when files are attached and the container type resolved for this
		// document is not ASICE_CADES. Signing continues after the notice.
		if (state.getFiles().size() > 0 && state.getSettings().resolveContainerType(document) != SignatureContainerType.ASICE_CADES) {
			MessageDialogs.showMessage(UiUtils.getParentWindow(getView()), app.bundles.StringBundles.errorStrings.getNotice());
		}

		// A QMobile certificate needs a browser login when the proxy is not logged in. An
		// interrupted login ends the attempt. A failed login raises a runtime error that carries
		// the login exception.
		if (isQMobileCertificate(cfsmi)) {
			if (!QMobileProxyImpl.getInstance().isLoggedIn()) {
				WaitingForBrowserLogin.LoginResult loginResult = WaitingForBrowserLogin.showWindow(UiUtils.getParentWindow(getView()));
				if(loginResult.interrupted) {
					return;
				}
				if (!loginResult.succeeded) {
					throw new DortaRaRuntimeException(app.bundles.StringBundles.commonStrings.signErrorTitle(), loginResult.exception);
				}
			}

			// If no device is chosen, the attempt ends. Otherwise a registry entry is added for
			// the file, and its instance id goes into statusMessage, which signWithToken later
			// reads for its waiting dialog. The device id is set as the login token on the
			// registry's last entry.
			Optional<SignerDeviceModel> selectedDevice = QMobileDeviceChooser.chooseDevice(UiUtils.getParentWindow(getView()));

			if (!selectedDevice.isPresent()) {
				return;
			}
			statusMessage = Optional.of(EntryRegistry.getInstance().addEntry(app.bundles.StringBundles.qmobileStrings.deviceChooserWindowTitle(), document.getFileName()).getInstanceId());
			EntryRegistry.getInstance().getLast().setLoginToken(selectedDevice.get().getId3());
		}

		ConversionWebServiceDocument.sendSignCertificate(state, getSignature());

		signWithToken(cfsmi, document, state);

		log.exit();
	}

	/**
	 * For QMobile certificates, the waiting dialog is shown before the background task starts, so
	 * statusMessage must already be set by activate. The finally block disposes the dialog and
	 * closes the login manager whether signing succeeds or throws. It logs only a close failure.
	 * finishSigning runs only after signSingleDocument returns.
	 */
	private void signWithToken(CertificateForSignModelInterface cfsmi, Document2 doc, SignStateModel state) {
		Optional<PanelToWindowAdapter> mobileDeviceWaitingDialog;
		if (isQMobileCertificate(cfsmi)) {
			mobileDeviceWaitingDialog = Optional.of(SigningUtils.createMobileSignDialog(getView().getViewComponent(), statusMessage.get()));
			mobileDeviceWaitingDialog.get().show();
		} else {
			mobileDeviceWaitingDialog = Optional.absent();
		}

		TokenLoginManager manager = SignHelper.createLoginManager(state, false, getView().getViewComponent());

		BackgroundTaskRunner.runWithWaitCursor(getView(), () -> {
			SignResponse response;
			try {
				response = SignUtils.signSingleDocument(manager, doc, state);
			} finally {
				if (mobileDeviceWaitingDialog.isPresent()) {
					mobileDeviceWaitingDialog.get().dispose();
				}
				if (manager != null) {
					try {
						manager.close();
					} catch (Exception e) {
						log.error("Could not close token login manager", e);
					}
				}
			}

			finishSigning(response, QLauncherMetadata.createMetadataDocument(getSignature(), state));
		});
	}

	/**
	 * Reports the result for the model's current document, together with the optional metadata
	 * document built from the signature options and the state.
	 */
	private void finishSigning(SignResponse response, Optional<Document2> metadataDocument) {
		SignHelper.handleSignResult(response, getModel().getValue().get(), metadataDocument, getSignature(), getSignPanel(), true);
	}

	@Override
	protected SignatureSettingsController getSignSettingsController() {
		return getView().getSignSettingsComponent();
	}

	/**
	 * Cancelling is not supported, and every call throws.
	 */
	@Override
	public void deactivate() {
		throw new UnsupportedOperationException("cancel not supported");
	}

}
