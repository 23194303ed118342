package com.brisarex.dortara.app.settings.interfaces;

import com.brisarex.components.mvcpattern.ObservableModel;

/**
 * A stored e-form file (XML schema or transformation) as listed in the settings.
 *
 * @param <Entity> the database entity behind the row
 */
public interface EntitySettingsInterface<Entity> extends ObservableModel {

  /**
   * The file name stored with the form; the forms list stores a null name as an empty one.
   */
  String getName();

  /**
   * The URI under which the file is registered.
   */
  String getDescription();

  /**
   * The raw file content, which is hashed and stored as it is.
   */
  byte[] getData();

  /**
   * The digest value recorded for the file.
   */
  String getTemplate();

  /**
   * The kind of transformation of a stylesheet; empty for a schema.
   */
  String getTransformType();
}
