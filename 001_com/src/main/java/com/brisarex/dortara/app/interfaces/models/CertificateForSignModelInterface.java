package com.brisarex.dortara.app.interfaces.models;

import com.brisarex.components.mvcpattern.ObservableModel;

/**
 * A certificate chosen for signing, where it comes from and the path of its token or file.
 */
public interface CertificateForSignModelInterface extends ObservableModel {

  /**
   * Where the certificate comes from; saved settings keep the ordinal, so keep the order.
   */
  enum CERT_SOURCE {
    HW_TOKEN,
    FILE_TOKEN,
    WINSTORE_TOKEN,
    /**
     * Add new sources after this one; inserting or reordering would shift the stored ordinals.
     */
    QMOBILE_TOKEN
  }

  CERT_SOURCE getSource();

  String getPath();

  CertificateDetails getCertificate();

  void setSource(CERT_SOURCE source);

  void setPath(String path);

  void setCertificate(CertificateDetails certificate);
}
