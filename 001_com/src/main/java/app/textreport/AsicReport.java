/*
 * Wraps a text validation report in an ASiC-E container with a detached XAdES signature, using the
 * two-step external signing flow of the DSS library. A caller creates it with of, may add
 * timestamp sources and a digest algorithm, then calls getDataToSign with the signer certificate.
 * The returned bytes are signed elsewhere and the signature value goes to signDocument. Both steps
 * share the one parameters object and service, so the signing date and certificate fixed in
 * getDataToSign are the ones signDocument uses.
 */
package app.textreport;

import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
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

import java.util.Date;
import java.util.Map;

public class AsicReport implements SignableReport {

    private final ASiCWithXAdESSignatureParameters parameters;
    private final ASiCWithXAdESService service = new ASiCWithXAdESService(new CommonCertificateVerifier(true));
    private final InMemoryDocument document;

    /**
     * The signature starts at baseline B, and only withTspSources raises the level. The report
     * bytes are packed as an entry named ValidationReport.txt inside the container, while
     * getContent returns those same bytes unsigned.
     */
    private AsicReport(byte[] content) {
        parameters = new ASiCWithXAdESSignatureParameters();
        parameters.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
        parameters.setEn319132(false);
        parameters.setSignaturePackaging(SignaturePackaging.DETACHED);
        parameters.aSiC().setContainerType(ASiCContainerType.ASiC_E);

        this.document = new InMemoryDocument(content, "ValidationReport.txt");
    }

    public static AsicReport of(byte[] report) {
        return new AsicReport(report);
    }

    /**
     * A null map throws, and an empty map returns without changes so the signature stays baseline
     * B. Otherwise all sources are combined into one composite source and the level becomes
     * baseline T, which adds a signature timestamp taken from one of them.
     */
    public AsicReport withTspSources(Map<String, TSPSource> tspSources) {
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

    public AsicReport withDigestAlgorithm(DigestAlgorithm digestAlgorithm) {
        parameters.setDigestAlgorithm(digestAlgorithm);
        return this;
    }

    @Override
    public String getFileName() {
        return "NbuTextReport.asice";
    }

    @Override
    public String getMimeType() {
        return "application/vnd.etsi.asic-e+zip";
    }

    @Override
    public String getReportType() {
        return VerifyDetailEnumV5.ValidationReportNbuTxt.name();
    }

    @Override
    public byte[] getContent() {
        return document.getBytes();
    }

    @Override
    public ToBeSigned getDataToSign(CertificateToken certificateToken) {
        BLevelParameters bLevelParameters = new BLevelParameters();
        bLevelParameters.setSigningDate(new Date());
        parameters.setBLevelParams(bLevelParameters);

        parameters.setSigningCertificate(certificateToken);

        return service.getDataToSign(document, parameters);
    }

    @Override
    public DSSDocument signDocument(SignatureValue signedBytesValue) throws Exception {
        return service.signDocument(document, parameters, signedBytesValue);
    }
}
