/*
 * Adapts a XADES validation result to the SignatureResult interface; the getters read commitments,
 * the signature id and the signed qualifying properties from the wrapped XadesValidationResult.
 * Signed signature properties become a list of named attributes: the signing time is passed as is,
 * the production place becomes a semicolon-separated key:value string, and five XML properties are
 * marshalled and Base64 encoded. Conformance checking picks an EN 319 validator or a DOM-based one
 * according to the global service settings. isTimestamped reports false for every instance.
 */
package com.brisarex.model.verify;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureValidationSettings;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.verify.SignatureAttributeInfo;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.xml.serialization.XmlSerializer;

import app.container.CommitmentTypes;
import dom.DomConformanceValidator;
import en319.En319ConformanceValidator;
import properties.PolicyEntry;
import properties.QualifyingPropertiesHolder;
import settings.ServiceSettingsStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.CertIDListV2Type;
import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdentifierType;
import org.etsi.uri._01903.v1_3.SignerRoleType;
import org.etsi.uri._01903.v1_3.SignerRoleV2Type;
import org.sourceforge.migbase64.Base64;

public class XadesSignatureResult extends SignatureResult
{
    private static final Logger logger = LogManager.getLogger(XadesSignatureResult.class);

    /**
     * Wrapped validation result; the constructor does not check it for null, and most overrides
     * dereference it on their first use.
     */
    private final XadesValidationResult                             validator;

    public XadesSignatureResult(SignatureValidationStatus status, SignatureResultError error, XadesValidationResult validator)
    {
        super(status, error);
        this.validator = validator;
    }

    public XadesValidationResult getValidator()
    {
        return validator;
    }

    @Override
    public SignerDetailsResult getSigningCertificate()
    {
        return validator.getSignaturePolicy();
    }

    @Override
    public List<CommitmentEnum> getCommitments()
    {
        // Both a null and an empty indication list give null, so callers never receive an empty
        // list from this method.
        if(validator.getCommitmentTypeIndications() == null) return null;
        if(validator.getCommitmentTypeIndications().isEmpty()) return null;

        List<CommitmentEnum> enums = new ArrayList<>();
        
        for (int i = 0; i < validator.getCommitmentTypeIndications().size(); i++)
        {
            // The element is cast explicitly because the list is read without a usable element
            // type at this point.
            CommitmentTypeIndicationType cmts = (CommitmentTypeIndicationType) validator.getCommitmentTypeIndications().get(i);
            // One malformed indication makes the whole method return null and drops entries
            // already collected; with three indications where the second has no qualifiers, the
            // result is null even though the first one was parsed.
            if(cmts.getCommitmentTypeQualifiers() == null || 
                cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier() == null ||
                cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier().isEmpty() ||
                cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier().get(0) == null ||
                cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier().get(0).getContent() == null ||
                cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier().get(0).getContent().isEmpty() ||
                cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier().get(0).getContent().get(0) == null)
            {
                return null;
            }
            // Only the first content item of the first qualifier is used, turned into a string
            // with toString; any further qualifiers or content items are ignored.
            String uri = cmts.getCommitmentTypeQualifiers().getCommitmentTypeQualifier().get(0).getContent().get(0).toString();
            CommitmentEnum e = CommitmentTypes.fromUri(uri);
            enums.add(e);
        }
        return enums;
    }

    @Override
    public String getReference()
    {
        return validator.getSignatureId();
    }

    @Override
    public List<SignatureAttributeInfo> getSignatureAttributes()
    {
        // Stays empty when the signed signature properties are missing, and is returned empty in
        // that case rather than null.
        List<SignatureAttributeInfo> attributes = new LinkedList<>();

        QualifyingPropertiesHolder validProperties = validator.getQualifyingProperties();

        // Both levels must be present; if either is missing, no attribute at all is produced.
        if(validProperties.hasSignedProperties() && validProperties.getSignedProperties().hasSignedSignatureProperties())
        {
            PolicyEntry validSignedProps = validProperties.getSignedProperties().getSignedSignatureProperties();

            // Added whenever the signed signature properties exist, even if the signing time value
            // itself is null.
            attributes.add( new SignatureAttributeInfo("SigningTime", validSignedProps.getSigningTime()) );

            SignerDetailsResult location = validSignedProps.getPolicyDetails();
            if(location != null)
            {
                // StringUtils.isEmpty treats both null and "" as empty, so such fields are
                // skipped; city "X" with postal code "123" and nothing else gives
                // "city:X;postalCode:123;", and a place with every field empty still adds the
                // attribute with an empty string.
                StringBuilder info = new StringBuilder();
                if(!StringUtils.isEmpty(location.getCity())) info.append("city:" + location.getCity() + ";");
                if(!StringUtils.isEmpty(location.getCountryName())) info.append("countryName:" + location.getCountryName() + ";");
                if(!StringUtils.isEmpty(location.getPostalCode())) info.append("postalCode:" + location.getPostalCode() + ";");
                if(!StringUtils.isEmpty(location.getStateOrProvince())) info.append("stateOrProvince:" + location.getStateOrProvince() + ";");
                if(!StringUtils.isEmpty(location.getStreetAddress())) info.append("streetAddress:" + location.getStreetAddress() + ";");

                attributes.add( new SignatureAttributeInfo("SignatureProductionPlace", SignatureAttributeInfo.ENCODING.UTF8, info.toString()) );
            }
            
            // Each XML property below sits in its own try block, so a marshalling or encoding
            // failure drops only that attribute and logs a warning while the others are still
            // added.
            SignaturePolicyIdentifierType policyId = validSignedProps.getSignaturePolicyIdentifier();
            if(policyId != null)
            {
                try
                {
                    // The element is marshalled under the given element name, then encoded as
                    // UTF-8 bytes and Base64 encoded, with the true argument asking MiGBase64 to
                    // insert line separators.
                    String policyIdXml = XmlSerializer.marshal(policyId, "SignaturePolicyIdentifier");
                    attributes.add( new SignatureAttributeInfo("SignaturePolicyIdentifier", SignatureAttributeInfo.ENCODING.XML_BASE64, 
                                        Base64.encodeToString(policyIdXml.getBytes("UTF-8"), true)) );
                }
                catch (Exception e)
                {
                    logger.warn("Cannot read attribute SignaturePolicyIdentifierType", e);
                }
            }
            
            SignerRoleType signerRole = validSignedProps.getSignerRole();
            if(signerRole != null)
            {
                try
                {
                    String signerRoleXml = XmlSerializer.marshal(signerRole, "SignerRole");
                    attributes.add( new SignatureAttributeInfo("SignerRole", SignatureAttributeInfo.ENCODING.XML_BASE64, 
                                        Base64.encodeToString(signerRoleXml.getBytes("UTF-8"), true)) );
                }
                catch (Exception e)
                {
                    logger.warn("Cannot read attribute SignerRoleType", e);
                }
            }
            
            SignerRoleV2Type signerRoleV2 = validSignedProps.getSignerRoleV2();
            if(signerRoleV2 != null)
            {
                try
                {
                    String signerRoleXml = XmlSerializer.marshal(signerRoleV2, "SignerRoleV2");
                    attributes.add( new SignatureAttributeInfo("SignerRoleV2", SignatureAttributeInfo.ENCODING.XML_BASE64, 
                                        Base64.encodeToString(signerRoleXml.getBytes("UTF-8"), true)) );
                }
                catch (Exception e)
                {
                    logger.warn("Cannot read attribute SignerRoleTypeV2", e);
                }
            }

            // Certificate id lists, both versions, follow the same marshal, UTF-8 and Base64
            // pattern as the policy and role attributes above.
            CertIDListType certIdList = validSignedProps.getCertIdList();
            if(certIdList != null)
            {
                try
                {
                    String certIdListXml = XmlSerializer.marshal(certIdList, "CertIDList");
                    attributes.add( new SignatureAttributeInfo("CertIDList", SignatureAttributeInfo.ENCODING.XML_BASE64, 
                                        Base64.encodeToString(certIdListXml.getBytes("UTF-8"), true)) );
                }
                catch (Exception e)
                {
                    logger.warn("Cannot read attribute CertIDListType", e);
                }
            }

            CertIDListV2Type certIdList2 = validSignedProps.getCertIdListV2();
            if(certIdList2 != null)
            {
                try
                {
                    String certIdList2Xml = XmlSerializer.marshal(certIdList2, "CertIDListV2");
                    attributes.add( new SignatureAttributeInfo("CertIDListV2", SignatureAttributeInfo.ENCODING.XML_BASE64, 
                                        Base64.encodeToString(certIdList2Xml.getBytes("UTF-8"), true)) );
                }
                catch (Exception e)
                {
                    logger.warn("Cannot read attribute CertIDListType", e);
                }
            }
        }

        return attributes;
    }

    @Override
    public SignatureFormatInternal getSignatureFormat()
    {
        // Constant value; it does not depend on the wrapped validation result.
        return SignatureFormatInternal.XAdES;
    }

    @Override
    public boolean isTimestamped()
    {
        // Returns false without checking the validation result for any timestamp.
        return false;
    }

    @Override
    public ConformanceValidator getConformanceResult()
    {
        // Reads the process-wide settings singleton on every call, so a change to the stored
        // settings affects the next conformance result; the cast assumes those settings are
        // DortaRaServiceSettings.
        DortaRaServiceSettings queSerSet = (DortaRaServiceSettings)ServiceSettingsStore.getInstance().getSettings();
        SignatureValidationSettings sigSet = queSerSet.getSignatureValidationSettings();
        // Missing validation settings, or the EN 319 flag set to false, fall through to the DOM
        // validator.
        if (sigSet != null) {
            if (sigSet.isUseEN319Xxx()) {
                En319ConformanceValidator n = new En319ConformanceValidator(validator);
                return n;
            }
        }
        // The DOM validator is given only the root element of the validated document, not the
        // validation result itself.
        DomConformanceValidator n = new DomConformanceValidator(validator.getDocument().getDocumentElement());
        return n;
    }
}
