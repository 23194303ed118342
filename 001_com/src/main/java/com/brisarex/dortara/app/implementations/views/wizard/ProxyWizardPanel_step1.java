/*
 * Builds the first-start wizard page that is shown when the internet cannot be reached; it has a
 * bold title, four text lines and three actions. Test again checks reachability and reports the
 * result in a dialog. Proxy settings opens the settings window over this page's window. Next
 * closes this page's window and releases the caller blocked in the base class's showWindow. The
 * actions are created once in the constructor, and getActions returns them in that same order.
 */
package com.brisarex.dortara.app.implementations.views.wizard;

import app.settings.screens.ProxySettingsController;
import com.brisarex.components.actionspanel.ActionsPanelHolder;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.collect.ImmutableList;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard page shown at first start when the internet cannot be reached: the user may test the
 * connection again or set up a proxy server; Next ends the wizard.
 */
@SuppressWarnings("serial")
public class ProxyWizardPanel_step1 extends WizardActionsSubpanelBlocked {

  private final ActionsSubpanelInterface.Action testAgainAction;
  private final ActionsSubpanelInterface.Action proxySettingsAction;
  private final ActionsSubpanelInterface.Action nextAction;

  public ProxyWizardPanel_step1(ActionsPanelHolder wizardPanelHolder) {
    super(wizardPanelHolder);

    testAgainAction = new ActionsSubpanelInterface.Action(app.bundles.StringBundles.wizardBundle.proxyWizardStep1TestAgainButton(), input -> {
      // The page stays open whatever the outcome, so the user can change the proxy and test again.
      if (AppSetup.isInternetReachable()) {
        MessageDialogs.showInformation(this, app.bundles.StringBundles.wizardBundle.proxyWizardConnectSuccessfull());
      } else {
        MessageDialogs.showError(this, app.bundles.StringBundles.wizardBundle.proxyWizardConnectUnsuccessfull());
      }
      return null;
    });
    proxySettingsAction = new ActionsSubpanelInterface.Action(app.bundles.StringBundles.wizardBundle.proxyWizardStep1ButtonText(), input -> {
      new ProxySettingsController().openWindow(UiUtils.getParentWindow(this));
      return null;
    });
    nextAction = new ActionsSubpanelInterface.Action(app.common.strings.StringBundles.buttons.next(), input -> {
      // The window closes first, and the base class's close listener may already call
      // releaseWindow; that method only sets the flag and notifies, so a second call changes
      // nothing.
      UiUtils.closeContainingWindow(this);
      WizardActionsSubpanelBlocked.releaseWindow();
      return null;
    });

    setFont(UiUtils.defaultFont.get());
    // Uses one column with as many rows as components and 8 pixels between rows, so every line
    // gets a cell of equal height.
    setLayout(new GridLayout(0, 1, 0, 8));
    setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
    JLabel title = new JLabel(app.bundles.StringBundles.wizardBundle.proxyWizardStep1Text1());
    title.setFont(UiUtils.boldFont.get());
    add(title);
    add(new JLabel(app.bundles.StringBundles.wizardBundle.proxyWizardStep1Text2a()));
    add(new JLabel(app.bundles.StringBundles.wizardBundle.proxyWizardStep1Text2()));
    add(new JLabel(app.bundles.StringBundles.wizardBundle.proxyWizardStep1Text2b()));
    add(new JLabel(app.bundles.StringBundles.wizardBundle.proxyWizardStep1Text2c()));
    // An empty panel takes the last grid cell, which leaves a blank row below the text.
    add(new JPanel());
  }

  @Override
  public java.util.List<ActionsSubpanelInterface.Action> getActions() {
    return ImmutableList.of(testAgainAction, proxySettingsAction, nextAction);
  }

  @Override
  public String getWindowTitle() {
    return app.bundles.StringBundles.wizardBundle.proxyWizardWindowTitle();
  }

  @Override
  public Dimension getWindowSize() {
    // Only the width of 520 is given; the golden-ratio helper derives the size from it.
    return UiUtils.GoldenRatio.goldenSizeDefault(520);
  }
}
