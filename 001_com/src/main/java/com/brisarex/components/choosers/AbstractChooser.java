/*
 * Base for choosers that show a component in an actions window and return one value. Subclasses
 * supply getChoosedValue. The Choose action runs the chooser predicate on that value, stores the
 * value in selectedValue, calls onPost and closes the window. Cancel clears selectedValue and
 * closes the window. choose shows the window and then returns selectedValue, which stays absent
 * until Choose completes.
 */
package com.brisarex.components.choosers;

import app.ui.Services;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.actionspanel.AbstractActionsSubpanel;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.dortara.app.utils.ErrorReporter;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

public abstract class AbstractChooser<ChooserComponent extends Component, ResultType>
		extends AbstractActionsSubpanel {

	private Predicate<ResultType> chooserFuncion;

	private final ChooserComponent chooserComponent;
	private final String windowTitle;
	private final Dimension windowSize;

	private Optional<ResultType> selectedValue = Optional.absent();

	protected void setChooserFunction(final Predicate<ResultType> chooserFuncion) {
		this.chooserFuncion = chooserFuncion;
	}

	/**
	 * Subclasses call this after each edit. Choose is enabled exactly when getChoosedValue returns
	 * non-null.
	 */
	protected final void onChooseValue() {
		postAction.setEnabled(getChoosedValue() != null);
	}

	protected abstract ResultType getChoosedValue();

	/**
	 * These initializers run after the superclass constructor but before any subclass field is
	 * set. Overrides of getPostActionName and getCancelActionName must therefore not rely on
	 * subclass state.
	 */
	protected final Action postAction = new Action(getPostActionName(), new PostActionFunction());
	protected final Action cancelAction = new Action(getCancelActionName(), new CancelActionFunction());

	protected String getPostActionName() {
		return Services.commonStrings.buttons.choose();
	}

	protected String getCancelActionName() {
		return Services.commonStrings.buttons.cancel();
	}

	private class PostActionFunction implements Function {

		@Override
		public Object apply(Object inp) {
			boolean ok = true;
			ResultType resultValue = getChoosedValue();

			// A null value skips the predicate and keeps ok true, so Choose then stores absent and
			// still closes the window.
			if (resultValue != null) {
				try {
					ok = chooserFuncion.apply(resultValue);
				}
				catch (final Throwable e) {
					ok = false;
					ErrorReporter.showError(chooserComponent, e);
				}
			}

			if (ok) {
				// getChoosedValue is read a second time here, so the stored value is whatever the
				// subclass returns now, not the object the predicate was given.
				AbstractChooser.this.selectedValue = Optional.<ResultType> fromNullable(getChoosedValue());
				onPost();

				UiUtils.closeContainingWindow(AbstractChooser.this);
			}

			return null;
		}

	}

	protected void onPost() {
	}

	private class CancelActionFunction implements Function {

		@Override
		public Object apply(Object inp) {
			AbstractChooser.this.selectedValue = Optional.absent();
			UiUtils.closeContainingWindow(AbstractChooser.this);
			return null;
		}

	}

	@Override
	public List<Action> getActions() {
		return ImmutableList.of(postAction, cancelAction);
	}

	@Override
	public String getWindowTitle() {
		return windowTitle;
	}

	@Override
	public Dimension getWindowSize() {
		return windowSize;
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return ActionsPanel.LAYOUT_TYPE.SIMPLE;
	}

	/**
	 * 
	 * @param chooserComponent
	 *            null if don't want use user own chooser component
	 */
	public AbstractChooser(final ChooserComponent chooserComponent, final String title, final Dimension windowSize) {
		this(chooserComponent, title, windowSize, Predicates.<ResultType> alwaysTrue());
	}

	public AbstractChooser(final ChooserComponent chooserComponent, final String title) {
		this(chooserComponent, title, null, Predicates.<ResultType> alwaysTrue());
	}

	public AbstractChooser(final String title) {
		this(null, title, null, Predicates.<ResultType> alwaysTrue());
	}

	public AbstractChooser(final ChooserComponent chooserComponent, final String title, final Dimension windowSize,
			final Predicate<ResultType> chooserFunction) {
		super(new ActionsPanel());

		initComponents();

		this.chooserComponent = chooserComponent;
		this.windowTitle = title;
		this.windowSize = windowSize;
		this.chooserFuncion = chooserFunction;

		customInitComponents();
	}

	@Override
	protected PanelToWindowAdapter createWindow(final Window owner) {
		// Registers a close listener on the built window; the listener disposes the window that
		// contains this panel.
		return super.createWindow(owner).addCloseListener(o -> UiUtils.getParentWindow((Component) this).dispose());
	}

	public final Optional<ResultType> getSelectedValue() {
		return selectedValue;
	}

	protected final ChooserComponent getChooserComponent() {
		// Only subclasses that passed a component can use this; the String-only constructor leaves
		// chooserComponent null.
		if (chooserComponent == null) {
			throw new RuntimeException(
					"Atribut chooserComponent je nastaveny na null. Metoda getChooserComponent() tym padom nema zmysel.");
		}

		return chooserComponent;
	}

	private void customInitComponents() {
		// removeAll drops any children already on this panel, so at most chooserComponent remains,
		// in the center of the BorderLayout set by initComponents.
		removeAll();

		if (chooserComponent != null) {
			add(chooserComponent, BorderLayout.CENTER);
		}
	}

	private void initComponents() {
		setLayout(new java.awt.BorderLayout());
	}

	public Optional<ResultType> choose(final Window owner) {
		return choose(owner, true);
	}

	/**
	 * Reads selectedValue after showWindow(true, owner) returns. It is absent unless Choose
	 * completed.
	 */
	public Optional<ResultType> choose(final Window owner, final boolean modal) {
		showWindow(true, owner);

		return getSelectedValue();
	}

}
