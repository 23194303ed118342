/*
 * Displays a forms table above a text area that shows a hash report for the selected item, with an
 * OK button below. It plugs into a model/controller pair: setController hands the same controller
 * to the embedded schema table, modelChanged rewrites the report whenever the selection model
 * changes, and OK calls the controller's activate. The table component is created after the
 * generated layout so it can be inserted into the top pane of the split.
 */
package com.brisarex.dortara.app.settings.views;

import app.settings.screens.ProfileTableController2;

import app.settings.controllers.XmlFormsDetailsController;

import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.buttons.OkButton;
import com.brisarex.dortara.app.settings.models.SelectedItemModel;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class XmlFormsDetailsListPanel extends JPanelView<SelectedItemModel, XmlFormsDetailsController> {
    private ProfileTableController2 formsComponent;
    private JTextArea hashCodeTextArea;
    private JPanel jPanel2;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane2;
    private JButton okButton;
    private JPanel tablePanel;

    /**
     * formsComponent must exist before this runs, which holds because the constructor creates it.
     */
    @Override
    public void setController(XmlFormsDetailsController controller) {
        super.setController(controller);
        // The embedded schema table receives the same details controller as this view, so both
        // notify one controller.
        formsComponent.getSchemaTableController().setDetailsController(controller);
    }

    @Override
    public void modelChanged(SelectedItemModel model) {
        // Clears the area when there is no model or no selection, so an old report never stays
        // after the selection is removed.
        if (model != null && model.getSelected() != null)
            hashCodeTextArea.setText(UiUtils.buildHashReport(model.getSelected().getData()));
        else
            hashCodeTextArea.setText("");
    }

    @Override
    protected void initEvents() {
        // Uses the controller returned by getController() at the moment this runs as the target of
        // activate.
        SwingEventHandlers.addButtonActionHandler(okButton, getController(), XmlFormsDetailsController::activate);
    }

    /**
     * customInitComponents needs tablePanel and hashCodeTextArea, which initComponents creates.
     */
    public XmlFormsDetailsListPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
    }

    /**
     * The caret's NEVER_UPDATE policy stops setText from moving the caret, so the scroll position
     * does not jump when a new report arrives.
     */
    private void customInitComponents() {
        formsComponent = new ProfileTableController2();
        tablePanel.add(formsComponent.getPanel(), BorderLayout.CENTER);
        ((DefaultCaret) hashCodeTextArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    }

    private void initResourceBundles() {

    }

    /**
     * Exposes the split pane so the hosting screen can adjust the divider or the split sizes.
     */
    public JSplitPane getSplitPane() {
        return this.jSplitPane2;
    }

    private void initComponents() {
        jSplitPane2 = new JSplitPane();
        tablePanel = new JPanel();
        jScrollPane2 = new JScrollPane();
        hashCodeTextArea = new JTextArea();
        jPanel2 = new JPanel();
        okButton = new OkButton();

        setFont(UiUtils.defaultFont.get());
        setMaximumSize(new Dimension(484, 547));
        setMinimumSize(new Dimension(484, 547));
        setPreferredSize(new Dimension(500, 640));
        setLayout(new BorderLayout());

        jSplitPane2.setBorder(null);
        // With a vertical split, 320 pixels from the top go to the table and the remainder goes to
        // the report.
        jSplitPane2.setDividerLocation(320);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setMaximumSize(null);
        jSplitPane2.setMinimumSize(null);
        jSplitPane2.setPreferredSize(null);

        tablePanel.setFont(UiUtils.defaultFont.get());
        tablePanel.setLayout(new BorderLayout());
        jSplitPane2.setTopComponent(tablePanel);

        jScrollPane2.setMinimumSize(new Dimension(112, 43));
        jScrollPane2.setPreferredSize(new Dimension(242, 120));

        hashCodeTextArea.setColumns(20);
        hashCodeTextArea.setLineWrap(true);
        hashCodeTextArea.setRows(5);
        jScrollPane2.setViewportView(hashCodeTextArea);

        // In a vertical split the right component is the bottom one, so the report appears below
        // the table.
        jSplitPane2.setRightComponent(jScrollPane2);

        add(jSplitPane2, BorderLayout.CENTER);

        jPanel2.setFont(UiUtils.defaultFont.get());
        // Button bar along the south edge: right-aligned FlowLayout with 8-pixel gaps, holding
        // only the OK button.
        jPanel2.setPreferredSize(new Dimension(484, 47));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));

        okButton.setFont(getFont());
        okButton.setText("OK");
        okButton.setPreferredSize(new Dimension(75, 25));
        jPanel2.add(okButton);

        add(jPanel2, BorderLayout.SOUTH);
    }
}
