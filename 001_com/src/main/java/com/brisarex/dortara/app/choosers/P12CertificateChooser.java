/*
 * Lets the user pick a certificate entry through P12CertificateChooserPanel and validates it
 * before accepting it. The base class gets an always-true predicate, which the constructor
 * replaces with one that rejects certificates whose path cannot be built and shows an error
 * instead. Table selection changes re-run onChooseValue. getChoosedValue yields null when no row
 * is selected.
 */
package com.brisarex.dortara.app.choosers;

import app.controllers.CertificateFileTableController;

import app.model.AliasEntry;


import app.bundles.StringBundles;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public class P12CertificateChooser extends AbstractChooser<P12CertificateChooserPanel, AliasEntry> {

    /**
     * The raw Predicate takes an Object and casts it to AliasEntry. On rejection it shows the
     * error over the chooser panel, with the certificate's date formatted in UTC, and returns
     * false.
     */
    private final Predicate chooserPredicate = value -> {
        AliasEntry c = (AliasEntry) value;

        if (!CertUtils.canBuildCertificatePath(c.getCertificate())) {
            String msgErr = String.format(app.bundles.StringBundles.errorStrings.certificateNotValid(), UiUtils.formatDateUtc(c.getCertificate().getDate()));
            MessageDialogs.showError(getChooserComponent(), msgErr);

            return false;
        }

        return true;
    };

    public P12CertificateChooser() {
        super(new P12CertificateChooserPanel(),
                app.bundles.StringBundles.windowsTitlesBundle.certificateSelectionWindowTitleP12(),
                UiUtils.GoldenRatio.goldenSizeDefault(590),
                Predicates.alwaysTrue());

        // The real predicate is set here because the super call's arguments cannot refer to an
        // instance field.
        setChooserFunction(chooserPredicate);

        ((CertificateFileTableController) getChooserComponent().getCertificatesListComponent().getController()).addSelectionListener(v -> onChooseValue());

        onChooseValue();
    }

    @Override
    protected AliasEntry getChoosedValue() {
        // Without a selected row no value exists. Otherwise a new AliasEntry is filled from the
        // panel's view model through copyAlias.
        if (getChooserComponent().isCertificateSelected()) {
            return AliasEntry.copyAlias(getChooserComponent().viewModel, new AliasEntry());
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

    /**
     * Only the core is initialised before the chooser is shown with no parent window and its
     * result printed.
     */
    public static void main(String[] args) {
        Startup.initCore();

        System.out.println(new P12CertificateChooser().choose(null));
    }
}
