/*
 * Shows a list model in a JTable whose cells are read through the panel's columns. modelChanged
 * copies the model's items into rows and fires a data change, so the JTable asks RowsModel again,
 * and each cell is column.getValue(row). Header clicks go to the controller's sortBy, and cell
 * clicks go to commitCell or setCellValue. The listeners read the sortable and editable flags,
 * which the inner Table object sets. Selection changes reach the controller only once a change has
 * stopped adjusting.
 */
package com.brisarex.components.table.views;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.components.table.columns.TableColumn;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import tables.CertificateList;

/**
 * Table view of a list model: one row per item, one column per table column.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class TablePanel<C extends TableMvcController> extends AbstractPanel<C> {

  // Fluent settings object; it writes the same sortable and editable flags that the mouse
  // listeners read.
  public final Table table = new Table();

  private final JTable jTable;
  private final RowsModel rowsModel = new RowsModel();
  // Replaced by a new copy on each modelChanged, so later changes to the model's list show only
  // after the next modelChanged.
  private List<Object> rows = new ArrayList<>();
  private boolean sortable = true;
  private boolean editable = true;

  public TablePanel(List columns) {
    super(columns);
    // Built from rowsModel, so the JTable creates one view column per model column here; the loop
    // below relies on this when it indexes getColumn(i).
    jTable = new JTable(rowsModel);
    jTable.setFont(getFont());
    jTable.getSelectionModel().addListSelectionListener(e -> {
      // The adjusting filter means a drag selection reaches the controller once, when it ends;
      // with no controller attached the event is dropped.
      if (!e.getValueIsAdjusting() && getController() != null) {
        getController().onSelectionChanged();
      }
    });
    jTable.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Maps the view column back to the model column, so reordered columns still pick the right
        // TableColumn; a click outside any column gives -1.
        int col = jTable.convertColumnIndexToModel(jTable.columnAtPoint(e.getPoint()));
        if (sortable && col >= 0 && getController() != null && getColumns().get(col).isSortable()) {
          getController().sortBy(getColumns().get(col));
        }
      }
    });
    jTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int col = jTable.convertColumnIndexToModel(jTable.columnAtPoint(e.getPoint()));
        int row = jTable.rowAtPoint(e.getPoint());
        if (!editable || col < 0 || getController() == null) {
          return;
        }
        // Swing first delivers a double click as an event with click count 1, so setCellValue runs
        // before commitCell for the same cell.
        if (e.getClickCount() == 2) {
          getController().commitCell(col, row);
        } else {
          getController().setCellValue(col, row);
        }
      }
    });
    // Widths and resizability are applied by position, taking getColumns() order as the initial
    // view order.
    for (int i = 0; i < getColumns().size(); i++) {
      jTable.getColumnModel().getColumn(i).setPreferredWidth(getColumns().get(i).getWidth());
      jTable.getColumnModel().getColumn(i).setResizable(getColumns().get(i).isResizable());
    }
    getMainPanel().add(new JScrollPane(jTable), BorderLayout.CENTER);
  }

  @Override
  public void modelChanged(CertificateList model) {
    super.modelChanged(model);
    rows = new ArrayList<>(model.getItems());
    // A data change makes the JTable read row count and values again but keeps its columns, so
    // widths set above survive.
    rowsModel.fireTableDataChanged();
  }

  @Override
  public int getSelectedRow() {
    return jTable.getSelectedRow();
  }

  @Override
  public int[] getSelectedRows() {
    return jTable.getSelectedRows();
  }

  public JTable getMainTable() {
    return jTable;
  }

  @Override
  public void setSelectedRow(int i) {
    // Any index outside the current rows, including -1, clears the selection instead of throwing.
    if (i < 0 || i >= jTable.getRowCount()) {
      jTable.clearSelection();
    } else {
      jTable.setRowSelectionInterval(i, i);
    }
  }

  /**
   * Settings of the table itself; each returns this for chaining.
   */
  public class Table {

    /**
     * Back to the defaults: sortable, editable, multiple selection, default row height, header
     * shown.
     */
    public Table reset() {
      sortable = true;
      editable = true;
      // 16 pixels is JTable's own default row height.
      jTable.setRowHeight(16);
      jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      return showHeader(true);
    }

    public Table sortable(boolean value) {
      sortable = value;
      return this;
    }

    public Table setSortable(boolean value) {
      return sortable(value);
    }

    public Table editable(boolean value) {
      editable = value;
      return this;
    }

    public Table rowHeight(int height) {
      jTable.setRowHeight(height);
      return this;
    }

    public Table selectionMode(SELECTION_MODE mode) {
      // Anything but SINGLE, null included, gives multiple-interval selection.
      jTable.setSelectionMode(mode == SELECTION_MODE.SINGLE ? ListSelectionModel.SINGLE_SELECTION
          : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      return this;
    }

    public Table setSelectionMode(SELECTION_MODE mode) {
      return selectionMode(mode);
    }

    public Table fillWidth(boolean value) {
      // With resizing off, columns keep their preferred widths and the scroll pane scrolls
      // sideways.
      jTable.setAutoResizeMode(value ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
      return this;
    }

    public Table showGrid(boolean value) {
      jTable.setShowGrid(value);
      return this;
    }

    public Table showHeader(boolean value) {
      jTable.getTableHeader().setVisible(value);
      // A null preferred size lets the header compute its own height again; a 0x0 size removes the
      // space a hidden header would still take.
      jTable.getTableHeader().setPreferredSize(value ? null : new java.awt.Dimension(0, 0));
      return this;
    }

    public Table headerVisible(boolean value) {
      return showHeader(value);
    }
  }

  private class RowsModel extends AbstractTableModel {

    @Override
    public int getRowCount() {
      return rows.size();
    }

    @Override
    public int getColumnCount() {
      return getColumns().size();
    }

    @Override
    public String getColumnName(int column) {
      return getColumns().get(column).getTitle();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      TableColumn column = getColumns().get(columnIndex);
      return column.getValue(rows.get(rowIndex));
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      // The class of the first non-null value down the column picks the JTable renderer; for
      // example, values null and 5 give Integer.class and a number renderer. With no rows or only
      // nulls it is Object.class, and each call walks the rows.
      for (Object row : rows) {
        Object value = getColumns().get(columnIndex).getValue(row);
        if (value != null) {
          return value.getClass();
        }
      }
      return Object.class;
    }
  }
}
