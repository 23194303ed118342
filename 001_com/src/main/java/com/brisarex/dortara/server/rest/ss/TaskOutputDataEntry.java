package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One signature value of a finished task, for the input entry of the same identifier.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskOutputDataEntry {

    /**
     * Matched to the input entry by identifier; unknown JSON properties are skipped on read, so
     * extra fields from the server do not fail parsing.
     */
    private String identifier;
    private String signatureValue;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }
}
