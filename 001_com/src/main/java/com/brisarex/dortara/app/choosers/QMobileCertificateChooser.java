package com.brisarex.dortara.app.choosers;

import app.controllers.CertificateFileTableController;
import app.model.QMobileEntry;
import app.ui.Services;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.FlowLayout;

/**
 * Chooser for a certificate held in the remote DortaRa Mobile store, picked from a token table.
 */
public class QMobileCertificateChooser extends AbstractChooser<QMobileCertificateChooserPanel, QMobileEntry> {

    /**
     * Acceptance check run on the chosen entry: a certificate for which CertUtils.canBuildCertificatePath is
     * false is refused with an error dialog showing its validity end in UTC.
     */
    private final Predicate chooserPredicate = new Predicate() {
        @Override
        public boolean apply(Object t) {
            QMobileEntry c = (QMobileEntry) t;
            if (!CertUtils.canBuildCertificatePath(c.getCertificate())) {
                MessageDialogs.showError(getChooserComponent(), String.format(app.bundles.StringBundles.errorStrings.certificateNotValid2(), UiUtils.formatDateUtc(c.getCertificate().getDate())));
                return false;
            }
            return true;
        }
    };

    public QMobileCertificateChooser() {
        // The base class gets an always-true predicate because chooserPredicate calls
        // getChooserComponent, which needs the constructed chooser; the real check is installed
        // right after.
        super(new QMobileCertificateChooserPanel(), app.bundles.StringBundles.windowsTitlesBundle.certificateSelectionWindowTitleQMobile(), UiUtils.GoldenRatio.goldenSizeDefault(590), Predicates.alwaysTrue());
        setChooserFunction(chooserPredicate);
        CertificateFileTableController c = (CertificateFileTableController) getChooserComponent().getCertificatesListComponent().getController();
        // Every table selection change re-evaluates the value so the post action follows the
        // selection.
        c.setSelectionListener((obj) -> {
            onChooseValue();
        });
        onChooseValue();
    }

    @Override
    protected QMobileEntry getChoosedValue() {
        // Copies the panel's view model into a new entry so the returned value does not change
        // when the table selection later changes.
        if (getChooserComponent().isCertificateSelected()) {
            return QMobileEntry.copyFrom(getChooserComponent().viewModel, new QMobileEntry());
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
        return FlowLayout.RIGHT;
    }

    public static void main(String[] args) {
        Startup.initCore();
        Startup.initApplication();
        System.out.println(new QMobileCertificateChooser().choose(null));
    }
}
