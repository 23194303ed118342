package com.brisarex.dortara.app.settings.interfaces;

import com.brisarex.components.mvcpattern.MvcController;
import com.brisarex.dortara.app.settings.views.SettingsPanel;

import app.documents.ViewLifecycle;

/**
 * Presenter for the settings panel; it applies, discards or resets edits and reacts to dirty and
 * closed events.
 */
public interface SettingsPresenterInterface  extends ViewLifecycle, MvcController<SettingsModelInterface, SettingsPanel>  {

    public void applyChanges();
    public void cancelChanges();
    public void showSavedState();
    public void resetDefaults();
    public void refreshView();

    /**
     * Called when the view reports unsaved edits.
     */
    public void onDirty();
    public void onClosed();

    public void saveAndClose();
    public void closeWithoutSaving();
}
