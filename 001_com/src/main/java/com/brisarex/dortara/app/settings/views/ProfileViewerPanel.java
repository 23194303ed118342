/*
 * Edits one signing profile by keeping a private copy, viewModel, that each control writes into as
 * it changes. modelChanged is the only path from a given profile into the controls. The
 * constructor builds the form, fills the server and policy lists from fresh TimeStampListModel and
 * SignPolicyOrderModel instances, and only then attaches the listeners. updateTimeStamp and
 * updatePolicy derive the dependent values: the enabled state of the combos and the server key and
 * policy key stored in viewModel. The setter names on viewModel are used as they stand: the name
 * goes to setPolicyName, the formats to setPolicyValue and setPolicyFallbackValue, the server key
 * to setPolicyDescription, and the policy key to setPolicyOrder.
 */
package com.brisarex.dortara.app.settings.views;

import app.enums.SignatureContainerType;
import app.settings.controllers.ProfileViewerController;
import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.buttons.BrowseButton;
import com.brisarex.components.swing.buttons.CancelButton;
import com.brisarex.components.swing.buttons.SaveButton;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;
import com.brisarex.dortara.app.settings.models.SignProfileModel;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.utils.SwingEventHandlers;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor of one signing profile: name, signature format (and the one for PDF files), time stamp
 * with its server, and the signature policy. viewModel always holds the values shown.
 */
@SuppressWarnings("serial")
public class ProfileViewerPanel extends JPanelView<SignatureSettingsInterface, ProfileViewerController> {

  /**
   * The profile as currently shown; every control writes its value here when it changes.
   */
  public final SignatureSettingsInterface viewModel = new SignProfileModel();

  private final JTextField nameValue = new JTextField(24);
  /**
   * Both format combos offer every container type from ALL_CONTAINERS, each from its own array, so
   * their selections are independent.
   */
  private final JComboBox<SignatureContainerType> formatCombo = new JComboBox<>(SignatureContainerType.ALL_CONTAINERS.toArray(new SignatureContainerType[0]));
  private final JComboBox<SignatureContainerType> pdfFormatCombo = new JComboBox<>(SignatureContainerType.ALL_CONTAINERS.toArray(new SignatureContainerType[0]));
  private final JCheckBox timeStampCheckBox = new JCheckBox();
  private final JComboBox<TimeStampSettingsInterface> timeStampCombo = new JComboBox<>();
  private final JCheckBox policyCheckBox = new JCheckBox();
  private final SignPoliciesComponent signPoliciesComponent = new SignPoliciesComponent();
  private final JButton showPolicyButton = new BrowseButton();
  private final JButton saveButton = new SaveButton();
  private final JButton cancelButton = new CancelButton();

  /**
   * The signature policies offered in the profile; the panel's model is the chosen policy.
   */
  public static class SignPoliciesComponent {
    private final SignPoliciesPanel panel = new SignPoliciesPanel();

    public SignPoliciesPanel getPanel() {
      return panel;
    }
  }

  public static class SignPoliciesPanel extends JPanel {
    /**
     * The outer panel reads this combo directly to fill it, listen to it and restore its
     * selection. getModel returns the selection cast to SignPolicy, or null when nothing is
     * selected.
     */
    private final JComboBox<SignPolicy> combo = new JComboBox<>();

    public SignPoliciesPanel() {
      super(new BorderLayout());
      add(combo, BorderLayout.CENTER);
    }

    public SignPolicy getModel() {
      return (SignPolicy) combo.getSelectedItem();
    }
  }

  public ProfileViewerPanel() {
    setLayout(new BorderLayout());
    JPanel form = new JPanel(new GridBagLayout());
    addRow(form, 0, app.bundles.StringBundles.commonStrings.profileNameText(), nameValue);
    addRow(form, 1, app.bundles.StringBundles.settingsBundle.signFormat(), formatCombo);
    addRow(form, 2, app.bundles.StringBundles.settingsBundle.pdfSignFormat(), pdfFormatCombo);
    timeStampCheckBox.setText(app.bundles.StringBundles.commonStrings.timeStampText());
    addRow(form, 3, null, timeStampCheckBox);
    addRow(form, 4, app.bundles.StringBundles.settingsBundle.timeStamps(), timeStampCombo);
    policyCheckBox.setText(app.bundles.StringBundles.settingsBundle.signPoliciesTitle());
    addRow(form, 5, null, policyCheckBox);
    JPanel policyRow = new JPanel(new BorderLayout(4, 0));
    policyRow.add(signPoliciesComponent.getPanel(), BorderLayout.CENTER);
    policyRow.add(showPolicyButton, BorderLayout.EAST);
    addRow(form, 6, app.bundles.StringBundles.settingsBundle.signPolicies(), policyRow);
    add(form, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(saveButton);
    buttons.add(cancelButton);
    add(buttons, BorderLayout.SOUTH);

    // Renders each server by getTimeStampName and null as empty text, so the list shows names
    // rather than the objects' toString.
    timeStampCombo.setRenderer(new javax.swing.DefaultListCellRenderer() {
      @Override
      public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object text = value == null ? "" : ((TimeStampSettingsInterface) value).getTimeStampName();
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    // The lists are filled before any listener is attached, so the automatic selection of the
    // first added item does not write into viewModel.
    for (TimeStampSettingsInterface timeStamp : new TimeStampListModel().getItems()) {
      timeStampCombo.addItem(timeStamp);
    }
    for (SignPolicy policy : new SignPolicyOrderModel().getPolicies()) {
      signPoliciesComponent.getPanel().combo.addItem(policy);
    }

    // All three document events write the whole current text, so insertions, deletions and
    // replacements each leave viewModel with the exact field content.
    nameValue.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        viewModel.setPolicyName(nameValue.getText());
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        viewModel.setPolicyName(nameValue.getText());
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
        viewModel.setPolicyName(nameValue.getText());
      }
    });
    // A null selection casts without error and is stored as null.
    formatCombo.addActionListener(e -> viewModel.setPolicyValue((SignatureContainerType) formatCombo.getSelectedItem()));
    pdfFormatCombo.addActionListener(e -> viewModel.setPolicyFallbackValue((SignatureContainerType) pdfFormatCombo.getSelectedItem()));
    timeStampCheckBox.addActionListener(e -> updateTimeStamp());
    timeStampCombo.addActionListener(e -> updateTimeStamp());
    policyCheckBox.addActionListener(e -> updatePolicy());
    signPoliciesComponent.getPanel().combo.addActionListener(e -> updatePolicy());
  }

  /**
   * A null label leaves column 0 empty, which lines the check boxes up under the fields. Only
   * column 1 takes spare width and stretches.
   */
  private static void addRow(JPanel form, int row, String label, java.awt.Component field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(4, 8, 4, 8);
    c.anchor = GridBagConstraints.WEST;
    if (label != null) {
      c.gridx = 0;
      form.add(new JLabel(label + ":"), c);
    }
    c.gridx = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    form.add(field, c);
  }

  /**
   * With the time stamp on, the description holds the key of the chosen server.
   */
  private void updateTimeStamp() {
    TimeStampSettingsInterface timeStamp = (TimeStampSettingsInterface) timeStampCombo.getSelectedItem();
    // The combo's enabled state and the enabled flag both follow the check box. Example: with the
    // box on and a server whose getId3 is "a", the description becomes "a"; with the box off, or
    // no server selected, it becomes null.
    timeStampCombo.setEnabled(timeStampCheckBox.isSelected());
    viewModel.setPolicyEnabled(timeStampCheckBox.isSelected());
    viewModel.setPolicyDescription(timeStampCheckBox.isSelected() && timeStamp != null ? (String) timeStamp.getId3() : null);
  }

  /**
   * With the policy on, the order holds the key of the chosen policy in the policy ordering.
   */
  private void updatePolicy() {
    SignPolicy policy = signPoliciesComponent.getPanel().getModel();
    // Unlike the time stamp combo, the show button depends only on a policy being selected, not on
    // the check box.
    signPoliciesComponent.getPanel().combo.setEnabled(policyCheckBox.isSelected());
    showPolicyButton.setEnabled(policy != null);
    viewModel.setPolicyDefault(policyCheckBox.isSelected());
    // The stored key is the hashCode of the policy's getSettings value, or -1 when no policy is
    // selected. It is written whether or not the check box is on, and modelChanged matches on the
    // same hashCode.
    viewModel.setPolicyOrder(policy != null ? policy.getSettings().hashCode() : -1);
  }

  @Override
  public void modelChanged(SignatureSettingsInterface data) {
    // Copies the profile into viewModel first; the control updates below then write their own
    // values on top through the listeners.
    SignProfileModel.copyProfile(data, viewModel);
    nameValue.setText(data.getPolicyName() == null ? "" : data.getPolicyName());
    formatCombo.setSelectedItem(data.getPolicyValue());
    pdfFormatCombo.setSelectedItem(data.getPolicyFallbackValue());
    // Boolean.TRUE.equals treats a null flag as off. setSelected fires no ActionEvent, so the
    // check box listeners do not run here.
    timeStampCheckBox.setSelected(Boolean.TRUE.equals(data.isPolicyEnabled()));
    // Every item is compared and the last match wins. With no match the current selection stays,
    // which after filling is the first server, and updateTimeStamp then stores that server's key
    // if the box is on.
    for (int i = 0; i < timeStampCombo.getItemCount(); i++) {
      if (java.util.Objects.equals(timeStampCombo.getItemAt(i).getId3(), data.getPolicyDescription())) {
        timeStampCombo.setSelectedIndex(i);
      }
    }
    policyCheckBox.setSelected(Boolean.TRUE.equals(data.isPolicyDefault()));
    JComboBox<SignPolicy> policies = signPoliciesComponent.getPanel().combo;
    for (int i = 0; i < policies.getItemCount(); i++) {
      // A null order matches nothing, so the selection is left unchanged.
      if (data.getPolicyOrder() != null && policies.getItemAt(i).getSettings().hashCode() == data.getPolicyOrder()) {
        policies.setSelectedIndex(i);
      }
    }
    // These calls are needed because the check box changes above fired no listener. They bring the
    // combos' enabled states and the derived keys in viewModel in line with the restored controls.
    updateTimeStamp();
    updatePolicy();
  }

  @Override
  protected void initEvents() {
    // Only the show button is wired to the controller here; save and cancel are handed out through
    // getters.
    SwingEventHandlers.addButtonActionHandler(showPolicyButton, getController(), ProfileViewerController::openSignPolicies);
  }

  public SignPoliciesComponent getSignPoliciesComponent() {
    return signPoliciesComponent;
  }

  public JButton getSaveButton() {
    return saveButton;
  }

  public JButton getCancelButton() {
    return cancelButton;
  }
}
