/*
 * A SignatureResult for a PAdES signature whose signer details and commitments are fixed at
 * construction, while all base state is copied from a parent result. Attributes are converted the
 * same way as in the CAdES result, and unreadable ones are skipped. The conformance validator is
 * chosen on each call from the global settings. Both choices receive the container's signature
 * data and the reference held in the base result.
 */
package com.brisarex.model.verify;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureValidationSettings;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.verify.SignatureAttributeInfo;

import pades.AsicSContainer;
import pades.PdfSignatureInfo;
import signature.attribute.OidAttribute;
import settings.ServiceSettingsStore;
import pades.PadesConformanceValidator;
import pades.PadesSignatureValidator;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PadesSignatureResult extends SignatureResult {

    private static final Logger logger = LogManager.getLogger(PadesSignatureResult.class);
    private final AsicSContainer signatureContext;
    private final PdfSignatureInfo documentContext;
    private final SignerDetailsResult signingCertificate;
    private final List<CommitmentEnum> commitments;
    private List<OidAttribute> attributes = new LinkedList<>();

    /**
     * SignatureResult's copy constructor shares the parent's lists by reference, including
     * messages and child results. A message added to this result therefore also appears on the
     * parent.
     */
    public PadesSignatureResult(SignatureResult parent, AsicSContainer signatureContext, PdfSignatureInfo documentContext, SignerDetailsResult signingCertificate, List<CommitmentEnum> commitments) {
        super(parent);

        this.signatureContext = signatureContext;
        this.documentContext = documentContext;
        this.signingCertificate = signingCertificate;
        this.commitments = commitments;
    }

    @Override
    public SignerDetailsResult getSigningCertificate() {
        return this.signingCertificate;
    }

    @Override
    public List<CommitmentEnum> getCommitments() {
        // Returns the constructor's list as given, which may be null if null was passed in.
        return this.commitments;
    }

    public void setAttributes(List<OidAttribute> attributes) {
        this.attributes = attributes;
    }


    @Override
    public List<SignatureAttributeInfo> getSignatureAttributes() {

        List<SignatureAttributeInfo> list = new LinkedList<>();

        // Null or empty attributes give an empty, non-null list.
        if (this.attributes == null || this.attributes.isEmpty()) {
            return list;
        }

        for (OidAttribute item : this.attributes) {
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
        return SignatureFormatInternal.PAdES;
    }

    @Override
    public boolean isTimestamped() {
        // Always false, whatever the signature data holds.
        return false;
    }

    @Override
    public ConformanceValidator getConformanceResult() {
        DortaRaServiceSettings settings = (DortaRaServiceSettings) ServiceSettingsStore.getInstance().getSettings();
        SignatureValidationSettings signatureValidationSettings = settings.getSignatureValidationSettings();
        // If the settings have no SignatureValidationSettings block, PadesSignatureValidator is
        // used; both validators get identical arguments.
        if (signatureValidationSettings != null && signatureValidationSettings.isUseEN319Xxx()) {
            return new PadesConformanceValidator(this.signatureContext.getSignatureData(), super.getReference());
        } else {
            return new PadesSignatureValidator(this.signatureContext.getSignatureData(), super.getReference());
        }
    }
}
