/*
 * JPA entity for the Certificate table. It stores the DER bytes together with the validity dates,
 * the issuer, subject, key identifiers and serial number as byte arrays, a CA flag, and
 * many-to-one links to a HashValues row and a WebCrlUpdate row. Accessors assign and return the
 * array references as they are, so callers share the arrays with the entity.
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
 * A stored X.509 certificate (DER) with the fields used to look it up.
 */
@Entity
@Table(name = "Certificate")
@NamedQueries({
  // findAll loads every row, data column included. deleteById is a bulk JPQL delete that removes
  // the row without loading the entity.
  @NamedQuery(name = "Certificate.findAll", query = "SELECT c FROM Certificate c"),
  @NamedQuery(name = "Certificate.deleteById", query = "DELETE FROM Certificate c WHERE c.id = :id")
})
public class Certificate implements Serializable {

  private static final long serialVersionUID = 1L;

  // Not generated: set it through the Certificate(Integer) constructor or setId before persisting.
  @Id
  private Integer id;
  // TIMESTAMP keeps the time of day as well as the date for both validity bounds.
  @Temporal(TemporalType.TIMESTAMP)
  private Date validFrom;
  @Temporal(TemporalType.TIMESTAMP)
  private Date validTo;
  // Length 4096 is the column size the schema uses for each of these binary lookup fields.
  @Column(length = 4096)
  private byte[] issuer;
  @Column(length = 4096)
  private byte[] subject;
  @Column(length = 4096)
  private byte[] authorityKeyIdentifier;
  @Column(length = 4096)
  private byte[] subjectKeyIdentifier;
  // 104857600 is 100 × 1024 × 1024 bytes, so the large-object column is sized for 100 MiB of
  // certificate data.
  @Lob
  @Column(length = 104857600)
  private byte[] data;
  @Column(length = 4096)
  private byte[] serialNumber;
  // A Boolean wrapper, so null (not set) is kept apart from false.
  private Boolean isCA;
  // The foreign key column is named hashValues; the crlWeb column below works the same way for
  // WebCrlUpdate.
  @ManyToOne
  @JoinColumn(name = "hashValues")
  private HashValues hashValues;
  @ManyToOne
  @JoinColumn(name = "crlWeb")
  private WebCrlUpdate crlWeb;

  public Certificate() {
  }

  public Certificate(Integer id) {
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

  public Date getValidTo() {
    return validTo;
  }

  public void setValidTo(Date validTo) {
    this.validTo = validTo;
  }

  public byte[] getIssuer() {
    return issuer;
  }

  public void setIssuer(byte[] issuer) {
    this.issuer = issuer;
  }

  public byte[] getSubject() {
    return subject;
  }

  public void setSubject(byte[] subject) {
    this.subject = subject;
  }

  public byte[] getAuthorityKeyIdentifier() {
    return authorityKeyIdentifier;
  }

  public void setAuthorityKeyIdentifier(byte[] authorityKeyIdentifier) {
    this.authorityKeyIdentifier = authorityKeyIdentifier;
  }

  public byte[] getSubjectKeyIdentifier() {
    return subjectKeyIdentifier;
  }

  public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier) {
    this.subjectKeyIdentifier = subjectKeyIdentifier;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public byte[] getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(byte[] serialNumber) {
    this.serialNumber = serialNumber;
  }

  public Boolean getIsCA() {
    return isCA;
  }

  public void setIsCA(Boolean isCA) {
    this.isCA = isCA;
  }

  public HashValues getHashValues() {
    return hashValues;
  }

  public void setHashValues(HashValues hashValues) {
    this.hashValues = hashValues;
  }

  public WebCrlUpdate getCrlWeb() {
    return crlWeb;
  }

  public void setCrlWeb(WebCrlUpdate crlWeb) {
    this.crlWeb = crlWeb;
  }
}
