/*
 * Resolves a digest identifier in name, hyphenated-name, XML URI, dotted OID or urn:oid form to a
 * JCA MessageDigest or to a dotted OID. It hashes data with that digest and checks a given hash
 * against the data, optionally canonicalized first. Both resolvers strip "urn:oid:" and then match
 * case-insensitively against the MessageDigestOid constants, so they accept the same inputs. wrap
 * and unwrap convert between a raw hash and a DER-encoded DigestInfo using BouncyCastle, and
 * SHA-256 is the default.
 */
package com.brisarex.dortara.crypto;

import com.brisarex.dortara.crypto.interfaces.IMesssageDigestUtil;
import com.brisarex.dortara.qsigncommons.string.QStrings;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.xml.sax.SAXException;

public class MessageDigestUtil implements IMesssageDigestUtil {
    /**
     * All three defaults name SHA-256, as an OID, a short name and an XML URI respectively.
     */
    public static String getDefaultHashOid() {
        return MessageDigestOid.oidSha256;
    }

    public static String getDefaultHashName() {
        return MessageDigestOid.nameSha256;
    }

    public static String getDefaultHashXml() {
        return MessageDigestOid.xmlSha256;
    }

    public static MessageDigest getMessageDigestByIdentifier(String digestAlgorithmIdentifier) throws NoSuchAlgorithmException {
        MessageDigest instance = null;
        // replace removes every "urn:oid:" occurrence, so "urn:oid:2.16.840.1.101.3.4.2.1" becomes
        // the bare OID and selects SHA-256. A null identifier throws NullPointerException here,
        // before the empty check below.
        String alg = digestAlgorithmIdentifier.replace("urn:oid:", "");

        if (alg.equalsIgnoreCase(MessageDigestOid.oidSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_1)) {
            // "SHA" is the standard JCA alias for SHA-1.
            instance = MessageDigest.getInstance("SHA");
        } else if (alg.equalsIgnoreCase(MessageDigestOid.oidSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_256)) {
            instance = MessageDigest.getInstance("SHA-256");
        } else if (alg.equalsIgnoreCase(MessageDigestOid.oidSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_384)) {
            instance = MessageDigest.getInstance("SHA-384");
        } else if (alg.equalsIgnoreCase(MessageDigestOid.oidSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_512)) {
            instance = MessageDigest.getInstance("SHA-512");
        } else {
            // Reached only when no branch matched: an empty string gets the "not specified"
            // message, and any other text gets the "not supported" one.
            if (QStrings.isNullOrEmpty(digestAlgorithmIdentifier)) {
                throw new NoSuchAlgorithmException("Message digest algorithm is not specified");
            } else {
                throw new NoSuchAlgorithmException("Not supported message digest algorithm " + digestAlgorithmIdentifier);
            }
        }

        return instance;
    }

    /**
     * Uses the same matching but returns the dotted OID, e.g. "sha-512" gives
     * "2.16.840.1.101.3.4.2.3". Unlike MessageDigestOid.getOidFromHashName, it accepts bare OIDs
     * but not names such as "SHA256withRSA".
     */
    public static String getMessageDigestOidByIdentifier(String digestAlgorithmIdentifier) throws NoSuchAlgorithmException {
        String alg = digestAlgorithmIdentifier.replace("urn:oid:", "");
        if (alg.equalsIgnoreCase(MessageDigestOid.oidSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha1)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_1)) {
            return MessageDigestOid.oidSha1;
        } else if (alg.equalsIgnoreCase(MessageDigestOid.oidSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha256)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_256)) {
            return MessageDigestOid.oidSha256;
        } else if (alg.equalsIgnoreCase(MessageDigestOid.oidSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha384)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_384)) {
            return MessageDigestOid.oidSha384;
        } else if (alg.equalsIgnoreCase(MessageDigestOid.oidSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.oidUrnSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.xmlSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha512)
                || alg.equalsIgnoreCase(MessageDigestOid.nameSha_512)) {
            return MessageDigestOid.oidSha512;
        } else {
            throw new NoSuchAlgorithmException("not support message digest algorithm " + digestAlgorithmIdentifier);
        }
    }

    public static byte[] digest(String oidOrXmlName, byte[] dataToHash) throws NoSuchAlgorithmException {
        // Each call obtains a new MessageDigest, so no digest state is shared between calls.
        MessageDigest md = getMessageDigestByIdentifier(oidOrXmlName);

        md.reset();
        md.update(dataToHash);
        return md.digest();
    }

    public static byte[] digestWithDefault(byte[] dataToHash) throws NoSuchAlgorithmException {
        return digest(getDefaultHashOid(), dataToHash);
    }

    @Override
    public byte[] digestNonStatic(String oid, byte[] dataToHash) throws NoSuchAlgorithmException {
        return digest(oid, dataToHash);
    }

    public static boolean validateHash(byte[] hash, String digestAlgorithmIdentifier, byte[] data, String transformationAlgorithmName)
            throws ParserConfigurationException, IOException, SAXException, NoSuchAlgorithmException, Exception {

        byte[] value;
        // A null transformation hashes the bytes as given; otherwise they are canonicalized first,
        // so the expected hash must have been computed over the same form.
        if (transformationAlgorithmName == null) {
            value = data;
        } else {
            value = ApacheCanonicalizerHelper.canonize(data, transformationAlgorithmName);
        }

        byte[] hashValue = digest(digestAlgorithmIdentifier, value);

        // Arrays.equals gives false on a length difference or a null expected hash, so a 20-byte
        // SHA-1 hash checked under SHA-256 just fails.
        boolean cmp = Arrays.equals(hashValue, hash);

        return cmp;
    }

    public static byte[] wrap(String digestName, byte[] hash) throws IOException, NoSuchAlgorithmException {
        // The algorithm parameters are an explicit ASN.1 NULL. The hash length is not checked
        // against the algorithm.
        AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
                getMessageDigestOidByIdentifier(digestName)), DERNull.INSTANCE);

        DigestInfo di = new DigestInfo(hashAlgorithm, hash);
        return di.getEncoded(ASN1Encoding.DER);
    }

    // takes a DER-encoded DigestInfo and returns the contained hash as a byte array.
    public static byte[] unwrap(byte[] wrappedDigest) throws IOException, NoSuchAlgorithmException {
        // The algorithm identifier inside the DigestInfo is neither checked nor returned, so the
        // caller must already know it.
        DigestInfo di = DigestInfo.getInstance(wrappedDigest);
        return di.getDigest();
    }
}
