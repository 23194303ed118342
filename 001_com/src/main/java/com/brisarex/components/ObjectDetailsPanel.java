/*
 * Shows text dumps of the given objects, one after another, in a read-only text area, and can open
 * itself in a 580 by 600 window titled "Object details".
 */
package com.brisarex.components;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.common.ObjectDumper;
import com.brisarex.dortara.qsigncommons.file.QFiles;

import java.awt.Dimension;

import javax.swing.text.JTextComponent;

public class ObjectDetailsPanel extends javax.swing.JPanel {

    /**
     * Creates new form ObjectDetailsPanel
     * @param objects Objects to print
     */
    public ObjectDetailsPanel(Object... objects) {
        initComponents();
        for (Object object : objects) {
            // Dumps are appended in argument order; the caret then returns to 0 so the view opens
            // at the top.
            addObjectDetailsToTextPane(object, textArea);
        }
        textArea.setCaretPosition(0);
    }

    private static void addObjectDetailsToTextPane(Object object, JTextComponent textComponent) {
        // Rebuilds the whole text on each call by concatenating the old text with the new dump.
        textComponent.setText(textComponent.getText() + ObjectDumper.dumpWithIndent(object, ""));
    }

    @Override
    public void show() {
        // Replaces the inherited Component.show with a separate window that wraps this panel.
        PanelToWindowAdapter.defaults().component(this).dimension(new Dimension(580, 600)).title("Object details").build().show();
    }

    public static void main(String args[]) throws Exception {
        // Standalone run that parses a certificate read from a fixed local file and writes its
        // dump to another local file.
        QFiles.saveByteData_unchecked(ObjectDumper.dump(CertificateHolder.parse(QFiles.loadByteData_unchecked("/home/jdoe/tmp/cert.cer"))).getBytes(), "/home/jdoe/tmp/cert.log");
    }

    /**
     * Initializes the form components.
     */
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        textArea.setEditable(false);
        textArea.setColumns(20);
        textArea.setFont(new java.awt.Font("Courier 10 Pitch", 0, 10));
        textArea.setRows(5);
        jScrollPane2.setViewportView(textArea);

        add(jScrollPane2, java.awt.BorderLayout.CENTER);
    }

    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea textArea;
}
