/*
 * Shows a document either as an embedded ICEpdf view or, when the document is not supported, as a
 * message with a link that hands the click to a caller-supplied callback. The panel uses a
 * CardLayout with two cards, "cardPdf" and "cardExternalViewer", and openDocument picks which one
 * is shown. The constructor builds the single SwingController that every viewing, paging, zoom and
 * print method delegates to. The status label that setEnabled toggles comes from the viewer
 * builder, so it exists only after construction.
 */
package com.brisarex.components;

import app.documents.Document2;

import com.brisarex.PolicyEntry;
import com.brisarex.common.PerfMetrics;
import com.brisarex.components.swing.HyperlinkLabel;
import com.brisarex.document.PrerequisiteException;
import com.brisarex.dortara.app.utils.SwingEventHandlers;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.DocumentView;

public final class DocumentViewerPanel extends JPanel {

	private static final Logger log = LogManager.getLogger(DocumentViewerPanel.class);

	private final SwingController icepdfController;
	private JLabel openDocInfoLabel;

	/**
	 * Null until a caller sets it; the link handler reads it at click time, so it may be set after
	 * construction or replaced later.
	 */
	private Consumer<ActionEvent> openInExternalEvent = null;

	public void setOpenInExternalEvent(Consumer<ActionEvent> val) {
		openInExternalEvent = val;
	}

	public JLabel getOpenDocInfoLabel() {
		return openDocInfoLabel;
	}

	/**
	 * Besides the normal enabled state, this shows or hides the viewer's status label through
	 * enableDocumentOpening.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		enableDocumentOpening(enabled);
	}

	public void enableDocumentOpening(boolean newState) {
		getOpenDocInfoLabel().setVisible(newState);
	}

	public DocumentViewerPanel() {
		super(new CardLayout());

		// Panel with pdf view
		JPanel pdfPanel = new JPanel(new BorderLayout());

		// Panel with message "open document in external application"
		JPanel messagePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		messagePanel.add(new JLabel("Nie je možné zobraziť náhľad dokumentu."), gridBagConstraints);
		HyperlinkLabel hyperlinkLabel = new HyperlinkLabel("Zobraziť v externej aplikácii.");
		// The null check runs on each click, so a click before any callback is set does nothing.
		SwingEventHandlers.addButtonActionListener(hyperlinkLabel, (ActionListener) event -> {
			if (openInExternalEvent != null) {
				openInExternalEvent.accept(event);
			}
		});
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		messagePanel.add(hyperlinkLabel, gridBagConstraints);

		icepdfController = createSwingController();
		addIcePdfToPanel(pdfPanel, icepdfController);

		// The card names must match the strings passed to CardLayout.show in openDocument and
		// openPdfDocument.
		add(pdfPanel, "cardPdf");
		add(messagePanel, "cardExternalViewer");
	}

	private void openDocument(byte[] document) throws PrerequisiteException {
		openPdfDocument(document, "", "");
	}

	/**
	 * A document is shown in the viewer if PolicyEntry accepts either its name or its hash; only
	 * when both checks fail is the external-viewer card shown and the controller left untouched.
	 */
	public void openDocument(Document2 document) throws PrerequisiteException {
		if (PolicyEntry.isSupportedName(document.getName2()) || PolicyEntry.isSupportedHash(document.getHash())) {
			openDocument(document.getData());
		} else {
			// Document is not supported, show button to open it in default application
			((CardLayout) (getLayout())).show(this, "cardExternalViewer");
		}
	}

	private void openPdfDocument(byte[] document, String location, String title) {
		// Passes the whole byte array (offset 0, length document.length), so a null array fails
		// here with a NullPointerException before the card is switched.
		icepdfController.openDocument(document, 0, document.length, location, title);

		((CardLayout) (getLayout())).show(this, "cardPdf");
	}

	public void closeDocument() {
		icepdfController.closeDocument();
	}

	public void setToolBarVisibility(boolean visible) {
		icepdfController.setToolBarVisible(visible);
	}

	public Rectangle getDocumentBounds(int page) {
		return icepdfController.getDocumentViewController().getDocumentViewModel().getPageBounds(page);
	}

	public DocumentView getDocumentView() {
		return icepdfController.getDocumentViewController().getDocumentView();
	}

	public float getZoom() {
		return icepdfController.getDocumentViewController().getZoom();
	}

	/**
	 * Returns the current page number.
	 * 
	 * @return current page number.
	 */
	public int getCurrentPageNumber() {
		return icepdfController.getCurrentPageNumber();
	}

	/**
	 * The view mode is set before showPage so that the requested page is the one brought into
	 * view.
	 */
	public void setCurrentPage(int page) {
		icepdfController.setPageViewMode(1, true);
		icepdfController.showPage(page);
	}

	public void setDocumentToActualSize() {
		icepdfController.setPageFitMode(3, false);
	}

	public void zoomIn() {
		icepdfController.zoomIn();
	}

	public void zoomOut() {
		icepdfController.zoomOut();
	}
	public void setZoom(float zoom) {
		icepdfController.setZoom(zoom);
	}

	public void print() {
		icepdfController.print(true);
	}

	/**
	 * The controller is flagged as embedded because its view is placed inside this panel rather
	 * than in a window of its own.
	 */
	private SwingController createSwingController() {
		SwingController controller = new SwingController();
		controller.setIsEmbeddedComponent(true);
		return controller;
	}

	private void addIcePdfToPanel(JComponent container, SwingController controller) {
		// The build time is logged in whole milliseconds, truncated: for example 12,500,000 ns
		// elapsed is logged as 12.
		long baselineUiBuildStartNs = System.nanoTime();
		PdfViewBuilder holder = new PdfViewBuilder(controller);
		JPanel viewerComponentPanel = holder.buildViewerPanel();
		PerfMetrics.logMetric(log, "startup.ui_gap.viewer.ice_view_build",
				java.util.concurrent.TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - baselineUiBuildStartNs));
		viewerComponentPanel.setMinimumSize(new java.awt.Dimension(300, 500));

		// This label is what enableDocumentOpening and setEnabled show or hide, so it must be
		// assigned here during construction before those methods are used.
		openDocInfoLabel = holder.getStatusLabel();

		// Key bindings are installed on the built viewer panel so that keyboard shortcuts reach
		// the controller when that panel has focus.
		ComponentKeyBinding.install(controller, viewerComponentPanel);

		container.add(viewerComponentPanel);
	}
}
