package app.startup;

import com.brisarex.dortara.app.Startup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * The desktop signer started as a user starts it (Startup.main with the given arguments), in its own
 * JVM, with a "user" thread that answers the first-run dialogs as the README says (proxy wizard:
 * Next; activation: the free version; default certificate and timestamp server: No; root
 * certificate information: Close). It prints "DESKTOP MAIN-WINDOW" once the window "DortaRa"
 * shows; the system property desktopStart.expect names files (comma-separated) that later starts
 * hand over: it prints "DESKTOP SHOWS name" as the window shows each in turn and, after the last,
 * chooses File > Exit. Every dialog answered is printed as "DESKTOP DIALOG title | texts -> button".
 */
public class DesktopStart {

  /**
   * Order is priority: a dialog offering several of these gets the first one listed.
   */
  private static final String[] ANSWERS = {"No", "Next >", "Close", "OK"};

  public static void main(String[] args) throws Exception {
    // Daemon, so its endless loop does not keep the JVM alive after File > Exit.
    Thread user = new Thread(DesktopStart::actAsUser, "test-user");
    user.setDaemon(true);
    user.start();
    Startup.main(args);
  }

  private static void actAsUser() {
    List<String> expect = new ArrayList<>(List.of(System.getProperty("desktopStart.expect").split(",")));
    boolean mainWindowSeen = false;
    while (true) {
      try {
        // Windows are scanned every half second.
        Thread.sleep(500);
        for (Window window : Window.getWindows()) {
          if (!window.isShowing()) {
            continue;
          }
          if (window instanceof JFrame && "DortaRa".equals(((Frame) window).getTitle())) {
            if (!mainWindowSeen) {
              mainWindowSeen = true;
              System.out.println("DESKTOP MAIN-WINDOW");
            }
            // Only the next expected name is looked for, so names must show in the listed order.
            if (!expect.isEmpty() && texts(window).contains(expect.get(0))) {
              System.out.println("DESKTOP SHOWS " + expect.remove(0));
              if (expect.isEmpty()) {
                clickExit((JFrame) window);
              }
            }
          } else if (window instanceof Dialog) {
            answer((Dialog) window);
          }
        }
      } catch (Exception e) {
        // Printed and the loop goes on, so one failing scan does not stop the answering.
        e.printStackTrace();
      }
    }
  }

  private static void answer(Dialog dialog) throws Exception {
    List<AbstractButton> buttons = new ArrayList<>();
    collect(dialog, AbstractButton.class, buttons);
    for (AbstractButton button : buttons) {
      // The free-version choice is made before any button is pressed.
      if (button instanceof JRadioButton && button.getText().contains("free version") && !button.isSelected()) {
        System.out.println("DESKTOP CHOSE " + button.getText());
        SwingUtilities.invokeAndWait(button::doClick);
      }
    }
    for (String answer : ANSWERS) {
      for (AbstractButton button : buttons) {
        // Only a visible, enabled button counts, so an answer is not pressed before the dialog
        // allows it.
        if (answer.equals(button.getText()) && button.isShowing() && button.isEnabled()) {
          System.out.println("DESKTOP DIALOG " + dialog.getTitle() + " | " + texts(dialog) + " -> " + answer);
          SwingUtilities.invokeAndWait(button::doClick);
          // One button per dialog per scan; the pause lets the dialog react before the next scan.
          Thread.sleep(1000);
          return;
        }
      }
    }
  }

  private static void clickExit(JFrame frame) throws Exception {
    // Menu bar, then each menu's popup, then its items.
    for (MenuElement menu : frame.getJMenuBar().getSubElements()) {
      for (MenuElement popup : menu.getSubElements()) {
        for (MenuElement item : popup.getSubElements()) {
          if (item instanceof JMenuItem && "Exit".equals(((JMenuItem) item).getText())) {
            // Queued without waiting, so this thread does not wait on what Exit does.
            SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
            return;
          }
        }
      }
    }
    throw new IllegalStateException("no File > Exit");
  }

  private static String texts(Container container) {
    List<JLabel> labels = new ArrayList<>();
    collect(container, JLabel.class, labels);
    StringBuilder sb = new StringBuilder();
    for (JLabel label : labels) {
      if (label.isShowing() && label.getText() != null && !label.getText().isBlank()) {
        // HTML tags in label text are replaced by blanks before matching and printing.
        sb.append(label.getText().replaceAll("<[^>]*>", " ").trim()).append(" / ");
      }
    }
    return sb.toString();
  }

  /**
   * Depth first, so components are found in nesting order.
   */
  private static <T> void collect(Container container, Class<T> type, List<T> found) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        found.add(type.cast(component));
      }
      if (component instanceof Container) {
        collect((Container) component, type, found);
      }
    }
  }
}
