/*
 * Adapts the timestamp client to the DSS DataLoader interface, so that DSS timestamp requests go
 * through the configured network settings and timestamp server. Only post works: it delegates to
 * TimestampClient.post and turns any exception into a logged RuntimeException. Every get variant
 * and setContentType throw UnsupportedOperationException, so this loader suits only POST-based
 * timestamp requests.
 */
package com.brisarex.crypto.dss;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TimeStampToken;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.networking.TimestampClient;

import eu.europa.esig.dss.spi.client.http.DataLoader;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import settings.ServiceSettingsHelper;

public class DortaRaTimestampDataLoader extends TimestampClient implements DataLoader {

    private static final Logger log = LogManager.getLogger(DortaRaTimestampDataLoader.class);

    public DortaRaTimestampDataLoader(NetworkRunEntitySettings n, TokenTimeStampServerInfo tt) {
        super(n, tt);
        log.info("using DortaRaTimestampDataLoader");
    }

    /**
     * Converts the settings-file timestamp entry to server info before handing it to the client.
     */
    public DortaRaTimestampDataLoader(NetworkRunEntitySettings n, TimeStampToken tstmp) {
        super(n, ServiceSettingsHelper.toTimeStampServerInfo(tstmp));
        log.info("using DortaRaTimestampDataLoader");
    }

    @Override
    public byte[] get(String string) {
        throw new UnsupportedOperationException("http get not supported yet");
    }

    @Override
    public byte[] post(String string, byte[] byteA) {
        // DataLoader.post declares no checked exceptions, so failures are logged and wrapped.
        try {
			return super.post(string, byteA);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public DataAndUrl get(List<String> list) {
        throw new UnsupportedOperationException("http get not supported yet");
    }

    public byte[] get(String string, boolean bln) {
        throw new UnsupportedOperationException("http get not supported yet");
    }

    @Override
    public void setContentType(String string) {
        // A DSS component that tries to set a content type gets an exception instead of a silent
        // no-op.
        throw new UnsupportedOperationException("Content type change is not supported by this implementation!");
    }
}
