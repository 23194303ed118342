/*
 * Handles DSS alerts that the Official Journal URL announcing LOTL signing certificates has
 * changed, and only logs them. It reads the detected URL from the LOTL parsing info and the
 * configured URL from the service settings. It reports both at error level together with the
 * manual update steps, and never modifies the settings.
 */
package com.brisarex.crypto.dss;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import settings.ServiceSettingsStore;

import eu.europa.esig.dss.alert.handler.AlertHandler;
import eu.europa.esig.dss.model.tsl.LOTLInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OfficialJournalChangeHandler implements AlertHandler<LOTLInfo>
{
    private static final Logger logger = LogManager.getLogger(OfficialJournalChangeHandler.class);

    @Override
    public void process(LOTLInfo info)
    {
        // Assumes getParsingCacheInfo() is non-null for this alert.
        String detectedUrl = info.getParsingCacheInfo().getSigningCertificateAnnouncementUrl();
        DortaRaServiceSettings settings = ServiceSettingsStore.getInstance().getSettings();
        String configuredUrl = settings.getTrustedListRunEntitySettings().getOfficialJournalURL();

        // Both URLs are logged side by side so the difference is visible; nothing is written back
        // to the settings.
        logger.error("Detected changed EU Official Journal URL for LOTL signing certificates: {}", detectedUrl);
        logger.error("Configured EU Official Journal URL remains unchanged: {}", configuredUrl);
        logger.error("DortaRa will not persist the detected Official Journal URL automatically because OJEU signing certificates MUST BE UPDATED in the same versioned migration!");
        logger.error("Create a new update script and update both trustedListRunEntitySettings.officialJournalURL and trustedListRunEntitySettings.euTrustedCertificateOjeu, including bundled DortaRaServiceSettings.xml defaults.");
    }
}
