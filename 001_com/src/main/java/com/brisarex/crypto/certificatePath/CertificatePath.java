/*
 * Builds a certificate chain upward from an initial certificate, adding issuers one at a time and
 * noting when a self-signed certificate closes the chain. extendPath accepts a candidate only if
 * it issued the current last certificate (checked by name and signature) and is not already in the
 * chain. copy lets a caller branch the path when several candidate issuers exist. The first entry
 * is always the initial certificate.
 */
package com.brisarex.crypto.certificatePath;

import com.brisarex.dortara.x509.CertificateHolder;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CertificatePath {
    private final CertificateHolder initialCertificate;
    private List<CertificateHolder> certificates;
    private boolean trustAnchorReached = false;
    private final Date validationDate;

    public CertificatePath(CertificateHolder initialCertificate, Date validationDate) {

        this.initialCertificate = initialCertificate;
        this.validationDate = validationDate;
        certificates = new LinkedList<>();
        certificates.add(initialCertificate);
        // a self-signed certificate already ends the path
        if (initialCertificate.isSelfSigned()) {
            this.trustAnchorReached = true;
        }
    }

    /**
     * The copy shares the certificate objects but has its own list, so extending the copy leaves
     * this path unchanged.
     */
    public CertificatePath copy() {
        CertificatePath certificatePath = new CertificatePath(initialCertificate, validationDate);
        certificatePath.trustAnchorReached = this.trustAnchorReached;
        // This replaces the list the constructor filled, so the initial certificate does not
        // appear twice.
        certificatePath.certificates = new LinkedList<>();
        for (CertificateHolder c : certificates) {
            certificatePath.certificates.add(c);
        }
        return certificatePath;
    }

    public List<CertificateHolder> getCertificates() {
        return certificates;
    }

    public CertificateHolder getFirstCertificate() {
        return certificates.get(0);
    }

    public CertificateHolder getLastCertificate() {
        return certificates.get(certificates.size() - 1);
    }

    public boolean containsCertificate(CertificateHolder findForCertificate) throws IOException {
        for (CertificateHolder certificate : certificates) {
            // Certificates are matched by their encoded bytes, not by object identity.
            if (certificate.equalsSource(findForCertificate.getEncoded())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param possibleIssuer
     * @return true if the issuer was appended; false if it did not issue the last certificate or is already in the path
     * @throws IOException
     */
	public boolean extendPath(CertificateHolder possibleIssuer) throws IOException {

		// Because the && stops early, the signature is checked only when the issuer name matches.
		if (!(getLastCertificate().isIssuedByDontCheckSignature(possibleIssuer) && getLastCertificate().checkCertificateSignature(possibleIssuer))) {
			return false;
		}

		// The duplicate check stops cycles, such as two certificates that issue each other.
		if (containsCertificate(possibleIssuer)) {
			return false;
		}

        certificates.add(possibleIssuer);

		if (possibleIssuer.isSelfSigned()) {
			this.trustAnchorReached = true;
		}

		return true;
	}

	public boolean isTrustAnchorReached() {
		return trustAnchorReached;
	}

	/**
	 * Clears the flag that a trust anchor was reached
	 */
	@Deprecated
	public void resetTrustAnchor() {
		trustAnchorReached = false;
	}

    @Override
    public String toString() {

        // Lists.transform gives a lazy view. The common names are joined end certificate first,
        // for example "leaf -> intermediate -> root".
        List<String> certificatePathList = Lists.transform(certificates,
                certificate -> certificate.getSubject().getCommonName());

        return Joiner.on(" -> ").join(certificatePathList);
    }

}
