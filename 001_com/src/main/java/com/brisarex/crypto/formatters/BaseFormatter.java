/*
 * Base for formatters that turn an ASN.1-backed value into entries on an OutputWriter: format
 * passes the value to the subclass's formatValue, which emits nested sections and named values
 * through the protected helpers here. Every helper ends in a writer call, and those taking objects
 * skip null values, so absent fields produce no entry. Hex bytes print as uppercase
 * space-separated pairs, dates in the default locale's long form in UTC, and OIDs by their
 * registered name or, when unregistered, as the dotted OID itself.
 */
package com.brisarex.crypto.formatters;

import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;

import com.brisarex.dortara.x509.PersonalUniqueSerial;

public abstract class BaseFormatter<T> {

    protected OutputWriter writer = null;

    /**
     * Shared by all formatters; its time zone is fixed to UTC in the static block below, so dates
     * print the same whatever the host zone is.
     */
    protected static final DateFormat dateFormat = DateFormat
            .getDateTimeInstance(DateFormat.LONG,
                    DateFormat.LONG,
                    Locale.getDefault(Locale.Category.FORMAT));

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final OidRegister registry = OidRegister.getInstance();

    /**
     * Parses only the first ASN.1 object in the bytes and returns a verbose dump; an IOException
     * from parsing becomes an unchecked RuntimeException.
     */
    public static String dumpAsString(byte[] x) {
        try {
            ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(x));
            ASN1Primitive o = is.readObject();
            return ASN1Dump.dumpAsString(o, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Spaces are removed, an odd length gets a leading zero, then a space goes before every even
     * index. Example: "abc" becomes "0abc", then " 0a bc", which is trimmed and uppercased to "0A
     * BC"; an empty string stays empty.
     */
    protected static String formatHexPairs(String hex) {
        String tmp = hex.replace(" ", "");

        if (tmp.length() % 2 == 1) {
            tmp = "0" + tmp;
        }

        String output = "";

        for (int i = 0; i < tmp.length(); i++) {
            if (i % 2 == 0) {
                output += " ";
            }
            output += String.valueOf(tmp.charAt(i));
        }

        return output.trim().toUpperCase();
    }

    public BaseFormatter(OutputWriter writer) {
        this.writer = writer;
    }

    public OutputWriter getWriter() {
        return writer;
    }

    public void format(T value) {
        formatValue(value);
    }

    protected abstract void formatValue(T value);

    protected void writeFlag(String name, boolean isCritical) {
        writer.writeFlag(name, isCritical);
    }

    /**
     * A section is a non-critical flag; each call must be matched by closeSection so the writer's
     * nesting stays balanced.
     */
    protected void openSection(String name) {
        writeFlag(name, false);
    }

    protected void closeSection() {
        writer.closeSection();
    }

    protected void writeNamedValue(String name, PersonalUniqueSerial value) {
        if (value == null)
            return;

        writeText(name, value.toString());
    }

    protected void writeText(String name, String value) {
        writeTextFlagged(name, value, false);
    }

    /**
     * A null value writes nothing, which is how optional fields drop out of the output.
     */
    protected void writeTextFlagged(String name, String value,
                                    boolean isCritical) {
        if (value == null)
            return;

        writer.writeValue(name, value, isCritical);
    }

    protected void writeTextWithLabel(String name, String extra, String value,
                                      boolean isCritical) {
        if (value == null)
            return;

        writer.writeNamedValue(name, extra, value, isCritical);
    }

    protected void writeBooleanValue(String name, boolean value) {
        writeText(name, writer.formatBoolean(value));
    }

    protected void writeInt(String name, int value) {
        writeText(name, Integer.toString(value));
    }

    protected void writeBytes(String name, byte[] value) {
        writeHexBytes(name, value, false);
    }

    protected void writeTime(String name, Time value) {
        writeDate(name, value.getDate());
    }

    /**
     * The whole DER encoding of the key info is printed as hex, labelled with the algorithm's
     * registered name; an IOException from encoding is rethrown unchecked.
     */
    protected void writePublicKeyInfo(String name, SubjectPublicKeyInfo value) {
        try {
            ASN1ObjectIdentifier oid = value.getAlgorithm().getAlgorithm();
            OidEntries.OidEntry oidEntry = registry.findEntry(oid.getId());

            writeNamedHexBytes(name, oidEntry.getName(), value.getEncoded(), false);
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Example: bytes 0x0A, 0xFF encode to "0aff" and print as "0A FF".
     */
    protected void writeHexBytes(String name, byte[] value, boolean isFlagged) {
        if (value == null)
            return;

        writeTextFlagged(name,
                formatHexPairs(Hex.encodeHexString(value)), isFlagged);
    }

    protected void writeNamedHexBytes(String name, String extra, byte[] value,
                                      boolean isFlagged) {
        if (value == null)
            return;

        writeTextWithLabel(name, extra, formatHexPairs(Hex.encodeHexString(value)), isFlagged);
    }

    protected void writeDate(String name, Date value) {
        if (value == null)
            return;

        writeText(name, dateFormat.format(value));
    }

    protected void writeOid(String name, ASN1ObjectIdentifier oid) {
        if (oid == null)
            return;

        writeText(name, registry.findEntry(oid.getId().toString()).getName());
    }

    protected void writeOptionalFlag(String name) {
        writer.writeOptionalFlag(name, false);
    }

    /**
     * Each extension is written under its registered name (or OID), with a verbose ASN.1 dump of
     * its value and its own critical flag.
     */
    protected void writeExtensionList(List<Extension> extensions) {
        for (Extension e : extensions) {
            writeTextFlagged(registry.findEntry(e.getExtnId().getId().toString()).getName(),
                    ASN1Dump.dumpAsString(e.getExtnValue(), true),
                    e.isCritical());
        }
    }

    protected void writeOidName(String name, String oid) {
        writeText(name, OidRegister.getInstance().findEntry(oid).getName());
    }

}
