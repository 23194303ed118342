package com.brisarex.crypto.trustedList;

import com.google.common.base.Optional;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.brisarex.dortara.crypto.DigestUtil;
import com.brisarex.dortara.x509.CertificateHolder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.etsi.uri._02231.v2_.DigitalIdentityType;
import org.etsi.uri._02231.v2_.TSPServiceType;
import org.etsi.uri._02231.v2_.TSPType;

/**
 * Indexes one trust service provider's services by the SHA-1 digest of their X.509 digital
 * identities, filling the index lazily per certificate.
 */
public class TrustedServiceIndex {

    private static Logger LOG = LogManager.getLogger(TrustedServiceIndex.class);
    private final TSPType tspType;
    /**
     * Keyed by ByteBuffer because byte arrays compare by identity, while ByteBuffer equality
     * compares the remaining bytes, so equal digests find the same entry.
     */
    private final Map<ByteBuffer, List<TspService>> servicesByCertificate = new HashMap<>();

    private TrustedServiceIndex(TSPType tspType) {
        this.tspType = tspType;
    }

    /**
     * Creates a new service index for a trust service provider
     *
     * @param tspType trust service provider
     * @return A new trust service index
     */
    public static TrustedServiceIndex of(TSPType tspType) {
        return new TrustedServiceIndex(tspType);
    }

    /**
     * Finds the first service entry for a certificate with the requested service type.
     * <p>
     * The strategy does not ensure a deterministic result, if a tsp manages multiple certificate
     * with same digital id, or one digital id is registered for multiple service entries with different
     * service types.
     *
     * @param serviceType the type of service(s) to find the certificate for
     * @param certificate certificate to be verified
     * @return The first matching service entry for the requested service type, or null if such service does not exist
     */
    public TspService findService(CertificateHolder certificate, Collection<String> serviceType) {
        if (certificate == null) {
            throw new IllegalArgumentException("certificate could not be null.");
        }

        // Key must be built with the same SHA-1 digest as in loadServices, or lookups never match.
        ByteBuffer key = ByteBuffer.wrap(certificate.getHash("SHA1"));
        try {

            // Any failure, including one from loadServices, is logged and rethrown unchecked.
            List < TspService > services = this.loadServices(key);

            // A null or empty type filter means any service matches, so the first indexed service
            // is returned.
            if(serviceType!=null && !serviceType.isEmpty()) {
                for(TspService s : services) {
                    if(s.isServiceTypeIn(serviceType)) {
                        return s;
                    }
                }
                return null;
            }
            else  {
                // The loop only takes the first element; an empty list falls through to null.
                for(TspService s : services) {
                    return s;
                }
                return null;
            }

        } catch (Exception e) {
            LOG.catching(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the first certificate to a requested certificate and validity date.
     * <p>
     * The strategy searches the registered services within the trusted service list
     * and finds all matching service entries for the passed certificate.
     * <p>
     * If the digital identity of these services are associated with a x509Certificate,
     * the first matching certificate is returned.
     *
     * @param requestCert the certificate to be found
     * @param when        validity date, to only return certificates granted at that time
     * @return The first matching trusted certificate, or an absent value if no such certificate exists
     */
    public Optional<CertificateHolder> findCertificate(CertificateHolder requestCert, Date when) {
        if (requestCert == null) {
            throw new IllegalArgumentException("certificate could not be null");
        }

        // A provider without services yields absent rather than failing.
        if (tspType == null ||
                tspType.getTSPServices() == null ||
                tspType.getTSPServices().getTSPService() == null ||
                tspType.getTSPServices().getTSPService().isEmpty()) {
            return Optional.absent();
        }


        List<TSPServiceType> services = tspType.getTSPServices().getTSPService();
        for (TSPServiceType tspServiceType : services) {
            TspService currentService = new TspService(tspServiceType);
            // Services not granted at the requested date are skipped before their certificate is
            // inspected.
            if (!currentService.isGrantedAt(when)) {
                continue;
            }

            java.util.Optional<DigitalIdentityType> digitalIdentityType = currentService.findX509Identity();
            // Only services whose identity carries an X.509 certificate can serve as an issuer
            // candidate.
            if (!digitalIdentityType.isPresent() || digitalIdentityType.get().getX509Certificate() == null) {
                continue;
            }

            CertificateHolder trustedCert = new CertificateHolder(digitalIdentityType.get().getX509Certificate());
            // Returns the first service certificate that issued the request, in list order; later
            // matches are ignored.
            if (requestCert.isIssuedByDontCheckSignature(trustedCert) && requestCert.checkCertificateSignature(trustedCert)) {
                return Optional.of(trustedCert);
            }
        }

        return Optional.absent();
    }

    /**
     * Returns the services whose digital identities include a certificate with this SHA-1 digest,
     * and reuses any list already held in the map for the key.
     */
    private List < TspService > loadServices(ByteBuffer key) {
        try {


            if(this.servicesByCertificate.containsKey(key)) {
                return this.servicesByCertificate.get(key);
            }

            // An empty list is returned when nothing matches, so callers never see null.
            List < TspService > serviceList = new LinkedList < > ();

            if (tspType == null ||
                    tspType.getTSPServices() == null ||
                    tspType.getTSPServices().getTSPService() == null ||
                    tspType.getTSPServices().getTSPService().isEmpty()) {
                return serviceList;
            }

            List<TSPServiceType> services = tspType.getTSPServices().getTSPService();
            for (TSPServiceType tspServiceType : services) {
                if (tspServiceType.getServiceInformation() == null ||
                        tspServiceType.getServiceInformation().getServiceDigitalIdentity() == null ||
                        tspServiceType.getServiceInformation().getServiceDigitalIdentity().getDigitalId() == null ||
                        tspServiceType.getServiceInformation().getServiceDigitalIdentity().getDigitalId().isEmpty()
                ) {
                    continue;
                }

                for (DigitalIdentityType digitalIdentityType : tspServiceType.getServiceInformation().getServiceDigitalIdentity().getDigitalId()) {

                    if (digitalIdentityType == null || digitalIdentityType.getX509Certificate() == null) {
                        continue;
                    }

                    // A service holding the same certificate in several digital ids is added once
                    // per matching id.
                    if(key.equals(ByteBuffer.wrap(DigestUtil.digest("SHA1", digitalIdentityType.getX509Certificate())))) {
                        serviceList.add( new TspService(tspServiceType));
                    }
                }
            }



            return serviceList;
        } catch (Exception e) {
            LOG.error("Could not load TSPType for certificate " + new String(key.array()), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Equal only to itself or to the exact TSPType instance it wraps, compared by reference; this
     * lets the cache find an index by its TSPType.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TrustedServiceIndex) {
            return obj == this;
        } else if (obj instanceof TSPType) {
            return obj == this.tspType;
        }
        return false;
    }
}
