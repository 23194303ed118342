/*
 * Checks, through small JUnit 5 tests, the project's rules for turning a DSS indication and its
 * subindications into a SignatureValidationStatus, for mapping and looking up
 * SignatureContainerType values, for the state and flags of SignaturePolicyResult, for the
 * prohibited signed attribute check across several signers, and for linking an archive timestamp
 * to the signature that holds it. The tests share no fields. Each one builds its own input objects
 * in memory and passes them straight to the class under test.
 */
package app.verify;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.enums.SignatureContainerType;
import cades.ProhibitedSignedAttributeCheck;
import app.verify.SignatureStatusBuilder.ValidationConverter;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.verify.SignatureStatusV4;
import com.brisarex.dortara.web.verify.TimeStampStatusV4;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.SubIndication;
import eu.europa.esig.validationreport.jaxb.ValidationStatusType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.jupiter.api.Test;
import policy.SignaturePolicyResult;

/** The rules the verify and sign paths rest on, through the project's own classes. */
class EngineRulesTest {

  /**
   * Builds a ValidationStatusType from one main indication and any number of subindications, kept
   * in the given order, and returns what ValidationConverter makes of it. For example,
   * map(INDETERMINATE, NO_POE, TRY_LATER) passes the subindication list [NO_POE, TRY_LATER], and
   * map(PASSED) passes an empty list.
   */
  private static SignatureValidationStatus map(Indication main, SubIndication... subs) {
    ValidationStatusType status = new ValidationStatusType();
    status.setMainIndication(main);
    // The JAXB list getter returns the live list and has no matching setter, so adding to it is
    // the only way to fill the subindications.
    status.getSubIndication().addAll(Arrays.asList(subs));
    return ValidationConverter.toSignatureValidationStatus(status);
  }

  @Test
  void statusMapping() {
    // assertAll runs every case even after one fails and reports them all. Both PASSED forms give
    // VALID and both FAILED forms give INVALID. For INDETERMINATE, TRY_LATER gives
    // INCOMPLETE_VALIDATION even when it is not the first subindication, and any other or empty
    // list gives UNABLE_TO_VERIFY. A status with no main indication is expected to throw.
    assertAll("DSS indication -> SignatureValidationStatus",
        () -> assertEquals(SignatureValidationStatus.VALID, map(Indication.TOTAL_PASSED)),
        () -> assertEquals(SignatureValidationStatus.VALID, map(Indication.PASSED)),
        () -> assertEquals(SignatureValidationStatus.INVALID, map(Indication.TOTAL_FAILED)),
        () -> assertEquals(SignatureValidationStatus.INVALID, map(Indication.FAILED, SubIndication.HASH_FAILURE)),
        // INDETERMINATE: only TRY_LATER means "incomplete", anything else is "unable to verify"
        () -> assertEquals(SignatureValidationStatus.INCOMPLETE_VALIDATION,
            map(Indication.INDETERMINATE, SubIndication.TRY_LATER)),
        () -> assertEquals(SignatureValidationStatus.INCOMPLETE_VALIDATION,
            map(Indication.INDETERMINATE, SubIndication.NO_POE, SubIndication.TRY_LATER)),
        () -> assertEquals(SignatureValidationStatus.UNABLE_TO_VERIFY,
            map(Indication.INDETERMINATE, SubIndication.NO_CERTIFICATE_CHAIN_FOUND)),
        () -> assertEquals(SignatureValidationStatus.UNABLE_TO_VERIFY, map(Indication.INDETERMINATE)),
        () -> assertEquals(SignatureValidationStatus.UNABLE_TO_VERIFY, map(Indication.NO_SIGNATURE_FOUND)),
        () -> assertThrows(RuntimeException.class, () -> ValidationConverter.toSignatureValidationStatus(new ValidationStatusType())));
  }

  @Test
  void containerTypeChoice() {
    // The five constants fold into three container types, split only by ASiC-E, ASiC-S or PAdES
    // and not by CAdES or XAdES. A container built with id 99, which no known constant uses, is
    // expected to throw rather than pick a default.
    assertAll("SignatureContainerType -> ContainerType",
        () -> assertEquals(ContainerType.ASiCe, SignatureContainerType.ASICE_CADES.toContainerType()),
        () -> assertEquals(ContainerType.ASiCe, SignatureContainerType.ASICE_XADES.toContainerType()),
        () -> assertEquals(ContainerType.PAdES, SignatureContainerType.PADES.toContainerType()),
        () -> assertEquals(ContainerType.ASiCs, SignatureContainerType.ASICS_CADES.toContainerType()),
        () -> assertEquals(ContainerType.ASiCs, SignatureContainerType.ASICS_XADES.toContainerType()),
        () -> assertThrows(RuntimeException.class, () -> new SignatureContainerType(99, "x", "X").toContainerType()));
    // fromName matches the lower-case names exactly, so "PAdES" gives null, and "cades" gives null
    // because no such format exists. ALL_CONTAINERS holds five entries with PADES last at index 4,
    // and ASIC_CONTAINERS leaves PADES out.
    assertAll("lookup by --signFormat name and id",
        () -> assertSame(SignatureContainerType.ASICE_XADES, SignatureContainerType.fromName("asice_xades")),
        () -> assertSame(SignatureContainerType.PADES, SignatureContainerType.fromName("pades")),
        () -> assertNull(SignatureContainerType.fromName("PAdES")),
        () -> assertNull(SignatureContainerType.fromName("cades")),
        () -> assertSame(SignatureContainerType.ASICS_CADES, SignatureContainerType.fromId(4)),
        () -> assertFalse(SignatureContainerType.ASIC_CONTAINERS.contains(SignatureContainerType.PADES)),
        () -> assertEquals(5, SignatureContainerType.ALL_CONTAINERS.size()),
        () -> assertSame(SignatureContainerType.PADES, SignatureContainerType.ALL_CONTAINERS.get(4)));
  }

  @Test
  void policyResults() {
    // A two-byte placeholder for the policy content. Only its identity is checked below with
    // assertSame, so the result is expected to keep this exact array.
    byte[] der = {0x30, 0x00};
    // A null rule list stands for no violated rules, and the result is expected to be valid with
    // an empty violation text.
    SignaturePolicyResult ok = new SignaturePolicyResult("1.2.3", der, null);
    // A mutable list, so that the change two lines below can show whether the result kept its own
    // copy.
    List<String> rules = new ArrayList<>(Arrays.asList("rule A", "rule B"));
    SignaturePolicyResult bad = new SignaturePolicyResult("1.2.3", der, rules);
    // Added after construction. The result must still report two rules, and its list must reject
    // additions with UnsupportedOperationException.
    rules.add("added later");
    // getRulesViolation joins the rules with ", ", giving "rule A, rule B", and "" when there are
    // none. getStatus gives "VALID" or "INVALID" to match isValid.
    assertAll("policy result rules",
        () -> assertTrue(ok.isValid()),
        () -> assertEquals("VALID", ok.getStatus()),
        () -> assertEquals("", ok.getRulesViolation()),
        () -> assertEquals("1.2.3", ok.getPolicy().getOid()),
        () -> assertSame(der, ok.getPolicy().getContent()),
        () -> assertFalse(bad.isValid()),
        () -> assertEquals("INVALID", bad.getStatus()),
        () -> assertEquals("rule A, rule B", bad.getRulesViolation()),
        () -> assertEquals(2, bad.getViolatedRules().size(), "result copies the rule list"),
        () -> assertThrows(UnsupportedOperationException.class, () -> bad.getViolatedRules().add("x")),
        () -> assertFalse(ok.isTrusted()),
        () -> assertFalse(ok.getKep()));
    // setQualifiedRequired is read back through getKep. Neither flag may change isValid, which
    // depends only on the rule list.
    ok.setTrusted(true);
    ok.setQualifiedRequired(true);
    assertAll("flags",
        () -> assertTrue(ok.isTrusted()),
        () -> assertTrue(ok.getKep()),
        () -> assertTrue(ok.isValid(), "trust does not change validity"));
  }

  /**
   * Builds a minimal SignerInfo with a SHA-256 digest, RSA encryption, one-byte placeholder
   * identifier and signature values, and no unsigned attributes. signedAttributes may be null to
   * model a signer that has none.
   */
  private static SignerInfo signer(ASN1Set signedAttributes) {
    return new SignerInfo(new SignerIdentifier(new DEROctetString(new byte[] {1})), new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
        signedAttributes, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(new byte[] {2}), null);
  }

  @Test
  void prohibitedSignedAttributeOfLaterSigner() {
    // One signing-time attribute holding the current time. The check is expected to flag it as a
    // signed attribute.
    ASN1Set signingTime = new DERSet(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
    // Two signers, the first with no signed attributes and the second with signing-time. DLSet
    // keeps this order, whereas a DERSet would sort its elements by encoding. The digest set is
    // empty, the data content is absent, and there are no certificates or CRLs.
    SignedData signedData = new SignedData(new DERSet(), new ContentInfo(CMSObjectIdentifiers.data, null), null, null,
        new DLSet(new ASN1Encodable[] {signer(null), signer(signingTime)}));
    // The result is expected to be invalid, so the check must move past the first signer's null
    // attribute set and still inspect the second signer.
    assertFalse(new ProhibitedSignedAttributeCheck().check(List.of(signedData)).isValid(),
        "a signer without signed attributes does not hide the next one");
  }

  @Test
  void archiveTimestampLinksItsSignature() {
    // An archive timestamp at 1000 ms after the epoch, attached below to signature "S1" as one of
    // its archive timestamps.
    TimeStampStatusV4 archive = new TimeStampStatusV4();
    archive.setTimestampTime(new Date(1000));
    SignatureStatusV4 signature = new SignatureStatusV4();
    signature.setSignatureId("S1");
    signature.setSignatureArchiveTimeStamps(List.of(archive));
    // Given the timestamp and all signatures, the converter is expected to list as timestamped
    // objects the ids of the signatures whose archive timestamps include it, here exactly ["S1"].
    assertEquals(List.of("S1"), VerifyResultConverter.convertTimeStampStatus(archive, List.of(signature)).getTimestampedObjects());
  }
}
