/*
 * Picks the ESignerKeyStore implementation by the runtime type of the driver model. Windows models
 * get a WindowsKeyStore, custom models are rejected, and every other model becomes a P11KeyStore
 * built from its getDllPath() value.
 */
package com.brisarex.dortara.webclient.crypto.keystore;

import com.brisarex.dortara.webclient.crypto.keystore.impl.P11KeyStore;
import com.brisarex.dortara.webclient.crypto.keystore.impl.WindowsKeyStore;
import com.brisarex.dortara.webclient.models.drivermodel.CustomDriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.webclient.models.drivermodel.WindowsDriverModel;

public class KeyStoreFactory {

    public static ESignerKeyStore createKeyStore(DriverModel driverModel) {
        if (driverModel == null) {
            throw new IllegalArgumentException("driverModel could not be null");
        }
        // A custom entry has no key store, so it fails with IllegalStateException and never
        // reaches the P11KeyStore default.
        if (driverModel instanceof CustomDriverModel) {
            throw new IllegalStateException("Pre položku výber vlastného zariadenia neexistuje KeyStore");
        } else if (driverModel instanceof WindowsDriverModel) {
            return new WindowsKeyStore();
        } else {
            return new P11KeyStore(driverModel.getDllPath());
        }
    }

}
