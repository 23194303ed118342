/*
 * Shows a list model as a two-level JTree. modelChanged groups the items by the group column's
 * value in first-seen order, puts the value column's values under each group, installs a fresh
 * GroupsTreeModel and expands every row. rowPaths keeps one path per item in model order, so a row
 * number is an item index: getSelectedRow looks up the selected path, and setSelectedRow selects
 * path i. Tree nodes are the raw values themselves, and the renderer picks the group or value
 * column by whether a node is a child of the root.
 */
package com.brisarex.components.table.views;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.TableController;
import com.brisarex.components.table.TableMvcController;
import com.brisarex.components.table.columns.TableColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import tables.CertificateList;

/**
 * Two-level tree of a list model: the items are grouped by the value of the group column, and
 * under each group stand the values of the value column. Path elements are those values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class TreePanel<C extends TableMvcController> extends AbstractPanel<C> {

  // Starts with an empty grouping, so the tree has a root before the first modelChanged.
  private final JTree mainTree = new JTree(new GroupsTreeModel(new LinkedHashMap<>()));
  private final TableColumn groupColumn;
  private final TableColumn valueColumn;
  // Holds one path per item of the last model, in item order.
  private final List<TreePath> rowPaths = new ArrayList<>();

  public TreePanel(List columns, TableColumn groupColumn, TableColumn valueColumn) {
    super(columns);
    this.groupColumn = groupColumn;
    this.valueColumn = valueColumn;
    mainTree.setRootVisible(false);
    mainTree.setShowsRootHandles(true);
    mainTree.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object userObject = value;
        // A node counts as a group when the root lists it as a child; any other node is drawn with
        // the value column.
        TableColumn column = tree.getModel().getIndexOfChild(tree.getModel().getRoot(), value) >= 0 ? groupColumn : valueColumn;
        if (userObject != null && column instanceof TableColumns.TreeColumn) {
          TreeCellRenderer renderer = ((TableColumns.TreeColumn) column).getTreeRenderer();
          return renderer.getTreeCellRendererComponent(tree, userObject, sel, expanded, leaf, row, hasFocus);
        }
        // Without a TreeColumn renderer the text is String.valueOf, so a null node shows as
        // "null".
        return super.getTreeCellRendererComponent(tree, String.valueOf(userObject), sel, expanded, leaf, row, hasFocus);
      }
    });
    mainTree.addTreeSelectionListener(e -> {
      // Selection is forwarded only when the controller is a TableController; other controllers
      // get no notice.
      if (getController() instanceof TableController) {
        ((TableController) getController()).fireSelectionChanged();
      }
    });
    getMainPanel().add(new JScrollPane(mainTree), BorderLayout.CENTER);
  }

  public JTree getMainTree() {
    return mainTree;
  }

  @Override
  public void modelChanged(CertificateList model) {
    super.modelChanged(model);
    Map<Object, List<Object>> groups = new LinkedHashMap<>();
    rowPaths.clear();
    for (Object item : model.getItems()) {
      Object group = groupColumn.getValue(item);
      Object value = valueColumn.getValue(item);
      // The LinkedHashMap keeps groups in first-seen order, and equal values in one group are kept
      // as separate entries.
      groups.computeIfAbsent(group, k -> new ArrayList<>()).add(value);
      // TreePath compares elements with equals, so two items with the same group and value give
      // equal paths; for example, items (A,x) and (A,x) both map back to index 0.
      rowPaths.add(new TreePath(new Object[] {ROOT, group, value}));
    }
    // The model's listener methods do nothing, so installing a new model is the only way the tree
    // shows new data.
    mainTree.setModel(new GroupsTreeModel(groups));
    // The row count is read on each pass; expanding group i inserts its values after it, so the
    // loop reaches every later group.
    for (int i = 0; i < mainTree.getRowCount(); i++) {
      mainTree.expandRow(i);
    }
  }

  @Override
  public int getSelectedRow() {
    TreePath path = mainTree.getSelectionPath();
    return path == null ? -1 : rowPaths.indexOf(path);
  }

  @Override
  public int[] getSelectedRows() {
    // Uses only the first selected path, so at most one row is reported.
    int row = getSelectedRow();
    return row < 0 ? new int[0] : new int[] {row};
  }

  @Override
  public void setSelectedRow(int i) {
    if (i < 0 || i >= rowPaths.size()) {
      mainTree.clearSelection();
    } else {
      mainTree.setSelectionPath(rowPaths.get(i));
    }
  }

  // Compared by reference in children and isLeaf, not with equals.
  private static final Object ROOT = "";

  /**
   * Tree whose nodes are the group and value objects themselves.
   */
  private static class GroupsTreeModel implements TreeModel {

    private final Map<Object, List<Object>> groups;
    private final List<Object> groupList;

    GroupsTreeModel(Map<Object, List<Object>> groups) {
      this.groups = groups;
      // Snapshot of the group keys in insertion order, giving getChild access by index.
      this.groupList = new ArrayList<>(groups.keySet());
    }

    private List<Object> children(Object parent) {
      if (parent == ROOT) {
        return groupList;
      }
      List<Object> children = groups.get(parent);
      // A node that is not a known group, such as a value leaf, gets an empty list, so its child
      // count is 0.
      return children == null || groupList.indexOf(parent) < 0 ? new ArrayList<>() : children;
    }

    @Override
    public Object getRoot() {
      return ROOT;
    }

    @Override
    public Object getChild(Object parent, int index) {
      return children(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
      return children(parent).size();
    }

    @Override
    public boolean isLeaf(Object node) {
      // Any node that is neither the root nor a group key is a leaf.
      return node != ROOT && !groups.containsKey(node);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
      return children(parent).indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
    }
  }
}
