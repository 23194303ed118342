/*
 * Keeps one process-wide registry that maps each message-loop thread type to the worker serving
 * it, and routes outgoing messages to the queue of the registered worker. startThreads builds the
 * workers in a fixed order from the shared service settings. Some workers depend on a server or
 * client build, or on startup flags, and the method logs a timing table of each step. Other code
 * reaches shared workers through the singleton: a database handle, trust list readiness and
 * refresh, and settings reload. On client builds, the reinitialize methods create or reconfigure
 * the signer worker for a chosen token at runtime. Calls must go getInstance, then startThreads,
 * then messaging or lookups, because the map is null until startThreads.
 */
package dispatcher;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import app.timestamp.VerifySignatureRunEntity;
import app.validation.SignatureValidator;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import dortara.dss.support.CertificateVerifierFactory;

import app.certpath.CertificatePathRunEntity;

import app.token.SignerRunEntity;

import app.timer.TimerRunEntity;

import app.timestamping.TimeStampRunEntity;

import app.ralsalia.UpdateCrlThread;

import app.flags.ThreadFlags;

import db.service.DatabaseRequestHandler;
import db.service.DatabaseService;

import ixnelor.CertificateDatabase;

import messaging.MessageSender;

import network.NetworkWorkerPool;

import signing2.SignDocumentHandlerFactory;

import settings.ServiceSettingsStore;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.common.GlobalSettings;
import com.brisarex.common.PerfMetrics;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.P11OrP12;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.QMobileTokenSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerCertificatePathSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerP12TokenSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerRunEntitySettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerTokenSettings;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InitEntityException;
import com.brisarex.msgfw.qsignentity.DortaraInterface.DortaRaApiService;
import com.brisarex.msgfw.qsignentity.trustedList.TrustedListMessageHandler;
import com.brisarex.msgfw.qsignentity.trustedList.TrustedListService;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Vytvara a drzi peuzitie referencie na jendotlive thready
 */
public class DortaRaDispatcher implements MessageSender {

	private final static Logger logger = LogManager.getLogger(DortaRaDispatcher.class);
	/**
	 * Set true only as the last step of startThreads, after every worker was created, so an
	 * exception during startup leaves it false. shutdown does not reset it, but it drops the
	 * singleton, so the next getInstance returns a fresh dispatcher that starts false.
	 */
	private boolean initialized = false;
	/**
	 * Shared settings store. startThreads, the reinitialize methods and reloadSettings all read
	 * the configuration through it, and reloadSettings reloads it in place.
	 */
	private final ServiceSettingsStore settingsHolder = ServiceSettingsStore.getInstance();
	
	/**
	 * Holds at most one worker per thread type and stays null until startThreads. Types not set up
	 * for this build are absent, such as SIGNER_TOKEN on a client before any reinitialize call.
	 */
	private Map<MessageLoopThreadType, MessageLoopThread> runEntities;
	private static DortaRaDispatcher instance = null;

	/**
	 * Creates the dispatcher lazily on the first call. After shutdown, the next call builds a new,
	 * unstarted one.
	 */
	public static DortaRaDispatcher getInstance() {
		if (instance == null) {
			instance = new DortaRaDispatcher();
		}
		return instance;
	}

	/**
	 * Returns the current instance without creating one, so callers get null before the first
	 * getInstance or after shutdown.
	 */
	public static DortaRaDispatcher peekInstance() {
		return instance;
	}

	private DortaRaDispatcher() {

	}

	/**
	 * Static shortcut to the database of the least busy database worker. It needs a started
	 * dispatcher, since it reads the DATABASE entry through peekInstance.
	 */
	public static CertificateDatabase getDatabase() {
		return ((DatabaseRequestHandler) ((DatabaseService) DortaRaDispatcher.peekInstance().runEntities
				.get(MessageLoopThreadType.DATABASE)).leastBusyEntity()).getDatabase();
	}

	/**
	 * Returns false, not an exception, when the workers were never started or the trust list is
	 * disabled by ThreadFlags, because both cases leave no TRUST_LIST entry.
	 */
	public boolean isTrustListReady() {
		TrustedListService trustList = getTrustListThread();
		return trustList != null && trustList.isReady();
	}

	/**
	 * Unlike isTrustListReady, a missing trust list worker is an error here. Otherwise the call is
	 * handed to ensureReady.
	 */
	public void refreshTrustList() {
		TrustedListService trustList = getTrustListThread();
		if (trustList == null) {
			throw new DortaRaRuntimeException("Trust list thread is not initialized.");
		}
		trustList.ensureReady();
	}

	/**
	 * Lookup shared by both trust list methods. A null result covers both a missing map and a
	 * missing entry.
	 */
	private TrustedListService getTrustListThread() {
		if (runEntities == null) {
			return null;
		}
		return (TrustedListService) runEntities.get(MessageLoopThreadType.TRUST_LIST);
	}

	/**
	 * Stops workers one at a time, waiting for each to finish. An interrupt while waiting is only
	 * logged, so the remaining workers are still stopped. Clearing the map and the singleton
	 * afterwards means a later getInstance and startThreads start from scratch.
	 */
	public void shutdown() {
		for (MessageLoopThread runEntity : runEntities.values()) {
			try {
				if (runEntity != null) {
					runEntity.stopAndJoin();
				}
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}
		}
		runEntities.clear();
		instance = null;
	}

	@Override
	public void sendMessage(MessageLoopThreadType type, OutgoingMessage message) throws SendMesssageException {
		try {
			MessageLoopThread runEntity = runEntities.get(type);
			if (runEntity == null) {
				throw new SendMesssageException("unknown run entity: " + type);
			}
			checkRunEntity(type, runEntity);
			runEntity.enqueue(message);
		} catch (SendMesssageException e) {
			logger.catching(e);
			throw e;
		}
	}

	/**
	 * Raises exception if parameter 'entity' is null
	 */
	private void checkRunEntity(MessageLoopThreadType threadType, MessageLoopThread entity) throws SendMesssageException {
		if (entity == null) {
			throw new SendMesssageException(MessageLoopThreadType.class.getName() + "." + threadType + " run entity is null (not configured)");
		}
	}

	/**
	 * Creates and registers the workers in a fixed order, recording a checkpoint after each. The
	 * certificate verifier is installed in SignatureValidator before the verification worker is
	 * created. Any exception aborts the remaining steps, leaves initialized false and keeps the
	 * workers already in the map.
	 */
	public void startThreads() throws Exception {
		Stopwatch dispatcherStartStopwatch = Stopwatch.createStarted();
		List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
		// A fresh map on each call, so entries from an earlier run are not carried over.
		runEntities = new HashMap<>();
		
		// Timer thread
		TimerRunEntity timerThread = TimerRunEntity.create(this);
		runEntities.put(MessageLoopThreadType.TIMER, timerThread);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "TimerThread");

		// DortaRa API service
		DortaRaApiService dortaRaApiService = DortaRaApiService.create(this,
				((DortaRaServiceSettings) settingsHolder.getSettings()).getDortaraService());
		runEntities.put(MessageLoopThreadType.DORTARA_INTERFACE, dortaRaApiService);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "DortaRaApiThreadGroup");

		// database service
		DatabaseService databaseThread = DatabaseService.create(this,
				((DortaRaServiceSettings) settingsHolder.getSettings()).getDatabaseRunEntitySettings());
		runEntities.put(MessageLoopThreadType.DATABASE, databaseThread);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "DatabaseThreadGroup");

		// Signer token thread
		SignerRunEntity signerThread;
		// Only the server build creates the signer worker here. Client builds start without one
		// and get it later from a reinitialize method.
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
			// Server version requires a configured signer token
			if (((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings() == null ||
					((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getSignerTokenSettings() == null) {
				throw new DortaRaRuntimeException(
						"Nie je nastaveny P11 ani P12 podpisovaci token v DortaRaServiceSettings.xml. Pre DortaRa AS musi byt aspon jeden nastaveny.");
			}
			signerThread = SignerRunEntity.create(this,
					((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings());
			// Tokens are initialised before the worker is registered. If initTokens throws,
			// startup stops and SIGNER_TOKEN stays absent.
			signerThread.initTokens();
			runEntities.put(MessageLoopThreadType.SIGNER_TOKEN, signerThread);
			recordCheckpoint(checkpoints, dispatcherStartStopwatch, "SignerTokenThreadGroup");
		}

		// time stamp service
		TimeStampRunEntity timeStampRunEntity = TimeStampRunEntity.create(this,
				((DortaRaServiceSettings) settingsHolder.getSettings()).getTimeStampRunEntitySettings());
		runEntities.put(MessageLoopThreadType.TIME_STAMP, timeStampRunEntity);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "TimeStampThreadGroup");

		// signature service
		// Validation checks against the trusted lists' certificates (filled as the lists load).
		CertificateVerifierFactory.initialize();
		SignatureValidator.getInstance().setCertificateVerifier(CertificateVerifierFactory.createVerifier(TrustedListManager.getInstance().getCertificateSource()));
		VerifySignatureRunEntity signatureVerifyRun = VerifySignatureRunEntity.create(this, (DortaRaServiceSettings) settingsHolder.getSettings());
		runEntities.put(MessageLoopThreadType.VERIFY_SIGNATURE, signatureVerifyRun);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "VerifySignatureThreadGroup");
		
		// sign document service
		SignDocumentHandlerFactory sdHandler = SignDocumentHandlerFactory.create(this,
				((DortaRaServiceSettings) settingsHolder.getSettings()).getSignDocumentRunEntitySettings());
		runEntities.put(MessageLoopThreadType.SIGN_DOCUMENT, sdHandler);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "SignDocumentThreadGroup");

		// network service
		NetworkWorkerPool networkPool = NetworkWorkerPool.getInstance(this, ((DortaRaServiceSettings) settingsHolder.getSettings()).getNetworkRunEntitySettings());
		runEntities.put(MessageLoopThreadType.NETWORK, networkPool);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "NetworkThreadGroup");

		// CERTIFICATE PATH HANDLER!
		CertificatePathRunEntity certPathRunEntity = CertificatePathRunEntity.create(this, ((DortaRaServiceSettings) settingsHolder.getSettings()).getCertificatePathRunEntitySettings());
		runEntities.put(MessageLoopThreadType.CERTIFICATE_PATH, certPathRunEntity);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "CreateCertificatePathThreadGroup");

		// CRL update thread: the server always, the desktop signer unless "disableRalsaLiaThread"
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER || !com.brisarex.dortara.app.utils.StartupFlags.crlUpdateDisabled) {
			UpdateCrlThread uct = UpdateCrlThread.create(this,
					((DortaRaServiceSettings) settingsHolder.getSettings()).getRalsaLiaRunEntitySettings());
			runEntities.put(MessageLoopThreadType.CRL_UPDATE, uct);
			// A refresh time of zero or less still registers the worker but schedules no initial
			// check.
			if (((DortaRaServiceSettings) settingsHolder.getSettings()).getRalsaLiaRunEntitySettings().getRefreshTimeSec() > 0) {
				uct.scheduleInitialCheck();
			}
			recordCheckpoint(checkpoints, dispatcherStartStopwatch, "UpdateCrlThread");
		}
		
		//To disable DSS-trust list
		if (!ThreadFlags.trustListDisabled) {
			// trust list service
			TrustedListService trustVerifier = new TrustedListService(this,
					((DortaRaServiceSettings) settingsHolder.getSettings()).getTrustedListRunEntitySettings());
			// Registered before init(), so if init() throws the entry stays in the map. The
			// handler below is registered only after its init() returns.
			runEntities.put(MessageLoopThreadType.TRUST_LIST, trustVerifier);
			trustVerifier.init();
			recordCheckpoint(checkpoints, dispatcherStartStopwatch, "DSSTrustThread.initThread");
		}
		
		//trust verifier service
		TrustedListMessageHandler trustVerifierService = new TrustedListMessageHandler(this,
				((DortaRaServiceSettings) settingsHolder.getSettings()).getTrustedListRunEntitySettings());
		trustVerifierService.init();
		runEntities.put(MessageLoopThreadType.TRUST_VERIFIER, trustVerifierService);
		recordCheckpoint(checkpoints, dispatcherStartStopwatch, "TrustVerifierThread.initThread");
		
		initialized = true;
		// The total is read again after the last checkpoint, so it can exceed that checkpoint's
		// total by the time spent in between.
		logStartupSummary(checkpoints, dispatcherStartStopwatch.elapsed(TimeUnit.MILLISECONDS));
	}

	/**
	 * Each checkpoint stores the time since start and the time since the previous checkpoint. For
	 * totals of 40 ms then 95 ms, the second row gets delta 55. The first delta equals its total,
	 * and the 1-based index comes from the list size.
	 */
	private static void recordCheckpoint(List<Checkpoint> checkpoints, Stopwatch dispatcherStartStopwatch, String label) {
		long totalMs = dispatcherStartStopwatch.elapsed(TimeUnit.MILLISECONDS);
		long previousTotal = checkpoints.isEmpty() ? 0 : checkpoints.get(checkpoints.size() - 1).totalMs;
		checkpoints.add(new Checkpoint(checkpoints.size() + 1, totalMs - previousTotal, totalMs, Thread.currentThread().getName(), label));
	}

	/**
	 * Builds one multi-line log message that starts with a line break, so the table begins on its
	 * own line, with every row carrying the same prefix tag. It then emits the total as a metric
	 * along with the checkpoint count.
	 */
	private static void logStartupSummary(List<Checkpoint> checkpoints, long totalMs) {
		StringBuilder summary = new StringBuilder(System.lineSeparator());
		summary.append("[StartThreadsTimer] --- DortaRa service dispatcher thread startup ---").append(System.lineSeparator());
		for (String row : buildTimingTable(checkpoints, totalMs)) {
			summary.append("[StartThreadsTimer] ").append(row).append(System.lineSeparator());
		}
		logger.info(summary.toString());
		PerfMetrics.logMetric(logger, "startup.dispatcher.start_threads", totalMs, "checkpoint_count",
				String.valueOf(checkpoints.size()));
	}

	/**
	 * Each column width is the widest of its header and its values. The index width uses at least
	 * 1, so an empty list still sizes correctly. For example, 12 checkpoints give index width 2,
	 * and a total of 1234 ms leaves the total_ms width at 8. The closing row shows the totalMs
	 * argument, not the last checkpoint's total.
	 */
	private static List<String> buildTimingTable(List<Checkpoint> checkpoints, long totalMs) {
		int indexWidth = Math.max("#".length(), String.valueOf(Math.max(checkpoints.size(), 1)).length());
		int deltaWidth = "delta_ms".length();
		int totalWidth = Math.max("total_ms".length(), String.valueOf(totalMs).length());
		int threadWidth = "thread".length();
		int labelWidth = "checkpoint".length();
		for (Checkpoint checkpoint : checkpoints) {
			deltaWidth = Math.max(deltaWidth, String.valueOf(checkpoint.deltaMs).length());
			totalWidth = Math.max(totalWidth, String.valueOf(checkpoint.totalMs).length());
			threadWidth = Math.max(threadWidth, checkpoint.thread.length());
			labelWidth = Math.max(labelWidth, checkpoint.label.length());
		}
		String border = "+" + repeat("-", indexWidth + 2) + "+" + repeat("-", deltaWidth + 2) + "+"
				+ repeat("-", totalWidth + 2) + "+" + repeat("-", threadWidth + 2) + "+"
				+ repeat("-", labelWidth + 2) + "+";
		List<String> rows = new ArrayList<String>();
		rows.add(border);
		rows.add(formatRow(indexWidth, deltaWidth, totalWidth, threadWidth, labelWidth, "#", "delta_ms", "total_ms",
				"thread", "checkpoint"));
		rows.add(border);
		for (Checkpoint checkpoint : checkpoints) {
			rows.add(formatRow(indexWidth, deltaWidth, totalWidth, threadWidth, labelWidth,
					String.valueOf(checkpoint.index), String.valueOf(checkpoint.deltaMs), String.valueOf(checkpoint.totalMs),
					checkpoint.thread, checkpoint.label));
		}
		rows.add(border);
		rows.add(formatRow(indexWidth, deltaWidth, totalWidth, threadWidth, labelWidth, "total", "", String.valueOf(totalMs),
				"", "startThreads FINISHED"));
		rows.add(border);
		return rows;
	}

	/**
	 * Numbers are right-aligned and text left-aligned. Each cell is framed by a space on both
	 * sides, so it lines up under the border segments, which are the width plus 2.
	 */
	private static String formatRow(int indexWidth, int deltaWidth, int totalWidth, int threadWidth, int labelWidth,
			String index, String deltaMs, String totalMs, String thread, String label) {
		return "| " + padLeft(index, indexWidth) + " | " + padLeft(deltaMs, deltaWidth) + " | "
				+ padLeft(totalMs, totalWidth) + " | " + padRight(thread, threadWidth) + " | "
				+ padRight(label, labelWidth) + " |";
	}

	/**
	 * padLeft("7", 3) gives two spaces then 7. A value longer than the width comes back unchanged,
	 * because repeat returns an empty string for a negative count.
	 */
	private static String padLeft(String value, int width) {
		return repeat(" ", width - value.length()) + value;
	}

	private static String padRight(String value, int width) {
		return value + repeat(" ", width - value.length());
	}

	/**
	 * A count of zero or less skips the loop, and the capacity is clamped at zero, so the result
	 * is empty.
	 */
	private static String repeat(String value, int count) {
		StringBuilder result = new StringBuilder(Math.max(0, value.length() * count));
		for (int i = 0; i < count; i++) {
			result.append(value);
		}
		return result.toString();
	}

	/**
	 * One row of the startup timing table: position, ms since the previous checkpoint, ms since
	 * start, the name of the recording thread, and the step label.
	 */
	private static class Checkpoint {
		private final int index;
		private final long deltaMs;
		private final long totalMs;
		private final String thread;
		private final String label;

		private Checkpoint(int index, long deltaMs, long totalMs, String thread, String label) {
			this.index = index;
			this.deltaMs = deltaMs;
			this.totalMs = totalMs;
			this.thread = thread;
			this.label = label;
		}
	}
	
	/**
	 * Client-only. It builds signer settings for a PKCS#11 library and the given certificate path,
	 * then either creates, registers and initialises a new signer worker or passes the settings to
	 * the existing one. Slot and slot list index are copied from the configured P11 token; a
	 * NullPointerException anywhere in that settings chain leaves the value null. The thread count
	 * always comes from the configured signer settings.
	 */
	public void reinitializePkcs11Token(CertificatePath clientCertificatePath, String pkcs11LibPath) throws InitEntityException, IOException {
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
			throw new UnsupportedOperationException("reinitialize token can be called just from client application");
		}
		
		SignerCertificatePathSettings certificatePathSettings = new SignerCertificatePathSettings();
		// Only the encoded form of each certificate in the path is stored in the settings.
		for (CertificateHolder certificate2 : clientCertificatePath.getCertificates()) {
			certificatePathSettings.getCertificates().add(certificate2.getEncoded());
		}
		
		SignerTokenSettings tokenP11Settings = new SignerTokenSettings();
		tokenP11Settings.setPkcs11Path(pkcs11LibPath);
		tokenP11Settings.setSignerPathSettings(certificatePathSettings);
		try {
			tokenP11Settings.setSlot(((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getSignerTokenSettings().getP11Token().getSlot());
		}
		catch(NullPointerException npe) {
			tokenP11Settings.setSlot(null);
		}
		try {
			tokenP11Settings.setSlotListIndex(((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getSignerTokenSettings().getP11Token().getSlotListIndex());
		}
		catch(NullPointerException npe) {
			tokenP11Settings.setSlotListIndex(null);
		}
		
		P11OrP12 tokenSettings = new P11OrP12();
		tokenSettings.setP11Token(tokenP11Settings);
		
		SignerRunEntitySettings settings = new SignerRunEntitySettings();
		settings.setThreadCount(((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getThreadCount());
		settings.setSignerTokenSettings(tokenSettings);
		
		// Unlike startThreads, this registers the worker before initTokens. A failing init leaves
		// it in the map, so the next call takes the updateSettings branch.
		SignerRunEntity signerThread = (SignerRunEntity) runEntities.get(MessageLoopThreadType.SIGNER_TOKEN);
		if (signerThread == null) {
			SignerRunEntity newRunEntity = SignerRunEntity.create(this, settings);
			runEntities.put(MessageLoopThreadType.SIGNER_TOKEN, newRunEntity);
			newRunEntity.initTokens();
		}
		else {
			signerThread.updateSettings(settings);
		}
	}

	/**
	 * Same flow as the PKCS#11 variant, except the token is a P12 file at p12Path and no slot
	 * values apply.
	 */
	public void reinitializeP12Token(CertificatePath clientCertificatePath, String p12Path) throws IOException, InitEntityException {
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
			throw new UnsupportedOperationException("reinitialize token can be called just from client application");
		}
		
		SignerCertificatePathSettings certificatePathSettings = new SignerCertificatePathSettings();
		for (CertificateHolder certificate2 : clientCertificatePath.getCertificates()) {
			certificatePathSettings.getCertificates().add(certificate2.getEncoded());
		}
		
		SignerP12TokenSettings tokenP12Settings = new SignerP12TokenSettings();
		// Path
		tokenP12Settings.setFilePath(p12Path);
		tokenP12Settings.setSignerPathSettings(certificatePathSettings);
		
		P11OrP12 tokenSettings = new P11OrP12();
		tokenSettings.setP12Token(tokenP12Settings);
		
		SignerRunEntitySettings settings = new SignerRunEntitySettings();
		settings.setThreadCount(((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getThreadCount());
		settings.setSignerTokenSettings(tokenSettings);
		
		SignerRunEntity signerThread = (SignerRunEntity) runEntities.get(MessageLoopThreadType.SIGNER_TOKEN);
		if (signerThread == null) {
			SignerRunEntity newRunEntity = SignerRunEntity.create(this, settings);
			runEntities.put(MessageLoopThreadType.SIGNER_TOKEN, newRunEntity);
			newRunEntity.initTokens();
		}
		else {
			signerThread.updateSettings(settings);
		}
	}

	/**
	 * Reuses the P12 token settings, with the fixed store name Windows-MY in place of a file path.
	 */
	public void reinitializeWindowsToken(CertificatePath clientCertificatePath) throws IOException, InitEntityException {
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
			throw new UnsupportedOperationException("reinitialize token can be called just from client application");
		}
		
		SignerCertificatePathSettings certificatePathSettings = new SignerCertificatePathSettings();
		for (CertificateHolder certificate2 : clientCertificatePath.getCertificates()) {
			certificatePathSettings.getCertificates().add(certificate2.getEncoded());
		}
		
		SignerP12TokenSettings tokenP12Settings = new SignerP12TokenSettings();
		tokenP12Settings.setFilePath("Windows-MY");
		tokenP12Settings.setSignerPathSettings(certificatePathSettings);
		
		P11OrP12 tokenSettings = new P11OrP12();
		tokenSettings.setP12Token(tokenP12Settings);
		
		SignerRunEntitySettings settings = new SignerRunEntitySettings();
		settings.setThreadCount(((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getThreadCount());
		settings.setSignerTokenSettings(tokenSettings);
		
		SignerRunEntity signerThread = (SignerRunEntity) runEntities.get(MessageLoopThreadType.SIGNER_TOKEN);
		if (signerThread == null) {
			SignerRunEntity newRunEntity = SignerRunEntity.create(this, settings);
			runEntities.put(MessageLoopThreadType.SIGNER_TOKEN, newRunEntity);
			newRunEntity.initTokens();
		}
		else {
			signerThread.updateSettings(settings);
		}
	}

	/**
	 * Builds mobile token settings with no device set. Creating or updating the signer worker
	 * follows the other reinitialize methods.
	 */
	public void reinitializeMobileToken(CertificatePath clientCertificatePath) throws IOException, InitEntityException {
		if (GlobalSettings.codeVersion == GlobalSettings.CodeVersionEnum.SERVER) {
			throw new UnsupportedOperationException("reinitialize token can be called just from client application");
		}
		
		SignerCertificatePathSettings certificatePathSettings = new SignerCertificatePathSettings();
		for (CertificateHolder certificate2 : clientCertificatePath.getCertificates()) {
			certificatePathSettings.getCertificates().add(certificate2.getEncoded());
		}
		
		QMobileTokenSettings tokenMobileSettings = new QMobileTokenSettings();
		tokenMobileSettings.setSignerPathSettings(certificatePathSettings);
		tokenMobileSettings.setMobileDevice(null);
		
		
		P11OrP12 tokenSettings = new P11OrP12();
		tokenSettings.setQmobileToken(tokenMobileSettings);
		
		SignerRunEntitySettings settings = new SignerRunEntitySettings();
		settings.setThreadCount(((DortaRaServiceSettings) settingsHolder.getSettings()).getSignerRunEntitySettings().getThreadCount());
		settings.setSignerTokenSettings(tokenSettings);
		
		SignerRunEntity signerThread = (SignerRunEntity) runEntities.get(MessageLoopThreadType.SIGNER_TOKEN);
		if (signerThread == null) {
			SignerRunEntity newRunEntity = SignerRunEntity.create(this, settings);
			runEntities.put(MessageLoopThreadType.SIGNER_TOKEN, newRunEntity);
			newRunEntity.initTokens();
		}
		else {
			signerThread.updateSettings(settings);
		}
	}
	
	/**
	 * Closes the tokens but keeps the worker registered, so a later reinitialize call updates it
	 * rather than creating a new one. Does nothing if no signer worker exists.
	 */
	public void stopSignerToken() {
		SignerRunEntity signerThread = (SignerRunEntity) runEntities.get(MessageLoopThreadType.SIGNER_TOKEN);
		if (signerThread != null) {
			signerThread.closeTokens();
		}
	}

	/** Reloads the settings and passes them to the network and certificate path services */
	public void reloadSettings() {
		NetworkWorkerPool network = (NetworkWorkerPool) runEntities.get(MessageLoopThreadType.NETWORK);
		CertificatePathRunEntity certPathRunEntity = (CertificatePathRunEntity) runEntities.get(MessageLoopThreadType.CERTIFICATE_PATH);
		
		// Nothing is reloaded when no network worker is registered. Throwables.propagate wraps
		// checked exceptions in a RuntimeException and passes runtime exceptions through
		// unchanged.
		if (network != null) {
			try {
				settingsHolder.load();
				network.updateSettings((DortaRaServiceSettings) settingsHolder.getSettings());
				// CERTIFICATE PATH HANDLER!
				certPathRunEntity.updateSettings((DortaRaServiceSettings) settingsHolder.getSettings());
			}
			catch (Exception e) {
				throw Throwables.propagate(e);
			}
		}
	}

	/**
	 * True only after startThreads has completed on this instance.
	 */
	public boolean isStarted() {
		return initialized;
	}
}
