/*
 * Collects window settings in PanelBuilder and hands them to the PanelToWindowAdapter constructor
 * in build. Most setters are aliases that delegate to one canonical setter, and a later call for
 * the same value replaces an earlier one. PanelBuilder implements four builder interfaces, each
 * exposing a title setter or build, so callers typed against any of them reach the same object and
 * the same fields. show and showAndWait build a new adapter on every call before acting on it.
 */
package com.brisarex.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JMenuBar;

/**
 * Fluent builder of {@link PanelToWindowAdapter}. Unset values stay null, so the adapter applies
 * its own defaults for them.
 */
public class DssConversionUtils {

  public static PanelBuilder builder() {
    return new PanelBuilder();
  }

  public static class PanelBuilder implements WindowDialogs.Builder, WindowBuilders.PanelWindowBuilder,
      WindowAdapterBase.Builder, com.brisarex.components.builder.PanelWindowBuilder {

    private Component component;
    private String title;
    private PanelToWindowAdapter.POSITION position;
    private Dimension dimension;
    private PanelToWindowAdapter.WINDOW_TYPE windowType;
    private Boolean resizable;
    private Boolean alwaysOnTop;
    private Boolean modal;
    private Boolean showOnEventThread;
    private Window owner;
    private JMenuBar menuBar;
    private Integer defaultCloseOperation;
    /**
     * Raw Consumer, passed to the adapter only when one was given.
     */
    private Consumer closeListener;

    public PanelBuilder setComponent(Component component) {
      this.component = component;
      return this;
    }

    public PanelBuilder withComponent(Component component) {
      return setComponent(component);
    }

    public PanelBuilder component(Component component) {
      return setComponent(component);
    }

    public PanelBuilder panel(Component component) {
      return setComponent(component);
    }

    public PanelBuilder withPanel(Component component) {
      return setComponent(component);
    }

    @Override
    public PanelBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    @Override
    public PanelBuilder title(String title) {
      return setTitle(title);
    }

    @Override
    public PanelBuilder withTitle(String title) {
      return setTitle(title);
    }

    public PanelBuilder setDimension(Dimension dimension) {
      this.dimension = dimension;
      return this;
    }

    public PanelBuilder setSize(Dimension dimension) {
      return setDimension(dimension);
    }

    public PanelBuilder size(Dimension dimension) {
      return setDimension(dimension);
    }

    public PanelBuilder dimension(Dimension dimension) {
      return setDimension(dimension);
    }

    public PanelBuilder setWindowType(PanelToWindowAdapter.WINDOW_TYPE windowType) {
      this.windowType = windowType;
      return this;
    }

    public PanelBuilder windowType(PanelToWindowAdapter.WINDOW_TYPE windowType) {
      return setWindowType(windowType);
    }

    public PanelBuilder setPosition(PanelToWindowAdapter.POSITION position) {
      this.position = position;
      return this;
    }

    /**
     * Position given by its order in PanelToWindowAdapter.POSITION (0 = centered on the screen).
     */
    public PanelBuilder setPosition(int position) {
      // Indexes values() by declaration order, so an index outside the POSITION range throws
      // ArrayIndexOutOfBoundsException.
      return setPosition(PanelToWindowAdapter.POSITION.values()[position]);
    }

    public PanelBuilder position(PanelToWindowAdapter.POSITION position) {
      return setPosition(position);
    }

    public PanelBuilder withPosition(PanelToWindowAdapter.POSITION position) {
      return setPosition(position);
    }

    public PanelBuilder setOwner(Window owner) {
      this.owner = owner;
      return this;
    }

    public PanelBuilder setWindow(Window owner) {
      return setOwner(owner);
    }

    public PanelBuilder parent(Window owner) {
      return setOwner(owner);
    }

    public PanelBuilder withOwner(Window owner) {
      return setOwner(owner);
    }

    /**
     * Owned by the given window and centered on the screen.
     */
    public PanelBuilder centerOnScreen(Window owner) {
      this.owner = owner;
      // Sets both fields at once; a later setOwner or setPosition call overrides either of them.
      this.position = PanelToWindowAdapter.POSITION.CENTER_TO_SCREEN;
      return this;
    }

    public PanelBuilder setModal(Boolean modal) {
      // Passing null returns this value to the adapter's own default.
      this.modal = modal;
      return this;
    }

    public PanelBuilder modal() {
      // Autoboxes true; there is no matching shortcut for non-modal, so use setModal(false).
      return setModal(true);
    }

    /**
     * Chooses whether the window is made visible later on the event thread (true) or at once by
     * show (false); modality is set by setModal.
     */
    public PanelBuilder createWindow(boolean showOnEventThread) {
      // Boxed into the field, so once called it is never null again for this builder.
      this.showOnEventThread = showOnEventThread;
      return this;
    }

    public PanelBuilder setResizable(Boolean resizable) {
      this.resizable = resizable;
      return this;
    }

    public PanelBuilder setAlwaysOnTop(Boolean alwaysOnTop) {
      this.alwaysOnTop = alwaysOnTop;
      return this;
    }

    public PanelBuilder setMenuBar(JMenuBar menuBar) {
      this.menuBar = menuBar;
      return this;
    }

    public PanelBuilder setDefaultCloseOperation(int defaultCloseOperation) {
      // Boxed to Integer; if never called the field stays null and the adapter picks the close
      // operation.
      this.defaultCloseOperation = defaultCloseOperation;
      return this;
    }

    public PanelBuilder setDefaultCloseOperation2(int defaultCloseOperation) {
      return setDefaultCloseOperation(defaultCloseOperation);
    }

    /**
     * Same as setDimension.
     */
    public PanelBuilder setDefaultCloseOperation2(Dimension dimension) {
      return setDimension(dimension);
    }

    /**
     * Listener run when the window is closing.
     */
    public PanelBuilder onClose(Consumer listener) {
      this.closeListener = listener;
      return this;
    }

    /**
     * Keeps the values set so far; the adapter fills the unset ones with its defaults.
     */
    public PanelBuilder defaults() {
      // Changes no field and returns the same builder, so it only keeps a call chain going.
      return this;
    }

    public PanelBuilder prepare() {
      return this;
    }

    @Override
    public PanelToWindowAdapter build() {
      // The null argument fills the constructor parameter between dimension and windowType, which
      // this builder has no setter for.
      PanelToWindowAdapter adapter = new PanelToWindowAdapter(component, title, position, dimension, null, windowType,
          resizable, alwaysOnTop, modal, showOnEventThread, owner, menuBar, defaultCloseOperation);
      if (closeListener != null) {
        // The listener is attached to the new adapter after construction rather than passed to the
        // constructor.
        adapter.addCloseListener(closeListener);
      }
      return adapter;
    }

    public PanelToWindowAdapter show() {
      // Builds a new adapter for this call and returns what its show returns.
      return build().show();
    }

    public PanelToWindowAdapter showAndWait(boolean waitForClose) {
      // The flag is passed through unchanged to the new adapter's showAndWait.
      return build().showAndWait(waitForClose);
    }
  }
}
