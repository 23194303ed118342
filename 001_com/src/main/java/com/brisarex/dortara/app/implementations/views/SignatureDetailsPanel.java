/*
 * Shows the verification results of one or more signatures in a split view: a list of signatures
 * on the left, and four tabs on the right for the overview, the signer's certificate, time stamps
 * and the signature policy. The constructor builds the Swing tree, swaps design-time placeholder
 * texts for localized strings and icons, then enlarges fonts and styles the close button.
 * modelChanged stores the incoming SignaturesModel in dataContext, fills the list and selects its
 * first row. From then on the list selection drives updateView, which refills all four tabs. The
 * show-details links hand off to the presenter, and a double-click on a time-stamp row opens a
 * certificate viewer window directly.
 */
package com.brisarex.dortara.app.implementations.views;

import app.ui.Services;

import app.controllers.SignatureDetailsPresenter;

import com.brisarex.common.QConstants;
import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeTableModel;
import com.brisarex.dortara.app.implementations.models.SignatureVerificationModel;
import com.brisarex.dortara.app.implementations.models.SignaturesModel;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.TimeStampsTableModel;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.crypto.policy.PolicyDetails;
import com.brisarex.dortara.crypto.policy.SignaturePolicyDocument;
import com.brisarex.dortara.web.verify.verifyV5.CertificatePathInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.TimeStampStatusV5;
import com.google.common.base.Throwables;

import com.brisarex.dortara.x509.CertificateHolder;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A JPanelView bound to SignaturesModel as its model and SignatureDetailsPresenter as its
 * controller. Each event handler that reaches getController() checks it for null first, so the
 * panel can be shown without a presenter. In that case the certificate and policy links do
 * nothing, and double-clicking a time-stamp row does nothing either, because that handler also
 * returns early.
 */
@SuppressWarnings("serial")
public class SignatureDetailsPanel extends JPanelView<SignaturesModel, SignatureDetailsPresenter> {

	/**
	 * Used only in updateCertificateTab, when the signer's certificate chain can't be turned into
	 * display text.
	 */
	private final static Logger log = LogManager.getLogger(SignatureDetailsPanel.class);

	/**
	 * Model last passed to modelChanged, and null until then. The list selection, the time-stamp
	 * summary and getSelectedSignature all index into its rows. List indexes and row indexes
	 * therefore have to stay aligned, and they do, because the list data is built from these same
	 * rows in the same order.
	 */
	private SignaturesModel dataContext;

	/**
	 * Maps the list's selected index straight onto the model rows. It needs a selection: with
	 * none, getSelectedIndex is -1 and List.get(-1) throws IndexOutOfBoundsException. Before
	 * modelChanged has run, dataContext is null and the call throws NullPointerException instead.
	 */
	public SignatureVerificationModel getSelectedSignature() {
		return dataContext.getRows().get(signaturesList.getSelectedIndex());
	}

	/**
	 * Asks the table's current model for the time stamp in the selected row. The cast holds once
	 * updateTimestampTab has installed a TimeStampsTableModel, which happens each time a signature
	 * is shown. Before that, the table still has the model it was created with. With no row
	 * selected, the index handed on is -1.
	 */
	public TimeStampStatusV5 getSelectedTimeStamp() {
		TimeStampsTableModel tm = (TimeStampsTableModel) timeStampsTable.getModel();
		return tm.getTimeStampFromRow(timeStampsTable.getSelectedRow());
	}

	/**
	 * Entry point for new data. The rows must be non-empty: setSelectedIndex(0) and get(0) both
	 * assume a first row, and an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	@Override
	public void modelChanged(SignaturesModel model) {
		this.dataContext = model;

		// setListData installs a fresh list model built from the row objects. Replacing a JList's
		// model clears its selection, so the selection listener fires with index -1, which it
		// ignores.
		signaturesList.setListData(dataContext.getRows().toArray());
		// The selection has to come before updateView. updateTimestampTab builds its table from
		// the row at signaturesList.getSelectedIndex(), and without this line it would read index
		// -1 and fail.
		signaturesList.setSelectedIndex(0);
		signaturesList.setCellRenderer(new SignatureStatusCellRenderer());
		// Draws row 0 explicitly, to match the selection just made. If the selection listener from
		// initEvents is registered, it has already drawn the same row once when the index changed,
		// so the tabs are simply filled twice with identical data.
		updateView(dataContext.getRows().get(0));
	}

	/**
	 * The order is fixed. initComponents creates every field and the four tabs.
	 * initResourceBundles then addresses those tabs by index 0 to 3 and overwrites the placeholder
	 * texts. customInitComponents scales fonts that initComponents assigned. Running either later
	 * step first would dereference null fields. Listeners are not registered here; they come from
	 * the initEvents override.
	 */
	public SignatureDetailsPanel() {
		initComponents();
		initResourceBundles();
		customInitComponents();
	}

	private void customInitComponents() {

		// Each value label gets its current font scaled by 1.3 through deriveFont(float), which
		// keeps the family and style. For example, a 12-point bold font becomes 15.6-point bold.
		// All six were given the bold font in initComponents: five overview values plus the
		// certificate owner. signDetailsValue and verificationTimeValue keep their unscaled size.
		certificateOwnerValue.setFont(certificateOwnerValue.getFont().deriveFont(certificateOwnerValue.getFont().getSize() * (float) 1.3));
		signStatusValue.setFont(signStatusValue.getFont().deriveFont(signStatusValue.getFont().getSize() * (float) 1.3));
		signTypeValue.setFont(signTypeValue.getFont().deriveFont(signTypeValue.getFont().getSize() * (float) 1.3));
		signReasonValue.setFont(signReasonValue.getFont().deriveFont(signReasonValue.getFont().getSize() * (float) 1.3));
		signatureDateAndTimeValue.setFont(signatureDateAndTimeValue.getFont().deriveFont(signatureDateAndTimeValue.getFont().getSize() * (float) 1.3));
		signaturePlaceValue.setFont(signaturePlaceValue.getFont().deriveFont(signaturePlaceValue.getFont().getSize() * (float) 1.3));

		// Fixes every list row at 32 pixels, so the list does not ask the cell renderer for each
		// row's preferred height.
		signaturesList.setFixedCellHeight(32);

		UiUtils.styleButton(closeButton);

	}

	/**
	 * Replaces design-time texts with localized strings and puts icons on the icon labels. Tab
	 * indexes follow the addTab order in initComponents: 0 is the overview, 1 the signer
	 * certificate, 2 the time stamps and 3 the signature policy. Reordering the addTab calls needs
	 * the same change here, and an index with no tab behind it makes setTitleAt throw
	 * IndexOutOfBoundsException.
	 */
	private void initResourceBundles() {
		// Tab panel items
		tabbedPanel.setTitleAt(0, app.bundles.StringBundles.commonStrings.overviewText());

		// Caption labels get a colon appended to the bundle text, so the bundle entries hold the
		// bare word.
		verificationTimeLabel.setText(app.bundles.StringBundles.settingsBundle.verifiedToTime() + ":");
		signatureStatusLabel.setText(app.bundles.StringBundles.commonStrings.signStatus() + ":");
		signatureTypeLabel.setText(app.bundles.StringBundles.commonStrings.signType() + ":");
		signatureReasonLabel.setText(app.bundles.StringBundles.commonStrings.signReasonText() + ":");
		signatureDateAndTimeLabel.setText(app.bundles.StringBundles.commonStrings.getSignatureDateAndTimeLabel() + ":");
		signaturePlaceLabel.setText(app.bundles.StringBundles.commonStrings.signPlaceText() + ":");

		// The certificate tab's texts come from the security string bundles, while the overview
		// uses the general bundles.
		tabbedPanel.setTitleAt(1, app.security.strings.SecurityStringBundles.certificate.signerCertificate());

		certificatePathLabel.setText(app.security.strings.SecurityStringBundles.certificate.certificateRoute() + ":");
		ownerLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.subject() + ":");
		statusLabel.setText(app.bundles.StringBundles.commonStrings.statusText() + ":");
		typeLabel.setText(app.bundles.StringBundles.commonStrings.typeText() + ":");
		issuerLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.issuer() + ":");
		validFromLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.validFrom() + ":");
		validToLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.validTo() + ":");
		// Both show-details links use the same shared action text from the common bundle.
		certificateShowDetailsLabel.setText(app.common.strings.StringBundles.actions.showDetails());

		tabbedPanel.setTitleAt(2, app.bundles.StringBundles.commonStrings.timeStampsText());

		oldiestTimeLabel.setText(app.bundles.StringBundles.settingsBundle.oldiestTimeStampTime() + ":");

		tabbedPanel.setTitleAt(3, app.security.strings.SecurityStringBundles.policy.signaturePolicy());

		designationLabel.setText(app.bundles.StringBundles.commonStrings.designationText() + ":");

		// The policy identifier and address captions add fixed "(OID)" and "(URI)" suffixes after
		// the localized word, so translators supply only the word.
		policyIdentificatorLabel.setText(app.bundles.StringBundles.commonStrings.identificatorText() + " (OID):");
		policyAddressLabel.setText(app.bundles.StringBundles.commonStrings.addressText() + " (URI):");
		policyIssuerLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.issuer() + ":");
		policyIssueDateLabel.setText(app.bundles.StringBundles.commonStrings.dateOfIssueText() + ":");
		policyValidFromLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.validFrom() + ":");
		policyValidToLabel.setText(app.security.strings.SecurityStringBundles.commonSecurityAttribute.validTo() + ":");

		policyShowDetailsLabel.setText(app.common.strings.StringBundles.actions.showDetails());

		// With the tab pane not focusable, clicking a tab header does not pull keyboard focus away
		// from the component that holds it.
		tabbedPanel.setFocusable(false);

		// Clears the placeholder text that initComponents put on most of these labels, so each one
		// shows only its icon. The labels were given a 32-by-32 preferred size there.
		certIcon.setText("");
		signPolicyIcon.setText("");
		signStatusIcon.setText("");
		signDateAndTimeIcon.setText("");
		signPlaceIcon.setText("");
		signReasonIcon.setText("");
		signTypeIcon.setText("");
		signDetailsIcon.setText("");
		certIcon.setIcon(Services.icons.certificateIcon32());
		signPolicyIcon.setIcon(Services.icons.policyIcon32());
		signStatusIcon.setIcon(Services.icons.tickIcon32());
		signDateAndTimeIcon.setIcon(Services.icons.clockIcon32());
		signPlaceIcon.setIcon(Services.icons.homeIcon32());
		signReasonIcon.setIcon(Services.icons.bubleIcon32());

		// The type row and the details row share the same pen icon.
		signTypeIcon.setIcon(Services.icons.penIcon32());
		signDetailsIcon.setIcon(Services.icons.penIcon32());

	}

	/**
	 * This is the JPanelView hook for listeners and is not called from this class's constructor.
	 * Handlers that talk to the presenter go through getController() and skip the call when it
	 * returns null.
	 */
	@Override
	protected void initEvents() {
		// Every selection change redraws all tabs from dataContext. A cleared selection gives
		// index -1 and is ignored.
		signaturesList.addListSelectionListener(e -> {
			if (signaturesList.getSelectedIndex() >= 0) {
				updateView(dataContext.getRows().get(signaturesList.getSelectedIndex()));
			}
		});

		SwingEventHandlers.addEdtMouseListener(timeStampsTable, new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				// Without a presenter the double-click is ignored, even though the viewer opened
				// below does not use the presenter.
				if (getController() == null)
					return;

				// Column and row are read at the click point only to check that the click landed
				// on a cell. JTable returns -1 for either when the point is below the last row or
				// outside the columns.
				Point p = e.getPoint();
				int col = timeStampsTable.columnAtPoint(p);
				int row = timeStampsTable.rowAtPoint(p);
				if (e.getClickCount() == 1) {
				}
				if (e.getClickCount() == 2) {
					if (col >= 0 && row >= 0) {
						// The time stamp itself is taken from the table selection, not from the
						// clicked row; the first click of the double-click has selected that same
						// row. A time stamp whose path list is empty opens no window. Otherwise
						// the viewer gets a CertificatePathModel built from the path info and is
						// shown over the window that contains the table.
						CertificatePathInfoV5 pathInfo = getSelectedTimeStamp().getCertificatePathInfo();
						if (pathInfo.getCertificatePath().size() > 0) {
							new CertificateViewerController(CertificatePathModel.fromPathInfo(pathInfo)).showInWindow(UiUtils.getParentWindow(timeStampsTable));
						}
					}
				}
			}
		});

		// The certificate tab's link hands off to the presenter; the panel keeps no certificate
		// state for it.
		SwingEventHandlers.addButtonActionListener(certificateShowDetailsLabel, e -> {
			if (getController() != null) {
				getController().showCertificatePath();
			}
		});

		// The isVisible check ties this action to updatePolicyTab, which hides the link when the
		// selected signature has no signer policy.
		SwingEventHandlers.addButtonActionListener(policyShowDetailsLabel, e -> {
			if (getController() != null && policyShowDetailsLabel.isVisible()) {
				getController().showSignerPolicy();
			}
		});

		// Disposes the whole window that contains this panel, not just the panel; getParentWindow
		// decides which window that is.
		SwingEventHandlers.addButtonActionListener(closeButton, e -> UiUtils.getParentWindow(this).dispose());
	}

	/**
	 * Builds the component tree: a split pane whose left side holds the signature list and whose
	 * right side holds the tab pane above the close button. Texts set here are placeholders.
	 * initResourceBundles overwrites the captions, and updateView overwrites the values. Each
	 * component gets its own GridBagConstraints, whose insets read top, left, bottom, right.
	 */
	private void initComponents() {

		mainSplitPane = new javax.swing.JSplitPane();
		signaturesListPanel = new javax.swing.JPanel();
		signaturesList = new org.jdesktop.swingx.JXList();
		jPanel1 = new javax.swing.JPanel();
		tabbedPanel = new javax.swing.JTabbedPane();
		overview = new javax.swing.JPanel();
		topPanel = new javax.swing.JPanel();
		verifTimePanel = new javax.swing.JPanel();
		verificationTimeLabel = new javax.swing.JLabel();
		verificationTimeValue = new com.brisarex.components.swing.JLabelWithPopup();
		leftPanel = new javax.swing.JPanel();
		statePanel = new javax.swing.JPanel();
		signStatusIcon = new javax.swing.JLabel();
		signatureStatusLabel = new javax.swing.JLabel();
		signStatusValue = new com.brisarex.components.swing.JLabelWithPopup();
		typePanel = new javax.swing.JPanel();
		signTypeIcon = new javax.swing.JLabel();
		signatureTypeLabel = new javax.swing.JLabel();
		signTypeValue = new com.brisarex.components.swing.JLabelWithPopup();
		signDetailsPanel = new javax.swing.JPanel();
		signDetailsIcon = new javax.swing.JLabel();
		signDetailsLabel = new javax.swing.JLabel();
		signDetailsValue = new com.brisarex.components.swing.JLabelWithPopup();
		rightPanel = new javax.swing.JPanel();
		datePanel = new javax.swing.JPanel();
		signDateAndTimeIcon = new javax.swing.JLabel();
		signatureDateAndTimeLabel = new javax.swing.JLabel();
		signatureDateAndTimeValue = new com.brisarex.components.swing.JLabelWithPopup();
		placePanel = new javax.swing.JPanel();
		signPlaceIcon = new javax.swing.JLabel();
		signaturePlaceLabel = new javax.swing.JLabel();
		signaturePlaceValue = new com.brisarex.components.swing.JLabelWithPopup();
		reasonPanel = new javax.swing.JPanel();
		signReasonIcon = new javax.swing.JLabel();
		signatureReasonLabel = new javax.swing.JLabel();
		signReasonValue = new com.brisarex.components.swing.JLabelWithPopup();
		signerCertificatePanel = new javax.swing.JPanel();
		certPathPanel = new javax.swing.JPanel();
		certificatePathLabel = new javax.swing.JLabel();
		certificatePathValue = new com.brisarex.components.swing.JLabelWithPopup();
		certIcon = new javax.swing.JLabel();
		ownerLabel = new javax.swing.JLabel();
		certificateOwnerValue = new com.brisarex.components.swing.JLabelWithPopup();
		statusLabel = new javax.swing.JLabel();
		certificateStatusValue = new com.brisarex.components.swing.JLabelWithPopup();
		typeLabel = new javax.swing.JLabel();
		certificateTypeValue = new com.brisarex.components.swing.JLabelWithPopup();
		issuerLabel = new javax.swing.JLabel();
		certificateIssuerValue = new com.brisarex.components.swing.JLabelWithPopup();
		validFromLabel = new javax.swing.JLabel();
		certValidFromValue = new com.brisarex.components.swing.JLabelWithPopup();
		validToLabel = new javax.swing.JLabel();
		certificateValidToValue = new com.brisarex.components.swing.JLabelWithPopup();
		certificateShowDetailsLabel = new com.brisarex.components.swing.HyperlinkLabel();
		timeStampsPanel = new javax.swing.JPanel();
		oldiestTimeLabel = new javax.swing.JLabel();
		oldiestTimeValue = new com.brisarex.components.swing.JLabelWithPopup();
		jScrollPane2 = new javax.swing.JScrollPane();
		timeStampsTable = new org.jdesktop.swingx.JXTable();
		signingPolicyPanel = new javax.swing.JPanel();
		signPolicyIcon = new javax.swing.JLabel();
		designationLabel = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		designationTextArea = new javax.swing.JTextArea();
		policyIdentificatorLabel = new javax.swing.JLabel();
		identificatorValue = new com.brisarex.components.swing.JLabelWithPopup();
		policyAddressLabel = new javax.swing.JLabel();
		addressValue = new org.jdesktop.swingx.JXHyperlink();
		policyIssuerLabel = new javax.swing.JLabel();
		policyIssuerValue = new com.brisarex.components.swing.JLabelWithPopup();
		policyIssueDateLabel = new javax.swing.JLabel();
		policyIssueDateValue = new com.brisarex.components.swing.JLabelWithPopup();
		policyValidFromLabel = new javax.swing.JLabel();
		policyValidFromValue = new com.brisarex.components.swing.JLabelWithPopup();
		policyValidToLabel = new javax.swing.JLabel();
		policyValidToValue = new com.brisarex.components.swing.JLabelWithPopup();
		jPanel2 = new javax.swing.JPanel();
		policyShowDetailsLabel = new com.brisarex.components.swing.HyperlinkLabel();
		closeButton = new com.brisarex.components.swing.buttons.CloseButton();

		setFont(UiUtils.defaultFont.get());
		// At a preferred width of 830 with the divider at 150, the list side starts 150 pixels
		// wide and the tabs take the rest.
		setPreferredSize(new java.awt.Dimension(830, 450));
		setLayout(new java.awt.GridBagLayout());

		mainSplitPane.setDividerLocation(150);

		// The minimum size of 64 by 80 lets the divider be dragged until the list side is that
		// narrow, but no narrower.
		signaturesListPanel.setMinimumSize(new java.awt.Dimension(64, 80));
		signaturesListPanel.setLayout(new java.awt.BorderLayout());

		// A five-item dummy model lets the list render before any data arrives; modelChanged
		// replaces it through setListData.
		signaturesList.setModel(new javax.swing.AbstractListModel() {

			String[] items = new String[] { "Item 1", "Item 2", "Item 3",
					"Item 4", "Item 5" };

			@Override
			public int getSize() {
				return items.length;
			}

			@Override
			public Object getElementAt(int i) {
				return items[i];
			}
		});
		// Single selection keeps getSelectedIndex pointing at the one signature whose details are
		// shown.
		signaturesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		signaturesList.setFont(getFont());
		signaturesList.setPreferredSize(new java.awt.Dimension(180, 80));
		signaturesListPanel.add(signaturesList, java.awt.BorderLayout.CENTER);

		mainSplitPane.setLeftComponent(signaturesListPanel);

		jPanel1.setLayout(new java.awt.GridBagLayout());

		tabbedPanel.setFont(getFont());
		tabbedPanel.setMinimumSize(new java.awt.Dimension(64, 80));

		overview.setFont(getFont());
		overview.setLayout(new java.awt.GridBagLayout());

		topPanel.setLayout(new java.awt.GridBagLayout());

		verifTimePanel.setLayout(new java.awt.GridBagLayout());

		verificationTimeLabel.setFont(getFont());
		verificationTimeLabel.setText("Overené k času:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		verifTimePanel.add(verificationTimeLabel, gridBagConstraints);

		verificationTimeValue.setFont(getFont());
		verificationTimeValue.setText("VERIFIKACNY CAS");
		java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
		gridBagConstraints_1.gridx = 1;
		gridBagConstraints_1.gridy = 0;
		gridBagConstraints_1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_1.weightx = 1.0;
		// weightx 1 gives the verification-time value all spare width in its row, and the left
		// inset puts it 8 pixels to the right of its caption.
		gridBagConstraints_1.insets = new java.awt.Insets(0, 8, 0, 0);
		verifTimePanel.add(verificationTimeValue, gridBagConstraints_1);

		java.awt.GridBagConstraints gridBagConstraints_4 = new java.awt.GridBagConstraints();
		gridBagConstraints_4.gridx = 0;
		gridBagConstraints_4.gridy = 0;
		gridBagConstraints_4.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_4.weightx = 1.0;
		topPanel.add(verifTimePanel, gridBagConstraints_4);

		java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
		gridBagConstraints_2.gridx = 0;
		gridBagConstraints_2.gridy = 0;
		gridBagConstraints_2.gridwidth = 2;
		gridBagConstraints_2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_2.weightx = 1.0;
		// topPanel spans both overview columns (gridwidth 2), with a 32-pixel gap below it before
		// the left and right columns start.
		gridBagConstraints_2.insets = new java.awt.Insets(16, 16, 32, 16);
		overview.add(topPanel, gridBagConstraints_2);

		// The left and right columns get identical minimum and preferred sizes of 188 by 200, and
		// both have weightx 1 in the overview grid, so spare width is split evenly between them.
		leftPanel.setMinimumSize(new java.awt.Dimension(188, 200));
		leftPanel.setPreferredSize(new java.awt.Dimension(188, 200));
		leftPanel.setLayout(new java.awt.GridBagLayout());

		statePanel.setLayout(new java.awt.GridBagLayout());

		signStatusIcon.setFont(getFont());
		signStatusIcon.setText("ikonka");
		signStatusIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
		gridBagConstraints_3.gridx = 0;
		gridBagConstraints_3.gridy = 0;
		// Each block puts its icon in column 0, spanning both rows (gridheight 2), with the
		// caption on row 0 and the value on row 1 of column 1. The right inset of 24 separates
		// icon from text.
		gridBagConstraints_3.gridheight = 2;
		gridBagConstraints_3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_3.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_3.weighty = 1.0;
		gridBagConstraints_3.insets = new java.awt.Insets(0, 0, 0, 24);
		statePanel.add(signStatusIcon, gridBagConstraints_3);

		signatureStatusLabel.setFont(getFont());
		signatureStatusLabel.setText("Stav podpisu:");
		java.awt.GridBagConstraints gridBagConstraints_5 = new java.awt.GridBagConstraints();
		gridBagConstraints_5.gridx = 1;
		gridBagConstraints_5.gridy = 0;
		gridBagConstraints_5.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_5.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_5.weightx = 1.0;
		statePanel.add(signatureStatusLabel, gridBagConstraints_5);

		signStatusValue.setFont(UiUtils.boldFont.get());
		signStatusValue.setText("STAV PODPISU");
		// Null sizes return size calculation to the label's own computed values.
		signStatusValue.setMaximumSize(null);
		signStatusValue.setMinimumSize(null);
		signStatusValue.setPreferredSize(null);
		java.awt.GridBagConstraints gridBagConstraints_11 = new java.awt.GridBagConstraints();
		gridBagConstraints_11.gridx = 1;
		gridBagConstraints_11.gridy = 1;
		gridBagConstraints_11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_11.weightx = 1.0;
		gridBagConstraints_11.insets = new java.awt.Insets(8, 0, 0, 0);
		statePanel.add(signStatusValue, gridBagConstraints_11);

		java.awt.GridBagConstraints gridBagConstraints_12 = new java.awt.GridBagConstraints();
		gridBagConstraints_12.gridx = 0;
		gridBagConstraints_12.gridy = 0;
		gridBagConstraints_12.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_12.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_12.weightx = 1.0;
		gridBagConstraints_12.insets = new java.awt.Insets(0, 0, 24, 8);
		// Blocks in the left column sit on rows 0, 1 and 2, each with 24 pixels below and 8 pixels
		// to the right, which separates them from the right column.
		leftPanel.add(statePanel, gridBagConstraints_12);

		typePanel.setLayout(new java.awt.GridBagLayout());

		signTypeIcon.setFont(getFont());
		signTypeIcon.setText("ikonka");
		signTypeIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_6 = new java.awt.GridBagConstraints();
		gridBagConstraints_6.gridx = 0;
		gridBagConstraints_6.gridy = 0;
		gridBagConstraints_6.gridheight = 2;
		gridBagConstraints_6.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_6.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_6.weighty = 1.0;
		gridBagConstraints_6.insets = new java.awt.Insets(0, 0, 0, 24);
		typePanel.add(signTypeIcon, gridBagConstraints_6);

		signatureTypeLabel.setFont(getFont());
		signatureTypeLabel.setText("Typ podpisu:");
		java.awt.GridBagConstraints gridBagConstraints_7 = new java.awt.GridBagConstraints();
		gridBagConstraints_7.gridx = 1;
		gridBagConstraints_7.gridy = 0;
		gridBagConstraints_7.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_7.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_7.weightx = 1.0;
		typePanel.add(signatureTypeLabel, gridBagConstraints_7);

		signTypeValue.setFont(UiUtils.boldFont.get());
		signTypeValue.setText("TYP PODPISU");
		signTypeValue.setMaximumSize(new java.awt.Dimension(65, 140));
		java.awt.GridBagConstraints gridBagConstraints_10 = new java.awt.GridBagConstraints();
		gridBagConstraints_10.gridx = 1;
		gridBagConstraints_10.gridy = 1;
		gridBagConstraints_10.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_10.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_10.weightx = 1.0;
		gridBagConstraints_10.weighty = 1.0;
		gridBagConstraints_10.insets = new java.awt.Insets(8, 0, 0, 0);
		typePanel.add(signTypeValue, gridBagConstraints_10);

		java.awt.GridBagConstraints gridBagConstraints_13 = new java.awt.GridBagConstraints();
		gridBagConstraints_13.gridx = 0;
		gridBagConstraints_13.gridy = 1;
		gridBagConstraints_13.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_13.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_13.weightx = 1.0;
		gridBagConstraints_13.insets = new java.awt.Insets(0, 0, 24, 8);
		leftPanel.add(typePanel, gridBagConstraints_13);

		signDetailsPanel.setLayout(new java.awt.GridBagLayout());

		signDetailsIcon.setFont(getFont());
		signDetailsIcon.setText("ikonka");
		signDetailsIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_9 = new java.awt.GridBagConstraints();
		gridBagConstraints_9.gridx = 0;
		gridBagConstraints_9.gridy = 0;
		gridBagConstraints_9.gridheight = 2;
		gridBagConstraints_9.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_9.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_9.weighty = 1.0;
		gridBagConstraints_9.insets = new java.awt.Insets(0, 0, 0, 24);
		signDetailsPanel.add(signDetailsIcon, gridBagConstraints_9);

		signDetailsLabel.setFont(getFont());
		signDetailsLabel.setText("Detaly o podpise");
		java.awt.GridBagConstraints gridBagConstraints_14 = new java.awt.GridBagConstraints();
		gridBagConstraints_14.gridx = 1;
		gridBagConstraints_14.gridy = 0;
		gridBagConstraints_14.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_14.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_14.weightx = 1.0;
		signDetailsPanel.add(signDetailsLabel, gridBagConstraints_14);

		signDetailsValue.setFont(UiUtils.boldFont.get());
		signDetailsValue.setText("asice xades, baseline-t");
		java.awt.GridBagConstraints gridBagConstraints_23 = new java.awt.GridBagConstraints();
		gridBagConstraints_23.gridx = 1;
		gridBagConstraints_23.gridy = 1;
		gridBagConstraints_23.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_23.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_23.insets = new java.awt.Insets(8, 0, 0, 0);
		signDetailsPanel.add(signDetailsValue, gridBagConstraints_23);

		java.awt.GridBagConstraints gridBagConstraints_13x = new java.awt.GridBagConstraints();
		gridBagConstraints_13x.gridx = 0;
		gridBagConstraints_13x.gridy = 2;
		gridBagConstraints_13x.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_13x.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_13x.weightx = 1.0;
		// Only the last block of the column has weighty 1, so it absorbs the spare height and the
		// blocks above it stay packed at the top.
		gridBagConstraints_13x.weighty = 1.0;
		gridBagConstraints_13x.insets = new java.awt.Insets(0, 0, 24, 8);
		leftPanel.add(signDetailsPanel, gridBagConstraints_13x);

		java.awt.GridBagConstraints gridBagConstraints_20 = new java.awt.GridBagConstraints();
		gridBagConstraints_20.gridx = 0;
		gridBagConstraints_20.gridy = 1;
		gridBagConstraints_20.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_20.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_20.weightx = 1.0;
		gridBagConstraints_20.weighty = 1.0;
		gridBagConstraints_20.insets = new java.awt.Insets(0, 16, 0, 0);
		overview.add(leftPanel, gridBagConstraints_20);

		rightPanel.setMinimumSize(new java.awt.Dimension(188, 200));
		rightPanel.setPreferredSize(new java.awt.Dimension(188, 200));
		rightPanel.setLayout(new java.awt.GridBagLayout());

		datePanel.setLayout(new java.awt.GridBagLayout());

		signDateAndTimeIcon.setFont(getFont());
		signDateAndTimeIcon.setText("ikonka");
		signDateAndTimeIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_16 = new java.awt.GridBagConstraints();
		gridBagConstraints_16.gridx = 0;
		gridBagConstraints_16.gridy = 0;
		gridBagConstraints_16.gridheight = 2;
		gridBagConstraints_16.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_16.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_16.weighty = 1.0;
		gridBagConstraints_16.insets = new java.awt.Insets(0, 0, 0, 24);
		datePanel.add(signDateAndTimeIcon, gridBagConstraints_16);

		signatureDateAndTimeLabel.setFont(getFont());
		signatureDateAndTimeLabel.setText("Dátum a čas podpisu:");
		java.awt.GridBagConstraints gridBagConstraints_17 = new java.awt.GridBagConstraints();
		gridBagConstraints_17.gridx = 1;
		gridBagConstraints_17.gridy = 0;
		gridBagConstraints_17.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_17.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_17.weightx = 1.0;
		datePanel.add(signatureDateAndTimeLabel, gridBagConstraints_17);

		signatureDateAndTimeValue.setFont(UiUtils.boldFont.get());
		signatureDateAndTimeValue.setText("DATUM A CAS PODPISU");
		java.awt.GridBagConstraints gridBagConstraints_19 = new java.awt.GridBagConstraints();
		gridBagConstraints_19.gridx = 1;
		gridBagConstraints_19.gridy = 1;
		gridBagConstraints_19.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_19.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_19.weightx = 1.0;
		gridBagConstraints_19.insets = new java.awt.Insets(8, 0, 0, 0);
		datePanel.add(signatureDateAndTimeValue, gridBagConstraints_19);

		java.awt.GridBagConstraints gridBagConstraints_38 = new java.awt.GridBagConstraints();
		gridBagConstraints_38.gridx = 0;
		gridBagConstraints_38.gridy = 0;
		gridBagConstraints_38.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_38.weightx = 1.0;
		// Blocks in the right column mirror the left: 8 pixels of left inset against the other
		// column, 24 pixels below, and weighty only on the last block at row 2.
		gridBagConstraints_38.insets = new java.awt.Insets(0, 8, 24, 0);
		rightPanel.add(datePanel, gridBagConstraints_38);

		placePanel.setLayout(new java.awt.GridBagLayout());

		signPlaceIcon.setFont(getFont());
		signPlaceIcon.setText("ikonka");
		signPlaceIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_21 = new java.awt.GridBagConstraints();
		gridBagConstraints_21.gridx = 0;
		gridBagConstraints_21.gridy = 0;
		gridBagConstraints_21.gridheight = 2;
		gridBagConstraints_21.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_21.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_21.weighty = 1.0;
		gridBagConstraints_21.insets = new java.awt.Insets(0, 0, 0, 24);
		placePanel.add(signPlaceIcon, gridBagConstraints_21);

		signaturePlaceLabel.setFont(getFont());
		signaturePlaceLabel.setText("Miesto podpisu:");
		java.awt.GridBagConstraints gridBagConstraints_39 = new java.awt.GridBagConstraints();
		gridBagConstraints_39.gridx = 1;
		gridBagConstraints_39.gridy = 0;
		gridBagConstraints_39.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_39.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_39.weightx = 1.0;
		placePanel.add(signaturePlaceLabel, gridBagConstraints_39);

		signaturePlaceValue.setFont(UiUtils.boldFont.get());
		signaturePlaceValue.setText("MIESTO PODPISU ");
		java.awt.GridBagConstraints gridBagConstraints_40 = new java.awt.GridBagConstraints();
		gridBagConstraints_40.gridx = 1;
		gridBagConstraints_40.gridy = 1;
		gridBagConstraints_40.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_40.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_40.insets = new java.awt.Insets(8, 0, 0, 0);
		placePanel.add(signaturePlaceValue, gridBagConstraints_40);

		java.awt.GridBagConstraints gridBagConstraints_41 = new java.awt.GridBagConstraints();
		gridBagConstraints_41.gridx = 0;
		gridBagConstraints_41.gridy = 1;
		gridBagConstraints_41.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_41.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_41.weightx = 1.0;
		gridBagConstraints_41.insets = new java.awt.Insets(0, 8, 24, 0);
		rightPanel.add(placePanel, gridBagConstraints_41);

		reasonPanel.setLayout(new java.awt.GridBagLayout());

		signReasonIcon.setFont(getFont());
		signReasonIcon.setText("ikonka");
		signReasonIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_24 = new java.awt.GridBagConstraints();
		gridBagConstraints_24.gridx = 0;
		gridBagConstraints_24.gridy = 0;
		gridBagConstraints_24.gridheight = 2;
		gridBagConstraints_24.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_24.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_24.weighty = 1.0;
		gridBagConstraints_24.insets = new java.awt.Insets(0, 0, 0, 24);
		reasonPanel.add(signReasonIcon, gridBagConstraints_24);

		signatureReasonLabel.setFont(getFont());
		signatureReasonLabel.setText("Dôvod podpisu:");
		signatureReasonLabel.setMaximumSize(null);
		signatureReasonLabel.setMinimumSize(null);
		signatureReasonLabel.setPreferredSize(null);
		java.awt.GridBagConstraints gridBagConstraints_25 = new java.awt.GridBagConstraints();
		gridBagConstraints_25.gridx = 1;
		gridBagConstraints_25.gridy = 0;
		gridBagConstraints_25.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_25.weightx = 1.0;
		reasonPanel.add(signatureReasonLabel, gridBagConstraints_25);

		signReasonValue.setFont(UiUtils.boldFont.get());
		signReasonValue.setText("DOVOD PODPISU");
		java.awt.GridBagConstraints gridBagConstraints_27 = new java.awt.GridBagConstraints();
		gridBagConstraints_27.gridx = 1;
		gridBagConstraints_27.gridy = 1;
		gridBagConstraints_27.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_27.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_27.weightx = 1.0;
		gridBagConstraints_27.insets = new java.awt.Insets(8, 0, 0, 0);
		reasonPanel.add(signReasonValue, gridBagConstraints_27);

		java.awt.GridBagConstraints gridBagConstraints_28 = new java.awt.GridBagConstraints();
		gridBagConstraints_28.gridx = 0;
		gridBagConstraints_28.gridy = 2;
		gridBagConstraints_28.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_28.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_28.weightx = 1.0;
		gridBagConstraints_28.weighty = 1.0;
		gridBagConstraints_28.insets = new java.awt.Insets(0, 8, 24, 0);
		rightPanel.add(reasonPanel, gridBagConstraints_28);

		java.awt.GridBagConstraints gridBagConstraints_22 = new java.awt.GridBagConstraints();
		gridBagConstraints_22.gridx = 1;
		gridBagConstraints_22.gridy = 1;
		gridBagConstraints_22.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_22.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_22.weightx = 1.0;
		gridBagConstraints_22.weighty = 1.0;
		overview.add(rightPanel, gridBagConstraints_22);

		// Tabs are added in the order that initResourceBundles relies on for its setTitleAt
		// indexes.
		tabbedPanel.addTab("Prehľad", overview);

		signerCertificatePanel.setLayout(new java.awt.GridBagLayout());

		certPathPanel.setLayout(new java.awt.GridBagLayout());

		certificatePathLabel.setFont(getFont());
		certificatePathLabel.setText("Certifikačná cesta:");
		java.awt.GridBagConstraints gridBagConstraints_30 = new java.awt.GridBagConstraints();
		gridBagConstraints_30.gridx = 0;
		gridBagConstraints_30.gridy = 0;
		gridBagConstraints_30.anchor = java.awt.GridBagConstraints.NORTHWEST;
		certPathPanel.add(certificatePathLabel, gridBagConstraints_30);

		certificatePathValue.setFont(getFont());
		certificatePathValue.setText("certificatePathValue");
		java.awt.GridBagConstraints gridBagConstraints_31 = new java.awt.GridBagConstraints();
		gridBagConstraints_31.gridx = 1;
		gridBagConstraints_31.gridy = 0;
		gridBagConstraints_31.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_31.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_31.weightx = 1.0;
		gridBagConstraints_31.insets = new java.awt.Insets(0, 8, 0, 0);
		certPathPanel.add(certificatePathValue, gridBagConstraints_31);

		java.awt.GridBagConstraints gridBagConstraints_26 = new java.awt.GridBagConstraints();
		gridBagConstraints_26.gridx = 0;
		gridBagConstraints_26.gridy = 0;
		// The certificate tab grid has the icon in column 0, captions in column 1 and values in
		// columns 2 to 4. The validity row is split into the from-value in column 2, the "to"
		// caption in column 3 and the to-value in column 4. The path row spans all of them.
		gridBagConstraints_26.gridwidth = 6;
		gridBagConstraints_26.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_26.weightx = 1.0;
		gridBagConstraints_26.insets = new java.awt.Insets(16, 16, 32, 0);
		signerCertificatePanel.add(certPathPanel, gridBagConstraints_26);

		certIcon.setFont(getFont());
		certIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_32 = new java.awt.GridBagConstraints();
		gridBagConstraints_32.gridx = 0;
		gridBagConstraints_32.gridy = 1;
		// The icon spans rows 1 and 2, next to the owner caption and the owner value, which sit
		// one above the other.
		gridBagConstraints_32.gridheight = 2;
		gridBagConstraints_32.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints_32.insets = new java.awt.Insets(0, 16, 0, 16);
		signerCertificatePanel.add(certIcon, gridBagConstraints_32);

		ownerLabel.setFont(getFont());
		ownerLabel.setText("Vlastnik:");
		java.awt.GridBagConstraints gridBagConstraints_33 = new java.awt.GridBagConstraints();
		gridBagConstraints_33.gridx = 1;
		gridBagConstraints_33.gridy = 1;
		gridBagConstraints_33.gridwidth = 4;
		gridBagConstraints_33.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_33.insets = new java.awt.Insets(0, 8, 4, 8);
		signerCertificatePanel.add(ownerLabel, gridBagConstraints_33);

		certificateOwnerValue.setFont(UiUtils.boldFont.get());
		certificateOwnerValue.setText("VLASTNIK CERTIFIKATU");
		java.awt.GridBagConstraints gridBagConstraints_34 = new java.awt.GridBagConstraints();
		gridBagConstraints_34.gridx = 1;
		gridBagConstraints_34.gridy = 2;
		gridBagConstraints_34.gridwidth = 4;
		gridBagConstraints_34.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_34.insets = new java.awt.Insets(4, 8, 8, 8);
		signerCertificatePanel.add(certificateOwnerValue, gridBagConstraints_34);

		statusLabel.setFont(getFont());
		statusLabel.setText("Stav:");
		java.awt.GridBagConstraints gridBagConstraints_35 = new java.awt.GridBagConstraints();
		gridBagConstraints_35.gridx = 1;
		gridBagConstraints_35.gridy = 3;
		gridBagConstraints_35.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_35.insets = new java.awt.Insets(16, 8, 4, 8);
		signerCertificatePanel.add(statusLabel, gridBagConstraints_35);

		certificateStatusValue.setFont(UiUtils.defaultFont.get());
		certificateStatusValue.setForeground(new java.awt.Color(102, 153, 255));
		certificateStatusValue.setText("STAV CERTIFIKATU");
		java.awt.GridBagConstraints gridBagConstraints_36 = new java.awt.GridBagConstraints();
		gridBagConstraints_36.gridx = 2;
		gridBagConstraints_36.gridy = 3;
		gridBagConstraints_36.gridwidth = 3;
		gridBagConstraints_36.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_36.insets = new java.awt.Insets(16, 8, 4, 8);
		signerCertificatePanel.add(certificateStatusValue, gridBagConstraints_36);

		typeLabel.setFont(getFont());
		typeLabel.setText("Typ:");
		java.awt.GridBagConstraints gridBagConstraints_37 = new java.awt.GridBagConstraints();
		gridBagConstraints_37.gridx = 1;
		gridBagConstraints_37.gridy = 4;
		gridBagConstraints_37.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_37.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(typeLabel, gridBagConstraints_37);

		certificateTypeValue.setFont(getFont());
		certificateTypeValue.setText("TYP CERTIFIKATU");
		java.awt.GridBagConstraints gridBagConstraints_42 = new java.awt.GridBagConstraints();
		gridBagConstraints_42.gridx = 2;
		gridBagConstraints_42.gridy = 4;
		gridBagConstraints_42.gridwidth = 3;
		gridBagConstraints_42.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_42.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(certificateTypeValue, gridBagConstraints_42);

		issuerLabel.setFont(getFont());
		issuerLabel.setText("Vydavateľ:");
		java.awt.GridBagConstraints gridBagConstraints_43 = new java.awt.GridBagConstraints();
		gridBagConstraints_43.gridx = 1;
		gridBagConstraints_43.gridy = 5;
		gridBagConstraints_43.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_43.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(issuerLabel, gridBagConstraints_43);

		certificateIssuerValue.setFont(getFont());
		certificateIssuerValue.setText("VYDAVATEL");
		java.awt.GridBagConstraints gridBagConstraints_44 = new java.awt.GridBagConstraints();
		gridBagConstraints_44.gridx = 2;
		gridBagConstraints_44.gridy = 5;
		gridBagConstraints_44.gridwidth = 3;
		gridBagConstraints_44.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_44.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(certificateIssuerValue, gridBagConstraints_44);

		validFromLabel.setFont(getFont());
		validFromLabel.setText("Platnosť od:");
		java.awt.GridBagConstraints gridBagConstraints_45 = new java.awt.GridBagConstraints();
		gridBagConstraints_45.gridx = 1;
		gridBagConstraints_45.gridy = 6;
		gridBagConstraints_45.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_45.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(validFromLabel, gridBagConstraints_45);

		certValidFromValue.setFont(getFont());
		certValidFromValue.setText("DATUM OD");
		java.awt.GridBagConstraints gridBagConstraints_46 = new java.awt.GridBagConstraints();
		gridBagConstraints_46.gridx = 2;
		gridBagConstraints_46.gridy = 6;
		gridBagConstraints_46.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_46.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(certValidFromValue, gridBagConstraints_46);

		validToLabel.setFont(getFont());
		validToLabel.setText("do:");
		java.awt.GridBagConstraints gridBagConstraints_47 = new java.awt.GridBagConstraints();
		gridBagConstraints_47.gridx = 3;
		gridBagConstraints_47.gridy = 6;
		gridBagConstraints_47.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_47.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(validToLabel, gridBagConstraints_47);

		certificateValidToValue.setFont(getFont());
		certificateValidToValue.setText("DATUM DO");
		java.awt.GridBagConstraints gridBagConstraints_48 = new java.awt.GridBagConstraints();
		gridBagConstraints_48.gridx = 4;
		gridBagConstraints_48.gridy = 6;
		gridBagConstraints_48.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_48.insets = new java.awt.Insets(4, 8, 4, 8);
		signerCertificatePanel.add(certificateValidToValue, gridBagConstraints_48);

		certificateShowDetailsLabel.setForeground(new java.awt.Color(192, 25, 51));
		certificateShowDetailsLabel.setText("Zobraziť podrobnosti");
		certificateShowDetailsLabel.setFont(UiUtils.defaultFont.get());
		java.awt.GridBagConstraints gridBagConstraints_49 = new java.awt.GridBagConstraints();
		gridBagConstraints_49.gridx = 1;
		// The link is placed at row 10, and GridBagLayout gives the empty rows 7 to 9 no height.
		// Its weighty 1 makes this last row take the tab's spare height, which keeps the fields
		// packed at the top.
		gridBagConstraints_49.gridy = 10;
		gridBagConstraints_49.gridwidth = 3;
		gridBagConstraints_49.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_49.weighty = 1.0;
		gridBagConstraints_49.insets = new java.awt.Insets(16, 8, 4, 8);
		signerCertificatePanel.add(certificateShowDetailsLabel, gridBagConstraints_49);

		tabbedPanel.addTab("Certifikát podpisovateľa", signerCertificatePanel);

		timeStampsPanel.setLayout(new java.awt.GridBagLayout());

		oldiestTimeLabel.setFont(getFont());
		oldiestTimeLabel.setText("Čas najstaršej platnej časovej pečiatky:");
		java.awt.GridBagConstraints gridBagConstraints_50 = new java.awt.GridBagConstraints();
		gridBagConstraints_50.gridx = 0;
		gridBagConstraints_50.gridy = 0;
		gridBagConstraints_50.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_50.insets = new java.awt.Insets(16, 16, 0, 16);
		timeStampsPanel.add(oldiestTimeLabel, gridBagConstraints_50);

		oldiestTimeValue.setFont(getFont());
		oldiestTimeValue.setText("CAS");
		java.awt.GridBagConstraints gridBagConstraints_51 = new java.awt.GridBagConstraints();
		gridBagConstraints_51.gridx = 1;
		gridBagConstraints_51.gridy = 0;
		gridBagConstraints_51.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_51.insets = new java.awt.Insets(16, 0, 0, 16);
		timeStampsPanel.add(oldiestTimeValue, gridBagConstraints_51);

		// The table's scroll pane spans both columns and weighs 1 both ways, so it fills the tab
		// below the oldest-time line.
		jScrollPane2.setBorder(null);
		jScrollPane2.setMaximumSize(null);

		timeStampsTable.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		timeStampsTable.setFont(getFont());
		jScrollPane2.setViewportView(timeStampsTable);

		java.awt.GridBagConstraints gridBagConstraints_53 = new java.awt.GridBagConstraints();
		gridBagConstraints_53.gridx = 0;
		gridBagConstraints_53.gridy = 1;
		gridBagConstraints_53.gridwidth = 2;
		gridBagConstraints_53.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_53.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_53.weightx = 1.0;
		gridBagConstraints_53.weighty = 1.0;
		gridBagConstraints_53.insets = new java.awt.Insets(16, 16, 16, 16);
		timeStampsPanel.add(jScrollPane2, gridBagConstraints_53);

		tabbedPanel.addTab("Časové pečiatky", timeStampsPanel);

		signingPolicyPanel.setLayout(new java.awt.GridBagLayout());

		signPolicyIcon.setFont(getFont());
		signPolicyIcon.setText("ikonka");
		signPolicyIcon.setMaximumSize(new java.awt.Dimension(32, 32));
		signPolicyIcon.setMinimumSize(new java.awt.Dimension(32, 32));
		signPolicyIcon.setPreferredSize(new java.awt.Dimension(32, 32));
		java.awt.GridBagConstraints gridBagConstraints_54 = new java.awt.GridBagConstraints();
		gridBagConstraints_54.gridx = 0;
		gridBagConstraints_54.gridy = 0;
		gridBagConstraints_54.gridheight = 2;
		gridBagConstraints_54.ipady = 1;
		gridBagConstraints_54.insets = new java.awt.Insets(0, 16, 16, 16);
		signingPolicyPanel.add(signPolicyIcon, gridBagConstraints_54);

		designationLabel.setFont(getFont());
		designationLabel.setText("Určenie:");
		java.awt.GridBagConstraints gridBagConstraints_55 = new java.awt.GridBagConstraints();
		gridBagConstraints_55.gridx = 1;
		gridBagConstraints_55.gridy = 0;
		gridBagConstraints_55.gridwidth = 5;
		gridBagConstraints_55.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints_55.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_55.insets = new java.awt.Insets(16, 8, 4, 0);
		signingPolicyPanel.add(designationLabel, gridBagConstraints_55);

		jScrollPane1.setBorder(null);
		// The designation scroll pane shows no scroll bars and has a preferred height of 50
		// pixels. With line wrapping on, text taller than that is clipped rather than scrolled. A
		// preferred width of 0 leaves the width to weightx 1 across five columns.
		jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		jScrollPane1.setFont(getFont());
		jScrollPane1.setMaximumSize(null);
		jScrollPane1.setMinimumSize(new java.awt.Dimension(0, 50));
		jScrollPane1.setPreferredSize(new java.awt.Dimension(0, 50));

		// The area is read-only, borderless and has a fixed grey background, so policy text can be
		// selected but not edited.
		designationTextArea.setEditable(false);
		designationTextArea.setBackground(new java.awt.Color(240, 240, 240));
		designationTextArea.setColumns(80);
		designationTextArea.setFont(getFont());
		designationTextArea.setLineWrap(true);
		designationTextArea.setRows(5);
		designationTextArea.setTabSize(4);
		designationTextArea.setBorder(null);
		designationTextArea.setMaximumSize(null);
		jScrollPane1.setViewportView(designationTextArea);

		java.awt.GridBagConstraints gridBagConstraints_56 = new java.awt.GridBagConstraints();
		gridBagConstraints_56.gridx = 1;
		gridBagConstraints_56.gridy = 1;
		gridBagConstraints_56.gridwidth = 5;
		gridBagConstraints_56.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_56.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_56.weightx = 1.0;
		gridBagConstraints_56.insets = new java.awt.Insets(4, 4, 0, 0);
		signingPolicyPanel.add(jScrollPane1, gridBagConstraints_56);

		policyIdentificatorLabel.setFont(getFont());
		policyIdentificatorLabel.setText("Identifikátor (OID):");
		java.awt.GridBagConstraints gridBagConstraints_57 = new java.awt.GridBagConstraints();
		gridBagConstraints_57.gridx = 1;
		gridBagConstraints_57.gridy = 2;
		gridBagConstraints_57.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_57.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_57.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyIdentificatorLabel, gridBagConstraints_57);

		identificatorValue.setFont(getFont());
		identificatorValue.setText("IDENTIFIKATOR");
		java.awt.GridBagConstraints gridBagConstraints_58 = new java.awt.GridBagConstraints();
		gridBagConstraints_58.gridx = 2;
		gridBagConstraints_58.gridy = 2;
		gridBagConstraints_58.gridwidth = 3;
		gridBagConstraints_58.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_58.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_58.weightx = 1.0;
		gridBagConstraints_58.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(identificatorValue, gridBagConstraints_58);

		policyAddressLabel.setFont(getFont());
		policyAddressLabel.setText("Adresa (URI):");
		policyAddressLabel.setMaximumSize(null);
		policyAddressLabel.setMinimumSize(null);
		policyAddressLabel.setPreferredSize(null);
		java.awt.GridBagConstraints gridBagConstraints_59 = new java.awt.GridBagConstraints();
		gridBagConstraints_59.gridx = 1;
		gridBagConstraints_59.gridy = 3;
		gridBagConstraints_59.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_59.insets = new java.awt.Insets(4, 8, 4, 6);
		// The address value is a JXHyperlink, unlike the other policy values, which are plain
		// labels.
		signingPolicyPanel.add(policyAddressLabel, gridBagConstraints_59);

		addressValue.setBorder(null);
		addressValue.setText("ADRESA URI");
		addressValue.setFont(UiUtils.defaultFont.get());
		addressValue.setMargin(new java.awt.Insets(0, 0, 0, 0));
		java.awt.GridBagConstraints gridBagConstraints_60 = new java.awt.GridBagConstraints();
		gridBagConstraints_60.gridx = 2;
		gridBagConstraints_60.gridy = 3;
		gridBagConstraints_60.gridwidth = 3;
		gridBagConstraints_60.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_60.weightx = 1.0;
		gridBagConstraints_60.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(addressValue, gridBagConstraints_60);

		policyIssuerLabel.setFont(getFont());
		policyIssuerLabel.setText("Vydavateľ:");
		java.awt.GridBagConstraints gridBagConstraints_61 = new java.awt.GridBagConstraints();
		gridBagConstraints_61.gridx = 1;
		gridBagConstraints_61.gridy = 4;
		gridBagConstraints_61.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_61.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_61.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyIssuerLabel, gridBagConstraints_61);

		policyIssuerValue.setFont(getFont());
		policyIssuerValue.setText("VYDAVATEL");
		java.awt.GridBagConstraints gridBagConstraints_62 = new java.awt.GridBagConstraints();
		gridBagConstraints_62.gridx = 2;
		gridBagConstraints_62.gridy = 4;
		gridBagConstraints_62.gridwidth = 3;
		gridBagConstraints_62.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_62.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_62.weightx = 1.0;
		gridBagConstraints_62.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyIssuerValue, gridBagConstraints_62);

		policyIssueDateLabel.setFont(getFont());
		policyIssueDateLabel.setText("Dátum vydania:");
		java.awt.GridBagConstraints gridBagConstraints_63 = new java.awt.GridBagConstraints();
		gridBagConstraints_63.gridx = 1;
		gridBagConstraints_63.gridy = 5;
		gridBagConstraints_63.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_63.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_63.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyIssueDateLabel, gridBagConstraints_63);

		policyIssueDateValue.setFont(getFont());
		policyIssueDateValue.setText("DATUM VYDANIA");
		java.awt.GridBagConstraints gridBagConstraints_64 = new java.awt.GridBagConstraints();
		gridBagConstraints_64.gridx = 2;
		gridBagConstraints_64.gridy = 5;
		gridBagConstraints_64.gridwidth = 3;
		gridBagConstraints_64.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_64.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_64.weightx = 1.0;
		gridBagConstraints_64.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyIssueDateValue, gridBagConstraints_64);

		policyValidFromLabel.setFont(getFont());
		policyValidFromLabel.setText("Platnosť od:");
		java.awt.GridBagConstraints gridBagConstraints_65 = new java.awt.GridBagConstraints();
		gridBagConstraints_65.gridx = 1;
		gridBagConstraints_65.gridy = 6;
		gridBagConstraints_65.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_65.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_65.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyValidFromLabel, gridBagConstraints_65);

		policyValidFromValue.setFont(getFont());
		policyValidFromValue.setText("PLATNOST OD");
		java.awt.GridBagConstraints gridBagConstraints_66 = new java.awt.GridBagConstraints();
		gridBagConstraints_66.gridx = 2;
		gridBagConstraints_66.gridy = 6;
		// The from-value fills only vertically and has no weight, so the "to" caption follows it
		// directly, while the to-value in column 4 takes the spare width.
		gridBagConstraints_66.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints_66.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_66.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyValidFromValue, gridBagConstraints_66);

		policyValidToLabel.setFont(getFont());
		policyValidToLabel.setText("do:");
		policyValidToLabel.setMaximumSize(null);
		policyValidToLabel.setMinimumSize(null);
		policyValidToLabel.setPreferredSize(null);
		java.awt.GridBagConstraints gridBagConstraints_67 = new java.awt.GridBagConstraints();
		gridBagConstraints_67.gridx = 3;
		gridBagConstraints_67.gridy = 6;
		gridBagConstraints_67.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints_67.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_67.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyValidToLabel, gridBagConstraints_67);

		policyValidToValue.setFont(getFont());
		policyValidToValue.setText("PLATNOST DO");
		java.awt.GridBagConstraints gridBagConstraints_68 = new java.awt.GridBagConstraints();
		gridBagConstraints_68.gridx = 4;
		gridBagConstraints_68.gridy = 6;
		gridBagConstraints_68.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_68.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_68.weightx = 1.0;
		gridBagConstraints_68.insets = new java.awt.Insets(4, 8, 4, 6);
		signingPolicyPanel.add(policyValidToValue, gridBagConstraints_68);

		jPanel2.setLayout(new java.awt.GridBagLayout());

		policyShowDetailsLabel.setBorder(null);
		policyShowDetailsLabel.setForeground(new java.awt.Color(192, 25, 51));
		policyShowDetailsLabel.setFont(UiUtils.defaultFont.get());
		policyShowDetailsLabel.setLabel("Zobraziť podrobnosti");
		policyShowDetailsLabel.setMargin(new java.awt.Insets(0, 0, 0, 0));
		policyShowDetailsLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		policyShowDetailsLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		java.awt.GridBagConstraints gridBagConstraints_70 = new java.awt.GridBagConstraints();
		gridBagConstraints_70.gridx = 0;
		gridBagConstraints_70.gridy = 0;
		gridBagConstraints_70.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints_70.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_70.weightx = 1.0;
		gridBagConstraints_70.weighty = 1.0;
		gridBagConstraints_70.insets = new java.awt.Insets(24, 6, 0, 6);
		jPanel2.add(policyShowDetailsLabel, gridBagConstraints_70);

		// jPanel2 at row 7 weighs 1 both ways, so it takes the policy tab's leftover space and the
		// link inside it stays top-left under the fields.
		java.awt.GridBagConstraints gridBagConstraints_71 = new java.awt.GridBagConstraints();
		gridBagConstraints_71.gridx = 1;
		gridBagConstraints_71.gridy = 7;
		gridBagConstraints_71.gridwidth = 2;
		gridBagConstraints_71.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_71.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_71.weightx = 1.0;
		gridBagConstraints_71.weighty = 1.0;
		signingPolicyPanel.add(jPanel2, gridBagConstraints_71);

		tabbedPanel.addTab("Podpisová politika", signingPolicyPanel);

		java.awt.GridBagConstraints gridBagConstraints_1x = new java.awt.GridBagConstraints();
		gridBagConstraints_1x.gridx = 0;
		gridBagConstraints_1x.gridy = 0;
		gridBagConstraints_1x.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_1x.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints_1x.weightx = 1.0;
		gridBagConstraints_1x.weighty = 1.0;
		gridBagConstraints_1x.insets = new java.awt.Insets(0, 8, 0, 16);
		jPanel1.add(tabbedPanel, gridBagConstraints_1x);

		closeButton.setFont(getFont());
		closeButton.setText("Zatvoriť");
		closeButton.setMaximumSize(new java.awt.Dimension(71, 32));
		closeButton.setMinimumSize(new java.awt.Dimension(71, 32));
		closeButton.setPreferredSize(new java.awt.Dimension(71, 32));
		java.awt.GridBagConstraints gridBagConstraints_2x = new java.awt.GridBagConstraints();
		gridBagConstraints_2x.gridx = 0;
		gridBagConstraints_2x.gridy = 1;
		// The close button sits below the tabs, is pushed to the right edge by anchor EAST and
		// keeps a fixed size of 71 by 32.
		gridBagConstraints_2x.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints_2x.insets = new java.awt.Insets(8, 8, 16, 16);
		jPanel1.add(closeButton, gridBagConstraints_2x);

		mainSplitPane.setRightComponent(jPanel1);

		// The split pane fills this whole panel.
		java.awt.GridBagConstraints gridBagConstraints_3x = new java.awt.GridBagConstraints();
		gridBagConstraints_3x.gridx = 0;
		gridBagConstraints_3x.gridy = 0;
		gridBagConstraints_3x.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints_3x.weightx = 1.0;
		gridBagConstraints_3x.weighty = 1.0;
		add(mainSplitPane, gridBagConstraints_3x);
	}

	/**
	 * Refreshes all four tabs for one signature. The first three use only the argument. The
	 * time-stamp tab reads dataContext and the list selection, so the list must already point at
	 * this signature, as it does in modelChanged and in the selection listener. If an earlier step
	 * throws, the later tabs keep showing the previous signature.
	 */
	private void updateView(SignatureVerificationModel signatureModel) {

		updateOverviewTab(signatureModel);
		updateCertificateTab(signatureModel);
		updatePolicyTab(signatureModel);
		updateTimestampTab();
	}

	private void updateOverviewTab(SignatureVerificationModel signatureModel) {

		// All overview texts come from static helpers on SignatureAttributeTableModel that read
		// the signature status; only the type text also uses the verify result.
		signTypeValue.setText(SignatureAttributeTableModel.getSignatureTypeAndTimeText(signatureModel.getSignatureStatus(), signatureModel.getVerifyResult()));
		signStatusValue.setText(SignatureAttributeTableModel.getValidityText(signatureModel.getSignatureStatus()));
		verificationTimeValue.setText(SignatureAttributeTableModel.getValidationTimeText(signatureModel.getSignatureStatus()));

		// The date-and-time field reuses the validation-time text only when the status reports its
		// time as coming from a time stamp. Otherwise it is left blank, and the time appears only
		// on the verification-time line.
		if (signatureModel.getSignatureStatus().isTimeFromTS()) {
			signatureDateAndTimeValue.setText(SignatureAttributeTableModel.getValidationTimeText(signatureModel.getSignatureStatus()));
		} else {
			signatureDateAndTimeValue.setText("");
		}
		signaturePlaceValue.setText(SignatureAttributeTableModel.getPlaceText(signatureModel.getSignatureStatus()));
		signReasonValue.setText(SignatureAttributeTableModel.getCommitmentsText(signatureModel.getSignatureStatus()));
		// The baseline profile level string is shown as the status returns it.
		signDetailsValue.setText(signatureModel.getSignatureStatus().getBaselineProfileLevel());
	}

	/**
	 * Fills the certificate tab from the signer's CertificateHolder. Only the chain text is
	 * guarded: a failure there logs a warning and shows "[NA]", while an exception from the lines
	 * before it reaches updateView.
	 */
	private void updateCertificateTab(SignatureVerificationModel signatureModel) {

		final CertificateHolder signingCert = signatureModel.getCertificate();
		certificateOwnerValue.setText(signingCert.getSubject().getCommonName());
		// The helper receives both the status and the target label, so it decides itself what to
		// put on certificateStatusValue.
		UiUtils.applyCertificateStatus(signatureModel.getCertificateStatus2(), certificateStatusValue);
		certificateTypeValue.setText(CertUtils.describeCertificateType(signingCert, true));
		certificateIssuerValue.setText(signingCert.getIssuer().getCommonName());
		// Both validity bounds go through the same formatter as the policy dates and the oldest
		// time-stamp time, so all tabs show times in one format.
		certValidFromValue.setText(UiUtils.formatLongDateTimeUtc(signingCert.getStartDate().getDate()));
		certificateValidToValue.setText(UiUtils.formatLongDateTimeUtc(signingCert.getEndDate().getDate()));

		try {
			// Catching Exception covers a missing path info as well as any failure while joining
			// the chain. Either way the tab keeps the owner, issuer and validity already filled
			// in.
			certificatePathValue.setText(UiUtils.joinCertificateChain(signatureModel.getSignatureStatus().getCertificatePathInfo().getCertificatePath()));
		} catch (Exception e) {
			log.warn("cannot get valid certificate path", e);
			certificatePathValue.setText("[NA]");
		}
	}

	/**
	 * Starts by blanking every policy field, so a signature with less policy data never shows
	 * values left over from the one shown before. Three cases follow. With no signer policy, the
	 * details link is hidden. With policy content, that content is parsed and fills all fields.
	 * Otherwise only an OID, when present, fills the identifier.
	 */
	private void updatePolicyTab(SignatureVerificationModel signatureModel) {

		addressValue.setText("");
		policyIssueDateValue.setText("");
		designationTextArea.setText("");
		identificatorValue.setText("");
		// The issuer caption is cleared along with the values; only the parsed-document branch
		// below sets its text again.
		policyIssuerLabel.setText("");
		policyIssuerValue.setText("");
		policyValidFromValue.setText("");
		policyValidToValue.setText("");

		if (signatureModel.getSignatureStatus().getSignerPolicy() == null) {
			policyShowDetailsLabel.setVisible(false);
		} else {
			if (signatureModel.getSignatureStatus().getSignerPolicy().getContent() != null) {
				SignaturePolicyDocument signaturePolicy;
				try {
					// A parsing failure is rethrown unchecked through Guava's
					// Throwables.propagate. That ends updateView here: the policy fields stay
					// blank and the time-stamp tab is not refreshed.
					signaturePolicy = new SignaturePolicyDocument(signatureModel.getSignatureStatus().getSignerPolicy().getContent());
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
				final PolicyDetails policyInfo = signaturePolicy.getPolicyInfo();

				addressValue.setText(policyInfo.getAddress());
				policyIssueDateValue.setText(UiUtils.formatLongDateTimeUtc(policyInfo.getIssueDate()));
				designationTextArea.setText(policyInfo.getDesignation());
				identificatorValue.setText(policyInfo.getIdentifier());
				policyIssuerLabel.setText(app.security.strings.SecurityStringBundles.signature.issuerText());
				policyIssuerValue.setText(policyInfo.getIssuer().getName());
				policyValidFromValue.setText(UiUtils.formatLongDateTimeUtc(policyInfo.getValidity().getPeriod().getFrom()));
				policyValidToValue.setText(UiUtils.formatLongDateTimeUtc(policyInfo.getValidity().getPeriod().getTo()));

				policyShowDetailsLabel.setEnabled(true);
				policyShowDetailsLabel.setVisible(true);
				// The link colour is set to PRIMARY_RED for its normal, unclicked and clicked
				// states, so it does not change colour after a click.
				policyShowDetailsLabel.setForeground(QConstants.PRIMARY_RED);
				policyShowDetailsLabel.setUnclickedColor(QConstants.PRIMARY_RED);
				policyShowDetailsLabel.setClickedColor(QConstants.PRIMARY_RED);
			} else if (signatureModel.getSignatureStatus().getSignerPolicy().getOid() != null) {
				// With only an OID, the identifier field shows it and all other fields stay blank.
				identificatorValue.setText(signatureModel.getSignatureStatus().getSignerPolicy().getOid());
			}
		}
	}

	/**
	 * Does two jobs. It finds the oldest validation time across all signatures in dataContext,
	 * which does not depend on the selection. It also builds a fresh table model for the selected
	 * signature.
	 */
	private void updateTimestampTab() {

		// Row 0 decides between a formatted time and "[NA]". If row 0 has a validation time, every
		// other row's validation time is compared with it, and rows without a validation time are
		// skipped.
		if (dataContext.getRows().get(0).getSignatureStatus().getValidationTime() != null) {
			Date la = dataContext.getRows().get(0).getSignatureStatus().getValidationTime();
			// Example: validation times of 10:00 for row 0, 09:00 for row 1, none for row 2 and
			// 11:00 for row 3. la starts at 10:00, drops to 09:00 at row 1, skips row 2 and keeps
			// 09:00 past row 3. With a single row the loop does not run, and row 0's own time is
			// shown. Because before is strict, an equal time keeps the value already held.
			for (int i = 1; i < dataContext.getRows().size(); i++) {
				Date t = dataContext.getRows().get(i).getSignatureStatus().getValidationTime();
				if (t != null && t.before(la)) {
					la = t;
				}
			}
			oldiestTimeValue.setText(UiUtils.formatLongDateTimeUtc(la));
		} else {
			oldiestTimeValue.setText("[NA]");
		}

		// Each shown signature gets a new table model. With JTable's default of creating columns
		// from the model, setModel rebuilds the columns and drops any per-column renderer. That is
		// why column 0's hyperlink renderer is set again right after every setModel.
		timeStampsTable.setModel(new TimeStampsTableModel(dataContext.getRows().get(signaturesList.getSelectedIndex())));
		timeStampsTable.getColumnModel().getColumn(0).setCellRenderer(new HyperlinkCellRenderer());

		// Default renderer for String-typed columns, with 5 pixels of left padding. Column 0 keeps
		// its hyperlink renderer because a renderer set on a column takes precedence over the
		// table's class defaults.
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		timeStampsTable.setDefaultRenderer(String.class, rightRenderer);
	}

	// Variables declaration - do not modify
	private org.jdesktop.swingx.JXHyperlink addressValue;
	private javax.swing.JLabel certIcon;
	private javax.swing.JPanel certPathPanel;
	private javax.swing.JLabel certValidFromValue;
	private javax.swing.JLabel certificateIssuerValue;
	private javax.swing.JLabel certificateOwnerValue;
	private javax.swing.JLabel certificatePathLabel;
	/**
	 * Shows the joined certificate chain, or "[NA]" when it can't be built.
	 */
	private javax.swing.JLabel certificatePathValue;
	/**
	 * Declared as JXHyperlink but created as a HyperlinkLabel. Its action goes to the presenter's
	 * showCertificatePath.
	 */
	private org.jdesktop.swingx.JXHyperlink certificateShowDetailsLabel;
	private javax.swing.JLabel certificateStatusValue;
	private javax.swing.JLabel certificateTypeValue;
	private javax.swing.JLabel certificateValidToValue;
	/**
	 * Created as a CloseButton and styled in customInitComponents; its action disposes the parent
	 * window.
	 */
	private javax.swing.JButton closeButton;
	private javax.swing.JPanel datePanel;
	private javax.swing.JLabel designationLabel;
	/**
	 * Holds the policy designation. It is cleared on every signature change and filled only from a
	 * parsed policy document.
	 */
	private javax.swing.JTextArea designationTextArea;
	/**
	 * Holds the policy identifier, taken from the parsed document or, when there is no content,
	 * from the bare OID.
	 */
	private javax.swing.JLabel identificatorValue;
	private javax.swing.JLabel issuerLabel;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JPanel leftPanel;
	private javax.swing.JSplitPane mainSplitPane;
	private javax.swing.JLabel oldiestTimeLabel;
	/**
	 * Shows the oldest validation time across all signatures, or "[NA]" when row 0 has none.
	 */
	private javax.swing.JLabel oldiestTimeValue;
	private javax.swing.JPanel overview;
	private javax.swing.JLabel ownerLabel;
	private javax.swing.JPanel placePanel;
	private javax.swing.JLabel policyAddressLabel;
	private javax.swing.JLabel policyIdentificatorLabel;
	private javax.swing.JLabel policyIssueDateLabel;
	private javax.swing.JLabel policyIssueDateValue;
	private javax.swing.JLabel policyIssuerLabel;
	private javax.swing.JLabel policyIssuerValue;
	/**
	 * updatePolicyTab sets its visibility, and its action handler checks that visibility before
	 * calling the presenter.
	 */
	private org.jdesktop.swingx.JXHyperlink policyShowDetailsLabel;
	private javax.swing.JLabel policyValidFromLabel;
	private javax.swing.JLabel policyValidFromValue;
	private javax.swing.JLabel policyValidToLabel;
	private javax.swing.JLabel policyValidToValue;
	private javax.swing.JPanel reasonPanel;
	private javax.swing.JPanel rightPanel;
	private javax.swing.JLabel signDateAndTimeIcon;
	private javax.swing.JLabel signDetailsIcon;
	private javax.swing.JLabel signDetailsLabel;
	private javax.swing.JPanel signDetailsPanel;
	private javax.swing.JLabel signDetailsValue;
	private javax.swing.JLabel signPlaceIcon;
	private javax.swing.JLabel signPolicyIcon;
	private javax.swing.JLabel signReasonIcon;
	private javax.swing.JLabel signReasonValue;
	private javax.swing.JLabel signStatusIcon;
	private javax.swing.JLabel signStatusValue;
	private javax.swing.JLabel signTypeIcon;
	private javax.swing.JLabel signTypeValue;
	private javax.swing.JLabel signatureDateAndTimeLabel;
	/**
	 * Blank unless the signature's time came from a time stamp.
	 */
	private javax.swing.JLabel signatureDateAndTimeValue;
	private javax.swing.JLabel signaturePlaceLabel;
	private javax.swing.JLabel signaturePlaceValue;
	private javax.swing.JLabel signatureReasonLabel;
	private javax.swing.JLabel signatureStatusLabel;
	private javax.swing.JLabel signatureTypeLabel;
	/**
	 * Its selected index is the shared cursor into dataContext rows; getSelectedSignature and
	 * updateTimestampTab both read it.
	 */
	private org.jdesktop.swingx.JXList signaturesList;
	private javax.swing.JPanel signaturesListPanel;
	private javax.swing.JPanel signerCertificatePanel;
	private javax.swing.JPanel signingPolicyPanel;
	private javax.swing.JPanel statePanel;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JTabbedPane tabbedPanel;
	private javax.swing.JPanel timeStampsPanel;
	/**
	 * Gets a new TimeStampsTableModel for each shown signature. A double-click on a cell opens the
	 * certificate path of the selected time stamp.
	 */
	private org.jdesktop.swingx.JXTable timeStampsTable;
	private javax.swing.JPanel topPanel;
	private javax.swing.JLabel typeLabel;
	private javax.swing.JPanel typePanel;
	private javax.swing.JLabel validFromLabel;
	private javax.swing.JLabel validToLabel;
	private javax.swing.JPanel verifTimePanel;
	private javax.swing.JLabel verificationTimeLabel;
	/**
	 * The overview's verification-time text. When the time came from a time stamp, the
	 * date-and-time field shows the same text.
	 */
	private javax.swing.JLabel verificationTimeValue;
	// End of variables declaration
}
