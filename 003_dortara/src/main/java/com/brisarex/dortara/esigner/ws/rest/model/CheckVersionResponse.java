package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Check client version response object; the client reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVersionResponse {
}
