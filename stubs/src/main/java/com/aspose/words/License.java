// Stand-in for Aspose.Words (com.aspose.words): only the members this project calls.
package com.aspose.words;

import java.io.InputStream;

/**
 * Aspose.Words' own licence for its library; the stand-in needs none, so applying one does nothing.
 */
public class License {
  public void setLicense(InputStream stream) throws Exception {
  }
}
