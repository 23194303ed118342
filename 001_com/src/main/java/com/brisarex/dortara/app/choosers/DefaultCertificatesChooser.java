/*
 * Lets the user pick one of the default certificates shown in DefaultCertificatesChooserPanel. The
 * passed predicate accepts every value, and each change of table selection re-runs onChooseValue.
 */
package com.brisarex.dortara.app.choosers;



import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Predicates;

public class DefaultCertificatesChooser extends AbstractChooser<DefaultCertificatesChooserPanel, CertificateForSignModelInterface> {
    public DefaultCertificatesChooser() {
        super(new DefaultCertificatesChooserPanel(),
                app.bundles.StringBundles.windowsTitlesBundle.defaultCertificateSelectionWindowTitle(),
                UiUtils.GoldenRatio.goldenSizeForFlags(372, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_8),
                Predicates.alwaysTrue());

        // Re-runs onChooseValue on every selection change in the certificate list.
        getChooserComponent().getDefaultCertificates().getController().addSelectionListener(v -> onChooseValue());

        // Called once here so the chooser's state matches the initial selection before any user
        // action.
        onChooseValue();
    }

    @Override
    public ActionsPanel.LAYOUT_TYPE getLayoutType() {
        return ActionsPanel.LAYOUT_TYPE.SIMPLE;
    }

    @Override
    public int getButtonsAlign() {
        return 2;
    }

    @Override
    protected CertificateForSignModelInterface getChoosedValue() {
        // The controller's selected item is cast to the certificate model type; whatever the
        // controller returns is passed straight through.
        return (CertificateForSignModelInterface) getChooserComponent().getDefaultCertificates().getController().getSelectedItem();
    }

    /**
     * Initialises the core and the application before building the chooser, then prints the chosen
     * value for a dialog shown with no parent window.
     */
    public static void main(String[] args) {
        Startup.initCore();
        Startup.initApplication();

        System.out.println(new DefaultCertificatesChooser().choose(null));
    }
}
