package com.brisarex.dortara.esigner.ws.model;

import java.util.List;

/**
 * Data to be signed sent by the portal: the hash algorithm OID and the values, in the portal's
 * order.
 */
public class DtbsrListAgnostic {

  /**
   * An OID in dotted form.
   */
  private String hashAlgorithmOid;
  /**
   * Raw bytes, in the portal's order. Reordering the list changes which value is which.
   */
  private List<byte[]> values;

  public String getHashAlgorithmOid() {
    return hashAlgorithmOid;
  }

  public void setHashAlgorithmOid(String hashAlgorithmOid) {
    this.hashAlgorithmOid = hashAlgorithmOid;
  }

  public List<byte[]> getValues() {
    return values;
  }

  public void setValues(List<byte[]> values) {
    this.values = values;
  }
}
