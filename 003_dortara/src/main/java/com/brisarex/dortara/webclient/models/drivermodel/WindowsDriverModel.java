/*
 * Driver list entry that passes the resource string windowsStoreToken, read through AppResources,
 * as both DriverModel constructor arguments.
 */
package com.brisarex.dortara.webclient.models.drivermodel;

import com.brisarex.dortara.webclient.AppResources;

public class WindowsDriverModel extends DriverModel {
    public WindowsDriverModel() {
        super(getDriverNameFromResource(), getDriverNameFromResource());
    }

    public static String getDriverNameFromResource() {
        return AppResources.getResources().getString("windowsStoreToken");
    }
}
