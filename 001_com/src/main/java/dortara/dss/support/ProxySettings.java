/*
 * Holds the single process-wide DSS proxy configuration that DataLoaders applies to each new
 * loader. configure builds a new ProxyConfig that uses the same properties for HTTP and HTTPS, and
 * it logs the user, host and port while masking the password. Until configure has been called,
 * isConfigured is false and loaders get no proxy.
 */
package dortara.dss.support;

import eu.europa.esig.dss.service.http.proxy.ProxyConfig;
import eu.europa.esig.dss.service.http.proxy.ProxyProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProxySettings {

    private static final Logger LOGGER = LogManager.getLogger(ProxySettings.class);
    private static ProxySettings instance;

    private ProxyConfig proxyConfig = null;

    private ProxySettings() {
    }

    /**
     * Created on first use; every caller shares this one object.
     */
    public static ProxySettings getInstance() {
        if (instance == null)
            instance = new ProxySettings();
        return instance;
    }

    public void configure(ProxyProperties proxyProperties) {
        LOGGER.info("Setting network proxy settings for DSS library. User: {} Host: {} Port: {} Password: {}",
                proxyProperties.getUser(), proxyProperties.getHost(), proxyProperties.getPort(),
                proxyProperties.getPassword() == null ? "none" : "***");

        // Each call replaces the whole configuration object, so loaders created earlier keep the
        // one they were given.
        proxyConfig = new ProxyConfig();
        proxyConfig.setHttpProperties(proxyProperties);
        proxyConfig.setHttpsProperties(proxyProperties);
    }

    public boolean isConfigured() {
        return proxyConfig != null;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }
}
