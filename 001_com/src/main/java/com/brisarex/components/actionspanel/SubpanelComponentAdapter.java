/*
 * Adapts an arbitrary Component to the actions-subpanel contract by pairing it with a private
 * ActionsPanel and fixed window settings. Those settings are a resizable 640×480 FRAME titled with
 * the class name, with no icon, SIMPLE layout and left-aligned buttons. toWindowAdapter loads this
 * adapter into its panel and returns a PanelToWindowAdapter builder whose owner is the panel's
 * parent window. The only action is Close, which closes whatever window contains the wrapped
 * component.
 */
package com.brisarex.components.actionspanel;

import app.ui.Services;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.DssConversionUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Lets a plain Component act as a subpanel with a single Close action; it is shown only through
 * toWindowAdapter, never through showWindow.
 */
public class SubpanelComponentAdapter implements ActionsSubpanelInterface {
	private final Component component;

	private final ActionsPanelHolder actionsPanel;

	public SubpanelComponentAdapter(final Component component) {
		this.component = component;

		// Each adapter owns its own ActionsPanel, which toWindowAdapter fills with this adapter.
		this.actionsPanel = new ActionsPanel();
	}

	/**
	 * Builds a new Function on each call. The Function ignores its input, closes the window that
	 * currently contains the wrapped component, and returns null.
	 */
	protected Function createCloseFunction() {
		return new Function<Object, Void>() {

			@Override
			public Void apply(Object input) {
				UiUtils.closeContainingWindow(component);
				return null;
			}
		};
	}

	/**
	 * showSubpanel must run before getPanel is handed to the builder, so the panel already holds
	 * this adapter's component and Close button when the window is made. The owner is looked up
	 * from the actions panel at the moment of this call.
	 */
	public DssConversionUtils.PanelBuilder toWindowAdapter() {
		actionsPanel.showSubpanel(this);

		return PanelToWindowAdapter.defaults().withPanel(actionsPanel.getPanel())
				.withOwner(UiUtils.getParentWindow(getActionstPanelComponent()));

	}

	@Override
	public Component getSubpanelComponent() {
		return component;
	}

	@Override
	public Component getActionstPanelComponent() {
		return actionsPanel.getPanel();
	}

	@Override
	public void showWindow() {
		// Always throws; windows must be built with toWindowAdapter.
		throw new DortaRaRuntimeException("Na zobrazenie okna pouzite prosim metodu toWindowAdapter().showWindow().");
	}

	/**
	 * The owner variant is rejected in the same way as the no-argument one.
	 */
	@Override
	public void showWindow(final Window owner) {
		throw new DortaRaRuntimeException("Na zobrazenie okna pouzite prosim metodu toWindowAdapter().showWindow().");
	}

	@Override
	public List<Action> getActions() {
		// Builds a fresh list on each call, so a caller can change it without affecting later
		// calls.
		final List<Action> actions = new LinkedList<Action>();

		actions.add(new Action(Services.commonStrings.buttons.close(), createCloseFunction()));

		return actions;
	}

	@Override
	public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
		return PanelToWindowAdapter.WINDOW_TYPE.FRAME;
	}

	@Override
	public String getWindowTitle() {
		return "SubpanelComponentAdapter";
	}

	@Override
	public Dimension getWindowSize() {
		return new Dimension(640, 480);
	}

	@Override
	public Optional<ImageIcon> getIcon() {
		return Optional.absent();
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return ActionsPanel.LAYOUT_TYPE.SIMPLE;
	}

	@Override
	public int getButtonsAlign() {
		return SwingConstants.LEFT;
	}

	@Override
	public boolean isWindowResizable() {
		return true;
	}

}
