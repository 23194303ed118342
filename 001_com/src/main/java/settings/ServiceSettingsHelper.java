/*
 * Reads values out of the service settings tree and turns them into objects the signing and
 * validation code uses. These are the signer certificate and its chain, a map of online timestamp
 * sources, timestamp server descriptions and lists of trusted certificates. Every method is static
 * and keeps no state apart from the logger. Most lookups walk nested optional elements and return
 * null or an empty list when a step is missing; createTimeStampSources instead expects timestamp
 * settings to be present.
 */
package settings;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.common.GlobalSettings;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.crypto.dss.DortaRaTimestampDataLoader;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificateAndDigest;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkRunEntitySettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.P11OrP12;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerCertificatePathSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TimeStampToken;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TrustedListRunEntitySettings;
import com.brisarex.dortara.web.common.TimeStampServerInfo;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import eu.europa.esig.dss.service.tsp.OnlineTSPSource;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceSettingsHelper {

    private static Logger logger = LogManager.getLogger(ServiceSettingsHelper.class);

    public static byte[] getSignerCertificate(DortaRaServiceSettings settings) {
        if (settings.getSignerRunEntitySettings() == null) return null;

        P11OrP12 tokenP11OrP12Settings = settings.getSignerRunEntitySettings().getSignerTokenSettings();
        if (tokenP11OrP12Settings == null) {
            return null;
        }

        // Token types are checked P11, then P12, then Qmobile, and each later match overwrites the
        // earlier one, so if both a P11 and a P12 token are configured the P12 path settings win.
        // The first certificate of the list is returned as the signer's encoded certificate. A
        // missing token, missing path settings or an empty list gives null.
        SignerCertificatePathSettings signerSettings = null;
        if (tokenP11OrP12Settings.getP11Token() != null) {
            signerSettings = tokenP11OrP12Settings.getP11Token().getSignerPathSettings();
        }

        if (tokenP11OrP12Settings.getP12Token() != null) {
            signerSettings = tokenP11OrP12Settings.getP12Token().getSignerPathSettings();
        }

        if (tokenP11OrP12Settings.getQmobileToken() != null) {
            signerSettings = tokenP11OrP12Settings.getQmobileToken().getSignerPathSettings();
        }

        if (signerSettings == null || signerSettings.getCertificates() == null || signerSettings.getCertificates().isEmpty()) {
            return null;
        }

        return signerSettings.getCertificates().get(0);
    }

    public static CertificatePath getSignerCertificatePath(DortaRaServiceSettings settings) {
        // Returns null when the signer run settings are absent; otherwise the token settings go to
        // buildSignerCertificatePath.
        if (settings.getSignerRunEntitySettings() == null) return null;

        P11OrP12 tokenP11OrP12Settings = settings.getSignerRunEntitySettings().getSignerTokenSettings();
        return buildSignerCertificatePath(tokenP11OrP12Settings);
    }

    //If tokenSettings is null no path will be produced

    public static CertificatePath buildSignerCertificatePath(P11OrP12 tokenP11OrP12Settings) {
        if (tokenP11OrP12Settings == null) return null;

        // Token selection follows the same order as getSignerCertificate, so both methods agree on
        // which path settings apply.
        SignerCertificatePathSettings signerSettings = null;
        if (tokenP11OrP12Settings.getP11Token() != null) {
            signerSettings = tokenP11OrP12Settings.getP11Token().getSignerPathSettings();
        }

        if (tokenP11OrP12Settings.getP12Token() != null) {
            signerSettings = tokenP11OrP12Settings.getP12Token().getSignerPathSettings();
        }

        if (tokenP11OrP12Settings.getQmobileToken() != null) {
            signerSettings = tokenP11OrP12Settings.getQmobileToken().getSignerPathSettings();
        }

        if (signerSettings == null || signerSettings.getCertificates() == null || signerSettings.getCertificates().isEmpty()) {
            return null;
        }


        // The first configured certificate is the signer, and the path is anchored at the current
        // time. A self-signed signer yields a one-element path and further certificates are
        // ignored. Otherwise certificates from index 1 are appended in list order: for [signer,
        // intermediate, root], extendPath receives the intermediate and then the root. If any
        // extension throws, the error is logged and null is returned instead of a partial path.
        CertificateHolder signerCertificate = new CertificateHolder(signerSettings.getCertificates().get(0));
        CertificatePath path = new CertificatePath(signerCertificate, new Date(System.currentTimeMillis()));
        if (signerCertificate.isSelfSigned()) {
            return path;
        }

        try {
            for (int i = 1; i < signerSettings.getCertificates().size(); i++) {
                CertificateHolder certificate = new CertificateHolder(signerSettings.getCertificates().get(i));
                path.extendPath(certificate);
            }
        } catch (Exception e) {
            logger.error("Could not create certificate path from configuration", e);
            path = null;
        }
        return path;
    }

    public static boolean isQtspValidationActive(DortaRaServiceSettings settings) {
        // isQtspValidationEnabled returns a Boolean, so it is checked for null before unboxing.
        // The result is true only when the flag is set and the code runs as the SERVER version.
        return settings.getSignatureValidationSettings() != null &&
                settings.getSignatureValidationSettings().isQtspValidationEnabled() != null &&
                settings.getSignatureValidationSettings().isQtspValidationEnabled() && GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER;
    }

    public static Map<String, TSPSource> createTimeStampSources(DortaRaServiceSettings settings) {

        // Keys are the timestamp server addresses. Entries with an empty address are skipped, and
        // when two entries share an address only the later one's source remains. Any failure while
        // creating a source aborts the whole map with a RuntimeException.
        Map<String, TSPSource> timestampSources = new HashMap<>();
        if (settings.getTimeStampRunEntitySettings().getTsServerInfo() != null) {
            for (TimeStampToken token : settings.getTimeStampRunEntitySettings().getTsServerInfo()) {
                if (StringUtils.isEmpty(token.getWebAddress())) {
                    continue;
                }

                try {
                    timestampSources.put(token.getWebAddress(), createTspSource(settings.getNetworkRunEntitySettings(), token));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        }
        return timestampSources;
    }

    private static OnlineTSPSource createTspSource(NetworkRunEntitySettings networkRunEntitySettings, TimeStampToken token) {
        OnlineTSPSource onlineTSPSource = new OnlineTSPSource();
        onlineTSPSource.setDataLoader(new DortaRaTimestampDataLoader(networkRunEntitySettings, token));
        onlineTSPSource.setTspServer(token.getWebAddress());
        // An empty policy id leaves the source's policy OID unset rather than setting it to an
        // empty string.
        if (StringUtils.isNotEmpty(token.getPolicyId())) {
            onlineTSPSource.setPolicyOid(token.getPolicyId());
        }
        return onlineTSPSource;
    }

    public static List<byte[]> getTrustedCertificates2(DortaRaServiceSettings settings) {
        //We get certificates from settings

        if (settings == null
                || settings.getTrustedListRunEntitySettings() == null
                || settings.getTrustedListRunEntitySettings().getTrustedCertificates() == null
                || settings.getTrustedListRunEntitySettings().getTrustedCertificates().getCertificate() == null
        ) {
            return Collections.emptyList();
        }

        return settings.getTrustedListRunEntitySettings().getTrustedCertificates().getCertificate();
    }

    public static TokenTimeStampServerInfo toTimeStampServerInfo(TimeStampToken token) {
        TokenTimeStampServerInfo timeStampServer = new TokenTimeStampServerInfo();
        timeStampServer.setUrl(token.getWebAddress());
        timeStampServer.setPolicyOid(token.getPolicyId());
        // Certificate authentication is chosen only when a non-empty JKS token is configured; then
        // the token bytes and password are copied. Without one, the authentication type keeps the
        // object's default. PEM texts are converted to US-ASCII bytes, and a null PEM stays null.
        if (token.getJKSToken() != null && token.getJKSToken().length > 0) {
            timeStampServer.setAuthentificationType(TimeStampServerInfo.AuthentificationType.CERTIFICATE_TOKEN);
            timeStampServer.setCertificate(token.getJKSToken());
            timeStampServer.setPassword(token.getPassword());
        }
        timeStampServer.setCertificateChain(token.getPemCertificate() == null ? null : token.getPemCertificate().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        timeStampServer.setSignerCertificate(token.getPemKey() == null ? null : token.getPemKey().getBytes(java.nio.charset.StandardCharsets.US_ASCII));

        return timeStampServer;
    }

    public static List<CertificateAndDigest> getEuTrustedCertificates(TrustedListRunEntitySettings settings) {
        // Null settings, a missing list or an empty list all give an immutable empty list;
        // otherwise the configured list is returned.
        if (settings == null ||
                settings.getEuTrustedCertificateOjeu() == null ||
                settings.getEuTrustedCertificateOjeu().isEmpty()) {
            return Collections.emptyList();
        }

        return settings.getEuTrustedCertificateOjeu();
    }
}
