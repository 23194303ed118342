/*
 * Supplies, through one shared instance, the file filter for DER files, labelled as signing
 * policies.
 */
package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;

/**
 * File filters for DER encoded certificates and policies.
 */
public final class DerFileChooser {

  private static final DerFileChooser INSTANCE = new DerFileChooser();

  private DerFileChooser() {
  }

  public static DerFileChooser getInstance() {
    return INSTANCE;
  }

  public List<FileFilter> getFileFilters() {
    // Only the der extension is accepted, and each call builds a new immutable list.
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.signPoliciesFileFilter(), "der"));
  }
}
