/*
 * Contract for signers that prepare parameters, take a signing key, compute the data to sign, and
 * sign or extend one or several documents. Levels are given as the classes B, T, LT and LTA, which
 * each implementation maps to the baseline levels of its own format.
 */
package com.brisarex.dortara.dss.signing;

import eu.europa.esig.dss.model.AbstractSerializableSignatureParameters;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import java.util.List;

public interface DssSignerProxy<P extends AbstractSerializableSignatureParameters> {
    void initialize();
    void prepareParameters();
    P getParameters();
    void setSigningKey(DSSPrivateKeyEntry signingKey);
    ToBeSigned getDataToSign2(DSSDocument document);
    ToBeSigned getDataToSignMultiple(List<DSSDocument> documents);
    DSSDocument signDocument2(DSSDocument document, SignatureValue signatureValue);
    DSSDocument signDocuments(List<DSSDocument> documents, SignatureValue signatureValue);

    DSSDocument extendDocument2(final DSSDocument document, final SignatureLevelClass signatureLevel);

    enum SignatureLevelClass {
        B, T, LT, LTA;
    }
}
