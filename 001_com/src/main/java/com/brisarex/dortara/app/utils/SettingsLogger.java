/*
 * Writes support log lines through one log4j logger: a dump of the user preferences and service
 * settings files, a line when a signing run starts, and a line when it ends. The methods keep no
 * state and don't depend on each other. The start and end lines both carry the mode label, which
 * lets them be paired in the log.
 */
package com.brisarex.dortara.app.utils;

import app.documents.Document2;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.sign.SignResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the settings in use and each signing run to the log, for support.
 */
public class SettingsLogger {
  private static final Logger LOG = LogManager.getLogger(SettingsLogger.class);

  private SettingsLogger() {
  }

  /**
   * Logs the user and service settings files as they are stored.
   */
  public static void logAllSettings(String reason) {
    LOG.info("Settings ({}):", reason);
    // Files are reported in this order; a missing file is logged as not present, and a read
    // failure logs a warning and moves on to the next file instead of throwing.
    for (String file : new String[]{AppPaths.userPreferencesPath, AppPaths.serviceSettingsPath}) {
      Path path = Paths.get(file);
      try {
        if (Files.exists(path)) {
          LOG.info("{}:\n{}", file, new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        } else {
          LOG.info("{}: not present", file);
        }
      } catch (IOException e) {
        LOG.warn("Cannot read settings file {}: {}", file, e.getMessage());
      }
    }
  }

  public static void logSigningStart(String mode, List<Document2> documents, Object signState, TokenLoginManager loginManager) {
    // Only the document names are listed, and the state goes in through its toString. The login
    // manager is reduced to its simple class name, or "none" when null. A null document list fails
    // on stream().
    LOG.info("Signing ({}) started: documents {}, state {}, login {}", mode,
        documents.stream().map(Document2::getName2).collect(Collectors.toList()), signState,
        loginManager == null ? "none" : loginManager.getClass().getSimpleName());
  }

  public static void logSigningEnd(String mode, SignResponse response, long elapsedMs, Throwable error) {
    // A non-null error takes precedence over any response. With no error and no response, the
    // result is logged as null with an empty message.
    if (error != null) {
      LOG.info("Signing ({}) failed after {} ms: {}", mode, elapsedMs, error.toString());
    } else {
      LOG.info("Signing ({}) finished after {} ms: {} {}", mode, elapsedMs,
          response == null ? null : response.getResult(), response == null ? "" : response.getMessage());
    }
  }
}
