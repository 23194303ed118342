/*
 * Builds the e-mail activation step of the activation wizard. The constructor turns the product
 * key into a registration code and shows it read-only; the user copies it with the copy link and
 * mails it, then pastes the reply into the activation code area. The activate action applies that
 * reply, refreshes the license checker, turns on auto-update, reports the result, then disposes
 * the window and releases the blocked wizard. Closing the window from its frame button does not
 * just close it: it disposes the window and reopens step one. One static activator is shared by
 * all instances.
 */
package com.brisarex.dortara.app.implementations.views.wizard;

import app.ui.Services;

import com.brisarex.common.AppPaths;
import com.brisarex.common.LoggingConfig;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsPanelHolder;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.dortara.app.utils.ActivationUtils;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.ui.untrusted.activation.AppActivator;
import com.brisarex.dortara.ui.untrusted.activation.ProductKey;
import com.brisarex.dortara.ui.untrusted.activation.UserFilledParams;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ActivationWizardPanel_emailActivation extends WizardActionsSubpanel {

	private static final Logger log = LogManager.getLogger(ActivationWizardPanel_emailActivation.class);
	/**
	 * Created once when the class loads and shared by every panel instance; it uses the license
	 * key path and is used here only to generate the e-mail registration code.
	 */
	private static final AppActivator appActivator = new AppActivator(AppPaths.licenseKeyPath, "DortaRa 6");

	private ActionsSubpanelInterface.Action activateAction;

	private ActionsSubpanelInterface.Action cancelAction;

	private JLabel activationCodeLabel;

	private JTextArea activationcodeArea;

	private JLabel copyLabel;

	private JLabel descr2Label;

	private JLabel descrLabel;

	private JScrollPane jScrollPane1;

	private JScrollPane jScrollPane2;

	private JLabel pasteLabel;

	private JLabel regCodeLabel;

	private JTextArea regcodeArea;

	private JLabel titleLabel;

	/**
	 * Runs when the user presses activate. Each step depends on the one before it, so a failure at
	 * any point skips the rest, including closing the window.
	 */
	private class ActivateFunction implements Function<Object, Object> {

		@Override
		public Object apply(Object input) {
			try {
				// The text is passed exactly as typed or pasted, with no trimming or empty check
				// here; a bad or empty code makes this call or a later one throw into the catch
				// below.
				ActivationUtils.activateByEmailCode(activationcodeArea.getText());
				LicenseCheckerFactory.refreshInstance();
				AppSettingsAccessor.getUserPreferences().getCommonSettings().setAutoUpdate(true);
				AppSettingsAccessor.saveUserPreferences();
				// Library verification has to run before the presence check on the next line,
				// which picks which success text is shown.
				AppLifecycle.CommercialLibraries.verifyLibraries();
				String statusText = AppLifecycle.CommercialLibraries.commercialLibrariesPresent() ? app.bundles.StringBundles.activationStrings.activatedWithLibraries() : app.bundles.StringBundles.activationStrings.activatedWithoutLibraries();
				MessageDialogs.showInformationDetail(null, app.bundles.StringBundles.activationStrings.activationSuccessMessage(), Optional.of(statusText));
				Window parentWindow = UiUtils.getParentWindow(ActivationWizardPanel_emailActivation.this);
				parentWindow.dispose();
				// Only reached after the window is disposed, so the blocked wizard is released
				// only after a successful activation.
				WizardActionsSubpanelBlocked.releaseWindow();
				return null;
			} catch (Exception e) {
				log.error("chyba počas aktivácie emailom", e);
				// The original exception is only logged; the user sees the generic localized
				// message and detail, with no cause text.
				throw new DortaRaUserException(app.bundles.StringBundles.activationStrings.activationErrorMessage(), app.bundles.StringBundles.activationStrings.activationErrorDetail());
			}
		}
	}

	private class CancelFunction implements Function<Object, Object> {

		@Override
		public Object apply(Object input) {
			UiUtils.closeContainingWindow(ActivationWizardPanel_emailActivation.this);
			return null;
		}
	}

	/**
	 * Builds a new list on each call, with activate first and then cancel.
	 */
	@Override
	public List<ActionsSubpanelInterface.Action> getActions() {
		List<ActionsSubpanelInterface.Action> actions = new LinkedList<>();
		actions.add(activateAction);
		actions.add(cancelAction);
		return actions;
	}

	@Override
	public String getWindowTitle() {
		return app.bundles.StringBundles.activationStrings.windowTitle();
	}

	@Override
	public Dimension getWindowSize() {
		return UiUtils.GoldenRatio.goldenSizeWide(460);
	}

	@Override
	protected PanelToWindowAdapter createWindow(Window parentWindow) {
		// The default close is disabled so the frame's close button runs only the listener, which
		// disposes this window and reopens the first wizard step instead of ending the wizard.
		return super.createWindow(parentWindow).setDefaultCloseOperation2(WindowConstants.DO_NOTHING_ON_CLOSE).addCloseListener(o -> {
			UiUtils.getParentWindow(ActivationWizardPanel_emailActivation.this).dispose();
			new ActivationWizardPanel_step1(new ActionsPanel()).showWindowBack();
		});
	}

	public ActivationWizardPanel_emailActivation(ActionsPanelHolder wizardPanelHolder, String productKey) {
		super(wizardPanelHolder);
		// The actions have to exist before initComponents, because getActions may be asked for
		// them as soon as the panel is shown.
		activateAction = new ActionsSubpanelInterface.Action(app.common.strings.StringBundles.buttons.activate(), new ActivateFunction());
		cancelAction = new ActionsSubpanelInterface.Action(app.common.strings.StringBundles.buttons.cancel(), new CancelFunction());
		// The order matters: initResourceBundles and initEvents use fields that only
		// initComponents creates.
		initComponents();
		initResourceBundles();
		initEvents();

		try {
			// Generate the registration code for activation by e-mail.
			String emailCode = appActivator.generateEmailRegistrationCode(productKey, AppPaths.registrationFormPath, new UserFilledParams("", "", "", "", ProductKey.fromString(productKey)));
			regcodeArea.setText(emailCode);
		} catch (Exception e) {
			// A parse or generation failure is rethrown unchecked, so the constructor fails and no
			// half-built panel is shown.
			throw Throwables.propagate(e);
		}
	}

	/**
	 * Replaces the placeholder texts set in initComponents with localized strings.
	 */
	private void initResourceBundles() {
		titleLabel.setText(app.bundles.StringBundles.activationStrings.emailActivationTitle());
		activationCodeLabel.setText(app.bundles.StringBundles.activationStrings.emailActivationCode());
		descr2Label.setText(app.bundles.StringBundles.activationStrings.emailActivationDescre2());
		descrLabel.setText(app.bundles.StringBundles.activationStrings.emailActivationDescr1());
		regCodeLabel.setText(app.bundles.StringBundles.activationStrings.emailActivationRegCode());
		copyLabel.setText(app.bundles.StringBundles.activationStrings.emailActivationCopy());
		pasteLabel.setText(app.bundles.StringBundles.activationStrings.emailActivationPaste());
	}

	private void initEvents() {
		copyLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				// Puts the whole generated registration code on the system clipboard.
				ActivationWizardPanel_emailActivation.this.setClipboardContents(regcodeArea.getText());
			}
		});
		pasteLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				// Overwrites anything already typed. If the clipboard holds no text, the area is
				// cleared, because getClipboardContents then returns an empty string.
				activationcodeArea.setText(getClipboardContents());
			}
		});
		SwingEventHandlers.addEdtMouseListener(descrLabel, new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				try {
					// Clicking the description label opens the default mail client through a
					// mailto URI. Errors are rethrown unchecked from the listener.
					Desktop.getDesktop().browse(new URI("mailto:activation@vendor.example"));
				} catch (URISyntaxException | IOException e) {
					throw Throwables.propagate(e);
				}
			}
		});
	}

	/**
	 * Shows the panel in a window for testing.
	 */
	public static void main(String args[]) {
		LoggingConfig.configureLogging();
		UiUtils.setupLookAndFeel();
		// Builds the panel with a sample key, so the constructor's code generation runs with that
		// value.
		new ActivationWizardPanel_emailActivation(new ActionsPanel(), "XXXX-XXXX-XXXX-XXXX").showWindow();
	}

	/**
	 * Called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		titleLabel = new JLabel();
		descrLabel = new JLabel();
		regCodeLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		regcodeArea = new JTextArea();
		descr2Label = new JLabel();
		activationCodeLabel = new JLabel();
		jScrollPane2 = new JScrollPane();
		activationcodeArea = new JTextArea();
		copyLabel = new JLabel();
		pasteLabel = new JLabel();

		setFont(UiUtils.defaultFont.get());

		titleLabel.setFont(UiUtils.boldFont.get());
		titleLabel.setText("titleLabel");

		descrLabel.setFont(this.getFont());
		descrLabel.setText("descrLabel");
		descrLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

		regCodeLabel.setFont(this.getFont());
		regCodeLabel.setText("regCodeLabel");

		// The registration code area is read-only and wraps its lines, so a long code fits the
		// 20-column, 5-row area; the copy link is the way to take its text.
		regcodeArea.setEditable(false);
		regcodeArea.setColumns(20);
		regcodeArea.setFont(this.getFont());
		regcodeArea.setLineWrap(true);
		regcodeArea.setRows(5);
		// The scroll pane, not the text area, is what the layout places.
		jScrollPane1.setViewportView(regcodeArea);

		descr2Label.setFont(this.getFont());
		descr2Label.setText("descr2Label");

		activationCodeLabel.setFont(this.getFont());
		activationCodeLabel.setText("activationCodeLabel");

		activationcodeArea.setColumns(20);
		activationcodeArea.setFont(this.getFont());
		activationcodeArea.setLineWrap(true);
		activationcodeArea.setRows(5);
		jScrollPane2.setViewportView(activationcodeArea);

		copyLabel.setFont(this.getFont());
		copyLabel.setForeground(SystemColor.textHighlight);
		copyLabel.setText("copyLabel");
		copyLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

		pasteLabel.setFont(this.getFont());
		pasteLabel.setForeground(SystemColor.textHighlight);
		pasteLabel.setText("pasteLabel");
		pasteLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(regCodeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(copyLabel)).addComponent(jScrollPane2).addGroup(layout.createSequentialGroup().addComponent(activationCodeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(pasteLabel)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(titleLabel).addComponent(descrLabel).addComponent(descr2Label)).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
		// Both code areas get a fixed preferred height of 175 pixels. Only the trailing container
		// gap may grow vertically.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addGap(18, 18, 18).addComponent(descrLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(regCodeLabel).addComponent(copyLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(descr2Label).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(activationCodeLabel).addComponent(pasteLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE).addContainerGap(23, Short.MAX_VALUE)));
	}

	public void setClipboardContents(String aString) {
		StringSelection stringSelection = new StringSelection(aString);
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		// A null owner means this panel is not told when another program replaces the clipboard
		// contents.
		clpbrd.setContents(stringSelection, null);
	}

	public String getClipboardContents() {
		String result = "";
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		// Text is read only when the clipboard has contents that can be given as a string;
		// otherwise the empty default is returned.
		boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (hasTransferableText) {
			try {
				result = (String) contents.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException | IOException ex) {
				// A failed read is logged and the empty default is kept, so callers never get null
				// from this method.
				log.error(ex.getMessage(), ex);
			}
		}
		return result;
	}
}
