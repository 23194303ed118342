/*
 * Builds DSS certificate verifiers and trusted certificate sources from settings held in static
 * fields. initialize runs once per process and installs DSS's shared XML schema, transformer and
 * validator builders: it starts from the secure builders and removes their external DTD, schema
 * and stylesheet access attributes. createVerifier wires an AIA source, an optional OCSP source
 * and a CRL source, adds the caller's trusted sources and sets warning alerts.
 * setRevocationEnabled and setCrlDatabase affect only verifiers created after they are called.
 */
package dortara.dss.support;

import com.brisarex.dortara.dss.crl.CrlDatabaseAccessor;
import com.brisarex.dortara.dss.crl.DatabaseFirstCRLSource;

import eu.europa.esig.dss.alert.LogOnStatusAlert;
import eu.europa.esig.dss.model.x509.revocation.crl.CRL;
import eu.europa.esig.dss.service.crl.OnlineCRLSource;
import eu.europa.esig.dss.service.http.commons.CommonsDataLoader;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.spi.x509.CertificateSource;
import eu.europa.esig.dss.spi.x509.CommonTrustedCertificateSource;
import eu.europa.esig.dss.spi.x509.aia.DefaultAIASource;
import eu.europa.esig.dss.spi.x509.revocation.RevocationSource;
import eu.europa.esig.dss.xml.common.SchemaFactoryBuilder;
import eu.europa.esig.dss.xml.common.TransformerFactoryBuilder;
import eu.europa.esig.dss.xml.common.ValidatorConfigurator;
import eu.europa.esig.dss.xml.common.XmlDefinerUtils;

import java.util.List;

import javax.xml.XMLConstants;

import org.slf4j.event.Level;

public class CertificateVerifierFactory {
    /**
     * Set after the first initialize, so later calls return at once and the builders are installed
     * only once.
     */
    private static boolean initialized = false;
    /**
     * Starts true and gates only the OCSP source; a CRL source is set on every verifier.
     */
    private static boolean revocationEnabled = true;
    private static CrlDatabaseAccessor crlDatabase = null;

    public static void initialize() {
        if (initialized)
            return;

        SchemaFactoryBuilder schemaFactoryBuilder = SchemaFactoryBuilder.getSecureSchemaBuilder()
                .removeAttribute(XMLConstants.ACCESS_EXTERNAL_DTD).removeAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA);
        XmlDefinerUtils.getInstance().setSchemaFactoryBuilder(schemaFactoryBuilder);

        TransformerFactoryBuilder transformerFactoryBuilder = TransformerFactoryBuilder.getSecureTransformerBuilder()
                .removeAttribute(XMLConstants.ACCESS_EXTERNAL_DTD)
                .removeAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET);
        XmlDefinerUtils.getInstance().setTransformerFactoryBuilder(transformerFactoryBuilder);
        ValidatorConfigurator validatorConfiguration = ValidatorConfigurator.getSecureValidatorConfigurator()
                .removeAttribute(XMLConstants.ACCESS_EXTERNAL_DTD).removeAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA);
        XmlDefinerUtils.getInstance().setValidatorConfigurator(validatorConfiguration);
        initialized = true;
    }

    public static CommonCertificateVerifier createVerifier(CertificateSource... extraTrustedCerts) {
        CommonCertificateVerifier cv = new CommonCertificateVerifier();
        // The AIA source downloads through this loader, which gets the retry and proxy settings
        // from DataLoaders.
        CommonsDataLoader dataLoader = DataLoaders.createDataLoader();

        DefaultAIASource aiaSource = new DefaultAIASource(dataLoader);
        cv.setAIASource(aiaSource);

        // With revocation disabled the OCSP source is null, so no OCSP requests are made, while
        // CRL lookups remain.
        RevocationSource ocspSource = getRevocationEnabled() ? (RevocationSource) DataLoaders.createOcspSource()
                : null;
        cv.setOcspSource(ocspSource);

        RevocationSource<CRL> crlSource = createCrlSource();
        cv.setCrlSource(crlSource);

        // Each caller source is added as a trusted source; with no arguments none are added here.
        for (var extraTrustedCert : extraTrustedCerts)
            cv.addTrustedCertSources(extraTrustedCert);

        // Report expired certificates and uncovered POE as warnings
        cv.setAlertOnExpiredCertificate(new LogOnStatusAlert(Level.WARN));
        cv.setAlertOnUncoveredPOE(new LogOnStatusAlert(Level.WARN));

        return cv;
    }

    /**
     * Parses each byte array with DSSUtils.loadCertificate; an entry that does not parse throws
     * and stops the build, and an empty list gives an empty source.
     */
    public static CommonTrustedCertificateSource buildTrustedSource(List<byte[]> certificates) {
        CommonTrustedCertificateSource trustedSource = new CommonTrustedCertificateSource();

        certificates
                .stream()
                .map(DSSUtils::loadCertificate)
                .forEach(trustedSource::addCertificate);

        return trustedSource;
    }

    public static void setRevocationEnabled(boolean enabled) {
        revocationEnabled = enabled;
    }

    public static boolean getRevocationEnabled() {
        return revocationEnabled;
    }

    public static void setCrlDatabase(CrlDatabaseAccessor crlDatabase) {
        CertificateVerifierFactory.crlDatabase = crlDatabase;
    }

    /**
     * With a database accessor set, the online source is wrapped together with it in a
     * DatabaseFirstCRLSource; otherwise the online source is used directly.
     */
    private static RevocationSource<CRL> createCrlSource() {
        OnlineCRLSource onlineSource = DataLoaders.createCrlSource();
        if (crlDatabase != null) {
            return new DatabaseFirstCRLSource(crlDatabase, onlineSource);
        }
        return onlineSource;
    }

}
