package com.brisarex.components.actionspanel;

import javax.swing.JPanel;

/**
 * Holder of the panel that shows a subpanel together with its action buttons.
 */
public interface ActionsPanelHolder {

  /**
   * Panel in which showSubpanel places a subpanel with its action buttons.
   */
  JPanel getPanel();

  void showSubpanel(ActionsSubpanelInterface subpanel);
}
