/*
 * Gives layered, null-guarded read access to a XAdES QualifyingProperties. The outer holder yields
 * Signed and Unsigned views, Unsigned yields an UnsignedSignature view, and these build the
 * PolicyEntry, DataObjectProperties and PanelModel wrappers. Each getX returns null exactly when
 * its hasX is false, so callers check hasX first or null-check the result. Every getter builds a
 * new wrapper on each call; none is cached.
 */
package properties;

import org.etsi.uri._01903.v1_3.QualifyingPropertiesType;
import org.etsi.uri._01903.v1_3.SignedPropertiesType;
import org.etsi.uri._01903.v1_3.UnsignedPropertiesType;
import org.etsi.uri._01903.v1_3.UnsignedSignaturePropertiesType;

/**
 * Read access to the QualifyingProperties of a XAdES signature; each part may be absent.
 */
public class QualifyingPropertiesHolder {

    /**
     * The SignedProperties: signature properties and data object properties.
     */
    public static class Signed {
        private final SignedPropertiesType properties;

        /**
         * This constructor is package-private and is called only from getSignedProperties, which
         * passes a non-null SignedPropertiesType.
         */
        Signed(SignedPropertiesType properties) {
            this.properties = properties;
        }

        public boolean hasSignedSignatureProperties() {
            return properties.getSignedSignatureProperties() != null;
        }

        public PolicyEntry getSignedSignatureProperties() {
            // A new PolicyEntry is made on each call, so two calls return distinct objects over
            // the same JAXB data.
            return hasSignedSignatureProperties() ? new PolicyEntry(properties.getSignedSignatureProperties()) : null;
        }

        public boolean hasSignedDataObjectProperties() {
            return properties.getSignedDataObjectProperties() != null;
        }

        public DataObjectProperties getSignedDataObjectProperties() {
            return hasSignedDataObjectProperties() ? new DataObjectProperties(properties.getSignedDataObjectProperties()) : null;
        }
    }

    /**
     * The UnsignedProperties.
     */
    public static class Unsigned {
        private final UnsignedPropertiesType properties;

        /**
         * Package-private; getUnsignedProperties calls it only when the UnsignedPropertiesType is
         * non-null.
         */
        Unsigned(UnsignedPropertiesType properties) {
            this.properties = properties;
        }

        public boolean hasUnsignedSignatureProperties() {
            return properties.getUnsignedSignatureProperties() != null;
        }

        public UnsignedSignature getUnsignedSignatureProperties() {
            return hasUnsignedSignatureProperties() ? new UnsignedSignature(properties.getUnsignedSignatureProperties()) : null;
        }
    }

    /**
     * The UnsignedSignatureProperties; content is present when it holds at least one property.
     */
    public static class UnsignedSignature {
        private final UnsignedSignaturePropertiesType properties;

        UnsignedSignature(UnsignedSignaturePropertiesType properties) {
            this.properties = properties;
        }

        public boolean hasContent() {
            // Any item counts, including ones PanelModel ignores, so content can be reported even
            // when every PanelModel list but otherArchiveTimeStamps stays empty.
            return !properties.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().isEmpty();
        }

        public PanelModel getContent() {
            // This is not guarded by hasContent: an empty list gives a PanelModel whose lists are
            // all empty. Each call parses the content again.
            return new PanelModel(properties);
        }
    }

    private final QualifyingPropertiesType properties;

    /**
     * A null properties is not rejected here, and every has or get call then throws a
     * NullPointerException.
     */
    public QualifyingPropertiesHolder(QualifyingPropertiesType properties) {
        this.properties = properties;
    }

    public boolean hasSignedProperties() {
        return properties.getSignedProperties() != null;
    }

    public Signed getSignedProperties() {
        return hasSignedProperties() ? new Signed(properties.getSignedProperties()) : null;
    }

    public boolean hasUnsignedProperties() {
        return properties.getUnsignedProperties() != null;
    }

    public Unsigned getUnsignedProperties() {
        return hasUnsignedProperties() ? new Unsigned(properties.getUnsignedProperties()) : null;
    }
}
