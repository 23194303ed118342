package com.brisarex.dortara.app.choosers;

import app.controllers.CertificateFileTableController;

import app.model.DeviceEntry;


import app.startup.AppStartupInstance;

import app.bundles.StringBundles;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.instancemanager.AppInstancesManager;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public class P11CertificateChooser extends AbstractChooser<P11CertificateChooserPanel, DeviceEntry> {

    /**
     * The raw Predicate receives an Object, so the value is cast to DeviceEntry. When the check
     * fails, the user sees an error with the certificate's expiry date in UTC, and the choice is
     * refused.
     */
    private final Predicate chooserPredicate = value -> {
        DeviceEntry c = (DeviceEntry) value;

        if (!CertUtils.canBuildCertificatePath(c.getCertificate())) {
            String msgErr = String.format(app.bundles.StringBundles.errorStrings.certificateNotValid(), UiUtils.formatDateUtc(c.getCertificate().getDate()));
            MessageDialogs.showError(getChooserComponent(), msgErr);

            return false;
        }

        return true;
    };

    public P11CertificateChooser() {
        super(new P11CertificateChooserPanel(),
                app.bundles.StringBundles.windowsTitlesBundle.certificateSelectionWindowTitleP11(),
                UiUtils.GoldenRatio.goldenSizeDefault(590),
                Predicates.alwaysTrue());

        // Replaces the always-true predicate passed to super, because chooserPredicate reads
        // getChooserComponent(), which is not usable until super has finished.
        setChooserFunction(chooserPredicate);

        ((CertificateFileTableController) getChooserComponent().getDeviceCertificatesComponent().getController()).addSelectionListener(v -> onChooseValue());

        // Called once so the initial selection state is applied before any selection event
        // arrives.
        onChooseValue();
    }

    @Override
    protected DeviceEntry getChoosedValue() {
        if (getChooserComponent().isCertificateSelected()) {
            // Returns a copy taken from the live view model, so the result keeps the current
            // selection after the panel changes.
            DeviceEntry rc = DeviceEntry.copyDevice(getChooserComponent().viewModel, new DeviceEntry());
            return rc;
        } else {
            return null;
        }
    }

    @Override
    public ActionsPanel.LAYOUT_TYPE getLayoutType() {
        return ActionsPanel.LAYOUT_TYPE.SIMPLE;
    }

    @Override
    public int getButtonsAlign() {
        return 2;
    }

    public static void main(String[] args) {
        // The instances manager must be configured before the core starts, for this stand-alone
        // run.
        AppInstancesManager.configure("com.brisarex.DortaRa6", new AppStartupInstance("com.brisarex.DortaRa6"));

        Startup.initCore();
        Startup.initApplication();

        System.out.println(new P11CertificateChooser().choose(null));
    }
}
