package com.brisarex.dortara.app.utils;

/**
 * Signing options carried with a sign request and read back from a PDF signature: the visual
 * signature options, the signing reason (path) and the signing location (name).
 */
public class SigningProfileHolder {

  private VisualSignatureOptions profile;
  private String path;
  private String name;

  public VisualSignatureOptions getProfile() {
    return profile;
  }

  public void setProfile(VisualSignatureOptions profile) {
    this.profile = profile;
  }

  public String getPath() {
    return path;
  }

  /**
   * Setting the path also sets the reason that getReason returns, because both are the same field.
   */
  public void setPath(String path) {
    this.path = path;
  }

  public String getName() {
    return name;
  }

  /**
   * Likewise, the name is the location that getLocation returns.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * The signing reason is held as the path.
   */
  public String getReason() {
    return path;
  }

  /**
   * The signing location is held as the name.
   */
  public String getLocation() {
    return name;
  }
}
