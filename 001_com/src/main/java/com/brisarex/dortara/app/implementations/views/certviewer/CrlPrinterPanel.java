/*
 * Shows one CRL as a tree table with a details text area beneath it in a vertical split. The
 * constructor builds the widgets and formats the CRL through a CrlFormatter writing into a
 * TreeBuilder. It then wraps the built root in a CertificateTreeTableModel and wires selection
 * through CertificateViewerPanel.onTreeItemClick: the root row shows the hash report of the raw
 * CRL bytes, and other rows show their node details. Callers embed the split pane returned by
 * getPanel, or use showWindow to open the panel in its own window.
 */
package com.brisarex.dortara.app.implementations.views.certviewer;

import app.ui.Services;

import com.brisarex.dortara.x509.CrlHolder;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.crypto.formatters.CrlFormatter;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.CertificateTreeTableModel;
import com.brisarex.dortara.app.implementations.views.modelsAndRenderers.TreeBuilder;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.file.QFiles;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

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
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class CrlPrinterPanel extends JPanel {
    private static final Logger log = LogManager.getLogger(CrlPrinterPanel.class);
    private final CrlHolder crlHolder;

    /**
     * initComponents must run first because every later step uses its widgets; crlHolder is
     * assigned before the listener is added because the listener reads it on each selection.
     */
    public CrlPrinterPanel(CrlHolder crlHolder) {
        initComponents();
        initResourceBundles();
        this.crlHolder = crlHolder;
        initCrlTab(crlHolder);
        // The caret setting after this call stops replacing the details text from moving the caret
        // or scrolling the area to follow it.
        initEvents();
        ((DefaultCaret) detailsTextArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }

    /**
     * Returns the split pane rather than this panel; CertificateViewerPanel adds that split pane
     * to its CRL tab.
     */
    public JSplitPane getPanel() {
        return mainSplitPane;
    }

    private void initResourceBundles() {
        crlLogTreeTable.setLeafIcon(Services.icons.documentIcon16());
        crlLogTreeTable.setClosedIcon(Services.icons.fileGreyIcon16());
        crlLogTreeTable.setOpenIcon(Services.icons.fileGreyIcon16());
    }

    private void initCrlTab(CrlHolder crlHolder) {
        // A null holder gets an empty model, so the table shows nothing.
        if (crlHolder != null) {
            CrlFormatter crlFormatter = new CrlFormatter(
                    new TreeBuilder(Services.securityStrings.crl)
                            .startTree());
            crlFormatter.format(crlHolder);
            // getWriter is cast back to TreeBuilder because that is the writer passed to the
            // formatter above; its root holds the formatted CRL.
            CertificateTreeTableModel treeModel = new CertificateTreeTableModel(((TreeBuilder) crlFormatter.getWriter()).getRoot());
            crlLogTreeTable.setTreeTableModel(treeModel);
            // Large CRLs only get their root row expanded
            if (crlHolder.getRevokedCertificates().size() < 100) {
                // For example, 99 revoked entries are all expanded, while 100 or more leave only
                // row 0 open.
                crlLogTreeTable.expandAll();
            } else {
                crlLogTreeTable.expandRow(0);
            }
        } else {
            crlLogTreeTable.setTreeTableModel(new DefaultTreeTableModel());
        }
    }

    /**
     * Opens a standalone window titled "CRL - " followed by the given title, sized by
     * goldenSizeWide from 468.
     */
    public static void showWindow(String windowTitle, CrlHolder crlHolder) {
        PanelToWindowAdapter panelToWindowAdapter = PanelToWindowAdapter.defaults()
                .setComponent(new CrlPrinterPanel(crlHolder))
                .setDimension(UiUtils.GoldenRatio.goldenSizeWide(468))
                .setTitle("CRL - " + windowTitle)
                .build();
        panelToWindowAdapter.show();
    }

    private void initEvents() {
        crlLogTreeTable.addTreeSelectionListener(e -> {
            try {
                // Passes the raw CRL bytes so the root row can show their hash report; if reading
                // them throws IOException, the error is logged and the details area is cleared.
                CertificateViewerPanel.onTreeItemClick(crlLogTreeTable, detailsTextArea, crlHolder.getCrlData());
            } catch (IOException e1) {
                log.error(e1.getMessage(), e1);
                detailsTextArea.setText("");
            }
        });
    }

    /**
     * Manual launcher: initialises the core, parses a CRL from a fixed local file and shows it in
     * a window.
     */
    public static void main(String[] args) throws Exception {
        Startup.initCore();
        CrlHolder holder = CrlHolder.parse(QFiles.loadByteData_unchecked("/home/developer/tmp/crl.crl"));
        showWindow("CRL", holder);
    }

    private JSplitPane mainSplitPane;
    private JScrollPane scrollPane1;
    private JXTreeTable crlLogTreeTable;
    private JScrollPane scrollPane2;
    private JTextArea detailsTextArea;

    private void initComponents() {
        mainSplitPane = new JSplitPane();
        scrollPane1 = new JScrollPane();
        crlLogTreeTable = new JXTreeTable();
        scrollPane2 = new JScrollPane();
        detailsTextArea = new JTextArea();

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new BorderLayout());

        mainSplitPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        mainSplitPane.setDividerLocation(270);
        mainSplitPane.setDividerSize(3);
        // In a vertical split the "left" component is the top one (the tree table) and the "right"
        // one is the bottom (the details); the divider starts 270 px from the top.
        mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        scrollPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        crlLogTreeTable.setFont(UiUtils.defaultFont.get());
        scrollPane1.setViewportView(crlLogTreeTable);

        mainSplitPane.setLeftComponent(scrollPane1);

        scrollPane2.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        scrollPane2.setPreferredSize(new Dimension(168, 80));

        // Read-only, line-wrapped text area for node details.
        detailsTextArea.setEditable(false);
        detailsTextArea.setColumns(20);
        detailsTextArea.setFont(UiUtils.defaultFont.get());
        detailsTextArea.setLineWrap(true);
        detailsTextArea.setRows(5);
        detailsTextArea.setMaximumSize(null);
        scrollPane2.setViewportView(detailsTextArea);

        mainSplitPane.setRightComponent(scrollPane2);

        add(mainSplitPane, BorderLayout.CENTER);
    }
}
