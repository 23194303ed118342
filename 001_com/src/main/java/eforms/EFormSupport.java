package eforms;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

/**
 * Recognises eForms (bare eForm XML or XML data containers) and takes their form XML out.
 */
public class EFormSupport {

  private EFormSupport() {
  }

  public static boolean isEFormMimeType(String mimeType) {
    if (mimeType == null) {
      return false;
    }
    // A prefix match, so parameters such as "; charset=UTF-8" still match.
    String type = mimeType.toLowerCase();
    return type.startsWith("application/x-eform-xml") || type.startsWith("application/vnd.gov.sk.xmldatacontainer+xml");
  }

  /**
   * The form XML of a data container, or the document itself when it is bare form XML.
   */
  public static byte[] extractEFormContent(byte[] data) {
    return IsvsXmlContainer.parse(data).getXmlData();
  }
}
