/*
 * Serves as a filter source for XML form definition files through one shared instance: it offers
 * one filter for xsd, xsl and xslt files and gives no description for any item.
 */
package app.filechooser;

import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import app.common.strings.StringBundles;
import app.signing4.ExtensionFilterSource;

/**
 * File filters for XML form definitions (schemas and transformations).
 */
public final class XmlSchemaFileChooser implements ExtensionFilterSource<Object> {

  private static final XmlSchemaFileChooser INSTANCE = new XmlSchemaFileChooser();

  private XmlSchemaFileChooser() {
  }

  public static XmlSchemaFileChooser getInstance() {
    return INSTANCE;
  }

  @Override
  public String describe(Object item) {
    // Null for every item; the filter list is all this source supplies.
    return null;
  }

  @Override
  public List<FileFilter> getFileFilters() {
    return List.of(new FileNameExtensionFilter(StringBundles.fileFilters.xmlFormsFileFilter(), "xsd", "xsl", "xslt"));
  }
}
