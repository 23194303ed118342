/*
 * Decides before signing whether a time-stamped signing may go ahead, and returns false to stop
 * it. The checks run in order and the first one that settles the question wins. No time stamp, or
 * a URL that is not recognised as a TSA, lets signing proceed. An expired or not-yet-valid
 * certificate file blocks it. Otherwise the last known credit balance is compared with the number
 * of documents.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.networking.TsaStatsClient;
import com.brisarex.dortara.app.implementations.views.mainpanels.SignatureSettingsPanel;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.web.common.CreditInfo;

import app.ui.Services;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeStampValidator {
    private static final Logger LOG = LogManager.getLogger(TimeStampValidator.class);

    private TimeStampValidator() {
    }

    public static boolean checkBeforeSign(Component parent, SignatureSettingsPanel signatureSettingsPanel, int documentCount) {
        if (signatureSettingsPanel == null || !signatureSettingsPanel.getInsertTimeStampCheckbox().isSelected()) {
            return true;
        }

        TimeStampSettingsInterface tsSettings = UiSettingsHelper.loadSettings();
        // The settings come from the first configured time stamp, and the credit checks apply only
        // when TsaStatsClient recognises its URL.
        if (tsSettings == null || !TsaStatsClient.isTsaUrl(tsSettings.getTimeStampUrl())) {
            return true;
        }

        if (isCertificateExpired(tsSettings)) {
            MessageDialogs.showTitledMessage(parent, app.bundles.StringBundles.commonStrings.certificateExpired(), app.bundles.StringBundles.commonStrings.certificateExpiredTitle());
            return false;
        }

        CreditInfo creditInfo = signatureSettingsPanel.getLastCreditsInfo();
        // Unknown or unlimited credits never block signing.
        if (creditInfo == null || creditInfo.isUnlimited()) {
            return true;
        }

        Integer remaining = creditInfo.getRemainingCredits();
        if (remaining == null) {
            return true;
        }

        // For a batch, too few credits only asks for confirmation and returns the user's answer.
        // For example, 3 remaining for 5 documents asks, while 5 for 5 proceeds.
        if (documentCount > 1) {
            if (remaining < documentCount) {
                return MessageDialogs.confirmWithTitle(parent, app.bundles.StringBundles.infoStrings.creditsInsufficientBatch(), app.bundles.StringBundles.commonStrings.insufficientCreditsTitle());
            }
            return true;
        }

        // A single document is refused outright when no credits remain, including a negative
        // balance.
        if (remaining <= 0) {
            MessageDialogs.showTitledMessage(parent, app.bundles.StringBundles.infoStrings.creditsExhaustedSingle(), app.bundles.StringBundles.commonStrings.insufficientCreditsTitle());
            return false;
        }

        return true;
    }

    /**
     * Reads the first X.509 certificate from the configured path. A blank path counts as not
     * expired.
     */
    private static boolean isCertificateExpired(TimeStampSettingsInterface settings) {
        String certificatePath = settings.getTimeStampCertificateFile();
        if (certificatePath == null || certificatePath.trim().isEmpty()) {
            return false;
        }
        try (InputStream input = new FileInputStream(certificatePath.trim())) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(input);
            certificate.checkValidity();
            return false;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return true;
        } catch (Exception e) {
            LOG.warn("Nepodarilo sa overit platnost autorizacneho certifikatu '{}': {}", certificatePath, e.getMessage());
            return false;
        }
    }
}
