/*
 * A SignatureResult for a CAdES signature that reads signer details and commitments from one
 * signer inside a wrapped CMS SignedData, picked by signerIndex. Signature attributes come from a
 * separately set OidAttribute list and are converted one by one, and unreadable ones are skipped.
 * The conformance validator is chosen on each call from the global service settings. With
 * isUseEN319Xxx set it is a CadesConformanceValidator over the wrapper; otherwise it is a
 * LegacyCadesValidator over the raw signed data.
 */
package com.brisarex.model.verify;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureValidationSettings;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.verify.SignatureAttributeInfo;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;
import signature.attribute.OidAttribute;
import settings.ServiceSettingsStore;
import cades.CadesConformanceValidator;
import legacy.LegacyCadesValidator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CadesSignatureResult extends SignatureResult {

    private static final Logger logger = LogManager.getLogger(CadesSignatureResult.class);
    /**
     * Copies made by the copy constructor share this same wrapper, and every signer-based getter
     * reads from it.
     */
    private final SignedDataWrapper cmsVerifier;
    /**
     * Stays 0 until setSignerIndex is called, and the getters pass it straight to getSignerInfo.
     */
    private int signerIndex;
    private byte[] content;
    private List<OidAttribute> attributes = new LinkedList<>();

    public CadesSignatureResult(SignatureValidationStatus validationStatus, SignatureResultError errorType, SignedDataWrapper cmsVerifier) {
        super(validationStatus, errorType);
        this.cmsVerifier = cmsVerifier;
    }

    /**
     * Copies the base state, verifier, signer index and content reference but not the attributes,
     * so the copy's attribute list starts empty.
     */
    public CadesSignatureResult(CadesSignatureResult other) {
        super(other);
        this.cmsVerifier = other.getVerifier();
        this.signerIndex = other.getSignerIndex();
        this.content = other.getContent();
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return this.content;
    }

    public SignedDataWrapper getVerifier() {
        return cmsVerifier;
    }

    public int getSignerIndex() {
        return signerIndex;
    }

    public void setSignerIndex(int signerIndex) {
        this.signerIndex = signerIndex;
    }

    @Override
    public SignerDetailsResult getSigningCertificate() {
        // Returns null when there is no signer at the index or it has no authenticated attributes.
        // Otherwise it returns whatever getSignerLocation gives from those attributes.
        SignerInfoWrapper signerInfo = cmsVerifier.getSignerInfo(signerIndex);
        if (signerInfo != null && signerInfo.getAuthenticatedAttributes().hasAttributes()) {
            return signerInfo.getAuthenticatedAttributes().getSignerLocation();
        } else {
            return null;
        }
    }

    @Override
    public List<CommitmentEnum> getCommitments() {
        // Uses the same lookup as getSigningCertificate, but a missing signer or empty attributes
        // gives a new empty list instead of null.
        SignerInfoWrapper signerInfo =  cmsVerifier.getSignerInfo(signerIndex);
        if (signerInfo != null && signerInfo.getAuthenticatedAttributes().hasAttributes()) {
            return signerInfo.getAuthenticatedAttributes().getCommitmentTypes();
        } else {
            return new ArrayList<>();
        }
    }

    public void setAttributes(List<OidAttribute> attributes) {
        this.attributes = attributes;
    }


    @Override
    public List<SignatureAttributeInfo> getSignatureAttributes() {

        List<SignatureAttributeInfo> list = new LinkedList<>();

        // A null list passed to setAttributes is treated like an empty one.
        if (this.attributes == null || this.attributes.isEmpty()) {
            return list;
        }

        for (OidAttribute item : this.attributes) {
            // A conversion that throws is logged and skipped, so the output can be shorter than
            // the input. For example, three attributes with one unreadable give two entries.
            try {
                list.add(SignatureAttributeInfo.fromAttribute(item));
            } catch (Exception e) {
                logger.warn("Cannot read attribute: " + item.getOid(), e);
            }
        }

        return list;
    }

    @Override
    public SignatureFormatInternal getSignatureFormat() {
        return SignatureFormatInternal.CAdES;
    }

    @Override
    public boolean isTimestamped() {
        // Always false, without looking at the CMS data.
        return false;
    }

    /**
     * Reads the global settings on every call and returns a new validator each time.
     */
    @Override
    public ConformanceValidator getConformanceResult() {
        DortaRaServiceSettings settings = ServiceSettingsStore.getInstance().getSettings();
        SignatureValidationSettings signatureValidationSettings = settings.getSignatureValidationSettings();
        // If the settings have no SignatureValidationSettings block, the flag counts as off and
        // the legacy validator is returned.
        if (signatureValidationSettings != null && signatureValidationSettings.isUseEN319Xxx()) {
            return new CadesConformanceValidator(this.cmsVerifier);
        } else {
            return new LegacyCadesValidator(this.cmsVerifier.getSignedData());
        }

    }
}
