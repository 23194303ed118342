package com.brisarex.dortara.crypto;

import org.w3c.dom.Node;

/**
 * XML canonicalization under the names the callers use; the work is done by
 * ApacheCanonicalizerHelper. The default method is Canonical XML 1.0 without comments.
 */
public class Canonicalizer {

  /**
   * Canonical XML 1.0 without comments. The same URI is offered under four names.
   */
  public static final String ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
  public static final String DEFAULT = ALGORITHM;
  public static final String DEFAULT_METHOD = ALGORITHM;
  public static final String DEFAULT_ALGORITHM = ALGORITHM;

  private Canonicalizer() {
  }

  public static byte[] canonicalize(byte[] xml) throws Exception {
    // Same as passing DEFAULT as the algorithm.
    return ApacheCanonicalizerHelper.canonize(xml, DEFAULT);
  }

  public static byte[] canonicalize(byte[] xml, String algorithm) throws Exception {
    return ApacheCanonicalizerHelper.canonize(xml, algorithm);
  }

  /**
   * Only the subtree rooted at the given node is canonicalized.
   */
  public static byte[] canonicalize(Node node, String algorithm) throws Exception {
    return ApacheCanonicalizerHelper.canonizeSubTree(node, algorithm);
  }

  /** canonicalizes the XML, then digests it */
  public static byte[] canonicalizeDigest(byte[] xml, String algorithm, String digestAlgorithm) throws Exception {
    return ApacheCanonicalizerHelper.canonizeAndDigest(xml, algorithm, digestAlgorithm);
  }
}
