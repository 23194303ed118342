/*
 * Signs ETSI report XML with an enveloped XAdES signature through the DSS two-step flow. of stores
 * the bytes, and the optional with-methods set timestamp sources and the digest algorithm.
 * getDataToSign builds the document and returns the bytes to sign, and signDocument inserts the
 * signature into that same document. The document field is created only in getDataToSign, so
 * signDocument must come after it on the same instance.
 */
package app.textreport;

import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.BLevelParameters;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.spi.x509.tsp.CompositeTSPSource;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;

import java.util.Date;
import java.util.Map;

public class SignedEtsiReport implements SignableReport {
    private final byte[] content;
    private final XAdESSignatureParameters parameters;
    private final XAdESService service = new XAdESService(new CommonCertificateVerifier(true));
    /**
     * Not final: each getDataToSign call replaces it with a new in-memory document over the same
     * content, and signDocument signs whichever document is current.
     */
    private InMemoryDocument document;

    private SignedEtsiReport(byte[] content) {
        parameters = new XAdESSignatureParameters();
        parameters.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
        parameters.setEn319132(false);
        parameters.setSignaturePackaging(SignaturePackaging.ENVELOPED);

        this.content = content;
    }

    public static SignedEtsiReport of(byte[] report) {
        return new SignedEtsiReport(report);
    }

    /**
     * A null map throws, and an empty map leaves the signature at baseline B. Any entry switches
     * the service to a composite source and the level to baseline T.
     */
    public SignedEtsiReport withTspSources(Map<String, TSPSource> tspSources) {
        if (tspSources == null) {
            throw new IllegalArgumentException("tspSources could not be null");
        }

        if (tspSources.size() == 0) {
            return this;
        }

        CompositeTSPSource compositeTSPSource = new CompositeTSPSource();
        compositeTSPSource.setTspSources(tspSources);
        service.setTspSource(compositeTSPSource);
        parameters.setSignatureLevel(SignatureLevel.XAdES_BASELINE_T);

        return this;
    }

    public SignedEtsiReport withDigestAlgorithm(DigestAlgorithm digestAlgorithm) {
        parameters.setDigestAlgorithm(digestAlgorithm);
        return this;
    }

    @Override
    public String getFileName() {
        return "SignedEtsiReport.xml";
    }

    @Override
    public String getMimeType() {
        return "application/xml";
    }

    @Override
    public String getReportType() {
        return VerifyDetailEnumV5.ValidationReportEtsi.name();
    }

    @Override
    public byte[] getContent() {
        return content;
    }

    @Override
    public ToBeSigned getDataToSign(CertificateToken certificateToken) {
        // The signing date is set to now on every call and kept in the shared parameters, so the
        // value passed to signDocument has to come from the most recent call.
        BLevelParameters bLevelParameters = new BLevelParameters();
        bLevelParameters.setSigningDate(new Date());
        parameters.setBLevelParams(bLevelParameters);

        parameters.setSigningCertificate(certificateToken);

        document = new InMemoryDocument(content);
        return service.getDataToSign(document, parameters);
    }

    @Override
    public DSSDocument signDocument(SignatureValue signedBytesValue) throws Exception {
        return service.signDocument(document, parameters, signedBytesValue);
    }
}
