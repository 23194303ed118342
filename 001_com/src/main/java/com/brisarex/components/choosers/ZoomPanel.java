/*
 * Lays out three radio buttons for 200, 100 and 75 percent in one column and maps the selected one
 * back to an integer. The buttons share one ButtonGroup, so at most one is selected, and 100
 * percent is preselected when the panel is built.
 */
package com.brisarex.components.choosers;

import com.brisarex.components.swing.BrisarexRadioButton;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * UI komponent pro vyber zoomu.
 */
public class ZoomPanel extends JPanel {

    public ZoomPanel() {
        super();
        initComponents();
    }

    /**
     * Checks the buttons from 200 down to 75 and returns the value of the first selected one, so
     * in the default state it returns 100.
     */
    public int selectedZoom() {
        if (zoom200rb.isSelected()) {
            return 200;
        }
        if (zoom100rb.isSelected()) {
            return 100;
        }
        if (zoom75rb.isSelected()) {
            return 75;
        }
        // Only reached when none of the three buttons is selected, for example after the group's
        // selection is cleared.
        throw new DortaRaRuntimeException("nepodporovany zoom");
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        zoom200rb = new BrisarexRadioButton();
        zoom100rb = new BrisarexRadioButton();
        zoom75rb = new BrisarexRadioButton();

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The panel font is set before the buttons are configured because each button copies it
        // through getFont().
        setFont(UiUtils.defaultFont.get());
        setLayout(new GridBagLayout());

        buttonGroup1.add(zoom200rb);
        zoom200rb.setFont(getFont());
        zoom200rb.setText("200 %");
        // Passing null drops the explicit sizes, so the look and feel computes them from the text
        // and font.
        zoom200rb.setMaximumSize(null);
        zoom200rb.setMinimumSize(null);
        zoom200rb.setPreferredSize(null);
        // Each button sits in column 0 on its own row (gridy 0, 1, 2), anchored top-left with 3 px
        // vertical and 6 px horizontal insets.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        add(zoom200rb, gridBagConstraints);

        buttonGroup1.add(zoom100rb);
        zoom100rb.setFont(getFont());
        zoom100rb.setSelected(true);
        zoom100rb.setText("100 %");
        zoom100rb.setMaximumSize(null);
        zoom100rb.setMinimumSize(null);
        zoom100rb.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        add(zoom100rb, gridBagConstraints);

        buttonGroup1.add(zoom75rb);
        zoom75rb.setFont(getFont());
        zoom75rb.setText("75 %");
        zoom75rb.setMaximumSize(null);
        zoom75rb.setMinimumSize(null);
        zoom75rb.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        add(zoom75rb, gridBagConstraints);
    }

    private ButtonGroup buttonGroup1;
    private JRadioButton zoom100rb;
    private JRadioButton zoom200rb;
    private JRadioButton zoom75rb;
}
