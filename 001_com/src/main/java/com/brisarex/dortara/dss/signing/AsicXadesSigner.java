/*
 * Configures DSS signing of ASiC containers with XAdES signatures, as the CAdES variant does, but
 * with the EN 319 132 flag and a signed KeyInfo that carries the X509 subject name. Each
 * data-to-sign and signing call here first rebuilds the service and parameters through initialize,
 * so every call starts from parameters derived from the config. The signing certificate set
 * earlier is applied again after the rebuild, and the sign calls restore the signing date from
 * before the rebuild.
 */
package com.brisarex.dortara.dss.signing;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.xml.common.TransformerFactoryBuilder;
import eu.europa.esig.dss.xml.common.XmlDefinerUtils;

import java.util.List;

/** Signer pre ASiC kontajnery s XAdES podpisom. */
public class AsicXadesSigner extends BaseDssSignerProxy<ASiCWithXAdESService, ASiCWithXAdESSignatureParameters> {

    static {
        // Runs once at class load and changes the shared XmlDefinerUtils singleton for the whole
        // process.
        XmlDefinerUtils.getInstance().setTransformerFactoryBuilder(
                TransformerFactoryBuilder.getSecureTransformerBuilder());
    }

    public AsicXadesSigner(SigningOptions config) {
        super(config);
    }

    @Override
    protected void setSignatureLevel2(SignatureLevelClass signatureLevel) {
        switch (signatureLevel) {
            case B:
                getParameters().setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
                break;
            case T:
                getParameters().setSignatureLevel(SignatureLevel.XAdES_BASELINE_T);
                break;
            case LT:
                getParameters().setSignatureLevel(SignatureLevel.XAdES_BASELINE_LT);
                break;
            case LTA:
                getParameters().setSignatureLevel(SignatureLevel.XAdES_BASELINE_LTA);
                break;
            default:
                throw new DortaRaRuntimeException("neplatná hodnota pre signature level class: " + signatureLevel);
        }
    }

    // Znovu inicializuje službu aj parametre a zachová predtým nastavený podpisový certifikát.
    private void reinitializeCertificate() {
        // getParameters() must not be null here, so initialize must have run once before any call
        // that uses this method.
        CertificateToken cert = this.getParameters().getSigningCertificate();

        // The rebuild also applies the config's TSP source and first certificate again. The level
        // falls back to B, or to T when a TSP source is configured, so a level set earlier through
        // setSignatureLevel2 is dropped.
        initialize();

        if (cert != null) {
            // Replaces the config certificate applied during initialize with the one set earlier,
            // for example through setSigningKey.
            setSigningCertificate2(cert);
        }
    }

    @Override
    public ToBeSigned getDataToSign2(DSSDocument document) {
        reinitializeCertificate();

        // For a .zip input the base method calls getDataToSignMultiple, which this class
        // overrides, so the rebuild runs again there and the certificate is carried over again.
        return super.getDataToSign2(document);
    }

    @Override
    public ToBeSigned getDataToSignMultiple(List documents) {
        reinitializeCertificate();

        return super.getDataToSignMultiple(documents);
    }

    /**
     * Resetting again here would recompute the signing date, so in both signing paths the date used
     * in the data-to-sign step is carried over to the fresh parameters.
     */
    @Override
    public DSSDocument signDocument2(DSSDocument document, SignatureValue signatureValue) {
        var signingDate = getParameters().bLevel().getSigningDate();
        reinitializeCertificate();
        getParameters().bLevel().setSigningDate(signingDate);

        // For a .zip input the base method calls the overridden signDocuments, which reads the
        // date restored here and restores it again after its own rebuild.
        return super.signDocument2(document, signatureValue);
    }

    @Override
    public DSSDocument signDocuments(List documents, SignatureValue signatureValue) {
        var signingDate = getParameters().bLevel().getSigningDate();
        reinitializeCertificate();
        getParameters().bLevel().setSigningDate(signingDate);

        return super.signDocuments(documents, signatureValue);
    }

    protected ASiCWithXAdESService createService() {
        return new ASiCWithXAdESService(getCertificateVerifier());
    }

    @Override
    protected void setSigningCertificate2(CertificateToken certificate) {
        getParameters().setSigningCertificate(certificate);
    }

    protected ASiCWithXAdESSignatureParameters buildParameters() {
        var parameters = new ASiCWithXAdESSignatureParameters();
        // This is only the starting level; a configured TSP source raises it to T during
        // initialize.
        parameters.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
        parameters.aSiC().setContainerType(getConfig().getContainerType().get());
        parameters.setDigestAlgorithm(DigestAlgorithm.SHA256);
        parameters.getSignatureTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        parameters.getArchiveTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        parameters.setEn319132(getConfig().isEn319Enabled());

        // Pridá X509SubjectName do KeyInfo.
        parameters.setAddX509SubjectName(true);
        // Podpíše aj element KeyInfo.
        parameters.setSignKeyInfo(true);

        return parameters;
    }

    @Override
    protected String getFileExtension() {
        // ASiC_E gives "asice" and ASiC_S gives "asics"; any other type throws when signDocuments
        // names its output.
        switch (getConfig().getContainerType().get()) {
            case ASiC_E:
                return "asice";
            case ASiC_S:
                return "asics";
            default:
                throw new UnsupportedOperationException("Nepodporovany typ asic kontajnera.");
        }
    }

    @Override
    protected ASiCWithXAdESSignatureParameters createParameters() {
        return buildParameters();
    }

    @Override
    protected ASiCWithXAdESService createSignatureService() {
        return createService();
    }

}
