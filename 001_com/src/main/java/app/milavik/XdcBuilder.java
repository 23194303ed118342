/*
 * Assembles an XML data container by writing byte fragments in sequence: a fixed header, then an
 * XMLData element, then a references block, then a footer. The XMLData element holds the form's
 * own bytes with only the BOM and XML declaration removed. The references block names the XSD and
 * XSLT by URI and digest. Because the form bytes are copied rather than parsed and reserialized,
 * they reach the output byte for byte. build first validates XdcParams, then parses the original
 * bytes for metadata and derives the reference attributes, and only then writes; the private
 * holder classes carry values between these steps.
 */
package app.milavik;

import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDocument;

import crypto.DigestAlgorithms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

public final class XdcBuilder {

    /**
     * Opens with an XML declaration and the root element. FOOTER closes that root, so the two must
     * change together.
     */
    private static final byte[] HEADER = (
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<xdc:XMLDataContainer xmlns:xdc=\"http://data.gov.sk/def/container/xmldatacontainer+xml/1.1\">"
    ).getBytes(StandardCharsets.UTF_8);
    /**
     * Closes the XMLData element opened by xmlDataOpenTag, which is built per call because its
     * attributes vary.
     */
    private static final byte[] XML_DATA_CLOSE = "</xdc:XMLData>".getBytes(StandardCharsets.UTF_8);
    private static final byte[] REFERENCES_OPEN = "<xdc:UsedSchemasReferenced>".getBytes(StandardCharsets.UTF_8);
    private static final byte[] REFERENCES_CLOSE = "</xdc:UsedSchemasReferenced>".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FOOTER = "</xdc:XMLDataContainer>".getBytes(StandardCharsets.UTF_8);

    /**
     * The write order defines the nesting: XMLData must close before the references block, and the
     * footer closes the root opened by HEADER. Validation runs before any parsing, so missing
     * parameters fail with IllegalStateException, while metadata parse failures surface as
     * RuntimeException.
     */
    public byte[] build(final XdcParams params) {
        Objects.requireNonNull(params, "params");

        validateParams(params);

        // Strips from the original bytes, while readFormMetadata below still parses the full
        // original, declaration included.
        final byte[] strippedXml = XmlBytes.stripProlog(params.originalXml);

        final FormMetadata meta = readFormMetadata(params.originalXml);
        final SignatureRefs refs = buildSignatureRefs(params);

        // Initial capacity only. A 10,000-byte form gets 32,768 bytes and a 100,000-byte form gets
        // 104,096; the stream still grows if the wrapper text needs more.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize(strippedXml.length));
        try {
            writeHeader(out);
            writeXmlDataOpen(out, meta);
            writeBytes(out, strippedXml);
            writeXmlDataClose(out);
            writeReferences(out, params, refs);
            writeFooter(out);
            return out.toByteArray();
        }
        catch (final IOException e) {
            throw new RuntimeException("Failed to build XDC (preserving original XML bytes).", e);
        }
    }

    /**
     * Checks every value the references block needs. transformType is not checked because
     * normalizeTransformType maps null to HTML. A blank string or an empty array counts as
     * missing; for example, an xsdUri of three spaces fails.
     */
    private static void validateParams(final XdcParams p) {
        requireNonBlank(p.canonicalizerAlgorithm, "canonicalizerAlgorithm");
        requireNonBlank(p.digestAlgorithm, "digestAlgorithm");
        requireNonEmpty(p.originalXml, "originalXml");

        requireNonBlank(p.xsdUri, "xsdUri");
        requireNonEmpty(p.xsdHash, "xsdHash");

        requireNonBlank(p.xsltUri, "xsltUri");
        requireNonEmpty(p.xsltHash, "xsltHash");
    }

    private static void requireNonBlank(final String value, final String name) {
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("Missing required parameter: " + name);
        }
    }

    private static void requireNonEmpty(final byte[] value, final String name) {
        if (value == null || value.length == 0) {
            throw new IllegalStateException("Missing required parameter: " + name);
        }
    }

    /**
     * Adds 4,096 bytes to the form length for the surrounding text, with a floor of 32,768.
     */
    private static int bufferSize(final int xmlLen) {
        return Math.max(32 * 1024, xmlLen + 4 * 1024);
    }

    /**
     * Parses the full original bytes to get the namespace URI. Identifier is that URI with the
     * form prefix rewritten to the document prefix; String.replace rewrites every occurrence, and
     * a URI without the prefix is kept as is. Version is the last path segment, so a namespace
     * ending in /SomeForm/1.2 gives 1.2, and a null namespace gives empty strings for both.
     */
    private static FormMetadata readFormMetadata(final byte[] originalXmlBytes) {
        try {
            final XadesSkDocument doc = new XadesSkDocument(originalXmlBytes);

            final String ns = emptyIfNull(doc.getNamespaceUri());
            final String identifier = ns.replace("http://schemas.gov.sk/form/", "http://data.gov.sk/doc/eform/");
            final String version = fileName(ns);

            return new FormMetadata(identifier, version);
        }
        catch (final Exception e) {
            throw new RuntimeException("Failed to read form metadata from XML.", e);
        }
    }

    /**
     * The digests arrive raw and are Base64-encoded here for the DigestValue attributes. The
     * algorithm name is mapped to an OID, which the reference tags prefix with urn:oid:.
     */
    private static SignatureRefs buildSignatureRefs(final XdcParams p) {
        final String digestOid = DigestAlgorithms.toOid(p.digestAlgorithm);

        final String xsdDigestValueBase64 = Base64.getEncoder().encodeToString(p.xsdHash);
        final String xsltDigestValueBase64 = Base64.getEncoder().encodeToString(p.xsltHash);

        final String mediaType = normalizeTransformType(p.transformType);
        return new SignatureRefs(digestOid, xsdDigestValueBase64, xsltDigestValueBase64, mediaType);
    }

    private static void writeHeader(final ByteArrayOutputStream out) throws IOException {
        out.write(HEADER);
    }

    private static void writeXmlDataOpen(final ByteArrayOutputStream out, final FormMetadata meta) throws IOException {
        out.write(xmlDataOpenTag(meta).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Identifier and Version are escaped because they are derived from the form's namespace;
     * ContentType is a fixed value.
     */
    private static String xmlDataOpenTag(final FormMetadata meta) {
        return "<xdc:XMLData Identifier=\"" + escapeAttr(meta.identifier) + "\" Version=\"" + escapeAttr(meta.version)
                + "\" ContentType=\"application/xml; charset=UTF-8\">";
    }

    private static void writeXmlDataClose(final ByteArrayOutputStream out) throws IOException {
        out.write(XML_DATA_CLOSE);
    }

    /**
     * The XSD reference comes before the presentation schema reference. Both share the transform
     * algorithm and digest method and differ in digest value and URI.
     */
    private static void writeReferences(final ByteArrayOutputStream out, final XdcParams p, final SignatureRefs refs) throws IOException {
        out.write(REFERENCES_OPEN);
        writeUsedXsdReference(out, p, refs);
        writeUsedPresentationSchemaReference(out, p, refs);
        out.write(REFERENCES_CLOSE);
    }

    private static void writeUsedXsdReference(final ByteArrayOutputStream out, final XdcParams p, final SignatureRefs refs) throws IOException {
        out.write(usedXsdReference(p, refs).getBytes(StandardCharsets.UTF_8));
    }

    private static String usedXsdReference(final XdcParams p, final SignatureRefs refs) {
        return "<xdc:UsedXSDReference TransformAlgorithm=\"" + escapeAttr(p.canonicalizerAlgorithm) + "\" DigestMethod=\"urn:oid:" + escapeAttr(refs.digestOid) + "\" DigestValue=\""
                + escapeAttr(refs.xsdDigestValue) + "\">" + escapeText(p.xsdUri) + "</xdc:UsedXSDReference>";
    }

    private static void writeUsedPresentationSchemaReference(final ByteArrayOutputStream out, final XdcParams p, final SignatureRefs refs) throws IOException {
        out.write(usedPresentationSchemaReference(p, refs).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * MediaDestinationTypeDescription carries the normalized transform type, so it is always TXT,
     * HTML or XHTML. ContentType and Language are fixed.
     */
    private static String usedPresentationSchemaReference(final XdcParams p, final SignatureRefs refs) {
        return "<xdc:UsedPresentationSchemaReference TransformAlgorithm=\"" + escapeAttr(p.canonicalizerAlgorithm) + "\" DigestMethod=\"urn:oid:"
                + escapeAttr(refs.digestOid) + "\" DigestValue=\"" + escapeAttr(refs.xsltDigestValue)
                + "\" ContentType=\"application/xslt+xml\" MediaDestinationTypeDescription=\"" + escapeAttr(refs.mediaType)
                + "\" Language=\"sk\">" + escapeText(p.xsltUri) + "</xdc:UsedPresentationSchemaReference>";
    }

    private static void writeFooter(final ByteArrayOutputStream out) throws IOException {
        out.write(FOOTER);
    }

    private static void writeBytes(final ByteArrayOutputStream out, final byte[] bytes) throws IOException {
        out.write(bytes);
    }

    /**
     * Returns the text after the last slash. No slash, a trailing slash or a blank input each give
     * an empty string; for example, a/b/ gives empty and a/b gives b.
     */
    private static String fileName(final String uri) {
        if (uri == null || uri.isBlank()) {
            return "";
        }
        final int idx = uri.lastIndexOf('/');
        return (idx < 0 || idx + 1 >= uri.length()) ? "" : uri.substring(idx + 1);
    }

    /**
     * Trims and uppercases the value, keeps only TXT, HTML or XHTML, and falls back to HTML for
     * anything else or for null. For example, " xhtml " becomes XHTML and pdf becomes HTML.
     */
    private static String normalizeTransformType(final String tt) {
        if (tt == null) {
            return "HTML";
        }
        final String t = tt.trim().toUpperCase();
        return (t.equals("TXT") || t.equals("HTML") || t.equals("XHTML")) ? t : "HTML";
    }

    private static String emptyIfNull(final String s) {
        return s == null ? "" : s;
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped again; for input a&"b the result is a&amp;&quot;b. Null becomes an empty attribute
     * value.
     */
    private static String escapeAttr(final String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Same as escapeAttr but without quote escaping, which element text does not need; null
     * becomes empty text.
     */
    private static String escapeText(final String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Immutable pair produced by readFormMetadata and read only by xmlDataOpenTag.
     */
    private static final class FormMetadata {
        final String identifier;
        final String version;

        FormMetadata(final String identifier, final String version) {
            this.identifier = identifier;
            this.version = version;
        }
    }

    /**
     * Attribute values derived once in buildSignatureRefs and read by both reference builders; the
     * digest values are already Base64 text.
     */
    private static final class SignatureRefs {
        final String digestOid;
        final String xsdDigestValue;
        final String xsltDigestValue;
        final String mediaType;

        SignatureRefs(final String digestOid, final String xsdDigestValue, final String xsltDigestValue, final String mediaType) {
            this.digestOid = digestOid;
            this.xsdDigestValue = xsdDigestValue;
            this.xsltDigestValue = xsltDigestValue;
            this.mediaType = mediaType;
        }
    }

    private static final class XmlBytes {
        /**
         * Removes a leading BOM, any whitespace, the XML declaration and the whitespace after it.
         * For a UTF-8 BOM followed by an XML declaration, a newline and <root/>, the result starts
         * at <root/>. Null or empty input is returned unchanged, and a declaration-only input
         * yields an empty array.
         */
        static byte[] stripProlog(final byte[] xmlBytes) {
            if (xmlBytes == null || xmlBytes.length == 0) {
                return xmlBytes;
            }

            int i = bomLength(xmlBytes);
            final int declStart = skipWhitespace(xmlBytes, i);

            // without a complete XML declaration only the BOM is dropped
            if (!startsWithAt(xmlBytes, declStart, (byte) '<', (byte) '?', (byte) 'x', (byte) 'm', (byte) 'l')) {
                // Copying from i rather than declStart keeps any whitespace that preceded the
                // content.
                return copyRange(xmlBytes, i, xmlBytes.length);
            }

            // Finds the first ?> from the declaration start. The ? at declStart+1 is followed by
            // x, so it cannot match there.
            final int endQuestion = indexOfDeclarationEnd(xmlBytes, declStart, (byte) '?');
            if (endQuestion < 0) {
                return copyRange(xmlBytes, i, xmlBytes.length);
            }

            // endQuestion points at the ?, so adding 2 lands just past the >.
            int start = skipWhitespace(xmlBytes, endQuestion + 2);
            return copyRange(xmlBytes, start, xmlBytes.length);
        }

        /**
         * Bytes are masked with 0xFF because Java bytes are signed; without the mask, 0xEF would
         * be read as -17 and never match. The three-byte UTF-8 mark is tested before the two-byte
         * UTF-16 marks.
         */
        private static int bomLength(final byte[] b) {
            if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
                return 3; // UTF-8
            }
            if (b.length >= 2) {
                final int b0 = b[0] & 0xFF;
                final int b1 = b[1] & 0xFF;
                if (b0 == 0xFE && b1 == 0xFF) {
                    return 2; // UTF-16BE
                }
                if (b0 == 0xFF && b1 == 0xFE) {
                    return 2; // UTF-16LE
                }
            }
            return 0;
        }

        /**
         * Skips only the four XML whitespace bytes. When the rest is all whitespace it returns
         * b.length, which startsWithAt then rejects through its bounds check.
         */
        private static int skipWhitespace(final byte[] b, final int i) {
            int k = i;
            while (k < b.length) {
                final byte c = b[k];
                if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                    k++;
                }
                else {
                    break;
                }
            }
            return k;
        }

        /**
         * Bounds are checked before comparing, so an offset near the end returns false instead of
         * reading past the array.
         */
        private static boolean startsWithAt(final byte[] b, final int offset, final byte... seq) {
            if (offset < 0 || offset + seq.length > b.length) {
                return false;
            }
            for (int k = 0; k < seq.length; k++) {
                if (b[offset + k] != seq[k]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The loop stops one short of the end so that b[k+1] stays in range. It returns the index
         * of q, or -1 if no q is directly followed by >.
         */
        private static int indexOfDeclarationEnd(final byte[] b, final int from, final byte q) {
            final int start = Math.max(0, from);
            for (int k = start; k + 1 < b.length; k++) {
                if (b[k] == q && b[k + 1] == '>') {
                    return k;
                }
            }
            return -1;
        }

        /**
         * When the range covers the whole array, the source itself is returned, so the result can
         * share storage with the caller's bytes; build only reads it. An empty or inverted range
         * gives a new empty array.
         */
        private static byte[] copyRange(final byte[] src, final int start, final int end) {
            if (start <= 0 && end >= src.length) {
                return src;
            }
            final int s = Math.max(0, start);
            final int e = Math.min(src.length, end);
            if (s >= e) {
                return new byte[0];
            }
            final byte[] out = new byte[e - s];
            System.arraycopy(src, s, out, 0, out.length);
            return out;
        }
    }

    /**
     * Holder passed to build. The arrays are stored as given, without copying, and the enclosing
     * class reads the private fields directly.
     */
    public static final class XdcParams {
        private final byte[] originalXml;
        private final String canonicalizerAlgorithm;
        private final String digestAlgorithm;

        private final String xsdUri;
        private final byte[] xsdHash;

        private final String xsltUri;
        private final byte[] xsltHash;
        private final String transformType;

        public XdcParams(final byte[] originalXml, final String canonicalizerAlgorithm, final String digestAlgorithm, final String xsdUri, final byte[] xsdHash, final String xsltUri,
                         final byte[] xsltHash, final String transformType) {
            this.originalXml = originalXml;
            this.canonicalizerAlgorithm = canonicalizerAlgorithm;
            this.digestAlgorithm = digestAlgorithm;

            this.xsdUri = xsdUri;
            this.xsdHash = xsdHash;

            this.xsltUri = xsltUri;
            this.xsltHash = xsltHash;
            this.transformType = transformType;
        }
    }
}
