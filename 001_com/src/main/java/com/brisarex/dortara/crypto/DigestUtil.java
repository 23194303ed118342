package com.brisarex.dortara.crypto;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Digest helpers under the names the callers use; the work is done by MessageDigestUtil, so an
 * algorithm may be given by OID, XML DigestMethod URI or name. The default is SHA-256.
 */
public class DigestUtil {

  public DigestUtil() {
  }

  public static MessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException {
    return MessageDigestUtil.getMessageDigestByIdentifier(algorithm);
  }

  public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
    return MessageDigestUtil.digest(algorithm, data);
  }

  public static byte[] digest(AlgorithmIdentifier algorithm, byte[] data) throws NoSuchAlgorithmException {
    // Only the OID of the identifier is used. Its parameters are not passed on.
    return MessageDigestUtil.digest(algorithm.getAlgorithm().getId(), data);
  }

  /** digest with the default algorithm */
  public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
    return MessageDigestUtil.digestWithDefault(data);
  }

  /**
   * Same as digest(String, byte[]).
   */
  public static byte[] calculateDigest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
    return MessageDigestUtil.digest(algorithm, data);
  }

  /** digest with the default algorithm */
  public static byte[] computeDigest(byte[] data) throws NoSuchAlgorithmException {
    // Same as digest(byte[]).
    return MessageDigestUtil.digestWithDefault(data);
  }

  /** DER DigestInfo around an already computed digest */
  public static byte[] wrap(String algorithm, byte[] digest) throws IOException, NoSuchAlgorithmException {
    // The digest is not recomputed; it is wrapped as given together with the algorithm's
    // identifier.
    return MessageDigestUtil.wrap(algorithm, digest);
  }

  /**
   * True if the digest of the content (canonicalized first when a transform is given) equals the
   * expected one.
   */
  public static boolean matchesDigest(byte[] expected, String digestMethod, byte[] content, String transformAlgorithm) throws Exception {
    return MessageDigestUtil.validateHash(expected, digestMethod, content, transformAlgorithm);
  }

  /** name of the default algorithm */
  public static String algorithmName() {
    return MessageDigestUtil.getDefaultHashName();
  }

  /** XML DigestMethod URI of the default algorithm */
  public static String getDefaultAlgorithm() {
    return MessageDigestUtil.getDefaultHashXml();
  }

  /** OID of the default algorithm */
  public static String getDigestAlgorithm() {
    return MessageDigestUtil.getDefaultHashOid();
  }

  /** OID of the default algorithm */
  public static String getHashAlgorithmOid() {
    // Same value as getDigestAlgorithm.
    return MessageDigestUtil.getDefaultHashOid();
  }

  /** OID of SHA-256 */
  public static String sha256() {
    // Always SHA-256, whatever the default algorithm is.
    return MessageDigestOid.oidSha256;
  }

  /** a fresh identifier usable as an XML id */
  public static String generateId() {
    // The "id-" prefix keeps the value from starting with a digit, which an XML ID may not do. The
    // result is "id-" followed by 32 hex digits: the 36-character UUID without its four hyphens.
    return "id-" + UUID.randomUUID().toString().replace("-", "");
  }
}
