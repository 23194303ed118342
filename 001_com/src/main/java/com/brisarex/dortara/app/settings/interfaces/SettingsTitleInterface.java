/*
 * Observable model of String values that exposes a title.
 */
package com.brisarex.dortara.app.settings.interfaces;

import com.brisarex.components.mvcpattern.ObservableModel;

public interface SettingsTitleInterface extends ObservableModel<String> {
    public String getTitle();
}
