/*
 * Picks the application server from system properties that are checked in a fixed order.
 */
package provider;

import appserver.AppServer;
import appserver.GlassfishServer;
import appserver.WebsphereServer;
import appserver.WildflyServer;

/**
 * Tells which application server the service runs in.
 */
public class DirectoryProvider {

  public static AppServer getAppServer() {
    // The first property set wins. When none is set, an AppServer named "unknown" is returned.
    if (System.getProperty("com.sun.aas.instanceRoot") != null) {
      return new GlassfishServer();
    }
    if (System.getProperty("jboss.home.dir") != null) {
      return new WildflyServer();
    }
    if (System.getProperty("was.install.root") != null) {
      return new WebsphereServer();
    }
    return new AppServer("unknown");
  }
}
