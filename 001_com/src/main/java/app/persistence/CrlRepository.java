/*
 * Stores certificate revocation lists and finds them by content hash, id or issuer. Creation
 * mirrors certificate storage: four hashes of the encoded CRL go into one HashValues group, then
 * the Crl row with issuer, authority key identifier, thisUpdate and raw data is persisted. The
 * find methods run native SQL through rewriteLobComparisons and load the matched id as an entity
 * with findById. findLatest and findLatestByIssuer return the row with the newest validFrom among
 * those matching the issuer and key identifier.
 */
package app.persistence;

import com.brisarex.common.CommonUtils;
import com.brisarex.common.DateLimits;
import com.brisarex.dortara.database.entity.Algorithm;
import com.brisarex.dortara.database.entity.Crl;
import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.exceptions.InsertDatabaseException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockTimeoutException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;
import jakarta.persistence.TypedQuery;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import pki.AlgorithmLookup;
import pki.CertificateData;
import pki.CrlData;
import app.persistence.HashCalculator;

public class CrlRepository extends BaseRepository {

    public CrlRepository(EntityManager o, HashCalculator hashCalculator, AlgorithmLookup algorithmLookup) {
        super(o, hashCalculator, algorithmLookup);
    }

    public Crl findLatest(CertificateData certData, Date startdate, Date enddate)
            throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException,
            LockTimeoutException, NoSuchAlgorithmException, IOException {
        String query = rewriteLobComparisons(
                "select c.id from Crl c where dortara.equalsLob(c.issuer,?) and dortara.equalsLob(c.autorityKeyIdentifier,?) and c.validFrom >= ? and c.validFrom <= ? order by c.validFrom desc");
        Query q = entityManager.createNativeQuery(query);
        // get either SKID or AKID
        byte[] keyID = certData.isSelfSigned() ? certData.getSubjectKeyIdentifier()
                : certData.getAuthorityKeyIdentifier();
        q.setParameter(1, certData.getIssuerEncoded("DER"));
        q.setParameter(2, keyID);
        // The window is inclusive on both ends: validFrom must lie between startdate and enddate.
        q.setParameter(3, DateLimits.capToMaxDate(startdate));
        q.setParameter(4, DateLimits.capToMaxDate(enddate));
        // Sorting by validFrom descending and keeping one row returns only the newest CRL in the
        // window. For example, CRLs with validFrom on day 1 and day 5 inside the window yield the
        // day 5 one.
        List<Object> results = q.setFirstResult(0).setMaxResults(1).getResultList();
        if (!results.isEmpty()) {
            return findById(CommonUtils.toInteger(results.get(0)));
        }
        return null;
    }

    public Crl findLatestByIssuer(byte[] issuer, byte[] akid) {
        String query = rewriteLobComparisons(
                "select c.id from Crl c where dortara.equalsLob(c.issuer,?) and dortara.equalsLob(c.autorityKeyIdentifier,?) order by c.validFrom desc");
        Query q = entityManager.createNativeQuery(query);
        // Unlike findLatest, no date window applies, and the key identifier is used as given.
        byte[] keyID = akid;
        q.setParameter(1, issuer);
        q.setParameter(2, keyID);
        List<Object> results = q.setFirstResult(0).setMaxResults(1).getResultList();
        if (!results.isEmpty()) {
            return findById(CommonUtils.toInteger(results.get(0)));
        }
        return null;
    }

    public Crl findByData(CrlData crl) throws IllegalStateException, TransactionRequiredException,
            QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, IOException {
        // The hash is taken over crl.getEncoded() with the lookup algorithm, the same bytes and
        // algorithm that create stores, so a CRL stored earlier is matched again.
        byte[] hash = hashCalculator.hash(options.lookupHashAlgorithm(), crl.getEncoded());
        String query = rewriteLobComparisons(" " + //
                "SELECT certDb.id FROM Crl certDb " + //
                " where certDb.hashValues = " + //
                " (select max(HashValues.id) from HashValues " + //
                "  where HashValues.id = (select max(HashValue.hashValues) from HashValue " + //
                "  where HashValue.algorithm = ( select max(Algorithm.id) from Algorithm " + //
                "  where Algorithm.oid = ? ) " + //
                "  and dortara.equalsLob(HashValue.hashValue,?)" + //
                " ) " + //
                ")");
        Query q = entityManager.createNativeQuery(query);
        // The algorithm name doubles as Algorithm.oid, since storeHash records it that way.
        q.setParameter(1, options.lookupHashAlgorithm());
        q.setParameter(2, hash);
        List<Object> results = q.getResultList();
        if (results.isEmpty()) {
            return null;
        } else {
            return findById(CommonUtils.toInteger(results.get(0)));
        }
    }

    public Crl findById(Integer crlId) {
        return entityManager.find(Crl.class, crlId);
    }

    public List<Integer> findAllIds() {
        // Returns ids only, leaving the caller to load each Crl with findById.
        TypedQuery<Integer> typedQuery = entityManager.createNamedQuery("Crl.findAllIds", Integer.class);

        return typedQuery.getResultList();
    }

    private void storeHash(byte[] data, String algorithm, HashValues hashValues) throws IllegalStateException,
            TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException,
            NoSuchAlgorithmException, InsertDatabaseException {
        // Adds one HashValue to the group under the Algorithm row for this name, creating that row
        // on first use.
        byte[] hash = hashCalculator.hash(algorithm, data);
        Algorithm algorithm2 = AlgorithmRepository.findOrCreate(entityManager, algorithm);
        HashValueRepository.createHashValue(entityManager, algorithm2, hash, hashValues);
    }

    private Crl create(CrlData crlData)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            LockTimeoutException,
            NoSuchAlgorithmException, InsertDatabaseException, IOException {
        // store hashes
        HashValues hashValues = HashValuesRepository.createHashValues(entityManager);
        // The encoding is taken once and reused for the hashes and for the stored data.
        byte[] data = crlData.getEncoded();
        storeHash(data, options.firstHashAlgorithm(), hashValues);
        storeHash(data, options.secondHashAlgorithm(), hashValues);
        storeHash(data, options.thirdHashAlgorithm(), hashValues);
        storeHash(data, options.lookupHashAlgorithm(), hashValues);
        // persist root entity
        Crl crl = new Crl(nextId());
        // validFrom holds the CRL's thisUpdate time, which the findLatest queries filter and sort
        // by.
        crl.setValidFrom(crlData.getThisUpdate().getDate());
        crl.setIssuer(crlData.getIssuer().getEncoded("DER"));
        crl.setAutorityKeyIdentifier(crlData.getAuthorityKeyIdentifier());
        crl.setData(data);
        crl.setHashValues(hashValues);
        crl = persistEntity(crl);
        return crl;
    }

    public Crl findOrCreate(CrlData crlData) throws IllegalStateException, TransactionRequiredException,
            QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException,
            InsertDatabaseException, IOException {
        Crl crl = findByData(crlData);
        // An existing CRL is returned unchanged.
        if (crl == null) {
            crl = create(crlData);
        }
        return crl;
    }

    public Crl createIfMissing(CrlData crlData) throws IllegalStateException, TransactionRequiredException,
            QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, IOException,
            InsertDatabaseException {
        Crl crl = findByData(crlData);
        if (crl == null) {
            crl = create(crlData);
        } else {
            // Null signals that the CRL was already stored, so a non-null result always means this
            // call created it.
            crl = null;
        }
        return crl;
    }

    public void deleteById(Integer crlId) {
        // Runs inside the instance transaction and commits right after the delete.
        Query query = transaction.begin().createNamedQuery("Crl.deleteById");
        query.setParameter("id", crlId);
        query.executeUpdate();
        transaction.commit();
    }

}
