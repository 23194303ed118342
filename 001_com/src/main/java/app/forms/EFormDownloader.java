package app.forms;

import com.brisarex.dortara.xml.XmlUtil;

/**
 * Automatic import of the e-form package (XSD/XSLT) that an XML form names. The package address
 * is the form's own namespace URI (XmlUtil.getFormDownloadURI); importing a downloaded package
 * into the database is done by the settings' form import (FormDataModel), which this part of the
 * program cannot reach, so the import fails with an exception and the caller keeps its earlier
 * lookup results.
 */
public class EFormDownloader {

  private EFormDownloader() {
  }

  public static void importEFormPackage(byte[] xmlData) {
    String formUri = XmlUtil.getFormDownloadURI(xmlData);
    // This always throws, even for a valid form, so callers must catch
    // UnsupportedOperationException. The URI serves only the message.
    throw new UnsupportedOperationException(
        "Automatic import of e-form package " + formUri + " is not available; import the package in the settings (XML forms)");
  }
}
