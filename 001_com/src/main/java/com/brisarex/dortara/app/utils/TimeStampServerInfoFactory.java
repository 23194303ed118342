/*
 * Turns the saved time-stamp settings into a TokenTimeStampServerInfo. Username and password
 * authentication ends the setup early. Otherwise a certificate file, a private key file and a
 * required token login each switch the info to certificate-token authentication. A private key is
 * checked as PEM only when a certificate file is also set, and a failed check becomes a
 * user-facing exception whose text names the cause.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.KeyStoreUtils;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampAuthMethod;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.web.common.TimeStampServerInfo;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.google.common.base.Strings;

import app.ui.Services;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeStampServerInfoFactory {
    private static final Logger LOG = LogManager.getLogger(TimeStampServerInfoFactory.class);

    /**
     * The URL is always copied. The policy OID is copied only when non-empty, so an empty setting
     * leaves it unset by this method.
     */
    public static TokenTimeStampServerInfo buildServerInfo(TimeStampSettingsInterface settings, TokenLoginManager tokenLoginManager) {
        TokenTimeStampServerInfo timeStampServerInfo = new TokenTimeStampServerInfo();
        timeStampServerInfo.setUrl(settings.getTimeStampUrl());

        if (!Strings.isNullOrEmpty(settings.getTimeStampPolicyOid())) {
            timeStampServerInfo.setPolicyOid(settings.getTimeStampPolicyOid());
        }

        TimeStampAuthMethod authMethod = TimeStampAuthMethod.resolve(settings);
        // When resolve picks username and password, the certificate, key and token settings are
        // ignored, even if they are configured.
        if (authMethod == TimeStampAuthMethod.USERNAME_PASSWORD) {
            timeStampServerInfo.setUsername(settings.getTimeStampLoginName());
            timeStampServerInfo.setPassword(settings.getTimeStampLoginPassword());
            timeStampServerInfo.setAuthentificationType(TimeStampServerInfo.AuthentificationType.USERNAME_PASSWORD);
            return timeStampServerInfo;
        }

        if (!Strings.isNullOrEmpty(settings.getTimeStampCertificateFile())) {
            // The certificate file is loaded as raw bytes and stored as the certificate chain.
            timeStampServerInfo.setCertificateChain(QFiles.loadByteData_unchecked(settings.getTimeStampCertificateFile()));
            timeStampServerInfo.setAuthentificationType(TimeStampServerInfo.AuthentificationType.CERTIFICATE_TOKEN);
        }

        if (!Strings.isNullOrEmpty(settings.getTimeStampPrivateKeyPath())) {
            byte[] privateKey = QFiles.loadByteData_unchecked(settings.getTimeStampPrivateKeyPath());
            // Validation runs only when a certificate file is also configured, so a key on its own
            // is stored without a format check.
            if (!Strings.isNullOrEmpty(settings.getTimeStampCertificateFile())) {
                validatePrivateKey(settings, privateKey);
            }
            // The key file bytes are stored through setSignerCertificate.
            timeStampServerInfo.setSignerCertificate(privateKey);
            timeStampServerInfo.setAuthentificationType(TimeStampServerInfo.AuthentificationType.CERTIFICATE_TOKEN);
        }

        // Token login is independent of the two files and may be combined with them. It enables
        // the info and sets the PIN and the login manager.
        if (settings.isTimeStampAuthRequired()) {
            timeStampServerInfo.setEnabled(true);
            timeStampServerInfo.setPin(settings.getTimeStampTokenPin());
            timeStampServerInfo.setTokenLogin(tokenLoginManager);
            timeStampServerInfo.setAuthentificationType(TimeStampServerInfo.AuthentificationType.CERTIFICATE_TOKEN);
        }

        return timeStampServerInfo;
    }

    /**
     * Any InvalidPemKeyException is logged with the key path and the time-stamp name. It is then
     * rethrown as a DortaRaUserException built from the localized template with the name, the
     * path, the reason text and the supported-format hint, in that order.
     */
    private static void validatePrivateKey(TimeStampSettingsInterface settings, byte[] privateKey) {
        try {
            KeyStoreUtils.validatePemPrivateKey(privateKey);
        } catch (KeyStoreUtils.InvalidPemKeyException e) {
            LOG.error("Nespravny subor privatneho kluca '{}' pre casovu peciatku '{}': {}",
                    settings.getTimeStampPrivateKeyPath(), settings.getTimeStampName(), e.getMessage());
            throw new DortaRaUserException(String.format(
                    app.bundles.StringBundles.errorStrings.timeStampPrivateKey(),
                    settings.getTimeStampName(),
                    settings.getTimeStampPrivateKeyPath(),
                    describeInvalidKey(e),
                    app.bundles.StringBundles.errorStrings.timeStampPrivateKeySupportedFormat()
            ));
        }
    }

    /**
     * Maps each rejection reason to its localized message. Only the unsupported-format case and
     * the fallback case insert the exception detail.
     */
    private static String describeInvalidKey(KeyStoreUtils.InvalidPemKeyException e) {
        switch (e.getReason()) {
            case UNSUPPORTED_FORMAT:
                return String.format(app.bundles.StringBundles.errorStrings.timeStampPrivateKeyUnsupportedFormat(), e.getDetail());
            case ENCRYPTED:
                return app.bundles.StringBundles.errorStrings.timeStampPrivateKeyEncrypted();
            case NOT_PEM:
                return app.bundles.StringBundles.errorStrings.timeStampPrivateKeyNotPem();
            case CERTIFICATE:
                return app.bundles.StringBundles.errorStrings.timeStampPrivateKeyCertificate();
            case CERTIFICATE_BEFORE_KEY:
                return app.bundles.StringBundles.errorStrings.timeStampPrivateKeyCertificateBeforeKey();
            case PKCS1:
                return app.bundles.StringBundles.errorStrings.timeStampPrivateKeyPkcs1();
            default:
                return String.format(app.bundles.StringBundles.errorStrings.timeStampPrivateKeyUnreadable(), e.getDetail());
        }
    }
}
