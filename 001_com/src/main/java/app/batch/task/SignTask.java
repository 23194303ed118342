package app.batch.task;

import app.documents.Document;

import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.google.common.base.Optional;

import java.io.File;
import java.util.List;

/**
 * A signing run over a set of documents.
 */
public interface SignTask {

  void execute();

  /**
   * What to sign, with which state and token login, and where the output goes.
   */
  class SignTaskConfig {
    /**
     * The list is stored as given, not copied.
     */
    public final List<Document> files;
    public final SignStateModel user;
    /**
     * Absent when no output location was chosen.
     */
    public final Optional<File> outputFile;
    public final TokenLoginManager loginManager;

    public SignTaskConfig(List<Document> files, SignStateModel user, Optional<File> outputFile, TokenLoginManager loginManager) {
      this.files = files;
      this.user = user;
      this.outputFile = outputFile;
      this.loginManager = loginManager;
    }
  }
}
