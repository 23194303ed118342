package com.brisarex.components;

/**
 * Window builder as seen by callers that only build the adapter.
 */
public class WindowBuilders {

  public interface PanelWindowBuilder {

    /**
     * Builds the adapter without showing it.
     */
    PanelToWindowAdapter build();
  }
}
