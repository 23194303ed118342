/*
 * Picks the public key that XML signature validation should use from a signature's KeyInfo. A
 * caller may first set an expected certificate digest; select then hashes each embedded X.509
 * certificate and returns the first one whose digest matches. Without a digest, the first embedded
 * certificate wins outright. A bare key value is accepted only when matchesAlgorithm pairs its
 * algorithm with the signature method. The result carries the key and, when known, its
 * certificate.
 */
package com.brisarex.crypto.signcontainers.xades;

import com.brisarex.dortara.crypto.DigestUtil;

import java.security.Key;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;

public class XadesKeySelector extends KeySelector
{

    /**
     * Digest algorithm and value that identify the signing certificate; when it is null, select
     * uses its first-certificate mode.
     */
    private DigestAlgAndValueType expectedDigest;


    /**
     * Result handed back to the validation context; the certificate is null when the key came from
     * a KeyValue element.
     */
    public static class SelectedKey implements KeySelectorResult
    {
        private final PublicKey     publicKey;
        private final X509Certificate certificate;
        SelectedKey(X509Certificate cert, PublicKey key)
        {
            this.publicKey = key;
            this.certificate = cert;
        }

        public X509Certificate getCertificate()
        {
            return this.certificate;
        }

        public Key getKey()
        {
            return this.publicKey;
        }
    }

    public void setExpectedDigest(DigestAlgAndValueType value)
    {
        this.expectedDigest = value;
    }

    @SuppressWarnings("unchecked")
    /**
     * If an expected digest is set, returns the public key of the certificate in
     * KeyInfo whose digest matches it. Otherwise returns the key of the first
     * certificate, or a key value matching the signature algorithm.
     * Throws if no such key is found.
     */
    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException
    {

        if (keyInfo == null)
        {
            throw new KeySelectorException("KeyInfo objekt neexistuje");
        }

        // The method is cast to SignatureMethod, and its algorithm URI is only consulted in the
        // KeyValue branch.
        SignatureMethod sm = (SignatureMethod) method;
        List<XMLStructure> list = keyInfo.getContent();

        if (expectedDigest != null)
        {
            // KeyValue entries are ignored in this mode; only certificates inside X509Data can
            // match, and they are tried in document order.
            for (XMLStructure xmlStructure : list)
            {
                if (xmlStructure instanceof X509Data)
                {
                    for (Object cert : ((X509Data) xmlStructure).getContent())
                    {
                        if (cert instanceof X509Certificate)
                        {
                            try
                            {
                                X509Certificate c = (X509Certificate) cert;

                                // Hashes the certificate's encoded form with the algorithm that
                                // the expected digest names, then compares the raw bytes.
                                byte[] expectedDigestValue = DigestUtil.digest(this.expectedDigest.getDigestMethod().getAlgorithm(), c.getEncoded());

                                if (Arrays.equals(expectedDigestValue, this.expectedDigest.getDigestValue()))
                                    return new SelectedKey(c, c.getPublicKey());
                            }
                            catch (NoSuchAlgorithmException e)
                            {
                                // An unknown algorithm or an unreadable certificate aborts the
                                // whole selection instead of moving on to the next certificate.
                                throw new KeySelectorException("Neznámy typ algoritmu", e);
                            }
                            catch (CertificateEncodingException e)
                            {
                                throw new KeySelectorException(
                                        "Nie je možné prečítať obsah certifikátu", e);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Entries are scanned in order, so an X509Data placed ahead of a KeyValue decides the
            // outcome even when the KeyValue would also have matched.
            for (XMLStructure xmlStructure : list)
            {
                if (xmlStructure instanceof X509Data)
                {
                    for (Object cert : ((X509Data) xmlStructure).getContent())
                    {
                        if (cert instanceof X509Certificate)
                        {
                            // The first certificate found is returned without checking its key
                            // against the signature algorithm.
                            X509Certificate c = (X509Certificate) cert;
                            return new SelectedKey(c, c.getPublicKey());
                        }
                    }

                }

                if (xmlStructure instanceof KeyValue)
                {
                    PublicKey pk = null;
                    try
                    {
                        pk = ((KeyValue) xmlStructure).getPublicKey();

                    }
                    catch (KeyException ke)
                    {
                        throw new KeySelectorException(ke);

                    }
                    // validate the algorithm
                    if (matchesAlgorithm(sm.getAlgorithm(), pk.getAlgorithm()))
                    {
                        return new SelectedKey(null, pk);
                    }
                }

            }

        }

        // No key matching the signature algorithm was found.
        throw new KeySelectorException("Nie je možné nájsť verejný kľúč pre podpis");

    }

    /**
     * Accepts only two pairings, compared case-insensitively: a DSA key with the DSA-SHA1
     * signature identifier, and an RSA key with the RSA-SHA1 identifier. For example, an RSA key
     * under an RSA-SHA256 method yields false.
     */
    static boolean matchesAlgorithm(String signatureAlgorithm, String keyAlgorithm)
    {
        if(keyAlgorithm.equalsIgnoreCase("DSA") && signatureAlgorithm.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
            return true;
        if(keyAlgorithm.equalsIgnoreCase("RSA") && signatureAlgorithm.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
            return true;
        return false;
    }
}
