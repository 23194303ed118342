package app.signing4;

import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Source of the file filters and default file name used when items of type T are saved.
 */
public interface ExtensionFilterSource<T> {

  /**
   * Suggested file name for the item, or null when there is none.
   */
  String describe(T item);

  /**
   * Takes no item, so the same filters are offered for every item.
   */
  List<FileFilter> getFileFilters();
}
