package app.enums;

import app.ui.Services;

import com.google.common.collect.ImmutableList;

/**
 * Four modes with ids 0 to 3, labelled from string bundles. Loading this class therefore requires
 * Services to be initialized first.
 */
public class ProcessingMode extends KeyedConstant {
    private ProcessingMode(Integer id, String name) {
        super(id, name);
    }

    public static final ProcessingMode MODE_0 = new ProcessingMode(0, Services.stringBundles.modeStrings.getMode0Label());
    public static final ProcessingMode MODE_1 = new ProcessingMode(1, Services.stringBundles.modeStrings.getMode1Label());
    public static final ProcessingMode MODE_2 = new ProcessingMode(2, Services.stringBundles.modeStrings.getMode2Label());
    public static final ProcessingMode MODE_3 = new ProcessingMode(3, Services.stringBundles.modeStrings.getMode3Label());

    /**
     * List order is the order the modes are offered in, ids 0 to 3.
     */
    public static final ImmutableList<ProcessingMode> ALL_MODES = ImmutableList.of(MODE_0, MODE_1, MODE_2, MODE_3);
}
