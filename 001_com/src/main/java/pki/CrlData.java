/*
 * Wraps one CrlHolder and hands out its encoding, thisUpdate time, issuer name and authority key
 * identifier, each by delegating to the holder.
 */
package pki;

import com.brisarex.dortara.x509.CrlHolder;

import java.io.IOException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Time;

/**
 * The CRL fields the CRL table is keyed by.
 */
public class CrlData {
  private final CrlHolder holder;

  public CrlData(CrlHolder holder) {
    this.holder = holder;
  }

  /**
   * The DER encoding is fixed here, so callers cannot choose the encoding.
   */
  public byte[] getEncoded() throws IOException {
    return holder.getEncoded("DER");
  }

  public Time getThisUpdate() {
    return holder.getThisUpdate();
  }

  public X500Name getIssuer() {
    return holder.getIssuer();
  }

  public byte[] getAuthorityKeyIdentifier() {
    return holder.getAuthorityKeyIdentifier();
  }
}
