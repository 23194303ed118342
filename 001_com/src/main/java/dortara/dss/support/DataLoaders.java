/*
 * Creates the HTTP data loaders and the online OCSP and CRL sources used by DSS. Every loader goes
 * through configureLoader, which sets an HttpClient default retry strategy and the ProxySettings
 * proxy when one is configured. When PerfTimer is enabled at creation time, OCSP posts and CRL
 * downloads are wrapped in a "revocation" timing phase. Each call returns a new loader, so
 * settings changed later do not reach loaders already built.
 */
package dortara.dss.support;

import com.brisarex.dortara.dss.http.DortaRaDataLoader;

import eu.europa.esig.dss.service.crl.OnlineCRLSource;
import eu.europa.esig.dss.service.http.commons.CommonsDataLoader;
import eu.europa.esig.dss.service.http.commons.OCSPDataLoader;
import eu.europa.esig.dss.service.ocsp.OnlineOCSPSource;

import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;

public class DataLoaders {
    public static CommonsDataLoader createDataLoader() {
        var result = new DortaRaDataLoader();

        configureLoader(result);
        return result;
    }

    public static OCSPDataLoader createOcspDataLoader() {
        OCSPDataLoader result;
        // The timing check runs only here, so a loader built while timing is off stays untimed
        // even if the property is switched on later.
        if (PerfTimer.isEnabled()) {
            result = new OCSPDataLoader() {
                @Override
                public byte[] post(String url,
                        byte[] content) {
                    final long start = PerfTimer.startPhase("revocation");
                    try {
                        // The phase end sits in finally, so a failed OCSP request still logs its
                        // duration.
                        return super.post(url, content);
                    } finally {
                        PerfTimer.endPhase("revocation", start);
                    }
                }
            };
        } else {
            result = new OCSPDataLoader();
        }
        configureLoader(result);
        return result;
    }

    private static void configureLoader(CommonsDataLoader result) {
        result.setRetryStrategy(new DefaultHttpRequestRetryStrategy());

        // The proxy is read once, at creation; a later configure call replaces the settings object
        // and leaves this loader on the old one.
        if (ProxySettings.getInstance().isConfigured())
            result.setProxyConfig(ProxySettings.getInstance().getProxyConfig());
    }

    public static OnlineOCSPSource createOcspSource() {
        OnlineOCSPSource source = new OnlineOCSPSource();
        source.setDataLoader(createOcspDataLoader());
        return source;
    }

    /**
     * CRL downloads use the project data loader type, like createDataLoader, but timed at the get
     * level instead of the OCSP post.
     */
    public static OnlineCRLSource createCrlSource() {
        OnlineCRLSource source = new OnlineCRLSource();

        DortaRaDataLoader crlLoader;
        if (PerfTimer.isEnabled()) {
            // Times CRL downloads at the get() level
            crlLoader = new DortaRaDataLoader() {
                @Override
                public byte[] get(String url) {
                    final long start = PerfTimer.startPhase("revocation");
                    try {
                        return super.get(url);
                    } finally {
                        PerfTimer.endPhase("revocation", start);
                    }
                }
            };
        } else {
            crlLoader = new DortaRaDataLoader();
        }
        configureLoader(crlLoader);
        source.setDataLoader(crlLoader);

        return source;
    }
}
