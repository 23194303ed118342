/*
 * Shows an OCSP response as a fully expanded tree table above a read-only text area, split
 * vertically. The constructor first builds the widgets, then sets the tree icons, then fills the
 * tree from the response, and last stores the response. A null response leaves the tree with an
 * empty model. showWindow wraps a new panel in a titled window.
 */
package com.brisarex.dortara.app.implementations.views.certviewer;

import ocsp.OcspResponse;

import app.ui.Services;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.crypto.formatters.OcspFormatter;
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
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class OcspPrinterPanel extends JPanel
{
    private final static Logger log = LogManager.getLogger(OcspPrinterPanel.class);

    private final OcspResponse ocspHolder;

    /**
     * Returns the inner split pane, not this panel, so a caller that embeds it skips the one-pixel
     * empty border set on this panel.
     */
    public JSplitPane getPanel()
    {
        return mainSplitPane;
    }

    public OcspPrinterPanel(OcspResponse ocspHolder)
    {
        // This must run first, because initResourceBundles and initCrlTab use treeTable, which
        // stays null until initComponents creates it.
        initComponents();
        initResourceBundles();
        initCrlTab(ocspHolder);
        initEvents();
        this.ocspHolder = ocspHolder;

        // NEVER_UPDATE stops the caret from following text changes, so setting new text does not
        // scroll the details area.
        DefaultCaret caret = (DefaultCaret) detailsTextArea.getCaret();
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }

    private void initResourceBundles()
    {
        treeTable.setLeafIcon(Services.icons.documentIcon16());
        treeTable.setClosedIcon(Services.icons.fileGreyIcon16());
        treeTable.setOpenIcon(Services.icons.fileGreyIcon16());
    }

    private void initCrlTab(OcspResponse ocspResponse)
    {
        if (ocspResponse != null)
        {
            // The formatter writes the response into a TreeBuilder made from the crl security
            // string; the cast below relies on getWriter returning that same builder.
            OcspFormatter formatter = new OcspFormatter(new TreeBuilder(Services.securityStrings.crl).startTree());
            formatter.format(ocspResponse);
            // The builder's root becomes the table model, and expandAll opens every node so the
            // whole response is visible at once.
            treeTable.setTreeTableModel(new CertificateTreeTableModel(((TreeBuilder) formatter.getWriter()).getRoot()));
            treeTable.expandAll();
        }
        else
        {
            treeTable.setTreeTableModel(new DefaultTreeTableModel());
        }
    }

    /**
     * The window title is the given title prefixed with "OCSP - ", and its size comes from
     * goldenSizeWide(468).
     */
    public static void showWindow(String title, OcspResponse ocsp)
    {
        PanelToWindowAdapter.defaults().setComponent(new OcspPrinterPanel(ocsp))
            .setSize(UiUtils.GoldenRatio.goldenSizeWide(468))
            .setTitle("OCSP - " + title).build().show();
    }

    private void initEvents()
    {
    }

    private void initComponents()
    {
        mainSplitPane = new JSplitPane();
        scrollPane1 = new JScrollPane();
        treeTable = new JXTreeTable();
        scrollPane2 = new JScrollPane();
        detailsTextArea = new JTextArea();

        //======== this ========
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new BorderLayout());

        //======== mainSplitPane ========
        {
            mainSplitPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // With a vertical split, the divider sits 270 pixels from the top, giving the tree the
            // upper area; the divider itself is 3 pixels thick.
            mainSplitPane.setDividerLocation(270);
            mainSplitPane.setDividerSize(3);
            mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

            //======== scrollPane1 ========
            {
                scrollPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

                //---- treeTable ----
                treeTable.setFont(UiUtils.defaultFont.get());
                scrollPane1.setViewportView(treeTable);
            }
            // In a VERTICAL_SPLIT the left component is shown on top and the right component
            // below.
            mainSplitPane.setLeftComponent(scrollPane1);

            //======== scrollPane2 ========
            {
                scrollPane2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                scrollPane2.setPreferredSize(new Dimension(168, 80));

                //---- detailsTextArea ----
                detailsTextArea.setEditable(false);
                detailsTextArea.setColumns(20);
                detailsTextArea.setFont(UiUtils.defaultFont.get());
                detailsTextArea.setLineWrap(true);
                detailsTextArea.setRows(5);
                detailsTextArea.setMaximumSize(null);
                scrollPane2.setViewportView(detailsTextArea);
            }
            mainSplitPane.setRightComponent(scrollPane2);
        }
        add(mainSplitPane, BorderLayout.CENTER);
    }

    private JSplitPane mainSplitPane;
    private JScrollPane scrollPane1;
    private JXTreeTable treeTable;
    private JScrollPane scrollPane2;
    private JTextArea detailsTextArea;
}
