/*
 * Configures DSS signing of ASiC containers with CAdES signatures. buildParameters takes the
 * container type and the EN 319 122 flag from the config, uses SHA-256 for the signature and for
 * both timestamp kinds, and starts at baseline B. setSignatureLevel2 maps the shared level classes
 * to CAdES baseline levels. The base class calls createSignatureService and createParameters
 * during initialize, and uses getFileExtension to name the signed container.
 */
package com.brisarex.dortara.dss.signing;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import eu.europa.esig.dss.asic.cades.ASiCWithCAdESSignatureParameters;
import eu.europa.esig.dss.asic.cades.signature.ASiCWithCAdESService;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.xml.common.TransformerFactoryBuilder;
import eu.europa.esig.dss.xml.common.XmlDefinerUtils;

/** Signer pre ASiC kontajnery s CAdES podpisom. */
public class AsicCadesSigner extends BaseDssSignerProxy<ASiCWithCAdESService, ASiCWithCAdESSignatureParameters> {

    static {
        // Runs once when the class loads and changes the shared XmlDefinerUtils singleton, so the
        // secure transformer builder applies to every user of that instance in the process, not
        // only to this signer.
        XmlDefinerUtils.getInstance().setTransformerFactoryBuilder(
                TransformerFactoryBuilder.getSecureTransformerBuilder());
    }

    public AsicCadesSigner(SigningOptions config) {
        super(config);
    }

    @Override
    protected void setSignatureLevel2(SignatureLevelClass signatureLevel) {
        // Writes into the current parameters, so initialize must already have created them; for
        // example, T becomes CAdES_BASELINE_T.
        switch (signatureLevel) {
            case B:
                getParameters().setSignatureLevel(SignatureLevel.CAdES_BASELINE_B);
                break;
            case T:
                getParameters().setSignatureLevel(SignatureLevel.CAdES_BASELINE_T);
                break;
            case LT:
                getParameters().setSignatureLevel(SignatureLevel.CAdES_BASELINE_LT);
                break;
            case LTA:
                getParameters().setSignatureLevel(SignatureLevel.CAdES_BASELINE_LTA);
                break;
            default:
                throw new DortaRaRuntimeException("neplatná hodnota pre signature level class: " + signatureLevel);
        }
    }

    protected ASiCWithCAdESService createService() {
        // The verifier comes from the shared SignatureValidator instance through the base class.
        return new ASiCWithCAdESService(getCertificateVerifier());
    }

    @Override
    protected void setSigningCertificate2(CertificateToken certificate) {
        getParameters().setSigningCertificate(certificate);
    }

    protected ASiCWithCAdESSignatureParameters buildParameters() {
        var parameters = new ASiCWithCAdESSignatureParameters();
        // This is only the starting level: the base class raises it to T when the config has a TSP
        // source.
        parameters.setSignatureLevel(SignatureLevel.CAdES_BASELINE_B);
        parameters.aSiC().setContainerType(getConfig().getContainerType().get());
        parameters.setDigestAlgorithm(DigestAlgorithm.SHA256);
        parameters.getSignatureTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        parameters.getArchiveTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        parameters.setEn319122(getConfig().isEn319Enabled());

        return parameters;
    }

    @Override
    protected String getFileExtension() {
        // ASiC_E gives "asice" and ASiC_S gives "asics". Any other container type throws, and the
        // base class only reaches this call when signDocuments names its output after signing.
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
    protected ASiCWithCAdESSignatureParameters createParameters() {
        return buildParameters();
    }

    @Override
    protected ASiCWithCAdESService createSignatureService() {
        return createService();
    }
}
