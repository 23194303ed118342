/*
 * Translates between the textual forms of SHA-1, SHA-256, SHA-384 and SHA-512 digest identifiers:
 * short names, hyphenated names, XML signature URIs, dotted OIDs and urn:oid OIDs. Each static
 * predicate and lookup accepts its own subset of these forms and handles case in its own way, so
 * check each one rather than assume they agree. The only shared state is the static
 * oidToHashNameMap, which getHashNameFromOid reads. The instance getters expose the dotted OIDs
 * through IAlgorithmOid.
 */
package com.brisarex.dortara.crypto;

import com.brisarex.dortara.crypto.interfaces.IAlgorithmOid;
import com.brisarex.dortara.exceptions.UnknownAlgorithmNameException;
import com.brisarex.dortara.qsigncommons.string.QStrings;

import java.util.HashMap;

public class MessageDigestOid implements IAlgorithmOid {

    /**
     * These fields are static final String literals, so they are compile-time constants.
     * toXadesFormDigestAlgorithmName needs that to use them as switch case labels.
     */
    public static final String oidSha1 = "1.3.14.3.2.26";
    public static final String oidSha256 = "2.16.840.1.101.3.4.2.1";
    public static final String oidSha384 = "2.16.840.1.101.3.4.2.2";
    public static final String oidSha512 = "2.16.840.1.101.3.4.2.3";

    /**
     * The same OIDs with the urn:oid: prefix. MessageDigestUtil strips the prefix before
     * comparing, but this class lists the prefixed forms separately.
     */
    public static final String oidUrnSha1 = "urn:oid:1.3.14.3.2.26";
    public static final String oidUrnSha256 = "urn:oid:2.16.840.1.101.3.4.2.1";
    public static final String oidUrnSha384 = "urn:oid:2.16.840.1.101.3.4.2.2";
    public static final String oidUrnSha512 = "urn:oid:2.16.840.1.101.3.4.2.3";

    /**
     * Digest sizes in bytes: SHA-1 gives 160 bits (20 bytes) and SHA-256 gives 256 bits (32
     * bytes).
     */
    public static final int sha1Length = 20;
    public static final int sha256Length = 32;
    public static final String nameSha1 = "SHA1";
    public static final String nameSha_1 = "SHA-1";
    public static final String xmlSha1 = "http://www.w3.org/2000/09/xmldsig#sha1";
    public static final String nameSha256 = "SHA256";
    public static final String nameSha_256 = "SHA-256";
    public static final String xmlSha256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    public static final String nameSha384 = "SHA384";
    public static final String nameSha_384 = "SHA-384";
    public static final String xmlSha384 = "http://www.w3.org/2001/04/xmlenc#sha384";
    public static final String nameSha512 = "SHA512";
    public static final String nameSha_512 = "SHA-512";
    public static final String xmlSha512 = "http://www.w3.org/2001/04/xmlenc#sha512";

    /**
     * Accepts only the exact hyphenated names SHA-256, SHA-384 and SHA-512, compared
     * case-sensitively. "SHA-1", "SHA256", "sha-256" and OID forms all return false, while null or
     * empty throws IllegalArgumentException.
     */
    public static boolean validateDigestAlgorithm(String digestAlgorithm) {
        if (QStrings.isNullOrEmpty(digestAlgorithm)) {
            throw new IllegalArgumentException("Algorithm name cannot be empty");
        }

        return digestAlgorithm.equals(nameSha_256) || digestAlgorithm.equals(nameSha_384) || digestAlgorithm.equals(nameSha_512);
    }

    /**
     * Case-insensitive match against the five SHA-1 forms, so "sha-1" and "urn:oid:1.3.14.3.2.26"
     * both give true. A null argument throws NullPointerException. The three methods below follow
     * the same pattern for their algorithm.
     */
    public static boolean isSha1Algorithm(String digestAlgorithm) {
        return digestAlgorithm.equalsIgnoreCase(nameSha1) || digestAlgorithm.equalsIgnoreCase(nameSha_1)
                || digestAlgorithm.equalsIgnoreCase(xmlSha1) || digestAlgorithm.equalsIgnoreCase(oidSha1)
                || digestAlgorithm.equalsIgnoreCase(oidUrnSha1);
    }

    public static boolean isSha256Algorithm(String digestAlgorithm) {
        return digestAlgorithm.equalsIgnoreCase(nameSha256) || digestAlgorithm.equalsIgnoreCase(nameSha_256)
                || digestAlgorithm.equalsIgnoreCase(xmlSha256) || digestAlgorithm.equalsIgnoreCase(oidSha256)
                || digestAlgorithm.equalsIgnoreCase(oidUrnSha256);
    }

    public static boolean isSha384Algorithm(String digestAlgorithm) {
        return digestAlgorithm.equalsIgnoreCase(nameSha384) || digestAlgorithm.equalsIgnoreCase(nameSha_384)
                || digestAlgorithm.equalsIgnoreCase(xmlSha384) || digestAlgorithm.equalsIgnoreCase(oidSha384)
                || digestAlgorithm.equalsIgnoreCase(oidUrnSha384);
    }

    public static boolean isSha512Algorithm(String digestAlgorithm) {
        return digestAlgorithm.equalsIgnoreCase(nameSha512) || digestAlgorithm.equalsIgnoreCase(nameSha_512)
                || digestAlgorithm.equalsIgnoreCase(xmlSha512) || digestAlgorithm.equalsIgnoreCase(oidSha512)
                || digestAlgorithm.equalsIgnoreCase(oidUrnSha512);
    }

    /**
     * Double-brace initialization creates an anonymous HashMap subclass that is filled once at
     * class load. Keys are only the bare dotted OIDs and values are the unhyphenated names:
     * "2.16.840.1.101.3.4.2.1" maps to "SHA256", and no urn:oid: key exists. The field is public
     * and non-final, so any change to it is seen by getHashNameFromOid.
     */
    public static HashMap<String, String> oidToHashNameMap = new HashMap<String, String>() {{
        put(oidSha1, nameSha1);
        put(oidSha256, nameSha256);
        put(oidSha384, nameSha384);
        put(oidSha512, nameSha512);
    }};

    /**
     * Exact, case-sensitive comparison against the listed OID, urn:oid and XML URI forms. Short
     * names such as "SHA-256" return false.
     */
    public static boolean isWellKnownAlgorithm(String hashName) {
        return hashName.equals(oidSha1)
                || hashName.equals(oidSha256)
                || hashName.equals(oidSha384)
                || hashName.equals(oidSha512)
                || hashName.equals(oidUrnSha1)
                || hashName.equals(oidUrnSha256)
                || hashName.equals(oidUrnSha384)
                || hashName.equals(oidUrnSha512)
                || hashName.equals(xmlSha1)
                || hashName.equals(xmlSha256)
                || hashName.equals(xmlSha512);
    }

    /**
     * containsKey is checked first, so an unknown OID raises UnknownAlgorithmNameException instead
     * of returning null. A urn:oid: string counts as unknown.
     */
    public static String getHashNameFromOid(String digestOid) throws UnknownAlgorithmNameException {
        if (!oidToHashNameMap.containsKey(digestOid)) {
            throw new UnknownAlgorithmNameException("Unknown digest algorithm oid: " + digestOid);
        }
        return oidToHashNameMap.get(digestOid);
    }

    /// <summary>
    ///   Returns OID of the digest algorithm by its name, XML URI, URN OID or signature algorithm name
    /// </summary>
    /// <param name="hashName">Digest algorithm identifier in one of the known formats</param>
    /// <returns>Digest algorithm OID</returns>
    public static String getOidFromHashName(String hashName) throws UnknownAlgorithmNameException {
        // Tests run case-insensitively in the order SHA-256, SHA-512, SHA-384, SHA-1, and the
        // first match wins. JCA signature names are also accepted, e.g. "sha384withecdsa" gives
        // "2.16.840.1.101.3.4.2.2". SHA-1 has only the RSA variant here, and a bare dotted OID is
        // not among the accepted forms, so it reaches the exception.
        if (hashName.equalsIgnoreCase(nameSha256)
                || hashName.equalsIgnoreCase(oidUrnSha256)
                || hashName.equalsIgnoreCase(nameSha_256)
                || hashName.equalsIgnoreCase(xmlSha256)
                || hashName.equalsIgnoreCase("SHA256withRSA")
                || hashName.equalsIgnoreCase("SHA256withECDSA"))
            return oidSha256;
        else if (hashName.equalsIgnoreCase(nameSha512)
                || hashName.equalsIgnoreCase(oidUrnSha512)
                || hashName.equalsIgnoreCase(nameSha_512)
                || hashName.equalsIgnoreCase(xmlSha512)
                || hashName.equalsIgnoreCase("SHA512withRSA")
                || hashName.equalsIgnoreCase("SHA512withECDSA"))
            return oidSha512;
        else if (hashName.equalsIgnoreCase(nameSha384)
                || hashName.equalsIgnoreCase(oidUrnSha384)
                || hashName.equalsIgnoreCase(nameSha_384)
                || hashName.equalsIgnoreCase(xmlSha384)
                || hashName.equalsIgnoreCase("SHA384withRSA")
                || hashName.equalsIgnoreCase("SHA384withECDSA"))
            return oidSha384;
        else if (hashName.equalsIgnoreCase(nameSha1)
                || hashName.equalsIgnoreCase(oidUrnSha1)
                || hashName.equalsIgnoreCase(nameSha_1)
                || hashName.equalsIgnoreCase(xmlSha1)
                || hashName.equalsIgnoreCase("SHA1withRSA"))
            return oidSha1;
        else
            throw new UnknownAlgorithmNameException("Unknown algorithm identifier: " + hashName);
    }

    /// <summary>
    ///   Returns digest algorithm name in the XML signature URI form
    /// </summary>
    /// <param name="hashAlgorithmIdentifier">Digest algorithm in different known formats</param>
    /// <returns>Digest algorithm XML URI</returns>
    public static String toXadesFormDigestAlgorithmName(String hashAlgorithmIdentifier) throws UnknownAlgorithmNameException {

        // A String switch compares with equals, so matching is case-sensitive: "SHA-256" returns
        // the sha256 URI, while "sha-256" falls to default and throws. A null argument throws
        // NullPointerException. XML URIs are not accepted as input.
        switch (hashAlgorithmIdentifier) {

            /* SHA-1 hash algorithm name */
            case oidSha1:
                return xmlSha1;
            case oidUrnSha1:
                return xmlSha1;
            case nameSha1:
                return xmlSha1;
            case nameSha_1:
                return xmlSha1;

            /* SHA-256 hash algorithm name */
            case oidSha256:
                return xmlSha256;
            case oidUrnSha256:
                return xmlSha256;
            case nameSha256:
                return xmlSha256;

            case nameSha_256:
                return xmlSha256;

            /* SHA-384 hash algorithm name */
            case oidSha384:
                return xmlSha384;
            case oidUrnSha384:
                return xmlSha384;
            case nameSha384:
                return xmlSha384;
            case nameSha_384:
                return xmlSha384;

            /* SHA-512 hash algorithm name */
            case oidSha512:
                return xmlSha512;
            case oidUrnSha512:
                return xmlSha512;
            case nameSha512:
                return xmlSha512;
            case nameSha_512:
                return xmlSha512;

            /* Unknown algorithm name */
            default:
                throw new UnknownAlgorithmNameException("Unknown algorithm: " + hashAlgorithmIdentifier);
        }
    }

    /**
     * These getters return bare dotted OIDs, not urn:oid: or name forms.
     */
    @Override
    public String getSha1() {
        return oidSha1;
    }

    @Override
    public String getSha256() {
        return oidSha256;
    }

    @Override
    public String getSha384() {
        return oidSha384;
    }

    @Override
    public String getSha512() {
        return oidSha512;
    }


}
