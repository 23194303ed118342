/*
 * Collects the settings for a window that will wrap a component, then passes them all at once to
 * the PanelToWindowAdapter constructor. The builder works in two stages. create() returns a
 * WindowBuilderStart, whose only method is setComponent, and that method hands back a
 * PanelWindowBuilder with the other setters and build(). WindowBuilderImpl keeps the values in a
 * private PanelToWindowBuilder instance, and each setter writes one field and returns the same
 * builder. Any option that is never set stays null and is passed to the adapter as null.
 */
package com.brisarex.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JMenuBar;

public class PanelToWindowBuilder {

	/**
	 * The options are wrapper types such as Boolean and Integer, so an option that is left unset
	 * reaches the adapter as null rather than false or 0.
	 */
	private Component component;
	private String title;
	private PanelToWindowAdapter.POSITION position;
	private Dimension size;
	private Boolean modal;
	private PanelToWindowAdapter.WINDOW_TYPE windowType;
	private Boolean resizable;
	private Boolean alwaysOnTop;
	private Boolean decorated;
	private Boolean closable;
	private Window window;
	private JMenuBar menuBar;
	private Integer layer;

	/**
	 * Each call makes a fresh WindowBuilderImpl with its own field store, so two builders never
	 * share settings.
	 */
	public static WindowBuilderStart create() {
		return new WindowBuilderImpl();
	}

	/**
	 * This first stage exposes only the component, so setComponent has to be called before any
	 * other option or build() can be reached.
	 */
	public interface WindowBuilderStart {
		PanelWindowBuilder setComponent(Component component);
	}

	public interface PanelWindowBuilder {
		PanelWindowBuilder setTitle(String title);

		PanelWindowBuilder setPosition(PanelToWindowAdapter.POSITION position);

		PanelWindowBuilder setSize(Dimension size);

		PanelWindowBuilder setModal(Boolean modal);

		PanelWindowBuilder setWindowType(PanelToWindowAdapter.WINDOW_TYPE windowType);

		PanelWindowBuilder setResizable(Boolean resizable);

		PanelWindowBuilder setAlwaysOnTop(Boolean alwaysOnTop);

		PanelWindowBuilder setDecorated(Boolean decorated);

		PanelWindowBuilder setClosable(Boolean closable);

		PanelWindowBuilder setWindow(Window window);

		PanelWindowBuilder setMenuBar(JMenuBar menuBar);

		PanelWindowBuilder setLayer(Integer layer);

		PanelToWindowAdapter build();

	}

	/**
	 * The class implements both stages. setComponent returns this same object, now typed as the
	 * second stage.
	 */
	private static class WindowBuilderImpl implements WindowBuilderStart, PanelWindowBuilder {

		/**
		 * The values are written straight into the private fields of an outer-class instance,
		 * which a nested class is allowed to do.
		 */
		private final PanelToWindowBuilder builder = new PanelToWindowBuilder();

		@Override
		public PanelWindowBuilder setComponent(Component component) {
			builder.component = component;
			return this;
		}

		@Override
		public PanelWindowBuilder setTitle(String title) {
			builder.title = title;
			return this;
		}

		@Override
		public PanelWindowBuilder setPosition(PanelToWindowAdapter.POSITION position) {
			builder.position = position;
			return this;
		}

		@Override
		public PanelWindowBuilder setSize(Dimension size) {
			builder.size = size;
			return this;
		}

		@Override
		public PanelWindowBuilder setModal(Boolean modal) {
			builder.modal = modal;
			return this;
		}

		@Override
		public PanelWindowBuilder setWindowType(PanelToWindowAdapter.WINDOW_TYPE windowType) {
			builder.windowType = windowType;
			return this;
		}

		@Override
		public PanelWindowBuilder setResizable(Boolean resizable) {
			builder.resizable = resizable;
			return this;
		}

		@Override
		public PanelWindowBuilder setAlwaysOnTop(Boolean alwaysOnTop) {
			builder.alwaysOnTop = alwaysOnTop;
			return this;
		}

		@Override
		public PanelWindowBuilder setDecorated(Boolean decorated) {
			builder.decorated = decorated;
			return this;
		}

		@Override
		public PanelWindowBuilder setClosable(Boolean closable) {
			builder.closable = closable;
			return this;
		}

		@Override
		public PanelWindowBuilder setWindow(Window window) {
			builder.window = window;
			return this;
		}

		@Override
		public PanelWindowBuilder setMenuBar(JMenuBar menuBar) {
			builder.menuBar = menuBar;
			return this;
		}

		@Override
		public PanelWindowBuilder setLayer(Integer layer) {
			builder.layer = layer;
			return this;
		}

		@Override
		public PanelToWindowAdapter build() {
			// The arguments must follow the adapter constructor's parameter order. Several of them
			// share the Boolean type, so swapping two would still compile but would mix up the
			// options.
			return new PanelToWindowAdapter(builder.component, builder.title, builder.position, builder.size, builder.modal, builder.windowType, builder.resizable, builder.alwaysOnTop, builder.decorated, builder.closable, builder.window, builder.menuBar, builder.layer);
		}

	}

}
