/*
 * Turns PEM or DER material into a JKS key store holding one private-key entry, and classifies why
 * a PEM private key file would be refused. Both paths split text into labelled blocks with
 * PEM_BLOCK and parse PKCS#8 bytes with toPrivateKey, which tries each key algorithm in turn.
 * Validation reports refusals as InvalidPemKeyException with a Reason, while createKeyStore lets
 * the underlying JCA exceptions through.
 */
package com.brisarex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds key stores from a certificate chain and an unencrypted PKCS#8 private key, and checks
 * PEM private key files.
 */
public final class KeyStoreUtils {

  /**
   * Group 1 is the label and group 2 the body; the backreference makes END repeat the BEGIN label,
   * DOTALL lets the body span lines, and the lazy body stops at the first matching END so
   * consecutive blocks are found one by one.
   */
  private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);
  /**
   * Tried in this order by toPrivateKey; the first factory that accepts the bytes wins.
   */
  private static final String[] KEY_ALGORITHMS = {"RSA", "EC", "DSA"};

  private KeyStoreUtils() {
  }

  /**
   * Why a PEM private key was refused.
   */
  public enum Reason {
    NOT_PEM, CERTIFICATE, CERTIFICATE_BEFORE_KEY, ENCRYPTED, PKCS1, UNSUPPORTED_FORMAT, INVALID_KEY
  }

  public static class InvalidPemKeyException extends Exception {

    private final Reason reason;
    private final String detail;

    public InvalidPemKeyException(Reason reason, String detail) {
      // The message is the reason alone or "reason: detail", for example "PKCS1: RSA PRIVATE KEY".
      super(reason + (detail == null ? "" : ": " + detail));
      this.reason = reason;
      this.detail = detail;
    }

    public Reason getReason() {
      return reason;
    }

    public String getDetail() {
      return detail;
    }
  }

  /**
   * Key store of type JKS holding one key entry under the alias: the private key with the
   * certificates (PEM or DER) as its chain.
   */
  public static KeyStore createKeyStore(byte[] certificates, byte[] privateKey, String alias, char[] password)
      throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, InvalidKeySpecException {
    Collection<? extends Certificate> chain = CertificateFactory.getInstance("X.509")
        .generateCertificates(new ByteArrayInputStream(certificates));
    KeyStore keyStore = KeyStore.getInstance("JKS");
    // Loading from a null stream initialises an empty store, which must happen before any entry is
    // set.
    keyStore.load(null, password);
    // The same password protects both the store and the key entry.
    keyStore.setKeyEntry(alias, toPrivateKey(pkcs8Bytes(privateKey)), password, chain.toArray(new Certificate[0]));
    return keyStore;
  }

  /**
   * Accepts only a PEM file whose first block is an unencrypted PKCS#8 private key.
   */
  public static void validatePemPrivateKey(byte[] pem) throws InvalidPemKeyException {
    String text = new String(pem, StandardCharsets.US_ASCII);
    Matcher matcher = PEM_BLOCK.matcher(text);
    if (!matcher.find()) {
      throw new InvalidPemKeyException(Reason.NOT_PEM, null);
    }
    String label = matcher.group(1);
    if ("CERTIFICATE".equals(label)) {
      // Only the first block is judged: a leading certificate gives CERTIFICATE_BEFORE_KEY when a
      // private key block appears anywhere later in the text, otherwise CERTIFICATE.
      throw new InvalidPemKeyException(text.contains("PRIVATE KEY-----") ? Reason.CERTIFICATE_BEFORE_KEY : Reason.CERTIFICATE, null);
    }
    // The body test also catches the traditional OpenSSL form whose headers carry "Proc-Type:
    // 4,ENCRYPTED".
    if ("ENCRYPTED PRIVATE KEY".equals(label) || matcher.group(2).contains("ENCRYPTED")) {
      throw new InvalidPemKeyException(Reason.ENCRYPTED, null);
    }
    // Reached only after "ENCRYPTED PRIVATE KEY" is ruled out, so labels such as "RSA PRIVATE KEY"
    // or "EC PRIVATE KEY" land here with the label as detail.
    if (label.endsWith(" PRIVATE KEY")) {
      throw new InvalidPemKeyException(Reason.PKCS1, label);
    }
    if (!"PRIVATE KEY".equals(label)) {
      throw new InvalidPemKeyException(Reason.UNSUPPORTED_FORMAT, label);
    }
    try {
      // The MIME decoder skips line breaks; bad Base64 raises IllegalArgumentException, which is
      // reported as INVALID_KEY.
      toPrivateKey(Base64.getMimeDecoder().decode(matcher.group(2).trim()));
    } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchAlgorithmException e) {
      throw new InvalidPemKeyException(Reason.INVALID_KEY, e.getMessage());
    }
  }

  private static byte[] pkcs8Bytes(byte[] privateKey) {
    Matcher matcher = PEM_BLOCK.matcher(new String(privateKey, StandardCharsets.US_ASCII));
    while (matcher.find()) {
      if ("PRIVATE KEY".equals(matcher.group(1))) {
        return Base64.getMimeDecoder().decode(matcher.group(2).trim());
      }
    }
    // Without any "PRIVATE KEY" block the input is passed on unchanged and treated as DER PKCS#8;
    // other PEM forms also fall through and then fail in toPrivateKey.
    return privateKey;
  }

  private static PrivateKey toPrivateKey(byte[] pkcs8) throws InvalidKeySpecException, NoSuchAlgorithmException {
    InvalidKeySpecException last = null;
    for (String algorithm : KEY_ALGORITHMS) {
      try {
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
      } catch (InvalidKeySpecException e) {
        last = e;
      }
    }
    // Holds the failure of the last algorithm tried; KEY_ALGORITHMS is non-empty, so it is set
    // whenever the loop ends without a key.
    throw last;
  }
}
