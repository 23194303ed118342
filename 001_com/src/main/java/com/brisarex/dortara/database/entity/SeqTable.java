package com.brisarex.dortara.database.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * One row per id handed out; the generated id is used as the id of a new row in another table.
 */
@Entity
@Table(name = "SeqTable")
public class SeqTable implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * allocationSize 1 makes each new row take exactly one value from SEQTABLE_SEQ, with no block of
   * ids reserved in memory.
   */
  @Id
  @SequenceGenerator(name = "SeqTableIds", sequenceName = "SEQTABLE_SEQ", allocationSize = 1)
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SeqTableIds")
  private Integer id;

  public SeqTable() {
  }

  /**
   * Null until the entity is persisted and the sequence value is assigned.
   */
  public Integer getId() {
    return id;
  }
}
