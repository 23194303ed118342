/*
 * Plugs the CAdES rules into the shared SignatureContainer parsing. parseContainer hands a fresh
 * instance to parse, which calls isSignatureFile and isWellFormed for each META-INF entry.
 */
package asice;

import com.brisarex.crypto.signcontainers.asic.AsicSignatureInfo;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/**
 * ASiC-E container with CAdES signatures (META-INF/*signature*.p7s).
 */
public class CmsSignatureContainer extends SignatureContainer {

  public static CmsSignatureContainer parseContainer(String fileName, byte[] data) {
    return parse(new CmsSignatureContainer(), fileName, data);
  }

  @Override
  protected AsicSignatureInfo.AsicSignatureTypeEnum getContainerType() {
    return AsicSignatureInfo.AsicSignatureTypeEnum.CAdES;
  }

  @Override
  protected boolean isSignatureFile(String name) {
    // The name arrives lower-cased and without folders, so META-INF/Signature001.p7s matches. A
    // .p7s without signature in its name is kept as a plain document.
    return name.contains("signature") && name.endsWith(".p7s");
  }

  @Override
  protected boolean isWellFormed(byte[] data) {
    // Well-formed here means only that the bytes parse as CMS signed data; the signature itself is
    // not verified.
    try {
      new CMSSignedData(data);
      return true;
    } catch (CMSException | RuntimeException e) {
      return false;
    }
  }
}
