/*
 * Passes only when the CMS SignedData has at least one entry in its crls set; a null input throws.
 */
package ltv;

import validation.CheckResult;
import validation.ValidationCheck;
import signing.SignedDataWrapper;

public class RevocationInfoCheck implements ValidationCheck<SignedDataWrapper> {

    @Override
    public CheckResult check(SignedDataWrapper signedData) {
        if (signedData == null) {
            throw new IllegalArgumentException("input could not be null");
        }

        // Only the crls field is consulted, so revocation data held elsewhere is not looked at; a
        // null set and an empty set both fail.
        boolean crlDirectly = signedData.getSignedData().getCRLs() != null && signedData.getSignedData().getCRLs().size() > 0;

        if (!(crlDirectly)) {
            return CheckResult.fail("Signature does not contain revocation information for long term validity.");
        }

        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Podpis obsahuje SignedData.crls.crl alebo SignedData.crls.other";
    }
}
