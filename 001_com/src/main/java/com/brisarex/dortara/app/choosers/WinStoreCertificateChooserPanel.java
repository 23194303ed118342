/*
 * Shows the Windows store certificates in a ProfileListPanel under a caption and exposes the
 * selection through viewModel. viewModel reads the current row from the list each time it is
 * asked, so it stays in step with the table without listeners. The constructor builds the layout,
 * adds the list's table panel to the bordered centre area and then sets the caption from the
 * bundle.
 */
package com.brisarex.dortara.app.choosers;

import app.model2.ExtendedItemHolder;

import app.ui.tables.ProfileListPanel;

import app.ui.Services;

import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.utils.UiUtils;

public class WinStoreCertificateChooserPanel extends javax.swing.JPanel {

	/**
	 * Created when the panel is constructed, before certificatesListComponent exists. This works
	 * because its methods read the list only when they are called.
	 */
	public final WinStoreViewModel viewModel = new WinStoreViewModel();

	private ProfileListPanel certificatesListComponent;

	private javax.swing.JLabel certificatesLabel;
	private javax.swing.JPanel deviceCertificatesPanel;

	private javax.swing.JPanel jPanel1;

	private javax.swing.JPanel jPanel3;

	public ProfileListPanel getCertificatesListComponent() {
		return certificatesListComponent;
	}

	public class WinStoreViewModel implements ExtendedItemHolder {

		@Override
		public CertificateDetails getCertificate() {
			// Casts the list controller's selected item, so the result depends on the selection at
			// the moment of the call.
			return (CertificateDetails) WinStoreCertificateChooserPanel.this.certificatesListComponent.getController().getSelectedItem();
		}

		// key store type of the Windows personal certificate store
		@Override
		public String getLabel() {
			return "Windows-MY";
		}

		@Override
		public void setCertificate(CertificateDetails cert) {
			// The view model is read-only because the certificate comes from the table selection,
			// so setting one always throws.
			throw new UnsupportedOperationException("Not supported.");
		}
	}

	public boolean isCertificateSelected() {
		// True when at least one table row is selected; WinStoreCertificateChooser checks this
		// before copying from viewModel.
		return certificatesListComponent.getTable().getSelectedRows().length > 0;
	}

	public WinStoreCertificateChooserPanel() {
		initComponents();
		customInitComponents();
		initResourceBundles();
		initEvents();
	}

	private void customInitComponents() {
		// Runs after initComponents because it needs deviceCertificatesPanel to exist.
		certificatesListComponent = new ProfileListPanel();
		// Adds the TablePanel, which already holds its table in a scroll pane.
		deviceCertificatesPanel.add(certificatesListComponent.getTable());
	}

	private void initResourceBundles() {
		// Replaces the caption text set in initComponents and adds a trailing colon.
		certificatesLabel.setText(app.bundles.StringBundles.settingsBundle.windowsStoreCertificates() + ":");
	}

	private void initEvents() {

	}

	private void initComponents() {

		this.jPanel1 = new javax.swing.JPanel();
		this.jPanel3 = new javax.swing.JPanel();
		this.certificatesLabel = new javax.swing.JLabel();
		this.deviceCertificatesPanel = new javax.swing.JPanel();

		this.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		this.setFont(UiUtils.defaultFont.get());
		this.setPreferredSize(new java.awt.Dimension(460, 316));
		this.setLayout(new java.awt.BorderLayout());

		this.jPanel1.setLayout(new java.awt.BorderLayout());

		// The caption row is 23 pixels high, which matches the label's fixed height set below.
		this.jPanel3.setPreferredSize(new java.awt.Dimension(391, 23));

		this.certificatesLabel.setFont(getFont());
		this.certificatesLabel.setText("Certifik\u00e1ty dostupn\u00e9 vo Windows \u00falo\u017eisku");

		final javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(this.jPanel3);
		this.jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addComponent(this.certificatesLabel).addContainerGap(215, Short.MAX_VALUE)));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout
				.createSequentialGroup().addComponent(this.certificatesLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE)));

		this.jPanel1.add(this.jPanel3, java.awt.BorderLayout.PAGE_START);

		this.deviceCertificatesPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		this.deviceCertificatesPanel.setLayout(new java.awt.BorderLayout());
		// deviceCertificatesPanel takes the centre of jPanel1, so it gets all the space under the
		// caption row.
		this.jPanel1.add(this.deviceCertificatesPanel, java.awt.BorderLayout.CENTER);

		this.add(this.jPanel1, java.awt.BorderLayout.CENTER);
	}
}
