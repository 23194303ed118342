/*
 * Writes a certificate revocation list to an OutputWriter as a "Crl" section containing the
 * version, signature algorithm name, this and next update, the revoked certificates as one
 * multi-line value, and an "extensions" section with the authority key identifier, CRL number and
 * any unrecognized extensions. formatValue is the entry point and expects a CrlHolder.
 */
package com.brisarex.crypto.formatters;

import com.google.common.base.Joiner;

import java.math.BigInteger;
import java.util.Collection;

import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CRLEntryHolder;

import com.brisarex.dortara.x509.CrlHolder;

public class CrlFormatter extends BaseFormatter {

    public CrlFormatter(OutputWriter writer) {
        super(writer);
    }

    protected void writeCrl(CrlHolder value) {
        openSection("Crl");

        OidRegister registry = OidRegister.getInstance();

        writeInt("versionNumber", value.getVersionNumber());
        writeText("signatureAlgorithm", registry.findEntry(value.getSignatureAlgorithm().getAlgorithm().getId()).getName());

        writeDate("thisUpdate", value.getThisUpdate().getDate());
        // Next update is optional; a null date makes writeDate write nothing.
        writeDate("nextUpdate", value.getNextUpdate() != null ? value.getNextUpdate().getDate() : null);

        writeRevokedCertificates(value, value.getRevokedCertificates());

        writeCrlExtensions(value);

        closeSection();

    }

    /**
     * Builds one line per revoked entry, "SERIAL, date, reason", with the reason dropped by
     * skipNulls when absent, and labels the block with the entry count. Example: two entries give
     * label "2" and two lines, each ending in a newline; an empty list still writes label "0" with
     * an empty value.
     */
    private void writeRevokedCertificates(CrlHolder ch,
                                          Collection<X509CRLEntryHolder> values) {
        StringBuilder sb = new StringBuilder();
        for (X509CRLEntryHolder e : values) {
            String serialNumber = formatHexPairs(new BigInteger(String.valueOf(e
                    .getSerialNumber())).toString(16));
            String revocationDate = dateFormat.format(e.getRevocationDate());
            CRLReason revocationReason = ch.getCrlReason(e);

            sb.append(
                    Joiner.on(", ")
                            .skipNulls()
                            .join(serialNumber, revocationDate, revocationReason)).append("\n");
        }
        writeTextWithLabel("revokedCertificates", String.valueOf(values.size()), sb.toString(),
                false);
    }

    private void writeCrlExtensions(CrlHolder value) {
        openSection("extensions");

        byte[] authorityKeyIdentifier = value.getAuthorityKeyIdentifier();

        if (authorityKeyIdentifier != null) {
            boolean isCritical = value
                    .hasCriticalExtension(X509Extension.authorityKeyIdentifier);
            // The raw key identifier bytes print as hex pairs.
            writeHexBytes("authorityKeyIdentifier",
                    authorityKeyIdentifier, isCritical);
        }

        CRLNumber crlNumber = value.getCrlNumber();

        if (crlNumber != null) {
            boolean isCritical = value
                    .hasCriticalExtension(X509Extension.cRLNumber);
            // The CRL number is written in decimal with its critical flag.
            writeTextFlagged("crlNumber", crlNumber.getCRLNumber().toString(),
                    isCritical);
        }

        writeExtensionList(value.getUnrecognizedExtensions());

        closeSection();
    }

    @Override
    protected void formatValue(Object value) {
        writeCrl((CrlHolder) value);
    }
}
