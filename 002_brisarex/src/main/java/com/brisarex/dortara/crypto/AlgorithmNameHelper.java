/*
 * Maps algorithm identifiers to signature algorithm names. A digest plus a signature or public-key
 * OID becomes either a Java-style name such as SHA256withRSA or an XML Signature algorithm URI,
 * and a bare digest name becomes an RSA signature name. Every method is static and stateless,
 * checks its arguments first, and resolves through a switch on the exact string, ending in
 * UnknownAlgorithmNameException when no case returns. The digest tests are delegated to
 * MessageDigestOid, so that class decides which spellings of each digest count.
 */
package com.brisarex.dortara.crypto;

import com.brisarex.dortara.exceptions.UnknownAlgorithmNameException;
import com.brisarex.dortara.qsigncommons.string.QStrings;

import java.text.MessageFormat;

public class AlgorithmNameHelper {

    /**
     * These names follow the standard Java Signature naming, with the digest first, then "with",
     * then the key or scheme. They are what toSignatureWithDigestAlgorithm and
     * toRsaWithDigestAlgorithm return.
     */
    public static final String rsaSsaPssWithSha1AlgorithmName = "SHA1withRSASSA-PSS";
    public static final String rsaSsaPssWithSha256AlgorithmName = "SHA256withRSASSA-PSS";
    public static final String rsaSsaPssWithSha384AlgorithmName = "SHA384withRSASSA-PSS";
    public static final String rsaSsaPssWithSha512AlgorithmName = "SHA512withRSASSA-PSS";
    public static final String rsaWithNoneAlgorithmName = "NONEwithRSA";
    public static final String rsaWithSha1AlgorithmName = "SHA1withRSA";
    public static final String rsaWithSha256AlgorithmName = "SHA256withRSA";
    public static final String rsaWithSha384AlgorithmName = "SHA384withRSA";
    public static final String rsaWithSha512AlgorithmName = "SHA512withRSA";
    /**
     * These are signature-method identifiers from the XML Signature specifications, returned only
     * by toXmlSignatureWithDigestAlgorithm.
     */
    public static final String xmlRsaWithSha1AlgorithmName = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    public static final String xmlRsaWithSha256AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    public static final String xmlRsaWithSha384AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
    public static final String xmlRsaWithSha512AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";

    public static final String ecdsaWithNoneAlgorithmName = "NONEwithECDSA";

    public static final String ecdsaWithSha1AlgorithmName = "SHA1withECDSA";
    public static final String ecdsaWithSha224AlgorithmName = "SHA224withECDSA";
    public static final String ecdsaWithSha256AlgorithmName = "SHA256withECDSA";
    public static final String ecdsaWithSha384AlgorithmName = "SHA384withECDSA";
    public static final String ecdsaWithSha512AlgorithmName = "SHA512withECDSA";

    public static final String xmlEcdsaWithSha1AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
    public static final String xmlEcdsaWithSha224AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224";
    public static final String xmlEcdsaWithSha256AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
    public static final String xmlEcdsaWithSha384AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";
    public static final String xmlEcdsaWithSha512AlgorithmName = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";

    /**
     * Resolves a Java signature name from a digest identifier and a signature OID. The OID must
     * first pass SignatureAlgorithmOid.isWellKnownAlgorithm. An OID that passes it but matches no
     * case below reaches the final throw, and so does a key-only OID whose digest none of the four
     * checks accepts.
     */
    public static String toSignatureWithDigestAlgorithm(String digestAlgorithmIdentifier, String signatureAlgorithmOid) throws UnknownAlgorithmNameException {
        // Both arguments are checked for null or empty before anything else, so these inputs raise
        // IllegalArgumentException rather than UnknownAlgorithmNameException.
        if (QStrings.isNullOrEmpty(digestAlgorithmIdentifier)) {
            throw new IllegalArgumentException("Digest algorithm name cannot be empty");
        }
        if (QStrings.isNullOrEmpty(signatureAlgorithmOid)) {
            throw new IllegalArgumentException("Signature algorithm name cannot be empty");
        }

        if (!SignatureAlgorithmOid.isWellKnownAlgorithm(signatureAlgorithmOid)) {
            throw new UnknownAlgorithmNameException("Unknown signature algorithm: " + signatureAlgorithmOid);
        }

        // The first three cases take an OID that names only the key or scheme, so the digest picks
        // the name. The later cases take an OID that names a combined algorithm and return a fixed
        // name without looking at the digest. For example, with signatureAlgorithmOid
        // 1.2.840.113549.1.1.11 the result is SHA256withRSA whatever non-empty digest is passed.
        switch (signatureAlgorithmOid) {
            case "1.2.840.10045.2.1":
                // The checks run in the order SHA-1, SHA-256, SHA-384, SHA-512, and the first
                // match returns. A digest that matches none of them leaves the case through break
                // and reaches the final throw.
                if (MessageDigestOid.isSha1Algorithm(digestAlgorithmIdentifier)) {
                    return ecdsaWithSha1AlgorithmName;
                }
                if (MessageDigestOid.isSha256Algorithm(digestAlgorithmIdentifier)) {
                    return ecdsaWithSha256AlgorithmName;
                }
                if (MessageDigestOid.isSha384Algorithm(digestAlgorithmIdentifier)) {
                    return ecdsaWithSha384AlgorithmName;
                }
                if (MessageDigestOid.isSha512Algorithm(digestAlgorithmIdentifier)) {
                    return ecdsaWithSha512AlgorithmName;
                }
                break;
            case "1.2.840.113549.1.1.1":
                if (MessageDigestOid.isSha1Algorithm(digestAlgorithmIdentifier)) {
                    return rsaWithSha1AlgorithmName;
                }
                if (MessageDigestOid.isSha256Algorithm(digestAlgorithmIdentifier)) {
                    return rsaWithSha256AlgorithmName;
                }
                if (MessageDigestOid.isSha384Algorithm(digestAlgorithmIdentifier)) {
                    return rsaWithSha384AlgorithmName;
                }
                if (MessageDigestOid.isSha512Algorithm(digestAlgorithmIdentifier)) {
                    return rsaWithSha512AlgorithmName;
                }
                break;
            case "1.2.840.113549.1.1.10":
                if (MessageDigestOid.isSha1Algorithm(digestAlgorithmIdentifier)) {
                    return rsaSsaPssWithSha1AlgorithmName;
                }
                if (MessageDigestOid.isSha256Algorithm(digestAlgorithmIdentifier)) {
                    return rsaSsaPssWithSha256AlgorithmName;
                }
                if (MessageDigestOid.isSha384Algorithm(digestAlgorithmIdentifier)) {
                    return rsaSsaPssWithSha384AlgorithmName;
                }
                if (MessageDigestOid.isSha512Algorithm(digestAlgorithmIdentifier)) {
                    return rsaSsaPssWithSha512AlgorithmName;
                }
                break;
            case "1.2.840.113549.1.1.5":
                return rsaWithSha1AlgorithmName;
            case "1.2.840.113549.1.1.11":
                return rsaWithSha256AlgorithmName;
            case "1.2.840.113549.1.1.12":
                return rsaWithSha384AlgorithmName;
            case "1.2.840.113549.1.1.13":
                return rsaWithSha512AlgorithmName;
            case "1.2.840.10045.4.3.2":
                return ecdsaWithSha256AlgorithmName;
            case "1.2.840.10045.4.3.3":
                return ecdsaWithSha384AlgorithmName;
            case "1.2.840.10045.4.3.4":
                return ecdsaWithSha512AlgorithmName;
        }
        throw new UnknownAlgorithmNameException(MessageFormat.format("Unknown algorithm. Digest {0} or Signature {1}", digestAlgorithmIdentifier, signatureAlgorithmOid));
    }

    /**
     * Follows the same shape as toSignatureWithDigestAlgorithm but returns XML Signature URIs and
     * has no isWellKnownAlgorithm pre-check. Any OID outside the cases therefore goes straight to
     * the final throw. In particular, 1.2.840.113549.1.1.5 and 1.2.840.113549.1.1.10, which the
     * other method accepts, end in UnknownAlgorithmNameException here.
     */
    public static String toXmlSignatureWithDigestAlgorithm(String xmlDigestAlgorithmName, String publicKeyAlgorithmOid) throws UnknownAlgorithmNameException {
        if (QStrings.isNullOrEmpty(xmlDigestAlgorithmName)) {
            throw new IllegalArgumentException("Digest algorithm name cannot be empty");
        }
        if (QStrings.isNullOrEmpty(publicKeyAlgorithmOid)) {
            throw new IllegalArgumentException("Signature algorithm name cannot be empty");
        }

        switch (publicKeyAlgorithmOid) {
            case "1.2.840.10045.2.1":
                // The XML digest name is passed unchanged to the MessageDigestOid helpers, so
                // whether a digest URI matches is decided entirely by them.
                if (MessageDigestOid.isSha1Algorithm(xmlDigestAlgorithmName)) {
                    return xmlEcdsaWithSha1AlgorithmName;
                }
                if (MessageDigestOid.isSha256Algorithm(xmlDigestAlgorithmName)) {
                    return xmlEcdsaWithSha256AlgorithmName;
                }
                if (MessageDigestOid.isSha384Algorithm(xmlDigestAlgorithmName)) {
                    return xmlEcdsaWithSha384AlgorithmName;
                }
                if (MessageDigestOid.isSha512Algorithm(xmlDigestAlgorithmName)) {
                    return xmlEcdsaWithSha512AlgorithmName;
                }
                break;
            case "1.2.840.113549.1.1.1":
                if (MessageDigestOid.isSha1Algorithm(xmlDigestAlgorithmName)) {
                    return xmlRsaWithSha1AlgorithmName;
                }
                if (MessageDigestOid.isSha256Algorithm(xmlDigestAlgorithmName)) {
                    return xmlRsaWithSha256AlgorithmName;
                }
                if (MessageDigestOid.isSha384Algorithm(xmlDigestAlgorithmName)) {
                    return xmlRsaWithSha384AlgorithmName;
                }
                if (MessageDigestOid.isSha512Algorithm(xmlDigestAlgorithmName)) {
                    return xmlRsaWithSha512AlgorithmName;
                }
                break;
            case "1.2.840.113549.1.1.11":
                return xmlRsaWithSha256AlgorithmName;
            case "1.2.840.113549.1.1.12":
                return xmlRsaWithSha384AlgorithmName;
            case "1.2.840.113549.1.1.13":
                return xmlRsaWithSha512AlgorithmName;
            case "1.2.840.10045.4.3.2":
                return xmlEcdsaWithSha256AlgorithmName;
            case "1.2.840.10045.4.3.3":
                return xmlEcdsaWithSha384AlgorithmName;
            case "1.2.840.10045.4.3.4":
                return xmlEcdsaWithSha512AlgorithmName;
        }

        throw new UnknownAlgorithmNameException(MessageFormat.format("Unknown algorithm. Digest {0} or Signature {1}", xmlDigestAlgorithmName, publicKeyAlgorithmOid));
    }

    /**
     * Maps a digest name alone to a plain RSA name, never the PSS form.
     * MessageDigestOid.validateDigestAlgorithm is called before the switch. The switch compares
     * exact strings, so only SHA256, SHA-256, SHA384, SHA-384, SHA512 and SHA-512 succeed. For
     * example, "sha-256" or "SHA-1" reaches the final UnknownAlgorithmNameException unless
     * validation has already thrown.
     */
    public static String toRsaWithDigestAlgorithm(String digestAlgorithmName) throws UnknownAlgorithmNameException {
        MessageDigestOid.validateDigestAlgorithm(digestAlgorithmName);

        switch (digestAlgorithmName) {
            case "SHA256":
            case "SHA-256":
                return rsaWithSha256AlgorithmName;
            case "SHA384":
            case "SHA-384":
                return rsaWithSha384AlgorithmName;
            case "SHA512":
            case "SHA-512":
                return rsaWithSha512AlgorithmName;
        }
        throw new UnknownAlgorithmNameException("Unknown digest algorithm: " + digestAlgorithmName);
    }
}
