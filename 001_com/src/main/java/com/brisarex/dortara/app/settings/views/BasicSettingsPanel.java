/*
 * Builds a Swing settings panel whose content is one inner panel stacking five sections in a
 * single GridBagLayout column: updates, signing formats, signature profiles, time stamps and an
 * advanced-settings link. The constructor first creates and lays out every component, then sets
 * initial visibility and selection, then replaces the design-time texts with strings from the
 * settings bundle, and finally hides the signature profiles section. Getters hand the inner
 * components and the two empty table host panels to other code, which can fill them or attach
 * behaviour. The getters backed by fields return the instances made during construction.
 */
package com.brisarex.dortara.app.settings.views;

import com.brisarex.components.swing.BrisarexCheckbox;
import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import app.ui.Services;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * serial is suppressed because JPanel is serializable and no serialVersionUID is declared;
 * rawtypes because both combo fields and their getters use the raw JComboBox type.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class BasicSettingsPanel extends JPanel {
    // All component fields are assigned only in initComponents, so they stay null until the
    // constructor's first call returns; the remaining component fields are declared further down,
    // after the getters.
    private JCheckBox autoUpdatesCheckbox;
    private JButton checkUpdatesNowButton;
    private JComboBox defaultSignFormatCombo;
    private JLabel defaultSignFormatLabel;
    // Separator drawn under the advanced-settings link; no getter exposes it.
    private JSeparator jSeparator2;
    private JComboBox pdfSignFormatCombo;
    private JLabel pdfSignFormatLabel;
    private JLabel showAdvancedSettingsLabel;
    private JPanel showAdvancedSettingsPanel;
    private JPanel signFormatPanel;
    private JLabel signFormatTitle;
    // Inner panel that holds all five sections; it is the only child added to this panel, in the
    // BorderLayout centre.
    private JPanel basicSettingsPanel;
    private JLabel updatesTitleLabel;

    public JCheckBox getAutoUpdatesCheckbox() {
        return this.autoUpdatesCheckbox;
    }

    public JButton getCheckUpdatesNowButton() {
        return this.checkUpdatesNowButton;
    }

    // Returns showAdvancedSettingsLabel, which customInitComponents hides; a caller must make it
    // visible again for it to be seen.
    public JLabel getShowExtendedSettingsLabel() {
        return this.showAdvancedSettingsLabel;
    }

    // Empty BorderLayout host for a signature profiles table; it sits inside
    // signatureProfilesPanel, which the constructor hides, so content added here stays unseen
    // until that panel is shown.
    public JPanel getSignProfilesTablePanel() {
        return this.signProfilesTablePanel;
    }

    // Empty BorderLayout host in the time stamps section; a component added to it without a
    // constraint goes to the centre and fills the 150-pixel-high area.
    public JPanel getTimeStampsTablePanel() {
        return this.timeStampsTablePanel;
    }

    public JPanel getTimeStampsPanel() {
        return this.timeStampsPanel;
    }

    public JPanel getSignFormatPanel() {
        return this.signFormatPanel;
    }

    public JPanel getShowAdvancedSettingsPanel() {
        return this.showAdvancedSettingsPanel;
    }

    // The returned panel is hidden by the constructor; setVisible(true) restores its row in the
    // inner layout, between sign formats and time stamps.
    public JPanel getSignatureProfilesPanel() {
        return this.signatureProfilesPanel;
    }

    // Hidden by customInitComponents, so the update controls inside it are not shown unless a
    // caller makes it visible.
    public JPanel getUpdatesPanel() { return this.updatesPanel; }

    // Both combos are built with a four-entry DefaultComboBoxModel of plain strings; the raw
    // return type gives callers no compile-time check on the item type.
    public JComboBox getPdfSignFormatCombo() {
        return this.pdfSignFormatCombo;
    }

    public JComboBox getDefaultSignFormatCombo() {
        return this.defaultSignFormatCombo;
    }

    // Returns a checkbox that customInitComponents unchecks and hides; it lies in column 2 next to
    // the PDF format combo.
    public JCheckBox getUseVisualSignatureCheckbox() {
        return this.useVisualSignatureCheckbox;
    }

    public JCheckBox getShowUnrecommendedFormatWarningCheckbox() {
        // This getter never returns a checkbox; every call throws DortaRaRuntimeException, and no
        // field backs it. Callers must not invoke it during normal setup.
        throw new DortaRaRuntimeException("implementacia zobrazovania upozornenia pre dokumenty nepodporovane verejnou spravou bola odlozena");
    }

    private JPanel signProfilesTablePanel;
    private JLabel signProfilesTitleLabel;
    private JPanel timeStampsPanel;
    private JPanel timeStampsTablePanel;
    private JLabel tstTitleLabel;
    private JLabel tstAboutLabel;
    private JLabel signProfilesAboutLabel;
    private JPanel signatureProfilesPanel;
    private JPanel updatesPanel;
    private JCheckBox useVisualSignatureCheckbox;


    // The order matters: initComponents must run first because both later steps and the final
    // setVisible dereference fields it assigns, and calling them earlier would throw
    // NullPointerException. initResourceBundles runs after layout, so its texts replace the ones
    // set while building. Hiding signatureProfilesPanel also drops its row from the inner
    // GridBagLayout, which ignores invisible components.
    public BasicSettingsPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
        signatureProfilesPanel.setVisible(false);
    }

    // Each call overwrites the text initComponents gave the component with a string from the
    // settings bundle; it sets text only and leaves fonts, layout and visibility as they were.
    // Texts are set even on components that customInitComponents hid, so showing them later needs
    // no extra text setup.
    private void initResourceBundles() {
        updatesTitleLabel.setText(app.bundles.StringBundles.settingsBundle.autoUpdates());
        autoUpdatesCheckbox.setText(app.bundles.StringBundles.settingsBundle.autoCheckUpdates());
        checkUpdatesNowButton.setText(app.bundles.StringBundles.settingsBundle.checkUpdatesNow());

        signFormatTitle.setText(app.bundles.StringBundles.settingsBundle.signFormat());
        defaultSignFormatLabel.setText(app.bundles.StringBundles.settingsBundle.defaultSignFormat());
        pdfSignFormatLabel.setText(app.bundles.StringBundles.settingsBundle.pdfSignFormat());

        signProfilesTitleLabel.setText(app.bundles.StringBundles.settingsBundle.signProfiles());
        signProfilesAboutLabel.setText(app.bundles.StringBundles.settingsBundle.signProfilesAbout());

        tstTitleLabel.setText(app.bundles.StringBundles.settingsBundle.timeStamps());
        tstAboutLabel.setText(app.bundles.StringBundles.settingsBundle.timeStampsAbout());
        showAdvancedSettingsLabel.setText(app.bundles.StringBundles.settingsBundle.showExtendedSettings());
        useVisualSignatureCheckbox.setText(app.bundles.StringBundles.settingsBundle.useVisualSignatureCheckbox());
    }

    // Sets the starting state after layout: the automatic-updates checkbox is shown checked but
    // cannot be changed by the user, and the advanced-settings link, the whole updates section and
    // the visual-signature checkbox are hidden. Hidden components keep their layout constraints,
    // so making them visible restores their original positions.
    private void customInitComponents() {
        this.autoUpdatesCheckbox.setEnabled(false);
        this.autoUpdatesCheckbox.setSelected(true);
        this.showAdvancedSettingsLabel.setVisible(false);
        this.updatesPanel.setVisible(false);
        useVisualSignatureCheckbox.setSelected(false);
        useVisualSignatureCheckbox.setVisible(false);
    }

    private void initComponents() {
        this.basicSettingsPanel = new JPanel();
        this.updatesPanel = new JPanel();
        this.updatesTitleLabel = new JLabel();
        this.autoUpdatesCheckbox = new BrisarexCheckbox();
        this.checkUpdatesNowButton = new JButton();
        this.signFormatPanel = new JPanel();
        this.signFormatTitle = new JLabel();
        this.pdfSignFormatLabel = new JLabelWithPopup();
        this.defaultSignFormatLabel = new JLabelWithPopup();
        this.pdfSignFormatCombo = new JComboBox<>();
        this.defaultSignFormatCombo = new JComboBox<>();
        this.useVisualSignatureCheckbox = new JCheckBox();
        this.signatureProfilesPanel = new JPanel();
        this.signProfilesTitleLabel = new JLabel();
        this.signProfilesAboutLabel = new JLabel();
        this.signProfilesTablePanel = new JPanel();
        this.timeStampsPanel = new JPanel();
        this.tstTitleLabel = new JLabel();
        this.tstAboutLabel = new JLabel();
        this.timeStampsTablePanel = new JPanel();
        this.showAdvancedSettingsPanel = new JPanel();
        this.showAdvancedSettingsLabel = new JLabel();
        this.jSeparator2 = new JSeparator();

        // The panel's own font is set before any child is configured, because most children copy
        // it with getFont(); moving this below them would give them whatever font the panel had
        // before.
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setFont(UiUtils.defaultFont.get());
        // Preferred 550x580 and minimum 400x515 apply to the outer panel, while the inner panel
        // below asks for 551x1300; with BorderLayout the inner panel is stretched or squeezed to
        // the outer panel's actual size.
        setMinimumSize(new Dimension(400, 515));
        setPreferredSize(new Dimension(550, 580));
        setLayout(new BorderLayout());

        basicSettingsPanel.setMinimumSize(new Dimension(551, 1300));
        basicSettingsPanel.setPreferredSize(new Dimension(551, 1300));
        basicSettingsPanel.setLayout(new GridBagLayout());

        // Each section uses a one-pixel empty border and its own GridBagLayout; titles are
        // indented 16 pixels and section content 42, which gives the shared left alignment seen in
        // every section.
        updatesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        updatesPanel.setName("");
        updatesPanel.setRequestFocusEnabled(false);
        updatesPanel.setLayout(new GridBagLayout());

        updatesTitleLabel.setFont(UiUtils.defaultFont.get().deriveFont(14f));
        updatesTitleLabel.setText("updatesTitleLabel");
        // One GridBagConstraints variable is reassigned with a fresh object for each child, which
        // resets every unset property to its default, so settings from the previous child never
        // leak into the next.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // gridwidth 4 lets the title span every column used by the rows below, so its width does
        // not set the width of column 0.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(16, 16, 4, 4);
        updatesPanel.add(updatesTitleLabel, gridBagConstraints);

        autoUpdatesCheckbox.setFont(getFont());
        autoUpdatesCheckbox.setText("autoUpdatesCheckbox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 42, 6, 6);
        updatesPanel.add(autoUpdatesCheckbox, gridBagConstraints);

        checkUpdatesNowButton.setFont(getFont());
        checkUpdatesNowButton.setText("checkUpdatesNowButton");
        gridBagConstraints = new GridBagConstraints();
        // The button sits in column 2 with column 1 left empty; an empty column has zero width in
        // GridBagLayout, so the visible gap is the 24-pixel left inset. gridheight 2 reserves rows
        // 1 and 2 although row 2 holds nothing else.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(6, 24, 6, 6);
        updatesPanel.add(checkUpdatesNowButton, gridBagConstraints);

        // Separate constraints object for placing the section itself: row 0 of the inner panel,
        // stretched across its width.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        basicSettingsPanel.add(updatesPanel, gridBagConstraints1);

        signFormatPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        signFormatPanel.setName("");
        signFormatPanel.setLayout(new GridBagLayout());

        signFormatTitle.setFont(UiUtils.defaultFont.get().deriveFont(14f));
        signFormatTitle.setText("signFormatTitle");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(16, 16, 4, 4);
        signFormatPanel.add(signFormatTitle, gridBagConstraints);

        pdfSignFormatLabel.setFont(getFont());
        pdfSignFormatLabel.setText("pdfSignFormatLabel");
        // Added before the default-format label but placed on row 2, so the default format appears
        // first; GridBagLayout positions by gridy, not by insertion order.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(6, 42, 6, 6);
        signFormatPanel.add(pdfSignFormatLabel, gridBagConstraints);

        defaultSignFormatLabel.setFont(getFont());
        defaultSignFormatLabel.setText("defaultSignFormatLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(6, 42, 6, 6);
        signFormatPanel.add(defaultSignFormatLabel, gridBagConstraints);

        pdfSignFormatCombo.setFont(getFont());
        // A fixed 132x26 minimum and preferred size means long entries do not widen column 1.
        pdfSignFormatCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        pdfSignFormatCombo.setMinimumSize(new Dimension(132, 26));
        pdfSignFormatCombo.setPreferredSize(new Dimension(132, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 24, 6, 6);
        signFormatPanel.add(pdfSignFormatCombo, gridBagConstraints);

        defaultSignFormatCombo.setFont(getFont());
        defaultSignFormatCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        defaultSignFormatCombo.setMinimumSize(new Dimension(132, 26));
        defaultSignFormatCombo.setName("");
        defaultSignFormatCombo.setPreferredSize(new Dimension(132, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // weightx 1.0 here and on the checkbox in column 2 spreads extra width over columns 1 and
        // 2; since neither combo fills, both stay 132 pixels wide and the extra space appears
        // beside them.
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(6, 24, 6, 6);
        signFormatPanel.add(defaultSignFormatCombo, gridBagConstraints);

        useVisualSignatureCheckbox.setText("useVisualSignatureCheckbox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0D;
        signFormatPanel.add(useVisualSignatureCheckbox, gridBagConstraints);

        // signFormatPanel takes row 1 of the inner panel with no vertical weight, so it keeps its
        // preferred height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        basicSettingsPanel.add(signFormatPanel, gridBagConstraints);

        signatureProfilesPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        signatureProfilesPanel.setFont(getFont());
        signatureProfilesPanel.setName("");
        signatureProfilesPanel.setLayout(new GridBagLayout());

        signProfilesTitleLabel.setFont(UiUtils.defaultFont.get().deriveFont(14f));
        signProfilesTitleLabel.setText("signProfilesTitleLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(16, 16, 4, 4);
        signatureProfilesPanel.add(signProfilesTitleLabel, gridBagConstraints);

        signProfilesAboutLabel.setFont(getFont());
        signProfilesAboutLabel.setText("signProfilesAboutLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 42, 6, 6);
        signatureProfilesPanel.add(signProfilesAboutLabel, gridBagConstraints);

        signProfilesTablePanel.setFont(basicSettingsPanel.getFont());
        // Width 0 leaves the width to fill BOTH and weightx, while height 100 is the space asked
        // for before extra height is shared out; the right inset of 32 keeps the table off the
        // section's right edge.
        signProfilesTablePanel.setMinimumSize(new Dimension(0, 100));
        signProfilesTablePanel.setPreferredSize(new Dimension(0, 100));
        signProfilesTablePanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(6, 42, 6, 32);
        signatureProfilesPanel.add(signProfilesTablePanel, gridBagConstraints);

        // Row 2 of the inner panel; fill BOTH with weighty 1.0 lets the section, and through it
        // the table host, grow with spare height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        basicSettingsPanel.add(signatureProfilesPanel, gridBagConstraints);

        timeStampsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        timeStampsPanel.setName("");
        timeStampsPanel.setLayout(new GridBagLayout());

        tstTitleLabel.setFont(UiUtils.defaultFont.get().deriveFont(14f));
        tstTitleLabel.setText("tsTitleLabel");
        // Passing null clears any explicitly set sizes, so the label's sizes come from its UI
        // delegate and its text.
        tstTitleLabel.setMaximumSize(null);
        tstTitleLabel.setMinimumSize(null);
        tstTitleLabel.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(16, 16, 4, 4);
        timeStampsPanel.add(tstTitleLabel, gridBagConstraints);

        tstAboutLabel.setFont(getFont());
        tstAboutLabel.setText("tstAboutLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 42, 6, 6);
        timeStampsPanel.add(tstAboutLabel, gridBagConstraints);

        timeStampsTablePanel.setFont(basicSettingsPanel.getFont());
        // The time stamps table host asks for 150 pixels of height, 50 more than the profiles
        // table host.
        timeStampsTablePanel.setMinimumSize(new Dimension(0, 150));
        timeStampsTablePanel.setPreferredSize(new Dimension(0, 150));
        timeStampsTablePanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(6, 42, 6, 32);
        timeStampsPanel.add(timeStampsTablePanel, gridBagConstraints);

        // Row 3 with weighty 1.0; it shares spare height only with row 2, and takes all of it
        // while row 2 is hidden.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        basicSettingsPanel.add(timeStampsPanel, gridBagConstraints);

        showAdvancedSettingsPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        showAdvancedSettingsPanel.setName("");
        showAdvancedSettingsPanel.setLayout(new GridBagLayout());

        showAdvancedSettingsLabel.setFont(getFont());
        // Blue foreground and hand cursor make the label look clickable; no mouse listener is
        // attached here, so any click handling comes from code that uses
        // getShowExtendedSettingsLabel.
        showAdvancedSettingsLabel.setForeground(new Color(51, 153, 255));
        showAdvancedSettingsLabel.setText("showAdvancedSettingsLabel");
        showAdvancedSettingsLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        showAdvancedSettingsLabel.setMinimumSize(new Dimension(450, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(6, 24, 6, 6);
        showAdvancedSettingsPanel.add(showAdvancedSettingsLabel, gridBagConstraints);

        // The separator sits under the link and stretches across the section, 8 pixels in from
        // each side.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 8, 0, 8);
        showAdvancedSettingsPanel.add(jSeparator2, gridBagConstraints);

        // Row 4 has no vertical weight, so the advanced-settings section stays at its preferred
        // height below the time stamps.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        basicSettingsPanel.add(showAdvancedSettingsPanel, gridBagConstraints);

        // The inner panel is added last, after all its children are in place; BorderLayout.CENTER
        // makes it fill this panel.
        add(basicSettingsPanel, BorderLayout.CENTER);
    }
}
