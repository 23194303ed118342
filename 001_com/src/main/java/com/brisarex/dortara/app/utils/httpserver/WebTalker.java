/*
 * Base for servers that receive arguments over the web: subclasses start listening, and
 * interpretArguments feeds the received arguments into StartupUtils.handleArguments.
 */
package com.brisarex.dortara.app.utils.httpserver;

import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.app.utils.StartupUtils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class WebTalker {
  private static final Logger log = LogManager.getLogger(WebTalker.class);

  abstract public void start();

  protected void interpretArguments( Map<String, String> map ) {
    ArrayList<String> arguments = new ArrayList<>();
    // Each key becomes an argument, followed by its value when that is non-empty, in the map's
    // iteration order; for example, {in: a.pdf, sign: ''} gives in, a.pdf, sign.
    for (String key : map.keySet()) {
      arguments.add(key);
      if (!Strings.isNullOrEmpty(map.get(key))) {
        arguments.add(map.get(key));
      }
    }
    DortaRaArgs args = DortaRaArgs.create(arguments.toArray(new String[arguments.size()]));
    StartupUtils.handleArguments(args);
  }

}
