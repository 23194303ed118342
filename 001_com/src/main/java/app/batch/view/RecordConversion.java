package app.batch.view;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.google.common.base.Optional;

import signing3.DefaultSignController;

import java.awt.Desktop;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the signed results of a batch back to their documents (for a conversion service document
 * this uploads the record of the conversion) and opens the resulting record file.
 */
public class RecordConversion {
  private final Optional<DortaRaOptions> options;
  private final Component parent;
  private final List<DefaultSignController.DocumentResult> results;
  private final List<String> outputs = new ArrayList<>();

  public RecordConversion(final Optional<DortaRaOptions> options, final Component parent, final List<DefaultSignController.DocumentResult> results) {
    this.options = options;
    this.parent = parent;
    this.results = results;
  }

  /**
   * Stores every signed document through its source document, under the output name the signer
   * gave it, or the output option when that is set.
   */
  public void convert() {
    for (final DefaultSignController.DocumentResult result : results) {
      // The output option overrides every document's own name, so with it set all results of a
      // batch share one output name.
      final String outputName = options.isPresent() && options.get().getOutput().isPresent()
          ? options.get().getOutput().get()
          : result.result.getRequestId();
      result.document.withSignature(result.result.getSignedDocument(), outputName);
      // Names are kept in result order for openRecordFile.
      outputs.add(outputName);
    }
  }

  /**
   * Opens the first stored output that is a local file; outputs held only by a service are not
   * opened.
   */
  public void openRecordFile() {
    // Meaningful only after convert; before it the list is empty and nothing opens.
    for (final String output : outputs) {
      final File file = new File(output);
      if (file.isFile()) {
        try {
          Desktop.getDesktop().open(file);
        } catch (final IOException | UnsupportedOperationException ex) {
          // A failure to open is shown, and no later output is tried.
          MessageDialogs.showError(parent, ex.getMessage());
        }
        // Stops after the first local file, whether it opened or not.
        return;
      }
    }
  }
}
