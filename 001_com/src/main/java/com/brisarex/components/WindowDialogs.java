package com.brisarex.components;

/**
 * Window builder as seen by dialogs that set their title first.
 */
public class WindowDialogs {

  public interface Builder {

    /**
     * Returns the concrete builder so the chain can continue with any of its methods.
     */
    DssConversionUtils.PanelBuilder title(String title);
  }
}
