package com.brisarex.dortara.webclient.ui.controllers;

import com.brisarex.dortara.crypto.policy.EtsiSignaturePolicy;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * Shows the details of one signature policy; init must be called with the policy bytes after the
 * FXML fields are injected.
 */
public class PolicyDetailController {

    ////////////////////////
    // Fxml UI controls
    ////////////////////////

    @FXML
    TextField OidTxtField;
    @FXML
    TextArea publisherTxtArea;
    @FXML
    TextArea signPolicyTxtArea;
    @FXML
    TextArea validityTxtArea;
    @FXML
    TextArea printTxtArea;

    @FXML
    protected Button okButton;

    ////////////////////////
    // Ui events
    ////////////////////////

    /**
     * Method handles onClick events fired by ok button
     *
     * @param event the action event fired by the button
     */
    @FXML
    void onOk(ActionEvent event) {
        // The dialog is closed through the button's own window, so okButton must be attached to a
        // shown scene.
        Stage stage = (Stage) okButton.getScene().getWindow();
        stage.close();
    }

    ////////////////////////
    // Public methods
    ////////////////////////

    /**
     * Method which initialise controller and it's GUI components
     *
     * @param policy is byte[], the binary data of policy
     * @throws Exception is thrown when there is some problem with loading data
     */
    public void init(byte[] policy) throws Exception {
        EtsiSignaturePolicy policyHolder = new EtsiSignaturePolicy(policy);

        OidTxtField.setText(policyHolder.getSignPolicyInfo().getOid());
        publisherTxtArea.setText(policyHolder.getSignPolicyInfo().getIssuer().getName());
        signPolicyTxtArea.setText(policyHolder.getSignPolicyInfo().getFieldOfApplication());
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // The shown range runs from getValidFrom to getValidTo; an open end shows nothing after the dash.
        Date validTo = policyHolder.getSignPolicyInfo().getSignatureValidationPolicy().getSigningPeriod().getValidTo();
        validityTxtArea.setText(format.format(policyHolder.getSignPolicyInfo().getSignatureValidationPolicy()
                .getSigningPeriod().getValidFrom()) + " - " + (validTo == null ? "" : format.format(validTo)));

        // The printed fingerprint is SHA-256 over the raw policy bytes as passed in, so it is
        // always 32 bytes long, matching the length given to getHex.
        MessageDigest hash = MessageDigest.getInstance("SHA-256");
        hash.reset();
        hash.update(policy);
        byte[] hashValue = hash.digest();
        printTxtArea.setText(CertDetailController.getHex(hashValue, 0, 32));
    }

}
