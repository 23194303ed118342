/*
 * Picks the signing device for the mobile service. `chooseDevice` builds the device list once,
 * returns its only entry directly when exactly one device exists, and otherwise shows a dialog
 * around that same list. The dialog's result is the list controller's selected item.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.implementations.models.SignerDeviceListModel;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;
import com.brisarex.dortara.app.listcomponents.MobileDeviceChooser;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;

import java.awt.Window;

public class QMobileDeviceChooser extends AbstractChooser<QMobileDeviceChooserPanel, SignerDeviceModel> {
    
    private final MobileDeviceChooser component;
    
    /**
     * The same list component is placed in the dialog panel and kept here, so `getChoosedValue`
     * reads the selection the user made in that panel.
     */
    private QMobileDeviceChooser(MobileDeviceChooser component) {
        super(new QMobileDeviceChooserPanel(component), app.bundles.StringBundles.qmobileStrings.deviceChooserText(), UiUtils.GoldenRatio.goldenSizeForFlags(300, UiUtils.GoldenRatio.FLAG_16 | UiUtils.GoldenRatio.FLAG_8), Predicates.alwaysTrue());
        this.component = component;
    }
    
    private static Optional<SignerDeviceModel> choose() {
        QMobileDeviceChooser j = new QMobileDeviceChooser(new MobileDeviceChooser());
        return j.choose(null);
    }

    public static Optional<SignerDeviceModel> chooseDevice(Window parent) {
        MobileDeviceChooser deviceChooser = new MobileDeviceChooser();  
        SignerDeviceListModel dlm=deviceChooser.getModel();
        // Only a count of exactly one skips the dialog. With zero or several devices, the dialog
        // is shown.
        if (dlm.getItems().size() == 1) {
            return Optional.of(dlm.getItems().get(0));
        }
        QMobileDeviceChooser j = new QMobileDeviceChooser(deviceChooser);
        
        return j.choose(parent);
    }

    @Override
    protected SignerDeviceModel getChoosedValue() {
        return component.getController().getSelectedItem();
    }

    /**
     * A manual run that initialises the core, always shows the dialog and prints the chosen
     * device's display name.
     */
    public static void main(String a[]) {
        Startup.initCore();
        System.out.println( choose().get().getDisplayName());
    }
}
