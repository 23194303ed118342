/*
 * Lays out an explanatory label above a single text field, which UriChooser uses to read a URI.
 * Both components use the panel's default font and stretch horizontally in a one-column grid with
 * 12-pixel insets.
 */
package com.brisarex.dortara.app.choosers;

import com.brisarex.dortara.app.utils.UiUtils;

import javax.swing.JTextField;

public class UriChooserPanel extends javax.swing.JPanel {

	private javax.swing.JLabel aboutLabel;
	private javax.swing.JTextField uriField;

	public UriChooserPanel() {
		initComponents();
		// Overrides the text set in initComponents, which must run first because it creates
		// aboutLabel.
		aboutLabel.setText("<html>Zadajte URI adresu.<br>T\u00e1to adresa sa pou\u017eije na jednozna\u010dn\u00e9 priradenie<br>"
				+ "sch\u00e9my/transform\u00e1cie k podpisovan\u00e9mu xml s\u00faboru.</html>");
	}

	public JTextField getUriField() {
		return uriField;
	}

	private void initComponents() {

		aboutLabel = new javax.swing.JLabel();
		uriField = new javax.swing.JTextField();

		setFont(UiUtils.defaultFont.get());
		setLayout(new java.awt.GridBagLayout());

		aboutLabel.setFont(getFont());
		aboutLabel.setText("jLabel1");
		// Clearing the fixed sizes lets the label size itself from its HTML text.
		aboutLabel.setMaximumSize(null);
		aboutLabel.setMinimumSize(null);
		aboutLabel.setPreferredSize(null);
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
		add(aboutLabel, gridBagConstraints);

		uriField.setFont(getFont());
		// With no fixed sizes, the field's height comes from its font, and the GridBag fill sets
		// its width.
		uriField.setMaximumSize(null);
		uriField.setMinimumSize(null);
		uriField.setPreferredSize(null);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
		add(uriField, gridBagConstraints);
	}
}
