package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;
import com.brisarex.dortara.x509.CertificateHolder;

/**
 * File filters for certificate files.
 */
public final class CertificateFileChooser {

  private static final CertificateFileChooser INSTANCE = new CertificateFileChooser();

  /**
   * Lower-case extensions of certificate files.
   */
  public static final List<String> extensions = List.of("cer", "crt", "der", "pem");

  private CertificateFileChooser() {
  }

  public static CertificateFileChooser getInstance() {
    return INSTANCE;
  }

  public List<FileFilter> getFileFilters() {
    // FileNameExtensionFilter ignores case, so ".CER" files match too.
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.certificatesFilterName(), extensions.toArray(new String[0])));
  }

  /**
   * Suggested file name for saving a certificate: its subject common name with characters that
   * file systems refuse replaced, and the .cer extension.
   */
  public String toCertificateFileName(CertificateHolder certificate) {
    String name = certificate.getSubject().getCommonName();
    // A missing or blank common name falls back to "certificate".
    if (name == null || name.trim().isEmpty()) {
      name = "certificate";
    }
    // Example: common name "A/B: C" gives "A_B_ C.cer".
    return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim() + ".cer";
  }
}
