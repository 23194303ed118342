package com.brisarex.dortara.app.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import app.conversion.ByteArrayDocument;
import app.enums.CommitmentType2;
import app.enums.ProcessingMode;
import app.enums.SignatureContainerType;
import app.filechooser.OutputFileNameTemplate;
import app.settings.screens.ProfileComboTableController;
import app.ui.LocalizedStrings;
import com.brisarex.common.GlobalSettings;
import com.brisarex.components.CustomPinDialog;
import com.brisarex.components.MultipleDocumentsViewer;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.dortara.app.SplashScreen;
import com.brisarex.dortara.app.choosers.PdfSignFormatChooser;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY;
import com.brisarex.dortara.app.settings.models.GeneralSettingsModel;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.google.common.base.Optional;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the settings model, the signed-file name template, the PDF format choice, the string
 * bundles, the signature reason combo, and the windows: PIN dialog, error pane at start, waiting window,
 * document viewer.
 */
class UiModelRulesTest {

  @TempDir
  static Path home;

  @BeforeAll
  static void freshHome() {
    // AppPaths reads user.home once; this test class runs in its own JVM (reuseForks=false).
    System.setProperty("user.home", home.toString());
    GlobalSettings.codeVersion = GlobalSettings.CodeVersionEnum.CLIENT;
  }

  // Applying the settings stores them where the signing code reads them: a COMPUTE folder and
  // template name the signed file, a stored out-of-range strategy reads back as ASK.
  @Test
  void appliedSettingsNameTheSignedFileAndBadStoredValuesFallBack() {
    GeneralSettingsModel model = new GeneralSettingsModel();
    model.setSignedDocumentNameStrategy(SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE);
    model.setSignedDocumentSaveLocation(home.toString());
    model.setSignedDocumentNameTemplate("[F]_signed.[E]");
    model.save();

    GeneralSettingsModel reread = new GeneralSettingsModel();
    assertEquals(SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE, reread.getSignedDocumentNameStrategy2());
    assertEquals(new File(home.toFile(), "contract_signed.asice").getAbsolutePath(),
        new OutputFileNameTemplate().fileNameForTarget("contract.asice", "/elsewhere/contract.pdf"));

    AppSettingsAccessor.getUserPreferences().getCommonSettings().setSignedDocumentNameStrategy(7);
    assertEquals(SIGNED_DOCUMENT_NAME_STRATEGY.ASK, new GeneralSettingsModel().getSignedDocumentNameStrategy2());
  }

  // A template must name the source file and may not hold a folder; an empty folder keeps the
  // source's folder and a missing extension leaves no trailing dot.
  @Test
  void fileNameTemplateRule() {
    assertTrue(OutputFileNameTemplate.isTemplate("[F]_signed.[E]"));
    assertFalse(OutputFileNameTemplate.isTemplate("signed.[E]"));
    assertFalse(OutputFileNameTemplate.isTemplate("out/[F].[E]"));
    assertEquals(new File("/docs", "readme").getAbsolutePath(),
        new OutputFileNameTemplate("", null).fileNameForSource("/docs/readme"));
  }

  // A remembered PDF format is used without asking; the chooser's answer is remembered only when
  // its checkbox is ticked, otherwise the setting goes back to ASK.
  @Test
  void pdfFormatChoiceRule() {
    GeneralSettingsModel model = new GeneralSettingsModel();
    model.setPdfSignatureFormat(ProcessingMode.ALL_MODES.indexOf(ProcessingMode.PADES));
    model.save();
    assertEquals(SignatureContainerType.PADES, PdfSignFormatChooser.choosePdfSignFormat(null).get());

    class Chooser extends PdfSignFormatChooser {
      void post(boolean memorize) {
        getChooserComponent().getXadesRadio().setSelected(true);
        memorizeSelectionAction.asCheckbox().setSelected(memorize);
        onPost();
      }
    }
    new Chooser().post(true);
    assertEquals(SignatureContainerType.ASICE_XADES, PdfSignFormatChooser.choosePdfSignFormat(null).get());
    new Chooser().post(false);
    assertEquals(ProcessingMode.ALL_MODES.indexOf(ProcessingMode.ASK),
        AppSettingsAccessor.getUserPreferences().getCommonSettings().getPdfSignatureFormat());
  }

  // Every key an accessor of the shared bundles reads is in its .properties file.
  @Test
  void everyBundleAccessorFindsItsKey() throws Exception {
    List<String> missing = new ArrayList<>();
    for (Class<?> holder : new Class<?>[] {app.bundles.StringBundles.class, app.common.strings.StringBundles.class,
        app.security.strings.SecurityStringBundles.class, strings.StringBundles.class}) {
      for (Field field : holder.getFields()) {
        Object bundle = field.get(null);
        if (!(bundle instanceof LocalizedStrings)) continue;
        for (Method m : bundle.getClass().getDeclaredMethods()) {
          if (!Modifier.isPublic(m.getModifiers()) || m.getParameterCount() > 0 || m.getReturnType() != String.class) continue;
          try {
            m.invoke(bundle);
          } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof MissingResourceException)) throw e;
            missing.add(bundle.getClass().getSimpleName() + "." + m.getName());
          }
        }
      }
    }
    if (!missing.isEmpty()) fail("Missing bundle keys: " + missing);
  }

  // The sign panel restores a reason by its id: "origin" and "not set" are told apart.
  @Test
  void signReasonIsRestoredById() {
    ProfileComboTableController reasons = new ProfileComboTableController();
    for (CommitmentType2 reason : CommitmentType2.ALL_TYPES) {
      reasons.getModel().selectById(reason.getIdAsString());
      assertSame(reason, reasons.getModel().getSelectedReason());
    }
  }

  // A PIN dialog closed by its window answers "no PIN" and its countdown ends with it: no timeout
  // warning pops up later.
  @Test
  void pinDialogClosedByItsWindowLeavesNoTimeoutWarning() throws Exception {
    CompletableFuture<Optional<KeyStore.PasswordProtection>> pin = CompletableFuture.supplyAsync(() -> CustomPinDialog.showDialog(null));
    Window dialog = showingWindow(null);
    SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    assertFalse(pin.get(10, TimeUnit.SECONDS).isPresent());
    Thread.sleep(23_000);
    assertTrue(Arrays.stream(Window.getWindows()).noneMatch(Window::isShowing));
  }

  // An unexpected error during the start is shown with the splash already closed.
  @Test
  void errorPaneDuringTheStartIsNotCoveredByTheSplash() throws Exception {
    SplashScreen.getInstance().showSplash();
    Window splash = SwingUtilities.getWindowAncestor(SplashScreen.getInstance());
    Thread reporter = new Thread(() -> ErrorReporter.showError(new IllegalStateException("failed")));
    reporter.start();
    Window errorPane = showingWindow(splash);
    assertFalse(splash.isShowing());
    SwingUtilities.invokeAndWait(errorPane::dispose);
    reporter.join(10_000);
  }

  // A window shown with showAndWait(true) and then disposed lets its waiting caller go on.
  @Test
  void disposedWindowReleasesItsWaitingCaller() throws Exception {
    PanelToWindowAdapter window = PanelToWindowAdapter.defaults().setComponent(new JPanel()).setTitle("Info")
        .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME).build();
    Thread caller = new Thread(() -> window.showAndWait(true));
    caller.start();
    showingWindow(null);
    SwingUtilities.invokeAndWait(window::dispose);
    caller.join(10_000);
    assertFalse(caller.isAlive());
  }

  // Several documents opened into the shown viewer are laid out at once, not at the next resize.
  @Test
  void severalDocumentsOpenedIntoTheShownViewerAreLaidOut() throws Exception {
    MultipleDocumentsViewer viewer = new MultipleDocumentsViewer();
    JFrame frame = new JFrame();
    boolean[] laidOut = {false};
    try {
      SwingUtilities.invokeAndWait(() -> {
        frame.add(viewer);
        frame.setSize(400, 300);
        frame.setVisible(true);
        viewer.openDocuments(List.of(new ByteArrayDocument("a.txt", new byte[] {'a'}, "text/plain"),
            new ByteArrayDocument("b.txt", new byte[] {'b'}, "text/plain")));
        laidOut[0] = viewer.getComponent(0).getWidth() > 0;
      });
    } finally {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
    assertTrue(laidOut[0]);
  }

  /** Waits for a showing window other than the given one. */
  private static Window showingWindow(Window other) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      Optional<Window> window = Optional.fromJavaUtil(Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w != other).findFirst());
      if (window.isPresent()) return window.get();
      Thread.sleep(100);
    }
    return fail("no window shown");
  }
}
