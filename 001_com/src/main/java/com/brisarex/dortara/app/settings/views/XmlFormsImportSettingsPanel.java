/*
 * Lays out a single path field with Browse beside it and Import and Cancel below, and forwards
 * each button to the controller: Browse to chooseImportFile, Import to activate, Cancel to
 * deactivate. modelChanged pushes the model's file path into the field.
 */
package com.brisarex.dortara.app.settings.views;

import app.settings.controllers.XmlFormsImportController;
import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.buttons.BrowseButton;
import com.brisarex.components.swing.buttons.CancelButton;
import com.brisarex.dortara.app.settings.interfaces.SettingsListInterface;
import com.brisarex.dortara.app.utils.SwingEventHandlers;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Import of an XML forms package: the chosen file's path, Browse, Import and Cancel.
 */
@SuppressWarnings("serial")
public class XmlFormsImportSettingsPanel extends JPanelView<SettingsListInterface, XmlFormsImportController> {

  private final JTextField locationTextField = new JTextField(32);
  private final JButton browseButton = new BrowseButton();
  /**
   * This is a plain JButton, unlike Browse and Cancel, so the constructor sets its text from the
   * bundle.
   */
  private final JButton importButton = new JButton();
  private final JButton cancelButton = new CancelButton();

  public XmlFormsImportSettingsPanel() {
    setLayout(new BorderLayout(8, 8));
    setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    JPanel locationRow = new JPanel(new BorderLayout(8, 0));
    locationRow.add(new JLabel(app.bundles.StringBundles.settingsBundle.location() + ":"), BorderLayout.WEST);
    locationRow.add(locationTextField, BorderLayout.CENTER);
    locationRow.add(browseButton, BorderLayout.EAST);
    add(locationRow, BorderLayout.CENTER);

    importButton.setText(app.bundles.StringBundles.settingsBundle.importButton());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(importButton);
    buttons.add(cancelButton);
    add(buttons, BorderLayout.SOUTH);
  }

  @Override
  protected void initEvents() {
    // getController() is evaluated as each handler is registered, so the controller must already
    // be set when initEvents runs.
    SwingEventHandlers.addButtonActionHandler(browseButton, getController(), XmlFormsImportController::chooseImportFile);
    SwingEventHandlers.addButtonActionHandler(importButton, getController(), XmlFormsImportController::activate);
    SwingEventHandlers.addButtonActionHandler(cancelButton, getController(), XmlFormsImportController::deactivate);
  }

  @Override
  public void modelChanged(SettingsListInterface model) {
    // Only this method writes the field. Text the user types is not sent back here and stays
    // readable through getLocationTextField.
    locationTextField.setText(model.getFilePath());
  }

  public JTextField getLocationTextField() {
    return locationTextField;
  }
}
