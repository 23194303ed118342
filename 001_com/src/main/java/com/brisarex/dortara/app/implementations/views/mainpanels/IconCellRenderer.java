/*
 * Renders list entries as labels whose icon depends on the entry text: a warning icon when the
 * text ends with "!", and the document icon otherwise, including for null entries.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import app.ui.Services;

class IconCellRenderer extends DefaultListCellRenderer {

    public IconCellRenderer() {
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object obj, int n, boolean isSelected,
                                                  boolean hasFocus) {

        // Reuses the label the default renderer has already filled with text and selection
        // colours, and only replaces its icon.
        JLabel item = (JLabel) super.getListCellRendererComponent(list, obj, n,
                isSelected, hasFocus);

        // entries whose text ends with "!" get a distinct icon
        if (obj != null && obj.toString().endsWith("!")) {
            item.setIcon(Services.icons.warnErrIcon16());
        } else {
            item.setIcon(Services.icons.documentIcon16());
        }

        return item;
    }
}
