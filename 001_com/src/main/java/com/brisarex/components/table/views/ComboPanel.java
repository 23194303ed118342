/*
 * Shows the items of a list model in a combo box, each drawn as the value the given column reads
 * from it. On each model change the box gets a new model built from the items and keeps the old
 * selected index where it still fits. Selection changes go to the controller.
 */
package com.brisarex.components.table.views;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.components.table.columns.TableColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import tables.CertificateList;

/**
 * List model shown as a combo box; each item is shown by the value of the given column.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ComboPanel extends AbstractPanel<TableMvcController> {

  private final JComboBox combo = new JComboBox();

  public ComboPanel(TableColumn column) {
    super(Collections.singletonList(column));
    combo.setFont(getFont());
    combo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A null value, as for an empty selection, is drawn as empty text instead of being passed
        // to the column.
        Object text = value == null ? "" : column.getValue(value);
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    combo.addActionListener(e -> {
      // Events can arrive before a controller is set and are dropped until then.
      if (getController() != null) {
        getController().onSelectionChanged();
      }
    });
    getMainPanel().add(combo, BorderLayout.CENTER);
  }

  @Override
  public void modelChanged(CertificateList model) {
    super.modelChanged(model);
    int selected = combo.getSelectedIndex();
    combo.setModel(new DefaultComboBoxModel(model.getItems().toArray()));
    // Clamps to the last index: with row 4 selected and 3 items left, row 2 is selected; with no
    // items, -1 clears the selection.
    setSelectedRow(Math.min(selected, combo.getItemCount() - 1));
  }

  @Override
  public int getSelectedRow() {
    return combo.getSelectedIndex();
  }

  @Override
  public int[] getSelectedRows() {
    int selected = combo.getSelectedIndex();
    return selected < 0 ? new int[0] : new int[] {selected};
  }

  @Override
  public void setSelectedRow(int i) {
    // Any index at or past the item count becomes -1, which JComboBox takes as no selection.
    combo.setSelectedIndex(i < combo.getItemCount() ? i : -1);
  }
}
