package com.brisarex.dortara.app.settings.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.settings.interfaces.EntitySettingsInterface;

/**
 * The e-form file selected in the forms list; null while nothing is selected.
 */
public class SelectedItemModel extends BaseObservableModel {

  private EntitySettingsInterface selected;

  public EntitySettingsInterface getSelected() {
    return selected;
  }

  /**
   * Only stores the value; no listeners are notified.
   */
  public void setSelected(EntitySettingsInterface selected) {
    this.selected = selected;
  }
}
