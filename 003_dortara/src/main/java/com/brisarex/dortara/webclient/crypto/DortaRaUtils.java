/*
 * Static shortcuts that each wrap a certificate holder in a new CertificateConformanceNbu and
 * return one verdict. A null holder makes that constructor throw IllegalArgumentException.
 */
package com.brisarex.dortara.webclient.crypto;

import com.brisarex.dortara.webclient.conformance.sk.nbu.CertificateConformanceNbu;
import com.brisarex.dortara.x509.CertificateHolder;

public class DortaRaUtils {

    public static boolean hasQcFlag(CertificateHolder holder) {

        CertificateConformanceNbu conformance = CertificateConformanceNbu.from(holder);
        return conformance.isQualified();
    }

    public static boolean hasQscdFlag(CertificateHolder holder) {

        CertificateConformanceNbu conformance = CertificateConformanceNbu.from(holder);
        return conformance.wasIssuedOnQscd();
    }

    public static boolean isQualifiedMandate(CertificateHolder holder) {

        CertificateConformanceNbu conformance = CertificateConformanceNbu.from(holder);
        // isMandate already requires isQualified, so the first test only skips the mandate work
        // when it fails.
        return conformance.isQualified() && conformance.isMandate();
    }

    public static boolean isSigningCertificate(CertificateHolder holder) {

        CertificateConformanceNbu conformance = CertificateConformanceNbu.from(holder);
        return conformance.isSuitableForElectronicSignature();
    }
}
