package app.update;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificateAndDigest;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TrustedListRunEntitySettings;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sourceforge.migbase64.Base64;

import settings.ServiceSettingsStore;

public class TrustedListUpdate2 implements UpdateScript {

	private final static Logger logger = LogManager.getLogger(TrustedListUpdate2.class);

	public TrustedListUpdate2() {
	}

	public void runUpdate() {
		logger.entry();
		updateTrustedCertificates();
		logger.exit();
	}

	private static void updateTrustedCertificates() {
		try {
			ServiceSettingsStore store = ServiceSettingsStore.getInstance();
			TrustedListRunEntitySettings trustedListRunEntitySettings = store.getSettings()
					.getTrustedListRunEntitySettings();
			
			trustedListRunEntitySettings.setEuTslUrl("https://ec.europa.eu/tools/lotl/eu-lotl.xml");
			trustedListRunEntitySettings.setOfficialJournalURL("");
			
			// Digest/certificate pairs trusted for the Official Journal publication
			trustedListRunEntitySettings.getEuTrustedCertificateOjeu()
					.add(createCertificateDigest("",""));
			trustedListRunEntitySettings.getEuTrustedCertificateOjeu()
					.add(createCertificateDigest("",""));
			trustedListRunEntitySettings.getEuTrustedCertificateOjeu()
					.add(createCertificateDigest("",""));
			trustedListRunEntitySettings.getEuTrustedCertificateOjeu()
					.add(createCertificateDigest("",""));
			trustedListRunEntitySettings.getEuTrustedCertificateOjeu()
					.add(createCertificateDigest("",""));
			trustedListRunEntitySettings.getEuTrustedCertificateOjeu()
					.add(createCertificateDigest("",""));

			store.save();
		} catch (Exception e) {
			throw new RuntimeException("Failed to update trusted certificates", e);
		}
	}

	private static CertificateAndDigest createCertificateDigest(String digest, String certificate) {
		CertificateAndDigest result = new CertificateAndDigest();
		result.setAlgorithmName("SHA256");
		result.setDigest(Base64.decode(digest));
		result.setCertificate(Base64.decode(certificate));
		return result;
	}
}
