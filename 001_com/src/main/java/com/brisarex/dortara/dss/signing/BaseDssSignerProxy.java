/*
 * Holds the shared signing flow over a DSS signature service and its parameters, while subclasses
 * choose the service, the parameters with their level and the output extension. initialize must
 * run first: it creates the service, then the parameters, fills the B-level attributes from the
 * config and applies the config's TSP source and first certificate. Callers then get the data to
 * sign, sign it with the resulting value, or extend an existing signature. Inputs named .zip are
 * unpacked to temporary files and handled as a list of documents.
 */
package com.brisarex.dortara.dss.signing;

import com.brisarex.CustomMimeType;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.google.common.collect.ImmutableList;

import dortara.dss.support.CertificateVerifierFactory;
import app.validation.SignatureValidator;

import eu.europa.esig.dss.model.AbstractSerializableSignatureParameters;
import eu.europa.esig.dss.model.BLevelParameters;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.FileDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.signature.DocumentSignatureService;
import eu.europa.esig.dss.signature.MultipleDocumentsSignatureService;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.validation.CertificateVerifier;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Abstraktná, generická bázová trieda pre implementovanie signerov pre DSS.
 *
 * BaseDssSignerProxy ponúka zjednotenú logiku pre spracovanie, ale ponecháva na dedenej triede,
 * akú podpisovú službu, parametre a úroveň podpisu použije a akú príponu dostane výsledný súbor.
 */
public abstract class BaseDssSignerProxy<S extends DocumentSignatureService, P extends AbstractSerializableSignatureParameters> implements DssSignerProxy<P> {
    /**
     * Both stay null until initialize runs, and every signing method relies on them.
     */
    protected S signatureService = null;
    protected P parameters = null;

    private final SigningOptions config;

    static {
        // Runs once, when the class is first loaded, before a signer of any subclass is
        // constructed.
        CertificateVerifierFactory.initialize();
    }

    public BaseDssSignerProxy(SigningOptions config) {
        this.config = config;
    }

    public SigningOptions getConfig() {
        return config;
    }

    /**
     * Nastaví TSP zdroj podpisovej služby a úroveň podpisu T.
     *
     * @param tspSource inštancia tspSource-u, ktorá sa použije pri signovaní.
     */
    protected void applyTspSource(TSPSource tspSource) {
        // Needs the service to exist already, which is why initialize creates it before the
        // parameters.
        getSignatureService().setTspSource(tspSource);
        // A configured TSP source therefore raises the level from the subclass's starting level to
        // T, for example XAdES_BASELINE_B to XAdES_BASELINE_T.
        setSignatureLevel2(SignatureLevelClass.T);
    }

    protected abstract void setSignatureLevel2(SignatureLevelClass slc);

    @Override
    public void setSigningKey(DSSPrivateKeyEntry signingKey) {
        // The check runs first, so a mismatched key throws before the parameters' certificate is
        // changed.
        checkSigningCertificate(signingKey);
        applySigningCertificate(signingKey.getCertificate());
    }

    @Override
    public ToBeSigned getDataToSign2(DSSDocument document) {
        // Ak ma input zip príponu, extrahujeme obsahy na disk a vyrobíme on the fly dokumenty.
        // V opačnom prípade použijeme pôvodný dokument.
        if (document.getName().toLowerCase().endsWith(".zip")) {
            // The name check ignores case, so "DATA.ZIP" is unpacked too; the extracted list then
            // takes the single-document or multi-document path according to its size.
            return getDataToSignMultiple(extractZipDocuments(document).collect(Collectors.toList()));
        } else {
            return getSignatureService().getDataToSign(document, getParameters());
        }
    }

    private static Stream<DSSDocument> extractZipDocuments(DSSDocument document) {
        // The whole zip is read into memory and extracted to a temporary directory, and each file
        // becomes a FileDocument. peek is lazy, so the MIME types are set only when the caller
        // collects the stream.
        return ZipUtils.extractZipToTempDir(DSSUtils.toByteArray(document)).stream()
                .<DSSDocument>map(FileDocument::new).peek(BaseDssSignerProxy::setXmlMimeType);
    }

    private static void setXmlMimeType(DSSDocument document) {
        // Only names ending in "xml", with or without a dot, get a MIME type resolved from their
        // content, which reads the whole file; other files keep the type FileDocument gives them.
        if (document.getName().toLowerCase().endsWith("xml")) {
            document.setMimeType(CustomMimeType.fromMimeTypeString(
                    Mimetypes.resolveMimetype(DSSUtils.toByteArray(document))));
        }
    }

    @Override
    public ToBeSigned getDataToSignMultiple(List<DSSDocument> documents) {
        // For example, a zip of three files arrives here with size 3 and needs a service that
        // accepts several documents. With one file the call goes back to getDataToSign2, where a
        // nested name ending in .zip would be unpacked again.
        if (documents.size() > 1) {
            if (getSignatureService() instanceof MultipleDocumentsSignatureService) {
                return ((MultipleDocumentsSignatureService) getSignatureService()).getDataToSign(documents, getParameters());
            } else {
                throw new UnsupportedOperationException("Aktuálny podpisovací kontajner nepodporuje viac dokumentov na vstupe.");
            }
        } else if (documents.size() == 1) {
            return getDataToSign2(documents.get(0));
        } else {
            throw new UnsupportedOperationException("Na vstupe nie je zadaný žiadný dokument na podpis.");
        }
    }

    protected S getSignatureService() {
        return signatureService;
    }

    protected void setSignatureService(S service) {
        this.signatureService = service;
    }

    public P getParameters() {
        return this.parameters;
    }

    protected void setParameters(P parameters) {
        this.parameters = parameters;
    }

    public void initialize() {
        // Order matters: prepareParameters calls applyTspSource, which uses the service created
        // here.
        initService();
        prepareParameters();
    }

    private void initService() {
        setSignatureService(createSignatureService());
    }

    public void prepareParameters() {
        setParameters(createParameters());
        // Config values overwrite the B-level defaults from createParameters only where they are
        // present; applyConfigSources then applies the TSP source and certificate.
        applyBLevelParameters(this.getParameters().bLevel());
        applyConfigSources();
    }

    public void applyConfigSources() {
        if (config.getTspSource().isPresent()) {
            applyTspSource(config.getTspSource().get());
        }

        // Only the first certificate is used; a null or empty array leaves the certificate as
        // createParameters left it.
        if (config.getCertificates() != null && config.getCertificates().length > 0) {
            applySigningCertificate(config.getCertificates()[0]);
        }
    }

    public DSSDocument signDocument2(DSSDocument document, SignatureValue signatureValue) {
        // Unlike signDocuments, the non-zip path returns the service's result without renaming it.
        if (document.getName().toLowerCase().endsWith(".zip")) {
            return signDocuments(extractZipDocuments(document).collect(Collectors.toList()), signatureValue);
        }

        return getSignatureService().signDocument(document, getParameters(), signatureValue);
    }

    @Override
    public DSSDocument signDocuments(List<DSSDocument> documents, SignatureValue signatureValue) {
        DSSDocument signedAsicContainer;

        if (documents.size() > 1) {
            if (getSignatureService() instanceof MultipleDocumentsSignatureService) {
                signedAsicContainer = ((MultipleDocumentsSignatureService) getSignatureService())
                        .signDocument(documents, getParameters(), signatureValue);
            } else {
                throw new UnsupportedOperationException("Aktuálny podpisovací kontajner nepodporuje viac dokumentov na vstupe.");
            }
        } else if (documents.size() == 1) {
            signedAsicContainer = getSignatureService().signDocument(documents.get(0), getParameters(), signatureValue);
        } else {
            throw new UnsupportedOperationException("Na vstupe nie je zadaný žiadný dokument na podpis.");
        }

        // The output name comes from the first input's name and getFileExtension(), and it is set
        // only after signing has succeeded.
        signedAsicContainer.setName(QFileNames.changeExtension(documents.get(0).getName(), getFileExtension()));

        return signedAsicContainer;
    }

    @Override
    public DSSDocument extendDocument2(final DSSDocument document, final SignatureLevelClass signLevelClass) {
        // The level stays on the parameters and applies to later calls until initialize or
        // prepareParameters rebuilds them.
        setSignatureLevel2(signLevelClass);
        return getSignatureService().extendDocument(document, getParameters());
    }

    protected void checkSigningCertificate(DSSPrivateKeyEntry signingKey) {
        if (config.getCertificates() != null && config.getCertificates().length > 0) {
            CertificateToken clientCert = config.getCertificates()[0];
            CertificateToken signingKeyCert = signingKey.getCertificate();

            // Compares the DER encodings byte for byte; when the config has no certificates, no
            // check is made.
            if (!Arrays.equals(clientCert.getEncoded(), signingKeyCert.getEncoded())) {
                throw new IllegalStateException("Nastal nekorektný stav: certifikát na vstupe je iný, ako ten, ktorý patri k privátnemu kľúču, ktorým chceme podpisovať.");
            }
        }
    }

    protected void applySigningCertificate(CertificateToken certificate) {
        setSigningCertificate2(certificate);
    }

    protected abstract void setSigningCertificate2(CertificateToken certificate);

    protected CertificateVerifier getCertificateVerifier() {
        // Every signer shares the verifier held by the single SignatureValidator instance.
        return SignatureValidator.getInstance().getCertificateVerifier();
    }

    private void applyBLevelParameters(BLevelParameters parameters) {
        // Each option overwrites the parameter only when it is present; the commitment type is
        // wrapped in a one-element list.
        if (getConfig().getSigningDate().isPresent()) {
            parameters.setSigningDate(getConfig().getSigningDate().get());
        }
        if (getConfig().getPolicy().isPresent()) {
            parameters.setSignaturePolicy(getConfig().getPolicy().get());
        }
        if (getConfig().getCommitmentType().isPresent()) {
            parameters.setCommitmentTypeIndications(ImmutableList.of(getConfig().getCommitmentType().get()));
        }
        if (getConfig().getSignerLocation().isPresent()) {
            parameters.setSignerLocation(getConfig().getSignerLocation().get());
        }
    }

    protected abstract S createSignatureService();
    protected abstract P createParameters();
    protected abstract String getFileExtension();
}
