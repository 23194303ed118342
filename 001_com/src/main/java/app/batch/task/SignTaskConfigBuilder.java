/*
 * Collects the parts of a SignTask.SignTaskConfig through chained setters; user and login manager
 * stay null unless set.
 */
package app.batch.task;

import app.documents.Document;
import app.documents.Document2;

import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.google.common.base.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SignTask.SignTaskConfig; the output folder defaults to none.
 */
public class SignTaskConfigBuilder {
  /**
   * build hands this list itself to the config, so a later setFiles also changes configs already
   * built.
   */
  private final List<Document> files = new ArrayList<>();
  private SignStateModel user;
  private Optional<File> outputFile = Optional.absent();
  private TokenLoginManager loginManager;

  public static SignTaskConfigBuilder create() {
    return new SignTaskConfigBuilder();
  }

  /**
   * The documents must be app.documents.Document instances, as all documents the application opens
   * are.
   */
  public SignTaskConfigBuilder setFiles(List<? extends Document2> documents) {
    files.clear();
    for (Document2 document : documents) {
      // A Document2 that is not a Document fails here with ClassCastException, leaving the
      // documents cast before it in the list.
      files.add((Document) document);
    }
    return this;
  }

  public SignTaskConfigBuilder setUser(SignStateModel user) {
    this.user = user;
    return this;
  }

  public SignTaskConfigBuilder setOutputFile(Optional<File> outputFile) {
    this.outputFile = outputFile;
    return this;
  }

  public SignTaskConfigBuilder setLoginManager(TokenLoginManager loginManager) {
    this.loginManager = loginManager;
    return this;
  }

  public SignTask.SignTaskConfig build() {
    return new SignTask.SignTaskConfig(files, user, outputFile, loginManager);
  }
}
