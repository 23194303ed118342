package com.brisarex.components.builder;

import com.brisarex.components.DssConversionUtils;

/**
 * Window builder as seen by callers that set the title on a prepared builder.
 */
public interface PanelWindowBuilder {

  /**
   * Both methods return the concrete builder, where withTitle is the same as setTitle.
   */
  DssConversionUtils.PanelBuilder setTitle(String title);

  DssConversionUtils.PanelBuilder withTitle(String title);
}
