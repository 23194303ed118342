/*
 * Creates single HashValue rows, each holding one hash linked to its algorithm and to the group it
 * belongs to. Persistence goes through BaseRepository's static persistEntity, so every row commits
 * in its own transaction.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.Algorithm;
import com.brisarex.dortara.database.entity.HashValue;
import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.exceptions.InsertDatabaseException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

public class HashValueRepository {

    public static HashValue persistHashValue(EntityManager em, HashValue entity)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            InsertDatabaseException {
        return BaseRepository.persistEntity(em, entity);
    }

    public static HashValue createHashValue(EntityManager em, Algorithm algorithm, byte[] hash,
            HashValues hashValues)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            InsertDatabaseException {
        // The id comes from the shared SeqTable sequence, itself a committed insert, before the
        // hash row is written.
        HashValue hashValue = new HashValue(BaseRepository.nextId(em), hash);
        hashValue.setAlgorithm(algorithm);
        hashValue.setHashValues(hashValues);
        persistHashValue(em, hashValue);
        // Returns the same object that was passed to persist.
        return hashValue;
    }
}
