/*
 * Passes only when every signer of the wrapped CMS structure has a signature-time-stamp unsigned
 * attribute, looked up by its dotted identifier, and fails on the first signer that lacks it. A
 * null input throws.
 */
package signaturetimestamp;

import validation.CheckResult;
import validation.ValidationCheck;
import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;

public class SignatureTimeStampCheck implements ValidationCheck<SignedDataWrapper> {

    @Override
    public CheckResult check(SignedDataWrapper signedData) {
        if (signedData == null) {
            throw new IllegalArgumentException("input could not be null");
        }

        // Signers are indexed by the underlying CMS signer-info count and fetched as wrappers by
        // index.
        int signatureCount = signedData.getCmsSignedData().getSignerInfos().size();
        for (int i = 0; i < signatureCount; i++) {

            SignerInfoWrapper signerInfo = signedData.getSignerInfo(i);


            // An empty unsigned-attribute set fails before the identifier lookup, with the same
            // message.
            if (!signerInfo.getUnauthenticatedAttributes().hasAttributes()) {
                return CheckResult.fail("Signature does not contain signature-time-stamp");
            }
            if (!signerInfo.getUnauthenticatedAttributes().hasAttributeWithId("1.2.840.113549.1.9.16.2.14")) { // signature-time-stamp oid
                return CheckResult.fail("Signature does not contain signature-time-stamp");
            }
        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Podpis obsahuje atribút signature-time-stamp";
    }
}
