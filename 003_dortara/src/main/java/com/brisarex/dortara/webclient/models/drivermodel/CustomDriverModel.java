/*
 * Driver list entry that passes the resource string customDllToken, read through AppResources, as
 * both DriverModel constructor arguments.
 */
package com.brisarex.dortara.webclient.models.drivermodel;

import com.brisarex.dortara.webclient.AppResources;

public class CustomDriverModel extends DriverModel {
    public CustomDriverModel() {
        super(getDriverNameFromResource(), getDriverNameFromResource());
    }

    public static String getDriverNameFromResource() {
        return AppResources.getResources().getString("customDllToken");
    }
}
