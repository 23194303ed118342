/*
 * Provides the body of the PDF signature format dialog: a bold heading above three radio buttons
 * for PAdES, CAdES and XAdES. A single `ButtonGroup` keeps at most one button selected. Nothing
 * here selects a button, so the chooser sees no value until the user clicks one. The owning
 * chooser reads and listens to the buttons through the three getters, and the constructor swaps
 * the placeholder captions for localised ones.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.components.swing.BrisarexRadioButton;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PdfSignFormatChooserPanel extends JPanel {

    /**
     * The chooser uses these getters both to attach its listeners and to read which format is
     * selected.
     */
    public JRadioButton getCadesRadio() {
        return cadesRadio;
    }

    public JRadioButton getPadesRadio() {
        return padesRadio;
    }

    public JRadioButton getXadesRadio() {
        return xadesRadio;
    }

    /**
     * `initResourceBundles` must run after `initComponents`, because it overwrites the placeholder
     * texts set there.
     */
    public PdfSignFormatChooserPanel() {
        initComponents();
        initResourceBundles();
    }
    
    private void initResourceBundles() {
        jLabel1.setText(app.bundles.StringBundles.settingsBundle.pdfSignFormat());
        padesRadio.setText(app.bundles.StringBundles.settingsBundle.pdfSignFormatPades());
        cadesRadio.setText(app.bundles.StringBundles.settingsBundle.pdfSignFormatCades());
        xadesRadio.setText(app.bundles.StringBundles.settingsBundle.pdfSignFormatXades());
    }

    // CheckStyle:OFF
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JRadioButton cadesRadio;
    private JRadioButton padesRadio;
    private JRadioButton xadesRadio;
    // End of variables declaration

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        // Putting all three radios in this group makes selecting one clear the others.
        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        padesRadio = new BrisarexRadioButton();
        cadesRadio = new BrisarexRadioButton();
        xadesRadio = new BrisarexRadioButton();

        setFont(UiUtils.defaultFont.get());
        setLayout(new GridBagLayout());

        jLabel1.setFont(UiUtils.boldFont.get());
        jLabel1.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // `REMAINDER` makes each component the last one in its row, so the heading and each radio
        // take a full row of their own.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Every row carries the same vertical weight, so extra height is spread evenly among the
        // heading and the three radios.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(14, 14, 0, 14);
        add(jLabel1, gridBagConstraints);

        buttonGroup1.add(padesRadio);
        padesRadio.setFont(getFont());
        padesRadio.setText("jRadioButton1");
        // Only the PAdES button gets this etched border with a custom highlight colour, which sets
        // it apart from the other two.
        padesRadio.setBorder(BorderFactory.createEtchedBorder(new Color(79, 244, 49), null));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // `ipadx` adds 364 pixels to the button's minimum width. The XAdES button below uses 378,
        // so the three rows are not all the same width.
        gridBagConstraints.ipadx = 364;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(18, 14, 0, 14);
        add(padesRadio, gridBagConstraints);

        buttonGroup1.add(cadesRadio);
        cadesRadio.setFont(getFont());
        cadesRadio.setText("jRadioButton2");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.ipadx = 364;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(18, 14, 0, 14);
        add(cadesRadio, gridBagConstraints);

        buttonGroup1.add(xadesRadio);
        xadesRadio.setFont(getFont());
        xadesRadio.setText("xadesRadio");
        xadesRadio.setActionCommand("jRadioButton3");
        xadesRadio.setName("xadesRadio"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.ipadx = 378;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        // The 12-pixel bottom inset on the last row is the panel's bottom margin.
        gridBagConstraints.insets = new Insets(18, 14, 12, 14);
        add(xadesRadio, gridBagConstraints);

    }//GEN-END:initComponents
    // CheckStyle:ON
}
