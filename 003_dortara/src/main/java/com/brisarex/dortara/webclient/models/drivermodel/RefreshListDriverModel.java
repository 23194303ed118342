/*
 * Driver list entry that passes the resource string refreshDevicesList, read through AppResources,
 * as both DriverModel constructor arguments.
 */
package com.brisarex.dortara.webclient.models.drivermodel;

import com.brisarex.dortara.webclient.AppResources;

public class RefreshListDriverModel extends DriverModel {
    public RefreshListDriverModel() {
        super(getDriverNameFromResource(), getDriverNameFromResource());
    }

    public static String getDriverNameFromResource() {
        return AppResources.getResources().getString("refreshDevicesList");
    }
}
