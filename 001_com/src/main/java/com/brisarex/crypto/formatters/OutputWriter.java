/*
 * Output sink the formatters write through: flags open sections that closeSection ends, values and
 * labelled values carry a critical flag, and the format methods turn booleans, ints and key usage
 * into text.
 */
package com.brisarex.crypto.formatters;

import org.bouncycastle.asn1.x509.KeyUsage;

public abstract class OutputWriter<T> {

    public abstract void writeFlag(String name, boolean isCritical);

    public abstract void closeSection();

    public abstract void writeValue(String name, String value, boolean isCritical);

    public abstract void writeNamedValue(String name, String extra, String value, boolean isCritical);

    public abstract void writeOptionalFlag(String name, boolean isCritical);

    public abstract String formatBoolean(Boolean value);

    public abstract String formatBooleanLabel(Boolean value);

    public abstract String formatInt(int value);

    public abstract String formatKeyUsage(KeyUsage value);
}
