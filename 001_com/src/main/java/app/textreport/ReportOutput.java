package app.textreport;

/**
 * A validation report ready to be attached to a verification result.
 */
public interface ReportOutput {

  String getFileName();

  String getMimeType();

  String getReportType();

  byte[] getContent() throws Exception;

  /**
   * Defaults to the MIME type; override only where the two must differ.
   */
  default String getContentType() {
    return getMimeType();
  }
}
