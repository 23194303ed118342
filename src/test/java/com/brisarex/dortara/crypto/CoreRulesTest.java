/*
 * Checks three groups of core rules in nested JUnit classes: digests from DigestUtil and
 * MessageDigestUtil are compared byte for byte with the JDK's MessageDigest,
 * CertificateTypeChecker classifies certificates built on the fly with Bouncy Castle, and
 * QFileNames reads and rewrites file extensions. Each nested class holds its own fixtures and
 * shares no state with the others. In CertificateTypes one EC key pair is both the subject key and
 * the signing key of every certificate, so the certificates differ only in names and extensions.
 */
package com.brisarex.dortara.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.x509.CertificateHolder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class CoreRulesTest {

  @Nested
  class Digests {
    /**
     * Fixed input, so the program's digests and the JDK's can be compared exactly.
     */
    private final byte[] data = "dortara digest input".getBytes(StandardCharsets.UTF_8);

    @Test
    void digestsMatchJdkForEveryIdentifierForm() throws Exception {
      byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(data);
      byte[] sha512 = MessageDigest.getInstance("SHA-512").digest(data);
      // Five spellings of SHA-256 must give the same bytes: the JCA name, a lowercase short name,
      // the bare OID, the OID as a URN and the XML-encryption URI.
      for (String id : new String[] {"SHA-256", "sha256", "2.16.840.1.101.3.4.2.1", "urn:oid:2.16.840.1.101.3.4.2.1",
          "http://www.w3.org/2001/04/xmlenc#sha256"}) {
        assertArrayEquals(sha256, DigestUtil.digest(id, data), id);
      }
      // MessageDigestUtil also takes a bare OID, here the one the test pairs with the JDK's
      // SHA-512.
      assertArrayEquals(sha512, MessageDigestUtil.digest("2.16.840.1.101.3.4.2.3", data));
      assertArrayEquals(sha512, DigestUtil.digest("http://www.w3.org/2001/04/xmlenc#sha512", data));
      byte[] sha384 = MessageDigest.getInstance("SHA-384").digest(data);
      for (String id : new String[] {"SHA-384", "sha384", "http://www.w3.org/2001/04/xmlenc#sha384"}) {
        assertArrayEquals(sha384, DigestUtil.digest(id, data), id);
      }
      // SHA-1 is also reachable through the URN form of its OID.
      assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), DigestUtil.digest("urn:oid:1.3.14.3.2.26", data));
      // default algorithm is SHA-256
      assertArrayEquals(sha256, DigestUtil.digest(data));
      assertEquals("2.16.840.1.101.3.4.2.1", DigestUtil.getDigestAlgorithm());
      // An unsupported name and an empty name both throw NoSuchAlgorithmException instead of
      // returning a result.
      assertThrows(NoSuchAlgorithmException.class, () -> DigestUtil.digest("MD5", data));
      assertThrows(NoSuchAlgorithmException.class, () -> DigestUtil.digest("", data));
      // hash check and DigestInfo round trip
      assertTrue(DigestUtil.matchesDigest(sha256, "SHA-256", data, null));
      // A SHA-512 hash checked as SHA-256 over the same data must not match.
      assertFalse(DigestUtil.matchesDigest(sha512, "SHA-256", data, null));
      // wrap builds a DER DigestInfo around the hash; unwrap must return the raw 64 bytes, and the
      // algorithm inside must be the OID the test pairs with SHA-512.
      byte[] wrapped = DigestUtil.wrap("SHA-512", sha512);
      assertArrayEquals(sha512, MessageDigestUtil.unwrap(wrapped));
      assertEquals("2.16.840.1.101.3.4.2.3",
          org.bouncycastle.asn1.x509.DigestInfo.getInstance(wrapped).getAlgorithmId().getAlgorithm().getId());
    }
  }

  @Nested
  class CertificateTypes {
    /**
     * One key pair signs and is certified in every certificate, so signature checks alone cannot
     * tell these certificates apart.
     */
    private final KeyPair keys;
    private final X500Name caName = new X500Name("CN=Test CA");

    CertificateTypes() throws Exception {
      // A 256-bit EC key, matching the SHA256withECDSA signer used in cert.
      KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
      gen.initialize(256);
      keys = gen.generateKeyPair();
    }

    /**
     * Issuer is always caName; serial is the current time in milliseconds; validity runs from one
     * minute back to 86400000 ms (one day) ahead. Basic constraints and key usage are critical,
     * the EKU is critical and added only when given, and the QC statement is non-critical and
     * added only when qualified is true.
     */
    private CertificateTypeChecker cert(X500Name subject, boolean ca, int keyUsage, KeyPurposeId eku, boolean qualified) throws Exception {
      long now = System.currentTimeMillis();
      X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(now), new Date(now - 60000),
          new Date(now + 86400000L), subject, keys.getPublic());
      b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
      b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
      if (eku != null) {
        b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(eku));
      }
      if (qualified) {
        // The qcStatements extension is a SEQUENCE of statements, so the single statement is
        // wrapped in one.
        b.addExtension(Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance)));
      }
      return CertificateTypeChecker.of(new CertificateHolder(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate()))));
    }

    @Test
    void rulesFollowExtensions() throws Exception {
      // CA carries digitalSignature too, so only the CA rule keeps it from being auto-signable
      CertificateTypeChecker ca = cert(caName, true, KeyUsage.keyCertSign | KeyUsage.digitalSignature, null, false);
      // Subject and issuer are both caName here, unlike the other certificates below.
      assertTrue(ca.isSelfSigned());
      assertFalse(ca.isAutoSignable());
      assertFalse(ca.isTimestamp());
      assertFalse(ca.isSigningCertificate());

      // timestamping cert with digitalSignature: excluded from auto-signing by the EKU rule
      CertificateTypeChecker tsa = cert(new X500Name("CN=TSA"), false, KeyUsage.digitalSignature, KeyPurposeId.id_kp_timeStamping, false);
      // The timeStamping EKU makes it a timestamp certificate, which is neither signing nor
      // auto-signable despite digitalSignature.
      assertTrue(tsa.isTimestamp());
      assertFalse(tsa.isAutoSignable());
      assertFalse(tsa.isSigningCertificate());
      assertFalse(tsa.isSelfSigned());

      // nonRepudiation alone, with no EKU and no CA flag, is enough to count as a signing and
      // auto-signable certificate.
      CertificateTypeChecker signer = cert(new X500Name("CN=Signer"), false, KeyUsage.nonRepudiation, null, false);
      assertTrue(signer.isSigningCertificate());
      assertTrue(signer.isAutoSignable());
      assertFalse(signer.isQualified());
      assertFalse(signer.isTimestamp());

      // The QcCompliance statement alone makes the certificate qualified; with no QSCD statement
      // isQscd stays false.
      CertificateTypeChecker qualified = cert(new X500Name("CN=Qualified"), false, KeyUsage.nonRepudiation, null, true);
      assertTrue(qualified.isQualified());
      assertFalse(qualified.isQscd());
      assertTrue(qualified.isSigningCertificate());
    }
  }

  @Nested
  class FileNames {
    @Test
    void extensionRules() {
      // The extension is the text after the last dot of the last path segment, so "archive.tar.gz"
      // gives "gz".
      assertEquals("pdf", QFileNames.getExtension("a/b.pdf"));
      assertEquals("gz", QFileNames.getExtension("archive.tar.gz"));
      // A dot in a directory name does not count, with either "/" or "\\" as separator.
      assertEquals("", QFileNames.getExtension("README"));
      assertEquals("", QFileNames.getExtension("dir.v2/README"));
      assertEquals("", QFileNames.getExtension("C:\\my.docs\\README"));

      // Only the final extension is replaced; a name without one gains one, and an empty extension
      // removes the dot as well.
      assertEquals("a/b.asice", QFileNames.changeExtension("a/b.pdf", "asice"));
      assertEquals("archive.tar.zip", QFileNames.changeExtension("archive.tar.gz", "zip"));
      assertEquals("dir.v2/README.txt", QFileNames.changeExtension("dir.v2/README", "txt"));
      assertEquals("a/b", QFileNames.changeExtension("a/b.pdf", ""));

      // The suffix goes in before the last extension, or at the end when there is none.
      assertEquals("a/b-signed.pdf", QFileNames.addToFilename("a/b.pdf", "-signed"));
      assertEquals("archive.tar-x.gz", QFileNames.addToFilename("archive.tar.gz", "-x"));
      assertEquals("dir.v2/README-x", QFileNames.addToFilename("dir.v2/README", "-x"));
    }
  }
}
