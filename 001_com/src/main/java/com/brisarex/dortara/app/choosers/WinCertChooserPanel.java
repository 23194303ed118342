/*
 * Builds the content of the certificate chooser: a title block above a bordered area that holds a
 * DeviceListPanel. The constructor runs three steps in order. initComponents creates and lays out
 * the empty panels and labels, customInitComponents creates the device list and places its panel
 * in the bordered area, and initResourceBundles replaces the label texts with bundle strings.
 * WinCertChooser reaches the list through getWinCertsComponent to read and watch the selection.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.dortara.app.listcomponents.DeviceListPanel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class WinCertChooserPanel extends javax.swing.JPanel {

	/**
	 * Assigned in customInitComponents; its panel is the only child of winCertsPanel and sits in
	 * that panel's CENTER.
	 */
	private DeviceListPanel winCertsComponent;

	private javax.swing.JLabel aboutLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JPanel topPanel;
	private javax.swing.JPanel winCertsPanel;

	public WinCertChooserPanel() {
		initComponents();
		customInitComponents();
		initResourceBundles();

	}

	private void customInitComponents() {

		winCertsComponent = new DeviceListPanel();

		// winCertsPanel must already exist here, which is why initComponents runs first.
		winCertsPanel.add(winCertsComponent.getPanel(), BorderLayout.CENTER);
	}

	private void initResourceBundles() {
		// Both label texts set in initComponents are overwritten here.
		aboutLabel.setText(app.bundles.StringBundles.commonStrings.descriptionText());

		titleLabel.setText(app.bundles.StringBundles.windowsTitlesBundle.certificateSelectionWindowTitleWinStore());
	}

	public DeviceListPanel getWinCertsComponent() {
		return winCertsComponent;
	}

	private void initComponents() {

		mainPanel = new javax.swing.JPanel();
		topPanel = new javax.swing.JPanel();
		aboutLabel = new javax.swing.JLabel();
		titleLabel = new javax.swing.JLabel();
		winCertsPanel = new javax.swing.JPanel();

		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setFont(UiUtils.defaultFont.get());
		// A preferred size of 460x316 sets the panel's starting size; the top block inside it is
		// fixed at 391x93.
		setPreferredSize(new java.awt.Dimension(460, 316));
		setLayout(new java.awt.GridBagLayout());

		mainPanel.setFont(getFont());
		mainPanel.setLayout(new java.awt.GridBagLayout());

		topPanel.setFont(getFont());
		topPanel.setMinimumSize(new java.awt.Dimension(391, 93));
		topPanel.setPreferredSize(new java.awt.Dimension(391, 93));
		topPanel.setLayout(new java.awt.GridBagLayout());

		aboutLabel.setFont(getFont());
		aboutLabel.setText("Podpisovacie zariadenie");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The about label takes all spare space in the top block. The title label sits below it in
		// row 1, with 8-pixel gaps above and below.
		topPanel.add(aboutLabel, gridBagConstraints);

		titleLabel.setFont(getFont());
		titleLabel.setText("Certifik\u00e1ty na zariaden\u00ed");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(8, 0, 8, 0);
		topPanel.add(titleLabel, gridBagConstraints);

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		// The top block stretches only horizontally and has no vertical weight, so its height
		// stays at the fixed 93.
		mainPanel.add(topPanel, gridBagConstraints1);

		winCertsPanel.setBorder(BorderFactory.createEtchedBorder());
		winCertsPanel.setFont(getFont());
		winCertsPanel.setLayout(new java.awt.BorderLayout());

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		// Row 1 has weighty 1.0, so the certificate list gets all the extra vertical space.
		mainPanel.add(winCertsPanel, gridBagConstraints1);

		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		// mainPanel fills the whole panel inside the 8-pixel empty border.
		add(mainPanel, gridBagConstraints2);
	}
}
