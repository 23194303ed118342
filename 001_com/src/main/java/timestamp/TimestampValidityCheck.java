package timestamp;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import validation.CheckResult;
import validation.ValidationCheck;

import java.util.List;

/**
 * Every signer of every SignedData must carry a signature-time-stamp unsigned attribute.
 */
public class TimestampValidityCheck implements ValidationCheck<List<SignedData>> {

    private static final ASN1ObjectIdentifier SIGNATURE_TIME_STAMP = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14");

    @Override
    public CheckResult check(List<SignedData> signedDatas) {
        if (signedDatas == null) {
            throw new IllegalArgumentException("signedDatas could not be null");
        }
        if (signedDatas.isEmpty()) {
            return CheckResult.fail("No signature found");
        }
        for (SignedData signedData : signedDatas) {
            for (ASN1Encodable encodable : signedData.getSignerInfos()) {
                SignerInfo signerInfo = SignerInfo.getInstance(encodable);
                if (signerInfo.getUnauthenticatedAttributes() == null
                        || new AttributeTable(signerInfo.getUnauthenticatedAttributes()).get(SIGNATURE_TIME_STAMP) == null) {
                    return CheckResult.fail("The signature shall contain a signature-time-stamp attribute.");
                }
            }
        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Podpis obsahuje časovú pečiatku podpisu (signature-time-stamp)";
    }
}
