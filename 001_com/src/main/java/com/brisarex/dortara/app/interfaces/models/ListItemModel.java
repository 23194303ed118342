package com.brisarex.dortara.app.interfaces.models;

import com.brisarex.components.mvcpattern.ObservableModel;

import java.util.Date;

/**
 * A file-like row of an item table: name, date and size in bytes.
 */
public interface ListItemModel extends ObservableModel {

  String getName();

  Date getDate();

  /**
   * A boxed byte count; check for null before unboxing.
   */
  Long getSize();
}
