/*
 * Asks for a PIN in a small window and returns it as a KeyStore.PasswordProtection. showDialog
 * wraps a fresh panel in a window, starts a one-second Swing timer that counts down on the panel's
 * label, and reads the shared result field once window.show() returns. OK, Enter in the field and
 * Cancel each set result and hide the window. If the timer runs out, the timer hides the window
 * instead and leaves result unset.
 */
package com.brisarex.components;

import app.ui.Services;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.KeyStore;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomPinDialog extends javax.swing.JPanel {
	private static final int PIN_TIMEOUT_IN_SECONDS = 20;

	private javax.swing.JButton cancelButton;
	private javax.swing.JButton okButton;
	private javax.swing.JPasswordField passwordField;
	private javax.swing.JLabel timerLabel;

	/**
	 * Holds three states: null means no choice was made (timeout or other close), absent means
	 * Cancel, and present carries the typed characters; showDialog turns null into absent.
	 */
	private Optional<KeyStore.PasswordProtection> result = null;

	/**
	 * initComponents must run first because the other three steps use the widgets it creates and
	 * would otherwise hit null fields.
	 */
	public CustomPinDialog() {
		initComponents();
		customInitComponents();
		initEvents();
		initListeners();

	}

	private void initEvents() {
		SwingEventHandlers.addButtonActionListener(okButton, (event) -> {
			// The typed characters go into the PasswordProtection, then the field is cleared
			// before the window is hidden.
			result = Optional.of(new KeyStore.PasswordProtection(passwordField.getPassword()));
			passwordField.setText("");
			UiUtils.getParentWindow(this).setVisible(false);
		});
		SwingEventHandlers.addButtonActionListener(cancelButton, (event) -> {
			result = Optional.absent();
			UiUtils.getParentWindow(this).setVisible(false);
		});
		// Pressing Enter in the field submits like OK, but the disabled OK button does not block
		// it, so an empty PIN can come back here as a present value.
		SwingEventHandlers.addTextFieldActionListener(passwordField, (event) -> {
			result = Optional.of(new KeyStore.PasswordProtection(passwordField.getPassword()));
			passwordField.setText("");
			UiUtils.getParentWindow(this).setVisible(false);
		});
	}

	/** Enable/disable OK button based on PIN field content. */
	private void initListeners() {
		passwordField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				refreshOkButtonState();
			}

			public void removeUpdate(DocumentEvent e) {
				refreshOkButtonState();
			}

			public void changedUpdate(DocumentEvent e) {
				refreshOkButtonState();
			}

			private void refreshOkButtonState() {
				// OK is enabled only while at least one character is typed; each insert, remove or
				// attribute change rechecks this.
				okButton.setEnabled(passwordField.getPassword().length > 0);
			}
		});
	}

	private void customInitComponents() {
		// OK starts disabled because the field starts empty, and the label shows the full 20
		// seconds before the timer's first tick.
		okButton.setEnabled(false);
		String countDown = formatTime(PIN_TIMEOUT_IN_SECONDS);
		updateCountdown(countDown);
	}

	public void updateCountdown(String countDown) {
		timerLabel.setText(countDown);
	}

	private void initComponents() {
		passwordField = new javax.swing.JPasswordField();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		timerLabel = new JLabel();

		setFont(UiUtils.defaultFont.get());
		setLayout(new java.awt.GridBagLayout());

		passwordField.setFont(getFont());

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(7, 7, 7, 7);
		add(passwordField, gridBagConstraints);

		okButton.setFont(getFont());
		okButton.setText("OK");
		okButton.setPreferredSize(new java.awt.Dimension(73, 25));
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(7, 7, 7, 7);
		add(okButton, gridBagConstraints1);

		cancelButton.setFont(getFont());
		cancelButton.setText("Zrušiť");
		cancelButton.setPreferredSize(new java.awt.Dimension(73, 25));
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.insets = new java.awt.Insets(7, 7, 7, 7);
		add(cancelButton, gridBagConstraints3);

		timerLabel.setFont(getFont());
		timerLabel.setText("timerLabel");
		java.awt.GridBagConstraints gridBagConstraintsTimerLabel = new java.awt.GridBagConstraints();
		gridBagConstraintsTimerLabel.gridx = 0;
		gridBagConstraintsTimerLabel.gridy = 2;
		gridBagConstraintsTimerLabel.gridwidth = 2;
		gridBagConstraintsTimerLabel.fill = GridBagConstraints.VERTICAL;
		gridBagConstraintsTimerLabel.anchor = GridBagConstraints.LINE_END;
		gridBagConstraintsTimerLabel.insets = new java.awt.Insets(0, 10, 10, 10);
		add(timerLabel, gridBagConstraintsTimerLabel);
	}

	public static Optional<KeyStore.PasswordProtection> showDialog(Component comp) {
		// Uses the bundle's PIN prompt as the window title.
		return showDialog(comp, Services.bundleStrings.infoStrings.insertPinCodeText());
	}

	public static Optional<KeyStore.PasswordProtection> showDialog(Component comp, String header) {
		final CustomPinDialog dialog = new CustomPinDialog();
		// The window is built around the new panel and centered over the window that contains
		// comp.
		final PanelToWindowAdapter window = PanelToWindowAdapter.defaults()
				.setComponent(dialog)
				.setResizable(true)
				.centerOnScreen(UiUtils.getParentWindow(comp))
				.createWindow(false)
				.setDefaultCloseOperation2(UiUtils.GoldenRatio.goldenSizeDefault(230))
				.setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG)
				.setPosition(0)
				.setTitle(header)
				.build();


		// Ticks every 1000 ms. The counter starts at 20 and shows 20, 19 … 0 on the first 21
		// ticks. On the next tick the counter is -1, so the timer stops, hides the window and
		// shows a warning, about 22 seconds after start.
		Timer timer = new Timer(1000, new ActionListener() {

			private int secondsLeft = PIN_TIMEOUT_IN_SECONDS;

			@Override
			public void actionPerformed(ActionEvent e) {
				synchronized (window) {
					if (secondsLeft >= 0) {
						String countDown = formatTime(secondsLeft);

						dialog.updateCountdown(countDown);

						secondsLeft--;
					} else {
						((Timer) e.getSource()).stop();
						// Close the dialog
						window.getWindow().setVisible(false);
						// result is still null at this point, so showDialog returns absent after
						// the warning.
						MessageDialogs.showWarning(window.getOwner(), (Object) Services.bundleStrings.infoStrings.passwordTimeExpired());
					}
				}
			}
		});

		timer.start();

		window.show();
		// Stops the timer after a button hid the window, so no later tick shows the timeout
		// warning.
		timer.stop();

		// result is null when the timer closed the window, and absent or present when a button
		// closed it.
		if (dialog.result != null) {
			return dialog.result;
		}

		return Optional.absent();
	}

	/**
	 * Pads to two digits, so 5 seconds shows as 05 and 20 shows as 20.
	 */
	private static String formatTime(int secondsLeft) {
		return String.format("Zostávajúci čas: %02d s", secondsLeft);
	}

	/**
	 * Opens the dialog with no owner for a manual run, ignores the result and exits the process.
	 */
	public static void main(String[] args) {
		UiUtils.setupLookAndFeel();
		CustomPinDialog.showDialog(null);

		System.exit(0);
	}
}
