/*
 * Base for settings models that edit the user preferences and service settings objects taken from
 * AppSettingsAccessor when the model is built. Subclasses write into these objects and then call
 * save, which persists user preferences first and service settings second.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;

public abstract class AbstractPreferencesModel extends BaseObservableModel {
    protected UserPreferences preferences = AppSettingsAccessor.getUserPreferences();
    protected DortaRaServiceSettings serviceSettings = AppSettingsAccessor.getServiceSettings();

    public void save() {
        AppSettingsAccessor.saveUserPreferences();
        AppSettingsAccessor.saveServiceSettings();
    }

}
