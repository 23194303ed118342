/*
 * HTTP data loader fixed to the timestamp-query content type. The constructor passes that type to
 * the superclass, and setContentType throws, so the type cannot be changed later.
 */
package com.brisarex.dortara.dss.http;

import eu.europa.esig.dss.service.http.commons.CommonsDataLoader;

/**
 * Dataloader used for requests on TSP (time stamp protocol) server.
 */
@Deprecated
public class DortaRaTimestampDataLoader_old extends CommonsDataLoader {

    private static final String TIMESTAMP_QUERY_CONTENT_TYPE = "application/timestamp-query";

    public DortaRaTimestampDataLoader_old() {
        super(TIMESTAMP_QUERY_CONTENT_TYPE);
    }

    @Override
    public void setContentType(final String contentType) {
        throw new UnsupportedOperationException("Content type change is not supported by this implementation!");
    }

}
