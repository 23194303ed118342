/*
 * Reacts to DSS alerts about the EU list of trusted lists by following a pivot that points to a
 * new LOTL location. The first pivot whose location differs from the alert's URL is written into
 * the stored service settings and saved. That location is then handed to TrustedListManager.
 */
package com.brisarex.crypto.dss;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import settings.ServiceSettingsStore;

import eu.europa.esig.dss.alert.handler.AlertHandler;
import eu.europa.esig.dss.model.tsl.LOTLInfo;
import eu.europa.esig.dss.model.tsl.PivotInfo;
import eu.europa.esig.dss.utils.Utils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LotlPivotChangeHandler implements AlertHandler<LOTLInfo>
{
    private static final Logger logger = LogManager.getLogger(LotlPivotChangeHandler.class);

    @Override
    public void process(LOTLInfo payload)
    {
        final List<PivotInfo> pivotInfos = payload.getPivotInfos();
        // Alerts without pivots leave settings and the manager untouched.
        if (Utils.isCollectionNotEmpty(pivotInfos))
        {
            for (PivotInfo pivotInfo : pivotInfos)
            {
                if (!Utils.areStringsEqual(pivotInfo.getLOTLLocation(), payload.getUrl()))
                {
                    logger.warn("The LOTL Location has changed - new location : {}", pivotInfo.getLOTLLocation());
                    updateLotlLocation(pivotInfo.getLOTLLocation());
                    TrustedListManager.getInstance().setLotlUrl(pivotInfo.getLOTLLocation());
                    // Returning after the first differing pivot means only one location change is
                    // applied per alert, even if several pivots differ.
                    return;
                }
            }
        }
    }

    private void updateLotlLocation(String newLotlUrl)
    {
        DortaRaServiceSettings settings = ServiceSettingsStore.getInstance().getSettings();
        settings.getTrustedListRunEntitySettings().setEuTslUrl(newLotlUrl);
        // The shared settings object is changed in place and then persisted through save().
        ServiceSettingsStore.getInstance().save();
    }

}
