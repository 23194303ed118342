/*
 * A JFileChooser subclass that restyles its built-in Swing components and remembers the last
 * folder used. Construction walks the component tree once, sizing and colouring buttons by their
 * text and adding hover colours. Both dialogs clear the parent window's modal exclusion for their
 * duration, end its busy state, start in the stored folder, and store the folder after approval.
 * The save dialog also asks before overwriting an existing file and reopens if the user declines.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.QConstants;
import com.google.common.base.Strings;


import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class StyledFileChooser extends JFileChooser {

    private static final Logger logger = LogManager.getLogger(StyledFileChooser.class);

    public StyledFileChooser() {
        // Styling runs once, on the components present after the superclass constructor builds the
        // chooser.
        styleComponents();
    }

    public void styleComponents() {
        styleComponents(getComponents());
    }

    // volanm rekurzivne
    public void styleComponents(Component[] components) {
        // Depth-first: a non-empty JPanel's children are styled before the panel itself is checked
        // further. Only JPanel containers are descended into.
        for (int i = 0; i < components.length; i++) {
            // zanorenie, komponent moze ma dalsie
            if (components[i] instanceof JPanel && ((JPanel) components[i]).getComponentCount() != 0) {
                styleComponents(((JPanel) components[i]).getComponents());
            }

            // Combo boxes get a one-pixel medium grey line border.
            if (components[i] instanceof JComboBox) {
                ((JComboBox<?>) components[i]).setBorder(BorderFactory.createLineBorder(QConstants.MEDIUM_GREY, 1));
            }
            // Every button gets a hover listener that captures its text now, so later text changes
            // do not affect the hover colours. Buttons with text get a fixed 104x32 size and
            // colours for the secondary or primary labels, while other labels keep their defaults.
            // Buttons with empty text stop painting their border.
            if (components[i] instanceof JButton) {
                addHoverEffect((JButton) components[i], ((JButton) components[i]).getText());

                if (!Strings.isNullOrEmpty(((JButton) components[i]).getText())) {
                    UiUtils.setFixedSize(components[i], 104, 32);
                    if (((JButton) components[i]).getText().equals(app.common.strings.StringBundles.buttons.secondaryButtonText())) {
                        ((JButton) components[i]).setBackground(QConstants.TEXT_GREY);
                        ((JButton) components[i]).setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
                    } else if (((JButton) components[i]).getText().equals(app.common.strings.StringBundles.actions.primaryButtonText())) {
                        ((JButton) components[i]).setBackground(QConstants.PRIMARY_RED);
                        ((JButton) components[i]).setBorder(BorderFactory.createLineBorder(QConstants.DARK_RED, 1));
                        ((JButton) components[i]).setForeground(QConstants.NEAR_WHITE);
                    }
                } else {
                    ((JButton) components[i]).setBorderPainted(false);
                }
            }
        }
    }

    /**
     * Entering a button darkens it and leaving sets its resting colour: OVERLAY_GREY or
     * LIGHTEST_GREY for empty text, black or TEXT_GREY for secondary, DARK_RED or PRIMARY_RED for
     * primary. Any other text gets no hover change.
     */
    private void addHoverEffect(JButton btn, String txt) {
        btn.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                if (Strings.isNullOrEmpty(txt)) {
                    btn.setBackground(QConstants.OVERLAY_GREY);
                } else if (txt.equals(app.common.strings.StringBundles.buttons.secondaryButtonText())) {
                    btn.setBackground(Color.BLACK);
                } else if (txt.equals(app.common.strings.StringBundles.actions.primaryButtonText())) {
                    btn.setBackground(QConstants.DARK_RED);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (Strings.isNullOrEmpty(txt)) {
                    btn.setBackground(QConstants.LIGHTEST_GREY);
                } else if (txt.equals(app.common.strings.StringBundles.buttons.secondaryButtonText())) {
                    btn.setBackground(QConstants.TEXT_GREY);
                } else if (txt.equals(app.common.strings.StringBundles.actions.primaryButtonText())) {
                    btn.setBackground(QConstants.PRIMARY_RED);
                }
            }
        });
    }

    /**
     * Falls back to the user home folder when none is stored. A path that is missing or not a
     * folder leaves the current directory unchanged.
     */
    private void restoreLastFolder() {
        String folder = AppSettingsAccessor.getUserPreferences().getLastFileSelectionFolder();

        if (folder == null) {
            folder = System.getProperty("user.home");
        }

        File dir = new File(folder);

        if (dir.isDirectory() && dir.exists()) {
            try {
                setCurrentDirectory(dir);
            } catch (IndexOutOfBoundsException e) {
                logger.warn("obidena chyba pri nastavovani aktualneho priecinka pre JFileChooser", e);
            }
        }
    }

    /**
     * In directories-only mode the chosen folder itself is stored; otherwise the parent of the
     * chosen file is. Preferences are written to storage immediately.
     */
    private void saveLastFolder() {
        File selectedFile = getSelectedFile();

        String folder = getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY
                ? selectedFile.getAbsolutePath()
                : selectedFile.getParent();

        AppSettingsAccessor.getUserPreferences().setLastFileSelectionFolder(folder);

        AppSettingsAccessor.saveUserPreferences();
    }

    @Override
    public int showOpenDialog(Component parent) throws HeadlessException {
        Window parentWindow = UiUtils.getParentWindow(parent);

        // The parent's exclusion type is saved, set to NO_EXCLUDE while the dialog shows, and
        // restored in finally even if the dialog throws.
        Dialog.ModalExclusionType ex;
        if (parentWindow != null) {
            ex = parentWindow.getModalExclusionType();
            parentWindow.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
        } else {
            ex = Dialog.ModalExclusionType.NO_EXCLUDE;
        }
        try {
            UiUtils.BusyTracker.endBusy(UiUtils.getParentWindow(parent));
            restoreLastFolder();

            int result = super.showOpenDialog(parent);

            if (result == JFileChooser.APPROVE_OPTION) {
                saveLastFolder();
            }

            return result;
        } finally {
            if (parentWindow != null) {
                parentWindow.setModalExclusionType(ex);
            }
        }
    }

    /**
     * If the user declines to overwrite, the method calls itself again. Each nested call saves and
     * restores the exclusion type around itself, and its result is returned. Example: approving an
     * existing "a.pdf", declining the overwrite, then choosing "b.pdf" returns APPROVE_OPTION with
     * b.pdf selected.
     */
    @Override
    public int showSaveDialog(Component parent) throws HeadlessException {

        Window parentWindow = UiUtils.getParentWindow(parent);

        Dialog.ModalExclusionType ex = parentWindow != null
                ? parentWindow.getModalExclusionType()
                : Dialog.ModalExclusionType.NO_EXCLUDE;
        if (parentWindow != null) {
            parentWindow.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
        }
        try {
            UiUtils.BusyTracker.endBusy(UiUtils.getParentWindow(parent));
            restoreLastFolder();

            int showSaveDialog = super.showSaveDialog(parent);

            if (showSaveDialog == JFileChooser.APPROVE_OPTION) {
                saveLastFolder();
                // Confirmation is asked only for an existing regular file, not for a new name.
                if (getSelectedFile().isFile() && getSelectedFile().exists()) {

                    if (!MessageDialogs.confirmFormatted(this, getSelectedFile().getName())) {
                        showSaveDialog = showSaveDialog(parent);
                    }
                }
            }

            return showSaveDialog;
        } finally {
            if (parentWindow != null) {
                parentWindow.setModalExclusionType(ex);
            }
        }
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);
        // Dialogs created for either mode carry the application icon.
        UiUtils.setAppIcon(dialog);
        return dialog;
    }
}
