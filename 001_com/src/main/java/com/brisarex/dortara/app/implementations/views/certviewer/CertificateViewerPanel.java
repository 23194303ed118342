/*
 * Shows a certificate path: a tree of the path's certificates on top, a tabbed pane of details for
 * the selected certificate in the middle, and export and close buttons at the bottom. modelChanged
 * stores the CertificatePathModel, rebuilds the tree from its entries, selects the first row and
 * calls updateView. Later selection changes run updateView again under a wait cursor. updateView
 * maps the selected tree row to the entry at the same index and rebuilds the overview,
 * certificate, CRL, OCSP and raw-data tabs, adding the CRL and OCSP tabs only when the entry has
 * them. The export buttons open a binary/text popup that forwards to the controller, and a double
 * click opens a new viewer built from the selected certificate. The static onTreeItemClick is also
 * used by CrlPrinterPanel's tree table.
 */
package com.brisarex.dortara.app.implementations.views.certviewer;

import controllers.CertificateViewerController;
import app.ui.Services;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import ocsp.OcspResponse;

import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.buttons.CloseButton;
import com.brisarex.components.swing.buttons.CustomButton;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.CertificateNode;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.ListTreeModel;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;

public class CertificateViewerPanel extends JPanelView<CertificatePathModel, CertificateViewerController> {
    private static final Logger log = LogManager.getLogger(CertificateViewerPanel.class);

    /**
     * Set by modelChanged and read by updateView, initOverviewTab and getSelectedCertificate, so
     * none of those may run before the first model arrives.
     */
    private CertificatePathModel dataContext;

    @Override
    public void modelChanged(CertificatePathModel dataContext) {
        this.dataContext = dataContext;

        // Setting null first drops the old model and empties the selection; while the selection is
        // empty, the selection listener returns without rendering anything.
        certificateRouteTree.setModel(null);
        // Each tree node comes from one entry's certificate, in entries order;
        // getSelectedCertificate relies on that order to map a row back to its entry.
        certificateRouteTree.setModel(
                new ListTreeModel(dataContext.getEntries().stream().map(i -> i.certificate).collect(Collectors.toList())));
        // getSelectedCertificate treats row numbers as entry positions, which needs every row
        // visible; expandAll, together with the collapse veto set in the constructor, keeps them
        // visible.
        certificateRouteTree.expandAll();
        certificateRouteTree.setSelectionRow(0);

        // Also called directly here, so the first entry's tabs are built right away on the calling
        // thread.
        updateView();
    }

    public CertificateViewerPanel() {
        initComponents();
        initResourceBundles();
        // Every collapse is vetoed, so once expandAll has run the tree stays fully open and no row
        // disappears or shifts the row numbering.
        certificateRouteTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                throw new ExpandVetoException(event, "strom certifikatov sa neda collapsovat");
            }
        });
    }

    /**
     * Titles are set by index, so they depend on initComponents having added exactly five tabs in
     * the order overview, certificate, CRL, OCSP, data; updateView later removes those tabs and
     * re-adds them with the same titles.
     */
    private void initResourceBundles() {
        certificateTabbedPane.setTitleAt(0, app.bundles.StringBundles.commonStrings.overviewText());
        certificateTabbedPane.setTitleAt(1, app.security.strings.SecurityStringBundles.certificate.certificate());
        certificateTabbedPane.setTitleAt(2, app.security.strings.SecurityStringBundles.certificate.crlEntry());
        certificateTabbedPane.setTitleAt(3, app.security.strings.SecurityStringBundles.certificate.ocspEntry());
        certificateTabbedPane.setTitleAt(4, app.security.strings.SecurityStringBundles.certificate.certificateData());
        certificateTabbedPane.setFocusable(false);
        certificateRouteLabel.setText(app.security.strings.SecurityStringBundles.certificate.certificateRoute());
        exportCertificateButton.setText(Services.securityStrings.certificate.exportCertificate());
        exportCertificateButton.setText(Services.securityStrings.certificate.exportCertificate());
        UiUtils.styleButton(closeButton);
        certificateRouteTree.setOpenIcon(Services.icons.certificateIcon16());
        certificateRouteTree.setLeafIcon(Services.icons.certificateIcon16());
        certificateRouteTree.setClosedIcon(Services.icons.certificateIcon16());
        certificateRouteTree.setRowHeight(24);
    }

    /**
     * Returns the node at the end of the selected row's path; empty when nothing is selected (row
     * -1) or the row has no path.
     */
    private static Optional<Object> getSelectedItem(JXTreeTable treeTable) {
        int selectedRow = treeTable.getSelectedRow();
        if (selectedRow >= 0) {
            TreePath pathForRow = treeTable.getPathForRow(selectedRow);
            if (pathForRow != null) {
                return Optional.ofNullable(pathForRow.getLastPathComponent());
            }
        }
        return Optional.empty();
    }

    // The root row shows a report of the raw encoded data, any other row the details of its node.
    public static void onTreeItemClick(JXTreeTable treeTable, JTextArea detailsTextArea, byte[] additionalDataForRootRow) {
        // Row 0 is the table's root row, and the raw bytes passed in are used only for that row.
        if (treeTable.getSelectedRow() == 0) {
            try {
                detailsTextArea.setText(UiUtils.buildHashReport(additionalDataForRootRow));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                detailsTextArea.setText("");
            }
        }
        else {
            Optional<Object> selectedItem = getSelectedItem(treeTable);
            if (selectedItem.isPresent()) {
                // Every non-root node is expected to be a CertificateNode; the cast throws for any
                // other node type.
                detailsTextArea.setText(((CertificateNode) selectedItem.get()).getDetails());
            }
            else {
                detailsTextArea.setText("");
            }
        }
    }

    @Override
    protected void initEvents() {
        certificateRouteTree.addTreeSelectionListener(event -> {
            // Clearing or replacing the model empties the selection; there is nothing to show then.
            if (certificateRouteTree.isSelectionEmpty()) {
                return;
            }
            // The rebuild runs through BackgroundTaskRunner with a wait cursor shown over this
            // panel.
            BackgroundTaskRunner.runWithWaitCursor(CertificateViewerPanel.this, () -> {
                updateView();
            });

        });

        SwingEventHandlers.addEdtMouseListener(certificateRouteTree, new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double clicks act, and the certificate opened is the one currently
                // selected, not necessarily the row under the pointer.
                if (e.getClickCount() == 2) {
                    com.brisarex.dortara.app.CertificateViewerController certificateViewer = new com.brisarex.dortara.app.CertificateViewerController(
                            CertificatePathModel.createPath(getSelectedCertificate().certificate));
                    // The new viewer window is parented to the window that holds this tree.
                    certificateViewer.showInWindow(UiUtils.getParentWindow(certificateRouteTree));
                }
            }
        });

        // The first action passed to showPopup is the binary one, so viewCertificate is bound to
        // "binary" and saveCertificate to "text".
        SwingEventHandlers.addButtonActionListener(exportCertificateButton, e -> {
            showPopup(() -> {
                // A controller may not be attached; in that case the menu choice does nothing.
                if (getController() != null) {
                    getController().viewCertificate();
                }
            }, () -> {
                if (getController() != null) {
                    getController().saveCertificate();
                }
            });
        });

        // Same popup pattern for the selected entry's CRL or OCSP: viewCertificateDetails is bound
        // to "binary" and saveCertificateDetails to "text".
        SwingEventHandlers.addButtonActionListener(exportCrlOrOcspButton, e -> {
            showPopup(() -> {
                if (getController() != null) {
                    getController().viewCertificateDetails();
                }
            }, () -> {
                if (getController() != null) {
                    getController().saveCertificateDetails();
                }
            });
        });
    }

    /**
     * Builds a new two-item popup on each call, so no menu state carries over between clicks.
     */
    protected void showPopup(Runnable binaryAction, Runnable txtAction) {
        JMenuItem toBinary = new JMenuItem("binary");
        SwingEventHandlers.addButtonActionListener(toBinary, e -> binaryAction.run());
        JMenuItem toText = new JMenuItem("text");
        SwingEventHandlers.addButtonActionListener(toText, e -> txtAction.run());

        JPopupMenu pm = new JPopupMenu();
        pm.add(toBinary);
        pm.add(toText);
        // The pointer's screen position is converted into this panel's coordinates so the popup
        // opens under the mouse; e.g. with the pointer at screen (500, 300) and the panel's
        // top-left at screen (200, 100), the popup shows at (300, 200).
        Point p = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(p, this);
        pm.show(this, p.x, p.y);
    }

    /**
     * Rebuilds each tab's content for the selected entry, then re-adds the tabs, so the set of
     * tabs always matches that entry.
     */
    private void updateView() {
        // Removing all tabs first is what lets the CRL and OCSP tabs be left out when the entry
        // has neither.
        certificateTabbedPane.removeAll();
        CertificatePathModel.CertificatePathEntry cert = getSelectedCertificate();

        initOverviewTab(cert.certificate);
        initCertificateTab(cert);
        // The CRL and OCSP containers are cleared even when the entry lacks them, so no content
        // from the previous entry remains.
        initCrlTab(cert.crl);
        initOcspTab(cert.ocsp);

        initCertificateDataTab(cert.certificate);
        certificateTabbedPane.repaint();

        certificateTabbedPane.addTab(app.bundles.StringBundles.commonStrings.overviewText(),
                overviewPanel);
        certificateTabbedPane.addTab(app.security.strings.SecurityStringBundles.certificate.certificate(),
                certPrinterPanel);
        if (cert.crl.isPresent()) {
            certificateTabbedPane.addTab(app.security.strings.SecurityStringBundles.certificate.crlEntry(), crlPrinterPanel);
        }
        if (cert.ocsp.isPresent()) {
            certificateTabbedPane.addTab(app.security.strings.SecurityStringBundles.certificate.ocspEntry(), ocspPrinterPanel);
        }
        certificateTabbedPane.addTab(app.security.strings.SecurityStringBundles.certificate.certificateData(), certificateDataPanel);

        // When an entry has both a CRL and an OCSP response, the button is labelled for the CRL;
        // with neither, the label is left unchanged and the button is hidden.
        if (cert.crl.isPresent()) {
            exportCrlOrOcspButton.setText(Services.securityStrings.crl.exportCrl());
        } else if (cert.ocsp.isPresent()) {
            exportCrlOrOcspButton.setText(Services.securityStrings.crl.exportOcsp());
        }
        exportCrlOrOcspButton.setVisible(cert.crl.isPresent() || cert.ocsp.isPresent());
    }

    private void initCertificateTab(CertificatePathModel.CertificatePathEntry cert) {
        certPrinterPanel.removeAll();
        certPrinterPanel.repaint();
        // Each rebuild creates a new CertificatePrinterPanel and places only the panel it returns
        // into the container.
        CertificatePrinterPanel certificatePrinterPanel = new CertificatePrinterPanel(cert);
        certPrinterPanel.add(certificatePrinterPanel.getPanel(), BorderLayout.CENTER);
    }

    private void initCrlTab(Optional<CrlHolder> crl) {
        crlPrinterPanel.removeAll();
        crlPrinterPanel.repaint();
        if (crl.isPresent()) {
            // The local variable shadows the field of the same name; this. refers to the container
            // that receives the CRL view.
            CrlPrinterPanel crlPrinterPanel = new CrlPrinterPanel(crl.get());
            this.crlPrinterPanel.add(crlPrinterPanel.getPanel(), BorderLayout.CENTER);
        }
    }

    private void initOcspTab(Optional<OcspResponse> ocsp) {
        ocspPrinterPanel.removeAll();
        ocspPrinterPanel.repaint();
        if (ocsp.isPresent()) {
            OcspPrinterPanel ocspPrinterPanel = new OcspPrinterPanel(ocsp.get());
            this.ocspPrinterPanel.add(ocspPrinterPanel.getPanel(), BorderLayout.CENTER);
        }
    }

    private void initCertificateDataTab(CertificateHolder cert) {
        certificateDataPanel.removeAll();
        certificateDataPanel.repaint();
        CertificateDataPanel certificateDataPanel1 = new CertificateDataPanel(cert);
        certificateDataPanel.add(certificateDataPanel1, BorderLayout.CENTER);
    }

    private void initOverviewTab(CertificateHolder cert) {
        overviewPanel.removeAll();
        overviewPanel.repaint();
        // The overview gets the certificate's status from dataContext.findStatus, so modelChanged
        // must have run first.
        CertificateOverviewPanel certificateOverviewPanel = new CertificateOverviewPanel(cert, dataContext.findStatus(cert));
        overviewPanel.add(certificateOverviewPanel, BorderLayout.CENTER);
    }

    public CertificatePathModel.CertificatePathEntry getSelectedCertificate() {
        // Takes the first selected row as an index into the model's entries; it needs a non-empty
        // selection and tree rows that line up with the entries.
        int row = certificateRouteTree.getSelectionRows()[0];
        return dataContext.getEntries().get(row);
    }

    private JButton closeButton;

    private JButton exportCertificateButton;
    private JButton exportCrlOrOcspButton;

    private JLabel certificateRouteLabel;
    private JTabbedPane certificateTabbedPane;
    private JXTree certificateRouteTree;
    private JScrollPane jScrollPane3;
    private JPanel bottomPanel;
    private JPanel certPrinterPanel;
    private JPanel crlPrinterPanel;
    private JPanel ocspPrinterPanel;
    private JPanel certificateDataPanel;
    private JPanel mainPanel;
    private JPanel overviewPanel;
    private JPanel topPanel;

    /**
     * Lays out a GridBag: the route label and tree in a fixed-height top panel, the tab pane
     * filling the middle with an 8 px gap above it, and a bottom row of buttons.
     */
    private void initComponents() 
    {
         mainPanel = new JPanel();
         topPanel = new JPanel();
         certificateRouteLabel = new JLabel();
         jScrollPane3 = new JScrollPane();
         certificateRouteTree = new JXTree();
         certificateTabbedPane = new JTabbedPane();
         overviewPanel = new JPanel();
         certPrinterPanel = new JPanel();
         crlPrinterPanel = new JPanel();
         ocspPrinterPanel = new JPanel();
         certificateDataPanel = new JPanel();
         bottomPanel = new JPanel();
         exportCertificateButton = new CustomButton();
         closeButton = new CloseButton();
         exportCrlOrOcspButton = new CustomButton();
         GridBagConstraints gridBagConstraints;

        setFont(UiUtils.defaultFont.get());
        setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        mainPanel.setFont(UiUtils.defaultFont.get());
        mainPanel.setLayout(new GridBagLayout());

        topPanel.setFont(mainPanel.getFont());
        topPanel.setMinimumSize(new Dimension(100, 130));
        topPanel.setPreferredSize(new Dimension(100, 130));
        topPanel.setLayout(new GridBagLayout());

        certificateRouteLabel.setFont(getFont());
        // Placeholder text; initResourceBundles replaces it.
        certificateRouteLabel.setText("Certifikačná cesta:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        topPanel.add(certificateRouteLabel, gridBagConstraints);

        jScrollPane3.setMinimumSize(new Dimension(74, 150));
        jScrollPane3.setPreferredSize(new Dimension(74, 150));

        certificateRouteTree.setFont(getFont());
        certificateRouteTree.setOpenIcon(null);
        jScrollPane3.setViewportView(certificateRouteTree);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        topPanel.add(jScrollPane3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        mainPanel.add(topPanel, gridBagConstraints);

        certificateTabbedPane.setFont(mainPanel.getFont());
        certificateTabbedPane.setMaximumSize(null);

        overviewPanel.setLayout(new BorderLayout());
        // Placeholder tab titles, replaced by index in initResourceBundles.
        certificateTabbedPane.addTab("overviewPanel", overviewPanel);

        certPrinterPanel.setLayout(new BorderLayout());
        certificateTabbedPane.addTab("certPrinterPanel", certPrinterPanel);

        crlPrinterPanel.setLayout(new BorderLayout());
        certificateTabbedPane.addTab("crlPrinterPanel", crlPrinterPanel);

        ocspPrinterPanel.setLayout(new BorderLayout());
        certificateTabbedPane.addTab("ocspPrinterPanel", ocspPrinterPanel);

        certificateDataPanel.setLayout(new BorderLayout());
        certificateTabbedPane.addTab("certificateDataPanel", certificateDataPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        mainPanel.add(certificateTabbedPane, gridBagConstraints);
        certificateTabbedPane.getAccessibleContext().setAccessibleName("");

        bottomPanel.setFont(mainPanel.getFont());
        bottomPanel.setPreferredSize(new Dimension(379, 47));
        bottomPanel.setLayout(new GridBagLayout());

        exportCertificateButton.setFont(mainPanel.getFont());
        exportCertificateButton.setText("exportCertificateButton");
        exportCertificateButton.setMaximumSize(new Dimension(145, 25));
        exportCertificateButton.setMinimumSize(new Dimension(145, 25));
        exportCertificateButton.setPreferredSize(new Dimension(145, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 0, 10, 3);
        bottomPanel.add(exportCertificateButton, gridBagConstraints);

        closeButton.setFont(mainPanel.getFont());
        closeButton.setText("closeButton");
        closeButton.setAlignmentX(1.0F);
        closeButton.setMaximumSize(new Dimension(100, 25));
        closeButton.setMinimumSize(new Dimension(100, 25));
        closeButton.setPreferredSize(new Dimension(100, 25));
        // Wired directly rather than through initEvents, so closing works even without the other
        // event handlers.
        closeButton.addActionListener(e -> closeButtonActionPerformed(e));

        gridBagConstraints = new GridBagConstraints();
        // The close button sits in column 2 and takes all spare width (weightx 1) with an EAST
        // anchor, which pushes it to the right edge while the two export buttons stay on the left.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 3, 10, 0);
        bottomPanel.add(closeButton, gridBagConstraints);

        exportCrlOrOcspButton.setFont(mainPanel.getFont());
        exportCrlOrOcspButton.setText("exportCrlButton");
        exportCrlOrOcspButton.setMaximumSize(new Dimension(103, 25));
        exportCrlOrOcspButton.setMinimumSize(new Dimension(103, 25));
        exportCrlOrOcspButton.setPreferredSize(new Dimension(103, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(12, 3, 10, 3);
        bottomPanel.add(exportCrlOrOcspButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        mainPanel.add(bottomPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(mainPanel, gridBagConstraints);
    }

    /**
     * Disposes the whole enclosing window, not only this panel.
     */
    private void closeButtonActionPerformed(ActionEvent e) {
        UiUtils.getParentWindow(this).dispose();
    }
}
