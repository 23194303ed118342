/*
 * Starts the web signer the way Startup does and sends it HTTP requests as a portal would. The
 * tests run in @Order sequence because they share one Startup, its MainController and the session
 * that MainController holds. The fourth test relies on the job the third one opened, with SignId 1
 * and DOCUMENT. fx runs a callable on the JavaFX thread and returns its result, and waitFor polls
 * a condition, because the UI updates after the HTTP response has been sent.
 */
package com.brisarex.dortara.webclient.ui.main;

import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.fx;
import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.text;
import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.Startup;
import com.brisarex.dortara.webclient.models.AppArguments;
import com.brisarex.dortara.webclient.models.drivermodel.CustomDriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.RefreshListDriverModel;
import com.brisarex.dortara.webclient.settings.DriverLoader;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.token.SoftHsmToken;

/**
 * The web signer as Startup wires it (main window from Main.fxml, HTTP listener on 19111), driven
 * by portal requests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebSignerStartTest {

  /**
   * The shared start of the query string. Each request appends DocumentName, SignId or other
   * arguments.
   */
  private static final String PORTAL = "ServerSettings=http://127.0.0.1:8088/portal&Timeout=10000";
  /**
   * The decoded form of the name sent in the third test as Q1%20100%25%20done%2BAnnex.pdf, where
   * %20 is a space, %25 is '%' and %2B is '+'.
   */
  private static final String DOCUMENT = "Q1 100% done+Annex.pdf";
  private static Startup startup;
  private static MainController controller;
  private static SignatureTransactionSession session;

  @BeforeAll
  static void start() throws Exception {
    WebSignerTestSupport.start();
    startup = new Startup();
    startup.init();
    // start must run on the JavaFX thread. The callable returns null because only the side effect
    // matters.
    fx(() -> {
      startup.start(new Stage());
      return null;
    });
    controller = startup.mainController;
    // The session field is private, so it is read by reflection to inspect the job arguments.
    Field field = MainController.class.getDeclaredField("session");
    field.setAccessible(true);
    session = (SignatureTransactionSession) field.get(controller);
  }

  @AfterAll
  static void stop() throws Exception {
    // The stage is hidden on the JavaFX thread before Startup is stopped.
    fx(() -> {
      Startup.hideStage();
      return null;
    });
    startup.stop();
  }

  private static HttpResponse<byte[]> get(String pathAndQuery) throws Exception {
    // Sends to the listener on 19111 and keeps the body as bytes, so the logo can be compared
    // exactly.
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:19111" + pathAndQuery)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
  }

  @Test
  @Order(1)
  void servesLogoAndListsTheLinuxDrivers() throws Exception {
    HttpResponse<byte[]> logo = get("/logo");
    assertEquals(200, logo.statusCode());
    assertEquals("image/png", logo.headers().firstValue("Content-Type").orElse(null));
    assertArrayEquals(AppResources.getLogo(), logo.body());

    // The loaded settings list SoftHSM 2 with the token's library path.
    assertTrue(DriverLoader.loadSignDevices(AppResources.loadSettings()).stream()
        .anyMatch(d -> d.getName().equals("SoftHSM 2") && d.getPath().equals(SoftHsmToken.library())));
    List<DriverModel> devices = fx(() -> List.copyOf(controller.cmbDevices.getItems()));
    // The token is the first device in the list, and the custom entry and the refresh entry are
    // the last two.
    assertEquals(SoftHsmToken.library(), devices.get(0).getDllPath());
    assertInstanceOf(CustomDriverModel.class, devices.get(devices.size() - 2));
    assertInstanceOf(RefreshListDriverModel.class, devices.get(devices.size() - 1));
  }

  @Test
  @Order(2)
  void refusesRequestLackingDocumentName() throws Exception {
    HttpResponse<byte[]> response = get("/dortara?" + PORTAL + "&SignId=9");

    // Without DocumentName the listener answers 500 with this text and starts no job. The warning
    // appears later on the JavaFX thread, hence waitFor.
    assertEquals(500, response.statusCode());
    assertEquals("Argument DocumentName is missing", new String(response.body()));
    assertFalse(session.isActive());
    waitFor("the warning", () -> controller.flashMsg.getText().equals(text("error_wrongArgumentsReceived")));
  }

  @Test
  @Order(3)
  void portalRequestOpensWindowWithDocument() throws Exception {
    // The name and a bundled policy's Base64 (which holds a '+') as the portal encodes them.
    String policy = Base64.getEncoder().encodeToString(
        getClass().getResourceAsStream("/security/policies/20210330000000zsignaturepolicy.der").readAllBytes());
    // The Base64 text is URL-encoded so its '+' arrives as '+' and not as a space.
    HttpResponse<byte[]> response = get("/dortara?" + PORTAL + "&DocumentName=Q1%20100%25%20done%2BAnnex.pdf&SignId=1"
        + "&SignaturePolicy=" + URLEncoder.encode(policy, StandardCharsets.UTF_8));

    assertEquals(200, response.statusCode());
    // The SignId from the query becomes the session's argument.
    assertEquals("1", session.getArguments().getString(AppArguments.Argument.SignId));
    waitFor("the document in the shown window", () -> controller.documentNameLbl.getText().equals(DOCUMENT)
        && controller.scene.getScene().getWindow().isShowing());
    // The user opens the policy window, which shows the policy sent.
    Stage policyWindow = fx(() -> {
      // Buttons are found by the .button style class and matched by their text, and the new window
      // is found by its title. All of this runs inside fx because the scene graph belongs to the
      // JavaFX thread.
      controller.scene.lookupAll(".button").stream().map(Button.class::cast)
          .filter(b -> b.getText().equals(text("button_policyDetail"))).findFirst().orElseThrow().fire();
      return (Stage) Window.getWindows().stream()
          .filter(w -> w instanceof Stage && text("policyInsight").equals(((Stage) w).getTitle())).findFirst().orElseThrow();
    });
    // The field shows the identifier taken from the policy that was sent, and the value is
    // compared as it stands.
    assertEquals("2.999.20210330.1", fx(() -> ((TextField) policyWindow.getScene().lookup("#OidTxtField")).getText()));
    // The session reads the first device, the token (the PIN is typed when asked), so signing can start.
    waitFor("the sign button", () -> !controller.signBtn.isDisabled());
  }

  @Test
  @Order(4)
  void requestWithAnotherSignIdAsksToReplace() throws Exception {
    // The same SignId as the running job is accepted without queuing a next job.
    assertEquals(200, get("/dortara?" + PORTAL + "&DocumentName=Contract.pdf&SignId=1").statusCode());
    assertNull(session.getNextJobArguments());

    // A different SignId is queued as the next job, and a confirmation dialog asks whether to
    // replace the running one.
    assertEquals(200, get("/dortara?" + PORTAL + "&DocumentName=Other.pdf&SignId=2").statusCode());
    assertEquals("2", session.getNextJobArguments().getString(AppArguments.Argument.SignId));
    waitFor("the confirmation", () -> confirmation() != null);

    // The user keeps the running signature.
    fx(() -> {
      ((Button) confirmation().lookupButton(ButtonType.CANCEL)).fire();
      return null;
    });
    // Cancelling drops the queued job. The running job keeps SignId 1 and its document name.
    waitFor("the confirmation to close", () -> confirmation() == null);
    assertNull(session.getNextJobArguments());
    assertEquals("1", session.getArguments().getString(AppArguments.Argument.SignId));
    assertEquals(DOCUMENT, fx(() -> controller.documentNameLbl.getText()));
  }

  private static DialogPane confirmation() {
    // Scans every open window for a dialog with the confirmation text. Returning null when none is
    // found lets waitFor see the dialog both open and close.
    for (Window window : Window.getWindows()) {
      if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane
          && text("dialog_confirm_new_signature").equals(((DialogPane) window.getScene().getRoot()).getContentText())) {
        return (DialogPane) window.getScene().getRoot();
      }
    }
    return null;
  }
}
