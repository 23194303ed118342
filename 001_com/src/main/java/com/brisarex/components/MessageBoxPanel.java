/*
 * Builds the content of a fixed-size dialog that stays on top: an optional bold message in the top
 * row, any detail component filling the row below, and a single close action. The constructor must
 * run initComponents before customInitComponents, because the latter fills and may remove the
 * label and panel the former creates. Window title, icon, type and layout are reported through the
 * overridden getters to the actions-panel framework this class extends. A string detail is wrapped
 * in a plain-font label by the second constructor.
 */
package com.brisarex.components;

import app.ui.Services;

import com.brisarex.components.actionspanel.AbstractActionsSubpanel;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsPanelHolder;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

import joptsimple.internal.Strings;

public class MessageBoxPanel extends AbstractActionsSubpanel {
	private final String message;
	private final String title;
	private final ImageIcon icon;
	private final Component detailComponent;

	@Override
	public String getWindowTitle() {
		return title;
	}

	/**
	 * Returns null here; subclasses such as the dialog in HtmlViewerPanel override this to supply
	 * a concrete size.
	 */
	@Override
	public Dimension getWindowSize() {
		return null;
	}

	/**
	 * Guava's Optional.of rejects null, so the icon passed to the constructor must be non-null
	 * whenever this is called.
	 */
	@Override
	public Optional<ImageIcon> getIcon() {
		return Optional.of(icon);
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return ActionsPanel.LAYOUT_TYPE.SIMPLE;
	}

	@Override
	public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
		return PanelToWindowAdapter.WINDOW_TYPE.DIALOG;
	}

	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel detailsPanel;

	/**
	 * A new list is built on each call, holding just one close button whose label comes from the
	 * shared button strings.
	 */
	@Override
	public List<ActionsSubpanelInterface.Action> getActions() {
		List<ActionsSubpanelInterface.Action> actions = new LinkedList<>();
		actions.add(new ActionsSubpanelInterface.Action(Services.commonStrings.buttons.close(), createDefaultCloseFunction()));
		return actions;
	}

	public MessageBoxPanel(ActionsPanelHolder ap, String title, String message, Component detailComponent, ImageIcon icon) {
		super(ap);
		this.title = title;
		this.message = message;
		this.detailComponent = detailComponent;
		this.icon = icon;

		initComponents();
		customInitComponents();
	}

	public MessageBoxPanel(ActionsPanelHolder ap, String title, String message, String detailMessage, ImageIcon icon) {
		this(ap, title, message, createLabel(detailMessage), icon);
	}

	/**
	 * Static because it is called in the arguments of this(...), where no instance method may be
	 * used yet; deriveFont(Font.PLAIN) clears any bold or italic style inherited from the label's
	 * font.
	 */
	private static JLabelWithPopup createLabel(String message) {
		JLabelWithPopup jlabel = new JLabelWithPopup(message);
		jlabel.setFont(jlabel.getFont().deriveFont(Font.PLAIN));
		return jlabel;
	}

	private void customInitComponents() {
		// A null or empty message removes the label entirely, so no blank bold row or its 16-pixel
		// insets take space above the details.
		if (Strings.isNullOrEmpty(message)) {
			remove(jLabel1);
		} else {
			jLabel1.setText(message);
		}
		detailsPanel.add(detailComponent, BorderLayout.CENTER);

		UiUtils.utilizeUi(this);
	}

	/**
	 * Creates the two rows on a GridBagLayout; jLabel1's placeholder text is always replaced or
	 * the label removed by customInitComponents.
	 */
	private void initComponents() {
		jLabel1 = new JLabelWithPopup();
		detailsPanel = new javax.swing.JPanel();

		setFont(getFont());
		setLayout(new java.awt.GridBagLayout());

		jLabel1.setFont(UiUtils.boldFont.get());
		jLabel1.setText("jLabel1");
		jLabel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// No bottom inset on the message, so the details panel's 16-pixel top inset alone sets the
		// gap between the two rows.
		gridBagConstraints.insets = new java.awt.Insets(16, 16, 0, 16);
		add(jLabel1, gridBagConstraints);

		detailsPanel.setFont(getFont());
		detailsPanel.setLayout(new java.awt.BorderLayout());
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_END;
		// Only the details panel has weight, so it takes all extra space while the message row
		// stays at its preferred height.
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(16, 16, 16, 16);
		add(detailsPanel, gridBagConstraints1);
	}

	/**
	 * Along with the DIALOG window type and getWindowSize, these flags are the window settings
	 * this panel reports to its host.
	 */
	@Override
	public boolean isWindowResizable() {
		return false;
	}

	@Override
	public boolean isAlwaysOnTop() {
		return true;
	}
}
