/*
 * Maps one row of the Crl table, which holds a DER-encoded revocation list with its issuer bytes,
 * autorityKeyIdentifier bytes and validity start time. It also links the row to a HashValues group
 * of digests. The caller sets the id; nothing generates it here. The two named queries let callers
 * list every stored id, or remove one row by id, without loading the list data.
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
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored CRL (DER).
 */
@Entity
@Table(name = "Crl")
@NamedQueries({
  // Crl.findAllIds selects only the Integer ids, so listing never pulls the large data column.
  // Crl.deleteById is a bulk JPQL delete, which bypasses the persistence context, so Crl instances
  // already loaded are not updated by it.
  @NamedQuery(name = "Crl.findAllIds", query = "SELECT c.id FROM Crl c"),
  @NamedQuery(name = "Crl.deleteById", query = "DELETE FROM Crl c WHERE c.id = :id")
})
public class Crl implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  @Temporal(TemporalType.TIMESTAMP)
  private Date validFrom;
  @Column(length = 4096)
  private byte[] issuer;
  @Column(length = 4096)
  private byte[] autorityKeyIdentifier;
  @Lob
  @Column(length = 104857600)
  private byte[] data;
  @ManyToOne
  @JoinColumn(name = "hashValues")
  private HashValues hashValues;

  public Crl() {
  }

  public Crl(Integer id) {
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Date getValidFrom() {
    return validFrom;
  }

  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }

  public byte[] getIssuer() {
    return issuer;
  }

  public void setIssuer(byte[] issuer) {
    this.issuer = issuer;
  }

  public byte[] getAutorityKeyIdentifier() {
    return autorityKeyIdentifier;
  }

  public void setAutorityKeyIdentifier(byte[] autorityKeyIdentifier) {
    this.autorityKeyIdentifier = autorityKeyIdentifier;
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
