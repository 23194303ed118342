package app.context;

import app.documents.Document2;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.google.common.base.Optional;

import java.util.function.Consumer;

/**
 * The panel a signing view sits in: the options it was opened with and the listener that is
 * told about the document to show.
 */
public interface DocumentHolder {

  Optional<DortaRaOptions> getOptions();

  Consumer<Document2> getDocumentListener();
}
