/*
 * Builds the alert configuration of a DSS TLValidationJob. Each on… or with… method wraps a
 * detection and the given handler in a LOTLAlert or TLAlert, appends it to one of two lists and
 * returns this for chaining. Nothing reaches the job until apply or build runs, which hands the
 * job copies of both lists through setLOTLAlerts and setTLAlerts. Every with… method except
 * withTrustedListAlertHandler only delegates to the matching on… method, so both spellings add the
 * same alert.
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
 * Collects the alert handlers of a trusted-list validation job and installs them on the job
 * (apply or build), replacing the alerts set before.
 */
public class DocumentHandler {
  /**
   * Only the two LOTL detections receive this source; the TL detections are built without it.
   */
  private final LOTLSource lotlSource;
  private final TLValidationJob job;
  /**
   * Alerts pile up in registration order and none is ever removed, so registering the same handler
   * twice yields two alerts.
   */
  private final List<Alert<LOTLInfo>> lotlAlerts = new ArrayList<>();
  private final List<Alert<TLInfo>> tlAlerts = new ArrayList<>();

  public DocumentHandler(LOTLSource lotlSource, TLValidationJob job) {
    this.lotlSource = lotlSource;
    this.job = job;
  }

  /**
   * Called when the LOTL location (pivot) changes.
   */
  public DocumentHandler onLotlLocationChange(AlertHandler<LOTLInfo> handler) {
    lotlAlerts.add(new LOTLAlert(new LOTLLocationChangeDetection(lotlSource), handler));
    return this;
  }

  /**
   * Called when the Official Journal URL of the LOTL changes.
   */
  public DocumentHandler onOjUrlChange(AlertHandler<LOTLInfo> handler) {
    lotlAlerts.add(new LOTLAlert(new OJUrlChangeDetection(lotlSource), handler));
    return this;
  }

  public DocumentHandler onExpiration(AlertHandler<TLInfo> handler) {
    tlAlerts.add(new TLAlert(new TLExpirationDetection(), handler));
    return this;
  }

  public DocumentHandler onParsingError(AlertHandler<TLInfo> handler) {
    tlAlerts.add(new TLAlert(new TLParsingErrorDetection(), handler));
    return this;
  }

  public DocumentHandler onSignatureError(AlertHandler<TLInfo> handler) {
    tlAlerts.add(new TLAlert(new TLSignatureErrorDetection(), handler));
    return this;
  }

  /**
   * Called for the Slovak trusted list.
   */
  public DocumentHandler withTrustedListAlertHandler(AlertHandler<TLInfo> handler) {
    tlAlerts.add(new TLAlert(new SlovakiaTlDetector(), handler));
    return this;
  }

  public DocumentHandler withLotlPivotChangeHandler(AlertHandler<LOTLInfo> handler) {
    return onLotlLocationChange(handler);
  }

  public DocumentHandler withOfficialJournalChangeHandler(AlertHandler<LOTLInfo> handler) {
    return onOjUrlChange(handler);
  }

  public DocumentHandler withTLExpirationHandler(AlertHandler<TLInfo> handler) {
    return onExpiration(handler);
  }

  public DocumentHandler withTLParsingErrorHandler(AlertHandler<TLInfo> handler) {
    return onParsingError(handler);
  }

  public DocumentHandler withTLSignatureErrorHandler(AlertHandler<TLInfo> handler) {
    return onSignatureError(handler);
  }

  /**
   * Passes copies, so registrations made on this builder afterwards do not change what the job
   * already holds. Calling apply again replaces the job's alerts with the current full lists.
   */
  public void apply() {
    job.setLOTLAlerts(new ArrayList<>(lotlAlerts));
    job.setTLAlerts(new ArrayList<>(tlAlerts));
  }

  /**
   * Only calls apply, so using either name, or both, gives the job the same alerts.
   */
  public void build() {
    apply();
  }
}
