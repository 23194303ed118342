/*
 * Builds SignRequest objects through a fluent interface whose setters each store one value and
 * return the same builder for chaining. Unset fields stay null or false, so an empty builder
 * yields a request with no fixed format, no options, no time stamp and non-interactive behavior.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;

import java.awt.Component;

import app.enums.SignatureContainerType;

public class SignRequestBuilderFactory {

  public interface Builder {
    SignRequest build();

    Builder setOptions(DortaRaOptions options);

    Builder setTimestamped(boolean timestamped);

    Builder setCallbacks(SigningProfileHolder callbacks);

    Builder setInteractive(boolean interactive);

    Builder setParentComponent(Component parentComponent);

    Builder setPdfFormat(boolean pdfFormat);
  }

  /**
   * Mutable and not reset by build, so one builder can produce several requests with the same
   * values.
   */
  private static class BuilderImpl implements Builder {
    private SignatureContainerType format;
    private DortaRaOptions options;
    private boolean timestamped;
    private VisualSignatureOptions confirmation;
    /**
     * Must be set before buildSettings runs on an interactive request without a PDF format,
     * because that path reads the visual profile from it.
     */
    private SigningProfileHolder callbacks;
    private boolean interactive;
    private Component parentComponent;

    /**
     * Passes the stored values straight to the SignRequest constructor, which wraps the format,
     * options and component in Optionals.
     */
    @Override public SignRequest build() {
      return new SignRequest(format, options, timestamped, confirmation, callbacks, interactive, parentComponent);
    }

    @Override public Builder setOptions(DortaRaOptions options) {
      this.options = options;
      return this;
    }

    @Override public Builder setTimestamped(boolean timestamped) {
      this.timestamped = timestamped;
      return this;
    }

    @Override public Builder setCallbacks(SigningProfileHolder callbacks) {
      this.callbacks = callbacks;
      return this;
    }

    @Override public Builder setInteractive(boolean interactive) {
      this.interactive = interactive;
      return this;
    }

    @Override public Builder setParentComponent(Component parentComponent) {
      this.parentComponent = parentComponent;
      return this;
    }

    /**
     * Asks for a PAdES signature; false leaves the format to the request's options and settings.
     */
    @Override public Builder setPdfFormat(boolean pdfFormat) {
      this.format = pdfFormat ? SignatureContainerType.PADES : null;
      return this;
    }
  }

  public static Builder newBuilder() {
    return new BuilderImpl();
  }
}
