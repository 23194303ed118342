/*
 * Holds immutable settings for a visual signature, namely the format, image parameters, an enabled
 * flag and a SignatureFieldInfo callback. configured records which constructor built the object.
 */
package com.brisarex.dortara.app.utils;

import eu.europa.esig.dss.pades.SignatureImageParameters;

public class VisualSignatureOptions {
    private final Boolean configured;
    private final Boolean enabled;
    private final SignatureFieldInfo callback;
    private final SignatureImageParameters imageParameters;
    private final VisualSignatureFormatType formatType;

    /**
     * The no-argument form means "not configured": disabled, SLOVAK format, and null image
     * parameters and callback.
     */
    public VisualSignatureOptions() {
        this.configured = false;
        this.enabled = false;
        this.callback = null;
        this.imageParameters = null;
        this.formatType = VisualSignatureFormatType.SLOVAK;
    }

    /**
     * configured is always true here, even if enabled is false or null, because the Boolean
     * argument is stored as given.
     */
    public VisualSignatureOptions(VisualSignatureFormatType formatType, SignatureImageParameters imageParameters, Boolean enabled, SignatureFieldInfo callback) {
        this.configured = true;
        this.enabled = enabled;
        this.callback = callback;
        this.imageParameters = imageParameters;
        this.formatType = formatType;
    }

    public Boolean getConfigured() {
        return configured;
    }

    public SignatureImageParameters getImageParameters() {
        return imageParameters;
    }

    public VisualSignatureFormatType getFormatType() {
        return formatType;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public SignatureFieldInfo getCallback() {
        return callback;
    }
}
