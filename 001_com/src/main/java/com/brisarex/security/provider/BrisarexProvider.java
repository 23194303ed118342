/*
 * Registers four signature algorithm names, each with a short alias, against the signature classes
 * of this package, and manages where the one shared instance sits in the JVM-wide java.security
 * provider list. backupInstallState records that position so that rollbackInstallState can put the
 * provider back there after the install methods have moved it.
 */
package com.brisarex.security.provider;

import java.security.Provider;
import java.security.Security;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BrisarexProvider extends Provider {
	private static final Logger log = LogManager.getLogger(BrisarexProvider.class);

	public static final String PROVIDER_NAME = "BRISAREX_Provider";
	/**
	 * Created during class initialisation, before the lastInstallIndex declaration is reached;
	 * that declaration has no initializer, so the -1 written by the constructor is kept.
	 */
	private static final BrisarexProvider brisarexProvider = new BrisarexProvider();

	public static BrisarexProvider getInstance() {
		return brisarexProvider;
	}

	/**
	 * Zero-based index in Security.getProviders() taken at the last backup, or -1 if the provider
	 * was absent then.
	 */
	private static int lastInstallIndex;

	private BrisarexProvider() {
		super(PROVIDER_NAME, 1.2, "Brisarex Cryptography Provider");

		put("Signature.SHA1WithRSAEncryption", SignatureSha1WithRsa.class.getName());
		put("Alg.Alias.Signature.SHA1WithRSA", "SHA1WithRSAEncryption");

		put("Signature.SHA256WithRSAEncryption", Signature256withRSA.class.getName());
		put("Alg.Alias.Signature.SHA256WithRSA", "SHA256WithRSAEncryption");

		put("Signature.SHA512WithRSAEncryption", Signature512withRSA.class.getName());
		put("Alg.Alias.Signature.SHA512WithRSA", "SHA512WithRSAEncryption");

		put("Signature.SHA256withECDSAEncryption", Signature256withECDSA.class.getName());
		put("Alg.Alias.Signature.SHA256withECDSA", "SHA256withECDSAEncryption");
		
		lastInstallIndex = -1;
	}

	/*
	 * install/uninstall methods
	 */
	public static void backupInstallState() {
		Provider[] providers = Security.getProviders();

		// Scans from the end; for providers [SUN, BC, BRISAREX_Provider] it stops at 2, and it
		// falls to -1 when the name is not found.
		lastInstallIndex = providers.length - 1;
		while (lastInstallIndex >= 0 && !providers[lastInstallIndex].getName().equals(PROVIDER_NAME))
			lastInstallIndex--;
	}

	public static void rollbackInstallState() {
		if (isInstalled())
			uninstall();

		// Array indices start at 0 but insertProviderAt positions start at 1, so a saved index of
		// 2 is restored as position 3.
		if (lastInstallIndex >= 0)
			installToPosition(lastInstallIndex + 1);
	}

	public static boolean isInstalled() {
		return Security.getProvider(getInstance().getName()) != null;
	}

	public static void installToFirst() {
		log.info("Installing provider {}", getInstance().getName());

		// insertProviderAt adds nothing when a provider of the same name is already installed, so
		// removing it first is what lets the provider actually move.
		if (isInstalled())
			uninstall();
		Security.insertProviderAt(brisarexProvider, 1);
	}

	public static void installToLast() {
		log.info("Installing provider {}", getInstance().getName());

		if (isInstalled())
			uninstall();
		Security.addProvider(brisarexProvider);
	}

	public static void installToPosition(int position) {
		log.info("Installing provider {}", getInstance().getName());

		if (isInstalled())
			uninstall();
		Security.insertProviderAt(brisarexProvider, position);
	}

	public static void uninstall() {
		log.info("Uninstalling provider {}", getInstance().getName());

		Security.removeProvider(PROVIDER_NAME);
	}

}
