/*
 * Holds an encoded signature policy and builds the CMS signature-policy-identifier attribute that
 * refers to it. The constructor parses the bytes once: the OID from the first element,
 * PolicyDetails from the second and an optional stored hash from the third. computeSignedHash
 * digests a pair of digests taken from a PolicyHashList parsed from the same bytes.
 * toPolicyIdentifier wraps that hash with a user-notice qualifier and an optional URI qualifier,
 * and toAttribute places the result in an attribute.
 */
package com.brisarex.dortara.crypto.policy;

import asn1.PolicyHashList;
import com.brisarex.dortara.exceptions.InvalidASN1Exception;
import com.brisarex.dortara.crypto.DigestUtil;
import signing.SignaturePolicyProvider2;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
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

public class SignaturePolicy2 implements SignaturePolicyProvider2 {

    private static final Logger logger = LoggerFactory.getLogger(SignaturePolicy2.class);

    /**
     * The raw bytes are kept because computeDigest and computeSignedHash both work on them after
     * construction.
     */
    private byte[] policyBytes = null;
    private ASN1ObjectIdentifier policyOid;
    private PolicyDetails policyInfo;
    private final byte[] policyHash;

    @Override
    public byte[] getPolicyBytes() {
        return policyBytes;
    }

    public ASN1ObjectIdentifier getPolicyOid() {
        return this.policyOid;
    }

    @Override
    public String getPolicyName() {
        return this.policyInfo.getName();
    }

    public byte[] getPolicyHash() {
        return policyHash;
    }

    public PolicyDetails getPolicyInfo() {
        return policyInfo;
    }

    /**
     * The input must decode to a sequence of at least two elements, and element 0 must be a
     * sequence whose first element is an OID; otherwise a cast or index error is thrown.
     */
    public SignaturePolicy2(byte[] policyBytes) throws IOException, InvalidAsn1SignPolicy, Exception {

        this.policyBytes = policyBytes;
        DLSequence seq = (DLSequence) DLSequence.fromByteArray(this.policyBytes);

        this.policyOid = (ASN1ObjectIdentifier) (((DLSequence) seq.getObjectAt(0)).getObjectAt(0));

        try {
            DLSequence seq1 = (DLSequence) seq.getObjectAt(1);
            policyInfo = new PolicyDetails(seq1);

        } catch (CertificateException | ParseException e) {
            throw new InvalidAsn1SignPolicy(e.toString());
        }

        // With only two elements there is no stored hash, and getPolicyHash returns null.
        this.policyHash = seq.size() > 2 ? DerUtil.getAsOctetStringBytes(seq, 2) : null;

    }

    /**
     * Hashes the whole encoded policy, unlike computeSignedHash, which hashes only two digests
     * taken from the hash list.
     */
    public byte[] computeDigest(String digestNameOid) throws NoSuchAlgorithmException {
        MessageDigest md = DigestUtil.getInstance(digestNameOid);
        md.reset();
        md.update(this.policyBytes);
        return md.digest();
    }

    @Override
    public byte[] computeSignedHash(String digestNameOid) throws NoSuchAlgorithmException, InvalidASN1Exception {

        MessageDigest md = DigestUtil.getInstance(digestNameOid);
        md.reset();
        PolicyHashList list = PolicyHashList.parse(this.policyBytes);

        // At least two hash-list entries are needed. The result is H(d0 || d1): with SHA-256 and
        // two 32-byte digests, for example, 64 bytes go into the digest.
        byte[] policyDigest = list.getEntries().get(0).getDigest();
        md.update(policyDigest);

        byte[] policyReferencesDigest = list.getEntries().get(1).getDigest();
        md.update(policyReferencesDigest);
        return md.digest();
    }

    public SignaturePolicyIdentifier toPolicyIdentifier(String digestNameOid) throws NoSuchAlgorithmException, InvalidASN1Exception {

        // digestNameOid both selects the MessageDigest and becomes the algorithm OID in the
        // structure, so it must be a dotted OID string; the algorithm identifier carries no
        // parameters.
        OtherHashAlgAndValue v = new OtherHashAlgAndValue(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestNameOid)), new DEROctetString(computeSignedHash(digestNameOid)));
        // The notice reference carries a single notice number, 1.
        Stack skt1 = new Stack();
        skt1.add(1);

        NoticeReference nr = new NoticeReference(this.policyInfo.getOrganization().toString(), skt1);
        SPUserNotice notice = new SPUserNotice(nr, new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, this.policyInfo.getNoticeText()));
        List<SigPolicyQualifierInfo> lst = new ArrayList<SigPolicyQualifierInfo>();
        lst.add(new SigPolicyQualifierInfo(PKCSObjectIdentifiers.id_spq_ets_unotice, notice.toASN1Primitive()));
        if (this.policyInfo.getUri() != null) {
            lst.add(new SigPolicyQualifierInfo(PKCSObjectIdentifiers.id_spq_ets_uri, new DERIA5String(this.policyInfo.getUri())));
        }
        SigPolicyQualifierInfo[] qis = new SigPolicyQualifierInfo[lst.size()];
        lst.toArray(qis);

        SigPolicyQualifiers qualifiers = new SigPolicyQualifiers(qis);
        // The policy id OID is built from getPolicyName(), the PolicyDetails name, not from
        // policyOid; a name that is not in dotted OID form makes ASN1ObjectIdentifier throw
        // IllegalArgumentException.
        SignaturePolicyId id = new SignaturePolicyId(new ASN1ObjectIdentifier(getPolicyName()), v, qualifiers);
        return new SignaturePolicyIdentifier(id);
    }

    public Attribute toAttribute(String digestNameOid) throws NoSuchAlgorithmException, InvalidASN1Exception {
        // The attribute holds a single-valued set containing the policy identifier.
        return new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, new DERSet(toPolicyIdentifier(digestNameOid)));
    }

    public static boolean isEmptyPolicy(byte[] asn1) {
        // True only for a one-byte array holding 0x00: {0x00} gives true, while {0x00, 0x00}, an
        // empty array or null give false.
        return (asn1 != null && asn1.length == 1 && asn1[0] == 0x00);
    }

}
