/*
 * Shows a batch's progress: recordSuccess and recordFailure raise counters and refresh their
 * displays, failures are appended to a list, and the cancel button only sets a flag read through
 * isCancelled. The "to process" count is fixed at construction; only the two other counters change
 * afterwards.
 */
package com.brisarex.components.logging.batchlogging;

import app.bundles.BatchLoggingStrings;
import app.bundles.StringBundles;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Progress of a batch: counts of documents to process, signed and failed, the list of failures
 * and a cancel button.
 */
public class BatchLoggingPanel extends JPanel {

  private int succeeded;
  private int failed;
  /**
   * Volatile so a write from the button listener is seen by a reader on another thread; the two
   * counters have no such guarantee.
   */
  private volatile boolean cancelled;

  private final CountDisplayPanel succeededCount;
  private final CountDisplayPanel failedCount;
  private final DefaultListModel<String> failures = new DefaultListModel<>();
  final JButton cancelButton = new JButton(app.common.strings.StringBundles.buttons.cancel());

  public BatchLoggingPanel(int total) {
    super(new BorderLayout());
    BatchLoggingStrings strings = StringBundles.batchLoggingStrings;
    JPanel counts = new JPanel(new GridLayout(1, 3));
    counts.add(new CountDisplayPanel(strings.toProcessDocumentsTitle(), total, 12, 20));
    succeededCount = new CountDisplayPanel(strings.signedDocumentsTitle(), 0, 12, 20);
    failedCount = new CountDisplayPanel(strings.errorDocumentsTitle(), 0, 12, 20);
    counts.add(succeededCount);
    counts.add(failedCount);
    add(counts, BorderLayout.NORTH);
    JScrollPane failuresPane = new JScrollPane(new JList<>(failures));
    failuresPane.setBorder(BorderFactory.createTitledBorder(strings.errorDocumentsTableTitle()));
    add(failuresPane, BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    buttons.add(cancelButton);
    add(buttons, BorderLayout.SOUTH);
    // Pressing cancel stops nothing by itself and the flag is never reset, so once set it stays
    // true.
    cancelButton.addActionListener(e -> cancelled = true);
  }

  void recordSuccess() {
    succeeded++;
    succeededCount.setCount(String.valueOf(succeeded));
  }

  void recordFailure(Object failure) {
    failed++;
    // String.valueOf turns a null failure into "null"; entries keep the order in which failures
    // were recorded.
    failures.addElement(String.valueOf(failure));
    failedCount.setCount(String.valueOf(failed));
  }

  boolean isCancelled() {
    return cancelled;
  }

  int getSucceeded() {
    return succeeded;
  }

  int getFailed() {
    return failed;
  }
}
