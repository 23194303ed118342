/*
 * Turns a signature verification outcome into plain-text lines. formatReport goes through the
 * process error, the report description and each signature result, and uses formatSignatureResult
 * for every result. That method calls hasSigningCertificate on the result's child and parent lists
 * to decide whether to add a warning line. validateSignatureType produces the summary text that
 * VerifyHandler stores on its response.
 */
package app.verify3;

import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureProcess;
import com.brisarex.dortara.web.common.SignatureType;
import com.google.common.base.Joiner;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;

public class ReportFormatter {
	
    /**
     * Returns an empty string for null input. Otherwise each present part goes on its own line
     * through appendln, in this order: the process error, the report description, then for every
     * signature result its formatted block followed by its error type when that type is not
     * UNKNOWN.
     */
    public static String formatReport(VerifySignatureProcess verifySignatureProcess) {
        if (verifySignatureProcess == null) {
            return "";
        }
        StrBuilder builder = new StrBuilder();

        if (!StringUtils.isEmpty(verifySignatureProcess.getError())) {
            builder.appendln(verifySignatureProcess.getError());
        }
        if (verifySignatureProcess.getResult() != null) {
            ValidationReport validationReport = verifySignatureProcess.getResult();
            if (validationReport != null) {

                if (!StringUtils.isEmpty(validationReport.getDescription())) {
                    builder.appendln(validationReport.getDescription());
                }
                // The for-each reads getResults directly, so a null list here would throw a
                // NullPointerException.
                for (SignatureResult result : validationReport.getResults()) {
                    builder.appendln(formatSignatureResult(result));
                    if (result.getErrorType() != SignatureResult.SignatureResultError.UNKNOWN)
                        builder.appendln(result.getErrorType());
                }

            }
        }

        return builder.toString();
    }

    /**
     * Builds one CRLF-joined block from the error type (left out when UNKNOWN), a signer policy
     * line, a verifier policy line and the timestamp warning when it applies. With an UNKNOWN
     * error, neither policy and no SIGNING_CERTIFICATE entries, the output is just the two "is
     * empty" policy lines.
     */
    public static String formatSignatureResult(SignatureResult result) {

        String verifierPoliciMsg = "";
        String signerPoliciMsg = "";
        if (result.getSignaturePolicy() == null) {
            signerPoliciMsg = "Signer policy	 is empty";
        } else {
            signerPoliciMsg = MessageFormat.format("Signer policy\t KEP: {0} \tSTATUS: {1} \tRULES_VIOLATION: {2}",
                    result.getSignaturePolicy().getKep(), result.getSignaturePolicy().getStatus(),
                    result.getSignaturePolicy().getRulesViolation());
        }
        if (result.getCommitmentPolicy() == null) {
            verifierPoliciMsg = "Verifier policy\t is empty";
        } else {
            // The pattern itself starts with CRLF, so whenever a commitment policy is present the
            // joined text has an empty line between the signer and verifier lines.
            verifierPoliciMsg = MessageFormat.format("\r\nVerifier policy\t KEP:{0} \tSTATUS:{1} \tRULES_VIOLATION:{2}",
                    result.getCommitmentPolicy().getKep(), result.getCommitmentPolicy().getStatus(),
                    result.getCommitmentPolicy().getRulesViolation());
        }

        // True if any child or parent result uses the SIGNING_CERTIFICATE type. The Slovak text
        // then warns that some timestamp uses the obsolete signingCertificate attribute.
        boolean sa = hasSigningCertificate(result.getChildResults()) || hasSigningCertificate(result.getParentResults());
        String attributeCertificate = sa
                ? "Upozornenie: Niektorá časová pečiatka používa zastaraný signingCertificate atribút"
                : null;

        // skipNulls drops a null error type and a null warning, so those cases add no empty line.
        return Joiner.on("\r\n").skipNulls().join(result.getErrorType() == SignatureResult.SignatureResultError.UNKNOWN ? null : result.getErrorType().toString(), signerPoliciMsg, verifierPoliciMsg,
                attributeCertificate);

    }

    /**
     * Stops at the first SIGNING_CERTIFICATE match. An empty list gives false, and a null list
     * throws.
     */
    public static boolean hasSigningCertificate(List<SignatureResult> results) {
        for (SignatureResult result : results) {
            if (result.getSigningCertificateType() == SignatureResult.SigningCertificateType.SIGNING_CERTIFICATE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first result is inspected, and only when the list is non-null, non-empty and its
     * first entry is non-null. Every branch returns description unchanged, so the signature type
     * does not alter the output.
     */
    public static String validateSignatureType(ValidationReport report, String description) {
        if (report.getResults() != null
                && report.getResults().size() > 0
                && report.getResults().get(0) != null) {
            SignatureResult sr = report.getResults().get(0);
            if (sr.getSignatureType() == SignatureType.PADES) {
                return description;
            } else if (sr.getSignatureType() == SignatureType.XADES_ETSI ||
                    sr.getSignatureType() == SignatureType.XADES_SK) {
                // XAdES signatures need no extra handling

            } else {

            }
        }
        return description;
    }
    
}
