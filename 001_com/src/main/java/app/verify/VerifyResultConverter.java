/*
 * Translates a V4 verification result into the V5 result model, and also offers two standalone
 * helpers: one filters V5 timestamps by identifier and one builds a Base64 message imprint.
 * convertVerifyResult is the entry point. It converts both timestamp lists first and then each
 * signature, because each signature looks up those converted timestamps on the partly built V5
 * result to collect their identifiers, so that order must be kept. The per-object converters
 * mostly copy fields one to one, and V5 fields with no V4 source are set to null. Timestamps are
 * linked to signatures by comparing timestamp times rather than by object identity.
 */
package app.verify;

import com.brisarex.common.AesUtils;
import com.brisarex.dortara.web.common.SignatureFormatEnum;
import com.brisarex.dortara.web.common.SignatureFormatEnumV5;
import com.brisarex.dortara.web.verify.CertificateInfoV4;
import com.brisarex.dortara.web.verify.CertificatePathInfoV4;
import com.brisarex.dortara.web.verify.SignatureStatusV4;
import com.brisarex.dortara.web.verify.SignedDocumentV4;
import com.brisarex.dortara.web.verify.TimeStampStatusV4;
import com.brisarex.dortara.web.verify.TrustedListInfoV4;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.VerifyServiceResultV4;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.CertificatePathInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.TimeStampStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.TrustedListInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import com.brisarex.dortara.crypto.DigestUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class VerifyResultConverter {
    /**
     * Keeps the timestamps whose identifier equals any entry in identifiers, in the order of
     * timestampStatusV5s. A timestamp matched by a duplicated identifier still appears once, and
     * an empty identifiers list yields an empty result.
     */
    public static List<TimeStampStatusV5> filterTimeStampsByIdentifiers(List<String> identifiers, List<TimeStampStatusV5> timestampStatusV5s) {
        return timestampStatusV5s.stream().filter(y -> identifiers.stream().anyMatch(x -> x.equals(y.getIdentifier()))).collect(Collectors.toList());
    }

    /**
     * Hashes bytes with SHA512 through DigestUtil, wraps the digest in a message imprint,
     * DER-encodes it and returns it Base64-encoded through AesUtils. Checked exceptions from
     * encoding or from the digest lookup are rethrown unchecked.
     */
    public static String toDigestImprint(byte[] bytes) {
        try {
            // The algorithm identifier is built from a fixed OID with an explicit DER NULL
            // parameter and does not take its value from the digest name passed to DigestUtil.
            MessageImprint messageImprint = new MessageImprint(new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.3"), DERNull.INSTANCE), DigestUtil.digest("SHA512", bytes));
            return AesUtils.encodeBase64Chunked((messageImprint.toASN1Primitive().getEncoded("DER")), false);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (NoSuchAlgorithmException x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Only an OK result is fully converted. Any other result carries over just the result code and
     * description, leaving file name, signatures, timestamps and documents unset.
     */
    static public VerifyServiceResultV5 convertVerifyResult(VerifyServiceResultV4 old) {
        if (VerifyResult.OK.equals(old.getResult())) {
            VerifyServiceResultV5 newRes = new VerifyServiceResultV5();
            newRes.setResult(old.getResult());
            newRes.setFileName(old.getFileName());
            newRes.setDescription(old.getDescription());
            // Flattens every signature's signature timestamps into one list and skips signatures
            // whose list is null. Each stamp is converted against all signatures so it can record
            // which of them it covers, and both lists must be set before the signatures are
            // converted below.
            newRes.setSignatureTimestamps(old.getSignatures().stream().filter(y -> y.getSignatureTimeStamps() != null).flatMap(y -> y.getSignatureTimeStamps().stream().map(x -> convertTimeStampStatus(x, old.getSignatures()))).collect(Collectors.toList()));
            newRes.setArchiveTimestamps(old.getSignatures().stream().filter(y -> y.getSignatureArchiveTimeStamps() != null).flatMap(y -> y.getSignatureArchiveTimeStamps().stream().map(x -> convertTimeStampStatus(x, old.getSignatures()))).collect(Collectors.toList()));
            newRes.setContentTimestamps(null);
            // Runs after both timestamp lists are set, because convertSignatureStatus reads them
            // from newRes to fill each signature's timestamp identifiers. The old result is passed
            // so that signed document names can be resolved to identifiers.
            newRes.setSignatures(old.getSignatures().stream().map(y -> convertSignatureStatus(y, newRes, old)).collect(Collectors.toList()));
            newRes.setContentTimestamps(ImmutableList.of());
            // When the V4 lists are null, signed documents and trusted-list infos stay unset
            // rather than becoming empty lists.
            if (old.getSignedDocuments() != null)
                newRes.setSignedDocuments(old.getSignedDocuments().stream().map(VerifyResultConverter::convertSignedDocument).collect(Collectors.toList()));
            if (old.getTrustedListInfos() != null)
                newRes.setTrustedListInfos(old.getTrustedListInfos().stream().map(VerifyResultConverter::convertTrustedListInfo).collect(Collectors.toList()));
            newRes.setSignatureAttachments(old.getSignatureAttachments());
            return newRes;
        } else {
            VerifyServiceResultV5 newRes = new VerifyServiceResultV5();
            newRes.setResult(old.getResult());
            newRes.setDescription(old.getDescription());
            return newRes;
        }
    }

    /**
     * Returns null for a null path info. A null certificate path is left unset while the path
     * status is still copied.
     */
    public static CertificatePathInfoV5 convertCertificatePathInfo(CertificatePathInfoV4 old) {
        if (old == null) return null;
        CertificatePathInfoV5 newInfo = new CertificatePathInfoV5();
        if (old.getCertificatePath() != null) {
            newInfo.setCertificatePath(old.getCertificatePath().stream().map(VerifyResultConverter::convertCertificateInfo).collect(Collectors.toList()));
        }
        newInfo.setCertificatePathStatus(old.getCertificatePathStatus());
        return newInfo;
    }

    /**
     * The V5 identifier has no V4 source and stays null. A null argument throws
     * NullPointerException on the first getter.
     */
    public static CertificateInfoV5 convertCertificateInfo(CertificateInfoV4 old) {
        CertificateInfoV5 newInfo = new CertificateInfoV5();
        newInfo.setIdentifier(null);
        newInfo.setCertificateValue(old.getCertificateValue());
        newInfo.setRevocationSource(old.getRevocationSource());
        newInfo.setRevocationDate(old.getRevocationDate());
        newInfo.setCrl(old.getCrl());
        newInfo.setOcsp(old.getOcsp());
        newInfo.setExplicitlyTrusted(old.getExplicitlyTrusted());
        newInfo.setTrustedListOccurence(old.getTrustedListOccurence());
        newInfo.setCertificateStatus(old.getCertificateStatus());
        newInfo.setCertificateSubject(old.getCertificateSubject());
        newInfo.setQcStatements(old.getQcStatements());
        newInfo.setQcTypes(old.getQcTypes());
        newInfo.setPolicyIds(old.getPolicyIds());
        newInfo.setSignerCertificateMandatary(old.getSignerCertificateMandatary());
        return newInfo;
    }

    /**
     * Builds a V5 signature from a V4 one, taking the already converted timestamps from newRes and
     * the V4 signed documents from result.
     */
    static public SignatureStatusV5 convertSignatureStatus(SignatureStatusV4 old, VerifyServiceResultV5 newRes, VerifyServiceResultV4 result) {
        SignatureStatusV5 newStatus = new SignatureStatusV5();
        newStatus.setWarnings(old.getWarnings());
        newStatus.setCommitments(old.getCommitments());
        newStatus.setIdentifier(old.getSignatureId());
        newStatus.setDescription(old.getDescription());
        newStatus.setSignedAttributes(old.getSignedAttributes());
        // Each signed document name is resolved to the identifier of the first V4 signed document
        // with that name. A name with no match makes get() throw NoSuchElementException.
        if (old.getSignedDocumentNames() != null)
            newStatus.setSignedDocuments(old.getSignedDocumentNames().stream().map(x -> result.getSignedDocuments().stream().filter(y -> y.getName().equals(x)).findFirst().get().getIdentifier()).collect(Collectors.toList()));
        newStatus.setTimeFromTS(old.isTimeFromTS());
        newStatus.setSignatureFormat(convertSignatureFormat(old.getSignatureFormat()));
        newStatus.setBaselineProfileLevel(old.getBaselineProfileLevel());
        newStatus.setBasicSignature(old.getBasicSignature());
        newStatus.setValidationTime(old.getValidationTime());
        newStatus.setSignerPolicy(old.getSignerPolicy());
        newStatus.setVerifierPolicy(old.getVerifierPolicy());
        newStatus.setCertificatePathInfo(convertCertificatePathInfo(old.getCertificatePathInfo()));
        // Picks the converted stamps whose timestampedObjects contain this signature's id and
        // keeps their identifiers, treating a null list on newRes as empty. For example, a stamp
        // covering signatures A and B is listed under both.
        newStatus.setSignatureTimeStamps(Optional.fromNullable(newRes.getSignatureTimestamps()).or(ImmutableList.of()).stream().filter(x -> x.getTimestampedObjects().contains(old.getSignatureId())).map(TimeStampStatusV5::getIdentifier).collect(Collectors.toList()));
        newStatus.setArchiveTimeStamps(Optional.fromNullable(newRes.getArchiveTimestamps()).or(ImmutableList.of()).stream().filter(x -> x.getTimestampedObjects().contains(old.getSignatureId())).map(TimeStampStatusV5::getIdentifier).collect(Collectors.toList()));
        newStatus.setSignaturePlace(old.getSignaturePlace());
        newStatus.setSignatureStatus(old.getSignatureStatus());
        newStatus.setEidasSignatureType(old.getEidasSignatureType());
        return newStatus;
    }

    public static SignedDocumentV5 convertSignedDocument(SignedDocumentV4 old) {
        SignedDocumentV5 newDoc = new SignedDocumentV5();
        newDoc.setData(old.getData());
        newDoc.setMimeType(old.getMimeType());
        newDoc.setName(old.getName());
        newDoc.setIdentifier(old.getIdentifier());
        newDoc.setTransformation(old.getTransformation());
        newDoc.setSchema(old.getSchema());
        newDoc.setContentValidation(old.getContentValidation());
        newDoc.setPdfConformanceLevel(null);
        return newDoc;
    }

    /**
     * Maps the three V4 formats to their V5 namesakes. A null format fails in the switch with
     * NullPointerException.
     */
    public static SignatureFormatEnumV5 convertSignatureFormat(SignatureFormatEnum format) {
        switch (format) {
            case CAdES:
                return SignatureFormatEnumV5.CAdES;
            case PAdES:
                return SignatureFormatEnumV5.PAdES;
            case XAdES:
                return SignatureFormatEnumV5.XAdES;
            // Any other V4 constant is rejected with an unchecked exception, so a format added to
            // the V4 enum needs a case here.
            default:
                throw new RuntimeException("Neznamy signature format.");
        }
    }

    public static TrustedListInfoV5 convertTrustedListInfo(TrustedListInfoV4 trustedListInfoV4) {
        TrustedListInfoV5 newInfo = new TrustedListInfoV5();
        newInfo.setIdentifier(trustedListInfoV4.getIdentifier());
        newInfo.setIsOutOfDate(trustedListInfoV4.getIsOutOfDate());
        newInfo.setNextUpdateOn(trustedListInfoV4.getNextUpdateOn());
        newInfo.setIssuedOn(trustedListInfoV4.getIssuedOn());
        // The V4 info has no country code, so it is left null.
        newInfo.setCountryCode(null);
        newInfo.setAddress(trustedListInfoV4.getAddress());
        return newInfo;
    }

    /**
     * Converts one V4 timestamp. signatures is the full V4 signature list, which is scanned to
     * find the signatures this stamp covers.
     */
    public static TimeStampStatusV5 convertTimeStampStatus(TimeStampStatusV4 x, List<SignatureStatusV4> signatures) {
        TimeStampStatusV5 newStamp = new TimeStampStatusV5();
        // A fresh random identifier is generated on every call, so converting the same V4 result
        // twice gives different identifiers. Signatures refer to stamps only through these
        // identifiers.
        newStamp.setIdentifier(UUID.randomUUID().toString());
        newStamp.setTimestampFilename(null);
        newStamp.setTimestampValue(null);
        newStamp.setQualified(x.getQualified());
        newStamp.setSignatureStatus(x.getSignatureStatus());
        newStamp.setWarnings(x.getWarnings());
        newStamp.setTimestampTime(x.getTimestampTime());
        newStamp.setTimestampValidationTime(x.getTimestampValidationTime());
        newStamp.setCertificatePathInfo(convertCertificatePathInfo(x.getCertificatePathInfo()));
        // A signature counts as covered when any of its signature or archive stamps has a
        // timestamp time equal to this stamp's. For example, a stamp timed T is linked to A and C
        // if A holds a signature stamp at T and C an archive stamp at T.
        newStamp.setTimestampedObjects(signatures.stream().filter(y -> (y.getSignatureTimeStamps() != null && y.getSignatureTimeStamps().stream().anyMatch(z -> z.getTimestampTime().equals(x.getTimestampTime())))
                || (y.getSignatureArchiveTimeStamps() != null && y.getSignatureArchiveTimeStamps().stream().anyMatch(z -> z.getTimestampTime().equals(x.getTimestampTime())))).map(SignatureStatusV4::getSignatureId).collect(Collectors.toList()));
        return newStamp;
    }
}
