/*
 * Maps a row of the WebRalsaLia table that pairs a CRL download URL of up to 2048 characters with
 * the time it should next be fetched. Callers set the id themselves, through the three-argument
 * constructor or setId. The named queries fetch rows by exact URL string or return every row, with
 * no ordering applied.
 */
package com.brisarex.dortara.database.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.io.Serializable;
import java.util.Date;

/**
 * A CRL distribution point URL with the time of its next refresh.
 */
@Entity
@Table(name = "WebRalsaLia")
@NamedQueries({
  @NamedQuery(name = "WebCrlUpdate.findByWebCrl", query = "SELECT w FROM WebCrlUpdate w WHERE w.webCrl = :webCrl"),
  @NamedQuery(name = "WebCrlUpdate.findAll", query = "SELECT w FROM WebCrlUpdate w")
})
public class WebCrlUpdate implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  private Integer id;
  @Column(length = 2048)
  private String webCrl;
  // Stored as a full timestamp, so both the date and the time of the next refresh are kept.
  @Temporal(TemporalType.TIMESTAMP)
  private Date nextUpdate;

  public WebCrlUpdate() {
  }

  public WebCrlUpdate(Integer id, String webCrl, Date nextUpdate) {
    this.id = id;
    this.webCrl = webCrl;
    this.nextUpdate = nextUpdate;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getWebCrl() {
    return webCrl;
  }

  public void setWebCrl(String webCrl) {
    this.webCrl = webCrl;
  }

  public Date getNextUpdate() {
    return nextUpdate;
  }

  public void setNextUpdate(Date nextUpdate) {
    this.nextUpdate = nextUpdate;
  }
}
