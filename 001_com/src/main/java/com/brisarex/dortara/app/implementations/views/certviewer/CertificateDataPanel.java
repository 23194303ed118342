/*
 * Shows the subject fields of one CertificateHolder as a grid of captions and values beside a
 * certificate icon, plus whether the certificate is qualified. The constructor runs three steps in
 * a fixed order. initComponents creates every label and places it with GridBagLayout.
 * initResourceBundles replaces the caption texts with bundle strings and sets the icon.
 * updateModel then copies the certificate's subject attributes into the value labels. No reference
 * to the certificate is kept, so the content is fixed once construction ends.
 */
package com.brisarex.dortara.app.implementations.views.certviewer;

import app.ui.Services;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.dortara.crypto.CertificateTypeChecker;

import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CertificateDataPanel
        extends JPanel {
    /**
     * Captions (the …Label fields) sit in grid column 1 and values (the …Value fields) in column
     * 2, with the icon in column 0. Every value field holds a JLabelWithPopup, which must be a
     * JLabel subtype for these assignments to compile; the icon and captions are plain JLabels.
     */
    private JLabel x_certificateIcon;
    private JLabel x_certTypeLabel;
    private JLabel x_certificateTypeValue;
    private JLabel x_nameAndSurnameLabel;
    private JLabel x_nameLabel;
    private JLabel x_surnameLabel;
    private JLabel x_cityLabel;
    private JLabel x_countryRegionLabel;
    private JLabel x_countryLabel;
    private JLabel x_emailLabel;
    private JLabel x_organizationLabel;
    private JLabel x_organizationUnitLabel;
    private JLabel x_functionLabel;
    private JLabel x_identificatorLabel;
    private JLabel x_serialNumberLabel;
    private JLabel x_nameAndSurnameValue;
    private JLabel x_nameValue;
    private JLabel x_surnameValue;
    private JLabel x_cityValue;
    private JLabel x_countryRegionValue;
    private JLabel x_countryValue;
    private JLabel x_emailValue;
    private JLabel x_organizationValue;
    private JLabel x_organizationUnitValue;
    private JLabel x_functionValue;
    private JLabel x_identificatorValue;
    private JLabel x_serialNumberValue;

    /**
     * Order matters. initComponents must run first because the other two methods dereference label
     * fields that stay null until then. initResourceBundles must follow it so the bundle captions
     * replace the texts set during layout. A null certificate throws NullPointerException in
     * updateModel, after the layout has already been built.
     */
    public CertificateDataPanel(CertificateHolder certificate) {
        this.initComponents();
        this.initResourceBundles();
        this.updateModel(certificate);
    }

    /**
     * Each caption is the localized bundle text with the matching subject-name attribute code
     * appended. For example, givenName() + " (G):" captions the row that updateModel fills from
     * getGivenName(). The identifier caption appends " FO:" without parentheses. The serial number
     * and certificate type captions come from the security bundles and get only a colon.
     */
    private void initResourceBundles() {
        this.x_certificateIcon.setIcon(Services.icons.certificateIcon32());
        this.x_nameAndSurnameLabel.setText(app.bundles.StringBundles.commonStrings.nameText() + " (CN):");
        this.x_nameLabel.setText(app.bundles.StringBundles.commonStrings.givenName() + " (G):");
        this.x_surnameLabel.setText(app.bundles.StringBundles.commonStrings.surnameText() + " (SN):");
        this.x_cityLabel.setText(app.bundles.StringBundles.commonStrings.localityText() + " (L):");
        this.x_countryRegionLabel.setText(app.bundles.StringBundles.commonStrings.stateOrProvince() + " (ST):");
        this.x_countryLabel.setText(app.bundles.StringBundles.commonStrings.countryText() + " (C):");
        this.x_emailLabel.setText(app.bundles.StringBundles.commonStrings.emailText() + " (E):");
        this.x_organizationLabel.setText(app.bundles.StringBundles.commonStrings.organizationText() + " (O):");
        this.x_organizationUnitLabel.setText(app.bundles.StringBundles.commonStrings.organizationUnitText() + " (OU):");
        this.x_functionLabel.setText(app.bundles.StringBundles.commonStrings.functionText() + " (T):");
        this.x_identificatorLabel.setText(app.bundles.StringBundles.commonStrings.identificatorText() + " FO:");
        this.x_serialNumberLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.serialNumber() + ":");
        this.x_certTypeLabel.setText(app.security.strings.SecurityStringBundles.certificate.certificateType() + ":");
    }

    /**
     * Fills the value labels straight from the subject getters, one getter per row and with no
     * formatting, calling getSubject() anew for each field. All 13 value labels are set here, so
     * none of the texts given in initComponents survive construction.
     */
    private final void updateModel(CertificateHolder certificate) {
        this.x_nameAndSurnameValue.setText(certificate.getSubject().getCommonName());
        this.x_nameValue.setText(certificate.getSubject().getGivenName());
        this.x_surnameValue.setText(certificate.getSubject().getSurname());
        this.x_cityValue.setText(certificate.getSubject().getLocalityName());
        this.x_countryRegionValue.setText(certificate.getSubject().getState());
        this.x_countryValue.setText(certificate.getSubject().getCountryCode());
        this.x_emailValue.setText(certificate.getSubject().getEmail());
        this.x_organizationValue.setText(certificate.getSubject().getOrganizationName());
        this.x_organizationUnitValue.setText(certificate.getSubject().getOrganizationUnit());
        this.x_functionValue.setText(certificate.getSubject().getTitle());
        this.x_identificatorValue.setText(certificate.getSubject().getUniqueIdentifier());
        // The serial number is not a String and needs toString(). A null serial number becomes an
        // empty string, whereas the string getters above pass their result to setText unchanged,
        // null included.
        if (certificate.getSubject().getSerialNumber() == null) {
            this.x_serialNumberValue.setText("");
        } else {
            this.x_serialNumberValue.setText(certificate.getSubject().getSerialNumber().toString());
        }
        // The type row shows one of two bundle strings: the qualified text when
        // CertificateTypeChecker reports the certificate as qualified, the nonqualified text
        // otherwise.
        this.x_certificateTypeValue.setText(CertificateTypeChecker.of(certificate).isQualified() ? app.security.strings.SecurityStringBundles.certificate.qualified() : app.security.strings.SecurityStringBundles.certificate.nonqualified());
    }

    /**
     * Builds every label first, then adds them one by one, each with its own fresh
     * GridBagConstraints. The rows used are 0, 1, 4 to 13 and 15. Texts given to captions and
     * values here are replaced by initResourceBundles and updateModel, so editing these literals
     * changes nothing visible once the constructor returns.
     */
    private void initComponents() {
        this.x_certificateIcon = new JLabel();
        this.x_certTypeLabel = new JLabel();
        this.x_certificateTypeValue = new JLabelWithPopup();
        this.x_nameAndSurnameLabel = new JLabel();
        this.x_nameLabel = new JLabel();
        this.x_surnameLabel = new JLabel();
        this.x_cityLabel = new JLabel();
        this.x_countryRegionLabel = new JLabel();
        this.x_countryLabel = new JLabel();
        this.x_emailLabel = new JLabel();
        this.x_organizationLabel = new JLabel();
        this.x_organizationUnitLabel = new JLabel();
        this.x_functionLabel = new JLabel();
        this.x_identificatorLabel = new JLabel();
        this.x_serialNumberLabel = new JLabel();
        this.x_nameAndSurnameValue = new JLabelWithPopup();
        this.x_nameValue = new JLabelWithPopup();
        this.x_surnameValue = new JLabelWithPopup();
        this.x_cityValue = new JLabelWithPopup();
        this.x_countryRegionValue = new JLabelWithPopup();
        this.x_countryValue = new JLabelWithPopup();
        this.x_emailValue = new JLabelWithPopup();
        this.x_organizationValue = new JLabelWithPopup();
        this.x_organizationUnitValue = new JLabelWithPopup();
        this.x_functionValue = new JLabelWithPopup();
        this.x_identificatorValue = new JLabelWithPopup();
        this.x_serialNumberValue = new JLabelWithPopup();
        // Set before the first add, because JPanel's default FlowLayout would ignore the
        // GridBagConstraints passed to add.
        this.setLayout(new GridBagLayout());
        // Null minimum and maximum sizes let the label fall back to its computed sizes. The
        // preferred size is fixed at 32 by 32 so the icon cell reserves that space whatever icon
        // initResourceBundles assigns.
        this.x_certificateIcon.setMaximumSize(null);
        this.x_certificateIcon.setMinimumSize(null);
        this.x_certificateIcon.setPreferredSize(new Dimension(32, 32));
        // The icon spans rows 0 to 2 (gridheight 3) in column 0, so the caption and value grid to
        // its right starts level with its top.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        // Anchor 18 is GridBagConstraints.NORTHWEST, used for every component in this method, so a
        // component smaller than its cell sits in the cell's top-left corner.
        gridBagConstraints.anchor = 18;
        // Row 0 uses a 16-pixel top inset, against 3 pixels for every later row, which leaves a
        // gap between the panel's top edge and the first row.
        gridBagConstraints.insets = new Insets(16, 6, 3, 6);
        this.add(this.x_certificateIcon, gridBagConstraints);
        this.x_certTypeLabel.setText("Typ certifik\u00e1tu");
        this.x_certTypeLabel.setMaximumSize(null);
        this.x_certTypeLabel.setMinimumSize(null);
        this.x_certTypeLabel.setPreferredSize(null);
        // Row 0 holds the certificate type, so it is the first row beside the icon, ahead of all
        // subject fields.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = 18;
        gridBagConstraints2.insets = new Insets(16, 6, 3, 6);
        this.add(this.x_certTypeLabel, gridBagConstraints2);
        // Only the certificate type value gets the bold font from UiUtils, which sets it apart
        // from the subject values.
        this.x_certificateTypeValue.setFont(UiUtils.boldFont.get());
        this.x_certificateTypeValue.setText("jLabel2");
        this.x_certificateTypeValue.setMaximumSize(null);
        this.x_certificateTypeValue.setMinimumSize(null);
        this.x_certificateTypeValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 0;
        // Fill 2 is GridBagConstraints.HORIZONTAL. Every value label uses this fill with weightx
        // 1.0, while no caption sets weightx. Column 2 therefore receives all extra width and its
        // labels stretch across it, while captions in column 1 keep their natural width.
        gridBagConstraints3.fill = 2;
        gridBagConstraints3.anchor = 18;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new Insets(16, 6, 3, 6);
        this.add(this.x_certificateTypeValue, gridBagConstraints3);
        this.x_nameAndSurnameLabel.setText("Meno a priezvisko (CN): ");
        this.x_nameAndSurnameLabel.setMaximumSize(null);
        this.x_nameAndSurnameLabel.setMinimumSize(null);
        this.x_nameAndSurnameLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = 18;
        gridBagConstraints4.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_nameAndSurnameLabel, gridBagConstraints4);
        // No caption or value sits in rows 2 and 3. Row 3 is wholly empty and takes no height, and
        // row 2 is reached only by the icon's span, so this row follows the common name row on
        // screen.
        this.x_nameLabel.setText("Meno (G):");
        this.x_nameLabel.setMaximumSize(null);
        this.x_nameLabel.setMinimumSize(null);
        this.x_nameLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.anchor = 18;
        gridBagConstraints5.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_nameLabel, gridBagConstraints5);
        this.x_surnameLabel.setText("Priezvisko (SN):");
        this.x_surnameLabel.setMaximumSize(null);
        this.x_surnameLabel.setMinimumSize(null);
        this.x_surnameLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 5;
        gridBagConstraints6.anchor = 18;
        gridBagConstraints6.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_surnameLabel, gridBagConstraints6);
        this.x_cityLabel.setText("Mesto (L):");
        this.x_cityLabel.setMaximumSize(null);
        this.x_cityLabel.setMinimumSize(null);
        this.x_cityLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 6;
        gridBagConstraints7.anchor = 18;
        gridBagConstraints7.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_cityLabel, gridBagConstraints7);
        this.x_countryRegionLabel.setText("Kraj (ST):");
        this.x_countryRegionLabel.setMaximumSize(null);
        this.x_countryRegionLabel.setMinimumSize(null);
        this.x_countryRegionLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 7;
        gridBagConstraints8.anchor = 18;
        gridBagConstraints8.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_countryRegionLabel, gridBagConstraints8);
        this.x_countryLabel.setText("\u0160t\u00e1t (C):");
        this.x_countryLabel.setMaximumSize(null);
        this.x_countryLabel.setMinimumSize(null);
        this.x_countryLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 8;
        gridBagConstraints9.anchor = 18;
        gridBagConstraints9.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_countryLabel, gridBagConstraints9);
        this.x_emailLabel.setText("E-mail (E):");
        this.x_emailLabel.setMaximumSize(null);
        this.x_emailLabel.setMinimumSize(null);
        this.x_emailLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 9;
        gridBagConstraints10.anchor = 18;
        gridBagConstraints10.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_emailLabel, gridBagConstraints10);
        this.x_organizationLabel.setText("Organiz\u00e1cia (O):");
        this.x_organizationLabel.setMaximumSize(null);
        this.x_organizationLabel.setMinimumSize(null);
        this.x_organizationLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 10;
        gridBagConstraints11.anchor = 18;
        gridBagConstraints11.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_organizationLabel, gridBagConstraints11);
        this.x_organizationUnitLabel.setText("Organiza\u010dn\u00fd \u00fatvar (OU):");
        this.x_organizationUnitLabel.setMaximumSize(null);
        this.x_organizationUnitLabel.setMinimumSize(null);
        this.x_organizationUnitLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 11;
        gridBagConstraints12.anchor = 18;
        gridBagConstraints12.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_organizationUnitLabel, gridBagConstraints12);
        this.x_functionLabel.setText("Funkcia (T):");
        this.x_functionLabel.setMaximumSize(null);
        this.x_functionLabel.setMinimumSize(null);
        this.x_functionLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 12;
        gridBagConstraints13.anchor = 18;
        gridBagConstraints13.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_functionLabel, gridBagConstraints13);
        this.x_identificatorLabel.setText("Identifik\u00e1tor FO:");
        this.x_identificatorLabel.setMaximumSize(null);
        this.x_identificatorLabel.setMinimumSize(null);
        this.x_identificatorLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 13;
        gridBagConstraints14.anchor = 18;
        gridBagConstraints14.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_identificatorLabel, gridBagConstraints14);
        this.x_serialNumberLabel.setText("S\u00e9riov\u00e9 \u010d\u00edslo:");
        this.x_serialNumberLabel.setMaximumSize(null);
        this.x_serialNumberLabel.setMinimumSize(null);
        this.x_serialNumberLabel.setPreferredSize(null);
        // Row 15 follows row 13; row 14 holds no component and takes no height.
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 15;
        gridBagConstraints15.anchor = 18;
        // weighty is set only on row 15, here and on its value label. All extra vertical space
        // therefore goes to this last row. With the northwest anchor, the form stays packed
        // against the top when the panel is taller than needed.
        gridBagConstraints15.weighty = 1.0;
        gridBagConstraints15.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_serialNumberLabel, gridBagConstraints15);
        this.x_nameAndSurnameValue.setText("jLabel15");
        this.x_nameAndSurnameValue.setMaximumSize(null);
        this.x_nameAndSurnameValue.setMinimumSize(null);
        this.x_nameAndSurnameValue.setPreferredSize(null);
        // Each value label shares its caption's gridy in column 2. A new attribute needs a caption
        // and value with the same row, plus a line in initResourceBundles and one in updateModel.
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 2;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.fill = 2;
        gridBagConstraints16.anchor = 18;
        gridBagConstraints16.weightx = 1.0;
        gridBagConstraints16.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_nameAndSurnameValue, gridBagConstraints16);
        this.x_nameValue.setText("jLabel16");
        this.x_nameValue.setMaximumSize(null);
        this.x_nameValue.setMinimumSize(null);
        this.x_nameValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 2;
        gridBagConstraints17.gridy = 4;
        gridBagConstraints17.fill = 2;
        gridBagConstraints17.anchor = 18;
        gridBagConstraints17.weightx = 1.0;
        gridBagConstraints17.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_nameValue, gridBagConstraints17);
        this.x_surnameValue.setText("jLabel17");
        this.x_surnameValue.setMaximumSize(null);
        this.x_surnameValue.setMinimumSize(null);
        this.x_surnameValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 2;
        gridBagConstraints18.gridy = 5;
        gridBagConstraints18.fill = 2;
        gridBagConstraints18.anchor = 18;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_surnameValue, gridBagConstraints18);
        this.x_cityValue.setText("jLabel18");
        this.x_cityValue.setMaximumSize(null);
        this.x_cityValue.setMinimumSize(null);
        this.x_cityValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 2;
        gridBagConstraints19.gridy = 6;
        gridBagConstraints19.fill = 2;
        gridBagConstraints19.anchor = 18;
        gridBagConstraints19.weightx = 1.0;
        gridBagConstraints19.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_cityValue, gridBagConstraints19);
        this.x_countryRegionValue.setText("jLabel19");
        this.x_countryRegionValue.setMaximumSize(null);
        this.x_countryRegionValue.setMinimumSize(null);
        this.x_countryRegionValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 2;
        gridBagConstraints20.gridy = 7;
        gridBagConstraints20.fill = 2;
        gridBagConstraints20.anchor = 18;
        gridBagConstraints20.weightx = 1.0;
        gridBagConstraints20.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_countryRegionValue, gridBagConstraints20);
        this.x_countryValue.setText("jLabel20");
        this.x_countryValue.setMaximumSize(null);
        this.x_countryValue.setMinimumSize(null);
        this.x_countryValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 2;
        gridBagConstraints21.gridy = 8;
        gridBagConstraints21.fill = 2;
        gridBagConstraints21.anchor = 18;
        gridBagConstraints21.weightx = 1.0;
        gridBagConstraints21.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_countryValue, gridBagConstraints21);
        this.x_emailValue.setText("jLabel21");
        this.x_emailValue.setMaximumSize(null);
        this.x_emailValue.setMinimumSize(null);
        this.x_emailValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 2;
        gridBagConstraints22.gridy = 9;
        gridBagConstraints22.fill = 2;
        gridBagConstraints22.anchor = 18;
        gridBagConstraints22.weightx = 1.0;
        gridBagConstraints22.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_emailValue, gridBagConstraints22);
        this.x_organizationValue.setText("jLabel22");
        this.x_organizationValue.setMaximumSize(null);
        this.x_organizationValue.setMinimumSize(null);
        this.x_organizationValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 2;
        gridBagConstraints23.gridy = 10;
        gridBagConstraints23.fill = 2;
        gridBagConstraints23.anchor = 18;
        gridBagConstraints23.weightx = 1.0;
        gridBagConstraints23.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_organizationValue, gridBagConstraints23);
        this.x_organizationUnitValue.setText("jLabel23");
        this.x_organizationUnitValue.setMaximumSize(null);
        this.x_organizationUnitValue.setMinimumSize(null);
        this.x_organizationUnitValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 2;
        gridBagConstraints24.gridy = 11;
        gridBagConstraints24.fill = 2;
        gridBagConstraints24.anchor = 18;
        gridBagConstraints24.weightx = 1.0;
        gridBagConstraints24.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_organizationUnitValue, gridBagConstraints24);
        this.x_functionValue.setText("jLabel23");
        this.x_functionValue.setMaximumSize(null);
        this.x_functionValue.setMinimumSize(null);
        this.x_functionValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 2;
        gridBagConstraints25.gridy = 12;
        gridBagConstraints25.fill = 2;
        gridBagConstraints25.anchor = 18;
        gridBagConstraints25.weightx = 1.0;
        gridBagConstraints25.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_functionValue, gridBagConstraints25);
        this.x_identificatorValue.setText("jLabel23");
        this.x_identificatorValue.setMaximumSize(null);
        this.x_identificatorValue.setMinimumSize(null);
        this.x_identificatorValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 2;
        gridBagConstraints26.gridy = 13;
        gridBagConstraints26.fill = 2;
        gridBagConstraints26.anchor = 18;
        gridBagConstraints26.weightx = 1.0;
        gridBagConstraints26.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_identificatorValue, gridBagConstraints26);
        // updateModel sets this label to "" when the subject has no serial number, so this row can
        // show an empty value next to its caption.
        this.x_serialNumberValue.setText("jLabel23");
        this.x_serialNumberValue.setMaximumSize(null);
        this.x_serialNumberValue.setMinimumSize(null);
        this.x_serialNumberValue.setPreferredSize(null);
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 2;
        gridBagConstraints27.gridy = 15;
        gridBagConstraints27.fill = 2;
        gridBagConstraints27.anchor = 18;
        gridBagConstraints27.weightx = 1.0;
        // Like its caption, this value carries weighty 1.0. GridBagLayout takes a row's weight
        // from the largest weighty among its single-row components, so the two together still give
        // row 15 a weight of 1.0 and every other row none.
        gridBagConstraints27.weighty = 1.0;
        gridBagConstraints27.insets = new Insets(3, 6, 3, 6);
        this.add(this.x_serialNumberValue, gridBagConstraints27);
    }
}
