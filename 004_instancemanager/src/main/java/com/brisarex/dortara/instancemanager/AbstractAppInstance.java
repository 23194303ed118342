package com.brisarex.dortara.instancemanager;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QTempFiles;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;
import it.sauronsoftware.junique.MessageHandler;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Wraps one JUnique lock id: whichever process holds the lock receives the messages sent under
 * that id.
 */
public abstract class AbstractAppInstance implements AppInstance {
	private static final XLogger log = XLoggerFactory.getXLogger(AbstractAppInstance.class);

	protected final String instanceId;

	public AbstractAppInstance(String instanceId) {
		super();
		this.instanceId = instanceId;
	}

	protected abstract String handleMessage(String message);

	// registruje sa/konfiguruje JUnique locker
	public final boolean register() {
		try {
			// Lock plus handler in one call; if another process already holds the id,
			// AlreadyLockedException means this process is not the registered instance.
			JUnique.acquireLock(instanceId, new MessageHandler() {
				@Override
				public synchronized String handle(String msg) {
					return AbstractAppInstance.this.handleMessage(msg);
				}
			});
		} catch (AlreadyLockedException e) {
			return false;
		}
		return true;
	}

	// ukonci sa
	public final void unregister() {
		// isRegistered briefly takes and releases the lock itself when it is free, so the release
		// here only runs while the lock is held.
		if (isRegistered()) {
			JUnique.releaseLock(instanceId);
		}
	}

	/**
	 * @return true ak dana instancia je uz nastartovana
	 */
	public final boolean isRegistered() {
		// A free lock is taken and given back at once, so the probe leaves nothing held.
		try {
			// try lock
			JUnique.acquireLock(instanceId);
			// release kedze sme ho nemali zakopaný ;)
			JUnique.releaseLock(instanceId);
			return false; // uz je volny => instancia sa neregistrovala
		} catch (AlreadyLockedException ex) {
			return true; // lock bol obsadeny, instancia v tomto sessione bola nastartovana
		}
	}

	/**
	 * pOsle spravu danej pridruzenej aplikacii, zisti c ci je zije a ak ano
	 * odpovie
	 * 
	 * @param message
	 * @throws DortaRaRuntimeException
	 *             ak je chyba v JUnique
	 */
	public void sendMessage(String message) {
		log.entry(message);
		String res = JUnique.sendMessage(instanceId, message);
		// A null reply is treated as a failed delivery, so handlers must return non-null for the
		// sender to succeed.
		if (res == null) {
			throw new DortaRaRuntimeException("Chyba v JUnique pri odosialni spravy pre instanciu qsignu");
		} else
			log.exit();
	}

	/**
	 * odosle argument ovmu proceu
	 * 
	 * @param argsStr
	 */
	public void sendArguments(String argsStr) {
		log.entry(argsStr);

		String tmpfilePath = null;
		try {
			// The arguments go in a temp file and only its path is sent.
			tmpfilePath = QTempFiles.createTempFile(argsStr.getBytes("UTF-8")).getAbsolutePath();

			// doplni cestu medzerami na jej dlzku v bajtoch UTF-8
			Formatter fmt = new Formatter();
			// Pads the path with trailing spaces up to its UTF-8 byte count, e.g. a 10-character
			// path holding 2 two-byte letters is 12 bytes and gets 2 spaces.
			tmpfilePath = fmt.format("%-" + tmpfilePath.getBytes("UTF-8").length + "s", tmpfilePath).toString();

			sendMessage(tmpfilePath);
			log.exit();
		} catch (UnsupportedEncodingException e) {
			log.catching(e);
			throw new DortaRaRuntimeException(e);
		}
	}

}
