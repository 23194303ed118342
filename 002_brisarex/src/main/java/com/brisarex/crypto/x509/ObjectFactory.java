package com.brisarex.crypto.x509;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for this package; the factory methods let it build the root element and its nested
 * policy type.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.brisarex.crypto.x509
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MandateCertificationPolicyEntries }
     */
    public MandateCertificationPolicyEntries createMandateCertificationPolicyEntries() {
        return new MandateCertificationPolicyEntries();
    }

    /**
     * Create an instance of {@link MandateCertificationPolicyEntries.MandateCertificationPolicy }
     */
    public MandateCertificationPolicyEntries.MandateCertificationPolicy createMandateCertificationPolicyEntriesMandateCertificationPolicy() {
        return new MandateCertificationPolicyEntries.MandateCertificationPolicy();
    }

}
