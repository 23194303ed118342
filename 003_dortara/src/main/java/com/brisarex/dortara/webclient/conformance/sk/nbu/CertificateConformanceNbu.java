package com.brisarex.dortara.webclient.conformance.sk.nbu;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.MandateCertificateInfo;
import com.brisarex.dortara.x509.Name;
import com.brisarex.dortara.x509.NameEntryInfo;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

/**
 * Answers the conformance questions for one certificate; every check reads the wrapped holder on
 * each call.
 */
public class CertificateConformanceNbu {

    private final CertificateHolder holder;

    private CertificateConformanceNbu(CertificateHolder holder) {

        // Fails fast here so no check method has to guard against a null holder.
        if (holder == null) {
            throw new IllegalArgumentException("CertificateHolder could not be null");
        }
        this.holder = holder;
    }

    public static CertificateConformanceNbu from(CertificateHolder holder) {
        return new CertificateConformanceNbu(holder);
    }

    /**
     * True only when the key usage passes the signing test and the QcCompliance QC statement is
     * present.
     */
    public boolean isQualified() {
        boolean hasSigningPurpose = isSuitableForElectronicSignature();
        boolean hasQcCompliance = holder.getExtensions().hasQCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance);

        return hasSigningPurpose && hasQcCompliance;
    }

    /**
     * Reports only whether the QcSSCD QC statement is present; key usage is not checked.
     */
    public boolean wasIssuedOnQscd() {
        return holder.getExtensions().hasQCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcSSCD);
    }

    public boolean isSuitableForElectronicSignature() {

        // A certificate without a key usage extension is never treated as a signing certificate.
        KeyUsage keyUsage = holder.getExtensions().getKeyUsage();
        boolean isKeyUsage;

        if (keyUsage != null) {
            // Bit numbers follow KeyUsage order: 1 is non-repudiation, 2 key encipherment, 3 data
            // encipherment, 4 key agreement, 7 encipher only.
            byte[] kbytes = keyUsage.getBytes();

            // Test rules for Digital Signature: Key usage:Non Repudiation has to be allowed
            // Test rules for data encipherment: Data information flag should not be set
            // Test rules for Key Agreement: Key agreement flags should not be set.
            // Test rules for Key encipherment: Key encipherment has to be avoided
            isKeyUsage = CustomUtils.isBitSet(kbytes, 1) && !CustomUtils.isBitSet(kbytes, 2) && !CustomUtils.isBitSet(kbytes, 3) && !CustomUtils.isBitSet(kbytes, 4) && !CustomUtils.isBitSet(kbytes, 7);

        } else {
            isKeyUsage = false;
        }

        return isKeyUsage;
    }

    public boolean isESignatureType() {
        Name subject = holder.getSubject();
        if (subject == null) {
            return false;
        }

        // A pseudonym alone is enough; otherwise both surname and given name must be present.
        if ((subject.getSurname() != null && subject.getGivenName() != null) || (subject.getPseudonym() != null)) {
            return true;
        }
        return false;
    }

    public boolean isESealType() {
        Name subject = holder.getSubject();
        if (subject == null) {
            return false;
        }

        // Any personal name attribute rules out the seal type, even when an organization name is
        // present.
        if ((subject.getOrganizationName() != null) && (subject.getSurname() == null) && (subject.getGivenName() == null) && (subject.getPseudonym() == null)) {
            return true;
        }
        return false;
    }

    public boolean isMandate() {
        Name subject = holder.getSubject();
        boolean isQc = isQualified();
        // The pattern is a regex searched with find, so dots and the trailing star are regex
        // syntax, not literal text.
        boolean hasMandatePolicy = CustomUtils.existsString(getPolicyOids(), "1.3.158.36061701.1.1.*");
        String mandantToken = "MANDANT";

        /*
         * the mandant is marked either in both the surname and the given name of the subject,
         * or in the organization name of the subject
         */
        boolean isPersonalMandant = CustomUtils.existsString(subject.getAllSurnames(), mandantToken) && CustomUtils.existsString(subject.getAllGivenNames(), mandantToken);
        // Matching is case sensitive and by substring, so "MANDANT" anywhere in a value counts.
        boolean isOrganizationMandant = CustomUtils.existsString(subject.getAllOrganizationNames(), mandantToken);

        /*
         * either must exist Mandant in sub. cert serial number field in case the cert is issued for a natural person or
         * must exist Mandant in Organization Identifier
         */
        boolean hasMandateIdentifier = CustomUtils.existsString(subject.getAllSerialNumbers(), mandantToken) || CustomUtils.existsString(subject.getOrganizationIdentifiers(), mandantToken);

        // Needs the qualified flags, the mandate policy, a mandant marker in names and a mandant
        // identifier.
        return (isQc && hasMandatePolicy && ((isPersonalMandant || isOrganizationMandant) && hasMandateIdentifier));

    }

    public MandateCertificateInfo getMandateInfo() {

        // Returns null for any certificate that is not a mandate, so callers must check for null.
        if (!isMandate()) {
            return null;
        }
        final String subjectType = "Subject";

        MandateCertificateInfo mandateCertInfo = new MandateCertificateInfo();
        Name subject = holder.getSubject();

        RDN[] rdns = subject.getRDNs();
        for (RDN rdn : rdns) {
            AttributeTypeAndValue[] atavs = rdn.getTypesAndValues();
            for (AttributeTypeAndValue atav : atavs) {
                // Each attribute becomes its own entry, so multi-valued RDNs yield several
                // entries.
                NameEntryInfo nei = new NameEntryInfo(subjectType);
                ASN1ObjectIdentifier identifier = atav.getType();
                if (identifier != null) {
                    nei.setKey(Name.DefaultSymbols.get(identifier).toString());
                }
                ASN1Encodable value = atav.getValue();
                if (value != null) {
                    nei.setValue(value.toString());
                }
                // Here the match is case insensitive, unlike the case sensitive checks in
                // isMandate.
                if (nei.getValue().toLowerCase().contains("mandant")) {
                    mandateCertInfo.getMandant().add(nei);
                } else {
                    mandateCertInfo.getMandatary().add(nei);
                }
            }
        }
        return mandateCertInfo;
    }

    private Iterable<String> getPolicyOids() {
        // A lazy view, so the policy list is read again on every iteration.
        return Iterables.transform(holder.getExtensions().getCertificatePolicies(), new Function<PolicyInformation, String>() {
            @Override
            public String apply(PolicyInformation input) {
                return input.getPolicyIdentifier().getId();
            }
        });
    }

}
