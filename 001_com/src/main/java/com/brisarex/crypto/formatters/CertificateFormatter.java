/*
 * Writes an X.509 certificate to an OutputWriter as a "certificate" section holding version, hex
 * serial, validity dates, public key, subject and issuer name sections, signature algorithm and an
 * "extensions" section. The extensions section lists a fixed set of known extensions in a fixed
 * order, each left out when the certificate lacks it, followed by every unrecognized extension as
 * a dump. Extensions with several parts get their own sub-section, with an isCritical entry only
 * when critical, while single-valued ones become one flagged value. Output is driven either by
 * writeCertificateInfo, which builds the holder and adds an identifier, or by writeCertificate
 * through formatValue.
 */
package com.brisarex.crypto.formatters;

import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.google.common.base.Joiner;

import java.math.BigInteger;
import java.util.List;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.PersonalUniqueSerial;
import com.brisarex.dortara.x509.Name;

public class CertificateFormatter extends BaseFormatter {

    public CertificateFormatter(OutputWriter writer) {
        super(writer);
    }

    /**
     * Builds a CertificateHolder from ci's certificate value, then writes the same fields as
     * writeCertificate with an extra identifier entry first.
     */
    public void writeCertificateInfo(CertificateInfoV5 ci) {
        CertificateHolder cert;

        cert = new CertificateHolder(ci.getCertificateValue());

        openSection("certificate");

        writeText("identifier", ci.getIdentifier());

        writeInt("versionNumber", cert.getVersionNumber());
        // The serial's string form is parsed as a decimal BigInteger and reprinted in hex pairs;
        // for example 4095 gives "fff", padded to "0F FF". A string form that is not decimal
        // throws NumberFormatException.
        writeText("serialNumber", formatHexPairs(new BigInteger(String
                .valueOf(cert.getSerialNumber())).toString(16)));
        // Validity dates are printed in UTC through the shared dateFormat.
        writeDate("notBefore", cert.getStartDate().getDate());
        writeDate("notAfter", cert.getEndDate().getDate());
        writePublicKeyInfo("subjectPublicKey", cert.getSubjectPublicKeyInfo());
        writeName("subject", cert.getSubject());
        writeName("issuer", cert.getIssuer());
        // The algorithm prints by registered name, or as the dotted OID when it is not registered.
        writeOid("signatureAlgorithm", cert.getSignatureAlgorithm().getAlgorithm());

        writeExtensions(cert);

        closeSection();
    }

    /**
     * Same layout as writeCertificateInfo minus the identifier; sections open and close in matched
     * pairs, so the order of calls below fixes the output order.
     */
    public void writeCertificate(CertificateHolder cert) {
        openSection("certificate");

        writeInt("versionNumber", cert.getVersionNumber());
        writeText("serialNumber", formatHexPairs(new BigInteger(String
                .valueOf(cert.getSerialNumber())).toString(16)));
        writeDate("notBefore", cert.getStartDate().getDate());
        writeDate("notAfter", cert.getEndDate().getDate());
        writePublicKeyInfo("subjectPublicKey", cert.getSubjectPublicKeyInfo());
        writeName("subject", cert.getSubject());
        writeName("issuer", cert.getIssuer());
        writeOid("signatureAlgorithm", cert.getSignatureAlgorithm().getAlgorithm());

        writeExtensions(cert);

        closeSection();
    }

    /**
     * Writes one sub-section per name; any attribute the Name returns as null is skipped by
     * writeText, so only present attributes appear.
     */
    private void writeName(String name, Name value) {
        openSection(name);

        writeText("commonName", value.getCommonName());
        writeText("givenName", value.getGivenName());
        writeText("surname", value.getSurname());
        writeText("pseudonym", value.getPseudonym());
        writeText("title", value.getTitle());
        writeText("phone", value.getTelephoneNumber());
        writeText("dateOfBirth", value.getDateOfBirth());
        writeText("placeOfBirth", value.getPlaceOfBirth());
        writeText("gender", value.getGender());
        writeText("email", value.getEmail());
        writeText("uniqueIdentifier", value.getUniqueIdentifier());

        // A name may carry several serial numbers; each becomes its own serialNumber entry, and
        // null ones are skipped.
        for (PersonalUniqueSerial e : value.getAllSerialNumbers()) {
            writeNamedValue("serialNumber", e);
        }

        writeText("organizationName", value.getOrganizationName());
        writeText("organizationUnit", value.getOrganizationUnit());
        // Identifiers are joined with ", "; an empty list yields an empty string, which is not
        // null and so is still written.
        writeText("organizationIdentifier", Joiner.on(", ").join(value.getOrganizationIdentifiers()));
        writeText("localityName", value.getLocalityName());
        writeText("street", value.getStreet());
        writeText("state", value.getState());
        writeText("countryName", value.getCountryCode());
        writeText("countryOfCitizenShip", value.getCountryOfCitizenship());
        writeText("countryOfResidence", value.getCountryOfResidence());
        writeText("distinguishedName", value.getDistinguishedName());

        closeSection();
    }

    /**
     * The call order here is the order extensions appear in the output; unrecognized extensions
     * always come last.
     */
    private void writeExtensions(CertificateHolder certificate) {
        openSection("extensions");

        writeSubjectKeyIdentifier(certificate);
        writeAuthorityKeyIdentifier(certificate);
        writeKeyUsage(certificate);
        writeCertificatePolicies(certificate);
        writeBasicConstraints(certificate);
        writeExtendedKeyUsage(certificate);
        writeCrlDistributionPoints(certificate);
        writeAuthorityInfoAccess(certificate);
        writeQcStatements(certificate);
        writeSubjectAltName(certificate);

        writeExtensionList(certificate.getUnrecognizedExtensions());

        closeSection();
    }

    /**
     * Skipped entirely when the certificate has no subject alternative name; otherwise every name
     * is written as a "name" entry.
     */
    private void writeSubjectAltName(CertificateHolder certificate) {
        GeneralNames names = certificate.getSubjectAltName();
        if (names == null)
            return;

        openSection("subjectAltName");

        // writeCritical adds an entry only for a critical extension, so non-critical ones show no
        // isCritical line at all.
        writeCritical(certificate.hasCriticalExtension(X509Extension.subjectAlternativeName));

        for (GeneralName e : names.getNames()) {
            writeText("name", e.getName().toString());
        }

        closeSection();
    }

    /**
     * Only each statement's identifier is written, by registered name; the statement contents are
     * not shown.
     */
    private void writeQcStatements(CertificateHolder certificate) {
        List<QCStatement> qcStatements = certificate.getExtensions().getQCStatements();
        if (qcStatements == null)
            return;

        openSection("qcStatements");

        writeCritical(certificate.hasCriticalExtension(X509Extension.qCStatements));
        for (QCStatement e : qcStatements) {
            writeOid("identifier", e.getStatementId());
        }

        closeSection();
    }

    /**
     * Only the policy identifier is written; qualifiers are not.
     */
    private void writePolicyInformation(PolicyInformation value) {
        openSection("policyInformation");

        writeOid("policyIdentifier", value.getPolicyIdentifier());

        closeSection();
    }

    private void writeBasicConstraints(CertificateHolder certificate) {
        BasicConstraints constraints = certificate.getExtensions().getBasicConstraints();
        if (constraints == null)
            return;

        openSection("basicConstraints");

        writeCritical(certificate.hasCriticalExtension(X509Extension.basicConstraints));

        writeBooleanValue("isCa", constraints.isCA());
        // The path length is optional in BasicConstraints and is written only when present.
        if (constraints.getPathLenConstraint() != null)
            writeText("pathLenConstraint", constraints.getPathLenConstraint().toString());

        closeSection();
    }

    /**
     * Writes one distributionPoint sub-section per point, in the order the extension lists them.
     */
    private void writeCrlDistributionPoints(CertificateHolder certificate) {
        CRLDistPoint value = certificate.getExtensions().getCrlDistributionPoints();
        if (value == null)
            return;

        openSection("distributionPoints");

        writeCritical(certificate.hasCriticalExtension(X509Extension.cRLDistributionPoints));

        for (DistributionPoint e : value.getDistributionPoints()) {
            writeDistributionPoint(e);
        }

        closeSection();
    }

    /**
     * Writes each part of the point that is present. The name is cast to GeneralNames, so this
     * expects the full-name form; another form fails the cast with ClassCastException.
     */
    private void writeDistributionPoint(DistributionPoint value) {
        openSection("distributionPoint");

        DistributionPointName distributionPoint = value.getDistributionPoint();
        GeneralNames crlIssuer = value.getCRLIssuer();
        ReasonFlags reasons = value.getReasons();

        if (distributionPoint != null) {
            GeneralNames distPointName = (GeneralNames) distributionPoint
                    .getName();
            writeGeneralNames("distributionPointName",
                    distPointName.getNames());
        }

        if (crlIssuer != null) {
            writeGeneralNames("crlIssuer", crlIssuer.getNames());
        }

        if (reasons != null) {
            writeText("reasons", reasons.toString());
        }

        closeSection();
    }

    /**
     * Writes one accessDescription sub-section per access description, in extension order.
     */
    private void writeAuthorityInfoAccess(CertificateHolder certificate) {
        AuthorityInformationAccess authorityInformationAccess = certificate
                .getExtensions().getAuthorityInformationAccess();
        if (authorityInformationAccess == null)
            return;

        openSection("authorityInformationAccess");

        writeCritical(certificate.hasCriticalExtension(X509Extension.authorityInfoAccess));

        for (AccessDescription e : authorityInformationAccess
                .getAccessDescriptions()) {
            writeAccessDescription(e);
        }
        closeSection();
    }

    /**
     * The access location prints the GeneralName's inner name; the access method OID prints by
     * registered name.
     */
    private void writeAccessDescription(AccessDescription value) {
        openSection("accessDescription");

        writeText("accessLocation", value.getAccessLocation().getName().toString());
        writeOid("accessMethod", value.getAccessMethod());

        closeSection();
    }

    /**
     * Writes one entry per name, all under the same label, in array order.
     */
    private void writeGeneralNames(String label, GeneralName[] values) {
        for (GeneralName e : values) {
            writeText(label, e.getName().toString());
        }
    }

    /**
     * The output shape depends on criticality: a critical key usage gets its own section with an
     * isCritical entry, while a non-critical one is a single flat keyUsage value. The text comes
     * from the writer's formatKeyUsage.
     */
    private void writeKeyUsage(CertificateHolder certificate) {
        KeyUsage keyUsage = certificate.getExtensions().getKeyUsage();

        if (keyUsage == null)
            return;

        boolean isCritical = certificate.hasCriticalExtension(X509Extension.keyUsage);
        if (isCritical) {
            openSection("keyUsage");
            writeCritical(isCritical);
            writeTextFlagged("keyUsage", writer.formatKeyUsage(keyUsage), isCritical);
            closeSection();
        } else {
            writeTextFlagged("keyUsage", writer.formatKeyUsage(keyUsage), isCritical);
        }
    }

    /**
     * Only the key identifier bytes are written, as hex pairs, with the extension's critical flag
     * on the value itself.
     */
    private void writeSubjectKeyIdentifier(CertificateHolder certificate) {
        SubjectKeyIdentifier keyIdentifier = certificate.getExtensions().getSubjectKeyIdentifier();

        if (keyIdentifier == null)
            return;
        writeHexBytes("subjectKeyIdentifier", keyIdentifier.getKeyIdentifier(),
                certificate.hasCriticalExtension(X509Extension.subjectKeyIdentifier));
    }

    /**
     * Writes the issuer names and the serial (in decimal, unlike the certificate's hex serial)
     * when present; the key identifier bytes in this extension are not written.
     */
    private void writeAuthorityKeyIdentifier(CertificateHolder certificate) {
        AuthorityKeyIdentifier authorityKeyIdentifier = certificate
                .getExtensions().getAuthorityKeyIdentifier();

        if (authorityKeyIdentifier == null)
            return;

        openSection("authorityKeyIdentifier");

        writeCritical(certificate.hasCriticalExtension(X509Extension.authorityKeyIdentifier));

        GeneralNames authorityCertIssuer = authorityKeyIdentifier
                .getAuthorityCertIssuer();
        BigInteger authorityCertSerialNumber = authorityKeyIdentifier
                .getAuthorityCertSerialNumber();

        if (authorityCertIssuer != null) {
            writeGeneralNames("authorityCertIssuer",
                    authorityCertIssuer.getNames());
        }

        if (authorityCertSerialNumber != null) {
            writeText("authorityCertSerialNumber", authorityCertSerialNumber
                    .toString());
        }

        closeSection();
    }

    /**
     * One policyInformation sub-section per policy, each holding just the policy identifier.
     */
    private void writeCertificatePolicies(CertificateHolder certificate) {
        List<PolicyInformation> certificatePolicies = certificate.getExtensions().getCertificatePolicies();

        if (certificatePolicies == null)
            return;

        openSection("certificatePolicies");

        writeCritical(certificate.hasCriticalExtension(X509Extension.certificatePolicies));

        for (PolicyInformation e : certificatePolicies) {
            writePolicyInformation(e);
        }

        closeSection();
    }

    /**
     * Purposes are joined with ", " and no trailing separator: for two purposes p1 and p2 the text
     * is "p1, p2"; each appears in its toString form.
     */
    private void writeExtendedKeyUsage(CertificateHolder certificate) {
        ExtendedKeyUsage eku = certificate.getExtensions().getExtendedKeyUsage();
        if (eku == null)
            return;

        KeyPurposeId[] purposes = eku.getUsages();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < purposes.length; i++) {
            sb.append(purposes[i]);
            if (i < purposes.length - 1)
                sb.append(", ");
        }

        writeTextFlagged("extendedKeyUsage", sb.toString(), certificate
                .hasCriticalExtension(X509Extension.extendedKeyUsage));
    }

    /**
     * Writes isCritical only when true; a false flag adds nothing rather than "false".
     */
    private void writeCritical(boolean isCritical) {
        if (isCritical)
            writeBooleanValue("isCritical", true);
    }

    @Override
    public void formatValue(Object value) {
        // Expects a CertificateHolder; any other type throws ClassCastException.
        writeCertificate((CertificateHolder) value);
    }
}
