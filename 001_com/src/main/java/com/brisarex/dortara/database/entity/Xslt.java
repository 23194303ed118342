/*
 * Maps one stored XSLT transformation of an e-form. Each row has a caller-assigned id, a uri, the
 * stylesheet bytes in a large-object column, a description, an integer state, a transformType
 * string and a HashValues digest group. Nothing in the mapping makes uri unique, so
 * Xslt.findAllByUri may return several rows. Xslt.findByUriAndType narrows them by transformType.
 * Rows are removed one at a time by id through a bulk delete.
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
 * A trusted XSLT transformation of an e-form.
 */
@Entity
@Table(name = "Xslt")
@NamedQueries({
  @NamedQuery(name = "Xslt.findAll", query = "SELECT x FROM Xslt x"),
  @NamedQuery(name = "Xslt.findAllByUri", query = "SELECT x FROM Xslt x WHERE x.uri = :uri"),
  @NamedQuery(name = "Xslt.findByUriAndType", query = "SELECT x FROM Xslt x WHERE x.uri = :uri AND x.transformType = :transformType"),
  @NamedQuery(name = "Xslt.deleteById", query = "DELETE FROM Xslt x WHERE x.id = :id")
})
public class Xslt implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  @Column(length = 2048)
  private String uri;
  @Lob
  @Column(length = 104857600)
  private byte[] xsltContent;
  @Column(length = 2048)
  private String description;
  // Holds a FormStatusEnum value as an int, as in Xsd; Approved maps to 1 and a row never set
  // holds 0.
  private int state;
  // No column length is given, so the provider's default string length applies.
  private String transformType;
  @ManyToOne
  @JoinColumn(name = "hashValues")
  private HashValues hashValues;

  public Xslt() {
  }

  public Xslt(Integer id) {
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public byte[] getXsltContent() {
    return xsltContent;
  }

  public void setXsltContent(byte[] xsltContent) {
    this.xsltContent = xsltContent;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getTransformType() {
    return transformType;
  }

  public void setTransformType(String transformType) {
    this.transformType = transformType;
  }

  public HashValues getHashValues() {
    return hashValues;
  }

  public void setHashValues(HashValues hashValues) {
    this.hashValues = hashValues;
  }
}
