/*
 * Holds the result of verifying one document and builds the rows that describe each signature from
 * it. load sets everything at once and marks the model as loaded; the getters return the stored
 * values until load is called again.
 */
package com.brisarex.dortara.app.implementations.models;

import settings.CertificateSettings;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import app.documents.Document2;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyResultModel extends BaseObservableModel {
  private final static Logger log = LogManager.getLogger(VerifyResultModel.class);

  private Document2 document;
  private Optional<Date> signingDate = Optional.absent();
  private Optional<byte[]> signatureData = Optional.absent();
  private VerifyServiceResultV5 verifyResult;
  private Map<String, CertificateSettings> signatureInfos;

  /**
   * Becomes true only after load has finished, so it can tell whether the other fields are filled.
   */
  private boolean loaded = false;

  public void load(Document2 document, Optional<Date> signingDate, Optional<byte[]> signatureData, VerifyServiceResultV5 verifyResult) {
    this.document = document;
    this.signingDate = signingDate;
    this.signatureData = signatureData;
    this.verifyResult = verifyResult;

    // The map is built from the result before the loaded flag is set.
    signatureInfos = createSignatureInfos(verifyResult);

    this.loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public Document2 getDocument() {
    return document;
  }

  public Optional<Date> getSigningDate() {
    return signingDate;
  }

  public Optional<byte[]> getSignatureData() {
    return signatureData;
  }

  public VerifyServiceResultV5 getVerifyResult() {
    return verifyResult;
  }

  public Map<String, CertificateSettings> getSignatureInfos() {
    return signatureInfos;
  }

  /**
   * Returns an empty immutable map whatever the result holds.
   */
  private Map<String, CertificateSettings> createSignatureInfos(VerifyServiceResultV5 result) {
    return ImmutableMap.of();
  }

  /**
   * load must be called first, because a null verifyResult makes getVerifyResult().getSignatures()
   * throw. A null list of signatures gives an empty list of rows.
   */
  public List<SignatureVerificationModel> getSignatureRows() {
    if (getVerifyResult().getSignatures() == null)
      return ImmutableList.of();

    return getVerifyResult().getSignatures().stream()
      .map(s -> new SignatureVerificationModel(getSignatureInfos().get(s.getIdentifier()), s, getVerifyResult()))
      .collect(Collectors.toList());
  }
}
