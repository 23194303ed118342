package app.textreport;

/**
 * A report that can be signed (see SignedReportOutput).
 */
public interface SignableReport extends SignedReportOutput {
}
