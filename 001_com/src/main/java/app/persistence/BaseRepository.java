/*
 * Gives repositories a shared EntityManager, hash calculator, algorithm options and one
 * TransactionScope opened at construction. Subclasses write through persistEntity and mergeEntity,
 * which begin and commit that scope around one operation each. Ids come from nextId, which inserts
 * a SeqTable row and hands back its id. rewriteLobComparisons turns equalsLob calls in native SQL
 * into the LOB comparison the connected database needs. The static, deprecated variants serve the
 * static helper repositories and open a fresh scope on every call.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.SeqTable;
import com.brisarex.dortara.utils.DatabaseUtils;

import jakarta.persistence.EntityManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pki.AlgorithmLookup;
import app.persistence.HashCalculator;
import transaction.Transactions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.platform.database.DatabasePlatform;

public abstract class BaseRepository {
    private static final Logger logger = LogManager.getLogger(BaseRepository.class);
    protected EntityManager entityManager;
    protected HashCalculator hashCalculator;
    protected AlgorithmLookup options;
    /**
     * Opened once in the constructor from the same EntityManager and reused by every begin/commit
     * pair in this instance.
     */
    protected final Transactions.TransactionScope transaction;

    /**
     * Synchronized on this instance; each call commits one SeqTable row, so every id costs a
     * database insert.
     */
    protected synchronized final int nextId() {
        return persistEntity(new SeqTable()).getId();
    }

    @Deprecated
    public synchronized static int nextId(EntityManager entityManager) {
        return persistEntity(entityManager, new SeqTable()).getId();
    }

    public BaseRepository(EntityManager entityManager, HashCalculator hashCalculator, AlgorithmLookup algorithmOptions) {
        this.entityManager = entityManager;
        this.hashCalculator = hashCalculator;

        options = algorithmOptions;
        transaction = Transactions.open(entityManager);
    }

    protected String rewriteLobComparisons(String query, DatabaseUtils.DATABASE_SERVER server) {
        // rewrites every call of the form dortara.equalsLob(parameter,parameter), where a parameter
        // consists of word characters, dots and question marks, into the server's LOB equality SQL
        final String parameterPattern = "[\\.\\?\\w]+";// single letter on minimum
        // Each group captures one argument; for example, equalsLob(c.issuer,?) yields group 1
        // "c.issuer" and group 2 "?".
        final String parameterizedExpression = String.format("qsign.equalsLob\\((%s),(%s)\\)", parameterPattern,
                parameterPattern);
        // check all matches and replace them with lob equals SQL code
        Matcher matcher = Pattern.compile(parameterizedExpression, Pattern.COMMENTS)
                .matcher(query);
        while (matcher.find()) {
            // replaceFirst rewrites the leftmost occurrence, which is the one just found. The
            // matcher is then rebuilt on the changed string because the old matcher still scans
            // the old text. The loop ends once no call is left.
            query = query.replaceFirst(parameterizedExpression,
                    lobEqualsExpression(matcher.group(1), matcher.group(2), server));
            matcher = Pattern.compile(parameterizedExpression, Pattern.COMMENTS)
                    .matcher(query);
        }
        return query;
    }

    protected String rewriteLobComparisons(String query) {

        // Picks the database from the class name of the EclipseLink platform behind the
        // EntityManager, mapped through DatabaseUtils.platformToServer.
        JpaEntityManager em = entityManager.unwrap(JpaEntityManager.class);
        DatabasePlatform platform = em.getDatabaseSession().getPlatform();
        return rewriteLobComparisons(query, DatabaseUtils.platformToServer.get(platform.getClass().getName()));

    }

    private String lobEqualsExpression(String exp1, String exp2, DatabaseUtils.DATABASE_SERVER databaseServer) {
        // Oracle gets dbms_lob.compare(a, b) = 0 for LOB columns. Every other server, including a
        // platform missing from the map and passed as null, gets plain a = b.
        if (databaseServer == DatabaseUtils.DATABASE_SERVER.ORACLE)
            return String.format("dbms_lob.compare(%s, %s) = 0", exp1, exp2);
        else
            return String.format("%s = %s", exp1, exp2);
    }

    protected <T> T persistEntity(T entity) {
        try {
            transaction.begin().persist(entity);
            transaction.commit();
            return entity;
        } catch (Exception e) {
            // Failures are logged with their stack trace and rethrown unchanged, so callers still
            // see the original exception.
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    protected <T> T mergeEntity(T entity) {
        try {
            // The merged instance is returned rather than the argument, since merge hands back the
            // managed copy.
            entity = transaction.begin().merge(entity);
            transaction.commit();
            return entity;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    @Deprecated
    public static <T> T persistEntity(EntityManager em, T entity) {

        // Each call opens its own scope, independent of any instance's transaction field.
        Transactions.TransactionScope transaction = Transactions.open(em);
        EntityManager entityManager = transaction.begin();
        entityManager.persist(entity);
        transaction.commit();
        return entity;
    }
}
