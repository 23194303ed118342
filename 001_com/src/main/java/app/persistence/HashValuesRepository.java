/*
 * Creates the empty HashValues group rows that hash values attach to, taking each id from the
 * shared sequence and committing each row in its own transaction.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.exceptions.InsertDatabaseException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

public class HashValuesRepository {

    public static HashValues persistHashValues(EntityManager em, HashValues entity)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            InsertDatabaseException {
        // A fresh HashValues carrying only the argument's id is persisted, not the argument
        // itself, so callers must keep using the returned instance.
        return BaseRepository.persistEntity(em, new HashValues(entity.getId()));
    }

    public static HashValues createHashValues(EntityManager em)
            throws IllegalStateException,
            TransactionRequiredException,
            QueryTimeoutException,
            PersistenceException,
            InsertDatabaseException {
        HashValues hashValues = new HashValues(BaseRepository.nextId(em));
        // The object built here only carries the id; the returned one is what is stored.
        return persistHashValues(em, hashValues);
    }
}
