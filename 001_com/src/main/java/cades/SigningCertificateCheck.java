/*
 * Requires every signer of every SignedData in a list to carry a signing-certificate attribute, in
 * either its first or its second version, and fails on the first signer that has neither. Signers
 * are decoded one by one from each SignedData's signer infos, and both identifiers are looked up
 * through CadesSignatureParser.findAttribute. A null list throws and an empty list fails.
 */
package cades;

import cades.CadesSignatureParser;
import validation.CheckResult;
import validation.ValidationCheck;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;

public class SigningCertificateCheck implements ValidationCheck<List<SignedData>> {

    private final Logger logger = LogManager.getLogger(SigningCertificateCheck.class);

    @Override
    public CheckResult check(List<SignedData> signedDatas) {
        if (signedDatas == null) {
            throw new IllegalArgumentException("signedDatas could not be null");
        }
        if (signedDatas.isEmpty()) {
            return CheckResult.fail("No signature found");
        }

        for (SignedData signedData : signedDatas) {
            ASN1Set signerInfos = signedData.getSignerInfos();
            for (int i = 0; i < signerInfos.size(); ++i) {
                SignerInfo signerInfo = SignerInfo.getInstance(signerInfos
                        .getObjectAt(i));
                // findAttribute takes the identifier as a dotted string; a null result is treated
                // as absent.
                Attribute esChunk = CadesSignatureParser.findAttribute(signerInfo, "1.2.840.113549.1.9.16.2.12");
                Attribute esChunkV2 = CadesSignatureParser.findAttribute(signerInfo, "1.2.840.113549.1.9.16.2.47");

                // One of the two is enough: a signer with only the v2 attribute, only the first
                // version, or both passes.
                if ((esChunk == null) && (esChunkV2 == null)) {
                    return CheckResult.fail("The generator shall use either the signing certificate or the signing-certificate v2 attribute, depending on the hash function using, in accordance with ESS [4], clause 2.");
                }
            }
        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Použitý atribút signing-certificate alebo signing-certificate v2";
    }
}
