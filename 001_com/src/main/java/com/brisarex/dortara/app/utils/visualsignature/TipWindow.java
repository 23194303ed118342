/*
 * Shows a TipPanel as a dialog titled "Tip" and passes through its footer and checkbox state.
 * showInWindow only schedules the window creation on the Swing event thread and returns at once,
 * so the window may not be visible yet when the call returns.
 */
package com.brisarex.dortara.app.utils.visualsignature;

import com.brisarex.components.PanelToWindowAdapter;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class TipWindow {
    private final TipPanel panel;

    public TipWindow(TipPanel panel) {
        this.panel = panel;
    }

    public TipWindow showInWindow(Window owner) {
        SwingUtilities.invokeLater(() -> {
            PanelToWindowAdapter.defaults().setComponent(panel.getContentPanel()).setDimension(new Dimension(500, 400)).centerOnScreen(owner)
                    .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG).createWindow(false).setTitle("Tip").prepare().show();

        });
        return this;
    }

    public void hideFooter() {
        panel.hideFooter();
    }

    public boolean shouldShowAgain() {
        return !panel.isDontShowAgain();
    }
}
