/*
 * Shows one certificate path entry as a fully expanded tree of its decoded fields above a
 * read-only text area. At construction, CertificateFormatter writes the entry's parsed info (or
 * the raw certificate when info is null) into a TreeBuilder, whose root becomes the tree table's
 * model. Selecting a node passes the tree, the text area and the certificate's encoded bytes to
 * CertificateViewerPanel.onTreeItemClick to fill the text area. Callers embed the split pane
 * returned by getPanel.
 */
package com.brisarex.dortara.app.implementations.views.certviewer;

import app.ui.Services;

import com.brisarex.crypto.formatters.CertificateFormatter;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.CertificateTreeTableModel;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.TreeBuilder;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.text.DefaultCaret;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTreeTable;

public class CertificatePrinterPanel extends JPanel {
    private static final Logger log = LogManager.getLogger(CertificatePrinterPanel.class);
    /**
     * Used by the selection listener to fetch encoded bytes on each click; it is assigned before
     * initEvents registers that listener.
     */
    private final CertificatePathModel.CertificatePathEntry certificate;

    /**
     * The caret is switched to NEVER_UPDATE after setup, so replacing the text area's contents
     * does not move the caret or scroll the view.
     */
    public CertificatePrinterPanel(CertificatePathModel.CertificatePathEntry certificate) {
        initComponents();
        initResourceBundles();

        this.certificate = certificate;
        initCertificateTab(certificate);
        initEvents();
        ((DefaultCaret) detailsTextArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }

    /**
     * Returns the inner split pane, not this panel; a Swing component has only one parent, so
     * adding the split pane elsewhere detaches it from this panel.
     */
    public JSplitPane getPanel() {
        return mainSplitPane;
    }

    private void initResourceBundles() {
        detailsTreeTable.setLeafIcon(Services.icons.documentIcon16());
        detailsTreeTable.setClosedIcon(Services.icons.fileGreyIcon16());
        detailsTreeTable.setOpenIcon(Services.icons.fileGreyIcon16());
    }

    private void initEvents() {
        detailsTreeTable.addTreeSelectionListener(event -> {
            try {
                // getEncoded runs on every selection, so any encoding failure surfaces here per
                // click and is caught below rather than during construction.
                CertificateViewerPanel.onTreeItemClick(detailsTreeTable, detailsTextArea, certificate.certificate.getEncoded());
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // Clearing the area keeps the previous node's details from staying on screen after
                // a failed selection.
                detailsTextArea.setText("");
            }
        });
    }

    private void initCertificateTab(CertificatePathModel.CertificatePathEntry info) {
        CertificateFormatter documentConverter = new CertificateFormatter(new TreeBuilder(Services.securityStrings.certificate).startTree());

        // Uses the entry's parsed info when present; the raw certificate is formatted only when
        // info is null.
        if (info.info != null){
            documentConverter.writeCertificateInfo(info.info);
        } else {
            documentConverter.writeCertificate(info.certificate);
        }

        // The cast relies on getWriter returning the TreeBuilder passed to the formatter above;
        // any other writer type would throw ClassCastException here.
        TreeBuilder treeBuilder = (TreeBuilder) documentConverter.getWriter();
        CertificateTreeTableModel certificateDetailsModel = new CertificateTreeTableModel(treeBuilder.getRoot());
        detailsTreeTable.setTreeTableModel(certificateDetailsModel);
        // Expands every node so that all certificate fields are visible without any clicks.
        detailsTreeTable.expandAll();
    }

    private void initComponents() {
        mainSplitPane = new JSplitPane();
        scrollPane1 = new JScrollPane();
        detailsTreeTable = new JXTreeTable();
        scrollPane2 = new JScrollPane();
        detailsTextArea = new JTextArea();

        //======== this ========
        setMinimumSize(new Dimension(300, 55));
        setPreferredSize(new Dimension(300, 509));
        setLayout(new BorderLayout());

        //======== mainSplitPane ========
        {
            mainSplitPane.setBorder(null);
            // In this vertical split the tree table on top gets 270 pixels, and the text area
            // below takes the rest of the 509-pixel preferred height.
            mainSplitPane.setDividerLocation(270);
            mainSplitPane.setDividerSize(3);
            mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

            //======== scrollPane1 ========
            {
                scrollPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

                //---- detailsTreeTable ----
                detailsTreeTable.setFont(UiUtils.defaultFont.get());
                scrollPane1.setViewportView(detailsTreeTable);
            }
            mainSplitPane.setLeftComponent(scrollPane1);

            //======== scrollPane2 ========
            {
                scrollPane2.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                scrollPane2.setPreferredSize(new Dimension(168, 80));

                //---- detailsTextArea ----
                detailsTextArea.setEditable(false);
                detailsTextArea.setColumns(20);
                detailsTextArea.setFont(UiUtils.defaultFont.get());
                detailsTextArea.setLineWrap(true);
                detailsTextArea.setRows(5);
                scrollPane2.setViewportView(detailsTextArea);
            }
            mainSplitPane.setRightComponent(scrollPane2);
        }
        add(mainSplitPane, BorderLayout.CENTER);
    }

    private JSplitPane mainSplitPane;
    private JScrollPane scrollPane1;
    private JXTreeTable detailsTreeTable;
    private JScrollPane scrollPane2;
    private JTextArea detailsTextArea;
}
