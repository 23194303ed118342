package com.brisarex.dortara.app.interfaces.models;

import java.util.Date;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.x509.CertificateHolder;

/**
 * Row model of a certificate list: names shown in the table and the parsed certificate behind them.
 */
public interface CertificateDetails extends ObservableModel {

  String getCommonName();

  String getIssuer();

  String getDisplayName();

  Date getDate();

  String getSerialNumber();

  /**
   * Boxed; check for null before unboxing.
   */
  Integer getDatabaseId();

  CertificateHolder getParsedCertificate();
}
