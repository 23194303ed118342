/*
 * Holds shared certificate table columns, built once when the class is first used. Each column
 * reads one field of a CertificateDetails row and takes its title from the security string bundle.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import app.security.strings.SecurityStringBundles;
import app.ui.Services;

class ColumnDefinitions {

    public static final TableColumns.IconColumn actionColumn = new TableColumns.IconColumn(Services.icons.viewIcon16());
    public static final TableColumns.TableColumn nameColumn;
    public static final TableColumns.TableColumn valueColumn;
    public static final TableColumns.TableColumn sizeColumn;
    public static final TableColumns.TableColumn statusColumn;
    public static final TableColumns.TableColumn detailColumn;

    static {
        SecurityStringBundles securityStrings = Services.securityStrings;
        // Field names do not match what the columns show: nameColumn shows the subject,
        // valueColumn the issuer, sizeColumn the date and statusColumn the serial number.
        nameColumn = TableColumns.create(securityStrings.certificate.subject(), 180, CertificateDetails::getCommonName);
        valueColumn = TableColumns.create(securityStrings.certificate.issuer(), 133, CertificateDetails::getIssuer);
        sizeColumn = TableColumns.create(securityStrings.certificate.date(), 85, CertificateDetails::getDate);
        // Unlike the others, this column uses the default width and a lambda that casts the row,
        // so a row that is not a CertificateDetails fails with ClassCastException when read.
        statusColumn = TableColumns.createWithDefaultWidth(securityStrings.certificate.serialNumber(), o -> ((CertificateDetails) o).getSerialNumber());
        detailColumn = TableColumns.create(securityStrings.certificate.certificateDetail(), 300, CertificateDetails::getDisplayName);
    }
}
