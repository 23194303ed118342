/*
 * Base controller for panels that sign a list of documents at once, with subclasses supplying the
 * licence gate (isSignEnabled) and the signing step (signFiles). activate runs a fixed sequence:
 * licence check, filling a new SignSessionModel from the settings view, certificate lookup and
 * reinitialization, startup checks, certificate validation, gathering the listed documents, and
 * then the hand-off to signFiles. Attaching a DocumentHolder wires its document listener to the
 * view and applies its options, which may lock the add and remove buttons.
 */
package signing3;

import app.context.DocumentHolder;
import app.controllers.AbstractSignController;
import app.controllers.SignHelper;
import app.documents.Document2;
import app.dortara.proxy.EntryRegistry;
import app.ui.Services;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.SignatureSettingsController;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.multifilespanels.AbstractMultiFilesSignPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.StartupChecks;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractMultiFilesSignController extends AbstractSignController<ObservableModel, AbstractMultiFilesSignPanel> {
    private static final Logger logger = LogManager.getLogger(AbstractMultiFilesSignController.class);

    @Override
    protected SignatureSettingsController getSignSettingsController() {
        return getView().getSignSettingsComponent();
    }

    @Override
    public void setSignature(DortaRaOptions signature) {
        super.setSignature(signature);
        // When the supplied options keep the document locked, the user cannot change the file
        // list.
        if (!signature.isDocumentUnlocked()) {
            getView().disableAddRemoveButtons();
        }
    }

    @Override
    public void setSignPanel(DocumentHolder signPanel) {
        super.setSignPanel(signPanel);
        getView().setDocumentListener(signPanel.getDocumentListener());
        // Options are applied only when the holder carries them; otherwise setSignature is not
        // called here.
        if (signPanel.getOptions().isPresent())
            this.setSignature(signPanel.getOptions().get());
    }

    @Override
    public void activate() {
        logger.entry();
        if (!isSignEnabled())
            return;

        // The state given to signFiles is this new session model, filled from the settings view's
        // model at activation time.
        final SignStateModel stateModel = SignSessionModel.copyState(getSignSettingsController().getView().viewModel, new SignSessionModel());
        final CertificateForSignModelInterface certificate = SignHelper.requireCertificate(stateModel);
        SignUtils.reinitializeCertificate(certificate);

        // A failed startup check shows its own error and ends activation before the certificate is
        // validated.
        if (!StartupChecks.checkStartupOrShowError(getView(), isQMobileCertificate(certificate)))
            return;

        validateCertificate(certificate);

        final List<Document2> documents = getView().files.getFiles().stream().map(item -> item.getModel()).collect(Collectors.toList());

        // An empty list stops here with a user-facing error, so signFiles, when called from here,
        // receives at least one document.
        if (documents.size() < 1) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.fileNotSelected());
        }

        if (isQMobileCertificate(certificate)) {
            // For QMobile certificates a new registry entry is appended and its instance id is
            // kept in statusMessage; subclasses read it later, so it must be set before signFiles
            // runs.
            statusMessage = Optional.of(EntryRegistry.getInstance().appendEntry().getInstanceId());
        }
        signFiles(certificate, documents, stateModel);
        logger.exit();
    }

    protected abstract void signFiles(CertificateForSignModelInterface certificate, final List<Document2> documents, final SignStateModel stateModel);

    public void addFile(final Document2 document) {
        getView().files.addFile(document);
        // The embedded-files warning is recomputed after every addition so that it matches the new
        // list.
        getView().updateWarningForEmbeddedFilesInPdfDocuments();
    }
}
