/*
 * Builds a list of the digest algorithm identifiers in the signed data, converting each encoded
 * entry with AlgorithmIdentifier.getInstance and keeping their encoded order; the list stays
 * mutable.
 */
package algorithms;

import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The digest algorithms listed in SignedData.digestAlgorithms, in encoded order.
 */
public class SignedDigestAlgorithms extends ArrayList<AlgorithmIdentifier> {

  public SignedDigestAlgorithms(SignedData signedData) {
    for (ASN1Encodable algorithm : signedData.getDigestAlgorithms()) {
      add(AlgorithmIdentifier.getInstance(algorithm));
    }
  }
}
