package com.brisarex.config;

/**
 * Signing parameters of the current launcher request for an XML form: the schema (endpoint) and
 * transformation (token) URIs and their contents (keyId, pin). Static: one request at a time, reset
 * with clear() when the request ends.
 */
public final class SigningConfig {
  public static volatile String endpoint;
  public static volatile String token;
  public static volatile byte[] keyId;
  public static volatile byte[] pin;

  private SigningConfig() {
  }

  /**
   * Synchronized, so all four fields are reset in one step against other synchronized users of
   * this class.
   */
  public static synchronized void clear() {
    endpoint = null;
    token = null;
    keyId = null;
    pin = null;
  }
}
