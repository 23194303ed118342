// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api.context;

public class UserCanceledException extends Exception {
  private static final long serialVersionUID = 1L;
}
