/*
 * Maps one stored XML schema of an e-form. Each row has a caller-assigned id, a uri, the schema
 * bytes in a large-object column, a free-text description, an integer state and a link to its
 * HashValues digest group. Named queries list all schemas, look them up by uri and delete one by
 * id.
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
 * A trusted XML schema of an e-form.
 */
@Entity
@Table(name = "Xsd")
@NamedQueries({
  // Xsd.findByUri compares uri exactly, so a difference in case or a trailing slash finds nothing.
  @NamedQuery(name = "Xsd.findAll", query = "SELECT x FROM Xsd x"),
  @NamedQuery(name = "Xsd.findByUri", query = "SELECT x FROM Xsd x WHERE x.uri = :uri"),
  @NamedQuery(name = "Xsd.deleteById", query = "DELETE FROM Xsd x WHERE x.id = :id")
})
public class Xsd implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  @Column(length = 2048)
  private String uri;
  @Lob
  @Column(length = 104857600)
  private byte[] schemaContent;
  @Column(length = 2048)
  private String description;
  // Holds a FormStatusEnum value as a plain int; Approved is 1. A new Xsd holds 0 until setState
  // is called, because an int field defaults to 0.
  private int state;
  @ManyToOne
  @JoinColumn(name = "hashValues")
  private HashValues hashValues;

  public Xsd() {
  }

  public Xsd(Integer id) {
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

  public byte[] getSchemaContent() {
    return schemaContent;
  }

  public void setSchemaContent(byte[] schemaContent) {
    this.schemaContent = schemaContent;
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

  public HashValues getHashValues() {
    return hashValues;
  }

  public void setHashValues(HashValues hashValues) {
    this.hashValues = hashValues;
  }
}
