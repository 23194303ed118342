/*
 * Lets the user pick a certificate from the Windows store list and returns it as a
 * WindowsStoreEntry. chooserPredicate, installed through setChooserFunction, shows an error and
 * rejects a certificate for which no path can be built. The list's selection listener re-runs
 * onChooseValue, and the chosen value is null until a row is selected.
 */
package com.brisarex.dortara.app.choosers;


import app.model.WindowsStoreEntry;

import app.ui.Services;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import javax.swing.SwingConstants;

public class WinStoreCertificateChooser extends AbstractChooser<WinStoreCertificateChooserPanel, WindowsStoreEntry> {

    /**
     * Shows an error with the certificate's UTC expiry date and rejects the entry when
     * CertUtils.canBuildCertificatePath returns false; accepts it otherwise.
     */
    private final Predicate chooserPredicate = entry -> {
        if (!CertUtils.canBuildCertificatePath(((WindowsStoreEntry)entry).getCertificate())) {
            MessageDialogs.showError(getChooserComponent(), String.format(app.bundles.StringBundles.errorStrings.certificateRevoked(),
                                                            UiUtils.formatDateUtc(((WindowsStoreEntry)entry).getCertificate().getDate())));
            return false;
        } else {
            return true;
        }
    };

    public WinStoreCertificateChooser() {
        // The constructor passes an always-true predicate because an instance field such as
        // chooserPredicate cannot be referenced before super returns. The real predicate is
        // installed just after.
        super(new WinStoreCertificateChooserPanel(), app.bundles.StringBundles.windowsTitlesBundle.certificateSelectionWindowTitleWinStore(),
                UiUtils.GoldenRatio.goldenSizeDefault(590), Predicates.<WindowsStoreEntry> alwaysTrue());

        setChooserFunction(chooserPredicate);

        getChooserComponent().getCertificatesListComponent().getController().setSelectionListener((selectedItem) -> {
            onChooseValue();
        });

        // Runs once so the chooser state matches the empty selection before any change event.
        onChooseValue();
    }

    @Override
    protected WindowsStoreEntry getChoosedValue() {
        if (getChooserComponent().isCertificateSelected()) {
            // Fills a new WindowsStoreEntry from the panel's view model, which reads the selected
            // row and the store label.
            return WindowsStoreEntry.copyFrom(getChooserComponent().viewModel, new WindowsStoreEntry());
        } else {
            // Returns null when no row is selected.
            return null;
        }
    }

    @Override
    public ActionsPanel.LAYOUT_TYPE getLayoutType() {
        return ActionsPanel.LAYOUT_TYPE.SIMPLE;
    }

    @Override
    public int getButtonsAlign() {
        return SwingConstants.LEFT;
    }

    public static void main(String[] args) {
        Startup.initCore();
        System.out.println(new WinStoreCertificateChooser().choose(null));
    }
}
