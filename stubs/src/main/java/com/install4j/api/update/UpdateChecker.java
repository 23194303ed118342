// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api.update;

import com.brisarex.dortara.projectversions.Version;
import com.brisarex.dortara.projectversions.updates.UpdatesUtils;
import com.install4j.api.context.UserCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an update descriptor such as
 * {@code <updateDescriptor><entry newVersion="6.8.0" .../></updateDescriptor>} from a URL. The
 * running version is the application's actual version (UpdatesUtils.getActualVersion()).
 */
public class UpdateChecker {
  public static UpdateDescriptor getUpdateDescriptor(String url, ApplicationDisplayMode displayMode) throws UserCanceledException, IOException {
    URLConnection connection = new URL(url).openConnection();
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    org.w3c.dom.Document xml;
    try (InputStream in = connection.getInputStream()) {
      xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException("Invalid update descriptor at " + url, e);
    }
    Version running = UpdatesUtils.getActualVersion();
    NodeList entries = xml.getDocumentElement().getElementsByTagName("entry");
    for (int i = 0; i < entries.getLength(); i++) {
      String newVersion = ((Element) entries.item(i)).getAttribute("newVersion");
      if (Version.isValid(newVersion) && Version.valueOf(newVersion).compareTo(running) > 0) {
        // The returned entry carries none of the matched element's attributes, unlike install4j,
        // whose entries give the descriptor's data such as the new version.
        return new UpdateDescriptor(new UpdateDescriptorEntry());
      }
    }
    return new UpdateDescriptor(null);
  }
}
