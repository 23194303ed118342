/*
 * Holds a group of CertificatePathRunner entities created from one settings object. The group size
 * is the configured thread count, and settings updates are pushed to each runner in the group.
 */
package app.certpath;

import app.message.EntityGroupThread;
import app.message.MessageEntity;

import messaging.MessageSender;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificatePathRunEntitySettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;

import java.util.function.Consumer;

public class CertificatePathRunEntity extends EntityGroupThread {
	private final CertificatePathRunEntitySettings settings;

	private CertificatePathRunEntity(MessageSender sender, CertificatePathRunEntitySettings settings) {
		super(sender, CertificatePathRunEntity.class);
		this.settings = settings;
	}

	protected CertificatePathRunner createRunner(MessageSender messageSender) {
		return new CertificatePathRunner(messageSender, settings);
	}

	public static CertificatePathRunEntity create(MessageSender messageSender, CertificatePathRunEntitySettings settings) {
		// The returned group is cast back to this class, so createEntities is expected to return
		// the instance it was called on.
		return (CertificatePathRunEntity) new CertificatePathRunEntity(messageSender, settings).createEntities(settings.getThreadCount().intValue(), messageSender);
	}

	/**
	 * Replaces each runner's settings. The settings field captured here is not changed, so
	 * createRunner keeps passing the settings given at construction.
	 */
	public void updateSettings(DortaRaServiceSettings quaServiceSettings) {
		forEachEntity((Consumer<CertificatePathRunner>) runner ->
				runner.setSettings(quaServiceSettings.getCertificatePathRunEntitySettings()));
	}

	@Override
	protected MessageEntity createEntity(MessageSender messageSender) {
		return createRunner(messageSender);
	}
}
