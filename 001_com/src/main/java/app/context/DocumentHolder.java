package app.context;

import app.documents.Document2;
import app.documents.DocumentListView;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.google.common.base.Optional;
import holders.MainWindowActionsListener;

import java.util.function.Consumer;

/**
 * The panel a signing view sits in: the options it was opened with and the listener that is
 * told about the document to show.
 */
public interface DocumentHolder extends app.holders.DocumentHolder, app.controllers.DocumentListenerProvider {

  Optional<DortaRaOptions> getOptions();

  Consumer<Document2> getDocumentListener();

  /**
   * The main window's actions seen as the holder of a signing view.
   */
  static DocumentHolder of(MainWindowActionsListener actions) {
    // Each method reads through to actions on every call, so the holder follows later changes of
    // the main window's view and document; nothing is cached.
    return new DocumentHolder() {
      @Override
      public Optional<DortaRaOptions> getOptions() {
        return actions.getDocument();
      }

      @Override
      public Consumer<Document2> getDocumentListener() {
        return actions.getViewUpdater();
      }

      @Override
      public DocumentListView getModel() {
        // The document list is whatever picker the main window's view holds at the time of the
        // call.
        return actions.getView().getCurrentDocumentPicker();
      }

      @Override
      public MainWindowPanel getMainWindowPanel() {
        return actions.getView();
      }
    };
  }
}
