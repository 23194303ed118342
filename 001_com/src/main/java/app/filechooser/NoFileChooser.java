package app.filechooser;

import app.signing4.ExtensionFilterSource;

import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filter source for items that have no file type: no suggested name and no filters.
 */
public final class NoFileChooser implements ExtensionFilterSource<Object> {

  private static final NoFileChooser INSTANCE = new NoFileChooser();

  private NoFileChooser() {
  }

  /**
   * The double cast through the wildcard type lets one shared instance serve any item type. This
   * is sound because no method here ever reads the item.
   */
  @SuppressWarnings("unchecked")
  public static <T> ExtensionFilterSource<T> getInstance() {
    return (ExtensionFilterSource<T>) (ExtensionFilterSource<?>) INSTANCE;
  }

  @Override
  public String describe(Object item) {
    // Null for every item, so no file name is suggested for items without a file type.
    return null;
  }

  @Override
  public List<FileFilter> getFileFilters() {
    return Collections.emptyList();
  }
}
