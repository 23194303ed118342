/*
 * Parses a DER-encoded ETSI signature policy held as raw bytes and exposes its parts: the policy
 * hash algorithm, the SignPolicyInfo tree built by the sibling parser classes, and the stored
 * policy hash. The constructor does all parsing up front, so the getters only walk the finished
 * tree and return null where an optional rule branch is missing. The raw bytes are kept so digests
 * can be recomputed later. toSignaturePolicyIdentifier turns the parsed policy into the CMS
 * signature-policy-identifier structure that a signer attaches as a signed attribute.
 */
package com.brisarex.dortara.crypto.policy;

import com.brisarex.dortara.crypto.MessageDigestUtil;
import com.brisarex.dortara.crypto.asn1.ASN1Element;
import com.brisarex.dortara.crypto.interfaces.IEtsiSignaturePolicy;
import com.brisarex.dortara.exceptions.InvalidASN1Exception;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SPUserNotice;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EtsiSignaturePolicy implements IEtsiSignaturePolicy {

    private static final Logger log = LoggerFactory.getLogger(EtsiSignaturePolicy.class);

    /**
     * OID taken from the first element of the algorithm sequence; any algorithm parameters after
     * it are not read.
     */
    private ASN1ObjectIdentifier signPolicyHashAlg;

    private SignPolicyInfo signPolicyInfo;

    /**
     * Encoded bytes exactly as passed in; both hash methods and getValue work on this array, not
     * on a re-encoding.
     */
    private byte[] policyValue = null;

    private final byte[] signPolicyHash;

    public EtsiSignaturePolicy(byte[] policy) throws IOException, InvalidAsn1SignPolicy, Exception {
        this.policyValue = policy;
        // The top-level value must decode as a DLSequence of at least three elements: [0]
        // algorithm sequence, [1] policy info, [2] octet-string hash. Otherwise a cast or index
        // exception is thrown here.
        DLSequence seq = (DLSequence) ASN1TaggedObject.fromByteArray(policyValue);
        DLSequence hashAlgSeq = (DLSequence) seq.getObjectAt(0);
        this.signPolicyHashAlg = (ASN1ObjectIdentifier) hashAlgSeq.getObjectAt(0);
        try {
            DLSequence seqSignPolicyInfo = (DLSequence) seq.getObjectAt(1);
            signPolicyInfo = new SignPolicyInfo(seqSignPolicyInfo);
        } catch (CertificateException | ParseException ex) {
            // Certificate and date parse failures from the nested parsers are rewrapped as the
            // policy-format exception; other exceptions pass through unchanged.
            throw new InvalidAsn1SignPolicy(ex.toString());
        }
        this.signPolicyHash = DerUtil.getAsOctetStringBytes(seq, 2);
    }

    public ASN1ObjectIdentifier getSignPolicyHashAlg() {
        return signPolicyHashAlg;
    }

    public byte[] getSignPolicyHash() {
        return signPolicyHash;
    }

    @Override
    public byte[] getValue() {
        return policyValue;
    }

    public SignPolicyInfo getSignPolicyInfo() {
        return signPolicyInfo;
    }

    @Override
    public String getOid() {
        return signPolicyInfo.getSignPolicyIdentifier();
    }

    /**
     * Walks common rules, then signer-and-verifier rules, then signer rules, and returns null as
     * soon as one is absent. The validation policy itself is always set once construction
     * succeeds.
     */
    public LinkedList<String> getMandatedSignedAttr() {
        CommonRules comRules = signPolicyInfo.getSignatureValidationPolicy().getCommonRules();
        if (comRules == null || comRules.getSignerAndVerifierRules() == null) {
            return null;
        }
        SignerRules signRules = comRules.getSignerAndVerifierRules().getSignerRules();
        if (signRules == null) {
            return null;
        }
        return signRules.getMandatedSignedAttr();
    }

    public LinkedList<AlgAndLength> getSignerAlgConstraints() {
        CommonRules comRules = signPolicyInfo.getSignatureValidationPolicy().getCommonRules();
        if (comRules == null) {
            return null;
        }
        AlgorithmConstraintSet constr = comRules.getAlgorithmConstraintSet();
        if (constr == null) {
            return null;
        }
        return constr.getSignerAlgorithmConstraints();
    }

    public LinkedList<CertificateTrustPoint> getSignerTrustPoints() {
        CommonRules comRules = signPolicyInfo.getSignatureValidationPolicy().getCommonRules();
        if (comRules == null) {
            return null;
        }
        SigningCertTrustCondition certTrust = comRules.getSigningCertTrustCondition();
        if (certTrust == null) {
            return null;
        }
        return certTrust.getTrustTrees();
    }

    /**
     * Digest of the entire encoding, including the stored hash element; computeHashEtsiSignature
     * leaves that element out.
     */
    public byte[] computeHashOid(String oidHashAlg) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigestUtil.getMessageDigestByIdentifier(oidHashAlg);
        messageDigest.reset();
        messageDigest.update(policyValue);
        return messageDigest.digest();
    }

    /**
     * Hashes the full encodings (tag, length and content) of elements 0 and 1 in that order, that
     * is the algorithm sequence and the policy info. The trailing stored hash is excluded, so the
     * result does not depend on it.
     */
    @Override
    public byte[] computeHashEtsiSignature(String oidHashAlg) throws NoSuchAlgorithmException, InvalidASN1Exception {
        MessageDigest messageDigest = MessageDigestUtil.getMessageDigestByIdentifier(oidHashAlg);
        messageDigest.reset();
        ASN1Element element = ASN1Element.parseElement(policyValue);
        messageDigest.update(element.getElements().get(0).getElementWithHead());
        messageDigest.update(element.getElements().get(1).getElementWithHead());
        return messageDigest.digest();
    }

    /**
     * Builds a SignaturePolicyId from the policy OID, the computeHashEtsiSignature digest under
     * the given algorithm, and the qualifiers. The user notice uses the issuer principal's string
     * form with notice number 1 and the field of application as UTF8 text, so the policy must have
     * had an issuer name.
     */
    public SignaturePolicyIdentifier toSignaturePolicyIdentifier(String oidHashAlg) throws NoSuchAlgorithmException, InvalidASN1Exception {
        // Policy hash
        OtherHashAlgAndValue otherHashAlgAndValue = new OtherHashAlgAndValue(new AlgorithmIdentifier(new ASN1ObjectIdentifier(oidHashAlg)), new DEROctetString(computeHashEtsiSignature(oidHashAlg)));
        // User notice
        Stack<Integer> noticeNumbers = new Stack<>();
        noticeNumbers.add(1);
        SPUserNotice userNotice = new SPUserNotice(new NoticeReference(signPolicyInfo.getIssuer().toString(), noticeNumbers), new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, signPolicyInfo.getFieldOfApplication()));
        // set sig policy qualifiers
        List<SigPolicyQualifierInfo> sigPolicyQualifierInfos = new ArrayList<>();
        sigPolicyQualifierInfos.add(new SigPolicyQualifierInfo(PKCSObjectIdentifiers.id_spq_ets_unotice, userNotice.toASN1Primitive()));
        // A URI qualifier is added only when the issuer names had a second entry, so there are one
        // or two qualifiers.
        if (signPolicyInfo.getWeb() != null) {
            sigPolicyQualifierInfos.add(new SigPolicyQualifierInfo(PKCSObjectIdentifiers.id_spq_ets_uri, new DERIA5String(signPolicyInfo.getWeb())));
        }
        SigPolicyQualifierInfo[] sigPolicyQualifierInfoArray = new SigPolicyQualifierInfo[sigPolicyQualifierInfos.size()];
        sigPolicyQualifierInfos.toArray(sigPolicyQualifierInfoArray);
        SigPolicyQualifiers policyQ = new SigPolicyQualifiers(sigPolicyQualifierInfoArray);
        SignaturePolicyId policyId = new SignaturePolicyId(new ASN1ObjectIdentifier(getOid()), otherHashAlgAndValue, policyQ);
        return new SignaturePolicyIdentifier(policyId);

    }

    /**
     * Wraps the identifier in a single-valued attribute under the signature-policy-identifier OID.
     */
    public Attribute toSignaturePolicyIdentifierAttribute(String oidHashAlg) throws NoSuchAlgorithmException, InvalidASN1Exception {
        return new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, new DERSet(toSignaturePolicyIdentifier(oidHashAlg)));
    }

    /**
     * True only for a one-byte array holding 0x00; null, empty or longer arrays give false.
     */
    public static boolean isZeroHash(byte[] hashValue) {
        return hashValue != null && hashValue.length == 1 && hashValue[0] == 0x00;
    }

}
