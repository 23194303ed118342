/*
 * Shows a row of text fields, one per LicensePartLength, separated by dash labels, and reads them
 * back as a single dash-joined key. Each field's document caps its length. Releasing a key while a
 * field is full moves focus to the next field, and backspace in an empty field deletes from the
 * previous one. Paste from any field spreads dash-separated clipboard text across the fields,
 * starting with the first. fieldsComponents is the shared order that navigation, paste and joining
 * all index into.
 */
package com.brisarex.components.choosers;

import app.ui.Services;

import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LicenseKeyPanel extends javax.swing.JPanel {

	public static class LicensePartLength {

		private final int length;

		public LicensePartLength(int length) {
			this.length = length;
		}
	}

	private final List<JTextField> fieldsComponents;

	/**
	 * The index is 1-based: index 1 returns the first field's text.
	 */
	public String getLicensePart(final int index) {
		return fieldsComponents.get(index - 1).getText();
	}

	public String getWholeLicenseNumber() {
		List<String> parts = Lists.transform(fieldsComponents, new Function<JTextField, String>() {

			@Override
			public String apply(JTextField input) {
				return Strings.emptyToNull(input.getText());
			}
		});

		// Empty fields become null and are skipped. For example, fields holding "ABCD", "" and
		// "EFGH" join to "ABCD-EFGH", not "ABCD--EFGH".
		return Joiner.on("-").skipNulls().join(parts).trim();
	}

	static class LengthLimitedDocument extends PlainDocument {

		private final int maxLength;

		LengthLimitedDocument(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}

			// The insertion is cut to the remaining room rather than rejected. With maxLength 4
			// and 3 characters present, inserting "XYZ" adds only "X".
			if ((getLength() + str.length()) > maxLength) {
				str = str.substring(0, maxLength - getLength());
			}

			super.insertString(offs, str, a);
		}
	}

	public LicenseKeyPanel(LicensePartLength... licensePartLengths) {
		// initComponents must run first, because it creates the label and mainPanel used below.
		initComponents();

		enterLicenseKeyLabel.setText(Services.bundleStrings.activationStrings.enterLicenseKey());

		fieldsComponents = Arrays.asList(licensePartLengths).stream()
				.map(licensePartLenth -> createTextFieldFrom(licensePartLenth)).collect(Collectors.toList());

		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		// gridx -1 is GridBagConstraints.RELATIVE, so each field goes right after the previously
		// added component in row 0. One constraints object can be reused because GridBagLayout
		// keeps its own copy.
		constraints.gridx = -1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.fill = GridBagConstraints.HORIZONTAL;

		for (final JTextField textField : fieldsComponents) {

			constraints.weightx = 1;

			mainPanel.add(textField, constraints);

			// A separator follows every field except the last, so four fields get three " - "
			// labels.
			if (!Iterables.getLast(fieldsComponents).equals(textField)) {
				constraints.weightx = 0;

				mainPanel.add(new JLabel(" - "));
			}
		}
	}

	private JTextField createTextFieldFrom(final LicensePartLength licensePartLength) {

		JTextField textField = new JTextField() {
			// Each dash-separated part is trimmed and set into the fields in order; extra parts
			// are dropped, and fields beyond the last part keep their text. setText passes through
			// LengthLimitedDocument, so over-long parts are cut. For example, "ABCD-EFGH" fills
			// only the first two fields.
			public void paste() {
				String pasteText;

				try {
					pasteText = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
							.getData(DataFlavor.stringFlavor);

					List<String> splitedPasteText = Splitter.on("-").splitToList(pasteText);

					for (int i = 0; i < Math.min(fieldsComponents.size(), splitedPasteText.size()); i++) {
						fieldsComponents.get(i).setText(splitedPasteText.get(i).trim());
					}

					Iterables.getLast(fieldsComponents).transferFocus();

				}
				catch (UnsupportedFlavorException | IOException e) {
				}
			}
		};

		UiUtils.resizeToText(textField, "9999", 12, 12);

		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					final JTextField me = (JTextField) e.getSource();
					final Optional<JTextField> previousField = getPreviousField(me);

					// Only an empty field passes backspace to the previous field. With "ABCD"
					// before it, the previous field becomes "ABC" and gets focus with the caret at
					// its end. Math.max keeps an empty previous field from giving an end index of
					// -1.
					if ((me.getText().length() == 0) && previousField.isPresent()) {
						previousField.get().setText(previousField.get().getText().substring(0,
								Math.max(previousField.get().getText().length() - 1, 0)));
						previousField.get().requestFocus();
						previousField.get().setCaretPosition(previousField.get().getText().length());
					}
				}
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				final JTextField me = (JTextField) e.getSource();
				final Optional<JTextField> nextField = getNextField(me);

				// This runs on any key release, not only for typed characters. Once a field holds
				// its full length, every released key moves focus to the next field, while the
				// last field keeps focus.
				if (me.getText().length() == licensePartLength.length) {
					if (nextField.isPresent()) {
						e.consume();
						nextField.get().requestFocus();
					}
				}
			}
		});

		// Replacing the document discards listeners attached to the old one, so document listeners
		// must be added after this point.
		textField.setDocument(new LengthLimitedDocument(licensePartLength.length));

		return textField;
	}

	private Optional<JTextField> getNextField(final JTextField field) {
		final int index = fieldsComponents.indexOf(field);

		if (index < (fieldsComponents.size() - 1)) {
			return Optional.of(fieldsComponents.get(index + 1));
		}
		else {
			return Optional.absent();
		}
	}

	private Optional<JTextField> getPreviousField(final JTextField field) {
		final int index = fieldsComponents.indexOf(field);

		if (index > 0) {
			return Optional.of(fieldsComponents.get(index - 1));
		}
		else {
			return Optional.absent();
		}
	}

	public List<JTextField> getFieldsComponents() {
		// Returns a copy, so callers cannot reorder or replace the fields the panel navigates by.
		return ImmutableList.copyOf(fieldsComponents);
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		enterLicenseKeyLabel = new javax.swing.JLabel();
		mainPanel = new javax.swing.JPanel();

		setMaximumSize(null);
		setMinimumSize(null);
		setPreferredSize(null);
		setLayout(new GridBagLayout());

		enterLicenseKeyLabel.setFont(UiUtils.boldFont.get());
		enterLicenseKeyLabel.setText("enter license key label"); // NOI18N
		enterLicenseKeyLabel.setMaximumSize(null);
		enterLicenseKeyLabel.setMinimumSize(null);
		enterLicenseKeyLabel.setPreferredSize(null);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
		add(enterLicenseKeyLabel, gridBagConstraints);

		mainPanel.setMaximumSize(null);
		mainPanel.setMinimumSize(null);
		mainPanel.setPreferredSize(null);
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 7));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(12, 12, 12, 12);
		add(mainPanel, gridBagConstraints1);
	}

	private javax.swing.JLabel enterLicenseKeyLabel;
	private javax.swing.JPanel mainPanel;
}
