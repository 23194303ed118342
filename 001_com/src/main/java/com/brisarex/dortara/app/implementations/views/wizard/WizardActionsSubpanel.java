package com.brisarex.dortara.app.implementations.views.wizard;

import com.brisarex.components.actionspanel.AbstractActionsSubpanel;
import com.brisarex.components.actionspanel.ActionsPanelHolder;

/**
 * A page of a wizard: a subpanel shown with its actions in the wizard layout of the holder.
 */
@SuppressWarnings("serial")
public abstract class WizardActionsSubpanel extends AbstractActionsSubpanel {

  /**
   * Adds no state of its own; the holder goes to AbstractActionsSubpanel unchanged.
   */
  public WizardActionsSubpanel(ActionsPanelHolder wizardPanelHolder) {
    super(wizardPanelHolder);
  }
}
