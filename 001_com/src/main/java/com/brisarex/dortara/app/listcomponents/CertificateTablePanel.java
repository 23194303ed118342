/*
 * Builds the certificate list table, where each row is a CertificateForSignModelInterface and each
 * column computes its cell from the row's source or its CertificateDetails through composed
 * functions. The source column and the type column are wrapped in icon columns that look their
 * cell value up in a static map. For that to work, the text the type column returns must equal a
 * key of statusIcons. The constructor fixes the column order, hides paging, and builds a
 * bottom-left toolbar with refresh, an add menu of certificate sources, and remove.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.Icon;

import app.ui.Services;

class CertificateTablePanel extends TablePanel {
    /**
     * Maps each certificate source to a 32-pixel icon; the wrapping IconColumn looks up the enum
     * that getSource returns.
     */
    private static final Map<CertificateForSignModelInterface.CERT_SOURCE, Icon> sourceIcons = ImmutableMap.of(CertificateForSignModelInterface.CERT_SOURCE.HW_TOKEN,
            Services.icons.cardIcon32(),
            CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN,
            Services.icons.fileGreyIcon32(),
            CertificateForSignModelInterface.CERT_SOURCE.WINSTORE_TOKEN,
            Services.icons.pcIcon32(),
            CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN,
            Services.icons.mobileIcon32());

    /**
     * The keys are the same two localized labels that typeColumn returns, so a qualified
     * certificate gets the shield icon and any other gets the certificate icon.
     */
    private static final Map<String, Icon> statusIcons = ImmutableMap.of(
            app.security.strings.SecurityStringBundles.certificate.qualified(), Services.icons.shieldIcon16(),
            app.security.strings.SecurityStringBundles.certificate.nonqualified(), Services.icons.certificateIcon16());

    /**
     * Has an empty title and width 48, which matches the 48-pixel row height set in the
     * constructor.
     */
    private static final TableColumns.TableColumn iconColumn = TableColumns.column("", 48, CertificateForSignModelInterface::getSource);

    private static final TableColumns.TableColumn titleColumn = TableColumns.column(app.security.strings.SecurityStringBundles.certificate.certificate(), 130, Functions.compose(CertificateDetails::getCommonName, CertificateForSignModelInterface::getCertificate));

    /**
     * Functions.compose applies getCertificate first and then the lambda, so the cell is one of
     * two localized labels chosen by CertificateTypeChecker from the parsed certificate.
     */
    private static final TableColumns.TableColumn typeColumn = TableColumns.column(app.bundles.StringBundles.commonStrings.typeText(), 130,
            Functions.compose((CertificateDetails d) -> CertificateTypeChecker.of(d.getParsedCertificate()).isQualified() ? app.security.strings.SecurityStringBundles.certificate.qualified() : app.security.strings.SecurityStringBundles.certificate.nonqualified(), CertificateForSignModelInterface::getCertificate));

    /**
     * Unlike the other columns, this one is public and built without a width argument; its text
     * comes from CertUtils.describeCertificateType with the flag set to true.
     */
    public static final TableColumns.TableColumn statusColumn = TableColumns.column(app.bundles.StringBundles.commonStrings.statusText(),
            Functions.compose((CertificateDetails d) -> CertUtils.describeCertificateType(d.getParsedCertificate(), true), CertificateForSignModelInterface::getCertificate));

    private static final TableColumns.TableColumn dateColumn = TableColumns.column(app.security.strings.SecurityStringBundles.certificate.date(), 130,
            Functions.compose(CertificateDetails::getDate, CertificateForSignModelInterface::getCertificate));

    public CertificateTablePanel() {
        super(ImmutableList.of(
                new TableColumns.IconColumn(iconColumn, sourceIcons, true),
                titleColumn,
                dateColumn,
                statusColumn,
                new TableColumns.IconColumn(typeColumn, statusIcons)));

        // The add menu gets its labels from a stream, and nulls are filtered out, so Windows gets
        // four entries and other systems get three, with no empty slot in the array.
        paging.hide();
        // The Windows certificate store option is offered only on Windows
        toolbar.showAt(AbstractPanel.POSITION.BOTTOM_LEFT).addRefreshButton().addSeparator()
                .addAddButtonMenu(Stream.of(app.bundles.StringBundles.settingsBundle.signDevice(),
                        app.bundles.StringBundles.settingsBundle.fileToken(),
                        OsUtil.isWindows() ? app.bundles.StringBundles.settingsBundle.windowsStoreCertificates() : null,
                        app.bundles.StringBundles.settingsBundle.qmobileCertificates())
                .filter(Objects::nonNull)
                .toArray(String[]::new))
                .addRemoveButton();
        // Rows are single-select, sortable and read-only, and the header is hidden, so the column
        // titles above are not displayed here.
        table.rowHeight(48).selectionMode(AbstractPanel.SELECTION_MODE.SINGLE).sortable(true).editable(false).headerVisible(false);
        setToolbarStyle(AbstractPanel.TOOLBAR_STYLE.NORMAL);
    }
}
