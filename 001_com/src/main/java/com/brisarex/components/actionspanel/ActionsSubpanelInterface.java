/*
 * Defines what ActionsPanel needs from a subpanel: its component, its actions, window settings, an
 * optional icon and a layout type. It also defines Action, a Swing action that builds at most one
 * button and one checkbox for itself, lazily, and reuses them. When either control is triggered,
 * actionPerformed hands the wrapped function to BackgroundTaskRunner, together with the window
 * that contains the control that fired.
 */
package com.brisarex.components.actionspanel;

import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import app.common.strings.StringBundles;

public interface ActionsSubpanelInterface {

	Component getSubpanelComponent();

	Component getActionstPanelComponent();

	List<Action> getActions();

	String getWindowTitle();

	PanelToWindowAdapter.WINDOW_TYPE getWindowType();

	Dimension getWindowSize();

	boolean isWindowResizable();

	Optional<ImageIcon> getIcon();

	ActionsPanel.LAYOUT_TYPE getLayoutType();

	void showWindow();

	void showWindow(Window parent);

	int getButtonsAlign();

	public static class Action extends AbstractAction {
		private final Runnable function;

		/**
		 * The memoized supplier builds one JButton per Action on the first asButton call and
		 * returns that same instance afterwards, so the button can sit in only one container at a
		 * time.
		 */
		private Supplier<JButton> button = Suppliers.memoize(() -> {
			JButton button = new JButton(Action.this);
			button.setFont(UiUtils.defaultFont.get());
			// The button is at least 75 pixels wide and exactly 25 pixels high. A natural width of
			// 60 becomes 75, while 110 stays 110.
			button.setPreferredSize(new Dimension(Math.max(button.getPreferredSize().width, 75), 25));
			// highlight the primary action buttons
			if (button.getText().equals(StringBundles.buttons.ok()) || button.getText().equals(StringBundles.buttons.choose()) || button.getText().equals(StringBundles.buttons.activate()) || button.getText().equals(StringBundles.actions.proceed())) {
				button.setBackground(QConstants.PRIMARY_RED);
				button.setBorder(BorderFactory.createLineBorder(QConstants.DARK_RED));
			}
			return button;
		});

		/**
		 * The checkbox is also built once, on first use, and is bound to this same Action.
		 */
		private Supplier<JCheckBox> checkbox = Suppliers.memoize(() -> new JCheckBox(Action.this));

		public Action(String name) {
			// With the identity function, triggering the action only runs identity on null in the
			// background, so nothing visible happens.
			this(name, Functions.identity());
		}

		public Action(String name, Function function) {
			super(name);
			// The function is always called with null, because no input is passed through to it.
			this.function = () -> function.apply(null);
		}

		public JButton asButton() {
			return button.get();
		}

		public JCheckBox asCheckbox() {
			return checkbox.get();
		}

		/**
		 * Calling this forces both the button and the checkbox to be created, even if only one of
		 * them is ever shown.
		 */
		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			button.get().setEnabled(b);
			checkbox.get().setEnabled(b);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The event source is cast to Component, so the action must be fired from a component
			// such as its button or checkbox.
			BackgroundTaskRunner.runInBackground(UiUtils.getParentWindow((Component) e.getSource()), function, Functions.identity());
		}

	}

}
