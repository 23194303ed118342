/*
 * Wraps Apache XML Security canonicalization. It turns a DOM subtree or raw XML bytes into
 * canonical bytes, optionally followed by a digest. It uses the Canonical XML 1.0 algorithm URI
 * unless another URI is given.
 */
package com.brisarex.dortara.crypto;

import java.io.ByteArrayOutputStream;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Node;

public class ApacheCanonicalizerHelper {

    /**
     * This field is public and not final, so assigning it changes the algorithm that both
     * one-argument overloads use.
     */
    public static String defaultCanonizeAlgorithm;
    static {
        // Init.init registers the library's algorithms and must run before
        // Canonicalizer.getInstance. Placing it in the static block ties that step to class
        // loading.
        Init.init();
        defaultCanonizeAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    }

    public static byte[] canonizeSubTree(Node element)
            throws Exception {
        return canonizeSubTree(element, defaultCanonizeAlgorithm);
    }

    public static byte[] canonizeSubTree(Node element, String method)
            throws Exception {
        Canonicalizer c14n = Canonicalizer.getInstance(method);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        c14n.canonicalizeSubtree(element, baos);
        return baos.toByteArray();
    }

    public static byte[] canonize(byte[] data)
            throws Exception {
        return canonize(data, defaultCanonizeAlgorithm);
    }

    public static byte[] canonize(byte[] data, String algorithm)
            throws Exception {
        Canonicalizer c14n = Canonicalizer.getInstance(algorithm);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The true argument asks the canonicalizer to require a secure validating parse of
        // the input bytes.
        c14n.canonicalize(data, baos, true);
        return baos.toByteArray();
    }

    /**
     * Canonicalizes before hashing, so inputs that differ only in ways canonicalization removes
     * give the same digest.
     */
    public static byte[] canonizeAndDigest(byte[] data, String canonicalizerAlgorithm, String digestAlgorithm) throws Exception {
        byte[] result = canonize(data, canonicalizerAlgorithm);
        result = MessageDigestUtil.digest(digestAlgorithm, result);
        return result;
    }
}
