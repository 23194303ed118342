package app.textreport;

/**
 * A report whose content is already built.
 */
public interface Report extends ReportOutput {
}
