package com.brisarex.dortara.dss.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.pkcs11.BrisarexPkcs11SignatureToken;
import com.brisarex.dortara.pkcs11.LibraryPath;
import com.brisarex.dortara.pkcs11.Pkcs11ServiceLoader;
import com.brisarex.dortara.pkcs11.Pkcs11TokenLoginManager;
import com.google.common.base.Optional;
import com.sun.jna.Library;
import com.sun.jna.Native;

import eu.europa.esig.dss.diagnostic.DiagnosticData;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.token.SoftHsmToken;

/**
 * Signing with a card (issue 11): a SoftHSM2 token stands in for the card, reached through the
 * program's own PKCS#11 providers (Pkcs11ServiceLoader finds 007's IAIK-based provider, which runs
 * over the IAIK stand-in and SunPKCS11). The token's certificate signs an ASiC-E XAdES container
 * through the same DSS signer as the PKCS#12 tests.
 */
class Pkcs11SigningTest {

  private static final String PIN = "1234";
  private static X509Certificate tokenCertificate;

  interface LibC extends Library {
    int setenv(String name, String value, int overwrite);
  }

  @BeforeAll
  static void token() throws Exception {
    // SoftHSM reads SOFTHSM2_CONF when this process first initialises it, so it is set before
    // (as WebSignerTestSupport does)
    Path conf = Files.createTempDirectory("softhsm2").resolve("softhsm2.conf");
    Native.load("c", LibC.class).setenv("SOFTHSM2_CONF", conf.toString(), 1);
    tokenCertificate = SoftHsmToken.setUp(conf, PIN);
    DocumentSigningTest.useTheProgramsVerifier();
  }

  /** The user who types the PIN when the token asks. */
  static final class PinLogin implements Pkcs11TokenLoginManager {
    final AtomicInteger asked = new AtomicInteger();
    boolean closed;

    @Override
    public KeyStore.PasswordProtection getCkuUserPin(boolean combinePinToSign) {
      asked.incrementAndGet();
      return new KeyStore.PasswordProtection(PIN.toCharArray());
    }

    @Override
    public KeyStore.PasswordProtection getCkuContextSpecificPin(boolean combinePinToSign) {
      asked.incrementAndGet();
      return new KeyStore.PasswordProtection(PIN.toCharArray());
    }

    @Override
    public boolean isSupportedContextSpecificLogin(LibraryPath p11pkcs11, boolean optional) {
      return optional;
    }

    @Override
    public boolean isClosed() {
      return closed;
    }

    @Override
    public void close() {
      closed = true;
    }
  }

  @Test
  void signsAnAsicContainerWithTheCardThroughTheProgramsPkcs11Provider() throws Exception {
    PinLogin login = new PinLogin();
    // as PkcsTokenLoader opens a token: library, slot (here the first in the list), no extra config
    try (BrisarexPkcs11SignatureToken token = Pkcs11ServiceLoader.getPkcs11TokenConnectionFactory()
        .getPkcs11TokenConnection(SoftHsmToken.library(), -1, 0, null, login)) {
      List<DSSPrivateKeyEntry> keys = token.getKeys();
      assertFalse(keys.isEmpty(), "the card's key is listed");
      DSSPrivateKeyEntry key = keys.get(0);
      assertEquals(tokenCertificate.getSerialNumber(), key.getCertificate().getSerialNumber());

      DSSDocument signed = DocumentSigningTest.sign(DocumentSigningTest.Format.ASICE_XADES, token, key, Optional.absent());
      assertTrue(login.asked.get() >= 1, "the PIN was asked");

      DiagnosticData data = DocumentSigningTest.validate(signed, tokenCertificate);
      assertEquals(1, data.getSignatures().size());
      SignatureWrapper signature = data.getSignatures().get(0);
      assertTrue(signature.isSignatureIntact(), "signature intact");
      assertTrue(signature.isSignatureValid(), "signature value valid");
      assertEquals(tokenCertificate.getSerialNumber(), new BigInteger(signature.getSigningCertificate().getSerialNumber()));
    }
  }
}
