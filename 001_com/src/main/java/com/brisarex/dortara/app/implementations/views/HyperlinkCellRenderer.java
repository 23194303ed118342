/*
 * Renders each table cell as a JXHyperlink showing the value's text, or nothing for null, in
 * QConstants.PRIMARY_RED with a 5-pixel left padding. Selected cells take the table's selection
 * background and all others white. The one instance serves every cell, so each call resets
 * colours, border and text.
 */
package com.brisarex.dortara.app.implementations.views;

import com.brisarex.common.QConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXHyperlink;

class HyperlinkCellRenderer
extends JXHyperlink
implements TableCellRenderer {
    public HyperlinkCellRenderer() {
        // Opacity is needed for the background chosen per cell to be painted at all.
        this.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int col) {
        if (selected) {
            this.setForeground(QConstants.PRIMARY_RED);
            this.setBackground(table.getSelectionBackground());
            this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        } else {
            this.setForeground(QConstants.PRIMARY_RED);
            this.setBackground(Color.white);
            this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        }
        this.setText(value == null ? "" : value.toString());
        return this;
    }
}
