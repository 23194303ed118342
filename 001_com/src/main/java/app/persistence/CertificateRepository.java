/*
 * Stores X.509 certificates together with a group of hash values, and finds them by hash, id or
 * issuer data. A certificate is identified by hashing its DER encoding with the lookup hash
 * algorithm and matching that hash against HashValue rows. Creation writes four hashes into one
 * HashValues group, each tied to its Algorithm row. It then persists the Certificate pointing at
 * that group and, optionally, at a CRL download entry. findOrCreate and createIfMissing combine
 * the lookup and create paths, and native queries pass through rewriteLobComparisons so binary
 * columns compare correctly on each database.
 */
package app.persistence;

import com.brisarex.common.CommonUtils;
import com.brisarex.common.DateLimits;
import com.brisarex.dortara.database.entity.Algorithm;
import com.brisarex.dortara.database.entity.Certificate;
import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.entity.WebCrlUpdate;
import com.brisarex.dortara.database.exceptions.InsertDatabaseException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockTimeoutException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import pki.AlgorithmLookup;
import pki.CertificateData;
import app.persistence.HashCalculator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateRepository extends BaseRepository {
    public final static Logger logger = LogManager.getLogger(CertificateRepository.class);

    public CertificateRepository(EntityManager entityManager, HashCalculator hashCalculator,
                                 AlgorithmLookup algorithmLookup) {
        super(entityManager, hashCalculator, algorithmLookup);
    }

    public void deleteById(Integer certificateId) {
        // The delete runs inside the shared transaction and is committed right after
        // executeUpdate.
        Query query = transaction.begin().createNamedQuery("Certificate.deleteById");
        query.setParameter("id", certificateId);
        query.executeUpdate();
        transaction.commit();
    }

    public List<Certificate> findAll() {
        // Reads outside any transaction through the plain EntityManager.
        Query query = entityManager.createNamedQuery("Certificate.findAll");
        return query.getResultList();
    }

    public Certificate findById(Integer certificateId) {
        return entityManager.find(Certificate.class, certificateId);
    }

    public boolean isStored(CertificateData cert) throws IllegalStateException, TransactionRequiredException,
            QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, IOException {

        // Hashing the DER bytes with the lookup algorithm gives the same value that storeHash
        // wrote for this certificate in create, which is what the query below matches.
        byte[] hash = hashCalculator.hash(options.lookupHashAlgorithm(), cert.getEncoded("DER"));
        // Read from the inside out: find the Algorithm id whose oid is the lookup algorithm name,
        // then the HashValue of that algorithm with an equal hash, then its HashValues group, and
        // finally the certificate in that group. Each max keeps its subquery to a single value so
        // the "=" comparisons hold.
        String query = rewriteLobComparisons(" " + //
                "SELECT certDb.id FROM Certificate certDb " + //
                " where certDb.hashValues = " + //
                " (select max(HashValues.id) from HashValues " + //
                "  where HashValues.id = (select max(HashValue.hashValues) from HashValue " + //
                "  where HashValue.algorithm = ( select max(Algorithm.id) from Algorithm " + //
                "  where Algorithm.oid = ?) " + //
                "  and dortara.equalsLob(HashValue.hashValue,?)" + //
                "  ) " + //
                ")");
        Query q = entityManager.createNativeQuery(query);
        // The algorithm name is bound as Algorithm.oid because storeHash records the name string
        // itself as the oid through AlgorithmRepository.findOrCreate.
        q.setParameter(1, options.lookupHashAlgorithm());
        q.setParameter(2, hash);
        // Only existence matters here; no entity is loaded.
        return !q.getResultList().isEmpty();
    }

    public Certificate findByData(CertificateData cert) throws IllegalStateException, TransactionRequiredException,
            QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, IOException {
        // Uses the same hash and query as isStored, but then loads the first matching id as an
        // entity.
        byte[] hash = hashCalculator.hash(options.lookupHashAlgorithm(), cert.getEncoded("DER"));
        String query = rewriteLobComparisons(" " + //
                "SELECT certDb.id FROM Certificate certDb " + //
                " where certDb.hashValues = " + //
                " (select max(HashValues.id) from HashValues " + //
                "  where HashValues.id = (select max(HashValue.hashValues) from HashValue " + //
                "  where HashValue.algorithm = ( select max(Algorithm.id) from Algorithm " + //
                "  where Algorithm.oid = ?) " + //
                "  and dortara.equalsLob(HashValue.hashValue,?)" + //
                "  ) " + //
                ")");
        Query q = entityManager.createNativeQuery(query);
        q.setParameter(1, options.lookupHashAlgorithm());
        q.setParameter(2, hash);

        List<Object> results = q.getResultList();
        if (results.isEmpty()) {
            return null;
        } else {
            // The native query hands back the id as a raw Object, so it is converted with
            // CommonUtils.toInteger before find.
            return findById(CommonUtils.toInteger(results.get(0)));
        }
    }

    public Certificate findByHash(String algorithm, byte[] hash) throws IllegalStateException,
            TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException,
            NoSuchAlgorithmException {
        // Unlike findByData, the caller supplies both the algorithm name and a precomputed hash.
        // Any of the four stored algorithms can therefore be used, as long as its name matches the
        // recorded oid.
        String query = rewriteLobComparisons(" " +//
                "SELECT certDb.id FROM Certificate certDb " +//
                " where certDb.hashValues = " + //
                " (select max(HashValues.id) from HashValues " + //
                "  where HashValues.id = (select max(HashValue.hashValues) from HashValue " + //
                "  where HashValue.algorithm = ( select max(Algorithm.id) from Algorithm " + //
                "  where Algorithm.oid = ? )" + //
                "   and dortara.equalsLob(HashValue.hashValue,?)" + //
                " ) " + //
                ")");
        Query q = entityManager.createNativeQuery(query);
        q.setParameter(1, algorithm);
        q.setParameter(2, hash);

        List<Object> results = q.getResultList();
        if (results.isEmpty()) {
            return null;
        } else {
            return findById(CommonUtils.toInteger(results.get(0)));
        }
    }

    public List<Certificate> findCaCertificates(CertificateData cert, Date validAt) throws IllegalStateException,
            TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException,
            NoSuchAlgorithmException, IOException {
        // Finds issuer candidates: CA certificates whose subject equals this certificate's issuer,
        // whose subject key identifier equals its authority key identifier, and whose validity
        // covers validAt.
        String query = rewriteLobComparisons(
                "select c.id from Certificate c where c.isCA = ? and dortara.equalsLob(c.subject,?) and dortara.equalsLob(c.subjectKeyIdentifier,?) and c.validFrom <= ? and c.validTo >= ? ");
        Query q = entityManager.createNativeQuery(query);
        q.setParameter(1, true);
        q.setParameter(2, cert.getIssuerEncoded("DER"));
        q.setParameter(3, cert.getAuthorityKeyIdentifier());
        // The same instant binds both bounds, so a match needs validFrom <= validAt <= validTo.
        q.setParameter(4, validAt);
        q.setParameter(5, validAt);
        // Each returned id is loaded separately with find, so n candidates cost n lookups.
        return (List<Certificate>) q.getResultList().stream()
                .map(o -> entityManager.find(Certificate.class, CommonUtils.toInteger(o)))
                .collect(Collectors.toList());
    }

    private void storeHash(byte[] data, String algorithm, HashValues hashValues)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            LockTimeoutException,
            NoSuchAlgorithmException,
            InsertDatabaseException {
        // Each call adds one HashValue to the shared group and creates the Algorithm row for the
        // name on first use; every step commits in its own transaction.
        byte[] hash = hashCalculator.hash(algorithm, data);
        Algorithm algorithm2 = AlgorithmRepository.findOrCreate(entityManager, algorithm);
        HashValueRepository.createHashValue(entityManager, algorithm2, hash, hashValues);
    }

    /**
     * Attaches the CRL url of the supplied data to the certificate and returns the merged certificate.
     *
     * @param cert certificate to attach crl to
     * @param certData cert data supplying the CRL url to attach
     * @return merged Certificate; its CRL reference is null if the url of the supplied data is null
     */
    private Certificate attachCrl(Certificate cert, CertificateData certData) {
        // A null url clears the certificate's CRL reference rather than keeping the old one.
        String crlUrl = certData.getCrlUrl();
        WebCrlUpdate wcu = null;
        if (crlUrl != null) {
            wcu = WebCrlUpdateDao.findOrCreate(entityManager, crlUrl);
        }
        transaction.begin();
        cert.setCrlWeb(wcu);
        return mergeEntity(cert);
    }

    private Certificate create(CertificateData certData, boolean retrieveCrl)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            LockTimeoutException,
            NoSuchAlgorithmException, InsertDatabaseException, IOException {
        logger.entry(certData);
        // The DER encoding is computed once and reused for all four hashes and for the stored
        // data.
        byte[] certData2 = certData.getEncoded("DER");
        // store hashes
        HashValues hashValues = HashValuesRepository.createHashValues(entityManager);
        storeHash(certData2, options.firstHashAlgorithm(), hashValues);
        storeHash(certData2, options.secondHashAlgorithm(), hashValues);
        storeHash(certData2, options.thirdHashAlgorithm(), hashValues);
        // The lookup hash is stored as well, so findByData can find this certificate afterwards.
        storeHash(certData2, options.lookupHashAlgorithm(), hashValues);
        // create/merge couple of dependent objects to be attached
        // webCrlUpdate
        WebCrlUpdate webCrlUpdate = null;
        // A CRL download entry is linked only when requested and when the certificate names a url;
        // otherwise crlWeb stays null.
        if (retrieveCrl && certData.getCrlUrl() != null) {
            webCrlUpdate = WebCrlUpdateDao.findOrCreate(entityManager, certData.getCrlUrl());
        }
        // persist root entity
        Certificate certificate = new Certificate(nextId());
        // Both validity dates pass through DateLimits.capToMaxDate before storage.
        certificate.setValidFrom(DateLimits.capToMaxDate(certData.getNotBefore().getDate()));
        certificate.setValidTo(DateLimits.capToMaxDate(certData.getNotAfter().getDate()));
        certificate.setIssuer(certData.getIssuerEncoded("DER"));
        certificate.setSubject(certData.getSubjectEncoded("DER"));
        // use a fixed sized zero-filled key id as default substitute
        // when the subject key identifier is missing (null-referenced)
        byte[] ski_def = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        certificate.setAuthorityKeyIdentifier(certData.getAuthorityKeyIdentifier());
        certificate.setSubjectKeyIdentifier(certData.getSubjectKeyIdentifier() == null ? ski_def
                : certData.getSubjectKeyIdentifier()); // null possible
        certificate.setData(certData2);
        // The serial number is stored as its DER encoding, not as a number.
        certificate.setSerialNumber(certData.getCertificateStructure().getSerialNumber().getEncoded("DER"));
        certificate.setIsCA(certData.getBasicConstraints().isCa());
        certificate.setHashValues(hashValues);
        certificate.setCrlWeb(webCrlUpdate);
        // The root entity is committed last, after the hash rows and ids have each been committed
        // in their own transactions.
        certificate = persistEntity(certificate);
        return logger.exit(certificate);
    }

    public Certificate findOrCreate(CertificateData certData, boolean retrieveCrl)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            LockTimeoutException,
            NoSuchAlgorithmException, InsertDatabaseException, IOException {
        // An existing certificate is changed only in its CRL link, and only when retrieveCrl is
        // set.
        Certificate certificate = findByData(certData);
        if (certificate == null) {
            certificate = create(certData, retrieveCrl);
        } else {
            if (retrieveCrl) {
                certificate = attachCrl(certificate, certData);
            }
        }
        return certificate;
    }

    public Certificate createIfMissing(CertificateData certData) throws IllegalStateException,
            TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException,
            NoSuchAlgorithmException, IOException, InsertDatabaseException {
        // Returns the new certificate, or null when an equal one is already stored, so a non-null
        // result means this call inserted it. New entries always request CRL linking.
        Certificate certificate = findByData(certData);
        if (certificate == null) {
            certificate = create(certData, true);
        } else {
            certificate = null;
        }
        return certificate;
    }
}
