/*
 * Groups the digests of one stored object under a single id, which the Crl, SignaturePolicy, Xsd
 * and Xslt rows reference through their hashValues column. The collection is the inverse side of
 * HashValue.hashValues. Adding to it in memory alone writes nothing, so each HashValue must also
 * point back to this group.
 */
package com.brisarex.dortara.database.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Collection;

/**
 * Group of digests of one stored object (certificate, CRL, policy, schema, transformation).
 */
@Entity
@Table(name = "HashValues")
public class HashValues implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  @OneToMany(mappedBy = "hashValues")
  private Collection<HashValue> hashValueCollection;

  public HashValues() {
  }

  public HashValues(Integer id) {
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Collection<HashValue> getHashValueCollection() {
    return hashValueCollection;
  }

  public void setHashValueCollection(Collection<HashValue> hashValueCollection) {
    this.hashValueCollection = hashValueCollection;
  }
}
