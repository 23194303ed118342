package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;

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
}
