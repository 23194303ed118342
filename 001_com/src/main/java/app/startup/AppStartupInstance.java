package app.startup;

import com.brisarex.dortara.app.resident.ResidentSignRequestEnvelope;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.app.utils.StartupUtils;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main application instance. Every later start sends its arguments here (see
 * AbstractAppInstance.sendArguments): the message is the path of a temp file holding either the
 * "###"-joined arguments or a resident sign request; they are handled on the Swing thread.
 */
public class AppStartupInstance extends com.brisarex.dortara.instancemanager.AbstractAppInstance {
  private static final Logger log = LogManager.getLogger(AppStartupInstance.class);

  // last file macOS asked this application to open
  private static volatile String filePath = "";

  /**
   * The handler is registered only on macOS when the action is supported; elsewhere filePath stays
   * "". Only the first file of an event is kept, and a later event overwrites it.
   */
  public AppStartupInstance(String instanceId) {
    super(instanceId);
    if (OsUtil.isMac() && Desktop.isDesktopSupported()
        && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
      Desktop.getDesktop().setOpenFileHandler(event -> {
        if (!event.getFiles().isEmpty()) {
          filePath = event.getFiles().get(0).getAbsolutePath();
        }
      });
    }
  }

  /**
   * @return the file macOS asked to open, or "" when none
   */
  public static String getFilePath() {
    return filePath;
  }

  /**
   * Reads and deletes the temp file before answering, so the sender may remove its temp folder
   * afterwards. A null answer (unreadable file) makes the sender fail.
   */
  @Override
  protected String handleMessage(String message) {
    final String content;
    try {
      // the sender pads the path with spaces
      Path file = Paths.get(message.trim());
      // The sender must write the file as UTF-8.
      content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
      // The file is deleted only after a successful read; when reading fails it stays.
      Files.deleteIfExists(file);
    } catch (IOException | RuntimeException e) {
      log.error("Cannot read the arguments sent to the main instance: " + message, e);
      return null;
    }

    // Anything that is not an envelope is taken as "###"-joined arguments.
    if (ResidentSignRequestEnvelope.isEnvelope(content)) {
      handleResidentRequest(content);
    } else {
      // "OK" is returned before the arguments are handled, so it only means the file was read.
      SwingUtilities.invokeLater(() -> {
        try {
          handleArguments(DortaRaArgs.fromString(content));
        } catch (RuntimeException e) {
          log.error(e.getMessage(), e);
        }
      });
    }
    return "OK";
  }

  /**
   * A second request while one is active is answered BUSY by the registry; a request that cannot
   * be started is answered ERROR.
   */
  private void handleResidentRequest(String content) {
    final ResidentSignRequestEnvelope envelope;
    try {
      envelope = ResidentSignRequestEnvelope.fromJson(content);
    } catch (IOException | RuntimeException e) {
      // An unparsable envelope is only logged; handleMessage still answers "OK".
      log.error("Invalid resident sign request.", e);
      return;
    }
    if (!ResidentSignRequestRegistry.register(envelope)) {
      return;
    }
    SwingUtilities.invokeLater(() -> {
      try {
        handleArguments(DortaRaArgs.fromString(envelope.args));
      } catch (RuntimeException e) {
        log.error(e.getMessage(), e);
        // Only resident requests report a failure to the registry; plain arguments are just
        // logged.
        ResidentSignRequestRegistry.fail(envelope, e.getMessage());
      }
    });
  }

  /**
   * Runs on the Swing thread.
   */
  protected void handleArguments(DortaRaArgs args) {
    StartupUtils.handleArguments(args);
  }
}
