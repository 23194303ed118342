/*
 * Shows the certificates in a WinCertChooserPanel's device list and returns the selected one as a
 * CertificateForSignModelInterface. The list controller's selection listener re-runs onChooseValue
 * on each change. The buttons are aligned to the left in the simple layout.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Window;

import javax.swing.SwingConstants;

public class WinCertChooser extends AbstractChooser<WinCertChooserPanel, CertificateForSignModelInterface> {

    private WinCertChooser() {
        super(new WinCertChooserPanel(), app.bundles.StringBundles.windowsTitlesBundle.certificateSelectionWindowTitleWinStore(),
                UiUtils.GoldenRatio.goldenSizeForFlags(390, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_8));

        getChooserComponent().getWinCertsComponent().getController().setSelectionListener((selectedItem) -> {
            onChooseValue();
        });

        // Runs once so the chooser state matches the initial selection before any change event.
        onChooseValue();
    }

    @Override
    protected CertificateForSignModelInterface getChoosedValue() {
        // Casts whatever item the list controller reports as selected.
        return (CertificateForSignModelInterface) getChooserComponent().getWinCertsComponent().getController().getSelectedItem();
    }

    @Override
    public ActionsPanel.LAYOUT_TYPE getLayoutType() {
        return ActionsPanel.LAYOUT_TYPE.SIMPLE;
    }

    @Override
    public int getButtonsAlign() {
        return SwingConstants.LEFT;
    }

    public static Optional<CertificateForSignModelInterface> chooseCertificate(Window owner) {
        return new WinCertChooser().choose(owner);
    }

    public static void main(String[] args) {
        Startup.initCore();
        // Needs a chosen certificate, because it reads the value of the returned Optional
        // directly.
        System.out.println(chooseCertificate(null).get().getCertificate().getDisplayName());
    }
}
