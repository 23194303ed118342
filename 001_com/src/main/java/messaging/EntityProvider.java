package messaging;

/**
 * A message that carries the entity (process) it belongs to.
 */
public interface EntityProvider<E> {
  /**
   * Nothing here requires a value; whether it can be null is decided by implementations.
   */
  E getEntity();
}
