/*
 * Persists signature policies and finds them again by content: the policy bytes are hashed with
 * four configured algorithm OIDs, those digests and the provider's own digests go into one
 * HashValues group, and the policy entity points at that group. Lookup recomputes only the fourth
 * algorithm's digest, matches it against stored HashValue rows through a native query, then loads
 * the entity by id. findOrCreate and createIfAbsent both run this lookup before creating and
 * differ only in what they return when a match exists. Reads use the inherited entity manager,
 * while deleteByOid works through the inherited transaction and commits it.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.database.exceptions.InsertDatabaseException;
import com.google.common.base.Optional;

import settings.AlgorithmLookup;
import settings.CertificateSettings;
import settings.SignaturePolicyProvider;
import com.brisarex.common.CommonUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockTimeoutException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SignaturePolicyDao extends BaseRepository {

    /**
     * The same lookup handed to the superclass, kept here to supply the four algorithm OIDs that
     * content is hashed with.
     */
    private final AlgorithmLookup hashAlgorithms;

    public SignaturePolicyDao(EntityManager entityManager, CertificateSettings certificateSettings, AlgorithmLookup algorithmLookup) {
        super(entityManager,certificateSettings,algorithmLookup);
        this.hashAlgorithms = algorithmLookup;
    }

    /**
     * Matches on the provider's raw bytes only; the provider's precomputed hashes play no part in
     * the lookup.
     */
    public SignaturePolicy findByRequest(SignaturePolicyProvider provider)
            throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException {
        byte[] data = provider.getData();
        return findByData(data);
    }

    public SignaturePolicy findByData(byte[] data)
            throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException {
        // Only the fourth OID is used for matching, so a stored policy is found through the
        // digests createPolicy stored under that same OID.
        byte[] hashValue = hashCalculator.calculateHashValue(hashAlgorithms.getFourth(), data);
        // Read from the inside out: take the highest Algorithm id for the OID, then the highest
        // HashValues group id among HashValue rows of that algorithm whose LOB equals the digest,
        // confirm that group exists, and return ids of policies pointing at it. The max() calls
        // make each subquery yield one value, so several equal digests resolve to the
        // highest-numbered group.
        String jpql =
                " SELECT certDb.id FROM SignaturePolicy certDb " + " where certDb.hashValues = " + " (select max(HashValues.id) " + "from HashValues   where HashValues.id = " + "(select max(HashValue.hashValues) " + "from HashValue   where HashValue.algorithm = ( select max(Algorithm.id) from Algorithm   where Algorithm.oid = ? )   and dortara.equalsLob(HashValue.hashValue,?) ) )";
        // The string runs as native SQL after rewriteLobComparisons, so the positional markers are
        // bound by index below.
        Query query = entityManager.createNativeQuery(rewriteLobComparisons(jpql));
        query.setParameter(1, hashAlgorithms.getFourth());
        query.setParameter(2, hashValue);
        @SuppressWarnings("unchecked")
        List<Object> res = query.getResultList();
        // No match gives null rather than an exception; otherwise only the first id is used, and
        // the entity is loaded in a second step through findById.
        if (res.isEmpty()) {
            return null;
        } else {
            return findById(CommonUtils.toInteger(res.get(0)));
        }
    }

    /**
     * Returns null when no row has this id, as EntityManager.find does.
     */
    public SignaturePolicy findById(Integer id) {
        SignaturePolicy entity = entityManager.find(SignaturePolicy.class, id);
        return entity;
    }

    private void storeHashed(byte[] data, String oid, HashValues hashValues) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException,
            NoSuchAlgorithmException, InsertDatabaseException, Exception {
        byte[] hv = hashCalculator.calculateHashValue(oid, data);
        HashValueRepository.createHashValue(entityManager, AlgorithmRepository.findOrCreate(entityManager, oid), hv, hashValues);
    }

    private void storeRaw(byte[] data, String oid, HashValues hashValues) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException,
            NoSuchAlgorithmException, InsertDatabaseException, Exception {
        HashValueRepository.createHashValue(entityManager, AlgorithmRepository.findOrCreate(entityManager, oid), data, hashValues);
    }

    /**
     * Builds one HashValues group holding, for each of the four OIDs, both the digest computed
     * here over the bytes and the digest the provider reports for that OID, which makes eight
     * createHashValue calls. The group is created before the policy so the policy can reference
     * it, and the policy id comes from nextId.
     */
    private SignaturePolicy createPolicy(SignaturePolicyProvider provider)
            throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, InsertDatabaseException, IOException,
            Exception {

        byte[] data = provider.getData();
        final HashValues hashValues = HashValuesRepository.createHashValues(entityManager);

        storeHashed(data, hashAlgorithms.getFirst(), hashValues);
        storeHashed(data, hashAlgorithms.getSecond(), hashValues);
        storeHashed(data, hashAlgorithms.getThird(), hashValues);
        storeHashed(data, hashAlgorithms.getFourth(), hashValues);

        storeRaw(provider.getHash(hashAlgorithms.getFirst()), hashAlgorithms.getFirst(), hashValues);
        storeRaw(provider.getHash(hashAlgorithms.getSecond()), hashAlgorithms.getSecond(), hashValues);
        storeRaw(provider.getHash(hashAlgorithms.getThird()), hashAlgorithms.getThird(), hashValues);
        storeRaw(provider.getHash(hashAlgorithms.getFourth()), hashAlgorithms.getFourth(), hashValues);

        SignaturePolicy signaturePolicy = new SignaturePolicy(nextId());
        signaturePolicy.setHashValues(hashValues);
        signaturePolicy.setOid(provider.getOid());

        signaturePolicy.setData(data);

        return persistEntity(signaturePolicy);
    }

    public SignaturePolicy findOrCreate(SignaturePolicyProvider request)
            throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, InsertDatabaseException, IOException,
            Exception {
        SignaturePolicy found = findByRequest(request);
        if (found == null) {
            return createPolicy(request);
        } else {
            return found;
        }
    }

    /**
     * Unlike findOrCreate, this returns null when a matching policy already exists, so a non-null
     * result means this call created it.
     */
    public SignaturePolicy createIfAbsent(SignaturePolicyProvider request) throws Exception, NoSuchAlgorithmException {
        SignaturePolicy found = findByRequest(request);
        if (found == null) {
            return createPolicy(request);
        } else {
            return null;
        }

    }

    public List<SignaturePolicy> findAll() {
        return entityManager.createNamedQuery("SignaturePolicy.findAll").getResultList();
    }

    /**
     * Several policies may share an OID; only the first row of the named query is returned,
     * wrapped in Guava's Optional, which is absent when nothing matches.
     */
    public Optional<SignaturePolicy> findByOid(String oid) {
        Query query = entityManager.createNamedQuery("SignaturePolicy.findByOid");
        query.setParameter("oid", oid);
        @SuppressWarnings("unchecked")
        List<SignaturePolicy> result = query.getResultList();
        if (result.isEmpty()) {
            return Optional.absent();
        }
        return Optional.of(result.get(0));
    }

    /**
     * Runs the same named query as findByOid but returns every match, or an empty list when there
     * is none.
     */
    public List<SignaturePolicy> findAllByOid(String oid) {
        Query query = entityManager.createNamedQuery("SignaturePolicy.findByOid");
        query.setParameter("oid", oid);
        @SuppressWarnings("unchecked")
        List<SignaturePolicy> result = query.getResultList();
        return result;
    }

    /**
     * Runs the bulk delete on the transaction's entity manager and commits at once, so the delete
     * is committed by this call rather than left to the caller.
     */
    public void deleteByOid(String oid) {
        Query query = transaction.getEntityManager().createNamedQuery("SignaturePolicy.deleteByOid");
        query.setParameter("oid", oid);
        query.executeUpdate();
        transaction.commit();
    }

}
