/*
 * JSON form of the data to be signed. It holds the hash algorithm OID and the values as Base64
 * strings, bound to hash_algorithm_oid and values.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Data to be signed: hash algorithm OID and the Base64 values
 */
public class Dtbsr {
  private String hashAlgorithmOid;

  /**
   * These are text here; DtbsrListAgnostic carries the same kind of values as byte arrays instead.
   */
  private List<String> values;

  @JsonProperty("hash_algorithm_oid")
  public String getHashAlgorithmOid() {
    return hashAlgorithmOid;
  }

  @JsonProperty("hash_algorithm_oid")
  public void setHashAlgorithmOid(String hashAlgorithmOid) {
    this.hashAlgorithmOid = hashAlgorithmOid;
  }

  @JsonProperty("values")
  public List<String> getValues() {
    return values;
  }

  @JsonProperty("values")
  public void setValues(List<String> values) {
    this.values = values;
  }
}
