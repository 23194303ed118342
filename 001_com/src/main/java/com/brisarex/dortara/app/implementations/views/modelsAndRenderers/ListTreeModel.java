/*
 * Shows a list of certificates as a single-chain tree: the first element is the root, each node's
 * only child is the element after it, and the last element is the one leaf. Listener registration
 * and edits are ignored, so the tree never reports changes.
 */
package com.brisarex.dortara.app.implementations.views.modelsAndRenderers;

import com.brisarex.dortara.x509.CertificateHolder;

import com.google.common.collect.Iterables;

import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ListTreeModel implements TreeModel {
    CertificateHolder root;
    private final List<CertificateHolder> nodes;

    /**
     * An empty list fails here, because get(0) throws.
     */
    public ListTreeModel(List<CertificateHolder> nodes) {
        this.root = nodes.get(0);
        this.nodes = nodes;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // The index is ignored because each node has at most one child. indexOf uses equals, so
        // among equal duplicates the first occurrence wins.
        return nodes.get(nodes.indexOf(parent) + 1);
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent == Iterables.getLast(nodes)) return 0;
        return 1;
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {

    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return 0;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
    }
}
