package holders;

import java.util.function.Consumer;

import app.documents.Document2;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.google.common.base.Optional;

/**
 * Actions of the main window that its menu and the panels it hosts can trigger.
 */
public interface MainWindowActionsListener {

  MainWindowPanel getView();

  /**
   * Takes a DortaRaOptions, the same type getDocument returns, not a Document2.
   */
  void setDocument(DortaRaOptions document);

  /**
   * This is Guava's Optional, imported from com.google.common.base, not java.util.Optional.
   * Callers use isPresent, get or orNull.
   */
  Optional<DortaRaOptions> getDocument();

  /**
   * The consumer receives a Document2 and passes it on to the view.
   */
  Consumer<Document2> getViewUpdater();

  void openDocumentPicker();

  void switchToBatchSign();

  void switchToMultiDocSign();

  void switchToIntegritySign();

  void closeDocument();

  void saveMultidocDocument();

  void exportAttachments();

  void exportValidationReport();

  void printDocument2();

  void exitApplication();

  void addSignature();

  void augmentSignatureT();

  void augmentSignatureLT();

  void augmentSignatureLTA();

  void chooseZoom();

  void zoomIn();

  void zoomOut();

  void showInExternalApp();

  void verifyWithTime();

  void verifyWithPolicy();

  void showSettings();

  void openUserManual();

  void openWebsite();

  void openConverterSite();

  void openHomepage();

  void activateLicense();

  void showActivationWizard();

  void checkForUpdates();

  void showAboutDialog();
}
