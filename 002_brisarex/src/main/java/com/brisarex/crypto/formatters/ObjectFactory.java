package com.brisarex.crypto.formatters;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB scans to learn how to build the classes of this package when a context is created
 * from the package name.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.brisarex.crypto.formatters
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OidEntries }
     */
    public OidEntries createOidEntries() {
        return new OidEntries();
    }

    /**
     * Create an instance of {@link OidEntries.OidEntry }
     */
    public OidEntries.OidEntry createOidEntriesOidEntry() {
        return new OidEntries.OidEntry();
    }

}
