package app.controllers;

import app.context.DocumentHolder;
import app.conversion.FileDocument2;
import app.documents.Document2;
import app.enums.SignOperation;
import com.brisarex.common.QConstants;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import com.brisarex.dortara.pkcs.AbstractPkcs11LoginManager;
import com.brisarex.dortara.pkcs.Pkcs11ContextPinLoginManager;
import com.brisarex.dortara.pkcs.Pkcs12UserPinLoginManager;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.base.Optional;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import signing3.DefaultSignController;

/**
 * Steps shared by the sign controllers: the readiness gate, the certificate and token login, and
 * what happens with a sign result.
 */
public class SignHelper {

  private SignHelper() {
  }

  /**
   * Readiness gate before signing: tells the user when the operation is not licensed. The caller
   * still checks the licence itself and decides.
   */
  public static void ensureSignable(Component parent, SignOperation operation, DocumentHolder signPanel) {
    if (!LicenseStatus.isProductLicensed(operation)) {
      MessageDialogs.showError(parent, app.bundles.StringBundles.errorStrings.licenseCheck());
    }
  }

  public static CertificateForSignModelInterface requireCertificate(SignStateModel state) {
    if (state.getCertificate() == null) {
      throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.certificateNotSelected());
    }
    return state.getCertificate();
  }

  /**
   * Login manager for the certificate's token: a PKCS#11 token (that keeps the signing pin for a
   * batch), a PKCS#12 file; other sources log in on their own and get null.
   */
  public static TokenLoginManager createLoginManager(SignStateModel state, boolean batch, Component parent) {
    CertificateForSignModelInterface certificate = requireCertificate(state);
    switch (certificate.getSource()) {
      case HW_TOKEN:
        return batch ? new Pkcs11ContextPinLoginManager(parent) : new AbstractPkcs11LoginManager(parent);
      case FILE_TOKEN:
        return new Pkcs12UserPinLoginManager(parent);
      default:
        return null;
    }
  }

  /**
   * A failed result is thrown as its exception (a cancellation ends quietly). A signed document is
   * stored at its output path, the metadata document next to it or at the requested path, the
   * panel is shown the stored signed file (a document stored elsewhere is shown as it was) and the
   * signing is finished.
   */
  public static void handleSignResult(SignResponse response, Document2 document, Optional<Document2> metadataDocument,
      Optional<DortaRaOptions> signature, DocumentHolder signPanel, boolean showMessage) {
    if (response.getResult() != SignResult.OK) {
      // a document from a service (-ws) hears of the failure or cancel (SigningFailed / errorMessage)
      if (document instanceof app.documents.Document) {
        ((app.documents.Document) document).setLocation(response.getMessage());
      }
      Exception exception = DefaultSignController.mapSignResultToException(response);
      if (exception instanceof ProcessCanceledException) {
        return;
      }
      throw exception instanceof RuntimeException ? (RuntimeException) exception : new DortaRaRuntimeException(exception);
    }

    Optional<File> outputFolder = Optional.absent();
    if (signature.isPresent() && signature.get().getOutput().isPresent()) {
      outputFolder = Optional.of(new File(signature.get().getOutput().get()));
    }
    String outputPath = DefaultSignController.resolveOutputPath(document, response, outputFolder);

    if (metadataDocument.isPresent()) {
      File metadataFile = signature.isPresent() && signature.get().getOutputMetadata().isPresent()
          ? new File(signature.get().getOutputMetadata().get())
          : new File(new File(outputPath).getAbsoluteFile().getParentFile(), metadataDocument.get().getName());
      try {
        Files.write(metadataFile.toPath(), metadataDocument.get().getData());
      } catch (IOException e) {
        throw new DortaRaRuntimeException(e);
      }
    }

    if (signPanel != null && signPanel.getDocumentListener() != null) {
      File signedFile = new File(outputPath);
      signPanel.getDocumentListener().accept(signedFile.isFile() ? new FileDocument2(signedFile) : document);
    }

    if (showMessage) {
      MessageDialogs.showInformation(null, app.bundles.StringBundles.infoStrings.documentSuccessfullySigned());
    }

    finishSigning(QConstants.ExitCode.SIGN_OK, signature, signPanel);
  }

  /**
   * A request that waits for its answer (resident client or sub-process) gets the exit code and the
   * application ends; otherwise nothing happens.
   */
  public static void finishSigning(QConstants.ExitCode exitCode, Optional<DortaRaOptions> signature, DocumentHolder signPanel) {
    if (!signature.isPresent() || !signature.get().isWait()) {
      return;
    }
    ResidentSignRequestRegistry.complete(signature.get(), exitCode, null);
    if (SubProcessInstance.getInstance().isRegistered()) {
      SubProcessInstance.getInstance().finishHim(exitCode.value);
    }
    AppLifecycle.exit(exitCode.value);
  }
}
