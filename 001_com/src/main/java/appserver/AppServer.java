package appserver;

/**
 * The application server the service runs in, detected from its system properties.
 */
public class AppServer {
  private final String name;

  /**
   * The name is exactly what toString returns.
   */
  public AppServer(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
