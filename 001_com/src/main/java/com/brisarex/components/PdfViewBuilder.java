/*
 * Customises the ICEpdf Swing viewer layout by extending its SwingViewBuilder. Most toolbar,
 * button and status-panel build methods are overridden to return null instead of a component. The
 * split-pane build puts the utility tabs on the left and the document view on the right. It reads
 * the divider position from the properties manager and places an info icon label inside the
 * document viewport. Callers get that label through getStatusLabel once the split pane has been
 * built.
 */
package com.brisarex.components;

import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;

import app.ui.Services;

public class PdfViewBuilder extends SwingViewBuilder {
    /**
     * This stays null until buildUtilityAndDocumentSplitPane runs, so getStatusLabel returns null
     * before then.
     */
    private JLabel statusLabel;
    
	public PdfViewBuilder(SwingController controller) {
        super(controller);
	}
    
    public JLabel getStatusLabel() {
        return this.statusLabel;
    }

    /**
     * Returns null in place of a toolbar. The overrides below follow the same pattern for their
     * buttons and toolbars.
     */
    public JToolBar buildUtilityToolBar(boolean includeOpenURL) {
        return null;    
    }
    
    public JButton buildPrintButton() {
        return null;
    }
    
    public JButton buildShowAnnotationUtilityButton(String toolTip) {
        return null;
    }
 
    public JToggleButton buildShowHideUtilityPaneButton() {
        return null;
    }
    
    public JToolBar buildRotateToolBar() {
        return null;
    }
    
    public JToolBar buildToolToolBar() {
        return null;
    }
    
    
    public JToolBar buildAnnotationlToolBar() {
        return null;
    }
    
    
    public JToolBar buildFormsToolBar() {
        return null;
    }
    
    
    public JSplitPane buildUtilityAndDocumentSplitPane(boolean addLeadingControl) {
        JSplitPane utilityAndDocumentSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        utilityAndDocumentSplitPane.setOneTouchExpandable(false);
        utilityAndDocumentSplitPane.setDividerSize(8);
        utilityAndDocumentSplitPane.setContinuousLayout(true);
        // tabbed pane will act as our utility view
        utilityAndDocumentSplitPane.setLeftComponent(buildUtilityTabbedPane());

        // the document view goes to the right side
        DocumentViewController documentViewController = viewerController.getDocumentViewController();
        // The addLeadingControl flag is forwarded to the controller as its embedded-component
        // setting.
        viewerController.setIsEmbeddedComponent(addLeadingControl);
        // remove the focus toggle action, so a focus request to the parent
        // component is not passed on to the child
        utilityAndDocumentSplitPane.getActionMap().getParent().remove("toggleFocus");
        utilityAndDocumentSplitPane.setRightComponent(documentViewController.getViewContainer());
                                
        // The divider position is read from the properties manager under this key, with 260 passed
        // as the default.
        int location = propertiesManager.checkAndStoreIntProperty("application.divider.location", 260);
        utilityAndDocumentSplitPane.setDividerLocation(location);
        if (viewerController != null) {
            viewerController.setUtilityAndDocumentSplitPane(utilityAndDocumentSplitPane);
        }
        
        // status icon shown over the document view
        statusLabel = new JLabel(Services.icons.infoIcon16());
        statusLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        // The label is added directly to the document view's viewport, so it sits inside the
        // document area rather than in the split pane layout.
        documentViewController.getViewPort().add(statusLabel);
        
        return utilityAndDocumentSplitPane;
    }
    
    
    /**
     * No status panel is built; null is returned instead.
     */
    public JPanel buildStatusPanel() {
        return null;
    }
    
}
