/*
 * Server type whose toString returns WildFly.
 */
package appserver;

public class WildflyServer extends AppServer {

  public WildflyServer() {
    super("WildFly");
  }
}
