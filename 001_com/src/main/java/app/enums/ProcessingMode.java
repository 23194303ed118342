/*
 * Defines four processing mode constants with ids 0 to 3, labelled from the common string bundle
 * and registered by id in KeyedConstant. ALL_MODES lists them in id order.
 */
package app.enums;

import app.ui.Services;

import com.google.common.collect.ImmutableList;

public class ProcessingMode extends KeyedConstant {
    private ProcessingMode(Integer id, String name) {
        super(id, name);
    }

    /**
     * Labels are read once, when the class is initialized.
     */
    public static final ProcessingMode ASK = new ProcessingMode(0, app.bundles.StringBundles.commonStrings.getMode0Label());
    public static final ProcessingMode ASICE_CADES = new ProcessingMode(1, app.bundles.StringBundles.commonStrings.getMode1Label());
    public static final ProcessingMode PADES = new ProcessingMode(2, app.bundles.StringBundles.commonStrings.getMode2Label());
    public static final ProcessingMode ASICE_XADES = new ProcessingMode(3, app.bundles.StringBundles.commonStrings.getMode3Label());

    public static final ImmutableList<ProcessingMode> ALL_MODES = ImmutableList.of(ASK, ASICE_CADES, PADES, ASICE_XADES);
}
