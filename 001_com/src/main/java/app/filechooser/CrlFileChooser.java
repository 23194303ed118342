package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;
import com.brisarex.dortara.x509.CrlHolder;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * File filters for certificate revocation lists.
 */
public final class CrlFileChooser {

  private static final CrlFileChooser INSTANCE = new CrlFileChooser();

  private CrlFileChooser() {
  }

  public static CrlFileChooser getInstance() {
    return INSTANCE;
  }

  public List<FileFilter> getFileFilters() {
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.crlFilterName(), "crl"));
  }

  /**
   * Suggested file name for saving a CRL: the common name of its issuer with characters that file
   * systems refuse replaced, and the .crl extension.
   */
  public String toCrlFileName(CrlHolder crl) {
    RDN[] commonNames = crl.getIssuer().getRDNs(BCStyle.CN);
    // Only the first issuer CN is used; an issuer without CN gives "crl.crl".
    String name = commonNames.length > 0 ? IETFUtils.valueToString(commonNames[0].getFirst().getValue()) : "crl";
    return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim() + ".crl";
  }
}
