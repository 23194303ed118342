package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;

import java.awt.Component;

import app.enums.SignatureContainerType;

public class LandaTiaFactory {

  public interface LandaTia {
    SignRequest build();

    LandaTia setOptions(DortaRaOptions options);

    LandaTia setTimestamped(boolean timestamped);

    LandaTia setCallbacks(SigningProfileHolder callbacks);

    LandaTia setInteractive(boolean interactive);

    LandaTia setParentComponent(Component parentComponent);

    LandaTia setPdfFormat(boolean pdfFormat);
  }

  private static class LandaTiaImpl implements LandaTia {
    private SignatureContainerType format;
    private DortaRaOptions options;
    private boolean timestamped;
    private VisualSignatureOptions confirmation;
    private SigningProfileHolder callbacks;
    private boolean interactive;
    private Component parentComponent;

    @Override public SignRequest build() {
      return new SignRequest(format, options, timestamped, confirmation, callbacks, interactive, parentComponent);
    }

    @Override public LandaTia setOptions(DortaRaOptions options) {
      this.options = options;
      return this;
    }

    @Override public LandaTia setTimestamped(boolean timestamped) {
      this.timestamped = timestamped;
      return this;
    }

    @Override public LandaTia setCallbacks(SigningProfileHolder callbacks) {
      this.callbacks = callbacks;
      return this;
    }

    @Override public LandaTia setInteractive(boolean interactive) {
      this.interactive = interactive;
      return this;
    }

    @Override public LandaTia setParentComponent(Component parentComponent) {
      this.parentComponent = parentComponent;
      return this;
    }

    /**
     * Asks for a PAdES signature; false leaves the format to the request's options and settings.
     */
    @Override public LandaTia setPdfFormat(boolean pdfFormat) {
      this.format = pdfFormat ? SignatureContainerType.PADES : null;
      return this;
    }
  }

  public static LandaTia newBuilder() {
    return new LandaTiaImpl();
  }
}
