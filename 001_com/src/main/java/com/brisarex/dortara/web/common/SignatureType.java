/*
 * Names signature container kinds and offers a detection hook plus a XAdES membership test.
 */
package com.brisarex.dortara.web.common;

import com.brisarex.SignatureTypeDetector;

import com.google.common.collect.ImmutableSet;

public enum SignatureType {
    PADES,
    CMS_PLAIN_TEXT_UTF8,
    CMS_TEXT_RTF,
    CMS_IMAGE_PNG,
    CMS_IMAGE_TIFF,
    CMS_ODF,
    CMS_PDF,
    CMS_MULTI_ZEP,
    XADES_SK,
    XADES_ETSI,
    CMS_INTERNAL_SIGN;

    /**
     * Delegates entirely to SignatureTypeDetector.detect.
     */
    public static SignatureType inferSignatureType(String s) {
        return SignatureTypeDetector.detect(s);
    }

    public static boolean isXadesEtsiOrSk(SignatureType type) {
        // True only for XADES_ETSI and XADES_SK; every other constant gives false.
        return ImmutableSet.of(SignatureType.XADES_ETSI, SignatureType.XADES_SK).contains(type);
    }

}
