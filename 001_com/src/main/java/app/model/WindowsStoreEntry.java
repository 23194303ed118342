/*
 * Certificate entry for the Windows personal store, labelled with that store's keystore type name.
 */
package app.model;

import app.model2.ExtendedItemHolder;

public class WindowsStoreEntry extends ModelHolder implements ExtendedItemHolder {

    public WindowsStoreEntry() {

    }

    @Override
    public String getLabel() {
        return "Windows-MY";
    }

    public static WindowsStoreEntry copyFrom(ExtendedItemHolder from, ExtendedItemHolder to) {
        to.setCertificate(from.getCertificate());
        // to must be a WindowsStoreEntry or the cast fails.
        return (WindowsStoreEntry)to;
    }
}
