/*
 * Shows a signature policy as fixed label pairs plus a read-only, word-wrapped text area, with no
 * inputs of its own. The constructor lays out the rows once. Each modelChanged call overwrites
 * every value from the model's name, its settings and the PolicyDetails of its policy document,
 * and absent parts are shown as empty text.
 */
package com.brisarex.dortara.app.settings.views;

import app.settings.controllers.PolicyViewerController;
import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.mvcpattern.ModelListener;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.crypto.policy.PolicyDetails;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only view of a signature policy: name, identifier, issuer, issue date, validity, address and
 * the field of application.
 */
@SuppressWarnings("serial")
public class PolicyViewerPanel extends JPanelView<SignPolicy, PolicyViewerController> implements ModelListener<SignPolicy> {

  private final JLabel nameValue = new JLabel();
  private final JLabel identifierValue = new JLabel();
  private final JLabel issuerValue = new JLabel();
  private final JLabel issueDateValue = new JLabel();
  private final JLabel validityValue = new JLabel();
  private final JLabel addressValue = new JLabel();
  private final JTextArea descriptionArea = new JTextArea(6, 40);

  public PolicyViewerPanel() {
    super();
    setLayout(new BorderLayout(8, 8));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Zero rows with two columns lets GridLayout add rows as needed. addRow always adds a label
    // and then its value, so each pair lands on one line.
    JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));
    addRow(fields, app.security.strings.SecurityStringBundles.policy.signaturePolicy(), nameValue);
    addRow(fields, app.bundles.StringBundles.commonStrings.identificatorText(), identifierValue);
    addRow(fields, app.security.strings.SecurityStringBundles.commonSecurityAttribute.issuer(), issuerValue);
    addRow(fields, app.bundles.StringBundles.commonStrings.dateOfIssueText(), issueDateValue);
    addRow(fields, app.security.strings.SecurityStringBundles.commonSecurityAttribute.validTo(), validityValue);
    addRow(fields, app.bundles.StringBundles.commonStrings.addressText(), addressValue);
    add(fields, BorderLayout.NORTH);

    descriptionArea.setEditable(false);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    JScrollPane descriptionPane = new JScrollPane(descriptionArea);
    descriptionPane.setBorder(BorderFactory.createTitledBorder(app.security.strings.SecurityStringBundles.policy.fieldOfApplication()));
    add(descriptionPane, BorderLayout.CENTER);
  }

  private static void addRow(JPanel panel, String label, JLabel value) {
    panel.add(new JLabel(label + ":"));
    panel.add(value);
  }

  @Override
  public void modelChanged(SignPolicy model) {
    PolicyDetails details = model.getPolicyDocument().getPolicyInfo();
    nameValue.setText(model.getName());
    identifierValue.setText(model.getSettings());
    // An absent issuer shows empty text instead of failing on getName().
    issuerValue.setText(details.getIssuer() == null ? "" : details.getIssuer().getName());
    issueDateValue.setText(formatDate(details.getIssueDate()));
    PolicyDetails.Validity validity = details.getValidity();
    // Shows "from - to", each part formatted in UTC. With no validity or no period the label is
    // empty, and a missing end date alone leaves "from - ".
    validityValue.setText(validity == null || validity.getPeriod() == null ? ""
        : formatDate(validity.getPeriod().getFrom()) + " - " + formatDate(validity.getPeriod().getTo()));
    // The URI is preferred; the plain address appears only when the URI is null.
    addressValue.setText(details.getUri() != null ? details.getUri() : details.getAddress());
    descriptionArea.setText(details.getDescriptions());
    // Moves the caret to the start so the scroll pane shows the top of the text rather than where
    // setText left the caret.
    descriptionArea.setCaretPosition(0);
  }

  private static String formatDate(Date date) {
    // A null date gives empty text, so no label shows a placeholder.
    return date == null ? "" : UiUtils.formatDateUtc(date);
  }
}
