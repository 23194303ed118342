/*
 * Produces XAdES signatures through the DSS XAdESService, supplying XAdES-specific parameters and
 * level mapping to the shared base signer. createParameters hands the base class an
 * ASiCWithXAdESSignatureParameters object, and the level and certificate overrides cast
 * getParameters() to XAdESSignatureParameters, which that type extends. Signatures use enveloping
 * packaging, so the signed content is embedded in the XML signature output.
 */
package com.brisarex.dortara.dss.signing;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.AbstractSerializableSignatureParameters;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.signature.DocumentSignatureService;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;

public class XadesSigningService extends BaseDssSignerProxy<DocumentSignatureService, AbstractSerializableSignatureParameters> {

    public XadesSigningService(SigningOptions options) {
        super(options);
    }


    @Override
    protected void setSignatureLevel2(DssSignerProxy.SignatureLevelClass slc) {
        // Maps B, T, LT and LTA one to one onto the XAdES baseline levels; any other constant
        // throws DortaRaRuntimeException.
        switch (slc) {
            case B -> ((XAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
            case T -> ((XAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.XAdES_BASELINE_T);
            case LT -> ((XAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.XAdES_BASELINE_LT);
            case LTA -> ((XAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.XAdES_BASELINE_LTA);
            default -> throw new DortaRaRuntimeException("neplatná hodnota pre signature level class: " + slc);
        }
    }

    protected XAdESService initService() {
        return new XAdESService(getCertificateVerifier());
    }

    @Override
    protected void setSigningCertificate2(CertificateToken token) {
        ((XAdESSignatureParameters) getParameters()).setSigningCertificate(token);
    }

    protected XAdESSignatureParameters createSignatureParameters() {
        // Built as the ASiC-capable subclass, so the object also carries ASiC container settings,
        // although the declared return type is the plain XAdES one.
        final ASiCWithXAdESSignatureParameters params = new ASiCWithXAdESSignatureParameters();
        params.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
        params.setDigestAlgorithm(DigestAlgorithm.SHA256);
        params.getSignatureTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        params.getArchiveTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        // Same SHA-256 defaults as the PAdES service; here the options' EN 319 flag switches EN
        // 319 132 mode.
        params.setEn319132(getConfig().isEn319Enabled());
        // Enveloping packaging places the signed data inside the XML signature, matching the xml
        // extension returned below.
        params.setSignaturePackaging(SignaturePackaging.ENVELOPING);
        return params;
    }

    @Override
    protected String getFileExtension() {
        return "xml";
    }

    @Override
    protected AbstractSerializableSignatureParameters createParameters() {
        return createSignatureParameters();
    }

    @Override
    protected DocumentSignatureService createSignatureService() {
        return initService();
    }
}
