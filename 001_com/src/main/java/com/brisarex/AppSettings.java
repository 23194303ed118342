package com.brisarex;

/**
 * Application-wide settings held in memory.
 */
public final class AppSettings {

  /**
   * Holds only nested setting classes and is never instantiated.
   */
  private AppSettings() {
  }

  /**
   * Settings of XML forms.
   */
  public static final class Forms {

    /**
     * XSLT used to show XML forms when none is given; null means it is looked up per form.
     */
    public static volatile byte[] defaultTransformation;

    private Forms() {
    }
  }
}
