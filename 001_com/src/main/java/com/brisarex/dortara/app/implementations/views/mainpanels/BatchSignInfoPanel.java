/*
 * Shows the progress of a batch signing run as a three-row grid: the total number of documents,
 * how many were signed, and how many failed. Each row has a label in column 0 and a value in
 * column 1. The constructor builds the grid, replaces the built-in label texts with bundle
 * strings, sets the total, and blanks the two counters. updateData then refreshes both counters
 * together and shows a zero as "--".
 */
package com.brisarex.dortara.app.implementations.views.mainpanels;

import app.ui.Services;

import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BatchSignInfoPanel extends JPanel {

    /**
     * documentCount is shown as given, with no range check, so 12 shows "12" and -1 shows "-1".
     */
    public BatchSignInfoPanel(int documentCount) {
        initComponents();
        initResourceBundles();
        // This replaces the "999" placeholder set in initComponents; the two blank counters below
        // stay empty until the first updateData call.
        documentsCountValue.setText(String.valueOf(documentCount));
        signedOkCountValue.setText("");
        signedErrorCountValue.setText("");
    }

    /**
     * This runs after initComponents, so the bundle strings overwrite the hard-coded label texts
     * set there.
     */
    private void initResourceBundles() {
        documentsCountLabel.setText(app.bundles.StringBundles.unsortedBundle.documentsCount());
        signedOkCountLabel.setText(app.bundles.StringBundles.unsortedBundle.signedOkCount());
        signedErrorCountLabel.setText(app.bundles.StringBundles.unsortedBundle.signedErrorCount());
    }

    /**
     * Both values are replaced on every call, so pass the running totals, not increments. For
     * example, updateData(5, 0) shows "5" and "--", and a later updateData(5, 2) shows "5" and
     * "2".
     */
    public void updateData(int signedOkCount, int signedErrorCount) {
        signedOkCountValue.setText(signedOkCount == 0 ? "--" : String.valueOf(signedOkCount));
        signedErrorCountValue.setText(signedErrorCount == 0 ? "--" : String.valueOf(signedErrorCount));
    }

    private void initComponents() {
        documentsCountLabel = new JLabel();
        signedOkCountLabel = new JLabel();
        documentsCountValue = new JLabel();
        signedOkCountValue = new JLabel();
        signedErrorCountLabel = new JLabel();
        signedErrorCountValue = new JLabel();

        //======== this ========
        setFont(UiUtils.defaultFont.get());
        setMinimumSize(new Dimension(378, 54));
        setLayout(new GridBagLayout());

        //---- documentsCountLabel ----
        documentsCountLabel.setFont(getFont());
        documentsCountLabel.setText("Celkov\u00fd po\u010det dokumentov na podpis:");
        documentsCountLabel.setMaximumSize(null);
        documentsCountLabel.setMinimumSize(null);
        documentsCountLabel.setPreferredSize(null);
        // GridBagConstraints arguments: column, row, one cell wide and tall, weightx, weighty,
        // west anchor, horizontal fill, a 4-pixel left inset, and no padding.
        add(documentsCountLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 4, 0, 0), 0, 0));

        //---- signedOkCountLabel ----
        signedOkCountLabel.setFont(getFont());
        signedOkCountLabel.setText("Po\u010det u\u017e podp\u00edsan\u00fdch dokumentov:");
        signedOkCountLabel.setMaximumSize(null);
        signedOkCountLabel.setMinimumSize(null);
        signedOkCountLabel.setPreferredSize(null);
        // This is the only component with weighty 1.0, so row 1 gets all extra vertical space
        // while rows 0 and 2 keep their preferred heights.
        add(signedOkCountLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 4, 0, 0), 0, 0));

        //---- documentsCountValue ----
        documentsCountValue.setFont(getFont());
        documentsCountValue.setText("999");
        documentsCountValue.setMaximumSize(null);
        documentsCountValue.setMinimumSize(null);
        documentsCountValue.setPreferredSize(null);
        // Value cells have weightx 1 and fill NONE, so column 1 takes the spare width while each
        // value keeps its natural size, anchored west, 3 pixels after its label.
        add(documentsCountValue, new GridBagConstraints(1, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 3, 0, 0), 0, 0));

        //---- signedOkCountValue ----
        signedOkCountValue.setFont(getFont());
        signedOkCountValue.setText("999");
        signedOkCountValue.setMaximumSize(null);
        signedOkCountValue.setMinimumSize(null);
        signedOkCountValue.setPreferredSize(null);
        add(signedOkCountValue, new GridBagConstraints(1, 1, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 3, 0, 0), 0, 0));

        //---- signedErrorCountLabel ----
        signedErrorCountLabel.setFont(getFont());
        signedErrorCountLabel.setText("Nepodarilo sa podp\u00edsa\u0165 dokumentov:");
        signedErrorCountLabel.setMaximumSize(null);
        signedErrorCountLabel.setMinimumSize(null);
        signedErrorCountLabel.setPreferredSize(null);
        add(signedErrorCountLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 4, 0, 0), 0, 0));

        //---- signedErrorCountValue ----
        signedErrorCountValue.setFont(getFont());
        signedErrorCountValue.setText("999");
        signedErrorCountValue.setMaximumSize(null);
        signedErrorCountValue.setMinimumSize(null);
        signedErrorCountValue.setPreferredSize(null);
        add(signedErrorCountValue, new GridBagConstraints(1, 2, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 3, 0, 0), 0, 0));
    }

    private JLabel documentsCountLabel;
    private JLabel signedOkCountLabel;
    private JLabel documentsCountValue;
    private JLabel signedOkCountValue;
    private JLabel signedErrorCountLabel;
    private JLabel signedErrorCountValue;
}
