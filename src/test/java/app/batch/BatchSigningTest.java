/*
 * Starts the signing core in-process against a PKCS#12 file made at setup and drives two signing
 * paths end to end. Setup points user.home at a temp folder, starts the core and binds the file's
 * certificate path. Both tests then share that core, the key file and the preferences stored under
 * that home. state() and login() give each test an ASiC-E XAdES sign session and a login manager
 * that answers the password prompt itself. The batch test signs four files, one absent, and checks
 * the outputs and log lines; the multi-document test signs two files into one container and
 * verifies it.
 */
package app.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.batch.task.SignDocumentsTask;
import app.batch.task.SignTask;
import app.batch.task.SignTaskConfigBuilder;
import app.batch.view.BatchLogPanel;
import app.controllers.SignHelper;
import app.conversion.FileDocument2;
import app.documents.Document2;
import app.enums.CommitmentType2;
import app.signer.SignatureService;
import app.flags.ThreadFlags;
import app.startup.AppStartupInstance;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.brisarex.components.logging.QLoggingPanel;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.settings.models.SignProfileModel;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.dss.signing.DocumentSigningTest;
import com.brisarex.dortara.pkcs.Pkcs12UserPinLoginManager;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.common.GlobalSettings;
import com.brisarex.common.ApplicationDirectory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import app.enums.SignatureContainerType;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;
import org.apache.logging.log4j.Marker;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Batch signing and multi-document signing, behind the licence gate (BATCH_SIGN /
 * DOCUMENT_SIGN, see SignGateTest): the core starts as Startup.initCore starts it, a PKCS#12 file
 * made here becomes the signing token as SignUtils.reinitFileToken makes it, and the steps the
 * controllers run after their licence check sign files made here.
 */
class BatchSigningTest {

  private static final char[] PASSWORD = "secret".toCharArray(); // of DocumentSigningTest.makeKey
  private static Path home;
  private static Path p12;

  @BeforeAll
  static void startCoreWithAPkcs12Token() throws Exception {
    // user.home is redirected first, so the preferences both tests write land in this temp folder
    // and not in the real home.
    home = Files.createTempDirectory("batch-home");
    System.setProperty("user.home", home.toString());
    ThreadFlags.trustListDisabled = true;
    AppInstancesManager.configure("com.brisarex.DortaRa6", new AppStartupInstance("com.brisarex.DortaRa6"));
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
    ApplicationDirectory.init(com.brisarex.dortara.web.SignatureService.class);
    SignatureService.installProviders();

    // makeKey writes the PKCS#12 file into the home folder, protected by PASSWORD, which login()
    // later returns.
    p12 = DocumentSigningTest.makeKey(home);
    // what SignUtils.reinitFileToken does for a chosen PKCS#12 certificate
    CertificatePath path = new CertificatePath(new CertificateHolder(DocumentSigningTest.signerCertificate.getEncoded()), new Date());
    // Binds the signer certificate's path, built for the current date, to the file token at p12.
    // The assertion stops setup if the core refuses it, since every signature below needs this
    // token.
    assertTrue(SignatureService.replaceCertificatePath(path, p12.toString()).getOk());
  }

  @AfterAll
  static void stopCore() {
    SignatureService.shutdown();
  }

  /** The sign panel's state for an ASiC-E XAdES signature with the PKCS#12 certificate. */
  static SignSessionModel state() {
    SignProfileModel profile = new SignProfileModel();
    // Policy choice is disabled and both value and fallback are ASICE_XADES, so the container type
    // is ASiC-E either way; this is why the outputs end in .asice.
    profile.setPolicyValue(SignatureContainerType.ASICE_XADES);
    profile.setPolicyFallbackValue(SignatureContainerType.ASICE_XADES);
    profile.setPolicyEnabled(false);
    profile.setPolicyDefault(false);
    SignSessionModel state = new SignSessionModel();
    state.setSettings(profile);
    // The certificate is named only by the PKCS#12 path with source FILE_TOKEN, matching the token
    // bound in setup.
    state.setCertificate(new CertificateForSignModel(null, p12.toString(), CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN));
    state.setCertificateType(CommitmentType2.NOT_SET);
    state.setSignPlace(new SignPlaceSettingsModel());
    state.setSigningDate(new Date());
    return state;
  }

  /** The user who types the file's password when the token asks. */
  static Pkcs12UserPinLoginManager login() {
    // showPinDialog is overridden so each password request returns PASSWORD at once, with no
    // dialog to block the test.
    return new Pkcs12UserPinLoginManager(null) {
      @Override
      protected KeyStore.PasswordProtection showPinDialog() {
        return new KeyStore.PasswordProtection(PASSWORD);
      }
    };
  }

  static FileDocument2 file(Path folder, String name, String text) throws Exception {
    return new FileDocument2(Files.writeString(folder.resolve(name), text, StandardCharsets.UTF_8).toFile());
  }

  static List<String> entries(Path container) throws Exception {
    List<String> names = new ArrayList<>();
    try (ZipFile zip = new ZipFile(container.toFile())) {
      // Gathers every entry name of the signed ZIP container; the try closes the file even if the
      // stream fails.
      zip.stream().forEach(e -> names.add(e.getName()));
    }
    return names;
  }

  @Test
  void batchSignsEachFileIntoTheOutputFolderByTheTemplateAndLogsAFailureAndGoesOn() throws Exception {
    Path in = Files.createDirectories(home.resolve("in"));
    Path out = home.resolve("signed");
    // the signed-file naming of the general settings: a folder and a name template
    var common = AppSettingsAccessor.getUserPreferences().getCommonSettings();
    // COMPUTE makes output names come from the folder and template below: with "[F]-signed.[E]",
    // a.txt becomes a-signed.asice in out, as the assertions expect.
    common.setSignedDocumentNameStrategy(SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE.ordinal());
    common.setSignedDocumentSaveToLocation(out.toString());
    common.setSignedDocumentNameTemplate("[F]-signed.[E]");
    Files.createDirectories(out);

    List<Document2> documents = new ArrayList<>();
    documents.add(file(in, "a.txt", "first"));
    // This document points at a file that is never written, so the batch must record one failure
    // for it and still sign b and c.
    documents.add(new FileDocument2(in.resolve("missing.txt").toFile()));
    documents.add(file(in, "b.txt", "second"));
    documents.add(file(in, "c.txt", "third"));

    List<String> log = new ArrayList<>();
    List<BatchLogPanel> panels = new ArrayList<>();
    try (Pkcs12UserPinLoginManager login = login()) {
      // With an absent output file, naming is left to the settings above; the try closes login
      // after the task finishes.
      SignTask.SignTaskConfig config = SignTaskConfigBuilder.create().setFiles(documents).setUser(state())
          .setOutputFile(Optional.absent()).setLoginManager(login).build();
      new SignDocumentsTask(config, new signing3.DefaultSignController()) {
        @Override
        protected BatchLogPanel createLogPanel(String title, int taskCount) {
          // The panel subclass copies each info and error line, prefixed by its marker name, into
          // log before passing it on, so the assertions see what the user sees.
          BatchLogPanel panel = new BatchLogPanel(title, taskCount) {
            @Override
            public void logInfo(Marker marker, String message) {
              log.add(marker.getName() + " " + message);
              super.logInfo(marker, message);
            }

            @Override
            public void logError(Marker marker, String message) {
              log.add(marker.getName() + " " + message);
              super.logError(marker, message);
            }
          };
          panels.add(panel);
          return panel;
        }
      }.execute();
    }

    for (String name : ImmutableList.of("a", "b", "c")) {
      Path signed = out.resolve(name + "-signed.asice");
      assertTrue(Files.isRegularFile(signed), signed + " written; log " + log);
      assertTrue(entries(signed).contains(name + ".txt"), name);
      // Each signed file must produce an OK-marker line that names the absolute path of its
      // container.
      assertTrue(log.contains(QLoggingPanel.TASK_RESULT_OK_MARKER.getName() + " " + signed.toAbsolutePath()), log.toString());
    }
    assertEquals(1, panels.get(0).getErrorCount());
    // The numbers fit two captured lines per file in list order: a gives entries 0 and 1,
    // missing.txt gives 2 and its error at 3, and four files give 8. Adding or removing a log line
    // per file breaks both checks.
    assertTrue(log.get(3).startsWith(QLoggingPanel.TASK_RESULT_ERROR_MARKER.getName() + " "), log.toString());
    assertEquals(8, log.size(), log.toString());
  }

  @Test
  void multidocSignsTwoFilesIntoOneContainerThatVerifies() throws Exception {
    Path in = Files.createDirectories(home.resolve("multi"));
    var common = AppSettingsAccessor.getUserPreferences().getCommonSettings();
    common.setSignedDocumentNameStrategy(SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE.ordinal());
    // The container is saved into the input folder, and the empty template leaves the name to the
    // default rule; the check below expects contract.asice, named after the first document.
    common.setSignedDocumentSaveToLocation(in.toString());
    common.setSignedDocumentNameTemplate("");
    List<Document2> documents = ImmutableList.of(file(in, "contract.txt", "contract"), file(in, "annex.txt", "annex"));

    // MobileDeviceSignController.signFiles after its licence check: one request for all files,
    // the result stored next to the selected (first) document
    SignResponse response;
    try (Pkcs12UserPinLoginManager login = login()) {
      // The whole list goes in one call so both files end up in one container; documents.get(0) is
      // the selected document the result is tied to.
      response = SignUtils.signMultipleDocuments(documents, state(), documents.get(0), login);
    }
    assertEquals(SignResult.OK, response.getResult(), response.getMessage());
    // Until handleSignResult runs, the response is not on disk; the checks below read the
    // contract.asice it stores.
    SignHelper.handleSignResult(response, documents.get(0), Optional.absent(), Optional.absent(), null, false);

    Path container = in.resolve("contract.asice");
    assertTrue(entries(container).containsAll(ImmutableList.of("contract.txt", "annex.txt")), entries(container).toString());
    // Verification runs through the core's service with the SK_GOV argument and every detail flag.
    // An OK result with one signature over two documents shows both files sit under a single
    // signature.
    var result = com.brisarex.dortara.web.SignatureService.getInstance().verify(
        new com.brisarex.dortara.web.common.Attachment("contract.asice", Files.readAllBytes(container)), null, "SK_GOV",
        new java.util.LinkedList<>(com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5.ALL()));
    assertEquals(com.brisarex.dortara.web.verify.VerifyResult.OK, result.getResult(), result.getDescription());
    assertEquals(1, result.getSignatures().size());
    assertEquals(2, result.getSignedDocuments().size());
  }
}
