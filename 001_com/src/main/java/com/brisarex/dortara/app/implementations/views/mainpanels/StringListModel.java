/*
 * Read-only Swing list model over the given string list; it keeps the caller's list and fires no
 * change events, so each update replaces the whole model.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels;

import java.util.List;

import javax.swing.AbstractListModel;

class StringListModel extends AbstractListModel {
    List<String> items;

    public StringListModel(List<String> items) {
        this.items = items;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getElementAt(int index) {
        return getItem(index);
    }

    public String getItem(int index) {
        return items.get(index);
    }
}
