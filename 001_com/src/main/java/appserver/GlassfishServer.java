/*
 * Server type whose toString returns GlassFish.
 */
package appserver;

public class GlassfishServer extends AppServer {

  public GlassfishServer() {
    super("GlassFish");
  }
}
