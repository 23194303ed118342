/*
 * Defines two storage mode constants, ids 1 and 2, labelled from the common bundle's local and
 * remote storage strings, with fromId lookup through the KeyedConstant registry.
 */
package app.enums;

import app.ui.Services;

import com.google.common.collect.ImmutableList;

public class StorageMode extends KeyedConstant {
    private StorageMode(Integer id, String name) {
        super(id, name);
    }

    public static StorageMode fromId(Integer id) {
        // Unknown ids return null.
        return (StorageMode) KeyedConstant.lookup(StorageMode.class, id);
    }

    public static final StorageMode MODE_1 = new StorageMode(1, app.bundles.StringBundles.commonStrings.getStorageModeLocal());
    public static final StorageMode MODE_2 = new StorageMode(2, app.bundles.StringBundles.commonStrings.getStorageModeRemote());

    public static final ImmutableList<StorageMode> ALL_MODES = ImmutableList.of(MODE_1, MODE_2);
}
