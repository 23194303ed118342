package busy;

import java.awt.Component;
import java.awt.Cursor;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Marks a component as busy by showing the wait cursor over it until stopped.
 */
public class BusyOverlay {

  /**
   * Weak keys, so an overlay never keeps its component alive. Access goes through the synchronized
   * forComponent.
   */
  private static final Map<Component, BusyOverlay> OVERLAYS = new WeakHashMap<>();

  /**
   * Held weakly as well; a strong reference from the map value would keep the WeakHashMap key
   * reachable.
   */
  private final WeakReference<Component> component;
  private Cursor previousCursor;

  private BusyOverlay(Component component) {
    this.component = new WeakReference<>(component);
  }

  /**
   * The one overlay of the component, so start and stop act on the same state.
   */
  public static synchronized BusyOverlay forComponent(Component component) {
    return OVERLAYS.computeIfAbsent(component, BusyOverlay::new);
  }

  public void start() {
    Component target = component.get();
    // Once the component has been collected, there is nothing to mark.
    if (target == null) {
      return;
    }
    previousCursor = target.getCursor();
    target.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void stop() {
    Component target = component.get();
    if (target != null) {
      // When no cursor was recorded, as with stop without start, the default cursor is restored.
      target.setCursor(previousCursor != null ? previousCursor : Cursor.getDefaultCursor());
    }
    previousCursor = null;
  }
}
