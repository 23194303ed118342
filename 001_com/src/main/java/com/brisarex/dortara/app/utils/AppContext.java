/*
 * Holds process-wide statics: an instance manager obtained once when the class loads, and a holder
 * that lazily opens one shared CertificateDatabase for all callers.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.instancemanager.AppInstancesManager;
import ixnelor.CertificateDatabase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppContext {

	private static final Logger log = LogManager.getLogger(AppContext.class);

	public static final AppInstancesManager instancesManager = AppInstancesManager.getManagerInstance();

	public static final SessionHolder sessionHolder = new SessionHolder();

	public static class SessionHolder {
		private CertificateDatabase session;

		private SessionHolder() {
		}

		/**
		 * Synchronized on the holder, so concurrent callers get the same session; it opens a
		 * database on first use and opens a fresh one whenever the held one reports it is not
		 * open.
		 */
		public synchronized CertificateDatabase getDatabase() {
			if (session == null) {
				session = CertificateDatabase.open();
			}
			if (!session.isOpen()) {
				session = CertificateDatabase.open();
			}
			return session;
		}

		public synchronized void closeSession() {
			if (session != null) {
				session.close();
			}
		}
	}
}
