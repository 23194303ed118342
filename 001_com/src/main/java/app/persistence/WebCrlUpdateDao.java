/*
 * Static helpers for WebCrlUpdate rows keyed by a CRL link; each method takes the entity manager
 * or CertificateDatabase it works with, so the class holds no state. findOrCreate looks a link up,
 * persists a new row when it is absent and then reads it back, while updateNextUpdate changes the
 * stored next-update time through native SQL and commits.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.WebCrlUpdate;

import ixnelor.CertificateDatabase;
import com.brisarex.common.DateLimits;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockTimeoutException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

import java.util.Date;
import java.util.List;

public class WebCrlUpdateDao {
    private static void saveUpdate(EntityManager entityManager, WebCrlUpdate entity) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException {
        BaseRepository.persistEntity(entityManager, entity);
    }

    /**
     * Returns every row for the link, or an empty list when there is none; findOrCreate uses only
     * the first.
     */
    public static List<WebCrlUpdate> findByWebCrl(EntityManager entityManager, String crlLink) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException {
        Query query = entityManager.createNamedQuery("WebCrlUpdate.findByWebCrl");
        query.setParameter("webCrl", crlLink);

        @SuppressWarnings("unchecked")
        List<WebCrlUpdate> resultList = query.getResultList();
        return resultList;
    }

    public static List<WebCrlUpdate> findAll(EntityManager entityManager) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException {
        Query query = entityManager.createNamedQuery("WebCrlUpdate.findAll");
        @SuppressWarnings("unchecked")
        List<WebCrlUpdate> resultList = query.getResultList();

        return resultList;
    }

    public static void updateNextUpdate(CertificateDatabase certificateDatabase, String webCrl, Date timeToUpdate) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException {
        // Native SQL on the WebRalsaLia table; the positional markers are bound in order, the date
        // first and the link second.
        String sql = "UPDATE WebRalsaLia SET nextUpdate=? where webCrl=?";

        Query query = certificateDatabase.transaction.getEntityManager().createNativeQuery(sql);
        // The date goes through DateLimits.capToMaxDate before binding instead of being stored as
        // given.
        query.setParameter(1, DateLimits.capToMaxDate(timeToUpdate));
        query.setParameter(2, webCrl);
        query.executeUpdate();
        // Commits the transaction at once, so the update is committed when this returns.
        certificateDatabase.transaction.commit();
    }

    public static WebCrlUpdate findOrCreate(EntityManager entityManager, String crlLink) {
        List<WebCrlUpdate> found = findByWebCrl(entityManager, crlLink);
        if (!found.isEmpty()) {
            return found.get(0);
        }
        // A new row gets its id from BaseRepository.nextId and a Date of zero milliseconds, the
        // epoch, as its initial date.
        WebCrlUpdate newEntity = new WebCrlUpdate(BaseRepository.nextId(entityManager), crlLink, new Date(0));
        saveUpdate(entityManager, newEntity);
        // Reads the row back by link instead of returning newEntity; if that query finds nothing,
        // the method returns null.
        List<WebCrlUpdate> create = findByWebCrl(entityManager, crlLink);
        if (!create.isEmpty()) {
            return create.get(0);
        }
        return null;
    }

}
