/*
 * JPA entity for the Algorithm table: an integer key and an OID string, with a named query that
 * selects rows by OID.
 */
package com.brisarex.dortara.database.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * A hash algorithm, identified by its OID.
 */
@Entity
@Table(name = "Algorithm")
@NamedQueries({
  // Binds the :oid parameter; oid isn't declared unique here, so the query can return more than
  // one row.
  @NamedQuery(name = "Algorithm.findByOid", query = "SELECT a FROM Algorithm a WHERE a.oid = :oid")
})
public class Algorithm implements Serializable {

  private static final long serialVersionUID = 1L;

  // No generated-value annotation, so the id must be set by the caller before persisting.
  @Id
  private Integer id;
  private String oid;

  public Algorithm() {
  }

  public Algorithm(Integer id, String oid) {
    this.id = id;
    this.oid = oid;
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
}
