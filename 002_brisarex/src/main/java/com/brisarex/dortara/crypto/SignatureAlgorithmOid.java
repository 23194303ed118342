/*
 * Holds the dotted object identifiers for RSA, DSA, ECGDSA and ECDSA key and signature algorithms
 * as string constants, and offers one check that tests a given identifier against all of them.
 */
package com.brisarex.dortara.crypto;

public class SignatureAlgorithmOid {

    /**
     * The RSA and elliptic-curve public key entries name key types rather than signature schemes,
     * but the check below treats both kinds alike.
     */
    public static final String oidRsaEncryption = "1.2.840.113549.1.1.1";
    public static final String oidSha1WithRSAEncryption = "1.2.840.113549.1.1.5";
    public static final String oidDsaWithSHA256 = "2.16.840.1.101.3.4.3.2";
    public static final String oidIdRSASSAPSSEncryption = "1.2.840.113549.1.1.10";
    public static final String oidSha256WithRSAEncryption = "1.2.840.113549.1.1.11";
    public static final String oidSha384WithRSAEncryption = "1.2.840.113549.1.1.12";
    public static final String oidSha512WithRSAEncryption = "1.2.840.113549.1.1.13";

    public static final String oidEcgPublicKey = "1.3.36.3.3.2.5.2.1";
    public static final String oidEcgdsaWithSHA256 = "1.3.36.3.3.2.5.4.4";
    public static final String oidEcgdsaWithSHA384 = "1.3.36.3.3.2.5.4.5";
    public static final String oidEcgdsaWithSHA512 = "1.3.36.3.3.2.5.4.6";

    public static final String oidEcPublicKey = "1.2.840.10045.2.1";
    public static final String oidEcdsaWithSHA256 = "1.2.840.10045.4.3.2";
    public static final String oidEcdsaWithSHA384 = "1.2.840.10045.4.3.3";
    public static final String oidEcdsaWithSHA512 = "1.2.840.10045.4.3.4";

    /**
     * Matches by suffix, not by equality, so any string that ends in one of the constants passes,
     * such as "oid.1.2.840.10045.2.1"; a null oid throws NullPointerException.
     */
    public static boolean isWellKnownAlgorithm(String oid) {
        return oid.endsWith(oidRsaEncryption)
            || oid.endsWith(oidSha1WithRSAEncryption)
            || oid.endsWith(oidDsaWithSHA256)
            || oid.endsWith(oidIdRSASSAPSSEncryption)
            || oid.endsWith(oidSha256WithRSAEncryption)
            || oid.endsWith(oidSha384WithRSAEncryption)
            || oid.endsWith(oidSha512WithRSAEncryption)
            || oid.endsWith(oidEcgPublicKey)
            || oid.endsWith(oidEcgdsaWithSHA256)
            || oid.endsWith(oidEcgdsaWithSHA384)
            || oid.endsWith(oidEcgdsaWithSHA512)
            || oid.endsWith(oidEcPublicKey)
            || oid.endsWith(oidEcdsaWithSHA256)
            || oid.endsWith(oidEcdsaWithSHA384)
            || oid.endsWith(oidEcdsaWithSHA512);
    }
}
