/*
 * Maps one stored signature policy: its object-identifier string, the policy bytes in a
 * large-object column and the HashValues group of its digests. The caller supplies the id. The
 * named queries read all policies, look one up by oid, or bulk-delete by oid.
 */
package com.brisarex.dortara.database.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * A stored signature policy document.
 */
@Entity
@Table(name = "SignaturePolicy")
@NamedQueries({
  // findByOid and deleteByOid match on oid, which has no unique constraint in this mapping. A
  // lookup can therefore return several rows, and the delete removes every row with that oid.
  @NamedQuery(name = "SignaturePolicy.findAll", query = "SELECT s FROM SignaturePolicy s"),
  @NamedQuery(name = "SignaturePolicy.findByOid", query = "SELECT s FROM SignaturePolicy s WHERE s.oid = :oid"),
  @NamedQuery(name = "SignaturePolicy.deleteByOid", query = "DELETE FROM SignaturePolicy s WHERE s.oid = :oid")
})
public class SignaturePolicy implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  private String oid;
  @Lob
  @Column(length = 104857600)
  private byte[] data;
  @ManyToOne
  @JoinColumn(name = "hashValues")
  private HashValues hashValues;

  public SignaturePolicy() {
  }

  public SignaturePolicy(Integer id) {
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getOid() {
    return oid;
  }

  public void setOid(String oid) {
    this.oid = oid;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public HashValues getHashValues() {
    return hashValues;
  }

  public void setHashValues(HashValues hashValues) {
    this.hashValues = hashValues;
  }
}
