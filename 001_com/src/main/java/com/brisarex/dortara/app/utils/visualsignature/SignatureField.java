package com.brisarex.dortara.app.utils.visualsignature;

/**
 * One slide of the visual signature tutorial: a hint text and the image shown with it.
 */
public class SignatureField {

  private final String text;
  /**
   * The image path is held as given and is not checked here.
   */
  private final String imagePath;

  public SignatureField(String text, String imagePath) {
    this.text = text;
    this.imagePath = imagePath;
  }

  public String getText() {
    return text;
  }

  public String getImagePath() {
    return imagePath;
  }
}
