package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.webclient.settings.Driver;
import com.brisarex.dortara.webclient.settings.DriverLoader;
import com.brisarex.dortara.webclient.settings.DortaRaWebClientSettings;

import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;
import javafx.scene.control.PasswordField;
import javafx.stage.Window;

import standin.token.SoftHsmToken;
import standin.token.TestCard;

/**
 * Shared by the web signer tests: a SoftHSM2 token of their own, the JavaFX toolkit, and a "user"
 * who types {@link #pinToType} into every PIN dialog the program opens.
 */
final class WebSignerTestSupport {

  static final String PIN = "1234";
  static volatile String pinToType = PIN;
  static final AtomicInteger pinPrompts = new AtomicInteger();
  static X509Certificate tokenCertificate;

  static synchronized void start() throws Exception {
    if (tokenCertificate != null) {
      return;
    }
    tokenCertificate = TestCard.setUp(Files.createTempDirectory("softhsm2").resolve("softhsm2.conf"), PIN);

    CountDownLatch started = new CountDownLatch(1);
    Platform.startup(started::countDown);
    started.await();
    Platform.setImplicitExit(false);
    fx(() -> {
      Window.getWindows().addListener((ListChangeListener<Window>) change -> {
        while (change.next()) {
          change.getAddedSubList().forEach(w -> Platform.runLater(() -> typePin(w)));
        }
      });
      return null;
    });
  }

  private static void typePin(Window window) {
    if (window.getScene() == null || !(window.getScene().getRoot() instanceof DialogPane)) {
      return;
    }
    DialogPane pane = (DialogPane) window.getScene().getRoot();
    if (!AppResources.getResources().getString("insertPinDialogHeader").equals(pane.getHeaderText())) {
      return;
    }
    pinPrompts.incrementAndGet();
    ((PasswordField) pane.lookup(".password-field")).setText(pinToType);
    pane.getButtonTypes().stream().filter(b -> b.getButtonData() == ButtonBar.ButtonData.OK_DONE)
        .forEach(b -> ((Button) pane.lookupButton(b)).fire());
  }

  static <T> T fx(Callable<T> callable) throws Exception {
    FutureTask<T> task = new FutureTask<>(callable);
    Platform.runLater(task);
    return task.get(30, TimeUnit.SECONDS);
  }

  static void waitFor(String what, BooleanSupplier onFx) throws Exception {
    long end = System.currentTimeMillis() + 30_000;
    while (!fx(onFx::getAsBoolean)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }

  static String text(String key) {
    return AppResources.getResources().getString(key);
  }

  /** A started session for the given request arguments (Timeout and DocumentName added). */
  static SignatureTransactionSession session(String... keyValues) {
    Map<String, String> arguments = new HashMap<>(Map.of("Timeout", "10000", "DocumentName", "Contract.pdf"));
    for (int i = 0; i < keyValues.length; i += 2) {
      arguments.put(keyValues[i], keyValues[i + 1]);
    }
    AppArguments appArguments = new AppArguments(arguments);
    appArguments.validate();
    SignatureTransactionSession session = new SignatureTransactionSession();
    session.beginSession(appArguments);
    return session;
  }

  /** The two tasks the main window runs for a session: certificate filter, then the token's certificates. */
  static ReadCertificatesTask readCertificates(SignatureTransactionSession session) throws Exception {
    DortaRaWebClientSettings settings = AppResources.loadSettings();
    GetCertificateFilterTask filterTask = new GetCertificateFilterTask(session, settings);
    filterTask.run();
    CertificateFilterModel filter = filterTask.get();
    Driver driver = DriverLoader.loadSignDevices(settings).stream()
        .filter(d -> d.getPath().equals(SoftHsmToken.library())).findFirst().orElseThrow();
    ReadCertificatesTask readTask = new ReadCertificatesTask(new DriverModel(driver.getName(), driver.getPath()), filter);
    readTask.run();
    return readTask;
  }

  /** The task's last message as the main window gets it: "type;;;text". */
  static String message(javafx.concurrent.Task<?> task) throws Exception {
    return fx(task::getMessage);
  }
}
