/*
 * Supplies, through one shared instance, the file filter used to pick form packages for import.
 */
package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;

/**
 * File filters for e-form packages to import.
 */
public final class ArchiveFileChooser {

  private static final ArchiveFileChooser INSTANCE = new ArchiveFileChooser();

  private ArchiveFileChooser() {
  }

  public static ArchiveFileChooser getInstance() {
    return INSTANCE;
  }

  public List<FileFilter> getFileFilters() {
    // One filter accepts both the zip and qtf extensions, and a new immutable list is built on
    // each call.
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.formsListFileFilter(), "zip", "qtf"));
  }
}
