/*
 * Wraps another actions subpanel so its component sits to the right of a fixed-width icon column.
 * The constructor builds the layout first, then puts the wrapped component in the center of
 * mainPanel and replaces the label's placeholder text with the icon. getSubpanelComponent answers
 * locally, returning this wrapper, and isAlwaysOnTop is fixed to false. Every other getter and
 * both showWindow calls forward to the wrapped subpanel, so titles, sizes, actions and window
 * handling all come from it.
 */
package com.brisarex.components.actionspanel;

import com.brisarex.components.PanelToWindowAdapter;
import com.google.common.base.Optional;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconSubpanelAdapter extends javax.swing.JPanel implements ActionsSubpanelInterface {

	/**
	 * Returns the wrapper rather than the wrapped component, so whatever embeds this subpanel gets
	 * the icon column and the content together.
	 */
	@Override
	public Component getSubpanelComponent() {
		return this;
	}

	@Override
	public Component getActionstPanelComponent() {
		return subpanel.getActionstPanelComponent();
	}

	@Override
	public List<Action> getActions() {
		return subpanel.getActions();
	}

	@Override
	public String getWindowTitle() {
		return subpanel.getWindowTitle();
	}

	@Override
	public Dimension getWindowSize() {
		return subpanel.getWindowSize();
	}

	@Override
	public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
		return subpanel.getWindowType();
	}

	@Override
	public Optional<ImageIcon> getIcon() {
		return subpanel.getIcon();
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return subpanel.getLayoutType();
	}

	@Override
	public int getButtonsAlign() {
		return subpanel.getButtonsAlign();
	}

	@Override
	public boolean isWindowResizable() {
		return subpanel.isWindowResizable();
	}

	public boolean isAlwaysOnTop() {
		return false;
	}

	@Override
	public void showWindow() {
		subpanel.showWindow();
	}

	@Override
	public void showWindow(Window owner) {
		subpanel.showWindow(owner);
	}

	private final ActionsSubpanelInterface subpanel;

	/**
	 * initComponents must run first because mainPanel and iconLabel are created there. Adding the
	 * wrapped component to mainPanel moves it out of any container it was already in, since an AWT
	 * component has only one parent.
	 */
	public IconSubpanelAdapter(final Icon icon, final ActionsSubpanelInterface subpanel) {
		initComponents();

		this.subpanel = subpanel;
		this.mainPanel.add(subpanel.getSubpanelComponent(), BorderLayout.CENTER);
		// Clears the placeholder text set in initComponents so only the icon is shown.
		this.iconLabel.setText("");
		this.iconLabel.setIcon(icon);
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		leftPanel = new javax.swing.JPanel();
		iconLabel = new javax.swing.JLabel();
		mainPanel = new javax.swing.JPanel();

		setLayout(new java.awt.GridBagLayout());

		leftPanel.setFont(this.getFont());
		leftPanel.setLayout(new java.awt.GridBagLayout());

		iconLabel.setFont(this.getFont());
		iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		iconLabel.setText("ICON LABEL"); // NOI18N
		iconLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		iconLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		iconLabel.setMaximumSize(null);
		iconLabel.setMinimumSize(null);
		// A preferred width of 80 plus the 16-pixel insets on each side gives leftPanel a
		// preferred width of 80 + 16 + 16 = 112 pixels; a height of 0 leaves the height to the
		// grid row.
		iconLabel.setPreferredSize(new java.awt.Dimension(80, 0));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(16, 16, 16, 16);
		leftPanel.add(iconLabel, gridBagConstraints);

		// leftPanel stretches to the row height (fill VERTICAL, weighty 1) but takes no spare
		// width, because its weightx stays 0.
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints1.weighty = 1.0;
		add(leftPanel, gridBagConstraints1);

		mainPanel.setLayout(new java.awt.BorderLayout());
		// mainPanel takes all spare horizontal space through weightx 1.0 and fills its cell in
		// both directions.
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 1.0;
		add(mainPanel, gridBagConstraints2);
	}

	private javax.swing.JLabel iconLabel;
	private javax.swing.JPanel leftPanel;
	private javax.swing.JPanel mainPanel;
}
