/*
 * Shows a small grid of system facts: the Java and OS descriptions, plus a memory line that
 * refreshes once a second. A hardware row is laid out but then hidden. The constructor runs three
 * steps in order. First it creates the labels, then it sets the captions, then it fills the values
 * and starts the refresh timer. Each later step touches labels that only exist after the first
 * step. A daemon java.util.Timer drives the memory refresh. removeNotify cancels it when the panel
 * leaves the hierarchy, and addNotify starts a new one when the panel returns.
 */
package com.brisarex.components;

import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.utils.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class SystemInfoPanel extends JPanel {

    /**
     * This is non-null while a refresh is scheduled and null after removeNotify, which is how
     * addNotify knows to start a new one. A cancelled java.util.Timer cannot schedule again, so
     * each start creates a new Timer.
     */
    private Timer memoryTimer;

    public SystemInfoPanel() {
        // initComponents must run first because the two calls after it set text on labels that it
        // creates.
        initComponents();
        initResourceBundles();
        customInitComponents();

        // skryjeme hardware
        hwInfoLabel.setVisible(false);
        hwInfoValue.setVisible(false);
    }
    
    private void initResourceBundles() {
        // These captions replace the placeholder texts that initComponents assigned. Only the
        // title gets the bold font.
        titleLabel.setText("Systém");
        titleLabel.setFont(UiUtils.boldFont.get());
        
        javaInfoLabel.setText("Java:");
        osInfoLabel.setText("OS:");
        memoryLabel.setText("Pamäť:");
        hwInfoLabel.setText("Hardware:");
    }
    
    /**
     * The Java and OS texts are filled once here and are never refreshed. Only the memory row
     * keeps updating, through the timer started below.
     */
    private void customInitComponents() {
        
        // system stringy
        javaInfoValue.setText( SystemInfo.getJavaInfo() );
        osInfoValue.setText( SystemInfo.getOsInfo() );
        
        // uprav a spusti timer na pamat
        startMemoryTimer();

    }

    private void startMemoryTimer() {
        // Passing true makes the timer thread a daemon, so a forgotten timer does not keep the JVM
        // running.
        memoryTimer = new Timer(true);
        // A delay of 0 and a period of 1000 ms give a first update at once, then one update each
        // second on the timer's own thread.
        memoryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateMemoryLabel();
            }
        }, 0, 1000);
    }

    /**
     * The constructor has already started a timer, so the first addNotify finds memoryTimer
     * non-null and does not start a second one. A new timer starts only after removeNotify has
     * cleared the field.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (memoryTimer == null) {
            startMemoryTimer();
        }
    }

    @Override
    public void removeNotify() {
        // Cancelling stops all future updates. Setting the field to null then lets a later
        // addNotify start a fresh timer.
        if (memoryTimer != null) {
            memoryTimer.cancel();
            memoryTimer = null;
        }
        super.removeNotify();
    }
    
    private void updateMemoryLabel() {
        // The three values appear in the order free, total, maximum, with each one converted by
        // memoryToString.
        memoryValue.setText( String.format("%s / %s / %s (voľná/celková/maximálna)", memoryToString(SystemInfo.getFreeMemory()), memoryToString(SystemInfo.getTotalMemory()), memoryToString(SystemInfo.getMaxMemory())) );
    }

    /**
     * Integer division truncates to whole mebibytes. For example, 3,000,000 bytes divided by 1024
     * gives 2929, and dividing by 1024 again gives 2, shown as "2M". Anything under 1 MiB shows as
     * "0M".
     */
    private String memoryToString(long mem) {
        return String.format("%sM", mem / 1024 / 1024);        
    }
    
    
    
    
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel javaInfoLabel;
    private javax.swing.JLabel osInfoLabel;
    private javax.swing.JLabel hwInfoLabel;
    /**
     * The value fields are declared as JLabel but are created as JLabelWithPopup in
     * initComponents.
     */
    private javax.swing.JLabel javaInfoValue;
    private javax.swing.JLabel osInfoValue;
    private javax.swing.JLabel hwInfoValue;
    private javax.swing.JLabel memoryLabel;
    private javax.swing.JLabel memoryValue;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {
        // A new constraints object is made for each cell, so no setting carries over from the
        // previous component.
        java.awt.GridBagConstraints gridBagConstraints;

        titleLabel = new javax.swing.JLabel();
        javaInfoLabel = new javax.swing.JLabel();
        osInfoLabel = new javax.swing.JLabel();
        hwInfoLabel = new javax.swing.JLabel();
        javaInfoValue = new JLabelWithPopup();
        osInfoValue = new JLabelWithPopup();
        hwInfoValue = new JLabelWithPopup();
        memoryLabel = new javax.swing.JLabel();
        memoryValue = new JLabelWithPopup();

        // The grid has captions in column 0 and values in column 1, across rows 0 to 4, with the
        // title alone in row 0.
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setFont(UiUtils.defaultFont.get());
        setMinimumSize(new java.awt.Dimension(121, 80));
        setPreferredSize(new java.awt.Dimension(350, 70));
        setLayout(new java.awt.GridBagLayout());

        // These texts are placeholders. initResourceBundles and customInitComponents overwrite
        // them for the visible labels.
        titleLabel.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 6, 3);
        add(titleLabel, gridBagConstraints);

        // getFont() returns the panel font set just above, so every caption and value shares it.
        javaInfoLabel.setFont(getFont());
        javaInfoLabel.setText("javaInfoLabel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 3);
        add(javaInfoLabel, gridBagConstraints);

        osInfoLabel.setFont(getFont());
        osInfoLabel.setText("osInfoLabel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 3);
        add(osInfoLabel, gridBagConstraints);

        hwInfoLabel.setFont(getFont());
        hwInfoLabel.setText("hwInfoLabel");
        // Clearing the size hints lets the label compute its sizes from its text and font.
        hwInfoLabel.setMaximumSize(null);
        hwInfoLabel.setMinimumSize(null);
        hwInfoLabel.setPreferredSize(null);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 3);
        add(hwInfoLabel, gridBagConstraints);

        javaInfoValue.setFont(getFont());
        javaInfoValue.setText("jLabel1");
        javaInfoValue.setMaximumSize(null);
        javaInfoValue.setMinimumSize(null);
        javaInfoValue.setPreferredSize(null);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // A weightx of 1.0 on the value column gives it all the extra horizontal space, while the
        // caption column keeps its preferred width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 3, 3);
        add(javaInfoValue, gridBagConstraints);

        osInfoValue.setFont(getFont());
        osInfoValue.setText("jLabel2");
        osInfoValue.setMaximumSize(null);
        osInfoValue.setMinimumSize(null);
        osInfoValue.setPreferredSize(null);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 3, 3);
        add(osInfoValue, gridBagConstraints);

        hwInfoValue.setFont(getFont());
        hwInfoValue.setText("jLabel3");
        hwInfoValue.setMaximumSize(null);
        hwInfoValue.setMinimumSize(null);
        hwInfoValue.setPreferredSize(null);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 3, 3);
        add(hwInfoValue, gridBagConstraints);

        memoryLabel.setFont(getFont());
        memoryLabel.setText("memoryLabel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // The last row has no bottom inset, unlike the rows above it, which use 3.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        add(memoryLabel, gridBagConstraints);

        memoryValue.setFont(getFont());
        memoryValue.setText("jLabel3");
        memoryValue.setMaximumSize(null);
        memoryValue.setMinimumSize(null);
        memoryValue.setPreferredSize(null);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 3);
        add(memoryValue, gridBagConstraints);
    }

}
