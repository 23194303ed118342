/*
 * Tests a parsed MIME content type against the fixed types of the document formats handled here.
 */
package com.brisarex.document;

import jakarta.mail.internet.ContentType;

public class ContentTypeMatcher {

    public static boolean isPng(ContentType type) {
        return matchesType(type, "image/png");
    }

    public static boolean isRtf(ContentType type) {
        return matchesType(type, "text/rtf");
    }

    public static boolean isPdf(ContentType type) {
        return matchesType(type, "application/pdf");
    }

    public static boolean isOdt(ContentType type) {
        return matchesType(type, "application/vnd.oasis.opendocument.text");
    }

    public static boolean isPlainText(ContentType type) {
        return matchesType(type, "text/plain");
    }

    public static boolean isTiff(ContentType type) {
        return matchesType(type, "image/tiff");
    }

    /**
     * Only the primary type and subtype are joined, so parameters are ignored and case may differ.
     * For example, "Text/Plain; charset=UTF-8" becomes "Text/Plain", which matches text/plain.
     */
    private static boolean matchesType(ContentType type, String txtPlain) {
        String mimeType = type.getPrimaryType() + "/" + type.getSubType();
        return mimeType.equalsIgnoreCase(txtPlain);
    }
}
