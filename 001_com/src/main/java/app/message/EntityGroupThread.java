/*
 * Routes messages that this loop cannot match to a registered process to one of a pool of child
 * MessageEntity threads. A subclass supplies createEntity, and createEntities fills the pool.
 * routeMessage then picks the entity with the fewest queued messages plus registered processes and
 * enqueues the message on it. onStop stops each child in turn before this loop's own thread ends.
 */
package app.message;

import java.util.LinkedList;
import java.util.function.Consumer;

import messaging.MessageSender;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Message loop that has underlying MessageEntities
 * Messages processMessage by message loop will be routed to any of underlying entities
 *
 * @param <T> type of entity
 */
public abstract class EntityGroupThread<T extends MessageEntity> extends MessageLoopThread {
    private static final Logger logger = LogManager.getLogger(EntityGroupThread.class);
    private LinkedList<T> entities = new LinkedList<>();

    protected EntityGroupThread(MessageSender dispatcher, Class threadClass) {
        super(dispatcher, threadClass);
    }

    protected abstract T createEntity(MessageSender dispatcher);

    /**
     * Replaces any earlier list rather than appending to it. push adds each new entity at the
     * front, so the last one created is first.
     */
    protected EntityGroupThread<T> createEntities(int count, MessageSender dispatcher) {
        entities = new LinkedList<>();

        for (int i = 0; i < count; i++) {
            entities.push(createEntity(dispatcher));
        }

        return this;
    }

    @Override
    public void onStop() {
        logger.debug("RunEntities onStop");
        // Stops and joins the children one after another. An interruption while joining one is
        // logged and the loop moves on to the next.
        for (MessageLoopThread entity : entities) {
            try {
                entity.stopAndJoin();
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
            }
        }
        logger.debug("RunEntities onStop end");
    }

    @Override
    protected void routeMessage(Message message) {
        leastBusyEntity().enqueue(message);
    }


    /**
     * With no entities, getFirst throws NoSuchElementException, which run() catches and logs. Ties
     * keep the earlier entity: pending counts 3, 1, 1 select the second.
     */
    public T leastBusyEntity() {
        T found = entities.getFirst();

        for (T entity : entities) {
            if (entity.pendingCount() < found.pendingCount()) {
                found = entity;
            }
        }

        return found;
    }

    /**
     * Runs specific operation with each entity.
     *
     * @param action operation to run
     */
    protected void forEachEntity(Consumer<T> action) {
        for (T entity : entities) {
            action.accept(entity);
        }
    }
}
