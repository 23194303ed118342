package com.brisarex.dortara.webclient.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entry of the certificate combo box: the key store alias and the encoded certificate, shown
 * by its common name and validity.
 */
public class CertificateModel {
    private final String alias;
    private final String commonName;
    private final String serialNumber;
    private final Date validFrom;
    private final Date validTo;
    private final byte[] encoded;

    public CertificateModel(String alias, String commonName, String serialNumber, Date validFrom, Date validTo, byte[] encoded) {
        this.alias = alias;
        this.commonName = commonName;
        this.serialNumber = serialNumber;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.encoded = encoded;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getEncoded() {
        return encoded;
    }

    @Override
    public String toString() {
        // SimpleDateFormat must not be shared between threads, so each call makes its own. Dates
        // use the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        // The combo box shows this text: the name, both validity dates as dd.MM.yyyy, and the
        // serial number.
        return commonName + " (" + format.format(validFrom) + " - " + format.format(validTo) + ", " + serialNumber + ")";
    }
}
