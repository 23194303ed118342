/*
 * Wraps one X.509 CRL, parsed into a Bouncy Castle X509CRLHolder, and exposes its fields,
 * extensions and revoked entries through ICrl. Instances come only from the static factories,
 * built either from a CertificateList structure or from raw bytes. With raw bytes the original
 * encoding is kept, so getCrlData hands it back unchanged. With a structure, DER is produced on
 * the first getCrlData call and cached. Signature checks and revocation lookups both take a
 * CertificateHolder, using its public key and its serial number respectively. toX509Crl builds a
 * JDK X509CRL from getCrlData once and caches it.
 */
package com.brisarex.dortara.x509;

import com.brisarex.dortara.crypto.interfaces.ICrl;
import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CrlHolder implements ICrl {
	private static final XLogger logger = XLoggerFactory.getXLogger(CrlHolder.class);

	/**
	 * getUnrecognizedExtensions filters out the OIDs listed here; every other extension present in
	 * the CRL is reported back to the caller.
	 */
	private static final List<ASN1ObjectIdentifier> RECOGNIZED_EXTENSIONS = Arrays.asList(Extension.authorityKeyIdentifier, Extension.cRLNumber);

	public static void main(String[] args) throws Exception {
	}

	private byte[] crlData;
	private final X509CRLHolder bouncyHolder;
	private X509CRL javaX509Holder = null;

	private CrlHolder(CertificateList crl) {
		bouncyHolder = new X509CRLHolder(crl);
	}

	/**
	 * Parsing happens before crlData is set, and the caller's array is stored, not copied, so
	 * getCrlData later returns that same array object.
	 */
	private CrlHolder(byte[] bytes) throws IOException {
		crlData = null;
		bouncyHolder = new X509CRLHolder(bytes);
		crlData = bytes;
	}

	@Deprecated
	public static CrlHolder getInstance(ASN1Encodable asn1Encodable) {
		return new CrlHolder(CertificateList.getInstance(asn1Encodable));
	}

	public static CrlHolder getInstance(CertificateList crl) {
		return new CrlHolder(crl);
	}

	public static CrlHolder getInstance(byte[] bytes) throws IOException {
		return valueOf(bytes);
	}

	/**
	 * The checked IOException from parsing is logged and rethrown through Throwables.propagate,
	 * which wraps it in a RuntimeException, so getInstance(byte[]) fails unchecked.
	 */
	private static CrlHolder valueOf(byte[] crldata) {
		try {
			return new CrlHolder(crldata);
		}
		catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
			throw Throwables.propagate(ex);
		}

	}

	/**
	 * Never returns null on bad input; every failure is rethrown unchecked.
	 */
	public static CrlHolder parse(byte[] crl) {
		// Throwables.propagate rethrows RuntimeExceptions and Errors unchanged and wraps any other
		// exception in a RuntimeException.
		try {
			return getInstance(crl);
		}
		catch (Throwable ex) {
			throw Throwables.propagate(ex);
		}
	}

	public X509CRLHolder toX509CRLHolder() {
		return bouncyHolder;
	}

	@Override
	public Time getThisUpdate() {
		return bouncyHolder.toASN1Structure().getThisUpdate();
	}

	public Time getNextUpdate() {
		return bouncyHolder.toASN1Structure().getNextUpdate();
	}

	public int getVersionNumber() {
		return bouncyHolder.toASN1Structure().getVersionNumber();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return bouncyHolder.toASN1Structure().getSignatureAlgorithm();
	}

	public Collection getRevokedCertificates() {
		return bouncyHolder.getRevokedCertificates();
	}

	public CRLNumber getCrlNumber() {
		// The CRL number extension is optional, so this returns null when it is absent.
		Extension ext = bouncyHolder.getExtension(Extension.cRLNumber);
		return ext != null ? CRLNumber.getInstance(ext.getParsedValue()) : null;
	}

	public CRLReason getCrlReason(X509CRLEntryHolder crlEntryHolder) {
		// When the entry has no reasonCode extension, X509Utils.toDerEnumerated returns null and
		// that null is what gets passed to CRLReason.getInstance.
		Extension ext = crlEntryHolder.getExtension(Extension.reasonCode);
		return CRLReason.getInstance(X509Utils.toDerEnumerated(ext));
	}

	public ASN1GeneralizedTime getExpiredCertsOnCRL() {
		// Returns null when the CRL lacks the extension with this OID; otherwise its parsed value
		// is read as a GeneralizedTime.
		Extension ext = bouncyHolder.getExtension(new ASN1ObjectIdentifier("2.5.29.60"));
		return ext != null ? ASN1GeneralizedTime.getInstance(ext.getParsedValue()) : null;
	}

	public List<Extension> getUnrecognizedExtensions() {
		// Extensions are kept in the order getExtensionOIDs yields them. For example, a CRL
		// carrying authority key identifier, CRL number and one other extension returns a list
		// holding only that other one; the list is empty when nothing else is present.
		LinkedList<Extension> extensions = new LinkedList<>();
		List oidList = bouncyHolder.getExtensionOIDs();
		for (Object item : oidList) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) item;
			if (!RECOGNIZED_EXTENSIONS.contains(oid)) {
				Extension ext = bouncyHolder.getExtension(oid);
				extensions.add(ext);
			}
		}
		return extensions;
	}

	/**
	 * Return the AuthorityKeyIdentifier from CRL
	 */
	@Override
	public byte[] getAuthorityKeyIdentifier() {
		// fromExtensions yields null when the CRL has no authority key identifier extension, and
		// that null is returned to the caller.
		AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.fromExtensions(bouncyHolder.getExtensions());
		if (authorityKeyIdentifier == null) {
			return null;
		}
		return authorityKeyIdentifier.getKeyIdentifier();
	}

	@Override
	@Deprecated
	public TBSCertList getTBSCertList() {
		return bouncyHolder.toASN1Structure().getTBSCertList();
	}

	@Override
	public X500Name getIssuer() {
		return bouncyHolder.getIssuer();
	}

	@Override
	public byte[] getCrlData() throws IOException {
		// The first call DER-encodes the structure and caches the result, so later calls return
		// the same array instance.
		if (crlData == null) {
			crlData = bouncyHolder.toASN1Structure().getEncoded("DER");
		}
		return crlData;
	}

	/**
	 * Unlike getCrlData, this always re-encodes from the structure, so for a byte-built instance
	 * the result can differ from the input bytes when the input was not DER.
	 */
	public byte[] getEncoded(String encoding) throws IOException {
		return bouncyHolder.toASN1Structure().getEncoded(encoding);
	}

	/**
	 * Return true if a critical extension with the given oid exists
	 */
	public boolean hasCriticalExtension(ASN1ObjectIdentifier oid) {
		// Only critical extensions are checked, so a non-critical extension with the same OID
		// yields false.
		Set set = bouncyHolder.getCriticalExtensionOIDs();
		return set.contains(oid);
	}

	public boolean isCrlIssuedByCertificate(CertificateHolder certificate) {
		try {
			long start = System.currentTimeMillis();
			// A true result means the CRL signature verifies under the certificate's public key.
			// Any failure, such as an unsupported algorithm, is rethrown unchecked. The log line
			// uses toString, which prints the issuer DN.
			ContentVerifierProvider verifyProvider = new JcaContentVerifierProviderBuilder().build(certificate.getPublicKey());
			boolean result = bouncyHolder.isSignatureValid(verifyProvider);
			long end = System.currentTimeMillis();
			logger.info("Checking CRL: " + hashCode() + " " + toString() + " issued by certificate: " + certificate.toString() + " Elapsed: " + (end - start));
			return result;
		}
		catch (Exception ex) {
			throw Throwables.propagate(ex);
		}
	}

	public X509CRLEntryHolder getCertificateFromCrl(CertificateHolder certificate) {
		// The lookup uses only the certificate's serial number. It yields null when the CRL has no
		// entry for that serial.
		X509CRLEntryHolder crlInfo = bouncyHolder.getRevokedCertificate(certificate.getSerialNumber().getValue());
		return crlInfo;
	}

	@Deprecated
	private X509CRL toX509Crl() {
		// The result is built once from getCrlData with the default X.509 CertificateFactory and
		// then reused; parse errors are rethrown unchecked.
		if (javaX509Holder == null) {
			try (ByteArrayInputStream bais = new ByteArrayInputStream(getCrlData())) {
				CertificateFactory fac = CertificateFactory.getInstance("X.509");
				javaX509Holder = (X509CRL) fac.generateCRL(bais);
			}
			catch (Throwable ex) {
				throw Throwables.propagate(ex);
			}
		}
		return javaX509Holder;

	}

	@Override
	public String toString() {
		// Renders only the issuer DN, in strict style.
		X500NameStyle style = new BCStrictStyle();
		return style.toString(getIssuer());
	}
}
