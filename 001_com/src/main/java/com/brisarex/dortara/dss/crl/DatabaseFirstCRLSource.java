package com.brisarex.dortara.dss.crl;

import eu.europa.esig.dss.crl.CRLBinary;
import eu.europa.esig.dss.crl.CRLUtils;
import eu.europa.esig.dss.crl.CRLValidity;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSASN1Utils;
import eu.europa.esig.dss.spi.x509.revocation.crl.CRLSource;
import eu.europa.esig.dss.spi.x509.revocation.crl.CRLToken;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CRL zdroj, ktorý najprv skúsi načítať CRL z databázy.
 * <p>
 * Ak CRL v DB neexistuje, alebo je neplatné (neplatný podpis / issuer sa
 * nezhoduje so subjekt-DN CA certifikátu), deleguje na online fallback zdroj.
 * <p>
 * Online sťahovanie pri tejto triede <b>nezapisuje</b> do databázy.
 */
public class DatabaseFirstCRLSource implements CRLSource {

    private static final Logger log = LoggerFactory.getLogger(DatabaseFirstCRLSource.class);

    private final CrlDatabaseAccessor databaseAccessor;
    private final CRLSource onlineFallback;

    /**
     * @param databaseAccessor prístup k CRL uloženým v DB.
     * @param onlineFallback   zdroj použitý, keď CRL v DB neexistuje alebo je neplatné.
     */
    public DatabaseFirstCRLSource(CrlDatabaseAccessor databaseAccessor, CRLSource onlineFallback) {
        this.databaseAccessor = Objects.requireNonNull(databaseAccessor, "databaseAccessor");
        this.onlineFallback = Objects.requireNonNull(onlineFallback, "onlineFallback");
    }

    /**
     * Database first, then the online source. A null from the database path means "absent, invalid
     * or failed", and every such case falls through to the online fallback.
     */
    @Override
    public CRLToken getRevocationToken(CertificateToken certificateToken, CertificateToken issuerCertificateToken) {
        CRLToken crlToken = tryLoadFromDatabase(certificateToken, issuerCertificateToken);
        if (crlToken != null) {
            log.debug("CRL pre '{}' načítané z DB", issuerCertificateToken.getDSSIdAsString());
            return crlToken;
        }
        log.debug("CRL z DB nebolo nájdené alebo je neplatné pre certifikát '{}', použije sa online zdroj.",
                certificateToken.getDSSIdAsString());
        return onlineFallback.getRevocationToken(certificateToken, issuerCertificateToken);
    }

    /**
     * Returns null instead of throwing, so that any database problem only costs an online lookup.
     * Nothing fetched online is written back here.
     */
    private CRLToken tryLoadFromDatabase(CertificateToken certificateToken, CertificateToken issuerCertificateToken) {
        try {
            // The issuer is looked up by its DER-encoded subject DN together with its SKI,
            // matching the accessor's key pair.
            byte[] issuerSubjectDer = issuerCertificateToken.getSubject().getEncoded();
            byte[] issuerSki = DSSASN1Utils.computeSkiFromCert(issuerCertificateToken);

            byte[] crlEncoded = databaseAccessor.findCrlByIssuer(issuerSubjectDer, issuerSki);
            // The accessor contract allows both null and an empty array for "nothing stored", so
            // both are treated as a miss.
            if (crlEncoded == null || crlEncoded.length == 0) {
                log.debug("Žiadne CRL v DB pre issuer '{}'", issuerCertificateToken.getDSSIdAsString());
                return null;
            }

            // Overenie podpisu CRL a zhody issuer DN.
            CRLBinary crlBinary = new CRLBinary(crlEncoded);
            // Validity covers the signature over the CRL and the issuer principal match against
            // the CA certificate. A CRL that fails either check is rejected, not used.
            CRLValidity crlValidity = CRLUtils.buildCRLValidity(crlBinary, issuerCertificateToken);
            if (!crlValidity.isValid()) {
                log.warn("CRL z DB nie je platné (signatureIntact={}, issuerMatch={}) pre issuer '{}'",
                        crlValidity.isSignatureIntact(),
                        crlValidity.isIssuerX509PrincipalMatches(),
                        issuerCertificateToken.getDSSIdAsString());
                return null;
            }

            // The token is bound to the checked certificate, while the validity was built against
            // its issuer.
            CRLToken crlToken = new CRLToken(certificateToken, crlValidity);
            log.debug("CRL úspešne načítané z DB pre certifikát '{}' (thisUpdate={}, nextUpdate={})",
                    certificateToken.getDSSIdAsString(),
                    crlValidity.getThisUpdate(),
                    crlValidity.getNextUpdate());
            return crlToken;
        } catch (Exception e) {
            // Chyba pri čítaní z DB nemá zhodiť celú validáciu - padá na online zdroj.
            log.warn("Chyba pri načítaní CRL z DB, bude sa použiť online zdroj: {}", e.getMessage());
            // Only the message is logged at warn level. The full stack trace goes to debug so that
            // routine fallbacks do not flood the log.
            log.debug("Detail chyby:", e);
            return null;
        }
    }
}
