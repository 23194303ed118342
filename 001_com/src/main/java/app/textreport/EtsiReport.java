/*
 * Exposes an ETSI validation report, held by a wrapper from the validation package, as a
 * downloadable XML attachment and lets callers add to it before export. useSignatureValidator
 * fills in the validator identity from the shared SignatureValidatorProvider. applyPolicySettings
 * writes one signature validation policy, built from QTSP settings, into every signature report.
 * Both methods return this so they can be chained after of, and getContent turns the wrapper's XML
 * string into UTF-8 bytes.
 */
package app.textreport;

import com.brisarex.common.settings.SettingsException;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.QTSPValidationSettings;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import app.validation.ValidationReports;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.validationreport.jaxb.SignatureValidationPolicyType;
import eu.europa.esig.validationreport.jaxb.SignatureValidationReportType;
import eu.europa.esig.xades.jaxb.xades132.DigestAlgAndValueType;
import eu.europa.esig.xades.jaxb.xades132.IdentifierType;
import eu.europa.esig.xades.jaxb.xades132.ObjectIdentifierType;
import eu.europa.esig.xades.jaxb.xades132.SignaturePolicyIdType;
import eu.europa.esig.xades.jaxb.xades132.SignaturePolicyIdentifierType;
import eu.europa.esig.xmldsig.jaxb.DigestMethodType;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EtsiReport implements Report {

    private final ValidationReports.EtsiReportWrapper report;

    private EtsiReport(ValidationReports.EtsiReportWrapper report) {
        this.report = report;
    }

    public static EtsiReport of(ValidationReports.EtsiReportWrapper report) {
        return new EtsiReport(report);
    }

    @Override
    public String getFileName() {
        return "EtsiReport.xml";
    }

    @Override
    public String getMimeType() {
        return "application/xml";
    }

    @Override
    public String getReportType() {
        return VerifyDetailEnumV5.ValidationReportEtsi.name();
    }

    @Override
    public byte[] getContent() {
        return report.getXmlReport().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The provider loads its trust service XML once and hands back the cached validator object on
     * later calls, so each report gets the same instance.
     */
    public EtsiReport useSignatureValidator(){
        report.getValue().setSignatureValidator(SignatureValidatorProvider.getInstance().getValidator());

        return this;
    }

    /**
     * The policy identifier is required: an empty or null one throws SettingsException before
     * anything is changed. The identifier goes into a XAdES SigPolicyId, paired with a hash
     * element that names SHA-256 but carries an empty digest value. The name, formal URI and
     * readable URI are added only when non-empty, so settings that are absent leave those elements
     * out.
     */
    public EtsiReport applyPolicySettings(QTSPValidationSettings settings) {
        if (StringUtils.isEmpty(settings.getSignatureValidationPolicyIdentifier())) {
            throw new SettingsException("Settings value SignatureValidationSettings.QTSPValidationSettings.signatureValidationPolicyIdentifier could not be empty");
        }

        IdentifierType identifier = new IdentifierType();
        identifier.setValue(settings.getSignatureValidationPolicyIdentifier());
        ObjectIdentifierType objectIdentifierType = new ObjectIdentifierType();
        objectIdentifierType.setIdentifier(identifier);

        SignaturePolicyIdType signaturePolicyIdType = new SignaturePolicyIdType();
        signaturePolicyIdType.setSigPolicyId(objectIdentifierType);

        DigestAlgAndValueType sigPolicyHashType = new DigestAlgAndValueType();
        DigestMethodType digestMethodType = new DigestMethodType();
        digestMethodType.setAlgorithm(DigestAlgorithm.SHA256.getUri());

        sigPolicyHashType.setDigestMethod(digestMethodType);
        sigPolicyHashType.setDigestValue(DSSUtils.EMPTY_BYTE_ARRAY);

        signaturePolicyIdType.setSigPolicyHash(sigPolicyHashType);

        SignaturePolicyIdentifierType identifierType = new SignaturePolicyIdentifierType();
        identifierType.setSignaturePolicyId(signaturePolicyIdType);

        SignatureValidationPolicyType signatureValidationPolicyType = new SignatureValidationPolicyType();
        signatureValidationPolicyType.setSignaturePolicyIdentifier(identifierType);

        if (StringUtils.isNotEmpty(settings.getSignatureValidationPolicyName())) {
            signatureValidationPolicyType.setPolicyName(settings.getSignatureValidationPolicyName());
        }

        if (StringUtils.isNotEmpty(settings.getSignatureValidationFormalPolicyUri())) {
            signatureValidationPolicyType.setFormalPolicyURI(settings.getSignatureValidationFormalPolicyUri());
        }

        if (StringUtils.isNotEmpty(settings.getSignatureValidationReadablePolicyUri())) {
            signatureValidationPolicyType.setReadablePolicyURI(settings.getSignatureValidationReadablePolicyUri());
        }


        // One policy instance is assigned to the constraints evaluation report of every signature
        // report. With three signatures, all three point at the same object. A list with no
        // reports leaves the report unchanged.
        List<SignatureValidationReportType> signatureValidationReports = report.getValue().getSignatureValidationReport();
        for (int i = 0; i < signatureValidationReports.size(); i++) {
            signatureValidationReports.get(i).getValidationConstraintsEvaluationReport().setSignatureValidationPolicy(signatureValidationPolicyType);
        }

        return this;
    }
}
