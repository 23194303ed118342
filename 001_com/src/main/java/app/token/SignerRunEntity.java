/*
 * Thread group of signer entities that creates a ServerSignerEntity for each one when the global
 * code version is SERVER and a Pkcs11SignerEntity otherwise. create builds the group with the
 * configured thread count. initTokens and updateSettings pass the same token settings and password
 * to every entity, and closeTokens closes all of their connections.
 */
package app.token;

import com.brisarex.common.GlobalSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerRunEntitySettings;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InitEntityException;

import app.message.EntityGroupThread;
import app.message.MessageEntity;
import messaging.MessageSender;
import settings.ServiceSettingsStore;

public class SignerRunEntity extends EntityGroupThread<AbstractSignerEntity> {
	private SignerRunEntitySettings runSettings;

	/**
	 * Private, so instances come only from create.
	 */
	private SignerRunEntity(MessageSender msgFwSender, SignerRunEntitySettings runSettings) {
		super(msgFwSender, SignerRunEntity.class);
		this.runSettings = runSettings;
	}

	@Override
	protected AbstractSignerEntity createEntity(MessageSender msgFwSender) {
		return createSignerEntity(msgFwSender);
	}

	protected AbstractSignerEntity createSignerEntity(MessageSender msgFwSender) {
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
			return new ServerSignerEntity(msgFwSender);
		} else {
			return new Pkcs11SignerEntity(msgFwSender);
		}
	}

	public static SignerRunEntity create(MessageSender msgFwSender, SignerRunEntitySettings runSettings) {
		return (SignerRunEntity) new SignerRunEntity(msgFwSender, runSettings).createEntities(runSettings.getThreadCount()
				.intValue(), msgFwSender);
	}

	public void initTokens() throws InitEntityException {
		// The pending password is taken only when the external-password flag is set to true, and a
		// null flag counts as false. It is taken once and shared by every entity.
		String password = runSettings.isExternalPassword() != null && runSettings.isExternalPassword().booleanValue() ? ServiceSettingsStore.PendingSettings
				.takePending() : null;
		forEachEntity(entity -> entity.initialize(runSettings.getSignerTokenSettings(), password != null ? password
				.toCharArray() : null));
	}

	public void updateSettings(SignerRunEntitySettings runSettings) throws InitEntityException {
		this.runSettings = runSettings;

		String pass = null;
		// The pin comes from the new settings, with P11 preferred over P12; with neither present,
		// the entities get a null password.
		if (runSettings.getSignerTokenSettings().getP11Token() != null) {
			pass = runSettings.getSignerTokenSettings().getP11Token().getPin();
		} else if (runSettings.getSignerTokenSettings().getP12Token() != null) {
			pass = runSettings.getSignerTokenSettings().getP12Token().getPin();
		}

		// Effectively final copy, needed because the lambda cannot capture the reassigned pass.
		String tmpPass = pass;
		forEachEntity(entity -> entity.initialize(runSettings.getSignerTokenSettings(), tmpPass != null ? tmpPass
				.toCharArray() : null));
	}

	public void closeTokens() {
		forEachEntity(AbstractSignerEntity::closeConnection);
	}

}
