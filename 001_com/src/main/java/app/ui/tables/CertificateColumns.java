/*
 * Defines the three columns shared by the certificate tables: name, issuer and end of validity.
 */
package app.ui.tables;

import com.brisarex.components.table.TableColumns;
import com.brisarex.dortara.app.implementations.models.CertificateModel;

import java.util.Arrays;
import java.util.List;

/**
 * The columns of the certificate lists in the certificate choosers: name, issuer and end of
 * validity.
 */
final class CertificateColumns {

  private CertificateColumns() {
  }

  @SuppressWarnings("rawtypes")
  static List<TableColumns.TableColumn> columns() {
    // Column widths are 160, 160 and 100. Each column reads one CertificateModel getter, and every
    // call builds a new fixed-size list.
    return Arrays.asList(
        TableColumns.column(app.security.strings.SecurityStringBundles.certificate.certificate(), 160, CertificateModel::getCommonName),
        TableColumns.column(app.security.strings.SecurityStringBundles.certificate.issuer(), 160, CertificateModel::getIssuer),
        TableColumns.column(app.security.strings.SecurityStringBundles.certificate.notAfter(), 100, CertificateModel::getDate));
  }
}
