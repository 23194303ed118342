/*
 * Five signature format constants with no fields, methods or binding annotations.
 */
package com.brisarex.dortara.web.common;

public enum SignatureFormatEnumV5 {
    CAdES, XAdES, PAdES, JAdES, PKCS7
}
