/*
 * Static helpers for certificates and CRLs. mergeCertificatesList and mergeCrlList merge two
 * lists, dropping duplicates by comparing encodings byte for byte. getX509Certificate parses
 * certificate bytes into a JDK X509Certificate through the Bouncy Castle provider. toDerEnumerated
 * unwraps an extension value into an ASN1Enumerated; CrlHolder.getCrlReason uses it for reason
 * codes.
 */
package com.brisarex.dortara.x509;

import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X509Utils {
	private static final Logger log = LoggerFactory.getLogger(X509Utils.class);
	private static Provider bc;

	private static Provider getBcProvider() {
		// Uses the registered "BC" provider when there is one; otherwise it creates a new
		// BouncyCastleProvider, which is passed straight to CertificateFactory. Each call
		// reassigns bc.
		Provider p = Security.getProvider("BC");
		if (p == null) {
			bc = new BouncyCastleProvider();
		}
		else {
			bc = p;
		}
		return bc;
	}

	private static boolean containCertificate(List<CertificateHolder> certificates, CertificateHolder certificate) {
		// Linear scan comparing full encodings. An IOException while encoding counts as "not
		// contained", so the caller adds the certificate.
		try {
			for (CertificateHolder certificate1 : certificates) {
				if (Arrays.equals(certificate1.getEncoded(), certificate.getEncoded())) {
					return true;
				}
			}
		}
		catch (IOException e) {
			return false;
		}
		return false;
	}

	private static boolean containCrl(List<CrlHolder> crls, CrlHolder crl) {
		try {
			for (CrlHolder crl1 : crls) {
				if (Arrays.equals(crl1.getCrlData(), crl.getCrlData())) {
					return true;
				}
			}
		}
		catch (IOException e) {
			return false;
		}
		return false;
	}

	public static List<CertificateHolder> mergeCertificatesList(List<CertificateHolder> certList, List<CertificateHolder> certList2) {
		// Returns null only when both lists are null; a single null list is treated as empty.
		// Order is kept (first list, then second), the first occurrence wins, and duplicates
		// within one list are dropped too. Example: [A,B] and [B,C] give [A,B,C].
		if (certList == null && certList2 == null) {
			return null;
		}
		List<CertificateHolder> ret = new LinkedList<>();

		if (certList != null) {
			for (CertificateHolder cholder : certList) {
				if (!containCertificate(ret, cholder)) {
					ret.add(cholder);
				}
			}
		}

		if (certList2 != null) {
			for (CertificateHolder cholder : certList2) {
				if (!containCertificate(ret, cholder)) {
					ret.add(cholder);
				}
			}
		}

		return ret;
	}

	public static List<CrlHolder> mergeCrlList(List<CrlHolder> certList1, List<CrlHolder> certList2) {
		// Same merge as for certificates, compared through getCrlData, which for byte-built
		// holders is the original input.
		if (certList1 == null && certList2 == null) {
			return null;
		}

		List<CrlHolder> ret = new LinkedList<>();

		if (certList1 != null) {
			for (CrlHolder crl1 : certList1) {
				if (!containCrl(ret, crl1)) {
					ret.add(crl1);
				}
			}
		}

		if (certList2 != null) {
			for (CrlHolder crl1 : certList2) {
				if (!containCrl(ret, crl1)) {
					ret.add(crl1);
				}
			}
		}

		return ret;
	}

	/**
	 * Compare certificates (their DER encoded binary representation)
	 */
	public static boolean equalsCertificate(CertificateHolder c1, CertificateHolder c2) throws IOException {
		return Arrays.equals(c1.getEncoded("DER"), c2.getEncoded("DER"));
	}

	public static X509Certificate getX509Certificate(byte[] certificateData) throws IOException {
		try {
			// Returns null when the bytes are not a parsable certificate, after logging the
			// CertificateException.
			CertificateFactory fac = CertificateFactory.getInstance("X.509", getBcProvider());
			try (ByteArrayInputStream bais = new ByteArrayInputStream(certificateData)) {
				X509Certificate clientCert = (X509Certificate) fac.generateCertificate(bais);
				return clientCert;
			}
		}
		catch (CertificateException ex) {
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	public static ASN1Enumerated toDerEnumerated(Extension ext) {
		if (ext == null) {
			return null;
		}
		try {
			// extnValue is an OCTET STRING wrapping the encoded value; fromExtensionValue unwraps
			// it before it is read as an enumerated value. A null extension gives null, and a
			// parse failure is rethrown unchecked.
			ASN1Enumerated der = ASN1Enumerated.getInstance(X509ExtensionUtil.fromExtensionValue(ext.getExtnValue().getEncoded()));
			return der;
		}
		catch (Throwable ex) {
			throw Throwables.propagate(ex);
		}
	}
}
