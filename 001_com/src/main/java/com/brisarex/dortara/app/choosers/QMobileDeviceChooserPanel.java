/*
 * Wraps a supplied MobileDeviceChooser in a panel under a caption, with the device list filling
 * the space below the text. The constructor stores the chooser, builds a two-row grid, puts the
 * chooser's panel in the lower row and then sets the caption from the string bundle.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.dortara.app.listcomponents.MobileDeviceChooser;

import javax.swing.JPanel;

public class QMobileDeviceChooserPanel extends JPanel {

	private final MobileDeviceChooser qmobileDevicesComponent;

	public MobileDeviceChooser getQmobileDevicesComponent() {
		return qmobileDevicesComponent;
	}
	private javax.swing.JLabel captionLabel;

	private javax.swing.JPanel mainPanel;

	private void customInitComponents() {
		// mainPanel uses BorderLayout, so adding with no constraint puts the chooser's panel in
		// CENTER, where it fills the area.
		mainPanel.add(qmobileDevicesComponent.getPanel());
	}

	private void initResourceBundles() {
		captionLabel.setText(app.bundles.StringBundles.qmobileStrings.deviceChooserText());
	}

	/**
	 * The field is assigned before customInitComponents, which reads it. initComponents must run
	 * before both later steps because it creates mainPanel and captionLabel.
	 */
	public QMobileDeviceChooserPanel(MobileDeviceChooser qmobileDevicesComponent) {
		this.qmobileDevicesComponent = qmobileDevicesComponent;
		initComponents();
		customInitComponents();
		initResourceBundles();
	}

	private void initComponents() {

		captionLabel = new javax.swing.JLabel();
		mainPanel = new javax.swing.JPanel();

		setLayout(new java.awt.GridBagLayout());

		// initResourceBundles replaces this text with the bundle string once the constructor
		// finishes.
		captionLabel.setText("<html>V nasledovnej tabu\u013eke je uveden\u00fd zoznam zariaden\u00ed prepojen\u00fdch s va\u0161im \u00fa\u010dtom.<br>"
				+ "Ozna\u010dte riadok zariadenia, ktor\u00fdm budete autorizova\u0165 podpisovanie.</html>");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(16, 16, 8, 16);
		add(captionLabel, gridBagConstraints);

		mainPanel.setLayout(new java.awt.BorderLayout());

		// Row 1 has both weights set to 1.0, so all extra width and height goes to the device list
		// and none to the caption.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 16, 0, 16);
		add(mainPanel, gridBagConstraints);

	}
}
