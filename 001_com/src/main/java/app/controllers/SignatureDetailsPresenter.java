/*
 * Presents details of a signature selected in a SignatureDetailsPanel and opens secondary viewers
 * from it. showCertificatePath builds a certificate path model from the selected signature's
 * status and shows it in a window parented to this view. showSignerPolicy parses the signer policy
 * bytes and opens a policy viewer frame. Leaving the view closes the window that contains it,
 * while activating it does nothing.
 */
package app.controllers;

import app.documents.ViewLifecycle;

import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.models.SignaturesModel;
import com.brisarex.dortara.app.implementations.views.SignatureDetailsPanel;
import com.brisarex.dortara.app.settings.models.SignaturePolicyModel;
import app.settings.screens.PolicyViewerController;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.verify.verifyV5.CertificatePathInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.google.common.base.Throwables;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureDetailsPresenter extends BasicMvcController<SignaturesModel, SignatureDetailsPanel> implements ViewLifecycle {

    private static final Logger logger = LogManager.getLogger(SignatureDetailsPresenter.class);

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
        // Deactivation closes the whole window that holds the panel, not just the panel itself.
        UiUtils.closeContainingWindow(getView());
    }

    public void showCertificatePath() {
        final CertificatePathInfoV5 certificatePathInfo = getView().getSelectedSignature().getSignatureStatus().getCertificatePathInfo();
        // Without path info there is nothing to build a model from, so the user gets a runtime
        // exception with a localized message instead of an empty viewer.
        if (certificatePathInfo != null) {
            final CertificateViewerController certificateViewer = new CertificateViewerController(CertificatePathModel.fromPathInfo(certificatePathInfo));
            certificateViewer.showInWindow(UiUtils.getParentWindow((Component) getView()));
        } else {
            throw new DortaRaRuntimeException("Nepodarilo sa získať certifikačnú cestu.");
        }
    }

    public void showSignerPolicy() {
        final SignatureStatusV5 status = getView().getSelectedSignature().getSignatureStatus();
        try {
            // Both the policy and its content must be present; otherwise the method returns
            // without opening anything or reporting anything.
            if (status.getSignerPolicy() != null && status.getSignerPolicy().getContent() != null) {
                final SignaturePolicy2 signaturePolicy = new SignaturePolicy2(status.getSignerPolicy().getContent());
                final PolicyViewerController policyViewer = new PolicyViewerController(SignaturePolicyModel.fromBytes(signaturePolicy.getPolicyBytes()));
                policyViewer.openFrame(true);
            }
        } catch (Exception e) {
            // Any failure while parsing the policy or opening the viewer is rethrown unchecked:
            // runtime exceptions pass through as they are and checked ones are wrapped.
            throw Throwables.propagate(e);
        }
    }
}
