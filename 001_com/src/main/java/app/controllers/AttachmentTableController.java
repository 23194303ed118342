package app.controllers;

import com.brisarex.components.table.TableMvcController;
import app.provider.SignDevice;

/**
 * Table controller for the PKCS#11 device rows (signing devices).
 */
public class AttachmentTableController extends TableMvcController<SignDevice> {

    public SignDevice getSelectedDevice() {
        return getSelectedItem();
    }

    /**
     * Selects the device, as if the user had chosen it.
     */
    public void setDefaultDevice(SignDevice device) {
        selectItem(device);
    }
}
