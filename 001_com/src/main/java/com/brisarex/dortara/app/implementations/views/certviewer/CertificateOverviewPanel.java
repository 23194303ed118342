/*
 * Shows a read-only summary of one certificate: an icon, the subject's common name in an enlarged
 * bold font, and label/value rows for status, type, issuer and the validity range. The constructor
 * first builds every label with fixed text. It then replaces the caption texts from string
 * bundles, enlarges the owner font, and finally fills the value labels from the certificate and
 * status. Each later step uses labels created in initComponents, so that call must come first. The
 * summary is filled once, because updateModel is private and only the constructor calls it.
 */
package com.brisarex.dortara.app.implementations.views.certviewer;

import app.ui.Services;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.google.common.base.Optional;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CertificateOverviewPanel extends JPanel {
    /**
     * certificate must be non-null, since updateModel dereferences it for subject, issuer and both
     * dates; certificateStatus may be null.
     */
    public CertificateOverviewPanel(CertificateHolder certificate, CertificateStatusEnum certificateStatus) {
        initComponents();
        initResourceBundles();
        customInitComponents();

        // Runs last, so the certificate data replaces the fixed value texts set in initComponents,
        // while the bundle captions set just before stay untouched.
        updateModel(certificate, certificateStatus);
    }

    private void customInitComponents() {
        // Scales the font initComponents already set on ownerValue (bold), so it must follow
        // initComponents; for example a 12-point bold font becomes 15.6-point bold. getSize
        // returns an int, and multiplying by 1.3f yields the float that deriveFont takes as the
        // new point size.
        ownerValue.setFont(ownerValue.getFont().deriveFont(ownerValue.getFont().getSize() * 1.3f));
    }

    private void initResourceBundles() {
        // A 32-pixel icon fits the 32x32 preferred size that initComponents gives this label.
        overviewIcoLabel.setIcon(Services.icons.certificateIcon32());

        // Each caption gets a trailing colon appended here, replacing the text assigned in
        // initComponents.
        ownerLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.subject() + ":");
        issuerLabel.setText(Services.securityStrings.commonSecurityAttribute.issuer() + ":");
        typeLabel.setText(app.bundles.StringBundles.commonStrings.typeText() + ":");

        validFromLabel.setText(Services.securityStrings.commonSecurityAttribute.validFrom() + ":");
        validToLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.validTo() + ":");
        stateLabel.setText(app.bundles.StringBundles.commonStrings.state() + ":");
        typeLabel.setText(app.bundles.StringBundles.commonStrings.typeText() + ":");
    }

    private void updateModel(CertificateHolder certificate, CertificateStatusEnum certificateStatus) {
        ownerValue.setText(certificate.getSubject().getCommonName());
        certificateIssuerValue.setText(certificate.getSubject().getOrganizationName());

        // A null status becomes an absent Optional, so UiUtils receives an Optional in every case
        // rather than a null.
        UiUtils.applyCertificateStatus(Optional.fromNullable(certificateStatus), certificateStatusValue);
        certificateTypeValue.setText(CertUtils.describeCertificateType(certificate, true));
        certificateIssuerValue.setText(certificate.getIssuer().getCommonName());
        // Both validity bounds are formatted in UTC rather than local time, from the java date
        // obtained through getDate on each holder date.
        validFromValue.setText(UiUtils.formatDateTimeUtc(certificate.getStartDate().getDate()));
        validToValue.setText(UiUtils.formatDateTimeUtc(certificate.getEndDate().getDate()));
    }

    /**
     * Creates all thirteen labels and places them on a GridBagLayout with the icon in column 0,
     * captions in column 1 and values in columns 2 to 4. Row 0 holds the owner caption and row 1
     * the owner name. Rows 2 and 3 contain only the lower part of the icon's span. Rows 4 to 7
     * hold status, type, issuer and validity. The texts set here are shown only until
     * initResourceBundles and updateModel overwrite them.
     */
    private void initComponents() {
        overviewIcoLabel = new JLabel();
        ownerLabel = new JLabel();
        ownerValue = new JLabelWithPopup();
        stateLabel = new JLabel();
        typeLabel = new JLabel();
        issuerLabel = new JLabel();
        validFromLabel = new JLabel();
        validFromValue = new JLabelWithPopup();
        validToLabel = new JLabel();
        validToValue = new JLabelWithPopup();
        certificateIssuerValue = new JLabelWithPopup();
        certificateTypeValue = new JLabelWithPopup();
        certificateStatusValue = new JLabelWithPopup();

        //======== this ========
        setLayout(new GridBagLayout());

        //---- overviewIcoLabel ----
        overviewIcoLabel.setMaximumSize(null);
        // Passing null clears any explicitly set size so the look-and-feel computes it again; the
        // same three calls repeat for every label below.
        overviewIcoLabel.setMinimumSize(null);
        overviewIcoLabel.setPreferredSize(new Dimension(32, 32));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning rows 0 to 3 lets the icon stand beside both the owner caption and the owner
        // name instead of stretching a single row.
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(16, 6, 4, 6);
        add(overviewIcoLabel, gridBagConstraints);

        //---- ownerLabel ----
        ownerLabel.setText("Vlastn\u00edk: ");
        ownerLabel.setMaximumSize(null);
        ownerLabel.setMinimumSize(null);
        ownerLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        // gridwidth 4 covers columns 1 to 4, so the caption runs above the whole value area, not
        // just the caption column.
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(16, 6, 4, 6);
        add(ownerLabel, gridBagConstraints1);

        //---- ownerValue ----
        ownerValue.setFont(UiUtils.boldFont.get());
        ownerValue.setText("Jan Novak");
        ownerValue.setMaximumSize(null);
        ownerValue.setMinimumSize(null);
        ownerValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        // gridwidth 0 equals GridBagConstraints.REMAINDER, which makes the owner name the last
        // cell of row 1 and extends it to the end of the row.
        gridBagConstraints2.gridwidth = 0;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(4, 6, 8, 6);
        add(ownerValue, gridBagConstraints2);

        //---- stateLabel ----
        stateLabel.setText("Stav:");
        stateLabel.setMaximumSize(null);
        stateLabel.setMinimumSize(null);
        stateLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        // Detail rows start at row 4, and the top inset of 8 here and on the status value
        // separates them from the owner block.
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(8, 6, 4, 6);
        add(stateLabel, gridBagConstraints3);

        //---- typeLabel ----
        typeLabel.setText("Typ:");
        typeLabel.setMaximumSize(null);
        typeLabel.setMinimumSize(null);
        typeLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(4, 6, 4, 6);
        add(typeLabel, gridBagConstraints4);

        //---- issuerLabel ----
        issuerLabel.setText("Vydavate\u013e:");
        issuerLabel.setMaximumSize(null);
        issuerLabel.setMinimumSize(null);
        issuerLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 6;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(4, 6, 4, 6);
        add(issuerLabel, gridBagConstraints5);

        //---- validFromLabel ----
        validFromLabel.setText("Platnos\u0165 od:");
        validFromLabel.setMaximumSize(null);
        validFromLabel.setMinimumSize(null);
        validFromLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 7;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        // weighty 1.0 on every row-7 cell gives that last row all spare vertical space. With
        // NORTHWEST anchors, the rows above stay packed at the top and the extra height collects
        // below the dates.
        gridBagConstraints6.weighty = 1.0;
        gridBagConstraints6.insets = new Insets(4, 6, 4, 6);
        add(validFromLabel, gridBagConstraints6);

        //---- validFromValue ----
        validFromValue.setText("PLATNOST OD");
        validFromValue.setMaximumSize(null);
        validFromValue.setMinimumSize(null);
        validFromValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 7;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weighty = 1.0;
        gridBagConstraints7.insets = new Insets(4, 6, 4, 6);
        add(validFromValue, gridBagConstraints7);

        //---- validToLabel ----
        validToLabel.setText("do:");
        validToLabel.setMaximumSize(null);
        validToLabel.setMinimumSize(null);
        validToLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        // Row 7 splits the value area into the from-date in column 2, this caption in column 3 and
        // the to-date in column 4.
        gridBagConstraints8.gridx = 3;
        gridBagConstraints8.gridy = 7;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.weighty = 1.0;
        gridBagConstraints8.insets = new Insets(4, 6, 4, 6);
        add(validToLabel, gridBagConstraints8);

        //---- validToValue ----
        validToValue.setText("PLATNOST DO");
        validToValue.setMaximumSize(null);
        validToValue.setMinimumSize(null);
        validToValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 4;
        gridBagConstraints9.gridy = 7;
        // Only this row-7 value fills horizontally, so the to-date label widens to its cell while
        // the from-date keeps its natural width.
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.weighty = 1.0;
        gridBagConstraints9.insets = new Insets(4, 6, 4, 6);
        add(validToValue, gridBagConstraints9);

        //---- certificateIssuerValue ----
        certificateIssuerValue.setText("VYDAVATEL CERTIFIKATU");
        certificateIssuerValue.setMaximumSize(null);
        certificateIssuerValue.setMinimumSize(null);
        certificateIssuerValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 6;
        // Spans columns 2 to 4, the same width the two dates share in row 7; the type and status
        // values use the same span.
        gridBagConstraints10.gridwidth = 3;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.insets = new Insets(4, 6, 4, 6);
        add(certificateIssuerValue, gridBagConstraints10);

        //---- certificateTypeValue ----
        certificateTypeValue.setText("TYP CERTIFIKATU");
        certificateTypeValue.setMaximumSize(null);
        certificateTypeValue.setMinimumSize(null);
        certificateTypeValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 2;
        gridBagConstraints11.gridy = 5;
        gridBagConstraints11.gridwidth = 3;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.insets = new Insets(4, 6, 4, 6);
        add(certificateTypeValue, gridBagConstraints11);

        //---- certificateStatusValue ----
        certificateStatusValue.setText("STAV CERTIFIKATU");
        certificateStatusValue.setMaximumSize(null);
        certificateStatusValue.setMinimumSize(null);
        certificateStatusValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 2;
        gridBagConstraints12.gridy = 4;
        gridBagConstraints12.gridwidth = 3;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.weightx = 1.0;
        // Top inset 8 matches the state caption in row 4, so both cells start at the same height.
        gridBagConstraints12.insets = new Insets(8, 6, 4, 6);
        add(certificateStatusValue, gridBagConstraints12);
    }

    private JLabel overviewIcoLabel;
    private JLabel ownerLabel;
    /**
     * Declared as JLabel but holds a JLabelWithPopup from initComponents; only JLabel methods are
     * called on it here.
     */
    private JLabel ownerValue;
    private JLabel stateLabel;
    private JLabel typeLabel;
    private JLabel issuerLabel;
    private JLabel validFromLabel;
    private JLabel validFromValue;
    private JLabel validToLabel;
    private JLabel validToValue;
    private JLabel certificateIssuerValue;
    private JLabel certificateTypeValue;
    private JLabel certificateStatusValue;
}
