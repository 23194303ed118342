/*
 * Static helpers that show modal message dialogs and yes/no confirmations. Each show method either
 * builds a MessageBoxPanel when a detail text or an extra component is given, or falls back to
 * showDialog, which uses JOptionPane. The plain variants call a detail variant with an absent
 * Optional, so they always take the JOptionPane path. Parent components are resolved to their
 * window through UiUtils.getParentWindow before anything is shown.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.components.MessageBoxPanel;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.google.common.base.Optional;

import app.ui.Services;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageDialogs {

	private static final Logger log = LogManager.getLogger(MessageDialogs.class);

	/**
	 * Delegates to showWarningDetail, so this dialog carries the warning title and icon.
	 */
	public static void showMessage(Component parent, Object message) {
		log.entry(message);

		Optional<String> detailedMessage = Optional.absent();
		MessageDialogs.showWarningDetail(parent, message, detailedMessage);
	}

	/**
	 * Always uses the panel, with the warning title and icon. The given component is shown
	 * together with the message text, and message.toString() means a null message throws.
	 */
	public static void showMessageWithContent(Component parent, Object message, Component content) {
		log.entry(message);

		MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), app.common.strings.StringBundles.messageTitles.warning(), message.toString(), content, Services.icons.warningIcon48());
		panel.showWindow(true, UiUtils.getParentWindow(parent));
	}

	public static boolean confirmAction(Component parent, String message) {
		return confirmWithTitle(parent, message, app.common.strings.StringBundles.messageTitles.confirmation());
	}

	/**
	 * Returns true only for the Yes button. Choosing No or closing the dialog yields a different
	 * reply code, which gives false.
	 */
	public static boolean confirmWithTitle(Component parent, String message, String title) {
		log.entry(message);

		int reply = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Services.icons.warningIcon48());
		return reply == JOptionPane.YES_OPTION;
	}

	public static void showWarning(Component parent, Object message) {
		log.entry(message);

		Optional<String> detailedMessage = Optional.absent();
		MessageDialogs.showMessageDetail(parent, message, detailedMessage);
	}

	/**
	 * A present detail text opens the panel with that text. An absent one opens a plain
	 * information JOptionPane with the same title and icon.
	 */
	public static void showMessageDetail(Component parent, Object message, Optional<String> detailedMessage) {
		log.entry(message);

		if (detailedMessage.isPresent()) {
			MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), app.common.strings.StringBundles.messageTitles.information(), message.toString(), detailedMessage.get(), Services.icons.info2Icon48());
			panel.showWindow(true, UiUtils.getParentWindow(parent));
		} else {
			showDialog(parent, message, app.common.strings.StringBundles.messageTitles.information(), JOptionPane.INFORMATION_MESSAGE, Services.icons.info2Icon48());
		}
	}

	/**
	 * The same split as showMessageDetail, but with the warning title, message type and icon.
	 */
	public static void showWarningDetail(Component parent, Object message, Optional<String> detailedMessage) {
		log.entry(message);

		if (detailedMessage.isPresent()) {
			MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), app.common.strings.StringBundles.messageTitles.warning(), message.toString(), detailedMessage.get(), Services.icons.warningIcon48());
			panel.showWindow(true, UiUtils.getParentWindow(parent));
		} else {
			showDialog(parent, message, app.common.strings.StringBundles.messageTitles.warning(), JOptionPane.WARNING_MESSAGE, Services.icons.warningIcon48());
		}
	}

	public static void showInformation(Component parent, Object message) {
		log.entry(message);

		Optional<String> detailedMessage = Optional.absent();
		MessageDialogs.showInformationDetail(parent, message, detailedMessage);
	}

	public static void showInformationDetail(Component parent, Object message, Optional<String> detailedMessage) {
		log.entry(message);

		if (detailedMessage.isPresent()) {
			// The panel title here is a fixed string, while the fallback below takes its title
			// from the bundle.
			MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), "Informácia", message.toString(), detailedMessage.get(), Services.icons.info2Icon48());
			panel.showWindow(true, UiUtils.getParentWindow(parent));
		} else {
			showDialog(parent, message, app.common.strings.StringBundles.messageTitles.information(), JOptionPane.INFORMATION_MESSAGE, Services.icons.info2Icon48());
		}
	}

	public static void showInformationWithContent(Component parent, Object message, Component content) {
		log.entry(message);

		// Always uses the panel, with a fixed title and the info icon.
		MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), "Informácia", message.toString(), content, Services.icons.info2Icon48());
		panel.showWindow(true, UiUtils.getParentWindow(parent));
	}

	public static void showError(Component parent, Object message) {
		log.entry(message);

		Optional<String> detailedMessage = Optional.absent();
		MessageDialogs.showErrorDetail(parent, message, detailedMessage);
	}

	/**
	 * Always shown as an error-type JOptionPane, never as a detail panel. ErrorReporter uses this
	 * path for titled user exceptions.
	 */
	public static void showTitledMessage(Component parent, Object message, String title) {
		log.entry(message);

		showDialog(parent, message, title, JOptionPane.ERROR_MESSAGE, Services.icons.errorIcon48());
	}

	/**
	 * ErrorReporter builds the details with emptyToNull, so an empty detail string lands in the
	 * plain error dialog rather than the panel.
	 */
	public static void showErrorDetail(Component parent, Object message, Optional<String> details) {
		log.entry(message);

		if (details.isPresent()) {
			MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), "Chyba", message.toString(), details.get(), Services.icons.errorIcon48());
			panel.showWindow(true, UiUtils.getParentWindow(parent));
		} else {
			showDialog(parent, message, app.common.strings.StringBundles.messageTitles.error(), JOptionPane.ERROR_MESSAGE, Services.icons.errorIcon48());
		}
	}

	/**
	 * With a parent, the message dialog is owned by the parent's window. With a null parent, the
	 * dialog is created without an owner and given the application icon before it is shown. Both
	 * paths block until the user closes the modal dialog.
	 */
	private static void showDialog(Component parent, Object message, String title, int msgType, Icon icon) {
		log.entry(message);

		if (parent != null) {
			JOptionPane.showMessageDialog(UiUtils.getParentWindow(parent), message, title, msgType, icon);
		} else {
			JOptionPane pane = new JOptionPane(message, msgType, JOptionPane.DEFAULT_OPTION, icon);
			JDialog dialog = pane.createDialog(title);

			UiUtils.setAppIcon(dialog);
			dialog.setVisible(true);
		}

	}

	public static void showGenericError(Component owner) {
		// Resolves the owner to its window first. The call then ends in showDialog with the
		// generic unexpected-error text and no detail.
		MessageDialogs.showError(UiUtils.getParentWindow(owner), app.bundles.StringBundles.errorStrings.unexpectedError());
	}

	public static boolean confirmFormatted(Component owner, final String fileName) {
		// The bundle text serves as the format string, and the file name fills its placeholder.
		return confirmAction(owner, String.format(app.bundles.StringBundles.infoStrings.confirmReplaceExistingFile(), fileName));
	}

	public static boolean confirmWithIcon(Component parent, String message, ImageIcon icon) {
		log.entry(message);

		// The message type is QUESTION_MESSAGE and the option type is YES_NO_OPTION, in the
		// argument order of this JOptionPane constructor.
		JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, icon);
		JDialog dialog = pane.createDialog(UiUtils.getParentWindow(parent), app.common.strings.StringBundles.messageTitles.confirmation());

		dialog.setIconImage(Services.icons.appIcon32().getImage());
		dialog.setVisible(true);
		// getValue can be null, for example when the window is closed without a button, so the
		// null check guards the Integer unboxing. Only the Yes button returns true.
		Object response = pane.getValue();
		return response != null && (Integer) response == JOptionPane.YES_OPTION;
	}
}
