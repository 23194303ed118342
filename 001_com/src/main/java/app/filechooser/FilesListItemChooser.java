/*
 * Tells the file dialogs of the files list how to name and filter saved documents, through one
 * shared instance.
 */
package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import app.signing4.ExtensionFilterSource;
import com.brisarex.dortara.app.listcomponents.FilesListComponent.FileItem;

/**
 * File filters and save names for the documents of the files list.
 */
public final class FilesListItemChooser implements ExtensionFilterSource<FileItem> {

  private static final FilesListItemChooser INSTANCE = new FilesListItemChooser();

  private FilesListItemChooser() {
  }

  public static FilesListItemChooser getInstance() {
    return INSTANCE;
  }

  @Override
  public String describe(FileItem item) {
    // The suggested save name is the item's own name, unchanged.
    return item.getName();
  }

  @Override
  public List<FileFilter> getFileFilters() {
    // The filters come from the shared supported document filters rather than from a list of their
    // own.
    return SupportedDocumentFilters.getInstance().getFileFilters();
  }
}
