package transaction;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;

/**
 * Resource-local transactions on one entity manager.
 */
public class Transactions {

  public static TransactionScope open(EntityManager entityManager) {
    return new TransactionScope(entityManager);
  }

  /**
   * Wraps the transaction of one entity manager. begin joins a transaction that is already
   * running, so nested begin calls need one commit.
   */
  public static class TransactionScope {
    private final EntityManager entityManager;

    private TransactionScope(EntityManager entityManager) {
      this.entityManager = entityManager;
    }

    public EntityManager begin() {
      EntityTransaction tx = entityManager.getTransaction();
      if (!tx.isActive()) {
        tx.begin();
      }
      return entityManager;
    }

    /**
     * The entity manager with a running transaction, ready for updates.
     */
    public EntityManager getEntityManager() {
      return begin();
    }

    public void commit() {
      EntityTransaction tx = entityManager.getTransaction();
      if (tx.isActive()) {
        tx.commit();
      }
    }

    public void rollback() {
      EntityTransaction tx = entityManager.getTransaction();
      if (tx.isActive()) {
        tx.rollback();
      }
    }
  }
}
