/*
 * Checks that every SignedData in a list has a certificates field with at least one entry, failing
 * on the first one that has none; a null list throws and an empty list fails.
 */
package cades;

import validation.CheckResult;
import validation.ValidationCheck;

import java.util.List;

import org.bouncycastle.asn1.cms.SignedData;

public class SignerCertificateCheck implements ValidationCheck<List<SignedData>> {


    @Override
    public CheckResult check(List<SignedData> signedDatas) {
        if (signedDatas == null) {
            throw new IllegalArgumentException("signedDatas could not be null");
        }
        if (signedDatas.isEmpty()) {
            return CheckResult.fail("No signature found");
        }
        for (SignedData signedData : signedDatas) {
            // Only presence is tested, so any certificate satisfies it; a missing set and an empty
            // set fail alike.
            if (signedData.getCertificates() == null || signedData.getCertificates().size() == 0) {
                return CheckResult.fail("The generator shall include the signer certificate in the SignedData.certificate field.");
            }
        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Certifikát podpisovateľa musí byť uvedený v SignedData.certificate";
    }
}
