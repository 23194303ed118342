package com.brisarex.components.logging.batchlogging;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Progress of a batch: counts of all, processed, successful and failed documents, the list of
 * failures and a cancel button.
 */
public class BatchLoggingPanel extends JPanel {

  private final int total;
  private int succeeded;
  private int failed;
  private volatile boolean cancelled;

  private final CountDisplayPanel processedCount;
  private final CountDisplayPanel succeededCount;
  private final CountDisplayPanel failedCount;
  private final DefaultListModel<String> failures = new DefaultListModel<>();
  final JButton cancelButton = new JButton("Zrušiť");

  public BatchLoggingPanel(int total) {
    super(new BorderLayout());
    this.total = total;
    JPanel counts = new JPanel(new GridLayout(1, 4));
    counts.add(new CountDisplayPanel("Spolu", total, 12, 20));
    processedCount = new CountDisplayPanel("Spracované", 0, 12, 20);
    succeededCount = new CountDisplayPanel("Úspešné", 0, 12, 20);
    failedCount = new CountDisplayPanel("Neúspešné", 0, 12, 20);
    counts.add(processedCount);
    counts.add(succeededCount);
    counts.add(failedCount);
    add(counts, BorderLayout.NORTH);
    add(new JScrollPane(new JList<>(failures)), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    buttons.add(cancelButton);
    add(buttons, BorderLayout.SOUTH);
    cancelButton.addActionListener(e -> cancelled = true);
  }

  void recordSuccess() {
    succeeded++;
    update();
  }

  void recordFailure(Object failure) {
    failed++;
    failures.addElement(String.valueOf(failure));
    update();
  }

  private void update() {
    processedCount.setCount(String.valueOf(succeeded + failed));
    succeededCount.setCount(String.valueOf(succeeded));
    failedCount.setCount(String.valueOf(failed));
  }

  boolean isCancelled() {
    return cancelled;
  }

  String summary() {
    return String.format("Spracované %d z %d, úspešné %d, neúspešné %d.", succeeded + failed, total, succeeded, failed);
  }
}
