package com.brisarex.dortara.app.interfaces.models;

/**
 * Visual signature options: custom size, text and image, the text format and whether the
 * tutorial window is shown.
 */
public interface VisualSignatureSettings {

  Integer getVisualSignatureCustomSize();

  String getVisualSignatureCustomText();

  String getVisualSignatureCustomImage();

  /**
   * These is-getters return Boolean. Bean introspection treats is-prefixed getters as properties
   * only for primitive boolean, so property-based binding sees no getter here.
   */
  Boolean isInsertCustomText();

  Boolean isInsertCustomImage();

  Integer getInternationalFormatIndex();

  Boolean isShowTutorialWindow();

  void setVisualSignatureCustomSize(Integer visualSignatureCustomSize);

  void setVisualSignatureCustomText(String visualSignatureCustomText);

  void setVisualSignatureCustomImage(String visualSignatureCustomImage);

  void setInsertCustomText(Boolean insertCustomText);

  void setInsertCustomImage(Boolean insertCustomImage);

  void setInternationalFormatIndex(Integer internationalFormatIndex);

  void setShowTutorialWindow(Boolean showTutorialWindow);
}
