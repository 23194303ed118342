/*
 * Looks up and creates Algorithm rows keyed by an oid string, with each write going through
 * BaseRepository's static persistEntity in its own transaction. findOrCreate queries first, and
 * only on a miss inserts a row with an id from the shared sequence and then reads it back.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.Algorithm;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockTimeoutException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

import java.util.List;

public class AlgorithmRepository {
    public static void persistAlgorithm(EntityManager em, Algorithm entity)
            throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException {
        BaseRepository.persistEntity(em, entity);
    }

    public static List<Algorithm> findByOid(EntityManager em, String oid) throws IllegalStateException,
            TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException {
        // Runs the named query Algorithm.findByOid with the oid bound to its "oid" parameter; an
        // empty list means no row exists yet.
        Query query = em.createNamedQuery("Algorithm.findByOid");
        query.setParameter("oid", oid);
        return query.getResultList();
    }

    public static Algorithm findOrCreate(EntityManager em, String oid) {
        List<Algorithm> algorithmList = findByOid(em, oid);
        if (!algorithmList.isEmpty()) {
            // When several rows share the oid, the first one returned wins.
            return algorithmList.get(0);
        } else {
            Algorithm algorithm = new Algorithm(BaseRepository.nextId(em), oid);
            AlgorithmRepository.persistAlgorithm(em, algorithm);
            // The row is read back after the commit; null is returned only if this second query
            // still finds nothing.
            algorithmList = findByOid(em, oid);
            return !algorithmList.isEmpty() ? algorithmList.get(0) : null;
        }
    }

}
