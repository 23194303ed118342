/*
 * Builds the main window's drop target from a supplier that returns null and feeds it a copy drop
 * whose data is an empty list. It then checks that the target reported the drop as completed with
 * success.
 */
package app.dnd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Collections;
import org.junit.jupiter.api.Test;

/** The main window's drop target ends every accepted drop, so the drag source learns the drop is done. */
class MainWindowDropTest {

  @Test
  void acceptedDropIsCompleted() {
    DropTarget target = MainWindowPanel.createDropTarget(() -> null);
    // A one-element array holds the result because the anonymous event class can only capture
    // effectively final locals.
    boolean[] completed = {false};
    target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      @Override
      public Transferable getTransferable() {
        return new StringSelection("") {
          @Override
          public Object getTransferData(DataFlavor flavor) {
            // Any flavor asked for yields an empty list, so the drop carries no files at all.
            return Collections.emptyList();
          }
        };
      }

      @Override
      public void dropComplete(boolean success) {
        completed[0] = success;
      }
    });
    assertTrue(completed[0]);
  }
}
