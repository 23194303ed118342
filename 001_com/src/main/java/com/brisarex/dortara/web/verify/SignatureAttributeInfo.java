/*
 * Represents one signature attribute as its OID, a tag naming how the value is encoded, and the
 * value as text. fromAttribute builds an instance from a parsed attribute and picks the decoding
 * by OID. The Date constructor produces the same text form as the date branch, because both go
 * through one shared formatter.
 */
package com.brisarex.dortara.web.verify;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.sourceforge.migbase64.Base64;

import signature.attribute.OidAttribute;
import cades.CadesSignatureParser;

public class SignatureAttributeInfo {
    /**
     * Tag for the value's text form. The shown code sets UTF8_UTC for formatted dates, UTF8 for
     * decoded strings and DER_BASE64 for raw attribute bytes.
     */
    public enum ENCODING {
        XML_BASE64, DER_BASE64, BASE64, UTF8, UTF8_UTC

    }
    private String   oid;
    private ENCODING encoding;
    private String   value;
    public SignatureAttributeInfo() {}

    public SignatureAttributeInfo(String oid, ENCODING encoding, String value) {
        this.oid = oid;
        this.encoding = encoding;
        this.value = value;
    }

    public SignatureAttributeInfo(String oid, Date date) {
        this(oid, ENCODING.UTF8_UTC, formatDate(date));
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setEncoding(ENCODING encoding) {
        this.encoding = encoding;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The pattern gives 15 characters: a four-digit year, two digits each for month, day, hour,
     * minute and second, then a literal Z. The static block sets the formatter to GMT so the Z
     * suffix matches the time zone actually used.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static String formatDate(Date date) {
        // SimpleDateFormat keeps mutable state while it formats, so calls on this shared instance
        // are serialized by locking on it.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    public static SignatureAttributeInfo fromAttribute(OidAttribute attribute) throws Exception {
        // A null attribute or a null value is rejected before any decoding starts.
        if (attribute == null || attribute.getValue() == null)
            throw new IllegalArgumentException("signatureAttribute should not be null.");
        SignatureAttributeInfo info = new SignatureAttributeInfo();
        info.setOid(attribute.getOid());
        // Switching on a String throws NullPointerException if the OID is null.
        switch (attribute.getOid()) {
            case "1.2.840.113549.1.9.5":
                Date date = CadesSignatureParser.decodeDate(attribute.getValue());
                info.setValue(formatDate(date));
                info.setEncoding(ENCODING.UTF8_UTC);
                break;
            case "1.2.840.113549.1.9.16.2.17":
                info.setEncoding(ENCODING.UTF8);
                info.setValue(CadesSignatureParser.decodeString(attribute.getValue()));
                break;
            // Any other OID keeps its DER encoding, Base64-encoded, so its content is carried
            // through without interpretation.
            default:
                info.setEncoding(ENCODING.DER_BASE64);
                info.setValue(Base64.encodeToString(attribute.getValue().getEncoded("DER"), true));
                break;
        }
        return info;
    }
}
