package busy;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Marks a component as busy by showing the wait cursor over it until stopped.
 */
public class BusyOverlay {

  private static final Map<Component, BusyOverlay> OVERLAYS = new WeakHashMap<>();

  private final Component component;
  private Cursor previousCursor;

  private BusyOverlay(Component component) {
    this.component = component;
  }

  /**
   * The one overlay of the component, so start and stop act on the same state.
   */
  public static synchronized BusyOverlay forComponent(Component component) {
    return OVERLAYS.computeIfAbsent(component, BusyOverlay::new);
  }

  public void start() {
    previousCursor = component.getCursor();
    component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void stop() {
    component.setCursor(previousCursor != null ? previousCursor : Cursor.getDefaultCursor());
    previousCursor = null;
  }
}
