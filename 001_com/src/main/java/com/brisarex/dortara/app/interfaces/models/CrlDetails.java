/*
 * Read-only row of a CRL table: its issuer, the start of validity, the data length and the parsed
 * CRL behind the row.
 */
package com.brisarex.dortara.app.interfaces.models;

import java.util.Date;

import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.x509.CrlHolder;

/**
 * Row model of the CRL list.
 */
public interface CrlDetails extends ObservableModel {

  String getIssuer();

  Date getValidFrom();

  Integer getDataLength();

  CrlHolder getParsedCrl();
}
