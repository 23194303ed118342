package app.documents;

/**
 * Controllers told when their view is shown and hidden; both hooks do nothing unless overridden.
 */
public interface ViewLifecycle {

  /**
   * Both hooks are no-ops, so a controller overrides only the one it needs.
   */
  default void activate() {
  }

  default void deactivate() {
  }
}
