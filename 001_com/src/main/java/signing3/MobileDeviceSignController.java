/*
 * Signs the listed documents in one call for the DOCUMENT_SIGN operation, optionally through a
 * QMobile device. selectDocuments fills the view's list and marks one document as selected; if it
 * was not called, signFiles takes the first document instead. For QMobile certificates the user
 * picks a device, whose data is written into the registry entry appended during activation, and a
 * waiting dialog is shown. Signing then runs with a wait cursor. Afterwards the dialog and login
 * manager are released and the response goes to SignHelper.handleSignResult.
 */
package signing3;

import app.controllers.SignHelper;
import app.documents.Document2;
import app.enums.SignOperation;
import app.dortara.proxy.EntryRegistry;
import app.ui.Services;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.choosers.QMobileDeviceChooser;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.QLauncherMetadata;
import com.brisarex.dortara.app.utils.SignRequest;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.SigningUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.sign.SignResponse;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;

import java.awt.Component;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MobileDeviceSignController extends AbstractMultiFilesSignController {
    private static final Logger logger = LogManager.getLogger(MobileDeviceSignController.class);
    private Document2 selectedDocument;
    /**
     * Records whether selectDocuments ran; it is never reset, so a later run keeps the earlier
     * selection.
     */
    private boolean documentSelected = false;

    public void selectDocuments(final Document2 document, final List<Document2> allDocuments) {
        getView().files.setDocuments(allDocuments);
        getView().files.refresh();
        selectedDocument = document;
        this.documentSelected = true;
    }

    @Override
    protected boolean isSignEnabled() {
        SignHelper.ensureSignable(getView(), SignOperation.DOCUMENT_SIGN, getSignPanel());
        return LicenseStatus.isProductLicensed(SignOperation.DOCUMENT_SIGN);
    }

    @Override
    protected void signFiles(CertificateForSignModelInterface certificate, final List<Document2> documents, final SignStateModel stateModel) {
        try {
            final SignRequest signRequest = SignRequest.builder()
                    .setInteractive(!stateModel.getAutoSign())
                    .setCallbacks(stateModel.getFileSelection())
                    .build();
            SignStateModel.applyRequest(stateModel, signRequest.buildSettings(), getSignature());
            stateModel.setSigningDate(new Date());
        } catch (ProcessCanceledException ignored) {
            return;
        }

        // Without an explicit selection the first document is used; activate ensures the list is
        // not empty when it calls this method.
        if (!documentSelected)
            selectedDocument = documents.get(0);

        final Optional<PanelToWindowAdapter> pulseSignInfo;
        if (isQMobileCertificate(certificate)) {
            SigningUtils.ensureBrowserLogin(getView());
            final Optional<SignerDeviceModel> chosenDevice = QMobileDeviceChooser.chooseDevice(UiUtils.getParentWindow((Component) getView()));
            if (chosenDevice.isPresent()) {
                // The chosen device's data goes into the registry's last entry, which activate
                // appended for QMobile certificates. The device id field receives the file names
                // joined by commas, e.g. "a.pdf, b.xml".
                EntryRegistry.getInstance().getLast().setLoginToken(chosenDevice.get().getId3());
                EntryRegistry.getInstance().getLast().setCredentialId(app.bundles.StringBundles.qmobileStrings.getDeviceName());
                EntryRegistry.getInstance().getLast().setDeviceId(Joiner.on(", ").join(documents.stream().map(Document2::getFileName).collect(Collectors.toList())));
            } else {
                // Closing the chooser without picking a device aborts with
                // ProcessCanceledException, which this method does not catch.
                throw new ProcessCanceledException("nebolo zvolene ziadne podpisovacie zariadenie");
            }

            // statusMessage is filled by activate for QMobile certificates, so get() holds only
            // when signFiles is reached through activate.
            pulseSignInfo = Optional.of(SigningUtils.createMobileSignDialog(getView().getViewComponent(), statusMessage.get()));
            pulseSignInfo.get().show();
        } else {
            pulseSignInfo = Optional.absent();
        }

        final TokenLoginManager loginManager = SignHelper.createLoginManager(stateModel, false, getView().getViewComponent());
        BackgroundTaskRunner.runWithWaitCursor(getView(), () -> {
            final SignResponse signResponse;
            try {
                signResponse = SignUtils.signMultipleDocuments(documents, stateModel, selectedDocument, loginManager);
            } finally {
                if (pulseSignInfo.isPresent())
                    pulseSignInfo.get().dispose();
                if (loginManager != null) {
                    try {
                        loginManager.close();
                    } catch (Exception ex) {
                        logger.error("Could not close token login manager", ex);
                    }
                }
            }
            SignHelper.handleSignResult(signResponse, selectedDocument,
                    QLauncherMetadata.createMetadataDocument(getSignature(), stateModel), getSignature(), getSignPanel(), true);
        });
    }
}
