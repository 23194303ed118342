/*
 * Shows the progress of a batch of tasks as styled text in a read-only text pane above a progress
 * bar, with OK and Cancel actions. Log events arrive through addMarkedMessage and addPlainMessage.
 * Both append at the end of one StyledDocument and use one shared Style, which is rewritten before
 * every insert. Start markers write a task line without advancing progress. OK and error markers
 * write a colored result word, increment tasksDone and move the progress bar, whose maximum is the
 * task count given at construction.
 */
package com.brisarex.components.logging;

import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.actionspanel.AbstractActionsSubpanel;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.UiUtils;
import app.ui.Services;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LogEvent;

public class QLoggingPanel extends AbstractActionsSubpanel {

    private static final Logger log = LogManager.getLogger(QLoggingPanel.class);

    public final static Color GREEN_COLOR = new Color(0, 190, 0);
    public final static Color RED_COLOR = new Color(190, 0, 0);

    /**
     * addMarkedMessage accepts only these three markers, and any other marker makes it throw.
     */
    public static final Marker TASK_START_MARKER = MarkerManager.getMarker("TASK_START_MARKER");
    public static final Marker TASK_RESULT_OK_MARKER = MarkerManager.getMarker("TASK_RESULT_OK_MARKER");
    public static final Marker TASK_RESULT_ERROR_MARKER = MarkerManager.getMarker("TASK_RESULT_ERROR_MARKER");

    private final StyledDocument document;
    private final Style docStyle;
    public final ActionsSubpanelInterface.Action postAction;
    public final ActionsSubpanelInterface.Action cancelAction;

    /**
     * Both callbacks start empty and are filled at the end of the constructor.
     */
    private Optional<Runnable> okFunction;
    private Optional<Runnable> cancelFunction;

    /**
     * tasksDone counts result markers only and is the value the progress bar shows; for example,
     * with tasksCount 50 and 10 results so far, the bar shows 10 of 50.
     */
    private final int tasksCount;
    private int tasksDone;

    private final String windowTitle;


    private class OkHandler implements Function {

        @Override
        public Object apply(Object o) {
            QLoggingPanel.this.okFunction.ifPresent(Runnable::run);
            UiUtils.closeContainingWindow(QLoggingPanel.this);
            return null;
        }
    }

    /**
     * Runs the cancel callback and disables the Cancel action so it cannot fire twice. Unlike OK,
     * it leaves the window open.
     */
    private class CancelHandler implements Function {

        @Override
        public Object apply(Object o) {
            QLoggingPanel.this.cancelFunction.ifPresent(Runnable::run);
            QLoggingPanel.this.cancelAction.setEnabled(false);
            return null;
        }
    }


    @Override
    public List<ActionsSubpanelInterface.Action> getActions() {
        // Returns OK before Cancel, in an unmodifiable list.
        return List.of(postAction, cancelAction);
    }

    @Override
    public String getWindowTitle() {
        return windowTitle;
    }

    @Override
    public Dimension getWindowSize() {
        return UiUtils.GoldenRatio.goldenSizeDefault(560);
    }

    @Override
    public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
        return PanelToWindowAdapter.WINDOW_TYPE.FRAME;
    }

    /**
     * Changes the single shared style in place, so every insert must set bold and color first or
     * it inherits the previous message's formatting.
     */
    private void updateDocStyle(final boolean bold, final Color color) {
        StyleConstants.setBold(docStyle, bold);
        StyleConstants.setForeground(docStyle, color);
    }

    public void addMarkedMessage(final Marker aMarker, final String message) {
        try {
            String text;
            // A start line ends with a dotted separator and no newline, so the next result word
            // lands on the same line: "Copy  ..........  ", then the uppercased result word, two
            // spaces and the result message.
            if (TASK_START_MARKER.equals(aMarker)) {
                text = message + "  ..........  ";
            } else if (TASK_RESULT_OK_MARKER.equals(aMarker)) {
                updateDocStyle(true, GREEN_COLOR);
                document.insertString(document.getLength(), Services.commonStrings.messageTitles.ok().toUpperCase(), docStyle);
                text = "  " + message + "\n";
                tasksDone++;
            } else if (TASK_RESULT_ERROR_MARKER.equals(aMarker)) {
                updateDocStyle(true, RED_COLOR);
                document.insertString(document.getLength(), Services.commonStrings.messageTitles.error().toUpperCase(), docStyle);
                text = "  " + message + "\n";
                tasksDone++;
            } else {
                throw new RuntimeException("unsupported marker");
            }
            // Also runs for start markers, where tasksDone is unchanged.
            progressBar.setValue(tasksDone);
            updateDocStyle(false, Color.black);
            document.insertString(document.getLength(), text, docStyle);
            // Moving the caret to the end keeps the newest text scrolled into view.
            textPane.setCaretPosition(document.getLength());
            updateUI();
        } catch (BadLocationException e) {
            log.error("Error updating log panel", e);
        }
    }

    public void addPlainMessage(final LogEvent aLogEvent) {
        final String text = aLogEvent.getMessage().getFormattedMessage() + "\n";
        try {
            updateDocStyle(false, Color.black);
            document.insertString(document.getLength(), text, docStyle);
            textPane.setCaretPosition(document.getLength());
            updateUI();
        } catch (BadLocationException e) {
            log.error("Error updating log panel", e);
        }
    }

    public void closeWindow() {
        UiUtils.closeContainingWindow(this);
    }

    /**
     * Convenience constructor with an empty title, a null panel for the ActionsPanel and callbacks
     * that do nothing.
     */
    public QLoggingPanel(final int tasksCount) {
        this("", tasksCount, null, () -> {
        }, () -> {
        });
    }

    public QLoggingPanel(String windowTitle, final int tasksCount, JPanel panel, Runnable okFunction, Runnable aCancelFunction) {
        super(new ActionsPanel(panel));
        postAction = new ActionsSubpanelInterface.Action(Services.commonStrings.buttons.ok(), new OkHandler());
        cancelAction = new ActionsSubpanelInterface.Action(Services.commonStrings.buttons.cancel(), new CancelHandler());
        this.okFunction = Optional.empty();
        this.cancelFunction = Optional.empty();
        // initComponents must run before the document and style are read, because it creates
        // textPane.
        initComponents();
        document = textPane.getStyledDocument();
        docStyle = textPane.addStyle("style", null);
        // Optional.of throws NullPointerException on null, so both callbacks must be non-null.
        this.okFunction = Optional.of(okFunction);
        this.cancelFunction = Optional.of(aCancelFunction);
        this.tasksCount = tasksCount;
        this.tasksDone = 0;
        progressBar.setMinimum(0);
        progressBar.setMaximum(this.tasksCount);
        progressBar.setForeground(QConstants.PRIMARY_RED);
        this.windowTitle = windowTitle;
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        textPane = new JTextPane();
        progressBar = new JProgressBar();

        setLayout(new BorderLayout());

        textPane.setEditable(false);
        jScrollPane1.setViewportView(textPane);

        add(jScrollPane1, BorderLayout.CENTER);
        add(progressBar, BorderLayout.SOUTH);
    }

    private JScrollPane jScrollPane1;
    private JProgressBar progressBar;
    private JTextPane textPane;

    /**
     * Opens the panel in a window with 50 tasks for viewing by hand.
     */
    public static void main(final String[] args) {
        Startup.initCore();
        new QLoggingPanel(50).showWindow();
    }
}
