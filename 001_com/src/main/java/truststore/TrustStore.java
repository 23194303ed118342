/*
 * Tag-keyed operations to add, check for and remove a stored certificate.
 */
package truststore;

public interface TrustStore {
    void storeCertificate(String tag, byte[] certificate);

    boolean hasCertificate(String tag);

    void deleteCertificate(String tag);
}
