/*
 * Adapters that attach listeners to Swing and AWT sources and run the handler bodies through
 * BackgroundTaskRunner, tied to the source's window. Most of them go through runInWindowContext,
 * which looks up the source's parent window and hands the operation to runInBackground. The
 * selection listeners instead run under a wait cursor and show an error dialog on failure.
 * supplyOrDefault is a separate helper that falls back to a default value.
 */
package com.brisarex.dortara.app.utils;

import com.google.common.base.Functions;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SwingEventHandlers {

    private static final Logger logger = LogManager.getLogger(SwingEventHandlers.class);

    /**
     * Synchronized on the class, so concurrent calls enter one at a time. The operation is handed
     * to runInBackground with identity as the result function.
     */
    private static synchronized void runInWindowContext(Component sourceComponent, Runnable operation) {
        logger.entry(sourceComponent, operation);

        Window parentWindow = UiUtils.getParentWindow(sourceComponent);
        BackgroundTaskRunner.runInBackground(parentWindow, operation, Functions.identity());

        logger.exit();
    }

    public static void addComboItemListener(final JComboBox comboBox, final ItemListener itemListener) {
        comboBox.addItemListener(myEvent -> {

            // State change 1 is ItemEvent.SELECTED: the popup closes and the listener runs through
            // runInWindowContext. Deselection runs the listener inline; on failure the error is
            // logged, the popup hidden and the error shown. Switching from A to B runs A's
            // deselection inline and B's selection in the background.
            if (myEvent.getStateChange() == 1) {
                comboBox.hidePopup();
                runInWindowContext(comboBox, () -> itemListener.itemStateChanged(myEvent));
            } else {
                try {
                    itemListener.itemStateChanged(myEvent);
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                    comboBox.hidePopup();
                    ErrorReporter.showError(comboBox, e);
                }
            }
        });
    }

    public static <T> void addSliderChangeListener(JSlider source, T obj, BiConsumer<T, ChangeEvent> handler) {
        // Not wrapped: the handler runs directly for each change event, with no background
        // hand-off or error reporting.
        source.addChangeListener(x -> handler.accept(obj, x));
    }

    public static <T> void addButtonClickHandler(AbstractButton source, T obj, BiConsumer<T, MouseEvent> handler) {
        // Uses mouseClicked rather than an action listener, so keyboard activation of the button
        // does not reach the handler.
        source.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent arg0) {
                handler.accept(obj, arg0);
            }
        });

    }

    public static void addTableSelectionListener(JTable table, ListSelectionListener listSelectionListener) {
        // Every selection event, including those fired while the selection is still adjusting,
        // runs under the wait cursor. Any Throwable is logged and shown next to the table.
        table.getSelectionModel().addListSelectionListener(event -> {
            try {
                BackgroundTaskRunner.runWithWaitCursor(UiUtils.getParentWindow(table),
                        () -> listSelectionListener.valueChanged(event));
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);

                ErrorReporter.showError(table, e);
            }
        });
    }

    public static void addTreeSelectionListener2(final JTree tree, final TreeSelectionListener treeListener) {
        // Mirrors the table version: each tree selection change runs under the wait cursor, and
        // failures are logged and shown next to the tree.
        TreeSelectionListener treeListener2 = event -> {
            try {
                BackgroundTaskRunner.runWithWaitCursor(UiUtils.getParentWindow(tree), () -> treeListener.valueChanged(event));
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);

                ErrorReporter.showError(tree, e);
            }
        };

        tree.getSelectionModel().addTreeSelectionListener(treeListener2);
    }

    public static <T> void addButtonActionHandler(AbstractButton button, T obj, java.util.function.Consumer<T> handler) {
        // The component is resolved once, at registration. A menu item already inside a popup uses
        // the popup's invoker for the window lookup; otherwise the button itself is used.
        Component parentComponent = (button instanceof JMenuItem && button.getParent() != null)
                ? ((JPopupMenu) button.getParent()).getInvoker()
                : button;

        button.addActionListener(arg0 -> runInWindowContext(parentComponent, () -> handler.accept(obj)));
    }

    public static <T> void addTextFieldActionHandler(JTextField button, T obj, Consumer<T> handler) {
        button.addActionListener(arg0 -> runInWindowContext(button, () -> handler.accept(obj)));
    }

    public static void addButtonActionListener(final AbstractButton button, final ActionListener actionListener) {
        final Component parentComponent;

        if (button.getParent() != null) {
            parentComponent = (button instanceof JMenuItem)
                    ? ((JPopupMenu) button.getParent()).getInvoker()
                    : button;
        } else {
            parentComponent = button;
        }

        // Unlike addButtonActionHandler, exceptions thrown while handing off to runInWindowContext
        // are caught and only logged.
        button.addActionListener(actionEvent -> {
            try {
                runInWindowContext(parentComponent, () -> actionListener.actionPerformed(actionEvent));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        });
    }

    public static void addTextFieldActionListener(final JTextField field, final ActionListener actionListener) {
        field.addActionListener(actionEvent -> runInWindowContext(field, () -> actionListener.actionPerformed(actionEvent)));
    }

    public static void addMenuItemActionListener(final MenuItem menuItem, final ActionListener actionListener) {
        // An AWT MenuItem is not a Component, so null is passed as the source.
        menuItem.addActionListener(actionEvent -> runInWindowContext((Component) null, () -> actionListener.actionPerformed(actionEvent)));
    }

    public static void addEdtMouseListener(final Component component, final MouseListener listener) {
        component.addMouseListener(wrapMouseListener(component, listener));
    }

    public static void addTrayIconMouseListener(final TrayIcon trayIcon, final MouseListener mouseListener) {
        trayIcon.addMouseListener(wrapMouseListener(null, mouseListener));
    }

    /**
     * Only clicks go through runInWindowContext. Press, release, enter and exit call the listener
     * directly on the calling thread.
     */
    private static MouseListener wrapMouseListener(final Component component, final MouseListener listener) {
        return new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent event) {
                runInWindowContext(component, () -> listener.mouseClicked(event));
            }

            @Override
            public void mousePressed(MouseEvent event) {
                listener.mousePressed(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                listener.mouseReleased(event);
            }

            @Override
            public void mouseEntered(MouseEvent event) {
                listener.mouseEntered(event);
            }

            @Override
            public void mouseExited(MouseEvent event) {
                listener.mouseExited(event);
            }
        };
    }

    /**
     * Returns defaultValue when the supplier returns null or throws any Throwable, which is logged
     * as a warning. Example: a supplier that throws gives the default, while one returning ""
     * keeps "".
     */
    public static <T> T supplyOrDefault(Supplier<T> supplier, T defaultValue) {
        try {
            T result = supplier.get();
            if (result == null) {
                result = defaultValue;
            }
            return result;
        } catch (Throwable t) {
            logger.warn(t.getMessage(), t);
            return defaultValue;
        }
    }
}
