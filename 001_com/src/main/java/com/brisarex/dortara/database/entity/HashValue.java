/*
 * Maps one digest row: the raw digest bytes, the Algorithm row that produced them and the
 * HashValues group they belong to. The hashValues join column here is the owning side of the link
 * that HashValues.hashValueCollection mirrors through mappedBy. Calling setHashValues on this
 * entity is therefore what writes the relationship to the database.
 */
package com.brisarex.dortara.database.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * One digest of a stored object.
 */
@Entity
@Table(name = "HashValue")
public class HashValue implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  @Column(length = 4096)
  private byte[] hashValue;
  /**
   * Many digests can share one Algorithm row, referenced through the algorithm foreign-key column.
   */
  @ManyToOne
  @JoinColumn(name = "algorithm")
  private Algorithm algorithm;
  @ManyToOne
  @JoinColumn(name = "hashValues")
  private HashValues hashValues;

  public HashValue() {
  }

  public HashValue(Integer id, byte[] hashValue) {
    this.id = id;
    this.hashValue = hashValue;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public byte[] getHashValue() {
    return hashValue;
  }

  public void setHashValue(byte[] hashValue) {
    this.hashValue = hashValue;
  }

  public Algorithm getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(Algorithm algorithm) {
    this.algorithm = algorithm;
  }

  public HashValues getHashValues() {
    return hashValues;
  }

  public void setHashValues(HashValues hashValues) {
    this.hashValues = hashValues;
  }
}
