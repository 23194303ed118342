// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Launches an application of the install4j installation. No install4j runtime is present here,
 * so there is nothing to launch.
 */
public class ApplicationLauncher {
  public interface Callback {
  }

  public static void launchApplication(String applicationId, String[] arguments, boolean blocking, Callback callback) throws IOException {
    // Always throws; install4j launches it.
    throw new IOException("No install4j runtime to launch application '" + applicationId + "'");
  }
}
