/*
 * Server type whose toString returns WebSphere.
 */
package appserver;

public class WebsphereServer extends AppServer {

  public WebsphereServer() {
    super("WebSphere");
  }
}
