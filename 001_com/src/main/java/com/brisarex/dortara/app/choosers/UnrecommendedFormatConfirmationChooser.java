/*
 * Asks the user to confirm going on with a document in an unrecommended format and offers a
 * checkbox that turns the warning off. choose first checks the user preference and skips the
 * dialog when the warning is already off. Otherwise it shows the dialog and, on a present result,
 * reads the checkbox, which getActions places before the inherited actions. The layout puts a bold
 * info label above a details panel that holds the given component.
 */
package com.brisarex.dortara.app.choosers;

import app.ui.Services;

import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.components.choosers.AbstractChooser;
import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;

public class UnrecommendedFormatConfirmationChooser extends AbstractChooser<UnrecommendedFormatConfirmationChooser, Integer> {

	private final ImageIcon icon;
	/**
	 * This checkbox action is listed first in getActions; choose reads its state through
	 * asCheckbox after the dialog closes.
	 */
	private final ActionsSubpanelInterface.Action checkboxAction = new ActionsSubpanelInterface.Action(
			app.common.strings.StringBundles.actions.memoizeSelection(), Functions.identity());

	@Override
	public Dimension getWindowSize() {
		// The width is the largest of 220, the label's width and the details panel's width, plus
		// 130; the height is fixed at 173. For example, a 300-pixel label and a 150-pixel details
		// panel give max(220, 300) + 130 = 430.
		return new Dimension(Math.max(220, Math.max(jLabel1.getPreferredSize().width, detailsPanel.getPreferredSize().width)) + 130, 173);
	}

	@Override
	public Optional<ImageIcon> getIcon() {
		return Optional.of(icon);
	}

	@Override
	public ActionsPanel.LAYOUT_TYPE getLayoutType() {
		return ActionsPanel.LAYOUT_TYPE.WIZARD_LEFT_CHECKBOX;
	}

	@Override
	public List<ActionsSubpanelInterface.Action> getActions() {
		return ImmutableList.<ActionsSubpanelInterface.Action>builder().add(this.checkboxAction).addAll(super.getActions()).build();
	}

	@Override
	protected String getPostActionName() {
		return app.common.strings.StringBundles.actions.proceed();
	}

	@Override
	protected String getCancelActionName() {
		return app.common.strings.StringBundles.buttons.cancel();
	}

	@Override
	protected Integer getChoosedValue() {
		// Returns 1 when the proceed button has focus and 0 otherwise.
		return postAction.asButton().hasFocus() ? 1 : 0;
	}

	private UnrecommendedFormatConfirmationChooser(String title, String infoText, Component details, ImageIcon icon) {
		super(title);
		this.icon = icon;
		// initComponents must run first because it creates jLabel1 and detailsPanel, which the
		// next two lines use.
		initComponents();
		jLabel1.setText(infoText);
		detailsPanel.add(details, BorderLayout.CENTER);
	}

	private UnrecommendedFormatConfirmationChooser(String title, String infoText, String details, ImageIcon icon) {
		// Wraps the plain details text in a JLabelWithPopup and passes it to the component
		// constructor.
		this(title, infoText, new JLabelWithPopup(details), icon);
	}

	public static Optional<Boolean> choose() {
		// When the warning is turned off in the user preferences, the dialog is skipped and the
		// answer is true.
		if (!AppSettingsAccessor.getUserPreferences().getCommonSettings().isUnrecommendedDocumentsWarning()) { return Optional.of(true); }

		UnrecommendedFormatConfirmationChooser chooser = new UnrecommendedFormatConfirmationChooser(app.bundles.StringBundles.infoStrings.unrecommendedDocument(), "",
				app.bundles.StringBundles.infoStrings.unrecommendedDocument(), Services.icons.warningIcon48());
		// On a present result with the checkbox selected the warning setting is switched off and
		// saved; either way it returns whether the checkbox was selected.
		if (chooser.choose(null).isPresent()) {
			boolean res = chooser.checkboxAction.asCheckbox().isSelected();
			if (res) {
				AppSettingsAccessor.getUserPreferences().getCommonSettings().setUnrecommendedDocumentsWarning(false);
				AppSettingsAccessor.saveUserPreferences();
			}
			return Optional.of(res);
		}
		// Absent when the dialog itself returns no result.
		return Optional.absent();
	}

	public static void main(String[] args) {
		UiUtils.setupLookAndFeel();
		System.out.println(choose());
	}

	private javax.swing.JPanel detailsPanel;
	private javax.swing.JLabel jLabel1;

	private void initComponents() {

		jLabel1 = new JLabelWithPopup();
		detailsPanel = new javax.swing.JPanel();

		jLabel1.setFont(UiUtils.boldFont.get());
		jLabel1.setText("jLabel1");

		detailsPanel.setMinimumSize(new java.awt.Dimension(0, 23));
		detailsPanel.setLayout(new BorderLayout());

		GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// Horizontally, the label and the details panel share one trailing-aligned column between
		// container gaps. The label prefers 380 pixels, and both can stretch.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(this.detailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
								.addContainerGap()));
		// Vertically, the order is the label, a related gap, the details panel at its preferred
		// height, and then a trailing container gap with a preferred size of 266 that can grow.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jLabel1)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(this.detailsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(266, Short.MAX_VALUE)));

	}
}
