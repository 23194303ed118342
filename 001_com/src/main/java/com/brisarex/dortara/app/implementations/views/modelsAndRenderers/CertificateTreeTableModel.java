/*
 * Adapts a CertificateNode tree to a SwingX tree table. The root goes to the base class, and each
 * tree query reads a node's child list directly. This class does not tell the table about children
 * added to a node afterwards.
 */
package com.brisarex.dortara.app.implementations.views.modelsAndRenderers;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Two-column tree table (name, value) over a tree of CertificateNode built by TreeBuilder.
 */
public class CertificateTreeTableModel extends AbstractTreeTableModel {

  public CertificateTreeTableModel(CertificateNode root) {
    super(root);
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Object getValueAt(Object node, int column) {
    CertificateNode certificateNode = (CertificateNode) node;
    // Column 0 shows the name, and any other index (here only 1) shows the value.
    return column == 0 ? certificateNode.getName() : certificateNode.getValue();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return ((CertificateNode) parent).getChildren().get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return ((CertificateNode) parent).getChildren().size();
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    // CertificateNode does not override equals, so indexOf matches by identity and returns -1 for
    // a node that is not among the children.
    return ((CertificateNode) parent).getChildren().indexOf(child);
  }
}
