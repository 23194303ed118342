package app.cades;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

import signing.SignedDataWrapper;

/**
 * Parses CMS (CAdES) signature bytes into a SignedDataWrapper.
 */
public final class CadesSignatureParser {

  private CadesSignatureParser() {
  }

  public static SignedDataWrapper parse(byte[] cms) throws CMSException {
    // Throws CMSException when the bytes are not CMS signed data.
    return new SignedDataWrapper(new CMSSignedData(cms));
  }
}
