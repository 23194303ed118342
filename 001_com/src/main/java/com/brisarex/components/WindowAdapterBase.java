package com.brisarex.components;

/**
 * Window builder as seen by callers that set the title last.
 */
public class WindowAdapterBase {

  public interface Builder {

    /**
     * Returns the concrete builder so the chain can continue with any of its methods.
     */
    DssConversionUtils.PanelBuilder setTitle(String title);
  }
}
