// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api.update;

public enum ApplicationDisplayMode {
  GUI
}
