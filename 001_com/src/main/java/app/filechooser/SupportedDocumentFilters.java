/*
 * Holds one shared list of Swing extension filters for the documents the application opens. The
 * list is built once with the single instance and handed out as it is, in a fixed order: a
 * combined filter first, then one filter for each kind.
 */
package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File filters of the documents the application opens for verifying and signing: one filter for
 * all of them first, then one per kind.
 */
public final class SupportedDocumentFilters {

  private static final SupportedDocumentFilters INSTANCE = new SupportedDocumentFilters();

  /**
   * The combined filter's extensions are exactly the union of the seven kind filters below, so an
   * extension added to a kind has to be added here as well for the combined filter to show such
   * files.
   */
  private final List<FileFilter> filters = List.of(
      new FileNameExtensionFilter("Podporované dokumenty", "pdf", "asice", "sce", "asics", "scs", "xml", "xdcf", "zep", "zepx", "xzep",
          "p7m", "p7s", "txt", "odt", "rtf", "png", "gif", "bmp", "jpg", "jpeg", "tif", "tiff"),
      new FileNameExtensionFilter("PDF (*.pdf)", "pdf"),
      new FileNameExtensionFilter("ASiC (*.asice, *.sce, *.asics, *.scs)", "asice", "sce", "asics", "scs"),
      new FileNameExtensionFilter("XML (*.xml, *.xdcf)", "xml", "xdcf"),
      new FileNameExtensionFilter("ZEP (*.zep, *.zepx, *.xzep)", "zep", "zepx", "xzep"),
      new FileNameExtensionFilter("CMS (*.p7m, *.p7s)", "p7m", "p7s"),
      new FileNameExtensionFilter("Text (*.txt, *.odt, *.rtf)", "txt", "odt", "rtf"),
      new FileNameExtensionFilter("Obrázky (*.png, *.gif, *.bmp, *.jpg, *.tif)", "png", "gif", "bmp", "jpg", "jpeg", "tif", "tiff"));

  private SupportedDocumentFilters() {
  }

  public static SupportedDocumentFilters getInstance() {
    return INSTANCE;
  }

  /**
   * Every call returns the same list, which List.of made unmodifiable.
   */
  public List<FileFilter> getFileFilters() {
    return filters;
  }
}
