package com.brisarex.dortara.app.utils;

import com.brisarex.common.AppPaths;
import com.google.common.hash.Hashing;


import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Support for displaying the license agreement (zmluva o licencii) that is read
 * from a single text file. The file content is shown to the user, who has to
 * explicitly accept the agreement.
 *
 * The location of the file is configured with the system property
 * {@code dortara.licenseAgreementFile}.
 */
public class LicenseAgreement {

    private static final Logger log = LogManager.getLogger(LicenseAgreement.class);

	/**
	 * Loads the agreement text when the user still has to agree with it; returns
	 * {@code null} when no agreement was configured, when it could not be read or
	 * when it was already accepted.
	 */
	public static String loadAgreementText() {
        String fileName = System.getProperty("dortara.licenseAgreementFile");
        // A missing or blank property means no agreement is required.
        if (fileName == null || fileName.trim().isEmpty()) {
            return null;
        }

		String text;
		try {
			text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.error("Nepodarilo sa nacitat licencnu zmluvu: {}", fileName, e);
			return null;
		}

		// the agreement is shown only when its current content was not accepted yet
		return isAcceptanceRecorded(hashAgreement(text), acceptanceFilePath()) ? null : text;
	}

	/**
	 * Displays the agreement text and the accept/decline controls. The acceptance
	 * is persisted right away so the dialog will not be shown again.
	 *
	 * @return {@code true} when the user agreed with the displayed text
	 */
	public static boolean confirmAgreement(String agreementText) {
		// Declining records nothing, so the dialog appears again on the next start.
		if (!askUserConsent(agreementText)) {
			log.info("Pouzivatel nesuhlasil s licencnou zmluvou");
			return false;
		}
		// The hash is taken from the exact text shown, matching the check in loadAgreementText.
		saveAcceptance(hashAgreement(agreementText), acceptanceFilePath());
		return true;
	}

	private static Path acceptanceFilePath() {
		return Paths.get(AppPaths.configFolder, "license-agreement-accepted.sha256");
	}

	/**
	 * Hashes the agreement content so any edit of the agreement text implies a new
	 * acceptance.
	 */
	static String hashAgreement(String agreementText) {
		// Lowercase hex SHA-256 of the UTF-8 bytes, 64 characters; stored and compared as ASCII.
		return Hashing.sha256().hashString(agreementText, StandardCharsets.UTF_8).toString();
	}

	/**
	 * Persists the acceptance hash. A failure to persist is only logged; the
	 * dialog would then be displayed again next time.
	 */
	static void saveAcceptance(String agreementHash, Path acceptanceFile) {
		try {
			// Creates the config folder when missing, since the write alone would fail without it.
			Files.createDirectories(acceptanceFile.getParent());
			// Overwrites any earlier hash; only the latest accepted version is remembered.
			Files.write(acceptanceFile, agreementHash.getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			log.error("Nepodarilo sa ulozit suhlas s licencnou zmluvou: {}", acceptanceFile, e);
		}
	}

	/**
	 * @return {@code true} when the acceptance file records consent for the given
	 * agreement content
	 */
	static boolean isAcceptanceRecorded(String agreementHash, Path acceptanceFile) {
		try {
			// Trimmed so a trailing newline from manual editing still matches; a missing file
			// counts as not accepted.
			return Files.isRegularFile(acceptanceFile)
					&& agreementHash.equals(new String(Files.readAllBytes(acceptanceFile), StandardCharsets.US_ASCII).trim());
		} catch (IOException e) {
			log.warn("Nepodarilo sa precitat suhlas s licencnou zmluvou: {}", acceptanceFile, e);
			return false;
		}
	}

	private static boolean askUserConsent(String agreementText) {
        // Array holder so the EDT lambda can hand the result back to this thread.
        final boolean[] result = {false};
        try {
            // Blocks until the modal dialog closes; calling this from the EDT would throw instead.
            SwingUtilities.invokeAndWait(() -> result[0] = showAgreementDialog(agreementText));
        } catch (InterruptedException e) {
            // An interruption or dialog failure returns false, i.e. treated as declined.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            log.error("Chyba pri zobrazeni licencnej zmluvy", e);
        }
        return result[0];
    }

    private static boolean showAgreementDialog(String agreementText) {
		// Modal, so setVisible below blocks until the dialog is disposed.
		final JDialog dlg = new JDialog((Frame) null, app.bundles.StringBundles.activationStrings.licenseAgreementTitle(), true);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JTextArea textArea = new JTextArea(agreementText);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// Scrolls the text to its start instead of the end after setting it.
		textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(640, 400));

		final JRadioButton agreeButton = new JRadioButton(app.bundles.StringBundles.activationStrings.licenseAgreementAccepted());
		// Disagree is preselected, so accepting always needs an explicit choice.
		JRadioButton disagreeButton = new JRadioButton(app.bundles.StringBundles.activationStrings.licenseAgreementNotAccepted(), true);
        ButtonGroup group = new ButtonGroup();
		group.add(agreeButton);
		group.add(disagreeButton);

        final boolean[] agreementAccepted = {false};

		final JButton acceptButton = new JButton(app.bundles.StringBundles.activationStrings.licenseAgreementContinue());
        // Continue stays disabled until agree is selected, and also the Enter default button
        // cannot accept earlier.
        acceptButton.setEnabled(false);
        acceptButton.addActionListener(e -> {
            agreementAccepted[0] = true;
            dlg.dispose();
        });

		JButton declineButton = new JButton(app.bundles.StringBundles.activationStrings.licenseAgreementExit());
        declineButton.addActionListener(e -> dlg.dispose());

		// Fires on both select and deselect, re-disabling Continue when disagree is chosen.
		agreeButton.addItemListener(e -> acceptButton.setEnabled(agreeButton.isSelected()));

        JPanel radioPanel = new JPanel(new GridLayout(0, 1));
		radioPanel.add(agreeButton);
		radioPanel.add(disagreeButton);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(acceptButton);
        buttonPanel.add(declineButton);

        JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(radioPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel contentPanel = new JPanel(new BorderLayout(0, 8));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JTextArea promptArea = new JTextArea(app.bundles.StringBundles.activationStrings.licenseAgreementLabel());
		promptArea.setEditable(false);
		promptArea.setFocusable(false);
		promptArea.setOpaque(false);
		promptArea.setLineWrap(true);
		promptArea.setWrapStyleWord(true);
		promptArea.setFont(UIManager.getFont("Label.font"));
		contentPanel.add(promptArea, BorderLayout.NORTH);
        contentPanel.add(scrollPane, BorderLayout.CENTER);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);

		dlg.setContentPane(contentPanel);
		dlg.getRootPane().setDefaultButton(acceptButton);
		dlg.pack();
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);

        // Closing the window or pressing Cancel leaves this false.
        return agreementAccepted[0];
    }
}
