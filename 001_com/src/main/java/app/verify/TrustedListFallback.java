package app.verify;

import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import com.brisarex.dortara.x509.CertificateHolder;

import eu.europa.esig.dss.model.tsl.TrustProperties;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.tsl.TrustedListsCertificateSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Second look at the loaded trusted lists for a certificate that DSS did not report as trusted:
 * the certificate is trusted when it, or a certificate of the trusted lists that signed it, is a
 * trust service of a list and trusted at the validation time.
 */
public final class TrustedListFallback {
  private static final Logger logger = LogManager.getLogger(TrustedListFallback.class);

  /**
   * One shared result, returned for every miss, including lookups that threw.
   */
  private static final FallbackResult DEFAULT = new FallbackResult(false, null);

  private TrustedListFallback() {
  }

  /** Not trusted, no trusted list. */
  public static FallbackResult defaultResult() {
    return DEFAULT;
  }

  /**
   * @param preferredTlUrls trusted list URLs to prefer, in order, when the anchor is listed in
   *     several lists
   */
  public static FallbackResult resultFor(CertificateHolder certificate, Date validationDate, List<String> preferredTlUrls) {
    try {
      TrustedListsCertificateSource source = TrustedListManager.getInstance().getCertificateSource();
      // When no trusted-list source is loaded or no certificate is given, this returns the default
      // rather than failing.
      if (source == null || certificate == null) {
        return DEFAULT;
      }
      // A missing validation date means trust is judged as of now.
      Date time = validationDate != null ? validationDate : new Date();
      CertificateToken token = new CertificateToken(certificate.toX509Certificate());
      // The certificate itself is checked first, then only those list certificates whose key
      // verifies its signature. A subject match alone does not count.
      List<CertificateToken> anchors = new ArrayList<>();
      anchors.add(token);
      for (CertificateToken issuer : source.getBySubject(token.getIssuer())) {
        if (token.isSignedBy(issuer)) {
          anchors.add(issuer);
        }
      }
      // The first anchor trusted at the time decides the result.
      for (CertificateToken anchor : anchors) {
        if (!source.isTrustedAtTime(anchor, time)) {
          continue;
        }
        List<TrustProperties> services = source.getTrustServices(anchor);
        // The result is trusted even when no service carries a list URL; territoryUrl is then
        // null.
        return new FallbackResult(true, chooseTlUrl(services, preferredTlUrls));
      }
    } catch (Exception e) {
      // Any failure, such as certificate conversion, is logged at debug and yields the default,
      // never an exception.
      logger.debug("Trusted list fallback lookup failed", e);
    }
    return DEFAULT;
  }

  /**
   * The first preferred URL found among the services wins, otherwise the first URL in service
   * order, otherwise null. With services [A, B] and preferred [C, B], this returns B.
   */
  private static String chooseTlUrl(List<TrustProperties> services, List<String> preferredTlUrls) {
    List<String> urls = new ArrayList<>();
    for (TrustProperties service : services) {
      if (service.getTLInfo() != null && service.getTLInfo().getUrl() != null) {
        urls.add(service.getTLInfo().getUrl());
      }
    }
    if (preferredTlUrls != null) {
      for (String preferred : preferredTlUrls) {
        if (urls.contains(preferred)) {
          return preferred;
        }
      }
    }
    return urls.isEmpty() ? null : urls.get(0);
  }

  public static final class FallbackResult {
    private final boolean trusted;
    private final String territoryUrl;

    private FallbackResult(boolean trusted, String territoryUrl) {
      this.trusted = trusted;
      this.territoryUrl = territoryUrl;
    }

    public boolean isTrusted() {
      return trusted;
    }

    /** URL of the trusted list that lists the certificate, or null. */
    public String getTerritoryUrl() {
      return territoryUrl;
    }
  }
}
