/*
 * Collects the callbacks of the OutputWriter formatter into a tree of CertificateNode objects.
 * startTree must run first to create the "Root" node that current points to. writeFlag then opens
 * a child section and descends into it, closeSection returns to the parent kept on the stack, and
 * the value and optional-flag writers add leaves to the current section. Keys are localized
 * through the given LocalizedStrings when it knows them, and the format methods turn booleans,
 * status codes and key usage bits into localized text.
 */
package com.brisarex.dortara.app.implementations.views.modelsAndRenderers;

import app.ui.LocalizedStrings;
import app.ui.Services;

import com.brisarex.common.CommonUtils;
import com.brisarex.crypto.formatters.OutputWriter;

import java.util.Stack;

import org.bouncycastle.asn1.x509.KeyUsage;

public class TreeBuilder extends OutputWriter<CertificateNode> {
    LocalizedStrings settings;
    CertificateNode root;
    CertificateNode current;
    Stack<CertificateNode> parents = new Stack<>();

    public TreeBuilder(LocalizedStrings formatter) {
        this.settings = formatter;
    }

    public CertificateNode getRoot() {
        return root;
    }

    public TreeBuilder startTree() {
        root = new CertificateNode("Root");
        current = root;
        return this;
    }

    @Override
    public void writeFlag(String key, boolean flag) {
        key = translate(key);
        CertificateNode n = new CertificateNode(key);
        current.getChildren().add(n);
        // The parent is pushed so closeSection can restore it. Each writeFlag must be matched by
        // one closeSection, and an unmatched closeSection throws from the empty stack.
        parents.push(current);
        current = n;
    }

    @Override
    public void closeSection() {
        current = parents.pop();
    }

    @Override
    public void writeValue(String key, String value, boolean indent) {
        // The value also serves as the long name.
        writeNamedValue(key, value, value, indent);
    }

    @Override
    public void writeNamedValue(String shortName, String longName, String value, boolean indent) {
        shortName = translate(shortName);
        CertificateNode n = new CertificateNode(shortName, longName, value);
        current.getChildren().add(n);
    }


    @Override
    public void writeOptionalFlag(String key, boolean flag) {
        // Unlike writeFlag, this adds a leaf and does not descend, so no closeSection follows it.
        key = translate(key);
        CertificateNode n = new CertificateNode(key);
        current.getChildren().add(n);
    }

    @Override
    public String formatBoolean(Boolean value) {
        return value ? app.common.strings.StringBundles.buttons.yes() : app.common.strings.StringBundles.buttons.no();
    }

    private String translate(String key) {
        // Unknown keys are kept as given, so raw identifiers still show.
        return settings.hasKey(key) ? settings.getString(key) : key;
    }

    @Override
    public String formatBooleanLabel(Boolean value) {
        return value ? app.security.strings.SecurityStringBundles.signatureValidationStatus.valid() : app.security.strings.SecurityStringBundles.signatureValidationStatus.invalid();
    }

    @Override
    public String formatInt(int i) {
        String name;
        // Maps 0, 1 and 2 to indeterminate, invalid and valid; any other code prints as its
        // decimal number, so 5 gives "5".
        switch (i) {
            case 0:
                name = app.security.strings.SecurityStringBundles.policy.indeterminate();
                break;
            case 1:
                name = app.security.strings.SecurityStringBundles.signatureValidationStatus.invalid();
                break;
            case 2:
                name = app.security.strings.SecurityStringBundles.signatureValidationStatus.valid();
                break;
            default:
                name = Integer.toString(i);
        }
        return name;
    }

    @Override
    public String formatKeyUsage(KeyUsage kUsage) {
        // Tests bits 0 to 8 of the key usage bytes and joins the names of the set bits with ", ".
        // For example, bits 0 and 1 set give the digital signature and non-repudiation names
        // separated by a comma, and no bits set give an empty string.
        StringBuilder sb = new StringBuilder();
        final byte[] bytes = kUsage.getBytes();
        // bit indexes follow the order of the X.509 key usage bits
        if (CommonUtils.getBit(bytes, 0)) {
            appendSeparated(sb, Services.securityStrings.certificate.digitalSignature());
        }
        if (CommonUtils.getBit(bytes, 1)) {
            appendSeparated(sb, Services.securityStrings.certificate.nonRepudiation());
        }
        if (CommonUtils.getBit(bytes, 2)) {
            appendSeparated(sb, Services.securityStrings.certificate.keyEncipherment());
        }
        if (CommonUtils.getBit(bytes, 3)) {
            appendSeparated(sb, Services.securityStrings.certificate.dataEncipherment());
        }
        if (CommonUtils.getBit(bytes, 4)) {
            appendSeparated(sb, Services.securityStrings.certificate.keyAgreement());
        }
        if (CommonUtils.getBit(bytes, 5)) {
            appendSeparated(sb, Services.securityStrings.certificate.keyCertSign());
        }
        if (CommonUtils.getBit(bytes, 6)) {
            appendSeparated(sb, app.security.strings.SecurityStringBundles.certificate.cRLSign());
        }
        if (CommonUtils.getBit(bytes, 7)) {
            appendSeparated(sb, Services.securityStrings.certificate.encipherOnly());
        }
        if (CommonUtils.getBit(bytes, 8)) {
            appendSeparated(sb, Services.securityStrings.certificate.decipherOnly());
        }
        return sb.toString();
    }

    void appendSeparated(StringBuilder sb, String s) {
        // The separator goes only before the second and later entries.
        if (sb.length() != 0) {
            sb.append(", ");
        }
        sb.append(s);
    }

}
