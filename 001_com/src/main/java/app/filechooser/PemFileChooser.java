/*
 * Gives out, through one shared instance, a single Swing filter for files ending in pem or key,
 * with a label from the file-filter string bundle.
 */
package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;

/**
 * File filters for PEM encoded private keys.
 */
public final class PemFileChooser {

  private static final PemFileChooser INSTANCE = new PemFileChooser();

  private PemFileChooser() {
  }

  public static PemFileChooser getInstance() {
    return INSTANCE;
  }

  public List<FileFilter> getFileFilters() {
    // A new filter and list are built on each call, and List.of makes the list unmodifiable.
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.privacyKeyFileFilter(), "pem", "key"));
  }
}
