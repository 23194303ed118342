/*
 * Singleton registered under "Sub_" plus the configured application id, which waits for another
 * process to report an exit code. finishHim sends the code as a message, handleMessage stores it
 * and sets finished, and waitFinish polls that flag every 500 ms.
 */
package com.brisarex.dortara.instancemanager;

public class SubProcessInstance extends AbstractAppInstance {

	private static SubProcessInstance singletonInstance = null;

	/**
	 * @throws UnsupportedOperationException
	 *             ak applicationId je null, spravne by sa malo volat
	 *             <code>AppInstancesManager.configure(...)</code>
	 */
	public static SubProcessInstance getInstance() {
		if (AppInstancesManager.applicationId == null) {
			throw new UnsupportedOperationException(
					"applicationId nesmie byt null, treba zavolat AppInstancesManager.configure(...)");
		}
		if (singletonInstance == null) {
			singletonInstance = new SubProcessInstance("Sub_" + AppInstancesManager.applicationId);
		}
		return singletonInstance;
	}

	private volatile boolean finished = false;
	/**
	 * Written before the volatile finished flag, so a thread that sees finished true also sees
	 * this value.
	 */
	private int exitcode = 0;

	private SubProcessInstance(String instanceId) {
		super(instanceId);
	}

	@Override
	protected String handleMessage(String message) {
		// A non-integer message throws here before finished is set, so waitFinish keeps waiting.
		exitcode = Integer.parseInt(message);
		finished = true;
		// Must be non-null, because sendMessage throws on a null reply.
		return "OK";
	}

	// iba jeden thread moze cakat na ukoncenie
	public synchronized void waitFinish() {
		while (!finished) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}

	public void finishHim(int exitcode) {
		sendMessage(String.valueOf(exitcode));
	}

	public int exitCode() {
		return exitcode;
	}
}
