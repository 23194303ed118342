package app.textreport;

/**
 * A report that builds its content when asked; its type is its report name.
 */
public interface ReportGenerator extends ReportOutput {

  String getReportName();

  /**
   * Returns the report name unless overridden, so both are then the same string.
   */
  @Override
  default String getReportType() {
    return getReportName();
  }
}
