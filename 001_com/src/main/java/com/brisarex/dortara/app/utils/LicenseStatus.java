/*
 * Answers licensing questions for the UI by asking the checker returned by LicenseCheckerFactory,
 * after a static initializer has handed it the license key path. Product checks all go through
 * isLicenseValid, which first requires the base "DortaRa6" license. Edition names and the
 * paid/free answers are built from isProductLicensed. The class also shows an expiry warning at
 * most once per day of month, using the checker's validity date, and can delete the license key
 * file.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.AppPaths;
import com.brisarex.common.CommonUtils;
import com.brisarex.components.swing.HyperlinkLabel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.ui.untrusted.activation.TimeConstrainedLicenseChecker;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.FileLicenseChecker;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import app.enums.SignOperation;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LicenseStatus {
	static {
		// Runs when the class initializes, before any of its methods, so the license path is
		// already passed to the factory before the first getInstance call below.
		LicenseCheckerFactory.initLicensePath(AppPaths.licenseKeyPath);
	}

	/**
	 * Only BATCH_SIGN has an entry, and the map is an immutable copy, so lookups for other
	 * operations return null.
	 */
	private static final Map<SignOperation, String> productNames;

	static {
		Map<SignOperation, String> map = new HashMap<>();
		map.put(SignOperation.BATCH_SIGN, "BatchSign");

		productNames = ImmutableMap.copyOf(map);
	}

	/**
	 * DOCUMENT_SIGN is licensed by any one of three format licenses, and INTEGRITY_SIGN is never
	 * licensed. Every other operation, null included (the equals calls are made on the constants),
	 * falls back to the BATCH_SIGN product license.
	 */
	public static boolean isProductLicensed(SignOperation signOperation) {
		if (SignOperation.DOCUMENT_SIGN.equals(signOperation)) {
			return isLicenseValid("CAdESetsiSign") || isLicenseValid("PAdESetsiSign") || isLicenseValid("XAdESetsiSign");
		}
		if (SignOperation.INTEGRITY_SIGN.equals(signOperation)) {
			return false;
		}

		return isLicenseValid(productNames.get(SignOperation.BATCH_SIGN));
	}

	/**
	 * Returns {@code true} when no paid product is licensed, i.e. the
	 * application runs as the free edition.
	 */
	public static boolean isFreeEdition() {
		return !hasPaidLicense();
	}

	/** Returns {@code true} when any paid product (batch or document sign) is licensed. */
	public static boolean hasPaidLicense() {
		return isProductLicensed(SignOperation.BATCH_SIGN) || isProductLicensed(SignOperation.DOCUMENT_SIGN);
	}

	/** Human-readable edition name. */
	public static String getEditionName() {
		// BATCH_SIGN is checked first, so a user licensed for both batch and document signing gets
		// the PLUS name.
		if (isProductLicensed(SignOperation.BATCH_SIGN)) {
			return "DortaRa Desktop PLUS";
		}
		if (isProductLicensed(SignOperation.DOCUMENT_SIGN)) {
			return "DortaRa Desktop";
		}
		return "Free";
	}

	/**
	 * Day of month of the last expiry check. The value -1 matches no day, so the first call always
	 * checks. A later call only checks again when the day number differs from the stored one.
	 */
	private static int lastCheckedDay = -1;

	/**
	 * Only the two known checker types expose a validity date. Any other checker type gives
	 * absent, and checkExpiryWarning then shows nothing.
	 */
	public static Optional<Date> getValidUntil() {
		if (LicenseCheckerFactory.getInstance() instanceof FileLicenseChecker) {
			return Optional.of(((FileLicenseChecker) LicenseCheckerFactory.getInstance()).getLicenseValidTo());
		} else if (LicenseCheckerFactory.getInstance() instanceof TimeConstrainedLicenseChecker) {
			return Optional.of(((TimeConstrainedLicenseChecker) LicenseCheckerFactory.getInstance()).getLicenseValidTo());
		} else {
			return Optional.absent();
		}
	}

	public static String getProductKey2() {
		return LicenseCheckerFactory.getInstance().getProductKey();
	}

	public static String getOrganizationName2() {
		return LicenseCheckerFactory.getInstance().getOrganizationName();
	}

	public static boolean isLicenseValid(String licenseName) {
		// Every product license also needs the base "DortaRa6" license; without it all products are
		// invalid.
		boolean DortaRa6Lic = LicenseCheckerFactory.getInstance().isValid("DortaRa6");
		if (DortaRa6Lic) {
			return LicenseCheckerFactory.getInstance().isValid(licenseName);
		} else {
			return false;
		}
	}

	public static void checkExpiryWarning(Component parent) {
		int currentDay = CommonUtils.currentDayOfMonth();
		if (lastCheckedDay != currentDay) {
			lastCheckedDay = currentDay;
			Optional<Date> validUntil = getValidUntil();
			if (validUntil.isPresent()) {
				// Example: with 12 days left, 12 <= 30 holds, so the warning shows the first
				// expiry message followed by " 12".
				long days = CommonUtils.daysBetween(new Date(), validUntil.get());
				if (days <= 30) {
					showExpiryWarning(parent, days);
				}
			}
		}
	}

	private static void showExpiryWarning(Component parent, long days) {
		HyperlinkLabel link = new HyperlinkLabel("Norvale e-shop");
		link.addActionListener(e -> {
			try {
				// The browse failure is rethrown from inside the click listener as a user
				// exception carrying the e-shop URL.
				Desktop.getDesktop().browse(new URI(app.bundles.StringBundles.activationStrings.eshopUrl()));
			} catch (IOException | URISyntaxException e1) {
				throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.uriShellOpen(), app.bundles.StringBundles.activationStrings.eshopUrl());
			}
		});
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.add(new JLabel(app.bundles.StringBundles.activationStrings.licenseExpirationMessage2()));
		panel.add(link);
		Window parentWindow = UiUtils.getParentWindow(parent);
		MessageDialogs.showMessageWithContent(parentWindow, app.bundles.StringBundles.activationStrings.licenseExpirationMessage1() + " " + days, panel);
	}

	public static boolean deleteLicenseFile() {
		File licenseFile = new File(AppPaths.licenseKeyPath);
		// Returns false when the path is missing or is not a regular file. Otherwise it returns
		// the result of the delete.
		if (licenseFile.exists() && licenseFile.isFile()) {
			return licenseFile.delete();
		}
		return false;
	}

}
