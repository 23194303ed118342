/*
 * Builds five independent settings sections as separate grid-bag panels and hands each one out
 * through a getter, so the owning screen places them itself. The constructor sets the font first
 * and pairs the radio buttons into exclusive groups. It then fills each section with a title row,
 * an optional description row and its control rows, sets the button texts, and wires the
 * listeners. Those listeners keep dependent controls in step with the radio choices: the
 * file-saving location fields follow the save-to-folder option, and the proxy settings button
 * follows the proxy option. Callers reach every control through its getter to read or set values.
 */
package com.brisarex.dortara.app.settings.views;

import com.brisarex.components.swing.BrisarexRadioButton;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The extended settings sections: certificate and CRL lists, XML forms, saving of signed files,
 * signature policies with revocation checking, and the internet connection. The settings panel
 * takes the sections one by one into its column.
 */
@SuppressWarnings("serial")
public class ExtendedSettingsPanel extends JPanel {
    /**
     * Each section panel uses GridBagLayout because row() places its components by grid
     * coordinates.
     */
    private final JPanel certsPanel = new JPanel(new GridBagLayout());
    private final JButton certificatesListButton = new JButton();
    private final JButton crlListButton = new JButton();

    private final JPanel xmlFormsPanel = new JPanel(new GridBagLayout());
    private final JButton xmlFormsImportButton = new JButton();
    private final JButton xmlFormsListButton = new JButton();
    /**
     * The two-state choices are BrisarexRadioButton instances exposed as plain JRadioButton; the
     * constructor puts each pair into one ButtonGroup.
     */
    private final JRadioButton useXmlRadiobutton = new BrisarexRadioButton();
    private final JRadioButton useXdcfRadiobutton = new BrisarexRadioButton();

    private final JPanel fileSavingsPanel = new JPanel(new GridBagLayout());
    private final JRadioButton filesaveOpenSaveAsRadiobutton = new BrisarexRadioButton();
    private final JRadioButton filesaveSavetodefaultRadiobutton = new BrisarexRadioButton();
    private final JTextField filesaveLocationField = new JTextField();
    private final JButton filesaveBrowseButton = new JButton();
    private final JTextField filesaveTemplateField = new JTextField();

    private final JPanel signaturePoliciesPanel = new JPanel(new GridBagLayout());
    /**
     * Left empty here; its BorderLayout and the preferred size fixed in the constructor give
     * whatever is later added to its center a 500 by 160 area.
     */
    private final JPanel signPoliciesTablePanel = new JPanel(new BorderLayout());
    private final JRadioButton useOcspRadiobutton = new BrisarexRadioButton();
    private final JRadioButton useCrlRadiobutton = new BrisarexRadioButton();

    private final JPanel internetConnectionPanel = new JPanel(new GridBagLayout());
    private final JRadioButton iconnDirectConnectionRadiobutton = new BrisarexRadioButton();
    private final JRadioButton iconnProxyRadiobutton = new BrisarexRadioButton();
    private final JButton iconnProxySettingsButton = new JButton();

    public ExtendedSettingsPanel() {
        // The font must be set before any section() call, because section() derives the 14-point
        // title font from getFont().
        setFont(UiUtils.defaultFont.get());
        // Each pair becomes mutually exclusive. No button is selected at first, so no item
        // listener has run and the dependent controls start enabled.
        group(useXmlRadiobutton, useXdcfRadiobutton);
        group(filesaveOpenSaveAsRadiobutton, filesaveSavetodefaultRadiobutton);
        group(useOcspRadiobutton, useCrlRadiobutton);
        group(iconnDirectConnectionRadiobutton, iconnProxyRadiobutton);

        // Rows 0 and 1 belong to section(), so control rows start at 2.
        section(certsPanel, app.bundles.StringBundles.settingsBundle.certsListButton(),
                app.bundles.StringBundles.settingsBundle.certsListsAbout());
        row(certsPanel, 2, certificatesListButton, crlListButton);

        section(xmlFormsPanel, app.bundles.StringBundles.settingsBundle.xmlForms(),
                app.bundles.StringBundles.settingsBundle.xmlFormsAbout());
        row(xmlFormsPanel, 2, xmlFormsImportButton, xmlFormsListButton);
        row(xmlFormsPanel, 3, useXmlRadiobutton, useXdcfRadiobutton);

        // Without a description, row 1 stays empty, and GridBagLayout gives an empty row no
        // height, so the controls still sit directly under the title.
        section(fileSavingsPanel, app.bundles.StringBundles.settingsBundle.directoryForFiles(), null);
        row(fileSavingsPanel, 2, filesaveOpenSaveAsRadiobutton);
        row(fileSavingsPanel, 3, filesaveSavetodefaultRadiobutton);
        // Row 4 has three cells: label, field and browse button. As the last cell, the button gets
        // the spare width but keeps its own size, anchored west.
        row(fileSavingsPanel, 4, new JLabel(app.bundles.StringBundles.settingsBundle.location()), filesaveLocationField, filesaveBrowseButton);
        row(fileSavingsPanel, 5, new JLabel(app.bundles.StringBundles.settingsBundle.nameTemplate()), filesaveTemplateField);

        section(signaturePoliciesPanel, app.bundles.StringBundles.settingsBundle.signPoliciesTitle(), null);
        signPoliciesTablePanel.setPreferredSize(new Dimension(500, 160));
        row(signaturePoliciesPanel, 2, signPoliciesTablePanel);
        row(signaturePoliciesPanel, 3, new JLabel(app.bundles.StringBundles.settingsBundle.ocspOrCrlLabel()));
        row(signaturePoliciesPanel, 4, useOcspRadiobutton, useCrlRadiobutton);

        section(internetConnectionPanel, app.bundles.StringBundles.settingsBundle.internetConnection(), null);
        row(internetConnectionPanel, 2, iconnDirectConnectionRadiobutton);
        row(internetConnectionPanel, 3, iconnProxyRadiobutton, iconnProxySettingsButton);

        certificatesListButton.setText(app.bundles.StringBundles.settingsBundle.certsListButton());
        crlListButton.setText(app.bundles.StringBundles.settingsBundle.crlListButton());
        xmlFormsImportButton.setText(app.bundles.StringBundles.settingsBundle.importButton());
        xmlFormsListButton.setText(app.bundles.StringBundles.settingsBundle.xmlFormsDefinitionsButton());
        // These two labels are literal text, not taken from the bundle.
        useXmlRadiobutton.setText("XML");
        useXdcfRadiobutton.setText("XDCF");
        filesaveOpenSaveAsRadiobutton.setText(app.bundles.StringBundles.settingsBundle.askDirectory());
        filesaveSavetodefaultRadiobutton.setText(app.bundles.StringBundles.settingsBundle.computeDirectory());
        filesaveBrowseButton.setText("...");
        useOcspRadiobutton.setText(app.bundles.StringBundles.settingsBundle.useOcsp());
        useCrlRadiobutton.setText(app.bundles.StringBundles.settingsBundle.useCrl());
        iconnDirectConnectionRadiobutton.setText(app.bundles.StringBundles.settingsBundle.directConnection());
        iconnProxyRadiobutton.setText(app.bundles.StringBundles.settingsBundle.proxyConnection());
        iconnProxySettingsButton.setText(app.bundles.StringBundles.settingsBundle.settings());

        // ItemListener fires on deselection as well as selection, so switching within a group runs
        // updateFields twice. It only reads the current state, so the repeat changes nothing.
        filesaveOpenSaveAsRadiobutton.addItemListener(e -> updateFields());
        filesaveSavetodefaultRadiobutton.addItemListener(e -> updateFields());
        iconnDirectConnectionRadiobutton.addItemListener(e -> updateControls());
        iconnProxyRadiobutton.addItemListener(e -> updateControls());
    }

    /**
     * The ButtonGroup needs no field: adding a button sets the group on the button's model, which
     * keeps the group reachable as long as the buttons are.
     */
    private static void group(JRadioButton first, JRadioButton second) {
        ButtonGroup group = new ButtonGroup();
        group.add(first);
        group.add(second);
    }

    /**
     * Adds an 8-pixel empty border and puts the title, in the panel font at 14 points, in row 0.
     * When about is not null, the description goes in row 1 as a plain label.
     */
    private void section(JPanel panel, String title, String about) {
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(getFont().deriveFont(14f));
        row(panel, 0, titleLabel);
        if (about != null) {
            row(panel, 1, new JLabel(about));
        }
    }

    /**
     * Puts the components side by side in the given grid row; the last one takes the spare width.
     */
    private static void row(JPanel panel, int gridy, JComponent... components) {
        // The column index follows argument order. Each component gets fresh constraints, so
        // settings made for the last one never leak to the others; an empty list adds nothing.
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = i;
            c.gridy = gridy;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 4, 2, 4);
            // Only the last cell spans to the row end and takes weightx 1.0. Buttons and radio
            // buttons keep their preferred size there, while text fields, labels and panels are
            // stretched. Example: row(panel, 5, label, field) puts the label at column 0 and
            // stretches the field from column 1 to the edge.
            if (i == components.length - 1) {
                c.gridwidth = GridBagConstraints.REMAINDER;
                c.weightx = 1.0;
                c.fill = components[i] instanceof JButton || components[i] instanceof JRadioButton
                        ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
            }
            panel.add(components[i], c);
        }
    }

    /**
     * The proxy settings button is usable only with the proxy connection chosen.
     */
    public void updateControls() {
        // Both connection radio buttons call this from their item listeners; with neither
        // selected, the button is disabled once this runs.
        iconnProxySettingsButton.setEnabled(iconnProxyRadiobutton.isSelected());
    }

    /**
     * The location and name template are used only when signed files are saved to the chosen
     * folder.
     */
    public void updateFields() {
        // Only the save-to-folder option enables the three fields; the ask-each-time option, or no
        // selection, disables them all.
        boolean toFolder = filesaveSavetodefaultRadiobutton.isSelected();
        filesaveLocationField.setEnabled(toFolder);
        filesaveBrowseButton.setEnabled(toFolder);
        filesaveTemplateField.setEnabled(toFolder);
    }

    /**
     * The getters return the same instances built here, so changes a caller makes to them show up
     * in this panel.
     */
    public JPanel getCertsPanel() {
        return certsPanel;
    }

    public JPanel getXmlFormsPanel() {
        return xmlFormsPanel;
    }

    public JPanel getFileSavingsPanel() {
        return fileSavingsPanel;
    }

    public JPanel getSignaturePoliciesPanel() {
        return signaturePoliciesPanel;
    }

    public JPanel getInternetConnectionPanel() {
        return internetConnectionPanel;
    }

    public JPanel getSignPoliciesTablePanel() {
        return signPoliciesTablePanel;
    }

    public JButton getCertificatesListButton() {
        return certificatesListButton;
    }

    public JButton getCrlListButton() {
        return crlListButton;
    }

    public JButton getXmlFormsImportButton() {
        return xmlFormsImportButton;
    }

    public JButton getXmlFormsListButton() {
        return xmlFormsListButton;
    }

    public JRadioButton getUseXmlRadiobutton() {
        return useXmlRadiobutton;
    }

    public JRadioButton getUseXdcfRadiobutton() {
        return useXdcfRadiobutton;
    }

    public JRadioButton getFilesaveOpenSaveAsRadiobutton() {
        return filesaveOpenSaveAsRadiobutton;
    }

    public JRadioButton getFilesaveSavetodefaultRadiobutton() {
        return filesaveSavetodefaultRadiobutton;
    }

    public JTextField getFilesaveLocationField() {
        return filesaveLocationField;
    }

    public JButton getFilesaveBrowseButton() {
        return filesaveBrowseButton;
    }

    public JTextField getFilesaveTemplateField() {
        return filesaveTemplateField;
    }

    public JRadioButton getUseOcspRadiobutton() {
        return useOcspRadiobutton;
    }

    public JRadioButton getUseCrlRadiobutton() {
        return useCrlRadiobutton;
    }

    public JRadioButton getIconnDirectConnectionRadiobutton() {
        return iconnDirectConnectionRadiobutton;
    }

    public JRadioButton getIconnProxyRadiobutton() {
        return iconnProxyRadiobutton;
    }

    public JButton getIconnProxySettingsButton() {
        return iconnProxySettingsButton;
    }
}
