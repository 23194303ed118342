/*
 * Builds the small UTF-8 metadata text that a launcher asks for, as a document held in memory.
 * createMetadataDocument returns absent unless an output-metadata path was requested. Otherwise it
 * writes key=value lines in a fixed order: the signing time, then the signer certificate fields,
 * then the reason and location. The document takes the file name of the requested path.
 */
package com.brisarex.dortara.app.utils;

import app.conversion.ByteArrayDocument;
import app.documents.Document2;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.google.common.base.Optional;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The metadata file a launcher asks for with its output-metadata option: who signed, when, with
 * which reason and place.
 */
public class QLauncherMetadata {

  private QLauncherMetadata() {
  }

  /**
   * Absent unless the options ask for a metadata file; its name is the requested file's name.
   */
  public static Optional<Document2> createMetadataDocument(Optional<DortaRaOptions> options, SignStateModel state) {
    if (!options.isPresent() || !options.get().getOutputMetadata().isPresent()) {
      return Optional.absent();
    }
    // T and Z are quoted literals, so the UTC zone set next is what makes the trailing Z true;
    // without it, local time would be labelled Z.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));

    StringBuilder text = new StringBuilder();
    // Falls back to the current time when the state holds no signing date, so the signingTime line
    // is always written.
    text.append("signingTime=").append(format.format(state.getSigningDate() != null ? state.getSigningDate() : new Date())).append('\n');
    // The three certificate lines are written together, and only when both the holder and its
    // certificate exist; a null value from one of these getters is appended as the text "null".
    if (state.getCertificate() != null && state.getCertificate().getCertificate() != null) {
      text.append("signer=").append(state.getCertificate().getCertificate().getCommonName()).append('\n');
      text.append("issuer=").append(state.getCertificate().getCertificate().getIssuer()).append('\n');
      text.append("serialNumber=").append(state.getCertificate().getCertificate().getSerialNumber()).append('\n');
    }
    // Reason and location are each optional; a null value drops its line rather than writing an
    // empty one.
    if (state.getFileSelection() != null) {
      if (state.getFileSelection().getReason() != null) {
        text.append("reason=").append(state.getFileSelection().getReason()).append('\n');
      }
      if (state.getFileSelection().getLocation() != null) {
        text.append("location=").append(state.getFileSelection().getLocation()).append('\n');
      }
    }
    // getName drops the directories, so a requested path such as out/meta.txt gives a document
    // named meta.txt.
    String name = new File(options.get().getOutputMetadata().get()).getName();
    return Optional.of(new ByteArrayDocument(name, text.toString().getBytes(StandardCharsets.UTF_8)));
  }
}
