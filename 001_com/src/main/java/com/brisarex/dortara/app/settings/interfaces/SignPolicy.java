package com.brisarex.dortara.app.settings.interfaces;

import app.documents.Document2;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.crypto.policy.SignaturePolicyDocument;

/**
 * A signature policy of the policy list: its name, its OID and the DER policy document.
 */
public interface SignPolicy extends ObservableModel {

  /**
   * The name the policy is listed under.
   */
  String getName();

  /**
   * The policy OID, under which the policy is stored in the database.
   */
  String getSettings();

  /**
   * The parsed policy, from which the other values are read.
   */
  SignaturePolicyDocument getPolicyDocument();

  /**
   * The policy document as a file to save.
   */
  Document2 getDocument();
}
