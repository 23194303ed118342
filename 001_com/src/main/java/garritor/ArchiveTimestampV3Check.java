/*
 * Passes only when every signer of the wrapped CMS structure has an unsigned attribute with
 * identifier 0.4.0.1733.2.4, failing on the first signer without it.
 */
package garritor;

import validation.CheckResult;
import validation.ValidationCheck;
import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;

public class ArchiveTimestampV3Check implements ValidationCheck<SignedDataWrapper> {

    @Override
    public CheckResult check(SignedDataWrapper signedData) {
        if (signedData == null) {
            throw new IllegalArgumentException("input could not be null");
        }

        // The signer count comes from the underlying CMS signer infos, and each index is passed to
        // getSignerInfo to get the wrapper.
        int signatureCount = signedData.getCmsSignedData().getSignerInfos().size();
        for (int i = 0; i < signatureCount; i++) {

            SignerInfoWrapper signerInfo = signedData.getSignerInfo(i);


            // An empty set fails before the identifier lookup; both failures give the same
            // message.
            if (!signerInfo.getUnauthenticatedAttributes().hasAttributes()) {
                return CheckResult.fail("Signature does not archive-time-stamp-v3");
            }
            if (!signerInfo.getUnauthenticatedAttributes().hasAttributeWithId("0.4.0.1733.2.4")) { //etsi oid
                return CheckResult.fail("Signature does not archive-time-stamp-v3");
            }
        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Podpis obsahuje atribút archive-time-stamp-v3";
    }
}
