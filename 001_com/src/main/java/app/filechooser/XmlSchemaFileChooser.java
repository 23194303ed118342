package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;

/**
 * File filters for XML form definitions (schemas and transformations).
 */
public final class XmlSchemaFileChooser {

  private static final XmlSchemaFileChooser INSTANCE = new XmlSchemaFileChooser();

  private XmlSchemaFileChooser() {
  }

  public static XmlSchemaFileChooser getInstance() {
    return INSTANCE;
  }

  public List<FileFilter> getFileFilters() {
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.xmlFormsFileFilter(), "xsd", "xsl", "xslt"));
  }
}
