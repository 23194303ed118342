package com.brisarex.common.settings;

/**
 * Thrown when a required setting is missing or invalid.
 */
public class SettingsException extends RuntimeException {

  /**
   * Unchecked, so setting lookups can throw it without declaring it.
   */
  public SettingsException(String message) {
    super(message);
  }
}
