/*
 * Places an MVC view as the subpanel of an actions panel holder and shows the holder's panel, with
 * its buttons, in a window. The window settings default to a resizable dialog with no icon and no
 * size given, a wizard layout and centered buttons; subclasses override the ones they need.
 */
package com.brisarex.components.mvcpattern;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsPanelHolder;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.ImageIcon;

/**
 * MVC view shown as a subpanel of an actions panel, with the action buttons below it.
 */
public abstract class JPanelViewWithActions<M, C> extends JPanelView<M, C> implements ActionsSubpanelInterface {

  /**
   * Shared holder; showWindow puts this holder's panel, not this view itself, into the window.
   */
  protected final ActionsPanelHolder actionsPanel;

  public JPanelViewWithActions(ActionsPanelHolder actionsPanel) {
    this.actionsPanel = actionsPanel;
  }

  @Override
  public Component getSubpanelComponent() {
    return this;
  }

  @Override
  public Component getActionstPanelComponent() {
    return actionsPanel.getPanel();
  }

  @Override
  public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
    return PanelToWindowAdapter.WINDOW_TYPE.DIALOG;
  }

  @Override
  public Dimension getWindowSize() {
    // Returns null unless overridden; the value is passed to the window adapter in showWindow.
    return null;
  }

  @Override
  public boolean isWindowResizable() {
    return true;
  }

  @Override
  public Optional<ImageIcon> getIcon() {
    return Optional.absent();
  }

  @Override
  public ActionsPanel.LAYOUT_TYPE getLayoutType() {
    return ActionsPanel.LAYOUT_TYPE.WIZARD;
  }

  @Override
  public int getButtonsAlign() {
    return FlowLayout.CENTER;
  }

  @Override
  public void showWindow() {
    showWindow(null);
  }

  @Override
  public void showWindow(Window parent) {
    // Shows this view in the holder first, so the panel wrapped next carries it.
    actionsPanel.showSubpanel(this);
    new PanelToWindowAdapter(getActionstPanelComponent(), getWindowTitle(), PanelToWindowAdapter.POSITION.CENTER_TO_PARENT,
        getWindowSize(), null, getWindowType(), isWindowResizable(), null, null, null, parent, null, null).show();
  }
}
