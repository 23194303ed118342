/*
 * Collects trusted-list and LOTL alerts and installs them on a validation job. Each on* call pairs
 * a library detection, or the local SK-territory detector, with the caller's handler and appends
 * it to one of two lists. apply then hands both lists to the job. Every registration returns the
 * builder, so calls can be chained before the final apply.
 */
package com.brisarex.dortara.dss.validation.requirements;

import eu.europa.esig.dss.alert.Alert;
import eu.europa.esig.dss.alert.handler.AlertHandler;
import eu.europa.esig.dss.model.tsl.LOTLInfo;
import eu.europa.esig.dss.model.tsl.TLInfo;
import eu.europa.esig.dss.tsl.alerts.LOTLAlert;
import eu.europa.esig.dss.tsl.alerts.TLAlert;
import eu.europa.esig.dss.tsl.alerts.detections.LOTLLocationChangeDetection;
import eu.europa.esig.dss.tsl.alerts.detections.OJUrlChangeDetection;
import eu.europa.esig.dss.tsl.alerts.detections.TLExpirationDetection;
import eu.europa.esig.dss.tsl.alerts.detections.TLParsingErrorDetection;
import eu.europa.esig.dss.tsl.alerts.detections.TLSignatureErrorDetection;
import eu.europa.esig.dss.tsl.job.TLValidationJob;
import eu.europa.esig.dss.tsl.source.LOTLSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder for configuring trusted list alerts on a LOTL source and validation job.
 */
public class TlAlertsBuilder {

    /**
     * Filled by onOjUrlChange and onLotlLocationChange; both detections are built with the LOTL
     * source given to the constructor.
     */
    private final List<Alert<LOTLInfo>> lotlAlerts = new ArrayList<>();
    /**
     * Filled by the four TL-level methods; registering the same kind twice adds a second alert
     * rather than replacing the first.
     */
    private final List<Alert<TLInfo>> tlAlerts = new ArrayList<>();
    private final LOTLSource lotlSource;
    private final TLValidationJob job;

    public TlAlertsBuilder(LOTLSource lotlSource, TLValidationJob job) {
        this.lotlSource = lotlSource;
        this.job = job;
    }

    public TlAlertsBuilder onSlovakiaChange(AlertHandler<TLInfo> alert) {
        // SlovakiaTlDetector matches any TLInfo whose parsed territory is exactly "SK"; a null
        // territory does not match.
        this.tlAlerts.add(new TLAlert(new SlovakiaTlDetector(), alert));
        return this;
    }

    public TlAlertsBuilder onParsingError(AlertHandler<TLInfo> alert) {
        this.tlAlerts.add(new TLAlert(new TLParsingErrorDetection(), alert));
        return this;
    }

    public TlAlertsBuilder onSignatureError(AlertHandler<TLInfo> alert) {
        this.tlAlerts.add(new TLAlert(new TLSignatureErrorDetection(), alert));
        return this;
    }

    public TlAlertsBuilder onExpiration(AlertHandler<TLInfo> alert) {
        this.tlAlerts.add(new TLAlert(new TLExpirationDetection(), alert));
        return this;
    }

    public TlAlertsBuilder onOjUrlChange(AlertHandler<LOTLInfo> alert) {
        this.lotlAlerts.add(new LOTLAlert(new OJUrlChangeDetection(lotlSource), alert));
        return this;
    }

    public TlAlertsBuilder onLotlLocationChange(AlertHandler<LOTLInfo> alert) {
        this.lotlAlerts.add(new LOTLAlert(new LOTLLocationChangeDetection(lotlSource), alert));
        return this;
    }

    /**
     * Without this call the job receives none of the registered alerts; with no registrations it
     * is given two empty lists.
     */
    public void apply() {
        job.setLOTLAlerts(lotlAlerts);
        job.setTLAlerts(tlAlerts);
    }
}
