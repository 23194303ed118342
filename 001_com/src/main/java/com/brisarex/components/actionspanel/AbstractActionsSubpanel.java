/*
 * Base class for subpanels hosted by an ActionsPanelHolder. It supplies default answers: a dialog
 * window type, no icon, the WIZARD layout, centred buttons, a resizable window, no explicit size,
 * and not always on top. Every showWindow variant ends in the same two-argument method. That
 * method first has the holder display this subpanel, then wraps the holder's panel (not this
 * subpanel alone) in a PanelToWindowAdapter centred on the parent and blocks in showAndWait.
 * Subclasses still supply the title and the actions.
 */
package com.brisarex.components.actionspanel;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class AbstractActionsSubpanel extends JPanel implements ActionsSubpanelInterface {

	protected final ActionsPanelHolder actionsPanel;

	public AbstractActionsSubpanel(ActionsPanelHolder actionsPanel) {
		this.actionsPanel = actionsPanel;
	}

	/**
	 * The returned function ignores its argument, closes whichever window contains this subpanel,
	 * and returns null. This makes it usable as an Action's function.
	 */
	protected Function createDefaultCloseFunction() {
		return (ignored) -> {
			UiUtils.closeContainingWindow(this);
			return null;
		};
	}

	protected PanelToWindowAdapter createWindow(Window parent) {
		// The window wraps the holder's whole panel, and its title, size, type and flags come from
		// this subpanel's getters. With the default null size, no size is requested.
		return PanelToWindowAdapter.defaults().setComponent(actionsPanel.getPanel()).setTitle(getWindowTitle()).setSize(getWindowSize()).setWindowType(getWindowType()).setResizable(isWindowResizable()).setAlwaysOnTop(isAlwaysOnTop()).setWindow(parent).setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT).build();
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
	public void showWindow() {
		// These overloads open a non-dialog window. The Component overload first resolves the
		// window that contains the given component.
		showWindow(false, null);
	}

	@Override
	public void showWindow(Window parent) {
		showWindow(false, parent);
	}

	public void showWindow(Component parent) {
		showWindow(false, UiUtils.getParentWindow(parent));
	}

	public void showWindow(boolean asDialog, Window parent) {
		// The holder is filled with this subpanel's content and buttons before the window is
		// created around it.
		actionsPanel.showSubpanel(this);
		createWindow(parent).showAndWait(asDialog);
	}

	@Override
	public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
		return PanelToWindowAdapter.WINDOW_TYPE.DIALOG;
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
	public boolean isWindowResizable() {
		return true;
	}

	@Override
	public Dimension getWindowSize() {
		// Returning null means no window size is requested.
		return null;
	}

	public boolean isAlwaysOnTop() {
		return false;
	}

}
