package com.brisarex.dortara.app.implementations.views.mainpanels;

import app.controllers.VisualSignatureController;

import app.ui.Services;

import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.dortara.app.implementations.models.VisualSignaturePreferences;
import com.brisarex.dortara.app.interfaces.models.VisualSignatureSettings;
import com.brisarex.dortara.app.utils.SwingEventHandlers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

public class VisualSignatureSettingsPanel extends JPanelView<VisualSignaturePreferences, VisualSignatureController> {

    public class ViewModelBridge implements VisualSignatureSettings {
        @Override
        public Integer getVisualSignatureCustomSize() {
            return jSliderVisualSignatureCustomSize.getValue();
        }

        @Override
        public String getVisualSignatureCustomText() {
            return jTextPaneVisualSignatureCustomText.getText();
        }

        @Override
        public String getVisualSignatureCustomImage() {
            return jTextPaneVisualSignatureCustomImage.getText();
        }

        @Override
        public Boolean isInsertCustomText() {
            return getjCheckBoxVisualSignatureCustomText().isSelected();
        }

        @Override
        public Boolean isInsertCustomImage() {
            return getjCheckBoxVisualSignatureCustomImage().isSelected();
        }

        @Override
        public Integer getInternationalFormatIndex() {
            return jComboBoxVisualSignatureInternationalFormat.getSelectedIndex();
        }

        @Override
        public Boolean isShowTutorialWindow() {
            return ((VisualSignaturePreferences) getController().getModel()).isShowTutorialWindow();
        }

        @Override
        public void setVisualSignatureCustomSize(Integer size) {
            jSliderVisualSignatureCustomSize.setValue(size);
        }

        @Override
        public void setVisualSignatureCustomText(String text) {
            jTextPaneVisualSignatureCustomText.setText(text);
        }

        @Override
        public void setVisualSignatureCustomImage(String label) {
            jTextPaneVisualSignatureCustomImage.setText(label);
        }

        @Override
        public void setInsertCustomText(Boolean selected) {
            jCheckBoxVisualSignatureCustomText.setSelected(selected);
        }

        @Override
        public void setInsertCustomImage(Boolean selected) {
            jCheckBoxVisualSignatureCustomImage.setSelected(selected);
        }

        @Override
        public void setInternationalFormatIndex(Integer index) {
            jComboBoxVisualSignatureInternationalFormat.setSelectedItem(jComboBoxVisualSignatureInternationalFormat.getItemAt(index));
        }

        @Override
        public void setShowTutorialWindow(Boolean automatic) {
            ((VisualSignaturePreferences) getController().getModel()).setShowTutorialWindow(automatic);
        }
    }

    public final ViewModelBridge viewModel = new ViewModelBridge();

    @Override
    public void modelChanged(VisualSignaturePreferences model) {
        VisualSignaturePreferences.copySettings(model, viewModel);
    }

    private JButton confirmVisualSignatureSettingsButton;
    private JPanel visualSignatureSettingsPanel;
    private JButton denyVisualSignatureSettingsButton;
    private JPanel rightPanel;
    private JSplitPane splitPane;
    private JLabel rightPanelTitle;
    private JLabel instructionsVisualSignatureSettingsLabel;
    private JSlider jSliderVisualSignatureCustomSize;
    private JCheckBox jCheckBoxVisualSignatureCustomText;
    private JTextPane jTextPaneVisualSignatureCustomText;
    private JLabel jLabelVisualSignatureCustomSize;
    private JCheckBox jCheckBoxVisualSignatureCustomImage;
    private JComboBox jComboBoxVisualSignatureInternationalFormat;
    private JCheckBox jCheckBoxVisualSignatureMinimalistFormat;
    private JCheckBox jCheckBoxVisualSignatureLogo;
    private JButton jButtonChangeCustomImage;
    private JTextPane jTextPaneVisualSignatureCustomImage;
    private JLabel jLabelLanguage;
    private JCheckBox jCheckBoxVisualSignatureAutomatic;
    private JLabel jLabelVisualSignatureAutomaticTutorial;
    private JLabel jLabeljSliderVisualSignatureCustomSize;

    public VisualSignatureSettingsPanel() {
        $$$setupUI$$$();
        customInitComponents();
        initResourceBundles();
    }

    public void addDocumentPanel(Component component) {
        getSplitPane().setLeftComponent(component);
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    public JSlider getjSliderVisualSignatureCustomSize() {
        return jSliderVisualSignatureCustomSize;
    }

    public JCheckBox getjCheckBoxVisualSignatureCustomText() {
        return jCheckBoxVisualSignatureCustomText;
    }

    public JTextPane getjTextPaneVisualSignatureCustomText() {
        return jTextPaneVisualSignatureCustomText;
    }

    public JCheckBox getjCheckBoxVisualSignatureCustomImage() {
        return jCheckBoxVisualSignatureCustomImage;
    }

    public JCheckBox getjCheckBoxVisualSignatureLogo() { return jCheckBoxVisualSignatureLogo; }

    public JCheckBox getjCheckBoxVisualSignatureAutomatic() {
        return jCheckBoxVisualSignatureAutomatic;
    }

    public JCheckBox getjCheckBoxVisualSignatureMinimalistFormat() {
        return jCheckBoxVisualSignatureMinimalistFormat;
    }

    public JTextPane getjTextPaneVisualSignatureCustomImage() {
        return jTextPaneVisualSignatureCustomImage;
    }

    public JComboBox getjComboBoxVisualSignatureInternationalFormat() {
        return jComboBoxVisualSignatureInternationalFormat;
    }

    public void customInitComponents() {
        // Set layout
        this.setLayout(new BorderLayout());
        // Add parent panel
        this.visualSignatureSettingsPanel.setSize(this.getSize());
        this.add(this.visualSignatureSettingsPanel, BorderLayout.CENTER);

        // init components
        this.splitPane.setDividerSize(0);
        this.splitPane.setEnabled(false);

        this.denyVisualSignatureSettingsButton.setPreferredSize(new Dimension(this.rightPanel.getWidth() / 2, 50));
        this.confirmVisualSignatureSettingsButton.setPreferredSize(new Dimension(this.rightPanel.getWidth() / 2, 50));

        this.jSliderVisualSignatureCustomSize.setVisible(true);
        this.jSliderVisualSignatureCustomSize.setEnabled(true);
        this.jLabeljSliderVisualSignatureCustomSize.setVisible(true);
        this.jLabeljSliderVisualSignatureCustomSize.setEnabled(true);
        this.jLabeljSliderVisualSignatureCustomSize.setFont(new Font("Arial", 0, 10));
        this.jTextPaneVisualSignatureCustomText.setVisible(true);
        this.jTextPaneVisualSignatureCustomText.setEnabled(true);
        this.jCheckBoxVisualSignatureCustomText.setVisible(true);
        this.jCheckBoxVisualSignatureCustomText.setEnabled(true);
        this.jCheckBoxVisualSignatureCustomText.setSelected(false);
        this.jCheckBoxVisualSignatureCustomImage.setVisible(true);
        this.jCheckBoxVisualSignatureCustomImage.setEnabled(true);
        this.jCheckBoxVisualSignatureCustomImage.setSelected(false);
        this.jCheckBoxVisualSignatureLogo.setVisible(true);
        this.jCheckBoxVisualSignatureLogo.setEnabled(true);
        this.jCheckBoxVisualSignatureLogo.setSelected(true);
        this.jCheckBoxVisualSignatureMinimalistFormat.setVisible(true);
        this.jCheckBoxVisualSignatureMinimalistFormat.setEnabled(true);
        this.jCheckBoxVisualSignatureMinimalistFormat.setSelected(false);
        this.jComboBoxVisualSignatureInternationalFormat.setSelectedItem(jComboBoxVisualSignatureInternationalFormat.getItemAt(0));

        this.jCheckBoxVisualSignatureAutomatic.setVisible(true);
        this.jCheckBoxVisualSignatureAutomatic.setEnabled(true);
        this.jCheckBoxVisualSignatureAutomatic.setSelected(false);

        ImageIcon icon = new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/question_grey_16.png")));
        this.jLabelVisualSignatureAutomaticTutorial.setIcon(icon);
        this.jLabelVisualSignatureAutomaticTutorial.setPreferredSize(new Dimension(20, 20));
        this.jLabelVisualSignatureAutomaticTutorial.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                getController().createAutomaticTutorial();
            }
        });

        // Tab / Shift+Tab moves between signature fields while automatic placement is on
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            if (!getjCheckBoxVisualSignatureAutomatic().isSelected()) return false;

            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
                if (e.isShiftDown()) { getController().previousSignatureField(); } else { getController().nextSignatureField(); }
                e.consume();
            }
            return false;
        });
    }

    private void initResourceBundles() {
        this.confirmVisualSignatureSettingsButton.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.accept());
        this.denyVisualSignatureSettingsButton.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.deny());
        this.rightPanelTitle.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.insertVisualSignature());
        this.instructionsVisualSignatureSettingsLabel.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.instructions());
        this.jLabelVisualSignatureCustomSize.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.jLabelVisualSignatureCustomSize());
        this.jCheckBoxVisualSignatureCustomText.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.jCheckBoxVisualSignatureCustomText());
        this.jCheckBoxVisualSignatureLogo.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.jCheckBoxVisualSignatureLogo());
        this.jCheckBoxVisualSignatureMinimalistFormat.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.jCheckBoxVisualSignatureMinimalistFormat());
        this.jCheckBoxVisualSignatureAutomatic.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.jCheckBoxVisualSignatureAutomatic());
    }

    @Override
    protected void initEvents() {
        SwingEventHandlers.addButtonActionHandler(this.jCheckBoxVisualSignatureCustomText, getController(), VisualSignatureController::onCustomTextToggled);
        SwingEventHandlers.addButtonActionHandler(this.jCheckBoxVisualSignatureCustomImage, getController(), VisualSignatureController::onCustomImageToggled);
        SwingEventHandlers.addButtonActionHandler(this.jCheckBoxVisualSignatureLogo, getController(), VisualSignatureController::onLogoToggled);
        SwingEventHandlers.addSliderChangeListener(this.jSliderVisualSignatureCustomSize, getController(), VisualSignatureController::onZoomChanged);
        SwingEventHandlers.addButtonClickHandler(this.confirmVisualSignatureSettingsButton, getController(), (BiConsumer<VisualSignatureController, MouseEvent>) VisualSignatureController::onDocumentClicked);
        SwingEventHandlers.addButtonClickHandler(this.denyVisualSignatureSettingsButton, getController(), (BiConsumer<VisualSignatureController, MouseEvent>) VisualSignatureController::onLeftClick);
        SwingEventHandlers.addButtonActionHandler(this.jCheckBoxVisualSignatureMinimalistFormat, getController(), VisualSignatureController::onMinimalistToggled);
        SwingEventHandlers.addButtonActionHandler(this.jButtonChangeCustomImage, getController(), VisualSignatureController::onChooseImageClicked);
        SwingEventHandlers.addButtonActionHandler(this.jCheckBoxVisualSignatureAutomatic, getController(), VisualSignatureController::onAutomaticToggled);
        SwingEventHandlers.addComboItemListener(this.jComboBoxVisualSignatureInternationalFormat, e -> getController().onTextOptionChanged());

        this.jSliderVisualSignatureCustomSize.addChangeListener(e -> {
            int size = 50 + this.jSliderVisualSignatureCustomSize.getValue();
            this.jLabeljSliderVisualSignatureCustomSize.setText((size == 100 ? "(odporúčaná veľkosť) " : "") + (size) + " %");
        });
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        visualSignatureSettingsPanel = new JPanel();
        visualSignatureSettingsPanel.setLayout(new GridBagLayout());
        visualSignatureSettingsPanel.setBackground(new Color(-2235092));
        visualSignatureSettingsPanel.setEnabled(true);
        visualSignatureSettingsPanel.setMaximumSize(new Dimension(-1, -1));
        visualSignatureSettingsPanel.setMinimumSize(new Dimension(350, 500));
        visualSignatureSettingsPanel.setOpaque(true);
        visualSignatureSettingsPanel.setPreferredSize(new Dimension(400, -1));
        visualSignatureSettingsPanel.setRequestFocusEnabled(false);
        visualSignatureSettingsPanel.setVerifyInputWhenFocusTarget(false);
        visualSignatureSettingsPanel.setVisible(true);
        visualSignatureSettingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), null, 0, 0, null, null));
        splitPane = new JSplitPane();
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        visualSignatureSettingsPanel.add(splitPane, gbc);
        rightPanel = new JPanel();
        rightPanel.setLayout(new GridBagLayout());
        rightPanel.setMaximumSize(new Dimension(100, 200));
        rightPanel.setMinimumSize(new Dimension(100, 174));
        rightPanel.setPreferredSize(new Dimension(100, 174));
        splitPane.setRightComponent(rightPanel);
        rightPanelTitle = new JLabel();
        rightPanelTitle.setBackground(new Color(-2039066));
        Font rightPanelTitleFont = this.$$$getFont$$$("Arial", Font.BOLD, 14, rightPanelTitle.getFont());
        if (rightPanelTitleFont != null) rightPanelTitle.setFont(rightPanelTitleFont);
        rightPanelTitle.setForeground(new Color(-16777216));
        rightPanelTitle.setHorizontalAlignment(0);
        rightPanelTitle.setHorizontalTextPosition(0);
        rightPanelTitle.setIconTextGap(8);
        rightPanelTitle.setInheritsPopupMenu(true);
        rightPanelTitle.setMaximumSize(new Dimension(202, 50));
        rightPanelTitle.setMinimumSize(new Dimension(202, 50));
        rightPanelTitle.setOpaque(true);
        rightPanelTitle.setPreferredSize(new Dimension(202, 50));
        rightPanelTitle.setText("Vloženie vizuálneho podpisu");
        rightPanelTitle.setVerticalAlignment(0);
        rightPanelTitle.setVerticalTextPosition(0);
        rightPanelTitle.setVisible(true);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        rightPanel.add(rightPanelTitle, gbc);
        instructionsVisualSignatureSettingsLabel = new JLabel();
        Font instructionsVisualSignatureSettingsLabelFont = this.$$$getFont$$$("Arial", Font.PLAIN, 12, instructionsVisualSignatureSettingsLabel.getFont());
        if (instructionsVisualSignatureSettingsLabelFont != null) instructionsVisualSignatureSettingsLabel.setFont(instructionsVisualSignatureSettingsLabelFont);
        instructionsVisualSignatureSettingsLabel.setHorizontalAlignment(0);
        instructionsVisualSignatureSettingsLabel.setHorizontalTextPosition(2);
        instructionsVisualSignatureSettingsLabel.setPreferredSize(new Dimension(500, 100));
        instructionsVisualSignatureSettingsLabel.setRequestFocusEnabled(false);
        instructionsVisualSignatureSettingsLabel.setText("-INSTRUKCIE-");
        instructionsVisualSignatureSettingsLabel.setVisible(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(20, 5, 20, 5);
        rightPanel.add(instructionsVisualSignatureSettingsLabel, gbc);
        jTextPaneVisualSignatureCustomText = new JTextPane();
        jTextPaneVisualSignatureCustomText.setMargin(new Insets(7, 7, 7, 7));
        jTextPaneVisualSignatureCustomText.setMinimumSize(new Dimension(500, 60));
        jTextPaneVisualSignatureCustomText.setPreferredSize(new Dimension(300, 60));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 30, 0, 30);
        rightPanel.add(jTextPaneVisualSignatureCustomText, gbc);
        jComboBoxVisualSignatureInternationalFormat = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        defaultComboBoxModel1.addElement("Slovenčina");
        defaultComboBoxModel1.addElement("Angličtina");
        defaultComboBoxModel1.addElement("Čeština");
        defaultComboBoxModel1.addElement("Nemčina");
        jComboBoxVisualSignatureInternationalFormat.setModel(defaultComboBoxModel1);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 30, 0, 30);
        rightPanel.add(jComboBoxVisualSignatureInternationalFormat, gbc);
        jCheckBoxVisualSignatureCustomText = new JCheckBox();
        jCheckBoxVisualSignatureCustomText.setLabel("Vlastný text");
        jCheckBoxVisualSignatureCustomText.setText("Vlastný text");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 30, 0, 0);
        rightPanel.add(jCheckBoxVisualSignatureCustomText, gbc);
        jCheckBoxVisualSignatureMinimalistFormat = new JCheckBox();
        jCheckBoxVisualSignatureMinimalistFormat.setText("Skrátený formát");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 30, 0, 0);
        rightPanel.add(jCheckBoxVisualSignatureMinimalistFormat, gbc);
        confirmVisualSignatureSettingsButton = new JButton();
        confirmVisualSignatureSettingsButton.setAutoscrolls(false);
        confirmVisualSignatureSettingsButton.setBackground(new Color(-6619136));
        confirmVisualSignatureSettingsButton.setHideActionText(true);
        confirmVisualSignatureSettingsButton.setMargin(new Insets(10, 0, 10, 0));
        confirmVisualSignatureSettingsButton.setText("Potvrdiť");
        confirmVisualSignatureSettingsButton.setVerticalAlignment(0);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 14;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(30, 30, 0, 20);
        rightPanel.add(confirmVisualSignatureSettingsButton, gbc);
        denyVisualSignatureSettingsButton = new JButton();
        denyVisualSignatureSettingsButton.setAutoscrolls(false);
        denyVisualSignatureSettingsButton.setBackground(new Color(-13947600));
        denyVisualSignatureSettingsButton.setHideActionText(true);
        denyVisualSignatureSettingsButton.setHorizontalAlignment(0);
        denyVisualSignatureSettingsButton.setMargin(new Insets(10, 0, 10, 0));
        denyVisualSignatureSettingsButton.setText("Zrušiť");
        denyVisualSignatureSettingsButton.setVerticalAlignment(0);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 14;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(30, 20, 0, 30);
        rightPanel.add(denyVisualSignatureSettingsButton, gbc);
        jLabelLanguage = new JLabel();
        jLabelLanguage.setText("Jazyk");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 30, 0, 0);
        rightPanel.add(jLabelLanguage, gbc);
        jCheckBoxVisualSignatureLogo = new JCheckBox();
        jCheckBoxVisualSignatureLogo.setActionCommand("Nevkladať obrázok");
        jCheckBoxVisualSignatureLogo.setLabel("Vložiť obrázok");
        jCheckBoxVisualSignatureLogo.setText("Vložiť obrázok");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 30, 15, 0);
        rightPanel.add(jCheckBoxVisualSignatureLogo, gbc);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 30, 15, 30);
        rightPanel.add(panel1, gbc);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
        panel2.setMaximumSize(new Dimension(65, 20));
        panel2.setMinimumSize(new Dimension(65, 20));
        panel2.setPreferredSize(new Dimension(65, 20));
        panel1.add(panel2, BorderLayout.EAST);
        jButtonChangeCustomImage = new JButton();
        jButtonChangeCustomImage.setBackground(new Color(-13421773));
        Font jButtonChangeCustomImageFont = this.$$$getFont$$$(null, -1, -1, jButtonChangeCustomImage.getFont());
        if (jButtonChangeCustomImageFont != null) jButtonChangeCustomImage.setFont(jButtonChangeCustomImageFont);
        jButtonChangeCustomImage.setForeground(new Color(-1));
        jButtonChangeCustomImage.setHorizontalAlignment(0);
        jButtonChangeCustomImage.setHorizontalTextPosition(0);
        jButtonChangeCustomImage.setIconTextGap(0);
        jButtonChangeCustomImage.setLabel("Zmeniť");
        jButtonChangeCustomImage.setMargin(new Insets(0, 0, 0, 0));
        jButtonChangeCustomImage.setMaximumSize(new Dimension(78, 30));
        jButtonChangeCustomImage.setMinimumSize(new Dimension(78, 30));
        jButtonChangeCustomImage.setPreferredSize(new Dimension(78, 30));
        jButtonChangeCustomImage.setText("Zmeniť");
        jButtonChangeCustomImage.setVerifyInputWhenFocusTarget(false);
        jButtonChangeCustomImage.setVerticalAlignment(0);
        jButtonChangeCustomImage.setVerticalTextPosition(0);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        panel2.add(jButtonChangeCustomImage, gbc);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout(0, 0));
        panel3.setMaximumSize(new Dimension(50, 30));
        panel3.setMinimumSize(new Dimension(50, 30));
        panel3.setPreferredSize(new Dimension(50, 30));
        panel3.setRequestFocusEnabled(false);
        panel1.add(panel3, BorderLayout.CENTER);
        jCheckBoxVisualSignatureCustomImage = new JCheckBox();
        jCheckBoxVisualSignatureCustomImage.setHorizontalAlignment(2);
        jCheckBoxVisualSignatureCustomImage.setHorizontalTextPosition(2);
        jCheckBoxVisualSignatureCustomImage.setLabel("");
        jCheckBoxVisualSignatureCustomImage.setMargin(new Insets(2, 2, 2, 5));
        jCheckBoxVisualSignatureCustomImage.setMaximumSize(new Dimension(21, 22));
        jCheckBoxVisualSignatureCustomImage.setMinimumSize(new Dimension(21, 22));
        jCheckBoxVisualSignatureCustomImage.setPreferredSize(new Dimension(21, 22));
        jCheckBoxVisualSignatureCustomImage.setText("");
        jCheckBoxVisualSignatureCustomImage.setVerticalAlignment(0);
        jCheckBoxVisualSignatureCustomImage.setVerticalTextPosition(1);
        panel3.add(jCheckBoxVisualSignatureCustomImage, BorderLayout.WEST);
        jTextPaneVisualSignatureCustomImage = new JTextPane();
        jTextPaneVisualSignatureCustomImage.setEditable(false);
        jTextPaneVisualSignatureCustomImage.setEnabled(true);
        jTextPaneVisualSignatureCustomImage.setMargin(new Insets(7, 7, 0, 7));
        jTextPaneVisualSignatureCustomImage.setMaximumSize(new Dimension(7, 30));
        jTextPaneVisualSignatureCustomImage.setMinimumSize(new Dimension(7, 30));
        jTextPaneVisualSignatureCustomImage.setPreferredSize(new Dimension(7, 30));
        jTextPaneVisualSignatureCustomImage.setText("obrazok.png");
        panel3.add(jTextPaneVisualSignatureCustomImage, BorderLayout.CENTER);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new BorderLayout(0, 0));
        panel4.setMinimumSize(new Dimension(15, 0));
        panel4.setPreferredSize(new Dimension(15, 0));
        panel3.add(panel4, BorderLayout.EAST);
        final JSeparator separator1 = new JSeparator();
        separator1.setAutoscrolls(false);
        separator1.setBackground(new Color(-6907748));
        separator1.setForeground(new Color(-6907748));
        separator1.setMinimumSize(new Dimension(1, 1));
        separator1.setOpaque(true);
        separator1.setPreferredSize(new Dimension(1, 1));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(15, 30, 15, 30);
        rightPanel.add(separator1, gbc);
        jLabelVisualSignatureCustomSize = new JLabel();
        jLabelVisualSignatureCustomSize.setText("Nastavenie veľkosti poľa vizuálneho podpisu");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 11;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 30, 0, 30);
        rightPanel.add(jLabelVisualSignatureCustomSize, gbc);
        jSliderVisualSignatureCustomSize = new JSlider();
        jSliderVisualSignatureCustomSize.setValue(0);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 12;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 30, 5, 30);
        rightPanel.add(jSliderVisualSignatureCustomSize, gbc);
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(20, 30, 0, 0);
        rightPanel.add(panel5, gbc);
        jCheckBoxVisualSignatureAutomatic = new JCheckBox();
        jCheckBoxVisualSignatureAutomatic.setLabel("Automatické vloženie do najbližšieho podpisového poľa");
        jCheckBoxVisualSignatureAutomatic.setText("Automatické vloženie do najbližšieho podpisového poľa");
        jCheckBoxVisualSignatureAutomatic.setToolTipText("");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 10);
        panel5.add(jCheckBoxVisualSignatureAutomatic, gbc);
        jLabelVisualSignatureAutomaticTutorial = new JLabel();
        jLabelVisualSignatureAutomaticTutorial.setText("");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        panel5.add(jLabelVisualSignatureAutomaticTutorial, gbc);
        jLabeljSliderVisualSignatureCustomSize = new JLabel();
        jLabeljSliderVisualSignatureCustomSize.setHorizontalAlignment(0);
        jLabeljSliderVisualSignatureCustomSize.setHorizontalTextPosition(0);
        jLabeljSliderVisualSignatureCustomSize.setText("veľkosť %");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 13;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 30, 10, 30);
        rightPanel.add(jLabeljSliderVisualSignatureCustomSize, gbc);
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return visualSignatureSettingsPanel;
    }
}
