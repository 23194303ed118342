package app.holders;

import app.documents.DocumentListView;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;

/**
 * The main window a view is opened from: the document list it currently shows and the window's
 * panel.
 */
public interface DocumentHolder {

  DocumentListView getModel();

  MainWindowPanel getMainWindowPanel();
}
