/*
 * Handles the signature settings panel's actions against its view model: choosing the default
 * signing certificate, showing certificate details, picking a sign place and editing the visual
 * signature profile. The visual signature dialog needs the main window actions listener for its
 * document context, so setListener must be called before applyDefaultSignature can do anything.
 */
package app.controllers;

import holders.MainWindowActionsListener;
import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.SignPlaceDialogController;
import com.brisarex.dortara.app.VisualSignatureSettingsDialog;
import com.brisarex.dortara.app.choosers.DefaultCertificatesChooser;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.SignatureSettingsPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.VisualSignatureOptions;
import com.google.common.base.Optional;

public class SignatureSettingsController extends BasicMvcController<SignSessionModel, SignatureSettingsPanel> {
    /**
     * Empty until setListener is called with a non-null listener; passing null sets it back to
     * empty.
     */
    private Optional<MainWindowActionsListener> listener = Optional.absent();

    public void setListener(MainWindowActionsListener listener) {
        this.listener = Optional.fromNullable(listener);
    }

    public Optional<MainWindowActionsListener> getListener() {
        return listener;
    }

    public void chooseDefaultCertificate() {
        // Cancelling the chooser does nothing. For a chosen certificate, the stored default and
        // the view model are both updated in the background under a wait cursor.
        Optional<CertificateForSignModelInterface> choosenCert = new DefaultCertificatesChooser().choose(UiUtils.getParentWindow(getView()));
        if (choosenCert.isPresent()) {
            BackgroundTaskRunner.runWithWaitCursor(getView(), () -> {
                CertUtils.setDefaultCertificate(choosenCert.get());
                getView().viewModel.setCertificate(choosenCert.get());
            });
        }

    }

    public void showCertificateDetails() {
        // Does nothing while no certificate is selected; otherwise the chain is built from the
        // parsed certificate and shown in a window.
        if (getView().viewModel.getCertificate() != null) {
            CertificateViewerController cw = new CertificateViewerController(CertificatePathModel.createPath(getView().viewModel.getCertificate().getCertificate().getParsedCertificate()));
            cw.showInWindow(UiUtils.getParentWindow(getView()));
        }
    }

    public void applySignPlace() {
        // If the dialog returns no result, the current sign place is kept.
        Optional<SignPlaceModel> spm = Optional.fromNullable((SignPlaceModel) new SignPlaceDialogController()
                .showDialog(UiUtils.getParentWindow(getView())).getController().validate());

        if (spm.isPresent()) {
            getView().viewModel.setSignPlace(spm.get());
        }
    }

    public void applyDefaultSignature() {
        // Runs only while a visual signature is inserted and a listener is present.
        if (getView().viewModel.isVisualSignatureInserted() && getListener().isPresent()) {


            VisualSignatureSettingsDialog visualSigDialog = new VisualSignatureSettingsDialog();
            // The document context has to be set before initView, so the dialog is built for the
            // current document.
            visualSigDialog.getController().setDocumentContext(app.context.DocumentHolder.of(getListener().get()));
            visualSigDialog.getController().initView();

            VisualSignatureOptions option = visualSigDialog.showDialog(UiUtils.getParentWindow(getView())).getController().getRequest();
            // A cancelled dialog returns null, and the visual signature is then switched off
            // rather than kept with its old profile.
            if (option != null) {
                getView().viewModel.getFileSelection().setProfile(option);
            } else {
                getView().viewModel.setVisualSignatureInserted(false);
            }
        }

    }
}
